import java.lang.reflect.Field;

import java.util.Vector;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Starts GameMidlet in MicroEmulator (headless, RMS in memory) once per test JVM and gives keys through its Canvas. */
abstract class GameHarness {
	static AppContext canvas;
	/** What the host was asked to show, platformRequest URLs among them. */
	static final Vector hostMessages = new Vector();

	interface Condition {
		boolean holds() throws Exception;
	}

	static synchronized void startGame() throws Exception {
		if (canvas != null) {
			return;
		}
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
		host.setDaemon(true);
		host.start();
		waitFor("the canvas", new Condition() {
			public boolean holds() {
				return GameScreen.canvas != null;
			}
		}, 30000);
		canvas = GameScreen.canvas;
	}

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
				return ((Boolean) get(canvas, "exited")).booleanValue();
			}
		}, 5000);
	}

	static void waitForMenu() throws Exception {
		waitForScreen(21);
		waitFor("the menu to slide in", new Condition() {
			public boolean holds() throws Exception {
				return ((Integer) get(canvas.screen, "stage")).intValue() == 5;
			}
		}, 20000);
	}

	/** Moves the main-menu cursor to an entry (down wraps) and selects it. */
	static void chooseMenuEntry(int entry) throws Exception {
		while (((Integer) get(canvas.screen, "selectedIndex")).intValue() != entry) {
			press(-2);
		}
		press(-5);
	}

	static Object get(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}
}
