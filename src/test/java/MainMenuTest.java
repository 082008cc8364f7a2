import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest extends GameHarness {
	@BeforeClass
	public static void start() throws Exception {
		startGame();
	}

	@Test
	public void startShowsTheMainMenu() throws Exception {
		assertTrue(canvas.screen instanceof MainMenuScreen);
		waitForScreen(21);
		final MainMenuScreen menu = (MainMenuScreen) canvas.screen;
		waitFor("the menu to slide in", new Condition() {
			public boolean holds() throws Exception {
				return ((Integer) get(menu, "stage")).intValue() >= 5;
			}
		}, 20000);
		assertNotNull(Fighter.templates);
	}
}
