import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Character screen 装备: a piece above the hero's level is refused, one at his level is worn; 修炼 describes a learned skill at its level. */
public class GameEquipTest extends InGame {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
		script("@eid=GET_ITEM_EVENT|@itemID=699");
		assertEquals("得到 铁盔 !", GameScreen.noticeText);
		toMap();
		script("@eid=GET_ITEM_EVENT|@itemID=600");
		toMap();
	}

	@Test
	public void equipWithTheLevelCheck() throws Exception {
		Fighter leader = (Fighter) game.allUnits.elementAt(0);
		// This is the defence before equipping. Item 600 must add exactly 2 to it.
		int guard = leader.defense;
		openGameMenu(0);
		press(-5);
		press(-5);
		waitForScreen(20);
		press(-4);
		press(-4);
		press(-5);
		press(-2);
		press(-2);
		press(-5);
		press(-5);
		press(-5);
		waitForScreen(7);
		assertEquals("角色等级1物品等级5,等级不足，无法装备", GameScreen.noticeText);
		press(-5);
		waitForScreen(20);
		assertNull(leader.equipment[2]);
		press(-7);
		press(-2);
		press(-5);
		press(-5);
		waitForScreen(8);
		// Wait before answering screen 8, as GameItemsTest.confirm does.
		Thread.sleep(300);
		press(-5);
		waitForScreen(7);
		assertEquals("已经装备完毕", GameScreen.noticeText);
		assertEquals(600, leader.equipment[2].itemId);
		assertEquals(guard + 2, leader.defense);
	}

	@Test
	public void theTrainingGridDescribesALearnedSkillAtItsOwnLevel() throws Exception {
		// Back out to the map from wherever the previous test stopped. On screen 7, OK closes the
		// notice; elsewhere -7 steps back.
		while (GameScreen.screenId != 2) {
			press(GameScreen.screenId == 7 ? -5 : -7);
		}
		Fighter leader = (Fighter) game.allUnits.elementAt(0);
		// 回春术 is grid place 2 but the second learned slot (破军斩 holds the first)
		Fighter.addSkill(leader, 2, 3);
		assertEquals(2, leader.learnedSkills[1][0]);
		openTrainingGrid();
		press(-2);
		press(-2);
		String text = description();
		// The cost at skill level 3 is the base cost times (3 + 9) / 10 in integer arithmetic: a
		// base of 20 gives 240 / 10 = 24.
		assertTrue(text, text.indexOf("消耗内力r" + SkillInfo.getSkillEnergyCost(2) * (3 + 9) / 10 + "e") >= 0);
		while (GameScreen.screenId != 2) {
			press(-7);
		}
	}
}
