/**
 * Reads skill records from the static skillTable through SkillPanel.findSkillData and builds a
 * skill's help text. skillTable must be filled before any call. For an unknown id, only
 * getSkillUseType returns 0; the other getters dereference null. buildSkillText appends the label,
 * the description, a scope line for use types 0 to 3, the level-scaled energy cost, the hit count
 * when effectType is 0, and then SkillEffect.describeEffectDetail for a temporary effect. The cost
 * scales as cost*(level+9)/10, so cost 20 at level 3 gives 24.
 */
public final class SkillInfo {
    public SkillInfo(GameScreen game) {
        this.game = game;
    }

    static int getSkillEffectType(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.effectType;
    }

    static int getSkillEnergyCost(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.energyCost;
    }

    static int getSkillEffectTurns(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.effectTurns;
    }

    static int getSkillAnimId(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.animId;
    }

    static int getSkillPower(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.power;
    }

    static int getSkillEffectRate(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.effectRate;
    }

    static String getSkillScript(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.script;
    }

    static int getSkillUseType(int id) {
        SkillData data;
        if ((data = SkillPanel.findSkillData(id)) == null) {
            return 0;
        } else {
            return data.useType;
        }
    }

    final String buildSkillText(int skillId, int level) {
        StringBuffer sb = new StringBuffer();
        sb.append("【r").append(SkillPanel.getSkillLabel(skillId, this.game)).append("e】n");
        SkillData data = SkillPanel.findSkillData(skillId);
        sb.append(data.description);
        sb.append("n");
        int energyCost = getSkillEnergyCost(skillId) * (level + 10 - 1) / 10;
        int scope = SkillPanel.getSkillScope(skillId, this.game);
        if (scope == 1) {
            sb.append("r全体攻击特技en");
        } else if (scope == 0) {
            sb.append("r单体攻击特技en");
        } else if (scope == 2) {
            sb.append("g单体恢复特技en");
        } else if (scope == 3) {
            sb.append("g全体恢复特技en");
        }

        sb.append("消耗内力r").append(energyCost).append("en");
        SkillEffect eff = new SkillEffect();
        eff.turns = data.effectTurns;
        eff.rate = data.effectRate;
        eff.effectType = data.effectType;
        eff.extra = data.animId;
        eff.power = data.power;
        if (eff.effectType == 0) {
            sb.append("r").append(SkillPanel.getSkillHits(skillId).length).append("e段攻击");
        }

        sb.append("n");
        sb.append(SkillEffect.describeEffectDetail(eff, level));
        return sb.toString();
    }

    static String getSkillName(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.name;
    }

    private GameScreen game;
    static SkillData[] skillTable = null;
}
