/*
 * Keeps a shared static table of item groups and answers item lookups from it, and each instance
 * records one held item with its attachments and durability. An item id maps to its group by
 * integer division by entriesPerGroup, so id 237 with 100 per group reads entries[2], which
 * supplies group flags, the image and per-item data through getItem. Stat totals, forge limits,
 * enchantments and prices come from a new AttributeCalculator built on the game for each call.
 * useItem applies a consumable's effect to a Fighter, while useItemInBattle leaves hp alone and
 * returns the amount; both post their message to the game. entries must be filled before any id
 * lookup, since each one indexes it without a null check.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An instance is one owned item: itemId picks its table entry, and the size of attachments counts
 * its forges for both the description and the "+n" name suffix.
 */
public final class ItemCache {
	/**
	 * Divisor that turns an item id into its group index, so each group spans this many
	 * consecutive ids.
	 */
	static int entriesPerGroup = 100;
	static int unitPrice = 40;
	/**
	 * Image loaded into the game's weaponIcons whenever a group's own image path is null or empty.
	 */
	static String fallbackImagePath;
	/**
	 * Its size is the forge count: getDescription subtracts it from the forge limit, and
	 * getDisplayName appends it after a plus sign.
	 */
	Vector attachments = new Vector();
	/**
	 * Indexed by group id. Only clearImages checks for null; every other lookup assumes the table
	 * is loaded.
	 */
	static ItemGroup[] entries = null;
	/**
	 * Set by the constructor to five times usesLeft, so a durability of 3 gives 15.
	 */
	int rowOffset;
	int itemId;
	int usesLeft;
	
	/**
	 * Builds an item's detail text. Equipment groups and stones get a forge line, an optional
	 * enchantment line, a level line and each non-zero stat bonus, followed by the calculator's
	 * description. Other items get only the enchantment line and the description. If the result is
	 * empty, the display name is returned instead. attached may be null for an unowned item.
	 */
	static String getDescription(ItemCache attached, int itemId, GameScreen game) {
		AttributeCalculator calc = new AttributeCalculator(game);
	
		String desc = "";
		int groupId = itemId / entriesPerGroup;
		ItemData data = entries[groupId].getItem(itemId);
		SkillEffect modifier = getEnchantment(attached, itemId, calc.game);

		if (entries[groupId].isE || data.isStone) {
			// Stat totals for this item plus its attachments; indices 0 to 4 are read below.
			int[] bonus = calc.getTotalStats(attached, itemId);

			if (data.isStone) {
				desc += "\u953b\u9020\u540e\u80fd\u589e\u52a0\u88c5\u5907\u5982\u4e0b\u5c5e\u6027\uff1an";
			} else {
				// A limit of zero means the item can never be forged and gets its own fixed line.
				int forgeLimit = calc.getForgeLimit(itemId);

				if (forgeLimit == 0) {
					desc += "\u4e0d\u53ef\u953b\u9020n";
				} else {
					if (attached != null) {
						// Remaining forges are the limit minus the attachments so far, so a limit
						// of 5 with 2 attachments shows 2 done and 3 left.
						int forgeCount = attached.getAttachmentCount();
						desc += "\u5df2\u7ecf\u953b\u9020\u8fc7r"+forgeCount+"e\u6b21\uff0c\u8fd8\u80fd\u953b\u9020r"+(forgeLimit - forgeCount)+"e\u6b21n";
					} else {
						desc += "\u6b64\u88c5\u5907\u80fd\u953b\u9020r"+forgeLimit+"e\u6b21n";
					}
				}
			}

			if (modifier != null) {
				desc += SkillEffect.describeEffectDetail(modifier, 1) + "n";
			}

			// A negative level limit is shown as 0.
			int requiredLevel = getLevelLimit(itemId, calc.game);
			if (requiredLevel < 0) {
				requiredLevel = 0;
			}

			desc += "\u9650\u5236\u7b49\u7ea7r"+requiredLevel+"en";

			// Counts the stats written so far. After an even count a line break follows and after
			// an odd count a space, so stats pair up two per line. Bonuses {5,0,-3,0,2} write stat
			// 0 (count 1, space), stat 4 (count 2, break), then stat 2 (count 3, space).
			int count = 0;

			// stats are listed in the order 0, 1, 4, 2, 3, two per line
			if (bonus[0] != 0) {
				count++;
				// This is always the first stat written, so only a space follows. The sign is
				// written on its own and the magnitude comes from Math.abs.
				desc += "r"+AttributeCalculator.getStatName(0)+"eg"+(bonus[0] > 0 ? "+" : "-")+Math.abs(bonus[0])+"e"+" ";

			}

			if (bonus[1] != 0) {
				count++;
				desc += "r"+AttributeCalculator.getStatName(1)+"eg"+(bonus[1] > 0 ? "+" : "-")+Math.abs(bonus[1])+"e";
				if ((count % 2) == 0) {
					desc += "n";
				} else {
					desc += " ";
				}
			}

			if (bonus[4] != 0) {
				count++;
				desc += "r"+AttributeCalculator.getStatName(4)+"eg"+(bonus[4] > 0 ? "+" : "-")+Math.abs(bonus[4])+"e";
				if ((count % 2) == 0) {
					desc += "n";
				} else {
					desc += " ";
				}
			}

			if (bonus[2] != 0) {
				count++;
				desc += "r"+AttributeCalculator.getStatName(2)+"eg"+(bonus[2] > 0 ? "+" : "-")+Math.abs(bonus[2])+"e";
				if ((count % 2) == 0) {
					desc += "n";
				} else {
					desc += " ";
				}
			}

			if (bonus[3] != 0) {
				count++;
				desc += "r"+AttributeCalculator.getStatName(3)+"eg"+(bonus[3] > 0 ? "+" : "-")+Math.abs(bonus[3])+"e";
				if ((count % 2) == 0) {
					desc += "n";
				} else {
					desc += " ";
				}
			}

			if ((count % 2) == 0) {
				desc += "n";
				desc += calc.getDescription(itemId);
			} else {
				desc += "n";
				desc += calc.getDescription(itemId);
			}
		} else {
			if (modifier != null) {
				desc += SkillEffect.describeEffectDetail(modifier, 1) + "n";
			}
			desc += calc.getDescription(itemId);

		}

		// Falls back to the plain or "+n" name when no branch produced any text.
		if ( (desc == null) || (desc.equals(""))) {
			desc = getDisplayName(attached, itemId, calc.game);
		}

		return desc;
	}

