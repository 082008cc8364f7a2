/*
 * Turns a map's script text into game state. `loadStartScript` and `loadEndScript` read
 * "/maps/<id>rs" or "/maps/<id>es" through the canvas and pass the text to `applyScript`.
 * `applyScript` reads the header directives, then picks the phase sections that match quest
 * progress and hands each section to `applyEntityBlocks`. That method creates actors, areas,
 * chests and sprites in `game`, then attaches event scripts through `parseEventBlock`,
 * `parseEventList` and `parseEvent`. Every value is found with `indexOf` and `substring` on marker
 * keys, so only the first match of a key counts, and a value ends at "\r\n", "|" or the end of its
 * text.
 */
import java.util.Vector;

/**
 * Returns nothing from parsing: every result is written into fields of the `GameScreen` held in
 * `game`, so a caller reads the outcome from that object.
 */
public final class ScriptParser {
	/**
	 * Target of all parsing. Its map name, enemy tables, actor arrays, area and chest vectors and
	 * flags are filled in place, and the quest lists on it are read to choose phase sections.
	 */
	GameScreen game;

	public ScriptParser(GameScreen game) {
		this.game = game;
	}

	/**
	 * Builds the resource path by appending "rs" to the map number: map 12 reads "/maps/12rs". A
	 * null or empty text means the map has no start script, and the method returns having only
	 * requested collection. `game.mainQuests` and `game.storyQuests` should already hold the
	 * player's quests, because `applyScript` uses them to pick sections.
	 */
	final void loadStartScript(int mapId) {
		String text;
		if ((text = GameScreen.canvas.readText(new StringBuffer("/maps/").append(mapId).append("rs") //$NON-NLS-1$
				.toString())) == null || text.equals("")) { //$NON-NLS-1$
			// Collection is requested on both the early-return path and the normal path, so the
			// large script string can be reclaimed either way.
			System.gc();
			return;
		}
		applyScript(text);
		System.gc();
	}

	/**
	 * Reads the header directives, each by its first occurrence anywhere in the text. A
	 * directive's value is the text after the first "=" that follows its key, up to the next
	 * "\r\n". Each directive line therefore needs a CRLF terminator: without one `indexOf` gives
	 * -1 and `substring` throws. The phase sections are applied after the header, in a fixed
	 * order: the "All" section, then untaken-quest sections, then main quests, then story quests.
	 */
	private void applyScript(String text) {
		int idx = 0;
		String entry = null;
		String part = null;
		// For example, "@name=Forest\r\n" sets `mapName` to "Forest".
		if ((idx = text.indexOf("@name", idx)) != -1) { //$NON-NLS-1$
			int s = text.indexOf("=", idx); //$NON-NLS-1$
			int e = text.indexOf("\r\n", s); //$NON-NLS-1$
			game.mapName = text.substring(s + 1, e);
		}
		// Only the presence of these flag keys matters; any text after them on the line is
		// ignored, and their absence leaves the current field values untouched.
		if ((idx = text.indexOf("@noAttack", 0)) != -1) { //$NON-NLS-1$
			game.inTown = true;
		}
		if ((idx = text.indexOf("@shadowScreen", 0)) != -1) { //$NON-NLS-1$
			game.spotlightOn = true;
		}
		// "@weather=3\r\n" passes 3 to `initParticles`, with a null second argument.
		if ((idx = text.indexOf("@weather=", 0)) != -1) { //$NON-NLS-1$
			int s = text.indexOf("=", idx); //$NON-NLS-1$
			int e = text.indexOf("\r\n", s); //$NON-NLS-1$
			int weather = Integer.parseInt(text.substring(s + 1, e));
			game.initParticles(weather, null);
		}
		// The enemy spec is the rest of the @appearEnemy line after its first "|", trimmed. Inside
		// it, sub-keys are separated by "|", for example
		// "@maxCount=5|@mID=12&30#@magic=4#|@level=3,7|@item=10&2,11&1". The @maxCount, @mID and
		// @level values each need a closing "|"; @item runs to the end of the spec.
		if ((idx = text.indexOf("@appearEnemy", 0)) != -1) { //$NON-NLS-1$
			int s = text.indexOf("|", idx); //$NON-NLS-1$
			int e = text.indexOf("\r\n", s); //$NON-NLS-1$
			String enemySpec = text.substring(s + 1, e).trim();
			int i = 0;
			int j = 0;
			// 怪兽列表配置
			i = enemySpec.indexOf("@maxCount=", 0); //$NON-NLS-1$
			j = enemySpec.indexOf("=", i); //$NON-NLS-1$
			e = enemySpec.indexOf("|", j); //$NON-NLS-1$
			part = enemySpec.substring(j + 1, e);
			game.maxEnemyCount = Integer.parseInt(part);

			// The @mID value is a comma-separated list of monster entries. Each entry goes to
			// `parseMonsterSpec`, and the resulting `FrameData` is appended to `encounterTable` in
			// list order.
			j = enemySpec.indexOf("@mID=", 0); //$NON-NLS-1$
			i = enemySpec.indexOf("=", j); //$NON-NLS-1$
			e = enemySpec.indexOf("|", i); //$NON-NLS-1$
			part = enemySpec.substring(i + 1, e);
			s = 0;
			// The loop leaves only when no comma remains, so `e` is -1 afterwards and the segment
			// after the last comma (or the whole value if it has no comma) is added by the block
			// below.
			for (e = part.indexOf(",", s); e != -1; e = part.indexOf(",", s)) { //$NON-NLS-1$
				entry = part.substring(s, e);
				FrameData monster = parseMonsterSpec(entry);
				game.encounterTable.addElement(monster);
				s = e + 1;
			}
			if (e == -1) {
				entry = part.substring(s, part.length());
				game.encounterTable.addElement(parseMonsterSpec(entry));
			}
			// 设置怪兽等级数目
			i = enemySpec.indexOf("@level", 0); //$NON-NLS-1$
			i = enemySpec.indexOf("=", i); //$NON-NLS-1$
			j = enemySpec.indexOf("|", i); //$NON-NLS-1$
			part = enemySpec.substring(i + 1, j);
			i = 0;
			for (e = part.indexOf(",", i); e != -1; e = part //$NON-NLS-1$
					.indexOf(",", i)) {
				entry = part.substring(i, e);
				i = e + 1;
				e = part.indexOf(",", i); //$NON-NLS-1$
				game.minEnemyLevel = Integer.parseInt(entry);
			}
			if (e == -1) {
				entry = part.substring(i, part.length());
				game.maxEnemyLevel = Integer.parseInt(entry);
			}
			// The @item search starts at `j`, the "|" that closed @level, so @item must come after
			// @level. Its value runs to the end of the spec.
			i = enemySpec.indexOf("@item=", j); //$NON-NLS-1$
			j = enemySpec.length();
			part = enemySpec.substring(enemySpec.indexOf("=", i) + 1, j); //$NON-NLS-1$
			// An empty item value after "=" adds no drops. Otherwise each "itemId&count" pair
			// becomes an int[2] in `dropTable`: "10&2,11&1" adds {10,2} then {11,1}.
			if (part != null && !part.equals("")) { //$NON-NLS-1$
				i = 0;
				for (e = part.indexOf(",", i); e != -1; e = part //$NON-NLS-1$
						.indexOf(",", i)) {
					entry = part.substring(i, e);
					int[] drop = new int[2];
					j = entry.indexOf("&", 0); //$NON-NLS-1$
					drop[0] = Integer.parseInt(entry.substring(0, j));
					drop[1] = Integer.parseInt(entry.substring(j + 1, entry.length()));
					game.dropTable.addElement(drop);
					i = e + 1;
				}
				if (e == -1) {
					entry = part.substring(i, part.length());
					int[] drop = new int[2];
					j = entry.indexOf("&", 0); //$NON-NLS-1$
					drop[0] = Integer.parseInt(entry.substring(0, j));
					drop[1] = Integer.parseInt(entry.substring(j + 1, entry.length()));
					game.dropTable.addElement(drop);

				}

			}
		}
		// The text after "=" up to the line end is stored unchanged as `battleBackgroundPath`.
		if ((idx = text.indexOf("@attackPath=", 0)) != -1) { //$NON-NLS-1$
			int s = text.indexOf("=", idx); //$NON-NLS-1$
			int e = text.indexOf("\r\n", s); //$NON-NLS-1$
			game.battleBackgroundPath = text.substring(s + 1, e);
		}
		// A section's body starts just after the CRLF that ends its header line and runs to the
		// next "@phaseEnd". `substring(s + 1, ...)` starts at the "\n", which `trim` removes. The
		// "All" section is applied whatever the quest state.
		if ((idx = text.indexOf("@phaseAllStart", 0)) != -1) { //$NON-NLS-1$
			int s = text.indexOf("\r\n", idx); //$NON-NLS-1$
			int e = text.indexOf("@phaseEnd", s); //$NON-NLS-1$
			part = text.substring(s + 1, e);
			applyEntityBlocks(part.trim());
		}
		// Applies an untaken-quest section for each id from `Slot.getIds()` that is in neither
		// quest list. For id 7 the header searched is "@phase7UnGetStart".
		int[] taskIds = Slot.getIds();
		for (int i = 0; i < taskIds.length; i++) {
			if (hasPhaseTask(taskIds[i]) == false) {
				if ((idx = text.indexOf(
						new StringBuffer().append("@phase").append(taskIds[i]) //$NON-NLS-1$
								.append("UnGetStart").toString(), 0)) != -1) { //$NON-NLS-1$
					int s = text.indexOf("\r\n", idx); //$NON-NLS-1$
					int e = text.indexOf("@phaseEnd", s); //$NON-NLS-1$
					part = text.substring(s + 1, e);
					applyEntityBlocks(part.trim());
				}
			}
		}
		// Walks the main quests from last to first. The section suffix comes from two flags:
		// finished and completed gives "AllFinish", finished alone gives "Finish", anything else
		// gives "UnFinish". A main quest with id 4 that is finished but not completed applies
		// "@phase4FinishStart".
		int i = game.mainQuests.size();
		if (i > 0) {
			for (i = i - 1; i >= 0; i--) {
				String state;
				Slot task = (Slot) game.mainQuests.elementAt(i);
				if (task.finished == true && task.completed == true) {
					state = "AllFinish"; //$NON-NLS-1$
				} else if (task.finished == true) {
					state = "Finish"; //$NON-NLS-1$
				} else {
					state = "UnFinish"; //$NON-NLS-1$
				}
				if ((idx = text.indexOf(
						new StringBuffer().append("@phase").append(task.id) //$NON-NLS-1$
								.append(state).append("Start").toString(), 0)) != -1) { //$NON-NLS-1$
					int s = text.indexOf("\r\n", idx); //$NON-NLS-1$
					int e = text.indexOf("@phaseEnd", s); //$NON-NLS-1$
					part = text.substring(s + 1, e);
					applyEntityBlocks(part.trim());
				}
			}
		}
		// Story quests use the same suffix rule and the same last-to-first order. When both flags
		// are set, a second section, "@phase<id>FinishAndAllFinishStart", is also applied right
		// after the AllFinish one.
		i = game.storyQuests.size();
		for (i = i - 1; i >= 0; i--) {
			String state;
			Slot task = (Slot) game.storyQuests.elementAt(i);
			if (task.finished == true && task.completed == true) {
				state = "AllFinish"; //$NON-NLS-1$
			} else if (task.finished == true) {
				state = "Finish"; //$NON-NLS-1$
			} else {
				state = "UnFinish"; //$NON-NLS-1$
			}
			if ((idx = text.indexOf(
					new StringBuffer().append("@phase").append(task.id) //$NON-NLS-1$
							.append(state).append("Start").toString(), 0)) != -1) { //$NON-NLS-1$
				int s = text.indexOf("\r\n", idx); //$NON-NLS-1$
				int e = text.indexOf("@phaseEnd", s); //$NON-NLS-1$
				part = text.substring(s + 1, e);
				applyEntityBlocks(part.trim());
			}
			if (task.finished == true && task.completed == true) {
				if ((idx = text.indexOf(new StringBuffer().append("@phase") //$NON-NLS-1$
						.append(task.id).append("FinishAndAllFinish") //$NON-NLS-1$
						.append("Start").toString(), 0)) != -1) { //$NON-NLS-1$
					int s = text.indexOf("\r\n", idx); //$NON-NLS-1$
					int e = text.indexOf("@phaseEnd", s); //$NON-NLS-1$
					part = text.substring(s + 1, e);
					applyEntityBlocks(part.trim());
				}
			}
		}
	}

