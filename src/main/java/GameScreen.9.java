import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    private static int pageIndex;
    private String[] itemNames;
    static int[] slotIndices = {-1, -1, -1, -1, -1};
    private static String[] helpTexts;
    private int lastSelection = -1;
    private String[] descLines;
    private String[] descTexts;
    private static String[] resourceNames;
    private boolean exitPending = false;
    private int lastKeyCode;
    BattleController battleController;
    static AppContext canvas = null;
    public static int defaultLevel = 3;
    Image backgroundImage;
    static SharedState sharedState = null;
    static byte stateFlag = 0;
    String titleText;
    static boolean paused = false;
    static double scale = 1.0;
    static long lastTime = 0L;
    int baseSize;
    TileMap tileMap;
    Image iconImage;
    static int chapterNumber = 0;
    int scrollY;
    private boolean dirty2;
    private static int frameCounter = 0;
    /** 消息队列 */
    private static Vector messageQueue = null;
    static String message2 = null;
    private static boolean dialogOpen = false;
    private static String[] labelsB = null;
    static Vector entityList = null;
    private static String pendingText = null;
    private boolean dialogOpen2;
    private static String[] dialogLines2 = null;
    private int cameraX;
    private static int animStep = 0;
    static int counter = 0;
    boolean showHud;
    int cameraX2;
    boolean inTown;
    boolean locked;
    static int bossPhase = 0;
    static Random random = new Random();
    static int animTick = 0;
    int posX;
    int posY;
    private int targetX;
    private int targetY;
    private int barHeight;
    static int screenId = 0;
    static Vector actionQueue;
    String label;
    static String[] textLines = null;
    static Image arrowImage = null;
    static Image arrowImage2 = null;
    static Image[] frames = null;
    static Image cornerImage = null;
    static Image titleImage = null;
    Image arrowImage3;
    boolean animating;
    int[] values;
    int offsetX;
    int offsetY;
    Image overlayImage;
    Fighter activeUnit;
    Vector allUnits;
    boolean busy;
    static Vector history = new Vector();
    KeyHandler keyHandler;
    private CharacterScreen config;
    String[] actionLabels;
    private Fighter equippedItem;
    private int actionCount;
    private Vector pendingItems;
    private Vector notices;
    static GameEvent activeTarget = null;
    private int dragSpeed;
    static Actor2 hero;
    private int shakeTimer;
    private static int hitCount = 0;
    private Item infoBox;
    Animation effectAnim;
    private int effectFrame;
    private Animation popup;
    private Animation bannerAnim;
    private int blinkTimer;
    boolean inBattle;
    private Vector eventQueue;
    GameEvent eventHandler;
    private boolean inputLocked;
    static int menuPage = 1;
    private static int lastStage = 1;
    boolean debugEnabled;
    int gridX;
    private Image[] headIcons;
    private boolean actionPending;
    boolean hasPending;
    private static Image levelIcon;

    public final void update() {
        if (exitPending) {
            exitPending = false;
            canvas.nextMode = 1;
            switch (lastKeyCode) {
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
        if ((size = actionQueue.size()) > 0) {
            // 移除已处理的按键 (index 1 == 1)
            for (int i = 0; i < size; i++) {
                if (((int[]) actionQueue.elementAt(i))[1] == 1) {
                    actionQueue.removeElementAt(i);
                    i--;
                    size--;
                }
            }
            if (size > 0) {
                int key = ((int[]) actionQueue.elementAt(size - 1))[0];
                System.out.println(new StringBuffer(String.valueOf(screenId)).append("$$").append(history).toString());
                if (!inputLocked) {
                    switch (screenId) {
                        case 2: {
                            Actor2 actor = hero;
                            switch (key) {
                                case -6:
                                    if (!debugEnabled) {
                                        addText("目前左键功能尚未开启");
                                        afterKey(key);
                                        break;
                                    }
                                    initMenu();
                                    afterKey(key);
                                    actionQueue.removeAllElements();
                                    break;
                                case -5:
                                case 53:
                                    // 确认键
                                    if (pendingItems != null) {
                                        clearDialogs();
                                        afterKey(key);
                                        break;
                                    }
                                    if (infoBox != null) {
                                        showInfo(infoBox);
                                        afterKey(key);
                                    }
                                    break;
                                case -4:
                                case 54: {
                                    // *************  向右 *************
                                    actionPending = false;
                                    actionCount++;
                                    actor.direction = 1;
                                    Actor2.resetActor(actor);
                                    Actor2.refreshActor(actor);
                                    int moveResult;
                                    if ((moveResult = tryMove(1, (int) (baseSize * scale), actor.x, actor.y, actor)) != 99) {
                                        if (moveResult != 0) {
                                            FrameInfo frame = Animation.frameInfo(getAnimation(actor), actor.actionId, actor.frameIndex);
                                            if (tryMove(1, (int) (baseSize * scale), actor.x,
                                                    (actor.y + frame.y) / TileMap.tileHeight * TileMap.tileHeight - frame.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                moveUp((int) (baseSize * scale));
                                                actor.x += oldX - posX;
                                                actor.y -= oldY - posY;
                                            } else if (tryMove(1, (int) (baseSize * scale), actor.x,
                                                    (actor.y + frame.y + frame.height) / TileMap.tileHeight * TileMap.tileHeight - frame.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                moveDown((int) (baseSize * scale));
                                                actor.x += oldX - posX;
                                                actor.y += posY - oldY;
                                            }
                                        } else {
                                            int oldX = posX;
                                            int oldY = posY;
                                            moveRight((int) (baseSize * scale));
                                            actor.x += posX - oldX;
                                            actor.y += posY - oldY;
                                            if (!inTown) {
                                                updateCamera();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case -3:
                                case 52: {
                                    // *************  向左 *************
                                    actionPending = false;
                                    actionCount++;
                                    actor.direction = -1;
                                    Actor2.resetActor(actor);
                                    Actor2.refreshActor(actor);
                                    int moveResult;
                                    if ((moveResult = tryMove(-1, (int) (baseSize * scale), actor.x, actor.y, actor)) != 99) {
                                        if (moveResult != 0) {
                                            FrameInfo frame = Animation.frameInfo(getAnimation(actor), actor.actionId, actor.frameIndex);
                                            if (tryMove(-1, (int) (baseSize * scale), actor.x,
                                                    (actor.y + frame.y) / TileMap.tileHeight * TileMap.tileHeight - frame.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                moveUp((int) (baseSize * scale));
                                                actor.x += oldX - posX;
                                                actor.y -= oldY - posY;
                                            } else if (tryMove(-1, (int) (baseSize * scale), actor.x,
                                                    (actor.y + frame.y + frame.height) / TileMap.tileHeight * TileMap.tileHeight - frame.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                moveDown((int) (baseSize * scale));
                                                actor.x += oldX - posX;
                                                actor.y += posY - oldY;
                                            }
                                        } else {
                                            int oldX = posX;
                                            int oldY = posY;
                                            moveLeft((int) (baseSize * scale));
                                            actor.x -= oldX - posX;
                                            actor.y += posY - oldY;
                                            if (!inTown) {
                                                updateCamera();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case -2:
                                case 56: {
                                    // ***************  向下 ***************
                                    actionPending = false;
                                    actionCount++;
                                    actor.direction = 2;
                                    Actor2.resetActor(actor);
                                    Actor2.refreshActor(actor);
                                    int moveResult;
                                    if ((moveResult = tryMove(2, (int) (baseSize * scale), actor.x, actor.y, actor)) != 99) {
                                        if (moveResult != 0) {
                                            FrameInfo frame = Animation.frameInfo(getAnimation(actor), actor.actionId, actor.frameIndex);
                                            if (tryMove(2, (int) (baseSize * scale), (actor.x + frame.x) / TileMap.tileWidth * TileMap.tileWidth - frame.x,
                                                    actor.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                moveLeft((int) (baseSize * scale));
                                                actor.x -= oldX - posX;
                                                actor.y += posY - oldY;
                                            } else if (tryMove(2, (int) (baseSize * scale),
                                                    (actor.x + frame.x + frame.width) / TileMap.tileWidth * TileMap.tileWidth - frame.x, actor.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                moveRight((int) (baseSize * scale));
                                                actor.x += posX - oldX;
                                                actor.y += posY - oldY;
                                            }
                                        } else {
                                            int oldX = posX;
                                            int oldY = posY;
                                            moveDown((int) (baseSize * scale));
                                            actor.x += oldX - posX;
                                            actor.y += posY - oldY;
                                            if (!inTown) {
                                                updateCamera();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case -1:
                                case 50: {
                                    // ***************  向上 ***************
                                    actionPending = false;
                                    actionCount++;
                                    actor.direction = 0;
                                    Actor2.resetActor(actor);
                                    Actor2.refreshActor(actor);
                                    int moveResult;
                                    if ((moveResult = tryMove(0, (int) (baseSize * scale), actor.x, actor.y, actor)) != 99) {
                                        if (moveResult != 0) {
                                            FrameInfo frame = Animation.frameInfo(getAnimation(actor), actor.actionId, actor.frameIndex);
                                            if (tryMove(0, (int) (baseSize * scale), (actor.x + frame.x) / TileMap.tileWidth * TileMap.tileWidth - frame.x,
                                                    actor.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                moveLeft((int) (baseSize * scale));
                                                actor.x -= oldX - posX;
                                                actor.y += posY - oldY;
                                            } else if (tryMove(0, (int) (baseSize * scale),
                                                    (actor.x + frame.x + frame.width) / TileMap.tileWidth * TileMap.tileWidth - frame.x, actor.y, actor) == 0) {
                                                int oldX = posX;
                                                int oldY = posY;
                                                moveRight((int) (baseSize * scale));
                                                actor.x += posX - oldX;
                                                actor.y += posY - oldY;
                                            }
                                        } else {
                                            int oldX = posX;
                                            int oldY = posY;
                                            moveUp((int) (baseSize * scale));
                                            actor.x += oldX - posX;
                                            actor.y -= oldY - posY;
                                            if (!inTown) {
                                                updateCamera();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case 48:
                                    resetBossState();
                                    afterKey(key);
                                    break;
                                case 55:
                                    if (hasPending && allUnits.size() >= 2) {
                                        gridX++;
                                        if (gridX >= allUnits.size()) {
                                            gridX = 1;
                                        }
                                        refreshSelection();
                                        afterKey(key);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 3:
                            handleAction(key);
                            afterKey(key);
                            break;
                        case 7:
                            switch (key) {
                                case -7:
                                case -6:
                                case -5:
                                case 53:
                                    // 跳过当前消息
                                    message2 = null;
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        case 8:
                            handleMessageKey(key);
                            afterKey(key);
                            break;
                        case 12:
                            handleMenuKey(key);
                            afterKey(key);
                            break;
                        case 13:
                            handleSelectKey(key);
                            afterKey(key);
                            break;
                        case 15:
                            actionQueue.removeAllElements();
                            break;
                        case 16:
                            getHelper().handleKey(key);
                            afterKey(key);
                            break;
                        case 17:
                            getHelper().handleItemKey(key);
                            afterKey(key);
                            break;
                        case 18:
                            getHelper().handleSwapKey(key);
                            afterKey(key);
                            break;
                        case 19:
                            getHelper().handleSkillKey(key);
                            afterKey(key);
                            break;
                        case 20:
                            config.onKey(key);
                            afterKey(key);
                            break;
                        case 21:
                        case 99:
                            handleSceneKey(key);
                            afterKey(key);
                            break;
                        case 22: {
                            int unitCount = allUnits.size();
                            switch (key) {
                                case -7:
                                    popScene();
                                    cameraX2 = 0;
                                    headIcons = null;
                                    break;
                                case -6:
                                case -5:
                                case 53: {
                                    String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                    history.addElement(entry);
                                    counter = 0;
                                    animStep = 0;
                                    Fighter unit = (Fighter) allUnits.elementAt(cameraX2);
                                    Vector vecActions = new Vector();
                                    if (equippedItem == unit) {
                                        vecActions.addElement("取消选中");
                                    } else if (unit.templateIndex != 0) {
                                        if (equippedItem == null) {
                                            vecActions.addElement("选中");
                                        } else {
                                            vecActions.addElement("选中换位");
                                        }
                                    }
                                    vecActions.addElement("状态属性");
                                    actionLabels = new String[vecActions.size()];
                                    vecActions.copyInto(actionLabels);
                                    screenId = 23;
                                    lastStage = 1;
                                    break;
                                }
                                case -4:
                                case -2:
                                case 54:
                                case 56:
                                    if (unitCount > 0) {
                                        hitCount = 0;
                                        cameraX2++;
                                        if (cameraX2 >= unitCount) {
                                            cameraX2 = 0;
                                        }
                                    }
                                    break;
                                case -3:
                                case -1:
                                case 50:
                                case 52:
                                    if (unitCount > 0) {
                                        hitCount = 0;
                                        cameraX2--;
                                        if (cameraX2 < 0) {
                                            cameraX2 = unitCount - 1;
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
                            handleUnitMenuKey(key);
                            afterKey(key);
                            break;
                        case 27:
                        case 28: {
                            int unitCount = allUnits.size();
                            switch (key) {
                                case -7:
                                    resetSelection();
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    if (unitCount > 0) {
                                        if (screenId == 27) {
                                            String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                            history.addElement(entry);
                                            activeUnit = (Fighter) allUnits.elementAt(cameraX2);
                                            ItemCache item = keyHandler.selectedItem;
                                            Vector labels = new Vector();
                                            actionLabels = null;
                                            animStep = 0;
                                            Fighter unit = activeUnit;
                                            if (unit != null && item != null
                                                    && unit.visible && item.mapY > 0 && ItemCache.isUnlockable(item.mapX, this)
                                                    && !(ItemCache.isGroupFlagged(item.mapX, this)
                                                            && Fighter.getCostById(unit.templateIndex) != -1
                                                            && Fighter.getCostById(unit.templateIndex) != ItemCache.getGroupIndex(item.mapX, this))) {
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
                                            activeUnit = (Fighter) allUnits.elementAt(cameraX2);
                                            ItemCache item = keyHandler.selectedItem;
                                            Vector labels = new Vector();
                                            actionLabels = null;
                                            animStep = 0;
                                            if (ItemCache.isUnbreakable(item.mapX, this)) {
                                                labels.addElement("锻造装备");
                                            } else if (activeUnit != null && item != null && ItemCache.isStackable(item.mapX, this)) {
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
                                case 56:
                                    if (unitCount > 0) {
                                        cameraX2++;
                                        if (cameraX2 >= unitCount) {
                                            cameraX2 = 0;
                                        }
                                    }
                                    break;
                                case -1:
                                case 50:
                                    if (unitCount > 0) {
                                        cameraX2--;
                                        if (cameraX2 < 0) {
                                            cameraX2 = unitCount - 1;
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
                            handleEquipKey(key);
                            afterKey(key);
                            break;
                        case 38:
                            switch (key) {
                                case -7:
                                    popScene();
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    switch (counter) {
                                        case 0: {
                                            String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                            history.addElement(entry);
                                            screenId = 39;
                                            animStep = 0;
                                            menuPage = 1;
                                            lastStage = 1;
                                            break;
                                        }
                                        case 1: {
                                            String entry = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
                                            history.addElement(entry);
                                            screenId = 105;
                                            animStep = 0;
                                            menuPage = 1;
                                            lastStage = 1;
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
                                case 56:
                                    if (++counter > 2) {
                                        counter = 0;
                                    }
                                    break;
                                case -1:
                                case 50:
                                    if (--counter < 0) {
                                        counter = 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        case 39:
                        case 105:
                            handleBattleKey(key);
                            afterKey(key);
                            break;
                        case 41:
                            switch (key) {
                                case -7:
                                case -6:
                                case -5:
                                case 53:
                                    popScene();
                                    break;
                                case -4:
                                case 54:
                                    if (++CharacterScreen.selectedIndex >= CharacterScreen.entries.length) {
                                        CharacterScreen.selectedIndex = 0;
                                    }
                                    break;
                                case -3:
                                case 52:
                                    if (--CharacterScreen.selectedIndex < 0) {
                                        CharacterScreen.selectedIndex = CharacterScreen.entries.length - 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            afterKey(key);
                            break;
                        case 74:
                        case 75:
                            keyHandler.onKey(key);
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
                            getHelper().handleCursorKey(key);
                            afterKey(key);
                            break;
                        case 91:
                            afterKey(key);
                            break;
                        case 98:
                            handleMapKey(key);
                            break;
                        case 108:
                            getHelper().handleListKey(key);
                            afterKey(key);
                            break;
                        case 113:
                            handleStatusKey(key);
                            afterKey(key);
                            break;
                        case 200: {
                            int length = ((Object[]) null).length;
                            switch (key) {
                                case -7:
                                    resourceNames = null;
                                    levelIcon = null;
                                    System.gc();
                                    popScene();
                                    break;
                                case -6:
                                case -5:
                                case 53: {
                                    int selection = pageIndex;
                                    break;
                                }
                                case -2:
                                case 56:
                                    if (++pageIndex >= length) {
                                        pageIndex = 0;
                                    }
                                    break;
                                case -1:
                                case 50:
                                    if (--pageIndex < 0) {
                                        pageIndex = length - 1;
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
                                    pageIndex = 0;
                                    itemNames = null;
                                    helpTexts = null;
                                    popScene();
                                    break;
                                case -6:
                                case -5:
                                case 53: {
                                    lastSelection = pageIndex;
                                    String entry = new StringBuffer().append(screenId).append("@0").toString();
                                    history.addElement(entry);
                                    StringBuffer buffer = new StringBuffer("\u611f\u8c22\u60a8\u5bf9\u672c\u6e38\u620f\u7684\u652f\u6301\uff0c\u5728\u6b64\u5c06\u60a8\uff0c\u6d88\u8d39\u8fbe");
                                    String text = buffer.append((String) null)
                                            .append("\u5143\uff0c\u8d60\u9001\uff1a").toString();
                                    descTexts = new String[]{"\u589e\u52a04000\u91d1\u94b1n\u6d17\u9ad3\u6563*1n3\u7ea7\u529b\u7389n3\u7ea7\u9632\u7389n3\u7ea7\u9b54\u7389n3\u7ea7\u6c14\u7389n3\u7ea7\u51c6\u7389\u5404\u4e00\u4e2an\u5168\u5458\u589e\u52a010\u5c5e\u6027\u70b9n\u79d8\u7c4d\uff1a\u3010\u7f57\u5929\u7f51\u3011n\u3010\u91d1\u521a\u5492\u3011",
                                            "\u589e\u52a010000\u91d1\u94b1n\u6d17\u9ad3\u6563*2n3\u7ea7\u529b\u7389n3\u7ea7\u9632\u7389n3\u7ea7\u9b54\u7389n3\u7ea7\u6c14\u7389n3\u7ea7\u51c6\u7389\u5404\u4e8c\u4e2an\u5168\u5458\u589e\u52a020\u5c5e\u6027\u70b9n\u79d8\u7c4d\uff1a\u3010\u8475\u82b1\u5b9d\u5178\u3011n\u3010\u601c\u82b1\u5b9d\u9274\u3011",
                                            "\u589e\u52a020000\u91d1\u94b1n\u6d17\u9ad3\u6563*4n3\u7ea7\u529b\u7389n3\u7ea7\u9632\u7389n3\u7ea7\u9b54\u7389n3\u7ea7\u6c14\u7389n3\u7ea7\u51c6\u7389\u5404\u4e09\u4e2an\u5168\u5458\u589e\u52a040\u5c5e\u6027\u70b9n\u79d8\u7c4d\uff1a\u3010\u7384\u5929\u5b9d\u5f55\u3011n\u3010\u4e03\u6740\u5fc3\u7ecf\u3011",
                                            "\u589e\u52a040000\u91d1\u94b1n\u6d17\u9ad3\u6563*8n3\u7ea7\u529b\u7389n3\u7ea7\u9632\u7389n3\u7ea7\u9b54\u7389n3\u7ea7\u6c14\u7389n3\u7ea7\u51c6\u7389\u5404\u4e94\u4e2an\u5168\u5458\u589e\u52a080\u5c5e\u6027\u70b9n\u79d8\u7c4d\uff1a\u3010\u6613\u7b4b\u7ecf\u3011n\u3010\u4e5d\u9634\u771f\u7ecf\u3011"};
                                    int lineWidth = canvas.getWidth() - 40;
                                    AppContext.font.stringWidth("一");
                                    descLines = TextUtil.wrapColoredText(text, lineWidth);
                                    screenId = 202;
                                    break;
                                }
                                case -2:
                                case 56:
                                    if (++pageIndex >= length) {
                                        pageIndex = 0;
                                    }
                                    break;
                                case -1:
                                case 50:
                                    if (--pageIndex < 0) {
                                        pageIndex = length - 1;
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
                                    lastSelection = -1;
                                    descLines = null;
                                    descTexts = null;
                                    MainMenuScreen.scrollOffset = 0;
                                    popScene();
                                    break;
                                case -6:
                                case -5:
                                case 53: {
                                    int selection = lastSelection;
                                    break;
                                }
                                case -2:
                                case 56:
                                    MainMenuScreen.scrollOffset++;
                                    break;
                                case -1:
                                case 50:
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
                            handleDetailKey(key);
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
                if (popup != null) {
                    updateLayout();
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
                updateFrame();
                break;
            case 3:
                updateHud();
                updateSprites();
                break;
            case 5:
            case 6:
                switch (screenId) {
                    case 5:
                        barHeight++;
                        if (barHeight >= 20) {
                            barHeight = 20;
                            clearSelection(activeTarget);
                            resetView();
                            return;
                        }
                        break;
                    case 6:
                        barHeight--;
                        if (barHeight < 0) {
                            barHeight = 0;
                            dirty2 = false;
                            clearSelection(activeTarget);
                            resetView();
                        }
                        break;
                    default:
                        return;
                }
                return;
            case 7:
                if (message2 == null) {
                    if (messageQueue != null && messageQueue.size() > 0) {
                        message2 = (String) messageQueue.elementAt(0);
                        setFadeColor(0, 0, 200);
                        messageQueue.removeElementAt(0);
                        labelsB = null;
                        return;
                    }
                    messageQueue = null;
                    message2 = null;
                    labelsB = null;
                    if (!dialogOpen) {
                        if (activeTarget != null) {
                            actionQueue.removeAllElements();
                            clearSelection(activeTarget);
                            resetView();
                            return;
                        }
                        actionQueue.removeAllElements();
                        popScene();
                        return;
                    }
                    actionQueue.removeAllElements();
                    popScene();
                    return;
                }
                if (isMessageDone()) {
                    if (++frameCounter >= 50) {
                        message2 = null;
                        frameCounter = 0;
                        return;
                    }
                } else {
                    stepFade(30);
                }
                return;
            case 8:
                updateMessageBox();
                return;
            case 9: {
                // 镜头移向目标位置
                int speed = dragSpeed;
                if (posX == targetX && posY == targetY) {
                    if (activeTarget != null) {
                        clearSelection(activeTarget);
                        popScene();
                        resetView();
                        break;
                    }
                    popScene();
                    resetView();
                    break;
                }
                if (Math.abs(targetX - posX) < speed && targetX - posX != 0) {
                    if (posX < targetX) {
                        moveRight(Math.abs(targetX - posX));
                    } else {
                        moveLeft(Math.abs(targetX - posX));
                    }
                }
                if (Math.abs(targetY - posY) < speed && targetY - posY != 0) {
                    if (posY < targetY) {
                        moveDown(Math.abs(targetY - posY));
                    } else {
                        moveUp(Math.abs(targetY - posY));
                    }
                }
                if (posX < targetX) {
                    moveRight(speed);
                } else if (posX > targetX) {
                    moveLeft(speed);
                }
                if (posY < targetY) {
                    moveDown(speed);
                    break;
                }
                if (posY > targetY) {
                    moveUp(speed);
                }
                break;
            }
            case 10:
                shakeTimer--;
                if (shakeTimer < 0) {
                    if (activeTarget != null) {
                        clearSelection(activeTarget);
                        resetView();
                        break;
                    }
                    popScene();
                }
                break;
            case 11:
                if (++hitCount > 5) {
                    screenId = 0;
                }
                return;
            case 12:
                if (!isMessageDone()) {
                    stepFade(30);
                }
                return;
            case 16:
                getHelper().updateBattle();
                break;
            case 20:
                config.update();
                break;
            case 31:
            case 32: {
                boolean revive = false;
                if (screenId == 32) {
                    revive = true;
                }
                if (screenId == 31) {
                    pendingText = null;
                    entityList = null;
                    dialogLines2 = null;
                }
                if (revive && !checkLeader(true)) {
                    Fighter leader = (Fighter) allUnits.elementAt(0);
                    leader.visible = true;
                    leader.hp = leader.maxHp / 10;
                }
                stepTimers();
                break;
            }
            case 33:
                switch (blinkTimer) {
                    case 0:
                        if (hitCount <= 20) {
                            hitCount++;
                            break;
                        }
                        hitCount = 0;
                        blinkTimer = 1;
                        break;
                    case 1:
                        if ((hitCount += 10) > canvas.getWidth() / 2) {
                            initBattle();
                            blinkTimer = 2;
                            hitCount = 0;
                        }
                        break;
                    case 2:
                        if (++hitCount > 4) {
                            hitCount = 0;
                            blinkTimer = 3;
                            Animation.dispose(bannerAnim);
                            bannerAnim = null;
                        }
                        break;
                    case 3:
                        if ((hitCount += 10) >= canvas.getHeight() / 2) {
                            hitCount = 0;
                            blinkTimer = 0;
                            screenId = 16;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 88:
                if (eventHandler != null) {
                    battleController.updateMessage(eventHandler);
                }
                if (inBattle) {
                    return;
                }
                break;
            case 91:
                advanceText();
                return;
            case 95:
                if (animTick / 3 % 2 == 0) {
                    effectFrame++;
                    if (effectFrame > Animation.getFrameCount(effectAnim, 0)) {
                        if (effectAnim != null) {
                            Animation.dispose(effectAnim);
                        }
                        effectAnim = null;
                        if (activeTarget != null) {
                            clearSelection(activeTarget);
                            resetView();
                            break;
                        }
                        popScene();
                    }
                }
                break;
            case 96:
                updateTimer();
                break;
            case 97:
                updateEnding();
                break;
            case 101:
                updateSprites();
                updateLayout();
                break;
            case 103:
                getHelper().updateEndAnimation();
                break;
            case 108:
                getHelper().updateMenu();
                break;
            default:
                break;
        }
        recordMove();
        if (busy || notices == null || notices.size() <= 0) {
            if (pendingText != null || entityList != null) {
                if (pendingText == null) {
                    if (entityList.size() > 0) {
                        pendingText = (String) entityList.elementAt(0);
                        cameraX = 999;
                        entityList.removeElementAt(0);
                        return;
                    }
                    entityList = null;
                    pendingText = null;
                    dialogLines2 = null;
                    dialogOpen2 = false;
                    cameraX = 999;
                    return;
                }
                if (cameraX != 999 && cameraX >= 25) {
                    pendingText = null;
                    dialogLines2 = null;
                    cameraX = 999;
                    return;
                }
                if (cameraX < 0) {
                    cameraX += 2;
                    return;
                }
                cameraX++;
            }
        }
    }
}
