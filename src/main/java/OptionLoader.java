/*
 * Parses line-based option text files, read through AppContext.readText, into static tables held
 * by GameScreen, Slot, ItemCache, Fighter, EntryRegistry, TileMap, MainMenuScreen and SkillInfo.
 * Each loader reads an "@count" header, sizes its target array from that value, and then walks the
 * records. It does this by chaining indexOf calls, where each search starts at the position found
 * by the previous one, so fields must appear in the fixed order the loader expects. Records and
 * their final fields end with CRLF, and most inner fields end with "|". Each call replaces the
 * whole target array, so a table holds only the most recent load.
 */
import java.util.Vector;

public final class OptionLoader {
	/**
	 * Supplies the file text for the two instance loaders; the static loaders are given their
	 * context as a parameter instead.
	 */
	private AppContext loader;

	public OptionLoader(AppContext loader) {
		this.loader = loader;
	}

	final void loadMapMan() {
		String text = this.loader.readText("/option/mapman.txt");
		int countPos = text.indexOf("@count=", 0);
		int lineEnd = text.indexOf("\r\n", countPos);
		// The count is the text between the "=" of "@count=" and the next CRLF. For example,
		// "@count=3\r\n" gives 3. A non-numeric value makes parseInt throw, and no array is built.
		int count = Integer.parseInt(text.substring(text.indexOf("=", countPos) + 1, lineEnd));
		GameScreen.mapManAnims = new AnimationEntry[count];

		for (int i = 0; i < GameScreen.mapManAnims.length; ++i) {
			// The search starts at lineEnd, which is the CRLF after the count line or after the
			// previous record's src. This is how the loop advances from one record to the next.
			int idPos = text.indexOf("=", text.indexOf("@id=", text.indexOf("@mapman", lineEnd)));
			int idEnd = text.indexOf("|", idPos);
			Integer.parseInt(text.substring(idPos + 1, idEnd));
			int srcPos = text.indexOf("=", text.indexOf("@src=", idEnd));
			// Moving lineEnd to the end of this record's src line is what lets the next iteration
			// find the next "@mapman" rather than this one again.
			lineEnd = text.indexOf("\r\n", srcPos);
			String src = text.substring(srcPos + 1, lineEnd);
			GameScreen.mapManAnims[i] = new AnimationEntry();
			GameScreen.mapManAnims[i].path = src;
		}

	}

	final void loadMan() {
		String text = this.loader.readText("/option/man.txt");
		int countPos = text.indexOf("@count=", 0);
		int lineEnd = text.indexOf("\r\n", countPos);
		int count = Integer.parseInt(text.substring(text.indexOf("=", countPos) + 1, lineEnd));
		// index 0 stays empty, entries start at 1
		GameScreen.roleDefs = new ItemInfo[count + 1];

		for (int i = 1; i < GameScreen.roleDefs.length; ++i) {
			// The marker includes the "|", so the text "@man" has to be followed directly by a
			// pipe to count as a record start.
			int idPos = text.indexOf("=", text.indexOf("@id=", text.indexOf("@man|", lineEnd)));
			int id = Integer.parseInt(text.substring(idPos + 1, text.indexOf("|", idPos)));
			int mapManPos = text.indexOf("=", text.indexOf("@mapManID=", idPos));
			int mapManId = Integer.parseInt(text.substring(mapManPos + 1, text.indexOf("|", mapManPos)));
			int headPathPos = text.indexOf("=", text.indexOf("@headPath=", mapManPos));
			String headPath = text.substring(headPathPos + 1, text.indexOf("|", headPathPos));
			int namePos = text.indexOf("=", text.indexOf("@name=", headPathPos));
			// Each record's name ends at its CRLF, and the next "@man|" search begins from there.
			lineEnd = text.indexOf("\r\n", namePos);
			String name = text.substring(namePos + 1, lineEnd);
			GameScreen.roleDefs[i] = new ItemInfo();
			GameScreen.roleDefs[i].headPath = headPath;
			GameScreen.roleDefs[i].name = name;
			GameScreen.roleDefs[i].id = id;
			GameScreen.roleDefs[i].mapManId = mapManId;
		}

	}