	/**
	 * Identical to `loadStartScript` except for the "es" suffix. End scripts go through the same
	 * `applyScript`, so they accept the same directives and phase sections.
	 */
	final void loadEndScript(int mapId) {// 结束脚本解析
		String text;
		if ((text = GameScreen.canvas.readText(new StringBuffer("/maps/").append(mapId).append("es") //$NON-NLS-1$
				.toString())) == null || text.equals("")) { //$NON-NLS-1$
			System.gc();
			return;
		}

		applyScript(text);
		System.gc();
	}

	/**
	 * Processes the block kinds of one section in a fixed order: roles, role events, areas, area
	 * events, chests, sprites. Objects are created before their event blocks are read so that
	 * `findObject` can resolve ids defined in the same section. Each block's text starts one
	 * character after its start marker and ends before the matching end marker; a missing end
	 * marker makes `substring` throw. Each following search for the next block resumes at the
	 * previous end marker.
	 */
	private void applyEntityBlocks(String text) {
		int idx = 0;
		int blockStart = 0;
		int blockEnd = 0;
		String block = null;
		// "@unRelive" anywhere in the section clears `game.animating`.
		if ((idx = text.indexOf("@unRelive", 0)) != -1) { //$NON-NLS-1$
			game.animating = false;
		}
		blockStart = text.indexOf("@roleStart", 0); //$NON-NLS-1$
		while (blockStart != -1) {
			blockEnd = text.indexOf("@roleEnd", blockStart); //$NON-NLS-1$
			block = text.substring(blockStart + 1, blockEnd);
			int i = 0;
			int objId = 0;
			int roleId = 0;
			int x = 0;
			int y = 0;
			int direction = 0;
			// @objID is optional and defaults to 0. It is the id that event blocks and saved
			// positions use to refer to this role.
			if ((i = block.indexOf("@objID", 0)) != -1) { //$NON-NLS-1$
				int s = block.indexOf("=", i); //$NON-NLS-1$
				int e = block.indexOf("\r\n", s); //$NON-NLS-1$
				objId = Integer.parseInt(block.substring(s + 1, e));
			}

			// A role block without an "@id" key creates nothing. @x and @y are read only for
			// blocks that have one.
			if ((i = block.indexOf("@id", 0)) != -1) { //$NON-NLS-1$
				int s = block.indexOf("=", i); //$NON-NLS-1$
				int e = block.indexOf("\r\n", s); //$NON-NLS-1$
				roleId = Integer.parseInt(block.substring(s + 1, e));
				if ((i = block.indexOf("@x", 0)) != -1) { //$NON-NLS-1$
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					x = Integer.parseInt(block.substring(s + 1, e));
				}
				if ((i = block.indexOf("@y", 0)) != -1) { //$NON-NLS-1$
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					y = Integer.parseInt(block.substring(s + 1, e));
				}
				// A saved position overrides the script coordinates. The first `objectPositions`
				// entry containing "&<objId>&<currentGroup>," supplies x from between its first
				// and second commas and y from after the second. With objId 5 and group 2, the
				// entry "m&5&2,10,14" gives x 10 and y 14.
				e = 0;
				while (e < game.objectPositions.size()) {
					String logEntry = (String) game.objectPositions.elementAt(e);
					if (logEntry.indexOf(new StringBuffer().append("&") //$NON-NLS-1$
							.append(objId).append("&") //$NON-NLS-1$
							.append(game.currentGroup).append(",") //$NON-NLS-1$
							.toString()) != -1) {
						i = logEntry.indexOf(","); //$NON-NLS-1$
						s = logEntry.indexOf(",", i + 1); //$NON-NLS-1$
						x = Integer.parseInt(logEntry.substring(i + 1, s));
						y = Integer.parseInt(logEntry.substring(s + 1, logEntry
								.length()));
						break;
					}
					e++;
				}
				// The role is built at grid-aligned coordinates, with speed `moveSpeed *
				// moveSpeedFactor` truncated to an int; the 0.5 fraction of 3 * 1.5 = 4.5 is
				// dropped, giving 4.
				Actor2 role = new Actor2(game, GameScreen.alignX(x),
						GameScreen.alignY(y), direction,
						(int) (game.moveSpeed * GameScreen.moveSpeedFactor), objId,
						roleId, 1);

				// The speed value runs from the "=" after "@speed" to the next "|". The frame
				// count is the value of the following key, from the next "=" to the line end, so
				// the line looks like "@walk@speed=3|@n=20". Both values set `walking` and
				// `walkFrames` together.
				if ((i = block.indexOf("@walk", 0)) != -1) { //$NON-NLS-1$
					i = block.indexOf("@speed", i); //$NON-NLS-1$
					i = block.indexOf("=", i); //$NON-NLS-1$
					s = block.indexOf("|", i); //$NON-NLS-1$
					role.speed = Integer.parseInt(block.substring(i + 1, s));
					s = block.indexOf("=", s); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					int walkFrames = Integer.parseInt(block.substring(s + 1, e));

					role.walking = 1;
					role.walkFrames = walkFrames;
				}
				// Direction words map to facings: up 0, down 2, left -1, right 1. An unrecognised
				// word leaves the facing the constructor set, and a missing "@dir" forces 0.
				// Reassigning `block` here is harmless because the block text is not read again in
				// this pass.
				if ((i = block.indexOf("@dir", 0)) != -1) { //$NON-NLS-1$
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					block = block.substring(s + 1, e);
					if (block.equals("up")) { //$NON-NLS-1$
						role.facing = 0;
					} else if (block.equals("down")) { //$NON-NLS-1$
						role.facing = 2;
					} else if (block.equals("left")) { //$NON-NLS-1$
						role.facing = -1;
					} else if (block.equals("right")) { //$NON-NLS-1$
						role.facing = 1;
					}
				} else {
					role.facing = 0;
				}
				// The role is activated before it is appended, with flag true, to
				// `game.mapActors`. The array is replaced by the result of `appendActor`, so a
				// caller must not keep the old reference.
				Actor2.activate(role);
				game.mapActors = GameScreen.appendActor(game.mapActors, role, true);
			}
			blockStart = text.indexOf("@roleStart", blockEnd); //$NON-NLS-1$
		}

		// Role event blocks use object type 16, which `findObject` resolves against the hero and
		// `mapActors`.
		blockStart = text.indexOf("@roleEventStart", 0); //$NON-NLS-1$
		while (blockStart != -1) {
			blockEnd = text.indexOf("@roleEventEnd", blockStart); //$NON-NLS-1$
			block = text.substring(blockStart + 1, blockEnd);
			parseEventBlock(block, 16);
			blockStart = text.indexOf("@roleEventStart", blockEnd); //$NON-NLS-1$
		}

		// Area blocks read the same @objID and @id keys as roles, plus width and height in tiles.
		blockStart = text.indexOf("@areaStart", 0); //$NON-NLS-1$
		while (blockStart != -1) {
			blockEnd = text.indexOf("@areaEnd", blockStart); //$NON-NLS-1$
			block = text.substring(blockStart + 1, blockEnd);
			int i = 0;
			int objId = 0;
			int roleId = 0;
			int x = 0;
			int y = 0;
			int width = 0;
			int height = 0;
			if ((i = block.indexOf("@objID", 0)) != -1) { //$NON-NLS-1$
				int s = block.indexOf("=", i); //$NON-NLS-1$
				int e = block.indexOf("\r\n", s); //$NON-NLS-1$
				objId = Integer.parseInt(block.substring(s + 1, e));
			}

			if ((i = block.indexOf("@id", 0)) != -1) { //$NON-NLS-1$
				int s = block.indexOf("=", i); //$NON-NLS-1$
				int e = block.indexOf("\r\n", s); //$NON-NLS-1$
				roleId = Integer.parseInt(block.substring(s + 1, e));
				// The gate key is "noTaskID", without "@". If the player holds that task in either
				// quest list, the area is skipped. `blockStart` is advanced before `continue`;
				// without that the loop would find the same block again forever.
				if ((i = block.indexOf("noTaskID", 0)) != -1) { //$NON-NLS-1$
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					int taskId = Integer.parseInt(block.substring(s + 1, e));
					if (hasPhaseTask(taskId) == true) {
						blockStart = text.indexOf("@areaStart", blockEnd); //$NON-NLS-1$
						continue;
					}
				}
				if ((i = block.indexOf("@x", 0)) != -1) { //$NON-NLS-1$
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					x = Integer.parseInt(block.substring(s + 1, e));
				}
				if ((i = block.indexOf("@y", 0)) != -1) { //$NON-NLS-1$
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					y = Integer.parseInt(block.substring(s + 1, e));
				}
				if ((i = block.indexOf("@width", 0)) != -1) { //$NON-NLS-1$
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					width = Integer.parseInt(block.substring(s + 1, e));
				}
				if ((i = block.indexOf("@height", 0)) != -1) { //$NON-NLS-1$
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					height = Integer.parseInt(block.substring(s + 1, e));
				}
				// An area keeps its direction as a string. Known words become "0", "2", "-1" or
				// "1", an unknown word passes through unchanged, and a missing "@dir" leaves "".
				i = block.indexOf("@dir", 0); //$NON-NLS-1$
				String direction = ""; //$NON-NLS-1$
				if (i != -1) {
					s = block.indexOf("=", i); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					direction = block.substring(s + 1, e);
					if (direction.equals("up")) { //$NON-NLS-1$
						direction = "0"; //$NON-NLS-1$
					} else if (direction.equals("down")) { //$NON-NLS-1$
						direction = "2"; //$NON-NLS-1$
					} else if (direction.equals("left")) { //$NON-NLS-1$
						direction = "-1"; //$NON-NLS-1$
					} else if (direction.equals("right")) { //$NON-NLS-1$
						direction = "1"; //$NON-NLS-1$
					}
				}
				// Width and height are multiplied by the tile size, so a width of 3 with a
				// 16-pixel tile gives a 48-pixel area. The 50 passed here is the same type code
				// that `findObject` uses to search `areas`.
				Area startArea = new Area(game, GameScreen
						.alignX(x), GameScreen.alignY(y),
						width * TileMap.tileWidth, height * TileMap.tileHeight,
						objId, roleId, 50, direction);

				game.areas.addElement(startArea);
			}
			blockStart = text.indexOf("@areaStart", blockEnd); //$NON-NLS-1$
		}

		blockStart = text.indexOf("@areaEventStart", 0); //$NON-NLS-1$
		while (blockStart != -1) {
			blockEnd = text.indexOf("@areaEventEnd", blockStart); //$NON-NLS-1$
			block = text.substring(blockStart + 1, blockEnd);
			parseEventBlock(block, 50);
			blockStart = text.indexOf("@areaEventStart", blockEnd); //$NON-NLS-1$
		}

		// A chest block needs @boxID, and a chest whose id is listed in `openedChestIds` is not
		// recreated. The other chest keys (@item, @type, @x, @y) are required: a missing one makes
		// `indexOf` return -1 and the parse fail.
		blockStart = text.indexOf("@boxStart", 0); //$NON-NLS-1$
		while (blockStart != -1) {
			blockEnd = text.indexOf("@boxEnd", blockStart); //$NON-NLS-1$
			block = text.substring(blockStart + 1, blockEnd);
			int boxId = 0;
			int itemId = 0;
			int boxType = 0;
			int x = 0;
			int y = 0;
			int s = block.indexOf("=", block.indexOf("@boxID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int e = block.indexOf("\r\n", s); //$NON-NLS-1$
			boxId = Integer.parseInt(block.substring(s + 1, e));
			if (isBoxOpened(boxId) == false) {
				s = block.indexOf("=", block.indexOf("@item", 0)); //$NON-NLS-1$ //$NON-NLS-1$
				e = block.indexOf("\r\n", s); //$NON-NLS-1$
				itemId = Integer.parseInt(block.substring(s + 1, e));
				s = block.indexOf("=", block.indexOf("@type", 0)); //$NON-NLS-1$ //$NON-NLS-1$
				e = block.indexOf("\r\n", s); //$NON-NLS-1$
				boxType = Integer.parseInt(block.substring(s + 1, e));
				s = block.indexOf("=", block.indexOf("@x", 0)); //$NON-NLS-1$ //$NON-NLS-1$
				e = block.indexOf("\r\n", s); //$NON-NLS-1$
				x = Integer.parseInt(block.substring(s + 1, e));
				s = block.indexOf("=", block.indexOf("@y", 0)); //$NON-NLS-1$ //$NON-NLS-1$
				e = block.indexOf("\r\n", s); //$NON-NLS-1$
				y = Integer.parseInt(block.substring(s + 1, e));
				// With an optional @level, the chest's item id comes from `ItemCache.rollItem`
				// using @itype, the level and the shared random source, and the @item value is
				// discarded.
				s = block.indexOf("@level", 0); //$NON-NLS-1$
				if (s != -1) {
					s = block.indexOf("=", s); //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					int level = Integer.parseInt(block.substring(s + 1, e));
					s = block.indexOf("=", block.indexOf("@itype", 0)); //$NON-NLS-1$ //$NON-NLS-1$
					e = block.indexOf("\r\n", s); //$NON-NLS-1$
					int itype = Integer.parseInt(block.substring(s + 1, e));
					itemId = ItemCache.rollItem(itype, level, GameScreen.random, game);
				}
				// 只有有效的道具编号才创建道具
				ItemCache entry = null;
				// A negative item id creates the chest with a null item entry instead of calling
				// `createItem`.
				if (itemId >= 0) {
					entry = game.createItem(itemId);
				}
				GameChest box = new GameChest(game, GameScreen
						.alignX(x), GameScreen.alignY(y),
						boxType, entry, -1, boxId);
				game.chests.addElement(box);
			}

			blockStart = text.indexOf("@boxStart", blockEnd); //$NON-NLS-1$
		}
		// Sprite blocks come last; `parseSprite` turns each one into an entry of `mapSprites`.
		blockStart = text.indexOf("@spriteStart", 0); //$NON-NLS-1$
		while (blockStart != -1) {
			blockEnd = text.indexOf("@spriteEnd", blockStart); //$NON-NLS-1$
			block = text.substring(blockStart + 1, blockEnd);
			parseSprite(block);
			blockStart = text.indexOf("@spriteStart", blockEnd); //$NON-NLS-1$
		}

	}

	/**
	 * Looks up an object by id within a kind. Type 16 returns the hero for id 1; for any other id
	 * it returns the first entry of `mapActors` with that `objectId`. Type 50 returns the first
	 * matching entry of `areas`. Every other type, or no match, gives null.
	 */
	private Actor findObject(int objectId, int objectType) {
		if (objectType == 16) {
			if (objectId == 1)
				return GameScreen.hero;
			// A null or empty `mapActors` yields null for type 16 unless the id was 1.
			if (game.mapActors != null && game.mapActors.length > 0) {
				for (int i = 0; i < game.mapActors.length; i++) {
					Actor actor = game.mapActors[i];

					if (actor.objectId == objectId)
						return actor;
				}

			} else
				return null;
		} else if (objectType == 50) {
			int len = game.areas.size();
			for (int i = 0; i < len; i++) {
				Actor actor = (Actor) game.areas.elementAt(i);

				if (actor.objectId == objectId)
					return actor;
			}
		}

		return null;
	}

	/**
	 * True when `taskId` appears in either `mainQuests` or `storyQuests`, whatever the quest's
	 * finished state. It decides the untaken-quest sections and the noTaskID gates.
	 */
	private boolean hasPhaseTask(int taskId) {
		int len = game.mainQuests.size();
		for (int i = 0; i < len; i++) {
			Slot task = (Slot) game.mainQuests.elementAt(i);
			if (task.id == taskId)
				return true;
		}
		len = game.storyQuests.size();
		for (int i = 0; i < len; i++) {
			Slot task = (Slot) game.storyQuests.elementAt(i);
			if (task.id == taskId)
				return true;
		}
		return false;
	}

	private void parseEventBlock(String block, int objectType) {
		int i = block.indexOf("@id", 0); //$NON-NLS-1$
		if (i == -1) {
			return;
		}
		int s = block.indexOf("=", i); //$NON-NLS-1$
		int e = block.indexOf("\r\n", s); //$NON-NLS-1$
		int objId = Integer.parseInt(block.substring(s + 1, e));
		// Prints the object id to standard output each time an event block is read.
		System.out.println(objId);

		if ((i = block.indexOf("noTaskID", 0)) != -1) { //$NON-NLS-1$
			s = block.indexOf("=", i); //$NON-NLS-1$
			e = block.indexOf("\r\n", s); //$NON-NLS-1$
			int taskId = Integer.parseInt(block.substring(s + 1, e));
			if (hasPhaseTask(taskId) == true) {
				return;
			}
		}
		// The id is resolved here, before any script is built. It must match an object that
		// already exists, because `obj.scripts` is read and written below.
		Actor obj = findObject(objId, objectType);

		i = block.indexOf("@beS", 0); //$NON-NLS-1$
		while (i != -1) {
			int beEnd = block.indexOf("@beE", i); //$NON-NLS-1$
			String beBlock = block.substring(i, beEnd);

			// @beid is searched from the start of the current sub-block, so each sub-block is
			// expected to carry its own id before "@beE".
			s = block.indexOf("=", block.indexOf("@beid", i)); //$NON-NLS-1$ //$NON-NLS-1$
			e = block.indexOf("\r\n", s); //$NON-NLS-1$
			int beId = Integer.parseInt(block.substring(s + 1, e));
			Vector ev = null;
			// A sub-block whose id `game.isMarked` reports is skipped, and `ev` stays null so
			// nothing is appended for it.
			if (game.isMarked(beId) == false) {
				int j = beBlock.indexOf("@auto", 0); //$NON-NLS-1$
				int eidIdx = beBlock.indexOf("@eid", 0); //$NON-NLS-1$
				ev = new Vector();
				ev.addElement(new StringBuffer().append(beId).toString());
				if (j != -1) {
					ev.addElement("1"); //$NON-NLS-1$
				} else {
					ev.addElement("0"); //$NON-NLS-1$
				}

				if ((j = beBlock.indexOf("@atattack", 0)) != -1) { //$NON-NLS-1$
					ev.addElement("1"); //$NON-NLS-1$
				} else {
					ev.addElement("0"); //$NON-NLS-1$
				}
				if ((j = beBlock.indexOf("@imgHint=", 0)) != -1) { //$NON-NLS-1$
					String hintValue = null;
					s = beBlock.indexOf("=", j); //$NON-NLS-1$

					e = beBlock.indexOf("\r\n", s); //$NON-NLS-1$
					hintValue = beBlock.substring(s + 1, e);

					ev.addElement(hintValue);
				} else {
					ev.addElement("0"); //$NON-NLS-1$
				}
				// Each "@eid" starts a line that ends at the next CRLF. The whole line becomes one
				// group, so several "@eid" commands on one line become one group, and commands on
				// separate lines become separate groups.
				while (eidIdx != -1) {
					e = beBlock.indexOf("\r\n", eidIdx); //$NON-NLS-1$
					parseEventList(beBlock.substring(eidIdx, e), ev, obj);
					eidIdx = beBlock.indexOf("@eid", e); //$NON-NLS-1$
				}
			}
			// The search for the next sub-block resumes at this sub-block's "@beE", so sub-blocks
			// are read in text order and appended in that order.
			i = block.indexOf("@beS", beEnd); //$NON-NLS-1$
			if (ev != null && ev.size() > 0) {
				if (obj.scripts == null) {
					obj.scripts = new Vector();
				}
				obj.scripts.addElement(ev);
			}
		}
		// After all sub-blocks are appended, `currentScript` is set to whatever
		// `game.firstUnmarked` picks from the full list.
		obj.currentScript = game.firstUnmarked(obj.scripts);
	}

	private Battle parseEvent(String cmds, Actor obj) {
		Battle event = null;
		int eqIdx = cmds.indexOf("=", cmds.indexOf("@eid", 0)); //$NON-NLS-1$ //$NON-NLS-1$
		int e = cmds.indexOf("|", eqIdx); //$NON-NLS-1$
		String eventName;
		String params = ""; //$NON-NLS-1$
		// A command with no "|" has no parameters; `params` stays "" and the name runs to the end.
		if (e == -1) {
			e = cmds.length();
		} else {
			params = cmds.substring(eqIdx + 1, cmds.length());
		}
		eventName = cmds.substring(eqIdx + 1, e);
		// These names need no parameters and map straight to a type code.
		if (eventName.equals("MOVIE_ON")) {
			event = (new Battle(1));
		} else if (eventName.equals("MOVIE_OFF")) {
			event = (new Battle(2));
		} else if (eventName.equals("AUTOHINT_EVENT")) {
			int i = params.indexOf("=", 0); //$NON-NLS-1$
			String val = params.substring(i + 1, params.length());
			event = new Battle(5, val, null);
		} else if (eventName.equals("EFFECT_POET_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@str=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String val = params.substring(idx + 1, e);

			idx = params.indexOf("=", params.indexOf("@path=", e)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String path = params.substring(idx + 1, e);

			idx = params.indexOf("=", params.indexOf("@speed=", idx)); //$NON-NLS-1$ //$NON-NLS-1$
			String speedText = params.substring(idx + 1, params.length());

			int speed = Integer.parseInt(speedText);
			event = new Battle(69, val, path, speed);
		} else if (eventName.equals("CG_EVENT")) {
			int i = params.indexOf("=", params.indexOf("@path=", e)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", i); //$NON-NLS-1$
			String path = params.substring(i + 1, e);

			i = params.indexOf("=", params.indexOf("@speed=", i)); //$NON-NLS-1$ //$NON-NLS-1$
			String speedText = params.substring(i + 1, params.length());

			int speed = Integer.parseInt(speedText);
			event = new Battle(99, "", path, speed); //$NON-NLS-1$
		} else if (eventName.equals("RIGHTOPEN")) {
			// The flag is 1 only when the exact text "@rightopen=true" is present; any other value
			// gives 0.
			int i = params.indexOf("@rightopen=true", 0); //$NON-NLS-1$
			boolean state = false;
			if (i != -1) {
				state = true;
			}
			event = new Battle(105, state ? 1 : 0);
		} else if (eventName.equals("LOSE_MIJI")) {
			event = (new Battle(106));
		} else if (eventName.equals("SET_MONSTER_ITEM_ARRAY")) {
			int idx = params.indexOf("=", params.indexOf("@mID=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(idx + 1, e);
			int i = params.indexOf("=", params.indexOf("@item=", idx)); //$NON-NLS-1$ //$NON-NLS-1$
			String itemList = params.substring(i + 1, params.length());

			event = new Battle(68, Integer.parseInt(mID), itemList);
		} else if (eventName.equals("CHANGEHEAD_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@mID=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(idx + 1, e);
			int i = params.indexOf("=", params.indexOf("@path=", idx)); //$NON-NLS-1$ //$NON-NLS-1$
			String path = params.substring(i + 1, params.length());

			event = new Battle(67, path, findObject(Integer
					.parseInt(mID), 16));
		} else if (eventName.equals("CHANGEMAPMAN_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@mID=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(idx + 1, e);
			int i = params.indexOf("=", params.indexOf("|@mapManID=", idx)); //$NON-NLS-1$ //$NON-NLS-1$
			String mapmanID = params.substring(i + 1, params.length());

			event = new Battle(66, Integer
					.parseInt(mapmanID), findObject(Integer
					.parseInt(mID), 16));
		} else if (eventName.equals("BAOZHOGN_EVENT")) {// 爆钟事件
			int i = params.indexOf("=", params.indexOf("@path=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String path = params.substring(i + 1, params.length());
			event = new Battle(65, path, null);
		} else if (eventName.equals("WEATHER_STOP_EVENT")) {// 停止天气
			event = (new Battle(64));
		} else if (eventName.equals("WEATHER_START_EVENT")) {// 开始天气
			int i = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String weather = params.substring(i + 1, params.length());
			event = new Battle(63, Integer.parseInt(weather));
		} else if (eventName.equals("FLASH_SCREEN_EVENT")) {
			event = (new Battle(10));
		} else if (eventName.equals("SHINE_EVENT")) {
			// SHINE, TELEPORT and THRILL each take the text from the "=" after @mID to the end as
			// an actor id, with 0 as the first argument.
			int i = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String val = params.substring(i + 1, params.length());
			int objId = Integer.parseInt(val);//obj编号
			event = new Battle(59, 0, this
					.findObject(objId, 16));
		} else if (eventName.equals("SETVOL_EVENT")) {// 设置音量
			int i = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String val = params.substring(i + 1, params.length());
			int volume = Integer.parseInt(val);
			event = new Battle(107, volume);
		} else if (eventName.equals("TELEPORT_EVENT")) {// 闪现
			int i = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String val = params.substring(i + 1, params.length());
			int objId = Integer.parseInt(val);//obj编号
			event = new Battle(94, 0, this
					.findObject(objId, 16));
		} else if (eventName.equals("THRILL_EVENT")) {
			int i = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String val = params.substring(i + 1, params.length());
			int objId = Integer.parseInt(val);//obj编号
			event = new Battle(95, 0, this
					.findObject(objId, 16));
		} else if (eventName.equals("SET_MANISCANSEE_EVENT")) {// 人物可见性
			int idx = params.indexOf("=", params.indexOf("@mID=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(idx + 1, e);
			Actor target = findObject(Integer.parseInt(mID), 16);
			int i = params.indexOf("=", params.indexOf("|@is=", idx)); //$NON-NLS-1$ //$NON-NLS-1$
			String is = params.substring(i + 1, params.length());
			boolean visible = false;
			if (is.equals("T")) { //$NON-NLS-1$
				visible = true;
			} else {
				visible = false;
			}

			event = new Battle(60, visible ? 1 : 0, target);
		} else if (eventName.equals("DAOGUANG_EVENT")) {
			event = (new Battle(61));
		} else if (eventName.equals("EFFECT_EVENT")) {
			int i = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String val2 = params.substring(i + 1, params.length());

			event = new Battle(62, Integer.parseInt(val2));
		} else if (eventName.equals("ISFASTER")) {
			int idx = params.indexOf("=", params.indexOf("@str=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String val = params.substring(idx + 1, params.length());
			double df = Double.parseDouble(val);
			event = new Battle(96, (int) (df * 4));
		} else if (eventName.equals("ISNIGHT")) {
			int idx = params.indexOf("=",params.indexOf("@ISnight=",0)); //$NON-NLS-1$ //$NON-NLS-1$
			String val = params.substring(idx+1, params.length());

			int night = Integer.parseInt(val);
			event = new Battle(97,night);
		} else if (eventName.equals("SPEAK_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(idx + 1, e);
			if (!mID.trim().equals("")) { //$NON-NLS-1$
				obj = findObject(Integer.parseInt(mID), 16);
			}

			String txt = params.substring(params
					.indexOf("@str=", e) + "@str=".length(), params.length()); //$NON-NLS-1$
			event = new Battle(0, txt, obj);

			int i = 0;

			i = params.indexOf("@isTurn=F", 0); //$NON-NLS-1$
			if (i != -1) {
				event.showTurn = false;
			}

			i = params.indexOf("@blackScreen", 0); //$NON-NLS-1$
			if (i != -1) {
				event.blackScreen = true;
			}

			i = params.indexOf("@isskip=T", 0); //$NON-NLS-1$
			if (i != -1) {
				event.skippable = true;
			}

			// Unlike the other options, "@isF=T" sets `game.hideSpeechBox` at parse time rather
			// than being stored on the event.
			i = params.indexOf("@isF=T", 0); //$NON-NLS-1$
			if (i != -1) {
				game.hideSpeechBox = true;
			}
		} else if (eventName.equals("NPCMOVE_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@x=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String xText = params.substring(idx + 1, e);
			int x = Integer.parseInt(xText);

			idx = params.indexOf("=", params.indexOf("@y=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String yText = params.substring(idx + 1, e);
			int y = Integer.parseInt(yText);

			idx = params.indexOf("=", params.indexOf("@mID=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(idx + 1, e);
			if (!mID.trim().equals("")) { //$NON-NLS-1$
				obj = findObject(Integer.parseInt(mID), 16);
			}
			idx = params.indexOf("=", params.indexOf("@isT=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String isTText = params.substring(idx + 1, e);
			boolean isT = false;
			if (isTText.equals("T")) { //$NON-NLS-1$
				isT = true;
			} else if (isTText.equals("F")) { //$NON-NLS-1$
				isT = false;
			}
			idx = params.indexOf("=", params.indexOf("@isF=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String isFText = params.substring(idx + 1, e);
			boolean isF = false;
			if (isFText.equals("T")) { //$NON-NLS-1$
				isF = true;
			} else if (isFText.equals("F")) { //$NON-NLS-1$
				isF = false;
			}
			idx = 0;
			int mdxy = 0;
			idx = params.indexOf("@Md=", 0); //$NON-NLS-1$
			if (idx != -1) {
				idx = params.indexOf("=", idx); //$NON-NLS-1$
				e = params.indexOf("|", idx); //$NON-NLS-1$
				if (e == -1) {
					e = params.length();
				}
				String mdText = params.substring(idx + 1, e);
				mdxy = Integer.parseInt(mdText);
			}
			idx = params.indexOf("@Isfly=true", 0); //$NON-NLS-1$
			boolean isfly = false;
			if (idx != -1) {
				isfly = true;
			}
			idx = params.indexOf("@iscontinue=true", 0); //$NON-NLS-1$
			boolean iscontinue = false;
			if (idx != -1) {
				iscontinue = true;
			}
			event = new Battle(
					3,
					GameScreen.alignX(x),
					GameScreen.alignY(y), obj, isT, isF, mdxy, isfly, iscontinue);
		} else if (eventName.equals("STARTQUAKE_EVENT")) {
			event = (new Battle(8));
		} else if (eventName.equals("FocusMoveEvent")) {
			int idx = params.indexOf("=", params.indexOf("@x=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String xText = params.substring(idx + 1, e);
			int x = Integer.parseInt(xText);

			idx = params.indexOf("=", params.indexOf("@y=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String yText = params.substring(idx + 1, e);
			int y = Integer.parseInt(yText);

			idx = params.indexOf("=", params.indexOf("@speed=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String speedText = params.substring(idx + 1, e);
			int speed = Integer.parseInt(speedText);

			idx = params.indexOf("=", params.indexOf("@isT=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String isTText = params.substring(idx + 1, e);
			boolean isT = false;
			if (isTText.equals("T")) { //$NON-NLS-1$
				isT = true;
			} else if (isTText.equals("F")) { //$NON-NLS-1$
				isT = false;
			}
			event = new Battle(6,
					GameScreen.alignX(x),
					GameScreen.alignY(y), speed, isT);

		} else if (eventName.equals("STOPQUAKE_EVENT")) {
			event = (new Battle(9));
		} else if (eventName.equals("RECOVER_MONSTER_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String mapID = params.substring(s, e);
			event = new Battle(74, Integer.parseInt(mapID));
		} else if (eventName.equals("REMOVE_MONSTER_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String mapID = params.substring(s, e);
			event = new Battle(73, Integer.parseInt(mapID));
		} else if (eventName.equals("RECOVER_MAP_ROLE_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String objID = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@mapID=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String mapID = params.substring(s, e);

			event = new Battle(78, Integer.parseInt(objID),
					Integer.parseInt(mapID));
		} else if (eventName.equals("RECOVER_ROLL_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String roleID = params.substring(s, e);
			event = new Battle(71, Integer.parseInt(roleID));
		} else if (eventName.equals("SET_FLY_EVENT")) {// 是否能飞
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String isFly = params.substring(s, e);
			// Passes 1 only for an exact "true"; anything else passes 0.
			event = new Battle(72, isFly.equals("true") ? 1 : 0); //$NON-NLS-1$
		} else if (eventName.equals("DEL_MAP_ROLE_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String objID = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@mapID=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String mapID = params.substring(s, e);

			event = new Battle(77, Integer.parseInt(objID),
					Integer.parseInt(mapID));
		} else if (eventName.equals("DEL_ROLL_EVENT")) {// 移除角色对象
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String roleID = params.substring(s, e);
			event = new Battle(70, Integer.parseInt(roleID));
		} else if (eventName.equals("DEL_EVENT_EVENT")) {// 移除脚本事件
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String objID = params.substring(s, e);
			int iobjID = Integer.parseInt(objID);
			event = new Battle(11, iobjID);
		} else if (eventName.equals("MOTION_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(s, e);
			if (!mID.trim().equals("")) { //$NON-NLS-1$
				obj = findObject(Integer.parseInt(mID), 16);
			}

			idx = params.indexOf("=", params.indexOf("@motionID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String motionID = params.substring(s, e);

			event = new Battle(13, Integer.parseInt(motionID), obj);

		} else if (eventName.equals("RECOVER_EVENT_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String once = params.substring(s, e);
			int iOnce = Integer.parseInt(once);
			event = new Battle(100, iOnce);
		} else if (eventName.equals("SET_SHADOW_SCREEN")) {
			// The value is inverted: "true" passes 0 and any other text passes 1.
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String value = params.substring(idx + 1, params.length());
			int iVal = 1;

			if (value.equals("true")) //$NON-NLS-1$
			{
				iVal = 0;
			}
			event = new Battle(90, iVal);
		} else if (eventName.equals("ALLADDPOINT_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String value = params.substring(idx + 1, params.length());
			int iVal = Integer.parseInt(value);
			event = new Battle(102, iVal);
		} else if (eventName.equals("ALLLEVUP_EVENT")) {
			event = (new Battle(101));
		} else if (eventName.equals("MAN_TURN_EVENT")) {// 转身
			int idx = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(s, e);
			if (!mID.trim().equals("")) { //$NON-NLS-1$
				obj = findObject(Integer.parseInt(mID), 16);
			}

			idx = params.indexOf("=", params.indexOf("@dir", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String dirName = params.substring(s, e);
			int direction = -1;
			if (dirName.equals("up")) { //$NON-NLS-1$
				direction = 0;
			} else if (dirName.equals("down")) { //$NON-NLS-1$
				direction = 2;
			} else if (dirName.equals("left")) { //$NON-NLS-1$
				direction = -1;
			} else if (dirName.equals("right")) { //$NON-NLS-1$
				direction = 1;
			}

			event = new Battle(14, direction, obj);
		} else if (eventName.equals("DEL_BACKMAN_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String mID = params.substring(idx + 1, params.length());
			event = new Battle(85, Integer.parseInt(mID));
		} else if (eventName.equals("OPEN_MAPPOINT_EVENT")) {// 开启世界地图传送点
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String pointId = params.substring(idx + 1, params.length());
			event = new Battle(92, Integer.parseInt(pointId));
		} else if (eventName.equals("SHOW_MONSTER_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String mID = params.substring(idx + 1, params.length());
			event = new Battle(93, Integer.parseInt(mID));
		} else if (eventName.equals("SAVE_GAME_EVENT")) {
			event = (new Battle(91));
		} else if (eventName.equals("DEL_FOLLOW_NPC")) {// 移除跟随NPC
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String mID = params.substring(idx + 1, params.length());
			event = new Battle(88, Integer.parseInt(mID));
		} else if (eventName.equals("SET_ANI_PLAY")) {// 播放动画
			// @ani, @actID and @x each need a closing "|", and @y runs to the end. Unlike other
			// position commands, x and y are passed without grid alignment, and the animation id
			// stays a string.
			int idx = params.indexOf("=", params.indexOf("@ani", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String aniID = params.substring(idx + 1, params.indexOf("|", idx)); //$NON-NLS-1$
			idx = params.indexOf("=", params.indexOf("@actID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String actionID = params.substring(idx + 1, params.indexOf("|", //$NON-NLS-1$
					idx));
			idx = params.indexOf("=", params.indexOf("@x=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String x = params.substring(idx + 1, params.indexOf("|", //$NON-NLS-1$
					idx));
			idx = params.indexOf("=", params.indexOf("@y=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String y = params.substring(idx + 1, params.length());
			event = new Battle(89, aniID, Integer.parseInt(actionID),
					Integer.parseInt(x), Integer.parseInt(y));

		} else if (eventName.equals("ADD_FOLLOW_NPC")) {// 添加跟随NPC
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String mID = params.substring(idx + 1, params.length());
			event = new Battle(87, Integer.parseInt(mID));
		} else if (eventName.equals("ADD_EXP_EVENT")) {// 增加经验值
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String exp = params.substring(idx + 1, params.length());
			event = new Battle(86, Integer.parseInt(exp));
		} else if (eventName.equals("ADD_BACKMAN_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String mID = params.substring(idx + 1, params.length());
			event = new Battle(84, Integer.parseInt(mID));
		} else if (eventName.equals("MAN_WAITING_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String mID = params.substring(s, e);
			if (!mID.trim().equals("")) { //$NON-NLS-1$
				obj = findObject(Integer.parseInt(mID), 16);
			}

			idx = params.indexOf("=", params.indexOf("@frame", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String frameText = params.substring(s, e);
			int frame = Integer.parseInt(frameText);

			event = new Battle(15, frame, obj);
		} else if (eventName.equals("AUTO_HINT_INGAME_EVENT")) {// 屏幕显示文字
			int idx = params.indexOf("=", params.indexOf("@str", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String txt = params.substring(s, e);
			event = new Battle(16, txt, null);
		} else if (eventName.equals("GOTO_ITEMSHOP_EVENT")) {// 进入道具商店
			event = (new Battle(28));
		} else if (eventName.equals("GOTO_EQUIPSHOP_EVENT")) {// 进入装备商店
			event = (new Battle(27));
		} else if (eventName.equals("GOTO_SCROLLSHOP_EVENT")) {// 进入卷轴商店
			event = (new Battle(29));
		} else if (eventName.equals("STAGECHANGE_EVENT")) {// 地图切换
			int idx = params.indexOf("=", params.indexOf("@stage", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String stage = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@dir", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String dirName = params.substring(s, e);
			int direction = 1;
			if (dirName.equals("up")) { //$NON-NLS-1$
				direction = 0;
			} else if (dirName.equals("down")) { //$NON-NLS-1$
				direction = 2;
			} else if (dirName.equals("left")) { //$NON-NLS-1$
				direction = -1;
			} else if (dirName.equals("right")) { //$NON-NLS-1$
				direction = 1;
			}

			idx = params.indexOf("=", params.indexOf("@x", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String xText = params.substring(s, e);
			int x = Integer.parseInt(xText);

			idx = params.indexOf("=", params.indexOf("@y", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yText = params.substring(s, e);
			int y = Integer.parseInt(yText);

			event = new Battle(4, Integer
					.parseInt(stage), direction, GameScreen
					.alignX(x), GameScreen
					.alignY(y));
		} else if (eventName.equals("MAGIC_EVENT")) {// 播放魔法效果
			int idx = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String mID = params.substring(s, e);

			event = new Battle(18, Integer.parseInt(mID));
		} else if (eventName.equals("MAP_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@pID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String pID = params.substring(s, e);

			event = new Battle(19, Integer.parseInt(pID));
		} else if (eventName.equals("GOTO_EVENT")) {// 移动到哪个事件
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String eid = params.substring(s, e);

			event = new Battle(37, Integer
					.parseInt(eid));
		} else if (eventName.equals("ADD_DEL_NPC_EVENT")) {//增加删除npc事件
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String eid = params.substring(s, e);

			event = new Battle(104, Integer
				.parseInt(eid));
		} else if (eventName.equals("GOTO_FIGHT_EVENT")) {// 进入战斗
			boolean recoverFire = true;
			int idx = params.indexOf("@issp=true");
			boolean isSP = false;
			if (idx != -1) {
				isSP = true;
			}
			idx = params.indexOf("@needHint", 0); //$NON-NLS-1$
			if (idx != -1) {
				recoverFire = false;
			}

			idx = params.indexOf("=", params.indexOf("@win", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String winEvent = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@lose", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String loseEvent = params.substring(s, e);
			boolean isCanBack = true;
			idx = params.indexOf("@teach=true");
			if (idx != -1) {
				isCanBack = false;
			}

			int mIdIdx = params.indexOf("@mID", 0); //$NON-NLS-1$
			String mID = null;
			String level = null;
			String spell = null;
			String attack = null;//普通攻击

			Vector fighters = new Vector();
			while (mIdIdx != -1) {
				idx = params.indexOf("=", mIdIdx); //$NON-NLS-1$
				s = idx + 1;
				e = params.indexOf("|", idx); //$NON-NLS-1$
				if (e == -1) {
					e = params.length();
				}
				mID = params.substring(s, e);

				idx = params.indexOf("=", params.indexOf("@level", e)); //$NON-NLS-1$ //$NON-NLS-1$
				s = idx + 1;
				e = params.indexOf("|", idx); //$NON-NLS-1$
				if (e == -1) {
					e = params.length();
				}
				level = params.substring(s, e);

				idx = params.indexOf("=", params.indexOf("|@magic=", e)); //$NON-NLS-1$ //$NON-NLS-1$
				s = idx + 1;
				e = params.indexOf("|", idx); //$NON-NLS-1$
				if (e == -1) {
					e = params.length();
				}

				spell = params.substring(s, e);

				idx = params.indexOf("=", params.indexOf("|@attackID=", e)); //$NON-NLS-1$ //$NON-NLS-1$
				s = idx + 1;
				e = params.indexOf("|", idx); //$NON-NLS-1$
				if (e == -1) {
					e = params.length();
				}

				attack = params.substring(s, e);

				int[] magics = null;
				// A magic list "1&4&9" becomes {1, 4, 9}, and an empty list leaves `magics` null.
				// The attack value must be an integer or empty, since a non-empty value is parsed.
				if (spell != null && !spell.equals("")) { //$NON-NLS-1$
					int from = 0, end = 0;
					Vector vecs = new Vector();

					for (end = spell.indexOf("&", from); end != -1; end = //$NON-NLS-1$
							spell.indexOf("&", from)) { //$NON-NLS-1$
						vecs
								.addElement(spell
										.substring(
												from,
												end));
						from = end + 1;
					}
					vecs.addElement(spell.substring(from, spell.length()));
					magics = new int[vecs.size()];
					for (int i = 0; i < magics.length; i++) {
						magics[i] = Integer.parseInt((String) vecs.elementAt(i));
					}
				}
				int attackskillid = -1;
				if(attack != null && !attack.equals(""))
				{
					attackskillid = Integer.parseInt(attack);
				}
				Fighter fighter;
				fighter = game.createHero(Integer
						.parseInt(mID), Integer
						.parseInt(level), magics);

				fighters.addElement(fighter);
				// The next fighter is searched from the end of this fighter's last value, so
				// fighters are added in text order.
				mIdIdx = params.indexOf("@mID", e); //$NON-NLS-1$
			}

			event = new Battle(38, fighters, Integer.parseInt(winEvent),
					Integer.parseInt(loseEvent), recoverFire, isCanBack, isSP);
		} else if (eventName.equals("IS_HAVE_ENOUGH_SW")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(53, Integer.parseInt(sw), Integer
					.parseInt(yes), Integer.parseInt(no));
		} else if (eventName.equals("IS_HAVE_PERCENT_VIEW")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String pid = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(52, Integer.parseInt(pid), Integer
					.parseInt(yes), Integer.parseInt(no));
		} else if (eventName.equals("IS_HAVE_LEVEL_MONSTER")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String pid = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(46, Integer.parseInt(pid), Integer
					.parseInt(yes), Integer.parseInt(no));
		} else if (eventName.equals("IS_HAVE_ENOUGH_MONEY")) {// 是否有这么多钱
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String pid = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(47, Integer.parseInt(pid), Integer
					.parseInt(yes), Integer.parseInt(no));
		} else if (eventName.equals("SEND_SMS_EVENT")) {// 发送短信事件
			int idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			idx = params.indexOf("@price=", 0); //$NON-NLS-1$
			s = idx;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}

			idx = params.indexOf("=", s); //$NON-NLS-1$
			s = idx + 1;

			int price = Integer.parseInt(params.substring(s, e));

			idx = params.indexOf("@hints=", 0); //$NON-NLS-1$
			s = idx;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}

			idx = params.indexOf("=", s); //$NON-NLS-1$
			s = idx + 1;

			String hints = params.substring(s, e);
			event = new Battle(35, 0, Integer.parseInt(yes),
					Integer.parseInt(no), price, hints);
		} else if (eventName.equals("IS_ALLLEVEL_FINE")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String totalLevel = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(75, Integer.parseInt(totalLevel), Integer
					.parseInt(yes), Integer.parseInt(no));
		} else if (eventName.equals("ADD_SW_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(82, Integer.parseInt(sw));
		} else if (eventName.equals("IS_HAVE_ENOUGH_MONSTER_COUNT")) {// 怪兽是否足够
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String pid = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(57, Integer.parseInt(pid), Integer
					.parseInt(yes), Integer.parseInt(no));
		} else if (eventName.equals("DEL_DIF_ITEM")) {// 多种物品
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String items = params.substring(s, e);
			Vector vec = new Vector();
			s = 0;
			for (e = items.indexOf(",", s); e != -1; e = items.indexOf(",", s)) { //$NON-NLS-1$ //$NON-NLS-1$
				String entry = items.substring(s, e);
				s = e + 1;

				int idx2 = entry.indexOf("&", 0); //$NON-NLS-1$

				int itemId = Integer.parseInt(entry.substring(0, idx2));
				int num = Integer.parseInt(entry.substring(idx2 + 1, entry
						.length()));

				int[] pair = new int[2];
				pair[0] = itemId;
				pair[1] = num;
				vec.addElement(pair);
			}
			String entry = items.substring(s, items.length());
			int idx2 = entry.indexOf("&", 0); //$NON-NLS-1$

			int itemId = Integer.parseInt(entry.substring(0, idx2));
			int num = Integer.parseInt(entry.substring(idx2 + 1, entry
					.length()));

			int[] pair = new int[2];
			pair[0] = itemId;
			pair[1] = num;
			vec.addElement(pair);
			int[] ids = new int[vec.size()];
			int[] nums = new int[vec.size()];
			for (int i = 0; i < ids.length; i++) {
				int[] p = (int[]) vec.elementAt(i);
				ids[i] = p[0];
				nums[i] = p[1];
			}
			event = new Battle(80, ids, nums, 0, 0);
		} else if (eventName.equals("IS_HAVE_DIF_ITEM")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String items = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			Vector vec = new Vector();
			s = 0;
			for (e = items.indexOf(",", s); e != -1; e = items.indexOf(",", s)) { //$NON-NLS-1$ //$NON-NLS-1$
				String entry = items.substring(s, e);
				s = e + 1;

				int idx2 = entry.indexOf("&", 0); //$NON-NLS-1$

				int itemId = Integer.parseInt(entry.substring(0, idx2));
				int num = Integer.parseInt(entry.substring(idx2 + 1, entry
						.length()));

				int[] pair = new int[2];
				pair[0] = itemId;
				pair[1] = num;
				vec.addElement(pair);
			}
			String entry = items.substring(s, items.length());
			int idx2 = entry.indexOf("&", 0); //$NON-NLS-1$

			int itemId = Integer.parseInt(entry.substring(0, idx2));
			int num = Integer.parseInt(entry.substring(idx2 + 1, entry
					.length()));

			int[] pair = new int[2];
			pair[0] = itemId;
			pair[1] = num;
			vec.addElement(pair);
			int[] ids = new int[vec.size()];
			int[] nums = new int[vec.size()];
			for (int i = 0; i < ids.length; i++) {
				int[] p = (int[]) vec.elementAt(i);
				ids[i] = p[0];
				nums[i] = p[1];
			}
			event = new Battle(79, ids, nums, Integer.parseInt(yes),
					Integer.parseInt(no));
		} else if (eventName.equals("IS_HAVE_COUNT_ITEM")) {// 是否有数量道具
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String pid = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@count", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String count = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(76, Integer.parseInt(pid), Integer
					.parseInt(count), Integer.parseInt(yes), Integer
					.parseInt(no));
		} else if (eventName.equals("IS_HAVE_ITEM")) {// 是否有这个物品
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String pid = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(54, Integer.parseInt(pid), Integer
					.parseInt(yes), Integer.parseInt(no));
		} else if (eventName.equals("IS_HAVE_MONSTER")) {// 是否有这个怪兽
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String pid = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@yes", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String yes = params.substring(s, e);

			idx = params.indexOf("=", params.indexOf("@no", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String no = params.substring(s, e);

			event = new Battle(42, Integer.parseInt(pid), Integer
					.parseInt(yes), Integer.parseInt(no));
		} else if (eventName.equals("LOSE_ITEM")) {// 失去一些道具
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(55, Integer.parseInt(sw));
		} else if (eventName.equals("LOSE_MONSTER")) {// 失去一些怪兽
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(43, Integer.parseInt(sw));
		} else if (eventName.equals("REINIT_SENCE_EVENT")) {// 重置场景类型
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(41, Integer.parseInt(sw));
		} else if (eventName.equals("END_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(98, Integer.parseInt(sw));
		} else if (eventName.equals("ALL_ALIVE_EVENT")) {
			event = (new Battle(40));
		} else if (eventName.equals("FINISH_TASK_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(44, Integer.parseInt(sw));
		} else if (eventName.equals("LOSE_MONEY")) {// 失去一些钱
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(48, Integer.parseInt(sw));
		} else if (eventName.equals("DEL_ALL_MONSTER_EVENT")) {
			event = (new Battle(49));
		} else if (eventName.equals("GAME_START")) {// 游戏重新开始
			event = (new Battle(51));
		} else if (eventName.equals("INIT_MONSTER_VIEW")) {// 初始所有可见怪兽
			event = (new Battle(50));
		} else if (eventName.equals("DEL_TASK_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(45, Integer.parseInt(sw));
		} else if (eventName.equals("GOTO_STATE_EVENT")) {// 进入某个状态
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(39, Integer.parseInt(sw));
		} else if (eventName.equals("GET_MONEY_EVENT")) {// 获得这么多钱
			int idx = params.indexOf("=", params.indexOf("@money", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			event = new Battle(31, Integer.parseInt(sw));
		} else if (eventName.equals("STORYCASE_EVENT")) {// 剧情播放
			int idx = params.indexOf("=", params.indexOf("@a=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			int s = idx + 1;
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String sw = params.substring(s, e);

			// The @a value must hold exactly three comma-separated integers: "2,5,1" gives
			// `Battle(103, 2, 5, 1)`.
			int[] b = new int[3];
			for (int i = 0, eidx = 0; i < b.length; i++) {
				e = sw.indexOf(",", eidx); //$NON-NLS-1$
				if (e == -1) {
					e = sw.length();
				}
				String part = sw.substring(eidx, e);
				eidx = e + 1;

				b[i] = Integer.parseInt(part);
			}

			event = new Battle(103, b[0], b[1], b[2]);
		} else if (eventName.equals("GET_MONSTER_EVENT")) {// 获得该怪兽
			int idx = params.indexOf("=", params.indexOf("@level", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String level = params.substring(idx + 1, e);

			idx = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String mid = params.substring(idx + 1, e);
			idx = params.indexOf("=", params.indexOf("|@magic=", e));
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}

			String spell = params.substring(idx + 1, e);

			idx = params.indexOf("=", params.indexOf("|@attackID=", e));
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String attack = params.substring(idx + 1, e);
			int[] magics = null;
			if (spell != null && !spell.equals("")) { //$NON-NLS-1$
				int from = 0, end = 0;
				Vector vecs = new Vector();
				for (end = spell.indexOf("&", from); end != -1; end = spell //$NON-NLS-1$
						.indexOf("&", from)) { //$NON-NLS-1$
					vecs.addElement(spell.substring(from, end));
					from = end + 1;
				}
				vecs.addElement(spell.substring(from, spell.length()));
				magics = new int[vecs.size()];
				for (int i = 0; i < magics.length; i++) {
					magics[i] = Integer.parseInt((String) vecs.elementAt(i));
				}
			}
			int attackskillid = -1;
			if(attack !=null && !attack.equals(""))
			{
				attackskillid = Integer.parseInt(attack);
			}
			Fighter fighter;
			fighter = game.createHero(Integer
						.parseInt(mid), Integer
						.parseInt(level), magics);

			Fighter.applyBaseStats(fighter, fighter.level);
			Fighter.updateStats(fighter);
			int index = fighter.templateIndex;
			Fighter.templates[index].attributes[5] += (fighter.level-1) * 5;
			event = new Battle(36, fighter);
		} else if (eventName.equals("GET_ITEM_EVENT")) {// 获得一个实体道具
			int idx = params.indexOf("@type", 0); //$NON-NLS-1$ //$NON-NLS-1$
			String itemID = null;
			if (idx != -1) {
				idx = params.indexOf("=", idx); //$NON-NLS-1$
				e = params.indexOf("|", idx); //$NON-NLS-1$
				if (e == -1) {
					e = params.length();
				}
				int itemType = Integer.parseInt(params.substring(idx + 1, e));

				idx = params.indexOf("=", params.indexOf("@level=", 0)); //$NON-NLS-1$ //$NON-NLS-1$
				e = params.indexOf("|", idx); //$NON-NLS-1$
				if (e == -1) {
					e = params.length();
				}
				int level = Integer
						.parseInt(params.substring(idx + 1, e));
				itemID = new StringBuffer().append(
						ItemCache.rollItem(itemType, level, GameScreen.random, game)).toString();
			} else {
				idx = params.indexOf("=", params.indexOf("@itemID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
				e = params.indexOf("|", idx); //$NON-NLS-1$
				if (e == -1) {
					e = params.length();
				}
				itemID = params.substring(idx + 1, e);
			}
			event = new Battle(20, Integer.parseInt(itemID));
		} else if (eventName.equals("BLACKSCREEN_EVENT")) {// 黑屏事件
			int idx = params.indexOf("=", 0); //$NON-NLS-1$
			e = params.indexOf("|", idx + 1); //$NON-NLS-1$
			String value = params.substring(idx + 1, e);
			idx = params.indexOf("speed=", e); //$NON-NLS-1$
			int speed = 2;
			if (idx != -1) {
				e = params.length();
				String speedText = params.substring(idx + 6, e);
				speed = Integer.parseInt(speedText);
			}
			idx = params.indexOf("iswhite=true");//$NON-NLS-1$
			boolean isWhite = false;
			if (idx != -1) {
				isWhite = true;
			}
			event = new Battle(56, value, speed, isWhite);
		} else if (eventName.equals("GET_TASK_EVENT")) {// 获得一个任务事件
			int idx = params.indexOf("@isshowtip=false"); //$NON-NLS-1$ //$NON-NLS-1$
			boolean isShowTip = true;
			if (idx != -1) {
				isShowTip = false;
			}
			idx = params.indexOf("=", params.indexOf("@taskID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String taskID = params.substring(idx + 1, e);

			event = new Battle(21, Integer.parseInt(taskID), isShowTip);
		} else if (eventName.equals("SET_MAN_POS_EVENT")) {// 设置NPC位置
			int idx = params.indexOf("=", params.indexOf("@mID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String mID = params.substring(idx + 1, e);
			Actor target = findObject(Integer.parseInt(mID), 16);

			idx = params.indexOf("=", params.indexOf("@x", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String xText = params.substring(idx + 1, e);
			int x = Integer.parseInt(xText);

			idx = params.indexOf("=", params.indexOf("@y", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			String yText = params.substring(idx + 1, e);
			int y = Integer.parseInt(yText);

			idx = params.indexOf("=", params.indexOf("@dir", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String dirName = params.substring(idx + 1, e);
			int direction = -1;
			if (dirName.equals("up")) { //$NON-NLS-1$
				direction = 0;
			} else if (dirName.equals("down")) { //$NON-NLS-1$
				direction = 2;
			} else if (dirName.equals("left")) { //$NON-NLS-1$
				direction = -1;
			} else if (dirName.equals("right")) { //$NON-NLS-1$
				direction = 1;
			}
			event = new Battle(22, direction, GameScreen
					.alignX(x), GameScreen
					.alignY(y), target);
		} else if (eventName.equals("MAP_GOTO_EVENT")) {
			event = (new Battle(24));
		} else if (eventName.equals("LOST_ITEM_EVENT")) {// 失去某个道具
			int idx = params.indexOf("=", params.indexOf("@itemID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String itemID = params.substring(idx + 1, e);
			event = new Battle(25, Integer.parseInt(itemID));
		} else if (eventName.equals("LOST_ITEM_ALL_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@itemID", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String itemID = params.substring(idx + 1, e);
			event = new Battle(30, Integer.parseInt(itemID));
		} else if (eventName.equals("ALL_FINISH_TASK_EVENT")) {
			int idx = params.indexOf("=", params.indexOf("@a", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			e = params.indexOf("|", idx); //$NON-NLS-1$
			if (e == -1) {
				e = params.length();
			}
			String taskID = params.substring(idx + 1, e);
			event = new Battle(26, Integer.parseInt(taskID));
		} else if (eventName.equals("LIFE_COME_EVENT")) {
			event = (new Battle(32));
		} else if (eventName.equals("GAME_WIN_EVENT")) {// 游戏完成
			event = (new Battle(33));
		} else if (eventName.equals("REGAME_INIT_DATA")) {// 初始数据
			event = (new Battle(58));
		} else if (eventName.equals("GAME_OVER_EVENT")) {// 游戏结束
			event = (new Battle(34));
		} else if (eventName.equals("SEL_EVENT")) {
			int i = params.indexOf("=", params.indexOf("@mid", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String targetId = params.substring(i + 1, params.indexOf("|@", i)); //$NON-NLS-1$

			int endidx = params.indexOf("@endno", 0); //$NON-NLS-1$
			int endid = 0;
			if (endidx != -1) {
				endidx = params.indexOf("=", endidx); //$NON-NLS-1$
				endid = Integer.parseInt(params.substring(endidx + 1,
						params.indexOf("|@", endidx))); //$NON-NLS-1$
			}

			int tidx = params.indexOf("@t", 0); //$NON-NLS-1$
			int targetType = 0;
			if (tidx != -1) {
				tidx = params.indexOf("=", tidx); //$NON-NLS-1$
				targetType = Integer.parseInt(params.substring(tidx + 1,
						params.indexOf("|@", tidx))); //$NON-NLS-1$
			}
			Actor target = null;
			if (targetType == 0) {
				target = findObject(Integer.parseInt(targetId),
						16);
			} else {
				target = findObject(Integer.parseInt(targetId), 50);
			}

			i = params.indexOf("=", params.indexOf("@hint", 0)); //$NON-NLS-1$ //$NON-NLS-1$
			String hint = params.substring(i + 1, params.indexOf("|", i)); //$NON-NLS-1$

			int[] answers;

			i = params.indexOf("@sel", 0); //$NON-NLS-1$
			Vector vec = new Vector();
			while (i != -1) {
				int i1 = params.indexOf("=", i); //$NON-NLS-1$
				int i2;
				i2 = params.indexOf("|@", i1); //$NON-NLS-1$
				if (i2 == -1) {
					i2 = params.length();
				}
				vec.addElement(params.substring(i1 + 1, i2));

				i = params.indexOf("@sel", i1); //$NON-NLS-1$
			}
			String[] options = new String[vec.size()];
			vec.copyInto(options);
			vec = null;

			i = params.indexOf("@ans", 0); //$NON-NLS-1$
			vec = new Vector();
			while (i != -1) {
				int i1 = params.indexOf("=", i); //$NON-NLS-1$
				int i2;
				i2 = params.indexOf("|@", i1); //$NON-NLS-1$
				if (i2 == -1) {
					i2 = params.length();
				}
				vec.addElement(params.substring(i1 + 1, i2));

				i = params.indexOf("@ans", i1); //$NON-NLS-1$

			}
			answers = new int[vec.size()];
			for (int j = 0, size = vec.size(); j < size; j++) {
				answers[j] = Integer.parseInt((String) vec.elementAt(j));
			}
			event = new Battle(
					12, hint, options, target, answers, endid);
		}
		return event;
	}

	/**
	 * Wraps one event, or an array of them, in a new Vector and appends it to `groups` as one
	 * group. A single event is used only when `events` is null; otherwise `events` must be
	 * non-null.
	 */
	private static void addEventGroup(Battle event, Battle[] events,
			Vector groups) {
		Vector group = new Vector();

		if (event != null && events == null) {
			group.addElement(event);
		} else {
			for (int i = 0; i < events.length; i++) {
				group.addElement(events[i]);
			}
		}
		groups.addElement(group);
	}

	private void parseEventList(String line, Vector evCmds, Actor obj) {
		int i = 0, j = 0;
		boolean shouldResetCamera = false;
		i = line.indexOf("@eid", 0); //$NON-NLS-1$
		Vector events = new Vector();
		while (i != -1) {
			j = line.indexOf("@eid", i + 1); //$NON-NLS-1$
			Battle ev = parseEvent(line.substring(i, j != -1 ? j : line.length()),
					obj);
			if (ev != null) {
				events.addElement(ev);
			}
			if (j != -1) {
				i = j;
			} else {
				break;
			}
		}
		int eventCount = events.size();
		for (int idx = 0; idx < eventCount; idx++) {
			Battle ev = (Battle) events.elementAt(idx);
			if (ev.type == 4 || ev.type == 24
					|| ev.type == 28 || ev.type == 38
					|| ev.type == 69 || ev.type == 90) {
				shouldResetCamera = true;
			}
		}
		if (shouldResetCamera) {
			Vector panEvent = new Vector();
			panEvent.addElement(new Battle(62, TextUtil.randomInt(GameScreen.random, 5)));
			addEventGroup((Battle) panEvent.elementAt(0), null, evCmds);
		}
		// No valid events means no group is added for the line, though the extra type-62 group
		// cannot occur then either, because no event set the flag.
		if (eventCount == 1) {
			Battle singleEvent = (Battle) events.elementAt(0);
			addEventGroup(singleEvent, null, evCmds);
		} else if (eventCount > 1) {
			Battle[] eventList = new Battle[eventCount];
			events.copyInto(eventList);
			addEventGroup(null, eventList, evCmds);
		}
	}

	private static FrameData parseMonsterSpec(String spec) {
		FrameData monster = new FrameData();

		int s = spec.indexOf("&", 0); //$NON-NLS-1$
		int monsterId = Integer.parseInt(spec.substring(0, s));
		int s2 = s + 1;
		s = spec.indexOf("#", s2); //$NON-NLS-1$
		int chance = Integer.parseInt(spec.substring(s2, s));
		s2 = spec.indexOf("=", spec.indexOf("@magic=", s2)); //$NON-NLS-1$ //$NON-NLS-1$
		s = spec.indexOf("#", s2); //$NON-NLS-1$
		String skillStr = spec.substring(s2 + 1, s);
		int[] skills = null;
		if (skillStr != null && !skillStr.equals("")) { //$NON-NLS-1$
			int from = 0, end = 0;
			Vector vecs = new Vector();

			for (end = skillStr.indexOf("&", from); end != -1; end = skillStr.indexOf("&", from)) { //$NON-NLS-1$ //$NON-NLS-1$
				vecs.addElement(skillStr.substring(from, end));
				from = end + 1;
			}
			vecs.addElement(skillStr.substring(from, skillStr.length()));
			skills = new int[vecs.size()];
			for (int i = 0; i < skills.length; i++) {
				skills[i] = Integer.parseInt((String) vecs.elementAt(i));
			}
		}
		monster.monsterId = monsterId;
		monster.skillIds = skills;
		monster.chance = chance;
		return monster;
	}

	/**
	 * Reads a sprite block the same way as a role block, including the saved-position override. It
	 * ignores walking and direction keys, sets facing 0, skips `Actor2.activate`, and appends to
	 * `mapSprites` with flag false instead of `mapActors`.
	 */
	private void parseSprite(String block) {
		int i = 0;
		int objId = 0;
		int roleId = 0;
		int x = 0;
		int y = 0;
		int direction = 0;
		if ((i = block.indexOf("@objID", 0)) != -1) { //$NON-NLS-1$
			int s = block.indexOf("=", i); //$NON-NLS-1$
			int e = block.indexOf("\r\n", s); //$NON-NLS-1$
			objId = Integer.parseInt(block.substring(s + 1, e));
		}

		if ((i = block.indexOf("@id", 0)) != -1) { //$NON-NLS-1$
			int s = block.indexOf("=", i); //$NON-NLS-1$
			int e = block.indexOf("\r\n", s); //$NON-NLS-1$
			roleId = Integer.parseInt(block.substring(s + 1, e));
			if ((i = block.indexOf("@x", 0)) != -1) { //$NON-NLS-1$
				s = block.indexOf("=", i); //$NON-NLS-1$
				e = block.indexOf("\r\n", s); //$NON-NLS-1$
				x = Integer.parseInt(block.substring(s + 1, e));
			}
			if ((i = block.indexOf("@y", 0)) != -1) { //$NON-NLS-1$
				s = block.indexOf("=", i); //$NON-NLS-1$
				e = block.indexOf("\r\n", s); //$NON-NLS-1$
				y = Integer.parseInt(block.substring(s + 1, e));
			}
			e = 0;
			while (e < this.game.objectPositions.size()) {
				String logEntry = (String) this.game.objectPositions.elementAt(e);
				if (logEntry.indexOf(new StringBuffer().append("&").append(objId)
						.append("&").append(this.game.currentGroup).append(",")
						.toString()) != -1) {
					i = logEntry.indexOf(","); //$NON-NLS-1$
					s = logEntry.indexOf(",", i + 1); //$NON-NLS-1$
					x = Integer.parseInt(logEntry.substring(i + 1, s));
					y = Integer.parseInt(logEntry.substring(s + 1, logEntry.length()));
					break;
				}
				e++;
			}
			Actor2 sprite =
				new Actor2(this.game, GameScreen
					.alignX(x), GameScreen
					.alignY(y), direction,
					(int) (this.game.moveSpeed * GameScreen.moveSpeedFactor), objId, roleId, 1);

			sprite.facing = 0;
			this.game.mapSprites =
				GameScreen.appendActor(this.game.mapSprites, sprite, false);
		}
	}

	/**
	 * `openedChestIds` stores ids as strings, and each one is parsed and compared in turn. A
	 * non-numeric entry makes `parseInt` throw.
	 */
	private boolean isBoxOpened(int boxId) {
		for (int i = 0; i < game.openedChestIds.size(); i++) {
			int value = Integer.parseInt((String) game.openedChestIds.elementAt(i));
			if (value == boxId) {
				return true;
			}
		}
		return false;
	}

}
