import javax.microedition.lcdui.Image;

/**
 * Tileset image of a map.
 */
public final class TileType
{
	/**
	 * A byte id, so at most 256 distinct tilesets.
	 */
	byte id;
	String imagePath;
	Image image;
}
