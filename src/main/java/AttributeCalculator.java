// AttributeCalculator 类:属性计算功能
public final class AttributeCalculator {
    public AttributeCalculator(GameScreen game) {
        this.game = game;
    }

    /**
     * Starts from a copy of the base effectValues and adds each attachment's bonus array index by
     * index; every bonus array must be no longer than the base array.
     */
    final int[] getTotalStats(ItemCache item, int id) {
        int groupIndex = id / ItemCache.entriesPerGroup;
        int[] result = new int[ItemCache.entries[groupIndex].getItem(id).effectValues.length];

        int i;
        for (i = 0; i < result.length; ++i) {
            result[i] = ItemCache.entries[groupIndex].getItem(id).effectValues[i];
        }

        if (item != null) {
            // Here i is reused as the attachment count and groupIndex as the attachment index.
            for (i = item.attachments.size(), groupIndex = 0; groupIndex < i; ++groupIndex) {
                ItemCache attachedItem = (ItemCache) item.attachments.elementAt(groupIndex);
                int[] bonus = ItemCache.getStatBonuses(attachedItem, attachedItem.itemId, this.game);

                for (int j = 0; j < bonus.length; ++j) {
                    result[j] += bonus[j];
                }
            }
        }

        return result;
    }

    /**
     * Ids 0 to 4 label the five stat slots used by getTotalStats; any other id returns an empty
     * string.
     */
    static String getStatName(int statId) {
        String name = "";
        switch (statId) {
            case 0:
                name = "物理攻击";
                break;
            case 1:
                name = "物理防御";
                break;
            case 2:
                name = "内力攻击";
                break;
            case 3:
                name = "内力防御";
                break;
            case 4:
                name = "精准";
        }
        return name;
    }

    /**
     * Finds the group through ItemCache.getGroupIndex rather than dividing by entriesPerGroup as
     * the other lookups do.
     */
    final int getForgeLimit(int id) {
        return ItemCache.entries[ItemCache.getGroupIndex(id, this.game)].getItem(id).forgeLimit;
    }

    final String getDescription(int id) {
        int groupIndex = id / ItemCache.entriesPerGroup;
        return ItemCache.entries[groupIndex].getItem(id).description;
    }

    /**
     * The first attachment with a non-null enchantment wins. Otherwise a fresh SkillEffect copies
     * only type, turns, rate and extra from the base effect, so callers can change it without
     * touching the stored one.
     */
    final SkillEffect getEffect(ItemCache item, int id) {
        int i;
        SkillEffect effect;
        int groupIndex;
        if (item != null) {
            for (effect = null, groupIndex = 0, i = item.attachments.size(); effect == null && groupIndex < i; ++groupIndex) {
                ItemCache attachedItem = (ItemCache) item.attachments.elementAt(groupIndex);
                effect = ItemCache.getEnchantment(attachedItem, attachedItem.itemId, this.game);
            }

            if (effect != null) {
                return effect;
            }
        }

        groupIndex = id / ItemCache.entriesPerGroup;
        if ((effect = ItemCache.entries[groupIndex].getItem(id).effect) == null) {
            return null;
        } else {
            SkillEffect copy = new SkillEffect();
            copy.effectType = effect.effectType;
            copy.turns = effect.turns;
            copy.rate = effect.rate;
            copy.extra = effect.extra;
            return copy;
        }
    }

    /**
     * Each term truncates on its own. E.g. stats {10,5,2,1,3}, forge limit 2, unitPrice 10, no
     * effect: 20+10+20+30+10+40 = 130.
     */
    private int computePower(int id) {
        int[] stats = this.getTotalStats(null, id);
        int power = stats[0] * ItemCache.unitPrice / 5;
        power += stats[1] * ItemCache.unitPrice / 5;
        power += stats[2] * ItemCache.unitPrice;
        power += stats[4] * ItemCache.unitPrice;
        power += stats[3] * ItemCache.unitPrice;
        power += (this.getForgeLimit(id) << 1) * ItemCache.unitPrice;
        if (this.getEffect(null, id) != null) {
            power += 40 * ItemCache.unitPrice;
        }

        return power;
    }

    /**
     * A nonzero stored price always wins. A zero price is replaced by computePower for every item
     * in an isW group, but elsewhere only for stones; other zero-priced items return 0.
     */
    final int getBaseValue(int id) {
        int price;
        int groupIndex = id / ItemCache.entriesPerGroup;
        if (ItemCache.entries[groupIndex].isW) {
            if ((price = ItemCache.entries[groupIndex].getItem(id).price) == 0) {
                price = this.computePower(id);
            }
        } else if ((price = ItemCache.entries[groupIndex].getItem(id).price) == 0 && ItemCache.entries[groupIndex].getItem(id).isStone) {
            price = this.computePower(id);
        }

        return price;
    }

    GameScreen game;
}
