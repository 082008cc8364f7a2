import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Starts GameMidlet in MicroEmulator (headless, RMS in memory) once per test JVM and gives keys through its Canvas. */
abstract class GameHarness {
	static AppContext canvas;

	interface Condition {
		boolean holds() throws Exception;
	}

	static synchronized void startGame() throws Exception {
		if (canvas != null) {
			return;
		}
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
				throw new AssertionError("timed out waiting for " + what);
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

	static Object get(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}
}
