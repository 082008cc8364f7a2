import java.lang.reflect.Field;

/** A new game on the first map with the game menu opened by the left soft key; script events run through the game's dispatcher. */
abstract class InGame extends GameHarness {
	/** The left soft key with the flag RIGHTOPEN sets (field "menuKeyEnabled"). */
	static void openGameMenu(int entry) throws Exception {
		set(game, "menuKeyEnabled", Boolean.TRUE);
		// The flag is forced on first, because the left soft key opens the menu only while it is
		// set.
		press(-6);
		waitForScreen(21);
		// Entries are reached by down presses from the top.
		for (int i = 0; i < entry; i++) {
			press(-2);
		}
		press(-5);
	}

	/** One script command, parsed by ScriptParser and run by GameScreen.startEvent. */
	static void script(String command) throws Exception {
		dispatch(parse(command));
		// A short pause lets the event show its notice before callers check noticeText.
		Thread.sleep(100);
	}

	/** 我的队伍, the leader, 状态属性, then left to the 修炼 page and OK: the cursor is on the grid's first place. */
	static void openTrainingGrid() throws Exception {
		openGameMenu(0);
		waitForScreen(22);
		press(-5);
		press(-5);
		waitForScreen(20);
		press(-3);
		press(-5);
	}

	/** CharacterScreen's description box, its lines joined, once they are laid out. */
	static String description() throws Exception {
		waitFor("the description", new Condition() {
			public boolean holds() {
				// descLines stays null until the box is laid out.
				return CharacterScreen.descLines != null;
			}
		}, 3000);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < CharacterScreen.descLines.length; i++) {
			text.append(CharacterScreen.descLines[i]);
		}
		return text.toString();
	}

	static void set(Object owner, String name, Object value) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
