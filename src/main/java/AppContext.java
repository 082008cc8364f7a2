/*
 * Runs the game thread on a canvas. The constructor wires the shared GameScreen statics, enters
 * the main menu and starts run, which loads every option table once and then calls tick about
 * every 50 ms until running is cleared. Key events arrive on the UI thread, are queued under the
 * keyEvents lock, and are replayed at the start of tick before the current screen updates and
 * paints. State requests that screens leave in state are acted on only after the paint has been
 * serviced. destroy and finishExit share a lock-guarded flag so that notifyDestroyed runs at most
 * once.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: runs the game loop, forwards keys to the current screen,
 * paints it, switches between the main menu and the game, and reads the text
 * resources.
 */
public class AppContext extends Canvas implements Runnable {
	/**
	 * tick acts on STATE_NEW_GAME through startGame and on STATE_SWITCH through applyNextScreen;
	 * STATE_RUNNING means no request is pending.
	 */
	static final int STATE_RUNNING = -1;
	static final int STATE_NEW_GAME = 0;
	static final int STATE_SWITCH = 1;
	static final int STATE_LOAD_GAME = 10;
	/**
	 * Frame budget of 50 ms, about 20 ticks per second.
	 */
	private static final long FRAME_MILLIS = 50L;

	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static boolean debug = false;
	static int markerX = -100;
	static int markerY = -100;
	static int scrollX = 0;
	static String title = "";
	static String storePrefix = "Program";

	GameMidlet midlet;
	Screen screen;
	int state = STATE_RUNNING;
	int nextScreen = 21;
	int loadingTicks = 0;
	int tickLimit = 20;
	int killCount;
	int turnCount;
	int goldCount;
	int deathCount;

	private Thread loop;
	/**
	 * Marked volatile because destroy and shutdown clear it from outside the loop thread.
	 */
	private volatile boolean running = false;
	private volatile boolean exitRequested = false;
	private boolean exited = false;
	private final Object lock = new Object();
	/**
	 * Each entry is {keyCode, 1 for press or 0 for release}; deferredReleases holds releases
	 * postponed to the next tick.
	 */
	private final Vector keyEvents = new Vector();
	private final Vector deferredReleases = new Vector();

	AppContext(GameMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		GameScreen.canvas = this;
		GameScreen.sound = new SoundManager();
		GameScreen.screenId = 0;
		this.screen = MainMenuScreen.getInstance(this);
		this.screen.onEnter();
		running = true;
		loop = new Thread(this);
		loop.start();
	}

	public void run() {
		try {
			// A failure while loading options is only printed, and the loop still starts.
			loadOptions();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		while (running) {
			long start = System.currentTimeMillis();
			try {
				tick();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Sleeps whatever is left of the 50 ms budget, with a minimum of 1 ms; a tick that
			// took 70 ms sleeps 1 ms.
			long wait = FRAME_MILLIS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1L ? wait : 1L);
			} catch (InterruptedException e) {
			}
		}
		// The loop also ends through shutdown, but only a destroy request leads to finishExit from
		// here.
		if (exitRequested) {
			finishExit();
		}
	}

	private void loadOptions() {
		OptionLoader loader = new OptionLoader(this);
		loader.loadMapMan();
		loader.loadMan();
		OptionLoader.loadTask(this);
		OptionLoader.loadItemType(this);
		OptionLoader.loadMonster(this);
		OptionLoader.loadMonsterImg(this);
		OptionLoader.loadMapValue(this);
		OptionLoader.loadHintTxt(this);
		OptionLoader.loadExitUrl(this);
		OptionLoader.loadMagic(this);
		GameScreen.loadImages();
		GameScreen.loadStaticImages();
	}

	private void tick() {
		dispatchKeys();
		// A key handler may have stopped the loop, in which case the screen is neither updated nor
		// painted.
		if (!running) {
			return;
		}
		Screen current = screen;
		if (current != null) {
			current.update();
		}
		repaint();
		// serviceRepaints makes the paint finish before startGame or applyNextScreen swaps the
		// screen.
		serviceRepaints();
		if (state == STATE_NEW_GAME) {
			startGame();
		} else if (state == STATE_SWITCH) {
			applyNextScreen();
		}
	}

