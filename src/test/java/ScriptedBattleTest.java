/*
 * Starts two scripted fights by dispatching parsed event strings and plays them with the battle
 * harness. The first is a GOTO_EVENT block that leads into the bandit fight; the second is a
 * GOTO_FIGHT_EVENT with teach=true, whose tutorial steps interrupt the first turns on screen 88.
 * In each fight the monster's HP is set to 1 to end it quickly, then its closing dialogue is
 * checked and closed back to the map.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** GOTO_FIGHT_EVENT: the scripted fight of scene 1 runs its @win block; a teaching battle runs the steps of /maps/0bt. */
public class ScriptedBattleTest extends BattleHarness {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	@Test
	public void theBanditFightRunsItsWinBlock() throws Exception {
		dispatch(parse("@eid=GOTO_EVENT|@a=20"));
		assertEquals("此路是我开！", GameScreen.dialogLines[0]);
		// At most five OK presses close the bandit's opening dialogue on screen 3 before the fight
		// starts.
		for (int i = 0; i < 5 && GameScreen.screenId == 3; i++) {
			press(-5);
		}
		waitForMenuTurn();
		assertEquals(2, game.battleEnemies.size());
		assertEquals(5, ((Fighter) game.battleEnemies.elementAt(0)).templateIndex);
		setMonsterHp(1);
		long gold = GameScreen.money;
		attackUntilOver();
		// The @win block's dialogue opens screen 3 again; up to ten presses move through the
		// victory screens until it appears.
		for (int i = 0; i < 10 && GameScreen.screenId != 3; i++) {
			press(-5);
		}
		assertEquals("好汉饶命！", GameScreen.dialogLines[0]);
		closeMessagesToMap();
		assertTrue(GameScreen.money >= gold + 200);
	}

	@Test
	public void aTeachingBattleRunsTheTutorialSteps() throws Exception {
		dispatch(parse("@eid=GOTO_FIGHT_EVENT|@win=13|@lose=13|@mID=4|@level=1|@magic=|@attackID=0|@teach=true"));
		waitForScreen(88);
		waitForDialogue("这是教学战斗，先学习攻击。");
		press(-5);
		assertEquals("按确定键继续", game.message);
		press(-5);
		waitForMenuTurn();
		assertEquals("攻击", game.promptText);
		// Command 4 at the attack step must leave the command screen 16 open; command 0 then moves
		// the tutorial to its next line.
		command(4);
		assertEquals(16, GameScreen.screenId);
		command(0);
		press(-5);
		press(-5);
		waitForScreen(88);
		waitForDialogue("很好，继续战斗吧！");
		press(-5);
		waitForMenuTurn();
		setMonsterHp(1);
		attackUntilOver();
		for (int i = 0; i < 10 && GameScreen.screenId != 3; i++) {
			press(-5);
		}
		assertEquals("路上小心。", GameScreen.dialogLines[0]);
		closeMessagesToMap();
	}

	/** The tutorial's text: the screen switches to 88 before the text is laid out. */
	static void waitForDialogue(final String text) throws Exception {
		// Waits on the first dialogue line itself, because screenId changes to 88 before
		// dialogLines is filled.
		waitFor(text, new Condition() {
			public boolean holds() {
				String[] lines = GameScreen.dialogLines;
				return lines != null && text.equals(lines[0]);
			}
		}, 5000);
	}
}
