import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
	static int[] slotIndices = { -1, -1, -1, -1, -1 };
	BattleController battleController;
	private Animation markerAnim;
	private Animation chestAnim;
	private int mapOriginY;
	private Image emotionImage;
	Image bannerImage;
	private Animation labelAnim;
	String dialogText;
	private Animation activeAction;
	static String message2 = null;
	private Image iconNormal;
	private Image iconAlt;
	static Actor hero;
	Vector followers;
	private boolean autoAdvance;
	private Image shopImage;
	private int panelOffset;
	private boolean actionPending;
	private Image coinImage;
	int currentGroup;
	Vector extras;
	Vector debuffList;
	private Vector pendingItems;
	private Pickup infoBox;
	TileMap map;
	GameObject[] groups;
	private Image cursorImage2;
	private Image cursorImage3;
	private Image arrowImage4;
	boolean busy2;
	int cameraX;
	private int bufferTilesX;
	private boolean dirty2;
	int bufferX;
	private boolean focusLocked;
	private boolean escapeFlag;
	int bufferY;
	boolean busy3;
	int cameraY;
	private int tileOffsetX;
	private int tileOffsetY;
	static AnimSlot[] imageCache = null;
	boolean hasPending;
	static ObjectDef[] animDefs = null;
	int posX;
	Unit activeUnit2;
	int cursorY;
	private int gap;
	private int baseX;
	private int baseY;
	private int cacheDirtyX;
	private int cacheDirtyY;
	private int barHeight;
	private int pageCount;
	private int rowCount;
	private int bufferTilesY;
	static GameCanvas canvas = null;
	public static int defaultValue = 3;
	Image screenImage;
	String titleText;
	static long lastTime = 0L;
	static int stateIndex = 0;
	static int menuIndex = 0;
	boolean ready;
	static int tickCount = 0;
	static Random random = new Random();
	private static int normalTick = 8;
	private static int fastTick = 9;
	static int animTick = 0;
	static int screenId = 0;
	static String[] textLines = null;
	static Image sharedImage = null;

	private void paintScene(Graphics gfx) {
		int screenW = ((Displayable) canvas).getWidth();
		int screenH = ((Displayable) canvas).getHeight();
		int savedColor = gfx.getColor();
		gfx.setColor(0, 0, 0);
		gfx.fillRect(0, 0, screenW, screenH);
		gfx.setColor(savedColor);
		int shakeX = 0;
		int shakeY = 0;
		if (escapeFlag) {
			pageCount = ((Util.randomInt(random, 2) != 0) ? -1 : 1) * Util.randomInt(random, 3);
			rowCount = ((Util.randomInt(random, 2) != 0) ? -1 : 1) * Util.randomInt(random, 3);
			shakeX = pageCount;
			shakeY = rowCount;
		}
		// the map buffer wraps around at the scroll offset, so it is drawn in up to four pieces
		if (cacheDirtyX == 0 && cacheDirtyY == 0) {
			gfx.drawImage(cursorImage2, gap + shakeX, mapOriginY + shakeY, 0);
		} else if (cacheDirtyX != 0 && cacheDirtyY == 0) {
			drawClipped(gfx, cursorImage2, gap + shakeX, mapOriginY + shakeY, cacheDirtyX * TileMap.tileWidth, 0,
					(bufferTilesX - cacheDirtyX) * TileMap.tileWidth, bufferTilesY * TileMap.tileHeight);
			drawClipped(gfx, cursorImage2, gap + shakeX + (bufferTilesX - cacheDirtyX) * TileMap.tileWidth,
					mapOriginY + shakeY, 0, 0, cacheDirtyX * TileMap.tileWidth, bufferTilesY * TileMap.tileHeight);
		} else if (cacheDirtyX == 0 && cacheDirtyY != 0) {
			drawClipped(gfx, cursorImage2, gap + shakeX, mapOriginY + shakeY, 0, cacheDirtyY * TileMap.tileHeight,
					bufferTilesX * TileMap.tileWidth, (bufferTilesY - cacheDirtyY) * TileMap.tileHeight);
			drawClipped(gfx, cursorImage2, gap + shakeX, mapOriginY + shakeY + (bufferTilesY - cacheDirtyY) * TileMap.tileHeight, 0,
					0, bufferTilesX * TileMap.tileWidth, cacheDirtyY * TileMap.tileHeight);
		} else {
			drawClipped(gfx, cursorImage2, gap + shakeX, mapOriginY + shakeY, cacheDirtyX * TileMap.tileWidth,
					cacheDirtyY * TileMap.tileHeight, (bufferTilesX - cacheDirtyX) * TileMap.tileWidth,
					(bufferTilesY - cacheDirtyY) * TileMap.tileHeight);
			drawClipped(gfx, cursorImage2, gap + shakeX,
					mapOriginY + shakeY + (bufferTilesY - cacheDirtyY) * TileMap.tileHeight, cacheDirtyX * TileMap.tileWidth, 0,
					(bufferTilesX - cacheDirtyX) * TileMap.tileWidth, cacheDirtyY * TileMap.tileHeight);
			drawClipped(gfx, cursorImage2, gap + shakeX + (bufferTilesX - cacheDirtyX) * TileMap.tileWidth,
					mapOriginY + shakeY, 0, cacheDirtyY * TileMap.tileHeight, cacheDirtyX * TileMap.tileWidth,
					(bufferTilesY - cacheDirtyY) * TileMap.tileHeight);
			drawClipped(gfx, cursorImage2, gap + shakeX + (bufferTilesX - cacheDirtyX) * TileMap.tileWidth,
					mapOriginY + shakeY + (bufferTilesY - cacheDirtyY) * TileMap.tileHeight, 0, 0, cacheDirtyX * TileMap.tileWidth,
					cacheDirtyY * TileMap.tileHeight);
		}
		triggerScan:
		if (screenId == 2) {
			Graphics g = gfx;
			int savedX = baseX;
			int savedY = baseY;
			int camX = (normalTick * TileMap.tileWidth - ((Displayable) canvas).getWidth()) / 2;
			int camY = (fastTick * TileMap.tileHeight - ((Displayable) canvas).getHeight()) / 2;
			if (hero.scripts != null && hero.scripts.size() > 0) {
				Vector parts = firstUnmarked(hero.scripts);
				hero.commands = parts;
				if (hero.commands != null && hero.commands.size() > 0) {
					pendingItems = hero.commands;
					processPendingItems();
					break triggerScan;
				}
			}
			int extraCount = extras.size();
			Bounds heroFrame = Animation.bounds(getAnimation(hero), hero.action, hero.frame);
			for (int j = 0; j < extraCount; j++) {
				TriggerZone bag = (TriggerZone) extras.elementAt(j);
				Vector parts2 = firstUnmarked(bag.scripts);
				if (parts2 != null && parts2.size() > 4) {
					int mode = Integer.parseInt((String) parts2.elementAt(3));
					if (mode > 0) {
						if (mode == 1) {
							int frame = (animTick / 4) % Animation.frameCount(markerAnim, 0);
							Animation.draw(markerAnim, g, bag.posX - savedX - camX + bag.width / 2,
									bag.posY - savedY - camY + bag.height + 5, 0, frame, false);
						} else if (mode == 2 || mode == 3 || mode == 4) {
							int frame = (animTick / 4) % Animation.frameCount(markerAnim, 0);
							Animation.draw(markerAnim, g, bag.posX - savedX - camX + bag.width / 2,
									bag.posY - savedY - camY + bag.height / 2, 0, frame, false);
						} else if (mode == 7) {
							int ox = (bag.width - 9) / 2;
							int oy = (bag.height - 9) / 2;
							int tick = (animTick / 5) % 6;
							if (tick < 3) {
								Util.drawImageFrame(canvas, g, cursorImage3, bag.posX - savedX - camX + ox,
										bag.posY - savedY - camY + oy, 9, 9, tick);
							}
						} else if (mode == 8) {
							int zoneW = bag.width;
							int zoneH = bag.height;
							int tick = animTick;
						}
					}
				}
				if (bag.condition.equals("all") || bag.condition.equals(new StringBuffer().append(hero.direction).toString())) {
					Vector triggered = firstUnmarked(bag.scripts);
					bag.commands = triggered;
					if (rectsOverlap(cameraX + heroFrame.x, cameraY + heroFrame.y, heroFrame.width, heroFrame.height,
							bag.posX, bag.posY, bag.width, bag.height)) {
						if (bag.commands != null && bag.commands.size() > 0) {
							pendingItems = bag.commands;
							if (isEnabled(pendingItems)) {
								processPendingItems();
							} else {
								focusLocked = true;
							}
							break triggerScan;
						}
					}
				}
			}
			if (groups != null && groups.length > 0) {
				for (int k = 0; k < groups.length; k++) {
					GameObject npc = (Actor) groups[k];
					if (!hasDoneId(npc.typeId) && !hasPair(npc.typeId, currentGroup) && npc != hero && npc.visible) {
						Vector groupCmds = firstUnmarked(npc.scripts);
						Bounds groupFrame = Animation.bounds(getAnimation(npc), npc.action, npc.frame);
						npc.commands = groupCmds;
						if (groupCmds != null && groupCmds.size() > 4) {
							String mode = (String) groupCmds.elementAt(2);
							if (mode.equals("1")) {
								int ox = 0;
								int oy = 0;
								int dir = npc.direction;
								// widen the talk area on the side the npc faces
								switch (dir) {
									case 0:
										oy = -20;
										break;
									case 1:
										ox = 20;
										break;
									case 2:
										oy = 20;
										break;
									case -1:
										ox = -20;
										break;
								}
								if (rectsOverlap(cameraX + heroFrame.x, cameraY + heroFrame.y, heroFrame.width, heroFrame.height,
										ox + npc.posX + groupFrame.x, oy + npc.posY + groupFrame.y, ox + groupFrame.width,
										oy + groupFrame.height) && npc.commands != null && npc.commands.size() > 0) {
									pendingItems = npc.commands;
									processPendingItems();
									break triggerScan;
								}
							}
						}
						if (rectsOverlap(cameraX + heroFrame.x - 15, cameraY + heroFrame.y - 15, heroFrame.width + 30,
								heroFrame.height + 30, npc.posX + groupFrame.x, npc.posY + groupFrame.y, groupFrame.width,
								groupFrame.height)) {
							int dir = directionBetween(hero, npc);
							// the hero must face the npc: take the opposite direction
							if (dir == -1) {
								dir = 1;
							} else if (dir == 1) {
								dir = -1;
							} else if (dir == 0) {
								dir = 2;
							} else if (dir == 2) {
								dir = 0;
							}
							if (hero.direction == dir && npc.commands != null && npc.commands.size() > 0) {
								pendingItems = npc.commands;
								if (isEnabled(pendingItems)) {
									processPendingItems();
								} else {
									focusLocked = true;
								}
								break triggerScan;
							}
						}
					}
				}
			}
			pendingItems = null;
			int count = debuffList.size();
			for (int m = 0; m < count; m++) {
				Pickup marker = (Pickup) debuffList.elementAt(m);
				if (rectsOverlap(cameraX + heroFrame.x, cameraY + heroFrame.y, heroFrame.width, heroFrame.height,
						marker.posX, marker.posY, 16, 16)) {
					infoBox = marker;
					focusLocked = true;
					break triggerScan;
				}
			}
			infoBox = null;
		}
		paintEntities(gfx);
		paintTiles(gfx);
		paintHealthBars(gfx);
		if (screenId == 2) {
			if (actionPending && panelOffset < Animation.frameCount(labelAnim, 0) - 1) {
				panelOffset++;
			} else if (!actionPending && panelOffset > -10) {
				panelOffset--;
			}
			if (panelOffset >= 0) {
				Animation.draw(labelAnim, gfx, screenW - 4, 31, 0, panelOffset, false);
			}
			if (panelOffset > Animation.frameCount(labelAnim, 0) - 2) {
				drawOutlinedText(gfx, dialogText, screenW - 78 + (78 - GameCanvas.font.stringWidth(dialogText)) / 2,
						(31 - GameCanvas.font.getHeight()) / 2, 16506512, 3809841);
			}
		}
		if (dirty2) {
			Graphics g = gfx;
			int color = g.getColor();
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, ((Displayable) canvas).getWidth(), barHeight);
			g.fillRect(0, ((Displayable) canvas).getHeight() - barHeight, ((Displayable) canvas).getWidth(), barHeight);
			g.setColor(color);
		}
		if (busy3) {
			int camXb = (normalTick * TileMap.tileWidth - ((Displayable) canvas).getWidth()) / 2;
			int camYb = (fastTick * TileMap.tileHeight - ((Displayable) canvas).getHeight()) / 2;
			if (activeAction == null) {
				activeAction = new Animation("/shadow.ani");
			}
			int itemX = hero.posX - baseX - camXb;
			int itemY = hero.posY - baseY - camYb - 20;
			Animation.draw(activeAction, gfx, itemX, itemY, 0, 0, false);
			gfx.setColor(16, 16, 16);
			gfx.fillRect(0, 0, screenW, itemY - 52);
			gfx.fillRect(0, 0, itemX - 52, screenH);
			gfx.fillRect(0, itemY + 52, screenW, screenH - (itemY + 52));
			gfx.fillRect(itemX + 52, 0, screenW - (itemX + 52), screenH);
		}

		drawInfoLayer(gfx);
		Graphics g2 = gfx;
		if (screenId == 3 && !busy2) {
			if (autoAdvance) {
				g2.setColor(0, 0, 0);
				g2.fillRect(0, 0, screenW, screenH);
			}
			drawStatusPanel(g2);
		} else if (focusLocked) {
			Util.drawImageFrame(canvas, g2, arrowImage4, screenW - 14 >> 1,
					((Displayable) canvas).getHeight() - 21, 14, 21, (animTick / 3) % 2);
			focusLocked = false;
		}
		if (screenId != 3) {
			drawCorners(g2, true, true);
		}
	}

	private void paintTiles(Graphics gfx) {

		for (int col = 0; col < bufferTilesX; col++) {
			for (int row = 0; row < bufferTilesY; row++) {
				if (col + tileOffsetX >= map.cols || row + tileOffsetY >= map.rows) {
					continue;
				}

				map
						.drawTopLayers(gfx, gap + pageCount + col * TileMap.tileWidth, mapOriginY + rowCount
								+ row * TileMap.tileHeight, col + tileOffsetX, row + tileOffsetY);
			}
		}
	}

	private static boolean isEnabled(Vector tokens) {
		String state = (String) tokens.elementAt(1);
		return state.equals("1");
	}

	private static GameObject[] mergeObjects(GameObject[] first, GameObject[] second) {
		if (first == null && second == null) {
			return null;
		}
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}

		GameObject[] merged = new GameObject[first.length + second.length];

		for (int i = 0; i < first.length; i++) {
			merged[i] = first[i];
		}
		for (int i = first.length; i < second.length + first.length; i++) {
			merged[i] = second[i - first.length];
		}
		return merged;
	}

	private void paintEntities(Graphics gfx) {
		GameObject[] list2 = null;
		int camX = (normalTick * TileMap.tileWidth - ((Displayable) canvas).getWidth()) / 2;
		int camY = (fastTick * TileMap.tileHeight - ((Displayable) canvas).getHeight()) / 2;

		if (debuffList != null) {
			int count = debuffList.size();
			for (int j = 0; j < count; j++) {
				Pickup marker = (Pickup) debuffList.elementAt(j);
				int mx = marker.posX;
				int my = marker.posY;
				if (mx + 16 > baseX + camX && mx < baseX + camX + ((Displayable) canvas).getWidth() && my + 16 > baseY + camY
						&& my < baseY + camY + ((Displayable) canvas).getHeight() && marker.state == 0) {
					Animation.draw(chestAnim, gfx, mx - baseX - camX + 8, my - baseY - camY + 8, 0, (animTick / 4) % 4, false);
				}
			}
		}

		if (GameCanvas.debug) {
			int count = extras.size();

			for (int k = 0; k < count; k++) {

				TriggerZone gizmo = (TriggerZone) extras.elementAt(k);

				gfx.setColor(0, 0, 255);
				gfx.drawRect(gizmo.posX - baseX - camX, gizmo.posY - baseY - camY, gizmo.width, gizmo.height);
			}
		}

		if (groups != null) {
			int count = followers.size();
			if (count > 0 && hasPending) {
				list2 = new GameObject[count];
				followers.copyInto(list2);
				list2 = mergeObjects(null, list2);
			}

			GameObject[] sorted = sortByY(mergeObjects(list2, groups));

			for (int m = 0; m < sorted.length; m++) {
				GameObject obj = sorted[m];

				if (hasDoneId(obj.typeId) || hasPair(obj.typeId, currentGroup)) {
					continue;
				}
				int objX = obj.posX;
				int objY = obj.posY;

				Animation obs;
				if ((obs = getAnimation(obj)) == null) {
					continue;
				}
				int[] dims = Animation.frameSize(obs, obj.action, obj.frame);
				if (objX + dims[0] <= baseX + camX || objX - dims[0] >= baseX + camX + ((Displayable) canvas).getWidth()
						|| objY + dims[1] <= baseY + camY || objY - dims[1] >= baseY + camY + ((Displayable) canvas).getHeight()) {
					continue;
				}
				int ox = 0;
				int oy = 0;
				if (obj.typeId > 100) {
					ox = pageCount;
					oy = rowCount;
				}
				if (obj.kind == 10) {
					if (obj.effectFrame == -1) {
						obj.effectFrame = 0;
					}
					Animation.draw(sharedAnimation(), gfx, objX - baseX - camX + ox, objY - baseY - camY + oy, 0, obj.effectFrame, false);
				} else if (obj.kind == 12) {
					if (obj.effectFrame == -1) {
						obj.effectFrame = 0;
					}
					Animation.draw(sharedAnimation(), gfx, objX - baseX - camX + ox, objY - baseY - camY + oy, 0, obj.effectFrame, false);
				} else if (obj.kind == 13) {
					gfx.drawImage(bannerImage, objX - baseX - camX + ox - (bannerImage.getWidth() >> 1), objY - baseY
							- camY + oy - (bannerImage.getHeight() >> 1), 0);
					Animation.draw(obs, gfx, objX - baseX - camX + ox + ((animTick % 2) << 2) - 2, objY - baseY - camY + oy,
							obj.action, obj.frame, false);
				} else if (obj.visible) {
					if (obj.typeId != 9 && obj.typeId != 10 && obj.typeId != 11 && obj.typeId != 13 && obj.typeId != 12 && obj.typeId != 14
							&& obj.typeId != 42 && obj.typeId != 44 && obj.typeId != 45 && obj.typeId != 46 && obj.typeId != 48
							&& obj.typeId != 55 && obj.typeId != 78 && obj.typeId != 116 && obj.typeId != 122) {
						gfx.drawImage(bannerImage, objX - baseX - camX + ox - (bannerImage.getWidth() >> 1), objY
								- baseY - camY + oy - (bannerImage.getHeight() >> 1), 0);
					}

					Animation.draw(obs, gfx, objX - baseX - camX + ox, objY - baseY - camY + oy, obj.action, obj.frame, false);
				}
				Vector parts;
				String iconLabel;
				int iconId;
				if (obj.visible && (parts = firstUnmarked(obj.scripts)) != null
						&& (iconId = Integer.parseInt(iconLabel = (String) parts.elementAt(3))) > 0) {
					int[] dims2 = Animation.frameSize(obs, obj.action, obj.frame);
					if (obj.posX + dims2[0] + 10 > baseX + camX && obj.posX - dims2[0] - 10 < baseX + camX + ((Displayable) canvas).getWidth()
							&& obj.posY + dims2[1] + 16 > baseY + camY && obj.posY - dims2[1] - 16 < baseY + camY
									+ ((Displayable) canvas).getHeight()) {
						int frame = 0;
						if (iconId == 5 || iconId == 6 || iconId == 10 || iconId == 11) {
							if (iconId == 5 || iconId == 10) {
								frame = 0;
							} else if (iconId == 6 || iconId == 11) {
								frame = 1;
							}
							Util.drawImageFrame(canvas, gfx, (iconId == 5 || iconId == 6) ? iconAlt : iconNormal,
									obj.posX - 5 - baseX - camX, obj.posY - (dims2[1] > 40 ? 40 : dims2[1]) - 16 - baseY
											- camY - (animTick / 3) % 2, 10, 16, frame);
						} else if (iconId == 8) {
							gfx.drawImage(shopImage, obj.posX - 5 - baseX - camX, obj.posY - (dims2[1] > 40 ? 40 : dims2[1])
									- 16 - baseY - camY - (animTick / 3) % 2, 0);
						} else if (iconId != 9 && iconId == 12) {
							gfx.drawImage(coinImage, obj.posX - 8 - baseX - camX, obj.posY - (dims2[1] > 40 ? 40 : dims2[1])
									- 16 - baseY - camY - (animTick / 3) % 2, 0);
						}
					}
				}
			}
		}
	}

	private void paintHealthBars(Graphics gfx) {
		GameObject[] list2 = null;
		int camX = (normalTick * TileMap.tileWidth - ((Displayable) canvas).getWidth()) / 2;
		int camY = (fastTick * TileMap.tileHeight - ((Displayable) canvas).getHeight()) / 2;
		if (groups != null) {
			int count = followers.size();
			if (count > 0 && hasPending) {
				list2 = new GameObject[count];
				followers.copyInto(list2);
				list2 = mergeObjects(null, list2);
			}

			GameObject[] sorted = sortByY(mergeObjects(list2, groups));

			for (int m = 0; m < sorted.length; m++) {
				GameObject obj = sorted[m];
				if (hasDoneId(obj.typeId) || hasPair(obj.typeId, currentGroup)) {
					continue;
				}

				int objX = obj.posX;
				int objY = obj.posY;

				Animation obs;
				if ((obs = getAnimation(obj)) == null) {
					continue;
				}
				int[] dims = Animation.frameSize(obs, obj.action, obj.frame);
				if (objX + dims[0] <= baseX + camX || objX - dims[0] >= baseX + camX + ((Displayable) canvas).getWidth()
						|| objY + dims[1] <= baseY + camY || objY - dims[1] >= baseY + camY + ((Displayable) canvas).getHeight()) {
					continue;
				}
				int ox = 0;
				int oy = 0;
				if (obj.typeId > 100) {
					ox = pageCount;
					oy = rowCount;
				}
				if (obj.visible) {
					Actor actor = (Actor) obj;
					int barX = objX - baseX - camX + ox - 8;
					int barY = objY - baseY - camY + oy - Animation.frameSize(obs, obj.action, obj.frame)[1] - 5;
					if (actor.emotion >= 0) {
						Util.drawImageFrame(canvas, gfx, emotionImage, barX, barY - (animTick / 3) % 2, 16, 15,
								actor.emotion);
						if (actor.emotionTimer > 30) {
							actor.emotion = -1;
						}
					}
				}
			}
		}
	}

	final Animation getAnimation(GameObject obj) {
		int key = obj.typeId;
		int i = indexOfType(key);
		int slot = animDefs[i].count;
		// animations are loaded on first use and cached per slot
		if (imageCache[slot].animation == null) {
			imageCache[slot].animation = new Animation(imageCache[slot].name);
		}
		return (imageCache[slot].animation);
	}

	// orders objects by their y position so lower ones are drawn on top
	private static GameObject[] sortByY(GameObject[] objects) {
		if (objects == null) {
			return objects;
		}
		Vector sorted = new Vector();

		for (int j = 0; j < objects.length; j++) {
			GameObject obj = objects[j];
			int size = sorted.size();
			boolean inserted = false;
			for (int i = 0; i < size; i++) {
				GameObject other = (GameObject) sorted.elementAt(i);
				if (obj.posY <= other.posY) {
					sorted.insertElementAt(obj, i);
					inserted = true;
					break;
				}
			}
			if (!inserted) {
				sorted.addElement(obj);
			}
		}

		GameObject[] result = new GameObject[sorted.size()];
		sorted.copyInto(result);
		return result;
	}

	public static void drawClipped(Graphics g, Image image, int dx, int dy, int sx, int sy, int w, int h) {
		g.setClip(dx, dy, w, h);
		g.drawImage(image, dx - sx, dy - sy, 0);
		g.setClip(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
	}

	private static void releaseAnimCache() {
		for (int i = 0; i < imageCache.length; i++) {
			if (imageCache[i].animation != null) {
				Animation.release(imageCache[i].animation);
			}
			imageCache[i].animation = null;
		}

		System.gc();
	}
}