	private void dispatchKeys() {
		int[][] events;
		synchronized (keyEvents) {
			// Releases deferred from the previous tick are placed first, so they reach the screen
			// before newer events.
			int pending = deferredReleases.size();
			events = new int[pending + keyEvents.size()][];
			for (int i = 0; i < pending; i++) {
				events[i] = (int[]) deferredReleases.elementAt(i);
			}
			for (int i = pending; i < events.length; i++) {
				events[i] = (int[]) keyEvents.elementAt(i - pending);
			}
			deferredReleases.removeAllElements();
			keyEvents.removeAllElements();
		}
		Vector pressedNow = new Vector();
		for (int i = 0; i < events.length && running; i++) {
			Screen current = screen;
			if (current == null) {
				return;
			}
			int code = events[i][0];
			Integer key = new Integer(code);
			// When a press and a release of the same key fall in one batch, the release is held
			// for the next tick. For example, the batch [press 5, release 5] delivers the press
			// now and the release next tick, so the screen sees the key down for at least one
			// update.
			if (events[i][1] == 1) {
				pressedNow.addElement(key);
				current.onKeyPressed(code);
			} else if (pressedNow.contains(key)) {
				synchronized (keyEvents) {
					deferredReleases.addElement(events[i]);
				}
			} else {
				current.onKeyReleased(code);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		synchronized (keyEvents) {
			keyEvents.addElement(new int[] { keyCode, 1 });
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (keyEvents) {
			keyEvents.addElement(new int[] { keyCode, 0 });
		}
	}

	/**
	 * A touch only records its point in markerX and markerY.
	 */
	protected void pointerPressed(int x, int y) {
		markerX = x;
		markerY = y;
	}

	protected void paint(Graphics g) {
		g.setFont(font);
		Screen current = screen;
		// The screen stays black while a new game is pending.
		if (current == null || state == STATE_NEW_GAME) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			return;
		}
		try {
			current.render(g);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	final void startGame() {
		// Loading a save skips the game screen's onEnter.
		boolean loadingSave = state == STATE_LOAD_GAME;
		state = STATE_RUNNING;
		GameScreen game = GameScreen.getInstance(this);
		Screen previous = screen;
		if (previous != game) {
			if (previous != null) {
				previous.onExit();
			}
			screen = game;
		}
		if (!loadingSave) {
			game.onEnter();
		}
	}

	final void applyNextScreen() {
		int target = nextScreen;
		state = STATE_RUNNING;
		// From the main menu only the screen id changes. Anywhere else, the current screen exits,
		// the music switches to the title track and the menu is re-entered.
		if (screen instanceof MainMenuScreen) {
			GameScreen.screenId = target;
			return;
		}
		if (screen != null && GameScreen.instance != null) {
			screen.onExit();
		}
		SoundManager.stop(GameScreen.volume);
		GameScreen.sound.play(SoundManager.TRACK_TITLE);
		GameScreen.screenId = 0;
		MainMenuScreen menu = MainMenuScreen.getInstance(this);
		screen = menu;
		menu.onEnter();
	}

	final String readText(String path) {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Reads until read returns 0 or less, then decodes the bytes as UTF-8; a missing
			// resource or an IOException gives null.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	final void destroy() {
		exitRequested = true;
		running = false;
		Thread t = loop;
		// When called on the loop thread itself, exit is left to run after the loop ends;
		// otherwise it happens at once.
		if (t == null || !t.isAlive() || Thread.currentThread() != t) {
			finishExit();
		}
	}

	private void finishExit() {
		// The check-and-set under the lock lets only the first caller mute sound and notify the
		// midlet.
		synchronized (lock) {
			if (exited) {
				return;
			}
			exited = true;
		}
		SoundManager.mute();
		midlet.notifyDestroyed();
	}

	/**
	 * Setting exited stops finishExit from ever calling notifyDestroyed, so this halts the loop
	 * and clears the screen without ending the midlet.
	 */
	final void shutdown() {
		synchronized (lock) {
			exited = true;
		}
		running = false;
		SoundManager.mute();
		screen = null;
	}
}
