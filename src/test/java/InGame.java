import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** A new game on the first map with the game menu opened by the left soft key; script events run through the game's dispatcher. */
abstract class InGame extends GameHarness {
	static GameScreen game;

	static void newGameOnMap() throws Exception {
		startGame();
		waitForMenu();
		chooseMenuEntry(0);
		waitForScreen(77);
		press(-5);
		waitFor("the game screen", new Condition() {
			public boolean holds() {
				return canvas.screen instanceof GameScreen && GameScreen.screenId == 3;
			}
		}, 10000);
		game = GameScreen.instance;
		toMap();
	}

	/** Presses OK until the messages are gone and the map is back. */
	static void toMap() throws Exception {
		for (int i = 0; i < 10 && GameScreen.screenId != 2; i++) {
			press(-5);
		}
		waitForScreen(2);
	}

	/** The left soft key with the flag RIGHTOPEN sets (field "shaking"). */
	static void openGameMenu(int entry) throws Exception {
		set(game, "shaking", Boolean.TRUE);
		press(-6);
		waitForScreen(21);
		for (int i = 0; i < entry; i++) {
			press(-2);
		}
		press(-5);
	}

	/** One script command, parsed by ScriptParser and run by GameScreen.startEvent. */
	static void script(String command) throws Exception {
		Object event = call(new ScriptParser(game), "parseEvent", new Object[] { command, null });
		call(game, "startEvent", new Object[] { event });
		Thread.sleep(100);
	}

	static Object call(Object owner, String name, Object[] args) throws Exception {
		Method[] ms = owner.getClass().getDeclaredMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
				ms[i].setAccessible(true);
				return ms[i].invoke(owner, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
