/*
 * Starts a game from the main menu's first entry and checks that the intro screen holds /intro
 * without its first character. It then skips the intro with OK, waits for the game screen, and
 * checks the starting scene, the hero's aligned position and the opening dialogue.
 */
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
		assertEquals(canvas.readText("/intro").substring(1), get(canvas.screen, "creditText"));
		press(-5);
		waitFor("the game screen", new Condition() {
			public boolean holds() {
				return canvas.screen instanceof GameScreen && GameScreen.screenId == 3;
			}
		}, 10000);
	}

	@Test
	public void newGameStartsOnTheFirstSceneOfInitTxtWithItsIntroDialogue() throws Exception {
		GameScreen game = GameScreen.instance;
		assertEquals(1, game.currentGroup);
		assertEquals(GameScreen.alignX(160), GameScreen.hero.posX);
		assertEquals(GameScreen.alignY(160), GameScreen.hero.posY);
		assertEquals(1, game.allUnits.size());
		assertEquals("这里是新手村，先去找村长吧。", GameScreen.dialogLines[0]);
		// Up to ten OK presses page through the dialogue until the map screen 2 returns; the
		// assert fails if it never does.
		for (int i = 0; i < 10 && GameScreen.screenId != 2; i++) {
			press(-5);
		}
		assertEquals(2, GameScreen.screenId);
	}
}
