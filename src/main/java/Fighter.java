/**
 * 战斗单位: a party member or a monster, built from a template of /option/monster.txt
 */
public final class Fighter {
    /**
     * Template table shared by every fighter and indexed by templateIndex. When it is unset or the
     * index is out of range, templateOf returns null and each template-derived term below counts
     * as 0.
     */
    static UnitStats[] templates = null;
    /**
     * Level cap used by setLevel and levelUp. A value of 0 or less means there is no cap.
     */
    static int maxLevel = 0;

    /**
     * Templates at index HERO_COUNT or above are treated as monsters, and only they get expReward
     * and goldReward in applyBaseStats.
     */
    private static final int HERO_COUNT = 4;
    private static final int SLOT_COUNT = 6;

    private GameScreen game;

    String name;
    boolean ready;
    int level;
    boolean flipped;
    int templateIndex;
    int hp;
    int baseHp;
    int maxHp;
    int attack;
    int baseAttack;
    int innerAttack;
    int innerDefense;
    int defense;
    int baseDefense;
    int accuracy;
    int expReward;
    int goldReward;
    int energy;
    int maxEnergy;
    int baseEnergy;
    int exp;
    int nextExp;
    boolean alive;
    int skillCount;
    /**
     * Up to 10 rows of {skill id, level, 0, 0}. An id of -1 marks a free row, which is why the
     * constructor sets column 0 of every row to -1.
     */
    int[][] learnedSkills;
    boolean[] toggles;
    ItemCache[] equipment;
    int[] skillIds;
    /**
     * Slot 0 holds the template's weapon type, or -1 without a template. Slots 1 to 5 hold the
     * fixed group ids 5 to 9, and slotIndexFor searches them.
     */
    int[] slotTypes;
    SkillEffect statusEffect;
    SkillEffect buffEffect;
    SkillPanel effectOverlay;
    int action;
    int frameIndex;
    int animFrame;
    int spare;
    int prevLevelExp;

    public Fighter(GameScreen game, int templateIndex) {
        this.game = game;
        this.templateIndex = templateIndex;
        this.name = "";
        this.alive = true;
        this.learnedSkills = new int[10][4];
        for (int i = 0; i < this.learnedSkills.length; ++i) {
            this.learnedSkills[i][0] = -1;
        }
        this.skillCount = 0;
        this.toggles = new boolean[2];
        this.equipment = new ItemCache[SLOT_COUNT];
        this.skillIds = new int[2];
        for (int i = 0; i < this.skillIds.length; ++i) {
            this.skillIds[i] = -1;
        }
        this.slotTypes = new int[SLOT_COUNT];
        this.slotTypes[0] = getWeaponType(templateIndex);
        for (int i = 1; i < SLOT_COUNT; ++i) {
            this.slotTypes[i] = 4 + i;
        }
        // Must come after equipment is allocated, because setLevel reaches updateStats, which
        // loops over the equipment array.
        setLevel(this, 1);
    }

    private static UnitStats templateOf(int templateIndex) {
        if (templates == null || templateIndex < 0 || templateIndex >= templates.length) {
            return null;
        }
        return templates[templateIndex];
    }

    private static int point(UnitStats stats, int index) {
        if (stats == null || stats.attributes == null || index >= stats.attributes.length) {
            return 0;
        }
        return stats.attributes[index];
    }

    // Rewards and free points of a level; the growth table gives a bonus per band of ten levels.
    private static StatGrowthTable growthOf(int level) {
        StatGrowthTable growth = new StatGrowthTable();
        // Level 25 gives band 2. A band past the end of the table falls back to its last row.
        int band = level / 10;
        if (band >= growth.growthTable.length) {
            band = growth.growthTable.length - 1;
        }
        int[] row = growth.growthTable[band];
        growth.level = level;
        // Integer arithmetic: with row[0] = 2, level 3 gives 18 + 4 + 6/4 = 23.
        growth.exp = level * 6 + 4 + row[0] * level / 4;
        int gold = level * 4 + 6;
        // row[1] acts as a percent bonus: level 3 gives a base of 18, and with row[1] = 50 that
        // becomes 18 + 9 = 27.
        growth.gold = gold + gold * row[1] / 100;
        growth.point = 5;
        return growth;
    }

