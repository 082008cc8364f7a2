/*
 * Holds one item category's flags, image and item list, and looks up an item in that list by its
 * id.
 */
import javax.microedition.lcdui.Image;

/**
 * Item category, one per @itemType line of /option/itemType.txt.
 */
public final class ItemGroup
{
	int id;
	String name;
	String imgPath;
	Image image = null;
	ItemData[] details;
	boolean isU;
	boolean isE;
	boolean isW;
	boolean isDrop;
	boolean isShopShow;

	final ItemData getItem(int itemId)
	{
		if (this.details == null) {
			return null;
		}
		// Linear scan returning the first matching entry, skipping null slots; null if details is
		// null or no id matches.
		for (int i = 0; i < this.details.length; ++i) {
			if (this.details[i] != null && this.details[i].id == itemId) {
				return this.details[i];
			}
		}
		return null;
	}
}
