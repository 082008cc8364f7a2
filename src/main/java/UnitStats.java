/**
 * 战斗单位
 */
public final class UnitStats
{
	int[] itemIds;
	int[] skillIds;
	String name;
	int id;
	int[] attributes = new int[6];
	int[] resistances = new int[6];


	public UnitStats() {
            skillIds = new int[2];
	}
	int level;
	int cost;
}
