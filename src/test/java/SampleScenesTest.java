/*
 * Plays the shipped scenes from one new game by key presses, using the battle harness only to
 * shorten fights. The single test runs in a fixed order: the bandit fight and its one-time reward,
 * the sisters' dialogue that adds three units and two items, the walk to scene 2 and its teaching
 * battle, and finally learning a skill in the training grid. Each stage relies on the party, gold
 * and level left by the stage before it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped scenes, from a new game by keys: the bandit pays once; 铁亦柔 brings two more, a 力玉 and a 铁盔;
 * the 书生 of scene 2 starts the teaching battle, where 换人 has a reserve, and its win reaches level 5 for 修炼. */
public class SampleScenesTest extends MapHarness {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	/**
	 * Reads a named field of the game's battleController; the turn loop uses it for actor, phase
	 * and actorParty.
	 */
	static Object battle(String name) throws Exception {
		return get(game.battleController, name);
	}

	@Test
	public void everyJobIsReachedByPlay() throws Exception {
		walkTo(240, 196);
		press(-5);
		assertEquals("此路是我开！", GameScreen.dialogLines[0]);
		for (int i = 0; i < 5 && GameScreen.screenId == 3; i++) {
			press(-5);
		}
		BattleHarness.waitForMenuTurn();
		BattleHarness.setMonsterHp(1);
		long gold = GameScreen.money;
		BattleHarness.attackUntilOver();
		BattleHarness.closeMessagesToMap();
		assertTrue(GameScreen.money >= gold + 200);
		gold = GameScreen.money;
		int level = BattleHarness.leader().level;
		// Pressing OK again at the bandit's spot must leave the map open and change neither gold
		// nor the leader's level, so the reward is paid only once.
		press(-5);
		assertEquals("the bandit is gone", 2, GameScreen.screenId);
		assertEquals(gold, GameScreen.money);
		assertEquals(level, BattleHarness.leader().level);

		walk(-1, 160);
		walkTo(224, 164);
		press(-5);
		assertEquals("我们姐妹三人愿随你同行，这块力玉和铁盔也送给你。", GameScreen.dialogLines[0]);
		BattleHarness.closeMessagesToMap();
		assertEquals(4, game.allUnits.size());
		assertEquals(3, ((Actor2) game.followers.elementAt(0)).typeId);
		assertEquals(1, MapWalkTest.count(1100));
		assertTrue(MapWalkTest.count(699) > 0);
		// Key 55 must change the first follower's typeId from 3 to 5 within 300 ms.
		press(55);
		Thread.sleep(300);
		assertEquals(5, ((Actor2) game.followers.elementAt(0)).typeId);

		walkTo(272, 160);
		walkEastToSceneTwo();
		waitForScreen(3);
		toMap();
		walkTo(64, 136);
		press(-5);
		for (int i = 0; i < 30 && GameScreen.screenId != 88; i++) {
			press(-5);
		}
		ScriptedBattleTest.waitForDialogue("这是教学战斗，先学习攻击。");
		BattleHarness.setMonsterHp(5000);
		boolean taught = false, swapped = false;
		// One pass per battle turn until screen 7. On screen 88, OK pages the tutorial, and taught
		// is set once the line after the attack lesson appears. After that, the first turn of a
		// unit other than the leader uses command 2 to bring in a reserve. Otherwise, on command
		// screen 16, command 0 is chosen and confirmed.
		while (GameScreen.screenId != 7) {
			if (GameScreen.screenId == 88) {
				String[] lines = GameScreen.dialogLines;
				if (lines != null) {
					taught |= "很好，继续战斗吧！".equals(lines[0]);
					press(-5);
				}
			} else if (taught && !swapped && battle("actor") != BattleHarness.leader()) {
				BattleHarness.command(2);
				assertEquals(17, GameScreen.screenId);
				press(-5);
				assertEquals("如烟加入战斗", get(GameScreen.class, "hintText"));
				swapped = true;
				// Monster HP was raised to 5000 so the fight outlasts the swap; dropping it to 1
				// lets the next hits end the battle.
				BattleHarness.setMonsterHp(1);
			} else if (GameScreen.screenId == 16) {
				BattleHarness.command(0);
				press(-5);
				press(-5);
			}
			waitFor("a turn", new Condition() {
				public boolean holds() throws Exception {
					int s = GameScreen.screenId;
					// A turn is ready when the battle has ended (7), a dialogue is laid out on 88,
					// or screen 16 is back at phase 0 with actorParty true.
					return s == 7 || s == 88 && GameScreen.dialogLines != null || s == 16 && ((Integer) battle("phase")).intValue() == 0
							&& ((Boolean) battle("actorParty")).booleanValue();
				}
			}, 15000);
		}
		assertTrue(swapped);
		// Up to sixty OK presses close the victory messages back to the map.
		for (int i = 0; i < 60 && GameScreen.screenId != 2; i++) {
			press(-5);
		}
		assertTrue(BattleHarness.leader().level >= 5);

		InGame.openTrainingGrid();
		press(-2);
		press(-5);
		assertEquals("是否让 靖仇学习横扫千军?需要消耗5能力点数", GameScreen.noticeText);
		Thread.sleep(300);
		press(-5);
		assertEquals("学习成功", GameScreen.noticeText);
		assertTrue(Fighter.hasSkill(BattleHarness.leader(), 1));
	}
}
