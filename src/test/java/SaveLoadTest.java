import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** 游戏存储 and 读取: a game in progress is saved, a new game started, and the save loaded back. */
public class SaveLoadTest extends GameHarness {
	@BeforeClass
	public static void start() throws Exception {
		startGame();
		waitForMenu();
		newGame();
	}

	static void newGame() throws Exception {
		chooseMenuEntry(0);
		waitForScreen(77);
		press(-5);
		waitFor("the first scene", new Condition() {
			public boolean holds() {
				return canvas.screen instanceof GameScreen && GameScreen.screenId == 3;
			}
		}, 10000);
		while (GameScreen.screenId != 2) {
			press(-5);
		}
	}

	/** Opens the game menu from the map (left soft key) and chooses an entry. */
	static void gameMenu(String entry) throws Exception {
		GameScreen.instance.shaking = true;
		press(-6);
		waitForScreen(21);
		while (!((String[]) get(GameScreen.instance, "menuTexts"))[((Integer) get(GameScreen.instance, "cameraX2")).intValue()].equals(entry)) {
			press(-2);
		}
		press(-5);
	}

	/** Answers the yes/no notice once it has faded in: OK = yes, back = no. */
	static void answer(int key) throws Exception {
		waitForScreen(8);
		Thread.sleep(600);
		press(key);
	}

	/** In the slot list (screen 113) moves to a slot and saves there after the question. */
	static void saveTo(int slot) throws Exception {
		waitForScreen(113);
		while (GameScreen.saveSlot != slot) {
			press(-2);
		}
		press(-5);
		answer(-5);
		waitForScreen(7);
	}

	static void quitToMainMenu() throws Exception {
		while (GameScreen.screenId != 2) {
			press(-7);
		}
		gameMenu("退出游戏");
		answer(-5);
		waitForMenu();
	}

	/** 读取 in the main menu on a slot. */
	static void loadFrom(int slot) throws Exception {
		chooseMenuEntry(1);
		waitForScreen(113);
		while (GameScreen.saveSlot != slot) {
			press(-2);
		}
		press(-5);
	}

	static Object message() throws Exception {
		Thread.sleep(300);
		return get(GameScreen.class, "message2");
	}

	/** The bag by item group: "id x mapY" of each entry. */
	static String bag() {
		StringBuffer b = new StringBuffer();
		for (int g = 0; g < GameScreen.inventorySlots.length; g++) {
			for (int i = 0; i < GameScreen.inventorySlots[g].size(); i++) {
				ItemCache item = (ItemCache) GameScreen.inventorySlots[g].elementAt(i);
				b.append(g).append(':').append(item.mapX).append('x').append(item.mapY).append(' ');
			}
		}
		return b.toString();
	}

	@Test
	public void aSavedGameLoadsBackAfterANewGame() throws Exception {
		GameScreen game = GameScreen.instance;
		long freshMoney = GameScreen.lastTime;
		hold(-4, 700);
		int x = GameScreen.hero.gridX, y = GameScreen.hero.gridY;
		assertTrue(x > GameScreen.alignX(160));
		GameScreen.lastTime = 4321;
		game.allUnits.addElement(game.createHero(1, 3, null));
		game.addItem(game.newEntry(200));
		game.addItem(game.newEntry(1000));
		Slot quest = new Slot(game, 1);
		quest.unlocked = true;
		game.itemsList.addElement(quest);
		game.effectList.addElement("7");
		String bag = bag();
		assertTrue(bag, bag.indexOf("2:200x") != -1 && bag.indexOf("10:1000x") != -1);

		gameMenu("游戏存储");
		saveTo(0);
		assertEquals("存储完毕!", message());
		assertTrue(GameScreen.saveNames[0], GameScreen.saveNames[0].startsWith("存档一:nb新手村en"));

		quitToMainMenu();
		newGame();
		game = GameScreen.instance;
		assertEquals(freshMoney, GameScreen.lastTime);
		assertEquals(1, game.allUnits.size());
		assertEquals(0, game.itemsList.size());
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
		assertEquals(GameScreen.alignX(x), GameScreen.hero.gridX);
		assertEquals(GameScreen.alignY(y), GameScreen.hero.gridY);
		assertEquals(4321, GameScreen.lastTime);
		assertEquals(2, game.allUnits.size());
		Fighter second = (Fighter) game.allUnits.elementAt(1);
		assertEquals(1, second.templateIndex);
		assertEquals(3, second.turn);
		assertEquals(Fighter.getWeaponType(1), second.slotTypes[0]);
		assertNotNull(((Fighter) game.allUnits.elementAt(0)).passives[0]);
		assertEquals(bag, bag());
		assertEquals(1, game.itemsList.size());
		assertEquals(1, ((Slot) game.itemsList.elementAt(0)).id);
		assertTrue(((Slot) game.itemsList.elementAt(0)).unlocked);
		assertTrue(game.effectList.contains("7"));
		press(-5);
		waitForScreen(2);
	}
}