	/**
	 * Returns the item's name, adding "+" and the attachment count when at least one is attached,
	 * so three attachments turn a name into name+"+3". A null attached gives the bare name.
	 */
	static String getDisplayName(ItemCache attached, int itemId, GameScreen game) {
		String name = "";
		int groupId = itemId / entriesPerGroup;
		ItemData item = entries[groupId].getItem(itemId);
		
		name = item.name;
		
		if (attached != null) {
			if (attached.attachments.size() > 0) {
				name += "+"+attached.attachments.size();
			}
		}
		
		return name;
	}

	static int getImageId(int key, GameScreen game) {
		int groupId = key / entriesPerGroup;
		ItemData item = entries[groupId].getItem(key);
		
		return item.imageId;
	}

	/**
	 * Reads only the group flag, so every id in a group gives the same answer.
	 */
	static boolean isEquipment(int key, GameScreen game) {
		int groupId = key / entriesPerGroup;
		ItemGroup g = entries[groupId];

		return g.isE;
	}

	static boolean isStone(int key, GameScreen game) {
		int groupId = key / entriesPerGroup;
		ItemGroup g = entries[groupId];
		ItemData item = g.getItem(key);
		
		return item.isStone;
	}

	static int getGroupIndex(int key, GameScreen game) {
		return key / entriesPerGroup;
	}

	static int getUseCount(int key, GameScreen game) {
		int groupId = key / entriesPerGroup;
		ItemGroup g = entries[groupId];
		ItemData item = g.getItem(key);
		
		return item.useCount;
	}

	/**
	 * Collects the ids of the group's details whose isShown is set, in table order. The result is
	 * empty when none are shown.
	 */
	static int[] getVisibleSubIds(int groupId) {
		Vector v = new Vector();
		Integer value = null;

		for (int i = 0; i < entries[groupId].details.length; ++i) {
			if (entries[groupId].details[i].isShown) {
				value = new Integer(entries[groupId].details[i].id);
				v.addElement(value.toString());
			}
		}

		int[] data = new int[v.size()];
		for (int i = 0; i < data.length; ++i) {
			data[i] = Integer.parseInt( (String)v.elementAt(i));
		}

		return data;
	}

