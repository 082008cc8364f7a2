/**
 * Holds an id with finished and completed flags. Static helpers look up Entry records in the
 * shared table by id, with getIds returning the ids in table order.
 */
public final class Slot
{
	int id = -1;
	boolean finished = false;
	boolean completed = false;
	static Entry[] table = null;
	
	public Slot(GameScreen game, int id)
	{
		this.id = id;
		this.finished = false;
		this.completed = false;
	}

	static String getName(int id, GameScreen game)
	{
		new Loader(game);
		return find(id).name;
	}
	
	static int getReputation(int id, GameScreen game)
	{
		new Loader(game);
		return find(id).reputation;
	}
	
	/**
	 * Linear scan returning the first matching entry, or null when no entry has that id.
	 */
	static Entry find(int id)
	{
		for (int i = 0; i < table.length; i++)
		{
			if (table[i].id == id)
			{
				return table[i];
			}
		}
		return null;
	}
	
	static int[] getIds()
	{
		int[] ids = new int[table.length];
		for (int i = 0; i < table.length; i++)
		{
			ids[i] = table[i].id;
		}
		return ids;
	}
}
