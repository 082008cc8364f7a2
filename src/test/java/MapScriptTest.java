/*
 * Uses the MapHarness walking helpers to reach two NPCs on the first map and drives their script
 * blocks with OK presses. The second test first walks to y 160 when the hero is not there, so it
 * works whether or not the first test has run.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Script blocks on the first map: the old man's one-shot dialogue (30) and the scholar's choice (31). */
public class MapScriptTest extends MapHarness {
	@BeforeClass
	public static void start() throws Exception {
		newGameOnMap();
	}

	@Test
	public void talkingToTheOldManTypesHisLinesGivesQuestAndItemAndRetiresTheBlock() throws Exception {
		walkTo(160, 196);
		press(-5);
		assertEquals(3, GameScreen.screenId);
		assertEquals("后山有古怪，你去看看吧。", GameScreen.dialogLines[0]);
		assertNotNull(get(game, "speakerPortrait"));
		waitFor("the box to open", new Condition() {
			public boolean holds() throws Exception {
				return ((Integer) get(game, "dialogOpenStep")).intValue() == 5;
			}
		}, 2000);
		// While the box opens, the line is still being typed, so the first OK completes it instead
		// of moving on.
		assertTrue(((Integer) get(game, "charIndex")).intValue() < GameScreen.dialogLines[0].length());
		press(-5);
		assertEquals(GameScreen.dialogLines[0].length(), ((Integer) get(game, "charIndex")).intValue());
		press(-5);
		waitFor("the quest message", new Condition() {
			public boolean holds() {
				return "接受任务 [寻访后山]".equals(GameScreen.noticeText);
			}
		}, 3000);
		toMap();
		assertEquals(10, ((Slot) game.mainQuests.lastElement()).id);
		// Marker 1500 records that the block has run; talking again then gives only the short
		// line.
		assertTrue(game.isMarked(1500));
		press(-5);
		assertEquals("路在东边。", GameScreen.dialogLines[0]);
		toMap();
	}

	@Test
	public void theScholarsChoiceRunsTheAnswerBlockWhichGoesOnToAnother() throws Exception {
		if (GameScreen.hero.posY != 160) {
			walk(-1, 160);
		}
		walk(-3, 124);
		press(-5);
		assertEquals(12, GameScreen.screenId);
		assertEquals("要一瓶药吗？", GameScreen.noticeText);
		press(-2);
		// Down then up leaves the choice on the first answer, which the asserts show runs the 拿去吧。
		// block.
		assertEquals(1, ((Integer) get(game, "commandIndex")).intValue());
		press(-1);
		press(-5);
		assertEquals("拿去吧。", GameScreen.dialogLines[0]);
		// The answer block goes on to another block, so OK is pressed up to 15 times until its
		// line shows; the null check covers screens with no dialogue lines.
		for (int i = 0; i < 15 && !"路上小心。".equals(GameScreen.dialogLines == null ? null : GameScreen.dialogLines[0]); i++) {
			press(-5);
			Thread.sleep(200);
		}
		assertEquals("路上小心。", GameScreen.dialogLines[0]);
		toMap();
	}
}
