import java.util.Vector;

/** Game-menu and save-slot steps shared by the save/load tests. */
abstract class SaveHarness extends GameHarness {
	/** Opens the game menu from the map (left soft key) and chooses an entry. */
	static void gameMenu(String entry) throws Exception {
		// The flag is set first so that the left soft key opens the game menu.
		GameScreen.instance.menuKeyEnabled = true;
		press(-6);
		waitForScreen(21);
		// Steps down until the highlighted text equals entry, so an entry that is not in the menu
		// never returns.
		while (!((String[]) get(GameScreen.instance, "menuTexts"))[((Integer) get(GameScreen.instance, "menuCursor")).intValue()].equals(entry)) {
			press(-2);
		}
		press(-5);
	}

	/** Answers the yes/no notice once it has faded in: OK = yes, back = no. */
	static void answer(int key) throws Exception {
		waitForScreen(8);
		// The notice ignores keys until it has faded in, so pressing before 600 ms could miss the
		// answer.
		Thread.sleep(600);
		press(key);
	}

	/** In the slot list (screen 113) moves to a slot and saves there after the question. */
	static void saveTo(int slot) throws Exception {
		waitForScreen(113);
		// The slot must be in the list, or this keeps stepping forever.
		while (GameScreen.saveSlot != slot) {
			press(-2);
		}
		press(-5);
		answer(-5);
		waitForScreen(7);
	}

	static void quitToMainMenu() throws Exception {
		// Back is pressed until the map (screen 2) shows, because the game menu opens only from
		// there.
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
		return get(GameScreen.class, "noticeText");
	}

	/** The bag by item group: "id x mapY" of each entry. */
	static String bag() {
		StringBuffer b = new StringBuffer();
		for (int g = 0; g < GameScreen.inventoryGroups.length; g++) {
			for (int i = 0; i < GameScreen.inventoryGroups[g].size(); i++) {
				ItemCache item = (ItemCache) GameScreen.inventoryGroups[g].elementAt(i);
				// Each entry is written as group:id x usesLeft, so equal strings mean the same
				// items in the same groups and order.
				b.append(g).append(':').append(item.itemId).append('x').append(item.usesLeft).append(' ');
			}
		}
		return b.toString();
	}
}
