import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GameScreen implements Screen {
	private static int rewardCursor;
	private String[] itemNames;
	static int[] rewardClaimStatus = { -1, -1, -1, -1, -1 };
	private static String[] helpTexts;
	private int selectedReward = -1;
	private String[] descLines;
	private String[] descTexts;
	private static String[] resourceNames;
	private boolean exitPending = false;
	private int exitEventType;
	private ScriptParser scriptParser;
	BattleScreen battleController;
	// ItemCache doubles a battle item's shown amount while this is set; nothing in the game sets it
	Slot bonusSlot;
	static GameScreen instance = null;
	static AppContext canvas = null;

	public static int attackMaxMan = 3;
	private static int allAttackMaxMan = 5;
	Image itemFrameImage;
	static SoundManager sound = null;
	static byte volume = 0;
	static int optionsReturnScreen;
	String battleBackgroundPath;
	static boolean keylessChests = false;
	static double moveSpeedFactor = 1.0D;
	static long money = 0L;
	int moveSpeed;
	static int[] counters = new int[4];
	TileMap map;
	Image backgroundImage;

	private Image mapBuffer;

	private static Image softKeyImage = null;

	private Image shineImage;
	static int playthroughCount = 0;
	int hudZ;
	int initPlace;

	private boolean letterbox;
	private static int messageTimer = 0;

	private static Vector messageQueue = null;

	static String noticeText = null;

	private static int noticeReturnScreen = -1;
	private static int fadeRed = -1;

	private static int fadeGreen = -1;

	private static int fadeBlue = -1;
	private static boolean messageWithoutEvent = false;

	private static String[] noticeLines = null;
	static Vector hintQueue = null;

	private static String hintText = null;

	private boolean hintShowing;

	private static String[] hintLines = null;

	private int hintTimer;
	private boolean screenShake;
	private int screenShakeX;
	private int screenShakeY;

	private static Image diaoxueImage;
	private static Image diaoxueImage2;
	private static int subMenuCursor = 0;
	static int popupCursor = 0;
	boolean animating;
	int menuCursor;
	boolean inTown;
	private int battleReturnScreen;

	private static int noticeTopLine = 0;

	boolean spotlightOn;

	static int overlayMode = 0;

	private Animation spotlightAnim;

	static Random random = new Random();

	private int bufferCols;
	private int bufferRows;

	private static int viewCols = 8;
	private static int viewRows = 9;

	private int tileOffsetX;
	private int tileOffsetY;
	private int mapOriginX;
	private int mapOriginY;
	static int animTick = 0;
	int posX;
	int posY;
	private int baseX;
	private int baseY;
	private int bufferWrapX;
	private int bufferWrapY;
	private int panTargetX;
	private int panTargetY;
	private int barHeight;
	static int screenId = 0;
	static Vector keyQueue;
	String message;
	private int dialogOpenStep;
	private int charIndex;
	static String[] dialogLines = null;
	public int inputSource;
	private static int lineIndex = 0;
	private int charTimer;
	Actor activeSprite;
	static Image arrowImage = null;
	Fighter[] heroes;

	private Image keyHintImage;

	private Image speakerPortrait;
	static Image fingerImage = null;

	private Animation chestAnim;
	static Image leftRightArrowImage = null;
	static Image[] uiImages = null;

	private Image emotionImage;
	private Image shopImage;
	private Image symbolImage;
	private Image questionMarkImage;
	private Image coinImage;
	static Image smallCharsImage = null;
	static Image moneyImage = null;
	Image battleBackgroundImage;
	boolean layoutReady;
	int[] leftWidths;
	int[] leftCooldowns;
	int[] rightWidths;
	int[] rightCooldowns;
	String[] labels;
	boolean dirty;
	int pageSize;
	int battleCommand;
	int bufferY;
	int slotOffsetY;
	Image weaponIcons;
	Animation beAttackAnim;
	Image myEffectImage;
	int[][] panelLayout;

	static AnimationEntry[] mapManAnims = null;
	static ItemInfo[] roleDefs = null;
	Animation attackAnim;
	Animation guardAnim;
	Fighter[] partySlots;
	Fighter[] monsterSlots;
	Fighter actingFighter;
	Fighter activeUnit;
	Fighter activeUnit2;
	Fighter deadUnit;
	Fighter lastUnit;
	Vector reserveMembers;
	Vector allUnits;
	Vector battleParty;
	Vector battleEnemies;
	Vector encounterTable;
	Vector dropTable;
	Vector objectPositions;
	int maxEnemyLevel;
	int minEnemyLevel;
	int maxEnemyCount;
	int selectedSlot;
	int currentIndex;
	int healTotal;
	boolean scriptedBattle;
	private int winScriptId;
	private int loseScriptId;
	Vector effectQueue;
	Vector eventsB;
	int cellSize;
	static Vector history = new Vector();
	ShopPanel shopPanel;
	String[] optionNames;
	private CharacterScreen infoPanel;
	private String[] menuTexts;
	String[] actionLabels;
	private Fighter selectedFighter;
	int[] seenFlags;
	private int shownTaskId;
	private int stepsSinceBattle;
	Actor[] mapActors;
	Actor[] mapSprites;
	Vector areas;
	private Vector scriptBlock;
	private Vector lineEvents;
	static Battle currentEvent = null;
	private int panSpeed;
	private int scriptLineIndex;
	static Actor2 hero;
	private int shakeTimer;
	private static int transitionTick = 0;
	private static int wipeStyle = 0;
	private static int critCount = 0;
	String mapName;
	int currentGroup;
	Vector mainQuests;
	Vector storyQuests;
	Vector openedChestIds;
	String markedIds;
	Vector hiddenObjectIds;
	Vector hiddenInGroup;
	Vector chests;
	private GameChest nearChest;
	private String[] commandLabels;
	private int commandIndex;
	static int goldMultiplier = 1;

	static Vector[] inventoryGroups = new Vector[0];
	static boolean confirmed = false;
	static int expMultiplier = 1;
	static int reputation = 0;

	static boolean[] flags = new boolean[5];

	Animation yingAnim;
	Animation daoguangAnim;
	Animation starAnim;
	private int effectFrame;
	private Layer[] particles;
	private boolean autoAdvance;
	boolean confirmPending;
	boolean cancelPending;
	Vector followers;
	int hpCurrent;
	int mpCurrent;

	int spCurrent;
	int expCurrent;
	boolean levelUp;
	private int focusIndex;
	private boolean showKeyHint;

	private int minEncounterSteps;

	private boolean pausedFlag;

	private int scrollTextY;

	private String[] scrollTextLines;

	private int screenWidth;

	private Animation scriptAnim;

	private int scriptAnimAction;
	private int scriptAnimFrame;
	private int scriptAnimX;

	private int scriptAnimY;

	private int bannerSweepX;

	private Animation bannerSweepAnim;

	Animation cursorAnim;

	Animation explosionAnim;

	private Animation battleIntroAnim;

	private int bannerTimer;

	private int bannerSweepFrame;

	private Layer[] bannerParticles;

	public int taskHighlightHeight;

	public int highlightHeight;

	private static String[] loadingTipLines = null;

	private static Animation loadingAnim;

	Image shadowImage;

	public Animation battleMenuAnim;

	public Image battleMenuImage;
	Image skillBarImage;

	Image skillBarPointImage;

	public int attackType;

	int previousGroup;

	private Image typewriterImage;
	private int typedCharIndex;
	private int typedLineIndex;
	private int firstVisibleLine;
	private int scrollOffset;
	private static String[] typewriterLines = null;
	private int typewriterLeft;
	private int typewriterTop;
	private int stepSize;
	private int typewriterColor;
	int requiredKey;
	int barCenter;
	int shiftStep;
	static boolean screenLocked = false;
	boolean skipIntro;
	boolean menuOpen;
	String promptText;
	private Vector eventQueue;
	private static int marqueeOffset = 0;
	private static int marqueeOverflow = 0;
	private static int marqueeState = 0;
	Animation[] slotAnims;
	Vector battleEvents;
	Battle currentBattle;
	boolean hideSpeechBox;
	boolean showHud;
	private boolean leaderOnlyBattle;
	private boolean inputBlocked;
	static String[] loadingTips = null;
	static int growStep = 1;
	private static int menuGrowStep = 1;
	static int afterLoadingAction = 0;
	private int scrollTextSpeed;
	private boolean scrollTextInverted;
	private boolean rememberChoice;
	boolean menuKeyEnabled;
	int chosenOption;
	private int encounterRate;
	int followerIndex;
	private int fadeLevel;
	int panelWidth;
	private boolean doubleDrops;
	Image[] skillBookImages;
	private Image[] headImages;
	private Image[] wordImages;
	private boolean autoEnabled;
	private int autoTimer;
	private Animation juanAnim;
	private static Image[] dialogBorderImages;
	private Animation pointerAnim;
	boolean followersVisible;
	static int saveSlot;
	static String[] saveNames = { "", "", "" };
	private static Image overlayImage;

	public static GameScreen getInstance(AppContext c) {
		if (instance == null) {
			instance = new GameScreen(c);
		}
		return instance;
	}

	private GameScreen(AppContext context) {
		this.panelLayout = new int[][] { { 0, 0, 33, 33 }, { 33, 0, 33, 33 },
				{ 66, 0, 21, 21 }, { 66, 21, 11, 11 }, { 77, 21, 9, 9 },
				{ 87, 0, 17, 17 } };
		this.objectPositions = new Vector();
		this.pausedFlag = false;
		this.scrollOffset = 0;
		this.requiredKey = 0;
		this.barCenter = 0;
		this.shiftStep = 0;
		this.menuOpen = false;
		this.slotAnims = new Animation[6];
		this.battleEvents = new Vector();
		this.currentBattle = null;
		this.hideSpeechBox = false;
		this.showHud = true;
		this.leaderOnlyBattle = false;
		this.inputBlocked = false;
		this.scrollTextSpeed = 0;
		this.encounterRate = 13;
		this.panelWidth = 230;
		this.doubleDrops = true;
		this.autoEnabled = true;
		this.followersVisible = true;
		this.scriptParser = null;
		this.battleController = null;
		this.itemFrameImage = null;
		this.battleBackgroundPath = null;
		this.moveSpeed = 4;
		this.map = new TileMap();
		this.backgroundImage = null;
		this.mapBuffer = null;
		this.shineImage = null;
		this.initPlace = 0;
		this.letterbox = false;
		this.hintShowing = false;
		this.hintTimer = 999;
		this.screenShake = false;
		this.screenShakeX = 0;
		this.screenShakeY = 0;
		this.menuCursor = 0;
		this.inTown = true;
		this.spotlightOn = false;
		this.bufferCols = 10;
		this.bufferRows = 11;
		this.tileOffsetX = 0;
		this.tileOffsetY = 0;
		this.mapOriginX = 0;
		this.mapOriginY = 0;
		this.posX = 10;
		this.posY = 10;
		this.panTargetX = 0;
		this.panTargetY = 0;
		this.barHeight = 0;
		keyQueue = new Vector();
		this.message = "";
		this.dialogOpenStep = 0;
		this.charTimer = 0;
		this.activeSprite = null;
		this.heroes = null;
		this.keyHintImage = null;
		this.speakerPortrait = null;
		this.chestAnim = null;
		this.emotionImage = null;
		this.shopImage = null;
		this.symbolImage = null;
		this.questionMarkImage = null;
		this.coinImage = null;
		this.battleBackgroundImage = null;
		this.layoutReady = true;
		this.leftWidths = new int[attackMaxMan];
		this.leftCooldowns = new int[attackMaxMan];
		this.rightWidths = new int[attackMaxMan];
		this.rightCooldowns = new int[attackMaxMan];
		this.labels = null;
		this.dirty = true;
		this.pageSize = 0;
		this.battleCommand = 0;
		this.bufferY = 0;
		this.slotOffsetY = 0;
		this.weaponIcons = null;
		this.beAttackAnim = null;
		this.myEffectImage = null;
		this.attackAnim = null;
		this.guardAnim = null;
		this.partySlots = new Fighter[attackMaxMan];
		this.monsterSlots = new Fighter[attackMaxMan];
		this.activeUnit2 = null;
		this.deadUnit = null;
		this.reserveMembers = new Vector();
		this.allUnits = new Vector();
		this.battleParty = new Vector();
		this.battleEnemies = new Vector();
		this.encounterTable = new Vector();
		this.maxEnemyLevel = 0;
		this.minEnemyLevel = 0;
		this.maxEnemyCount = 0;
		this.selectedSlot = 1;
		this.currentIndex = 0;
		this.healTotal = 0;
		this.scriptedBattle = false;
		this.effectQueue = new Vector();
		this.eventsB = new Vector();
		this.cellSize = 15;
		this.shopPanel = null;
		this.optionNames = null;
		this.infoPanel = null;
		this.menuTexts = null;
		this.actionLabels = null;
		this.selectedFighter = null;
		this.seenFlags = null;
		this.shownTaskId = 0;
		this.stepsSinceBattle = 0;
		this.areas = new Vector();
		this.scriptBlock = null;
		this.lineEvents = null;
		this.panSpeed = 0;
		this.scriptLineIndex = 0;
		hero = null;
		this.shakeTimer = 0;
		this.mapName = "";
		this.currentGroup = 0;
		this.mainQuests = new Vector();
		this.storyQuests = new Vector();
		this.openedChestIds = new Vector();
		this.markedIds = "";
		this.hiddenObjectIds = new Vector();
		this.dropTable = new Vector();
		this.hiddenInGroup = new Vector();
		this.chests = new Vector();
		this.nearChest = null;
		this.commandLabels = null;
		this.commandIndex = 0;
		this.yingAnim = null;
		this.daoguangAnim = null;
		this.effectFrame = -1;
		this.particles = null;
		this.autoAdvance = false;
		this.confirmPending = false;
		this.cancelPending = false;
		this.followers = new Vector();
		this.hpCurrent = 0;
		this.mpCurrent = 0;
		this.spCurrent = 0;
		this.expCurrent = 0;
		this.levelUp = false;
		this.focusIndex = -1;
		this.showKeyHint = false;
		this.minEncounterSteps = 120;
		this.scrollTextY = canvas.getHeight();
		this.scrollTextLines = null;
		this.screenWidth = canvas.getWidth() - 10;
		this.scriptAnim = null;
		this.bannerSweepX = 0;
		this.bannerTimer = 0;
		this.bannerSweepFrame = 0;
		this.bannerParticles = null;
		this.taskHighlightHeight = 0;
		this.shadowImage = null;
		this.skillBarImage = null;
		this.skillBarPointImage = null;
		this.attackType = -1;
		this.typewriterImage = null;
		this.typedCharIndex = 0;
		this.typedLineIndex = 0;
		this.firstVisibleLine = 0;
		this.typewriterLeft = 10;
		this.typewriterTop = 0;
		this.stepSize = 5;
		this.skipIntro = false;
		this.eventQueue = new Vector();
		canvas = context;
	}

	final void initParticles(int mode, Battle event) {
		int width = canvas.getWidth();
		this.particles = null;
		int count = width / 10;
		switch (mode) {
		case 0:
			count = (width << 1) / 10;
			break;
		case 1:
			count = (width << 1) / 10;
			break;
		}

		this.particles = new Layer[count];
		for (int i = 0; i < count; i++) {
			this.particles[i] = new Layer(canvas, mode);
			this.particles[i].originX = this.baseX;
			this.particles[i].originY = this.baseY;
			switch (mode) {
			case 0:
				this.particles[i].x = i * 20 + TextUtil.randomInt(random, 5);
				this.particles[i].y = -1 * TextUtil.randomInt(random, 50);
				this.particles[i].size = TextUtil.randomInt(random, 10) + 2;
				this.particles[i].speed = TextUtil.randomInt(random, 7) + 5;
				break;
			case 1:
				this.particles[i].x = -(width / 2) + i * 10
						+ TextUtil.randomInt(random, 5);
				this.particles[i].y = -1 * TextUtil.randomInt(random, 50);
				this.particles[i].size = TextUtil.randomInt(random, 2) + 3;
				this.particles[i].speed = TextUtil.randomInt(random, 2) + 2;
				this.particles[i].swayDir = TextUtil.randomInt(random, 2) != 0 ? -1 : 1;
				this.particles[i].swayRange = TextUtil.randomInt(random, 2) + 2;
			}
		}
		if (event != null) {
			finishEvent(event);
			advanceScript();
		}
	}

	private void drawParticles(Graphics g) {
		if (this.particles != null) {
			for (int i = 0; i < this.particles.length; i++) {
				this.particles[i].draw(g, this.baseX, this.baseY);
			}
			return;
		}
	}

	private void updateParticles() {
		if (this.particles != null) {
			for (int i = 0; i < this.particles.length; i++) {
				Layer p = this.particles[i];
				int centerY = this.baseY;

				boolean reset = false;
				switch (p.type) {
				case 0:
					p.x -= p.speed;
					p.y += p.speed;
					reset = (p.x < 0)
							&& (p.y > p.owner.getHeight());
					break;
				case 1:
					p.x += p.sway;
					p.sway += 2 * p.swayDir;
					if (p.sway >= p.swayRange) {
						p.swayDir = -1;
					} else if (p.sway <= -1 * p.swayRange) {
						p.swayDir = 1;
					}
					p.y += p.speed;
					reset = p.y - (centerY - p.originY) > p.owner
							.getHeight();
					break;
				case 2:
					reset = p.isFinished();
				}

				// particles that left the screen start over from the top
				if (reset) {
					this.particles[i].originX = this.baseX;
					this.particles[i].originY = this.baseY;
					switch (this.particles[i].type) {
					case 0:
						this.particles[i].x = (i * 10 + TextUtil.randomInt(random,
								10));
						this.particles[i].y = (-1 * TextUtil.randomInt(random, 50));

						this.particles[i].size = (TextUtil.randomInt(random, 10) + 2);
						this.particles[i].speed = (TextUtil.randomInt(random, 7) + 5);
						break;
					case 1:
						this.particles[i].x = (-(canvas
								.getWidth() / 2) + i
								* 10
								+ TextUtil.randomInt(random, 5));
						this.particles[i].y = (-1 * TextUtil
								.randomInt(random, 40));
						this.particles[i].size = (TextUtil.randomInt(random, 2) + 3);
						this.particles[i].speed = (TextUtil.randomInt(random, 2) + 2);
						this.particles[i].swayDir = (TextUtil.randomInt(random, 2) != 0 ? -1
								: 1);
						this.particles[i].swayRange = (TextUtil.randomInt(random, 2) + 2);
					}
				}
			}
			return;
		}
	}

	static Vector getInventoryGroup(int idx) {
		return inventoryGroups[idx];
	}

	public final Animation getYingAnim() {
		if (yingAnim == null) {
			yingAnim = new Animation("/ying.ani");
		}
		return yingAnim;
	}

	static void loadStaticImages() {
		arrowImage = TextUtil.loadImage(arrowImage, "/updown.png");
		leftRightArrowImage = TextUtil.loadImage(leftRightArrowImage, "/lrarrow.png");
	}

	private void loadImageSet() {
		loadImages();
		refreshScreen();
		this.shineImage = TextUtil.loadImage(shineImage, "/shine.png");
		this.keyHintImage = TextUtil.loadImage(keyHintImage, "/keypress.png");

		this.itemFrameImage = TextUtil.loadImage(itemFrameImage, "/itemframe.png");
		refreshScreen();
		this.symbolImage = TextUtil.loadImage(symbolImage, "/fuhao.png");
		this.emotionImage = TextUtil.loadImage(emotionImage, "/emotion.png");
		this.shopImage = TextUtil.loadImage(shopImage, "/shop.png");
		refreshScreen();
		this.coinImage = TextUtil.loadImage(coinImage, "/yuan.png");
		this.questionMarkImage = TextUtil.loadImage(questionMarkImage, "/wenhao.png");
		refreshScreen();
		this.shadowImage = TextUtil
				.loadImage(shadowImage, "/attack/shandow.png");
		smallCharsImage = TextUtil.loadImage(smallCharsImage, "/lchars1.png");

		moneyImage = TextUtil.loadImage(moneyImage, "/money.png");
		refreshScreen();

		this.chestAnim = new Animation("/baoxiang.ani");

		this.weaponIcons = TextUtil.loadImage(weaponIcons,
				"/item/weaponicon.png");
		refreshScreen();

		refreshScreen();

		this.wordImages = new Image[4];
		for (byte i = 0; i < 4; i = (byte) (i + 1)) {
			this.wordImages[i] = TextUtil
					.loadImage(
							this.wordImages[i],
							new StringBuffer("/ui/word").append(i).append(
									".png").toString());
		}

		this.pointerAnim = new Animation("/zhizhen.ani");

		dialogBorderImages = new Image[2];
		for (byte i = 0; i < 2; i = (byte) (i + 1)) {
			dialogBorderImages[i] = TextUtil.loadImage(dialogBorderImages[i],
					new StringBuffer("/ui/imgauto").append(i).append(".png")
							.toString());
		}

		this.juanAnim = new Animation("/juanzhou.ani");

		refreshScreen();
	}

	final int drawStatLabel(Graphics g, String text, int x, int y) {
		if (text.equals("血气")) {
			TextUtil.drawImageRegion(g, this.wordImages[0], 0, 0, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("精气")) {
			TextUtil.drawImageRegion(g, this.wordImages[0], 0, 12, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("经验")) {
			TextUtil.drawImageRegion(g, this.wordImages[0], 0, 24, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("等级")) {
			TextUtil.drawImageRegion(g, this.wordImages[0], 0, 36, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("力量")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 0, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("内力")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 12, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("根骨")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 24, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("内息")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 36, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("身法")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 48, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("未用")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 60, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("物攻")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 72, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("物防")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 84, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("内攻")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 96, 24, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 24;
		}
		if (text.equals("内防")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 108, 24, 12, Sprite.TRANS_NONE,
					x, y, 0);

			return 24;
		}
		if (text.equals("精准")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 120, 24, 12, Sprite.TRANS_NONE,
					x, y, 0);

			return 24;
		}

		if (text.equals("状态")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 0, 40, 16, Sprite.TRANS_NONE, x,
					y, 0);

			return 40;
		}
		if (text.equals("技能")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 16, 40, 16, Sprite.TRANS_NONE, x,
					y, 0);

			return 40;
		}
		if (text.equals("装备")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 32, 40, 16, Sprite.TRANS_NONE, x,
					y, 0);

			return 40;
		}
		if (text.equals("修炼")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 48, 40, 16, Sprite.TRANS_NONE, x,
					y, 0);

			return 40;
		}
		if (text.equals("物品")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 64, 40, 16, Sprite.TRANS_NONE, x,
					y, 0);

			return 40;
		}

		if (text.equals("靖仇")) {
			TextUtil.drawImageRegion(g, this.wordImages[3], 0, 0, 37, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 37;
		}

		if (text.equals("铁亦柔")) {
			TextUtil.drawImageRegion(g, this.wordImages[3], 0, 12, 37, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 37;
		}

		if (text.equals("林星月")) {
			TextUtil.drawImageRegion(g, this.wordImages[3], 0, 24, 37, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 37;
		}

		if (text.equals("如烟")) {
			TextUtil.drawImageRegion(g, this.wordImages[3], 0, 36, 37, 12, Sprite.TRANS_NONE, x,
					y, 0);

			return 37;
		}
		return 0;
	}

	private static void openQuestTypeMenu() {
		history.addElement(new StringBuffer(String.valueOf(screenId)).append("@")
				.append(0).toString());
		screenId = 38;
		popupCursor = 0;
		growStep = 1;
		menuGrowStep = 1;
	}

	final void openInventory() {
		history.addElement(new StringBuffer(String.valueOf(screenId)).append("@")
				.append(0).toString());
		this.shopPanel = new ShopPanel(this, canvas, 74);
		screenId = 74;
		this.shopPanel.resetItemList();
		growStep = 1;
		menuGrowStep = 1;
	}

	final void loadGameData() {
		setWalkerAnimation(1, 1);
		String config = canvas.readText("/option/init.txt");
		AppContext.debug = parseDebugFlag(config);

		this.moveSpeed = parseMoveSpeed(config);

		this.confirmPending = false;
		this.followerIndex = 1;
		this.followers.removeAllElements();
		this.mainQuests.removeAllElements();
		this.storyQuests.removeAllElements();
		this.markedIds = "";

		this.openedChestIds.removeAllElements();

		this.dropTable.removeAllElements();

		this.hiddenObjectIds.removeAllElements();

		this.hiddenInGroup.removeAllElements();

		hero = new Actor2(this, 0, 0, 0, (int) (this.moveSpeed * moveSpeedFactor), 1, 1, 2);

		this.seenFlags = new int[192];

		SaveManager saveManager = new SaveManager(this, canvas);
		try {
			showLoading(false);
			saveManager.repaintEnabled = true;
			afterLoadingAction = 0;
			saveManager.refresh();
			RecordStore store = RecordStore.openRecordStore(new StringBuffer(
					String.valueOf(AppContext.storePrefix)).append("Game")
					.append(saveSlot).toString(), true);
			byte[] data = store.getRecord(1);
			saveManager.refresh();
			saveManager.input = new ByteArrayInputStream(data);
			saveManager.reader = new DataInputStream(saveManager.input);
			saveManager.refresh();
			saveManager.loadState();
			saveManager.refresh();
			saveManager.loadSlots(true);
			saveManager.loadSlots(false);
			saveManager.refresh();
			for (int i = 0; i < saveManager.itemGroupCount; i++) {
				inventoryGroups[i] = saveManager.loadItemCaches();
			}
			saveManager.refresh();
			saveManager.game.allUnits = saveManager.loadFighters();
			saveManager.game.reserveMembers = saveManager.loadFighters();
			saveManager.refresh();
			store.closeRecordStore();
			saveManager.refresh();
			hideLoading();
		} catch (Exception e) {
		}
		refreshScreen();
		keyQueue.removeAllElements();
		loadImageSet();
		enterScene(this.currentGroup, this.posX, this.posY, hero.savedFacing);
		hero.posX = this.posX;
		hero.posY = this.posY;
		if (this.confirmPending) {
			setWalkerAnimation(1, 32);
		}
		if (this.followersVisible) {
			restoreFollower();
		}
		popScene();
		screenId = 2;
		queueMessage("读取完毕", null);
		startHeroScript();
	}

	private void startHeroScript() {
		keyQueue.removeAllElements();
		if ((hero.scripts != null) && (hero.scripts.size() > 0)) {
			if (hero.currentScript == null) {
				hero.currentScript = firstUnmarked(hero.scripts);
			}
			if ((hero.currentScript != null) && (hero.currentScript.size() > 0)) {
				this.scriptBlock = hero.currentScript;
				hero.currentScript = null;
				startScript();
				return;
			}
		}
	}

	private void markFlag(int idx) {
		if (idx < 192) {
			this.seenFlags[idx] = 1;

		}
	}

	private static int parseMoveSpeed(String config) {
		String tag = "@moveSpeed=";
		int valueStart = config.indexOf("=", config.indexOf(tag, 0));
		int lineEnd = config.indexOf("\r\n", valueStart);
		return Integer.parseInt(config.substring(valueStart + 1, lineEnd));
	}


    // Rounds a pixel coordinate to the nearest tile row boundary.
    static int alignY(int value) {
        int aligned = value / TileMap.tileHeight * TileMap.tileHeight;
        int rest;
        if ((rest = value - aligned) > 0) {
            if (rest <= TileMap.tileHeight / 2) {
                return aligned;
            }
            return aligned + TileMap.tileHeight;
        }
        return value;
    }

    // Rounds a pixel coordinate to the nearest tile column boundary.
    static int alignX(int value) {
        int aligned = value / TileMap.tileWidth * TileMap.tileWidth;
        int rest;
        if ((rest = value - aligned) > 0) {
            if (rest <= TileMap.tileWidth / 2) {
                return aligned;
            }
            return aligned + TileMap.tileWidth;
        }
        return value;
    }

    private static boolean parseDebugFlag(String config) {
        int equalsPos = config.indexOf("=", config.indexOf("isDebug=", 0));
        boolean debug;
        if (config.substring(equalsPos + 1, config.indexOf("\r\n", equalsPos)).equals("true")) {
            debug = true;
        } else {
            debug = false;
        }
        return debug;
    }

    public final void onEnter() {
        showLoading(false);
        afterLoadingAction = 0;
        setWalkerAnimation(1, 1);
        refreshScreen();
        refreshScreen();
        String config;
        AppContext.debug = parseDebugFlag(config = canvas.readText("/option/init.txt"));
        refreshScreen();
        confirmPending = false;
        followerIndex = 1;
        cancelPending = false;
        if (AppContext.debug) {
            menuKeyEnabled = true;
        } else {
            menuKeyEnabled = false;
        }
        moveSpeed = parseMoveSpeed(config);
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        flags[0] = true;
        refreshScreen();
        stepsSinceBattle = 0;
        keyQueue.removeAllElements();
        playthroughCount = 0;
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
        refreshScreen();
        expMultiplier = 1;
        goldMultiplier = 1;
        money = 500L;
        seenFlags = new int[192];
        GameScreen.hero = new Actor2(this, posX, posY, 0, (int) (moveSpeed * moveSpeedFactor), 1, 1, 2);
        refreshScreen();
        followers.removeAllElements();
        mainQuests.removeAllElements();
        Fighter leader;
        Fighter.setLevel(leader = new Fighter(this, 0), 1);
        Fighter.addSkill(leader, 0, 1);
        leader.equipment[0] = new ItemCache(this, 101, ItemCache.getUseCount(101, this));
        leader.equipment[1] = new ItemCache(this, 500, ItemCache.getUseCount(500, this));
        if (AppContext.debug) {
            leader.equipment[5] = new ItemCache(this, 909, ItemCache.getUseCount(909, this));
        }
        Fighter.updateStats(leader);
        Fighter.getSprite(leader.templateIndex, this);
        allUnits.addElement(leader);
        refreshScreen();
        openedChestIds.removeAllElements();
        storyQuests.removeAllElements();
        int sceneStart = config.indexOf("=", config.indexOf("@initScence=", 0));
        currentGroup = Integer.parseInt(config.substring(sceneStart + 1, config.indexOf("\r\n", sceneStart)));
        int placeStart = config.indexOf("=", config.indexOf("initPlace=", 0));
        this.initPlace = Integer.parseInt(config.substring(placeStart + 1, config.indexOf("\r\n", placeStart)));
        refreshScreen();
        int levelStart = config.indexOf("=", config.indexOf("@maxLevel=", 0));
        Fighter.maxLevel = Integer.parseInt(config.substring(levelStart + 1, config.indexOf("\r\n", levelStart)));
        int attackStart = config.indexOf("=", config.indexOf("@attackMaxMan=", 0));
        attackMaxMan = Integer.parseInt(config.substring(attackStart + 1, config.indexOf("\r\n", attackStart)));
        int allAttackStart = config.indexOf("=", config.indexOf("@allAttackMaxMan=", 0));
        allAttackMaxMan = Integer.parseInt(config.substring(allAttackStart + 1, config.indexOf("\r\n", allAttackStart)));
        refreshScreen();
        int xKey = config.indexOf("initX=", 0);
        int xEnd = config.indexOf("\r\n", xKey);
        int xStart = config.indexOf("=", xKey);
        int[] start = new int[2];
        start[0] = Integer.parseInt(config.substring(xStart + 1, xEnd));
        int yKey = config.indexOf("initY=", 0);
        int yEnd = config.indexOf("\r\n", yKey);
        start[1] = Integer.parseInt(config.substring(config.indexOf("=", yKey) + 1, yEnd));
        int startX = alignX(start[0]);
        int startY = alignY(start[1]);
        int dirKey = config.indexOf("initDir=", 0);
        int dirEnd = config.indexOf("\r\n", dirKey);
        String dirName = config.substring(config.indexOf("=", dirKey) + 1, dirEnd);
        int direction = 0;
        if (dirName.equals("up")) {
            direction = 0;
        } else if (dirName.equals("down")) {
            direction = 2;
        } else if (dirName.equals("left")) {
            direction = -1;
        } else if (dirName.equals("right")) {
            direction = 1;
        }
        enterScene(currentGroup, startX, startY, direction);
        refreshScreen();
        GameScreen.hero.posX = posX;
        GameScreen.hero.posY = posY;
        loadImageSet();
        for (int i = 0; i < 10; i++) {
            addItem(new ItemCache(this, 0, ItemCache.getUseCount(0, this)));
            addItem(new ItemCache(this, 4, ItemCache.getUseCount(4, this)));
            addItem(new ItemCache(this, 12, 1));
        }
        if (AppContext.debug) {
            addItem(new ItemCache(this, 909, ItemCache.getUseCount(910, this)));
            addItem(new ItemCache(this, 910, ItemCache.getUseCount(910, this)));
            addItem(new ItemCache(this, 911, ItemCache.getUseCount(910, this)));
            for (byte n = 0; n < 5; n++) {
                addItem(new ItemCache(this, 9, ItemCache.getUseCount(9, this)));
                addItem(new ItemCache(this, 10, ItemCache.getUseCount(10, this)));
                addItem(new ItemCache(this, 901, ItemCache.getUseCount(901, this)));
            }
            for (byte id = 0; id < 50; id++) {
                addItem(new ItemCache(this, id, ItemCache.getUseCount(id, this)));
                addItem(new ItemCache(this, id, ItemCache.getUseCount(id, this)));
                addItem(new ItemCache(this, id, ItemCache.getUseCount(id, this)));
            }
            for (byte n = 0; n < 10; n++) {
                addItem(new ItemCache(this, n + 1000, ItemCache.getUseCount(n + 1000, this)));
                addItem(new ItemCache(this, n + 1000, ItemCache.getUseCount(n + 1000, this)));
                addItem(new ItemCache(this, n + 1000, ItemCache.getUseCount(n + 1000, this)));
            }
            for (byte n = 0; n < 13; n++) {
                addItem(new ItemCache(this, n * 100, ItemCache.getUseCount(n * 100, this)));
            }
            addItem(new ItemCache(this, 1203, ItemCache.getUseCount(1203, this)));
        }
        popScene();
        screenId = 2;
        hideLoading();
        money += 5000L;
    }

    private static void playSceneMusic() {
        if (volume > 0) {
            SoundManager.stop(volume);
            sound.play(0);
            return;
        }
        SoundManager.mute();
    }

    private void reloadSceneObjects(int scene) {
        if (chests == null) {
            chests = new Vector();
        } else {
            chests.removeAllElements();
        }
        if (mapActors != null) {
            for (int i = 0; i < mapActors.length; i++) {
                mapActors[i] = null;
            }
        }
        mapActors = null;
        mapActors = appendActor(mapActors, hero, true);
        mapSprites = null;
        areas.removeAllElements();
        hero.target = null;
        hero.path = null;
        getScriptParser().loadStartScript(scene);
        getScriptParser().loadEndScript(scene);
        releaseLoader();
        System.gc();
    }

    private void releaseMap(boolean keep) {
        if (map != null) {
            map.releaseImages();
        }
        System.gc();
    }

    private void releaseLoader() {
        scriptParser = null;
        System.gc();
    }

    private static void refreshScreen() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    private void enterScene(int newSceneId, int startX, int startY, int direction) {
        exitPending = false;
        if (newSceneId != 28 && newSceneId != 8 && newSceneId != 29 && newSceneId != 45 && newSceneId != 46
                && newSceneId != 47 && newSceneId != 48) {
            screenLocked = false;
        } else {
            screenLocked = true;
        }
        refreshScreen();
        if (spotlightAnim != null) {
            Animation.release(spotlightAnim);
        }
        if (dropTable != null) {
            dropTable.removeAllElements();
        }
        refreshScreen();
        keyQueue.removeAllElements();
        spotlightAnim = null;
        spotlightOn = false;
        stepsSinceBattle = 0;
        minEncounterSteps = 120;
        particles = null;
        inTown = false;
        refreshScreen();
        if (encounterTable != null) {
            encounterTable.removeAllElements();
        } else {
            encounterTable = new Vector();
        }
        maxEnemyLevel = 0;
        minEnemyLevel = 0;
        maxEnemyCount = 0;
        refreshScreen();
        refreshScreen();
        clearEffects();
        this.currentGroup = newSceneId;
        if (hintQueue != null) {
            hintQueue.removeAllElements();
            hintText = null;
            hintQueue = null;
            hintText = null;
            hintLines = null;
            hintShowing = false;
            hintTimer = 999;
        }
        refreshScreen();
        System.gc();
        if (chests == null) {
            chests = new Vector();
        } else {
            chests.removeAllElements();
        }
        eventQueue.removeAllElements();
        refreshScreen();
        hero.target = null;
        hero.path = null;
        if (mapActors != null) {
            for (int i = 0; i < mapActors.length; i++) {
                mapActors[i] = null;
            }
        }
        refreshScreen();
        mapActors = null;
        System.gc();
        mapActors = appendActor(mapActors, hero, true);
        refreshScreen();
        mapSprites = null;
        areas.removeAllElements();
        System.gc();
        ScriptParser parser;
        (parser = new ScriptParser(this)).loadStartScript(newSceneId);
        refreshScreen();
        parser.loadEndScript(newSceneId);
        refreshScreen();
        System.gc();
        System.gc();
        refreshScreen();
        releaseMap(false);
        String mapPath = "/maps/" + newSceneId + ".map";
        try {
            map.load(mapPath);
            int visibleCols = canvas.getWidth() / TileMap.tileWidth;
            if (canvas.getWidth() % TileMap.tileWidth > 0) {
                visibleCols++;
            }
            int visibleRows = canvas.getHeight() / TileMap.tileHeight;
            if (canvas.getHeight() % TileMap.tileHeight > 0) {
                visibleRows++;
            }
            if (visibleCols > map.cols - 2) {
                viewCols = map.cols - 2;
                bufferCols = map.cols;
            } else {
                viewCols = visibleCols;
                bufferCols = viewCols + 2;
            }
            if (visibleRows > map.rows - 2) {
                viewRows = map.rows - 2;
                bufferRows = map.rows;
            } else {
                viewRows = visibleRows;
                bufferRows = viewRows + 2;
            }
            bufferCols = viewCols + 1;
            bufferRows = viewRows + 1;
            mapBuffer = Image.createImage(TileMap.tileWidth * bufferCols, TileMap.tileHeight * bufferRows);
            // -99 places the player in the middle of the map
            if (startX == -99) {
                posX = map.cols * TileMap.tileWidth / 2 + TileMap.tileWidth;
                if (map.cols % 2 != 0) {
                    posX += TileMap.tileWidth / 2;
                }
            } else {
                posX = startX;
            }
            if (startY == -99) {
                posY = map.rows * TileMap.tileHeight / 2;
                if (map.rows % 2 != 0) {
                    posY += TileMap.tileHeight / 2;
                }
            } else {
                posY = startY;
            }
            prepareTiles();
            tileOffsetX = posX / TileMap.tileWidth - bufferCols / 2;
            tileOffsetY = posY / TileMap.tileHeight - bufferRows / 2;
            if (bufferCols < map.cols) {
                if (tileOffsetX <= 0) {
                    tileOffsetX = 1;
                } else if (tileOffsetX > map.cols - bufferCols - 1) {
                    tileOffsetX = map.cols - bufferCols - 1;
                }
            } else if (tileOffsetX < 0) {
                tileOffsetX = 0;
            } else if (tileOffsetX > map.cols - bufferCols) {
                tileOffsetX = map.cols - bufferCols;
            }
            if (bufferRows < map.rows) {
                if (tileOffsetY <= 0) {
                    tileOffsetY = 1;
                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaa");
                } else if (tileOffsetY > map.rows - bufferRows - 1) {
                    tileOffsetY = map.rows - bufferRows - 1;
                    System.out.println("inininininini");
                }
            } else if (tileOffsetY < 0) {
                tileOffsetY = 0;
            } else if (tileOffsetY > map.rows - bufferRows) {
                tileOffsetY = map.rows - bufferRows;
            }
            System.out.println("realMapMaxX:" + visibleCols);
            System.out.println("realMapMaxY:" + visibleRows);
            System.out.println("mapInScreenX:" + viewCols);
            System.out.println("bufferMaxX:" + bufferCols);
            System.out.println("bufferMaxY:" + bufferRows);
            System.out.println("currentMapBufferX:" + tileOffsetX);
            System.out.println("currentMapBufferY:" + tileOffsetY);
            buildTileCache();
            int viewLeft = posX - viewCols * TileMap.tileWidth / 2;
            int viewTop = posY - viewRows * TileMap.tileHeight / 2;
            if (viewLeft <= TileMap.tileWidth) {
                if (tileOffsetX == 0) {
                    mapOriginX = canvas.getWidth() - map.cols * TileMap.tileWidth >> 1;
                } else {
                    mapOriginX = -1 * (viewCols * TileMap.tileWidth - canvas.getWidth()) / 2;
                }
            } else if (viewLeft >= map.cols * TileMap.tileWidth - viewCols * TileMap.tileWidth - TileMap.tileWidth) {
                mapOriginX = -1 * (bufferCols * TileMap.tileWidth - canvas.getWidth()
                        - (viewCols * TileMap.tileWidth - canvas.getWidth()) / 2);
            } else {
                mapOriginX = -1 * (bufferCols * TileMap.tileWidth - canvas.getWidth() >> 1);
                if (bufferCols % 2 != 0) {
                    mapOriginX += TileMap.tileWidth / 2;
                }
            }
            if (viewTop <= TileMap.tileHeight) {
                if (tileOffsetY == 0) {
                    mapOriginY = canvas.getHeight() - map.rows * TileMap.tileHeight >> 1;
                } else {
                    mapOriginY = -1 * (viewRows * TileMap.tileHeight - canvas.getHeight()) / 2;
                }
            } else if (viewTop >= map.rows * TileMap.tileHeight - viewRows * TileMap.tileHeight - TileMap.tileHeight) {
                mapOriginY = -1 * (bufferRows * TileMap.tileHeight - canvas.getHeight()
                        - (viewRows * TileMap.tileHeight - canvas.getHeight()) / 2);
            } else {
                mapOriginY = -1 * (bufferRows * TileMap.tileHeight - canvas.getHeight() >> 1);
                if (bufferRows % 2 != 0) {
                    mapOriginY += TileMap.tileHeight / 2;
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        System.out.println("mapX:" + mapOriginX);
        System.out.println("mapY:" + mapOriginY);
        refreshScreen();
        releaseLoader();
        System.gc();
        history.removeAllElements();
        System.gc();
        refreshScreen();
        hero.facing = direction;
        Actor2.stand(hero);
        refreshScreen();
        playSceneMusic();
        refreshScreen();
        if (startX != -1 && startY != -1) {
            // step off a blocked start tile once
            if (isMoveBlocked(1, (int) (moveSpeed * moveSpeedFactor), posX, posY, hero) != 0) {
                scrollLeft((int) (moveSpeed * moveSpeedFactor));
                isMoveBlocked(1, (int) (moveSpeed * moveSpeedFactor), posX, posY, hero);
            }
        }
        refreshScreen();
        hero.trail.removeAllElements();
        hero.posX = posX;
        hero.posY = posY;
        int size = followers.size();
        for (int i = 0; i < size; i++) {
            Actor2 follower;
            (follower = (Actor2) followers.elementAt(i)).trail.removeAllElements();
            follower.posX = posX;
            follower.posY = posY;
            follower.facing = hero.facing;
            Actor2.stand(follower);
        }
        refreshScreen();
    }

    public final void onKeyPressed(int key) {
        inputSource = 1;
        int[] entry;
        (entry = new int[2])[0] = key;
        entry[1] = 0;
        if (key == Canvas.KEY_NUM7 && keyQueue.size() > 0) {
            return;
        }
        keyQueue.addElement(entry);
    }

    private void handleChoiceKey(int key) {
        switch (key) {
            case -7:
                {
                    if (currentEvent == null) {
                        popScene();
                        break;
                    }
                    if (rememberChoice) {
                        chosenOption = commandIndex;
                    }
                    Vector actions = currentEvent.target.findScript(currentEvent.itemIds[commandIndex]);
                    finishEvent(currentEvent);
                    popScene();
                    scriptBlock = actions;
                    startScript();
                    break;
                }
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                if (currentEvent != null) {
                    if (rememberChoice) {
                        chosenOption = commandIndex;
                    }
                    Vector actions = currentEvent.target.findScript(currentEvent.itemIds[commandIndex]);
                    finishEvent(currentEvent);
                    popScene();
                    scriptBlock = actions;
                    startScript();
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                commandIndex++;
                if (commandIndex >= commandLabels.length) {
                    commandIndex = 0;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                commandIndex--;
                if (commandIndex < 0) {
                    commandIndex = commandLabels.length - 1;
                }
                break;
            default:
                break;
        }
        afterKey(key);
    }

    private void handleNoticeKey(int key) {
        if (!waitForFade()) {
            return;
        }
        switch (key) {
            case -7:
                screenId = noticeReturnScreen;
                if (focusIndex != -1) {
                    screenId = focusIndex;
                    focusIndex = -1;
                    return;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                screenId = noticeReturnScreen;
                confirmed = true;
                switch (noticeReturnScreen) {
                    case 13:
                        handleSkillSwapKey(key);
                        afterKey(key);
                        return;
                    case 16:
                        getBattleScreen().handleKey(key);
                        return;
                    case 20:
                        infoPanel.onKey(key);
                        return;
                    case 21:
                    case 99:
                        handleGameMenuKey(key);
                        return;
                    case 23:
                        handlePartyKey(key);
                        return;
                    case 29:
                    case 30:
                        handleInventoryKey(key);
                        return;
                    case 74:
                    case 75:
                        shopPanel.handleKey(key);
                        return;
                    case 84:
                        if (focusIndex != -1) {
                            screenId = focusIndex;
                            focusIndex = -1;
                        }
                        afterKey(key);
                        return;
                    case 113:
                        handleSaveKey(key);
                        afterKey(key);
                        return;
                    case 203:
                        handleBuyKey(key);
                        return;
                    default:
                        return;
                }
            case -2:
            case Canvas.KEY_NUM8:
                if (noticeLines != null && ++noticeTopLine > noticeLines.length - 1) {
                    noticeTopLine = 0;
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (noticeLines != null && --noticeTopLine < 0) {
                    noticeTopLine = noticeLines.length - 1;
                }
                break;
            default:
                return;
        }
    }

    final int findSlotIndex(Fighter player, boolean partySide) {
        int found = -1;
        if (partySide) {
            for (int idx = 0; idx < partySlots.length; idx++) {
                if (partySlots[idx] == player) {
                    return idx;
                }
            }
            return found;
        }
        for (int idx = 0; idx < monsterSlots.length; idx++) {
            if (monsterSlots[idx] == player) {
                found = idx;
                break;
            }
        }
        return found;
    }


	// 释放战斗相关的资源
	final void endBattle()
	{
		int i = 0;

		this.battleEvents.removeAllElements();

		this.currentBattle = null;

		this.effectQueue.removeAllElements();
		this.eventsB.removeAllElements();

		this.battleController = null;
		skillBarImage = null;
		this.battleMenuImage = null;
		headImages = null;
		skillBarPointImage = null;
		diaoxueImage = null;
		diaoxueImage2 = null;

		for(i = 0; i < 6; ++i)
		{
			if(this.slotAnims[i] != null)
			{
				Animation.release(this.slotAnims[i]);
			}

			this.slotAnims[i] = null;
		}

		if(this.daoguangAnim != null)
		{
			Animation.release(this.daoguangAnim);
		}

		this.daoguangAnim = null;
		if(this.cursorAnim != null)
		{
			Animation.release(this.cursorAnim);
		}

		this.cursorAnim = null;
		if(this.explosionAnim != null)
		{
			Animation.release(this.explosionAnim);
		}

		this.explosionAnim = null;
		if(this.attackAnim != null)
		{
			Animation.release(this.attackAnim);
		}

		this.attackAnim = null;
		if(this.guardAnim != null)
		{
			Animation.release(this.guardAnim);
		}

		this.guardAnim = null;
		if(this.daoguangAnim != null)
		{
			Animation.release(this.daoguangAnim);
		}

		this.daoguangAnim = null;
		System.gc();
		if(volume > 0)
		{
			SoundManager.stop(volume);
			sound.play(1);
		}

		if(this.heroes != null)
		{
			for(i = 0; i < this.heroes.length; ++i)
			{
				this.heroes[i] = null;
			}
		}

		this.heroes = null;
		System.gc();
		this.battleParty.removeAllElements();
		this.battleEnemies.removeAllElements();
		System.gc();
		this.battleBackgroundImage = null;
		if(this.battleMenuAnim != null)
		{
			Animation.release(this.battleMenuAnim);
		}

		this.battleMenuAnim = null;
		if(this.starAnim != null)
		{
			Animation.release(this.starAnim);
		}

		this.starAnim = null;
		System.gc();
		ItemCache.clearImages();
		System.gc();
		Fighter.clearCache();
		SkillEffect.releaseAnimations();
		System.gc();

		Fighter unit;
		int size = this.battleParty.size();
		for(i = 0; i < size; ++i)
		{
			unit = (Fighter)this.battleParty.elementAt(i);
			if(unit != null)
			{
				if(unit.statusEffect != null)
				{
					unit.statusEffect = null;
					Fighter.releaseResources(unit);
				}
			}
		}
		
		for(i = 0; i < this.partySlots.length; ++i)
		{
			if(this.partySlots[i] != null)
			{
				this.partySlots[i].statusEffect = null;
				Fighter.releaseResources(this.partySlots[i]);
				this.partySlots[i] = null;
			}
		}

		for(i = 0; i < this.monsterSlots.length; ++i)
		{
			this.monsterSlots[i] = null;
		}

		System.gc();
		if(this.beAttackAnim != null)
		{
			Animation.release(this.beAttackAnim);
		}

		this.beAttackAnim = null;
		System.gc();

		this.backgroundImage = null;
		this.myEffectImage = null;
		
		System.gc();
		if(this.actingFighter != null && this.actingFighter.effectOverlay != null)
		{
			this.actingFighter.effectOverlay.release();
			this.actingFighter.effectOverlay = null;
		}

		this.actingFighter = null;
		
		System.gc();
		if(this.lastUnit != null && this.lastUnit.effectOverlay != null)
		{
			this.lastUnit.effectOverlay.release();
			this.lastUnit.effectOverlay = null;
		}

		this.lastUnit = null;
		System.gc();

		if(scriptedBattle)
		{
			Battle event = null;
			if(screenId == 31)
			{
				event = new Battle(37, this.winScriptId);
			}
			else if(screenId == 32)
			{
				event = new Battle(37, this.loseScriptId);
			}

			this.startEvent(event);
		}
		else
		{
			screenId = this.battleReturnScreen;
		}

		scriptedBattle = false;
		keyQueue.removeAllElements();
	}

	final boolean anyUnitAlive(boolean checkAllUnits)
	{
		boolean found = false;
		if(checkAllUnits)
		{
			int size = this.battleParty.size();
			for(int i = 0; i < size; ++i)
			{
				if(((Fighter)this.battleParty.elementAt(i)).alive)
				{
					return true;
				}
			}

			return found;
		}
		else
		{
			int size = this.battleEnemies.size();
			for(int i = 0; i < size; ++i)
			{
				if(((Fighter)this.battleEnemies.elementAt(i)).alive)
				{
					found = true;
					break;
				}
			}

			return found;
		}
	}

	private void handleGameMenuKey(int key) {
		switch(key) {
			case -7:
				// 取消
				popScene();//返回上一场景
				GameScreen.overlayImage = null;
				System.gc();
				this.menuTexts = null;
				return;
			case '2':/* 上 */
			case -1:
				// 向上移动
				this.menuCursor--;
				if(this.menuCursor < 0)
				{
					this.menuCursor = this.menuTexts.length - 1;
					return;
				}
				break;
			case '5':/* 中 */
			case -5:
			case -6:
				{
					String option = this.menuTexts[this.menuCursor];
					if(option.equals("\u6e38\u620f\u5e2e\u52a9"))
					{
						// 游戏帮助
						MainMenuScreen.openHelp(canvas);
						GameScreen.overlayImage = null;
					}
					else if(option.equals("\u9000\u51fa\u6e38\u620f"))
					{
						// 退出游戏
						if(!confirmed)
						{
							this.showNotice("\u662f\u5426\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f");
						}
						else
						{
							confirmed = false;
							this.onExit();
							canvas.state = AppContext.STATE_SWITCH;
							canvas.nextScreen = 21;
							screenId = 21;
							canvas.applyNextScreen();
						}
					}
					else if(option.equals("\u67e5\u770b\u4efb\u52a1"))
					{
						// 查看任务
						this.openQuestTypeMenu();
					}
					else if(option.equals("\u8d85\u7ea7\u5546\u5e97"))
					{
						// 超级商店
						if(GameScreen.screenId != 74 && GameScreen.screenId != 75)
						{
							history.addElement(new StringBuffer(String.valueOf(GameScreen.screenId)).append("@0").toString());
						}

						this.shopPanel = new ShopPanel(this, canvas, 74);
						this.shopPanel.mode = 11;
						GameScreen.screenId = 74;
						this.shopPanel.openRetailList();
					}
					else if(option.equals("\u6211\u7684\u961f\u4f0d"))
					{
						// 我的队伍
						GameScreen.overlayImage = null;
						this.openPartyList();
					}
					else if(option.equals("\u6211\u7684\u7269\u54c1"))
					{
						// 我的物品
						this.openInventory();
					}
					else if(option.equals("\u6e38\u620f\u5b58\u50a8"))
					{
						// 游戏存储
						history.addElement(new StringBuffer().append(GameScreen.screenId).append("@0").toString());
						GameScreen.screenId = 113;
					}
					else if(option.equals("\u6e38\u620f\u8bbe\u7f6e"))
					{
						// 游戏设置
						MainMenuScreen.openOptions(GameScreen.screenId);
					}
					System.gc();
					break;
				}
			case '8':/* 下 */
			case -2:
				// 向下移动
				this.menuCursor++;
				if(this.menuCursor >= this.menuTexts.length) {
					this.menuCursor = 0;
					return;
				}

				break;
			default:
				return;
		}
	}

	private void handlePartyKey(int key)
	{
		switch(key)
		{
			case -7:
				popupCursor = 0;
				subMenuCursor = 0;
				this.actionLabels = null;
				this.popScene();
				return;
			case -6:
			case -5:
			case '5':
				String option = this.actionLabels[subMenuCursor];
				if(option.equals("\u72b6\u6001\u5c5e\u6027"))
				{
					// 状态属性
					this.openCharacterScreen((Fighter)this.allUnits.elementAt(this.menuCursor));
					return;
				}

				if(!option.equals("\u9009\u4e2d\u6362\u4f4d") && !option.equals("\u9009\u4e2d"))
				{
					if(option.equals("\u53d6\u6d88\u9009\u4e2d"))
					{
						// 取消选中
						this.selectedFighter = null;
						subMenuCursor = 0;
						popupCursor = 0;
						this.actionLabels = null;
						this.popScene();
					}

					break;
				}

				if(this.selectedFighter == null)
				{
					this.selectedFighter = (Fighter)this.allUnits.elementAt(this.menuCursor);
				}
				else
				{
					if(this.menuCursor == 3 && this.selectedFighter.templateIndex == 0)
					{
						this.queueMessage("\u9756\u4ec7\u4e0d\u53ef\u4ee5\u4e0d\u52a0\u5165\u6218\u6597", null);
						return;
					}

					// 交换两名队员的位置
					Fighter target = (Fighter)this.allUnits.elementAt(this.menuCursor);
					int selectedPos = this.allUnits.indexOf(this.selectedFighter);
					int targetPos = this.menuCursor;
					this.allUnits.removeElement(this.selectedFighter);
					this.allUnits.removeElement(target);
					if(selectedPos < targetPos)
					{
						this.allUnits.insertElementAt(target, selectedPos);
						this.allUnits.insertElementAt(this.selectedFighter, targetPos);
					}
					else
					{
						this.allUnits.insertElementAt(this.selectedFighter, targetPos);
						this.allUnits.insertElementAt(target, selectedPos);
					}
					
					this.selectedFighter = null;
				}
				
				subMenuCursor = 0;
				popupCursor = 0;
				this.actionLabels = null;
				this.popScene();
				return;
			case '2':
			case -1:
				if(--subMenuCursor < 0)
				{
					subMenuCursor = this.actionLabels.length - 1;
					return;
				}
				break;
			case '8':
			case -2:
				if(++subMenuCursor >= this.actionLabels.length)
				{
					subMenuCursor = 0;
					return;
				}
				break;
			default:
				return;
		}
	}

	private void resetCursor()
	{
		this.menuCursor = 0;
		this.popScene();
	}

	private void handleInventoryKey(int key)
	{
		switch(key)
		{
			case -7:
				this.closeSubMenu();
				break;
			case -6:
			case -5:
			case '5':
				String option = this.actionLabels[subMenuCursor];
				if(option.equals("\u72b6\u6001\u5c5e\u6027"))
				{
					this.openCharacterScreen(this.activeUnit);
					break;
				}

				if(option.equals("\u53d6\u6d88"))
				{
					this.closeSubMenu();
					break;
				}

				if(option.equals("\u7ed9\u4e88\u4f7f\u7528"))
				{
					int itemId = this.shopPanel.selectedItem.itemId;
					int group = ItemCache.getGroupIndex(itemId, this);
					boolean reviveItem = itemId == 13 || itemId == 14 || itemId == 15;
					if(reviveItem && this.activeUnit.alive)
					{
						this.queueMessage("\u53ea\u80fd\u590d\u6d3b\u6b7b\u4ea1\u89d2\u8272", null);
						break;
					}

					if(!reviveItem && !this.activeUnit.alive)
					{
						this.queueMessage("\u6b7b\u4ea1\u89d2\u8272\u4e0d\u80fd\u4f7f\u7528\u6b64\u7269\u54c1", null);
						break;
					}

					if(!confirmed)
					{
						if(group == 9)
						{
							this.showNotice(new StringBuffer("\u662f\u5426\u786e\u5b9a\u8ba9 ").append(this.describeUnit(this.activeUnit, true)).append(" \u5b66\u4e60 ").append(ItemCache.getDisplayName(this.shopPanel.selectedItem, this.shopPanel.selectedItem.itemId, this)).append(" ?").toString());
							break;
						}

						this.showNotice(new StringBuffer("\u662f\u5426\u786e\u5b9a\u5bf9 ").append(this.describeUnit(this.activeUnit, true)).append(" \u4f7f\u7528 ").append(ItemCache.getDisplayName(this.shopPanel.selectedItem, this.shopPanel.selectedItem.itemId, this)).append(" ?").toString());
						break;
					}

					confirmed = false;
					int usedId = this.shopPanel.selectedItem.itemId;
					if(usedId == 49)
					{
						// 洗点：把已分配的点数退回到最后一项
						int[] points = Fighter.templates[this.activeUnit.templateIndex].attributes;
						int[] basePoints = Fighter.templates[this.activeUnit.templateIndex].basePoints;
						int refunded = 0;

						for(int i = 0; i < points.length - 1; ++i)
						{
							refunded += points[i] - basePoints[i];
							points[i] = basePoints[i];
						}

						points[points.length - 1] += refunded;
						Fighter.templates[this.activeUnit.templateIndex].attributes = points;
						Fighter.applyBaseStats(this.activeUnit, this.activeUnit.level);
						if(this.activeUnit.hp > this.activeUnit.maxHp)
						{
							this.activeUnit.hp = this.activeUnit.maxHp;
						}

						if(this.activeUnit.energy > this.activeUnit.maxEnergy)
						{
							this.activeUnit.energy = this.activeUnit.maxEnergy;
						}

						this.addText("\u914d\u70b9\u6e05\u9664\u6210\u529f");
					}

					if(usedId < 17)
					{
						instance.heroes = new Fighter[1];
						instance.heroes[0] = instance.lastUnit;
						ItemCache.useItem(instance.shopPanel.selectedItem.itemId, instance, this.activeUnit);
					}
					else if(usedId < 29)
					{
						int[] results = new int[this.allUnits.size()];

						for(int i = 0; i < this.allUnits.size(); ++i)
						{
							if(((Fighter)this.allUnits.elementAt(i)).alive)
							{
								results[i] = ItemCache.useItem(this.shopPanel.selectedItem.itemId - 17, this, (Fighter)this.allUnits.elementAt(i));
							}
						}
					}

					if(this.tickEntry(this.shopPanel.selectedItem))
					{
						int usedGroup = ItemCache.getGroupIndex(this.shopPanel.selectedItem.itemId, this);
						if(inventoryGroups[usedGroup].size() <= 0)
						{
							this.shopPanel.returnToItemList();
							this.shopPanel.focusState = 0;
							this.shopPanel.itemIndex = 0;
							this.shopPanel.wrappedLines = null;
						}
						else
						{
							this.shopPanel.itemIndex--;
							if(this.shopPanel.itemIndex < 0)
							{
								this.shopPanel.itemIndex = 0;
							}

							this.shopPanel.returnToItemList();
							this.shopPanel.wrappedLines = null;
						}
					}

					this.closeSubMenu();
					this.resetCursor();
					this.shopPanel.returnToItemList();
					break;
				}

				if(option.equals("\u7ed9\u4e88\u88c5\u5907"))
				{
					ItemCache item = this.shopPanel.selectedItem;
					if(this.activeUnit.level < ItemCache.getLevelLimit(item.itemId, GameScreen.instance))
					{
						this.queueMessage(new StringBuffer("\u89d2\u8272\u7b49\u7ea7").append(this.activeUnit.level).append("\u7269\u54c1\u7b49\u7ea7").append(ItemCache.getLevelLimit(item.itemId, GameScreen.instance)).append(",\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907").toString(), null);
						break;
					}

					int group = ItemCache.getGroupIndex(item.itemId, this);
					ItemCache current = this.activeUnit.equipment[Fighter.slotIndexFor(this.activeUnit, group)];
					String prompt = new StringBuffer("\u662f\u5426\u786e\u5b9a \u4e3a ").append(this.describeUnit(this.activeUnit, true)).append(" \u88c5\u5907 ").append(ItemCache.getDisplayName(item, item.itemId, this)).append(" ?").toString();
					if(current != null)
					{
						prompt = new StringBuffer(String.valueOf(prompt)).append(" \u5c06\u66ff\u6362\u539f\u5148\u5df2\u6709\u88c5\u5907").toString();
					}

					if(!confirmed)
					{
						this.showNotice(prompt);
						break;
					}

					this.shopPanel.wrappedLines = null;
					confirmed = false;
					this.equipItem(this.activeUnit, this.shopPanel.selectedItem);
					int equippedGroup = ItemCache.getGroupIndex(this.shopPanel.selectedItem.itemId, this);
					int remaining = inventoryGroups[equippedGroup].size();
					this.closeSubMenu();
					this.resetCursor();
					if(remaining <= 0)
					{
						this.shopPanel.returnToItemList();
						this.shopPanel.focusState = 0;
						this.shopPanel.itemIndex = 0;
						this.shopPanel.wrappedLines = null;
					}
					else
					{
						this.shopPanel.itemIndex--;
						if(this.shopPanel.itemIndex < 0)
						{
							this.shopPanel.itemIndex = 0;
						}

						this.shopPanel.returnToItemList();
					}

					this.queueMessage("\u5df2\u7ecf\u88c5\u5907\u5b8c\u6bd5", null);
				}
				return;
			case '2':
			case -1:
				if(--subMenuCursor < 0)
				{
					subMenuCursor = this.actionLabels.length - 1;
					return;
				}
				break;
			case '8':
			case -2:
				if(++subMenuCursor >= this.actionLabels.length)
				{
					subMenuCursor = 0;
					return;
				}
				break;
			default:
				return;
		}
	}

	private void closeSubMenu()
	{
		this.popScene();
		this.actionLabels = null;
		this.activeUnit = null;
	}

	private Vector filterStoryQuests(int screen)
	{
		int size = this.storyQuests.size();
		Vector result = new Vector();

		for(int i = 0; i < size; ++i)
		{
			Slot slot = (Slot)this.storyQuests.elementAt(i);
			switch(screen)
			{
				case 105:
					if(slot.id >= 100 && slot.id <= 117)
					{
						result.addElement(slot);
					}
					break;
				case 106:
					if(slot.id >= 200 && slot.id <= 232)
					{
						result.addElement(slot);
					}
					break;
				case 107:
					if(slot.id >= 300 && slot.id <= 307)
					{
						result.addElement(slot);
					}
					break;
				default:
					break;
			}
		}

		return result;
	}

	private void handleListKey(int key)
	{
		Vector filtered = null;

		int size;
		if(screenId == 39)
		{
			size = this.mainQuests.size();
		}
		else
		{
			filtered = this.filterStoryQuests(screenId);
			size = filtered.size();
		}

		switch(key)
		{
			case -7:
				this.popScene();
				return;
			case '2':
			case -1:
				if(--subMenuCursor < 0)
				{
					subMenuCursor = size - 1;
					return;
				}
				break;
			case '8':
			case -2:
				if(++subMenuCursor >= size)
				{
					subMenuCursor = 0;
					return;
				}
				break;
			case '5':
			case -5:
			case -6:
				if(size == 0)
				{
					return;
				}

				int id;
				if(screenId == 39)
				{
					id = ((Slot)this.mainQuests.elementAt(subMenuCursor)).id;
				}
				else
				{
					id = ((Slot)filtered.elementAt(subMenuCursor)).id;
					filtered.removeAllElements();
				}

				this.shownTaskId = id;
				history.addElement(new StringBuffer(String.valueOf(screenId)).append("@0").toString());
				screenId = 41;
				CharacterScreen.descLines = null;
				growStep = 1;
				menuGrowStep = 1;
				return;
			default:
				return;
		}
	}

	private void handleSkillSwapKey(int key)
	{
		switch(key)
		{
			case -7:
				this.popScene();
				this.popScene();
				this.popScene();
				return;
			case -6:
			case -5:
			case '5':
				int oldSkill = this.activeUnit.learnedSkills[popupCursor][0];
				int itemId = this.shopPanel.selectedItem.itemId;
				int newSkill = itemId - 9 * ItemCache.entriesPerGroup;
				if(!confirmed)
				{
					this.showNotice(new StringBuffer("\u662f\u5426\u786e\u5b9a\u5c06 ").append(this.describeUnit(this.activeUnit, true)).append(" \u7684\u7279\u6280 ").append(SkillPanel.getSkillLabel(oldSkill, this)).append(" \u66ff\u6362\u6210 ").append(SkillPanel.getSkillLabel(newSkill, this)).toString());
					return;
				}

				confirmed = false;
				this.activeUnit.learnedSkills[popupCursor][0] = newSkill;
				this.activeUnit.learnedSkills[popupCursor][1] = 1;
				this.activeUnit.learnedSkills[popupCursor][2] = 0;
				this.popScene();
				this.popScene();
				this.popScene();
				if(this.tickEntry(this.shopPanel.selectedItem))
				{
					int group = ItemCache.getGroupIndex(this.shopPanel.selectedItem.itemId, this);
					if(inventoryGroups[group].size() <= 0)
					{
						this.shopPanel.returnToItemList();
						this.shopPanel.focusState = 0;
						this.shopPanel.itemIndex = 0;
						this.shopPanel.wrappedLines = null;
					}
					else
					{
						this.shopPanel.itemIndex--;
						if(this.shopPanel.itemIndex < 0)
						{
							this.shopPanel.itemIndex = 0;
						}

						this.shopPanel.returnToItemList();
					}
				}

				this.queueMessage("\u66ff\u6362\u5b8c\u6210", null);
				break;
			case '2':
			case -1:
				if(--popupCursor < 0)
				{
					popupCursor = this.activeUnit.skillCount - 1;
					return;
				}
				break;
			case '8':
			case -2:
				if(++popupCursor >= this.activeUnit.skillCount)
				{
					popupCursor = 0;
					return;
				}
				break;
			default:
				return;
		}
	}

	private void handleTypewriterKey(int key)
	{
		if(this.stepSize > 1)
		{
			this.stepSize = 1;
		}
		else
		{
			this.typewriterImage = null;
			typewriterLines = null;
			this.scrollOffset = 0;
			if(currentEvent != null)
			{
				this.finishEvent(currentEvent);
				this.advanceScript();
			}
			else
			{
				this.popScene();
			}
		}

		this.afterKey(key);
	}

	private void handleBuyKey(int key)
	{
		switch(key)
		{
			case -7:
				menuCursor = 0;
				this.popScene();//返回上一场景
				MainMenuScreen.pageLines = null;
				MainMenuScreen.scrollOffset = 0;
				return;
			case -6:
			case -5:
			case '5':
				int[] itemIds =
				{
					900, 904, 905, 903, 901, 902, 907
				};
				String name = ItemCache.getDisplayName(new ItemCache(this, itemIds[menuCursor], ItemCache.getUseCount(itemIds[menuCursor], this)), itemIds[menuCursor], this);
				if(money < (long)ItemCache.getPrice(itemIds[menuCursor], this))
				{
					this.queueMessage("\u94f6\u4e24\u4e0d\u8db3", null);
					return;
				}

				if(!confirmed)
				{
					this.showNotice("\u662f\u5426\u82b1\u8d39" + ItemCache.getPrice(itemIds[menuCursor], this) + "\u8d2d\u4e70" + name + "\uff1f");
					return;
				}

				confirmed = false;
				money -= (long)ItemCache.getPrice(itemIds[menuCursor], this);
				this.addItem(new ItemCache(this, itemIds[menuCursor], ItemCache.getUseCount(itemIds[menuCursor], this)));
				this.queueMessage("\u8d2d\u4e70\u6210\u529f", null);
				break;
			case '2':
			case -1:
				--menuCursor;
				if(menuCursor < 0)
				{
					menuCursor = 6;
				}

				MainMenuScreen.pageLines = null;
				MainMenuScreen.scrollOffset = 0;
				return;
			case '4':
			case -3:
				if(--MainMenuScreen.scrollOffset < 0)
				{
					MainMenuScreen.scrollOffset = MainMenuScreen.pageLines.length - 1;
					return;
				}
				break;
			case '6':
			case -4:
				if(++MainMenuScreen.scrollOffset >= MainMenuScreen.pageLines.length)
				{
					MainMenuScreen.scrollOffset = 0;
					return;
				}
				break;
			case '8':
			case -2:
				++menuCursor;
				if(menuCursor >= 7)
				{
					menuCursor = 0;
				}

				MainMenuScreen.scrollOffset = 0;
				MainMenuScreen.pageLines = null;
				return;
			default:
				break;
		}

	}

	private void handleSaveKey(int key)
	{
		switch(key)
		{
			case -7:
				saveSlot = 0;
				this.popScene();
				return;
			case '2':
			case -1:
			case '4':
			case -3:
				if(--saveSlot < 0)
				{
					saveSlot = 2;
					return;
				}
				break;
			case '6':
			case -4:
			case '8':
			case -2:
				if(++saveSlot >= 3)
				{
					saveSlot = 0;
					return;
				}
				break;
			case '5':
			case -5:
			case -6:
				if(!confirmed)
				{
					this.showNotice("\u5b58\u50a8\u6e38\u620f\u5c06\u4f1a\u8986\u76d6\u4e4b\u524d\u7684\u8fdb\u5ea6\uff0c\u662f\u5426\u786e\u5b9a\uff1f");
					return;
				}

				confirmed = false;
				int previousScreen = screenId;
				String text = "";
				if(saveSlot == 0)
				{
					text = text + "\u5b58\u6863\u4e00:n";
				}
				else if(saveSlot == 1)
				{
					text = text + "\u5b58\u6863\u4e8c:n";
				}
				else if(saveSlot == 2)
				{
					text = text + "\u5b58\u6863\u4e09:n";
				}

				text = text + "b" + this.mapName + "en" + getDateText() + "  " + currentTime();
				saveNames[saveSlot] = text;
				SaveManager saver = new SaveManager(this, canvas);
				boolean saved = saver.save(true);
				screenId = previousScreen;
				this.queueMessage(saved ? "\u5b58\u50a8\u5b8c\u6bd5!" : "\u5b58\u50a8\u5931\u8d25!", null);
				break;
			default:
				break;
		}

	}

	public static String getDateText()
	{
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		StringBuffer buffer = new StringBuffer();
		buffer.append(month).append("-").append(day);
		return buffer.toString();
	}
 
      
   public static String currentTime() {
     Calendar c = Calendar.getInstance();
     int hour = c.get(Calendar.HOUR);
     int minute = c.get(Calendar.MINUTE);
     int second = c.get(Calendar.SECOND);
     int amPm = c.get(Calendar.AM_PM);

     if (amPm == c.PM) {
         hour += 12;
     }

     StringBuffer buf = new StringBuffer();
     buf.append(hour < 10 ? "0" : "").append(hour).append(":");
     buf.append(minute < 10 ? "0" : "").append(minute).append(":");
     buf.append(second < 10 ? "0" : "").append(second);

     return buf.toString();
   }
   
   final void handleTextKey(int key) {
      switch (key) {
         case -5:
         case -6:
         case -7:
         case Canvas.KEY_NUM5:
            if (dialogOpenStep < 5) {
               dialogOpenStep = 5;
            } else {
               if (charIndex != dialogLines[lineIndex].length()) {
                  charTimer = 75;
               } else {
                  charTimer = 99;
               }
            }
            break;
      }
   }
   
   final void scrollLeft(int step) {
      int tileW = TileMap.tileWidth;
      this.posX -= step;
      if (this.posX < 0) {
         this.posX += step;
      } else {
         FrameInfo frame = Animation.getFrame(getAnimation(this.hero), this.hero.action, this.hero.frameIndex);
         if (this.posX + frame.x < tileW + ((viewCols * tileW - canvas.getWidth()) >> 1)) {
            this.posX += step;
         } else {
            this.clampCamera();
            if ((this.posX - viewCols * tileW / 2) >= tileW && this.posX - viewCols * tileW / 2 < this.map.cols * tileW - viewCols * tileW - tileW) {
               if (this.mapOriginX + step > (canvas.getWidth() - viewCols * tileW) / 2) {
                  if (this.tileOffsetX - 1 >= 0) {
                     this.tileOffsetX--;
                     this.bufferWrapX--;
                     if (this.bufferWrapX < 0) {
                        this.bufferWrapX = this.bufferCols - 1;
                     }

                     Graphics g = this.mapBuffer.getGraphics();

                     int col;
                     int row;
                     for(col = 0; col <= 0; ++col) {
                        for(row = 0; row < this.bufferWrapY; ++row) {
                           g.setColor(0);
                           g.fillRoundRect(this.bufferWrapX * TileMap.tileWidth, row * TileMap.tileHeight, 16, 16, 0, 0);
                           this.map.drawLayers(g, this.bufferWrapX * TileMap.tileWidth, row * TileMap.tileHeight, this.tileOffsetX, row + this.tileOffsetY + (this.bufferRows - this.bufferWrapY));
                        }
                     }

                     for(col = 0; col <= 0; ++col) {
                        for(row = this.bufferWrapY; row < this.bufferRows; ++row) {
                           g.setColor(0);
                           g.fillRoundRect(this.bufferWrapX * TileMap.tileWidth, row * TileMap.tileHeight, 16, 16, 0, 0);
                           this.map.drawLayers(g, this.bufferWrapX * TileMap.tileWidth, row * TileMap.tileHeight, this.tileOffsetX, row - this.bufferWrapY + this.tileOffsetY);
                        }
                     }

                     this.mapOriginX = this.mapOriginX + step - tileW;
                  }
               } else {
                  this.mapOriginX += step;
               }
            }
         }
      }
   }
   
   final void scrollUp(int step) {
      int tileH = TileMap.tileHeight;
      this.posY -= step;  // Move camera up
      if (this.posY < 0) {
         this.posY += step;         // Block before crossing top edge
      } else {
         FrameInfo frame = Animation.getFrame(getAnimation(this.hero), this.hero.action, this.hero.frameIndex);
         if (this.posY + frame.y < tileH + ((viewRows * tileH - canvas.getHeight()) >> 1)) {
            this.posY += step;     // Block before vertical center reached
         } else {
            this.clampCamera();
            if ((this.posY - viewRows * tileH / 2) >= tileH && this.posY - viewRows * tileH / 2 < this.map.rows * tileH - viewRows * tileH - tileH) {
               if (this.mapOriginY + step > (canvas.getHeight() - viewRows * tileH) / 2) {
                  if (this.tileOffsetY - 1 >= 0) {
                     this.tileOffsetY--;
                     this.bufferWrapY--;
                     if (this.bufferWrapY < 0) {
                        this.bufferWrapY = this.bufferRows - 1;
                     }

                     Graphics g = this.mapBuffer.getGraphics();

                     int col;
                     int row;
                     for(col = 0; col < this.bufferWrapX; ++col) {
                        for(row = 0; row <= 0; ++row) {
                           this.map.drawLayers(g, col * TileMap.tileWidth, this.bufferWrapY * TileMap.tileHeight, col + this.tileOffsetX + (this.bufferCols - this.bufferWrapX), this.tileOffsetY);
                        }
                     }

                     for(col = this.bufferWrapX; col < this.bufferCols; ++col) {
                        for(row = 0; row <= 0; ++row) {
                           this.map.drawLayers(g, col * TileMap.tileWidth, this.bufferWrapY * TileMap.tileHeight, col - this.bufferWrapX + this.tileOffsetX, this.tileOffsetY);
                        }
                     }

                     this.mapOriginY = this.mapOriginY + step - TileMap.tileHeight;
                  }
               } else {
                  this.mapOriginY += step;
               }
            }
         }
      }
   }
   
   final void scrollRight(int step) {
      int tileW = TileMap.tileWidth;
      
      this.posX += step;
      if (this.posX > this.map.cols * tileW - tileW) {
         this.posX -= step;
      } else {
         FrameInfo frame = Animation.getFrame(getAnimation(this.hero), this.hero.action, this.hero.frameIndex);
         if (this.posX + frame.x + frame.width > this.map.cols * tileW - tileW - ((viewCols * tileW - canvas.getWidth()) >> 1)) {
            this.posX -= step;
         } else {
            this.clampCamera();
            if (this.posX - viewCols * tileW / 2 > tileW && this.posX - viewCols * tileW / 2 <= this.map.cols * tileW - viewCols * tileW - tileW) {
               if (this.mapOriginX - step + this.bufferCols * tileW < canvas.getWidth() - (canvas.getWidth() - viewCols * tileW) / 2) {
                  if (this.tileOffsetX + 1 + this.bufferCols <= this.map.cols) {
                     this.tileOffsetX++;
                     Graphics g = this.mapBuffer.getGraphics();

                     int col;
                     int row;
                     for(col = 0; col <= 0; ++col) {
                        for(row = 0; row < this.bufferWrapY; ++row) {
                           g.setColor(0);
                           g.fillRoundRect(this.bufferWrapX * TileMap.tileWidth, row * TileMap.tileHeight, 16, 16, 0, 0);
                           this.map.drawLayers(g, this.bufferWrapX * TileMap.tileWidth, row * TileMap.tileHeight, this.bufferCols - 1 + this.tileOffsetX, row + this.tileOffsetY + (this.bufferRows - this.bufferWrapY));
                        }
                     }

                     for(col = 0; col <= 0; ++col) {
                        for(row = this.bufferWrapY; row < this.bufferRows; ++row) {
                           g.setColor(0);
                           g.fillRoundRect(this.bufferWrapX * TileMap.tileWidth, row * TileMap.tileHeight, 16, 16, 0, 0);
                           this.map.drawLayers(g, this.bufferWrapX * TileMap.tileWidth, row * TileMap.tileHeight, this.bufferCols - 1 + this.tileOffsetX, row - this.bufferWrapY + this.tileOffsetY);
                        }
                     }

                     ++this.bufferWrapX;
                     if (this.bufferWrapX % this.bufferCols == 0) {
                        this.bufferWrapX = 0;
                     }

                     this.mapOriginX = this.mapOriginX - step + tileW;
                  }
               } else {
                  this.mapOriginX -= step;
               }
            }
         }
      }
   }
   
   /*
   move down to adjust screen
    */
   final void scrollDown(int step) {
      int tileH = TileMap.tileHeight;
      this.posY += step;
      if (this.posY > this.map.rows * tileH - tileH) {
         this.posY -= step;
      } else {
         if (this.posY > this.map.rows * tileH - tileH - ((viewRows * tileH - canvas.getHeight()) >> 1)) {
            this.posY -= step;
         } else {
            this.clampCamera();
            if (this.posY - viewRows * tileH / 2 > tileH && this.posY - viewRows * tileH / 2 <= this.map.rows * tileH - viewRows * tileH - tileH) {
               if (this.mapOriginY - step + this.bufferRows * tileH < canvas.getHeight() - (canvas.getHeight() - viewRows * tileH) / 2) {
                  if (this.tileOffsetY + 1 + this.bufferRows <= this.map.rows) {
                     this.tileOffsetY++;
                     Graphics g = this.mapBuffer.getGraphics();

                     int col;
                     int row;
                     for(col = 0; col < this.bufferWrapX; ++col) {
                        for(row = 0; row <= 0; ++row) {
                           this.map.drawLayers(g, col * TileMap.tileWidth, this.bufferWrapY * TileMap.tileHeight, col + this.tileOffsetX + (this.bufferCols - this.bufferWrapX), this.bufferRows - 1 + this.tileOffsetY);
                        }
                     }

                     for(col = this.bufferWrapX; col < this.bufferCols; ++col) {
                        for(row = 0; row <= 0; ++row) {
                           this.map.drawLayers(g, col * TileMap.tileWidth, this.bufferWrapY * TileMap.tileHeight, col - this.bufferWrapX + this.tileOffsetX, this.bufferRows - 1 + this.tileOffsetY);
                        }
                     }

                     ++this.bufferWrapY;
                     if (this.bufferWrapY % this.bufferRows == 0) {
                        this.bufferWrapY = 0;
                     }

                     this.mapOriginY = this.mapOriginY - step + tileH;
                  }
               } else {
                  this.mapOriginY -= step;
               }
            }
         }
      }
   }
   
   final int isBlocked(int left, int top, int width, int height, Actor actor) {
      int startX = left / TileMap.tileWidth;
      int endX;
      if (left % TileMap.tileWidth == 0) {
         endX = startX;
      } else {
         endX = (left + width) / TileMap.tileWidth;
      }

      int startY = top / TileMap.tileHeight;
      int endY;
      if (top % TileMap.tileHeight == 0) {
         endY = startY;
      } else {
         endY = (top + height) / TileMap.tileHeight;
      }

      int size = (endX - startX + 1) * (endY - startY + 1);
      int[][] indexSet = new int[size][2];
      int index = 0;

      int y;
      for(int x = startX; x <= endX; ++x) {
         for(y = startY; y <= endY; ++y) {
            indexSet[index][0] = x;
            indexSet[index][1] = y;
            ++index;
         }
      }

      int count = indexSet.length;

      int j;
      int pixel;
      for(y = 0; y < count; ++y) {
         if (indexSet[y][0] <= 0 || indexSet[y][0] >= this.map.cols - 1 || indexSet[y][1] <= 0 || indexSet[y][1] >= this.map.rows - 1) {
            return 1;
         }

         for(j = 0; j < this.map.mapLayers.length; ++j) {
            short attr = this.map.mapLayers[j][indexSet[y][0]][indexSet[y][1]];
            pixel = this.map.getTileValue(attr);
            if (pixel != 0 && (actor != this.hero || !this.confirmPending || this.map.getTileValue(attr) != 1)) {
               return 1;
            }
         }
      }

      return 0;
   }
   
   final int isMoveBlocked(int direction, int speed, int x, int y, Actor2 actor) {
      if (actor.inactive) {
         return 0;
      } else {
         int nextX = x;
         int nextY = y;
         switch(direction) {
         case -1:
            nextX = x - speed;
            break;
         case 0:
            nextY = y - speed;
            break;
         case 1:
            nextX = x + speed;
            break;
         case 2:
            nextY = y + speed;
         }

         FrameInfo info = Animation.getFrame(getAnimation(actor), actor.action, actor.frameIndex);
         int boxX = nextX + info.x;
         int boxY = nextY + info.y;
         if (this.mapSprites != null) {
            for(int i = 0; i < this.mapSprites.length; ++i) {
               FrameInfo objectInfo = Animation.getFrame(getAnimation(this.mapSprites[i]), this.mapSprites[i].action, this.mapSprites[i].frameIndex);
               if (rectsOverlap(boxX, boxY, info.width, info.height, this.mapSprites[i].posX + objectInfo.x, this.mapSprites[i].posY + objectInfo.y, objectInfo.width, objectInfo.height)) {
                  return 1;
               }
            }
         }

         return this.isBlocked(boxX, boxY, info.width, info.height, actor);
      }
   }
   
   private void updateFollowers() {
      FrameInfo baseFrame = Animation.getFrame(getAnimation(this.hero), this.hero.action, this.hero.frameIndex);
      if (this.isBlocked(alignX(this.hero.posX) + baseFrame.x, alignY(this.hero.posY) + baseFrame.y, baseFrame.width, baseFrame.height, this.hero) == 0 && this.hero.posX > 64 && this.hero.posY > 64) {
         if (this.allUnits.size() < 2) {
            this.advanceScript();
            return;
         }
         if (this.followers.size() == 0) {
            this.advanceScript();
            return;
         }
         else {
            Fighter fighter = (Fighter)this.allUnits.elementAt(this.followerIndex);
            if (fighter.templateIndex == 0) return;
            if (fighter.templateIndex == 1) {
               this.doubleDrops = false;
               this.moveSpeedFactor = 2.0D;
               this.encounterRate = 13;
               this.followers.removeAllElements();
               this.hero.posX = alignX(this.hero.posX);
               this.hero.posY = alignY(this.hero.posY);
               this.focusCamera(this.hero.posX, this.hero.posY, (Battle)null);
               this.addFollowerActor(3, this.hero.posX, this.hero.posY, 0, 0);
               if (GameScreen.hintQueue != null && GameScreen.hintQueue.size() > 3) 
                  GameScreen.hintQueue.removeElementAt(0);
               this.addText("因为跟随者为" + Fighter.getTemplateName(1) + "而移动速度2倍,按*键切换跟随角色");
            } else if (fighter.templateIndex == 2) {
               this.moveSpeedFactor = 1.0D;
               this.encounterRate = 13;
               this.doubleDrops = true;
               this.followers.removeAllElements();
               this.hero.posX = alignX(this.hero.posX);
               this.hero.posY = alignY(this.hero.posY);
               this.focusCamera(this.hero.posX, this.hero.posY, (Battle)null);
               this.addFollowerActor(5, this.hero.posX, this.hero.posY, 0, 0);
               if (GameScreen.hintQueue != null && GameScreen.hintQueue.size() > 3) 
                  GameScreen.hintQueue.removeElementAt(0);
               this.addText("因为跟随者为" + Fighter.getTemplateName(2) + "而战斗胜利掉宝率2倍,按*键切换跟随角色");
 
            } else if (fighter.templateIndex == 3) {
               this.moveSpeedFactor = 1.0D;
               this.encounterRate = 26;
               this.doubleDrops = false;
               this.followers.removeAllElements();
               this.hero.posX = alignX(this.hero.posX);
               this.hero.posY = alignY(this.hero.posY);
               this.focusCamera(this.hero.posX, this.hero.posY, (Battle)null);
               this.addFollowerActor(6, this.hero.posX, this.hero.posY, 0, 0);
               if (GameScreen.hintQueue != null && GameScreen.hintQueue.size() > 3) 
                  GameScreen.hintQueue.removeElementAt(0);
               this.addText("因为跟随者为" + Fighter.getTemplateName(3) + "而遇敌几率变为1/2,按*键切换跟随角色");
            }
         }
      }
   }

   private void removeSecretBooks(Battle event) {
      byte index;
      for(index = 0; index < this.allUnits.size(); ++index) {
         Fighter unit = (Fighter)this.allUnits.elementAt(index);
         if (unit.equipment[5] != null && unit.equipment[5].itemId > 908) unit.equipment[5] = null;
      }

      for(index = 0; index < inventoryGroups[9].size(); ++index) {
         ItemCache item = (ItemCache)inventoryGroups[9].elementAt(index);
         if (item.itemId > 908) {
            inventoryGroups[9].removeElementAt(index);
            --index;
         }
      }
      this.finishEvent(event);
      this.advanceScript();
   }

   private void openChest(GameChest chest) {
      ItemCache lootItem = chest.reward;
      String msg = null;
      if (!keylessChests) {
         Vector keyList = inventoryGroups[0];
         int count = keyList.size();
         ItemCache key = null;

         for(int i = 0; i < count; ++i) {
            ItemCache candidate = (ItemCache)keyList.elementAt(i);
            if (candidate.itemId == 12) {
               key = candidate;
               break;
            }
         }

         if (key == null) {
            addText("没有钥匙，无法开宝箱，请去商店购买");
            return;
         }

         --key.usesLeft;
         if (key.usesLeft <= 0) {
            keyList.removeElement(key);
            addText("钥匙已消失");
         }
      }

      if (lootItem == null) msg = "什么都没有";
      else {
         msg = "得到 " + ItemCache.getDisplayName(lootItem, lootItem.itemId, this) + " !";
         this.addItem(lootItem);
      }

      addText(msg);
      if (this.nearChest.boxId != -1) {
         this.openedChestIds.addElement("" + this.nearChest.boxId);
      }

      this.chests.removeElement(this.nearChest);
      this.nearChest = null;
   }

   private void startScript() {
      if (this.scriptBlock != null && this.scriptBlock.size() > 0) {
         this.scriptBlock.removeElementAt(2);
         this.scriptBlock.insertElementAt("0", 2);
         this.scriptLineIndex = 4;
         this.lineEvents = this.nextScriptLine();
         if (this.lineEvents != null) {
            String entry = screenId + "@0";
            if (screenId != 2) {
               history.addElement(entry);
            }

            this.runEventList(this.lineEvents);
         }

      }
   }
   
   private Vector nextScriptLine() {
      Vector next = null;
      if (this.scriptBlock != null) {
         int size = this.scriptBlock.size();
         if (this.scriptLineIndex < size) {
            next = (Vector)this.scriptBlock.elementAt(this.scriptLineIndex);
            ++this.scriptLineIndex;
         }
      }

      return next;
   }
   
   private static int direction(Actor side1, Actor side2) {
      if (Math.abs(side1.posX - side2.posX) < Math.abs(side1.posY - side2.posY)) {
         return side2.posY - side1.posY < 0 ? 2 : 0;
      } else {
         return side2.posX - side1.posX < 0 ? 1 : -1;
      }
   }
   
   private void runEventList(Vector list) {
      int size;
      if (list == null) {
         return;
      }

      size = list.size();
      int i = 0;

      while(true) {
         if (i >= size) {
            return;
         }

         if (canvas.state == AppContext.STATE_SWITCH) {
            return;
         }

         Battle event;
         (event = (Battle)list.elementAt(i)).active = true;

         startEvent(event);
         ++i;
      }
   }
   
   public final void onKeyReleased(int key) {
      int size = this.keyQueue.size();
      if (key == -2 || key == -3 || key == -4 || key == -1 || key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM2) {
         this.autoEnabled = true;
      }

      for(int i = 0; i < size; ++i) {
         int[] entry;
         if ((entry = (int[])this.keyQueue.elementAt(i))[0] == key) {
            entry[1] = 1;
            break;
         }
      }

      if (this.hero != null && screenId == 2) {
         Actor2.stand(this.hero);
         
      }

   }
   
   static void drawNotice(Graphics graphics) {
      if (noticeText == null) {
         return;
      }

      int oldColor = graphics.getColor();
      int screenW = canvas.getWidth();
      int fontHeight = AppContext.font.getHeight();

      if (noticeLines == null) {
         noticeLines = TextUtil.wrapColoredText(noticeText, screenW - 30);
      }

      int boxHeight = noticeLines.length * fontHeight + 50;
      int boxH = canvas.getHeight() - 60;
      if (boxHeight > boxH) {
         // Text taller than the screen: scrollable box with arrows
         int boxW = canvas.getWidth();
         int boxX = canvas.getWidth() - boxW >> 1;
         int boxY = canvas.getHeight() - boxH >> 1;
         drawFrame(graphics, boxX, boxY, boxW, boxH);
         
         if (noticeLines == null) {
            noticeLines = TextUtil.wrapColoredText(noticeText, boxW - 30);
            noticeTopLine = 0;
         }

         if(noticeTopLine > 0) {
            TextUtil.drawImageFrame(canvas, graphics, arrowImage, boxX + (boxW - 14 >> 1), boxY + animTick / 6 % 2, 14, 8, 0);
         }
         if(noticeTopLine < noticeLines.length - 1) {
            TextUtil.drawImageFrame(canvas, graphics, arrowImage, boxX + (boxW - 14 >> 1), boxY + boxH - 8 - animTick / 6 % 2, 14, 8, 1);
         }
 
         int lineCount = (boxH - 35) / fontHeight;
         int spare = boxH - 3 - lineCount * fontHeight;
         graphics.setColor(16506512);
         
         for(int i = 0; i < lineCount; ++i) {
            if (noticeTopLine + i < noticeLines.length) {
               TextUtil.drawColoredText(graphics, noticeLines[noticeTopLine + i], boxX + 15, boxY + 10 + i * fontHeight + spare / 2);
            }
         }

   
         drawCorners(graphics, true, true);
         return;
      }
      
      
      int boxTop = canvas.getHeight() - (boxHeight + 10) >> 1;
      int textY = boxTop + 30;
      // Box grows over five frames before the text appears
      drawFrame(graphics, (screenW - screenW * growStep / 5) / 2, boxTop + (boxHeight - boxHeight * growStep / 5) / 2, screenW * growStep / 5, boxHeight * growStep / 5);
      if (growStep < 5) {
         ++growStep;
      }

      if (growStep >= 5) {
         for(int i = 0; i < noticeLines.length; ++i) {
            drawOutlinedText(graphics, noticeLines[i], canvas.getWidth() - AppContext.font.stringWidth(noticeLines[i]) >> 1, textY, 16506512, 3809841);
            textY += fontHeight;
         }
      }

      drawCorners(graphics, true, true);
      graphics.setColor(oldColor);
   }
   
   private void drawCommandMenu(Graphics graphics) {
      int width = this.canvas.getWidth();
      int fontHeight = AppContext.font.getHeight();
      if (this.commandLabels == null) return;
      if (noticeLines == null) {
         if(noticeText == null) return;
         noticeLines = TextUtil.wrapColoredText(noticeText, width - 10);
      }
      int boxH = noticeLines.length * fontHeight + 30;
      boxH += 5;
      boxH += commandLabels.length * fontHeight;
      
      int x = this.canvas.getWidth() - width >> 1;
      int y = this.canvas.getHeight() - boxH >> 1;
      drawFrame(graphics, x, y, width, boxH);
      
      int oldColor = graphics.getColor();
      graphics.setColor(fadeRed, fadeGreen, fadeBlue);
      y += 22;

      int i;
      for(i = 0; i < noticeLines.length; ++i) {     
         drawOutlinedText(graphics, noticeLines[i], this.canvas.getWidth() - AppContext.font.stringWidth(noticeLines[i]) >> 1, y, 16777215, 0);
         y += fontHeight;
      }
      y += 5;
      for(i = 0; i < this.commandLabels.length; ++i) {
         int cmdX = this.canvas.getWidth() - (AppContext.font.stringWidth(this.commandLabels[i]) - 20) >> 1;
         drawOutlinedText(graphics, this.commandLabels[i], cmdX, y, 16777215, 0);
         if (i == this.commandIndex) {
            graphics.drawImage(this.fingerImage, cmdX - 20, y + (fontHeight - 11) / 2, 0);
         }
         y += fontHeight;
      }
   graphics.setColor(oldColor);
   }
   
   final boolean isUnlisted(Fighter fighter) {
      if (fighter != null && fighter.alive) {
         int count = this.partySlots.length;

         for(int idx = 0; idx < count; ++idx) {
            if (fighter == this.partySlots[idx]) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }


    // Counts the fighter's occupied skill slots (first entry -1 means empty).
    static int countSkills(Fighter fighter) {
        int count = 0;
        for (int i = 0; i < fighter.learnedSkills.length; i++) {
            if (fighter.learnedSkills[i][0] != -1) {
                count++;
            }
        }
        return count;
    }

    final void openCharacterScreen(Fighter fighter) {
        headImages = null;
        if (infoPanel == null) {
            infoPanel = new CharacterScreen(this);
        }
        infoPanel.hero = fighter;
        CharacterScreen.pendingPoints[5] = Fighter.templates[fighter.templateIndex].attributes[5];
        // remember the current screen so it can be restored on close
        history.addElement(new StringBuffer(String.valueOf(screenId)).append("@0").toString());
        screenId = 20;
        skillBookImages = new Image[2];
        for (byte b = 0; b < 2; b++) {
            skillBookImages[b] = TextUtil.loadImage(skillBookImages[b],
                    new StringBuffer("/ui/jinengshu").append(b).append(".png").toString());
        }
        infoPanel.mode = 0;
        infoPanel.heroAnim = Fighter.loadSkills(fighter.templateIndex, this);
    }

    final void closeCharacterScreen() {
        skillBookImages = null;
        overlayImage = null;
        System.gc();
        infoPanel.release();
        infoPanel = null;
        popScene();
    }

    private void drawGameMenu(Graphics graphics) {
        if (screenId == 21) {
            drawBackground(graphics);
        }
        int width = AppContext.font.stringWidth(menuTexts[0]) + 80;
        int height = AppContext.font.getHeight();
        int boxHeight = height * menuTexts.length + 10;
        int x = canvas.getWidth() - width >> 1;
        int y = canvas.getHeight() - boxHeight >> 1;
        drawMenu(graphics, menuTexts, x * growStep / 5, y, width, boxHeight, menuCursor);
        if (growStep < 5) {
            growStep++;
        }
        ShopPanel.drawGoldBox(graphics);
        drawCorners(graphics, true, true);
    }

    private void drawGeneralList(Graphics graphics) {
        if (headImages == null) {
            headImages = new Image[6];
            for (byte b = 0; b < 6; b++) {
                headImages[b] = TextUtil.loadImage(headImages[b],
                        new StringBuffer("/ui/head").append(b).append(".png").toString());
            }
        }
        int color = graphics.getColor();
        drawFrame(graphics, 0, 0, canvas.getWidth(), canvas.getHeight());
        int size;
        if ((size = allUnits.size()) > 0) {
            int visibleCount = canvas.getHeight() / 82;
            int first;
            int last;
            if (menuCursor < visibleCount) {
                first = 0;
                last = visibleCount < size ? visibleCount : size;
            } else {
                first = menuCursor - (visibleCount - 1);
                last = first + visibleCount < size ? first + visibleCount : size;
            }
            int rowBottom = 82 + canvas.getHeight() % 82 / 2;
            for (int i = first; i < last; i++) {
                if (menuCursor == i) {
                    graphics.setColor(9064774);
                    graphics.fillRect(10, rowBottom - 82, canvas.getWidth() - 20, 82);
                }
                int left = (canvas.getWidth() - 180) / 2;
                Fighter fighter = (Fighter) allUnits.elementAt(i);
                graphics.drawImage(headImages[fighter.templateIndex], left,
                        rowBottom - headImages[fighter.templateIndex].getHeight() - 5, 0);
                TextUtil.drawImageRegion(graphics, headImages[5], 0, 18, 114, 13, Sprite.TRANS_NONE, left + 67, rowBottom - 5 - 32, 0);
                TextUtil.drawImageRegion(graphics, headImages[5], 0, 18, 114, 13, Sprite.TRANS_NONE, left + 50, rowBottom - 5 - 15, 0);
                TextUtil.drawImageRegion(graphics, headImages[5], 0, 0, fighter.hp * 114 / fighter.maxHp, 9, Sprite.TRANS_NONE,
                        left + 67, rowBottom - 5 - 32 + 2, 0);
                TextUtil.drawImageRegion(graphics, headImages[5], 0, 9, fighter.energy * 114 / fighter.maxEnergy, 9, Sprite.TRANS_NONE,
                        left + 50, rowBottom - 5 - 15 + 2, 0);
                drawRatioText(graphics, fighter.hp, fighter.maxHp, left + 67, rowBottom - 5 - 32 + 3, 118);
                drawRatioText(graphics, fighter.energy, fighter.maxEnergy, left + 50, rowBottom - 5 - 15 + 3, 118);
                int nameX = left + 70;
                int textX = nameX + drawStatLabel(graphics, Fighter.getTemplateName(fighter.templateIndex), nameX,
                        rowBottom - 5 - 35 - 12);
                textX += 5;
                int iconX = textX + drawStatLabel(graphics, "\u7b49\u7ea7", textX, rowBottom - 5 - 35 - 12);
                TextUtil.drawImageFrame(canvas, graphics, smallCharsImage, iconX, rowBottom - 5 - 35 - 12, 6, 9, 15);
                iconX += 11;
                drawSmallNumber(graphics, fighter.level, iconX, rowBottom - 5 - 35 - 12 + 2);
                rowBottom += 82;
            }
            if (first > 0) {
                TextUtil.drawImageFrame(canvas, graphics, arrowImage, canvas.getWidth() - 14 >> 1,
                        4 - (animTick / 6 % 2 << 1), 14, 8, 0);
            }
            if (last < size) {
                TextUtil.drawImageFrame(canvas, graphics, arrowImage, canvas.getWidth() - 14 >> 1,
                        canvas.getHeight() - 8 - (animTick / 6 % 2 << 1), 14, 8, 1);
            }
        } else {
            String s = "\u65e0\u6218\u58eb";
            drawOutlinedText(graphics, s, canvas.getWidth() - AppContext.font.stringWidth(s) >> 1,
                    canvas.getHeight() / 2, 16506512, 3809841);
        }
        drawCorners(graphics, true, true);
        graphics.setColor(color);
    }

    final boolean equipItem(Fighter fighter, ItemCache item) {
        if (!ItemCache.isEquipment(item.itemId, this)) {
            return false;
        }
        int category = ItemCache.getGroupIndex(item.itemId, this);
        int slot = Fighter.slotIndexFor(fighter, category);
        ItemCache previous = fighter.equipment[slot];
        fighter.equipment[slot] = item;
        Fighter.updateStats(fighter);
        Vector inventory = inventoryGroups[category];
        inventory.removeElement(item);
        if (previous != null) {
            inventory.addElement(previous);
        }
        return true;
    }

    private void drawOptionMenu(Graphics graphics) {
        drawGeneralList(graphics);
        int width = AppContext.font.stringWidth("\u4e00\u4e8c\u4e09\u56db") + 50;
        int height = AppContext.font.getHeight();
        int boxHeight = actionLabels.length * height + 10;
        drawMenu(graphics, actionLabels, canvas.getWidth() - width >> 1,
                canvas.getHeight() - boxHeight >> 1, width, boxHeight, subMenuCursor);
        drawCorners(graphics, true, true);
    }

    private void drawScreenSwitch(Graphics graphics) {
        int color = graphics.getColor();
        switch (scrollOffset) {
            case 0: {
                // flicker between the scene, white and black
                int flash;
                if ((flash = TextUtil.randomInt(random, 3)) == 0) {
                    if (battleReturnScreen == 2) {
                        paintScene(graphics);
                    }
                    break;
                }
                if (flash == 1) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                    break;
                }
                if (flash == 2) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                }
                break;
            }
            case 1:
                if (battleReturnScreen == 2) {
                    paintScene(graphics);
                }
                graphics.setColor(0);
                drawBorders(graphics);
                if (transitionTick >= canvas.getWidth() / 2) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("\u88c5\u8f7d\u4e2d...",
                            canvas.getWidth() - AppContext.font.stringWidth("\u88c5\u8f7d\u4e2d...") - 5,
                            canvas.getHeight() - AppContext.font.getHeight() - 5, 0);
                }
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                Animation.draw(battleIntroAnim, graphics, 120, canvas.getHeight() / 2 - 10, 0,
                        transitionTick, false);
                break;
            case 3:
                graphics.drawImage(battleBackgroundImage, (canvas.getWidth() - battleBackgroundImage.getWidth()) / 2, 0, 0);
                drawClickableDialog(graphics, 0, battleBackgroundImage.getHeight(), canvas.getWidth(),
                        canvas.getHeight() - battleBackgroundImage.getHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight() / 2 - transitionTick);
                graphics.fillRect(0, canvas.getHeight() / 2 + transitionTick, canvas.getWidth(),
                        canvas.getHeight() / 2 - transitionTick);
                break;
            default:
                break;
        }
        graphics.setColor(color);
    }

    // Experience needed to pass the given level.
    static int nextLevelExp(Fighter fighter, int level) {
        int percent = 105;
        if (level > 79) {
            percent = 110;
        }
        int exp;
        if (level == 1) {
            exp = 20;
        } else {
            exp = fighter.prevLevelExp * percent / 100 + level + 1;
        }
        return exp;
    }

    private void drawQuestTypeMenu(Graphics graphics) {
        drawBackground(graphics);
        String[] options;
        (options = new String[3])[0] = "\u4e3b\u7ebf\u4efb\u52a1";
        options[1] = "\u5267\u60c5\u4efb\u52a1";
        options[2] = "\u53d6\u6d88";
        int width = AppContext.font.stringWidth("\u5267\u60c5\u4efb\u52a1") << 1;
        int height = AppContext.font.getHeight();
        int boxHeight = options.length * height + 10;
        drawMenu(graphics, options, canvas.getWidth() - width >> 1,
                canvas.getHeight() - boxHeight >> 1, width, boxHeight, popupCursor);
        drawCorners(graphics, true, true);
    }

    private void drawTaskList(Graphics graphics) {
        int color = graphics.getColor();
        drawBackground(graphics);
        graphics.setColor(255, 255, 255);
        int height = AppContext.font.getHeight();
        int headerHeight = height + 6;
        drawClickableDialog(graphics, 0, 0, canvas.getWidth(), headerHeight);
        String s = "\u4e3b\u7ebf\u4efb\u52a1";
        if (screenId == 105) {
            s = "\u5267\u60c5\u4efb\u52a1";
        }
        int boxHeight = canvas.getHeight() / 3 << 1;
        int boxWidth = canvas.getWidth() - 20;
        int boxX = (canvas.getWidth() - boxWidth) / 2;
        int boxY = (canvas.getHeight() - boxHeight) / 3 << 1;
        // box grows over five frames before its content appears
        drawFrame(graphics, boxX + (boxWidth - boxWidth * growStep / 5) / 2,
                boxY + (boxHeight - boxHeight * growStep / 5) / 2, boxWidth * growStep / 5,
                boxHeight * growStep / 5);
        if (growStep < 5) {
            growStep++;
        } else {
            drawOutlinedText(graphics, s, (canvas.getWidth() - AppContext.font.stringWidth(s)) / 2,
                    (headerHeight - height) / 2, 16506512, 3809841);
            graphics.setColor(5450810);
            graphics.drawString("\u4efb\u52a1",
                    (canvas.getWidth() - AppContext.font.stringWidth("\u6280\u80fd")) / 2, boxY + 4, 0);
            Vector taskList;
            if (screenId == 39) {
                taskList = this.mainQuests;
            } else {
                taskList = filterStoryQuests(screenId);
            }
            int size;
            if ((size = taskList.size()) > 0) {
                int visibleCount = (boxHeight - 21) / height;
                int first;
                int last;
                if (subMenuCursor < visibleCount) {
                    first = 0;
                    last = visibleCount >= size ? size : visibleCount;
                } else {
                    first = subMenuCursor - (visibleCount - 1);
                    last = first + visibleCount >= size ? size : first + visibleCount;
                }
                int rowY = boxY + 21;
                for (int i = first; i < last; i++) {
                    if (subMenuCursor == i) {
                        graphics.setColor(9064774);
                        taskHighlightHeight += 2;
                        drawCenteredRect(graphics, boxX + 5, rowY, boxWidth - 10, 15, taskHighlightHeight);
                        graphics.drawImage(fingerImage, boxX + 5, rowY + (height - 11) / 2, 0);
                    }
                    Slot slot = (Slot) taskList.elementAt(i);
                    String name = Slot.getName(slot.id, this);
                    drawOutlinedText(graphics, name, boxX + 3 + (boxWidth - AppContext.font.stringWidth(name)) / 2, rowY,
                            16776373, 3809841);
                    if (slot.completed) {
                        drawOutlinedText(graphics, "(\u5b8c\u6210)",
                                boxX + 3 + (boxWidth - AppContext.font.stringWidth(name)) / 2
                                        + AppContext.font.stringWidth(name),
                                rowY, 16506512, 3809841);
                    }
                    rowY += height;
                }
                if (first > 0) {
                    TextUtil.drawImageFrame(canvas, graphics, arrowImage, canvas.getWidth() - 14 >> 1,
                            boxY - 6 - (animTick / 6 % 2 << 1), 14, 8, 0);
                }
                if (last < size) {
                    TextUtil.drawImageFrame(canvas, graphics, arrowImage, canvas.getWidth() - 14 >> 1,
                            boxY + boxHeight - (animTick / 6 % 2 << 1), 14, 8, 1);
                }
            } else {
                String empty = "\u6682\u65e0\uff01";
                drawOutlinedText(graphics, empty, canvas.getWidth() - AppContext.font.stringWidth(empty) >> 1,
                        canvas.getHeight() - AppContext.font.getHeight() >> 1, 16777215, 0);
            }
        }
        graphics.setColor(color);
        drawCorners(graphics, true, true);
    }

    private void drawTaskDescription(Graphics graphics) {
        int color = graphics.getColor();
        drawBackground(graphics);
        int height = AppContext.font.getHeight();
        int boxWidth = canvas.getWidth() - 10;
        int boxHeight = canvas.getHeight() - height - 6;
        int boxX = canvas.getWidth() - boxWidth >> 1;
        int boxY = canvas.getHeight() - boxHeight >> 1;
        drawFrame(graphics, boxX + (boxWidth - boxWidth * growStep / 5) / 2,
                boxY + (boxHeight - boxHeight * growStep / 5) / 2, boxWidth * growStep / 5,
                boxHeight * growStep / 5);
        if (growStep >= 5) {
            drawOutlinedText(graphics, "\u4efb\u52a1\u63cf\u8ff0", (boxWidth - AppContext.font.stringWidth("\u6280\u80fd")) / 2,
                    boxY + 4, 16506512, 3809841);
            if (CharacterScreen.descLines == null) {
                // the first character of a task text is skipped
                String text = canvas.readText(new StringBuffer("/task/").append(shownTaskId).toString());
                String body = text.substring(1, text.length());
                int wrapWidth = canvas.getWidth() - 15;
                CharacterScreen.descLines = TextUtil.wrapColoredText(body, wrapWidth);
                CharacterScreen.descScroll = 0;
            }
            if (CharacterScreen.descScroll > 0) {
                TextUtil.drawImageFrame(canvas, graphics, leftRightArrowImage, boxX + (animTick / 4 % 2 << 1),
                        boxY + (boxHeight - leftRightArrowImage.getHeight() >> 1), 8, 14, 0);
            }
            if (CharacterScreen.descScroll < CharacterScreen.descLines.length - 1) {
                TextUtil.drawImageFrame(canvas, graphics, leftRightArrowImage,
                        canvas.getWidth() - 8 - (animTick / 4 % 2 << 1),
                        boxY + (boxHeight - leftRightArrowImage.getHeight() >> 1), 8, 14, 1);
            }
            int lineCount = (boxHeight - 3) / height;
            int spare = boxHeight - 3 - lineCount * height;
            int textY = boxY + 21;
            for (int i = 0; i < lineCount; i++) {
                if (CharacterScreen.descScroll + i < CharacterScreen.descLines.length) {
                    TextUtil.drawColoredText(graphics, CharacterScreen.descLines[CharacterScreen.descScroll + i], boxX + 5,
                            textY + 3 + i * height + spare / 2);
                }
            }
        }
        if (growStep < 5) {
            growStep++;
        }
        graphics.setColor(color);
        drawCorners(graphics, true, true);
    }

    private void drawTextPage(Graphics graphics) {
        int color = graphics.getColor();
        if (scrollTextInverted) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(0, 0, 0);
        }
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        int height = AppContext.font.getHeight();
        if (scrollTextInverted) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }
        for (int i = 0; i < scrollTextLines.length; i++) {
            graphics.drawString(scrollTextLines[i], 5, scrollTextY + i * height, 0);
        }
        graphics.setColor(color);
        drawCorners(graphics, true, true);
    }

    private void drawEffect(Graphics graphics) {
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int color = graphics.getColor();
        if (animTick / 2 % 2 == 0) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(255, 0, 0);
        }
        graphics.fillRect(0, (canvas.getHeight() - height) / 2, width, height);
        Animation.draw(daoguangAnim, graphics, centerX, centerY, 0, effectFrame, false);
        graphics.setColor(color);
    }

    private static void drawBorders(Graphics graphics) {
        int color = graphics.getColor();
        graphics.fillRect(0, 0, transitionTick, canvas.getHeight());
        graphics.fillRect(canvas.getWidth() - transitionTick, 0, transitionTick, canvas.getHeight());
        graphics.setColor(color);
    }

    private void drawScreenWipe(Graphics graphics) {
        int color = graphics.getColor();
        switch (wipeStyle) {
            case 0: {
                int color1 = graphics.getColor();
                int columns = canvas.getWidth() / 30;
                columns++;
                int rows = canvas.getHeight() / 30;
                rows++;
                for (int i = 0; i < columns; i++) {
                    for (int k = 0; k < rows; k++) {
                        graphics.fillRect(i * 30, k * 30, transitionTick, transitionTick);
                    }
                }
                graphics.setColor(color1);
                break;
            }
            case 1: {
                int color1 = graphics.getColor();
                int columns = canvas.getWidth() / 30;
                columns++;
                int rows = canvas.getHeight() / 30;
                rows++;
                for (int i = 0; i < columns; i++) {
                    for (int k = 0; k < rows; k++) {
                        graphics.fillRect(i * 30 + (30 - transitionTick) / 2, k * 30 + (30 - transitionTick) / 2, transitionTick, transitionTick);
                    }
                }
                graphics.setColor(color1);
                break;
            }
            case 2: {
                int color1 = graphics.getColor();
                int height = canvas.getHeight();
                graphics.setColor(0, 0, 0);
                int columns = canvas.getWidth() / 20;
                columns++;
                for (int i = 0; i < columns; i++) {
                    graphics.fillRect(i * 20, 0, transitionTick, height);
                }
                graphics.setColor(color1);
                break;
            }
            case 3:
                drawBorders(graphics);
                break;
            case 4: {
                // fade in, then hold for a few frames before leaving
                int argb = fadeLevel * 60 << 24;
                fillTiledBackground(graphics, 0, 0, canvas.getWidth(), canvas.getHeight(), argb);
                if (transitionTick == 0) {
                    if (fadeLevel * 60 < 245) {
                        fadeLevel++;
                        break;
                    }
                    transitionTick = 1;
                    break;
                }
                if (transitionTick > 0 && transitionTick < 20) {
                    transitionTick++;
                    break;
                }
                fadeLevel = 0;
                transitionTick = 0;
                overlayImage = null;
                resumeOrMenu();
                break;
            }
            case 5: {
                // wavy distortion, one image row at a time
                int width = mapBuffer.getWidth();
                int height = mapBuffer.getHeight();
                int screenWidth = canvas.getWidth();
                int screenHeightPx = canvas.getHeight();
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeightPx);
                for (int row = 0; row < height; row++) {
                    TextUtil.drawImageRegion(graphics, mapBuffer, 0, row, width, 1, Sprite.TRANS_NONE,
                            (int) (3.0 * Math.sin(row * transitionTick / 200.0)) + mapOriginX, mapOriginY + row, 0);
                }
                break;
            }
            default:
                break;
        }
        String s = "\u8bf7\u7a0d\u7b49...";
        graphics.setColor(255, 255, 255);
        drawOutlinedText(graphics, s, canvas.getWidth() - AppContext.font.stringWidth(s) >> 1,
                canvas.getHeight() - AppContext.font.getHeight() >> 1, 16777215, 0);
        graphics.setColor(color);
    }

    private void drawBannerSweep(Graphics graphics) {
        int color = graphics.getColor();
        int width = canvas.getWidth();
        int bandHeight = Animation.frameSize(bannerSweepAnim, 0, bannerSweepFrame)[1];
        boolean clipped = false;
        if (bannerSweepX < -1 * Animation.frameSize(bannerSweepAnim, 0, bannerSweepFrame)[0]) {
            bandHeight = Math.abs(bandHeight + (bannerSweepX + Animation.frameSize(bannerSweepAnim, 0, bannerSweepFrame)[0]));
            clipped = true;
        }
        int top = (canvas.getHeight() - bandHeight) / 2;
        int color1 = graphics.getColor();
        // vertical gradient from light red towards dark red
        int red = 250;
        int green = 50;
        int blue = 50;
        for (int row = 0; row < bandHeight; row++) {
            graphics.setColor(red, green, blue);
            graphics.fillRect(0, top + row, width, 1);
            if (--blue < 10) {
                blue = 10;
            }
            if (--red < 135) {
                red = 135;
            }
            if (--green < 7) {
                green = 7;
            }
        }
        graphics.fillRect(0, top + bandHeight, width, 0);
        graphics.setColor(color1);
        if (clipped) {
            graphics.setColor(color);
            return;
        }
        if (bannerParticles != null) {
            for (int i = 0; i < bannerParticles.length; i++) {
                bannerParticles[i].draw(graphics, 0, 0);
            }
        }
        Animation.draw(bannerSweepAnim, graphics, bannerSweepX, top + bandHeight, 0, bannerSweepFrame, false);
        graphics.setColor(color);
    }


    public final void render(Graphics g) {
        switch (screenId) {
            case 10: {
                int color = g.getColor();

                if (TextUtil.randomInt(random, 2) == 0) {
                    g.setColor(0, 0, 0);
                } else {
                    g.setColor(255, 255, 255);
                }

                int scaledWidth = canvas.getWidth();
                int scaledHeight = canvas.getHeight();

                int x = (canvas.getWidth() - scaledWidth) >> 1;
                int y = (canvas.getHeight() - scaledHeight) >> 1;

                g.fillRect(x, y, scaledWidth, scaledHeight);

                g.setColor(color);

                return;
            }
            case 21:
            case 99:
                drawGameMenu(g);

                break;
            case 7:
            case 8:
                drawNotice(g);

                return;
            case 20:
                drawBackground(g);

                this.infoPanel.draw(g, this.infoPanel.heroAnim);

                break;
            case 200:
                drawMessageBox(g);

                break;
            case 23:
            case 29:
            case 30:
                drawOptionMenu(g);

                break;
            case 16:
                getBattleScreen().drawScene(g);
                if (BattleScreen.instantKillPrompt) {
                    int segmentWidth = canvas.getWidth() - 30;

                    String prompt = "是否发动秒杀特技？（需要银两500）";
                    String[] promptLines = TextUtil.wrapColoredText(prompt, segmentWidth);

                    int boxWidth = canvas.getWidth() - 2;
                    int boxHeight = promptLines.length * AppContext.font.getHeight() + 30;
                    int boxX = (canvas.getWidth() - boxWidth) >> 1;
                    int boxY = (canvas.getHeight() - boxHeight) >> 1;

                    drawFrame(g, boxX, boxY, boxWidth, boxHeight);

                    g.setColor(16506512);
                    for (int i = 0; i < promptLines.length; i++) {
                        g.drawString(promptLines[i], boxX + 15, boxY + 25 + i * AppContext.font.getHeight(), 0);
                    }
                    drawCorners(g, true, true);
                }

                break;
            case 88:
                getBattleScreen().drawBattleUI(g);

                break;
            case 108:
                getBattleScreen().drawSkillBar(g);

                break;
            case 103:
                getBattleScreen().drawEndAnimation(g);

                break;
            case 18:
                getBattleScreen().drawTargetSelect(g);

                break;
            case 17:
                getBattleScreen().drawSwapMenu(g);

                break;
            case 13:
                drawBackground(g);
                drawSkillList(g, this.activeUnit, popupCursor);

                break;
            case 19:
                drawSkillList(g, this.actingFighter, this.menuCursor);

                break;
            case 28:
            case 27:
            case 22:
                drawGeneralList(g);

                break;
            case 38:
                drawQuestTypeMenu(g);

                break;
            case 113:
                MainMenuScreen.drawSaveMenu(g);

                break;
            case 80:
                MainMenuScreen.drawSoundMenu(g);

                return;
            case 79:
            case 78:
                MainMenuScreen.drawHelpPage(g);

                break;
            case 203: {
                drawBackground(g);
                int[] itemIds = {900, 904, 905, 903, 901, 902, 907};
                String longestItem = "一二三四";
                int descHeight = AppContext.font.getHeight() * 2 + 15;
                String[] displayItems = new String[itemIds.length];

                for (int i = 0; i < itemIds.length; i++) {
                    ItemCache cache = new ItemCache(this, itemIds[i], ItemCache.getUseCount(itemIds[i], this));
                    displayItems[i] = ItemCache.getDisplayName(cache, itemIds[i], this);
                }

                int menuWidth = AppContext.font.stringWidth(longestItem) + 40;
                int menuHeight = AppContext.font.getHeight() * itemIds.length + 20;
                int menuX = (canvas.getWidth() - menuWidth) / 2;
                int menuY = (canvas.getHeight() - AppContext.font.getHeight() * itemIds.length - 40) / 2;

                drawMenu(g, displayItems, menuX, menuY, menuWidth, menuHeight, this.menuCursor);

                drawClickableDialog(g, 0, canvas.getHeight() - descHeight, canvas.getWidth(), descHeight);

                if (MainMenuScreen.pageLines == null) {
                    int textWidth = canvas.getWidth() - 15;
                    String rawDesc = ItemCache.getDescription(new ItemCache(this, itemIds[this.menuCursor], ItemCache.getUseCount(itemIds[this.menuCursor], this)),
                            itemIds[this.menuCursor], instance);

                    MainMenuScreen.pageLines = TextUtil.wrapColoredText(rawDesc, textWidth);
                    MainMenuScreen.scrollOffset = 0;
                }
                int visibleLines = 2;
                for (int i = 0; i < visibleLines; i++) {
                    int lineIdx = MainMenuScreen.scrollOffset + i;
                    if (lineIdx < MainMenuScreen.pageLines.length) {
                        g.setColor(16506512);
                        TextUtil.drawColoredText(g, MainMenuScreen.pageLines[lineIdx], 7, canvas.getHeight() - descHeight + 7 + i * AppContext.font.getHeight());
                    }
                }

                int arrowY = canvas.getHeight() - descHeight / 2 - 7;
                int animOffset = animTick;
                TextUtil.drawImageFrame(canvas, g, leftRightArrowImage, 4 - animOffset / 3 % 2, arrowY, 8, 14, 0);
                TextUtil.drawImageFrame(canvas, g, leftRightArrowImage, canvas.getWidth() - 10 + animOffset / 3 % 2, arrowY, 8, 14, 1);

                break;
            }
            case 202: {
                drawFrame(g, 0, 0, canvas.getWidth(), canvas.getHeight());
                int selected = this.selectedReward;

                String statusText = null;
                int claimStatus = rewardClaimStatus[selected];
                int lineH = AppContext.font.getHeight();
                if (claimStatus == 0) {
                    statusText = statusText + "（未领取）";
                } else if (claimStatus == 1) {
                    statusText = statusText + "（已领取）";
                }
                int statusWidth = AppContext.font.stringWidth(statusText);
                g.drawString(statusText, (canvas.getWidth() - statusWidth) >> 1, 4, 0);

                int drawY = (lineH << 1) + 12;

                boolean needsScroll = canvas.getWidth() < 250;

                if (needsScroll) {
                    int scrollWidth = canvas.getWidth() - 30;
                    int scrollHeight = canvas.getHeight() - 26;
                    g.setClip(15, 21, scrollWidth, scrollHeight);

                    drawY -= MainMenuScreen.scrollOffset * AppContext.font.getHeight();
                }

                g.setColor(248, 250, 193);
                for (int i = 0; i < this.descLines.length; i++) {
                    g.drawString(this.descLines[i], 20, drawY, 0);
                    drawY += lineH;
                }

                g.setColor(16711680);
                String desc = this.descTexts[selected];
                int descWidth = canvas.getWidth() - 40;
                String[] wrappedDesc = TextUtil.wrapColoredText(desc, descWidth);
                for (int i = 0; i < wrappedDesc.length; i++) {
                    TextUtil.drawColoredText(g, wrappedDesc[i], (canvas.getWidth() - AppContext.font.stringWidth(wrappedDesc[i])) / 2, drawY);
                    drawY += lineH;
                }

                g.setColor(0);
                String claimPrompt = null;
                if (claimStatus == 0) claimPrompt = "请领取！";
                else if (claimStatus == 1) claimPrompt = "已领取！";

                if (claimPrompt != null) {
                    int promptWidth = AppContext.font.stringWidth(claimPrompt);
                    g.drawString(claimPrompt, (canvas.getWidth() - promptWidth) >> 1, drawY, 0);
                }
                drawY += lineH;

                String effectText = null;
                g.setColor(249, 250, 176);

                switch (this.selectedReward) {
                    case 0:
                        effectText = "【罗天网】n属性：激活条速度减1。n【金刚咒】n属性：精确防御时候不受伤害。";
                        break;
                    case 1:
                        effectText = "【葵花宝典】n属性：所有技能不消耗内力。n【怜花宝鉴】n属性：受到的伤害减少两成。";
                        break;
                    case 2:
                        effectText = "【玄天宝录】n属性：激活条速度最低。n【七杀心经】n属性：造成的伤害增加两成。";
                        break;
                    case 3:
                        effectText = "【易筋经】n属性：激活条总是以精确命中判断。n【九阴真经】n属性：每回合自动回复两成的气血。";
                        break;
                }

                if (effectText != null) {
                    int effectWidth = canvas.getWidth() - 40;
                    String[] effectLines = TextUtil.wrapColoredText(effectText, effectWidth);
                    for (int i = 0; i < effectLines.length; i++) {
                        g.drawString(effectLines[i], 20, drawY, 0);
                        drawY += lineH;
                    }
                }

                drawCorners(g, true, true);

                break;
            }
            case 41:
                drawTaskDescription(g);

                break;
            case 105:
            case 39:
                drawTaskList(g);

                break;
            case 31:
            case 32:
            case 83:
            case 84:
            case 201:

                break;
            case 12:
                drawCommandMenu(g);

                return;
            case 15:
                drawLoading(g);

                return;
            case 111: {
                if (overlayMode == 1) {
                    fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight(), -2013265920);
                }
                if (overlayMode == 3) {
                    int alpha = 16777216 * this.fadeLevel * 10;
                    int tint = 0xFFFFFF | alpha;
                    fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight() + this.fadeLevel, tint);
                    if (this.scrollOffset == 0) {
                        if (this.fadeLevel * 10 < 245) {
                            this.fadeLevel++;
                        } else {
                            this.scrollOffset = 1;
                        }
                    } else if (this.scrollOffset > 0 && this.scrollOffset < 20) {
                        this.scrollOffset++;
                    } else {
                        this.scrollOffset = 0;
                        this.fadeLevel = 0;
                        overlayMode = 0;
                        popScene();
                        finishEvent(currentEvent);
                        advanceScript();
                    }
                } else if (overlayMode == 4) {
                    int alpha = 16777216 * this.fadeLevel * 10;
                    int tint = 0xFFFFFF | alpha;
                    fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight() + this.fadeLevel, tint);
                    if (this.scrollOffset == 0) {
                        if (this.fadeLevel * 10 > 0) {
                            this.fadeLevel--;
                        } else {
                            this.scrollOffset = 1;
                        }
                    } else if (this.scrollOffset > 0 && this.scrollOffset < 20) {
                        this.scrollOffset++;
                    } else {
                        this.scrollOffset = 0;
                        this.fadeLevel = 0;
                        overlayMode = 0;
                        popScene();
                        finishEvent(currentEvent);
                        advanceScript();
                    }
                }
                break;
            }
            case 97:
                drawBannerSweep(g);

                break;
            case 91:
                drawTextPage(g);

                break;
            case 75:
            case 74: {
                if (this.mapBuffer != null) {
                    paintScene(g);
                    fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight(), -2013265920);
                }
                ShopPanel shop = this.shopPanel;
                switch (shop.mode) {
                    case 0: {
                        drawBackground(g);
                        ShopPanel.drawGoldBox(g);
                        int optionWidth = AppContext.font.stringWidth("修理装备") << 1;
                        int lineHeight = AppContext.font.getHeight();
                        String[] options = new String[3];
                        options[0] = "购买道具";
                        options[1] = "卖出物品";
                        options[2] = "退出商店";
                        int optionHeight = options.length * lineHeight + 30;
                        ShopPanel.drawPopup(g, options, (canvas.getWidth() - optionWidth) >> 1,
                                (canvas.getHeight() - optionHeight) >> 1, optionWidth, optionHeight, shop.menuIndex);
                        drawCorners(g, true, true);
                        break;
                    }
                    case 1:
                    case 2:
                    case 8:
                    case 11:
                        shop.paintTrade(g);
                        break;
                    case 4:
                    case 5:
                        shop.paintOwnedItems(g);
                        break;
                    case 6:
                    case 9: {
                        shop.paintOwnedItems(g);
                        String widest = "一二三四";
                        int lineHeight = AppContext.font.getHeight();
                        int boxWidth = AppContext.font.stringWidth(widest) + 50;
                        int boxHeight = shop.options.length * lineHeight + 10;
                        int boxX = (shop.canvas.getWidth() - boxWidth) >> 1;
                        int boxY = (shop.canvas.getHeight() - boxHeight) >> 1;
                        shop.game.drawMenu(g, shop.options, boxX, boxY, boxWidth, boxHeight, shop.menuIndex);
                        break;
                    }
                    case 10: {
                        drawBackground(g);
                        ShopPanel.drawGoldBox(g);
                        int optionWidth = AppContext.font.stringWidth("修理装备") << 1;
                        int lineHeight = AppContext.font.getHeight();
                        String[] options = new String[3];
                        options[0] = "购买装备";
                        options[1] = "卖出物品";
                        options[2] = "退出商店";
                        int optionHeight = options.length * lineHeight + 30;
                        ShopPanel.drawPopup(g, options, (canvas.getWidth() - optionWidth) >> 1,
                                (canvas.getHeight() - optionHeight) >> 1, optionWidth, optionHeight, shop.menuIndex);
                        drawCorners(g, true, true);
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            case 33:
                drawScreenSwitch(g);

                break;
            case 95:
                drawEffect(g);

                break;
            case 96:
                drawScreenWipe(g);

                break;
            case 98:
                if (currentEvent.type == 99) {
                    drawBannerSlide(g);
                } else {
                    drawTypewriterText(g);
                }

                break;
            case 101: {
                paintScene(g);

                int offsetX = (viewCols * TileMap.tileWidth - canvas.getWidth()) / 2;
                int offsetY = (viewRows * TileMap.tileHeight - canvas.getHeight()) / 2;

                if (this.scriptAnimX == -1 || this.scriptAnimY == -1) {
                    int centerX = canvas.getWidth() / 2;
                    int centerY = canvas.getHeight() / 2;
                    Animation.draw(this.scriptAnim, g, centerX, centerY, this.scriptAnimAction, this.scriptAnimFrame, false);
                } else {
                    int drawX = this.scriptAnimX - this.baseX - offsetX;
                    int drawY = this.scriptAnimY - this.baseY - offsetY;
                    Animation.draw(this.scriptAnim, g, drawX, drawY, this.scriptAnimAction, this.scriptAnimFrame, false);
                }

                break;
            }
            default:
                paintScene(g);

                if (screenId == 2) {
                    int prev = g.getColor();
                    g.setColor(16777215);
                    drawCenteredRect(g, AppContext.markerX, AppContext.markerY, 4, 16777215, 0);
                    g.setColor(prev);
                }
                break;
        }

        if ((this.hintShowing) && ((this.scriptedBattle) || (this.lineEvents == null) || (this.lineEvents.size() <= 0))) {
            drawHintBox(g);
        }

        if (AppContext.debug) {
            g.setColor(0);
            g.fillRect(0, 20, 60, 15);

            g.setColor(255, 255, 255);
            g.drawString("X:" + this.posX + " Y:" + this.posY, 0, 20, 0);
        }

        if (overlayMode == 1) {
            fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight(), -2013265920);
        }
        if (overlayMode == 2) {
            fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight() + 1, -2001439825);
        }
    }

    private static void drawMessageBox(Graphics g) {
        int boxWidth, boxHeight;
        drawBackground(g);

        String[] lines = null;
        String widestLine = null;
        int lineHeight = AppContext.font.getHeight();
        int textWidth = AppContext.font.stringWidth(widestLine);
        boxWidth = textWidth + 30 * 2;
        boxHeight = lines.length * lineHeight + 20;
        int maxHeight = (canvas.getHeight() / 3) << 1;
        if (boxHeight > maxHeight) {
            boxHeight = maxHeight;
        }
        int boxX = (canvas.getWidth() - boxWidth) >> 1;
        int boxY = (canvas.getHeight() - boxHeight) >> 1;

        instance.drawMenu(g, lines, (boxX * growStep) / 5, boxY, boxWidth, boxHeight, rewardCursor);
        if (growStep < 5) {
            growStep++;
        }

        drawCorners(g, true, true);
    }


	private void paintScene(Graphics gfx) {
		int screenW = canvas.getWidth();
		int screenH = canvas.getHeight();
		int savedColor = gfx.getColor();
		gfx.setColor(0, 0, 0);
		gfx.fillRect(0, 0, screenW, screenH);
		gfx.setColor(savedColor);
		int shakeX = 0;
		int shakeY = 0;
		if (screenShake) {
			screenShakeX = ((TextUtil.randomInt(random, 2) != 0) ? -1 : 1) * TextUtil.randomInt(random, 3);
			screenShakeY = ((TextUtil.randomInt(random, 2) != 0) ? -1 : 1) * TextUtil.randomInt(random, 3);
			shakeX = screenShakeX;
			shakeY = screenShakeY;
		}
		// the map buffer wraps around at the scroll offset, so it is drawn in up to four pieces
		if (bufferWrapX == 0 && bufferWrapY == 0) {
			gfx.drawImage(mapBuffer, mapOriginX + shakeX, mapOriginY + shakeY, 0);
		} else if (bufferWrapX != 0 && bufferWrapY == 0) {
			drawClipped(gfx, mapBuffer, mapOriginX + shakeX, mapOriginY + shakeY, bufferWrapX * TileMap.tileWidth, 0,
					(bufferCols - bufferWrapX) * TileMap.tileWidth, bufferRows * TileMap.tileHeight);
			drawClipped(gfx, mapBuffer, mapOriginX + shakeX + (bufferCols - bufferWrapX) * TileMap.tileWidth,
					mapOriginY + shakeY, 0, 0, bufferWrapX * TileMap.tileWidth, bufferRows * TileMap.tileHeight);
		} else if (bufferWrapX == 0 && bufferWrapY != 0) {
			drawClipped(gfx, mapBuffer, mapOriginX + shakeX, mapOriginY + shakeY, 0, bufferWrapY * TileMap.tileHeight,
					bufferCols * TileMap.tileWidth, (bufferRows - bufferWrapY) * TileMap.tileHeight);
			drawClipped(gfx, mapBuffer, mapOriginX + shakeX, mapOriginY + shakeY + (bufferRows - bufferWrapY) * TileMap.tileHeight, 0,
					0, bufferCols * TileMap.tileWidth, bufferWrapY * TileMap.tileHeight);
		} else {
			drawClipped(gfx, mapBuffer, mapOriginX + shakeX, mapOriginY + shakeY, bufferWrapX * TileMap.tileWidth,
					bufferWrapY * TileMap.tileHeight, (bufferCols - bufferWrapX) * TileMap.tileWidth,
					(bufferRows - bufferWrapY) * TileMap.tileHeight);
			drawClipped(gfx, mapBuffer, mapOriginX + shakeX,
					mapOriginY + shakeY + (bufferRows - bufferWrapY) * TileMap.tileHeight, bufferWrapX * TileMap.tileWidth, 0,
					(bufferCols - bufferWrapX) * TileMap.tileWidth, bufferWrapY * TileMap.tileHeight);
			drawClipped(gfx, mapBuffer, mapOriginX + shakeX + (bufferCols - bufferWrapX) * TileMap.tileWidth,
					mapOriginY + shakeY, 0, bufferWrapY * TileMap.tileHeight, bufferWrapX * TileMap.tileWidth,
					(bufferRows - bufferWrapY) * TileMap.tileHeight);
			drawClipped(gfx, mapBuffer, mapOriginX + shakeX + (bufferCols - bufferWrapX) * TileMap.tileWidth,
					mapOriginY + shakeY + (bufferRows - bufferWrapY) * TileMap.tileHeight, 0, 0, bufferWrapX * TileMap.tileWidth,
					bufferWrapY * TileMap.tileHeight);
		}
		triggerScan:
		if (screenId == 2) {
			int savedX = baseX;
			int savedY = baseY;
			int camX = (viewCols * TileMap.tileWidth - canvas.getWidth()) / 2;
			int camY = (viewRows * TileMap.tileHeight - canvas.getHeight()) / 2;
			if (hero.scripts != null && hero.scripts.size() > 0) {
				hero.currentScript = firstUnmarked(hero.scripts);
				if (hero.currentScript != null && hero.currentScript.size() > 0) {
					scriptBlock = hero.currentScript;
					startScript();
					break triggerScan;
				}
			}
			int areaCount = areas.size();
			FrameInfo heroFrame = Animation.getFrame(getAnimation(hero), hero.action, hero.frameIndex);
			for (int j = 0; j < areaCount; j++) {
				Area area = (Area) areas.elementAt(j);
				Vector areaCmds = firstUnmarked(area.scripts);
				if (areaCmds != null && areaCmds.size() > 4) {
					int mode = Integer.parseInt((String) areaCmds.elementAt(3));
					if (mode > 0) {
						if (mode == 1) {
							int frame = (animTick / 4) % Animation.frameCount(pointerAnim, 0);
							Animation.draw(pointerAnim, gfx, area.posX - savedX - camX + area.zoneWidth / 2,
									area.posY - savedY - camY + area.zoneHeight + 5, 0, frame, false);
						} else if (mode == 2 || mode == 3 || mode == 4) {
							int frame = (animTick / 4) % Animation.frameCount(pointerAnim, 0);
							Animation.draw(pointerAnim, gfx, area.posX - savedX - camX + area.zoneWidth / 2,
									area.posY - savedY - camY + area.zoneHeight / 2, 0, frame, false);
						} else if (mode == 7) {
							int ox = (area.zoneWidth - 9) / 2;
							int oy = (area.zoneHeight - 9) / 2;
							int tick = (animTick / 5) % 6;
							if (tick < 3) {
								TextUtil.drawImageFrame(canvas, gfx, shineImage, area.posX - savedX - camX + ox,
										area.posY - savedY - camY + oy, 9, 9, tick);
							}
						} else if (mode == 8) {
						}
					}
				}
				if (area.triggerDirection.equals("all") || area.triggerDirection.equals(new StringBuffer().append(hero.facing).toString())) {
					area.currentScript = firstUnmarked(area.scripts);
					if (rectsOverlap(posX + heroFrame.x, posY + heroFrame.y, heroFrame.width, heroFrame.height,
							area.posX, area.posY, area.zoneWidth, area.zoneHeight)) {
						if (area.currentScript != null && area.currentScript.size() > 0) {
							scriptBlock = area.currentScript;
							if (isEnabled(scriptBlock)) {
								startScript();
							} else {
								showKeyHint = true;
							}
							break triggerScan;
						}
					}
				}
			}
			if (mapActors != null && mapActors.length > 0) {
				for (int k = 0; k < mapActors.length; k++) {
					Actor npc = (Actor2) mapActors[k];
					if (!isObjectHidden(npc.objectId) && !isHiddenInScene(npc.objectId, currentGroup) && npc != hero && npc.visible) {
						Vector npcCmds = firstUnmarked(npc.scripts);
						FrameInfo groupFrame = Animation.getFrame(getAnimation(npc), npc.action, npc.frameIndex);
						npc.currentScript = npcCmds;
						if (npcCmds != null && npcCmds.size() > 4) {
							String mode = (String) npcCmds.elementAt(2);
							if (mode.equals("1")) {
								int ox = 0;
								int oy = 0;
								// widen the talk area on the side the npc faces
								switch (npc.facing) {
									case 0:
										oy = -20;
										break;
									case 1:
										ox = 20;
										break;
									case 2:
										oy = 20;
										break;
									case -1:
										ox = -20;
										break;
								}
								if (rectsOverlap(posX + heroFrame.x, posY + heroFrame.y, heroFrame.width, heroFrame.height,
										ox + npc.posX + groupFrame.x, oy + npc.posY + groupFrame.y, ox + groupFrame.width,
										oy + groupFrame.height) && npc.currentScript != null && npc.currentScript.size() > 0) {
									scriptBlock = npc.currentScript;
									startScript();
									break triggerScan;
								}
							}
						}
						if (rectsOverlap(posX + heroFrame.x - 15, posY + heroFrame.y - 15, heroFrame.width + 30,
								heroFrame.height + 30, npc.posX + groupFrame.x, npc.posY + groupFrame.y, groupFrame.width,
								groupFrame.height)) {
							int dir = direction(hero, npc);
							// the hero must face the npc: take the opposite direction
							if (dir == -1) {
								dir = 1;
							} else if (dir == 1) {
								dir = -1;
							} else if (dir == 0) {
								dir = 2;
							} else if (dir == 2) {
								dir = 0;
							}
							if (hero.facing == dir && npc.currentScript != null && npc.currentScript.size() > 0) {
								scriptBlock = npc.currentScript;
								if (isEnabled(scriptBlock)) {
									startScript();
								} else {
									showKeyHint = true;
								}
								break triggerScan;
							}
						}
					}
				}
			}
			scriptBlock = null;
			int count = chests.size();
			for (int m = 0; m < count; m++) {
				GameChest chest = (GameChest) chests.elementAt(m);
				if (rectsOverlap(posX + heroFrame.x, posY + heroFrame.y, heroFrame.width, heroFrame.height,
						chest.posX, chest.posY, 16, 16)) {
					nearChest = chest;
					showKeyHint = true;
					break triggerScan;
				}
			}
			nearChest = null;
		}
		paintEntities(gfx);
		paintTiles(gfx);
		paintEmotions(gfx);
		if (screenId == 2) {
			if (autoEnabled && autoTimer < Animation.frameCount(juanAnim, 0) - 1) {
				autoTimer++;
			} else if (!autoEnabled && autoTimer > -10) {
				autoTimer--;
			}
			if (autoTimer >= 0) {
				Animation.draw(juanAnim, gfx, screenW - 4, 31, 0, autoTimer, false);
			}
			if (autoTimer > Animation.frameCount(juanAnim, 0) - 2) {
				drawOutlinedText(gfx, mapName, screenW - 78 + (78 - AppContext.font.stringWidth(mapName)) / 2,
						(31 - AppContext.font.getHeight()) / 2, 16506512, 3809841);
			}
		}
		if (letterbox) {
			int color = gfx.getColor();
			gfx.setColor(0, 0, 0);
			gfx.fillRect(0, 0, canvas.getWidth(), barHeight);
			gfx.fillRect(0, canvas.getHeight() - barHeight, canvas.getWidth(), barHeight);
			gfx.setColor(color);
		}
		if (spotlightOn) {
			int camXb = (viewCols * TileMap.tileWidth - canvas.getWidth()) / 2;
			int camYb = (viewRows * TileMap.tileHeight - canvas.getHeight()) / 2;
			if (spotlightAnim == null) {
				spotlightAnim = new Animation("/shadow.ani");
			}
			int heroX = hero.posX - baseX - camXb;
			int heroY = hero.posY - baseY - camYb - 20;
			Animation.draw(spotlightAnim, gfx, heroX, heroY, 0, 0, false);
			gfx.setColor(16, 16, 16);
			gfx.fillRect(0, 0, screenW, heroY - 52);
			gfx.fillRect(0, 0, heroX - 52, screenH);
			gfx.fillRect(0, heroY + 52, screenW, screenH - (heroY + 52));
			gfx.fillRect(heroX + 52, 0, screenW - (heroX + 52), screenH);
		}

		drawParticles(gfx);
		if (screenId == 3 && !hideSpeechBox) {
			if (autoAdvance) {
				gfx.setColor(0, 0, 0);
				gfx.fillRect(0, 0, screenW, screenH);
			}
			drawSpeechBox(gfx);
		} else if (showKeyHint) {
			TextUtil.drawImageFrame(canvas, gfx, keyHintImage, screenW - 14 >> 1,
					canvas.getHeight() - 21, 14, 21, (animTick / 3) % 2);
			showKeyHint = false;
		}
		if (screenId != 3) {
			drawCorners(gfx, true, true);
		}
	}

	private void paintTiles(Graphics gfx) {

		for (int col = 0; col < bufferCols; col++) {
			for (int row = 0; row < bufferRows; row++) {
				if (col + tileOffsetX >= map.cols || row + tileOffsetY >= map.rows) {
					continue;
				}

				map
						.drawTopLayers(gfx, mapOriginX + screenShakeX + col * TileMap.tileWidth, mapOriginY + screenShakeY
								+ row * TileMap.tileHeight, col + tileOffsetX, row + tileOffsetY);
			}
		}
	}

	private static boolean isEnabled(Vector tokens) {
		return ((String) tokens.elementAt(1)).equals("1");
	}

	private static Actor[] mergeObjects(Actor[] first, Actor[] second) {
		if (first == null && second == null) {
			return null;
		}
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}

		Actor[] merged = new Actor[first.length + second.length];

		for (int i = 0; i < first.length; i++) {
			merged[i] = first[i];
		}
		for (int i = first.length; i < second.length + first.length; i++) {
			merged[i] = second[i - first.length];
		}
		return merged;
	}

	private void paintEntities(Graphics gfx) {
		Actor[] followerArray = null;
		int camX = (viewCols * TileMap.tileWidth - canvas.getWidth()) / 2;
		int camY = (viewRows * TileMap.tileHeight - canvas.getHeight()) / 2;

		if (chests != null) {
			int count = chests.size();
			for (int j = 0; j < count; j++) {
				GameChest chest = (GameChest) chests.elementAt(j);
				int mx = chest.posX;
				int my = chest.posY;
				if (mx + 16 > baseX + camX && mx < baseX + camX + canvas.getWidth() && my + 16 > baseY + camY
						&& my < baseY + camY + canvas.getHeight() && chest.boxType == 0) {
					Animation.draw(chestAnim, gfx, mx - baseX - camX + 8, my - baseY - camY + 8, 0, (animTick / 4) % 4, false);
				}
			}
		}

		if (AppContext.debug) {
			int count = areas.size();

			for (int k = 0; k < count; k++) {

				Area area = (Area) areas.elementAt(k);

				gfx.setColor(0, 0, 255);
				gfx.drawRect(area.posX - baseX - camX, area.posY - baseY - camY, area.zoneWidth, area.zoneHeight);
			}
		}

		if (mapActors != null) {
			int count = followers.size();
			if (count > 0 && followersVisible) {
				followerArray = new Actor[count];
				followers.copyInto(followerArray);
				followerArray = mergeObjects(null, followerArray);
			}

			Actor[] sorted = sortByY(mergeObjects(followerArray, mapActors));

			for (int m = 0; m < sorted.length; m++) {
				Actor obj = sorted[m];

				if (isObjectHidden(obj.objectId) || isHiddenInScene(obj.objectId, currentGroup)) {
					continue;
				}
				int objX = obj.posX;
				int objY = obj.posY;

				Animation anim;
				if ((anim = getAnimation(obj)) == null) {
					continue;
				}
				int[] dims = Animation.frameSize(anim, obj.action, obj.frameIndex);
				if (objX + dims[0] <= baseX + camX || objX - dims[0] >= baseX + camX + canvas.getWidth()
						|| objY + dims[1] <= baseY + camY || objY - dims[1] >= baseY + camY + canvas.getHeight()) {
					continue;
				}
				int ox = 0;
				int oy = 0;
				if (((Actor2) obj).typeId > 100) {
					ox = screenShakeX;
					oy = screenShakeY;
				}
				if (((Actor2) obj).state == 10) {
					if (((Actor2) obj).effectTick == -1) {
						((Actor2) obj).effectTick = 0;
					}
					Animation.draw(getYingAnim(), gfx, objX - baseX - camX + ox, objY - baseY - camY + oy, 0, ((Actor2) obj).effectTick, false);
				} else if (((Actor2) obj).state == 12) {
					if (((Actor2) obj).effectTick == -1) {
						((Actor2) obj).effectTick = 0;
					}
					Animation.draw(getYingAnim(), gfx, objX - baseX - camX + ox, objY - baseY - camY + oy, 0, ((Actor2) obj).effectTick, false);
				} else if (((Actor2) obj).state == 13) {
					gfx.drawImage(shadowImage, objX - baseX - camX + ox - (shadowImage.getWidth() >> 1), objY - baseY
							- camY + oy - (shadowImage.getHeight() >> 1), 0);
					Animation.draw(anim, gfx, objX - baseX - camX + ox + ((animTick % 2) << 2) - 2, objY - baseY - camY + oy,
							obj.action, obj.frameIndex, false);
				} else if (obj.visible) {
					if (((Actor2) obj).typeId != 9 && ((Actor2) obj).typeId != 10 && ((Actor2) obj).typeId != 11 && ((Actor2) obj).typeId != 13 && ((Actor2) obj).typeId != 12 && ((Actor2) obj).typeId != 14
							&& ((Actor2) obj).typeId != 42 && ((Actor2) obj).typeId != 44 && ((Actor2) obj).typeId != 45 && ((Actor2) obj).typeId != 46 && ((Actor2) obj).typeId != 48
							&& ((Actor2) obj).typeId != 55 && ((Actor2) obj).typeId != 78 && ((Actor2) obj).typeId != 116 && ((Actor2) obj).typeId != 122) {
						gfx.drawImage(shadowImage, objX - baseX - camX + ox - (shadowImage.getWidth() >> 1), objY
								- baseY - camY + oy - (shadowImage.getHeight() >> 1), 0);
					}

					Animation.draw(anim, gfx, objX - baseX - camX + ox, objY - baseY - camY + oy, obj.action, obj.frameIndex, false);
				}
				Vector parts;
				String iconLabel;
				int iconId;
				if (obj.visible && (parts = firstUnmarked(obj.scripts)) != null
						&& (iconId = Integer.parseInt(iconLabel = (String) parts.elementAt(3))) > 0) {
					int[] dims2 = Animation.frameSize(anim, obj.action, obj.frameIndex);
					if (obj.posX + dims2[0] + 10 > baseX + camX && obj.posX - dims2[0] - 10 < baseX + camX + canvas.getWidth()
							&& obj.posY + dims2[1] + 16 > baseY + camY && obj.posY - dims2[1] - 16 < baseY + camY
									+ canvas.getHeight()) {
						int frame = 0;
						if (iconId == 5 || iconId == 6 || iconId == 10 || iconId == 11) {
							if (iconId == 5 || iconId == 10) {
								frame = 0;
							} else if (iconId == 6 || iconId == 11) {
								frame = 1;
							}
							TextUtil.drawImageFrame(canvas, gfx, (iconId == 5 || iconId == 6) ? symbolImage : questionMarkImage,
									obj.posX - 5 - baseX - camX, obj.posY - (dims2[1] > 40 ? 40 : dims2[1]) - 16 - baseY
											- camY - (animTick / 3) % 2, 10, 16, frame);
						} else if (iconId == 8) {
							gfx.drawImage(shopImage, obj.posX - 5 - baseX - camX, obj.posY - (dims2[1] > 40 ? 40 : dims2[1])
									- 16 - baseY - camY - (animTick / 3) % 2, 0);
						} else if (iconId != 9 && iconId == 12) {
							gfx.drawImage(coinImage, obj.posX - 8 - baseX - camX, obj.posY - (dims2[1] > 40 ? 40 : dims2[1])
									- 16 - baseY - camY - (animTick / 3) % 2, 0);
						}
					}
				}
			}
		}
	}

	private void paintEmotions(Graphics gfx) {
		Actor[] followerArray = null;
		int camX = (viewCols * TileMap.tileWidth - canvas.getWidth()) / 2;
		int camY = (viewRows * TileMap.tileHeight - canvas.getHeight()) / 2;
		if (mapActors != null) {
			int count = followers.size();
			if (count > 0 && followersVisible) {
				followerArray = new Actor[count];
				followers.copyInto(followerArray);
				followerArray = mergeObjects(null, followerArray);
			}

			Actor[] sorted = sortByY(mergeObjects(followerArray, mapActors));

			for (int m = 0; m < sorted.length; m++) {
				Actor obj = sorted[m];
				if (isObjectHidden(obj.objectId) || isHiddenInScene(obj.objectId, currentGroup)) {
					continue;
				}

				int objX = obj.posX;
				int objY = obj.posY;

				Animation anim;
				if ((anim = getAnimation(obj)) == null) {
					continue;
				}
				int[] dims = Animation.frameSize(anim, obj.action, obj.frameIndex);
				if (objX + dims[0] <= baseX + camX || objX - dims[0] >= baseX + camX + canvas.getWidth()
						|| objY + dims[1] <= baseY + camY || objY - dims[1] >= baseY + camY + canvas.getHeight()) {
					continue;
				}
				int ox = 0;
				int oy = 0;
				if (((Actor2) obj).typeId > 100) {
					ox = screenShakeX;
					oy = screenShakeY;
				}
				if (obj.visible) {
					Actor2 actor = (Actor2) obj;
					int iconX = objX - baseX - camX + ox - 8;
					int iconY = objY - baseY - camY + oy - Animation.frameSize(anim, obj.action, obj.frameIndex)[1] - 5;
					if (actor.emotionId >= 0) {
						TextUtil.drawImageFrame(canvas, gfx, emotionImage, iconX, iconY - (animTick / 3) % 2, 16, 15,
								actor.emotionId);
						if (actor.emotionTick > 30) {
							actor.emotionId = -1;
						}
					}
				}
			}
		}
	}

	final Animation getAnimation(Actor obj) {
		int typeId = ((Actor2) obj).typeId;
		int i = indexOfType(typeId);
		int slot = roleDefs[i].mapManId;
		// animations are loaded on first use and cached per slot
		if (mapManAnims[slot].animation == null) {
			mapManAnims[slot].animation = new Animation(mapManAnims[slot].path);
		}
		return (mapManAnims[slot].animation);
	}

	// orders objects by their y position so lower ones are drawn on top
	private static Actor[] sortByY(Actor[] objects) {
		if (objects == null) {
			return objects;
		}
		Vector sorted = new Vector();

		for (int j = 0; j < objects.length; j++) {
			Actor obj = objects[j];
			int size = sorted.size();
			boolean inserted = false;
			for (int i = 0; i < size; i++) {
				Actor other = (Actor) sorted.elementAt(i);
				if (obj.posY <= other.posY) {
					sorted.insertElementAt(obj, i);
					inserted = true;
					break;
				}
			}
			if (!inserted) {
				sorted.addElement(obj);
			}
		}

		Actor[] result = new Actor[sorted.size()];
		sorted.copyInto(result);
		return result;
	}

	public static void drawClipped(Graphics g, Image image, int dx, int dy, int sx, int sy, int w, int h) {
		g.setClip(dx, dy, w, h);
		g.drawImage(image, dx - sx, dy - sy, 0);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	private static void releaseAnimCache() {
		for (int i = 0; i < mapManAnims.length; i++) {
			if (mapManAnims[i].animation != null) {
				Animation.release(mapManAnims[i].animation);
			}
			mapManAnims[i].animation = null;
		}

		System.gc();
	}


	public final void onExit()
	{
		overlayImage = null;
		map.unloadAll();
		objectPositions.removeAllElements();
		mapBuffer = null;
		noticeLines = null;
		hintQueue = null;
		hintText = null;
		hintLines = null;
		backgroundImage = null;
		keyHintImage = null;
		speakerPortrait = null;
		chestAnim = null;
		emotionImage = null;
		smallCharsImage = null;
		moneyImage = null;
		shadowImage = null;
		history.removeAllElements();
		mapActors = null;
		mapSprites = null;
		if (areas != null) { areas.removeAllElements(); }
		if (scriptBlock != null) { scriptBlock.removeAllElements(); }
		lineEvents = null;
		currentEvent = null;
		allUnits.removeAllElements();
		reserveMembers.removeAllElements();
		battleEnemies.removeAllElements();
		hero = null;
		if (chests != null) { chests.removeAllElements(); }
		releaseAnimCache();
		mapName = "";
		if (mainQuests != null) { mainQuests.removeAllElements(); }
		if (storyQuests != null) { storyQuests.removeAllElements(); }
		if (hiddenObjectIds != null) { hiddenObjectIds.removeAllElements(); }
		if (dropTable != null) { dropTable.removeAllElements(); }
		if (hiddenInGroup != null) { hiddenInGroup.removeAllElements(); }
		if (openedChestIds != null) { openedChestIds.removeAllElements(); }
		markedIds = "";
		commandLabels = null;
		for (int i = 0; i < GameScreen.inventoryGroups.length; i++)
		{
			inventoryGroups[i].removeAllElements();
		}
		OptionLoader loader;
		(loader = new OptionLoader(canvas)).loadMapMan();
		loader.loadMan();
		OptionLoader.loadTask(canvas);
		OptionLoader.loadItemType(canvas);
		OptionLoader.loadMonster(canvas);
		OptionLoader.loadMonsterImg(canvas);
		OptionLoader.loadMapValue(canvas);
		OptionLoader.loadHintTxt(canvas);
		OptionLoader.loadExitUrl(canvas);
		OptionLoader.loadMagic(canvas);
		instance = null;
	}

	private void startBattleIntro()
	{
		battleIntroAnim = new Animation("/attack/daguang.ani");
		battleReturnScreen = screenId;
		stepsSinceBattle = 0;
		scrollOffset = 0;
		transitionTick = 0;
		screenId = 33;
	}

	final boolean advanceScript()
	{
		if (lineEvents == null)
		{
			lineEvents = nextScriptLine();
			return true;
		}
		else
		{
			Vector list;
			// finished once no queued battle is still running
			boolean finished;
			if ((list = lineEvents) != null)
			{
				int size = list.size();
				finished = true;
				for (int i = 0; i < size; i++)
				{
					if (((Battle) list.elementAt(i)).active)
					{
						finished = false;
					}
				}
			}
			else
			{
				finished = false;
			}
			if (finished)
			{
				if (scriptBlock != null && scriptLineIndex < scriptBlock.size())
				{
					lineEvents = null;
					lineEvents = nextScriptLine();
					runEventList(lineEvents);
					return true;
				}
				else
				{
					scriptBlock = null;
					lineEvents = null;
					popScene();
					return true;
				}
			}
			else return false;
		}
	}

	private void checkRandomEncounter()
	{
		int size;
		if (encounterTable == null) return;
		if ((size = encounterTable.size()) <= 0) return;
		if (stepsSinceBattle >= minEncounterSteps)
		{
			if (confirmPending)
			{
				encounterRate = 26;
			}
			if (TextUtil.randomInt(random, encounterRate << 1) == 0)
			{
				startBattleIntro();
			}
		}
	}

	private void scrollTextPage()
	{
		scrollTextY -= scrollTextSpeed;
		int height = AppContext.font.getHeight();
		if (scrollTextY < -1 * scrollTextLines.length * height)
		{
			popScene();
			scrollTextLines = null;
			if (currentEvent != null)
			{
				scrollTextInverted = false;
				finishEvent(currentEvent);
				advanceScript();
			}
		}
	}

	private void animateMapSprites()
	{
		if (mapSprites != null)
		{
			for (int i = 0; i < mapSprites.length; i++)
			{
				Animation anim = getAnimation(mapSprites[i]);
				mapSprites[i].frameIndex++;
				if (mapSprites[i].frameIndex >= Animation.frameCount(anim, mapSprites[i].action))
				{
					mapSprites[i].frameIndex = 0;
					mapSprites[i].action++;
					if (mapSprites[i].action >= Animation.actionCount(anim))
						mapSprites[i].action = 0;
				}
			}
		}
	}

	private void updateScreenWipe()
	{
		switch (wipeStyle)
		{
			case 0:
			case 1:
				transitionTick += 2;
				if (transitionTick > 30)
				{
					resumeOrMenu();
				}
				break;
			case 2:
				transitionTick += 2;
				if (transitionTick > 20)
					resumeOrMenu();
				break;
			case 3:
				transitionTick += 10;
				if (transitionTick > canvas.getWidth() / 2)
				{
					transitionTick = canvas.getWidth() / 2;
					resumeOrMenu();
				}
				break;
			case 5:
				transitionTick++;
				if (transitionTick > 100)
				{
					resumeOrMenu();
					buildTileCache();
				}
				break;
		}
	}

	private void scrollBanner()
	{
		int step = canvas.getWidth() / 20;
		bannerSweepFrame++;
		if (bannerSweepFrame >= Animation.frameCount(bannerSweepAnim, 0))
			bannerSweepFrame = 0;
		if (bannerSweepX < -1 * Animation.frameSize(bannerSweepAnim, 0, bannerSweepFrame)[0])
		{
			bannerSweepX += 7;
			return;
		}
		bannerSweepX += step;
		if (bannerSweepX > canvas.getWidth())
		{
			if (currentEvent != null)
			{
				finishEvent(currentEvent);
				advanceScript();
			}
			else
			{
				popScene();
			}
			if (bannerSweepAnim != null)
			{
				Animation.release(bannerSweepAnim);
			}
			bannerSweepAnim = null;
			bannerParticles = null;
			return;
		}
		if (bannerParticles != null)
		{
			// respawn particles that left the screen at the right edge
			for (int i = 0; i < bannerParticles.length; i++)
			{
				if (bannerParticles[i].isFinished())
				{
					bannerParticles[i].x = canvas.getWidth();
					bannerParticles[i].speed = TextUtil.randomInt(random, 10) + 30;
					bannerParticles[i].size = TextUtil.randomInt(random, 10) + 15;
				}
			}
		}
	}

	static void resetMarquee()
	{
		marqueeOverflow = 0;
		marqueeOffset = 0;
		marqueeState = 0;
	}


    public final void update() {
        if (exitPending) {
            exitPending = false;
            canvas.state = AppContext.STATE_SWITCH;
            switch (exitEventType) {
                case 33:
                    canvas.nextScreen = 21;
                    break;
                case 34:
                    canvas.nextScreen = 21;
                    break;
                default:
                    break;
            }
            canvas.applyNextScreen();
            return;
        }
        if (++animTick >= 1000) {
            animTick = 0;
        }
        int size;
        if ((size = keyQueue.size()) > 0) {
            // 移除已处理的按键 (index 1 == 1)
            for (int i = 0; i < size; i++) {
                if (((int[]) keyQueue.elementAt(i))[1] == 1) {
                    keyQueue.removeElementAt(i);
                    i--;
                    size--;
                }
            }
            if (size > 0) {
                int key = ((int[]) keyQueue.elementAt(size - 1))[0];
                System.out.println(new StringBuffer(String.valueOf(screenId)).append("$$").append(history).toString());
                if (!inputBlocked) {
                    switch (screenId) {
                        case 2: {
                            Actor2 actor = hero;
                            switch (key) {
                                case -6:
                                    if (!menuKeyEnabled) {
                                        addText("目前左键功能尚未开启");
                                        afterKey(key);
                                        break;
                                    }
                                    initMenu();
                                    afterKey(key);
                                    keyQueue.removeAllElements();
                                    break;
                                case -5:
                                case Canvas.KEY_NUM5:
                                    // 确认键
                                    if (scriptBlock != null) {
                                        startScript();
                                        afterKey(key);
                                        break;
                                    }
                                    if (nearChest != null) {
                                        openChest(nearChest);
                                        afterKey(key);
                                    }
                                    break;
                                case -4:
                                case Canvas.KEY_NUM6: {
                                    // *************  向右 *************
                                    autoEnabled = false;
                                    stepsSinceBattle++;
                                    actor.facing = 1;
                                    Actor2.startWalking(actor);
                                    Actor2.updateAnimation(actor);
                                    int moveResult;
                                    if ((moveResult = isMoveBlocked(1, (int) (moveSpeed * moveSpeedFactor), actor.posX, actor.posY, actor)) != 99) {
                                        if (moveResult != 0) {
                                            FrameInfo frame = Animation.getFrame(getAnimation(actor), actor.action, actor.frameIndex);
                                            if (isMoveBlocked(1, (int) (moveSpeed * moveSpeedFactor), actor.posX,
                                                    (actor.posY + frame.y) / TileMap.tileHeight * TileMap.tileHeight - frame.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                scrollUp((int) (moveSpeed * moveSpeedFactor));
                                                actor.posX += oldX - posX;
                                                actor.posY -= oldY - posY;
                                            } else if (isMoveBlocked(1, (int) (moveSpeed * moveSpeedFactor), actor.posX,
                                                    (actor.posY + frame.y + frame.height) / TileMap.tileHeight * TileMap.tileHeight - frame.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                scrollDown((int) (moveSpeed * moveSpeedFactor));
                                                actor.posX += oldX - posX;
                                                actor.posY += posY - oldY;
                                            }
                                        } else {
                                            int oldX = posX;
                                            int oldY = posY;
                                            scrollRight((int) (moveSpeed * moveSpeedFactor));
                                            actor.posX += posX - oldX;
                                            actor.posY += posY - oldY;
                                            if (!inTown) {
                                                clampCamera();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case -3:
                                case Canvas.KEY_NUM4: {
                                    // *************  向左 *************
                                    autoEnabled = false;
                                    stepsSinceBattle++;
                                    actor.facing = -1;
                                    Actor2.startWalking(actor);
                                    Actor2.updateAnimation(actor);
                                    int moveResult;
                                    if ((moveResult = isMoveBlocked(-1, (int) (moveSpeed * moveSpeedFactor), actor.posX, actor.posY, actor)) != 99) {
                                        if (moveResult != 0) {
                                            FrameInfo frame = Animation.getFrame(getAnimation(actor), actor.action, actor.frameIndex);
                                            if (isMoveBlocked(-1, (int) (moveSpeed * moveSpeedFactor), actor.posX,
                                                    (actor.posY + frame.y) / TileMap.tileHeight * TileMap.tileHeight - frame.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                scrollUp((int) (moveSpeed * moveSpeedFactor));
                                                actor.posX += oldX - posX;
                                                actor.posY -= oldY - posY;
                                            } else if (isMoveBlocked(-1, (int) (moveSpeed * moveSpeedFactor), actor.posX,
                                                    (actor.posY + frame.y + frame.height) / TileMap.tileHeight * TileMap.tileHeight - frame.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                scrollDown((int) (moveSpeed * moveSpeedFactor));
                                                actor.posX += oldX - posX;
                                                actor.posY += posY - oldY;
                                            }
                                        } else {
                                            int oldX = posX;
                                            int oldY = posY;
                                            scrollLeft((int) (moveSpeed * moveSpeedFactor));
                                            actor.posX -= oldX - posX;
                                            actor.posY += posY - oldY;
                                            if (!inTown) {
                                                clampCamera();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case -2:
                                case Canvas.KEY_NUM8: {
                                    // ***************  向下 ***************
                                    autoEnabled = false;
                                    stepsSinceBattle++;
                                    actor.facing = 2;
                                    Actor2.startWalking(actor);
                                    Actor2.updateAnimation(actor);
                                    int moveResult;
                                    if ((moveResult = isMoveBlocked(2, (int) (moveSpeed * moveSpeedFactor), actor.posX, actor.posY, actor)) != 99) {
                                        if (moveResult != 0) {
                                            FrameInfo frame = Animation.getFrame(getAnimation(actor), actor.action, actor.frameIndex);
                                            if (isMoveBlocked(2, (int) (moveSpeed * moveSpeedFactor), (actor.posX + frame.x) / TileMap.tileWidth * TileMap.tileWidth - frame.x,
                                                    actor.posY, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                scrollLeft((int) (moveSpeed * moveSpeedFactor));
                                                actor.posX -= oldX - posX;
                                                actor.posY += posY - oldY;
                                            } else if (isMoveBlocked(2, (int) (moveSpeed * moveSpeedFactor),
                                                    (actor.posX + frame.x + frame.width) / TileMap.tileWidth * TileMap.tileWidth - frame.x, actor.posY, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                scrollRight((int) (moveSpeed * moveSpeedFactor));
                                                actor.posX += posX - oldX;
                                                actor.posY += posY - oldY;
                                            }
                                        } else {
                                            int oldX = posX;
                                            int oldY = posY;
                                            scrollDown((int) (moveSpeed * moveSpeedFactor));
                                            actor.posX += oldX - posX;
                                            actor.posY += posY - oldY;
                                            if (!inTown) {
                                                clampCamera();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case -1:
                                case Canvas.KEY_NUM2: {
                                    // ***************  向上 ***************
                                    autoEnabled = false;
                                    stepsSinceBattle++;
                                    actor.facing = 0;
                                    Actor2.startWalking(actor);
                                    Actor2.updateAnimation(actor);
                                    int moveResult;
                                    if ((moveResult = isMoveBlocked(0, (int) (moveSpeed * moveSpeedFactor), actor.posX, actor.posY, actor)) != 99) {
                                        if (moveResult != 0) {
                                            FrameInfo frame = Animation.getFrame(getAnimation(actor), actor.action, actor.frameIndex);
                                            if (isMoveBlocked(0, (int) (moveSpeed * moveSpeedFactor), (actor.posX + frame.x) / TileMap.tileWidth * TileMap.tileWidth - frame.x,
                                                    actor.posY, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                scrollLeft((int) (moveSpeed * moveSpeedFactor));
                                                actor.posX -= oldX - posX;
                                                actor.posY += posY - oldY;
                                            } else if (isMoveBlocked(0, (int) (moveSpeed * moveSpeedFactor),
                                                    (actor.posX + frame.x + frame.width) / TileMap.tileWidth * TileMap.tileWidth - frame.x, actor.posY, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                scrollRight((int) (moveSpeed * moveSpeedFactor));
                                                actor.posX += posX - oldX;
                                                actor.posY += posY - oldY;
                                            }
                                        } else {
                                            int oldX = posX;
                                            int oldY = posY;
                                            scrollUp((int) (moveSpeed * moveSpeedFactor));
                                            actor.posX += oldX - posX;
                                            actor.posY -= oldY - posY;
                                            if (!inTown) {
                                                clampCamera();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case Canvas.KEY_NUM0:
                                    showMapNameScroll();
                                    afterKey(key);
                                    break;
                                case Canvas.KEY_NUM7:
                                    if (followersVisible && allUnits.size() >= 2) {
                                        followerIndex++;
                                        if (followerIndex >= allUnits.size()) {
                                            followerIndex = 1;
                                        }
                                        updateFollowers();
                                        afterKey(key);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 3:
                            handleTextKey(key);
                            afterKey(key);
                            break;
                        case 7:
                            switch (key) {
                                case -7:
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    // 跳过当前消息
                                    noticeText = null;
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        case 8:
                            handleNoticeKey(key);
                            afterKey(key);
                            break;
                        case 12:
                            handleChoiceKey(key);
                            afterKey(key);
                            break;
                        case 13:
                            handleSkillSwapKey(key);
                            afterKey(key);
                            break;
                        case 15:
                            keyQueue.removeAllElements();
                            break;
                        case 16:
                            getBattleScreen().handleKey(key);
                            afterKey(key);
                            break;
                        case 17:
                            getBattleScreen().handleReserveKey(key);
                            afterKey(key);
                            break;
                        case 18:
                            getBattleScreen().handleTargetKey(key);
                            afterKey(key);
                            break;
                        case 19:
                            getBattleScreen().handleSkillKey(key);
                            afterKey(key);
                            break;
                        case 20:
                            infoPanel.onKey(key);
                            afterKey(key);
                            break;
                        case 21:
                        case 99:
                            handleGameMenuKey(key);
                            afterKey(key);
                            break;
                        case 22: {
                            int unitCount = allUnits.size();
                            switch (key) {
                                case -7:
                                    popScene();
                                    menuCursor = 0;
                                    headImages = null;
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5: {
                                    String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                    history.addElement(entry);
                                    popupCursor = 0;
                                    subMenuCursor = 0;
                                    Fighter unit = (Fighter) allUnits.elementAt(menuCursor);
                                    Vector actions = new Vector();
                                    if (selectedFighter == unit) {
                                        actions.addElement("取消选中");
                                    } else if (unit.templateIndex != 0) {
                                        if (selectedFighter == null) {
                                            actions.addElement("选中");
                                        } else {
                                            actions.addElement("选中换位");
                                        }
                                    }
                                    actions.addElement("状态属性");
                                    actionLabels = new String[actions.size()];
                                    actions.copyInto(actionLabels);
                                    screenId = 23;
                                    menuGrowStep = 1;
                                    break;
                                }
                                case -4:
                                case -2:
                                case Canvas.KEY_NUM6:
                                case Canvas.KEY_NUM8:
                                    if (unitCount > 0) {
                                        transitionTick = 0;
                                        menuCursor++;
                                        if (menuCursor >= unitCount) {
                                            menuCursor = 0;
                                        }
                                    }
                                    break;
                                case -3:
                                case -1:
                                case Canvas.KEY_NUM2:
                                case Canvas.KEY_NUM4:
                                    if (unitCount > 0) {
                                        transitionTick = 0;
                                        menuCursor--;
                                        if (menuCursor < 0) {
                                            menuCursor = unitCount - 1;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        }
                        case 23:
                            handlePartyKey(key);
                            afterKey(key);
                            break;
                        case 27:
                        case 28: {
                            int unitCount = allUnits.size();
                            switch (key) {
                                case -7:
                                    resetCursor();
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    if (unitCount > 0) {
                                        if (screenId == 27) {
                                            String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                            history.addElement(entry);
                                            activeUnit = (Fighter) allUnits.elementAt(menuCursor);
                                            ItemCache item = shopPanel.selectedItem;
                                            Vector labels = new Vector();
                                            actionLabels = null;
                                            subMenuCursor = 0;
                                            Fighter unit = activeUnit;
                                            if (unit != null && item != null
                                                    && unit.alive && item.usesLeft > 0 && ItemCache.isEquipment(item.itemId, this)
                                                    && !(ItemCache.isWeaponGroup(item.itemId, this)
                                                            && Fighter.getWeaponType(unit.templateIndex) != -1
                                                            && Fighter.getWeaponType(unit.templateIndex) != ItemCache.getGroupIndex(item.itemId, this))) {
                                                labels.addElement("给予装备");
                                            }
                                            labels.addElement("状态属性");
                                            labels.addElement("取消");
                                            actionLabels = new String[labels.size()];
                                            labels.copyInto(actionLabels);
                                            labels.removeAllElements();
                                            screenId = 29;
                                            break;
                                        }
                                        if (screenId == 28) {
                                            String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                            history.addElement(entry);
                                            activeUnit = (Fighter) allUnits.elementAt(menuCursor);
                                            ItemCache item = shopPanel.selectedItem;
                                            Vector labels = new Vector();
                                            actionLabels = null;
                                            subMenuCursor = 0;
                                            if (ItemCache.isStone(item.itemId, this)) {
                                                labels.addElement("锻造装备");
                                            } else if (activeUnit != null && item != null && ItemCache.isUsable(item.itemId, this)) {
                                                labels.addElement("给予使用");
                                            }
                                            labels.addElement("状态属性");
                                            labels.addElement("取消");
                                            actionLabels = new String[labels.size()];
                                            labels.copyInto(actionLabels);
                                            labels.removeAllElements();
                                            screenId = 30;
                                        }
                                    }
                                    break;
                                case -2:
                                case Canvas.KEY_NUM8:
                                    if (unitCount > 0) {
                                        menuCursor++;
                                        if (menuCursor >= unitCount) {
                                            menuCursor = 0;
                                        }
                                    }
                                    break;
                                case -1:
                                case Canvas.KEY_NUM2:
                                    if (unitCount > 0) {
                                        menuCursor--;
                                        if (menuCursor < 0) {
                                            menuCursor = unitCount - 1;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        }
                        case 29:
                        case 30:
                            handleInventoryKey(key);
                            afterKey(key);
                            break;
                        case 38:
                            switch (key) {
                                case -7:
                                    popScene();
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    switch (popupCursor) {
                                        case 0: {
                                            String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                            history.addElement(entry);
                                            screenId = 39;
                                            subMenuCursor = 0;
                                            growStep = 1;
                                            menuGrowStep = 1;
                                            break;
                                        }
                                        case 1: {
                                            String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                            history.addElement(entry);
                                            screenId = 105;
                                            subMenuCursor = 0;
                                            growStep = 1;
                                            menuGrowStep = 1;
                                            break;
                                        }
                                        case 2:
                                            popScene();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case -2:
                                case Canvas.KEY_NUM8:
                                    if (++popupCursor > 2) {
                                        popupCursor = 0;
                                    }
                                    break;
                                case -1:
                                case Canvas.KEY_NUM2:
                                    if (--popupCursor < 0) {
                                        popupCursor = 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        case 39:
                        case 105:
                            handleListKey(key);
                            afterKey(key);
                            break;
                        case 41:
                            switch (key) {
                                case -7:
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    popScene();
                                    break;
                                case -4:
                                case Canvas.KEY_NUM6:
                                    if (++CharacterScreen.descScroll >= CharacterScreen.descLines.length) {
                                        CharacterScreen.descScroll = 0;
                                    }
                                    break;
                                case -3:
                                case Canvas.KEY_NUM4:
                                    if (--CharacterScreen.descScroll < 0) {
                                        CharacterScreen.descScroll = CharacterScreen.descLines.length - 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        case 74:
                        case 75:
                            shopPanel.handleKey(key);
                            afterKey(key);
                            break;
                        case 78:
                        case 79:
                            MainMenuScreen.handleScrollKey(key);
                            afterKey(key);
                            break;
                        case 80:
                            MainMenuScreen.handleOptionKey(key);
                            afterKey(key);
                            break;
                        case 84:
                            afterKey(key);
                            break;
                        case 88:
                            getBattleScreen().handleCursorKey(key);
                            afterKey(key);
                            break;
                        case 91:
                            afterKey(key);
                            break;
                        case 98:
                            handleTypewriterKey(key);
                            break;
                        case 108:
                            getBattleScreen().handleBarKey(key);
                            afterKey(key);
                            break;
                        case 113:
                            handleSaveKey(key);
                            afterKey(key);
                            break;
                        case 200: {
                            int length = ((Object[]) null).length;
                            switch (key) {
                                case -7:
                                    resourceNames = null;
                                    overlayImage = null;
                                    System.gc();
                                    popScene();
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5: {
                                    break;
                                }
                                case -2:
                                case Canvas.KEY_NUM8:
                                    if (++rewardCursor >= length) {
                                        rewardCursor = 0;
                                    }
                                    break;
                                case -1:
                                case Canvas.KEY_NUM2:
                                    if (--rewardCursor < 0) {
                                        rewardCursor = length - 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        }
                        case 201: {
                            int length = ((Object[]) null).length;
                            switch (key) {
                                case -7:
                                    rewardCursor = 0;
                                    itemNames = null;
                                    helpTexts = null;
                                    popScene();
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5: {
                                    selectedReward = rewardCursor;
                                    String entry = new StringBuffer().append(screenId).append("@0").toString();
                                    history.addElement(entry);
                                    String text = new StringBuffer("\u611f\u8c22\u60a8\u5bf9\u672c\u6e38\u620f\u7684\u652f\u6301\uff0c\u5728\u6b64\u5c06\u60a8\uff0c\u6d88\u8d39\u8fbe").append((String) null)
                                            .append("\u5143\uff0c\u8d60\u9001\uff1a").toString();
                                    descTexts = new String[]{"\u589e\u52a04000\u91d1\u94b1n\u6d17\u9ad3\u6563*1n3\u7ea7\u529b\u7389n3\u7ea7\u9632\u7389n3\u7ea7\u9b54\u7389n3\u7ea7\u6c14\u7389n3\u7ea7\u51c6\u7389\u5404\u4e00\u4e2an\u5168\u5458\u589e\u52a010\u5c5e\u6027\u70b9n\u79d8\u7c4d\uff1a\u3010\u7f57\u5929\u7f51\u3011n\u3010\u91d1\u521a\u5492\u3011",
                                            "\u589e\u52a010000\u91d1\u94b1n\u6d17\u9ad3\u6563*2n3\u7ea7\u529b\u7389n3\u7ea7\u9632\u7389n3\u7ea7\u9b54\u7389n3\u7ea7\u6c14\u7389n3\u7ea7\u51c6\u7389\u5404\u4e8c\u4e2an\u5168\u5458\u589e\u52a020\u5c5e\u6027\u70b9n\u79d8\u7c4d\uff1a\u3010\u8475\u82b1\u5b9d\u5178\u3011n\u3010\u601c\u82b1\u5b9d\u9274\u3011",
                                            "\u589e\u52a020000\u91d1\u94b1n\u6d17\u9ad3\u6563*4n3\u7ea7\u529b\u7389n3\u7ea7\u9632\u7389n3\u7ea7\u9b54\u7389n3\u7ea7\u6c14\u7389n3\u7ea7\u51c6\u7389\u5404\u4e09\u4e2an\u5168\u5458\u589e\u52a040\u5c5e\u6027\u70b9n\u79d8\u7c4d\uff1a\u3010\u7384\u5929\u5b9d\u5f55\u3011n\u3010\u4e03\u6740\u5fc3\u7ecf\u3011",
                                            "\u589e\u52a040000\u91d1\u94b1n\u6d17\u9ad3\u6563*8n3\u7ea7\u529b\u7389n3\u7ea7\u9632\u7389n3\u7ea7\u9b54\u7389n3\u7ea7\u6c14\u7389n3\u7ea7\u51c6\u7389\u5404\u4e94\u4e2an\u5168\u5458\u589e\u52a080\u5c5e\u6027\u70b9n\u79d8\u7c4d\uff1a\u3010\u6613\u7b4b\u7ecf\u3011n\u3010\u4e5d\u9634\u771f\u7ecf\u3011"};
                                    int lineWidth = canvas.getWidth() - 40;
                                    descLines = TextUtil.wrapColoredText(text, lineWidth);
                                    screenId = 202;
                                    break;
                                }
                                case -2:
                                case Canvas.KEY_NUM8:
                                    if (++rewardCursor >= length) {
                                        rewardCursor = 0;
                                    }
                                    break;
                                case -1:
                                case Canvas.KEY_NUM2:
                                    if (--rewardCursor < 0) {
                                        rewardCursor = length - 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        }
                        case 202:
                            switch (key) {
                                case -7:
                                    selectedReward = -1;
                                    descLines = null;
                                    descTexts = null;
                                    MainMenuScreen.scrollOffset = 0;
                                    popScene();
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5: {
                                    break;
                                }
                                case -2:
                                case Canvas.KEY_NUM8:
                                    MainMenuScreen.scrollOffset++;
                                    break;
                                case -1:
                                case Canvas.KEY_NUM2:
                                    if (--MainMenuScreen.scrollOffset < 0) {
                                        MainMenuScreen.scrollOffset = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        case 203:
                            handleBuyKey(key);
                            afterKey(key);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        updateText();
        switch (screenId) {
            case 1:
            case 86:
            case 94:
            case 109:
            case 110:
                updateSprites();
                if (scriptAnim != null) {
                    updateScriptAnimation();
                }
                break;
            case 2:
                // 滚动标题文字
                if (--AppContext.scrollX < -1 * AppContext.font.stringWidth(AppContext.title)) {
                    AppContext.scrollX = canvas.getWidth();
                }
                updateSprites();
                if (screenId == 2 && eventQueue.size() > 0) {
                    eventQueue.elementAt(0);
                    eventQueue.removeElementAt(0);
                }
                checkRandomEncounter();
                break;
            case 3:
                updateParticles();
                updateSprites();
                break;
            case 5:
            case 6:
                switch (screenId) {
                    case 5:
                        barHeight++;
                        if (barHeight >= 20) {
                            barHeight = 20;
                            finishEvent(currentEvent);
                            advanceScript();
                            return;
                        }
                        break;
                    case 6:
                        barHeight--;
                        if (barHeight < 0) {
                            barHeight = 0;
                            letterbox = false;
                            finishEvent(currentEvent);
                            advanceScript();
                        }
                        break;
                    default:
                        return;
                }
                return;
            case 7:
                if (noticeText == null) {
                    if (messageQueue != null && messageQueue.size() > 0) {
                        noticeText = (String) messageQueue.elementAt(0);
                        setFadeColor(0, 0, 200);
                        messageQueue.removeElementAt(0);
                        noticeLines = null;
                        return;
                    }
                    messageQueue = null;
                    noticeText = null;
                    noticeLines = null;
                    if (!messageWithoutEvent) {
                        if (currentEvent != null) {
                            keyQueue.removeAllElements();
                            finishEvent(currentEvent);
                            advanceScript();
                            return;
                        }
                        keyQueue.removeAllElements();
                        popScene();
                        return;
                    }
                    keyQueue.removeAllElements();
                    popScene();
                    return;
                }
                if (isFadeComplete()) {
                    if (++messageTimer >= 50) {
                        noticeText = null;
                        messageTimer = 0;
                        return;
                    }
                } else {
                    stepFade(30);
                }
                return;
            case 8:
                waitForFade();
                return;
            case 9: {
                // 镜头移向目标位置
                int speed = panSpeed;
                if (posX == panTargetX && posY == panTargetY) {
                    if (currentEvent != null) {
                        finishEvent(currentEvent);
                        popScene();
                        advanceScript();
                        break;
                    }
                    popScene();
                    advanceScript();
                    break;
                }
                if (Math.abs(panTargetX - posX) < speed && panTargetX - posX != 0) {
                    if (posX < panTargetX) {
                        scrollRight(Math.abs(panTargetX - posX));
                    } else {
                        scrollLeft(Math.abs(panTargetX - posX));
                    }
                }
                if (Math.abs(panTargetY - posY) < speed && panTargetY - posY != 0) {
                    if (posY < panTargetY) {
                        scrollDown(Math.abs(panTargetY - posY));
                    } else {
                        scrollUp(Math.abs(panTargetY - posY));
                    }
                }
                if (posX < panTargetX) {
                    scrollRight(speed);
                } else if (posX > panTargetX) {
                    scrollLeft(speed);
                }
                if (posY < panTargetY) {
                    scrollDown(speed);
                    break;
                }
                if (posY > panTargetY) {
                    scrollUp(speed);
                }
                break;
            }
            case 10:
                shakeTimer--;
                if (shakeTimer < 0) {
                    if (currentEvent != null) {
                        finishEvent(currentEvent);
                        advanceScript();
                        break;
                    }
                    popScene();
                }
                break;
            case 11:
                if (++transitionTick > 5) {
                    screenId = 0;
                }
                return;
            case 12:
                if (!isFadeComplete()) {
                    stepFade(30);
                }
                return;
            case 16:
                getBattleScreen().updateBattle();
                break;
            case 20:
                infoPanel.tick();
                break;
            case 31:
            case 32: {
                boolean revive = false;
                if (screenId == 32) {
                    revive = true;
                }
                if (screenId == 31) {
                    hintText = null;
                    hintQueue = null;
                    hintLines = null;
                }
                if (revive && !anyUnitAlive(true)) {
                    Fighter leader = (Fighter) allUnits.elementAt(0);
                    leader.alive = true;
                    leader.hp = leader.maxHp / 10;
                }
                endBattle();
                break;
            }
            case 33:
                switch (scrollOffset) {
                    case 0:
                        if (transitionTick <= 20) {
                            transitionTick++;
                            break;
                        }
                        transitionTick = 0;
                        scrollOffset = 1;
                        break;
                    case 1:
                        if ((transitionTick += 10) > canvas.getWidth() / 2) {
                            initBattle();
                            scrollOffset = 2;
                            transitionTick = 0;
                        }
                        break;
                    case 2:
                        if (++transitionTick > 4) {
                            transitionTick = 0;
                            scrollOffset = 3;
                            Animation.release(battleIntroAnim);
                            battleIntroAnim = null;
                        }
                        break;
                    case 3:
                        if ((transitionTick += 10) >= canvas.getHeight() / 2) {
                            transitionTick = 0;
                            scrollOffset = 0;
                            screenId = 16;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 88:
                if (currentBattle != null) {
                    battleController.updateMessage(currentBattle);
                }
                if (skipIntro) {
                    return;
                }
                break;
            case 91:
                scrollTextPage();
                return;
            case 95:
                if (animTick / 3 % 2 == 0) {
                    effectFrame++;
                    if (effectFrame > Animation.frameCount(daoguangAnim, 0)) {
                        if (daoguangAnim != null) {
                            Animation.release(daoguangAnim);
                        }
                        daoguangAnim = null;
                        if (currentEvent != null) {
                            finishEvent(currentEvent);
                            advanceScript();
                            break;
                        }
                        popScene();
                    }
                }
                break;
            case 96:
                updateScreenWipe();
                break;
            case 97:
                scrollBanner();
                break;
            case 101:
                updateSprites();
                updateScriptAnimation();
                break;
            case 103:
                getBattleScreen().updateEndAnimation();
                break;
            case 108:
                getBattleScreen().updateBar();
                break;
            default:
                break;
        }
        recordMove();
        if (scriptedBattle || lineEvents == null || lineEvents.size() <= 0) {
            if (hintText != null || hintQueue != null) {
                if (hintText == null) {
                    if (hintQueue.size() > 0) {
                        hintText = (String) hintQueue.elementAt(0);
                        hintTimer = 999;
                        hintQueue.removeElementAt(0);
                        return;
                    }
                    hintQueue = null;
                    hintText = null;
                    hintLines = null;
                    hintShowing = false;
                    hintTimer = 999;
                    return;
                }
                if (hintTimer != 999 && hintTimer >= 25) {
                    hintText = null;
                    hintLines = null;
                    hintTimer = 999;
                    return;
                }
                if (hintTimer < 0) {
                    hintTimer += 2;
                    return;
                }
                hintTimer++;
            }
        }
    }


    static boolean waitForFade() {
        if (!isFadeComplete()) {
            stepFade(30);
            return false;
        } else {
            return true;
        }
    }

    private void focusCamera(final int targetX, final int targetY, final Battle battle) {
        if (battle == null) {
            history.addElement(screenId + "@0");
            panSpeed = (int) (this.moveSpeed * moveSpeedFactor);
        } else {
            history.addElement(screenId + "@0");
            GameScreen.currentEvent = battle;
            panSpeed = battle.speed;
            if (panSpeed == 0) {
                panSpeed = (int) (this.moveSpeed * moveSpeedFactor);
            }
        }
        if (battle != null && battle.onHero) {
            this.panTargetX = hero.posX;
            this.panTargetY = hero.posY;
        } else {
            this.panTargetX = targetX;
            this.panTargetY = targetY;
        }
        screenId = 9;
    }

    final void addText(String s) {
        if (s == null || s.equals("")) {
            return;
        }
        if (hintQueue == null) {
            hintQueue = new Vector();
        }
        hintQueue.addElement(s);
        this.hintShowing = true;
    }

    static void showMessage(String str, Battle from) {
        queueMessage(str, null);
        messageWithoutEvent = true;
    }

    static void queueMessage(String str, Battle from) {
        if (from != null) {
            currentEvent = from;
        }
        messageWithoutEvent = false;
        noticeText = null;
        setFadeColor(0, 0, 200);
        if (messageQueue == null) {
            messageQueue = new Vector();
            noticeLines = null;
            if (from == null && screenId != 7) {
                history.addElement(screenId + "@0");
            }
            messageTimer = 0;
        }
        messageQueue.addElement(str);
        screenId = 7;
        growStep = 1;
        menuGrowStep = 1;
    }

    // The second component always starts at 0.
    private static void setFadeColor(final int r, final int g, final int b) {
        fadeRed = r;
        fadeGreen = 0;
        fadeBlue = b;
    }

    private static boolean isFadeComplete() {
        if (fadeRed == 255 && fadeGreen == 255 && fadeBlue == 255) {
            return true;
        }
        return false;
    }

    private static void stepFade(final int speed) {
        fadeRed += 30;
        if (fadeRed > 255) {
            fadeRed = 255;
        }
        fadeGreen += 30;
        if (fadeGreen > 255) {
            fadeGreen = 255;
        }
        fadeBlue += 30;
        if (fadeBlue > 255) {
            fadeBlue = 255;
        }
    }

    static void advanceMessage() {
        if (noticeText == null) {
            if (messageQueue == null || messageQueue.size() <= 0) {
                messageQueue = null;
                noticeText = null;
                noticeLines = null;
                popScene();
            } else {
                noticeText = (String) messageQueue.elementAt(0);
                setFadeColor(0, 0, 200);
                messageQueue.removeElementAt(0);
                noticeLines = null;
            }
        } else if (isFadeComplete()) {
            messageTimer++;
            if (messageTimer >= 25) {
                noticeText = null;
                messageTimer = 0;
            }
        } else {
            stepFade(30);
        }
    }

    private void updateSprites() {
        if (mapActors == null) {
            return;
        }
        int groupCount = mapActors.length;
        if (groupCount > 0) {
            for (int i = 0; i < groupCount; i++) {
                Actor2 actor = (Actor2) mapActors[i];
                if (actor.group < 3 || screenId == 2) {
                    Actor2.updateAnimation(actor);
                    if (actor.emotionId >= 0) {
                        actor.emotionTick++;
                        if (actor.emotionTick > 3 && actor.emotionTick > 1000) {
                            actor.emotionTick = 4;
                        }
                    }
                    switch (actor.state) {
                    case 1:
                        if (screenId == 3 || screenId == 12) {
                            break;
                        }
                        actor.wanderTick++;
                        if (actor.wanderTick == 1000) {
                            actor.wanderTick = 0;
                        }
                        if (actor.wanderTick / actor.wanderPeriod % 2 == 0) {
                            Actor2.stand(actor);
                        } else {
                            // Turn back at the start of each walking period.
                            if (actor.wanderTick % actor.wanderPeriod == 0) {
                                if (actor.facing == -1) {
                                    actor.facing = 1;
                                } else if (actor.facing == 1) {
                                    actor.facing = -1;
                                } else if (actor.facing == 0) {
                                    actor.facing = 2;
                                } else if (actor.facing == 2) {
                                    actor.facing = 0;
                                }
                            }
                            Actor2.startWalking(actor);
                            Actor2.step(actor, 1);
                        }
                        break;
                    case 2:
                    case 3: {
                        if (actor.posX == actor.targetX && actor.posY == actor.targetY) {
                            if (actor.path != null && actor.path.size() > 0) {
                                String route = (String) actor.path.elementAt(0);
                                actor.path.removeElementAt(0);
                                int idx = route.indexOf("&");
                                String colText = route.substring(0, idx);
                                String rowText = route.substring(idx + 1, route.length());
                                Actor2.moveTo(actor, Integer.parseInt(colText) * TileMap.tileWidth,
                                        Integer.parseInt(rowText) * TileMap.tileHeight);
                            } else {
                                actor.moving = false;
                                Actor2.stand(actor);
                                popScene();
                                if (actor.state == 3) {
                                    actor.state = actor.previousState;
                                    finishEvent(actor.pendingEvent);
                                    actor.pendingEvent = null;
                                    actor.scripted = false;
                                    if (!actor.keepFrame) {
                                        actor.action = 0;
                                    }
                                    actor.keepFrame = false;
                                    actor.game.recordObjectPosition(actor.objectId, actor.posX, actor.posY,
                                            actor.game.currentGroup);
                                    actor.game.advanceScript();
                                } else {
                                    actor.state = actor.previousState;
                                }
                            }
                        } else {
                            if (actor.posX < actor.targetX) {
                                actor.facing = 1;
                            } else if (actor.posX > actor.targetX) {
                                actor.facing = -1;
                            } else if (actor.posY < actor.targetY) {
                                actor.facing = 2;
                            } else if (actor.posY > actor.targetY) {
                                actor.facing = 0;
                            }
                            Actor2.step(actor, actor.speed);
                            if (Math.abs(actor.targetX - actor.posX) < actor.speed) {
                                actor.posX = actor.targetX;
                            }
                            if (Math.abs(actor.targetY - actor.posY) < actor.speed) {
                                actor.posY = actor.targetY;
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (actor.waitTicks > 0) {
                            actor.waitTicks--;
                        } else {
                            actor.state = actor.previousState;
                            popScene();
                            if (actor.pendingEvent != null) {
                                finishEvent(actor.pendingEvent);
                                actor.pendingEvent = null;
                                actor.game.advanceScript();
                            }
                        }
                        break;
                    }
                    case 10:
                    case 12:
                        if (animTick % 2 == 0) {
                            actor.effectTick++;
                            Animation anim = actor.game.getYingAnim();
                            if (actor.effectTick > Animation.frameCount(anim, 0)) {
                                Actor2.finishEffect(actor);
                            }
                        }
                        break;
                    case 11:
                        if (animTick % 5 == 0) {
                            switch (actor.facing) {
                            case -1:
                                actor.facing = 0;
                                Actor2.stand(actor);
                                break;
                            case 0:
                                actor.facing = 1;
                                Actor2.stand(actor);
                                break;
                            case 1:
                                actor.facing = 2;
                                Actor2.stand(actor);
                                break;
                            case 2:
                                actor.facing = -1;
                                Actor2.stand(actor);
                                break;
                            default:
                                break;
                            }
                        }
                        break;
                    case 13:
                        actor.effectTick++;
                        if (actor.effectTick > 10) {
                            Actor2.finishEffect(actor);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    static void finishEvent(Battle battle) {
        if (battle != null) {
            battle.active = false;
            if (battle == currentEvent) {
                currentEvent = null;
            }
        }
    }

    final void updateText() {
        if (dialogOpenStep < 5) {
            dialogOpenStep += 3;
            return;
        } else {
            dialogOpenStep = 5;
        }
        if (dialogLines == null || dialogLines.length <= 0) {
            if (currentEvent != null && screenId == 3) {
                finishEvent(currentEvent);
                advanceScript();
            }
            if (activeSprite != null) {
                Actor2.setDialogState((Actor2) activeSprite, -1);
            }
            autoAdvance = false;
            hideSpeechBox = false;
            return;
        }
        String currentLine = dialogLines[lineIndex];
        int lineLen = currentLine.length();
        if (charIndex != lineLen || charTimer <= 99) {
            if (charTimer == 99) {
                charIndex = lineLen;
                charTimer = 0;
                if (charIndex >= lineLen) {
                    lineIndex++;
                    charIndex = 0;
                    if (lineIndex >= dialogLines.length) {
                        dialogLines = null;
                        if (activeSprite != null) {
                            Actor2.setDialogState((Actor2) activeSprite, -1);
                        }
                        if (currentBattle != null) {
                            battleController.advanceMessage();
                            return;
                        }
                        if (currentEvent != null) {
                            popScene();
                            finishEvent(currentEvent);
                            activeSprite = null;
                            advanceScript();
                        } else {
                            popScene();
                        }
                    }
                }
                return;
            }
            if (charTimer >= 75) {
                charIndex = lineLen;
                if (pausedFlag) {
                    charTimer = 99;
                    pausedFlag = false;
                }
                return;
            }
        }
        charTimer++;
        if (charTimer < 4) {
            return;
        }
        charTimer = 0;
        charIndex++;
        if (charIndex > lineLen) {
            charIndex--;
            if (pausedFlag) {
                charTimer = 99;
                pausedFlag = false;
            }
        }
    }

    static void popScene() {
        int numScreen = history.size();
        if (numScreen == 0) {
            screenId = 2;
            return;
        }
        Object last = history.elementAt(history.size() - 1);
        history.removeElement(last);
        String lastStr = (String) last;
        String suffix = null;
        int at = lastStr.indexOf("@", 0);
        String newScreenId = lastStr.substring(0, at);
        suffix = lastStr.substring(at, lastStr.length());
        if (!suffix.equals("1")) {
            screenId = Integer.parseInt(newScreenId);
        }
    }

    private void buildTileCache() {
        if (mapBuffer == null) {
            mapBuffer = Image.createImage(TileMap.tileWidth * bufferCols, TileMap.tileHeight * bufferRows);
        }
        Graphics g = mapBuffer.getGraphics();
        for (int x = 0; x < bufferCols; x++) {
            for (int y = 0; y < bufferRows; y++) {
                if (x + tileOffsetX >= map.cols || y + tileOffsetY >= map.rows) {
                    break;
                }
                map.drawLayers(g, x * TileMap.tileWidth, y * TileMap.tileHeight, x + tileOffsetX, y + tileOffsetY);
            }
        }
        bufferWrapX = 0;
        bufferWrapY = 0;
    }

    private void buildTileCacheWithOverlay() {
        if (mapBuffer == null) {
            mapBuffer = Image.createImage(TileMap.tileWidth * bufferCols, TileMap.tileHeight * bufferRows);
        }
        Graphics g = mapBuffer.getGraphics();
        for (int x = 0; x < bufferCols; x++) {
            for (int y = 0; y < bufferRows; y++) {
                if (x + tileOffsetX >= map.cols || y + tileOffsetY >= map.rows) {
                    break;
                }
                map.drawLayers(g, x * TileMap.tileWidth, y * TileMap.tileHeight, x + tileOffsetX, y + tileOffsetY);
            }
        }
        paintEntities(g);
        for (int x = 0; x < bufferCols; x++) {
            for (int y = 0; y < bufferRows; y++) {
                if (x + tileOffsetX >= map.cols || y + tileOffsetY >= map.rows) {
                    break;
                }
                map.drawTopLayers(g, x * TileMap.tileWidth, y * TileMap.tileHeight, x + tileOffsetX, y + tileOffsetY);
            }
        }
        bufferWrapX = 0;
        bufferWrapY = 0;
    }

    private void openDialog(String text, Actor actor, boolean option) {
        speakerPortrait = null;
        activeSprite = actor;
        ItemInfo itemInfo = roleDefs[indexOfType(((Actor2) actor).typeId)];
        if (itemInfo != null && itemInfo.headPath != null && !itemInfo.headPath.equals("")) {
            speakerPortrait = TextUtil.loadImage(speakerPortrait, itemInfo.headPath);
        } else {
            speakerPortrait = null;
        }
        dialogOpenStep = -10;

        if (text != null && text.indexOf("\u968f\u673a\u5bf9\u767d") != -1) {
            final int r = TextUtil.randomInt(random, 5);
            switch (r) {
            case 0:
                text = "\u8ba9\u6211\u6765\u770b\u770b\u4f60\u5230\u5e95\u591a\u5389\u5bb3\uff01";
                break;
            case 1:
                text = "\u4f60\u60f3\u4ece\u6211\u8fd9\u91cc\u8fc7\u5417\uff1f\u90a3\u662f\u5728\u505a\u68a6";
                break;
            case 2:
                text = "\u9047\u5230\u6211\u7b97\u4f60\u5012\u9709\uff01";
                break;
            case 3:
                text = "\u6211\u4eca\u5929\u5fc3\u60c5\u4e0d\u597d\uff0c\u627e\u4eba\u6253\u67b6\uff01";
                break;
            case 4:
                text = "\u8981\u60f3\u8fc7\u6b64\u8def\uff0c\u7559\u4e0b\u4e70\u8def\u8d22\uff01";
                break;
            default:
                break;
            }
        }

        if (activeSprite != null) {
            Actor2.setDialogState((Actor2) actor, 3);
        }
        message = text;
        charTimer = 0;
        charIndex = 0;
        dialogLines = null;
        int dlgMaxWidth = canvas.getWidth() - 14;
        if (dialogLines == null) {
            // Wrap into blocks of up to three lines.
            int wrapWidth = dlgMaxWidth * 3 - AppContext.font.stringWidth("\u4e00");
            dialogLines = TextUtil.wrapColoredText(message, wrapWidth);
            lineIndex = 0;
            charIndex = 0;
            message = null;
        }
        screenId = 3;
    }

    static void drawFrame(Graphics graphics, int posX, int posY, int w, int h) {
        int oldColor = graphics.getColor();
        int total;
        graphics.drawImage(uiImages[0], posX, posY, 0);

        total = (w - 52) / 18 + 1;
        for (byte i = 0; i < total; i++) {
            graphics.drawImage(uiImages[2], posX + 26 + i * 18, posY, 0);
        }
        total = (h - 34) / 14;
        for (byte i = 0; i < total; i++) {
            graphics.drawImage(uiImages[1], posX, posY + 21 + i * 14, 0);
            TextUtil.drawImageRegion(graphics, uiImages[1], 0, 0, 5, 14, Sprite.TRANS_ROT180, posX + w - 5, posY + 21 + i * 14, 0);
        }
        if (h > 34) {
            TextUtil.drawImageRegion(graphics, uiImages[1], 0, 0, 5, (h - 34) % 14, Sprite.TRANS_NONE, posX, posY + 21 + total * 14, 0);
            TextUtil.drawImageRegion(graphics, uiImages[1], 0, 0, 5, (h - 34) % 14, Sprite.TRANS_ROT180, posX + w - 5, posY + 21 + total * 14, 0);
        }
        total = (w - 28) / 14;
        for (byte i = 0; i < total; i++) {
            TextUtil.drawImageRegion(graphics, uiImages[1], 0, 0, 5, 14, Sprite.TRANS_ROT270, posX + 14 + i * 14, posY + h - 5, 0);
        }
        if (w > 28) {
            TextUtil.drawImageRegion(graphics, uiImages[1], 0, 0, 5, (w - 28) % 14, Sprite.TRANS_ROT270, posX + 14 + total * 14, posY + h - 5, 0);
        }

        graphics.drawImage(uiImages[3], posX, posY + h - 13, 0);
        TextUtil.drawImageRegion(graphics, uiImages[3], 0, 0, 14, 13, Sprite.TRANS_MIRROR, posX + w - 14, posY + h - 13, 0);
        TextUtil.drawImageRegion(graphics, uiImages[0], 0, 0, 26, 21, Sprite.TRANS_MIRROR, posX + w - 26, posY, 0);

        graphics.setColor(7223117);
        graphics.fillRect(posX + 5, posY + 21, w - 10, h - 26);
        if (w > 80 && h > 111) {
            graphics.drawImage(uiImages[9], posX + 5, posY + 21, 0);
            TextUtil.drawImageRegion(graphics, uiImages[9], 0, 0, 35, 40, Sprite.TRANS_MIRROR, posX + w - 5 - 35, posY + 21, 0);
            TextUtil.drawImageRegion(graphics, uiImages[9], 0, 0, 35, 40, Sprite.TRANS_MIRROR_ROT180, posX + 5, posY + h - 5 - 40, 0);
            TextUtil.drawImageRegion(graphics, uiImages[9], 0, 0, 35, 40, Sprite.TRANS_ROT180, posX + w - 5 - 35, posY + h - 5 - 40, 0);
        } else if (w > 80 && h > 66) {
            graphics.drawImage(uiImages[9], posX + 5, posY + 21, 0);
            TextUtil.drawImageRegion(graphics, uiImages[9], 0, 0, 35, 40, Sprite.TRANS_MIRROR, posX + w - 5 - 35, posY + 21, 0);
        }
        graphics.setColor(oldColor);
    }

    static void drawClickableDialog(Graphics g, int x, int y, int w, int h) {
        int oldColor = g.getColor();
        g.setColor(7223117);
        g.fillRect(x, y, w, h);
        Image frameImg = dialogBorderImages[1];
        int total = (w - 24) / 12 + 1;
        if (w > 24) {
            for (byte i = 0; i < total; i++) {
                TextUtil.drawImageRegion(g, frameImg, 0, 0, 12, 12, Sprite.TRANS_ROT180, x + 12 + i * 12, y + h - 12, 0);
                g.drawImage(frameImg, x + 12 + i * 12, y, 0);
            }
        }

        total = (h - 24) / 12 + 1;
        if (h > 24) {
            for (byte i = 0; i < total; i++) {

                TextUtil.drawImageRegion(g, frameImg, 0, 0, 12, 12, Sprite.TRANS_ROT270, x, y + i * 12 + 12, 0);

                TextUtil.drawImageRegion(g, frameImg, 0, 0, 12, 12, Sprite.TRANS_ROT90, x + w - 12, y + 12 + i * 12, 0);
            }
        }

        frameImg = dialogBorderImages[0];
        TextUtil.drawImageRegion(g, frameImg, 0, 0, 12, 12, Sprite.TRANS_ROT270, x, y + h - 12, 0);
        TextUtil.drawImageRegion(g, frameImg, 0, 0, 12, 12, Sprite.TRANS_ROT180, x + w - 12, y + h - 12, 0);
        TextUtil.drawImageRegion(g, frameImg, 0, 0, 12, 12, Sprite.TRANS_NONE, x, y, 0);
        TextUtil.drawImageRegion(g, frameImg, 0, 0, 12, 12, Sprite.TRANS_ROT90, x + w - 12, y, 0);
        g.setColor(oldColor);
    }

    static void loadImages() {
        softKeyImage = TextUtil.loadImage(softKeyImage, "/button.png");
        fingerImage = TextUtil.loadImage(fingerImage, "/finger.png");

        uiImages = new Image[10];
        for (byte i = 0; i < uiImages.length; i++) {
            uiImages[i] = TextUtil.loadImage(uiImages[i], "/ui/ui" + i + ".png");
        }
    }

    private void finishTask(Battle command) {
        ((Actor) null).pendingEvent = null;
        finishEvent(command);
        advanceScript();
    }

    private void setActorFacing(Battle command) {
        Actor2 actor = (Actor2) command.target;
        actor.facing = command.value;
        Actor2.stand(actor);
        finishEvent(command);
        advanceScript();
    }

    private static void startWait(Battle command) {
        Actor2 obj = (Actor2) command.target;
        int ticks = command.value;
        if (obj.state != 4) {
            obj.previousState = obj.state;
        }
        obj.waitTicks = ticks;
        obj.state = 4;
        if (command != null) {
            obj.pendingEvent = command;
        }
        history.addElement(screenId + "@0");
        screenId = 86;
    }

    private void showHint(Battle command) {
        addText(command.text);
        finishEvent(command);
        advanceScript();
    }

    private void runChosenScript(Battle command) {
        int entryId = 0;
        if (chosenOption == 0) {
            entryId = command.value;
        } else if (chosenOption == 1) {
            entryId = command.first;
        } else if (chosenOption == 2) {
            entryId = command.second;
        }
        Vector itemList = findEntry(entryId);

        finishEvent(command);
        scriptBlock = itemList;
        startScript();

    }

    private void grantItem(Battle command) {
        int itemId = command.value;
        addItem(new ItemCache(this, itemId, ItemCache.getUseCount(itemId, this)));
        finishEvent(command);
        Battle ev = null;
        queueMessage((ev = new Battle(7, "\u5f97\u5230 " + ItemCache.getDisplayName(null, itemId, this) + " !", null)).text, ev);
    }

    private void setActorPosition(Battle command) {
        int facing = command.value;
        int cellX = command.first;
        int cellY = command.second;
        Actor2 actor = ((Actor2) command.target);
        actor.facing = facing;
        Actor2.stand(actor);
        actor.posX = cellX;
        actor.posY = cellY;
        if (actor == hero) {
            hero.trail.removeAllElements();
            final int size = followers.size();
            for (int i = 0; i < size; i++) {
                Actor2 follower = (Actor2) followers.elementAt(i);
                follower.trail.removeAllElements();
                follower.facing = facing;
                Actor2.stand(follower);
                follower.posX = cellX;
                follower.posY = cellY;
            }
        }
        recordObjectPosition(actor.objectId, cellX, cellY, this.currentGroup);
        finishEvent(command);
        advanceScript();
    }

    // Entries have the form "&objectId&group,x,y"; objects 1, 3, 5 and 6 are not recorded.
    final void recordObjectPosition(int objectId, int x, int y, int group) {
        if (objectId != 1 && objectId != 3 && objectId != 5 && objectId != 6) {
            String data = "&" + objectId + "&" + group + "," + x + "," + y;
            for (int i = 0; i < objectPositions.size(); i++) {
                final String str = (String) objectPositions.elementAt(i);
                int idx = str.indexOf("&" + objectId + "&" + group + ",");
                if (idx != -1) {
                    objectPositions.removeElementAt(i);
                    if (x != -1 || y != -1) {
                        objectPositions.addElement(data);
                    }
                    return;
                }
            }
            objectPositions.addElement(data);
        }
    }

    private void removeItem(Battle command) {
        int itemId = command.value;
        int groupIndex = ItemCache.getGroupIndex(itemId, this);
        Vector itemList = inventoryGroups[groupIndex];
        removeFirstItemById(itemList, itemId);
        finishEvent(command);
        Battle ev = null;
        queueMessage((ev = new Battle(5, "\u5931\u53bb " + ItemCache.getDisplayName(null, itemId, this) + " !", null)).text, ev);
    }

    private void removeItemAll(Battle command) {
        int itemId = command.value;
        int groupIndex = ItemCache.getGroupIndex(itemId, this);
        Vector itemList = inventoryGroups[groupIndex];
        for (int i = 0; itemList != null && i < itemList.size(); i++) {
            final ItemCache item = (ItemCache) itemList.elementAt(i);
            if (item.itemId == itemId) {
                itemList.removeElementAt(i);
                i = -1;
            }
        }
        finishEvent(command);
        Battle ev = null;
        queueMessage((ev = new Battle(5, "\u5931\u53bb " + ItemCache.getDisplayName(null, itemId, this) + " !", null)).text, ev);
    }

    private static void removeFirstItemById(Vector itemList, int id) {
        if (itemList == null) {
            return;
        }
        int removeIdx = -1;
        for (int j = 0; j < itemList.size(); j++) {
            final ItemCache curItem = ((ItemCache) itemList.elementAt(j));
            int itemId = curItem.itemId;
            if (itemId == id) {
                removeIdx = j;
                break;
            }
        }
        if (removeIdx != -1) {
            itemList.removeElementAt(removeIdx);
        }
    }


    private void benchMember(Battle command) {
        int id = command.value;
        Fighter unit;
        int cnt = allUnits.size();
        if (cnt > 0) {
            unit = null;
            for (int k = 0; k < cnt; k++) {
                Fighter f = (Fighter) allUnits.elementAt(k);
                if (f.templateIndex != id) {
                    continue;
                }
                unit = f;
                break;
            }
            if (unit != null) {
                allUnits.removeElement(unit);
                reserveMembers.addElement(unit);
            }
        }
        finishEvent(command);
        advanceScript();
    }

    private void unhideObjectInScene(Battle command) {
        int objectId = command.value;
        int group = command.first;
        int index = -1;
        int n = hiddenInGroup.size();
        for (int j = 0; j < n; j++) {
            String e = (String) hiddenInGroup.elementAt(j);
            if (!e.equals(new StringBuffer(String.valueOf(objectId)).append("&").append(group).toString())) {
                continue;
            }
            index = j;
            break;
        }
        if (index != -1) {
            hiddenInGroup.removeElementAt(index);
        }
        finishEvent(command);
        advanceScript();
    }

    private void unhideObject(Battle command) {
        int id = command.value;
        int idx = -1;
        int size = hiddenObjectIds.size();
        for (int i = 0; i < size; i++) {
            int codeId = Integer.parseInt((String) hiddenObjectIds.elementAt(i));
            if (codeId != id) {
                continue;
            }
            idx = i;
            break;
        }
        if (idx != -1) {
            hiddenObjectIds.removeElementAt(idx);
        }
        finishEvent(command);
        advanceScript();
    }

    private void hideObjectInScene(Battle command) {
        int objectId = command.value;
        int group = command.first;
        boolean exist = false;
        int j = 0;
        int n = hiddenInGroup.size();
        while (j < n) {
            String e = (String) hiddenInGroup.elementAt(j);
            if (e.equals(new StringBuffer(String.valueOf(objectId)).append("&").append(group).toString())) {
                exist = true;
                break;
            }
            j++;
        }
        if (!exist) {
            hiddenInGroup.addElement(new StringBuffer(String.valueOf(objectId)).append("&").append(group).toString());
        }
        finishEvent(command);
        advanceScript();
    }

    private void hideObject(Battle command) {
        int id = command.value;
        boolean exist = false;
        int i = 0;
        int size = hiddenObjectIds.size();
        while (i < size) {
            int codeId = Integer.parseInt((String) hiddenObjectIds.elementAt(i));
            if (id == codeId) {
                exist = true;
                break;
            }
            i++;
        }
        if (!exist) {
            hiddenObjectIds.addElement(new StringBuffer().append(id).toString());
        }
        finishEvent(command);
        advanceScript();
    }

    private void setActorVisible(Battle command) {
        Actor actor = command.target;
        int flag = command.value;
        boolean visible;
        if (flag != 1) {
            visible = false;
        } else {
            visible = true;
        }
        actor.visible = visible;
        if (actor == hero) {
            int count = followers.size();
            int i = 0;
            while (i < count) {
                Actor2 follower = (Actor2) followers.elementAt(i);
                follower.visible = visible;
                i++;
            }
        }
        finishEvent(command);
        advanceScript();
    }

    // Cells of an L-shaped path: first along x on row y1, then along y on column x2.
    private static int[][] lineCells(int x1, int y1, int x2, int y2) {
        int[][] cells = new int[Math.abs(x1 - x2) + Math.abs(y1 - y2) + 2][2];
        int n;
        if (x2 > x1) {
            for (n = 0; n <= x2 - x1; n++) {
                cells[n][0] = x1 + n;
                cells[n][1] = y1;
            }
        } else {
            for (n = 0; n <= x1 - x2; n++) {
                cells[n][0] = x1 - n;
                cells[n][1] = y1;
            }
        }
        if (y2 > y1) {
            for (int i = 0; i <= y2 - y1; i++) {
                cells[n][0] = x2;
                cells[n][1] = y1 + i;
                n++;
            }
            return cells;
        }
        for (int i = 0; i <= y1 - y2; i++) {
            cells[n][0] = x2;
            cells[n][1] = y1 - i;
            n++;
        }
        return cells;
    }

    private void clampCamera() {
        baseX = posX - viewCols * TileMap.tileWidth / 2;
        if (baseX < TileMap.tileWidth) {
            baseX = TileMap.tileWidth;
        } else if (baseX > map.cols * TileMap.tileWidth - viewCols * TileMap.tileWidth - TileMap.tileWidth) {
            this.baseX = map.cols * TileMap.tileWidth - viewCols * TileMap.tileWidth - TileMap.tileWidth;
        }
        baseY = posY - viewRows * TileMap.tileHeight / 2;
        if (baseY < TileMap.tileHeight) {
            baseY = TileMap.tileHeight;
            return;
        }
        if (baseY > map.rows * TileMap.tileHeight - viewRows * TileMap.tileHeight - TileMap.tileHeight) {
            this.baseY = map.rows * TileMap.tileHeight - viewRows * TileMap.tileHeight - TileMap.tileHeight;
        }
    }

    private void resumeOrMenu() {
        if (currentEvent != null) {
            finishEvent(currentEvent);
            advanceScript();
            return;
        }
        popScene();
    }

    private void startBannerSweep(Battle command, String path) {
        bannerParticles = null;
        if (command == null) {
            history.addElement(String.valueOf(screenId) + "@" + "0");
        } else {
            currentEvent = command;
        }
        if (bannerSweepAnim == null) {
            bannerSweepAnim = new Animation(path);
        }
        bannerTimer = 0;
        bannerSweepFrame = 0;
        int frameH = Animation.frameSize(bannerSweepAnim, 0, bannerSweepFrame)[1];
        int frameW = Animation.frameSize(bannerSweepAnim, 0, bannerSweepFrame)[0];
        bannerSweepX = -frameW + frameH;
        int particleCount = frameH / 5;
        int offsetY = (canvas.getHeight() - frameH) / 2;
        bannerParticles = new Layer[particleCount];
        for (int i = 0; i < particleCount; i++) {
            bannerParticles[i] = new Layer(canvas, 2);
            bannerParticles[i].startX = TextUtil.randomInt(random, frameW);
            bannerParticles[i].startY = offsetY + i * 5 + TextUtil.randomInt(random, 5);
            bannerParticles[i].life = TextUtil.randomInt(random, 10) + 30;
            bannerParticles[i].speed = TextUtil.randomInt(random, 10) + 15;
        }
        screenId = 97;
    }

    final ItemCache createItem(int id) {
        return new ItemCache(this, id, ItemCache.getUseCount(id, this));
    }

    private boolean isHiddenInScene(int objectId, int group) {
        int n = hiddenInGroup.size();
        for (int j = 0; j < n; j++) {
            String e = (String) hiddenInGroup.elementAt(j);
            if (!e.equals(new StringBuffer(String.valueOf(objectId)).append("&").append(group).toString())) {
                continue;
            }
            return true;
        }
        return false;
    }

    private boolean isObjectHidden(int id) {
        int size = hiddenObjectIds.size();
        for (int i = 0; i < size; i++) {
            int codeId = Integer.parseInt((String) hiddenObjectIds.elementAt(i));
            if (codeId != id) {
                continue;
            }
            return true;
        }
        return false;
    }

    private Vector findEntry(int id) {
        int i;
        if (mapActors != null && mapActors.length > 0) {
            for (i = 0; i < mapActors.length; i++) {
                Actor2 actor = (Actor2) mapActors[i];
                if (actor.scripts == null) {
                    continue;
                }
                int size = actor.scripts.size();
                for (int j = 0; j < size; j++) {
                    Vector v = (Vector) actor.scripts.elementAt(j);
                    int codeId = Integer.parseInt((String) v.elementAt(0));
                    if (codeId != id) {
                        continue;
                    }
                    return v;
                }
            }
        }
        if (areas != null && areas.size() > 0) {
            int extraCount = areas.size();
            for (i = 0; i < extraCount; i++) {
                Area area = (Area) areas.elementAt(i);
                if (area.scripts == null) {
                    continue;
                }
                int size2 = area.scripts.size();
                for (int j = 0; j < size2; j++) {
                    Vector v = (Vector) area.scripts.elementAt(j);
                    int codeId = Integer.parseInt((String) v.elementAt(0));
                    if (codeId != id) {
                        continue;
                    }
                    return v;
                }
            }
            return null;
        }
        return null;
    }

    final boolean isMarked(int id) {
        if (markedIds.indexOf(new StringBuffer("*").append(id).append("&").toString()) != -1) {
            return true;
        }
        return false;
    }

    final Vector firstUnmarked(Vector v) {
        if (v != null && v.size() > 0) {
            int size = v.size();
            for (int i = 0; i < size; i++) {
                Vector row = (Vector) v.elementAt(i);
                if (row == null || row.size() <= 0) {
                    return null;
                }
                if (!isMarked(Integer.parseInt((String) row.elementAt(0)))) {
                    return row;
                }
            }
            return null;
        }
        return null;
    }

    static Actor[] appendActor(Actor[] actors, Actor actor, boolean skipDuplicate) {
        int i;
        if (skipDuplicate && actors != null && actors.length > 0) {
            i = 0;
            while (i < actors.length) {
                if (actors[i].objectId == actor.objectId) {
                    return actors;
                }
                ++i;
            }
        }
        if (actors != null && actors.length > 0) {
            i = actors.length + 1;
            Actor[] grown = new Actor[i];
            grown[i - 1] = actor;
            int j = 0;
            while (j < i - 1) {
                grown[j] = actors[j];
                ++j;
            }
            return grown;
        }
        Actor[] grown = new Actor[1];
        grown[0] = actor;
        return grown;
    }

    private static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if ((ax + aw > bx && ax + aw < bx + bw || bx + bw > ax && bx + bw < ax + aw || ax >= bx && ax + aw <= bx + bw || bx >= ax && bx + bw <= ax + aw) && (ay + ah > by && ay + ah < by + bh || by + bh > ay && by + bh < ay + ah || ay >= by && ay + ah <= by + bh || by >= ay && by + bh <= ay + ah)) {
            return true;
        }
        return false;
    }

    private static int indexOfType(int type) {
        int j = 1;
        while (j < roleDefs.length) {
            if (roleDefs[j].id == type) {
                return j;
            }
            ++j;
        }
        return 0;
    }

    static void drawBackground(Graphics g) {
        if (instance != null && instance.overlayImage != null) {
            instance.paintScene(g);
            fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight(), -2013265920);
            return;
        }
        int tileW = 30;
        int tileH = 30;
        int cols = canvas.getWidth() / tileW;
        if (canvas.getWidth() % tileW > 0) {
            ++cols;
        }
        cols += 2;
        int rows = canvas.getHeight() / tileH;
        if (canvas.getHeight() % tileH > 0) {
            ++rows;
        }
        rows += 2;
        int offset = 0;
        int shift = animTick / 4 % tileW;
        offset = shift * -2;
        int c1 = 4859164;
        int c2 = 8470576;
        int r = 0;
        while (r < rows) {
            int color = r % 2 == 0 ? c1 : c2;
            int c = 0;
            while (c < cols) {
                g.setColor(color);
                g.fillRect(offset + c * tileW, offset + r * tileH, tileW, tileH);
                color = color == c2 ? c1 : c2;
                ++c;
            }
            ++r;
        }
    }

    static void drawCorners(Graphics g, boolean LorR, boolean up) {
        int x, y;
        x = 0;
        y = canvas.getHeight() - 12;
        TextUtil.drawImageRegion(g, softKeyImage, 12, 0, 12, 12, Sprite.TRANS_NONE, x, y, 0);
        if (screenId != 2) {
            x = canvas.getWidth() - 12;
            y = canvas.getHeight() - 12;
            TextUtil.drawImageRegion(g, softKeyImage, 0, 0, 12, 12, Sprite.TRANS_NONE, x, y, 0);
        }
    }

    static void drawLoading(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        int y = (canvas.getHeight() - 30 >> 1) - 30;
        String s = "\u6b63\u5728\u52aa\u529b...\u88c5\u8f7d\u4e2d...";
        int x = canvas.getWidth() - AppContext.font.stringWidth(s) >> 1;
        drawOutlinedText(g, s, x, y - AppContext.font.getHeight() - 5, 16777215, 3809841);
        if (loadingAnim != null) {
            Animation.draw(loadingAnim, g, canvas.getWidth() / 2, canvas.getHeight() / 2 + 30, 0, canvas.loadingTicks % 9, false);
        }
        ++canvas.loadingTicks;
        if (canvas.loadingTicks > canvas.tickLimit) {
            GameScreen.showLoading(true);
            switch (afterLoadingAction) {
                case 1: {
                    screenId = 2;
                    instance.buildTileCache();
                    break;
                }
                case 4: {
                    canvas.state = AppContext.STATE_SWITCH;
                    canvas.nextScreen = 0;
                    break;
                }
                case 5: {
                    screenId = 21;
                    break;
                }
                case 6: {
                    popScene();
                    instance.finishEvent(currentEvent);
                    instance.advanceScript();
                    currentEvent = null;
                    instance.buildTileCache();
                    break;
                }
            }
            afterLoadingAction = 0;
        }
        if (loadingTipLines != null) {
            int i = 0;
            while (i < loadingTipLines.length) {
                drawOutlinedText(g, loadingTipLines[i], canvas.getWidth() - AppContext.font.stringWidth(loadingTipLines[i]) >> 1, y, 16777215, 3809841);
                y += AppContext.font.getHeight();
                ++i;
            }
        }
        g.setColor(oldColor);
    }

    static void showLoading(boolean releaseAnim) {
        canvas.loadingTicks = 0;
        if (screenId != 15) {
            if (loadingAnim == null) {
                loadingAnim = new Animation("/loading.ani");
            }
            screenId = 15;
            if (loadingTips != null) {
                String title = loadingTips[TextUtil.randomInt(random, loadingTips.length)];
                int width = canvas.getWidth() - 10;
                int asc = AppContext.font.stringWidth("\u4e00");
                loadingTipLines = TextUtil.wrapColoredText(title, width);
            }
        }
        if (releaseAnim && loadingAnim != null) {
            Animation.release(loadingAnim);
            loadingAnim = null;
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }

    static void hideLoading() {
        canvas.loadingTicks = 0;
        Animation.release(loadingAnim);
        loadingAnim = null;
    }

    static void showNotice(String s) {
        noticeLines = null;
        noticeTopLine = 0;
        GameScreen.setFadeColor(200, 0, 0);
        noticeReturnScreen = screenId;
        screenId = 8;
        noticeLines = null;
        confirmed = false;
        noticeText = s;
        growStep = 1;
        menuGrowStep = 1;
    }

    final boolean tickEntry(ItemCache item) {
        --item.usesLeft;
        if (ItemCache.isUsable(item.itemId, this)) {
            if (item.usesLeft <= 0) {
                int idx = ItemCache.getGroupIndex(item.itemId, this);
                inventoryGroups[idx].removeElement(item);
                addText(new StringBuffer(String.valueOf(ItemCache.getDisplayName(item, item.itemId, this))).append("\u5df2\u7ecf\u6d88\u5931").toString());
                return true;
            }
        } else if (item.usesLeft <= 0) {
            addText(new StringBuffer(String.valueOf(ItemCache.getDisplayName(item, item.itemId, this))).append("\u5df2\u7ecf\u635f\u574f").toString());
            return true;
        }
        return false;
    }

    final void drawMenu(Graphics g, String[] labels, int x, int y, int w, int h, int cur) {
        int oldColor = g.getColor();
        h += 20;
        int lineHeight = AppContext.font.getHeight();
        int visibleCount = h / lineHeight;
        int n = labels.length;
        int start = 0;
        int end = 0;
        if (cur < visibleCount) {
            start = 0;
            end = start + visibleCount >= n ? n : start + visibleCount;
        } else {
            end = (start = cur - (visibleCount - 1)) + visibleCount >= n ? n : start + visibleCount;
        }
        int rowY = y + 21;
        int frameW = w * menuGrowStep / 5;
        int frameH = h * menuGrowStep / 5;
        int frameX = x + (w - frameW) / 2;
        int frameY = y + (h - frameH) / 2;
        drawFrame(g, frameX, frameY, frameW, frameH);
        if (menuGrowStep < 5) {
            ++menuGrowStep;
        }
        if (menuGrowStep >= 5) {
            if (highlightHeight < lineHeight) {
                highlightHeight += 2;
            }
            int colorBg = 9064774;
            int i = start;
            while (i < end) {
                if (i == cur) {
                    g.setColor(colorBg);
                    g.fillRect(x + 5, rowY + (lineHeight - highlightHeight) / 2, w - 10, highlightHeight);
                    g.drawImage(fingerImage, x + 4, rowY + (lineHeight - 11) / 2, 0);
                }
                if (labels[i].equals("\u8d85\u7ea7\u5546\u5e97")) {
                    g.setColor(255, 0, 0);
                }
                int textColor = 16506512;
                if (i == cur) {
                    textColor = 16776373;
                }
                GameScreen.drawOutlinedText(g, labels[i], x + (w - AppContext.font.stringWidth(labels[i])) / 2, rowY, textColor, 3809841);
                rowY += lineHeight;
                ++i;
            }
            if (start > 0) {
                int bob = animTick / 6 % 2;
                TextUtil.drawImageFrame(canvas, g, arrowImage, canvas.getWidth() - 14 >> 1, y - 6 - (bob << 1), 14, 8, 0);
            }
            if (end < n) {
                int bob = animTick / 6 % 2;
                TextUtil.drawImageFrame(canvas, g, arrowImage, canvas.getWidth() - 14 >> 1, y + h - (bob << 1), 14, 8, 1);
            }
        }
        g.setColor(oldColor);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor) {
        int old = g.getColor();
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(color);
        g.drawString(text, x, y, 0);
        g.setColor(old);
    }

    public static void drawScrollingText(Graphics g, String text, int x, int y, int color, int outlineColor, int width, boolean flash) {
        marqueeOverflow = AppContext.font.stringWidth(text) - width;
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        if (marqueeOverflow >= 0 && flash) {
            if (marqueeState == 0) {
                marqueeState = 1;
                marqueeOverflow = width - AppContext.font.stringWidth(text);
                marqueeOffset = 0;
            }
            if (marqueeState == 1) {
                if (++marqueeOffset > marqueeOverflow) {
                    marqueeOffset = marqueeOverflow;
                    marqueeState = 2;
                }
            } else if (marqueeState == 2 && --marqueeOffset < 0) {
                marqueeOffset = 0;
                marqueeState = 1;
            }
            g.setClip(x, cy, width, ch);
            GameScreen.drawOutlinedText(g, text, x - marqueeOffset, y, color, outlineColor);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            return;
        }
        g.setClip(x, cy, width, ch);
        GameScreen.drawOutlinedText(g, text, x, y, color, outlineColor);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    final String describeUnit(Fighter unit, boolean isCity) {
        if (unit.name != null && !unit.name.equals("")) {
            return new StringBuffer(String.valueOf(unit.name)).append("\u0028").append(Fighter.getTemplateName(unit.templateIndex)).append("\u0029").toString();
        }
        return Fighter.getTemplateName(unit.templateIndex);
    }

    static Fighter findFreeUnit(Vector pool, Fighter[] exclude, Vector extras) {
        int poolSize = pool.size();
        int i = 0;
        while (i < poolSize) {
            Fighter unit = (Fighter) pool.elementAt(i);
            boolean ok = true;
            if (unit.alive) {
                int j = 0;
                while (j < exclude.length) {
                    if (exclude[j] == unit) {
                        ok = false;
                        break;
                    }
                    ++j;
                }
                if (extras != null) {
                    int extraCount = extras.size();
                    int k = 0;
                    while (k < extraCount) {
                        Fighter other = ((Frame) extras.elementAt(k)).secondaryUnit;
                        if (other == unit) {
                            ok = false;
                            break;
                        }
                        ++k;
                    }
                }
                if (ok) {
                    return unit;
                }
            }
            ++i;
        }
        return null;
    }

    private void spawnUnits() {
        int enemyCount = TextUtil.randomInt(random, maxEnemyCount) + 1;
        int e = 0;
        while (e < enemyCount) {
            int typePick = TextUtil.randomInt(random, 101);
            FrameData added = new FrameData();
            encounterTable.addElement(added);
            int size = encounterTable.size();
            // Pick a table by cumulative chance; fall back to the first one.
            int sum = 0;
            int idx = 0;
            FrameData entry;
            while (true) {
                if (idx >= size) {
                    entry = (FrameData) encounterTable.elementAt(0);
                    break;
                }
                FrameData candidate = (FrameData) encounterTable.elementAt(idx);
                sum += candidate.chance;
                if (typePick < sum) {
                    entry = candidate;
                    break;
                }
                idx++;
            }
            int level = TextUtil.randomInt(random, maxEnemyLevel - minEnemyLevel) + minEnemyLevel;
            level *= playthroughCount + 1;
            Fighter enemy = createHero(entry.monsterId, level, entry.skillIds);
            battleEnemies.addElement(enemy);
            Fighter.getSprite(enemy.templateIndex, this);
            ++e;
        }
    }

    
    final void handleEvent(Battle event)
    {
        switch(event.type)
        {
        case 0:
        	{
       	 int lineWidth = 0;
       	 
            skipIntro = true;
            message = event.text;
            charTimer = 0;
            charIndex = 0;
            lineIndex = 0; 
            dialogLines = null; 
            
            lineWidth = canvas.getWidth() - 2 * 7;

            if(dialogLines == null) {
                dialogLines = TextUtil.wrapColoredText(message, lineWidth*3  - AppContext.font.stringWidth("一"));
                lineIndex = 0; 
                charIndex = 0; 
                message = null; 
            }
            return;
        } case 1: 
            message = event.text;
            requiredKey = event.value;
            skipIntro = true;
            return;

        case 2: 
            barCenter = event.value;
            return;

        case 3: 
            inputBlocked = event.flag;
            battleController.advanceMessage();
            return;

        case 4: 
            battleController.cursorRect = event.itemIds;
            battleController.easeSteps = 5;
            skipIntro = true;

            return;

        case 5: 
            battleController.eventRound = Integer.parseInt(event.text);
            skipIntro = false;
            return;

        case 6: 
            promptText = event.text;
            return;
        }
    }

    final void parseEvents() {
        showHud = true;
        ScriptParser parser=null;
        String script;
       parser=new ScriptParser(this);
       
        if((script = canvas.readText("/maps/0bt")) != null && !script.equals(""))
        {
            int start;
            int end;
            // every event entry starts with "@eid=" and runs to the end of its line
            for(start = script.indexOf("@eid=", 0); start != -1; start = script.indexOf("@eid=", end))
            {
                end = script.indexOf("\r\n",start);
                String body = script.substring(6 + start - 1, end);
                Vector events = parser.game.battleEvents; 
                
                Battle event = null;
                String part; 
               
                
                if((part = body.substring(0, body.indexOf("|"))).equals("SPEAK_EVENT")) {
                    int midIdx = 0;
                    int mid = 0;
                    midIdx = body.indexOf("@mID=");
                    if(midIdx != -1) {
                        mid = Integer.parseInt(part = body.substring(midIdx + 5, body.indexOf("|", midIdx)));
                    }
                    int strIdx = body.indexOf("@str=");
                    if(strIdx != -1) {
                        part = body.substring(strIdx + 5, body.length());
                    }
                    event = new Battle(0,mid, part);
                }
                else if(part.equals("REJECT_EVENT"))
                {
                    boolean reject = false;

                    if(body.indexOf("@isreject=true") != -1)
                    {
                        reject = true;
                    }

                    event = new Battle(3,reject);

                }
                else if(part.equals("TIP_EVENT"))
                {
                    int key = 0;
                    int keyIdx = body.indexOf("@key=");
                    if(keyIdx != -1)
                    {
                        key = Integer.parseInt(part = body.substring(keyIdx + 5, body.indexOf("|", keyIdx)));
                    }
                    int strIdx2 = 0;
                    if((strIdx2 = body.indexOf("@str=")) != -1)
                    {
                        part = body.substring(strIdx2 + 5, body.length());
                    }
                    event = new Battle(1,part,key);
                }
                else if(part.equals("POINT_EVENT"))
                {
                    int offset = 0;
                    int pointIdx = 0;
                    int[] points = new int[8];
                    if((pointIdx = body.indexOf("@point=")) != -1)
                    {
                        int comma;
                        part = body.substring(pointIdx + 7, body.length());
                        offset = 0;
                        for(int i1 = 0; i1 < points.length; i1++)
                        {
                            if((comma = part.indexOf(",", offset)) == -1)
                            {
                                comma = part.length();
                            }
                            String number = part.substring(offset, comma);
                            offset = comma + 1;
                            points[i1] = Integer.parseInt(number);
                        }

                    }
                    event = new Battle(4,points);
                }
                else if(part.equals("MOVEBARX_EVENT"))
                {
                    int coord = 0;
                    int xidx = body.indexOf("@x=");
                    if(xidx != -1)
                    {
                        coord = Integer.parseInt(part = body.substring(xidx + 3, body.length()));
                    }
                    event = new Battle(2,coord);
                }
                else if(part.equals("GET_CURRENT_ROUND"))
                {
                    int strIdx = body.indexOf("@str=");
                    if(strIdx != -1)
                    {
                        part = body.substring(strIdx + 5, body.length());
                    }
                    event = new Battle(5,part);
                }
                else if(part.equals("GETMENU_EVENT"))
                {
                    int strIdx = body.indexOf("@str=");
                    if(strIdx != -1)
                    {
                        part = body.substring(strIdx + 5, body.length());
                    }
                    event = new Battle(6,part);
                }
                events.addElement(event);
            }

          
            System.gc();
        } else
        {
            System.gc();
        }
        currentBattle = null;
        if(battleEvents != null && battleEvents.size() > 0)
        {
            currentBattle = (Battle)battleEvents.elementAt(0);
            battleEvents.removeElementAt(0);
            handleEvent(currentBattle);
        }
    }
    private void initBattle() {
    int index=0;
    	int status=0;
        Actor2.clear(hero);
        	heroes = null;
        layoutReady = true;
        battleParty.removeAllElements();
        int visibleFound=0;
        index = allUnits.size();
        for(int j = 0; j < index; j++)
        {
            Fighter unit = (Fighter)allUnits.elementAt(j);
            if(unit.alive)  {
                visibleFound=1;
                break;
            }
        }

        // make sure at least one unit is available for the battle
        if(visibleFound==0)
        {
			Fighter unit = (Fighter)allUnits.elementAt(0);
            unit.alive = true;
            unit.hp = 1;
        }
          
                if(volume > 0) {
                SoundManager.stop(volume); 
            sound.play(2); 
            }
            releaseMap(false); 
            System.gc();
            releaseAnimCache();
        System.gc();
            System.gc();

       healTotal = 0;
        int unitCount = allUnits.size();
        System.gc();
        int unitIndex = 0;
        for(index = 0; index < allAttackMaxMan && unitIndex < unitCount; index++)
        {
		  Fighter unit = (Fighter)allUnits.elementAt(unitIndex);
		  unit.statusEffect = null;
            System.gc();
            if(!isUnlisted(unit)) {
                index--;
            } else {

            	unit.buffEffect = null;
            	unit.statusEffect = null;
            	unit.spare = 0;
                battleParty.addElement(unit);
                Fighter.updateStats(unit);
            }
            unitIndex++;
        }

        fadeRed = -1;
        fadeGreen = -1;
        fadeBlue = -1;
        cellSize = 15;
		currentIndex = 0;
		dirty = true;

		
        if(battleBackgroundPath !=null && !battleBackgroundPath.equals("")){
        		battleBackgroundImage = TextUtil.loadImage(battleBackgroundImage,battleBackgroundPath);
         	if(battleBackgroundPath.equals("/attack/dong.png"))
        	attackType = 0;
        	else
        		if(battleBackgroundPath.equals("/attack/senlin.png"))
                	attackType = 1;
             else
        		if(battleBackgroundPath.equals("/attack/shuizhai.png"))
                	attackType = 2;
             else
        		if(battleBackgroundPath.equals("/attack/yamen.png"))
                	attackType = 3;
            
        }else
        {
        	battleBackgroundImage = TextUtil.loadImage(battleBackgroundImage,"/attack/dong.png");
        	attackType = 0;
        }
          if(battleBackgroundImage==null){
		    		battleBackgroundImage = TextUtil.loadImage(battleBackgroundImage,"/attack/senlin.png");
		        	attackType = 1;
          }
	        diaoxueImage = TextUtil.loadImage(diaoxueImage,"/attack/diaoxue.png");
	        diaoxueImage2 = TextUtil.loadImage(diaoxueImage2,"/attack/diaoxue1.png");
	        skillBarImage = TextUtil.loadImage(skillBarImage,"/attack/movebar.png");
	        skillBarPointImage = TextUtil.loadImage(skillBarPointImage,"/attack/point.png");
	        battleMenuAnim = new Animation("/attack/menuani.ani");
	        starAnim = new Animation("/attack/star.ani");
	        battleMenuImage = TextUtil.loadImage(battleMenuImage,"/attack/menu.png");
	    	daoguangAnim = new Animation("/daoguang.ani");
	    	slotAnims[2] = new Animation("/attack/long.ani");
	    	slotAnims[1] = new Animation("/attack/hu.ani");
	    	slotAnims[0] = new Animation("/attack/que.ani");
	    	slotAnims[3] = new Animation("/attack/gui.ani");
	    	slotAnims[4] = new Animation("/attack/quan.ani");
	    	slotAnims[5] = new Animation("/attack/cha.ani");
	    	daoguangAnim = new Animation("/daoguang.ani");

            headImages = new Image[6];        
 for(byte byte0 = 0; byte0 < 6; byte0++)
        	headImages[byte0] = TextUtil.loadImage(headImages[byte0],"/ui/head" + byte0 + ".png");
	    
    
        if(scriptedBattle) {
                int activeCount = battleEnemies.size();
                for(index= 0; index < activeCount; index++)
                {
                  Fighter unit = (Fighter)battleEnemies.elementAt(index);
                	  unit.buffEffect = null;
                    
                    unit.statusEffect = null;
                    Fighter.getSprite(unit.templateIndex, this);
                   
                }

            } else {
                spawnUnits();
            }


        for(index= 0; index < partySlots.length; index++)
            partySlots[index] = null;

        for(index = 0; index < monsterSlots.length; index++)
            monsterSlots[index] = null;
Fighter.clearCache();
        System.gc();
            for(index= 0; index < leftCooldowns.length; index++)
                leftCooldowns[index] = 0;

            for(index = 0; index < rightCooldowns.length; index++)
                rightCooldowns[index] = 0;

        // the first unit takes the middle slot, the next two the sides
        for(index = 0; index < attackMaxMan; index++)
        {
        	Fighter unit = null; 
    		unit = findFreeUnit(battleParty, partySlots, null);
    		 if(unit != null)
                 Fighter.reset(unit);
    		 	if(attackMaxMan>=3)
	    		 switch(index){
	    		 
	    		 case 0:partySlots[1] = unit; 
		    		 break;
	    		 case 1:if(!leaderOnlyBattle)
	    			 partySlots[0] = unit;
		    		 break;
	    		 case 2:if(!leaderOnlyBattle)
	    			 partySlots[2] = unit;
		    		 break;
	    		 default:
		    		partySlots[index] = unit;
	    		 }else
	    		 partySlots[index] = unit;
    	 
        }
		leaderOnlyBattle = false;
        for(index = 0; index < attackMaxMan; index++)
        {
            Fighter unit = findFreeUnit(battleEnemies, monsterSlots, null);
            if(unit != null)
                Fighter.reset(unit);

    	  if(attackMaxMan>=3)
    	 switch(index){
    	 
	    		 case 0: monsterSlots[1] = unit;
	    		 	break;
	    		 case 1: monsterSlots[0] = unit;
	    		 	break;
	    		 case 2: monsterSlots[2] = unit;
	    		 	break;
	    		 default:
    			 monsterSlots[index] = unit;
		    		 
    		 }else
    		 monsterSlots[index] = unit; 
        }
    	getBattleScreen();
        BattleScreen.unlockUnits(partySlots);
    	getBattleScreen();
        BattleScreen.unlockUnits(monsterSlots);

    index=canvas.getWidth();
    if(index<170){

		slotOffsetY = 10;
    }else
	if(index>170&&index<220){

		slotOffsetY = 30;
	}else
        slotOffsetY = 55;

     	for(int i=0;i<leftWidths.length;i++)
     	
               		 if(partySlots[i]!=null)
               	leftWidths[i]=Animation.frameSize(Fighter.getSprite(partySlots[i].templateIndex,this), partySlots[i].action, partySlots[i].frameIndex)[0]+30;
        	     
      
       
     	for(int in=0;in<rightWidths.length;in++)
        	
	         	 if(monsterSlots[in]!=null)
	       	rightWidths[in]=Animation.frameSize(Fighter.getSprite(monsterSlots[in].templateIndex,this), monsterSlots[in].action, monsterSlots[in].frameIndex)[0]+30;

        selectedSlot = 0;
        activeUnit2 = null;
        deadUnit = null;
        backgroundImage = TextUtil.loadImage(backgroundImage,"/e.png");
        attackAnim = new Animation("/attack/a.ani");
        guardAnim = new Animation("/attack/b.ani");
        cursorAnim = new Animation("/attack/defend.ani");
        explosionAnim = new Animation("/attack/explosion.ani");
        beAttackAnim = new Animation("/attack/beattack.ani");
    	myEffectImage = TextUtil.loadImage(myEffectImage,"/myeffect.png");
		
        effectQueue.removeAllElements();
        eventsB.removeAllElements();
        while(status==0)
        {
            if(partySlots[currentIndex] != null) {
                battleController.beginUnitAction(partySlots[currentIndex]);
                break;
            }
            currentIndex++;
        }

    
    }

  
    private void showTypewriterPage(String msg, String imgUrl, int speed, int textX, int textY, Battle evt, int mode)
    {
        if(evt == null)
        {
            history.addElement(new StringBuffer().append(screenId).append("@0").toString());
        } else
        {
            currentEvent = evt;
        }

        if(imgUrl != null && !imgUrl.equals(""))
        {
            typewriterImage = TextUtil.loadImage(typewriterImage,imgUrl);
        }
        stepSize = speed;
        if(mode == 0)
        {
            int wrapWidth = (canvas.getWidth() - 10 * 2) / 2;
            typewriterLines = TextUtil.wrapColoredText(msg, wrapWidth);
            typewriterColor = 0xe36426;
            typedCharIndex = 0;
            typedLineIndex =0;
            firstVisibleLine =0;
        }
        animTick = 0;
        screenId = 98;
    }

    private void drawTypewriterText(Graphics g)
    {

        int oldColor = g.getColor(); 
        int lineSpacing = AppContext.font.getHeight();
        lineSpacing += 5;
        if(animTick % stepSize == 0)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            drawCorners(g, true, true);
            if(typewriterImage == null)
            {
                int fontHeight = AppContext.font.getHeight();
                typewriterTop = (canvas.getHeight() - typewriterLines.length * fontHeight) / 2;
                if(typewriterTop < 10)
                    typewriterTop = 10;
            } else
            {
                g.drawImage(typewriterImage, (canvas.getWidth() - typewriterImage.getWidth()) / 2, 5, 0);
                typewriterTop = 10 + typewriterImage.getHeight();
            }
            int visibleLines = (canvas.getHeight() - typewriterTop) / lineSpacing;
            int charX = 0;
            int row;
            int lastChar;

            // draw the lines shown so far, the current one only up to the typed character
            for(row = 0; row <= typedLineIndex-firstVisibleLine; row++)
            {
                int col;

                if(row == typedLineIndex-firstVisibleLine && typedLineIndex != typewriterLines.length - 1){
                    lastChar = typedCharIndex;
                  

                } else
                if(typewriterLines.length == 1){
                    lastChar = typedCharIndex;
                   

                } else {
                    lastChar = typewriterLines[firstVisibleLine + row].length() - 1; 
                }
               typewriterLeft = -1 * AppContext.font.stringWidth("一");

            
                for(col = 0; col <= lastChar; col++)
                {
                    charX += AppContext.font.stringWidth(typewriterLines[row + firstVisibleLine].substring(0 + col, 0 + col + 1))*2;
                     g.setColor(typewriterColor);
                 
                    g.drawString(typewriterLines[row + firstVisibleLine].substring(0 + col, 0 + col + 1), typewriterLeft + charX, typewriterTop + row * lineSpacing, 0);

                }
                charX = 0;
            }
            if(typewriterLines.length == 1 && typedCharIndex == typewriterLines[0].length() - 1)
            {
                g.setColor(oldColor);
                return;
            }
            typedCharIndex+=1;
            if(typedLineIndex == typewriterLines.length - 1 && typewriterLines.length != 1 && typedCharIndex == typewriterLines[typewriterLines.length - 1].length() - 1)
                typedCharIndex--;
            if(typedCharIndex == typewriterLines[typedLineIndex].length())
            {
               typedCharIndex = 0;
                if(typedLineIndex != typewriterLines.length - 1)
                    typedLineIndex++;
                if(typedLineIndex > visibleLines - 1 && firstVisibleLine != typewriterLines.length - visibleLines)
                    firstVisibleLine++;
             }
            drawCorners(g, true, true);
        } else{
            g.setColor(oldColor);
            drawCorners(g, true, true);
        }
    }


     private void drawBannerSlide(Graphics g) {
        int oldColor = g.getColor();
    	g.setColor(255, 255, 255);

    	g.fillRect(0,0, canvas.getWidth(), canvas.getHeight());


        int side = 10;
        int ybox, xbox;
        int tmpw = typewriterImage.getWidth();
        int tmph = typewriterImage.getHeight();

        ybox = (canvas.getWidth() - tmpw - side * 3) / 2;
        xbox = (canvas.getHeight() - tmph - 81) / 2;

        
        if(scrollOffset <= tmph * 4 - stepSize)
            scrollOffset += stepSize;

        // the banner is cut into four columns revealed one after another, right to left
        for(byte rowcolbyte = 0; rowcolbyte < (scrollOffset - 1) / tmph; rowcolbyte++)
            TextUtil.drawImageRegion(g,typewriterImage, (3 - rowcolbyte) * tmpw / 4, 0, tmpw / 4, tmph, Sprite.TRANS_NONE, ybox + (3 - rowcolbyte) * (tmpw / 4 + side), xbox + rowcolbyte * 27, 0);

        TextUtil.drawImageRegion(g,typewriterImage, (3 - (scrollOffset - 1) / tmph) * tmpw / 4, 0, tmpw / 4, (scrollOffset - 1) % tmph, Sprite.TRANS_NONE, ybox + (3 - (scrollOffset - 1) / tmph) * (side + tmpw / 4), xbox + 27 * ((scrollOffset - 1) / tmph), 0);
        g.setColor(oldColor);
        drawCorners(g, true, true);

    }
    final void drawUnitStatus(Graphics g, Fighter fighter)
    {
    	 if(fighter == null)
             return;
         int textHeight = AppContext.font.getHeight();
         int x;   
         int oldColor = g.getColor();
         int canvasHeight = canvas.getHeight();
         int canvasWidth = canvas.getWidth();
         
        
		 if(headImages == null)
         {
             headImages = new Image[6];        
             for(byte i = 0; i < 6; i++)
             	headImages[i] = TextUtil.loadImage(headImages[i],"/ui/head" + i + ".png");

         }
         g.setColor(0, 0x80, 0xff);

		if(fighter.templateIndex < 4) {
			TextUtil.drawImageRegion(g,headImages[fighter.templateIndex],0,0,headImages[fighter.templateIndex].getWidth(),headImages[fighter.templateIndex].getHeight(),Sprite.TRANS_MIRROR,canvasWidth - headImages[fighter.templateIndex].getWidth(), canvasHeight-headImages[fighter.templateIndex].getHeight() -5,0);
            TextUtil.drawImageRegion(g,headImages[5], 0, 18, 114, 13, Sprite.TRANS_NONE, canvasWidth - 67 - headImages[5].getWidth(), canvasHeight - 5 - 20 - 12, 0);
            TextUtil.drawImageRegion(g,headImages[5], 0, 18, 114, 13, Sprite.TRANS_NONE, canvasWidth - 50 - headImages[5].getWidth(), canvasHeight - 5 - 20 + 5, 0);
            TextUtil.drawImageRegion(g,headImages[5], 0, 0, fighter.hp * 114 / fighter.maxHp, 9, Sprite.TRANS_NONE, canvasWidth - 67 - headImages[5].getWidth(), canvasHeight - 5 - 20 + 2 - 12, 0);
            TextUtil.drawImageRegion(g,headImages[5], 0, 9, fighter.energy * 114 / fighter.maxEnergy, 9, Sprite.TRANS_NONE, canvasWidth  - 50 - headImages[5].getWidth(), canvasHeight - 5 - 20 + 2 + 5, 0);
           drawRatioText(g, fighter.hp, fighter.maxHp, canvasWidth - 67 - headImages[5].getWidth(), canvasHeight - 5 - 20 + 3 - 12, 118);
           drawRatioText(g, fighter.energy, fighter.maxEnergy, canvasWidth  - 50 - headImages[5].getWidth(), canvasHeight - 5 - 20 + 3 + 5  , 118);
            x= canvasWidth - 67-headImages[5].getWidth();
               if(fighter.templateIndex < 4)
             {
               x += drawStatLabel(g, Fighter.getTemplateName(fighter.templateIndex), x, canvasHeight - 5 - 35 - 12);
               
                x += 5;
                x += drawStatLabel(g, "等级", x, canvasHeight - 5 - 35 - 12);
                   TextUtil.drawImageFrame(canvas, g, smallCharsImage, x, canvasHeight - 5 - 35 - 12, 6, 9, 15);
                x += 6 + 5;
                x+= drawSmallNumber(g, fighter.level, x, canvasHeight - 5 - 35 - 12 + 2);

				} else
                {
                    
                    g.setColor(0xfbde90);

                    g.drawString(Fighter.getTemplateName(fighter.templateIndex), x, canvasHeight - 5 - 35 - textHeight, 0);
                    x += 5 + AppContext.font.stringWidth(Fighter.getTemplateName(fighter.templateIndex));
                    x += drawStatLabel(g, "等级", x, canvasHeight - 5 - 35 - textHeight + (textHeight - 12) / 2);
                    TextUtil.drawImageFrame(canvas, g, smallCharsImage, x, canvasHeight - 5 - 35 - textHeight + (textHeight - 10) / 2, 6, 9, 15);
                    x += 6 + 5;
                    x += drawSmallNumber(g, fighter.level, x, canvasHeight - 5 - 35 - textHeight + (textHeight - 10) / 2);

                }
                
		} else{  
			x=0;
			g.drawImage(headImages[4],x,canvasHeight-headImages[4].getHeight()-5,0);
            TextUtil.drawImageRegion(g,headImages[5], 0, 18, 114, 13, Sprite.TRANS_NONE, 15 + 52, canvasHeight - 5 - 20 - 12, 0);
           TextUtil.drawImageRegion(g,headImages[5], 0, 18, 114, 13, Sprite.TRANS_NONE, 15 + 35, canvasHeight - 5 - 20 + 5, 0);
           TextUtil.drawImageRegion(g,headImages[5], 0, 0, fighter.hp * 114 / fighter.maxHp, 9, Sprite.TRANS_NONE, 15 + 52, canvasHeight - 5 - 20 + 2 - 12, 0);
            TextUtil.drawImageRegion(g,headImages[5], 0, 9, fighter.energy * 114 / fighter.maxEnergy, 9, Sprite.TRANS_NONE, 15 + 35, canvasHeight - 5 - 20 + 2 + 5, 0);
           drawRatioText(g, fighter.hp, fighter.maxHp, 15 + 52, canvasHeight - 5 - 20 + 3 - 12, 118);
           drawRatioText(g, fighter.energy, fighter.maxEnergy, 15 + 35, canvasHeight - 5 - 20 + 3 + 5  , 118);

                 x= 70;
                   
                   g.setColor(0xfbde90);

                   g.drawString(Fighter.getTemplateName(fighter.templateIndex), x, canvasHeight - 5 - 35 - textHeight, 0);
                   x += 5 + AppContext.font.stringWidth(Fighter.getTemplateName(fighter.templateIndex));
                 


                   x += drawStatLabel(g, "等级", x, canvasHeight - 5 - 35 - textHeight + (textHeight - 12) / 2);
                   TextUtil.drawImageFrame(canvas, g, smallCharsImage, x, canvasHeight - 5 - 35 - textHeight + (textHeight - 10) / 2, 6, 9, 15);
                   x += 6 + 5;
               
                   x += drawSmallNumber(g, fighter.level, x, canvasHeight - 5 - 35 - textHeight + (textHeight - 10) / 2);
                   
		}
		  g.setColor(oldColor);
       
	}
    private static void drawRatioText(Graphics g, int value, int max, int x, int y, int barWidth)
    {
        // centres "value/max" inside a 118 pixel wide bar, each glyph being 6 pixels wide
        StringBuffer sb = new StringBuffer();
        sb.append(value);
        sb.append(max);
        sb.append("/");
        int drawX = x + (118 - sb.toString().length() * 6) / 2;

            drawX = drawX + drawSmallNumber(g, value, drawX, y - 2);
            TextUtil.drawImageFrame(canvas, g, smallCharsImage, drawX, y - 2, 6, 9, 10);
            drawX += 6;
             drawX = drawX + drawSmallNumber(g, max, drawX, y - 2);
       }


    private static void fillTiledBackground(final Graphics graphics, final int x, final int y, final int width, final int height, final int argb) {
        final int cellW = width / 4 + 1;
        final int cellH = height / 5 + 1;
        if (GameScreen.overlayImage == null || GameScreen.overlayImage.getWidth() != cellW || GameScreen.overlayImage.getHeight() != cellH) {
            if (width <= 0 || height <= 0) {
                return;
            }
            if ((argb & 0xFF000000) == 0xFF000000) {
                graphics.setColor(argb);
                graphics.fillRect(0, 0, width, height);
            }
            else if ((argb & 0xFF000000) != 0x0) {
                final int[] pixels = new int[cellW * cellH];
                pixels[0] = argb;
                // fill the tile by doubling the already filled prefix each pass
                int step;
                for (int j = 1; j < pixels.length; j += step) {
                    step = j;
                    if (j + step > pixels.length) {
                        step = pixels.length - j;
                    }
                    System.arraycopy(pixels, 0, pixels, j, step);
                }
                GameScreen.overlayImage = Image.createRGBImage(pixels, cellW, cellH, true);
                System.gc();
            }
        }
        if (GameScreen.overlayImage == null) {
            return;
        }
        for (byte col = 0; col < 4; ++col) {
            for (byte row = 0; row < 5; ++row) {
                graphics.drawImage(GameScreen.overlayImage, col * cellW, row * cellH, 0);
            }
        }
    }

    private void initMenu() {
        GameScreen.history.addElement(String.valueOf(GameScreen.screenId) + "@0");
        final Vector vector = new Vector();
        vector.addElement("\u6211\u7684\u961f\u4f0d");
        vector.addElement("\u6211\u7684\u7269\u54c1");
        vector.addElement("\u67e5\u770b\u4efb\u52a1");
        vector.addElement("\u6e38\u620f\u8bbe\u7f6e");
        vector.addElement("\u6e38\u620f\u5b58\u50a8");
        vector.addElement("\u6e38\u620f\u5e2e\u52a9");
        vector.addElement("\u9000\u51fa\u6e38\u620f");
        final int size = vector.size();
        this.menuTexts = new String[size];
        for (int i = 0; i < size; ++i) {
            this.menuTexts[i] = (String) vector.elementAt(i);
        }
        vector.removeAllElements();
        GameScreen.screenId = 21;
        this.menuCursor = 0;
        GameScreen.growStep = 1;
        GameScreen.menuGrowStep = 1;
    }

    private int rollDrop() {
        if (this.dropTable == null || this.dropTable.size() == 0) {
            return -1;
        }
        final int[][] drops = new int[this.dropTable.size()][2];
        for (int i = 0; i < drops.length; ++i) {
            drops[i] = (int[])this.dropTable.elementAt(i);
        }
        final int roll = TextUtil.randomInt(GameScreen.random, 100);
        for (int j = 0; j < drops.length; ++j) {
            int bonus = 0;
            if (this.doubleDrops) {
                bonus = roll / 2;
            }
            if (drops[j][1] > roll - bonus) {
                return drops[j][0];
            }
        }
        return -1;
    }

    final void addItem(final ItemCache itemCache) {
        final int group = ItemCache.getGroupIndex(itemCache.itemId, this);
        final Vector slot = GameScreen.inventoryGroups[group];
        if (ItemCache.isUsable(itemCache.itemId, instance) || ItemCache.getGroupName(group).indexOf("\u4efb\u52a1\u9053\u5177") != -1) {
            for (int size = slot.size(), i = 0; i < size; ++i) {
                final ItemCache held;
                if ((held = (ItemCache)slot.elementAt(i)).itemId == itemCache.itemId) {
                    held.usesLeft += itemCache.usesLeft;
                    return;
                }
            }
        }
        slot.addElement(itemCache);
    }

    final void onBattleWon() {
        this.battleEvents.removeAllElements();
        this.currentBattle = null;
        GameScreen.screenId = 31;
        this.queueMessage("\u6218\u6597\u80DC\u5229", null);
        int gold = 0;
        int exp = 0;
        final int size = this.battleEnemies.size();
        for (int i = 0; i < size; ++i) {
            final Fighter fighter;
            gold += (fighter = (Fighter)this.battleEnemies.elementAt(i)).goldReward;
            exp += fighter.expReward;
        }
        if (GameScreen.goldMultiplier > 1) {
            this.queueMessage("\u83B7\u5F97\u91D1\u5E01" + gold + "x" + GameScreen.goldMultiplier, null);
        }
        else {
            this.queueMessage("\u83B7\u5F97\u91D1\u5E01" + gold, null);
        }
        GameScreen.money += (long)(gold * GameScreen.goldMultiplier);
        for (int j = 0; j < size; ++j) {
            final int itemId;
            if ((itemId = this.rollDrop()) != -1) {
                final ItemCache itemCache = this.createItem(itemId);
                this.addItem(itemCache);
                this.queueMessage("\u83B7\u5F97\u7269\u54C1 [" + ItemCache.getDisplayName(itemCache, itemCache.itemId, this) + "]", null);
            }
        }
        for (int partySize = this.battleParty.size(), k = 0; k < partySize; ++k) {
            int expShare = exp / partySize;
            final Fighter member;
            if ((member = (Fighter)this.battleParty.elementAt(k)).alive) {
                int multiplier;
                if (member.equipment[5] != null && member.equipment[5].itemId == 908) {
                    if (GameScreen.expMultiplier > 2) {
                        multiplier = 12;
                    }
                    else {
                        multiplier = 8;
                    }
                }
                else if (GameScreen.expMultiplier > 2) {
                    multiplier = GameScreen.expMultiplier;
                }
                else {
                    multiplier = 1;
                }
                if (multiplier > 1) {
                    this.queueMessage(String.valueOf(describeUnit(member, true)) + " \u7ECF\u9A8C\u589E\u52A0 " + expShare + "x" + multiplier, null);
                }
                else {
                    this.queueMessage(String.valueOf(describeUnit(member, true)) + " \u7ECF\u9A8C\u589E\u52A0 " + expShare, null);
                }
                this.addExperience(member, expShare * multiplier, true);
            }
        }
    }

    static void drawCenteredRect(final Graphics graphics, final int x, final int y, final int w, final int h, final int fillH) {
        if (fillH < h) {
            graphics.fillRect(x, y + (h - fillH) / 2, w, fillH);
            return;
        }
        graphics.fillRect(x, y, w, h);
    }

    // Adds experience and levels the fighter up as often as it allows; true if it leveled up.
    private boolean addExperience(final Fighter fighter, final int amount, final boolean announce) {
        fighter.exp += amount;
        boolean leveledUp = false;
        while (fighter.exp > fighter.nextExp) {
            Fighter.levelUp(fighter);
            fighter.hp = fighter.maxHp;
            fighter.energy = fighter.maxEnergy;
            if (announce) {
                this.queueMessage(String.valueOf(describeUnit(fighter, true)) + "\u5347\u7ea7\u4e86!", null);
            }
            leveledUp = true;
        }
        return leveledUp;
    }

    final void onBattleLost() {
        this.battleEvents.removeAllElements();
        this.currentBattle = null;
        GameScreen.screenId = 32;
        this.queueMessage("\u6218\u6597\u5931\u8D25", null);
        final long loss = GameScreen.money / 10L;
        if ((GameScreen.money -= loss) < 0L) {
            GameScreen.money = 0L;
        }
        this.queueMessage("\u5931\u53BB" + loss + "\u91D1\u5E01", null);
    }

    private void openPartyList() {
        this.selectedFighter = null;
        GameScreen.history.addElement(String.valueOf(GameScreen.screenId) + "@0");
        this.menuCursor = 0;
        this.headImages = new Image[6];
        for (byte b = 0; b < 6; ++b) {
            this.headImages[b] = TextUtil.loadImage(this.headImages[b], "/ui/head" + b + ".png");
        }
        GameScreen.screenId = 22;
        GameScreen.transitionTick = 0;
        GameScreen.growStep = 1;
        GameScreen.menuGrowStep = 1;
    }

    final void openUseItemTargetList() {
        GameScreen.history.addElement(String.valueOf(GameScreen.screenId) + "@0");
        this.menuCursor = 0;
        GameScreen.screenId = 28;
    }

    final void openEquipTargetList() {
        GameScreen.history.addElement(String.valueOf(GameScreen.screenId) + "@0");
        this.menuCursor = 0;
        GameScreen.screenId = 27;
    }

    // Records the hero's position in its trail; followers step along the trail of the one ahead.
    private void recordMove() {
        if (GameScreen.hero == null) {
            return;
        }
        final int heroX = GameScreen.hero.posX;
        final int heroY = GameScreen.hero.posY;
        if (heroX < 0) {
            return;
        }
        if (heroX > this.map.mapPixelWidth) {
            return;
        }
        if (heroY < 0) {
            return;
        }
        if (heroY > this.map.mapPixelHeight) {
            return;
        }
        if (GameScreen.hero.trail.size() <= 0) {
            GameScreen.hero.trail.addElement(new int[]{GameScreen.hero.posX, GameScreen.hero.posY, GameScreen.hero.facing});
        }
        else {
            final int[] last;
            if ((last = (int[])GameScreen.hero.trail.elementAt(GameScreen.hero.trail.size() - 1))[0] == GameScreen.hero.posX && last[1] == GameScreen.hero.posY) {
                for (int size = this.followers.size(), i = 0; i < size; ++i) {
                    Actor2.stand((Actor2)this.followers.elementAt(i));
                }
                return;
            }
            else {
                GameScreen.hero.trail.addElement(new int[]{GameScreen.hero.posX, GameScreen.hero.posY, GameScreen.hero.facing});
            }
        }
        if (GameScreen.hero.trail.size() >= 5) {
            int[] step = (int[])GameScreen.hero.trail.elementAt(0);
            GameScreen.hero.trail.removeElementAt(0);
            for (int size2 = this.followers.size(), j = 0; j < size2; ++j) {
                final Actor2 follower = (Actor2)this.followers.elementAt(j);
                final int oldX = follower.posX;
                final int oldY = follower.posY;
                final int oldFacing = follower.facing;
                follower.posX = step[0];
                follower.posY = step[1];
                follower.facing = step[2];
                Actor2.startWalking(follower);
                Actor2.updateAnimation(follower);
                follower.trail.addElement(new int[]{oldX, oldY, oldFacing});
                if (follower.trail.size() < 5) {
                    return;
                }
                step = (int[])follower.trail.elementAt(0);
                follower.trail.removeElementAt(0);
            }
        }
    }

    final void addFollowerActor(final int id, final int x, final int y, final int facing, final int n4) {
        final Actor2 actor;
        (actor = new Actor2(this, x, y, 0, (int)(this.moveSpeed * GameScreen.moveSpeedFactor), id, id, 1)).facing = facing;
        Actor2.stand(actor);
        this.followers.addElement(actor);
    }

    private ScriptParser getScriptParser() {
        if (this.scriptParser == null) {
            this.scriptParser = new ScriptParser(this);
        }
        return this.scriptParser;
    }

    private BattleScreen getBattleScreen() {
        if (this.battleController == null) {
            this.battleController = new BattleScreen(this, GameScreen.canvas);
        }
        return this.battleController;
    }

    static void drawFrame2(final Graphics graphics, final int x, final int y, final int w, final int h) {
        final int oldColor = graphics.getColor();
        graphics.setColor(9727572);
        graphics.drawLine(x + 1, y, x + w - 2, y);
        graphics.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
        graphics.drawLine(x, y + 1, x, y + h - 2);
        graphics.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
        graphics.setColor(2299945);
        graphics.drawLine(x + 1, y + 1, x + w - 2, y + 1);
        graphics.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
        graphics.drawLine(x + 1, y + 1, x + 1, y + h - 2);
        graphics.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
        graphics.setColor(4598332);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(oldColor);
    }

    static void drawScrollBar(final Graphics graphics, final int x, final int y, final int pos, int total, final int h) {
        if (total == 0) {
            total = 1;
        }
        graphics.drawImage(GameScreen.uiImages[8], x, y, 0);
        TextUtil.drawImageRegion(graphics, GameScreen.uiImages[8], 0, 0, 6, 35, Sprite.TRANS_MIRROR_ROT180, x, y + h - 35, 0);
        for (int count = (h - 70) / 33 + 1, i = 0; i < count; ++i) {
            TextUtil.drawImageRegion(graphics, GameScreen.uiImages[8], 0, 2, 6, 33, Sprite.TRANS_NONE, x, y + 35 + i * 33, 0);
        }
        graphics.drawImage(GameScreen.uiImages[7], x - 3, y + pos * h / total, 0);
    }


  private void completeQuest(Battle command)
  {
    int questId = command.value;
    int size = this.mainQuests.size();
    int i = 0;
    for (; i < size; i++) {
      Slot quest = (Slot)this.mainQuests.elementAt(i);
      if (quest.id == questId) {
        quest.finished = true;
        quest.completed = true;
        break;
      }
    }
    if (i >= size) {
      int sideSize = this.storyQuests.size();
      for (int k = 0; k < sideSize; k++) {
        Slot quest = (Slot)this.storyQuests.elementAt(k);
        if (quest.id == questId) {
          quest.finished = true;
          quest.completed = true;
          break;
        }
      }
    }
    finishEvent(command);
    reputation += Slot.getReputation(questId, this);
    Battle msg = new Battle(5, new StringBuffer("\u5b8c\u6210\u4efb\u52a1 [").append(Slot.getName(questId, this)).append("]").toString(), null);
    queueMessage(msg.text, msg);
  }

  private void runScript(Battle command)
  {
    this.scriptBlock = findEntry(command.value);
    startScript();
  }

  private void setFollowersVisible(Battle command)
  {
    int travelMode = command.value;
    finishEvent(command);
    if (travelMode == 0) {
      this.followersVisible = false;
      this.doubleDrops = false;
      moveSpeedFactor = 1.0D;
      this.encounterRate = 13;
      advanceScript();
      return;
    }
    if (travelMode == 1) {
      this.followersVisible = true;
      updateFollowers();
    }
  }

  private void beginBattle(Battle command)
  {
    Vector units = command.units;
    int size = units.size();
    for (int i = 0; i < size; i++) {
      Fighter enemy = (Fighter)units.elementAt(i);
      // high-level enemies get half their health again
      if (enemy.level > 50) {
        int bonus = enemy.maxHp / 2;
        enemy.maxHp += bonus;
        enemy.hp += bonus;
      }
      enemy.hp = enemy.maxHp;
      enemy.energy = enemy.maxEnergy;
      enemy.ready = true;
      this.battleEnemies.addElement(enemy);
    }
    this.leaderOnlyBattle = command.specialFlag;
    this.winScriptId = command.first;
    this.loseScriptId = command.second;
    this.scriptedBattle = true;
    this.showHud = command.canBack;
    finishEvent(command);
    startBattleIntro();
  }

  final Fighter createHero(int id, int level, int[] skills)
  {
    Fighter fighter = new Fighter(this, id);
    // -1 means: near the highest level in the party
    if (level == -1) {
      int size = this.allUnits.size();
      int highest = 0;
      for (int i = 0; i < size; i++) {
        Fighter member = (Fighter)this.allUnits.elementAt(i);
        if (member.level > highest) {
          highest = member.level;
        }
      }
      level = highest + TextUtil.randomInt(random, 5);
    }
    Fighter.setLevel(fighter, level);
    if (skills != null) {
      for (int i = 0; i < skills.length; i++) {
        Fighter.addSkill(fighter, skills[i], 1);
      }
      return fighter;
    }
    return fighter;
  }

  private void healParty(Battle command)
  {
    int size = this.allUnits.size();
    for (int i = 0; i < size; i++) {
      Fighter member = (Fighter)this.allUnits.elementAt(i);
      member.ready = true;
      member.hp = member.maxHp;
      member.energy = member.maxEnergy;
    }
    finishEvent(command);
    Battle msg = new Battle(5, "\u5168\u4f53\u6210\u5458\u6062\u590d\u5230\u6700\u4f73\u72b6\u6001!", null);
    queueMessage(msg.text, msg);
  }

  private void levelUpParty(Battle command)
  {
    int size = this.allUnits.size();
    for (int i = 0; i < size; i++) {
      Fighter member = (Fighter)this.allUnits.elementAt(i);
      member.ready = true;
      addExperience(member, member.nextExp - member.exp + 1, false);
    }
    finishEvent(command);
    Battle msg = new Battle(5, "\u5168\u4f53\u6210\u5458\u7b49\u7ea7\u63d0\u5347\u4e00\u7ea7", null);
    queueMessage(msg.text, msg);
  }

  private void addAttributePoints(Battle command)
  {
    int points = command.value;
    for (byte b = 0; b < 4; b++) {
      Fighter.templates[b].attributes[5] += points;
    }
    if (this.infoPanel != null) {
      CharacterScreen.pendingPoints[5] += points;
    }
    finishEvent(command);
    Battle msg = new Battle(5,
        new StringBuffer("\u5168\u4f53\u6210\u5458\u53ef\u5206\u914d\u5c5e\u6027\u70b9\u589e\u52a0").append(points)
        .toString(), null);
    queueMessage(msg.text, msg);
  }

  private void changeState(Battle command)
  {
    int newState = command.value;
    finishEvent(command);
    advanceScript();
    screenId = newState;
  }

  private void returnToMap(Battle command)
  {
    int target = command.value;
    finishEvent(command);
    this.lineEvents.removeAllElements();
    this.lineEvents = null;
    reloadSceneObjects(this.currentGroup);
    if (target >= 0) {
      runScript(new Battle(37, target));
      return;
    }
    screenId = 2;
  }

  private void returnToPreviousMap(Battle command)
  {
    int target = command.value;
    finishEvent(command);
    this.lineEvents.removeAllElements();
    this.lineEvents = null;
    reloadSceneObjects(this.previousGroup);
    if (target >= 0) {
      runScript(new Battle(37, target));
      return;
    }
    screenId = 2;
  }

  private void openStore(Battle command, int menuMode)
  {
    if (command != null) {
      currentEvent = command;
    } else if (screenId != 74 && screenId != 75) {
      // remember the state to return to
      String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
      history.addElement(entry);
    }
    this.shopPanel = new ShopPanel(this, canvas, 74);
    this.shopPanel.mode = menuMode;
    screenId = 74;
  }

  private void branchOnReputation(Battle command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    Battle next;
    if (reputation >= threshold) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void branchOnSeenPercent(Battle command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    int count = 0;
    for (int i = 0; i < this.seenFlags.length; i++) {
      if (this.seenFlags[i] == 1) {
        count++;
      }
    }
    Battle next;
    if (count * 100 / this.seenFlags.length >= threshold) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void branchOnMoney(Battle command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    Battle next;
    if (money >= threshold) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void branchOnLevel(Battle command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    int size = this.allUnits.size();
    boolean reached = false;
    for (int i = 0; i < size; i++) {
      Fighter member = (Fighter)this.allUnits.elementAt(i);
      if (member.level >= threshold) {
        reached = true;
        break;
      }
    }
    Battle next;
    if (reached) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private boolean hasItem(int itemId, int count)
  {
    Vector items = inventoryGroups[ItemCache.getGroupIndex(itemId, this)];
    int size = items.size();
    int found = 0;
    for (int i = 0; i < size; i++) {
      ItemCache item = (ItemCache)items.elementAt(i);
      if (item.itemId == itemId) {
        // stacked items and quest items carry their own count
        if (ItemCache.isUsable(item.itemId, instance) || ItemCache.getGroupName(ItemCache.getGroupIndex(itemId, this)).indexOf("\u4efb\u52a1\u9053\u5177") != -1) {
          if (item.usesLeft >= count) {
            return true;
          }
          return false;
        }
        if (++found >= count) {
          return true;
        }
      }
    }
    return false;
  }

  private void branchOnTotalLevel(Battle command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    int size = this.allUnits.size();
    int total = 0;
    for (int i = 0; i < size; i++) {
      total += ((Fighter)this.allUnits.elementAt(i)).level;
    }
    Battle next;
    if (total >= threshold) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void branchOnPartySize(Battle command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    Battle next;
    if (this.allUnits.size() >= threshold) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void removeItems(Battle command)
  {
    int[] itemIds = command.itemIds;
    int[] itemCounts = command.itemCounts;
    for (int i = 0; i < itemIds.length; i++) {
      int itemId = itemIds[i];
      Vector items = inventoryGroups[ItemCache.getGroupIndex(itemId, this)];
      int category = ItemCache.getGroupIndex(itemId, this);
      if (!ItemCache.isUsable(itemId, instance) && ItemCache.getGroupName(category).indexOf("\u4efb\u52a1\u9053\u5177") == -1) {
        for (int k = 0; k < itemCounts[i]; k++) {
          removeFirstItemById(items, itemId);
        }
      } else {
        Vector stack = inventoryGroups[category];
        int size = stack.size();
        ItemCache found = null;
        for (int k = 0; k < size; k++) {
          ItemCache item = (ItemCache)stack.elementAt(k);
          if (item.itemId == itemId) {
            found = item;
            break;
          }
        }
        if (found != null) {
          found.usesLeft -= itemCounts[i];
          if (found.usesLeft <= 0) {
            inventoryGroups[category].removeElement(found);
          }
        }
      }
    }
    finishEvent(command);
    advanceScript();
  }

  private void branchOnItems(Battle command)
  {
    int[] itemIds = command.itemIds;
    int[] itemCounts = command.itemCounts;
    int yesTarget = command.first;
    int noTarget = command.second;
    boolean[] present = new boolean[itemIds.length];
    for (int i = 0; i < present.length; i++) {
      present[i] = false;
    }
    for (int i = 0; i < itemIds.length; i++) {
      int itemId = itemIds[i];
      Vector items = inventoryGroups[ItemCache.getGroupIndex(itemId, this)];
      int size = items.size();
      int found = 0;
      for (int k = 0; k < size; k++) {
        ItemCache item = (ItemCache)items.elementAt(k);
        if (item.itemId == itemId) {
          if (ItemCache.isUsable(item.itemId, instance) || ItemCache.getGroupName(ItemCache.getGroupIndex(itemId, this)).indexOf("\u4efb\u52a1\u9053\u5177") != -1) {
            if (item.usesLeft >= itemCounts[i]) {
              present[i] = true;
            }
            break;
          }
          found++;
          if (found >= itemCounts[i]) {
            present[i] = true;
          }
        }
      }
    }
    boolean all = true;
    for (int i = 0; i < present.length; i++) {
      if (!present[i]) {
        all = false;
        break;
      }
    }
    Battle next;
    if (all) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void branchOnItemCount(Battle command)
  {
    int itemId = command.first;
    int count = command.second;
    int yesTarget = command.third;
    int noTarget = command.fourth;
    Battle next;
    if (hasItem(itemId, count)) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void branchOnItem(Battle command)
  {
    int itemId = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    Battle next;
    if (hasItem(itemId, 1)) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void branchOnMember(Battle command)
  {
    int heroId = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    int size = this.allUnits.size();
    boolean present = false;
    for (int i = 0; i < size; i++) {
      Fighter member = (Fighter)this.allUnits.elementAt(i);
      if (member.templateIndex == heroId) {
        present = true;
        break;
      }
    }
    Battle next;
    if (present) {
      next = new Battle(37, yesTarget);
    } else {
      next = new Battle(37, noTarget);
    }
    finishEvent(command);
    runScript(next);
  }

  private void loseItem(Battle command)
  {
    int itemId = command.value;
    Vector items = inventoryGroups[ItemCache.getGroupIndex(itemId, this)];
    int size = items.size();
    int i;
    for (i = 0; i < size && ((ItemCache)items.elementAt(i)).itemId != itemId; i++) {}
    items.removeElementAt(i);
    finishEvent(command);
    Battle msg = new Battle(5, new StringBuffer("\u5931\u53bb ").append(ItemCache.getDisplayName(null, itemId, this)).toString(), null);
    queueMessage(msg.text, msg);
  }

  private void giveExperience(Battle command)
  {
    int amount = command.value;
    int size = this.allUnits.size();
    int index = 0;
    // only members able to fight count towards the battle slots
    for (int i = 0; i < allAttackMaxMan && index < size; i++) {
      Fighter member = (Fighter)this.allUnits.elementAt(index);
      member.effectOverlay = null;
      if (isUnlisted(member)) {
        member.exp += amount;
        index++;
      } else {
        i--;
        index++;
      }
    }
    finishEvent(command);
    Battle msg = new Battle(5,
        new StringBuffer("\u53c2\u6218\u961f\u5458\u5404\u589e\u52a0\u7ecf\u9a8c\uff01").append(amount).toString(),
        null);
    queueMessage(msg.text, msg);
  }

  private void removeMember(Battle command)
  {
    int heroId = command.value;
    int size;
    int removedId;
    if ((size = this.allUnits.size()) <= 1) {
      removedId = 0;
    } else if (heroId != -1) {
      int i;
      for (i = 0; i < size && ((Fighter)this.allUnits.elementAt(i)).templateIndex != heroId; i++) {}
      this.allUnits.removeElementAt(i);
      removedId = 0;
    } else {
      // -1 removes a random member
      int index = TextUtil.randomInt(random, size);
      Fighter member = (Fighter)this.allUnits.elementAt(index);
      this.allUnits.removeElementAt(index);
      removedId = member.templateIndex;
    }
    if (heroId == -1) {
      heroId = removedId;
    }
    finishEvent(command);
    Battle msg = new Battle(5, new StringBuffer(String.valueOf(Fighter.getTemplateName(heroId))).append("\u79bb\u5f00\u961f\u4f0d").toString(), null);
    queueMessage(msg.text, msg);
  }

  private void markQuestFinished(Battle command)
  {
    int questId = command.value;
    Slot found = null;
    int size = this.mainQuests.size();
    int i = 0;
    for (; i < size; i++) {
      Slot quest = (Slot)this.mainQuests.elementAt(i);
      if (quest.id == questId) {
        found = quest;
        break;
      }
    }
    if (i >= size) {
      int sideSize = this.storyQuests.size();
      for (int k = 0; k < sideSize; k++) {
        Slot quest = (Slot)this.storyQuests.elementAt(k);
        if (quest.id == questId) {
          found = quest;
          break;
        }
      }
    }
    found.finished = true;
    finishEvent(command);
    advanceScript();
  }

  private void dropQuest(Battle command)
  {
    int questId = command.value;
    int size = this.mainQuests.size();
    int i = 0;
    for (; i < size; i++) {
      Slot quest = (Slot)this.mainQuests.elementAt(i);
      if (quest.id == questId) {
        this.mainQuests.removeElement(quest);
        break;
      }
    }
    if (i >= size) {
      int sideSize = this.storyQuests.size();
      for (int k = 0; k < sideSize; k++) {
        Slot quest = (Slot)this.storyQuests.elementAt(k);
        if (quest.id == questId) {
          this.storyQuests.removeElement(quest);
          break;
        }
      }
    }
    finishEvent(command);
    advanceScript();
  }

  private void clearParty(Battle command)
  {
    this.allUnits.removeAllElements();
    finishEvent(command);
    advanceScript();
  }

  private void resetSeenFlags(Battle command)
  {
    this.seenFlags = null;
    this.seenFlags = new int[192];
    finishEvent(command);
    advanceScript();
  }

  private void resetGame(Battle command)
  {
    for (int i = 0; i < inventoryGroups.length; i++) {
      inventoryGroups[i].removeAllElements();
    }
    hero.path = null;
    hero.target = null;
    keyQueue.removeAllElements();
    this.inTown = false;
    money = 500L;
    this.seenFlags = null;
    this.seenFlags = new int[192];
    this.allUnits.removeAllElements();
    this.reserveMembers.removeAllElements();
    Fighter leader = new Fighter(this, 0);
    Fighter.setLevel(leader, 2);
    Fighter.addSkill(leader, 0, 1);
    this.allUnits.addElement(leader);
    finishEvent(command);
    advanceScript();
  }

  private void resetForNewPlaythrough(Battle command)
  {
    this.mainQuests.removeAllElements();
    this.storyQuests.removeAllElements();
    this.markedIds = "";
    this.hiddenObjectIds.removeAllElements();
    this.openedChestIds.removeAllElements();
    this.hiddenInGroup.removeAllElements();
    this.dropTable.removeAllElements();
    playthroughCount++;
    finishEvent(command);
    advanceScript();
  }

  // parses "a&b,c&d,..." into int pairs
  private void parseItemPairs(String s)
  {
    if (s != null && !s.equals("")) {
      int start = 0;
      int comma;
      for (comma = s.indexOf(",", 0); comma != -1; comma = s.indexOf(",", start)) {
        String part = s.substring(start, comma);
        int[] pair = new int[2];
        int amp = part.indexOf("&", 0);
        pair[0] = Integer.parseInt(part.substring(0, amp));
        pair[1] = Integer.parseInt(part.substring(amp + 1, part.length()));
        this.dropTable.addElement(pair);
        start = comma + 1;
      }
      if (comma == -1) {
        String part = s.substring(start, s.length());
        int[] pair = new int[2];
        int amp = part.indexOf("&", 0);
        pair[0] = Integer.parseInt(part.substring(0, amp));
        pair[1] = Integer.parseInt(part.substring(amp + 1, part.length()));
        this.dropTable.addElement(pair);
      }
      return;
    }
  }

  private void changePortrait(Battle command)
  {
    Actor target = command.target;
    String newText = command.text;
    int targetId = ((Actor2) target).typeId;
    if (roleDefs != null) {
      roleDefs[indexOfType(targetId)].headPath = newText;
    }
    finishEvent(command);
    advanceScript();
  }

  private void turnActorIntoFollower(Battle command)
  {
    int vehicle = command.value;
    Actor target = command.target;
    if (vehicle == 3) {
      this.doubleDrops = false;
      moveSpeedFactor = 2.0D;
      this.encounterRate = 13;
    } else if (vehicle == 6) {
      moveSpeedFactor = 1.0D;
      this.encounterRate = 26;
      this.doubleDrops = false;
    } else if (vehicle == 5) {
      moveSpeedFactor = 1.0D;
      this.encounterRate = 13;
      this.doubleDrops = true;
    }
    replaceActorWithFollower(target.objectId, vehicle);
    finishEvent(command);
    advanceScript();
  }

  private void removeFollowNpc(Battle command)
  {
    int spriteId = command.value;
    int size = this.followers.size();
    Actor2 found = null;
    for (int i = 0; i < size; i++) {
      Actor2 sprite = (Actor2)this.followers.elementAt(i);
      if (sprite.objectId == spriteId) {
        found = sprite;
        break;
      }
    }
    if (found != null) {
      this.followers.removeElement(found);
    }
    moveSpeedFactor = 1.0D;
    this.encounterRate = 13;
    this.doubleDrops = false;
    finishEvent(command);
    advanceScript();
  }

  private void addFollowNpc(Battle command)
  {
    int vehicle = command.value;
    if (vehicle == 3) {
      this.doubleDrops = false;
      moveSpeedFactor = 2.0D;
      this.encounterRate = 13;
    } else if (vehicle == 5) {
      moveSpeedFactor = 1.0D;
      this.encounterRate = 13;
      this.doubleDrops = true;
    } else if (vehicle == 6) {
      moveSpeedFactor = 1.0D;
      this.encounterRate = 26;
      this.doubleDrops = false;
    }
    addFollowerActor(vehicle, hero.posX, hero.posY, 0, 0);
    finishEvent(command);
    advanceScript();
  }

  // advances the transition animation every second tick
  private void updateScriptAnimation()
  {
    if (animTick % 2 == 0) {
      this.scriptAnimFrame++;
      if (this.scriptAnimFrame >= Animation.frameCount(this.scriptAnim, this.scriptAnimAction)) {
        if (this.scriptAnim != null) {
          Animation.release(this.scriptAnim);
        }
        this.scriptAnim = null;
        if (currentEvent != null) {
          popScene();
          finishEvent(currentEvent);
          advanceScript();
          return;
        }
        popScene();
      }
    }
  }

  private void setShadowScreen(Battle command)
  {
    if (command.value == 0) {
      this.spotlightOn = true;
    } else {
      this.spotlightOn = false;
      if (this.spotlightAnim != null) {
        Animation.release(this.spotlightAnim);
      }
      this.spotlightAnim = null;
    }
    finishEvent(command);
    advanceScript();
  }

	// a key handled once per press: flag its queued entry as released
	private void afterKey(int key) {
		for (int i = keyQueue.size() - 1; i >= 0; i--) {
			int[] act = (int[]) keyQueue.elementAt(i);
			if (act[0] == key) {
				act[1] = 1;
				return;
			}
		}
	}

	// the walker animation a role is drawn with on the map
	private void setWalkerAnimation(int roleId, int mapManId) {
		ItemInfo info = roleDefs[indexOfType(roleId)];
		if (info != null) {
			info.mapManId = mapManId;
		}
	}

	// puts the chosen party member back on the map as the follower
	private void restoreFollower() {
		if (allUnits.size() < 2 || hero == null) {
			return;
		}
		followers.removeAllElements();
		addFollowerActor(3, hero.posX, hero.posY, 0, 0);
		updateFollowers();
	}



	private void clearEffects() {
		if (scriptAnim != null) {
			Animation.release(scriptAnim);
			scriptAnim = null;
		}
		particles = null;
	}


	// the map object with this id becomes the party's vehicle
	private void replaceActorWithFollower(int objectId, int vehicle) {
		Actor found = null;
		for (int i = 0; mapActors != null && i < mapActors.length; i++) {
			if (mapActors[i] != null && mapActors[i] != hero && mapActors[i].objectId == objectId) {
				found = mapActors[i];
				break;
			}
		}
		followers.removeAllElements();
		if (found != null) {
			found.visible = false;
			addFollowerActor(vehicle, found.posX, found.posY, found.facing, 0);
		} else {
			addFollowerActor(vehicle, hero.posX, hero.posY, hero.facing, 0);
		}
	}

	private void showMapNameScroll() {
		keyQueue.removeAllElements();
		autoEnabled = true;
	}

	private void prepareTiles() {
		tileOffsetX = 0;
		tileOffsetY = 0;
		bufferWrapX = 0;
		bufferWrapY = 0;
	}
	// Starts one script event. Events that wait (dialogue, messages, camera, walks, effects,
	// battles) are finished later by their screen; the others finish here.
	private void startEvent(Battle event)
	{
		if (event == null)
		{
			return;
		}
		event.active = true;
		switch (event.type)
		{
		case 0:
		{
			Actor speaker = event.target;
			if (!(speaker instanceof Actor2))
			{
				speaker = hero;
			}
			currentEvent = event;
			openDialog(event.text, speaker, event.showTurn);
			return;
		}
		case 1:
			currentEvent = event;
			letterbox = true;
			screenId = 5;
			return;
		case 2:
			currentEvent = event;
			screenId = 6;
			return;
		case 3:
		{
			if (!(event.target instanceof Actor2))
			{
				break;
			}
			Actor2 walker = (Actor2) event.target;
			int[][] cells = lineCells(walker.posX / TileMap.tileWidth, walker.posY / TileMap.tileHeight,
					event.value / TileMap.tileWidth, event.first / TileMap.tileHeight);
			walker.path.removeAllElements();
			for (int i = 0; i < cells.length; i++)
			{
				walker.path.addElement(new StringBuffer().append(cells[i][0]).append("&").append(cells[i][1]).toString());
			}
			if (walker.state != 3 && walker.state != 4)
			{
				walker.previousState = walker.state;
			}
			walker.targetX = walker.posX;
			walker.targetY = walker.posY;
			walker.scripted = true;
			walker.pendingEvent = event;
			walker.state = 3;
			history.addElement(new StringBuffer(String.valueOf(screenId)).append("@0").toString());
			screenId = 1;
			return;
		}
		case 4:
			previousGroup = currentGroup;
			enterScene(event.first, event.third, event.fourth, event.second);
			screenId = 2;
			break;
		case 5:
		case 7:
			queueMessage(event.text, event);
			return;
		case 6:
			focusCamera(event.value, event.first, event);
			return;
		case 8:
			screenShake = true;
			break;
		case 9:
			screenShake = false;
			break;
		case 10:
			currentEvent = event;
			shakeTimer = 6;
			screenId = 10;
			return;
		case 11:
			if (!isMarked(event.value))
			{
				markedIds = new StringBuffer(markedIds).append("*").append(event.value).append("&").toString();
			}
			break;
		case 12:
			history.addElement(new StringBuffer(String.valueOf(screenId)).append("@0").toString());
			currentEvent = event;
			noticeText = event.text;
			noticeLines = null;
			commandLabels = event.options;
			commandIndex = 0;
			rememberChoice = event.value != 0;
			setFadeColor(0, 0, 200);
			screenId = 12;
			return;
		case 13:
			if (event.target instanceof Actor2)
			{
				Actor2 actor = (Actor2) event.target;
				actor.emotionId = event.value;
				actor.emotionTick = 0;
			}
			break;
		case 14:
			setActorFacing(event);
			return;
		case 15:
			startWait(event);
			return;
		case 16:
			showHint(event);
			return;
		case 20:
			grantItem(event);
			return;
		case 21:
		{
			boolean taken = false;
			for (int i = 0; i < mainQuests.size() && !taken; i++)
			{
				taken = ((Slot) mainQuests.elementAt(i)).id == event.value;
			}
			for (int i = 0; i < storyQuests.size() && !taken; i++)
			{
				taken = ((Slot) storyQuests.elementAt(i)).id == event.value;
			}
			if (!taken)
			{
				if (event.value < 100)
				{
					mainQuests.addElement(new Slot(this, event.value));
				}
				else
				{
					storyQuests.addElement(new Slot(this, event.value));
				}
			}
			if (event.flag)
			{
				finishEvent(event);
				Battle msg = new Battle(5, new StringBuffer("\u63a5\u53d7\u4efb\u52a1 [").append(Slot.getName(event.value, this)).append("]").toString(), null);
				queueMessage(msg.text, msg);
				return;
			}
			break;
		}
		case 22:
			setActorPosition(event);
			return;
		case 25:
			removeItem(event);
			return;
		case 26:
			completeQuest(event);
			return;
		case 27:
			openStore(event, 10);
			return;
		case 28:
		case 29:
			openStore(event, 0);
			return;
		case 30:
			removeItemAll(event);
			return;
		case 31:
		{
			money += event.value;
			finishEvent(event);
			Battle msg = new Battle(5, new StringBuffer("\u83b7\u5f97\u91d1\u5e01").append(event.value).toString(), null);
			queueMessage(msg.text, msg);
			return;
		}
		case 33:
		case 34:
			finishEvent(event);
			exitEventType = event.type;
			exitPending = true;
			return;
		case 35:
			finishEvent(event);
			runScript(new Battle(37, SmsService.send(event.third, event.text) ? event.first : event.second));
			return;
		case 36:
		{
			Fighter member = event.fighter;
			allUnits.addElement(member);
			finishEvent(event);
			Battle msg = new Battle(5, new StringBuffer(String.valueOf(Fighter.getTemplateName(member.templateIndex))).append("\u52a0\u5165\u961f\u4f0d").toString(), null);
			queueMessage(msg.text, msg);
			return;
		}
		case 37:
			finishEvent(event);
			runScript(event);
			return;
		case 38:
			beginBattle(event);
			return;
		case 39:
			changeState(event);
			return;
		case 40:
			healParty(event);
			return;
		case 41:
			returnToMap(event);
			return;
		case 42:
			branchOnMember(event);
			return;
		case 43:
			removeMember(event);
			return;
		case 44:
			markQuestFinished(event);
			return;
		case 45:
			dropQuest(event);
			return;
		case 46:
			branchOnLevel(event);
			return;
		case 47:
			branchOnMoney(event);
			return;
		case 48:
		{
			money -= event.value;
			if (money < 0L)
			{
				money = 0L;
			}
			finishEvent(event);
			Battle msg = new Battle(5, new StringBuffer("\u5931\u53bb\u91d1\u5e01").append(event.value).toString(), null);
			queueMessage(msg.text, msg);
			return;
		}
		case 49:
			clearParty(event);
			return;
		case 50:
			resetSeenFlags(event);
			return;
		case 51:
			resetGame(event);
			return;
		case 52:
			branchOnSeenPercent(event);
			return;
		case 53:
			branchOnReputation(event);
			return;
		case 54:
			branchOnItem(event);
			return;
		case 55:
			loseItem(event);
			return;
		case 56:
			history.addElement(new StringBuffer(String.valueOf(screenId)).append("@0").toString());
			currentEvent = event;
			scrollTextLines = TextUtil.wrapText(event.text, canvas.getWidth() - 10);
			scrollTextY = canvas.getHeight();
			scrollTextSpeed = event.value;
			scrollTextInverted = event.flag;
			screenId = 91;
			return;
		case 57:
			branchOnPartySize(event);
			return;
		case 58:
			resetForNewPlaythrough(event);
			return;
		case 59:
		case 94:
		case 95:
			if (event.target instanceof Actor2)
			{
				Actor2 actor = (Actor2) event.target;
				if (actor.state < 10)
				{
					actor.previousState = actor.state;
				}
				actor.effectTick = 0;
				actor.state = event.type == 59 ? 10 : (event.type == 94 ? 12 : 13);
			}
			break;
		case 60:
			setActorVisible(event);
			return;
		case 61:
			if (daoguangAnim == null)
			{
				daoguangAnim = new Animation("/daoguang.ani");
			}
			effectFrame = 0;
			currentEvent = event;
			screenId = 95;
			return;
		case 62:
			currentEvent = event;
			wipeStyle = event.value;
			transitionTick = 0;
			fadeLevel = 0;
			screenId = 96;
			return;
		case 63:
			initParticles(event.value, event);
			return;
		case 64:
			particles = null;
			break;
		case 65:
			startBannerSweep(event, event.text);
			return;
		case 66:
			turnActorIntoFollower(event);
			return;
		case 67:
			changePortrait(event);
			return;
		case 68:
			dropTable.removeAllElements();
			parseItemPairs(event.text);
			break;
		case 69:
			showTypewriterPage(event.text, event.text2, event.value, 0, 0, event, 0);
			return;
		case 99:
			showTypewriterPage(event.text, event.text2, event.value, 0, 0, event, 1);
			return;
		case 70:
			hideObject(event);
			return;
		case 71:
			unhideObject(event);
			return;
		case 72:
			confirmPending = event.value == 1;
			break;
		case 73:
			benchMember(event);
			return;
		case 74:
			for (int i = 0; i < reserveMembers.size(); i++)
			{
				Fighter member = (Fighter) reserveMembers.elementAt(i);
				if (member.templateIndex == event.value)
				{
					reserveMembers.removeElementAt(i);
					allUnits.addElement(member);
					break;
				}
			}
			break;
		case 75:
			branchOnTotalLevel(event);
			return;
		case 76:
			branchOnItemCount(event);
			return;
		case 77:
			hideObjectInScene(event);
			return;
		case 78:
			unhideObjectInScene(event);
			return;
		case 79:
			branchOnItems(event);
			return;
		case 80:
			removeItems(event);
			return;
		case 82:
			reputation += event.value;
			break;
		case 86:
			giveExperience(event);
			return;
		case 87:
			addFollowNpc(event);
			return;
		case 88:
			removeFollowNpc(event);
			return;
		case 89:
			history.addElement(new StringBuffer(String.valueOf(screenId)).append("@0").toString());
			currentEvent = event;
			scriptAnim = new Animation(event.text);
			scriptAnimAction = event.value;
			scriptAnimFrame = 0;
			scriptAnimX = event.first;
			scriptAnimY = event.second;
			screenId = 101;
			return;
		case 90:
			setShadowScreen(event);
			return;
		case 91:
			new SaveManager(this, canvas).save(false);
			break;
		case 93:
			markFlag(event.value);
			break;
		case 96:
			moveSpeedFactor = event.value / 4.0D;
			break;
		case 97:
			overlayMode = event.value;
			break;
		case 98:
			returnToPreviousMap(event);
			return;
		case 100:
		{
			String mark = new StringBuffer("*").append(event.value).append("&").toString();
			int at = markedIds.indexOf(mark);
			if (at != -1)
			{
				markedIds = new StringBuffer(markedIds.substring(0, at)).append(markedIds.substring(at + mark.length())).toString();
			}
			break;
		}
		case 101:
			levelUpParty(event);
			return;
		case 102:
			addAttributePoints(event);
			return;
		case 103:
			runChosenScript(event);
			return;
		case 104:
			setFollowersVisible(event);
			return;
		case 105:
			menuKeyEnabled = event.value == 1;
			break;
		case 106:
			removeSecretBooks(event);
			return;
		case 107:
			volume = (byte) event.value;
			if (sound != null)
			{
				sound.setVolume(volume);
			}
			break;
		default:
			break;
		}
		finishEvent(event);
		advanceScript();
	}

	// the shop acts once per press
	static void resetKeyState() {
		keyQueue.removeAllElements();
	}

	// drops used-up entries from the bag before a list is shown
	final void refreshItems() {
		for (int g = 0; g < inventoryGroups.length; g++) {
			for (int i = inventoryGroups[g].size() - 1; i >= 0; i--) {
				if (((ItemCache) inventoryGroups[g].elementAt(i)).usesLeft <= 0) {
					inventoryGroups[g].removeElementAt(i);
				}
			}
		}
	}
	// Text strip of addText: slides in from the top, shown while update() counts hintTimer up to 25.
	private void drawHintBox(Graphics g) {
		if (hintText == null) {
			return;
		}
		int w = canvas.getWidth();
		int fh = AppContext.font.getHeight();
		if (hintLines == null) {
			hintLines = TextUtil.wrapColoredText(hintText, w - 40);
			if (hintLines == null) {
				return;
			}
			hintTimer = -10;
		}
		int boxW = 0;
		for (int i = 0; i < hintLines.length; i++) {
			int lw = AppContext.font.stringWidth(hintLines[i]);
			if (lw > boxW) {
				boxW = lw;
			}
		}
		boxW += 30;
		if (boxW > w - 10) {
			boxW = w - 10;
		}
		int boxH = hintLines.length * fh + 12;
		int top = 34;
		int y = top;
		if (hintTimer < 0) {
			y = top + hintTimer * (top + boxH) / 10;
		}
		int x = (w - boxW) >> 1;
		int oldColor = g.getColor();
		drawFrame2(g, x, y, boxW, boxH);
		for (int i = 0; i < hintLines.length; i++) {
			TextUtil.drawColoredText(g, hintLines[i], (w - AppContext.font.stringWidth(hintLines[i])) >> 1, y + 6 + i * fh);
		}
		g.setColor(oldColor);
	}

	// Dialogue box of screen 3 (openDialog/updateText): opens while dialogOpenStep runs from -10 to 5,
	// then shows the speaker portrait and the current block typed out up to charIndex.
	private void drawSpeechBox(Graphics g) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int fh = AppContext.font.getHeight();
		int boxH = fh * 3 + 16;
		int open = dialogOpenStep < 5 ? dialogOpenStep + 10 : 15;
		if (open <= 0) {
			return;
		}
		if (open > 15) {
			open = 15;
		}
		int shownH = boxH * open / 15;
		int boxY = h - shownH;
		int oldColor = g.getColor();
		drawFrame2(g, 0, boxY, w, shownH);
		if (open < 15 || dialogLines == null || lineIndex >= dialogLines.length) {
			g.setColor(oldColor);
			return;
		}
		if (speakerPortrait != null) {
			g.drawImage(speakerPortrait, 2, boxY - speakerPortrait.getHeight(), 0);
		}
		String block = dialogLines[lineIndex];
		int shown = charIndex < block.length() ? charIndex : block.length();
		if (shown > 0) {
			String[] lines = TextUtil.wrapColoredText(block.substring(0, shown), w - 14);
			if (lines != null) {
				for (int i = 0; i < lines.length && i < 3; i++) {
					TextUtil.drawColoredText(g, lines[i], 7, boxY + 8 + i * fh);
				}
			}
		}
		if (shown >= block.length() && arrowImage != null) {
			TextUtil.drawImageFrame(canvas, g, arrowImage, w - 20, h - 12 - (animTick / 3 % 2 << 1), 14, 8, 1);
		}
		g.setColor(oldColor);
	}

	// Skill list of a fighter: screen 13 (replace a skill, cursor = popupCursor) and
	// screen 19 (battle skill choice over the battle field, cursor = menuCursor). cursor is a learnedSkills row.
	private void drawSkillList(Graphics g, Fighter fighter, int cursor) {
		if (screenId == 19) {
			getBattleScreen().drawScene(g);
		}
		if (fighter == null) {
			return;
		}
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int fh = AppContext.font.getHeight();
		int lineH = fh + 4;
		int oldColor = g.getColor();
		int bx = 10;
		int by = 20;
		int bw = w - 20;
		int bh = h - 40;
		drawFrame(g, bx, by, bw, bh);
		String title = "\u7279\u6280";
		drawOutlinedText(g, title, (w - AppContext.font.stringWidth(title)) >> 1, by + 3, 16506512, 3809841);
		int descH = fh * 3 + 10;
		int descY = by + bh - 8 - descH;
		int listY = by + 26;
		int listH = descY - 4 - listY;
		drawFrame2(g, bx + 8, listY, bw - 16, listH);
		drawFrame2(g, bx + 8, descY, bw - 16, descH);

		int[] rows = new int[fighter.learnedSkills.length];
		int count = 0;
		int cursorPos = 0;
		for (int i = 0; i < fighter.learnedSkills.length; i++) {
			if (fighter.learnedSkills[i][0] >= 0) {
				if (i == cursor) {
					cursorPos = count;
				}
				rows[count++] = i;
			}
		}
		if (count == 0) {
			drawOutlinedText(g, "\u89d2\u8272\u5c1a\u672a\u5b66\u5f97\u4efb\u4f55\u6280\u80fd", bx + 15, descY + 5, 16506512, 3809841);
			drawCorners(g, true, true);
			g.setColor(oldColor);
			return;
		}
		int visible = (listH - 8) / lineH;
		if (visible < 1) {
			visible = 1;
		}
		int start = cursorPos < visible ? 0 : cursorPos - visible + 1;
		int end = start + visible > count ? count : start + visible;
		for (int k = start; k < end; k++) {
			int row = rows[k];
			int id = fighter.learnedSkills[row][0];
			int level = fighter.learnedSkills[row][1];
			int rowY = listY + 4 + (k - start) * lineH;
			int cost = SkillInfo.getSkillEnergyCost(id) * (level + 9) / 10;
			int color = 16506512;
			if (row == cursor) {
				g.setColor(0x8A5146);
				g.fillRect(bx + 11, rowY, bw - 22, lineH);
				if (fingerImage != null) {
					g.drawImage(fingerImage, bx + 12, rowY + (lineH - 11) / 2, 0);
				}
				color = 0xFFFCB5;
			}
			if (screenId == 19 && fighter.energy < cost) {
				color = 0x808080;
			}
			drawOutlinedText(g, SkillPanel.getSkillLabel(id, this) + "  lv:" + level, bx + 26, rowY + 2, color, 3809841);
			if (screenId == 19) {
				int numW = String.valueOf(cost).length() * 6;
				drawSmallNumber(g, cost, bx + bw - 16 - numW, rowY + (lineH - 9) / 2);
			}
		}
		if (arrowImage != null) {
			if (start > 0) {
				TextUtil.drawImageFrame(canvas, g, arrowImage, w - 14 >> 1, listY - 4 - (animTick / 6 % 2 << 1), 14, 8, 0);
			}
			if (end < count) {
				TextUtil.drawImageFrame(canvas, g, arrowImage, w - 14 >> 1, descY - 8 - (animTick / 6 % 2 << 1), 14, 8, 1);
			}
		}
		int selId = fighter.learnedSkills[rows[cursorPos]][0];
		String[] desc = TextUtil.wrapColoredText(SkillPanel.describeSkill(selId, this, fighter.learnedSkills[rows[cursorPos]][1]), bw - 30);
		if (desc != null) {
			for (int i = 0; i < desc.length && i < 3; i++) {
				TextUtil.drawColoredText(g, desc[i], bx + 15, descY + 5 + i * fh);
			}
		}
		drawCorners(g, true, true);
		g.setColor(oldColor);
	}

	// Draws value with the 6x9 digit cells 0-9 of /lchars1.png; returns the width used.
	static int drawSmallNumber(Graphics g, long value, int x, int y) {
		String digits = String.valueOf(value < 0 ? 0 : value);
		int n = digits.length();
		if (smallCharsImage != null) {
			for (int i = 0; i < n; i++) {
				TextUtil.drawImageFrame(canvas, g, smallCharsImage, x + i * 6, y, 6, 9, digits.charAt(i) - '0');
			}
		}
		return n * 6;
	}
}
