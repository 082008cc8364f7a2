import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
        implements Screen {
    private static int pageIndex;
    static int[] slotIndices = {-1, -1, -1, -1, -1};
    private int lastSelection = -1;
    private String[] descLines;
    private String[] descTexts;
    BattleScreen battleController;
    static GameScreen instance = null;
    static AppContext canvas = null;
    public static int attackMaxMan = 3;
    Image bufferImage;
    static SoundManager display = null;
    String currentText;
    static boolean paused = false;
    static double scale = 1.0D;
    static long lastTime = 0L;
    int stepCount;
    TileMap map;
    Image panelImage;
    private Image backdropImage;
    static int cursorIndex = 0;
    int cameraX;
    static String message2 = null;
    private boolean dialogOpen;
    static int counter = 0;
    int cameraX2;
    boolean busy3;
    static int bossPhase = 0;
    static Random random = new Random();
    private static int normalTick = 8;
    private static int fastTick = 9;
    static int animTick = 0;
    int posX;
    int cursorY;
    private int baseX;
    private int baseY;
    static int screenId = 0;
    static Image arrowImage3 = null;
    Image portraitImage;
    Fighter character;
    Fighter activeUnit;
    boolean busy;
    ShopPanel keyHandler;
    private CharacterScreen config;
    private Vector notices;
    static Battle activeTarget = null;

    private Animation popup;

    private int listPage;

    private int listRows;

    private int listCols;

    private int listCursor;

    private int blinkTimer;

    static int chapterNumber = 1;

    private int fadeAlpha;

    public final void renderScreen(Graphics g) {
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
                drawDialog(g);

                break;
            case 7:
            case 8:
                drawStage(g);

                return;
            case 20:
                drawBackground(g);

                this.config.draw(g, this.config.menu);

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
                getHelper().drawScene(g);
                if (BattleScreen.inSpecialMode) {
                    int segmentWidth = canvas.getWidth() - 30;

                    AppContext.font.stringWidth("一");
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
                getHelper().drawBattleUI(g);

                break;
            case 108:
                getHelper().drawSkillBar(g);

                break;
            case 103:
                getHelper().drawEndAnimation(g);

                break;
            case 18:
                getHelper().drawItemMenu(g);

                break;
            case 17:
                getHelper().drawSwapMenu(g);

                break;
            case 13:
                drawBackground(g);
                drawSkillList(g, this.activeUnit, counter);

                break;
            case 19:
                drawSkillList(g, this.character, this.cameraX2);

                break;
            case 28:
            case 27:
            case 22:
                drawGeneralList(g);

                break;
            case 38:
                drawMainMenu(g);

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
                int menuItemHeight = AppContext.font.getHeight() * 2 + 15;
                String[] displayItems = new String[itemIds.length];

                for (int i = 0; i < itemIds.length; i++) {
                    ItemCache cache = new ItemCache(this, itemIds[i], ItemCache.getWeight(itemIds[i], this));
                    displayItems[i] = ItemCache.getDisplayName(cache, itemIds[i], this);
                }

                int menuWidth = AppContext.font.stringWidth(longestItem) + 40;
                int menuHeight = AppContext.font.getHeight() * itemIds.length + 20;
                int menuX = (canvas.getWidth() - menuWidth) / 2;
                int menuY = (canvas.getHeight() - AppContext.font.getHeight() * itemIds.length - 40) / 2;

                drawMenu(g, displayItems, menuX, menuY, menuWidth, menuHeight, this.cameraX2);

                int descHeight = menuItemHeight;
                drawPanel(g, 0, canvas.getHeight() - descHeight, canvas.getWidth(), descHeight);

                if (MainMenuScreen.pageLines == null) {
                    int textWidth = canvas.getWidth() - 15;
                    String rawDesc = ItemCache.getDescription(new ItemCache(this, itemIds[this.cameraX2], ItemCache.getWeight(itemIds[this.cameraX2], this)),
                            itemIds[this.cameraX2], instance);

                    AppContext.font.stringWidth("一");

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
                TextUtil.drawImageFrame(canvas, g, arrowImage3, 4 - animOffset / 3 % 2, arrowY, 8, 14, 0);
                TextUtil.drawImageFrame(canvas, g, arrowImage3, canvas.getWidth() - 10 + animOffset / 3 % 2, arrowY, 8, 14, 1);

                break;
            }
            case 202: {
                drawFrame(g, 0, 0, canvas.getWidth(), canvas.getHeight());
                int selected = this.lastSelection;

                String statusText = null;
                int claimStatus = slotIndices[selected];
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
                AppContext.font.stringWidth("一");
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

                switch (this.lastSelection) {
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
                    AppContext.font.stringWidth("一");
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
                drawTitleScreen(g);

                return;
            case 15:
                drawSplashScreen(g);

                return;
            case 111: {
                Graphics gx;
                if (bossPhase == 1) {
                    gx = g;
                    fillTiledBackground(gx, 0, 0, canvas.getWidth(), canvas.getHeight(), -2013265920);
                }
                if (bossPhase == 3) {
                    gx = g;
                    int alpha = 16777216 * this.fadeAlpha * 10;
                    int color3 = 0xFFFFFF | alpha;
                    fillTiledBackground(gx, 0, 0, canvas.getWidth(), canvas.getHeight() + this.fadeAlpha, color3);
                    if (this.blinkTimer == 0) {
                        if (this.fadeAlpha * 10 < 245) {
                            this.fadeAlpha++;
                        } else {
                            this.blinkTimer = 1;
                        }
                    } else if (this.blinkTimer > 0 && this.blinkTimer < 20) {
                        this.blinkTimer++;
                    } else {
                        this.blinkTimer = 0;
                        this.fadeAlpha = 0;
                        bossPhase = 0;
                        popScene();
                        clearSelection(activeTarget);
                        finishTransition();
                    }
                } else if (bossPhase == 4) {
                    gx = g;
                    int alpha = 16777216 * this.fadeAlpha * 10;
                    int color3 = 0xFFFFFF | alpha;
                    fillTiledBackground(gx, 0, 0, canvas.getWidth(), canvas.getHeight() + this.fadeAlpha, color3);
                    if (this.blinkTimer == 0) {
                        if (this.fadeAlpha * 10 > 0) {
                            this.fadeAlpha--;
                        } else {
                            this.blinkTimer = 1;
                        }
                    } else if (this.blinkTimer > 0 && this.blinkTimer < 20) {
                        this.blinkTimer++;
                    } else {
                        this.blinkTimer = 0;
                        this.fadeAlpha = 0;
                        bossPhase = 0;
                        popScene();
                        clearSelection(activeTarget);
                        finishTransition();
                    }
                }
                break;
            }
            case 97:
                drawGradientBackground(g);

                break;
            case 91:
                drawTextPage(g);

                break;
            case 75:
            case 74: {
                if (this.backdropImage != null) {
                    paintScene(g);
                    fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight(), -2013265920);
                }
                ShopPanel shop = this.keyHandler;
                switch (shop.state) {
                    case 0: {
                        drawBackground(g);
                        ShopPanel.drawBackdrop(g);
                        int optionWidth = AppContext.font.stringWidth("修理装备") << 1;
                        int lineHeight = AppContext.font.getHeight();
                        String[] options = new String[3];
                        options[0] = "购买道具";
                        options[1] = "卖出物品";
                        options[2] = "退出商店";
                        int optionHeight = options.length * lineHeight + 30;
                        ShopPanel.drawOptionBox(g, options, (canvas.getWidth() - optionWidth) >> 1,
                                (canvas.getHeight() - optionHeight) >> 1, optionWidth, optionHeight, shop.selection);
                        drawCorners(g, true, true);
                        break;
                    }
                    case 1:
                    case 2:
                    case 8:
                    case 11:
                        shop.drawGoodsList(g);
                        break;
                    case 4:
                    case 5:
                        shop.drawBagList(g);
                        break;
                    case 6:
                    case 9: {
                        shop.drawBagList(g);
                        String widest = "一二三四";
                        int lineHeight = AppContext.font.getHeight();
                        int boxWidth = AppContext.font.stringWidth(widest) + 50;
                        int boxHeight = shop.options.length * lineHeight + 10;
                        int boxX = (shop.canvas.getWidth() - boxWidth) >> 1;
                        int boxY = (shop.canvas.getHeight() - boxHeight) >> 1;
                        shop.screen.drawMenu(g, shop.options, boxX, boxY, boxWidth, boxHeight, shop.selection);
                        break;
                    }
                    case 10: {
                        drawBackground(g);
                        ShopPanel.drawBackdrop(g);
                        int optionWidth = AppContext.font.stringWidth("修理装备") << 1;
                        int lineHeight = AppContext.font.getHeight();
                        String[] options = new String[3];
                        options[0] = "购买装备";
                        options[1] = "卖出物品";
                        options[2] = "退出商店";
                        int optionHeight = options.length * lineHeight + 30;
                        ShopPanel.drawOptionBox(g, options, (canvas.getWidth() - optionWidth) >> 1,
                                (canvas.getHeight() - optionHeight) >> 1, optionWidth, optionHeight, shop.selection);
                        drawCorners(g, true, true);
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            case 33:
                drawTransition(g);

                break;
            case 95:
                drawEffect(g);

                break;
            case 96:
                drawScreenWipe(g);

                break;
            case 98:
                if (activeTarget.mode == 99) {
                    drawBannerSlide(g);
                } else {
                    drawTypewriterText(g);
                }

                break;
            case 101: {
                Graphics g2 = g;
                paintScene(g2);

                int offsetX = (normalTick * TileMap.tileWidth - canvas.getWidth()) / 2;
                int offsetY = (fastTick * TileMap.tileHeight - canvas.getHeight()) / 2;

                if (this.listCols == -1 || this.listCursor == -1) {
                    int centerX = canvas.getWidth() / 2;
                    int centerY = canvas.getHeight() / 2;
                    Animation.render(this.popup, g2, centerX, centerY, this.listPage, this.listRows, false);
                } else {
                    int drawX = this.listCols - this.baseX - offsetX;
                    int drawY = this.listCursor - this.baseY - offsetY;
                    Animation.render(this.popup, g2, drawX, drawY, this.listPage, this.listRows, false);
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

        if ((this.dialogOpen) && ((this.busy) || (this.notices == null) || (this.notices.size() <= 0))) {
            drawHelpText(g);
        }

        if (AppContext.debug) {
            g.setColor(0);
            g.fillRect(0, 20, 60, 15);

            g.setColor(255, 255, 255);
            g.drawString("X:" + this.posX + " Y:" + this.cursorY, 0, 20, 0);
        }

        if (bossPhase == 1) {
            fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight(), -2013265920);
        }
        if (bossPhase == 2) {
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

        instance.drawMenu(g, lines, (boxX * chapterNumber) / 5, boxY, boxWidth, boxHeight, pageIndex);
        if (chapterNumber < 5) {
            chapterNumber++;
        }

        drawCorners(g, true, true);
    }
}