	static void loadTask(AppContext context) {
		String text = context.readText("/option/task.txt");
		int countPos = text.indexOf("@count", 0);
		int countValuePos = text.indexOf("=", countPos);
		int lineEnd = text.indexOf("\r\n", countValuePos);
		int count = Integer.parseInt(text.substring(countValuePos + 1, lineEnd));
		Slot.table = new Entry[count];

		for (int i = 0; i < Slot.table.length; ++i) {
			int idPos = text.indexOf("=", text.indexOf("@id=", text.indexOf("@task|", lineEnd)));
			int id = Integer.parseInt(text.substring(idPos + 1, text.indexOf("|", idPos)));
			int swPos = text.indexOf("=", text.indexOf("@sw=", idPos));
			int sw = Integer.parseInt(text.substring(swPos + 1, text.indexOf("|", swPos)));
			int namePos = text.indexOf("=", text.indexOf("@name=", swPos));
			String name = text.substring(namePos + 1, text.indexOf("|", namePos));
			int introPos = text.indexOf("=", text.indexOf("@intro=", namePos));
			// lineEnd moves past the intro line, so the next task's search begins after this
			// record.
			lineEnd = text.indexOf("\r\n", introPos);
			text.substring(introPos + 1, lineEnd);
			Slot.table[i] = new Entry();
			Slot.table[i].id = id;
			Slot.table[i].reputation = sw;
			Slot.table[i].name = name;
		}

	}

