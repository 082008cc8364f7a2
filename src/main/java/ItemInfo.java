/**
 * --- 道具信息 ---
 * 道具ID、名称、描述、存储数量
 */
public final class ItemInfo
{
    int id;
    /**
     * Both strings start empty rather than null, while the ints start at zero.
     */
    String name = "";
    String headPath = "";
    int mapManId;
}
