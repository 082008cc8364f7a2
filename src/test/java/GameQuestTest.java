/*
 * Walks one shared game through the quest screens. It checks an empty main list, then two granted
 * quests landing in the main and story lists, and a description read from the character screen's
 * box. It finishes and deletes quests through script events. It also renders the game menu
 * off-screen and measures its highlight bar against the font height.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 查看任务: GET_TASK_EVENT fills the main and story lists, the description comes from /task/id, FINISH/ALL_FINISH/DEL change them. */
public class GameQuestTest extends InGame {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	static Slot quest(java.util.Vector list, int place) {
		return (Slot) list.elementAt(place);
	}

	@Test
	public void questsAppearAreDescribedAndFinished() throws Exception {
		openGameMenu(2);
		waitForScreen(38);
		press(-5);
		waitForScreen(39);
		assertEquals(0, game.mainQuests.size());
		press(-7);
		press(-7);
		press(-7);
		waitForScreen(2);

		script("@eid=GET_TASK_EVENT|@taskID=20");
		assertEquals("接受任务 [寻找药材]", GameScreen.noticeText);
		toMap();
		// isshowtip=false grants the quest without a notice, so no toMap is needed before the
		// asserts.
		script("@eid=GET_TASK_EVENT|@taskID=117|@isshowtip=false");
		assertEquals(20, quest(game.mainQuests, 0).id);
		assertEquals(117, quest(game.storyQuests, 0).id);

		openGameMenu(2);
		waitForScreen(38);
		press(-2);
		press(-5);
		waitForScreen(105);
		press(-5);
		waitForScreen(41);
		assertEquals("村长说起了多年前村子的往事。", description());
		press(-7);
		waitForScreen(105);
		// Thirty frames drawn to an off-screen 240x320 image let the list screen step through its
		// animation with no display.
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		for (int i = 0; i < 30; i++) {
			game.render(g);
		}
		while (GameScreen.screenId != 2) {
			press(-7);
		}
		press(-6);
		waitForScreen(21);
		javax.microedition.lcdui.Image menu = javax.microedition.lcdui.Image.createImage(240, 320);
		for (int i = 0; i < 30; i++) {
			game.render(menu.getGraphics());
		}
		// Column x=120 of the rendered menu is scanned for the longest vertical run of the bar's
		// colour; the bar must exist and be shorter than one font line plus 2 pixels, e.g. under
		// 16 for a 14-pixel font.
		int[] column = new int[320];
		menu.getRGB(column, 0, 1, 120, 0, 1, 320);
		int bar = 0;
		for (int y = 0, run = 0; y < 320; y++) {
			// The alpha byte is masked off before the colour is compared, and any other colour
			// resets the run to 0.
			run = (column[y] & 0xffffff) == 9064774 ? run + 1 : 0;
			bar = Math.max(bar, run);
		}
		assertTrue("the menu's bar is " + bar + " high", bar > 0 && bar < AppContext.font.getHeight() + 2);
		while (GameScreen.screenId != 2) {
			press(-7);
		}

		int reputation = game.reputation;
		script("@eid=FINISH_TASK_EVENT|@a=20");
		// FINISH marks the quest finished but not completed; only ALL_FINISH completes it, shows
		// the notice and adds 5 reputation.
		assertTrue(quest(game.mainQuests, 0).finished);
		assertFalse(quest(game.mainQuests, 0).completed);
		script("@eid=ALL_FINISH_TASK_EVENT|@a=20");
		assertEquals("完成任务 [寻找药材]", GameScreen.noticeText);
		assertTrue(quest(game.mainQuests, 0).completed);
		assertEquals(reputation + 5, game.reputation);
		toMap();
		script("@eid=DEL_TASK_EVENT|@a=117");
		assertEquals(0, game.storyQuests.size());
	}
}