	static void loadItemType(AppContext context) {
		String text = context.readText("/option/itemType.txt");
		int countPos = text.indexOf("@count", 0);
		int countValuePos = text.indexOf("=", countPos);
		int count = Integer.parseInt(text.substring(countValuePos + 1, text.indexOf("\r\n", countValuePos)));
		// The inner assignment yields the new ItemGroup array, so inventoryGroups is sized from
		// the same count.
		GameScreen.inventoryGroups = new Vector[(ItemCache.entries = new ItemGroup[count]).length];

		for (int i = 0; i < GameScreen.inventoryGroups.length; ++i) {
			GameScreen.inventoryGroups[i] = new Vector();
		}

		// The search starts right after the count value, so this finds the first "@imgPath" in the
		// file. That must be the global one, not a "|@imgPath=" inside a type record.
		int imgPathPos = text.indexOf("=", text.indexOf("@imgPath", countValuePos));
		ItemCache.fallbackImagePath = text.substring(imgPathPos + 1, text.indexOf("\r\n", imgPathPos));
		int pricePos = text.indexOf("=", text.indexOf("@onePrice", imgPathPos));
		int lineEnd = text.indexOf("\r\n", pricePos);
		ItemCache.unitPrice = Integer.parseInt(text.substring(pricePos + 1, lineEnd));

		for (int i = 0; i < ItemCache.entries.length; ++i) {
			// A type header holds, in order: id, five flags, imgID, name, imgPath, and itemCount.
			// The itemCount value, which runs to CRLF, gives how many "@itemDetail|" records
			// follow for this type.
			int typePos = text.indexOf("=", text.indexOf("@id", text.indexOf("@itemType|", lineEnd)));
			int typeId = Integer.parseInt(text.substring(typePos + 1, text.indexOf("|", typePos)));
			// Each flag search starts where the previous one ended, so the five flags must appear
			// in exactly this order.
			String[] flagKeys = new String[]{"|@isU", "|@isE", "|@isW", "|@isDrop", "|@isShopShow"};
			boolean[] flags = new boolean[5];

			// A flag becomes true only when its text is exactly "true"; any other text leaves it
			// false.
			for (byte b = 0; b < 5; ++b) {
				flags[b] = false;
				typePos = text.indexOf("=", text.indexOf(flagKeys[b], typePos));
				String flag;
				if ((flag = text.substring(typePos + 1, text.indexOf("|", typePos))).endsWith("false")) {
					flags[b] = false;
				} else if (flag.equals("true")) {
					flags[b] = true;
				}
			}

			int imgIdPos = text.indexOf("=", text.indexOf("@imgID=", typePos));
			Integer.parseInt(text.substring(imgIdPos + 1, text.indexOf("|", imgIdPos)));
			int namePos = text.indexOf("=", text.indexOf("|@name=", imgIdPos));
			String name = text.substring(namePos + 1, text.indexOf("|", namePos));
			int pathPos = text.indexOf("=", text.indexOf("|@imgPath=", namePos));
			String imgPath = text.substring(pathPos + 1, text.indexOf("|", pathPos));
			int detailPos = text.indexOf("=", text.indexOf("|@itemCount", pathPos));
			lineEnd = text.indexOf("\r\n", detailPos);
			int detailCount = Integer.parseInt(text.substring(detailPos + 1, lineEnd));
			ItemCache.entries[i] = new ItemGroup();
			ItemCache.entries[i].isU = flags[0];
			ItemCache.entries[i].isE = flags[1];
			ItemCache.entries[i].isW = flags[2];
			// Key index 3 is "|@isDrop" and index 4 is "|@isShopShow", so the flags are assigned
			// by index rather than in listing order.
			ItemCache.entries[i].isShopShow = flags[4];
			ItemCache.entries[i].isDrop = flags[3];
			ItemCache.entries[i].id = typeId;
			ItemCache.entries[i].imgPath = imgPath;
			ItemCache.entries[i].name = name;
			ItemCache.entries[i].details = new ItemData[detailCount];

			// detailPos first points at the itemCount value and later at the previous detail's
			// "@intro=". This keeps each detail search after the one before it.
			for (int d = 0; d < ItemCache.entries[i].details.length; ++d) {
				int idPos = text.indexOf("=", text.indexOf("@id=", text.indexOf("@itemDetail|", detailPos)));
				int detailId = Integer.parseInt(text.substring(idPos + 1, text.indexOf("|", idPos)));
				int showPos = text.indexOf("=", text.indexOf("|@isShow=", idPos));
				String showText = text.substring(showPos + 1, text.indexOf("|", showPos));
				// Unlike the type flags, isShow defaults to true, and only an exact "false" turns
				// it off.
				boolean isShow = true;
				if (showText.equals("true")) {
					isShow = true;
				} else if (showText.equals("false")) {
					isShow = false;
				}

				int stonePos = text.indexOf("=", text.indexOf("|@isStone=", showPos));
				boolean isStone;
				if (text.substring(stonePos + 1, text.indexOf("|", stonePos)).equals("true")) {
					isStone = true;
				} else {
					isStone = false;
				}

				int duanPos = text.indexOf("=", text.indexOf("|@duanCount=", stonePos));
				int duanCount = Integer.parseInt(text.substring(duanPos + 1, text.indexOf("|", duanPos)));
				int addMagicPos = text.indexOf("=", text.indexOf("|@addmagic=", duanPos));
				String addMagicText = text.substring(addMagicPos + 1, text.indexOf("|", addMagicPos));
				// An empty addmagic field is stored as -1.
				int addMagic = -1;
				if (addMagicText != null && !addMagicText.equals("")) {
					addMagic = Integer.parseInt(addMagicText);
				}

				int levPos = text.indexOf("=", text.indexOf("|@lev=", addMagicPos));
				int level = Integer.parseInt(text.substring(levPos + 1, text.indexOf("|", levPos)));
				int attPos = text.indexOf("=", text.indexOf("@att=", levPos));
				String attText = text.substring(attPos + 1, text.indexOf("|", attPos));
				// The att field must hold at least five comma-separated integers, and any extra
				// values after the fifth are ignored. For example, "1,2,3,4" fails on the fifth
				// pass: start has gone past the string length, so substring throws.
				int[] att = new int[5];
				int start = 0;

				for (int k = 0; k < att.length; ++k) {
					int comma;
					if ((comma = attText.indexOf(",", start)) == -1) {
						comma = attText.length();
					}

					String part = attText.substring(start, comma);
					start = comma + 1;
					att[k] = Integer.parseInt(part);
				}

				int magicPos = text.indexOf("=", text.indexOf("|@magic=", attPos));
				String magicText = text.substring(magicPos + 1, text.indexOf("|", magicPos));
				// An empty magic field leaves the effect null. Otherwise the text is split on "&",
				// and the first four parts fill effectType, turns, rate and extra, with missing
				// parts set to 0. For example, "3&2" gives effectType 3, turns 2, rate 0 and extra
				// 0.
				SkillEffect magic = null;
				if (magicText != null && !magicText.equals("")) {
					int partStart = 0;
					Vector parts = new Vector();
					int amp;
					for (; (amp = magicText.indexOf("&", partStart)) != -1; partStart = amp + 1) {
						parts.addElement(magicText.substring(partStart, amp));
					}

					parts.addElement(magicText.substring(partStart, magicText.length()));
					magic = new SkillEffect();
					int size = parts.size();

					for (int k = 0; k < 4; ++k) {
						int value = 0;
						if (k < size) {
							value = Integer.parseInt((String) parts.elementAt(k));
						}

						switch (k) {
							case 0:
								magic.effectType = value;
								break;
							case 1:
								magic.turns = value;
								break;
							case 2:
								magic.rate = value;
								break;
							case 3:
								magic.extra = value;
								break;
							default:
								break;
						}
					}
				}

				// The rest of the detail is read in order: useCount, imgID, r, g, b, price and
				// name (each ending in "|"), then intro, which runs to CRLF.
				int useCountPos = text.indexOf("=", text.indexOf("@useCount", magicPos));
				int useCount = Integer.parseInt(text.substring(useCountPos + 1, text.indexOf("|", useCountPos)));
				int detailImgPos = text.indexOf("=", text.indexOf("|@imgID=", useCountPos));
				int imgId = Integer.parseInt(text.substring(detailImgPos + 1, text.indexOf("|", detailImgPos)));
				int redPos = text.indexOf("=", text.indexOf("@r=", detailImgPos));
				int red = Integer.parseInt(text.substring(redPos + 1, text.indexOf("|", redPos)));
				int greenPos = text.indexOf("=", text.indexOf("@g=", redPos));
				int green = Integer.parseInt(text.substring(greenPos + 1, text.indexOf("|", greenPos)));
				int bluePos = text.indexOf("=", text.indexOf("@b=", greenPos));
				int blue = Integer.parseInt(text.substring(bluePos + 1, text.indexOf("|", bluePos)));
				int pricePosition = text.indexOf("=", text.indexOf("@price=", bluePos));
				int price = Integer.parseInt(text.substring(pricePosition + 1, text.indexOf("|", pricePosition)));
				int detailNamePos = text.indexOf("=", text.indexOf("@name=", pricePosition));
				String detailName = text.substring(detailNamePos + 1, text.indexOf("|", detailNamePos));
				// detailPos is reused to hold the intro position, and it anchors the next detail
				// search. lineEnd anchors the search for the next type.
				detailPos = text.indexOf("=", text.indexOf("@intro=", detailNamePos));
				lineEnd = text.indexOf("\r\n", detailPos);
				String intro = text.substring(detailPos + 1, lineEnd);
				ItemCache.entries[i].details[d] = new ItemData();
				ItemCache.entries[i].details[d].id = detailId;
				ItemCache.entries[i].details[d].red = red;
				ItemCache.entries[i].details[d].green = green;
				ItemCache.entries[i].details[d].blue = blue;
				ItemCache.entries[i].details[d].forgeLimit = duanCount;
				ItemCache.entries[i].details[d].effectValues = att;
				ItemCache.entries[i].details[d].name = detailName;
				ItemCache.entries[i].details[d].isStone = isStone;
				ItemCache.entries[i].details[d].description = intro;
				ItemCache.entries[i].details[d].effect = magic;
				ItemCache.entries[i].details[d].useCount = useCount;
				ItemCache.entries[i].details[d].price = price;
				ItemCache.entries[i].details[d].imageId = imgId;
				ItemCache.entries[i].details[d].isShown = isShow;
				ItemCache.entries[i].details[d].addedMagic = addMagic;
				ItemCache.entries[i].details[d].levelLimit = level;
			}
		}

	}

