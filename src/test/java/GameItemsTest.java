/*
 * Exercises the bag screens from one shared game seeded with items 9, 100 and three of 1100. The
 * main test runs use, two map refusals, three forges and a discard as one sequence, so each step
 * depends on the screen and cursor the previous one left. choose, confirm and message wrap the
 * item list (74), the confirm dialog (8) and the notice (7).
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 我的物品: a potion used on the leader, the map refusals for the key and a dart, forging up to @duanCount, discarding; an item rolled by group and value band. */
public class GameItemsTest extends InGame {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
		// Each grant raises a notice, so toMap closes it before the next grant is dispatched.
		String[] items = { "9", "100", "1100", "1100", "1100" };
		for (int i = 0; i < items.length; i++) {
			script("@eid=GET_ITEM_EVENT|@itemID=" + items[i]);
			toMap();
		}
	}

	/** On the focused item list: the item at a place, its option (from the top), then OK. */
	static void choose(int item, int option) throws Exception {
		// Cursor moves are relative, so the caller must know the list's cursor is at the top.
		for (int i = 0; i < item; i++) {
			press(-2);
		}
		press(-5);
		for (int i = 0; i < option; i++) {
			press(-2);
		}
		press(-5);
	}

	static void confirm(String notice) throws Exception {
		waitForScreen(8);
		assertEquals(notice, GameScreen.noticeText);
		Thread.sleep(300);
		press(-5);
	}

	static void message(String text) throws Exception {
		waitForScreen(7);
		assertEquals(text, GameScreen.noticeText);
		press(-5);
		// Every notice in these flows returns to the item list (74), which the next step relies
		// on.
		waitForScreen(74);
	}

	@Test
	public void useRefuseForgeAndDiscard() throws Exception {
		Fighter leader = (Fighter) game.allUnits.elementAt(0);
		leader.hp = 10;
		openGameMenu(1);
		waitForScreen(74);
		press(-5);
		choose(0, 0);
		waitForScreen(28);
		press(-5);
		waitForScreen(30);
		press(-5);
		confirm("是否确定对 靖仇 使用 金创药 ?");
		waitForScreen(74);
		// The potion heals maxHp/10*2 + 50; with maxHp 120, hp goes from 10 to 84.
		assertEquals(10 + leader.maxHp / 10 * 2 + 50, leader.hp);
		final String shown = "靖仇体力恢复了" + (leader.hp - 10);
		waitFor(shown, new Condition() {
			public boolean holds() throws Exception {
				return shown.equals(get(GameScreen.class, "hintText"));
			}
		}, 3000);
		// The used potion stays as the first entry of group 0 with one use fewer.
		assertEquals(9, ((ItemCache) GameScreen.inventoryGroups[0].elementAt(0)).usesLeft);

		press(-7);
		press(-5);
		choose(2, 0);
		message("只可在开启宝箱时使用");
		press(-7);
		press(-7);
		press(-5);
		choose(3, 0);
		message("只可在战斗中使用");
		press(-7);
		press(-7);

		ItemCache blade = (ItemCache) GameScreen.inventoryGroups[1].elementAt(0);
		int attack = ItemCache.getStatBonuses(blade, 100, game)[0];
		// Three forges in a row: the first two succeed and rename the blade, and the third is
		// refused at the forging limit.
		for (int n = 1; n <= 3; n++) {
			if (n == 1) {
				// Only the first round needs key -3 to reach the forging entry; the later rounds
				// start where the previous notice left the cursor.
				press(-3);
			}
			press(-5);
			choose(0, 0);
			message("选择您要锻造的装备!");
			press(-5);
			choose(0, 0);
			confirm("是否确定用 力玉 对 " + (n == 1 ? "柴刀" : "柴刀+" + (n - 1)) + " 进行锻造?");
			message(n < 3 ? "已经锻造完成！" : "此装备已经达到锻造次数上限，无法继续锻造！");
		}
		assertEquals("柴刀+2", ItemCache.getDisplayName(blade, 100, game));
		// Two successful forges add 6 attack in total.
		assertEquals(attack + 6, ItemCache.getStatBonuses(blade, 100, game)[0]);
		// Group 11 is left with a single entry after the two forges.
		assertEquals(1, GameScreen.inventoryGroups[11].size());

		while (GameScreen.screenId != 2) {
			press(-7);
		}
		openGameMenu(1);
		waitForScreen(74);
		press(-5);
		// Discarding the 回气丹 at place 1 takes one use from the stack, so usesLeft falls by one and
		// the same object is still held.
		ItemCache qi = (ItemCache) GameScreen.inventoryGroups[0].elementAt(1);
		int count = qi.usesLeft;
		choose(1, 1);
		confirm("是否确定丢弃 回气丹 ?");
		message("已经丢弃");
		assertEquals(count - 1, qi.usesLeft);
	}

	@Test
	public void anItemRolledFromAnEmptyValueBandStillComes() throws Exception {
		while (GameScreen.screenId != 2) {
			press(-7);
		}
		int clothes = GameScreen.inventoryGroups[5].size();
		// group 5's values are 80 and 250: the fifth that @level=1 picks (114-148) holds none
		script("@eid=GET_ITEM_EVENT|@type=5|@level=1");
		toMap();
		assertEquals(clothes + 1, GameScreen.inventoryGroups[5].size());
	}
}
