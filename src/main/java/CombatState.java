/**
 * Plain mutable combat record; every field starts at zero or false.
 */
public final class CombatState {

	int delay = 0;
	boolean hidden = false;

	public CombatState() {
		delay = 0;
		hp = 0;
		frame = 0;
		hidden = false;
	}
	int hp;
	int frame;

	int x;
	int y;
}