	static void loadMonster(AppContext context) {
		String text = context.readText("/option/monster.txt");
		int countPos = text.indexOf("@count", 0);
		int countValuePos = text.indexOf("=", countPos);
		int lineEnd = text.indexOf("\r\n", countValuePos);
		int count = Integer.parseInt(text.substring(countValuePos + 1, lineEnd));
		Fighter.templates = new UnitStats[count];

		for (int i = 0; i < Fighter.templates.length; ++i) {
			int idPos = text.indexOf("=", text.indexOf("@id", text.indexOf("@monster", lineEnd)));
			Integer.parseInt(text.substring(idPos + 1, text.indexOf("|", idPos)));
			int typePos = text.indexOf("=", text.indexOf("@type", idPos));
			Integer.parseInt(text.substring(typePos + 1, text.indexOf("|", typePos)));
			int attrKeyPos = text.indexOf("@shuxing", typePos);
			int[] attributes = new int[2];
			int attrPos = text.indexOf("=", attrKeyPos);
			int commaPos = text.indexOf(",", attrPos);
			attributes[0] = Integer.parseInt(text.substring(attrPos + 1, commaPos));
			int secondPos = commaPos + 1;
			attributes[1] = Integer.parseInt(text.substring(secondPos, text.indexOf("|", secondPos)));
			int namePos = text.indexOf("=", text.indexOf("@name", secondPos));
			String name = text.substring(namePos + 1, text.indexOf("|", namePos));
			int weaponPos = text.indexOf("=", text.indexOf("@useWID", namePos));
			int useWid = Integer.parseInt(text.substring(weaponPos + 1, text.indexOf("|", weaponPos)));
			int imgPos = text.indexOf("=", text.indexOf("@monsterimgID=", weaponPos));
			int imageId = Integer.parseInt(text.substring(imgPos + 1, text.indexOf("|", imgPos)));
			int pointPos = text.indexOf("=", text.indexOf("@point=", imgPos));
			// Here lineEnd marks the "|" after the point field, not a CRLF. The next record's
			// search starts from that pipe.
			lineEnd = text.indexOf("|", pointPos);
			String pointText = text.substring(pointPos + 1, lineEnd);
			int[] points = new int[6];
			// An empty point field leaves all six values at 0. Otherwise six comma-separated
			// integers are expected, parsed the same way as the item att list.
			if (pointText != null && !pointText.equals("")) {
				int start = 0;

				for (int k = 0; k < points.length; ++k) {
					int comma;
					if ((comma = pointText.indexOf(",", start)) == -1) {
						comma = pointText.length();
					}

					String part = pointText.substring(start, comma);
					start = comma + 1;
					points[k] = Integer.parseInt(part);
				}
			}

			// When no "@activerange=" follows, activeRange stays as four zeros.
			int rangeKeyPos = text.indexOf("@activerange=", pointPos);
			int[] activeRange = new int[4];
			if (rangeKeyPos != -1) {
				int rangePos = text.indexOf("=", rangeKeyPos);
				lineEnd = text.indexOf("|", rangePos);
				String rangeText = text.substring(rangePos + 1, lineEnd);
				int start = 0;

				for (int k = 0; k < 4; ++k) {
					int comma;
					if ((comma = rangeText.indexOf(",", start)) == -1) {
						comma = rangeText.length();
					}

					String part = rangeText.substring(start, comma);
					start = comma + 1;
					activeRange[k] = Integer.parseInt(part);
				}
			}

			Fighter.templates[i] = new UnitStats();
			Fighter.templates[i].name = name;
			Fighter.templates[i].traits = attributes;
			Fighter.templates[i].imageId = imageId;
			Fighter.templates[i].weaponType = useWid;
			Fighter.templates[i].attributes = points;

			// Copies points element by element into the template's basePoints array, so basePoints
			// must not be longer than six entries.
			for (byte b = 0; b < Fighter.templates[i].basePoints.length; ++b) {
				Fighter.templates[i].basePoints[b] = points[b];
			}

			Fighter.templates[i].activeRange = activeRange;
		}

	}

