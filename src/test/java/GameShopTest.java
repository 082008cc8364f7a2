/*
 * Sets the gold to 500 and opens the shop through its event. It buys one item it can afford, fails
 * to buy one it cannot, then sells the seeded item 100. answer drives the confirm dialog (8) and
 * the result notice (7) back to the list (74).
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** GOTO_ITEMSHOP_EVENT: buying at 9/10 of the price with the gold taken, "银两不足" when short; selling for max(price/8, 10). */
public class GameShopTest extends InGame {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
		script("@eid=GET_ITEM_EVENT|@itemID=100");
		toMap();
	}

	static void answer(String notice, String message) throws Exception {
		waitForScreen(8);
		assertEquals(notice, GameScreen.noticeText);
		Thread.sleep(300);
		press(-5);
		waitForScreen(7);
		assertEquals(message, GameScreen.noticeText);
		press(-5);
		waitForScreen(74);
	}

	@Test
	public void buyWithAndWithoutEnoughGoldThenSell() throws Exception {
		GameScreen.money = 500L;
		script("@eid=GOTO_ITEMSHOP_EVENT");
		waitForScreen(74);
		press(-5);
		press(-5);
		press(-1);
		press(-5);
		// The asked 450 is the discounted price; 500 - 450 leaves 50 gold.
		answer("是否确定购买 洗髓散 ? 价格 450 金币!", "购买成功！已经放入行囊");
		assertEquals(50L, GameScreen.money);
		ItemCache bought = (ItemCache) GameScreen.inventoryGroups[0].lastElement();
		assertEquals(49, bought.itemId);
		press(-2);
		press(-2);
		press(-5);
		// 54 is more than the 50 left, so the purchase is refused and the gold does not change.
		answer("是否确定购买 大还丹 ? 价格 54 金币!", "银两不足");
		assertEquals(50L, GameScreen.money);

		press(-7);
		press(-7);
		press(-2);
		press(-5);
		press(-5);
		press(-5);
		// The blade sells for 12, the larger of price/8 and 10, raising 50 to 62 and emptying
		// group 1.
		answer("是否确定出售 柴刀 12?", "金币增加 12 !");
		assertEquals(62L, GameScreen.money);
		assertEquals(0, GameScreen.inventoryGroups[1].size());
	}
}
