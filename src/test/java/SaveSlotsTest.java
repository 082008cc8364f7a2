/*
 * Checks the save slots in one test. Loading the empty slot 2 stays in the slot list, and
 * overwriting slot 1 needs a yes answer. Event 91 writes slot index 2 only while lastUnit is null,
 * and loading slot 1 restores the money saved by the overwrite.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The slots: an empty one loads nothing, a filled one is overwritten only after yes, and SAVE_GAME_EVENT fills slot 3 outside battles. */
public class SaveSlotsTest extends SaveHarness {
	@BeforeClass
	public static void start() throws Exception {
		startGame();
		waitForMenu();
	}

	static void saveGameEvent() throws Exception {
		dispatch(new Battle(91));
	}

	@Test
	public void slots() throws Exception {
		loadFrom(2);
		Thread.sleep(500);
		assertEquals(113, GameScreen.screenId);
		assertTrue(canvas.screen instanceof MainMenuScreen);
		// An empty slot's name is the empty string, and loading it leaves the main menu's slot
		// list open.
		assertEquals("", GameScreen.saveNames[2]);
		press(-7);
		waitForMenu();

		startNewGame();
		GameScreen.money = 100;
		gameMenu("游戏存储");
		saveTo(1);
		String first = GameScreen.saveNames[1];
		assertTrue(first, first.startsWith("存档二:nb新手村en"));
		press(-5);
		waitForScreen(113);
		GameScreen.money = 300;
		press(-5);
		// Answering back keeps the old save; assertSame checks that the slot name is still the
		// same string object.
		answer(-7);
		assertEquals(113, GameScreen.screenId);
		assertSame(first, GameScreen.saveNames[1]);
		press(-5);
		answer(-5);
		waitForScreen(7);
		assertEquals("存储完毕!", message());
		press(-5);
		waitForScreen(113);
		press(-7);
		press(-7);
		waitForScreen(2);

		// With lastUnit set, the event leaves slot index 2 empty; once lastUnit is cleared, the
		// same event fills it.
		GameScreen.instance.lastUnit = (Fighter) GameScreen.instance.allUnits.elementAt(0);
		saveGameEvent();
		assertEquals("", GameScreen.saveNames[2]);
		GameScreen.instance.lastUnit = null;
		saveGameEvent();
		assertTrue(GameScreen.saveNames[2], GameScreen.saveNames[2].startsWith("存档三:nb新手村en  "));

		quitToMainMenu();
		loadFrom(1);
		waitFor("the saved game", new Condition() {
			public boolean holds() {
				return canvas.screen instanceof GameScreen && GameScreen.screenId == 7;
			}
		}, 10000);
		// A value of 300 proves that the load read the overwrite and not the first save, which
		// held 100.
		assertEquals(300, GameScreen.money);
		assertTrue(GameScreen.saveNames[2].startsWith("存档三:nb新手村en  "));
	}
}
