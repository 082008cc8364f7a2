/*
 * Serves as the static lookup layer for skill data and plays one skill animation. The static
 * helpers delegate to SkillInfo or scan SkillInfo.skillTable and never read their screen argument.
 * An instance holds an animation layer set and a grid of CombatState sprites, indexed first by the
 * selected animation. draw renders these while state is 1, and release frees both.
 */
import javax.microedition.lcdui.Graphics;

public final class SkillPanel {
    public SkillPanel(GameScreen game, int letter, int level) {
        this.game = null;
        this.selected = 0;
        this.cursor = 0;
        this.sprites = null;
        this.level = 1;
        this.units = null;
        this.game = game;
        this.skillId = letter;
        this.level = level;
    }

    final void draw(Graphics canvas) {
        if (this.state == 1) {
            // Draws only sprites that are not hidden and whose delay has reached zero.
            // animSet.children[selected] must exist, and the mirroring flag comes from facing.
            for (int j = 0; j < this.sprites[this.selected].length; ++j) {
                if (!this.sprites[this.selected][j].hidden && this.sprites[this.selected][j].delay <= 0) {
                    Animation.draw(this.animSet.children[this.selected].animation, canvas, this.sprites[this.selected][j].x, this.sprites[this.selected][j].y, 0, this.sprites[this.selected][j].frame, TextUtil.isNoValue(this.facing));
                }
            }
        }
    }

    final void release() {
        // sprites and animSet must still be set; afterwards both are null, so draw must not run
        // again.
        for (int j = 0; j < this.sprites.length; ++j) {
            this.sprites[j] = null;
        }

        this.sprites = null;
        MapLayer layer = this.animSet;
        int count = layer.children.length;

        for (byte k = 0; k < count; ++k) {
            if (layer.children[k].animation != null) {
                Animation.release(layer.children[k].animation);
            }
        }

        this.animSet = null;
    }

    static int getSkillScope(int id, GameScreen screen) {
        return SkillInfo.getSkillUseType(id);
    }

    /**
     * E.g. power 50 stays 50 at level 1 and becomes 50*14/10 = 70 at level 5.
     */
    static int getScaledSkillPower(int id, GameScreen screen, int level) {
        return SkillInfo.getSkillPower(id) * (level + 10 - 1) / 10;
    }

    static int getSkillAnimId(int id, GameScreen screen) {
        return SkillInfo.getSkillAnimId(id);
    }

    static String describeSkill(int id, GameScreen screen, int level) {
        SkillInfo info = new SkillInfo(screen);
        return info.buildSkillText(id, level);
    }

    static String getSkillLabel(int id, GameScreen screen) {
        return SkillInfo.getSkillName(id);
    }

    static int getUnitSkillCost(Fighter unit, int skillIndex, GameScreen screen) {
        // learnedSkills rows hold the skill id at 0 and its level at 1. Cost rises 15% per level,
        // e.g. cost 20 at level 3 gives 20*130/100 = 26.
        return SkillInfo.getSkillEnergyCost(unit.learnedSkills[skillIndex][0]) * (100 + 15 * (unit.learnedSkills[skillIndex][1] - 1)) / 100;
    }

    static int getSkillEffectType(int id, GameScreen screen) {
        return SkillInfo.getSkillEffectType(id);
    }

    static int getSkillEffectTurns(int id, GameScreen screen) {
        return SkillInfo.getSkillEffectTurns(id);
    }

    static int getSkillEffectRate(int id, GameScreen screen) {
        return SkillInfo.getSkillEffectRate(id);
    }

    /**
     * Returns the first match, or null when absent; getSkillTypeId, getSkillHits and
     * getSkillActiveRange dereference the result directly.
     */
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

    static int[] getSkillHits(int id) {
        return findSkillData(id).hits;
    }

    static int[] getSkillActiveRange(int id) {
        return findSkillData(id).activeRange;
    }

    GameScreen game;
    int skillId;
    int cursor;
    int selected;
    MapLayer animSet;
    CombatState[][] sprites;
    int facing;
    int state;
    int level;
    Fighter[] units;
}
