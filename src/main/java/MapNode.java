/**
 * A* search node of one map tile.
 */
public final class MapNode
{
	MapPathFinder owner;
	/**
	 * Tile coordinates are bytes, so they must stay within -128..127.
	 */
	byte x;
	byte y;
	int g;
	byte h;
	int f;
	MapNode parent;

	public MapNode(MapPathFinder owner, byte x, byte y)
	{
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.parent = null;
	}
}
