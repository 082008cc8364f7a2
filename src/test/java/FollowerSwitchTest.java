/*
 * Checks that key 55 on the map moves the follower on to the next party member, announcing it in
 * hintText, and that followerIndex follows the choice.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The 7 key on the map: the next party member becomes the follower, with its bonus announced. */
public class FollowerSwitchTest extends BattleHarness {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	static void join(int mId) throws Exception {
		// Adds monster template mId at level 1 to the party; its join notice has to be closed
		// before keys reach the map again.
		dispatch(parse("@eid=GET_MONSTER_EVENT|@level=1|@mID=" + mId + "|@magic=|@attackID="));
		closeMessagesToMap();
	}

	static void switchTo(final String name, int role) throws Exception {
		press(55);
		waitFor(name + " announced", new Condition() {
			public boolean holds() throws Exception {
				// The announcement is read from the game instance; it must start with the new
				// follower's name and end with the hint about switching.
				String s = (String) get(game, "hintText");
				return s != null && s.startsWith("因为跟随者为" + name) && s.endsWith("按*键切换跟随角色");
			}
		}, 3000);
		assertEquals(1, game.followers.size());
		assertEquals(role, ((Actor2) game.followers.elementAt(0)).typeId);
	}

	@Test
	public void sevenSwitchesTheFollowerToTheNextMember() throws Exception {
		join(1);
		// Makes 3 a follower before the first switch, so the single follower checked afterwards is
		// the one the switch chose.
		dispatch(parse("@eid=ADD_FOLLOW_NPC|@a=3"));
		switchTo("铁亦柔", 3);
		join(2);
		switchTo("林星月", 5);
		assertEquals(2, ((Integer) get(game, "followerIndex")).intValue());
	}
}
