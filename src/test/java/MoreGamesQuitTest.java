import static org.junit.Assert.*;

import org.junit.Test;

/** 更多游戏: its key asks the platform to open block 2's URL and quits. */
public class MoreGamesQuitTest extends GameHarness {
	@Test
	public void rightKeyOpensTheUrlAndQuits() throws Exception {
		startGame();
		waitForMenu();
		chooseMenuEntry(2);
		waitForScreen(116);
		press(-7);
		waitForQuit();
		// The URL request is polled for up to 5000 ms after the quit instead of being asserted at
		// once.
		waitFor("the URL request", new Condition() {
			public boolean holds() {
				return hostMessages.toString().indexOf(MainMenuScreen.urls[2]) >= 0;
			}
		}, 5000);
	}
}
