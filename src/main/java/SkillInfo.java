public final class SkillInfo {
    public SkillInfo(GameScreen game) {
        this.game = game;
    }

    static int getSkillMaxLevel(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.maxLevel;
    }

    static int getSkillBaseDamage(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.baseDamage;
    }

    static int getSkillMpCost(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.mpCost;
    }

    static int getSkillHealPower(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.cooldown;
    }

    static int getSkillTarget(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.targetType;
    }

    static int getSkillRangeValue(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.range;
    }

    static String getSkillShortName(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.shortName;
    }

    static int getSkillFlag(int id) {
        SkillData data;
        if ((data = SkillPanel.findSkillData(id)) == null) {
            return 0;
        } else {
            return data.flags;
        }
    }

    final String buildSkillText(int skillId, int level) {
        StringBuffer sb = new StringBuffer();
        sb.append("【r").append(SkillPanel.getSkillLabel(skillId, this.game)).append("e】n");
        SkillData data = SkillPanel.findSkillData(skillId);
        sb.append(data.name);
        sb.append("n");
        int power = getSkillBaseDamage(skillId) * (level + 10 - 1) / 10;
        int scope = SkillPanel.getSkillRange(skillId, this.game);
        if (scope == 1) {
            sb.append("r全体攻击特技en");
        } else if (scope == 0) {
            sb.append("r单体攻击特技en");
        } else if (scope == 2) {
            sb.append("g单体恢复特技en");
        } else if (scope == 3) {
            sb.append("g全体恢复特技en");
        }

        sb.append("消耗内力r").append(power).append("en");
        SkillEffect eff = new SkillEffect();
        eff.turns = data.mpCost;
        eff.rate = data.range;
        eff.effectType = data.maxLevel;
        eff.extra = data.cooldown;
        eff.power = data.targetType;
        if (eff.effectType == 0) {
            sb.append("r").append(SkillPanel.getSkillCostList(skillId).length).append("e段攻击");
        }

        sb.append("n");
        sb.append(SkillEffect.describeEffectDetail(eff, level));
        return sb.toString();
    }

    static String getSkillDescription(int id) {
        SkillData skill = SkillPanel.findSkillData(id);
        return skill.description;
    }

    private GameScreen game;
    static SkillData[] skillTable = null;
}
