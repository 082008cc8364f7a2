/*
 * Renders and drives a tabbed character panel for one Fighter. The tabs are status, skills,
 * equipment and skill learning. draw paints whatever `mode` selects, and onKey moves between modes
 * and edits hero, template, inventory and pending-point state. Modes 0–3 are browse views of each
 * tab, and adding 4 gives the interactive variant of the same tab. Mode 8 overlays a description
 * dialog on the skill list, and mode 9 overlays an action menu on the equipment view. The static
 * descLines/descScroll pair caches wrapped description text: key handlers set it to null whenever
 * the selection changes, the next draw rewraps it, and the scroll keys in modes 7 and 8 read its
 * length, so they depend on a draw having rebuilt it. tick runs between draws to advance the hero
 * animation and the growing highlight bar.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds one panel's navigation state (mode, cursor, slot, list focus, menu) alongside the static
 * description cache and pending attribute points, which every instance shares.
 */
public final class CharacterScreen {
    private GameScreen game;
    /**
     * Unit being displayed; tick and draw dereference it unconditionally, so it must be assigned
     * before either runs, and release sets it back to null.
     */
    Fighter hero = null;
    int mode = 0;              // 0/4 状态 1/5 技能 2/6 装备 3/7 修炼 8 技能说明 9 装备菜单
    /**
     * Animation whose frame count bounds hero.animFrame in tick; draw receives an animation as a
     * parameter that shadows this field.
     */
    Animation heroAnim = null;
    /**
     * Item the equipment description and the menu actions operate on; it follows slot or list
     * navigation and is fixed by openItemMenu when the menu opens.
     */
    private ItemCache targetItem = null;
    /**
     * Labels of the mode-9 menu; onKey identifies the chosen action by comparing the selected
     * entry against the same literals openItemMenu inserted, so the two places must use identical
     * strings.
     */
    private String[] targetMenu = null;
    /**
     * Row index whose range depends on mode: 0–4 for stat rows, an index into hero.learnedSkills
     * on the skill tab, a position in the slot type's inventory group on the equipment list, and
     * 0–8 for the learning tree.
     */
    private int cursor = 0;
    private int   menuIndex = 0;
    /**
     * Entries 0–4 hold points tentatively moved into the five attributes, and entry 5 holds the
     * points still unassigned during editing; each constructor replaces this static array with a
     * zeroed one.
     */
    public static int pendingPoints[];
    /**
     * 0 while the equipment slot column has focus, 1 while the inventory list for the selected
     * slot's type has focus; drawing and key handling both branch on it.
     */
    private int listMode;
    /**
     * Scratch reference to the inventory entry currently being drawn in the right column.
     */
    private ItemCache listItem;
    /**
     * Height passed to drawCenteredRect for the selection highlight; navigation keys reset it to 0
     * and tick grows it back.
     */
    private int highlightHeight;
    /**
     * Set by a point move in mode 4 so the next status draw shows the alternate icon on the cursor
     * row; the draw clears it again.
     */
    private boolean statChanged;
    /**
     * Index into hero.equipment and hero.slotTypes for the focused equipment slot; it wraps over
     * the equipment array length.
     */
    private int slot;
    /**
     * Wrapped lines of the current description, built lazily in draw; null means it must be
     * rebuilt for the current selection.
     */
    static String[] descLines = null;
    /**
     * Index of the first description line shown; the scroll keys wrap it within descLines.
     */
    static int descScroll = 0;

    public CharacterScreen(GameScreen game){
        // Replacing the shared array here discards pending points left by any earlier instance.
        pendingPoints = new int[6];
        listMode = 0;
        listItem = null;
        highlightHeight = 0;
        statChanged = false;
        slot = 0;
        this.game = game;
    }

    final void tick(){
        // Advances one animation frame every four game ticks and wraps at the animation's frame
        // count, e.g. animTick 30 with 6 frames gives 30/4 = 7, 7 % 6 = frame 1.
        hero.animFrame = GameScreen.animTick / 4 %  Animation.frameCount(heroAnim, 0);
        // Growth stops once the value reaches 20, so from 0 it goes 0, 6, 12, 18, 24 and then
        // holds at 24.
        if( highlightHeight < 20 )
            highlightHeight += 6;
    }

