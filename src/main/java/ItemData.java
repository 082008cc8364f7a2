public final class ItemData {
    int id;
    String name;
    int[] effectValues = null;
    String description = "";
    int price;
    int weight;
    boolean isEquippable;
    boolean isConsumable;
    int rarity;
    int minLevel = 0;
    int maxLevel = 0;
    int stackLimit = 0;
    int durability;
    SkillEffect effect = null;
    int slot = -1;
    int sortOrder = 0;
}
