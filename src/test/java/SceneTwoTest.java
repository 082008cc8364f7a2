/*
 * Walks the hero east from a new game into scene 2 during class setup and closes the intro
 * dialogue. The tests then check the scene's width, where the intro's walker stopped, the view
 * centred on the hero, and the SMS event that runs its no-block.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The zone at the east edge of scene 1 changes to scene 2, whose intro pans, walks an NPC and speaks. */
public class SceneTwoTest extends MapHarness {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
		walkEastToSceneTwo();
		waitFor("the intro dialogue", new Condition() {
			public boolean holds() {
				return GameScreen.screenId == 3;
			}
		}, 8000);
		assertEquals("这里就是后山。", GameScreen.dialogLines[0]);
		toMap();
	}

	@Test
	public void theZoneTakesTheHeroToSceneTwoWhereTheIntroRanOnce() throws Exception {
		assertEquals(16, game.map.cols);
		Actor walker = null;
		for (int i = 0; i < game.mapActors.length; i++) {
			// Finds the actor with objectId 34 so the test can check the y where it stopped.
			if (game.mapActors[i].objectId == 34) {
				walker = game.mapActors[i];
			}
		}
		assertEquals(GameScreen.alignY(112), walker.posY);
		assertEquals(GameScreen.hero.posX, game.posX);
		assertEquals(GameScreen.hero.posY, game.posY);
		// Mark 1540 must be set after the intro has played.
		assertTrue(game.isMarked(1540));
	}

	@Test
	public void theSmsEventWithoutPaymentRunsItsNoBlock() throws Exception {
		walkTo(160, 136);
		press(-5);
		assertEquals(3, GameScreen.screenId);
		// SmsService.send returns the unset paid flag, false, so the event shows its no-block
		// line.
		assertEquals("没有开启后山。", GameScreen.dialogLines[0]);
		toMap();
	}
}
