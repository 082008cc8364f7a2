/** A new game on the first map, and walks driven by held keys. */
abstract class MapHarness extends GameHarness {
	/** Holds a direction key until the hero's x (left/right) or y (up/down) is at target. */
	static void walk(int key, final int target) throws Exception {
		// Left and right move along x; up and down move along y.
		final boolean x = key == -3 || key == -4;
		canvas.keyPressed(key);
		try {
			waitFor("the hero at " + target, new Condition() {
				public boolean holds() {
					// Arrival allows a distance under 4 pixels on either side of the target.
					return Math.abs((x ? GameScreen.hero.posX : GameScreen.hero.posY) - target) < 4;
				}
			}, 8000);
		} finally {
			// Released in finally, so a timeout never leaves the key held for the tests that
			// follow.
			canvas.keyReleased(key);
			Thread.sleep(150);
		}
	}

	/** Walks along x, then y, so the hero ends facing the direction of the last move. */
	static void walkTo(int x, int y) throws Exception {
		// x is walked first and y last, so when y changes the hero ends facing along y.
		if (GameScreen.hero.posX != x) {
			walk(GameScreen.hero.posX < x ? -4 : -3, x);
		}
		if (GameScreen.hero.posY != y) {
			walk(GameScreen.hero.posY < y ? -2 : -1, y);
		}
	}

	/** Holds right until the east zone of scene 1 has changed to scene 2. */
	static void walkEastToSceneTwo() throws Exception {
		canvas.keyPressed(-4);
		try {
			waitFor("scene 2", new Condition() {
				public boolean holds() {
					// The change is seen as currentGroup reaching 2. The key is held with no
					// position check.
					return game.currentGroup == 2;
				}
			}, 8000);
		} finally {
			canvas.keyReleased(-4);
		}
	}
}