    static void setLevel(Fighter f, int level) {
        if (level < 1) {
            level = 1;
        }
        if (maxLevel > 0 && level > maxLevel) {
            level = maxLevel;
        }
        f.prevLevelExp = 0;
        // Walks the thresholds of levels 1 to level. prevLevelExp ends as the requirement of level
        // - 1 (0 at level 1), and nextExp ends as the requirement of level itself.
        int required = GameScreen.nextLevelExp(f, 1);
        for (int l = 2; l <= level; ++l) {
            f.prevLevelExp = required;
            required = GameScreen.nextLevelExp(f, l);
        }
        f.nextExp = required;
        // Any experience progress is discarded, unlike levelUp, which keeps the surplus.
        f.exp = 0;
        applyBaseStats(f, level);
        // Refilled only after applyBaseStats has computed maxHp and maxEnergy. Refilling earlier
        // would use stale maxima.
        f.hp = f.maxHp;
        f.energy = f.maxEnergy;
    }

    static void applyBaseStats(Fighter f, int level) {
        UnitStats stats = templateOf(f.templateIndex);
        f.level = level;
        // Attribute 0 feeds attack and defense, 1 the inner stats, 2 HP, 3 energy and 4 accuracy.
        // At level 1 with attribute 2 at 0, baseHp is 52.
        f.baseHp = 40 + level * 12 + point(stats, 2) * 5;
        f.baseEnergy = 15 + level * 6 + point(stats, 3) * 5;
        f.baseAttack = 5 + level * 2 + point(stats, 0) * 3;
        f.baseDefense = 3 + level + point(stats, 0) * 2;
        if (f.templateIndex >= HERO_COUNT) {
            StatGrowthTable growth = growthOf(level);
            f.expReward = growth.exp;
            f.goldReward = growth.gold;
        }
        updateStats(f);
    }

    static void updateStats(Fighter f) {
        UnitStats stats = templateOf(f.templateIndex);
        int level = f.level;
        f.maxHp = f.baseHp;
        f.maxEnergy = f.baseEnergy;
        f.attack = f.baseAttack;
        f.defense = f.baseDefense;
        // The inner stats and accuracy have no base field and are rebuilt from the template on
        // every call. maxHp and maxEnergy get no equipment bonus.
        f.innerAttack = 5 + level * 2 + point(stats, 1) * 3;
        f.innerDefense = 3 + level + point(stats, 1) * 2;
        f.accuracy = 5 + level + point(stats, 4) * 3;
        for (int i = 0; i < f.equipment.length; ++i) {
            ItemCache item = f.equipment[i];
            if (item == null) {
                continue;
            }
            // Bonus positions map to attack, defense, innerAttack, innerDefense and accuracy. A
            // shorter array simply skips the missing stats.
            int[] bonus = ItemCache.getStatBonuses(item, item.itemId, f.game);
            if (bonus.length > 0) {
                f.attack += bonus[0];
            }
            if (bonus.length > 1) {
                f.defense += bonus[1];
            }
            if (bonus.length > 2) {
                f.innerAttack += bonus[2];
            }
            if (bonus.length > 3) {
                f.innerDefense += bonus[3];
            }
            if (bonus.length > 4) {
                f.accuracy += bonus[4];
            }
        }
        // Only lowers the current values when the maxima shrink. It never refills them.
        if (f.hp > f.maxHp) {
            f.hp = f.maxHp;
        }
        if (f.energy > f.maxEnergy) {
            f.energy = f.maxEnergy;
        }
    }

    static void levelUp(Fighter f) {
        // At the cap, exp is pinned to nextExp and the level stays unchanged.
        if (maxLevel > 0 && f.level >= maxLevel) {
            f.exp = f.nextExp;
            return;
        }
        // Keeps the surplus: with exp 130 and nextExp 100, 30 carries over. Only one level is
        // gained per call, so a surplus beyond the new nextExp needs another call.
        f.exp -= f.nextExp;
        f.prevLevelExp = f.nextExp;
        f.level++;
        f.nextExp = GameScreen.nextLevelExp(f, f.level);
        UnitStats stats = templateOf(f.templateIndex);
        if (stats != null && stats.attributes != null && stats.attributes.length > 5) {
            // Adds 5 free points to attributes[5] of the shared template object. Every fighter
            // built from that template therefore sees the same pool.
            stats.attributes[5] += growthOf(f.level).point;
        }
        // Unlike setLevel, HP and energy are not refilled here; updateStats only clamps them.
        applyBaseStats(f, f.level);
    }

