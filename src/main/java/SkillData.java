// SkillData 类:技能数据定义
public final class SkillData {
    public SkillData() {
    }

    int skillId;
    int type;
    int power;
    String description;
    String name;
    String script;
    int useType;
    int effectType;
    int energyCost;
    int effectRate;
    int effectTurns;
    int animId;
    boolean enabled;
    /**
     * Its length is shown as the hit-segment count when the skill's effectType is 0.
     */
    int[] hits;
    int[] activeRange;
}
