import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    static int[] slotIndices = {-1, -1, -1, -1, -1};
    private boolean mapReady = false;
    private SceneLoader sceneLoader;
    InfoPanel infoPanel;
    static GameCanvas canvas = null;
    public static int maxAttackers = 3;
    private static int maxAllAttackers = 5;
    Image backgroundImage;
    static MusicPlayer musicPlayer = null;
    static byte musicTrack = 0;
    String currentText;
    static boolean paused = false;
    static double scale = 1.0;
    static long clock = 0L;
    int moveSpeed;
    static int[] progressCounters = new int[4];
    GameMap map;
    Image tilesetImage;
    private Image bufferImage;
    static int gold = 0;
    int place;
    static String statusMessage = null;
    private static int previousState = -1;
    private static String[] menuItems = null;
    static Vector scriptQueue = null;
    private static String scriptText = null;
    private boolean scriptRunning;
    private static String[] scriptLines = null;
    private int scriptLine;
    static int tickCount = 0;
    boolean hudVisible;
    int hudMode;
    boolean scrolling;
    private static int menuCursor = 0;
    boolean eventRunning;
    private Animation sceneAnimation;
    static Random random = new Random();
    private int bufferCols;
    private int bufferRows;
    private static int screenCols = 8;
    private static int screenRows = 9;
    private int bufferTileX;
    private int bufferTileY;
    private int mapOffsetX;
    private int mapOffsetY;
    static int frameCount = 0;
    int playerX;
    int playerY;
    static int gameState = 0;
    static Vector keyQueue;
    static String[] textLines = null;
    static Image loadingImage = null;
    Image menuImage;
    int[] colorTable;
    int[] frameTable;
    Animation cursorAnimation;
    Image iconImage;
    Fighter[] enemies;
    Fighter[] allies;
    Vector party;
    Vector trail;
    Vector effectList;
    int trailHead;
    int trailTail;
    int trailCount;
    static Vector floatingTexts = new Vector();
    RecordPanel recordPanel;
    private OptionPanel optionPanel;
    int[] variables;
    private int inputDelay;
    SceneObject[] sceneObjects;
    SceneObject[] visibleObjects;
    Vector objectQueue;
    private Vector pendingActions;
    static Dialog currentDialog = null;
    static Walker player;
    int sceneId;
    Vector reserveMembers;
    Vector activeQuests;
    Vector finishedQuests;
    Vector sceneNpcs;
    private String[] choiceLabels;
    private int choiceIndex;
    static int chapter = 1;
    static boolean confirmed = false;
    static int stage = 1;
    static boolean[] unlockedSlots = new boolean[5];
    private Marker[] markers;
    boolean autoMode;
    boolean battleMode;
    Vector followers;
    private int returnState;
    private int sceneTimer;
    public int inputSource;
    static boolean specialScene = false;
    private Vector sceneEvents;
    static int battleCount = 0;
    private boolean rememberChoice;
    boolean debugMenu;
    int savedChoice;
    int gameSpeed;

    // Rounds a pixel coordinate to the nearest tile row boundary.
    static int alignY(int value) {
        int aligned = value / GameMap.tileHeight * GameMap.tileHeight;
        int rest;
        if ((rest = value - aligned) > 0) {
            if (rest <= GameMap.tileHeight / 2) {
                return aligned;
            }
            return aligned + GameMap.tileHeight;
        }
        return value;
    }

    // Rounds a pixel coordinate to the nearest tile column boundary.
    static int alignX(int value) {
        int aligned = value / GameMap.tileWidth * GameMap.tileWidth;
        int rest;
        if ((rest = value - aligned) > 0) {
            if (rest <= GameMap.tileWidth / 2) {
                return aligned;
            }
            return aligned + GameMap.tileWidth;
        }
        return value;
    }

    private static boolean parseDebugFlag(String config) {
        int indexOf = config.indexOf("=", config.indexOf("isDebug=", 0));
        String value;
        boolean debug;
        if ((value = config.substring(indexOf + 1, config.indexOf("\r\n", indexOf))).equals("true")) {
            debug = true;
        } else {
            debug = false;
        }
        return debug;
    }

    public final void newGame() {
        setRunning(false);
        battleCount = 0;
        setStartStage(1, 1);
        refreshScreen();
        refreshScreen();
        String config;
        GameCanvas.debugMode = parseDebugFlag(config = canvas.readTextFile("/option/init.txt"));
        refreshScreen();
        autoMode = false;
        gameSpeed = 1;
        battleMode = false;
        if (GameCanvas.debugMode) {
            debugMenu = true;
        } else {
            debugMenu = false;
        }
        moveSpeed = parseMoveSpeed(config);
        for (int i = 0; i < unlockedSlots.length; i++) {
            unlockedSlots[i] = false;
        }
        unlockedSlots[0] = true;
        refreshScreen();
        inputDelay = 0;
        keyQueue.removeAllElements();
        gold = 0;
        for (int i = 0; i < progressCounters.length; i++) {
            progressCounters[i] = 0;
        }
        refreshScreen();
        stage = 1;
        chapter = 1;
        clock = 500L;
        variables = new int[192];
        player = new Walker(this, playerX, playerY, 0, (int) (moveSpeed * scale), 1, 1, 2);
        refreshScreen();
        followers.removeAllElements();
        reserveMembers.removeAllElements();
        Fighter hero;
        Fighter.setLevel(hero = new Fighter(this, 0), 1);
        Fighter.setAttributes(hero, 0, 1);
        hero.equipment[0] = new Item(this, 101, Item.initialCount(101, this));
        hero.equipment[1] = new Item(this, 500, Item.initialCount(500, this));
        if (GameCanvas.debugMode) {
            hero.equipment[5] = new Item(this, 909, Item.initialCount(909, this));
        }
        Fighter.recalculate(hero);
        registerRole(hero.roleId);
        party.addElement(hero);
        refreshScreen();
        finishedQuests.removeAllElements();
        activeQuests.removeAllElements();
        int sceneStart = config.indexOf("=", config.indexOf("@initScence=", 0));
        sceneId = Integer.parseInt(config.substring(sceneStart + 1, config.indexOf("\r\n", sceneStart)));
        int placeStart = config.indexOf("=", config.indexOf("initPlace=", 0));
        this.place = Integer.parseInt(config.substring(placeStart + 1, config.indexOf("\r\n", placeStart)));
        refreshScreen();
        int levelStart = config.indexOf("=", config.indexOf("@maxLevel=", 0));
        Fighter.maxLevel = Integer.parseInt(config.substring(levelStart + 1, config.indexOf("\r\n", levelStart)));
        int attackStart = config.indexOf("=", config.indexOf("@attackMaxMan=", 0));
        maxAttackers = Integer.parseInt(config.substring(attackStart + 1, config.indexOf("\r\n", attackStart)));
        int allAttackStart = config.indexOf("=", config.indexOf("@allAttackMaxMan=", 0));
        maxAllAttackers = Integer.parseInt(config.substring(allAttackStart + 1, config.indexOf("\r\n", allAttackStart)));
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
        enterScene(sceneId, startX, startY, direction);
        refreshScreen();
        player.x = playerX;
        player.y = playerY;
        setupHud();
        for (int i = 0; i < 10; i++) {
            addItem(new Item(this, 0, Item.initialCount(0, this)));
            addItem(new Item(this, 4, Item.initialCount(4, this)));
            addItem(new Item(this, 12, 1));
        }
        if (GameCanvas.debugMode) {
            addItem(new Item(this, 909, Item.initialCount(910, this)));
            addItem(new Item(this, 910, Item.initialCount(910, this)));
            addItem(new Item(this, 911, Item.initialCount(910, this)));
            for (byte n = 0; n < 5; n++) {
                addItem(new Item(this, 9, Item.initialCount(9, this)));
                addItem(new Item(this, 10, Item.initialCount(10, this)));
                addItem(new Item(this, 901, Item.initialCount(901, this)));
            }
            for (byte id = 0; id < 50; id++) {
                addItem(new Item(this, id, Item.initialCount(id, this)));
                addItem(new Item(this, id, Item.initialCount(id, this)));
                addItem(new Item(this, id, Item.initialCount(id, this)));
            }
            for (byte n = 0; n < 10; n++) {
                addItem(new Item(this, n + 1000, Item.initialCount(n + 1000, this)));
                addItem(new Item(this, n + 1000, Item.initialCount(n + 1000, this)));
                addItem(new Item(this, n + 1000, Item.initialCount(n + 1000, this)));
            }
            for (byte n = 0; n < 13; n++) {
                addItem(new Item(this, n * 100, Item.initialCount(n * 100, this)));
            }
            addItem(new Item(this, 1203, Item.initialCount(1203, this)));
        }
        resetTimers();
        gameState = 2;
        beginPlay();
        clock += 5000L;
    }

    private static void playSceneMusic() {
        if (musicTrack > 0) {
            MusicPlayer.play(musicTrack);
            musicPlayer.seek(0);
            return;
        }
        MusicPlayer.stop();
    }

    private void reloadSceneObjects(int scene) {
        if (sceneNpcs == null) {
            sceneNpcs = new Vector();
        } else {
            sceneNpcs.removeAllElements();
        }
        if (sceneObjects != null) {
            for (int i = 0; i < sceneObjects.length; i++) {
                sceneObjects[i] = null;
            }
        }
        sceneObjects = null;
        sceneObjects = collectObjects(sceneObjects, player, true);
        visibleObjects = null;
        objectQueue.removeAllElements();
        player.target = null;
        player.route = null;
        getSceneLoader().loadObjects(scene);
        getSceneLoader().loadEvents(scene);
        releaseLoader();
        System.gc();
    }

    private void releaseMap(boolean keep) {
        if (map != null) {
            map.release();
        }
        System.gc();
    }

    private void releaseLoader() {
        sceneLoader = null;
        System.gc();
    }

    private static void refreshScreen() {
        ((Canvas) canvas).repaint();
        ((Canvas) canvas).serviceRepaints();
    }

    private void enterScene(int newSceneId, int startX, int startY, int direction) {
        mapReady = false;
        if (newSceneId != 28 && newSceneId != 8 && newSceneId != 29 && newSceneId != 45 && newSceneId != 46
                && newSceneId != 47 && newSceneId != 48) {
            specialScene = false;
        } else {
            specialScene = true;
        }
        refreshScreen();
        if (sceneAnimation != null) {
            Animation.release(sceneAnimation);
        }
        if (effectList != null) {
            effectList.removeAllElements();
        }
        refreshScreen();
        keyQueue.removeAllElements();
        sceneAnimation = null;
        eventRunning = false;
        inputDelay = 0;
        sceneTimer = 120;
        markers = null;
        scrolling = false;
        refreshScreen();
        if (trail != null) {
            trail.removeAllElements();
        } else {
            trail = new Vector();
        }
        trailHead = 0;
        trailTail = 0;
        trailCount = 0;
        refreshScreen();
        refreshScreen();
        clearEffects();
        this.sceneId = newSceneId;
        if (scriptQueue != null) {
            scriptQueue.removeAllElements();
            scriptText = null;
            scriptQueue = null;
            scriptText = null;
            scriptLines = null;
            scriptRunning = false;
            scriptLine = 999;
        }
        refreshScreen();
        System.gc();
        if (sceneNpcs == null) {
            sceneNpcs = new Vector();
        } else {
            sceneNpcs.removeAllElements();
        }
        sceneEvents.removeAllElements();
        refreshScreen();
        player.target = null;
        player.route = null;
        if (sceneObjects != null) {
            for (int i = 0; i < sceneObjects.length; i++) {
                sceneObjects[i] = null;
            }
        }
        refreshScreen();
        sceneObjects = null;
        System.gc();
        sceneObjects = collectObjects(sceneObjects, player, true);
        refreshScreen();
        visibleObjects = null;
        objectQueue.removeAllElements();
        System.gc();
        SceneLoader loader;
        (loader = new SceneLoader(this)).loadObjects(newSceneId);
        refreshScreen();
        loader.loadEvents(newSceneId);
        refreshScreen();
        System.gc();
        System.gc();
        refreshScreen();
        releaseMap(false);
        String mapPath = "/maps/" + newSceneId + ".map";
        try {
            map.load(mapPath);
            int visibleCols = ((Displayable) canvas).getWidth() / GameMap.tileWidth;
            if (((Displayable) canvas).getWidth() % GameMap.tileWidth > 0) {
                visibleCols++;
            }
            int visibleRows = ((Displayable) canvas).getHeight() / GameMap.tileHeight;
            if (((Displayable) canvas).getHeight() % GameMap.tileHeight > 0) {
                visibleRows++;
            }
            if (visibleCols > map.columns - 2) {
                screenCols = map.columns - 2;
                bufferCols = map.columns;
            } else {
                screenCols = visibleCols;
                bufferCols = screenCols + 2;
            }
            if (visibleRows > map.rows - 2) {
                screenRows = map.rows - 2;
                bufferRows = map.rows;
            } else {
                screenRows = visibleRows;
                bufferRows = screenRows + 2;
            }
            bufferCols = screenCols + 1;
            bufferRows = screenRows + 1;
            bufferImage = Image.createImage(GameMap.tileWidth * bufferCols, GameMap.tileHeight * bufferRows);
            // -99 places the player in the middle of the map
            if (startX == -99) {
                playerX = map.columns * GameMap.tileWidth / 2 + GameMap.tileWidth;
                if (map.columns % 2 != 0) {
                    playerX += GameMap.tileWidth / 2;
                }
            } else {
                playerX = startX;
            }
            if (startY == -99) {
                playerY = map.rows * GameMap.tileHeight / 2;
                if (map.rows % 2 != 0) {
                    playerY += GameMap.tileHeight / 2;
                }
            } else {
                playerY = startY;
            }
            prepareTiles();
            bufferTileX = playerX / GameMap.tileWidth - bufferCols / 2;
            bufferTileY = playerY / GameMap.tileHeight - bufferRows / 2;
            if (bufferCols < map.columns) {
                if (bufferTileX <= 0) {
                    bufferTileX = 1;
                } else if (bufferTileX > map.columns - bufferCols - 1) {
                    bufferTileX = map.columns - bufferCols - 1;
                }
            } else if (bufferTileX < 0) {
                bufferTileX = 0;
            } else if (bufferTileX > map.columns - bufferCols) {
                bufferTileX = map.columns - bufferCols;
            }
            if (bufferRows < map.rows) {
                if (bufferTileY <= 0) {
                    bufferTileY = 1;
                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaa");
                } else if (bufferTileY > map.rows - bufferRows - 1) {
                    bufferTileY = map.rows - bufferRows - 1;
                    System.out.println("inininininini");
                }
            } else if (bufferTileY < 0) {
                bufferTileY = 0;
            } else if (bufferTileY > map.rows - bufferRows) {
                bufferTileY = map.rows - bufferRows;
            }
            System.out.println("realMapMaxX:" + visibleCols);
            System.out.println("realMapMaxY:" + visibleRows);
            System.out.println("mapInScreenX:" + screenCols);
            System.out.println("bufferMaxX:" + bufferCols);
            System.out.println("bufferMaxY:" + bufferRows);
            System.out.println("currentMapBufferX:" + bufferTileX);
            System.out.println("currentMapBufferY:" + bufferTileY);
            renderBuffer();
            int viewLeft = playerX - screenCols * GameMap.tileWidth / 2;
            int viewTop = playerY - screenRows * GameMap.tileHeight / 2;
            if (viewLeft <= GameMap.tileWidth) {
                if (bufferTileX == 0) {
                    mapOffsetX = ((Displayable) canvas).getWidth() - map.columns * GameMap.tileWidth >> 1;
                } else {
                    mapOffsetX = -1 * (screenCols * GameMap.tileWidth - ((Displayable) canvas).getWidth()) / 2;
                }
            } else if (viewLeft >= map.columns * GameMap.tileWidth - screenCols * GameMap.tileWidth - GameMap.tileWidth) {
                mapOffsetX = -1 * (bufferCols * GameMap.tileWidth - ((Displayable) canvas).getWidth()
                        - (screenCols * GameMap.tileWidth - ((Displayable) canvas).getWidth()) / 2);
            } else {
                mapOffsetX = -1 * (bufferCols * GameMap.tileWidth - ((Displayable) canvas).getWidth() >> 1);
                if (bufferCols % 2 != 0) {
                    mapOffsetX += GameMap.tileWidth / 2;
                }
            }
            if (viewTop <= GameMap.tileHeight) {
                if (bufferTileY == 0) {
                    mapOffsetY = ((Displayable) canvas).getHeight() - map.rows * GameMap.tileHeight >> 1;
                } else {
                    mapOffsetY = -1 * (screenRows * GameMap.tileHeight - ((Displayable) canvas).getHeight()) / 2;
                }
            } else if (viewTop >= map.rows * GameMap.tileHeight - screenRows * GameMap.tileHeight - GameMap.tileHeight) {
                mapOffsetY = -1 * (bufferRows * GameMap.tileHeight - ((Displayable) canvas).getHeight()
                        - (screenRows * GameMap.tileHeight - ((Displayable) canvas).getHeight()) / 2);
            } else {
                mapOffsetY = -1 * (bufferRows * GameMap.tileHeight - ((Displayable) canvas).getHeight() >> 1);
                if (bufferRows % 2 != 0) {
                    mapOffsetY += GameMap.tileHeight / 2;
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        System.out.println("mapX:" + mapOffsetX);
        System.out.println("mapY:" + mapOffsetY);
        refreshScreen();
        releaseLoader();
        System.gc();
        floatingTexts.removeAllElements();
        System.gc();
        refreshScreen();
        player.direction = direction;
        Walker.updateFrame(player);
        refreshScreen();
        playSceneMusic();
        refreshScreen();
        if (startX != -1 && startY != -1) {
            // step off a blocked start tile once
            if (checkCollision(1, (int) (moveSpeed * scale), playerX, playerY, player) != 0) {
                stepPlayer((int) (moveSpeed * scale));
                checkCollision(1, (int) (moveSpeed * scale), playerX, playerY, player);
            }
        }
        refreshScreen();
        player.path.removeAllElements();
        int size = followers.size();
        for (int i = 0; i < size; i++) {
            Walker follower;
            (follower = (Walker) followers.elementAt(i)).path.removeAllElements();
            follower.x = playerX;
            follower.y = playerY;
            follower.direction = player.direction;
            Walker.updateFrame(follower);
        }
        refreshScreen();
    }

    public final void queueKey(int key) {
        inputSource = 1;
        int[] entry;
        (entry = new int[2])[0] = key;
        entry[1] = 0;
        if (key == 55 && keyQueue.size() > 0) {
            return;
        }
        keyQueue.addElement(entry);
    }

    private void handleChoiceKey(int key) {
        switch (key) {
            case -7:
                {
                    if (currentDialog == null) {
                        exitMenu();
                        break;
                    }
                    if (rememberChoice) {
                        savedChoice = choiceIndex;
                    }
                    Vector actions = ((ChoiceDialog) currentDialog).script.actionsFor(((ChoiceDialog) currentDialog).choices[choiceIndex]);
                    closeDialog(currentDialog);
                    finishDialog();
                    pendingActions = actions;
                    runPendingActions();
                    break;
                }
            case -6:
            case -5:
            case 53:
                if (currentDialog != null) {
                    if (rememberChoice) {
                        savedChoice = choiceIndex;
                    }
                    Vector actions = ((ChoiceDialog) currentDialog).script.actionsFor(((ChoiceDialog) currentDialog).choices[choiceIndex]);
                    closeDialog(currentDialog);
                    finishDialog();
                    pendingActions = actions;
                    runPendingActions();
                }
                break;
            case -2:
            case 56:
                choiceIndex++;
                if (choiceIndex >= choiceLabels.length) {
                    choiceIndex = 0;
                }
                break;
            case -1:
            case 50:
                choiceIndex--;
                if (choiceIndex < 0) {
                    choiceIndex = choiceLabels.length - 1;
                }
                break;
            default:
                break;
        }
        onKey(key);
    }

    private void handleMenuKey(int key) {
        if (!menuReady()) {
            return;
        }
        switch (key) {
            case -7:
                gameState = previousState;
                if (returnState != -1) {
                    gameState = returnState;
                    returnState = -1;
                    return;
                }
                break;
            case -6:
            case -5:
            case 53:
                gameState = previousState;
                confirmed = true;
                switch (previousState) {
                    case 13:
                        handleItemKey(key);
                        onKey(key);
                        return;
                    case 16:
                        getInfoPanel().handleKey(key);
                        return;
                    case 20:
                        optionPanel.handleKey(key);
                        return;
                    case 21:
                    case 99:
                        handleShopKey(key);
                        return;
                    case 23:
                        handleSkillKey(key);
                        return;
                    case 29:
                    case 30:
                        handleEquipKey(key);
                        return;
                    case 74:
                    case 75:
                        recordPanel.handleKey(key);
                        return;
                    case 84:
                        if (returnState != -1) {
                            gameState = returnState;
                            returnState = -1;
                        }
                        onKey(key);
                        return;
                    case 113:
                        handleStatusKey(key);
                        onKey(key);
                        return;
                    case 203:
                        handleSystemKey(key);
                        return;
                    default:
                        return;
                }
            case -2:
            case 56:
                if (menuItems != null && ++menuCursor > menuItems.length - 1) {
                    menuCursor = 0;
                    return;
                }
                break;
            case -1:
            case 50:
                if (menuItems != null && --menuCursor < 0) {
                    menuCursor = menuItems.length - 1;
                }
                break;
            default:
                return;
        }
    }

    final int indexOfScene(Fighter player, boolean enemySide) {
        int found = -1;
        if (enemySide) {
            for (int idx = 0; idx < enemies.length; idx++) {
                if (enemies[idx] == player) {
                    return idx;
                }
            }
            return found;
        }
        for (int idx = 0; idx < allies.length; idx++) {
            if (allies[idx] == player) {
                found = idx;
                break;
            }
        }
        return found;
    }
}
