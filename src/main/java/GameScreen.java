import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen implements ScreenHandler {
	private static int pendingStage;
	private String[] itemNames;
	static int[] slotIndices = { -1, -1, -1, -1, -1 };
	private static String[] helpTexts;
	private int lastSelection = -1;
	private String[] descLines;
	private String[] descTexts;
	private static String[] resourceNames;
	private boolean exitPending = false;
	private int lastKeyCode;
	private ScriptParser loader;
	BattleScreen battleController;
	static GameScreen instance = null;
	static AppContext canvas = null;

	public static int attackMaxMan = 3;
	private static int allAttackMaxMan = 5;
	Image backImage;
	static SoundManager display = null;
	static byte currentMode = 0;
	static int phaseCounter;
	String label;
	static boolean paused = false;
	static double scale = 1.0D;
	static long lastTime = 0L;
	int baseSize;
	static int[] counters = new int[4];
	TileMap map;
	Image backgroundImage;

	private Image cursorImage2;

	private static Image bigCursorImage = null;

	private Image cursorImage3;
	static int cursorIndex = 0;
	int cameraX;

	private boolean dirty2;
	private static int frameCounter = 0;

	private static Vector messageQueue = null;

	static String message2 = null;

	private static int hoverIndex = -1;
	private static int cachedSlot1 = -1;

	private static int cachedSlot2 = -1;

	private static int cachedSlot3 = -1;
	private static boolean dialogOpen = false;

	private static String[] labelsB = null;
	static Vector entityList = null;

	private static String dialogText2 = null;

	private boolean dialogOpen2;

	private static String[] dialogLines2 = null;

	private int dialogTimer;
	private boolean escapeFlag;
	private int pageCount;
	private int rowCount;

	private static Image diaoxueImage;
	private static Image diaoxueImage2;
	private static int animStep = 0;
	static int counter = 0;
	boolean animating;
	int cameraX2;
	boolean inTown;
	private int drawMode;

	private static int bossPhase = 0;

	boolean locked;

	static int sceneIndex = 0;

	private Animation actionAnim2;

	static Random random = new Random();

	private int marginX;
	private int marginY;

	private static int normalTick = 8;
	private static int fastTick = 9;

	private int tileOffsetX;
	private int tileOffsetY;
	private int gap;
	private int mapOriginY;
	static int animTick = 0;
	int posX;
	int cursorY;
	private int baseX;
	private int baseY;
	private int cacheDirtyX;
	private int cacheDirtyY;
	private int cursorX;
	private int cursorY2;
	private int barHeight;
	static int screenId = 0;
	static Vector actionQueue;
	String message;
	private int hpBarLength;
	private int charIndex;
	private static int lineIndex = 0;
	private int charTimer;
	Actor activeSprite;
	static Image arrowImage = null;
	Fighter[] heroes;

	private Image arrowImage4;

	private Image imageBt;
	static Image arrowImage2 = null;

	private Animation chestAnim;
	static Image arrowImage3 = null;
	static Image[] frames = null;

	private Image emotionImage;
	private Image shopImage;
	private Image iconAlt;
	private Image iconNormal;
	private Image coinImage;
	static Image levelIcon = null;
	static Image cursorImage = null;
	Image headImage;
	boolean layoutReady;
	int[] leftWidths;
	int[] leftCooldowns;
	int[] rightWidths;
	int[] rightCooldowns;
	String[] labels;
	boolean dirty;
	int pageSize;
	int bufferX;
	int bufferY;
	int dragY;
	Image weaponIcons;
	Animation assets;
	Image portrait;
	int[][] panelLayout;

	static ImageSlot[] imageCache = null;
	static AnimDef[] animDefs = null;
	Animation attackAnim;
	Animation guardAnim;
	Fighter[] enemies;
	Fighter[] allies;
	Fighter character;
	Fighter activeUnit;
	Fighter activeUnit2;
	Fighter deadUnit;
	Fighter lastUnit;
	Vector queueA;
	Vector allUnits;
	Vector actionQueue2;
	Vector active;
	Vector pool;
	Vector dropTable;
	Vector eventLog;
	int spawnCounter;
	int minCost;
	int battleStep;
	int selectedSlot;
	int currentIndex;
	int healTotal;
	boolean busy;
	private int markerX;
	private int markerY;
	Vector effectQueue;
	Vector eventsB;
	int cellSize;
	static Vector history = new Vector();
	ShopPanel keyHandler;
	String[] optionNames;
	private InfoPanel infoPanel;
	private String[] menuTexts;
	String[] actionLabels;
	private Fighter selectedFighter;
	int[] seenFlags;
	private int pageStart;
	private int pageEnd;
	Actor[] groups;
	Actor[] cachedObjects;
	Vector extras;
	private Vector pendingItems;
	private Vector notices;
	static Battle activeTarget = null;
	private int scrollX;
	private int scrollY;
	static Actor2 hero;
	private int shakeTimer;
	private static int hitCount = 0;
	private static int missCount = 0;
	private static int critCount = 0;
	String dialogText;
	int currentGroup;
	Vector itemsList;
	Vector equipList;
	Vector effectList;
	String currentTitle;
	Vector doneIds;
	Vector buffList;
	Vector debuffList;
	private Item infoBox;
	private String[] commandLabels;
	private int commandIndex;
	static int gameSpeed = 1;

	static Vector[] inventorySlots = new Vector[0];
	static boolean flagged = false;
	static int difficulty = 1;
	static int chapter = 0;

	static boolean[] flags = new boolean[5];

	Animation yingAnim;
	Animation effect;
	Animation starAnim;
	private int effectFrame;
	private Layer[] buttons;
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
	private boolean focusLocked;

	private int actionTimer;

	private boolean pausedFlag;

	private int screenHeight;

	private String[] listEntries;

	private int screenWidth;

	private Animation popup;

	private int listPage;
	private int listRows;
	private int listCols;

	private int listCursor;

	private int listOffset;

	private Animation highlightAnim;

	Animation cursorAnim;

	Animation explosionAnim;

	private Animation bannerAnim;

	private int bannerTimer;

	private int bannerStep;

	private Layer[] bannerParticles;

	public int barOffset;

	private static String[] bannerLabels = null;

	private static Animation dialogAnim;

	Image bannerImage;

	public Animation bannerAnimPublic;

	public Image bannerIcon;
	Image bigImage;

	Image bigImageAlt;

	public int attackType;

	int cursorMode;

	private Image bannerImage2;
	private int textSpeed;
	private int textPos;
	private int delay;
	private int scrollOffset;
	private static String[] dialogLines4 = null;
	private int tickLimit;
	private int tickCount;
	private int stepSize;
	private int stepCount;
	int shiftX;
	int shiftY;
	int shiftStep;
	static boolean screenLocked = false;
	boolean skipIntro;
	boolean menuOpen;
	String promptText;
	private Vector eventQueue;
	private static int roundCount = 0;
	private static int winCount = 0;
	private static int lossCount = 0;
	Animation[] slotAnims;
	Vector pendingActions;
	Battle currentBattle;
	boolean battleOver;
	boolean showHud;
	private boolean waitingInput;
	private boolean inputHandled;
	static String[] chapterTitles = null;
	static int chapterNumber = 1;
	private static int lastStage = 1;
	static int nextId = 0;
	private int fadeStep;
	private boolean fadingIn;
	private boolean fadingOut;
	boolean shaking;
	int shakeOffset;
	private int lineHeight;
	int gridX;
	private int gridY;
	int panelWidth;
	private boolean showCursor;
	Image[] iconFrames;
	private Image[] numberImages;
	private Image[] wordImages;
	private boolean autoEnabled;
	private int autoTimer;
	private Animation juanAnim;
	private static Image[] buttonFrames;
	private Animation labelAnim;
	boolean hasPending;
	static int saveSlot;
	static String[] saveNames = { "", "", "" };
	private static Image overlayImage;

	public static GameScreen getInstance(AppContext c) {
		if (instance == null) {
			instance = new GameScreen(c);
		}
		return instance;
	}

	private GameScreen(AppContext t) {
		this.panelLayout = new int[][] { { 0, 0, 33, 33 }, { 33, 0, 33, 33 },
				{ 66, 0, 21, 21 }, { 66, 21, 11, 11 }, { 77, 21, 9, 9 },
				{ 87, 0, 17, 17 } };
		this.eventLog = new Vector();
		this.pausedFlag = false;
		this.scrollOffset = 0;
		this.shiftX = 0;
		this.shiftY = 0;
		this.shiftStep = 0;
		this.menuOpen = false;
		this.slotAnims = new Animation[6];
		this.pendingActions = new Vector();
		this.currentBattle = null;
		this.battleOver = false;
		this.showHud = true;
		this.waitingInput = false;
		this.inputHandled = false;
		this.fadeStep = 0;
		this.lineHeight = 13;
		this.panelWidth = 230;
		this.showCursor = true;
		this.autoEnabled = true;
		this.hasPending = true;
		this.loader = null;
		this.battleController = null;
		this.backImage = null;
		this.label = null;
		this.baseSize = 4;
		this.map = new TileMap();
		this.backgroundImage = null;
		this.cursorImage2 = null;
		this.cursorImage3 = null;
		this.cameraX = 0;
		this.dirty2 = false;
		this.dialogOpen2 = false;
		this.dialogTimer = 999;
		this.escapeFlag = false;
		this.pageCount = 0;
		this.rowCount = 0;
		this.cameraX2 = 0;
		this.inTown = true;
		new Vector();
		this.locked = false;
		this.marginX = 10;
		this.marginY = 11;
		this.tileOffsetX = 0;
		this.tileOffsetY = 0;
		this.gap = 0;
		this.mapOriginY = 0;
		this.posX = 10;
		this.cursorY = 10;
		this.cursorX = 0;
		this.cursorY2 = 0;
		this.barHeight = 0;
		actionQueue = new Vector();
		this.message = "";
		this.hpBarLength = 0;
		this.charTimer = 0;
		this.activeSprite = null;
		this.heroes = null;
		this.arrowImage4 = null;
		this.imageBt = null;
		this.chestAnim = null;
		this.emotionImage = null;
		this.shopImage = null;
		this.iconAlt = null;
		this.iconNormal = null;
		this.coinImage = null;
		this.headImage = null;
		this.layoutReady = true;
		this.leftWidths = new int[attackMaxMan];
		this.leftCooldowns = new int[attackMaxMan];
		this.rightWidths = new int[attackMaxMan];
		this.rightCooldowns = new int[attackMaxMan];
		this.labels = null;
		this.dirty = true;
		this.pageSize = 0;
		this.bufferX = 0;
		this.bufferY = 0;
		this.dragY = 0;
		this.weaponIcons = null;
		this.assets = null;
		this.portrait = null;
		this.attackAnim = null;
		this.guardAnim = null;
		this.enemies = new Fighter[attackMaxMan];
		this.allies = new Fighter[attackMaxMan];
		this.activeUnit2 = null;
		this.deadUnit = null;
		this.queueA = new Vector();
		this.allUnits = new Vector();
		this.actionQueue2 = new Vector();
		this.active = new Vector();
		this.pool = new Vector();
		this.spawnCounter = 0;
		this.minCost = 0;
		this.battleStep = 0;
		this.selectedSlot = 1;
		this.currentIndex = 0;
		this.healTotal = 0;
		this.busy = false;
		this.effectQueue = new Vector();
		this.eventsB = new Vector();
		this.cellSize = 15;
		this.keyHandler = null;
		this.optionNames = null;
		this.infoPanel = null;
		this.menuTexts = null;
		this.actionLabels = null;
		this.selectedFighter = null;
		this.seenFlags = null;
		this.pageStart = 0;
		this.pageEnd = 0;
		this.extras = new Vector();
		this.pendingItems = null;
		this.notices = null;
		this.scrollX = 0;
		this.scrollY = 0;
		hero = null;
		this.shakeTimer = 0;
		this.dialogText = "";
		this.currentGroup = 0;
		this.itemsList = new Vector();
		this.equipList = new Vector();
		this.effectList = new Vector();
		this.currentTitle = "";
		this.doneIds = new Vector();
		this.dropTable = new Vector();
		this.buffList = new Vector();
		this.debuffList = new Vector();
		this.infoBox = null;
		this.commandLabels = null;
		this.commandIndex = 0;
		this.yingAnim = null;
		this.effect = null;
		this.effectFrame = -1;
		this.buttons = null;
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
		this.focusLocked = false;
		this.actionTimer = 120;
		this.screenHeight = ((Displayable) canvas).getHeight();
		this.listEntries = null;
		this.screenWidth = ((Displayable) canvas).getWidth() - 10;
		this.popup = null;
		this.listOffset = 0;
		this.bannerTimer = 0;
		this.bannerStep = 0;
		this.bannerParticles = null;
		this.barOffset = 0;
		this.bannerImage = null;
		this.bigImage = null;
		this.bigImageAlt = null;
		this.attackType = -1;
		this.bannerImage2 = null;
		this.textSpeed = 0;
		this.textPos = 0;
		this.delay = 0;
		this.tickLimit = 10;
		this.tickCount = 0;
		this.stepSize = 5;
		this.skipIntro = false;
		this.eventQueue = new Vector();
		canvas = t;
	}

	final void initParticles(int mode, Battle listener) {
		int width = ((Displayable) canvas).getWidth();
		this.buttons = null;
		int count = width / 10;
		switch (mode) {
		case 0:
			count = (width << 1) / 10;
			break;
		case 1:
			count = (width << 1) / 10;
			break;
		}

		this.buttons = new Layer[count];
		for (int i = 0; i < count; i++) {
			this.buttons[i] = new Layer(canvas, mode);
			this.buttons[i].originX = this.baseX;
			this.buttons[i].originY = this.baseY;
			switch (mode) {
			case 0:
				this.buttons[i].x = i * 20 + TextUtil.randomInt(random, 5);
				this.buttons[i].y = -1 * TextUtil.randomInt(random, 50);
				this.buttons[i].size = TextUtil.randomInt(random, 10) + 2;
				this.buttons[i].speed = TextUtil.randomInt(random, 7) + 5;
				break;
			case 1:
				this.buttons[i].x = -(width / 2) + i * 10
						+ TextUtil.randomInt(random, 5);
				this.buttons[i].y = -1 * TextUtil.randomInt(random, 50);
				this.buttons[i].size = TextUtil.randomInt(random, 2) + 3;
				this.buttons[i].speed = TextUtil.randomInt(random, 2) + 2;
				this.buttons[i].swayDir = TextUtil.randomInt(random, 2) != 0 ? -1 : 1;
				this.buttons[i].swayRange = TextUtil.randomInt(random, 2) + 2;
			}
		}
		if (listener != null) {
			clearSelection(listener);
			resetState();
		}
	}

	private void drawParticles(Graphics g) {
		if (this.buttons != null) {
			for (int i = 0; i < this.buttons.length; i++) {
				this.buttons[i].draw(g, this.baseX, this.baseY);
			}
			return;
		}
	}

	private void updateParticles() {
		if (this.buttons != null) {
			for (int i = 0; i < this.buttons.length; i++) {
				Layer p = this.buttons[i];
				int centerX = this.baseX;
				int centerY = this.baseY;

				int offsetX = centerX;
				boolean reset = false;
				switch (p.type) {
				case 0:
					p.x -= p.speed;
					p.y += p.speed;
					reset = (p.x < 0)
							&& (p.y > ((Displayable) p.owner).getHeight());
					break;
				case 1:
					int offsetY = centerY;
					p.x += p.sway;
					p.sway += 2 * p.swayDir;
					if (p.sway >= p.swayRange) {
						p.swayDir = -1;
					} else if (p.sway <= -1 * p.swayRange) {
						p.swayDir = 1;
					}
					p.y += p.speed;
					reset = p.y - (offsetY - p.originY) > ((Displayable) p.owner)
							.getHeight();
					break;
				case 2:
					reset = p.isFinished();
				}

				// particles that left the screen start over from the top
				if (reset) {
					this.buttons[i].originX = this.baseX;
					this.buttons[i].originY = this.baseY;
					switch (this.buttons[i].type) {
					case 0:
						this.buttons[i].x = (i * 10 + TextUtil.randomInt(random,
								10));
						this.buttons[i].y = (-1 * TextUtil.randomInt(random, 50));

						this.buttons[i].size = (TextUtil.randomInt(random, 10) + 2);
						this.buttons[i].speed = (TextUtil.randomInt(random, 7) + 5);
						break;
					case 1:
						this.buttons[i].x = (-(((Displayable) canvas)
								.getWidth() / 2) + i
								* 10
								+ TextUtil.randomInt(random, 5));
						this.buttons[i].y = (-1 * TextUtil
								.randomInt(random, 40));
						this.buttons[i].size = (TextUtil.randomInt(random, 2) + 3);
						this.buttons[i].speed = (TextUtil.randomInt(random, 2) + 2);
						this.buttons[i].swayDir = (TextUtil.randomInt(random, 2) != 0 ? -1
								: 1);
						this.buttons[i].swayRange = (TextUtil.randomInt(random, 2) + 2);
					}
				}
			}
			return;
		}
	}

	static Vector getSlot(int idx) {
		return inventorySlots[idx];
	}

	public final Animation getYingAnim() {
		if (yingAnim == null) {
			yingAnim = new Animation("/ying.ani");
		}
		return yingAnim;
	}

	static void loadStaticImages() {
		arrowImage = TextUtil.loadImage(arrowImage, "/updown.png");
		arrowImage3 = TextUtil.loadImage(arrowImage3, "/lrarrow.png");
	}

	private void loadImageSet() {
		loadImages();
		refreshScreen();
		this.cursorImage3 = TextUtil.loadImage(cursorImage3, "/shine.png");
		this.arrowImage4 = TextUtil.loadImage(arrowImage4, "/keypress.png");

		this.backImage = TextUtil.loadImage(backImage, "/itemframe.png");
		refreshScreen();
		this.iconAlt = TextUtil.loadImage(iconAlt, "/fuhao.png");
		this.emotionImage = TextUtil.loadImage(emotionImage, "/emotion.png");
		this.shopImage = TextUtil.loadImage(shopImage, "/shop.png");
		refreshScreen();
		this.coinImage = TextUtil.loadImage(coinImage, "/yuan.png");
		this.iconNormal = TextUtil.loadImage(iconNormal, "/wenhao.png");
		refreshScreen();
		this.bannerImage = TextUtil
				.loadImage(bannerImage, "/attack/shandow.png");
		levelIcon = TextUtil.loadImage(levelIcon, "/lchars1.png");

		cursorImage = TextUtil.loadImage(cursorImage, "/money.png");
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

		this.labelAnim = new Animation("/zhizhen.ani");

		buttonFrames = new Image[2];
		for (byte i = 0; i < 2; i = (byte) (i + 1)) {
			buttonFrames[i] = TextUtil.loadImage(buttonFrames[i],
					new StringBuffer("/ui/imgauto").append(i).append(".png")
							.toString());
		}

		this.juanAnim = new Animation("/juanzhou.ani");

		refreshScreen();
	}

	final int drawStatLabel(Graphics g, String text, int x, int y) {
		if (text.equals("血气")) {
			TextUtil.drawImageRegion(g, this.wordImages[0], 0, 0, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("精气")) {
			TextUtil.drawImageRegion(g, this.wordImages[0], 0, 12, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("经验")) {
			TextUtil.drawImageRegion(g, this.wordImages[0], 0, 24, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("等级")) {
			TextUtil.drawImageRegion(g, this.wordImages[0], 0, 36, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("力量")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 0, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("内力")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 12, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("根骨")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 24, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("内息")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 36, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("身法")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 48, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("未用")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 60, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("物攻")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 72, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("物防")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 84, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("内攻")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 96, 24, 12, 0, x,
					y, 0);

			return 24;
		}
		if (text.equals("内防")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 108, 24, 12, 0,
					x, y, 0);

			return 24;
		}
		if (text.equals("精准")) {
			TextUtil.drawImageRegion(g, this.wordImages[1], 0, 120, 24, 12, 0,
					x, y, 0);

			return 24;
		}

		if (text.equals("状态")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 0, 40, 16, 0, x,
					y, 0);

			return 40;
		}
		if (text.equals("技能")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 16, 40, 16, 0, x,
					y, 0);

			return 40;
		}
		if (text.equals("装备")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 32, 40, 16, 0, x,
					y, 0);

			return 40;
		}
		if (text.equals("修炼")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 48, 40, 16, 0, x,
					y, 0);

			return 40;
		}
		if (text.equals("物品")) {
			TextUtil.drawImageRegion(g, this.wordImages[2], 0, 64, 40, 16, 0, x,
					y, 0);

			return 40;
		}

		if (text.equals("靖仇")) {
			TextUtil.drawImageRegion(g, this.wordImages[3], 0, 0, 37, 12, 0, x,
					y, 0);

			return 37;
		}

		if (text.equals("铁亦柔")) {
			TextUtil.drawImageRegion(g, this.wordImages[3], 0, 12, 37, 12, 0, x,
					y, 0);

			return 37;
		}

		if (text.equals("林星月")) {
			TextUtil.drawImageRegion(g, this.wordImages[3], 0, 24, 37, 12, 0, x,
					y, 0);

			return 37;
		}

		if (text.equals("如烟")) {
			TextUtil.drawImageRegion(g, this.wordImages[3], 0, 36, 37, 12, 0, x,
					y, 0);

			return 37;
		}
		return 0;
	}

	private static void enterScreen() {
		String str = new StringBuffer(String.valueOf(screenId)).append("@")
				.append(0).toString();

		history.addElement(str);
		screenId = 38;
		counter = 0;
		chapterNumber = 1;
		lastStage = 1;
	}

	final void openShop() {
		String str = new StringBuffer(String.valueOf(screenId)).append("@")
				.append(0).toString();

		history.addElement(str);
		this.keyHandler = new ShopPanel(this, canvas, 74);
		screenId = 74;
		this.keyHandler.resetItemList();
		chapterNumber = 1;
		lastStage = 1;
	}

	final void loadGameData() {
		setSkillValue(1, 1);
		String ini = canvas.readText("/option/init.txt");
		AppContext.debugEnabled = readDebugFlag(ini);

		this.baseSize = parseMoveSpeed(ini);

		this.confirmPending = false;
		this.gridX = 1;
		this.followers.removeAllElements();
		this.itemsList.removeAllElements();
		this.equipList.removeAllElements();
		this.currentTitle = "";

		this.effectList.removeAllElements();

		this.dropTable.removeAllElements();

		this.doneIds.removeAllElements();

		this.buffList.removeAllElements();

		hero = new Actor2(this, 0, 0, 0, (int) (this.baseSize * scale), 1, 1, 2);

		this.seenFlags = new int[192];

		SaveManager saveManager = new SaveManager(this, canvas);
		try {
			showLoading(false);
			saveManager.repaintEnabled = true;
			nextId = 0;
			saveManager.refresh();
			RecordStore record = RecordStore.openRecordStore(new StringBuffer(
					String.valueOf(AppContext.storePrefix)).append("Game")
					.append(saveSlot).toString(), true);
			byte[] result = record.getRecord(1);
			saveManager.refresh();
			saveManager.input = new ByteArrayInputStream(result);
			saveManager.reader = new DataInputStream(saveManager.input);
			saveManager.refresh();
			saveManager.loadState();
			saveManager.refresh();
			saveManager.loadSlots(true);
			saveManager.loadSlots(false);
			saveManager.refresh();
			for (int i = 0; i < saveManager.version; i++) {
				inventorySlots[i] = saveManager.loadAds();
			}
			saveManager.refresh();
			saveManager.game.allUnits = saveManager.loadItems();
			saveManager.game.queueA = saveManager.loadItems();
			saveManager.refresh();
			record.closeRecordStore();
			saveManager.refresh();
			hideLoading();
		} catch (Exception e) {
		}
		flushRender();
		actionQueue.removeAllElements();
		loadImageSet();
		changeLevel(this.currentGroup, this.posX, this.cursorY, hero.row);
		hero.gridX = this.posX;
		hero.gridY = this.cursorY;
		if (this.confirmPending) {
			setSkillValue(1, 32);
		}
		if (this.hasPending) {
			loadHud();
		}
		popScene();
		screenId = 2;
		queueMessage("读取完毕", null);
		resumeLoading();
	}

	private void resumeLoading() {
		actionQueue.removeAllElements();
		if ((hero.dataRows != null) && (hero.dataRows.size() > 0)) {
			if (hero.paths == null) {
				hero.paths = firstUnmarked(hero.dataRows);
			}
			if ((hero.paths != null) && (hero.paths.size() > 0)) {
				this.pendingItems = hero.paths;
				hero.paths = null;
				startLoadedScene();
				return;
			}
		}
	}

	private void markFlag(int idx) {
		if (idx < 192) {
			this.seenFlags[idx] = 1;

		}
	}

	private static int parseMoveSpeed(String str) {
		String tag = "@moveSpeed=";
		int dataPos = str.indexOf("=", str.indexOf(tag, 0));
		int next = str.indexOf("\r\n", dataPos);
		return Integer.parseInt(str.substring(dataPos + 1, next));
	}
}