	static void loadMonsterImg(AppContext context) {
		String text = context.readText("/option/monsterimg.txt");
		int countPos = text.indexOf("@count", 0);
		int pos = text.indexOf("=", countPos);
		int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
		EntryRegistry.entries = new RegistryEntry[count];

		for (int i = 0; i < EntryRegistry.entries.length; ++i) {
			int idPos = text.indexOf("=", text.indexOf("@id=", text.indexOf("@monsterimg", pos)));
			int id = Integer.parseInt(text.substring(idPos + 1, text.indexOf("|", idPos)));
			// pos moves to this record's src, so the next "@monsterimg" search starts after it.
			pos = text.indexOf("=", text.indexOf("|@src=", idPos));
			String src = text.substring(pos + 1, text.indexOf("\r\n", pos));
			RegistryEntry entry;
			(entry = new RegistryEntry()).id = id;
			entry.path = src;
			EntryRegistry.entries[i] = entry;
		}

	}

	static void loadMapValue(AppContext context) {
		String text = context.readText("/option/mapValue.txt");
		int countPos = text.indexOf("@count", 0);
		int countValuePos = text.indexOf("=", countPos);
		int lineEnd = text.indexOf("\r\n", countValuePos);
		int count = Integer.parseInt(text.substring(countValuePos + 1, lineEnd));
		TileMap.valueTilesetPaths = new String[count];
		TileMap.tileValues = new int[count][];

		for (int i = 0; i < count; ++i) {
			int namePos = text.indexOf("=", text.indexOf("@mapName=", lineEnd));
			String mapName = text.substring(namePos + 1, text.indexOf("\r\n", namePos));
			TileMap.valueTilesetPaths[i] = mapName;
			int tileCountPos = text.indexOf("=", text.indexOf("@mapTileCount=", namePos));
			int tileCount = Integer.parseInt(text.substring(tileCountPos + 1, text.indexOf("\r\n", tileCountPos)));
			TileMap.tileValues[i] = new int[tileCount];
			int detailPos = text.indexOf("=", text.indexOf("@detail=", tileCountPos));
			lineEnd = text.indexOf("\r\n", detailPos);
			String detail = text.substring(detailPos + 1, lineEnd);
			int start = 0;

			// each entry is "key:value", only the value is kept
			for (int k = 0; k < tileCount; ++k) {
				int comma;
				if ((comma = detail.indexOf(",", start)) == -1) {
					comma = detail.length();
				}

				String part = detail.substring(start, comma);
				start = comma + 1;
				// For example, the detail "3:7,4:9" with a tile count of 2 gives [7, 9]. A part
				// with no ":" makes indexOf return -1, so the whole part is parsed.
				TileMap.tileValues[i][k] = Integer.parseInt(part.substring(part.indexOf(":", 0) + 1, part.length()));
			}
		}

	}

