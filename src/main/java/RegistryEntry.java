/**
 * 注册表项
 */
public final class RegistryEntry
{
	int id;
	String path;

	/**
	 * Starts null; nothing here loads it from path.
	 */
	Animation animation;
}
