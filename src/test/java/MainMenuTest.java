/*
 * Checks each main-menu entry in one emulator session, with the menu screen captured once. Every
 * test must end back on screen 21, which @Before waits for, so a test that ends elsewhere makes
 * the next one time out.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu: each entry as a player uses it. */
public class MainMenuTest extends GameHarness {
	static MainMenuScreen menu;

	@BeforeClass
	public static void start() throws Exception {
		startGame();
		waitForMenu();
		menu = (MainMenuScreen) canvas.screen;
	}

	@Before
	public void backAtTheMenu() throws Exception {
		waitForScreen(21);
	}

	@Test
	public void startShowsTheMainMenuWithItsTables() {
		assertTrue(canvas.screen instanceof MainMenuScreen);
		assertTrue(Fighter.templates.length > 0);
		assertNotNull(MainMenuScreen.bodyTexts);
	}

	@Test
	public void menuCursorWrapsAround() throws Exception {
		// The cursor is first brought to the top; up (-1) from 0 wraps to the last entry 6, and
		// down from 6 wraps back to 0.
		while (((Integer) get(menu, "selectedIndex")).intValue() != 0) {
			press(-2);
		}
		press(-1);
		assertEquals(6, ((Integer) get(menu, "selectedIndex")).intValue());
		press(-2);
		assertEquals(0, ((Integer) get(menu, "selectedIndex")).intValue());
	}

	@Test
	public void loadShowsThreeEmptySlotsAndBackReturns() throws Exception {
		chooseMenuEntry(1);
		waitForScreen(113);
		for (int i = 0; i < 3; i++) {
			// The record store is in memory, so no slot has a saved name.
			assertEquals("", GameScreen.saveNames[i]);
		}
		press(-2);
		assertEquals(1, GameScreen.saveSlot);
		// OK on an empty slot leaves the load screen (113) in place.
		press(-5);
		assertEquals(113, GameScreen.screenId);
		press(-7);
		waitForScreen(21);
	}

	@Test
	public void settingsChangeTheVolumeInStepsOf20Within0To100() throws Exception {
		chooseMenuEntry(3);
		waitForScreen(80);
		// From a known 60, one raise gives 80, two more stop at 100, and six lowers stop at 0
		// where they would reach -20.
		GameScreen.volume = 60;
		press(-4);
		assertEquals(80, GameScreen.volume);
		press(-4);
		press(-4);
		assertEquals(100, GameScreen.volume);
		for (int i = 0; i < 6; i++) {
			press(-3);
		}
		assertEquals(0, GameScreen.volume);
		press(-7);
		waitForScreen(21);
	}

	@Test
	public void helpShowsTheHelpTextAndScrolls() throws Exception {
		chooseMenuEntry(4);
		waitForScreen(78);
		// The notice holds the /help text without its first character, which substring(1) drops
		// before comparing.
		String help = canvas.readText("/help").substring(1);
		assertEquals(help, GameScreen.noticeText);
		waitFor("the help pages", new Condition() {
			public boolean holds() {
				return MainMenuScreen.pageLines != null;
			}
		}, 5000);
		int before = MainMenuScreen.scrollOffset;
		press(-2);
		// Down moves the offset by one only when there is more than one page; with a single page
		// it stays 0.
		assertEquals(MainMenuScreen.pageLines.length > 1 ? before + 1 : 0, MainMenuScreen.scrollOffset);
		press(-5);
		waitForScreen(21);
	}

	@Test
	public void aboutShowsTheAboutLineOfTt() throws Exception {
		chooseMenuEntry(5);
		waitForScreen(79);
		// The about notice must equal the value that follows @about= in /tt.
		assertTrue(canvas.readText("/tt").indexOf("@about=" + GameScreen.noticeText) >= 0);
		press(-7);
		waitForScreen(21);
	}

	@Test
	public void moreGamesShowsBlock2AndLeftKeyReturns() throws Exception {
		chooseMenuEntry(2);
		waitForScreen(116);
		// The screen holds block 2's URL, and the left soft key returns without the quit that the
		// exit pages perform.
		assertEquals(MainMenuScreen.urls[2], get(menu, "url"));
		assertTrue(MainMenuScreen.bodyTexts[2].startsWith("更多精彩游戏"));
		press(-6);
		waitForScreen(21);
	}

	@Test
	public void exitShowsTheExitPagesAndLeftKeyReturns() throws Exception {
		chooseMenuEntry(6);
		waitForScreen(93);
		assertEquals(MainMenuScreen.urls[1], get(menu, "url"));
		press(-6);
		waitForScreen(21);
	}
}
