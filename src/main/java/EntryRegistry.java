/**
 * 实体注册表
 */
public final class EntryRegistry
{
	static RegistryEntry[] entries;

	public EntryRegistry(GameScreen screen)
	{
	}


	/**
	 * Linear scan returning the first entry whose id matches, or null if none does; entries must
	 * be assigned first.
	 */
	static RegistryEntry findEntry(int id)
	{
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].id == id)
			{
				return entries[i];
			}
		}
		return null;
	}
}
