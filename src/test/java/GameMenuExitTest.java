import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game menu's 游戏设置 and 游戏帮助 reach the main menu's screens; 退出游戏 asks, then returns to the main menu. */
public class GameMenuExitTest extends InGame {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	@Test
	public void settingsHelpThenExitToTheMainMenu() throws Exception {
		openGameMenu(3);
		// Screens opened from the game menu back out first to the game menu, screen 21, then to
		// the map, screen 2.
		waitForScreen(80);
		press(-7);
		waitForScreen(21);
		press(-7);
		waitForScreen(2);
		openGameMenu(5);
		waitForScreen(78);
		press(-7);
		waitForScreen(21);
		press(-7);
		waitForScreen(2);
		openGameMenu(6);
		waitForScreen(8);
		assertEquals("是否确定退出游戏？", GameScreen.noticeText);
		Thread.sleep(300);
		// Confirming returns to the main menu instead of ending the MIDlet.
		press(-5);
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return canvas.screen instanceof MainMenuScreen;
			}
		}, 10000);
		waitForMenu();
	}
}
