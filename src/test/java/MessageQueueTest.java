import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A block's messages (quest, then item) close fully: later messages still push their return screen. */
public class MessageQueueTest extends BattleHarness {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	@Test
	public void theChiefsMessagesLeaveNoMessageStateOnTheMap() throws Exception {
		// Block 1500 is the old man's, and it shows a quest message and then an item message.
		dispatch(parse("@eid=GOTO_EVENT|@a=1500"));
		assertEquals("后山有古怪，你去看看吧。", GameScreen.dialogLines[0]);
		closeMessagesToMap();
		assertNull(GameScreen.noticeText);
		// No queued message remains once the map is back.
		assertNull(get(game, "messageQueue"));
	}
}
