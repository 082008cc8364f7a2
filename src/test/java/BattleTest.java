/*
 * Drives random battles on scene 1 from one new game that all the tests share, using the
 * BattleHarness helpers to meet monsters, pick commands and leave. Each test starts on the map and
 * reaches the leader's command menu with encounter(). Each must end back on screen 2, through
 * fleeToMap or closeMessagesToMap, so the next test can walk again. Outcomes such as a level-up or
 * a defeat are forced by writing hp, exp and skills straight into the leader and the monsters.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 战斗: random encounters on scene 1 and the commands, win, loss and flight of a battle, all through keys. */
public class BattleTest extends BattleHarness {
	/**
	 * Runs once for the class, so skills, items and levels gained in one test stay for the tests
	 * after it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	/** The battle text of a used potion, once it shows. */
	static String potionText() throws Exception {
		// hintText is a static field of GameScreen read by reflection; it is polled because the
		// heal line can show up after the key press has returned.
		waitFor("the potion's text", new Condition() {
			public boolean holds() throws Exception {
				String text = (String) get(GameScreen.class, "hintText");
				return text != null && text.indexOf("体力恢复了") >= 0;
			}
		}, 10000);
		return (String) get(GameScreen.class, "hintText");
	}

	@Test
	public void walkingStartsABattleWithTheScenesMonstersAndAnAttackHurtsOne() throws Exception {
		encounter();
		for (int i = 0; i < game.monsterSlots.length; i++) {
			// An empty slot is null; a filled one must hold template 4 or 5, the monsters this
			// test expects on scene 1.
			assertTrue(game.monsterSlots[i] == null || game.monsterSlots[i].templateIndex == 4 || game.monsterSlots[i].templateIndex == 5);
		}
		int hp = monsterHp();
		// A single attack may leave the total unchanged, so up to three turns are tried, and the
		// loop stops as soon as the monsters' summed hp drops.
		for (int i = 0; i < 3 && monsterHp() == hp; i++) {
			command(0);
			// The attack command opens screen 18, OK moves to 108, and the second OK commits the
			// attack.
			assertEquals(18, GameScreen.screenId);
			press(-5);
			assertEquals(108, GameScreen.screenId);
			press(-5);
			waitForMenuTurn();
		}
		assertTrue(monsterHp() < hp);
		fleeToMap();
	}

	@Test
	public void fleeingEndsTheBattleWithoutReward() throws Exception {
		encounter();
		long gold = GameScreen.money;
		fleeToMap();
		assertEquals(gold, GameScreen.money);
		assertNull(game.battleController);
	}

	@Test
	public void aSkillCostsMpAndAPotionHealsAsMuchAsItsMessageSays() throws Exception {
		Fighter f = leader();
		// Gives the leader skill 0 at level 1 before the battle; the later check expects casting
		// it to cost 5 energy.
		Fighter.addSkill(f, 0, 1);
		encounter();
		int mp = f.energy;
		command(1);
		assertEquals(19, GameScreen.screenId);
		press(-5);
		press(-5);
		press(-5);
		waitForMenuTurn();
		assertEquals(mp - 5, f.energy);
		// With hp at 10 the potion has room to heal, so the gain shows as a positive difference.
		f.hp = 10;
		command(3);
		assertEquals(74, GameScreen.screenId);
		// The item list (74) can take several OKs before the target screen 18; the cap of 6 stops
		// a screen that never changes from looping forever.
		for (int i = 0; i < 6 && GameScreen.screenId == 74; i++) {
			press(-5);
		}
		assertEquals(18, GameScreen.screenId);
		press(-5);
		assertTrue(f.hp > 10);
		// The message must name exactly the hp gained, e.g. 10 rising to 75 must read 体力恢复了65.
		assertEquals(game.describeUnit(f, true) + "体力恢复了" + (f.hp - 10), potionText());
		fleeToMap();
	}

	@Test
	public void aPotionOfMpAndHpHealsTheHpItsMessageSaysOnce() throws Exception {
		// Grants item 6 through the script dispatcher; toMap then closes its notice so walking
		// keys reach the map again.
		dispatch(parse("@eid=GET_ITEM_EVENT|@itemID=6"));
		toMap();
		Fighter f = leader();
		encounter();
		f.hp = 10;
		command(3);
		press(-5);
		// The cursor starts at place 0 and each down press moves one place, so this stops with the
		// cursor on item 6.
		for (int i = 0; ((ItemCache) GameScreen.inventoryGroups[0].elementAt(i)).itemId != 6; i++) {
			press(-2);
		}
		for (int i = 0; i < 6 && GameScreen.screenId == 74; i++) {
			press(-5);
		}
		assertEquals(18, GameScreen.screenId);
		press(-5);
		String text = potionText();
		assertTrue(text, text.endsWith("体力恢复了" + (f.hp - 10)));
		// Item 6 heals maxHp/10*2 + 50 a single time, e.g. maxHp 200 gives 10 + 40 + 50 = 100; a
		// second application would leave more.
		assertEquals(10 + (f.maxHp / 10 << 1) + 50, f.hp);
		fleeToMap();
	}

	@Test
	public void aWonBattleGivesGoldExperienceAndALevelUp() throws Exception {
		Fighter f = leader();
		encounter();
		// One point short of nextExp makes any experience reward a level-up, and half hp lets the
		// test see the refill to maxHp after it.
		f.exp = f.nextExp - 1;
		f.hp = f.maxHp / 2;
		// Monsters at 1 hp fall to the first hit, so attackUntilOver ends in a win.
		setMonsterHp(1);
		int reward = 0;
		// The expected gold is the sum of every enemy's goldReward, multiplied below by
		// goldMultiplier, e.g. rewards of 10 and 20 with a multiplier of 2 add 60.
		for (int i = 0; i < game.battleEnemies.size(); i++) {
			reward += ((Fighter) game.battleEnemies.elementAt(i)).goldReward;
		}
		long gold = GameScreen.money;
		int level = f.level;
		attackUntilOver();
		assertEquals(gold + reward * GameScreen.goldMultiplier, GameScreen.money);
		assertTrue(f.level > level);
		assertEquals(f.maxHp, f.hp);
		assertEquals(f.maxEnergy, f.energy);
		closeMessagesToMap();
	}

	@Test
	public void aLostBattleCostsATenthOfTheGoldAndLeavesTheLeaderATenthOfHisHp() throws Exception {
		Fighter f = leader();
		encounter();
		long gold = GameScreen.money;
		// At 1 hp the leader falls to the monsters' first strike; attackUntilOver returns once
		// screen 16 is left.
		f.hp = 1;
		attackUntilOver();
		// A loss takes a tenth of the gold, rounded down: 1234 becomes 1234 - 123 = 1111.
		assertEquals(gold - gold / 10, GameScreen.money);
		closeMessagesToMap();
		assertTrue(f.alive);
		// The defeated leader is alive again with maxHp/10, e.g. 15 of 150.
		assertEquals(f.maxHp / 10, f.hp);
	}
}