	static void loadHintTxt(AppContext context) {
		String text = context.readText("/option/hinttxt.txt");
		int countPos = text.indexOf("@count=", 0);
		int pos = text.indexOf("=", countPos);
		int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
		GameScreen.loadingTips = new String[count];

		for (int i = 0; i < count; ++i) {
			pos = text.indexOf("=", text.indexOf("@hinttxt=", pos));
			String hint = text.substring(pos + 1, text.indexOf("\r\n", pos));
			GameScreen.loadingTips[i] = hint;
		}

	}

	/**
	 * Fills three parallel arrays indexed alike (imagePaths, urls and bodyTexts) from records
	 * whose img, url and intro fields each run to CRLF.
	 */
	static void loadExitUrl(AppContext context) {
		String text = context.readText("/exiturl.txt");
		int countPos = text.indexOf("@count", 0);
		int countValuePos = text.indexOf("=", countPos);
		int lineEnd = text.indexOf("\r\n", countValuePos);
		int count = Integer.parseInt(text.substring(countValuePos + 1, lineEnd));
		MainMenuScreen.imagePaths = new String[count];
		MainMenuScreen.urls = new String[count];
		MainMenuScreen.bodyTexts = new String[count];

		for (int i = 0; i < count; ++i) {
			int imgPos = text.indexOf("=", text.indexOf("@img=", lineEnd));
			String img = text.substring(imgPos + 1, text.indexOf("\r\n", imgPos));
			int urlPos = text.indexOf("=", text.indexOf("@url=", imgPos));
			String url = text.substring(urlPos + 1, text.indexOf("\r\n", urlPos));
			int introPos = text.indexOf("=", text.indexOf("@intro=", urlPos));
			lineEnd = text.indexOf("\r\n", introPos);
			String intro = text.substring(introPos + 1, lineEnd);
			MainMenuScreen.imagePaths[i] = img;
			MainMenuScreen.urls[i] = url;
			MainMenuScreen.bodyTexts[i] = intro;
		}

	}

