public final class CombatState {

	int turnCount = 0;
	boolean active = false;

	public CombatState() {
		turnCount = 0;
		hp = 0;
		maxHp = 0;
		active = false;
	}
	int hp;
	int maxHp;

	int attack;
	int defense;
}
