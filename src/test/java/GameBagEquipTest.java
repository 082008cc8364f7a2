import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 我的物品 → 帽子 → 给予装备: the level-5 铁盔 is refused below its level and worn at it, as on the character screen. */
public class GameBagEquipTest extends InGame {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
		script("@eid=GET_ITEM_EVENT|@itemID=699");
		toMap();
	}

	@Test
	public void levelCheckedBeforeWearing() throws Exception {
		Fighter leader = (Fighter) game.allUnits.elementAt(0);
		openGameMenu(1);
		waitForScreen(74);
		// Six presses right from the bag's first tab reach the 帽子 group.
		for (int i = 0; i < 6; i++) {
			press(-4);
		}
		press(-5);
		GameItemsTest.choose(0, 0);
		waitForScreen(27);
		press(-5);
		waitForScreen(29);
		press(-5);
		waitForScreen(7);
		assertEquals("角色等级1物品等级5,等级不足，无法装备", GameScreen.noticeText);
		press(-5);
		waitForScreen(29);
		assertNull(leader.equipment[2]);

		// The level is raised while the list is still open, so the same choice passes the check on
		// the next OK.
		leader.level = 5;
		press(-5);
		GameItemsTest.confirm("是否确定 为 靖仇 装备 铁盔 ?");
		waitForScreen(7);
		assertEquals("已经装备完毕", GameScreen.noticeText);
		assertEquals(699, leader.equipment[2].itemId);
	}
}