	static int getLevelLimit(int key, GameScreen game) {
		int groupId = key / entriesPerGroup;
		ItemGroup g = entries[groupId];
		ItemData item = g.getItem(key);
		
		return item.levelLimit;
	}

	static String getGroupName(int groupId) {
		// -1 stands for all groups and returns a fixed label without touching entries.
		if (groupId == -1) {
			return "\u6240\u6709\u6b66\u5668";
		}
		
		return entries[groupId].name;
	}

	static boolean isUsable(int key, GameScreen game) {
		int groupId = key / entriesPerGroup;
		ItemGroup g = entries[groupId];

		return g.isU;
	}

	/**
	 * Returns each group's own id field, not its array position, for groups flagged as equipment,
	 * in table order.
	 */
	static int[] getEquipmentGroupIds() {
		Vector v = new Vector();
		Integer value = null;

		for (int i = 0; i < entries.length; ++i) {
			if (entries[i].isE) {
				value = new Integer(entries[i].id);
				v.addElement(value.toString());
			}
		}

		int[] data = new int[v.size()];
		for (int i = 0; i < data.length; ++i) {
			data[i] = Integer.parseInt( (String)v.elementAt(i));
		}

		return data;
	}

	static int getAddedMagic(int key, GameScreen game) {
		int groupId = key / entriesPerGroup;
		ItemGroup g = entries[groupId];
		ItemData item = g.getItem(key);
		
		return item.addedMagic;
	}

	/**
	 * Returns every detail id of the group in table order, including those getVisibleSubIds would
	 * hide.
	 */
	static int[] getSubIds(int groupId) {
		int[] entryArray = new int[entries[groupId].details.length];
		for (int i = 0; i < entryArray.length; ++i) {
			entryArray[i] = entries[groupId].details[i].id;
		}
		return entryArray;
	}

	static boolean isWeaponGroup(int key, GameScreen game) {
		int groupId = getGroupIndex(key, game);
		ItemGroup g = entries[groupId];

		return g.isW;
	}

	static int getForgeLimit(int key, GameScreen game) {
		AttributeCalculator calc = new AttributeCalculator(game);

		return calc.getForgeLimit(key);
	}
	
	static int[] getStatBonuses(ItemCache attached, int key, GameScreen game) {
		AttributeCalculator calc = new AttributeCalculator(game);

		return calc.getTotalStats(attached, key);
	}
	
	/**
	 * Returns a three-element array ordered red, green, blue.
	 */
	static int[] getColor(int key, GameScreen game) {
		int groupId = key / entriesPerGroup;

		int[] data = new int[3];
		data[0] = entries[groupId].getItem(key).red;
		data[1] = entries[groupId].getItem(key).green;
		data[2] = entries[groupId].getItem(key).blue;
		
		return data;
	}
	
	static SkillEffect getEnchantment(ItemCache attached, int key, GameScreen game) {
		AttributeCalculator calc = new AttributeCalculator(game);
		return calc.getEffect(attached, key);
	}
	
	static int getPrice(int itemId, GameScreen game) {
		AttributeCalculator calc = new AttributeCalculator(game);
		
		return calc.getBaseValue(itemId);
	}
	
