/*
 * Builds a three-member party, the leader plus templates 1 and 2, and swaps places 1 and 2 on the
 * party screen. It then spends a free attribute point on the leader and checks that attack rises.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 我的队伍: members join by GET_MONSTER_EVENT, two are swapped, and 状态属性 spends a free point on the character screen. */
public class GamePartyTest extends InGame {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
		script("@eid=GET_MONSTER_EVENT|@level=1|@mID=1|@magic=|@attackID=");
		assertEquals("铁亦柔加入队伍", GameScreen.noticeText);
		toMap();
		script("@eid=GET_MONSTER_EVENT|@level=1|@mID=2|@magic=|@attackID=");
		toMap();
	}

	static int member(int place) {
		return ((Fighter) game.allUnits.elementAt(place)).templateIndex;
	}

	@Test
	public void swapTwoMembersThenSpendAFreePointOnTheLeader() throws Exception {
		openGameMenu(0);
		waitForScreen(22);
		press(-5);
		// With the leader selected, the action list holds only 状态属性.
		assertArrayEquals(new String[] { "状态属性" }, (String[]) get(game, "actionLabels"));
		press(-7);
		press(-2);
		press(-5);
		press(-5);
		press(-2);
		press(-5);
		// With another member selected the first action is 选中换位, and OK then picks the place to
		// swap with.
		assertEquals("选中换位", ((String[]) get(game, "actionLabels"))[0]);
		press(-5);
		waitForScreen(22);
		assertEquals(2, member(1));
		assertEquals(1, member(2));

		press(-1);
		press(-1);
		press(-5);
		press(-5);
		waitForScreen(20);
		// Attribute points live on the template, not the fighter: index 0 is the one raised here
		// and index 5 holds the free points.
		int[] points = Fighter.templates[0].attributes;
		int strength = points[0], free = points[5], attack = ((Fighter) game.allUnits.elementAt(0)).attack;
		press(-5);
		press(-4);
		press(-5);
		assertEquals(strength + 1, points[0]);
		assertEquals(free - 1, points[5]);
		// Attack is worked out again from the attributes once the point is spent, so it must be
		// higher.
		assertTrue(((Fighter) game.allUnits.elementAt(0)).attack > attack);
	}
}
