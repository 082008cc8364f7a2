/**
 * One tile graphic: a region of a tileset image and its flip flags.
 */
public final class TileObject
{
	short id;
	byte tilesetId;
	/**
	 * Source rectangle of this tile inside its tileset image.
	 */
	short srcX;
	short srcY;
	short width;
	short height;
	byte flagX;
	byte flagY;
}
