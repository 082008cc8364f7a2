import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
	static int slotIndices[] = new int[]{-1, -1, -1, -1, -1};
	BattleController battleController;
	static GameScreen instance = null;
	static GameCanvas canvas = null;
	public static int attackMaxMan = 3;
	Image backgroundImage;
	static SoundManager display = null;
	static byte currentMode = 0;
	String label;
	static boolean stateFlag = false;
	static long lastTime = 0L;
	int battleLevel;
	Image backImage;
	static int stepCount = 0;
	int battlePage;
	static String message2 = null;
	private static Image diaoxueImage;
	private static Image diaoxueImage2;
	private static int cursorIndex = 0;//当前位置
	static int cameraY = 0;
	boolean animating;
	int cameraX2;
	private int savedScreen;
	static int mapIndex = 0;
	static Random random = new Random();
	static int screenId = 0;
	static Vector actionQueue;
	Fighter[] heroes;
	Image overlayImage;
	int drawMode;
	Animation cursorAnim;
	Image portrait;
	Animation attackAnim;
	Animation guardAnim;
	Fighter[] enemies;
	Fighter[] allies;
	Fighter character;
	Fighter activeUnit;
	Fighter lastUnit;
	Vector itemsList;
	Vector allUnits;
	Vector active;
	Vector effectQueue;
	boolean busy;
	private int tickTimer;
	private int idleTimer;
	Vector actionQueue2;
	Vector eventsB;
	static Vector history = new Vector();
	ShopPanel keyHandler;
	private String[] dialogLines3;
	String[] actionLabels;
	private Fighter equippedItem;
	private int selectedId;
	static Battle activeTarget = null;
	String dialogText;
	Vector dropTable;
	Vector equipList;
	static Vector[] inventorySlots = new Vector[0];
	static boolean flagged = false;
	Animation effect;
	Animation assets;
	Animation starAnim;
	Animation explosionAnim;
	public Animation bannerAnimPublic;
	public Image bannerIcon;
	Image bigImage;
	Image bigImageAlt;
	private Image bannerImage2;
	private int blinkTimer;
	private static String[] dialogLines4 = null;
	private int delay;
	Animation[] skillAnims;
	Vector effects;
	Battle eventHandler;
	static int chapterNumber = 1;
	private static int lastStage = 1;
	private Image[] headIcons;
	// 游戏默认
	static int saveSlot;
	static String[] tagNames = new String[]{"", "", ""};
	private static Image snapshot;

	// 释放战斗相关的资源
	final void resetAll()
	{
		int i = 0;

		this.effects.removeAllElements();

		this.eventHandler = null;

		this.actionQueue2.removeAllElements();
		this.eventsB.removeAllElements();

		this.battleController = null;
		bigImage = null;
		this.bannerIcon = null;
		headIcons = null;
		bigImageAlt = null;
		diaoxueImage = null;
		diaoxueImage2 = null;

		for(i = 0; i < 6; ++i)
		{
			if(this.skillAnims[i] != null)
			{
				Animation.release(this.skillAnims[i]);
			}

			this.skillAnims[i] = null;
		}

		if(this.effect != null)
		{
			Animation.release(this.effect);
		}

		this.effect = null;
		if(this.starAnim != null)
		{
			Animation.release(this.starAnim);
		}

		this.starAnim = null;
		if(this.explosionAnim != null)
		{
			Animation.release(this.explosionAnim);
		}

		this.explosionAnim = null;
		if(this.attackAnim != null)
		{
			Animation.release(this.attackAnim);
		}

		this.attackAnim = null;
		if(this.guardAnim != null)
		{
			Animation.release(this.guardAnim);
		}

		this.guardAnim = null;
		if(this.effect != null)
		{
			Animation.release(this.effect);
		}

		this.effect = null;
		System.gc();
		if(currentMode > 0)
		{
			SoundManager.stopMusic(currentMode);
			display.setMode(1);
		}

		if(this.heroes != null)
		{
			for(i = 0; i < this.heroes.length; ++i)
			{
				this.heroes[i] = null;
			}
		}

		this.heroes = null;
		System.gc();
		this.allUnits.removeAllElements();
		this.active.removeAllElements();
		System.gc();
		this.overlayImage = null;
		if(this.bannerAnimPublic != null)
		{
			Animation.release(this.bannerAnimPublic);
		}

		this.bannerAnimPublic = null;
		if(this.assets != null)
		{
			Animation.release(this.assets);
		}

		this.assets = null;
		System.gc();
		ItemCache.clearCache();
		System.gc();
		Fighter.clearCache();
		SkillEffect.clearCache();
		System.gc();

		Fighter unit;
		int size = this.allUnits.size();
		for(i = 0; i < size; ++i)
		{
			unit = (Fighter)this.allUnits.elementAt(i);
			if(unit != null)
			{
				if(unit.statusEffect != null)
				{
					unit.statusEffect = null;
					Fighter.releaseResources(unit);
				}
			}
		}
		
		for(i = 0; i < this.enemies.length; ++i)
		{
			if(this.enemies[i] != null)
			{
				this.enemies[i].statusEffect = null;
				Fighter.releaseResources(this.enemies[i]);
				this.enemies[i] = null;
			}
		}

		for(i = 0; i < this.allies.length; ++i)
		{
			this.allies[i] = null;
		}

		System.gc();
		if(this.cursorAnim != null)
		{
			Animation.release(this.cursorAnim);
		}

		this.cursorAnim = null;
		System.gc();

		this.backImage = null;
		this.portrait = null;
		
		System.gc();
		if(this.character != null && this.character.battle != null)
		{
			this.character.battle.release();
			this.character.battle = null;
		}

		this.character = null;
		
		System.gc();
		if(this.lastUnit != null && this.lastUnit.battle != null)
		{
			this.lastUnit.battle.release();
			this.lastUnit.battle = null;
		}

		this.lastUnit = null;
		System.gc();

		if(busy)
		{
			Dialog dialog = null;
			if(screenId == 31)
			{
				dialog = new Dialog(37, this.tickTimer);
			}
			else if(screenId == 32)
			{
				dialog = new Dialog(37, this.idleTimer);
			}

			this.startEvent((Battle)dialog);
		}
		else
		{
			screenId = this.savedScreen;
		}

		busy = false;
		actionQueue.removeAllElements();
	}

	final boolean anyUnitVisible(boolean checkAllUnits)
	{
		boolean found = false;
		if(checkAllUnits)
		{
			int size = this.allUnits.size();
			for(int i = 0; i < size; ++i)
			{
				if(((Fighter)this.allUnits.elementAt(i)).visible)
				{
					return true;
				}
			}

			return found;
		}
		else
		{
			int size = this.active.size();
			for(int i = 0; i < size; ++i)
			{
				if(((Fighter)this.active.elementAt(i)).visible)
				{
					found = true;
					break;
				}
			}

			return found;
		}
	}

	private void handleCommandKey(int key) {
		switch(key) {
			case -7:
				// 取消
				popScene();//返回上一场景
				GameScreen.snapshot = null;
				System.gc();
				this.dialogLines3 = null;
				return;
			case '2':/* 上 */
			case -1:
				// 向上移动
				this.cameraX2--;
				if(this.cameraX2 < 0)
				{
					this.cameraX2 = this.dialogLines3.length - 1;
					return;
				}
				break;
			case '5':/* 中 */
			case -5:
			case -6:
				{
					String option = this.dialogLines3[this.cameraX2];
					if(option.equals("\u6e38\u620f\u5e2e\u52a9"))
					{
						// 游戏帮助
						MainMenuScreen.openHelp(canvas);
						GameScreen.snapshot = null;
					}
					else if(option.equals("\u9000\u51fa\u6e38\u620f"))
					{
						// 退出游戏
						if(!flagged)
						{
							String message = "\u662f\u5426\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f";
							this.showNotice(message);
						}
						else
						{
							flagged = false;
							this.shutdown();
							canvas.loadState = 1;
							canvas.nextScreen = 21;
							screenId = 21;
							canvas.startLoading();
						}
					}
					else if(option.equals("\u67e5\u770b\u4efb\u52a1"))
					{
						// 查看任务
						this.showTaskList();
					}
					else if(option.equals("\u8d85\u7ea7\u5546\u5e97"))
					{
						// 超级商店
						if(GameScreen.screenId != 74 && GameScreen.screenId != 75)
						{
							history.addElement(new StringBuffer(String.valueOf(GameScreen.screenId)).append("@0").toString());
						}

						this.keyHandler = new ShopPanel(this, canvas, 74);
						this.keyHandler.mode = 11;
						GameScreen.screenId = 74;
						this.keyHandler.openRetailList();
					}
					else if(option.equals("\u6211\u7684\u961f\u4f0d"))
					{
						// 我的队伍
						GameScreen.snapshot = null;
						this.loadHeadImages();
					}
					else if(option.equals("\u6211\u7684\u7269\u54c1"))
					{
						// 我的物品
						this.openItemList();
					}
					else if(option.equals("\u6e38\u620f\u5b58\u50a8"))
					{
						// 游戏存储
						history.addElement(new StringBuffer().append(GameScreen.screenId).append("@0").toString());
						GameScreen.screenId = 113;
					}
					else if(option.equals("\u6e38\u620f\u8bbe\u7f6e"))
					{
						// 游戏设置
						MainMenuScreen.openOptions(GameScreen.screenId);
					}
					System.gc();
					break;
				}
			case '8':/* 下 */
			case -2:
				// 向下移动
				this.cameraX2++;
				if(this.cameraX2 >= this.dialogLines3.length) {
					this.cameraX2 = 0;
					return;
				}

				break;
			default:
				return;
		}
	}

	private void handlePartyKey(int key)
	{
		switch(key)
		{
			case -7:
				cameraY = 0;
				cursorIndex = 0;
				this.actionLabels = null;
				this.popScene();
				return;
			case -6:
			case -5:
			case '5':
				String option = this.actionLabels[cursorIndex];
				if(option.equals("\u72b6\u6001\u5c5e\u6027"))
				{
					// 状态属性
					this.openGeneral((Fighter)this.itemsList.elementAt(this.cameraX2));
					return;
				}

				if(!option.equals("\u9009\u4e2d\u6362\u4f4d") && !option.equals("\u9009\u4e2d"))
				{
					if(option.equals("\u53d6\u6d88\u9009\u4e2d"))
					{
						// 取消选中
						this.equippedItem = null;
						cursorIndex = 0;
						cameraY = 0;
						this.actionLabels = null;
						this.popScene();
					}

					break;
				}

				if(this.equippedItem == null)
				{
					this.equippedItem = (Fighter)this.itemsList.elementAt(this.cameraX2);
				}
				else
				{
					if(this.cameraX2 == 3 && this.equippedItem.templateIndex == 0)
					{
						this.showNotice("\u9756\u4ec7\u4e0d\u53ef\u4ee5\u4e0d\u52a0\u5165\u6218\u6597", null);
						return;
					}

					// 交换两名队员的位置
					Fighter target = (Fighter)this.itemsList.elementAt(this.cameraX2);
					int selectedPos = this.itemsList.indexOf(this.equippedItem);
					int targetPos = this.cameraX2;
					this.itemsList.removeElement(this.equippedItem);
					this.itemsList.removeElement(target);
					if(selectedPos < targetPos)
					{
						this.itemsList.insertElementAt(target, selectedPos);
						this.itemsList.insertElementAt(this.equippedItem, targetPos);
					}
					else
					{
						this.itemsList.insertElementAt(this.equippedItem, targetPos);
						this.itemsList.insertElementAt(target, selectedPos);
					}
					
					this.equippedItem = null;
				}
				
				cursorIndex = 0;
				cameraY = 0;
				this.actionLabels = null;
				this.popScene();
				return;
			case '2':
			case -1:
				if(--cursorIndex < 0)
				{
					cursorIndex = this.actionLabels.length - 1;
					return;
				}
				break;
			case '8':
			case -2:
				if(++cursorIndex >= this.actionLabels.length)
				{
					cursorIndex = 0;
					return;
				}
				break;
			default:
				return;
		}
	}

	private void resetCursor()
	{
		this.cameraX2 = 0;
		this.popScene();
	}

	private void handleInventoryKey(int key)
	{
		switch(key)
		{
			case -7:
				this.closeSubMenu();
				break;
			case -6:
			case -5:
			case '5':
				String option = this.actionLabels[cursorIndex];
				if(option.equals("\u72b6\u6001\u5c5e\u6027"))
				{
					this.openGeneral(this.activeUnit);
					break;
				}

				if(option.equals("\u53d6\u6d88"))
				{
					this.closeSubMenu();
					break;
				}

				if(option.equals("\u7ed9\u4e88\u4f7f\u7528"))
				{
					int itemId = this.keyHandler.selectedItem.mapX;
					int group = ItemCache.getGroupIndex(itemId, this);
					boolean reviveItem = itemId == 13 || itemId == 14 || itemId == 15;
					if(reviveItem && this.activeUnit.visible)
					{
						this.showNotice("\u53ea\u80fd\u590d\u6d3b\u6b7b\u4ea1\u89d2\u8272", null);
						break;
					}

					if(!reviveItem && !this.activeUnit.visible)
					{
						this.showNotice("\u6b7b\u4ea1\u89d2\u8272\u4e0d\u80fd\u4f7f\u7528\u6b64\u7269\u54c1", null);
						break;
					}

					if(!flagged)
					{
						if(group == 9)
						{
							this.showNotice(new StringBuffer("\u662f\u5426\u786e\u5b9a\u8ba9 ").append(this.describeUnit(this.activeUnit, true)).append(" \u5b66\u4e60 ").append(ItemCache.getDisplayName(this.keyHandler.selectedItem, this.keyHandler.selectedItem.mapX, this)).append(" ?").toString());
							break;
						}

						this.showNotice(new StringBuffer("\u662f\u5426\u786e\u5b9a\u5bf9 ").append(this.describeUnit(this.activeUnit, true)).append(" \u4f7f\u7528 ").append(ItemCache.getDisplayName(this.keyHandler.selectedItem, this.keyHandler.selectedItem.mapX, this)).append(" ?").toString());
						break;
					}

					flagged = false;
					int usedId = this.keyHandler.selectedItem.mapX;
					if(usedId == 49)
					{
						// 洗点：把已分配的点数退回到最后一项
						int[] points = Fighter.templates[this.activeUnit.templateIndex].points;
						int[] basePoints = Fighter.templates[this.activeUnit.templateIndex].basePoints;
						int refunded = 0;

						for(int i = 0; i < points.length - 1; ++i)
						{
							refunded += points[i] - basePoints[i];
							points[i] = basePoints[i];
						}

						points[points.length - 1] += refunded;
						Fighter.templates[this.activeUnit.templateIndex].points = points;
						Fighter.applyBaseStats(this.activeUnit, this.activeUnit.level);
						if(this.activeUnit.hp > this.activeUnit.maxHp)
						{
							this.activeUnit.hp = this.activeUnit.maxHp;
						}

						if(this.activeUnit.energy > this.activeUnit.energyPrev)
						{
							this.activeUnit.energy = this.activeUnit.energyPrev;
						}

						this.addText("\u914d\u70b9\u6e05\u9664\u6210\u529f");
					}

					if(usedId < 17)
					{
						instance.heroes = new Fighter[1];
						instance.heroes[0] = instance.lastUnit;
						ItemCache.useItem(instance.keyHandler.selectedItem.mapX, instance, this.activeUnit);
					}
					else if(usedId < 29)
					{
						int[] results = new int[this.itemsList.size()];

						for(int i = 0; i < this.itemsList.size(); ++i)
						{
							if(((Fighter)this.itemsList.elementAt(i)).visible)
							{
								results[i] = ItemCache.useItem(this.keyHandler.selectedItem.mapX - 17, this, (Fighter)this.itemsList.elementAt(i));
							}
						}
					}

					if(this.tickEntry(this.keyHandler.selectedItem))
					{
						int usedGroup = ItemCache.getGroupIndex(this.keyHandler.selectedItem.mapX, this);
						if(inventorySlots[usedGroup].size() <= 0)
						{
							this.keyHandler.returnToItemList();
							this.keyHandler.focusState = 0;
							this.keyHandler.itemIndex = 0;
							this.keyHandler.wrappedLines = null;
						}
						else
						{
							this.keyHandler.itemIndex--;
							if(this.keyHandler.itemIndex < 0)
							{
								this.keyHandler.itemIndex = 0;
							}

							this.keyHandler.returnToItemList();
							this.keyHandler.wrappedLines = null;
						}
					}

					this.closeSubMenu();
					this.resetCursor();
					this.keyHandler.returnToItemList();
					break;
				}

				if(option.equals("\u7ed9\u4e88\u88c5\u5907"))
				{
					ItemCache item = this.keyHandler.selectedItem;
					if(this.activeUnit.level < ItemCache.getLevelRequirement(item.mapX, GameScreen.instance))
					{
						String notice = new StringBuffer("\u89d2\u8272\u7b49\u7ea7").append(this.activeUnit.level).append("\u7269\u54c1\u7b49\u7ea7").append(ItemCache.getLevelRequirement(item.mapX, GameScreen.instance)).append(",\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907").toString();
						this.showNotice(notice, null);
						break;
					}

					int group = ItemCache.getGroupIndex(item.mapX, this);
					ItemCache current = this.activeUnit.passives[Fighter.indexOfSkill(this.activeUnit, group)];
					String prompt = new StringBuffer("\u662f\u5426\u786e\u5b9a \u4e3a ").append(this.describeUnit(this.activeUnit, true)).append(" \u88c5\u5907 ").append(ItemCache.getDisplayName(item, item.mapX, this)).append(" ?").toString();
					if(current != null)
					{
						prompt = new StringBuffer(String.valueOf(prompt)).append(" \u5c06\u66ff\u6362\u539f\u5148\u5df2\u6709\u88c5\u5907").toString();
					}

					if(!flagged)
					{
						this.showNotice(prompt);
						break;
					}

					this.keyHandler.wrappedLines = null;
					flagged = false;
					this.equipItem(this.activeUnit, this.keyHandler.selectedItem);
					int equippedGroup = ItemCache.getGroupIndex(this.keyHandler.selectedItem.mapX, this);
					int remaining = inventorySlots[equippedGroup].size();
					this.closeSubMenu();
					this.resetCursor();
					if(remaining <= 0)
					{
						this.keyHandler.returnToItemList();
						this.keyHandler.focusState = 0;
						this.keyHandler.itemIndex = 0;
						this.keyHandler.wrappedLines = null;
					}
					else
					{
						this.keyHandler.itemIndex--;
						if(this.keyHandler.itemIndex < 0)
						{
							this.keyHandler.itemIndex = 0;
						}

						this.keyHandler.returnToItemList();
					}

					this.showNotice("\u5df2\u7ecf\u88c5\u5907\u5b8c\u6bd5", null);
				}
				return;
			case '2':
			case -1:
				if(--cursorIndex < 0)
				{
					cursorIndex = this.actionLabels.length - 1;
					return;
				}
				break;
			case '8':
			case -2:
				if(++cursorIndex >= this.actionLabels.length)
				{
					cursorIndex = 0;
					return;
				}
				break;
			default:
				return;
		}
	}

	private void closeSubMenu()
	{
		this.popScene();
		this.actionLabels = null;
		this.activeUnit = null;
	}

	private Vector filterEquipList(int screen)
	{
		int size = this.equipList.size();
		Vector result = new Vector();

		for(int i = 0; i < size; ++i)
		{
			Slot slot = (Slot)this.equipList.elementAt(i);
			switch(screen)
			{
				case 105:
					if(slot.id >= 100 && slot.id <= 117)
					{
						result.addElement(slot);
					}
					break;
				case 106:
					if(slot.id >= 200 && slot.id <= 232)
					{
						result.addElement(slot);
					}
					break;
				case 107:
					if(slot.id >= 300 && slot.id <= 307)
					{
						result.addElement(slot);
					}
					break;
				default:
					break;
			}
		}

		return result;
	}

	private void handleListKey(int key)
	{
		Vector filtered = null;

		int size;
		if(screenId == 39)
		{
			size = this.dropTable.size();
		}
		else
		{
			filtered = this.filterEquipList(screenId);
			size = filtered.size();
		}

		switch(key)
		{
			case -7:
				this.popScene();
				return;
			case '2':
			case -1:
				if(--cursorIndex < 0)
				{
					cursorIndex = size - 1;
					return;
				}
				break;
			case '8':
			case -2:
				if(++cursorIndex >= size)
				{
					cursorIndex = 0;
					return;
				}
				break;
			case '5':
			case -5:
			case -6:
				if(size == 0)
				{
					return;
				}

				int id;
				if(screenId == 39)
				{
					id = ((Slot)this.dropTable.elementAt(cursorIndex)).id;
				}
				else
				{
					id = ((Slot)filtered.elementAt(cursorIndex)).id;
					filtered.removeAllElements();
				}

				this.selectedId = id;
				history.addElement(new StringBuffer(String.valueOf(screenId)).append("@0").toString());
				screenId = 41;
				CharacterScreen.descLines = null;
				chapterNumber = 1;
				lastStage = 1;
				return;
			default:
				return;
		}
	}

	private void handleSkillSwapKey(int key)
	{
		switch(key)
		{
			case -7:
				this.popScene();
				this.popScene();
				this.popScene();
				return;
			case -6:
			case -5:
			case '5':
				int oldSkill = this.activeUnit.buffSlots[cameraY][0];
				int itemId = this.keyHandler.selectedItem.mapX;
				int newSkill = itemId - 9 * ItemCache.entriesPerGroup;
				if(!flagged)
				{
					this.showNotice(new StringBuffer("\u662f\u5426\u786e\u5b9a\u5c06 ").append(this.describeUnit(this.activeUnit, true)).append(" \u7684\u7279\u6280 ").append(SkillPanel.getSkillLabel(oldSkill, this)).append(" \u66ff\u6362\u6210 ").append(SkillPanel.getSkillLabel(newSkill, this)).toString());
					return;
				}

				flagged = false;
				this.activeUnit.buffSlots[cameraY][0] = newSkill;
				this.activeUnit.buffSlots[cameraY][1] = 1;
				this.activeUnit.buffSlots[cameraY][2] = 0;
				this.popScene();
				this.popScene();
				this.popScene();
				if(this.tickEntry(this.keyHandler.selectedItem))
				{
					int group = ItemCache.getGroupIndex(this.keyHandler.selectedItem.mapX, this);
					if(inventorySlots[group].size() <= 0)
					{
						this.keyHandler.returnToItemList();
						this.keyHandler.focusState = 0;
						this.keyHandler.itemIndex = 0;
						this.keyHandler.wrappedLines = null;
					}
					else
					{
						this.keyHandler.itemIndex--;
						if(this.keyHandler.itemIndex < 0)
						{
							this.keyHandler.itemIndex = 0;
						}

						this.keyHandler.returnToItemList();
					}
				}

				this.showNotice("\u66ff\u6362\u5b8c\u6210", null);
				break;
			case '2':
			case -1:
				if(--cameraY < 0)
				{
					cameraY = this.activeUnit.buffCount - 1;
					return;
				}
				break;
			case '8':
			case -2:
				if(++cameraY >= this.activeUnit.buffCount)
				{
					cameraY = 0;
					return;
				}
				break;
			default:
				return;
		}
	}

	private void handleBackKey(int key)
	{
		if(this.delay > 1)
		{
			this.delay = 1;
		}
		else
		{
			this.bannerImage2 = null;
			dialogLines4 = null;
			this.blinkTimer = 0;
			if(activeTarget != null)
			{
				this.clearSelection(activeTarget);
				this.resetDialogState();
			}
			else
			{
				this.popScene();
			}
		}

		this.handleKey(key);
	}

	private void handleBuyKey(int key)
	{
		switch(key)
		{
			case -7:
				cameraX2 = 0;
				this.popScene();//返回上一场景
				MainMenuScreen.pageLines = null;
				MainMenuScreen.scrollOffset = 0;
				return;
			case -6:
			case -5:
			case '5':
				int[] itemIds =
				{
					900, 904, 905, 903, 901, 902, 907
				};
				String name = ItemCache.getDisplayName(new ItemCache(this, itemIds[cameraX2], ItemCache.getWeight(itemIds[cameraX2], this)), itemIds[cameraX2], this);
				if(lastTime < (long)ItemCache.getCountInGroup(itemIds[cameraX2], this))
				{
					this.showNotice("\u94f6\u4e24\u4e0d\u8db3", null);
					return;
				}

				if(!flagged)
				{
					this.showNotice("\u662f\u5426\u82b1\u8d39" + ItemCache.getCountInGroup(itemIds[cameraX2], this) + "\u8d2d\u4e70" + name + "\uff1f");
					return;
				}

				flagged = false;
				lastTime -= (long)ItemCache.getCountInGroup(itemIds[cameraX2], this);
				this.addItem(new ItemCache(this, itemIds[cameraX2], ItemCache.getWeight(itemIds[cameraX2], this)));
				this.showNotice("\u8d2d\u4e70\u6210\u529f", null);
				break;
			case '2':
			case -1:
				--cameraX2;
				if(cameraX2 < 0)
				{
					cameraX2 = 6;
				}

				MainMenuScreen.pageLines = null;
				MainMenuScreen.scrollOffset = 0;
				return;
			case '4':
			case -3:
				if(--MainMenuScreen.scrollOffset < 0)
				{
					MainMenuScreen.scrollOffset = MainMenuScreen.pageLines.length - 1;
					return;
				}
				break;
			case '6':
			case -4:
				if(++MainMenuScreen.scrollOffset >= MainMenuScreen.pageLines.length)
				{
					MainMenuScreen.scrollOffset = 0;
					return;
				}
				break;
			case '8':
			case -2:
				++cameraX2;
				if(cameraX2 >= 7)
				{
					cameraX2 = 0;
				}

				MainMenuScreen.scrollOffset = 0;
				MainMenuScreen.pageLines = null;
				return;
			default:
				break;
		}

	}

	private void handleSaveKey(int key)
	{
		switch(key)
		{
			case -7:
				saveSlot = 0;
				this.popScene();
				return;
			case '2':
			case -1:
			case '4':
			case -3:
				if(--saveSlot < 0)
				{
					saveSlot = 2;
					return;
				}
				break;
			case '6':
			case -4:
			case '8':
			case -2:
				if(++saveSlot >= 3)
				{
					saveSlot = 0;
					return;
				}
				break;
			case '5':
			case -5:
			case -6:
				if(!flagged)
				{
					String prompt = "\u5b58\u50a8\u6e38\u620f\u5c06\u4f1a\u8986\u76d6\u4e4b\u524d\u7684\u8fdb\u5ea6\uff0c\u662f\u5426\u786e\u5b9a\uff1f";
					this.showNotice("\u5b58\u50a8\u6e38\u620f\u5c06\u4f1a\u8986\u76d6\u4e4b\u524d\u7684\u8fdb\u5ea6\uff0c\u662f\u5426\u786e\u5b9a\uff1f");
					return;
				}

				flagged = false;
				int previousScreen = screenId;
				String text = "";
				if(saveSlot == 0)
				{
					text = text + "\u5b58\u6863\u4e00:n";
				}
				else if(saveSlot == 1)
				{
					text = text + "\u5b58\u6863\u4e8c:n";
				}
				else if(saveSlot == 2)
				{
					text = text + "\u5b58\u6863\u4e09:n";
				}

				text = text + "b" + this.dialogText + "en" + getDateText() + "  " + getTimeText();
				tagNames[saveSlot] = text;
				SaveManager saver = new SaveManager(this, canvas);
				saver.save(true);
				screenId = previousScreen;
				this.showNotice("\u5b58\u50a8\u5b8c\u6bd5!", null);
				break;
			default:
				break;
		}

	}

	public static String getDateText()
	{
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(2) + 1;
		int day = calendar.get(5);
		StringBuffer buffer = new StringBuffer();
		buffer.append(month).append("-").append(day);
		return buffer.toString();
	}
}