    /**
     * Draws a label, one glyph from the small-character strip and the current value, left to
     * right. Each x advance uses the width that drawStatLabel or drawSmallNumber returns. When
     * fraction is true a second glyph and max follow; otherwise max is ignored.
     */
    private void drawStatRow(Graphics g, String label, int current, int max, int x, int y, boolean fraction){
        int tx = x;
        tx += game.drawStatLabel(g, label, x, y);
        TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.smallCharsImage, tx, y +1, 6, 9, 15);
        tx += 10;
        tx += GameScreen.drawSmallNumber(g, current, tx, y +1);
        if( fraction ){
            TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.smallCharsImage, tx, y +1, 6, 9, 10);
            tx += 6;
            GameScreen.drawSmallNumber(g, max, tx, y +1);
        }
    }

    /**
     * Draws the learning tree for the unit's template: a portrait and the nine skill slots around
     * it. The slots are numbered templateIndex * 9 + 0..8, and the selected slot is ringed. Narrow
     * screens get only the selected skill's name between two bobbing arrows.
     */
    private void drawSkillTree(Graphics g, Fighter unit, int x, int y, int selected, int screenWidth){
        int portraitCol = 0;
        // Maps template 0→column 2, 1→1, 2→0 and 3→3 in the skill book strips; any other template
        // falls back to column 0.
        if( unit.templateIndex == 0 )
            portraitCol = 2;
        else if( unit.templateIndex == 1 )
            portraitCol = 1;
        else if( unit.templateIndex == 2 )
            portraitCol = 0;
        else if( unit.templateIndex == 3 )
            portraitCol = 3;
        // The portrait is an 80×79 cell cut from the first skill book image at the mapped column.
        TextUtil.drawImageRegion(g, game.skillBookImages[0], portraitCol * 80, 0, 80, 79, Sprite.TRANS_NONE, x, y, 0);
        // Below 230 px the ring of icons does not fit, so only the selected skill's label is
        // drawn, centred 84 px under the portrait.
        if( screenWidth < 230 ){
            String skillLabel = SkillPanel.getSkillLabel(unit.templateIndex * 9 + selected, game);
            g.setColor(0xFBDE90);
            g.drawString(skillLabel, (screenWidth - AppContext.font.stringWidth(skillLabel)) / 2, y +84, 0);
            // animTick / 3 % 2 alternates 0 and 1, so the two arrows bob one pixel outward and
            // back every three ticks.
            TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, screenWidth / 2 - 35 - GameScreen.animTick / 3 % 2, y + 84, 8, 14, 0);
            TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, screenWidth / 2 + 27 + GameScreen.animTick / 3 % 2, y + 84, 8, 14, 1);
            return;
        }
        // Centre offsets of the nine slot icons relative to the portrait's top-left corner.
        // Several are negative or exceed 80, so the ring extends past the portrait on every side.
        int[][] points = {{20, -16}, {60, -16}, {-12, 10}, {92, 10}, {-19, 50}, {99, 50}, {2, 85}, {78, 85}, {40, 100}};
        for( byte a = 0; a < 9; a++){
            // Learned skills show the template's 24×24 icon, and unlearned ones show the shared
            // cell at x 96. Subtracting 12 centres each icon on its point.
            if( Fighter.hasSkill(unit, unit.templateIndex * 9 + a) )
                TextUtil.drawImageRegion(g, game.skillBookImages[1], portraitCol * 24, 0, 24, 24, Sprite.TRANS_NONE, x + points[a][0] - 12, y + points[a][1] - 12, 0);
            else
                TextUtil.drawImageRegion(g, game.skillBookImages[1], 96, 0, 24, 24, Sprite.TRANS_NONE, x + points[a][0] - 12, y + points[a][1] - 12, 0);
        }
        // The 28×28 ring comes from the second row (y 24) of the same strip and is centred with
        // −14, so it surrounds the 24 px icon by 2 px on each side.
        TextUtil.drawImageRegion(g, game.skillBookImages[1], portraitCol * 28, 24, 28, 28, Sprite.TRANS_NONE, x + points[selected][0] - 14, y + points[selected][1] - 14, 0);
    }

    // Release the character screen panel.
    final void release() {
        // The animation is released only when game.monsterSlots is null; otherwise heroAnim is
        // kept.
        if (game.monsterSlots == null) {
            Animation.release(heroAnim);
            heroAnim = null;
        }
        hero = null;
        // Cached item images are dropped along with the hero before asking the VM to collect
        // garbage.
        ItemCache.clearImages();
        System.gc();
    }

    /**
     * Paints the skill tab as a frame with three parts: a scrolling list of hero.learnedSkills in
     * the middle box, a wrapped description of the selected skill in a 35 px box below, and a
     * progress bar next to the selected row. Modes 1, 5 and 8 use it, and only mode 5 shows the
     * finger and the description scroll arrows.
     */
    private void drawSkillScreen(Graphics g){
        int oldColor = g.getColor();
        g.setColor(0, 255, 0);
        int h = AppContext.font.getHeight();
        // Number of learned skills, used as the list length; cursor is kept below it by the mode-5
        // key handler.
        int skillCount = game.countSkills(hero);
        int W = GameScreen.canvas.getWidth() / 2;
        int width = GameScreen.canvas.getWidth();
        int screenH = GameScreen.canvas.getHeight();
        // Screens narrower than game.panelWidth use the full canvas; wider ones get a 30 px margin
        // on all sides, and all coordinates below are offset by it.
        int x = width < game.panelWidth ? 0 : 30;
        int y = width < game.panelWidth ? 0 : 30;
        GameScreen.drawFrame(g, x, y, width - (x << 1), screenH - (y << 1));
        game.drawStatLabel(g, "\u6280\u80fd", (width - 31) / 2, y + 3);
        // Upper inner box holds the skill list; its height leaves 78 px for the title and the 35
        // px description box placed 45 px above the bottom margin.
        GameScreen.drawFrame2(g, x + 12, y + 30, width - (x << 1) - 24, screenH - (y << 1) - 78);
        GameScreen.drawFrame2(g, x + 12, screenH - y - 45, width - (x << 1) - 24, 35);
        // When the cache exists its lines are drawn. When it is null it is only built here, so
        // newly selected text first appears on the following frame.
        if( descLines != null ){
            if( mode == 5 && descScroll > 0 )
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, x + ((GameScreen.animTick / 4 % 2) << 1), screenH - y - 34, 8, 14, 0);
            if( mode == 5 && descScroll < descLines.length - 1 )
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, width - x - 8 - ((GameScreen.animTick / 4 % 2) << 1), screenH - y - 34, 8, 14, 1);
            // As many whole font lines as fit in the 35 px box, e.g. two lines for a 16 px font.
            int lineCount = 35 / AppContext.font.getHeight();
            for( int a = 0; a < lineCount; a++ )
                if( descScroll + a < descLines.length ){
                    g.setColor(0xFBDE90);
                    TextUtil.drawColoredText(g, descLines[descScroll + a], x + 15, screenH - y - 45 + a * h);
                }
        } else if( hero.learnedSkills[cursor][0] != -1 ){
            String desc = SkillPanel.describeSkill(hero.learnedSkills[cursor][0], game, hero.learnedSkills[cursor][1]);
            int wrapWidth = width - (x << 1) - 30;
            descLines = TextUtil.wrapColoredText(desc, wrapWidth);
            descScroll = 0;
        }
        if( skillCount > 0 ){
            // Visible rows = list box height minus padding, divided by line height. For example,
            // canvas height 320, margin 30 and font 16 give (320 − 60 − 90) / 16 = 10 rows.
            int max = (screenH - (y << 1) - 90) / h;
            int start;
            int cursorRow;
            int end;
            // Until the cursor passes the last visible row the window starts at 0. After that it
            // scrolls so the cursor stays on the bottom row. For example, with 10 rows and cursor
            // 12 the window starts at 3, the cursor sits on row 9, and end is min(13, skillCount).
            if( cursor < max ){
                start = 0;
                cursorRow = cursor;
                end = start + max >= skillCount ? skillCount : start + max;
            } else {
                start = cursor - (max - 1);
                cursorRow = max - 1;
                end = start + max >= skillCount ? skillCount : start + max;
            }
            int textY = y + 35;
            for( int a = start; a < end; a++ ){
                int skill = hero.learnedSkills[a][0];
                if( cursor == a ){
                    g.setColor(0x8A5146);
                    GameScreen.drawCenteredRect(g, x + 13, cursorRow * h + y + 35, width - (x << 1) - 26, h, highlightHeight);
                    if( mode == 5 )
                        g.drawImage(GameScreen.fingerImage, x - 5, y + 35 + (h - 11) / 2 + cursorRow * h, 0);
                    // The bar starts 5 px right of the label text, measured with the same "name
                    // lv:level" string that is drawn below.
                    int barX = x + 30 + AppContext.font.stringWidth(SkillPanel.getSkillLabel(skill, game) + "  lv:" + hero.learnedSkills[a][1]) + 5;
                    int progress = hero.learnedSkills[a][3];
                    // The bar fills to progress out of 5 + 5 × level. For example, level 2 gives
                    // 15; with progress 6 and a 16 px font (bar height 14) the filled part is 6 ×
                    // 14 / 15 = 5 px, drawn upward from the bottom of the bar.
                    int progressMax = 5 + hero.learnedSkills[a][1] * 5;
                    int barY = cursorRow * h + y + 35;
                    // vertical progress bar beside the selected skill
                    int barColor = g.getColor();
                    int barH = AppContext.font.getHeight() - 2;
                    g.setColor(0);
                    g.drawRect(barX - 1, barY - 1, 6, barH + 2);
                    g.setColor(0, 255, 255);
                    g.fillRect(barX, barY + (barH - progress * barH / progressMax), 4, progress * barH / progressMax);
                    g.setColor(barColor);
                }
                // Rows use the dim text colour, and the cursor row uses the brighter one.
                int textColor = 0xFBDE90;
                if( a == cursor )
                    textColor = 0xFFFCB5;
                GameScreen.drawOutlinedText(g, SkillPanel.getSkillLabel(skill, game) + "  lv:" + hero.learnedSkills[a][1], x + 30, textY, textColor, 0x3A2231);
                textY += h;
            }
            // Up and down arrows appear only when rows are hidden above or below the window, and
            // they bob two pixels every six ticks.
            if( start > 0 )
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.arrowImage, width - 14 >> 1, y + 25 - ((GameScreen.animTick / 6 % 2) << 1), 14, 8, 0);
            if( end < skillCount )
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.arrowImage, width - 14 >> 1, screenH - y - 48 - ((GameScreen.animTick / 6 % 2) << 1), 14, 8, 1);
        } else
            GameScreen.drawOutlinedText(g, "\u89D2\u8272\u5C1A\u672A\u5B66\u5F97\u4EFB\u4F55\u6280\u80FD", x + 15, screenH - y - 45, 0xFBDE90, 0x3A2231);
        // Tab-switch arrows on either side of the title, matching the left/right keys that change
        // tab in modes 0–3.
        TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, W - 30 - GameScreen.animTick / 3 % 2, y + 3, 8, 14, 0);
        TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, W + 26 + GameScreen.animTick / 3 % 2, y + 3, 8, 14, 1);
        // The scroll bar's range is the full skill count, with cursor as the position.
        GameScreen.drawScrollBar(g, width - x - 12, y + 30, cursor, skillCount, screenH - y * 2 - 78);
        GameScreen.drawCorners(g, true, true);
        g.setColor(oldColor);
    }

    /**
     * Paints the equipment tab. The left column lists each slot's group name and equipped item,
     * the right column lists inventory items of the focused slot's type, and the bottom box shows
     * a wrapped description. listMode decides which column is highlighted and which item the
     * description uses.
     */
    private void drawEquipScreen(Graphics g){
        int oldColor = g.getColor();
        int h = AppContext.font.getHeight();
        int width = GameScreen.canvas.getWidth();
        int height = GameScreen.canvas.getHeight();
        int x = width < game.panelWidth ? 0 : 30;
        int y = width < game.panelWidth ? 0 : 30;
        int W2 = width / 2;
        GameScreen.drawFrame(g, x, y, width - x * 2, height - y * 2);
        game.drawStatLabel(g, "\u88C5\u5907", (width - 31) / 2, y + 3);
        // Left and right boxes each take half the width less margins; the bottom 60 px box holds
        // the description.
        GameScreen.drawFrame2(g, x + 7, y + 25, W2 - 10 - x, height - y * 2 - 100);
        GameScreen.drawFrame2(g, W2 + 3, y + 25, W2 - 10 - x, height - y * 2 - 100);
        GameScreen.drawFrame2(g, x + 7, height - y - 70, width - x * 2 - 14, 60);
        for( byte a = 0; a < hero.equipment.length; a++ ){
            // Clipping is set inside the loop to the left half below the header row so scrolled
            // slot rows cannot spill outside it, then reset after each row.
            g.setClip(0, y + 30 + h, W2, height - y * 2 - 100 - 5 - h);
            int scrollY;
            // Shifts the column up one line at a time until the row after the focused slot fits.
            // For example, box height 160, font 16 and slot 9: 176 → 160 → 144, giving scrollY =
            // −32. The result does not depend on the loop variable.
            for( scrollY = 0; (slot + 2) * h + scrollY >= height - y * 2 - 100; scrollY -= h);
            if( a == slot ){
                g.setColor(0x8A5146);
                GameScreen.drawCenteredRect(g, x + 8, y + 30 + h + slot * h + scrollY, W2 - 12 - x, h, highlightHeight);
                if( mode == 6 && listMode == 0 )
                    g.drawImage(GameScreen.fingerImage, x - 10, (y + 30 + h + (h - 11) / 2) + slot * h + scrollY, 0);
            }
            String name;
            // Empty slots show a fixed placeholder instead of an item name.
            if( hero.equipment[a] == null )
                name = "\u65E0";
            else
                name = ItemCache.getDisplayName(hero.equipment[a], hero.equipment[a].itemId, game);
            int labelColor = 0xFBDE90;
            if( a == slot )
                labelColor = 0xFFFCB5;
            // Rows are placed by their own index plus scrollY, so every slot shifts together and
            // the clip hides rows above the box.
            GameScreen.drawOutlinedText(g, ItemCache.getGroupName(hero.slotTypes[a]) + ":", x + 12, y + 30 + h + a * h + scrollY, labelColor, 0x3A2231);
            int nameX = x + 12 + AppContext.font.stringWidth(ItemCache.getGroupName(hero.slotTypes[a]) + ":");
            int nameColor = labelColor;
            if( hero.equipment[a] != null ){
                // Item names take the colour ItemCache supplies for their id; the colour is read
                // back from the Graphics so it can be passed as an int.
                int[] color = ItemCache.getColor(hero.equipment[a].itemId, game);
                g.setColor(color[0], color[1], color[2]);
                nameColor = g.getColor();
            }
            // Text scrolls only for the focused slot while the slot column has focus; other names
            // are clipped to the column width.
            GameScreen.drawScrollingText(g, name, nameX, y + 30 + h + a * h + scrollY, nameColor, 0x3A2231, W2 - nameX - 5, listMode == 0 && slot == a);
            g.setClip(0, 0, width, height);
        }
        GameScreen.drawOutlinedText(g, "\u5F53\u524D\u88C5\u5907", x + 10, y + 30, 0xFBDE90, 0x3A2231);
        int itemCount;
        // Everything below is skipped when the focused slot's type has no inventory items, so the
        // item list, description and list arrows are all empty in that case.
        if( (itemCount = game.inventoryGroups[hero.slotTypes[slot]].size()) > 0 ){
            // Same window logic as the skill list, using the right box's height. The highlight is
            // drawn only while the list itself has focus in mode 6.
            int max = (height - (y << 1) - 100) / h;
            int start;
            int cursorRow;
            int end;
            if( cursor < max ){
                start = 0;
                cursorRow = cursor;
                end = start + max >= itemCount ? itemCount : start + max;
            } else{
                start = cursor - (max - 1);
                cursorRow = max - 1;
                end = start + max >= itemCount ? itemCount : start + max;
            }
            int textY = y + 25;
            for( int a = start; a < end; a++ ){
                if( listMode == 1 && mode == 6 && a == cursor ){
                    g.setColor(0x8A5146);
                    GameScreen.drawCenteredRect(g, W2 + 5, y + 25 + cursorRow * h, W2 - 16 - x, h, highlightHeight);
                    g.drawImage(GameScreen.fingerImage, (W2 - 12), (y + 25 + (h - 11) / 2) + cursorRow * h, 0);
                }
                // Items are read by index from the Vector for the focused slot's type.
                listItem = (ItemCache)game.inventoryGroups[hero.slotTypes[slot]].elementAt(a);
                String itemName = ItemCache.getDisplayName(listItem, listItem.itemId, game);
                int itemColor = 0xFBDE90;
                if( listItem != null ){
                    int[] color = ItemCache.getColor(listItem.itemId, game);
                    g.setColor(color[0], color[1], color[2]);
                    itemColor = g.getColor();
                }
                GameScreen.drawScrollingText(g, itemName, W2 + 10, textY, itemColor, 0x3A2231, W2 - 20 - x, listMode == 1 && cursor == a);
                textY += h;
            }
            // Description source: in browse mode 2 a fixed label; with slot focus, the equipped
            // item or the slot's group name when the slot is empty; with list focus, targetItem
            // when set.
            String desc = null;
            if( mode == 2 )
                desc = "\u88C5\u5907";
            else if( listMode == 0 ){
                if( hero.equipment[slot] == null )
                    desc = ItemCache.getGroupName(hero.slotTypes[slot]);
                else
                    desc = ItemCache.getDescription(hero.equipment[slot], hero.equipment[slot].itemId, game);
            } else if( listMode == 1 && targetItem != null )
                desc = ItemCache.getDescription(targetItem, targetItem.itemId, game);
            if( desc != null ){
                // Wrapped once per selection and reused on later frames until a key handler clears
                // the cache.
                if( descLines == null ){
                    int wrapWidth = width - (x << 1) - 30;
                    descLines = TextUtil.wrapColoredText(desc, wrapWidth);
                    descScroll = 0;
                }
                // Whole lines fitting the 60 px box, e.g. three lines for a 16 px font.
                int lines = 60 / h;
                for( int a = 0; a < lines; a++ )
                    if( descScroll + a < descLines.length ){
                        g.setColor(0xFBDE90);
                        TextUtil.drawColoredText(g, descLines[descScroll + a], x + 10, height - y - 67 + a * h);
                    }
            }
            // List arrows are centred over the right column (its left edge plus half its width
            // less the 14 px arrow).
            if( start > 0 )
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.arrowImage, W2 + 3 + (W2 - 10 - x - 14 >> 1), y + 15 - ((GameScreen.animTick / 6 % 2) << 1), 14, 8, 0);
            if( end < itemCount )
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.arrowImage, W2 + 3 + (W2 - 10 - x - 14 >> 1), height - y - 70 - ((GameScreen.animTick / 6 % 2) << 1), 14, 8, 1);
        }
        TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, W2 - 30 - GameScreen.animTick / 3 % 2, y + 3, 8, 14, 0);
        TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, W2 + 22 + GameScreen.animTick / 3 % 2, y + 3, 8, 14, 1);
        // With slot focus the scroll bar shows position 0 of the item count, because cursor only
        // tracks the list in list mode.
        GameScreen.drawScrollBar(g, width - x - 12, y + 25, listMode == 1 ? cursor : 0, itemCount, height - y * 2 - 100);
        GameScreen.drawCorners(g, true, true);
        g.setColor(oldColor);
    }

    /**
     * Paints the screen for the current mode. Modes 8 and 9 first paint their base tab and then
     * overlay a dialog or menu, so the overlay always sits on top of a full frame.
     */
    final void draw(Graphics g, Animation heroAnim){
        switch( mode ){
            case 0:
            case 4: {
                // Attributes are read from the template shared by every unit using this
                // templateIndex, not from the hero itself.
                int n = hero.templateIndex;
                int oldColor = g.getColor();
                g.setColor(0, 255, 0);
                int width = GameScreen.canvas.getWidth();
                int height = GameScreen.canvas.getHeight();
                int x = width < game.panelWidth ? 0 : 30;
                int y = width < game.panelWidth ? 0 : 30;
                int W2 = GameScreen.canvas.getWidth() / 2;
                GameScreen.drawFrame(g, x, y, width - x * 2, height - y * 2);
                game.drawStatLabel(g, "\u72B6\u6001", (width - 31) / 2, y + 3);
                GameScreen.drawFrame2(g, x + 7, y + 25, width - x * 2 - 14, 80);
                GameScreen.drawFrame2(g, x + 7, y + 110, W2 - 10 - x, height - y * 2 - 118);
                GameScreen.drawFrame2(g, W2 + 3, y + 110, W2 - 10 - x, height - y * 2 - 118);
                String unitName = Fighter.getTemplateName(n);
                game.drawStatLabel(g, unitName, (width - 37) / 2, y + 27);
                // Clips the left stat column so that a scrolled list cannot draw over the header
                // box.
                g.setClip(x, y + 115, W2 - x, height - y * 2 - 118);
                int scroll = 0;
                // On narrow screens, if the cursor row's successor would cross the bottom edge,
                // the column shifts up one 14 px row.
                if( y + 115 + 14 * (cursor + 2) > height - y - 8 && width < game.panelWidth )
                    scroll = -14;
                g.setColor(0x8A5146);
                GameScreen.drawCenteredRect(g, x + 8, y + 115 + cursor * 14 + scroll, W2 - 12 - x, 14, highlightHeight);
                if( mode == 4 )
                    g.drawImage(GameScreen.fingerImage, x - 5, 1 + (y + 115) + cursor * 14 + scroll, 0);
                // Each of the five rows gets a 12×12 icon from uiImages[6]; right after a point
                // change the cursor row uses the neighbouring cell at x 12.
                for( byte a = 0; a < 5; a++ )
                    if( statChanged && a == cursor )
                        TextUtil.drawImageRegion(g, GameScreen.uiImages[6], 12, 0, 12, 12, Sprite.TRANS_NONE, W2 - 17, 1 + (y + 115) + cursor * 14, 0);
                    else
                        TextUtil.drawImageRegion(g, GameScreen.uiImages[6], 0, 0, 12, 12, Sprite.TRANS_NONE, W2 - 17, 1 + (y + 115) + a * 14, 0);
                // Cleared immediately, so the alternate icon lasts only for the draw that follows
                // the key press.
                statChanged = false;
                int[] colors = new int[6];
                colors[0] = colors[1] = colors[2] = colors[3] = colors[4] = colors[5] = 0xFBDE90;
                colors[cursor] = 0xFFFCB5;
                // The first attribute row is drawn only while scroll is 0; once shifted it would
                // sit above the clip.
                if( y + 115 + scroll >= y + 115 )
                    drawStatRow(g, "\u529B\u91CF", Fighter.templates[n].attributes[0] + pendingPoints[0], 0, x + 15, y + 115 + scroll, false);
                drawStatRow(g, "\u5185\u529B", Fighter.templates[n].attributes[1] + pendingPoints[1], 0, x + 15, y + 115 + scroll + 14, false);
                drawStatRow(g, "\u6839\u9AA8", Fighter.templates[n].attributes[2] + pendingPoints[2], 0, x + 15, y + 115 + scroll + 28, false);
                drawStatRow(g, "\u5185\u606F", Fighter.templates[n].attributes[3] + pendingPoints[3], 0, x + 15, y + 115 + scroll + 42, false);
                drawStatRow(g, "\u8EAB\u6CD5", Fighter.templates[n].attributes[4] + pendingPoints[4], 0, x + 15, y + 115 + scroll + 56, false);
                // The sixth row shows pendingPoints[5], the unassigned pool, and is drawn only if
                // it fits above the bottom margin.
                if( y + 115 + scroll + 84 < height - y )
                    drawStatRow(g, "\u672A\u7528", pendingPoints[5], 0, x + 15, y + 115 + scroll + 70, false);
                g.setClip(0, 0, width, height);
                // The right column shows the hero's derived combat values; these change only after
                // a commit calls Fighter.applyBaseStats.
                drawStatRow(g, "\u7269\u653B", hero.attack, 0, W2 + 10, y + 115, false);
                drawStatRow(g, "\u7269\u9632", hero.defense, 0, W2 + 10, y + 115 + 14, false);
                drawStatRow(g, "\u5185\u653B", hero.innerAttack, 0, W2 + 10, y + 115 + 28, false);
                drawStatRow(g, "\u5185\u9632", hero.innerDefense, 0, W2 + 10, y + 115 + 42, false);
                drawStatRow(g, "\u7CBE\u51C6", hero.accuracy, 0, W2 + 10, y + 115 + 56, false);
                // Below 250 px the two halves are too narrow for the three top rows, so they move
                // to the left margin.
                if( width < 250 )
                    W2 = x;
                // Each of these three rows is drawn with its maximum; their y offsets step by 12
                // rather than 14.
                drawStatRow(g, "\u8840\u6c14", hero.hp, hero.maxHp, W2 + 10, y + 43, true);
                drawStatRow(g, "\u7CBE\u6C14", hero.energy, hero.maxEnergy, W2 + 10, y + 41 + 14, true);
                drawStatRow(g, "\u7ECF\u9A8C", hero.exp, hero.nextExp, W2 + 10, y + 39 + 28, true);
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, width / 2 - 30 - GameScreen.animTick / 3 % 2, y + 4, 8, 14, 0);
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, width / 2 + 22 + GameScreen.animTick / 3 % 2, y + 4, 8, 14, 1);
                GameScreen.drawCorners(g, true, true);
                g.setColor(oldColor);
                break;
            }

            case 1:
            case 5:
                drawSkillScreen(g);
                break;

            case 2:
            case 6:
                drawEquipScreen(g);
                break;

            case 3:
            case 7: {
                int oldColor = g.getColor();
                int W2 = GameScreen.canvas.getWidth() / 2;
                int width = GameScreen.canvas.getWidth();
                int height = GameScreen.canvas.getHeight();
                int x = width < game.panelWidth ? 0 : 30;
                int y = width < game.panelWidth ? 0 : 30;
                GameScreen.drawFrame(g, x, y, width - x * 2, height - y * 2);
                game.drawStatLabel(g, "\u4FEE\u70BC", (width - 31) / 2, y + 3);
                GameScreen.drawFrame2(g, x + 7, y + 25, width - x * 2 - 14, height - y * 2 - 100);
                GameScreen.drawFrame2(g, x + 7, height - y - 70, width - x * 2 - 14, 60);
                // Narrow screens pin the tree near the top; wider ones centre the 80 px portrait
                // vertically in the upper box.
                if( width < 230 )
                    drawSkillTree(g, hero, (width - 80) / 2, 27, cursor, width);
                else
                    drawSkillTree(g, hero, (width - 80) / 2, 53 + (height - y * 2 - 100 - 80) / 2, cursor, width);
                // The description uses the skill's learned level when the hero has it; otherwise
                // level 1, i.e. the next learnable rank. The learnedSkills scan keeps the last
                // match.
                if( descLines == null ){
                    int level = 1;
                    for( int a = 0; a < hero.learnedSkills.length; a++ )
                        if( hero.learnedSkills[a][0] == hero.templateIndex * 9 + cursor )
                            level = hero.learnedSkills[a][1];
                    String desc = SkillPanel.describeSkill(hero.templateIndex * 9 + cursor, game, level);
                    int wrapWidth = width - (x << 1) - 30;
                    descLines = TextUtil.wrapColoredText(desc, wrapWidth);
                    descScroll = 0;
                }
                // Left and right arrows indicate the description can scroll, and appear only in
                // the interactive mode 7.
                if( mode == 7 && descScroll > 0 )
                    TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, x + ((GameScreen.animTick / 4 % 2) << 1), height - y - 34, 8, 14, 0);
                if( mode == 7 && descScroll < descLines.length - 1 )
                    TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, width - x - ((GameScreen.animTick / 4 % 2) << 1), height - y - 34, 8, 14, 1);
                // Lines fitting the 60 px bottom box, drawn from its top edge.
                int lineCount = 60 / AppContext.font.getHeight();
                for( int a = 0; a < lineCount; a++ )
                    if( descScroll + a < descLines.length ){
                        g.setColor(0xFBDE90);
                        TextUtil.drawColoredText(g, descLines[descScroll + a], x + 15, height - y - 70 + a * AppContext.font.getHeight());
                    }
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, W2 - 33 - GameScreen.animTick / 3 % 2, y + 4, 8, 14, 0);
                TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, W2 + 25 + GameScreen.animTick / 3 % 2, y + 4, 8, 14, 1);
                GameScreen.drawCorners(g, true, true);
                g.setColor(oldColor);
                break;
            }

            // Skill description dialog over the skill list. drawSkillScreen runs first and
            // normally fills descLines, so the rebuild below runs only when that call left the
            // cache null.
            case 8: {
                drawSkillScreen(g);
                int h = AppContext.font.getHeight();
                int width = GameScreen.canvas.getWidth() - 10;
                // Dialog holds three text lines plus 10 px padding and spans the canvas less 5 px
                // on each side.
                int boxH = h * 3 + 10;
                int x = (GameScreen.canvas.getWidth() - width) >> 1;
                int y = (GameScreen.canvas.getHeight() - boxH) >> 1;
                GameScreen.drawClickableDialog(g, x, y, width, boxH);
                int oldColor = g.getColor();
                g.setColor(0);
                if( descLines == null ){
                    String desc = SkillPanel.describeSkill(hero.learnedSkills[cursor][0], game, hero.learnedSkills[cursor][1]);
                    int wrapWidth = GameScreen.canvas.getWidth() - 10;
                    descLines = TextUtil.wrapColoredText(desc, wrapWidth);
                    descScroll = 0;
                }
                if( descScroll > 0 )
                    TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, x + ((GameScreen.animTick / 4 % 2) << 1), y + (boxH - GameScreen.leftRightArrowImage.getHeight() >> 1), 8, 14, 0);
                if( descScroll < descLines.length - 1 )
                    TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, GameScreen.canvas.getWidth() - 8 - ((GameScreen.animTick / 4 % 2) << 1), y + (boxH - GameScreen.leftRightArrowImage.getHeight() >> 1), 8, 14, 1);
                // The line count is recomputed from the box, and leftover pixels are split to
                // centre the text vertically. For example, a 16 px font gives boxH 58, (58 − 3) /
                // 16 = 3 lines and 55 − 48 = 7 spare px, i.e. a 3 px shift.
                int lineCount = (boxH - 3) / h;
                int spareH = boxH - 3 - lineCount * h;
                int textTop = y + 3;
                for( int a = 0; a < lineCount; a++ )
                    if( descScroll + a < descLines.length ){
                        TextUtil.drawColoredText(g, descLines[descScroll + a], x + 5, textTop + 3 + a * h + spareH / 2);
                    }
                g.setColor(oldColor);
                GameScreen.drawCorners(g, true, true);
                break;
            }

            // Action menu over the equipment tab. Its width comes from the first entry's text plus
            // 40 px, and it is centred in the canvas height less 40 px.
            case 9: {
                drawEquipScreen(g);
                int h = AppContext.font.getHeight();
                int width = AppContext.font.stringWidth(targetMenu[0]) + 40;
                int boxH = h * targetMenu.length + 10;
                int x = (GameScreen.canvas.getWidth() - width) >> 1;
                int y = (GameScreen.canvas.getHeight() - 40 - boxH) >> 1;
                game.drawMenu(g, targetMenu, x, y, width, boxH, menuIndex);
                break;
            }
        }
    }

    /**
     * Builds targetMenu for the given item and switches to mode 9. With slot focus, the entry that
     * opens the list is added only when the slot's type has inventory items, followed by the
     * unequip entry. With list focus, the equip entry is added. Every menu ends with the discard
     * and return entries, so slot focus gives 3 or 4 entries and list focus gives 3.
     */
    private void openItemMenu(ItemCache item) {
        targetItem = item;
        Vector actions = new Vector();
        if (listMode == 0) {
            if (game.inventoryGroups[hero.slotTypes[slot]].size() != 0) {
                actions.addElement("\u66F4\u6362\u88C5\u5907");
            }
            actions.addElement("\u5378\u4e0b\u88C5\u5907");
        } else if (listMode == 1) {
            actions.addElement("\u7ed9\u4e88\u88C5\u5907");
        }
        actions.addElement("\u4E22\u5F03\u88C5\u5907");
        actions.addElement("\u8FD4\u56DE");
        targetMenu = new String[actions.size()];
        actions.copyInto(targetMenu);
        // The labels have already been copied into the array, so the temporary Vector is emptied.
        actions.removeAllElements();
        mode = 9;
    }

    /**
     * Routes a key to the handler for the current mode. Modes 0–3 switch tabs, 4–7 edit the tab's
     * data, 8 scrolls the description dialog and 9 runs the equipment menu. Negative codes are
     * paired with the matching numeric keys, e.g. −4 with KEY_NUM6 and −3 with KEY_NUM4.
     */
    final void onKey(int keyCode){
        switch( mode ){
            case 0:
            case 1:
            case 2:
            case 3:
                switch( keyCode ){
                    // −7 leaves the whole panel through game.closeCharacterScreen, after clearing
                    // the description cache.
                    case -7:
                        descLines = null;
                        game.closeCharacterScreen();
                        return;
                    // Next tab, wrapping 3 → 0. cursor resets because its meaning changes between
                    // tabs.
                    case Canvas.KEY_NUM6:
                    case -4:
                        descLines = null;
                        mode++;
                        if( mode >= 4 )
                            mode = 0;
                        cursor = 0;
                        return;
                    case Canvas.KEY_NUM4:
                    case -3:
                        descLines = null;
                        mode--;
                        if( mode < 0 )
                            mode = 3;
                        cursor = 0;
                        return;
                    // Any confirm key adds 4 to enter the interactive variant of the same tab.
                    // Entering learning mode (7) replaces queued hints with one instruction text.
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_NUM8:
                    case -2:
                        mode += 4;
                        if( mode == 7 ){
                            // Drains hintQueue from the front so that only the text added next
                            // remains queued.
                            for(; game.hintQueue != null && game.hintQueue.size() > 0;game.hintQueue.removeElementAt(0));
                            game.addText("\u6309\u4E0A\u4E0B\u952E\u9009\u62E9\u8981\u5B66\u4E60\u7684\u6280\u80FD\uff0c\u6309\u5DE6\u53F3\u952E\u67E5\u770B\u63CF\u8FF0\uff0c\u6309\u786E\u5B9A\u952E\u5B66\u4E60\u6280\u80FD");
                        }
                        descLines = null;
                        return;
                }
                break;

            case 4:
                switch( keyCode ){
                    // Cancel discards the edit: pending entries 0–4 are zeroed and the pool is
                    // reloaded from the template's attribute 5, so nothing is written back.
                    case -7:
                        statChanged = false;
                        mode -= 4;
                        cursor = 0;
                        // pendingPoints.length − 1 is 5, so this covers only the five attribute
                        // entries and leaves the pool entry alone.
                        for( byte a = 0; a < pendingPoints.length - 1; a++ )
                            pendingPoints[a] = 0;
                        pendingPoints[5] = Fighter.templates[hero.templateIndex].attributes[5];
                        return;
                    // Commit: each pending amount is added to the template attribute, the
                    // remaining pool is stored as attribute 5, and the hero's base stats are
                    // recomputed at its current level. Because templates are shared, other units
                    // with this template see the change too.
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        statChanged = false;
                        mode -= 4;
                        cursor = 0;
                        for( byte a = 0; a < pendingPoints.length - 1; a++ ){
                            Fighter.templates[hero.templateIndex].attributes[a] += pendingPoints[a];
                            pendingPoints[a] = 0;
                        }
                        Fighter.templates[hero.templateIndex].attributes[5] = pendingPoints[5];
                        Fighter.applyBaseStats(hero, hero.level);
                        break;

                    // Takes one point back into the pool only if this row has pending points, so
                    // committed template values can never be lowered here.
                    case -3:
                    case Canvas.KEY_NUM4:
                        if( pendingPoints[cursor] != 0 ){
                            pendingPoints[cursor]--;
                            pendingPoints[5]++;
                            statChanged = true;
                            return;
                        }
                        break;

                    // Moves one point from the pool to the cursor row while the pool is positive;
                    // the two entries always change together, so their sum stays constant.
                    case -4:
                    case Canvas.KEY_NUM6:
                        if( pendingPoints[5] > 0 ){
                            pendingPoints[5]--;
                            pendingPoints[cursor]++;
                            statChanged = true;
                            return;
                        }
                        break;

                    // Up and down wrap over the five attribute rows and show that attribute's tip
                    // text.
                    case Canvas.KEY_NUM2:
                    case -1:
                        statChanged = false;
                        highlightHeight = 0;
                        cursor--;
                        if( cursor < 0 )
                            cursor = 4;
                        showTip(cursor);
                        return;

                    case Canvas.KEY_NUM8:
                    case -2:
                        statChanged = false;
                        highlightHeight = 0;
                        cursor++;
                        if( cursor >= 5 )
                            cursor = 0;
                        showTip(cursor);
                        return;

                    default:
                        return;
                }
                break;

            // Interactive skill list. skillCount is read once per key so the cursor wraps within
            // the current number of learned skills.
            case 5: {
                int skillCount = game.countSkills(hero);
                switch( keyCode ){
                    // All exit keys return to browse mode 1 and drop the cached description.
                    case -7:
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        descScroll = 0;
                        mode -= 4;
                        descLines = null;
                        return;
                    case Canvas.KEY_NUM4:
                    case -3:
                        // Left scrolls the description up one line, wrapping from the top to the
                        // last line; it does nothing if no cache has been built yet.
                        if( descLines != null ){
                            descScroll--;
                            if( descScroll < 0 ){
                                descScroll = descLines.length - 1;
                                return;
                            }
                        }
                        return;
                    case Canvas.KEY_NUM6:
                    case -4:
                        if( descLines != null )
                            if( ++descScroll >= descLines.length )
                                descScroll = 0;
                        return;
                    // With no skills the cursor is left as is; the description is still cleared so
                    // it is rebuilt.
                    case Canvas.KEY_NUM2:
                    case -1:
                        descScroll = 0;
                        highlightHeight = 0;
                        descLines = null;
                        if( skillCount != 0 ){
                            cursor--;
                            if (cursor < 0) {
                                cursor = skillCount - 1;
                            }
                            return;
                        }
                        return;

                    case Canvas.KEY_NUM8:
                    case -2:
                        highlightHeight = 0;
                        descScroll = 0;
                        descLines = null;
                        if( skillCount != 0 ){
                            cursor++;
                            if( cursor >= skillCount )
                                cursor = 0;
                        }
                        return;
                }
                break;
            }

            case 6: {
                // The inventory is refreshed before anything else, so sizes read below match what
                // draw will show.
                game.refreshItems();
                int type = hero.slotTypes[slot];
                // If list focus is on a now-empty group, focus falls back to the slot column so
                // later elementAt calls are not made on an empty Vector.
                if( game.inventoryGroups[type].size() <= 0 && listMode == 1 ){
                    listMode = 0;
                    cursor = 0;
                }
                switch( keyCode ){
                    // From the slot column −7 returns to browse mode 2 with slot and cursor reset;
                    // from the list it only moves focus back to the slot column.
                    case -7:
                        descLines = null;
                        if( listMode == 0 ){
                            mode = 2;
                            slot = 0;
                        cursor = 0;
                        }
                        if( listMode == 1 ){
                            descScroll = 0;
                            listMode = 0;
                            cursor = 0;
                            return;
                        }
                        return;

                    case Canvas.KEY_NUM6:
                    case -4:
                        if( descLines != null )
                            if( ++descScroll >= descLines.length ){
                                descScroll = 0;
                                return;
                            }
                        return;

                    case Canvas.KEY_NUM4:
                    case -3:
                        if( descLines != null ){
                            descScroll--;
                            if( descScroll < 0 ){
                                descScroll = descLines.length - 1;
                                return;
                            }
                        }
                        return;

                    // With slot focus, up moves slot (wrapping) and targets whatever is equipped
                    // there, which may be null. With list focus it moves cursor and targets that
                    // inventory item.
                    case Canvas.KEY_NUM2:
                    case -1:
                        if( listMode == 0 ){
                            highlightHeight = 0;
                            slot--;
                            if( slot < 0 )
                                slot = hero.equipment.length - 1;
                            targetItem = hero.equipment[slot];
                        } else
                            if( listMode == 1 ){
                                highlightHeight = 0;
                                cursor--;
                                if( cursor < 0 )
                                    cursor = game.inventoryGroups[type].size() - 1;
                                targetItem = (ItemCache)game.inventoryGroups[type].elementAt(cursor);
                            }
                        descScroll = 0;
                        descLines = null;
                        return;

                    case Canvas.KEY_NUM8:
                    case -2:
                        if( listMode == 0 ){
                            highlightHeight = 0;
                            slot++;
                            if( slot >= hero.equipment.length )
                                slot = 0;
                            targetItem = hero.equipment[slot];
                        } else if( listMode == 1 ){
                            highlightHeight = 0;
                            cursor++;
                            if( cursor >= game.inventoryGroups[type].size() )
                                cursor = 0;
                            targetItem = (ItemCache)game.inventoryGroups[type].elementAt(cursor);
                        }
                        descScroll = 0;
                        descLines = null;
                        return;

                    // Confirm on an empty slot with matching items jumps straight into the list.
                    // Otherwise the menu opens for the equipped item or for the listed item. On an
                    // empty slot with no items nothing opens.
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if( listMode == 0 && hero.equipment[slot] == null && game.inventoryGroups[type].size() > 0 ){
                            listMode = 1;
                            cursor = 0;
                            descLines = null;
                            targetItem = (ItemCache)game.inventoryGroups[type].elementAt(cursor);
                        } else {
                            menuIndex = 0;
                            if( listMode == 0 && hero.equipment[slot] != null ){
                                openItemMenu(hero.equipment[slot]);
                            } else if( listMode == 1 ){
                                openItemMenu(targetItem);
                                listItem = null;
                            }
                        }
                        return;
                }
                break;
            }

            // Learning tree. Its scroll keys read descLines.length directly, relying on the draw
            // for mode 7 having built the cache.
            case 7:
                switch( keyCode ){
                    case -7:
                        descScroll = 0;
                        mode -= 4;
                        descLines = null;
                        return;
                    case Canvas.KEY_NUM6:
                    case -4:
                        descScroll++;
                        if( descScroll >= descLines.length ){
                            descScroll = 0;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM4:
                    case -3:
                        descScroll--;
                        if( descScroll < 0 ){
                            descScroll = descLines.length - 1;
                            return;
                        }
                        return;
                    // Up and down wrap over the nine tree slots 0–8.
                    case Canvas.KEY_NUM2:
                    case -1:
                        descScroll = 0;
                        highlightHeight = 0;
                        descLines = null;
                        cursor--;
                        if (cursor < 0) {
                            cursor = 8;
                        }
                        return;

                    case Canvas.KEY_NUM8:
                    case -2:
                        highlightHeight = 0;
                        descScroll = 0;
                        descLines = null;
                        cursor++;
                        if( cursor >= 9 )
                            cursor = 0;
                        return;

                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        Fighter learner = hero;
                        int skillSlot = cursor;
                        // Required level is 5 for slots 0–1, 15 for 2–3, 25 for 4–5 and 35 for
                        // 6–7. Slot 8 would get 45 from the formula but is overridden to 55.
                        int minLevel = (skillSlot / 2) * 10 + 5;
                        if( skillSlot == 8 )
                            minLevel = 55;
                        // Point cost indexed by slot / 2: slots 0–1 cost 5, 2–3 cost 10, 4–5 cost
                        // 15, 6–7 cost 20, slot 8 costs 30.
                        int[] cost = {5, 10, 15, 20, 30};
                        // Checks run in order: already learned, then level, then the template's
                        // attribute 5 as the available points, then confirmation.
                        if( Fighter.hasSkill(learner, learner.templateIndex * 9 + skillSlot) )
                            game.queueMessage("\u5DF2\u7ECF\u5B66\u4F1A\u6B64\u6280\u80FD", null);
                        else if( learner.level < minLevel ){
                            int needLevel = (skillSlot / 2) * 10 + 5;
                            if( skillSlot == 8 )
                                game.queueMessage("\u7B49\u7EA7\u4E0D\u8DB3\uFF0C\u9700\u8981" + minLevel + "\u7EA7\u65B9\u53EF\u5B66\u4E60", null);
                            else
                                game.queueMessage("\u7B49\u7EA7\u4E0D\u8DB3\uFF0C\u9700\u8981" + needLevel + "\u7EA7\u65B9\u53EF\u5B66\u4E60", null);
                        } else if( Fighter.templates[learner.templateIndex].attributes[5] < cost[(skillSlot / 2)] )
                            game.queueMessage("\u80FD\u529B\u70B9\u6570\u4E0D\u8DB3", null);
                        else if( !game.confirmed )
                            game.showNotice("\u662F\u5426\u8BA9 " + Fighter.getTemplateName(learner.templateIndex) + "\u5B66\u4E60" + SkillPanel.getSkillLabel(learner.templateIndex * 9 + skillSlot, game) + "?" + "\u9700\u8981\u6D88\u8017" + cost[(skillSlot / 2)] + "\u80FD\u529B\u70B9\u6570");
                        else {
                            game.confirmed = false;
                            // Points are deducted from the shared template before the skill is
                            // added at level 1.
                            Fighter.templates[learner.templateIndex].attributes[5] -= cost[(skillSlot / 2)];
                            Fighter.addSkill(learner, learner.templateIndex * 9 + skillSlot, 1);
                            game.queueMessage("\u5B66\u4E60\u6210\u529F", null);
                        }
                        return;
                }
                break;

            case 8:
                switch( keyCode ){
                    case Canvas.KEY_NUM6:
                    case -4:
                        descScroll++;
                        if( descScroll >= descLines.length ){
                            descScroll = 0;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM4:
                    case -3:
                        descScroll--;
                        if( descScroll < 0 ){
                            descScroll = descLines.length - 1;
                            return;
                        }
                        return;
                    case -7:
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Every exit key in the dialog sets mode 4 and clears the cached
                        // description.
                        mode = 4;
                        descLines = null;
                        return;
                }
                break;

            case 9:
                switch( keyCode ){
                    // Menu selection wraps in both directions over targetMenu.
                    case -2:
                    case Canvas.KEY_NUM8:
                        menuIndex++;
                        if( menuIndex >= targetMenu.length ){
                            menuIndex = 0;
                            return;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        menuIndex--;
                        if( menuIndex < 0 ){
                            menuIndex = targetMenu.length - 1;
                            return;
                        }
                        return;
                    // −7 closes the menu and returns to mode 6 without acting.
                    case -7:
                        closeMenu();
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // The chosen action is identified by comparing the selected label with the
                        // literals used in openItemMenu.
                        String action = targetMenu[menuIndex];
                        if( action.equals("\u8FD4\u56DE") )
                            closeMenu();
                        else if( action.equals("\u66F4\u6362\u88C5\u5907") ){
                            listMode = 1;
                            cursor = 0;
                            descLines = null;
                            targetItem = (ItemCache)game.inventoryGroups[hero.slotTypes[slot]].elementAt(cursor);
                            closeMenu();
                        } else if( action.equals("\u5378\u4e0b\u88C5\u5907") ){
                            // Unequip, confirmed the same two-step way as learning. The hero's
                            // slot for the item's group is cleared, stats are recomputed, and the
                            // item is appended to its inventory group.
                            if( !game.confirmed )
                                game.showNotice("\u662F\u5426\u786E\u5B9A\u5378\u4E0B " + ItemCache.getDisplayName(targetItem, targetItem.itemId, game) + " ?");
                            else {
                                game.confirmed = false;
                                int type = ItemCache.getGroupIndex(targetItem.itemId, game);
                                // The slot is located from the item's group through
                                // Fighter.slotIndexFor rather than from the focused slot.
                                int slotIndex = Fighter.slotIndexFor(hero, type);
                                if( listMode == 0 )
                                    hero.equipment[slotIndex] = null;
                                else if( listMode == 1 )
                                    game.inventoryGroups[hero.slotTypes[slot]].removeElementAt(cursor);
                                cursor = 0;
                                Fighter.updateStats(hero);
                                Vector bag = game.getInventoryGroup(ItemCache.getGroupIndex(targetItem.itemId, game));
                                bag.addElement(targetItem);
                                closeMenu();
                                game.queueMessage("\u5DF2\u7ECF\u5378\u4E0B\u653E\u56DE\u884C\u56CA", null);
                            }
                        } else if( action.equals("\u4E22\u5F03\u88C5\u5907") ){
                            // Discard uses the same confirmation and removal steps as unequip, but
                            // the item is not added back to any inventory group.
                            if( !game.confirmed )
                                game.showNotice("\u662F\u5426\u786E\u5B9A\u4E22\u5F03 " + ItemCache.getDisplayName(targetItem, targetItem.itemId, game) + " ?");
                            else {
                                game.confirmed = false;
                                int type = ItemCache.getGroupIndex(targetItem.itemId, game);
                                int slotIndex = Fighter.slotIndexFor(hero, type);
                                if( listMode == 0 )
                                    hero.equipment[slotIndex] = null;
                                else if( listMode == 1 )
                                    game.inventoryGroups[type].removeElementAt(cursor);
                                cursor = 0;
                                Fighter.updateStats(hero);
                                closeMenu();
                                game.queueMessage("\u5DF2\u7ECF\u4E22\u5F03", null);
                            }
                        } else if( action.equals("\u7ED9\u4E88\u88C5\u5907") ){
                            int type = ItemCache.getGroupIndex(targetItem.itemId, game);
                            if( hero.level < ItemCache.getLevelLimit(targetItem.itemId, game) ){
                                game.queueMessage("\u89D2\u8272\u7B49\u7EA7" + hero.level + "\u7269\u54C1\u7B49\u7EA7" + ItemCache.getLevelLimit(targetItem.itemId, game) + ",\u7B49\u7EA7\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u88C5\u5907", null);
                                return;
                            }
                            ItemCache equipped = hero.equipment[Fighter.slotIndexFor(hero, type)];
                            String prompt = "\u662F\u5426\u786E\u5B9A \u4E3A " + game.describeUnit(hero, true) + " \u88C5\u5907 " + ItemCache.getDisplayName(targetItem, targetItem.itemId, game) + " ?";
                            if( equipped != null )
                                prompt += " \u5C06\u66FF\u6362\u539F\u5148\u5DF2\u6709\u88C5\u5907";
                            if( !game.confirmed ){
                                game.showNotice(prompt);
                            } else {
                                game.confirmed = false;
                                // After game.equipItem the target becomes the first remaining item
                                // of that group, or null if the group is now empty.
                                game.equipItem(hero, targetItem);
                                if( game.inventoryGroups[type].size() > 0 )
                                    targetItem = (ItemCache)game.inventoryGroups[type].elementAt(0);
                                else
                                    targetItem = null;
                                game.queueMessage("\u5DF2\u7ECF\u88C5\u5907\u5B8C\u6BD5", null);
                                cursor = 0;
                                closeMenu();
                            }

                        }
                        return;
                }
                break;
        }
    }

    /**
     * Leaves the menu for interactive equipment mode 6, dropping the menu labels and the
     * description cache so the description is rewrapped for the current focus.
     */
    private void closeMenu() {
        targetMenu = null;
        descLines = null;
        mode = 6;
        System.gc();
    }

    /**
     * Shows the tip for the stat row at index (0–4, as the mode-4 cursor guarantees). Queued hints
     * are cleared first so this tip is the only text pending.
     */
    private void showTip(int index) {
        String text = "";
        switch (index) {
            case 0: text = "\u6bcf\u52a01\u70b9\u529b\u91cf\uff0c\u7269\u7406\u653b\u51fb\u52a03\uff0c\u7269\u7406\u9632\u5fa1\u52a02,"; break;
            case 1: text = "\u6bcf\u52a01\u70b9\u5185\u529b\uff0c\u5185\u529b\u653b\u51fb\u52a03\uff0c\u5185\u529b\u9632\u5fa1\u52a02"; break;
            case 2: text = "\u6bcf\u52a01\u70b9\u6839\u9aa8\uff0c\u6c14\u8840\u4e0a\u9650\u52a05"; break;
            case 3: text = "\u6bcf\u52a01\u70b9\u5185\u606f\uff0c\u7cbe\u6c14\u4e0a\u9650\u52a05"; break;
            case 4: text = "\u6bcf\u52a01\u70b9\u8eab\u6cd5\uff0c\u7cbe\u51c6\u52a03"; break;
            default: break;
        }
        while (game.hintQueue != null && game.hintQueue.size() > 0) {
            game.hintQueue.removeElementAt(0);
        }
        game.addText(text);
    }
}
