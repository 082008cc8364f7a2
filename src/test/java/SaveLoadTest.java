/*
 * Saves a changed game to slot 0, then starts and quits a fresh game to show that a new game does
 * not carry over those changes. It then loads slot 0 and compares each changed value. The changes
 * are written straight into the static fields and GameScreen.instance, then saved through the game
 * menu as a player would save. The bag() string taken before saving is the reference for the
 * loaded inventory.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 游戏存储 and 读取: a game in progress is saved, a new game started, and the save loaded back. */
public class SaveLoadTest extends SaveHarness {
	@BeforeClass
	public static void start() throws Exception {
		startGame();
		waitForMenu();
		startNewGame();
	}

	@Test
	public void aSavedGameLoadsBackAfterANewGame() throws Exception {
		GameScreen game = GameScreen.instance;
		long freshMoney = GameScreen.money;
		// Holding key -4 for 700 ms moves the hero right, so the saved position differs from the
		// starting x of 160.
		hold(-4, 700);
		int x = GameScreen.hero.posX, y = GameScreen.hero.posY;
		assertTrue(x > GameScreen.alignX(160));
		GameScreen.money = 4321;
		game.allUnits.addElement(game.createHero(1, 3, null));
		game.addItem(game.createItem(200));
		game.addItem(game.createItem(1000));
		Slot quest = new Slot(game, 1);
		quest.finished = true;
		game.mainQuests.addElement(quest);
		game.openedChestIds.addElement("7");
		String bag = bag();
		// The bag string shows item 200 in group 2 and item 1000 in group 10.
		assertTrue(bag, bag.indexOf("2:200x") != -1 && bag.indexOf("10:1000x") != -1);

		gameMenu("游戏存储");
		saveTo(0);
		assertEquals("存储完毕!", message());
		assertTrue(GameScreen.saveNames[0], GameScreen.saveNames[0].startsWith("存档一:nb新手村en"));

		quitToMainMenu();
		startNewGame();
		// A new game replaces GameScreen.instance, so game is read again after each start and
		// after the load.
		game = GameScreen.instance;
		assertEquals(freshMoney, GameScreen.money);
		assertEquals(1, game.allUnits.size());
		assertEquals(0, game.mainQuests.size());
		quitToMainMenu();

		loadFrom(0);
		waitFor("the saved scene", new Condition() {
			public boolean holds() {
				return canvas.screen instanceof GameScreen && GameScreen.screenId == 7;
			}
		}, 10000);
		assertEquals("读取完毕", message());
		game = GameScreen.instance;
		assertEquals(1, game.currentGroup);
		// The saved position is compared after alignX and alignY.
		assertEquals(GameScreen.alignX(x), GameScreen.hero.posX);
		assertEquals(GameScreen.alignY(y), GameScreen.hero.posY);
		assertEquals(4321, GameScreen.money);
		assertEquals(2, game.allUnits.size());
		Fighter second = (Fighter) game.allUnits.elementAt(1);
		assertEquals(1, second.templateIndex);
		assertEquals(3, second.level);
		// The added unit's first slot type must equal the weapon type of its template 1.
		assertEquals(Fighter.getWeaponType(1), second.slotTypes[0]);
		assertNotNull(((Fighter) game.allUnits.elementAt(0)).equipment[0]);
		assertEquals(bag, bag());
		assertEquals(1, game.mainQuests.size());
		assertEquals(1, ((Slot) game.mainQuests.elementAt(0)).id);
		assertTrue(((Slot) game.mainQuests.elementAt(0)).finished);
		assertTrue(game.openedChestIds.contains("7"));
		press(-5);
		waitForScreen(2);
	}
}
