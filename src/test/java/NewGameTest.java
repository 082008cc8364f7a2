import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 开始游戏: the intro scrolls, a key skips it, and a new game begins on the first map. */
public class NewGameTest extends GameHarness {
	@BeforeClass
	public static void newGame() throws Exception {
		startGame();
		waitForMenu();
		chooseMenuEntry(0);
		waitForScreen(77);
		String intro = (String) get(canvas.screen, "creditText");
		assertEquals(canvas.readText("/intro").substring(1), intro);
		press(-5);
		waitFor("the game screen", new Condition() {
			public boolean holds() {
				return canvas.screen instanceof GameScreen;
			}
		}, 10000);
		waitForScreen(2);
	}

	@Test
	public void newGameStartsOnTheFirstSceneOfInitTxt() throws Exception {
		GameScreen game = GameScreen.instance;
		assertEquals(1, game.currentGroup);
		assertEquals(160, GameScreen.hero.gridX);
		assertEquals(160, GameScreen.hero.gridY);
		assertTrue(game.allUnits.size() >= 1);
	}
}
