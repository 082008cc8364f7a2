/**
 * Plain mutable record of one item's stat values, price, display colour, forge limit and optional
 * effect; addedMagic starts at -1.
 */
public final class ItemData {
    int id;
    String name;
    int[] effectValues = null;
    String description = "";
    int useCount;
    int price;
    boolean isShown;
    boolean isStone;
    int imageId;
    int red = 0;
    int green = 0;
    int blue = 0;
    int forgeLimit;
    SkillEffect effect = null;
    int addedMagic = -1;
    int levelLimit = 0;
}
