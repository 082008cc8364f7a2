import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {

    static int[] slotIndices;
    private ScriptParser loader;
    BattleScreen battleController;
    static GameScreen instance;
    static AppContext canvas;
    String label;
    static boolean paused;
    static double scale;
    static long lastTime;
    int baseSize;
    TileMap map;
    static int cursorIndex;
    int cameraX;
    static int counter;
    boolean animating;
    int cameraX2;
    static Random random;
    static int screenId;
    static Image[] frames;
    int bufferX;
    int bufferY;
    int dragY;
    Animation assets;
    Image portrait;
    Vector active;
    Vector spawnPoints;
    Vector dropTable;
    static Vector history;
    private String[] dialogLines3;
    private Fighter equippedItem;
    static Actor2 hero;
    private static int hitCount;
    static int gameSpeed;
    static Vector[] inventorySlots;
    static int difficulty;
    Vector followers;
    Vector enemies;
    Battle eventHandler;
    static int chapterNumber;
    private static int lastStage;
    private boolean hardMode;
    private Image[] headIcons;
    private static Image snapshot;
    static {
        slotIndices = new int[]{-1, -1, -1, -1, -1};
        GameScreen.instance = null;
        GameScreen.canvas = null;
        GameScreen.paused = false;
        GameScreen.scale = 1.0;
        GameScreen.lastTime = 0L;
        GameScreen.cursorIndex = 0;
        GameScreen.counter = 0;
        GameScreen.random = new Random();
        GameScreen.screenId = 0;
        GameScreen.frames = null;
        GameScreen.history = new Vector();
        GameScreen.hitCount = 0;
        GameScreen.gameSpeed = 1;
        GameScreen.inventorySlots = new Vector[0];
        GameScreen.difficulty = 1;
        GameScreen.chapterNumber = 1;
        GameScreen.lastStage = 1;
    }

    private static void fillTiledBackground(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = n3 / 4 + 1;
        final int n7 = n4 / 5 + 1;
        if (GameScreen.snapshot == null || GameScreen.snapshot.getWidth() != n6 || GameScreen.snapshot.getHeight() != n7) {
            if (n3 <= 0 || n4 <= 0) {
                return;
            }
            if ((n5 & 0xFF000000) == 0xFF000000) {
                graphics.setColor(n5);
                graphics.fillRect(0, 0, n3, n4);
            }
            else if ((n5 & 0xFF000000) != 0x0) {
                final int[] array = new int[n6 * n7];
                array[0] = n5;
                // fill the tile by doubling the already filled prefix each pass
                int step;
                for (int j = 1; j < array.length; j += step) {
                    step = j;
                    if (j + step > array.length) {
                        step = array.length - j;
                    }
                    System.arraycopy(array, 0, array, j, step);
                }
                GameScreen.snapshot = Image.createRGBImage(array, n6, n7, true);
                System.gc();
            }
        }
        if (GameScreen.snapshot == null) {
            return;
        }
        for (byte b = 0; b < 4; ++b) {
            for (byte b2 = 0; b2 < 5; ++b2) {
                graphics.drawImage(GameScreen.snapshot, b * n6, b2 * n7, 0);
            }
        }
    }

    private void initMenu() {
        GameScreen.history.addElement(String.valueOf(GameScreen.screenId) + "@0");
        final Vector<String> vector = new Vector<String>();
        vector.addElement("\u6211\u7684\u961f\u4f0d");
        vector.addElement("\u6211\u7684\u7269\u54c1");
        vector.addElement("\u67e5\u770b\u4efb\u52a1");
        vector.addElement("\u6e38\u620f\u8bbe\u7f6e");
        vector.addElement("\u6e38\u620f\u5b58\u50a8");
        vector.addElement("\u6e38\u620f\u5e2e\u52a9");
        vector.addElement("\u9000\u51fa\u6e38\u620f");
        final int size = vector.size();
        this.dialogLines3 = new String[size];
        for (int i = 0; i < size; ++i) {
            this.dialogLines3[i] = vector.elementAt(i);
        }
        vector.removeAllElements();
        GameScreen.screenId = 21;
        this.cameraX2 = 0;
        GameScreen.chapterNumber = 1;
        GameScreen.lastStage = 1;
    }

    private int rollDrop() {
        if (this.dropTable == null || this.dropTable.size() == 0) {
            return -1;
        }
        final int[][] array = new int[this.dropTable.size()][2];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (int[])this.dropTable.elementAt(i);
        }
        final int num2 = TextUtil.randomInt(GameScreen.random, 100);
        for (int j = 0; j < array.length; ++j) {
            int num3 = 0;
            if (this.hardMode) {
                num3 = num2 / 2;
            }
            if (array[j][1] > num2 - num3) {
                return array[j][0];
            }
        }
        return -1;
    }

    final void addItem(final ItemCache itemCache) {
        final int type = ItemCache.getGroupIndex(itemCache.mapX, this);
        final Vector vector = GameScreen.inventorySlots[type];
        if (ItemCache.isStackable(itemCache.mapX, instance) || ItemCache.getGroupName(type).indexOf("\u4efb\u52a1\u9053\u5177") != -1) {
            for (int size = vector.size(), i = 0; i < size; ++i) {
                final ItemCache itemCache2;
                if ((itemCache2 = (ItemCache)vector.elementAt(i)).mapX == itemCache.mapX) {
                    itemCache2.mapY += itemCache.mapY;
                    return;
                }
            }
        }
        vector.addElement(itemCache);
    }

    final void onBattleWon() {
        this.enemies.removeAllElements();
        this.eventHandler = null;
        GameScreen.screenId = 31;
        this.queueMessage("\u6218\u6597\u80DC\u5229", null);
        int num = 0;
        int num2 = 0;
        final int size = this.spawnPoints.size();
        for (int i = 0; i < size; ++i) {
            final Fighter fighter;
            num += (fighter = (Fighter)this.spawnPoints.elementAt(i)).attackRange;
            num2 += fighter.moveRange;
        }
        if (GameScreen.gameSpeed > 1) {
            this.queueMessage("\u83B7\u5F97\u91D1\u5E01" + num + "x" + GameScreen.gameSpeed, null);
        }
        else {
            this.queueMessage("\u83B7\u5F97\u91D1\u5E01" + num, null);
        }
        GameScreen.lastTime += (long)(num * GameScreen.gameSpeed);
        for (int j = 0; j < size; ++j) {
            final int rollDrop;
            if ((rollDrop = this.rollDrop()) != -1) {
                final ItemCache itemCache = this.newEntry(rollDrop);
                this.addItem(itemCache);
                this.queueMessage("\u83B7\u5F97\u7269\u54C1 [" + ItemCache.getDisplayName(itemCache, itemCache.mapX, this) + "]", null);
            }
        }
        for (int size2 = this.active.size(), k = 0; k < size2; ++k) {
            int num3 = num2 / size2;
            final Fighter fighter2;
            if ((fighter2 = (Fighter)this.active.elementAt(k)).visible) {
                int count;
                if (fighter2.passives[5] != null && fighter2.passives[5].mapX == 908) {
                    if (GameScreen.difficulty > 2) {
                        count = 12;
                    }
                    else {
                        count = 8;
                    }
                }
                else if (GameScreen.difficulty > 2) {
                    count = GameScreen.difficulty;
                }
                else {
                    count = 1;
                }
                if (count > 1) {
                    this.queueMessage(String.valueOf(describeUnit(fighter2, true)) + " \u7ECF\u9A8C\u589E\u52A0 " + num3 + "x" + count, null);
                }
                else {
                    this.queueMessage(String.valueOf(describeUnit(fighter2, true)) + " \u7ECF\u9A8C\u589E\u52A0 " + num3, null);
                }
                this.addExperience(fighter2, num3 * count, true);
            }
        }
    }

    static void drawCenteredRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int num) {
        if (num < n4) {
            graphics.fillRect(n, n2 + (n4 - num) / 2, n3, num);
            return;
        }
        graphics.fillRect(n, n2, n3, n4);
    }

    // Adds experience and levels the fighter up as often as it allows; true if it leveled up.
    private boolean addExperience(final Fighter fighter, final int amount, final boolean announce) {
        fighter.experience += amount;
        boolean leveledUp = false;
        while (fighter.experience > fighter.nextLevelExperience) {
            Fighter.levelUp(fighter);
            fighter.hp = fighter.maxHp;
            fighter.mp = fighter.maxMp;
            if (announce) {
                this.queueMessage(String.valueOf(describeUnit(fighter, true)) + "\u5347\u7ea7\u4e86!", null);
            }
            leveledUp = true;
        }
        return leveledUp;
    }

    final void onBattleLost() {
        this.enemies.removeAllElements();
        this.eventHandler = null;
        GameScreen.screenId = 32;
        this.queueMessage("\u6218\u6597\u5931\u8D25", null);
        final long n = GameScreen.lastTime / 10L;
        if ((GameScreen.lastTime -= n) < 0L) {
            GameScreen.lastTime = 0L;
        }
        this.queueMessage("\u5931\u53BB" + n + "\u91D1\u5E01", null);
    }

    private void loadHeadImages() {
        this.equippedItem = null;
        GameScreen.history.addElement(String.valueOf(GameScreen.screenId) + "@0");
        this.cameraX2 = 0;
        this.headIcons = new Image[6];
        for (byte b = 0; b < 6; ++b) {
            this.headIcons[b] = TextUtil.loadImage(this.headIcons[b], "/ui/head" + b + ".png");
        }
        GameScreen.screenId = 22;
        GameScreen.hitCount = 0;
        GameScreen.chapterNumber = 1;
        GameScreen.lastStage = 1;
    }

    final void enterStateFrame() {
        GameScreen.history.addElement(String.valueOf(GameScreen.screenId) + "@0");
        this.cameraX2 = 0;
        GameScreen.screenId = 28;
    }

    final void enterStateFrame2() {
        GameScreen.history.addElement(String.valueOf(GameScreen.screenId) + "@0");
        this.cameraX2 = 0;
        GameScreen.screenId = 27;
    }

    // Records the hero's position in its trail; followers step along the trail of the one ahead.
    private void recordMove() {
        if (GameScreen.hero == null) {
            return;
        }
        final int gridX = GameScreen.hero.gridX;
        final int gridY = GameScreen.hero.gridY;
        if (gridX < 0) {
            return;
        }
        if (gridX > this.map.mapPixelWidth) {
            return;
        }
        if (gridY < 0) {
            return;
        }
        if (gridY > this.map.mapPixelHeight) {
            return;
        }
        if (GameScreen.hero.trail.size() <= 0) {
            GameScreen.hero.trail.addElement(new int[]{GameScreen.hero.gridX, GameScreen.hero.gridY, GameScreen.hero.facing});
        }
        else {
            final int[] array;
            if ((array = (int[])GameScreen.hero.trail.elementAt(GameScreen.hero.trail.size() - 1))[0] == GameScreen.hero.gridX && array[1] == GameScreen.hero.gridY) {
                for (int size = this.followers.size(), i = 0; i < size; ++i) {
                    Actor2.holdPosition((Actor2)this.followers.elementAt(i));
                }
                return;
            }
            else {
                GameScreen.hero.trail.addElement(new int[]{GameScreen.hero.gridX, GameScreen.hero.gridY, GameScreen.hero.facing});
            }
        }
        if (GameScreen.hero.trail.size() >= 5) {
            int[] array2 = (int[])GameScreen.hero.trail.elementAt(0);
            GameScreen.hero.trail.removeElementAt(0);
            for (int size2 = this.followers.size(), j = 0; j < size2; ++j) {
                final Actor2 follower = (Actor2)this.followers.elementAt(j);
                final int gridX2 = follower.gridX;
                final int gridY2 = follower.gridY;
                final int facing = follower.facing;
                follower.gridX = array2[0];
                follower.gridY = array2[1];
                follower.facing = array2[2];
                Actor2.advanceStep(follower);
                Actor2.refreshFacing(follower);
                follower.trail.addElement(new int[]{gridX2, gridY2, facing});
                if (follower.trail.size() < 5) {
                    return;
                }
                array2 = (int[])follower.trail.elementAt(0);
                follower.trail.removeElementAt(0);
            }
        }
    }

    final void addProjectile(final int n, final int n2, final int n3, final int facing, final int n4) {
        final Actor2 actor;
        (actor = new Actor2(this, n2, n3, 0, (int)(this.baseSize * GameScreen.scale), n, n, 1)).facing = facing;
        Actor2.holdPosition(actor);
        this.followers.addElement(actor);
    }

    private ScriptParser getPanel() {
        if (this.loader == null) {
            this.loader = new ScriptParser(this);
        }
        return this.loader;
    }

    private BattleScreen getHelper() {
        if (this.battleController == null) {
            this.battleController = new BattleScreen(this, GameScreen.canvas);
        }
        return this.battleController;
    }

    static void drawFrame2(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int color = graphics.getColor();
        graphics.setColor(9727572);
        graphics.drawLine(n + 1, n2, n + n3 - 2, n2);
        graphics.drawLine(n + 1, n2 + n4 - 1, n + n3 - 2, n2 + n4 - 1);
        graphics.drawLine(n, n2 + 1, n, n2 + n4 - 2);
        graphics.drawLine(n + n3 - 1, n2 + 1, n + n3 - 1, n2 + n4 - 2);
        graphics.setColor(2299945);
        graphics.drawLine(n + 1, n2 + 1, n + n3 - 2, n2 + 1);
        graphics.drawLine(n + 1, n2 + n4 - 2, n + n3 - 2, n2 + n4 - 2);
        graphics.drawLine(n + 1, n2 + 1, n + 1, n2 + n4 - 2);
        graphics.drawLine(n + n3 - 2, n2 + 1, n + n3 - 2, n2 + n4 - 2);
        graphics.setColor(4598332);
        graphics.fillRect(n + 2, n2 + 2, n3 - 4, n4 - 4);
        graphics.setColor(color);
    }

    static void drawScrollBar(final Graphics graphics, final int n, final int n2, final int num, int n3, final int n4) {
        if (n3 == 0) {
            n3 = 1;
        }
        graphics.drawImage(GameScreen.frames[8], n, n2, 0);
        TextUtil.drawImageRegion(graphics, GameScreen.frames[8], 0, 0, 6, 35, 1, n, n2 + n4 - 35, 0);
        for (int n5 = (n4 - 70) / 33 + 1, i = 0; i < n5; ++i) {
            TextUtil.drawImageRegion(graphics, GameScreen.frames[8], 0, 2, 6, 33, 0, n, n2 + 35 + i * 33, 0);
        }
        graphics.drawImage(GameScreen.frames[7], n - 3, n2 + num * n4 / n3, 0);
    }
}
