import static org.junit.Assert.*;

/** A new game on scene 1, and the keys of a battle. */
abstract class BattleHarness extends GameHarness {
	static Fighter leader() {
		return (Fighter) game.allUnits.elementAt(0);
	}

	/** Walks down and up until a random battle starts, then waits for the leader's command menu. */
	static void encounter() throws Exception {
		// Screens 33 and 16 mean a battle has started; keys -2 and -1 are each held one second, at
		// most 40 times.
		for (int i = 0; GameScreen.screenId != 33 && GameScreen.screenId != 16; i++) {
			assertTrue("no encounter", i < 40);
			hold(i % 2 == 0 ? -2 : -1, 1000);
		}
		waitForMenuTurn();
	}

	static void waitForMenuTurn() throws Exception {
		waitFor("the leader's turn", new Condition() {
			public boolean holds() throws Exception {
				return leadersTurn();
			}
		}, 15000);
	}

	/** The leader's command menu is up; false while a battle is torn down (screen 16 with battleController already null). */
	static boolean leadersTurn() throws Exception {
		Object battle = game.battleController;
		// Phase 0 with the leader as actor is the leader's command menu.
		return GameScreen.screenId == 16 && battle != null && get(battle, "actor") == leader()
				&& ((Integer) get(battle, "phase")).intValue() == 0;
	}

	static int monsterHp() {
		int hp = 0;
		for (int i = 0; i < game.monsterSlots.length; i++) {
			if (game.monsterSlots[i] != null) {
				hp += game.monsterSlots[i].hp;
			}
		}
		return hp;
	}

	/** Sets the hp of every monster on the field (game.monsterSlots holds the monsters). */
	static void setMonsterHp(int hp) {
		for (int i = 0; i < game.monsterSlots.length; i++) {
			if (game.monsterSlots[i] != null) {
				game.monsterSlots[i].hp = hp;
			}
		}
	}

	/** Takes an entry of the command menu (攻击 特技 换人 物品 逃跑). */
	static void command(int entry) throws Exception {
		// Steps with key -2 until menuIndex reaches the entry, then confirms with -5.
		while (((Integer) get(game.battleController, "menuIndex")).intValue() != entry) {
			press(-2);
		}
		press(-5);
	}

	static void attackUntilOver() throws Exception {
		while (GameScreen.screenId == 16) {
			command(0);
			// Two confirms: one picks the target, one carries out the attack.
			press(-5);
			press(-5);
			waitFor("the next turn", new Condition() {
				public boolean holds() throws Exception {
					// Screen 7 ends the battle, won or lost.
					return GameScreen.screenId == 7 || leadersTurn();
				}
			}, 15000);
		}
	}

	static void closeMessagesToMap() throws Exception {
		// At most 20 confirms to close the result messages.
		for (int i = 0; i < 20 && GameScreen.screenId != 2; i++) {
			press(-5);
		}
		assertEquals(2, GameScreen.screenId);
	}

	static void fleeToMap() throws Exception {
		while (GameScreen.screenId != 2) {
			// a failed flight (40%) lets the monsters strike: the leader outlives it, so the battle is not lost
			leader().hp = leader().maxHp;
			command(4);
			waitFor("the flight", new Condition() {
				public boolean holds() throws Exception {
					return GameScreen.screenId == 2 || leadersTurn();
				}
			}, 15000);
		}
	}

}
