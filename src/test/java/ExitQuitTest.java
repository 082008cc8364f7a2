import static org.junit.Assert.*;

import org.junit.Test;

/** 退出: the two exit pages; the left key on the second quits and opens block 0's URL. */
public class ExitQuitTest extends GameHarness {
	@Test
	public void exitPagesQuitAndOpenBlock0Url() throws Exception {
		startGame();
		waitForMenu();
		chooseMenuEntry(6);
		waitForScreen(93);
		// On screen 93, -7 moves on to the second exit page, screen 115, which carries block 0's
		// URL.
		press(-7);
		waitForScreen(115);
		assertEquals(MainMenuScreen.urls[0], get(canvas.screen, "url"));
		press(-6);
		waitForQuit();
		// The URL only reaches the host after the quit, so it is polled for here rather than
		// asserted at once.
		waitFor("the URL request", new Condition() {
			public boolean holds() {
				return hostMessages.toString().indexOf(MainMenuScreen.urls[0]) >= 0;
			}
		}, 5000);
	}
}
