import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.Vector;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Starts GameMidlet in MicroEmulator (headless, RMS in memory) once per test JVM and gives keys through its Canvas. */
abstract class GameHarness {
	/**
	 * Set once by startGame. Non-null means the emulator is already running in this JVM.
	 */
	static AppContext canvas;
	/**
	 * Set by startNewGame, and null until a game has been started.
	 */
	static GameScreen game;
	/** What the host was asked to show, platformRequest URLs among them. */
	static final Vector hostMessages = new Vector();

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Synchronized, and returns early once started, so every test class can call it while the
	 * emulator starts only once per JVM.
	 */
	static synchronized void startGame() throws Exception {
		if (canvas != null) {
			return;
		}
		// The listener is added before the host thread starts, so messages sent during start-up
		// are recorded too.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				hostMessages.addElement(text);
			}
		});
		Thread host = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" });
			}
		});
		// Daemon, so the emulator thread never keeps the test JVM alive after the tests end.
		host.setDaemon(true);
		host.start();
		// Allows up to 30 s for the MIDlet to load and publish its canvas.
		waitFor("the canvas", new Condition() {
			public boolean holds() {
				return GameScreen.canvas != null;
			}
		}, 30000);
		canvas = GameScreen.canvas;
	}

	/**
	 * Polls every 20 ms. On timeout the error names the current screen and the first dialogue
	 * line, if any.
	 */
	static void waitFor(String what, Condition c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + ", screen " + GameScreen.screenId + (GameScreen.dialogLines != null ? " " + GameScreen.dialogLines[0] : ""));
			}
			Thread.sleep(20);
		}
	}

	static void waitForScreen(final int id) throws Exception {
		waitFor("screen " + id, new Condition() {
			public boolean holds() {
				return GameScreen.screenId == id;
			}
		}, 15000);
	}

	/** One press and release of a raw key code, as the host delivers it. */
	static void press(int key) throws Exception {
		canvas.keyPressed(key);
		// Press and release are 110 ms apart, and the next key starts no sooner than 110 ms later.
		Thread.sleep(110);
		canvas.keyReleased(key);
		Thread.sleep(110);
	}

	/** A held key, released after the given time. */
	static void hold(int key, long millis) throws Exception {
		canvas.keyPressed(key);
		Thread.sleep(millis);
		canvas.keyReleased(key);
		Thread.sleep(110);
	}

	/** Waits until the MIDlet has asked the host to end it. */
	static void waitForQuit() throws Exception {
		waitFor("the MIDlet to quit", new Condition() {
			public boolean holds() throws Exception {
				// Read by reflection from the canvas's private field "exited".
				return ((Boolean) get(canvas, "exited")).booleanValue();
			}
		}, 5000);
	}

	static void waitForMenu() throws Exception {
		waitForScreen(21);
		waitFor("the menu to slide in", new Condition() {
			public boolean holds() throws Exception {
				// Waits up to 20 s for stage 5, which this harness takes as the menu being in
				// place.
				return ((Integer) get(canvas.screen, "stage")).intValue() == 5;
			}
		}, 20000);
	}

	/** Moves the main-menu cursor to an entry (down wraps) and selects it. */
	static void chooseMenuEntry(int entry) throws Exception {
		// The loop has no limit and relies on down wrapping, so any entry is reached from any
		// start.
		while (((Integer) get(canvas.screen, "selectedIndex")).intValue() != entry) {
			press(-2);
		}
		press(-5);
	}

	/** 开始游戏 from the main menu: skips the intro and the first scene's opening until the map. */
	static void startNewGame() throws Exception {
		chooseMenuEntry(0);
		waitForScreen(77);
		press(-5);
		waitFor("the first dialogue", new Condition() {
			public boolean holds() {
				// The instance is read only once a GameScreen shows screen 3, so game is never
				// taken from a screen that is not yet the game.
				return canvas.screen instanceof GameScreen && GameScreen.screenId == 3;
			}
		}, 10000);
		game = GameScreen.instance;
		toMap();
	}

	static void newGameOnMap() throws Exception {
		startGame();
		waitForMenu();
		startNewGame();
	}

	/** OK until the script has finished and the map is back. */
	static void toMap() throws Exception {
		// At most 20 OKs, 200 ms apart, then up to 15 s more for screen 2.
		for (int i = 0; i < 20 && GameScreen.screenId != 2; i++) {
			press(-5);
			Thread.sleep(200);
		}
		waitForScreen(2);
	}

	/** One script line, parsed by ScriptParser. */
	static Battle parse(String line) throws Exception {
		// parseEvent is private and takes (line, Actor). Null is passed for the actor.
		Method m = ScriptParser.class.getDeclaredMethod("parseEvent", new Class[] { String.class, Actor.class });
		m.setAccessible(true);
		return (Battle) m.invoke(new ScriptParser(game), new Object[] { line, null });
	}

	/** Hands an event to GameScreen's own dispatcher, as a running block would. */
	static void dispatch(Battle event) throws Exception {
		// startEvent is private and runs on GameScreen.instance, so a game must already be
		// running.
		Method m = GameScreen.class.getDeclaredMethod("startEvent", new Class[] { Battle.class });
		m.setAccessible(true);
		m.invoke(GameScreen.instance, new Object[] { event });
	}

	static Object get(Object owner, String name) throws Exception {
		// Takes a Class for a static field or an object for an instance field. getDeclaredField
		// finds only fields declared on that exact class, not inherited ones.
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}
}