	/**
	 * Picks a random item id from a group. For any group other than 1, the spread of base values
	 * is split into five equal steps and band picks the step, a narrow value bracket, to draw
	 * from. If no item lands in that bracket, the whole group is used instead.
	 */
	static int rollItem(int groupId, int band, Random rand, GameScreen game) {
		AttributeCalculator calc = new AttributeCalculator(game);
		int minPrice = 9999;
		int maxPrice = 0;
		
		int[] subIds;
		if (groupId == 1) {
			subIds = getSubIds(1);
		} else {
			subIds = getSubIds(groupId);
			Vector available = null;
			int price;
			// One pass finds the lowest and highest base value among the group's ids.
			for (int i = 0; i < subIds.length; ++i) {
				price = calc.getBaseValue(subIds[i]);
				if (price < minPrice) {
					minPrice = price;
				}
				
				if (price >= maxPrice) {
					maxPrice = price;
				}
			}
			
				// split the value range into fifths and keep the fifth selected by band
				price = minPrice;
				int jump = maxPrice - price;
				jump /= 5;
				// Values 100 to 600 give jump 100, so band 2 keeps ids worth 300 to 400. Both ends
				// are inclusive, so a value on a boundary belongs to two neighbouring bands.
				int lowPrice = price + (band * jump);
				int highPrice = price + ( (1 + band) * jump);
				available = new Vector();
				for (int i = 0; i < subIds.length; ++i) {
					price = calc.getBaseValue(subIds[i]);
					if ( (price >= lowPrice) && (price <= highPrice)) {
						available.addElement("" + subIds[i]);
					}
				}
				int[] newGroup = new int[available.size()];
				for (int i = 0; i < newGroup.length; ++i) {
					newGroup[i] = Integer.parseInt( (String) available.elementAt(i));
				}
				available.removeAllElements();
				// An empty bracket keeps the full id list, so the draw below still has candidates
				// whenever the group has any ids.
				if (newGroup.length > 0) {
					subIds = newGroup;
				}
		}

		// Draws one entry of the chosen list using rand.
		return subIds[TextUtil.randomInt(rand, subIds.length)];
	}
	
