/*
 * Holds one script event as plain data. Every constructor first chains to Battle(int type), which
 * stores the code and sets active to false. It then fills only the fields its argument shape
 * names, and every other field keeps its Java default, apart from showTurn, which starts true.
 * Readers decide what value, first, second and text mean from type alone.
 */
import java.util.Vector;

/**
 * A script event: one command of a map or battle script (ScriptParser, the
 * battle scripts read by GameScreen). The constructor used depends on the
 * arguments of the event kind; type is the event code.
 */
public class Battle {
	int type;
	/**
	 * False in every constructor until a reader marks the event as started.
	 */
	boolean active;
	int value;
	int first;
	int second;
	int third;
	int fourth;
	String text;
	String text2;
	Actor target;
	Fighter fighter;
	int[] itemIds;
	int[] itemCounts;
	String[] options;
	Vector units;
	boolean flag;
	boolean specialFlag;
	boolean canBack;
	boolean recover;
	int speed;
	boolean onHero;
	boolean fly;
	boolean keepMoving;
	/**
	 * The only field whose initial value is not the Java default.
	 */
	boolean showTurn = true;
	boolean blackScreen;
	boolean skippable;

	Battle(int type) {
		this.type = type;
		this.active = false;
	}

	Battle(int type, int value) {
		this(type);
		this.value = value;
	}

	Battle(int type, String text) {
		this(type);
		this.text = text;
	}

	Battle(int type, boolean flag) {
		this(type);
		this.flag = flag;
	}

	Battle(int type, int[] itemIds) {
		this(type);
		this.itemIds = itemIds;
	}

	Battle(int type, Fighter fighter) {
		this(type);
		this.fighter = fighter;
	}

	Battle(int type, int value, Actor target) {
		this(type);
		this.value = value;
		this.target = target;
	}

	Battle(int type, String text, Actor target) {
		this(type);
		this.text = text;
		this.target = target;
	}

	Battle(int type, int value, int first) {
		this(type);
		this.value = value;
		this.first = first;
	}

	Battle(int type, int value, boolean flag) {
		this(type);
		this.value = value;
		this.flag = flag;
	}

	Battle(int type, int value, String text) {
		this(type);
		this.value = value;
		this.text = text;
	}

	Battle(int type, String text, int value) {
		this(type);
		this.text = text;
		this.value = value;
	}

	Battle(int type, String text, String text2, int value) {
		this(type);
		this.text = text;
		this.text2 = text2;
		this.value = value;
	}

	Battle(int type, String text, int value, boolean flag) {
		this(type);
		this.text = text;
		this.value = value;
		this.flag = flag;
	}

	Battle(int type, int value, int first, int second) {
		this(type);
		this.value = value;
		this.first = first;
		this.second = second;
	}

	/**
	 * This four-int form fills first to fourth and leaves value at 0.
	 */
	Battle(int type, int first, int second, int third, int fourth) {
		this(type);
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	Battle(int type, int value, int first, int second, Actor target) {
		this(type);
		this.value = value;
		this.first = first;
		this.second = second;
		this.target = target;
	}

	/**
	 * The third int here goes to speed, not second, which is what separates this signature from
	 * the (int, int, int, int, Actor) form.
	 */
	Battle(int type, int value, int first, int speed, boolean onHero) {
		this(type);
		this.value = value;
		this.first = first;
		this.speed = speed;
		this.onHero = onHero;
	}

	Battle(int type, String text, int value, int first, int second) {
		this(type);
		this.text = text;
		this.value = value;
		this.first = first;
		this.second = second;
	}

	Battle(int type, int value, int first, int second, int third, String text) {
		this(type);
		this.value = value;
		this.first = first;
		this.second = second;
		this.third = third;
		this.text = text;
	}

	Battle(int type, int[] itemIds, int[] itemCounts, int first, int second) {
		this(type);
		this.itemIds = itemIds;
		this.itemCounts = itemCounts;
		this.first = first;
		this.second = second;
	}

	/**
	 * optionFlag is stored as canBack.
	 */
	Battle(int type, Vector units, int first, int second, boolean recover,
			boolean optionFlag, boolean specialFlag) {
		this(type);
		this.units = units;
		this.first = first;
		this.second = second;
		this.recover = recover;
		this.canBack = optionFlag;
		this.specialFlag = specialFlag;
	}

	/**
	 * second is set here after flag, so callers must pass value, first, target, onHero, flag,
	 * second, fly and keepMoving in that order.
	 */
	Battle(int type, int value, int first, Actor target, boolean onHero,
			boolean flag, int second, boolean fly, boolean keepMoving) {
		this(type);
		this.value = value;
		this.first = first;
		this.target = target;
		this.onHero = onHero;
		this.flag = flag;
		this.second = second;
		this.fly = fly;
		this.keepMoving = keepMoving;
	}

	/**
	 * The choice-event form carries a prompt, option labels, an actor and item ids together.
	 */
	Battle(int type, String text, String[] options, Actor target,
			int[] itemIds, int value) {
		this(type);
		this.text = text;
		this.options = options;
		this.target = target;
		this.itemIds = itemIds;
		this.value = value;
	}
}
