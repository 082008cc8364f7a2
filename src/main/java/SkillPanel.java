import javax.microedition.lcdui.Graphics;

public final class SkillPanel {
    public SkillPanel(GameScreen game, int letter, int level) {
        this.game = null;
        this.selected = 0;
        this.cursor = 0;
        this.cells = null;
        this.level = 1;
        this.units = null;
        this.game = game;
        this.skillId = letter;
        this.level = level;
    }

    final void draw(Graphics canvas) {
        if (this.state == 1) {
            for (int j = 0; j < this.cells[this.selected].length; ++j) {
                if (!this.cells[this.selected][j].active && this.cells[this.selected][j].turnCount <= 0) {
                    Animation.draw(this.map.children[this.selected].overlay, canvas, this.cells[this.selected][j].attack, this.cells[this.selected][j].defense, 0, this.cells[this.selected][j].maxHp, TextUtil.isNoValue(this.originX));
                }
            }
        }
    }

    final void release() {
        for (int j = 0; j < this.cells.length; ++j) {
            this.cells[j] = null;
        }

        this.cells = null;
        MapLayer layer = this.map;
        int count = layer.children.length;

        for (byte k = 0; k < count; ++k) {
            if (layer.children[k].overlay != null) {
                Animation.release(layer.children[k].overlay);
            }
        }

        this.map = null;
    }

    static int getSkillRange(int id, GameScreen screen) {
        new SkillInfo(screen);
        return SkillInfo.getSkillFlag(id);
    }

    static int getSkillHealAmount(int id, GameScreen screen, int statValue) {
        new SkillInfo(screen);
        return SkillInfo.getSkillTarget(id) * (statValue + 10 - 1) / 10;
    }

    static int getSkillCooldown(int id, GameScreen screen) {
        new SkillInfo(screen);
        return SkillInfo.getSkillHealPower(id);
    }

    static String describeSkill(int id, GameScreen screen, int level) {
        SkillInfo info = new SkillInfo(screen);
        return info.buildSkillText(id, level);
    }

    static String getSkillLabel(int id, GameScreen screen) {
        new SkillInfo(screen);
        return SkillInfo.getSkillDescription(id);
    }

    static int getUnitSkillPower(Fighter unit, int skillIndex, GameScreen screen) {
        new SkillInfo(screen);
        return SkillInfo.getSkillBaseDamage(unit.learnedSkills[skillIndex][0]) * (100 + 15 * (unit.learnedSkills[skillIndex][1] - 1)) / 100;
    }

    static int getSkillMana(int id, GameScreen screen) {
        new SkillInfo(screen);
        return SkillInfo.getSkillMaxLevel(id);
    }

    static int getSkillDamage(int id, GameScreen screen) {
        new SkillInfo(screen);
        return SkillInfo.getSkillMpCost(id);
    }

    static int getSkillPriority(int id, GameScreen screen) {
        new SkillInfo(screen);
        return SkillInfo.getSkillRangeValue(id);
    }

    static SkillData findSkillData(int id) {
        for (int i = 0; i < SkillInfo.skillTable.length; ++i) {
            if (SkillInfo.skillTable[i].skillId == id) {
                return SkillInfo.skillTable[i];
            }
        }

        return null;
    }

    static int getSkillTypeId(int id) {
        return findSkillData(id).type;
    }

    static int[] getSkillCostList(int id) {
        return findSkillData(id).levelCosts;
    }

    static int[] getSkillLevels(int id) {
        return findSkillData(id).levelValues;
    }

    GameScreen game;
    int skillId;
    int cursor;
    int selected;
    MapLayer map;
    CombatState[][] cells;
    int originX;
    int state;
    int level;
    Fighter[] units;
}