	/**
	 * Handles effect codes 0 to 16 during battle. Hp is never written here. The hp change is
	 * returned, while energy, revival and status fields are changed on caster directly. Any other
	 * key leaves message empty, so nothing is posted and 0 is returned.
	 */
	static int useItemInBattle(int key, GameScreen game, Fighter caster) {
		String message = "";
		int results = 0;
		
		int multiplier = 1;
		
		// Doubles the shown amounts when a bonus slot is set and the battle mode flag is 3. For
		// damage codes the returned value is doubled too, but for heals only the message uses it.
		if ((game.bonusSlot != null) && (game.battleController.modeFlags[0] == 3)) {
			multiplier++;
		}

		switch (key) {
			case 0:
				// hp is only computed here, not changed
				results = caster.hp;

				// (maxHp / 10 << 1) is twice a tenth of max hp. With maxHp 1000 and hp 500 the
				// target is 500 + 200 + 50 = 750, so 250 is returned.
				int recovery = results + ((caster.maxHp / 10 << 1) + 50);

				if (recovery > caster.maxHp) {
					recovery = caster.maxHp;
				}

				results = recovery - results;
				
				message = game.describeUnit(caster, true)+"\u4f53\u529b\u6062\u590d\u4e86"+(results * multiplier);
				break;
			case 1:
				results = caster.hp;

				recovery = results + (caster.maxHp / 10 * 5 + 100);

				if (recovery > caster.maxHp) {
					recovery = caster.maxHp;
				}

				results = recovery - results;
				
				message = game.describeUnit(caster, true)+"\u4f53\u529b\u6062\u590d\u4e86"+(results * multiplier);
				break;
			case 2:
				results = caster.maxHp - caster.hp;

				message = game.describeUnit(caster, true)+"\u4f53\u529b\u5168\u90e8\u6062\u590d\u4e86";
				break;
			case 3:
				// Energy is applied and clamped here, and the real gain after clamping feeds the
				// message, while the returned value is reset to 0.
				recovery = (caster.maxEnergy / 10 << 1) + 50;
				
				results = caster.energy;

				caster.energy += recovery;

				if (caster.energy > caster.maxEnergy) {
					caster.energy = caster.maxEnergy;
				}

				recovery = caster.energy - results;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u6062\u590d"+(recovery * multiplier);
				results = 0;
				break;
			case 4:
				recovery = caster.maxEnergy / 10 * 5 + 100;
				
				results = caster.energy;

				caster.energy += recovery;

				if (caster.energy > caster.maxEnergy) {
					caster.energy = caster.maxEnergy;
				}

				recovery = caster.energy - results;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u6062\u590d"+(recovery * multiplier);
				results = 0;
				break;
			case 5:
				caster.energy = caster.maxEnergy;
				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u5168\u90e8\u6062\u590d";
				break;
			case 6:
				recovery = (caster.maxEnergy / 10 << 1) + 50;
				
				results = caster.energy;

				caster.energy += recovery;

				if (caster.energy > caster.maxEnergy) {
					caster.energy = caster.maxEnergy;
				}

				recovery = caster.energy - results;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u6062\u590d"+(recovery * multiplier);
				
				recovery = (caster.maxHp / 10 << 1) + 50;

				results = caster.hp + recovery;

				if (results > caster.maxHp) {
					results = caster.maxHp;
				}

				results = results - caster.hp;

				message += "\u4f53\u529b\u6062\u590d\u4e86"+(results * multiplier);
				
				break;
			case 7:
				recovery = caster.maxEnergy / 10 * 5 + 100;
				
				results = caster.energy;

				caster.energy += recovery;

				if (caster.energy > caster.maxEnergy) {
					caster.energy = caster.maxEnergy;
				}

				recovery = caster.energy - results;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u6062\u590d"+(recovery * multiplier);
				
				recovery = caster.maxHp / 10 * 5 + 100;

				results = caster.hp + recovery;

				if (results > caster.maxHp) {
					results = caster.maxHp;
				}

				results = results - caster.hp;

				message += "\u4f53\u529b\u6062\u590d\u4e86"+(results * multiplier);
				
				break;
			case 8:
				caster.energy = caster.maxEnergy;
				message = game.describeUnit(caster, true)+"\u6cd5\u529b,\u4f53\u529b\u5168\u90e8\u6062\u590d";
				results = caster.maxHp - caster.hp;
				break;
			case 9:
				// Damage is returned as a negative number scaled by the multiplier, so doubling
				// gives -300.
				results = multiplier * -150;
				message = game.describeUnit(caster, true)+"\u53d7\u5230"+(-results)+"\u7684\u4f24\u5bb3";
				break;
			case 10:
				results = multiplier * -700;
				message = game.describeUnit(caster, true)+"\u53d7\u5230"+(-results)+"\u7684\u4f24\u5bb3";
				break;
			case 11:
				// With maxHp 2000 the damage is 1500 + 100 = 1600, or 3200 when doubled.
				results = (0 - (1500 + (caster.maxHp / 20))) * multiplier;
				message = game.describeUnit(caster, true)+"\u53d7\u5230"+(-results)+"\u7684\u4f24\u5bb3";
				break;
			case 12:
				message = "\u94a5\u5319\u65e0\u6cd5\u76f4\u63a5\u4f7f\u7528";
				break;
			case 13:
				caster.alive = true;
				// Revival marks the caster alive, sets energy and clears both effects, but only
				// returns the hp amount: a tenth here, half for 14 and full for 15.
				results = caster.maxHp / 10;
				caster.energy = caster.maxEnergy / 10;
				caster.buffEffect = null;
				caster.statusEffect = null;
				message = game.describeUnit(caster, true)+"\u5df2\u7ecf\u590d\u6d3b";
				break;
			case 14:
				caster.alive = true;
				results = caster.maxHp / 10 * 5;
				caster.energy = caster.maxEnergy / 10 * 5;
				caster.buffEffect = null;
				caster.statusEffect = null;
				message = game.describeUnit(caster, true)+"\u5df2\u7ecf\u590d\u6d3b";
				break;
			case 15:
				caster.alive = true;
				results = caster.maxHp;
				caster.energy = caster.maxEnergy;
				caster.buffEffect = null;
				caster.statusEffect = null;
				message = game.describeUnit(caster, true)+"\u5df2\u7ecf\u590d\u6d3b";
				break;
			case 16:
				caster.buffEffect = null;
				caster.statusEffect = null;
				message = game.describeUnit(caster, true)+"\u5df2\u7ecf\u89e3\u6bd2";
				break;
		}

		if (!message.equals("")) {
			game.addText(message);
		}

		return results;
	}
	

	/**
	 * Stores the id and durability and derives rowOffset as five times the durability.
	 */
	public ItemCache(GameScreen game, int itemId, int durability) {
		this.itemId = itemId;
		usesLeft = durability;
		rowOffset = usesLeft * 5;
	}

