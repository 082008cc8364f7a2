// SkillData 类:技能数据定义
public final class SkillData {
    public SkillData() {
    }

    int skillId;
    int type;
    int targetType;
    String name;
    String description;
    String shortName;
    int flags;
    int maxLevel;
    int baseDamage;
    int range;
    int mpCost;
    int cooldown;
    boolean passive;
    int[] levelCosts;
    int[] levelValues;
}
