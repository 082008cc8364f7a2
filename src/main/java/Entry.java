/**
 * Plain record pairing an id with a name, empty by default, and a reputation.
 */
public final class Entry
{
	int id;
	String name = "";
	int reputation;
}
