import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    static int[] slotIndices = { -1, -1, -1, -1, -1 };

    BattleScreen battleController;

    static GameScreen instance = null;

    static AppContext canvas = null;

    public static int attackMaxMan = 3;

    Image backImage;

    static Controller controller = null;

    String label;

    static boolean paused = false;

    static double scale = 1.0;

    static long lastTime = 0L;

    int baseSize;

    TileMap map;

    Image backgroundImage;

    private Image selectionImage;

    private static Image bigCursorImage = null;

    static int cursorIndex = 0;

    int posX;

    private static int frameCounter = 0;

    private static Vector messageQueue = null;

    static String message2 = null;

    private static int cachedSlot1 = -1;
    private static int cachedSlot2 = -1;
    private static int cachedSlot3 = -1;

    private static boolean dialogOpen = false;

    private static String[] labelsB = null;

    static Vector entityList = null;

    private boolean dialogOpen2;

    static int phase = 0;

    int bufferX;

    boolean animating;

    static int globalCounter = 0;

    static Random random = new Random();

    private int bufferTilesX;
    private int bufferTilesY;
    private int tileOffsetX;
    private int tileOffsetY;

    static int animTick = 0;

    int cameraX2;

    private int cacheDirtyX;
    private int cacheDirtyY;

    private int cursorX;
    private int cursorY2;

    static int screenId = 0;

    String message;

    private int hpBarLength;
    private int charIndex;

    static String[] dialogLines = null;

    private static int lineIndex = 0;

    private int charTimer;

    Actor activeSprite;

    private Image imageBt;

    static Image arrowImage2 = null;

    static Image[] frames = null;

    Image cursorImage2;

    boolean ready;

    int[] leftWidths;
    int[] leftCooldowns;

    int gridX;

    static ItemInfo[] animDefs = null;

    Fighter activeUnit;

    Vector eventLog;

    static Vector history = new Vector<>();

    Actor[] groups;

    private Vector pendingItems;

    static Battle activeTarget = null;

    private int dragSpeed;

    static Actor2 hero;

    int currentGroup;

    static Vector[] inventorySlots = new Vector[0];

    private boolean autoAdvance;

    Vector followers;

    private boolean pausedFlag;

    Battle eventHandler;

    boolean busy2;

    static int chapterNumber = 1;

    private static int lastStage = 1;

    int gridW;

    private static Image[] buttonFrames;

    static boolean waitForFade() {
        if (!isFadeComplete()) {
            stepFade(30);
            return false;
        } else {
            return true;
        }
    }

    private void enterScene(final int cameraX2, final int cameraY2, final Battle activeTarget) {
        if (activeTarget == null) {
            history.addElement(screenId + "@0");
            dragSpeed = (int) (this.baseSize * scale);
        } else {
            history.addElement(screenId + "@0");
            GameScreen.activeTarget = activeTarget;
            dragSpeed = ((CameraEvent) activeTarget).speed;
            if (dragSpeed == 0) {
                dragSpeed = (int) (this.baseSize * scale);
            }
        }
        if (activeTarget != null && ((CameraEvent) activeTarget).onHero) {
            this.cursorX = hero.posX;
            this.cursorY2 = hero.posY;
        } else {
            this.cursorX = cameraX2;
            this.cursorY2 = cameraY2;
        }
        screenId = 9;
    }

    final void addText(String s) {
        if (s == null || s.equals("")) {
            return;
        }
        if (entityList == null) {
            entityList = new Vector<>();
        }
        entityList.addElement(s);
        this.dialogOpen2 = true;
    }

    static void showMessage(String str, Battle from) {
        queueMessage(str, null);
        dialogOpen = true;
    }

    static void queueMessage(String str, Battle from) {
        if (from != null) {
            activeTarget = from;
        }
        dialogOpen = false;
        message2 = null;
        setFadeColor(0, 0, 200);
        if (messageQueue == null) {
            messageQueue = new Vector<>();
            labelsB = null;
            if (from == null && screenId != 7) {
                history.addElement(screenId + "@0");
            }
            frameCounter = 0;
        }
        messageQueue.addElement(str);
        screenId = 7;
        chapterNumber = 1;
        lastStage = 1;
    }

    // The second component always starts at 0.
    private static void setFadeColor(final int r, final int g, final int b) {
        cachedSlot1 = r;
        cachedSlot2 = 0;
        cachedSlot3 = b;
    }

    private static boolean isFadeComplete() {
        if (cachedSlot1 == 255 && cachedSlot2 == 255 && cachedSlot3 == 255) {
            return true;
        }
        return false;
    }

    private static void stepFade(final int speed) {
        cachedSlot1 += 30;
        if (cachedSlot1 > 255) {
            cachedSlot1 = 255;
        }
        cachedSlot2 += 30;
        if (cachedSlot2 > 255) {
            cachedSlot2 = 255;
        }
        cachedSlot3 += 30;
        if (cachedSlot3 > 255) {
            cachedSlot3 = 255;
        }
    }

    static void advanceMessage() {
        if (message2 == null) {
            if (messageQueue == null || messageQueue.size() <= 0) {
                messageQueue = null;
                message2 = null;
                labelsB = null;
                popScene();
            } else {
                message2 = (String) messageQueue.elementAt(0);
                setFadeColor(0, 0, 200);
                messageQueue.removeElementAt(0);
                labelsB = null;
            }
        } else if (isFadeComplete()) {
            frameCounter++;
            if (frameCounter >= 25) {
                message2 = null;
                frameCounter = 0;
            }
        } else {
            stepFade(30);
        }
    }

    private void updateSprites() {
        if (groups == null) {
            return;
        }
        int groupCount = groups.length;
        if (groupCount > 0) {
            for (int i = 0; i < groupCount; i++) {
                Actor2 actor = (Actor2) groups[i];
                if (actor.group < 3 || screenId == 2) {
                    Actor2 actor2 = actor;
                    Actor2.updateAnimation(actor);
                    if (actor2.animationId >= 0) {
                        actor2.animationTick++;
                        if (actor2.animationTick > 3 && actor2.animationTick > 1000) {
                            actor2.animationTick = 4;
                        }
                    }
                    switch (actor2.state) {
                    case 1:
                        if (screenId == 3 || screenId == 12) {
                            break;
                        }
                        actor2.wanderTick++;
                        if (actor2.wanderTick == 1000) {
                            actor2.wanderTick = 0;
                        }
                        if (actor2.wanderTick / actor2.wanderPeriod % 2 == 0) {
                            Actor2.stand(actor2);
                        } else {
                            // Turn back at the start of each walking period.
                            if (actor2.wanderTick % actor2.wanderPeriod == 0) {
                                if (actor2.direction == -1) {
                                    actor2.direction = 1;
                                } else if (actor2.direction == 1) {
                                    actor2.direction = -1;
                                } else if (actor2.direction == 0) {
                                    actor2.direction = 2;
                                } else if (actor2.direction == 2) {
                                    actor2.direction = 0;
                                }
                            }
                            Actor2.startWalking(actor2);
                            Actor2.step(actor2, 1);
                        }
                        break;
                    case 2:
                    case 3: {
                        Actor2 roleSprite = actor2;
                        if (actor2.posX == roleSprite.targetX && roleSprite.posY == roleSprite.targetY) {
                            if (roleSprite.path != null && roleSprite.path.size() > 0) {
                                String route = (String) roleSprite.path.elementAt(0);
                                roleSprite.path.removeElementAt(0);
                                int idx = route.indexOf("&");
                                String sr = route.substring(0, idx);
                                String sc = route.substring(idx + 1, route.length());
                                Actor2.moveTo(roleSprite, Integer.parseInt(sr) * TileMap.tileWidth,
                                        Integer.parseInt(sc) * TileMap.tileHeight);
                            } else {
                                roleSprite.moving = false;
                                Actor2.stand(roleSprite);
                                popScene();
                                if (roleSprite.state == 3) {
                                    roleSprite.state = roleSprite.previousState;
                                    GameScreen self = roleSprite.screen;
                                    clearSelection(roleSprite.pendingEvent);
                                    roleSprite.pendingEvent = null;
                                    roleSprite.scripted = false;
                                    if (!roleSprite.keepFrame) {
                                        roleSprite.frame = 0;
                                    }
                                    roleSprite.keepFrame = false;
                                    roleSprite.screen.recordEvent(roleSprite.typeId, roleSprite.posX, roleSprite.posY,
                                            roleSprite.screen.currentGroup);
                                    roleSprite.screen.refreshView();
                                } else {
                                    roleSprite.state = roleSprite.previousState;
                                }
                            }
                        } else {
                            if (roleSprite.posX < roleSprite.targetX) {
                                roleSprite.direction = 1;
                            } else if (roleSprite.posX > roleSprite.targetX) {
                                roleSprite.direction = -1;
                            } else if (roleSprite.posY < roleSprite.targetY) {
                                roleSprite.direction = 2;
                            } else if (roleSprite.posY > roleSprite.targetY) {
                                roleSprite.direction = 0;
                            }
                            Actor2.step(roleSprite, roleSprite.speed);
                            if (Math.abs(roleSprite.targetX - roleSprite.posX) < roleSprite.speed) {
                                roleSprite.posX = roleSprite.targetX;
                            }
                            if (Math.abs(roleSprite.targetY - roleSprite.posY) < roleSprite.speed) {
                                roleSprite.posY = roleSprite.targetY;
                            }
                        }
                        break;
                    }
                    case 4: {
                        Actor2 roleSprite = actor2;
                        if (actor2.waitTicks > 0) {
                            roleSprite.waitTicks--;
                        } else {
                            roleSprite.state = roleSprite.previousState;
                            popScene();
                            if (roleSprite.pendingEvent != null) {
                                GameScreen self = roleSprite.screen;
                                clearSelection(roleSprite.pendingEvent);
                                roleSprite.pendingEvent = null;
                                roleSprite.screen.refreshView();
                            }
                        }
                        break;
                    }
                    case 10:
                    case 12:
                        if (animTick % 2 == 0) {
                            actor2.effectTick++;
                            Animation oAni = actor2.screen.getAnimation();
                            if (actor2.effectTick > Animation.getFrameCount(oAni, 0)) {
                                Actor2.finishEffect(actor2);
                            }
                        }
                        break;
                    case 11:
                        if (animTick % 5 == 0) {
                            switch (actor2.direction) {
                            case -1:
                                actor2.direction = 0;
                                Actor2.stand(actor2);
                                break;
                            case 0:
                                actor2.direction = 1;
                                Actor2.stand(actor2);
                                break;
                            case 1:
                                actor2.direction = 2;
                                Actor2.stand(actor2);
                                break;
                            case 2:
                                actor2.direction = -1;
                                Actor2.stand(actor2);
                                break;
                            default:
                                break;
                            }
                        }
                        break;
                    case 13:
                        actor2.effectTick++;
                        if (actor2.effectTick > 10) {
                            Actor2.finishEffect(actor2);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    static void clearSelection(Battle battle) {
        if (battle != null) {
            battle.active = false;
            if (battle == activeTarget) {
                activeTarget = null;
            }
        }
    }

    final void updateText() {
        if (hpBarLength < 5) {
            hpBarLength += 3;
            return;
        } else {
            hpBarLength = 5;
        }
        if (dialogLines == null || dialogLines.length <= 0) {
            if (activeTarget != null) {
                clearSelection(activeTarget);
                refreshView();
            }
            if (activeSprite != null) {
                Actor2.setDialogState((Actor2) activeSprite, -1);
            }
            autoAdvance = false;
            busy2 = false;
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
                        if (eventHandler != null) {
                            battleController.advanceMessage();
                            return;
                        }
                        if (activeTarget != null) {
                            popScene();
                            clearSelection(activeTarget);
                            activeSprite = null;
                            refreshView();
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
        String isRepeat = null;
        int idx1 = lastStr.indexOf("@", 0);
        String newScreenId = lastStr.substring(0, idx1);
        isRepeat = lastStr.substring(idx1, lastStr.length());
        if (!isRepeat.equals("1")) {
            screenId = Integer.parseInt(newScreenId);
        }
    }

    private void buildTileCache() {
        if (selectionImage == null) {
            selectionImage = Image.createImage(TileMap.tileWidth * bufferTilesX, TileMap.tileHeight * bufferTilesY);
        }
        Graphics g = selectionImage.getGraphics();
        for (int x = 0; x < bufferTilesX; x++) {
            for (int y = 0; y < bufferTilesY; y++) {
                if (x + tileOffsetX >= map.columns || y + tileOffsetY >= map.rows) {
                    break;
                }
                map.drawTile(g, x * TileMap.tileWidth, y * TileMap.tileHeight, x + tileOffsetX, y + tileOffsetY);
            }
        }
        cacheDirtyX = 0;
        cacheDirtyY = 0;
    }

    private void buildTileCacheWithOverlay() {
        if (selectionImage == null) {
            selectionImage = Image.createImage(TileMap.tileWidth * bufferTilesX, TileMap.tileHeight * bufferTilesY);
        }
        Graphics g = selectionImage.getGraphics();
        for (int x = 0; x < bufferTilesX; x++) {
            for (int y = 0; y < bufferTilesY; y++) {
                if (x + tileOffsetX >= map.columns || y + tileOffsetY >= map.rows) {
                    break;
                }
                map.drawTile(g, x * TileMap.tileWidth, y * TileMap.tileHeight, x + tileOffsetX, y + tileOffsetY);
            }
        }
        paintEntities(g);
        for (int x = 0; x < bufferTilesX; x++) {
            for (int y = 0; y < bufferTilesY; y++) {
                if (x + tileOffsetX >= map.columns || y + tileOffsetY >= map.rows) {
                    break;
                }
                map.drawOverlayTile(g, x * TileMap.tileWidth, y * TileMap.tileHeight, x + tileOffsetX, y + tileOffsetY);
            }
        }
        cacheDirtyX = 0;
        cacheDirtyY = 0;
    }

    private void openDialog(String sText, Actor actor, boolean option) {
        imageBt = null;
        activeSprite = actor;
        ItemInfo itemInfo = animDefs[indexOfType(actor.typeId)];
        Image portrait;
        if (itemInfo != null && itemInfo.portraitPath != null && !itemInfo.portraitPath.equals("")) {
            imageBt = TextUtil.loadImage(imageBt, itemInfo.portraitPath);
            portrait = imageBt;
        } else {
            portrait = null;
        }
        imageBt = portrait;
        hpBarLength = -10;

        if (sText != null && sText.indexOf("\u968f\u673a\u5bf9\u767d") != -1) {
            final int r = TextUtil.randomInt(random, 5);
            switch (r) {
            case 0:
                sText = "\u8ba9\u6211\u6765\u770b\u770b\u4f60\u5230\u5e95\u591a\u5389\u5bb3\uff01";
                break;
            case 1:
                sText = "\u4f60\u60f3\u4ece\u6211\u8fd9\u91cc\u8fc7\u5417\uff1f\u90a3\u662f\u5728\u505a\u68a6";
                break;
            case 2:
                sText = "\u9047\u5230\u6211\u7b97\u4f60\u5012\u9709\uff01";
                break;
            case 3:
                sText = "\u6211\u4eca\u5929\u5fc3\u60c5\u4e0d\u597d\uff0c\u627e\u4eba\u6253\u67b6\uff01";
                break;
            case 4:
                sText = "\u8981\u60f3\u8fc7\u6b64\u8def\uff0c\u7559\u4e0b\u4e70\u8def\u8d22\uff01";
                break;
            default:
                break;
            }
        }

        if (activeSprite != null) {
            Actor2.setDialogState((Actor2) actor, 3);
        }
        message = sText;
        charTimer = 0;
        charIndex = 0;
        dialogLines = null;
        int dlgMaxWidth = ((Displayable) canvas).getWidth() - 14;
        if (dialogLines == null) {
            String currentLine = message;
            // Wrap into blocks of up to three lines.
            int x = dlgMaxWidth * 3 - AppContext.font.stringWidth("\u4e00");
            AppContext.font.stringWidth("\u4e00");
            dialogLines = TextUtil.wrapColoredText(currentLine, x);
            lineIndex = 0;
            charIndex = 0;
            message = null;
        }
        screenId = 3;
    }

    static void drawFrame(Graphics graphics, int posX, int posY, int w, int h) {
        int tmp = graphics.getColor();
        int total;
        graphics.drawImage(frames[0], posX, posY, 0);

        total = (w - 52) / 18 + 1;
        for (byte i = 0; i < total; i++) {
            graphics.drawImage(frames[2], posX + 26 + i * 18, posY, 0);
        }
        total = (h - 34) / 14;
        for (byte i = 0; i < total; i++) {
            graphics.drawImage(frames[1], posX, posY + 21 + i * 14, 0);
            TextUtil.drawImageRegion(graphics, frames[1], 0, 0, 5, 14, 3, posX + w - 5, posY + 21 + i * 14, 0);
        }
        if (h > 34) {
            TextUtil.drawImageRegion(graphics, frames[1], 0, 0, 5, (h - 34) % 14, 0, posX, posY + 21 + total * 14, 0);
            TextUtil.drawImageRegion(graphics, frames[1], 0, 0, 5, (h - 34) % 14, 3, posX + w - 5, posY + 21 + total * 14, 0);
        }
        total = (w - 28) / 14;
        for (byte i = 0; i < total; i++) {
            TextUtil.drawImageRegion(graphics, frames[1], 0, 0, 5, 14, 6, posX + 14 + i * 14, posY + h - 5, 0);
        }
        if (w > 28) {
            TextUtil.drawImageRegion(graphics, frames[1], 0, 0, 5, (w - 28) % 14, 6, posX + 14 + total * 14, posY + h - 5, 0);
        }

        graphics.drawImage(frames[3], posX, posY + h - 13, 0);
        TextUtil.drawImageRegion(graphics, frames[3], 0, 0, 14, 13, 2, posX + w - 14, posY + h - 13, 0);
        TextUtil.drawImageRegion(graphics, frames[0], 0, 0, 26, 21, 2, posX + w - 26, posY, 0);

        graphics.setColor(7223117);
        graphics.fillRect(posX + 5, posY + 21, w - 10, h - 26);
        if (w > 80 && h > 111) {
            graphics.drawImage(frames[9], posX + 5, posY + 21, 0);
            TextUtil.drawImageRegion(graphics, frames[9], 0, 0, 35, 40, 2, posX + w - 5 - 35, posY + 21, 0);
            TextUtil.drawImageRegion(graphics, frames[9], 0, 0, 35, 40, 1, posX + 5, posY + h - 5 - 40, 0);
            TextUtil.drawImageRegion(graphics, frames[9], 0, 0, 35, 40, 3, posX + w - 5 - 35, posY + h - 5 - 40, 0);
        } else if (w > 80 && h > 66) {
            graphics.drawImage(frames[9], posX + 5, posY + 21, 0);
            TextUtil.drawImageRegion(graphics, frames[9], 0, 0, 35, 40, 2, posX + w - 5 - 35, posY + 21, 0);
        }
        graphics.setColor(tmp);
    }

    static void drawClickableDialog(Graphics g, int x, int y, int w, int h) {
        int tmp = g.getColor();
        g.setColor(7223117);
        g.fillRect(x, y, w, h);
        Image tmpImg = buttonFrames[1];
        int total = (w - 24) / 12 + 1;
        if (w > 24) {
            for (byte i = 0; i < total; i++) {
                TextUtil.drawImageRegion(g, tmpImg, 0, 0, 12, 12, 3, x + 12 + i * 12, y + h - 12, 0);
                g.drawImage(tmpImg, x + 12 + i * 12, y, 0);
            }
        }

        total = (h - 24) / 12 + 1;
        if (h > 24) {
            for (byte i = 0; i < total; i++) {

                TextUtil.drawImageRegion(g, tmpImg, 0, 0, 12, 12, 6, x, y + i * 12 + 12, 0);

                TextUtil.drawImageRegion(g, tmpImg, 0, 0, 12, 12, 5, x + w - 12, y + 12 + i * 12, 0);
            }
        }

        tmpImg = buttonFrames[0];
        TextUtil.drawImageRegion(g, tmpImg, 0, 0, 12, 12, 6, x, y + h - 12, 0);
        TextUtil.drawImageRegion(g, tmpImg, 0, 0, 12, 12, 3, x + w - 12, y + h - 12, 0);
        TextUtil.drawImageRegion(g, tmpImg, 0, 0, 12, 12, 0, x, y, 0);
        TextUtil.drawImageRegion(g, tmpImg, 0, 0, 12, 12, 5, x + w - 12, y, 0);
        g.setColor(tmp);
    }

    static void loadImages() {
        bigCursorImage = TextUtil.loadImage(bigCursorImage, "/button.png");
        arrowImage2 = TextUtil.loadImage(arrowImage2, "/finger.png");

        frames = new Image[10];
        for (byte i = 0; i < frames.length; i++) {
            frames[i] = TextUtil.loadImage(frames[i], "/ui/ui" + i + ".png");
        }
    }

    private void finishTask(ResetEvent task) {
        ((Actor) null).attachedObject = null;
        clearSelection((Battle) task);
        refreshView();
    }

    private void finishUse(Battle task) {
        Actor2 actor = (Actor2) ((Dialog) task).subject;
        actor.direction = ((Dialog) task).first;
        Actor2.stand(actor);
        clearSelection(task);
        refreshView();
    }

    private static void pushObjectAction(Battle task) {
        Actor2 obj = (Actor2) ((Dialog) task).subject;
        int action = ((Dialog) task).first;
        if (obj.state != 4) {
            obj.previousState = obj.state;
        }
        obj.waitTicks = action;
        obj.state = 4;
        if (task != null) {
            obj.pendingEvent = task;
        }
        history.addElement(screenId + "@0");
        screenId = 86;
    }

    private void finishVariant(Battle task) {
        addText(((TextEvent) task).text);
        clearSelection(task);
        refreshView();
    }

    private void grantSlot(Dialog task) {
        int auxType = 0;
        if (gridW == 0) {
            auxType = task.first;
        } else if (gridW == 1) {
            auxType = task.second;
        } else if (gridW == 2) {
            auxType = task.third;
        }
        Vector itemList = findEntry(auxType);

        clearSelection(task);
        pendingItems = itemList;
        layoutDialogText();

    }

    private void grantItem(Dialog task) {
        int auxType = task.first;
        addItem(new ItemCache(this, auxType, ItemCache.getWeight(auxType, this)));
        clearSelection(task);
        TextEvent ev = null;
        queueMessage((ev = new TextEvent(7, "\u5f97\u5230 " + ItemCache.getDisplayName(null, auxType, this) + " !", null)).text, ev);
    }

    private void moveObject(Dialog task) {
        int curAction = task.first;
        int cellX = task.second;
        int cellY = task.third;
        Actor2 curObject = ((Actor2) task.subject);
        curObject.direction = curAction;
        Actor2.stand(curObject);
        curObject.posX = cellX;
        curObject.posY = cellY;
        if (curObject == hero) {
            hero.trail.removeAllElements();
            final int size = followers.size();
            for (int i = 0; i < size; i++) {
                Actor2 follower = (Actor2) followers.elementAt(i);
                follower.trail.removeAllElements();
                follower.direction = curAction;
                Actor2.stand(follower);
                follower.posX = cellX;
                follower.posY = cellY;
            }
        }
        recordEvent(curObject.typeId, cellX, cellY, this.currentGroup);
        clearSelection(task);
        refreshView();
    }

    // Entries have the form "&type&group,x,y"; types 1, 3, 5 and 6 are not recorded.
    final void recordEvent(int task, int status, int saveData, int level) {
        if (task != 1 && task != 3 && task != 5 && task != 6) {
            String data = "&" + task + "&" + level + "," + status + "," + saveData;
            for (int i = 0; i < eventLog.size(); i++) {
                final String str = (String) eventLog.elementAt(i);
                int idx = str.indexOf("&" + task + "&" + level + ",");
                if (idx != -1) {
                    eventLog.removeElementAt(i);
                    if (status != -1 || saveData != -1) {
                        eventLog.addElement(data);
                    }
                    return;
                }
            }
            eventLog.addElement(data);
        }
    }

    private void removeItem(Dialog task) {
        int auxType = task.first;
        int groupIndex = ItemCache.getGroupIndex(auxType, this);
        Vector itemList = inventorySlots[groupIndex];
        removeByIndex(itemList, auxType);
        clearSelection(task);
        TextEvent ev = null;
        queueMessage((ev = new TextEvent(5, "\u5931\u53bb " + ItemCache.getDisplayName(null, auxType, this) + " !", null)).text, ev);
    }

    private void removeItemAll(Dialog task) {
        int auxType = task.first;
        int groupIndex = ItemCache.getGroupIndex(auxType, this);
        Vector itemList = inventorySlots[groupIndex];
        int id = task.first;
        for (int i = 0; itemList != null && i < itemList.size(); i++) {
            final ItemCache item = (ItemCache) itemList.elementAt(i);
            if (item.id == id) {
                itemList.removeElementAt(i);
                i = -1;
            }
        }
        clearSelection(task);
        TextEvent ev = null;
        queueMessage((ev = new TextEvent(5, "\u5931\u53bb " + ItemCache.getDisplayName(null, auxType, this) + " !", null)).text, ev);
    }

    private static void removeByIndex(Vector itemList, int id) {
        if (itemList == null) {
            return;
        }
        int removeIdx = -1;
        for (int j = 0; j < itemList.size(); j++) {
            final ItemCache curItem = ((ItemCache) itemList.elementAt(j));
            int itemId = curItem.id;
            if (itemId == id) {
                removeIdx = j;
                break;
            }
        }
        if (removeIdx != -1) {
            itemList.removeElementAt(removeIdx);
        }
    }

}