    static void addSkill(Fighter f, int skillId, int level) {
        // A duplicate id is ignored, so a skill's stored level is never changed by this method.
        if (hasSkill(f, skillId)) {
            return;
        }
        // Takes the first free row. When all 10 rows are used, the skill is dropped and skillCount
        // stays unchanged.
        for (int i = 0; i < f.learnedSkills.length; ++i) {
            if (f.learnedSkills[i][0] == -1) {
                f.learnedSkills[i][0] = skillId;
                f.learnedSkills[i][1] = level;
                f.learnedSkills[i][2] = 0;
                f.learnedSkills[i][3] = 0;
                f.skillCount++;
                return;
            }
        }
    }

    static boolean hasSkill(Fighter f, int skillId) {
        for (int i = 0; i < f.learnedSkills.length; ++i) {
            if (f.learnedSkills[i][0] == skillId) {
                return true;
            }
        }
        return false;
    }

    // Equipment slot for an item group; slot 0 takes any weapon group the template allows.
    static int slotIndexFor(Fighter f, int groupId) {
        // The search starts at 1, so any group not found in slots 1 to 5 maps to slot 0, whether
        // or not it matches slotTypes[0].
        for (int i = 1; i < f.slotTypes.length; ++i) {
            if (f.slotTypes[i] == groupId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clears the animation state between uses and clamps HP and energy. Both effects are left as
     * they are.
     */
    static void reset(Fighter f) {
        f.action = 0;
        f.frameIndex = 0;
        f.animFrame = 0;
        f.spare = 0;
        if (f.hp > f.maxHp) {
            f.hp = f.maxHp;
        }
        if (f.energy > f.maxEnergy) {
            f.energy = f.maxEnergy;
        }
    }

    /**
     * Frees the overlay and drops the buff, then recomputes the stats. statusEffect is kept.
     */
    static void releaseResources(Fighter f) {
        if (f.effectOverlay != null) {
            f.effectOverlay.release();
            f.effectOverlay = null;
        }
        f.buffEffect = null;
        f.action = 0;
        f.frameIndex = 0;
        updateStats(f);
    }

    static String getTemplateName(int templateIndex) {
        UnitStats stats = templateOf(templateIndex);
        return stats == null ? "" : stats.name;
    }

    static int getWeaponType(int templateIndex) {
        UnitStats stats = templateOf(templateIndex);
        return stats == null ? -1 : stats.weaponType;
    }

    private static RegistryEntry spriteEntry(int templateIndex) {
        UnitStats stats = templateOf(templateIndex);
        // Null when the template is missing or the registry is not loaded, so callers get a null
        // sprite.
        if (stats == null || EntryRegistry.entries == null) {
            return null;
        }
        return EntryRegistry.findEntry(stats.imageId);
    }

    static Animation getSprite(int templateIndex, GameScreen g) {
        RegistryEntry entry = spriteEntry(templateIndex);
        if (entry == null) {
            return null;
        }
        // Built lazily and cached on the registry entry, so fighters whose templates share an
        // imageId share one Animation until clearCache runs.
        if (entry.animation == null) {
            entry.animation = new Animation(entry.path);
        }
        return entry.animation;
    }

    static void clearCache() {
        if (EntryRegistry.entries == null) {
            return;
        }
        // Releases every cached animation. A later getSprite call rebuilds it from entry.path.
        for (int i = 0; i < EntryRegistry.entries.length; ++i) {
            RegistryEntry entry = EntryRegistry.entries[i];
            if (entry != null && entry.animation != null) {
                Animation.release(entry.animation);
                entry.animation = null;
            }
        }
    }

    // Portrait animation for the character screen: shared with the battle cache during a battle, else a private copy.
    static Animation loadSkills(int templateIndex, GameScreen g) {
        // A non-null monsterSlots marks a battle, in which case the cached sprite is reused.
        // Otherwise a new Animation is built that is not stored on the entry, so clearCache does
        // not release it.
        if (g.monsterSlots != null) {
            return getSprite(templateIndex, g);
        }
        RegistryEntry entry = spriteEntry(templateIndex);
        return entry == null ? null : new Animation(entry.path);
    }
}
