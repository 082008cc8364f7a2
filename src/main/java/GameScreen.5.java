import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    static int[] markedSlots = {-1, -1, -1, -1, -1};
    TileMap map;
    static AppContext canvas = null;
    public static int settingLevel = 3;
    String message;
    static boolean pending = false;
    static double scale = 1.0;
    static long lastTime = 0L;
    int subState;
    SceneObject sceneObject;
    Image picture;
    private Image cursorImage2;
    static int tick = 0;
    int stepIndex;
    static String pendingText = null;
    private static int animStep = 0;
    static int counter = 0;
    int cameraX2;
    private int drawMode;
    static Random random = new Random();
    private int gap;
    private int mapOriginY;
    static int animTick = 0;
    static int screenId = 0;
    static Image arrowImage = null;
    static Image arrowImage2 = null;
    static Image arrowImage3 = null;
    static Image levelIcon = null;
    Image titleImage;
    String[] labels;
    Vector allUnits;
    static Vector screenStack = new Vector();
    private CharacterScreen characterScreen;
    private String[] dialogLines3;
    String[] actionLabels;
    private int cameraY;
    private static int hitCount = 0;
    private static int wipeEffect = 0;
    Vector itemsList;
    static Vector[] inventories = new Vector[0];
    Animation effect;
    private int effectFrame;
    private int screenHeight;
    private String[] listEntries;
    private int listOffset;
    private Animation highlightAnim;
    private Animation bannerAnim;
    private int bannerStep;
    private Particle[] bannerParticles;
    public int barOffset;
    private int switchPhase;
    static int chapterNumber = 1;
    private boolean invertColors;
    private int fadeAlpha2;
    Image[] skillBookImages;
    private Image[] headIcons;
    private static Image snapshot;

    // Counts the fighter's occupied skill slots (first entry -1 means empty).
    static int countSkills(Fighter fighter) {
        int count = 0;
        for (int i = 0; i < fighter.skillSlots.length; i++) {
            if (fighter.skillSlots[i][0] != -1) {
                count++;
            }
        }
        return count;
    }

    final void openCharacterScreen(Fighter fighter) {
        headIcons = null;
        if (characterScreen == null) {
            characterScreen = new CharacterScreen(this);
        }
        characterScreen.fighter = fighter;
        CharacterScreen.values[5] = Fighter.templates[fighter.templateIndex].values[5];
        // remember the current screen so it can be restored on close
        String s = new StringBuffer(String.valueOf(screenId)).append("@0").toString();
        screenStack.addElement(s);
        screenId = 20;
        skillBookImages = new Image[2];
        for (byte b = 0; b < 2; b++) {
            skillBookImages[b] = TextUtil.loadImage(skillBookImages[b],
                    new StringBuffer("/ui/jinengshu").append(b).append(".png").toString());
        }
        characterScreen.page = 0;
        characterScreen.skillList = Fighter.loadSkills(fighter.templateIndex, this);
    }

    final void closeCharacterScreen() {
        skillBookImages = null;
        snapshot = null;
        System.gc();
        characterScreen.release();
        characterScreen = null;
        popScreen();
    }

    private void drawDialog(Graphics graphics) {
        if (screenId == 21) {
            drawBackground(graphics);
        }
        int width = AppContext.font.stringWidth(dialogLines3[0]) + 80;
        int height = AppContext.font.getHeight();
        int boxHeight = height * dialogLines3.length + 10;
        int x = ((Displayable) canvas).getWidth() - width >> 1;
        int y = ((Displayable) canvas).getHeight() - boxHeight >> 1;
        drawMenu(graphics, dialogLines3, x * chapterNumber / 5, y, width, boxHeight, cameraX2);
        if (chapterNumber < 5) {
            chapterNumber++;
        }
        ShopPanel.drawFrame(graphics);
        drawCorners(graphics, true, true);
    }

    private void drawGeneralList(Graphics graphics) {
        if (headIcons == null) {
            headIcons = new Image[6];
            for (byte b = 0; b < 6; b++) {
                headIcons[b] = TextUtil.loadImage(headIcons[b],
                        new StringBuffer("/ui/head").append(b).append(".png").toString());
            }
        }
        int color = graphics.getColor();
        drawFrame(graphics, 0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
        int size;
        if ((size = allUnits.size()) > 0) {
            int visibleCount = ((Displayable) canvas).getHeight() / 82;
            int first;
            int last;
            if (cameraX2 < visibleCount) {
                first = 0;
                last = visibleCount < size ? visibleCount : size;
            } else {
                first = cameraX2 - (visibleCount - 1);
                last = first + visibleCount < size ? first + visibleCount : size;
            }
            int rowBottom = 82 + ((Displayable) canvas).getHeight() % 82 / 2;
            for (int i = first; i < last; i++) {
                if (cameraX2 == i) {
                    graphics.setColor(9064774);
                    graphics.fillRect(10, rowBottom - 82, ((Displayable) canvas).getWidth() - 20, 82);
                }
                int left = (((Displayable) canvas).getWidth() - 180) / 2;
                Fighter fighter = (Fighter) allUnits.elementAt(i);
                graphics.drawImage(headIcons[fighter.templateIndex], left,
                        rowBottom - headIcons[fighter.templateIndex].getHeight() - 5, 0);
                TextUtil.drawImageRegion(graphics, headIcons[5], 0, 18, 114, 13, 0, left + 67, rowBottom - 5 - 32, 0);
                TextUtil.drawImageRegion(graphics, headIcons[5], 0, 18, 114, 13, 0, left + 50, rowBottom - 5 - 15, 0);
                TextUtil.drawImageRegion(graphics, headIcons[5], 0, 0, fighter.hp * 114 / fighter.maxHp, 9, 0,
                        left + 67, rowBottom - 5 - 32 + 2, 0);
                TextUtil.drawImageRegion(graphics, headIcons[5], 0, 9, fighter.energy * 114 / fighter.energyPrev, 9, 0,
                        left + 50, rowBottom - 5 - 15 + 2, 0);
                drawRatioText(graphics, fighter.hp, fighter.maxHp, left + 67, rowBottom - 5 - 32 + 3, 118);
                drawRatioText(graphics, fighter.energy, fighter.energyPrev, left + 50, rowBottom - 5 - 15 + 3, 118);
                int nameX = left + 70;
                int textX = nameX + drawTextWidth(graphics, Fighter.getTemplateName(fighter.templateIndex), nameX,
                        rowBottom - 5 - 35 - 12);
                textX += 5;
                int iconX = textX + drawTextWidth(graphics, "\u7b49\u7ea7", textX, rowBottom - 5 - 35 - 12);
                TextUtil.drawImageFrame(canvas, graphics, levelIcon, iconX, rowBottom - 5 - 35 - 12, 6, 9, 15);
                iconX += 11;
                drawSmallNumber(graphics, fighter.turn, iconX, rowBottom - 5 - 35 - 12 + 2);
                rowBottom += 82;
            }
            if (first > 0) {
                TextUtil.drawImageFrame(canvas, graphics, arrowImage, ((Displayable) canvas).getWidth() - 14 >> 1,
                        4 - (animTick / 6 % 2 << 1), 14, 8, 0);
            }
            if (last < size) {
                TextUtil.drawImageFrame(canvas, graphics, arrowImage, ((Displayable) canvas).getWidth() - 14 >> 1,
                        ((Displayable) canvas).getHeight() - 8 - (animTick / 6 % 2 << 1), 14, 8, 1);
            }
        } else {
            String s = "\u65e0\u6218\u58eb";
            drawOutlinedText(graphics, s, ((Displayable) canvas).getWidth() - AppContext.font.stringWidth(s) >> 1,
                    ((Displayable) canvas).getHeight() / 2, 16506512, 3809841);
        }
        drawCorners(graphics, true, true);
        graphics.setColor(color);
    }

    final boolean equipItem(Fighter fighter, Equipment item) {
        if (!Equipment.canEquip(item.id, this)) {
            return false;
        }
        int category = Equipment.categoryOf(item.id, this);
        int slot = Fighter.slotIndexFor(fighter, category);
        Equipment previous = fighter.equipment[slot];
        fighter.equipment[slot] = item;
        Fighter.recalcStats(fighter);
        Vector inventory = inventories[category];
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
        drawMenu(graphics, actionLabels, ((Displayable) canvas).getWidth() - width >> 1,
                ((Displayable) canvas).getHeight() - boxHeight >> 1, width, boxHeight, animStep);
        drawCorners(graphics, true, true);
    }

    private void drawScreenSwitch(Graphics graphics) {
        int color = graphics.getColor();
        switch (switchPhase) {
            case 0: {
                // flicker between the scene, white and black
                int flash;
                if ((flash = TextUtil.randomInt(random, 3)) == 0) {
                    if (drawMode == 2) {
                        paintScene(graphics);
                    }
                    break;
                }
                if (flash == 1) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                    break;
                }
                if (flash == 2) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                }
                break;
            }
            case 1:
                if (drawMode == 2) {
                    paintScene(graphics);
                }
                graphics.setColor(0);
                drawBorders(graphics);
                if (hitCount >= ((Displayable) canvas).getWidth() / 2) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("\u88c5\u8f7d\u4e2d...",
                            ((Displayable) canvas).getWidth() - AppContext.font.stringWidth("\u88c5\u8f7d\u4e2d...") - 5,
                            ((Displayable) canvas).getHeight() - AppContext.font.getHeight() - 5, 0);
                }
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                Animation.drawAnimation(bannerAnim, graphics, 120, ((Displayable) canvas).getHeight() / 2 - 10, 0,
                        hitCount, false);
                break;
            case 3:
                graphics.drawImage(titleImage, (((Displayable) canvas).getWidth() - titleImage.getWidth()) / 2, 0, 0);
                drawPanel(graphics, 0, titleImage.getHeight(), ((Displayable) canvas).getWidth(),
                        ((Displayable) canvas).getHeight() - titleImage.getHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight() / 2 - hitCount);
                graphics.fillRect(0, ((Displayable) canvas).getHeight() / 2 + hitCount, ((Displayable) canvas).getWidth(),
                        ((Displayable) canvas).getHeight() / 2 - hitCount);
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
            exp = fighter.levelUpExp * percent / 100 + level + 1;
        }
        return exp;
    }

    private void drawMainMenu(Graphics graphics) {
        drawBackground(graphics);
        String[] array;
        (array = new String[3])[0] = "\u4e3b\u7ebf\u4efb\u52a1";
        array[1] = "\u5267\u60c5\u4efb\u52a1";
        array[2] = "\u53d6\u6d88";
        int width = AppContext.font.stringWidth("\u5267\u60c5\u4efb\u52a1") << 1;
        int height = AppContext.font.getHeight();
        int boxHeight = array.length * height + 10;
        drawMenu(graphics, array, ((Displayable) canvas).getWidth() - width >> 1,
                ((Displayable) canvas).getHeight() - boxHeight >> 1, width, boxHeight, counter);
        drawCorners(graphics, true, true);
    }

    private void drawTaskList(Graphics graphics) {
        int color = graphics.getColor();
        drawBackground(graphics);
        graphics.setColor(255, 255, 255);
        int height = AppContext.font.getHeight();
        int headerHeight = height + 6;
        drawPanel(graphics, 0, 0, ((Displayable) canvas).getWidth(), headerHeight);
        String s = "\u4e3b\u7ebf\u4efb\u52a1";
        if (screenId == 105) {
            s = "\u5267\u60c5\u4efb\u52a1";
        }
        int boxHeight = ((Displayable) canvas).getHeight() / 3 << 1;
        int boxWidth = ((Displayable) canvas).getWidth() - 20;
        int boxX = (((Displayable) canvas).getWidth() - boxWidth) / 2;
        int boxY = (((Displayable) canvas).getHeight() - boxHeight) / 3 << 1;
        // box grows over five frames before its content appears
        drawFrame(graphics, boxX + (boxWidth - boxWidth * chapterNumber / 5) / 2,
                boxY + (boxHeight - boxHeight * chapterNumber / 5) / 2, boxWidth * chapterNumber / 5,
                boxHeight * chapterNumber / 5);
        if (chapterNumber < 5) {
            chapterNumber++;
        } else {
            drawOutlinedText(graphics, s, (((Displayable) canvas).getWidth() - AppContext.font.stringWidth(s)) / 2,
                    (headerHeight - height) / 2, 16506512, 3809841);
            graphics.setColor(5450810);
            graphics.drawString("\u4efb\u52a1",
                    (((Displayable) canvas).getWidth() - AppContext.font.stringWidth("\u6280\u80fd")) / 2, boxY + 4, 0);
            Vector taskList;
            if (screenId == 39) {
                taskList = this.itemsList;
            } else {
                taskList = taskListFor(screenId);
            }
            int size;
            if ((size = taskList.size()) > 0) {
                int visibleCount = (boxHeight - 21) / height;
                int first;
                int last;
                if (animStep < visibleCount) {
                    first = 0;
                    last = visibleCount >= size ? size : visibleCount;
                } else {
                    first = animStep - (visibleCount - 1);
                    last = first + visibleCount >= size ? size : first + visibleCount;
                }
                int rowY = boxY + 21;
                for (int i = first; i < last; i++) {
                    if (animStep == i) {
                        graphics.setColor(9064774);
                        barOffset += 2;
                        drawSelectionBar(graphics, boxX + 5, rowY, boxWidth - 10, 15, barOffset);
                        graphics.drawImage(arrowImage2, boxX + 5, rowY + (height - 11) / 2, 0);
                    }
                    Slot slot = (Slot) taskList.elementAt(i);
                    String name = Slot.getName(slot.id, this);
                    drawOutlinedText(graphics, name, boxX + 3 + (boxWidth - AppContext.font.stringWidth(name)) / 2, rowY,
                            16776373, 3809841);
                    if (slot.seen) {
                        drawOutlinedText(graphics, "(\u5b8c\u6210)",
                                boxX + 3 + (boxWidth - AppContext.font.stringWidth(name)) / 2
                                        + AppContext.font.stringWidth(name),
                                rowY, 16506512, 3809841);
                    }
                    rowY += height;
                }
                if (first > 0) {
                    TextUtil.drawImageFrame(canvas, graphics, arrowImage, ((Displayable) canvas).getWidth() - 14 >> 1,
                            boxY - 6 - (animTick / 6 % 2 << 1), 14, 8, 0);
                }
                if (last < size) {
                    TextUtil.drawImageFrame(canvas, graphics, arrowImage, ((Displayable) canvas).getWidth() - 14 >> 1,
                            boxY + boxHeight - (animTick / 6 % 2 << 1), 14, 8, 1);
                }
            } else {
                String empty = "\u6682\u65e0\uff01";
                drawOutlinedText(graphics, empty, ((Displayable) canvas).getWidth() - AppContext.font.stringWidth(empty) >> 1,
                        ((Displayable) canvas).getHeight() - AppContext.font.getHeight() >> 1, 16777215, 0);
            }
        }
        graphics.setColor(color);
        drawCorners(graphics, true, true);
    }

    private void drawTaskDescription(Graphics graphics) {
        int color = graphics.getColor();
        drawBackground(graphics);
        int height = AppContext.font.getHeight();
        int boxWidth = ((Displayable) canvas).getWidth() - 10;
        int boxHeight = ((Displayable) canvas).getHeight() - height - 6;
        int boxX = ((Displayable) canvas).getWidth() - boxWidth >> 1;
        int boxY = ((Displayable) canvas).getHeight() - boxHeight >> 1;
        drawFrame(graphics, boxX + (boxWidth - boxWidth * chapterNumber / 5) / 2,
                boxY + (boxHeight - boxHeight * chapterNumber / 5) / 2, boxWidth * chapterNumber / 5,
                boxHeight * chapterNumber / 5);
        if (chapterNumber >= 5) {
            drawOutlinedText(graphics, "\u4efb\u52a1\u63cf\u8ff0", (boxWidth - AppContext.font.stringWidth("\u6280\u80fd")) / 2,
                    boxY + 4, 16506512, 3809841);
            if (CharacterScreen.descLines == null) {
                // the first character of a task text is skipped
                String text = canvas.readText(new StringBuffer("/task/").append(cameraY).toString());
                String body = text.substring(1, text.length());
                int wrapWidth = ((Displayable) canvas).getWidth() - 15;
                AppContext.font.stringWidth("\u4e00");
                CharacterScreen.descLines = TextUtil.wrapColoredText(body, wrapWidth);
                CharacterScreen.descScroll = 0;
            }
            if (CharacterScreen.descScroll > 0) {
                TextUtil.drawImageFrame(canvas, graphics, arrowImage3, boxX + (animTick / 4 % 2 << 1),
                        boxY + (boxHeight - arrowImage3.getHeight() >> 1), 8, 14, 0);
            }
            if (CharacterScreen.descScroll < CharacterScreen.descLines.length - 1) {
                TextUtil.drawImageFrame(canvas, graphics, arrowImage3,
                        ((Displayable) canvas).getWidth() - 8 - (animTick / 4 % 2 << 1),
                        boxY + (boxHeight - arrowImage3.getHeight() >> 1), 8, 14, 1);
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
        if (chapterNumber < 5) {
            chapterNumber++;
        }
        graphics.setColor(color);
        drawCorners(graphics, true, true);
    }

    private void drawTextPage(Graphics graphics) {
        int color = graphics.getColor();
        if (invertColors) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(0, 0, 0);
        }
        graphics.fillRect(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
        int height = AppContext.font.getHeight();
        if (invertColors) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }
        for (int i = 0; i < listEntries.length; i++) {
            graphics.drawString(listEntries[i], 5, screenHeight + i * height, 0);
        }
        graphics.setColor(color);
        drawCorners(graphics, true, true);
    }

    private void drawEffect(Graphics graphics) {
        int centerX = ((Displayable) canvas).getWidth() / 2;
        int centerY = ((Displayable) canvas).getHeight() / 2;
        int width = ((Displayable) canvas).getWidth();
        int height = ((Displayable) canvas).getHeight();
        int color = graphics.getColor();
        if (animTick / 2 % 2 == 0) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(255, 0, 0);
        }
        graphics.fillRect(0, (((Displayable) canvas).getHeight() - height) / 2, width, height);
        Animation.drawAnimation(effect, graphics, centerX, centerY, 0, effectFrame, false);
        graphics.setColor(color);
    }

    private static void drawBorders(Graphics graphics) {
        int color = graphics.getColor();
        graphics.fillRect(0, 0, hitCount, ((Displayable) canvas).getHeight());
        graphics.fillRect(((Displayable) canvas).getWidth() - hitCount, 0, hitCount, ((Displayable) canvas).getHeight());
        graphics.setColor(color);
    }

    private void drawScreenWipe(Graphics graphics) {
        int color = graphics.getColor();
        switch (wipeEffect) {
            case 0: {
                int color1 = graphics.getColor();
                int columns = ((Displayable) canvas).getWidth() / 30;
                columns++;
                int rows = ((Displayable) canvas).getHeight() / 30;
                rows++;
                for (int i = 0; i < columns; i++) {
                    for (int k = 0; k < rows; k++) {
                        graphics.fillRect(i * 30, k * 30, hitCount, hitCount);
                    }
                }
                graphics.setColor(color1);
                break;
            }
            case 1: {
                int color1 = graphics.getColor();
                int columns = ((Displayable) canvas).getWidth() / 30;
                columns++;
                int rows = ((Displayable) canvas).getHeight() / 30;
                rows++;
                for (int i = 0; i < columns; i++) {
                    for (int k = 0; k < rows; k++) {
                        graphics.fillRect(i * 30 + (30 - hitCount) / 2, k * 30 + (30 - hitCount) / 2, hitCount, hitCount);
                    }
                }
                graphics.setColor(color1);
                break;
            }
            case 2: {
                int color1 = graphics.getColor();
                int height = ((Displayable) canvas).getHeight();
                graphics.setColor(0, 0, 0);
                int columns = ((Displayable) canvas).getWidth() / 20;
                columns++;
                for (int i = 0; i < columns; i++) {
                    graphics.fillRect(i * 20, 0, hitCount, height);
                }
                graphics.setColor(color1);
                break;
            }
            case 3:
                drawBorders(graphics);
                break;
            case 4: {
                // fade in, then hold for a few frames before leaving
                int argb = fadeAlpha2 * 60 << 24;
                fillTranslucentRect(graphics, 0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight(), argb);
                if (hitCount == 0) {
                    if (fadeAlpha2 * 60 < 245) {
                        fadeAlpha2++;
                        break;
                    }
                    hitCount = 1;
                    break;
                }
                if (hitCount > 0 && hitCount < 20) {
                    hitCount++;
                    break;
                }
                fadeAlpha2 = 0;
                hitCount = 0;
                snapshot = null;
                resumeOrMenu();
                break;
            }
            case 5: {
                // wavy distortion, one image row at a time
                int width = cursorImage2.getWidth();
                int height = cursorImage2.getHeight();
                int screenWidth = ((Displayable) canvas).getWidth();
                int screenHeightPx = ((Displayable) canvas).getHeight();
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeightPx);
                for (int row = 0; row < height; row++) {
                    TextUtil.drawImageRegion(graphics, cursorImage2, 0, row, width, 1, 0,
                            (int) (3.0 * Math.sin(row * hitCount / 200.0)) + gap, mapOriginY + row, 0);
                }
                break;
            }
            default:
                break;
        }
        String s = "\u8bf7\u7a0d\u7b49...";
        graphics.setColor(255, 255, 255);
        drawOutlinedText(graphics, s, ((Displayable) canvas).getWidth() - AppContext.font.stringWidth(s) >> 1,
                ((Displayable) canvas).getHeight() - AppContext.font.getHeight() >> 1, 16777215, 0);
        graphics.setColor(color);
    }

    private void drawGradientBackground(Graphics graphics) {
        int color = graphics.getColor();
        int width = ((Displayable) canvas).getWidth();
        int bandHeight = Animation.getFrameBounds(highlightAnim, 0, bannerStep)[1];
        boolean clipped = false;
        if (listOffset < -1 * Animation.getFrameBounds(highlightAnim, 0, bannerStep)[0]) {
            bandHeight = Math.abs(bandHeight + (listOffset + Animation.getFrameBounds(highlightAnim, 0, bannerStep)[0]));
            clipped = true;
        }
        int top = (((Displayable) canvas).getHeight() - bandHeight) / 2;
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
        Animation.drawAnimation(highlightAnim, graphics, listOffset, top + bandHeight, 0, bannerStep, false);
        graphics.setColor(color);
    }
}