	final int getAttachmentCount() {
		return attachments.size();
	}

	/**
	 * Handles the same effect codes outside battle, writing hp and energy on caster directly.
	 * Every change is clamped to the range 0 to max. Returns the hp change: positive for heals,
	 * negative for damage, the new hp for revivals, and 0 for energy-only, key and cure codes or
	 * any unknown key.
	 */
	static int useItem(int key, GameScreen game, Fighter caster) {
		String message = "";
		int results = 0;

		switch (key) {
			case 0:
				results = caster.hp;

				// With maxHp 1000 and hp 900 the gain of 250 clamps at 1000, so 100 is returned.
				caster.hp += (caster.maxHp / 10 << 1) + 50;

				if (caster.hp > caster.maxHp) {
					caster.hp = caster.maxHp;
				}

				results = caster.hp - results;

				message = game.describeUnit(caster, true)+"\u4f53\u529b\u6062\u590d\u4e86"+results+"";
				break;
			case 1:
				results = caster.hp;

				caster.hp += ((caster.maxHp / 10) * 5) + 100;

				if (caster.hp > caster.maxHp) {
					caster.hp = caster.maxHp;
				}

				results = caster.hp - results;

				message = game.describeUnit(caster, true)+"\u4f53\u529b\u6062\u590d\u4e86"+results+"";
				break;
			case 2:
				results = caster.hp;

				caster.hp = caster.maxHp;

				results = caster.hp - results;

				message = game.describeUnit(caster, true)+"\u4f53\u529b\u5168\u90e8\u6062\u590d\u4e86";
				break;
			case 3:
				int recovery;
				results = caster.energy;

				caster.energy += (caster.maxEnergy / 10 << 1) + 50;

				if (caster.energy > caster.maxEnergy) {
					caster.energy = caster.maxEnergy;
				}

				recovery = caster.energy - results;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u6062\u590d"+recovery+"";
				// Energy-only items report no hp change.
				results = 0;
				break;
			case 4:
				recovery = ((caster.maxEnergy / 10) * 5) + 100;
				results = caster.energy;

				caster.energy += recovery;

				if (caster.energy > caster.maxEnergy) {
					caster.energy = caster.maxEnergy;
				}

				recovery = caster.energy - results;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u6062\u590d"+recovery+"";
				results = 0;
				break;
			case 5:
				caster.energy = caster.maxEnergy;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u5168\u90e8\u6062\u590d";
				break;
			case 6:
				recovery = (caster.maxEnergy / 10 << 1) + 50;
				
				results = caster.energy;

				caster.energy += recovery;

				if (caster.energy > caster.maxEnergy) {
					caster.energy = caster.maxEnergy;
				}

				recovery = caster.energy - results;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u6062\u590d"+recovery+"";
				
				recovery = (caster.maxHp / 10 << 1) + 50;
				results = caster.hp;

				caster.hp += recovery;

				if (caster.hp > caster.maxHp) {
					caster.hp = caster.maxHp;
				}

				results = caster.hp - results;

				message += game.describeUnit(caster, true)+"\u4f53\u529b\u6062\u590d\u4e86"+results+"";
				
				break;
			case 7:
				recovery = ((caster.maxEnergy / 10) * 5) + 100;
				results = caster.energy;

				caster.energy += recovery;

				if (caster.energy > caster.maxEnergy) {
					caster.energy = caster.maxEnergy;
				}

				recovery = caster.energy - results;

				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u6062\u590d"+recovery+"";
				
				recovery = ((caster.maxHp / 10) * 5) + 100;
				
				results = caster.hp;

				caster.hp += recovery;

				if (caster.hp > caster.maxHp) {
					caster.hp = caster.maxHp;
				}

				results = caster.hp - results;

				message += game.describeUnit(caster, true)+"\u4f53\u529b\u6062\u590d\u4e86"+results+"";
				
				break;
			case 8:
				caster.energy = caster.maxEnergy;
				message = game.describeUnit(caster, true)+"\u6cd5\u529b\u5168\u90e8\u6062\u590d";

				results = caster.hp;

				caster.hp = caster.maxHp;

				results = caster.hp - results;

				message += game.describeUnit(caster, true)+"\u4f53\u529b\u5168\u90e8\u6062\u590d\u4e86";
				break;
			case 9:
				results = caster.hp;

				// Damage clamps at zero, so a caster with 100 hp returns -100, not -150.
				caster.hp -= 150;

				if (caster.hp < 0) {
					caster.hp = 0;
				}

				results = caster.hp - results;

				message = game.describeUnit(caster, true)+"\u53d7\u5230150\u7684\u4f24\u5bb3";
				break;
			case 10:
				results = caster.hp;

				caster.hp -= 700;

				if (caster.hp < 0) {
					caster.hp = 0;
				}

				results = caster.hp - results;

				message = game.describeUnit(caster, true)+"\u53d7\u5230700\u7684\u4f24\u5bb3";
				break;
			case 11:
				results = caster.hp;

				// With maxHp 2000 and hp 1000 the 1600 damage clamps to 0. The message shows the
				// 1000 actually lost.
				caster.hp -= 1500 + (caster.maxHp / 20);

				if (caster.hp < 0) {
					caster.hp = 0;
				}

				results = caster.hp - results;

				message = game.describeUnit(caster, true)+"\u53d7\u5230"+(-results)+"\u7684\u4f24\u5bb3";
				break;
			case 12:
				message = "\u94a5\u5319\u65e0\u6cd5\u76f4\u63a5\u4f7f\u7528";
				break;
			case 13:
				caster.alive = true;
				// Revival overwrites hp and energy with fractions of their maximums and then
				// returns the new hp.
				caster.hp = caster.maxHp / 10;
				caster.energy = caster.maxEnergy / 10;
				results = caster.hp;
				caster.buffEffect = null;
				caster.statusEffect = null;
				message = game.describeUnit(caster, true)+"\u5df2\u7ecf\u590d\u6d3b";
				break;
			case 14:
				caster.alive = true;
				caster.hp = (caster.maxHp / 10) * 5;
				caster.energy = (caster.maxEnergy / 10) * 5;
				results = caster.hp;
				caster.buffEffect = null;
				caster.statusEffect = null;
				message = game.describeUnit(caster, true)+"\u5df2\u7ecf\u590d\u6d3b";
				break;
			case 15:
				caster.alive = true;
				caster.hp = caster.maxHp;
				caster.energy = caster.maxEnergy;
				results = caster.hp;
				caster.buffEffect = null;
				caster.statusEffect = null;
				message = game.describeUnit(caster, true)+"\u5df2\u7ecf\u590d\u6d3b";
				break;
			case 16:
				caster.buffEffect = null;
				caster.statusEffect = null;
				message = game.describeUnit(caster, true)+"\u5df2\u7ecf\u89e3\u6bd2";
				break;
		}

		if (!message.equals("")) {
			game.addText(message);
		}

		return results;
	}
	/**
	 * Returns the group's image, loading it from the group's imgPath on first use and caching it
	 * in the group. Groups whose path is null or empty share the game's weaponIcons, loaded from
	 * fallbackImagePath.
	 */
	static Image getImage(int key, GameScreen game) {
		AttributeCalculator calc = new AttributeCalculator(game);
		Image outImage = null;
		int index = key / entriesPerGroup;
		ItemGroup g = entries[index];

		outImage = g.image;
		String imgPath = g.imgPath;
		if (outImage != null) {
		} else {
			if (imgPath != null) {
				if (!imgPath.equals("")) {
					g.image = TextUtil.loadImage(g.image, imgPath);
					outImage = g.image;
				} else {
					calc.game.weaponIcons = TextUtil.loadImage(calc.game.weaponIcons, fallbackImagePath);
					outImage = calc.game.weaponIcons;
				}
			} else {
				calc.game.weaponIcons = TextUtil.loadImage(calc.game.weaponIcons, fallbackImagePath);
				outImage = calc.game.weaponIcons;
			}
		}

		return outImage;
	}
	/**
	 * Drops every cached group image so the next getImage call reloads it. The game's weaponIcons
	 * is left as it is. Does nothing when the table has not been loaded.
	 */
	static void clearImages() {
		if (entries == null) {
			return;
		}
		for (int i = 0; i < entries.length; ++i) {
			entries[i].image = null;
		}
		System.gc();
	}
}