	static void loadMagic(AppContext context) {
		String text = context.readText("/option/magic.txt");
		int countPos = text.indexOf("@count=", 0);
		int pos = text.indexOf("=", countPos);
		int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
		SkillInfo.skillTable = new SkillData[count];

		for (int i = 0; i < SkillInfo.skillTable.length; ++i) {
			int idPos = text.indexOf("=", text.indexOf("|@id=", text.indexOf("@magic", pos)));
			int id;
			if ((id = Integer.parseInt(text.substring(idPos + 1, text.indexOf("|", idPos)))) == 29) {
				System.out.println(id);
			}

			int kindPos = text.indexOf("=", text.indexOf("|@kind=", idPos));
			int kind = Integer.parseInt(text.substring(kindPos + 1, text.indexOf("|", kindPos)));
			int useTypePos = text.indexOf("=", text.indexOf("|@useType=", kindPos));
			int useType = Integer.parseInt(text.substring(useTypePos + 1, text.indexOf("|", useTypePos)));
			int appPos = text.indexOf("=", text.indexOf("|@mApp=", useTypePos));
			int mApp = Integer.parseInt(text.substring(appPos + 1, text.indexOf("|", appPos)));
			int attackPos = text.indexOf("=", text.indexOf("@attack", appPos));
			int attack = Integer.parseInt(text.substring(attackPos + 1, text.indexOf("|", attackPos)));
			int valuePos = text.indexOf("=", text.indexOf("|@value=", attackPos));
			String valueText = text.substring(valuePos + 1, text.indexOf("|", valuePos));
			int namePos = text.indexOf("=", text.indexOf("|@name=", valuePos));
			String name = text.substring(namePos + 1, text.indexOf("|", namePos));
			// "@isdis=" is seven characters long, so the value starts at disPos + 7. Only an exact
			// "true" disables the skill.
			int disPos = text.indexOf("@isdis=", namePos);
			int fieldEnd = text.indexOf("|", disPos);
			boolean disabled = false;
			if (text.substring(disPos + 7, fieldEnd).equals("true")) {
				disabled = true;
			}

			// value is "first[&second[&third]]"
			int secondValue = 0;
			// For example, "5" gives effectType 5, turns 0 and rate 10. "5&3" gives 5, 3 and 10,
			// and "5&3&40" gives 5, 3 and 40.
			int thirdValue = 10;
			int ampPos = valueText.indexOf("&");
			int value;
			if (ampPos != -1) {
				value = Integer.parseInt(valueText.substring(0, ampPos));
				int nextAmp;
				if ((nextAmp = valueText.indexOf("&", ampPos + 1)) == -1) {
					secondValue = Integer.parseInt(valueText.substring(ampPos + 1, valueText.length()));
				} else {
					secondValue = Integer.parseInt(valueText.substring(ampPos + 1, nextAmp));
					thirdValue = Integer.parseInt(valueText.substring(nextAmp + 1, valueText.length()));
				}
			} else {
				value = Integer.parseInt(valueText);
			}

			// "|@rolecountid=" is fourteen characters long, so the list begins at roleCountPos +
			// 14. The search starts at isdis, so the list must come after that field.
			int roleCountPos = text.indexOf("|@rolecountid=", disPos);
			Vector roleCountIds = new Vector();
			if (roleCountPos != -1) {
				fieldEnd = text.indexOf("|", roleCountPos + 1);
				String list = text.substring(roleCountPos + 14, fieldEnd);
				int start = 0;
				int comma;

				// The loop repeats while a comma exists at or after the current split point. For
				// example, "1,2,3" yields "1", "2" and "3"; the loop stops after the last part
				// because no comma remains.
				do {
					if ((comma = list.indexOf(",", start)) == -1) {
						comma = list.length();
					}

					roleCountIds.addElement(list.substring(start, comma));
					start = comma + 1;
				} while (list.indexOf(",", comma) != -1);
			}

			int rangePos = text.indexOf("|@activerange=", roleCountPos);
			Vector activeRange = new Vector();
			if (rangePos != -1) {
				// "|@activerange=" is also fourteen characters long, so the same offset skips the
				// key.
				String list = text.substring(rangePos + 14, text.indexOf("|", rangePos + 1));
				int start = 0;
				int comma;

				do {
					if ((comma = list.indexOf(",", start)) == -1) {
						comma = list.length();
					}

					activeRange.addElement(list.substring(start, comma));
					start = comma + 1;
				} while (list.indexOf(",", comma) != -1);
			} else {
				// When there is no range list, the script search resumes just before the pipe that
				// ended the last field read. A "|@script=" beginning with that pipe is still
				// found.
				rangePos = fieldEnd - 1;
			}

			int scriptPos = text.indexOf("=", text.indexOf("|@script=", rangePos));
			String script = text.substring(scriptPos + 1, text.indexOf("|", scriptPos));
			int costPos = text.indexOf("=", text.indexOf("|@magicCost", scriptPos));
			int magicCost = Integer.parseInt(text.substring(costPos + 1, text.indexOf("|", costPos)));
			pos = text.indexOf("=", text.indexOf("|@intro=", costPos));
			String intro = text.substring(pos + 1, text.indexOf("\r\n", pos));
			SkillData skill;
			(skill = new SkillData()).power = attack;
			if (disabled) {
				skill.enabled = false;
			} else {
				skill.enabled = true;
			}

			skill.skillId = id;
			skill.type = kind;
			skill.effectType = value;
			skill.effectTurns = secondValue;
			skill.description = intro;
			skill.effectRate = thirdValue;
			skill.name = name;
			skill.script = script;
			skill.animId = mApp;
			skill.useType = useType;
			skill.energyCost = magicCost;
			// hits comes from the rolecountid list and is empty when that field is absent.
			// activeRange below works the same way.
			skill.hits = new int[roleCountIds.size()];

			for (byte b = 0; b < roleCountIds.size(); ++b) {
				skill.hits[b] = Integer.parseInt((String) roleCountIds.elementAt(b));
			}

			skill.activeRange = new int[activeRange.size()];

			for (byte b = 0; b < activeRange.size(); ++b) {
				skill.activeRange[b] = Integer.parseInt((String) activeRange.elementAt(b));
			}

			activeRange.removeAllElements();
			SkillInfo.skillTable[i] = skill;
		}

	}
}
