import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 战斗: random encounters on scene 1 and the commands, win, loss and flight of a battle, all through keys. */
public class BattleTest extends GameHarness {
	static GameScreen game;

	@BeforeClass
	public static void newGame() throws Exception {
		startGame();
		waitForMenu();
		chooseMenuEntry(0);
		waitForScreen(77);
		press(-5);
		waitFor("the game screen", new Condition() {
			public boolean holds() {
				return canvas.screen instanceof GameScreen && GameScreen.screenId == 3;
			}
		}, 10000);
		while (GameScreen.screenId != 2) {
			press(-5);
		}
		game = GameScreen.instance;
	}

	static Fighter leader() {
		return (Fighter) game.allUnits.elementAt(0);
	}

	/** Walks left and right until a random battle starts, then waits for the leader's command menu. */
	static void encounter() throws Exception {
		for (int i = 0; GameScreen.screenId == 2; i++) {
			assertTrue("no encounter", i < 40);
			hold(i % 2 == 0 ? -4 : -3, 1000);
		}
		waitForMenuTurn();
	}

	static void waitForMenuTurn() throws Exception {
		waitFor("the leader's turn", new Condition() {
			public boolean holds() throws Exception {
				return GameScreen.screenId == 16 && get(game.battleController, "actor") == leader()
						&& ((Integer) get(game.battleController, "phase")).intValue() == 0;
			}
		}, 15000);
	}

	static int monsterHp() {
		int hp = 0;
		for (int i = 0; i < game.allies.length; i++) {
			if (game.allies[i] != null) {
				hp += game.allies[i].hp;
			}
		}
		return hp;
	}

	/** Takes an entry of the command menu (攻击 特技 换人 物品 逃跑). */
	static void command(int entry) throws Exception {
		while (((Integer) get(game.battleController, "menuIndex")).intValue() != entry) {
			press(-2);
		}
		press(-5);
	}

	static void attackUntilOver() throws Exception {
		while (GameScreen.screenId == 16) {
			command(0);
			press(-5);
			press(-5);
			waitFor("the next turn", new Condition() {
				public boolean holds() throws Exception {
					int s = GameScreen.screenId;
					return s == 7 || (s == 16 && get(game.battleController, "actor") == leader()
							&& ((Integer) get(game.battleController, "phase")).intValue() == 0);
				}
			}, 15000);
		}
	}

	static void closeMessagesToMap() throws Exception {
		for (int i = 0; i < 20 && GameScreen.screenId != 2; i++) {
			press(-5);
		}
		assertEquals(2, GameScreen.screenId);
	}

	@Test
	public void walkingStartsABattleWithTheScenesMonstersAndAnAttackHurtsOne() throws Exception {
		encounter();
		for (int i = 0; i < game.allies.length; i++) {
			assertTrue(game.allies[i] == null || game.allies[i].templateIndex == 4 || game.allies[i].templateIndex == 5);
		}
		int hp = monsterHp();
		for (int i = 0; i < 3 && monsterHp() == hp; i++) {
			command(0);
			assertEquals(18, GameScreen.screenId);
			press(-5);
			assertEquals(108, GameScreen.screenId);
			press(-5);
			waitForMenuTurn();
		}
		assertTrue(monsterHp() < hp);
		fleeToMap();
	}

	static void fleeToMap() throws Exception {
		while (GameScreen.screenId != 2) {
			command(4);
			waitFor("the flight", new Condition() {
				public boolean holds() throws Exception {
					return GameScreen.screenId == 2 || GameScreen.screenId == 16 && get(game.battleController, "actor") == leader()
							&& ((Integer) get(game.battleController, "phase")).intValue() == 0;
				}
			}, 15000);
		}
	}

	@Test
	public void fleeingEndsTheBattleWithoutReward() throws Exception {
		leader().hp = leader().maxHp;
		encounter();
		long gold = GameScreen.lastTime;
		fleeToMap();
		assertEquals(gold, GameScreen.lastTime);
		assertNull(game.battleController);
	}

	@Test
	public void aSkillCostsMpAndAPotionHeals() throws Exception {
		Fighter f = leader();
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
		f.hp = 10;
		int potions = GameScreen.getSlot(0).size();
		command(3);
		assertEquals(74, GameScreen.screenId);
		for (int i = 0; i < 6 && GameScreen.screenId == 74; i++) {
			press(-5);
		}
		System.out.println("ITEM screen " + GameScreen.screenId);
		press(-5);
		assertTrue(f.hp > 10);
		fleeToMap();
	}

	@Test
	public void aWonBattleGivesGoldExperienceAndALevelUp() throws Exception {
		Fighter f = leader();
		encounter();
		f.cooldown = f.nextCooldown - 1;
		f.hp = f.maxHp / 2;
		for (int i = 0; i < game.allies.length; i++) {
			if (game.allies[i] != null) {
				game.allies[i].hp = 1;
			}
		}
		int reward = 0;
		for (int i = 0; i < game.active.size(); i++) {
			reward += ((Fighter) game.active.elementAt(i)).attackRange;
		}
		long gold = GameScreen.lastTime;
		int level = f.turn;
		attackUntilOver();
		assertEquals(gold + reward * GameScreen.gameSpeed, GameScreen.lastTime);
		assertEquals(level + 1, f.turn);
		assertEquals(f.maxHp, f.hp);
		assertEquals(f.energyPrev, f.energy);
		closeMessagesToMap();
	}

	@Test
	public void aLostBattleCostsATenthOfTheGoldAndLeavesTheLeaderATenthOfHisHp() throws Exception {
		Fighter f = leader();
		encounter();
		long gold = GameScreen.lastTime;
		f.hp = 1;
		attackUntilOver();
		assertEquals(gold - gold / 10, GameScreen.lastTime);
		closeMessagesToMap();
		assertTrue(f.visible);
		assertEquals(f.maxHp / 10, f.hp);
	}
}
