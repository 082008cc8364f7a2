/**
 * Final class, constructed from a GameScreen; it declares no fields or methods.
 */
public final class Loader
{
	public Loader(GameScreen game)
	{
	}
}
