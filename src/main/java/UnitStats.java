/**
 * 战斗单位
 */
public final class UnitStats
{
	int[] activeRange;
	int[] traits;
	String name;
	int imageId;
	/**
	 * Six zero-filled slots each, allocated at construction, like the two-slot traits array.
	 */
	int[] attributes = new int[6];
	int[] basePoints = new int[6];


	public UnitStats() {
            traits = new int[2];
	}
	int weaponType;
	int cost;
}
