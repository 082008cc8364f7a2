/*
 * Drives the hero on the first map with the harness's key presses and checks the game's static
 * state: holding up against the top wall, opening the chest with and without keys, and the left
 * soft key gated by menuKeyEnabled. All three tests share one game that the class setup starts
 * once, so state left by one test carries into the next. Each test that depends on position first
 * places the hero with walkTo.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Walking on the first map: a wall stops the hero; the chest at (160,112) needs a key (item 12). */
public class MapWalkTest extends MapHarness {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	@Test
	public void theTopWallStopsAHeroWalkingUp() throws Exception {
		walkTo(160, 144);
		// Four seconds of holding up is enough to reach the wall. The extra 500 ms hold then shows
		// that the position no longer changes, and the game's own posY must agree with the hero's.
		hold(-1, 4000);
		int y = GameScreen.hero.posY;
		hold(-1, 500);
		assertEquals(y, GameScreen.hero.posY);
		assertEquals(y, game.posY);
		// The hero's top (y - 16) must fall in the row from 16 to 23; for example, y = 36 gives
		// 20, just below the wall row.
		assertTrue("stopped below the wall row, at " + y, y - 16 >= 16 && y - 16 < 24);
	}

	@Test
	public void theChestAsksForAKeyWithoutOneAndOpensOnceWithOne() throws Exception {
		walkTo(160, 128);
		GameChest chest = (GameChest) get(game, "nearChest");
		assertEquals(1500, chest.boxId);
		Vector keys = new Vector();
		// Counting down lets removeElementAt drop a key without skipping an item, because the
		// later indices have already been visited.
		for (int i = GameScreen.inventoryGroups[0].size() - 1; i >= 0; i--) {
			ItemCache item = (ItemCache) GameScreen.inventoryGroups[0].elementAt(i);
			if (item.itemId == 12) {
				keys.addElement(item);
				GameScreen.inventoryGroups[0].removeElementAt(i);
			}
		}
		press(-5);
		waitForHint("没有钥匙，无法开宝箱，请去商店购买");
		assertTrue(game.chests.contains(chest));

		// The same key objects go back into group 0, so the counts taken before the second open
		// include them.
		for (int i = 0; i < keys.size(); i++) {
			GameScreen.inventoryGroups[0].addElement(keys.elementAt(i));
		}
		int potions = count(4);
		int keyCount = count(12);
		press(-5);
		waitForHint("得到 回气丹 !");
		assertEquals(potions + 1, count(4));
		assertEquals(keyCount - 1, count(12));
		assertFalse(game.chests.contains(chest));
		assertTrue(game.openedChestIds.contains("1500"));
		// A further OK press once the chest is gone must give no second potion.
		press(-5);
		assertEquals(potions + 1, count(4));
	}

	@Test
	public void leftSoftKeyOpensTheGameMenuOnlyOnceTheScriptAllowsIt() throws Exception {
		assertTrue("the intro's RIGHTOPEN", game.menuKeyEnabled);
		game.menuKeyEnabled = false;
		press(-6);
		waitForHint("目前左键功能尚未开启");
		assertEquals(2, GameScreen.screenId);
		game.menuKeyEnabled = true;
		press(-6);
		waitForScreen(21);
		press(-7);
		waitForScreen(2);
	}

	static void waitForHint(final String text) throws Exception {
		waitFor("the hint " + text, new Condition() {
			public boolean holds() throws Exception {
				Vector queued = GameScreen.hintQueue;
				// The hint counts as shown while it is the current hintText or while it still
				// waits in hintQueue, so a hint queued behind another one is not missed.
				return text.equals(get(GameScreen.class, "hintText")) || queued != null && queued.contains(text);
			}
		}, 3000);
	}

	static int count(int id) {
		int n = 0;
		for (int g = 0; g < GameScreen.inventoryGroups.length; g++) {
			for (int i = 0; i < GameScreen.inventoryGroups[g].size(); i++) {
				ItemCache item = (ItemCache) GameScreen.inventoryGroups[g].elementAt(i);
				// Adds usesLeft rather than 1, so a stack of three keys counts as three; every
				// group is searched.
				n += item.itemId == id ? item.usesLeft : 0;
			}
		}
		return n;
	}
}
