/*
 * Runs the shop and inventory screen as one state machine keyed on mode: the main and store menus
 * open buy or sell lists, the inventory opens an option menu per item, and a stone's forge option
 * opens a second list for picking the equipment to forge. handleKey routes each key to the handler
 * for the current mode, and those handlers change mode, focusState, groupIndex and itemIndex,
 * which paintOwnedItems and paintTrade then read to draw the list, the gold box and a two-line
 * description. Each list is built by copying into groupIds the ids of the ItemCache.entries that
 * pass a flag filter. Buying walks the ids from ItemCache.getVisibleSubIds for the chosen group,
 * while selling, forging and the inventory walk the Vector from GameScreen.getInventoryGroup.
 * Buying, selling, discarding, repairing and forging first ask through GameScreen.showNotice and
 * act only on a later call once GameScreen.confirmed is true.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Money and owned items are not stored here: they live in GameScreen statics and in ItemCache
 * objects, which the handlers change in place.
 */
public final class ShopPanel {
    GameScreen game;
    AppContext canvas;
    /**
     * Highlighted row of the main or store menu (0 buy, 1 sell, 2 close) or of options while an
     * option menu is open; up and down wrap it at both ends.
     */
    int menuIndex;
    /** group ids of the list currently shown (buy, sell, forge or inventory) */
    private int[] groupIds;
    /**
     * Index into groupIds of the group whose items are listed; left and right at the group row
     * wrap it over 0 to groupIds.length - 1.
     */
    private int groupIndex;
    /**
     * 0 while left and right pick a group, 1 once the item rows have focus; key -7 steps it back
     * toward 0, and the paint methods show a description only when it is not 0.
     */
    int focusState;
    /**
     * Selected row within the current group: an index into the catalogue id array in the buy lists
     * and into the owned-item Vector in the other lists.
     */
    int itemIndex;
    /**
     * 0 main menu, 10 store menu, 2 and 1 the buy lists opened from those menus, 11 retail list, 4
     * sell list, 5 inventory, 6 item option menu, 8 forge list, 9 forge option menu.
     */
    int mode;
    /**
     * Labels of the open option menu; the confirm handler compares the selected label as a string
     * to choose the action, so labels here and where they are built must match.
     */
    String[] options;
    /**
     * Owned item whose option menu is open; in mode 9 it is the equipment that receives the forge
     * material.
     */
    ItemCache selectedItem;
    /**
     * Cached wrapped description of the selected row; every handler that moves the selection sets
     * it to null so the next paint rewraps and resets lineScroll.
     */
    String[] wrappedLines;
    /**
     * First of the two description lines shown; left and right wrap it over wrappedLines while
     * focusState is 1.
     */
    private int lineScroll;
    /**
     * This group of saved fields is the snapshot openForgeList takes so key -7 in mode 8 can
     * restore the option menu; savedItem is also the forge material that confirming in mode 9
     * attaches.
     */
    private int savedMode;
    private int savedItemIndex;
    private int savedListIndex;
    private ItemCache savedItem;
    private int savedFocus;
    /**
     * Where leaving the sell list goes: the store menu (mode 10) when true, the main menu (mode 0)
     * when false.
     */
    private boolean returnToStore;
    private String[] savedOptions;
    /**
     * Height in pixels of the growing selection bar, raised by 2 up to 16 while painting and reset
     * to 0 when the inventory selection moves.
     */
    private int highlightHeight;

    /**
     * Starts on the main menu (mode 0) with no list built; groupIds exists only once one of the
     * list-opening paths fills it.
     */
    public ShopPanel(GameScreen game, AppContext canvas, int type) {
        this.menuIndex = 0;
        this.groupIds = null;
        this.options = null;
        this.selectedItem = null;
        this.wrappedLines = null;
        this.lineScroll = 0;
        this.highlightHeight = 0;
        this.game = game;
        this.canvas = canvas;
        this.mode = 0;
        this.menuIndex = 0;
    }

    /**
     * Closes an option menu: the forge option menu (mode 9) goes back to the forge list (mode 8),
     * any other back to the inventory (mode 5); focus and indices are kept so the same row stays
     * selected.
     */
    final void returnToItemList() {
        this.options = null;
        this.selectedItem = null;
        this.mode = this.mode == 9 ? 8 : 5;
    }

    /**
     * Opens the inventory over every entry of ItemCache.entries in table order, with focus, group
     * and row all back at 0.
     */
    final void resetItemList() {
        this.menuIndex = 0;
        this.groupIndex = 0;
        this.focusState = 0;
        this.itemIndex = 0;

        int index;
        // One slot per table entry, holding the entry's id rather than its position; later lookups
        // pass these ids to ItemCache and GameScreen.
        this.groupIds = new int[ItemCache.entries.length];
        for(index = 0; index < this.groupIds.length; ++index) {
            this.groupIds[index] = ItemCache.entries[index].id;
        }

        this.wrappedLines = null;
        this.mode = 5;
    }

    /**
     * Lists the entries flagged isE and enters the sell list (mode 4); the flag argument records
     * which menu opened it.
     */
    private void openSellList(boolean returnToStore) {
        this.returnToStore = returnToStore;
        this.menuIndex = 0;
        this.groupIndex = 0;
        this.focusState = 0;
        this.itemIndex = 0;
        // Ids are gathered as decimal strings in table order and parsed back to ints below, so
        // groupIds keeps the order of ItemCache.entries.
        Vector ids = new Vector();

        for(int index = 0; index < ItemCache.entries.length; ++index) {
            if(ItemCache.entries[index].isE) {
                ids.addElement(new StringBuffer().append(ItemCache.entries[index].id).toString());
            }
        }

        int count = ids.size();
        this.groupIds = new int[count];

        for(int index = 0; index < count; ++index) {
            this.groupIds[index] = Integer.parseInt((String)ids.elementAt(index));
        }

        this.wrappedLines = null;
        this.mode = 4;
    }

    /**
     * Saves the option-menu state, then lists entries flagged both isE and isShopShow and enters
     * mode 8 so the player picks the equipment to forge. Its only caller is the 锻造装备 option, so
     * savedItem is the stone chosen there.
     */
    private void openForgeList() {
        this.savedMode = this.mode;
        this.savedItem = this.selectedItem;
        this.savedItemIndex = this.itemIndex;
        this.savedFocus = this.focusState;
        this.savedListIndex = this.groupIndex;
        this.savedOptions = this.options;

        // Indices are cleared only after the snapshot above; clearing first would save zeros and
        // key -7 could not return to the same row.
        this.menuIndex = 0;
        this.groupIndex = 0;
        this.focusState = 0;
        this.itemIndex = 0;
        Vector ids = new Vector();

        for(int index = 0; index < ItemCache.entries.length; ++index) {
            if(ItemCache.entries[index].isE && ItemCache.entries[index].isShopShow) {
                ids.addElement(new StringBuffer().append(ItemCache.entries[index].id).toString());
            }
        }

        int count = ids.size();
        this.groupIds = new int[count];

        for(int index = 0; index < count; ++index) {
            this.groupIds[index] = Integer.parseInt((String)ids.elementAt(index));
        }

        this.wrappedLines = null;
        this.mode = 8;
    }

    /**
     * Lists every entry flagged isShopShow and enters mode 11, the buy list where key -7 pops the
     * scene instead of returning to a menu.
     */
    final void openRetailList() {
        this.menuIndex = 0;
        this.groupIndex = 0;
        this.focusState = 0;
        this.itemIndex = 0;
        Vector ids = new Vector();

        int index;
        for(index = 0; index < ItemCache.entries.length; ++index) {
            if(ItemCache.entries[index].isShopShow) {
                ids.addElement(new StringBuffer().append(ItemCache.entries[index].id).toString());
            }
        }

        index = ids.size();
        this.groupIds = new int[index];

        for(int position = 0; position < index; ++position) {
            this.groupIds[position] = Integer.parseInt((String)ids.elementAt(position));
        }

        this.wrappedLines = null;
        this.mode = 11;
    }

    /**
     * Draws a 61 by 17 box at the top-left corner with the coin icon and GameScreen.money in small
     * digits; both paint methods call it after their frames so it is drawn over them.
     */
    static void drawGoldBox(Graphics graphics) {
        short x = 0;
        short y = 0;
        GameScreen.drawClickableDialog(graphics, x, y, 61, 17);
        graphics.drawImage(GameScreen.moneyImage, x + 2, y + 4, 0);
        GameScreen.drawSmallNumber(graphics, GameScreen.money, x + 11, y + 4);
    }

    /**
     * Draws a framed text menu with a pointer at the selected line and grows the frame a step per
     * call: the frame is scaled by growStep / 5 around the box centre, so with width 100 and
     * growStep 2 it is 40 wide starting at x + 30. growStep rises by one per call until it holds
     * at 5, the full size. The box is height + 20 tall.
     */
    static void drawPopup(Graphics graphics, String[] lines, int x, int y, int width, int height, int selected) {
        int boxHeight = height + 20;
        int frameX = x + (width - width * GameScreen.growStep / 5) / 2;
        int frameY = y + (boxHeight - boxHeight * GameScreen.growStep / 5) / 2;
        int frameWidth = width * GameScreen.growStep / 5;
        int frameHeight = boxHeight * GameScreen.growStep / 5;
        GameScreen.drawFrame(graphics, frameX, frameY, frameWidth, frameHeight);
        if(GameScreen.growStep < 5) {
            ++GameScreen.growStep;
        }

        // The text colour is changed only for these lines; the caller's colour is put back at the
        // end.
        int savedColor = graphics.getColor();
        graphics.setColor(16506512);
        int lineHeight = AppContext.font.getHeight();

        for(int line = 0; line < lines.length; ++line) {
            // Lines start a quarter of the width in and 25 pixels below y, one font height apart.
            graphics.drawString(lines[line], x + width / 4, y + 25 + line * lineHeight, 0);
        }

        // The pointer sits 5 pixels left of x on the selected row, moved down by (lineHeight - 11)
        // / 2 within that row.
        graphics.drawImage(GameScreen.fingerImage, x - 5, y + (lineHeight - 11) / 2 + 25 + selected * lineHeight, 0);
        graphics.setColor(savedColor);
    }

    /**
     * Key handler for the main menu (mode 0): up and down wrap menuIndex over three rows, confirm
     * acts on the row, and key -7 closes the panel at once.
     */
    private void handleMainKey(int key) {
        switch(key) {
            case -7:
                this.closePanel();
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                switch(this.menuIndex) {
                    case 0:
                        this.menuIndex = 0;
                        this.groupIndex = 0;
                        this.focusState = 0;
                        this.itemIndex = 0;
                        Vector ids = new Vector();

                        for(int index = 0; index < ItemCache.entries.length; ++index) {
                            // This buy list takes entries flagged both isU and isShopShow, and the
                            // entry at table index 9 is always included whatever its flags.
                            if(ItemCache.entries[index].isU && ItemCache.entries[index].isShopShow || index == 9) {
                                ids.addElement(new StringBuffer().append(ItemCache.entries[index].id).toString());
                            }
                        }

                        int count = ids.size();
                        this.groupIds = new int[count];

                        for(int index = 0; index < count; ++index) {
                            this.groupIds[index] = Integer.parseInt((String)ids.elementAt(index));
                        }

                        this.wrappedLines = null;
                        // Mode 2 marks a buy list opened from the main menu, so key -7 in
                        // handleBuyKey returns to mode 0.
                        this.mode = 2;
                        break;
                    case 1:
                        // false makes key -7 in the sell list come back to this main menu rather
                        // than the store menu.
                        this.openSellList(false);
                        break;
                    case 2:
                        this.closePanel();
                }
                break;
            default:
                break;
            case -2:
            case Canvas.KEY_NUM8:
                ++this.menuIndex;
                if(this.menuIndex >= 3) {
                    this.menuIndex = 0;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                --this.menuIndex;
                if(this.menuIndex < 0) {
                    this.menuIndex = 2;
                }
        }

    }

    /**
     * Same three-row menu as handleMainKey for mode 10, except row 0 lists the equipment entries
     * (isE and isShopShow) as mode 1 and row 1 opens the sell list with returnToStore set.
     */
    private void handleStoreKey(int key) {
        switch(key) {
            case -7:
                this.closePanel();
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                switch(this.menuIndex) {
                    case 0:
                        this.menuIndex = 0;
                        this.groupIndex = 0;
                        this.focusState = 0;
                        this.itemIndex = 0;
                        Vector ids = new Vector();

                        for(int index = 0; index < ItemCache.entries.length; ++index) {
                            if(ItemCache.entries[index].isE && ItemCache.entries[index].isShopShow) {
                                ids.addElement(new StringBuffer().append(ItemCache.entries[index].id).toString());
                            }
                        }

                        int count = ids.size();
                        this.groupIds = new int[count];

                        for(int index = 0; index < count; ++index) {
                            this.groupIds[index] = Integer.parseInt((String)ids.elementAt(index));
                        }

                        this.wrappedLines = null;
                        this.mode = 1;
                        break;
                    case 1:
                        this.openSellList(true);
                        break;
                    case 2:
                        this.closePanel();
                }
                break;
            default:
                break;
            case -2:
            case Canvas.KEY_NUM8:
                ++this.menuIndex;
                if(this.menuIndex >= 3) {
                    this.menuIndex = 0;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                --this.menuIndex;
                if(this.menuIndex < 0) {
                    this.menuIndex = 2;
                }
        }

    }

    /**
     * Handles the buy lists (modes 1, 2 and 11): at focusState 0 left and right change group, at
     * focusState 1 up and down pick a catalogue id, left and right page its description, and
     * confirm buys it.
     */
    private void handleBuyKey(int key) {
        GameScreen.resetKeyState();
        switch(key) {
            case -7:
                // Key -7 at the group row leaves the list: mode 8 restores the forge snapshot,
                // mode 11 pops the scene, mode 2 goes to the main menu and any other mode to the
                // store menu, the last two with menuIndex 0.
                if(this.focusState == 0) {
                    if(this.mode == 8) {
                        this.resetItemList();
                        this.mode = this.savedMode;
                        this.itemIndex = this.savedItemIndex;
                        this.groupIndex = this.savedListIndex;
                        this.focusState = this.savedFocus;
                        this.selectedItem = this.savedItem;
                        return;
                    }

                    if(this.mode == 11) {
                        GameScreen.popScene();
                        return;
                    }

                    if(this.mode == 2) {
                        this.mode = 0;
                    } else {
                        this.mode = 10;
                    }

                    this.menuIndex = 0;
                    return;
                }

                // At the item rows key -7 only hands focus back to the group row and drops the
                // description cache.
                if(this.focusState == 1) {
                    this.focusState = 0;
                    this.itemIndex = 0;
                    this.wrappedLines = null;
                    return;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Confirm at the group row moves focus to the first item row.
                if(this.focusState == 0) {
                    this.focusState = 1;
                    this.itemIndex = 0;
                    return;
                }

                if(this.focusState == 1) {
                    int[] subIds;
                    // A null id array leaves the key without effect.
                    if((subIds = ItemCache.getVisibleSubIds(this.groupIds[this.groupIndex])) == null) {
                        return;
                    }

                    int itemId = subIds[this.itemIndex];
                    int price = ItemCache.getPrice(itemId, this.game);
                    // only the retail list sells at full price
                    if(this.mode != 11) {
                        // A listed price of 250 costs 250 * 9 / 10 = 225 here; integer division
                        // floors, so 15 costs 13.
                        price = price * 9 / 10;
                    }

                    // The first confirm only shows the question with name and price and returns;
                    // the purchase runs on a later confirm while GameScreen.confirmed is true, and
                    // the flag is cleared first so one answer buys one item.
                    if(!GameScreen.confirmed) {
                        GameScreen.showNotice(new StringBuffer("是否确定购买 ").append(ItemCache.getDisplayName(null, itemId, this.game)).append(" ? 价格 ").append(price).append(" 金币!").toString());
                        return;
                    }

                    GameScreen.confirmed = false;
                    // money is a long, so the price is widened before the test; if the balance
                    // would drop below zero nothing is bought and a message is queued instead.
                    if(GameScreen.money - (long)price < 0L) {
                        GameScreen.queueMessage("银两不足", null);
                        return;
                    }

                    GameScreen.money -= (long)price;
                    // A new item object is created for the id and handed to the game's inventory;
                    // the list on screen is unchanged because it shows catalogue ids, not owned
                    // items.
                    ItemCache bought = this.game.createItem(itemId);
                    this.game.addItem(bought);
                    GameScreen.showMessage("购买成功！已经放入行囊", null);
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                if(this.focusState == 0) {
                    // Group selection wraps: with 4 groups, right from 3 goes to 0 and left from 0
                    // goes to 3.
                    ++this.groupIndex;
                    if(this.groupIndex >= this.groupIds.length) {
                        this.groupIndex = 0;
                    }

                    return;
                }

                if(this.focusState == 1) {
                    // At the item rows left and right page the description, wrapping at either end
                    // of wrappedLines, which paintTrade fills.
                    ++this.lineScroll;
                    if(this.lineScroll >= this.wrappedLines.length) {
                        this.lineScroll = 0;
                    }
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if(this.focusState == 0) {
                    --this.groupIndex;
                    if(this.groupIndex < 0) {
                        this.groupIndex = this.groupIds.length - 1;
                    }

                    return;
                }

                if(this.focusState == 1) {
                    --this.lineScroll;
                    if(this.lineScroll < 0) {
                        this.lineScroll = this.wrappedLines.length - 1;
                    }
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if(this.focusState == 1) {
                    // Moving the selection drops the description so the next paint wraps the new
                    // item's text; itemIndex wraps over the length of the group's id array.
                    this.wrappedLines = null;
                    int[] subIds;
                    if((subIds = ItemCache.getVisibleSubIds(this.groupIds[this.groupIndex])) == null) {
                        return;
                    }

                    ++this.itemIndex;
                    if(this.itemIndex >= subIds.length) {
                        this.itemIndex = 0;
                    }
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if(this.focusState == 1) {
                    this.wrappedLines = null;
                    int[] subIds;
                    if((subIds = ItemCache.getVisibleSubIds(this.groupIds[this.groupIndex])) == null) {
                        return;
                    }

                    --this.itemIndex;
                    if(this.itemIndex < 0) {
                        this.itemIndex = subIds.length - 1;
                    }
                }
        }

    }

    /**
     * Takes one unit of an item out of its inventory group and returns how many entries the group
     * then holds. Items that are usable, or whose group name contains 任务道具, lose one from usesLeft
     * and stay while it is above 0; at usesLeft 3 the item drops to 2 and the count is unchanged,
     * at 1 it drops to 0 and is removed. Any other item is removed outright.
     */
    private int removeOneCopy(ItemCache item) {
        // The group comes from the item id, not from the list on screen, so the item leaves the
        // group it belongs to.
        int group = ItemCache.getGroupIndex(item.itemId, this.game);
        Vector items = GameScreen.getInventoryGroup(group);
        if(ItemCache.isUsable(item.itemId, this.game) || ItemCache.getGroupName(group).indexOf("任务道具") != -1) {
            --item.usesLeft;
            if(item.usesLeft > 0) {
                return items.size();
            }
        }

        items.removeElement(item);
        return items.size();
    }

    /**
     * Single entry point for keys: routes by mode to the menu and buy handlers or to the sell (4),
     * inventory (5), option (6 and 9) and forge-list (8) cases below; keys in any other mode are
     * ignored.
     */
    final void handleKey(int key) {
        switch(this.mode) {
            case 0:
                this.handleMainKey(key);
                return;
            case 1:
            case 11:
                this.handleBuyKey(key);
                return;
            case 2:
                this.handleBuyKey(key);
                return;
            case 10:
                this.handleStoreKey(key);
                return;
            default:
                return;
            case 4:
                // selling
                GameScreen.resetKeyState();
                switch(key) {
                    case -7:
                        if(this.focusState == 0) {
                            // Key -7 at the group row leaves the sell list for whichever menu
                            // opened it, with menuIndex back at 0.
                            if(this.returnToStore) {
                                this.mode = 10;
                            } else {
                                this.mode = 0;
                            }

                            this.menuIndex = 0;
                            return;
                        }

                        if(this.focusState == 1) {
                            this.focusState = 0;
                            this.itemIndex = 0;
                            this.wrappedLines = null;
                            return;
                        }

                        // focusState 2 steps back to the item rows.
                        if(this.focusState == 2) {
                            this.focusState = 1;
                            return;
                        }
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if(this.focusState == 0) {
                            // Focus moves into the items only when the owned group is non-null and
                            // non-empty, so row 0 exists when focus arrives.
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items != null && items.size() > 0) {
                                this.focusState = 1;
                                this.itemIndex = 0;
                            }

                            return;
                        }

                        if(this.focusState == 1) {
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            ItemCache item = (ItemCache)items.elementAt(this.itemIndex);
                            int price = ItemCache.getPrice(item.itemId, this.game);
                            // Selling pays an eighth of the listed price, floored, but at least
                            // 10: price 400 pays 50, while price 50 gives 6 and is raised to 10.
                            int sellPrice = price / 8;
                            if(sellPrice < 10) {
                                sellPrice = 10;
                            }

                            // As in buying, the first confirm only asks; the sale runs on a later
                            // confirm and clears GameScreen.confirmed first.
                            if(!GameScreen.confirmed) {
                                GameScreen.showNotice(new StringBuffer("是否确定出售 ").append(ItemCache.getDisplayName(item, item.itemId, this.game)).append(" ").append(sellPrice).append("?").toString());
                                return;
                            }

                            GameScreen.confirmed = false;
                            GameScreen.money += (long)sellPrice;
                            // The whole item object leaves the Vector whatever its usesLeft,
                            // unlike a discard, which goes through removeOneCopy.
                            items.removeElement(item);
                            // itemIndex steps back one so it stays inside the shorter list;
                            // selling row 0 instead returns focus to the group row, and only in
                            // that case is the gold gained shown.
                            --this.itemIndex;
                            if(this.itemIndex < 0) {
                                this.focusState = 0;
                                this.itemIndex = 0;
                                GameScreen.showMessage(new StringBuffer("金币增加 ").append(sellPrice).append(" !").toString(), null);
                            }

                            this.wrappedLines = null;
                            return;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        if(this.focusState == 0) {
                            ++this.groupIndex;
                            if(this.groupIndex >= this.groupIds.length) {
                                this.groupIndex = 0;
                            }

                            return;
                        }

                        if(this.focusState == 1) {
                            ++this.lineScroll;
                            if(this.lineScroll >= this.wrappedLines.length) {
                                this.lineScroll = 0;
                                return;
                            }
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if(this.focusState == 0) {
                            --this.groupIndex;
                            if(this.groupIndex < 0) {
                                this.groupIndex = this.groupIds.length - 1;
                            }

                            return;
                        }

                        if(this.focusState == 1) {
                            --this.lineScroll;
                            if(this.lineScroll < 0) {
                                this.lineScroll = this.wrappedLines.length - 1;
                                return;
                            }
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if(this.focusState == 1) {
                            this.wrappedLines = null;
                            // Up and down re-read the owned group on every press because selling
                            // changes its size; with 5 items, down from row 4 wraps to row 0.
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items == null) {
                                return;
                            }

                            int count;
                            if((count = items.size()) > 0) {
                                ++this.itemIndex;
                                if(this.itemIndex >= count) {
                                    this.itemIndex = 0;
                                }

                                return;
                            }
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if(this.focusState == 1) {
                            this.wrappedLines = null;
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items == null) {
                                return;
                            }

                            int count;
                            if((count = items.size()) > 0) {
                                --this.itemIndex;
                                if(this.itemIndex < 0) {
                                    this.itemIndex = count - 1;
                                }

                                return;
                            }
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 5:
                // inventory
                switch(key) {
                    case -7:
                        // While game.currentBattle is set key -7 does nothing, so the inventory
                        // cannot be left or stepped back from here.
                        if(this.game.currentBattle != null) {
                            return;
                        }

                        if(this.focusState == 0) {
                            // From the group row key -7 closes the whole panel.
                            this.closePanel();
                            this.menuIndex = 0;
                            return;
                        }

                        if(this.focusState == 1) {
                            this.focusState = 0;
                            this.itemIndex = 0;
                            this.wrappedLines = null;
                            return;
                        }

                        if(this.focusState == 2) {
                            this.focusState = 1;
                            return;
                        }
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if(this.focusState == 0) {
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items != null && items.size() > 0) {
                                this.focusState = 1;
                                this.itemIndex = 0;
                            }

                            return;
                        }

                        // Builds the option menu: 给予装备 for equipment with usesLeft above 0, then
                        // 锻造装备 for a stone or else 给予使用 for a usable item (both also needing
                        // usesLeft above 0), 丢弃 when allowed, and 取消 always last. An item with
                        // usesLeft 0 whose group disallows dropping gets only 取消.
                        if(this.focusState == 1) {
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            ItemCache item = (ItemCache)items.elementAt(this.itemIndex);
                            this.options = null;
                            this.selectedItem = item;
                            Vector choices = new Vector();
                            if(item.usesLeft > 0 && ItemCache.isEquipment(item.itemId, this.game)) {
                                choices.addElement("给予装备");
                            }

                            if(item.usesLeft > 0 && ItemCache.isStone(item.itemId, this.game)) {
                                choices.addElement("锻造装备");
                            } else if(item.usesLeft > 0 && ItemCache.isUsable(item.itemId, this.game)) {
                                choices.addElement("给予使用");
                            }

                            // The isDrop flag is read from the entry at the item's group index, so
                            // whether an item can be discarded is decided per group.
                            if(ItemCache.entries[ItemCache.getGroupIndex(item.itemId, this.game)].isDrop) {
                                choices.addElement("丢弃");
                            }

                            choices.addElement("取消");
                            this.options = new String[choices.size()];
                            choices.copyInto(this.options);
                            choices.removeAllElements();
                            // The menu opens on its first row, and the description cache is
                            // dropped for when the list is shown again.
                            this.menuIndex = 0;
                            this.mode = 6;
                            this.wrappedLines = null;
                            return;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        if(this.focusState == 0) {
                            // Group switching is locked while game.battleController is set; each
                            // switch calls ItemCache.clearImages.
                            if(this.game.battleController != null) {
                                return;
                            }

                            ++this.groupIndex;
                            if(this.groupIndex >= this.groupIds.length) {
                                this.groupIndex = 0;
                            }

                            ItemCache.clearImages();
                            return;
                        }

                        if(this.focusState == 1) {
                            ++this.lineScroll;
                            if(this.lineScroll >= this.wrappedLines.length) {
                                this.lineScroll = 0;
                                return;
                            }
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if(this.focusState == 0) {
                            if(this.game.battleController != null) {
                                return;
                            }

                            --this.groupIndex;
                            if(this.groupIndex < 0) {
                                this.groupIndex = this.groupIds.length - 1;
                            }

                            ItemCache.clearImages();
                            return;
                        }

                        if(this.focusState == 1) {
                            --this.lineScroll;
                            if(this.lineScroll < 0) {
                                this.lineScroll = this.wrappedLines.length - 1;
                                return;
                            }
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if(this.focusState == 1) {
                            // highlightHeight restarts at 0 so the selection bar grows again on
                            // the new row.
                            this.highlightHeight = 0;
                            this.wrappedLines = null;
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items == null) {
                                return;
                            }

                            int count;
                            if((count = items.size()) > 0) {
                                ++this.itemIndex;
                                if(this.itemIndex >= count) {
                                    this.itemIndex = 0;
                                }

                                return;
                            }
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if(this.focusState == 1) {
                            this.highlightHeight = 0;
                            this.wrappedLines = null;
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items == null) {
                                return;
                            }

                            int count;
                            if((count = items.size()) > 0) {
                                --this.itemIndex;
                                if(this.itemIndex < 0) {
                                    this.itemIndex = count - 1;
                                }

                                return;
                            }
                        }
                }
                break;
            case 6:
            case 9:
                // option menu of the selected item
                switch(key) {
                    // Key -7 closes the menu through returnToItemList: mode 9 back to the forge
                    // list, mode 6 back to the inventory.
                    case -7:
                        this.returnToItemList();
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        String option;
                        // Forging: after confirmation the equipment in selectedItem takes the
                        // stone in savedItem as an attachment, unless its attachment count has
                        // reached ItemCache.getForgeLimit; the stone then loses one unit through
                        // removeOneCopy.
                        if((option = this.options[this.menuIndex]).equals("开始锻造")) {
                            if(!GameScreen.confirmed) {
                                GameScreen.showNotice(new StringBuffer("是否确定用 ").append(ItemCache.getDisplayName(this.savedItem, this.savedItem.itemId, this.game)).append(" 对 ").append(ItemCache.getDisplayName(this.selectedItem, this.selectedItem.itemId, this.game)).append(" 进行锻造?").toString());
                                return;
                            }

                            GameScreen.confirmed = false;
                            if(this.selectedItem.getAttachmentCount() >= ItemCache.getForgeLimit(this.selectedItem.itemId, this.game)) {
                                GameScreen.queueMessage("此装备已经达到锻造次数上限，无法继续锻造！", null);
                                return;
                            }

                            this.selectedItem.attachments.addElement(this.savedItem);
                            this.removeOneCopy(this.savedItem);
                            // resetItemList reopens the inventory over all groups; groupIndex is
                            // then set to the value saved when forging began, focus returns to the
                            // group row, and savedItem is cleared so the stone is not attached
                            // again.
                            this.resetItemList();
                            this.groupIndex = this.savedListIndex;
                            this.focusState = 0;
                            this.savedItem = null;
                            GameScreen.queueMessage("已经锻造完成！", null);
                            return;
                        }

                        if(option.equals("丢弃")) {
                            // Discarding is refused only when both battleController and
                            // currentBattle are set.
                            if(this.game.battleController != null && this.game.currentBattle != null) {
                                GameScreen.queueMessage("战斗教学不可丢弃", null);
                                return;
                            }

                            if(!GameScreen.confirmed) {
                                GameScreen.showNotice(new StringBuffer("是否确定丢弃 ").append(ItemCache.getDisplayName(this.selectedItem, this.selectedItem.itemId, this.game)).append(" ?").toString());
                                return;
                            }

                            GameScreen.confirmed = false;
                            // If the group is empty afterwards the list returns to the group row
                            // at row 0; otherwise itemIndex steps back one row, not below 0, and
                            // the menu closes either way.
                            if(this.removeOneCopy(this.selectedItem) <= 0) {
                                this.returnToItemList();
                                this.focusState = 0;
                                this.itemIndex = 0;
                                this.wrappedLines = null;
                            } else {
                                --this.itemIndex;
                                if(this.itemIndex < 0) {
                                    this.itemIndex = 0;
                                }

                                this.returnToItemList();
                            }

                            GameScreen.queueMessage("已经丢弃", null);
                            return;
                        }

                        if(option.equals("修理装备")) {
                            // Repair cost is the price spread over the maximum count from
                            // getUseCount and halved, per missing point, with a minimum of 100.
                            // Price 1200 and a maximum of 20 give 1200 / 20 / 2 = 30 per point;
                            // usesLeft 5 leaves 15 missing, so 450 gold.
                            int price = ItemCache.getPrice(this.selectedItem.itemId, this.game);
                            int maxDurability = ItemCache.getUseCount(this.selectedItem.itemId, this.game);
                            int pointCost = price / maxDurability / 2;
                            int cost;
                            if((cost = (maxDurability - this.selectedItem.usesLeft) * pointCost) < 100) {
                                cost = 100;
                            }

                            if(!GameScreen.confirmed) {
                                GameScreen.showNotice(new StringBuffer("完全修理此装备需要").append(cost).append("金币，是否确定？").toString());
                                return;
                            }

                            GameScreen.confirmed = false;
                            if(GameScreen.money - (long)cost < 0L) {
                                GameScreen.queueMessage("银两不足", null);
                                return;
                            }

                            GameScreen.money -= (long)cost;
                            // A paid repair sets usesLeft back to the full count from getUseCount.
                            this.selectedItem.usesLeft = ItemCache.getUseCount(this.selectedItem.itemId, this.game);
                            GameScreen.queueMessage("已经完全修复！", null);
                            this.returnToItemList();
                            return;
                        }

                        if(option.equals("取消")) {
                            this.returnToItemList();
                            return;
                        }

                        if(option.equals("给予装备")) {
                            // Giving equipment hands over to the game's target list; selectedItem
                            // is left set.
                            this.game.openEquipTargetList();
                            return;
                        }

                        if(option.equals("锻造装备")) {
                            // Switches to the forge list; the stone chosen here is kept in
                            // savedItem by openForgeList.
                            this.openForgeList();
                            GameScreen.queueMessage("选择您要锻造的装备!", null);
                            return;
                        }

                        if(option.equals("给予使用")) {
                            int itemId = this.selectedItem.itemId;
                            // "16@0" on top of the scene history is the battle scene
                            if(((String)GameScreen.history.elementAt(GameScreen.history.size() - 1)).equals("16@0")) {
                                // In battle, id 12 is refused, ids 13 to 15 and 49 fall to the
                                // cannot-use message at the end, and every other id pops the
                                // inventory scene first and then goes to the battle controller by
                                // id range.
                                if(itemId == 12) {
                                    GameScreen.queueMessage("只可在开启宝箱时使用", null);
                                    return;
                                }

                                if((itemId < 13 || itemId > 15) && itemId != 49) {
                                    GameScreen.popScene();
                                    // Ids below 9 and id 16 open target selection with false; 9 to
                                    // 11 and 29 to 38 open it with true; 17 to 28 and 39 to 48 set
                                    // battleCommand 3 and start the attack directly; ids of 50 and
                                    // above only pop the scene.
                                    if(this.selectedItem.itemId >= 9 && this.selectedItem.itemId != 16) {
                                        if(this.selectedItem.itemId < 12 && this.selectedItem.itemId >= 9) {
                                            this.game.battleController.openTargetSelect(3, true);
                                            return;
                                        }

                                        if(this.selectedItem.itemId >= 29 || this.selectedItem.itemId < 17) {
                                            if(this.selectedItem.itemId > 49 || this.selectedItem.itemId < 39) {
                                                if(this.selectedItem.itemId >= 29 && this.selectedItem.itemId <= 38) {
                                                    this.game.battleController.openTargetSelect(3, true);
                                                }
                                                return;
                                            }
                                        }

                                        this.game.battleCommand = 3;
                                        this.game.battleController.beginAttack();
                                        return;
                                    }

                                    this.game.battleController.openTargetSelect(3, false);
                                    return;
                                }

                                GameScreen.queueMessage("战斗中不可使用", null);
                                return;
                            } else {
                                // Outside battle, ids 9 to 11, 16 and 26 to 48 are refused with
                                // one message and the chest id 12 with another; any other id opens
                                // the game's use target list.
                                if(itemId >= 9 && itemId <= 11 || itemId == 16 || itemId >= 26 && itemId <= 48) {
                                    GameScreen.queueMessage("只可在战斗中使用", null);
                                    return;
                                }

                                if(itemId == 12) {
                                    GameScreen.queueMessage("只可在开启宝箱时使用", null);
                                    return;
                                }

                                this.game.openUseItemTargetList();
                                return;
                            }
                        }
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Up and down wrap menuIndex over options.length rows.
                        ++this.menuIndex;
                        if(this.menuIndex >= this.options.length) {
                            this.menuIndex = 0;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        --this.menuIndex;
                        if(this.menuIndex < 0) {
                            this.menuIndex = this.options.length - 1;
                        }
                        return;
                    default:
                        return;
                }
            // Mode 8 lists the owned groups chosen by openForgeList; picking an item offers 开始锻造
            // only for equipment, then opens mode 9 with that item as selectedItem.
            case 8:
                // choosing the material item for forging
                switch(key) {
                    case -7:
                        if(this.focusState == 0) {
                            // Key -7 at the group row abandons forging: the inventory list is
                            // rebuilt, then the snapshot from openForgeList, including the option
                            // labels, is put back so the stone's option menu shows again.
                            if(this.mode == 8) {
                                this.resetItemList();
                                this.mode = this.savedMode;
                                this.itemIndex = this.savedItemIndex;
                                this.groupIndex = this.savedListIndex;
                                this.focusState = this.savedFocus;
                                this.selectedItem = this.savedItem;
                                this.options = this.savedOptions;
                                return;
                            }
                            break;
                        }

                        if(this.focusState == 1) {
                            this.focusState = 0;
                            this.itemIndex = 0;
                            this.wrappedLines = null;
                            return;
                        }
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if(this.focusState == 0) {
                            // As in the inventory, focus enters the items only when the group
                            // holds at least one.
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items != null && items.size() > 0) {
                                this.focusState = 1;
                                this.itemIndex = 0;
                            }

                            return;
                        }

                        if(this.focusState == 1) {
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            ItemCache item = (ItemCache)items.elementAt(this.itemIndex);
                            this.options = null;
                            this.selectedItem = item;
                            Vector choices = new Vector();
                            if(ItemCache.isEquipment(item.itemId, this.game)) {
                                choices.addElement("开始锻造");
                            }

                            choices.addElement("取消");
                            this.options = new String[choices.size()];
                            choices.copyInto(this.options);
                            choices.removeAllElements();
                            this.menuIndex = 0;
                            this.mode = 9;
                            this.wrappedLines = null;
                            return;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        if(this.focusState == 0) {
                            this.groupIndex++;
                            if(this.groupIndex >= this.groupIds.length) {
                                this.groupIndex = 0;
                            }

                            return;
                        }

                        if(this.focusState == 1) {
                            this.lineScroll++;
                            if(this.lineScroll >= this.wrappedLines.length) {
                                this.lineScroll = 0;
                                return;
                            }
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if(this.focusState == 0) {
                            this.groupIndex--;
                            if(this.groupIndex < 0) {
                                this.groupIndex = this.groupIds.length - 1;
                            }

                            return;
                        }

                        if(this.focusState == 1) {
                            this.lineScroll--;
                            if(this.lineScroll < 0) {
                                this.lineScroll = this.wrappedLines.length - 1;
                                return;
                            }
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if(this.focusState == 1) {
                            this.wrappedLines = null;
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items == null) {
                                return;
                            }

                            int count;
                            if((count = items.size()) > 0) {
                                this.itemIndex++;
                                if(this.itemIndex >= count) {
                                    this.itemIndex = 0;
                                }

                                return;
                            }
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if(this.focusState == 1) {
                            this.wrappedLines = null;
                            Vector items = GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]);
                            if(items == null) {
                                return;
                            }

                            int count;
                            if((count = items.size()) > 0) {
                                this.itemIndex--;
                                if(this.itemIndex < 0) {
                                    this.itemIndex = count - 1;
                                }

                                return;
                            }
                        }
                }
        }

    }

    /**
     * Leaves the panel: with no script event running it pops the scene, otherwise it finishes the
     * current event and lets the game's script go on. Cached item images are then cleared and
     * game.shopPanel is set to null.
     */
    private void closePanel() {
        if(GameScreen.currentEvent == null) {
            GameScreen.popScene();
        } else {
            GameScreen.finishEvent(GameScreen.currentEvent);
            this.game.advanceScript();
        }

        ItemCache.clearImages();
        this.game.shopPanel = null;
    }

    /**
     * Draws the owned-item lists (inventory and sell list): a frame inset by 30 pixels, or by none
     * when the canvas is narrower than game.panelWidth, with the group title and arrows on top,
     * the rows in the middle and a two-line description box below.
     */
    final void paintOwnedItems(Graphics graphics) {
        int lineHeight = AppContext.font.getHeight();
        int marginX = 30;
        int marginY = 30;
        int width = GameScreen.canvas.getWidth();
        int height = GameScreen.canvas.getHeight();
        int centerX = width / 2;
        if(width < this.game.panelWidth) {
            marginX = 0;
            marginY = 0;
        }

        // marginX << 1 covers both sides, so at width 240 with margins the frame is 180 wide.
        GameScreen.drawFrame(graphics, marginX, marginY, width - (marginX << 1), height - (marginY << 1));
        graphics.setColor(5450810);
        String title = ItemCache.getGroupName(this.groupIds[this.groupIndex]);
        // The sell list puts 卖 before the group name.
        if(this.mode == 4) {
            title = new StringBuffer("卖 ").append(title).toString();
        }

        graphics.drawString(title, (width - AppContext.font.stringWidth(title)) / 2, marginY + 4, 0);
        GameScreen.drawFrame2(graphics, marginX + 12, marginY + 30, width - (marginX << 1) - 24, height - (marginY << 1) - 48 - (lineHeight << 1));
        GameScreen.drawFrame2(graphics, marginX + 12, height - marginY - (lineHeight << 1) - 12, width - (marginX << 1) - 24, (lineHeight << 1) + 5);
        // The arrows beside the title shift one pixel out and back every three ticks of
        // GameScreen.animTick.
        TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.leftRightArrowImage, centerX - 40 - GameScreen.animTick / 3 % 2, marginY + 4, 8, 14, 0);
        TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.leftRightArrowImage, centerX + 32 + GameScreen.animTick / 3 % 2, marginY + 4, 8, 14, 1);
        int savedColor = graphics.getColor();
        drawGoldBox(graphics);
        if(this.focusState != 0) {
            // The description is wrapped once and kept in wrappedLines; handlers null it when the
            // selection changes, and each rewrap puts lineScroll back at 0.
            if(this.wrappedLines == null) {
                ItemCache item;
                String description = ItemCache.getDescription(item = (ItemCache)GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]).elementAt(this.itemIndex), item.itemId, this.game);
                int wrapWidth = width - (marginX << 1) - 30;
                this.wrappedLines = TextUtil.wrapColoredText(description, wrapWidth);
                this.lineScroll = 0;
            }

            // Side arrows show only when lines exist before or after the visible pair: with 3
            // wrapped lines and lineScroll 2 only the left one is drawn.
            if(this.lineScroll > 0) {
                TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.leftRightArrowImage, marginX + (GameScreen.animTick / 4 % 2 << 1), height - marginY - 34, 8, 14, 0);
            }

            if(this.lineScroll < this.wrappedLines.length - 1) {
                TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.leftRightArrowImage, width - 6 - marginX - (GameScreen.animTick / 4 % 2 << 1), height - marginY - 34, 8, 14, 1);
            }

            // Two rows from lineScroll are drawn and a row past the end is skipped, so the last
            // scroll position shows a single line.
            for(int line = 0; line < 2; ++line) {
                if(this.lineScroll + line < this.wrappedLines.length) {
                    graphics.setColor(16506512);
                    TextUtil.drawColoredText(graphics, this.wrappedLines[this.lineScroll + line], marginX + 15, line * lineHeight + height - marginY - 47);
                }
            }
        } else {
            // With no item focused the description box repeats the title instead.
            GameScreen.drawOutlinedText(graphics, title, marginX + 15, height - marginY - 47, 16506512, 3809841);
        }

        // The rows start 35 pixels below the top margin and leave 88 pixels of height for the
        // title and the description box.
        this.paintItemList(graphics, GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]), marginX + 15, marginY + 35, width - (marginX << 1) - 30, height - marginY * 2 - 88, this.itemIndex, this.focusState == 1, 16);
        GameScreen.drawCorners(graphics, true, true);
        graphics.setColor(savedColor);
    }

    /**
     * Same layout as paintOwnedItems for the buy lists and the forge list; buy lists draw
     * catalogue ids through paintItemIds, while mode 8 draws owned items through paintItemList and
     * takes its description from the owned item.
     */
    final void paintTrade(Graphics graphics) {
        int savedColor = graphics.getColor();
        int lineHeight = AppContext.font.getHeight();
        int marginX = 30;
        int marginY = 30;
        int width = GameScreen.canvas.getWidth();
        int height = GameScreen.canvas.getHeight();
        int centerX = width / 2;
        if(width < this.game.panelWidth) {
            marginX = 0;
            marginY = 0;
        }

        GameScreen.drawFrame(graphics, marginX, marginY, width - (marginX << 1), height - (marginY << 1));
        graphics.setColor(5450810);
        String prefix;
        // The title prefix is 锻造 in the forge list and 买 in every buy list.
        if(this.mode == 8) {
            prefix = "锻造 ";
        } else {
            prefix = "买 ";
        }

        String title = new StringBuffer(String.valueOf(prefix)).append(ItemCache.getGroupName(this.groupIds[this.groupIndex])).toString();
        graphics.drawString(title, (width - AppContext.font.stringWidth(title)) / 2, marginY + 4, 0);
        GameScreen.drawFrame2(graphics, marginX + 12, marginY + 30, width - (marginX << 1) - 24, height - (marginY << 1) - 48 - (lineHeight << 1));
        GameScreen.drawFrame2(graphics, marginX + 12, height - marginY - (lineHeight << 1) - 12, width - (marginX << 1) - 24, (lineHeight << 1) + 5);
        TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.leftRightArrowImage, centerX - 40 - GameScreen.animTick / 3 % 2, marginY + 4, 8, 14, 0);
        TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.leftRightArrowImage, centerX + 32 + GameScreen.animTick / 3 % 2, marginY + 4, 8, 14, 1);
        drawGoldBox(graphics);
        if(this.focusState != 0) {
            if(this.wrappedLines == null) {
                // The buy lists describe a catalogue id with no item object; the forge list
                // describes the owned item at itemIndex.
                int[] subIds = ItemCache.getVisibleSubIds(this.groupIds[this.groupIndex]);
                String description;
                if(this.mode == 8) {
                    ItemCache item;
                    description = ItemCache.getDescription(item = (ItemCache)GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]).elementAt(this.itemIndex), item.itemId, this.game);
                } else {
                    description = ItemCache.getDescription(null, subIds[this.itemIndex], this.game);
                }

                int wrapWidth = width - (marginX << 1) - 30;
                this.wrappedLines = TextUtil.wrapColoredText(description, wrapWidth);
                this.lineScroll = 0;
            }

            if(this.lineScroll > 0) {
                TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.leftRightArrowImage, marginX + (GameScreen.animTick / 4 % 2 << 1), height - marginY - 34, 8, 14, 0);
            }

            if(this.lineScroll < this.wrappedLines.length - 1) {
                TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.leftRightArrowImage, width - marginX - 6 - (GameScreen.animTick / 4 % 2 << 1), height - marginY - 34, 8, 14, 1);
            }

            for(int line = 0; line < 2; ++line) {
                if(this.lineScroll + line < this.wrappedLines.length) {
                    graphics.setColor(16506512);
                    TextUtil.drawColoredText(graphics, this.wrappedLines[this.lineScroll + line], marginX + 15, line * lineHeight + height - marginY - 47);
                }
            }
        } else {
            // With no item focused the title is repeated in the description box, 2 pixels lower
            // than in paintOwnedItems.
            GameScreen.drawOutlinedText(graphics, title, marginX + 15, height - marginY - 45, 16506512, 3809841);
        }

        if(this.mode == 8) {
            this.paintItemList(graphics, GameScreen.getInventoryGroup(this.groupIds[this.groupIndex]), marginX + 15, marginY + 35, width - (marginX << 1) - 30, height - marginY * 2 - 88, this.itemIndex, this.focusState == 1, 16);
        } else {
            this.paintItemIds(graphics, ItemCache.getVisibleSubIds(this.groupIds[this.groupIndex]), marginX + 15, marginY + 35, width - (marginX << 1) - 30, height - marginY * 2 - 88, this.itemIndex, this.focusState == 1, 16, 16);
        }

        GameScreen.drawCorners(graphics, true, true);
        graphics.setColor(savedColor);
    }

    /**
     * Draws a scrolling window of owned items with icon, coloured name and either a price or a
     * count, plus scroll arrows and a bar; an empty Vector shows 无物品 instead. Rows are 16 pixels
     * or the font height, whichever is larger.
     */
    private void paintItemList(Graphics graphics, Vector items, int x, int y, int width, int height, int selected, boolean focused, int rowHeight) {
        int savedColor = graphics.getColor();
        graphics.setColor(255, 255, 255);
        if(items.size() > 0) {
            int fontHeight = AppContext.font.getHeight();
            // Rows that fit in height - 3: while selected is within the first page the window
            // starts at 0, otherwise it ends on the selected row. With 5 visible rows, 12 items
            // and selected 7, rows 3 to 7 are drawn.
            int visibleRows = (height - 3) / (fontHeight <= 16?16:fontHeight);
            int size = items.size();
            int first;
            int end;
            if(selected < visibleRows) {
                first = 0;
                end = visibleRows + 0 >= size?size:visibleRows + 0;
            } else {
                first = selected - (visibleRows - 1);
                end = first + visibleRows >= size?size:first + visibleRows;
            }

            int rowY = y + 3;
            // The selection bar grows by 2 pixels on two of every three animTick values until it
            // reaches 16.
            if(GameScreen.animTick % 3 > 0 && this.highlightHeight < 16) {
                this.highlightHeight += 2;
            }

            for(int row = first; row < end; ++row) {
                ItemCache item = (ItemCache)items.elementAt(row);
                if(selected == row && focused) {
                    graphics.setColor(9064774);
                    // The highlight spans the canvas width less x on both sides, plus 6 pixels.
                    GameScreen.drawCenteredRect(graphics, x - 3, rowY, this.canvas.getWidth() - x * 2 + 6, 16, this.highlightHeight);
                    graphics.drawImage(GameScreen.fingerImage, x - 3, rowY + (16 - GameScreen.fingerImage.getHeight()) / 2, 0);
                }

                TextUtil.drawImageFrame(GameScreen.canvas, graphics, ItemCache.getImage(item.itemId, this.game), x + 16, rowY, 16, 16, ItemCache.getImageId(item.itemId, this.game));
                graphics.drawImage(this.game.itemFrameImage, x + 16, rowY, 0);
                String name = ItemCache.getDisplayName(item, item.itemId, this.game);
                int[] rgb = ItemCache.getColor(item.itemId, this.game);
                graphics.setColor(rgb[0], rgb[1], rgb[2]);
                int nameColor = graphics.getColor();
                // The name scrolls only on the selected row and is limited to the width left
                // before the price column.
                GameScreen.drawScrollingText(graphics, name, x + 18 + 16, rowY + (16 - fontHeight) / 2, nameColor, 0, width - 43 - 18 - 16, row == selected);
                // Ids of 100 and above outside group 10 show a price, cut to 90 percent outside
                // mode 11 as in the buy handler; all others show usesLeft after frame 14 of
                // smallCharsImage.
                if(item.itemId >= 100 && ItemCache.getGroupIndex(item.itemId, this.game) != 10) {
                    int price = ItemCache.getPrice(item.itemId, this.game);
                    if(this.mode != 11) {
                        price = price * 9 / 10;
                    }

                    graphics.drawImage(GameScreen.moneyImage, x + width - 43, rowY + (16 - fontHeight) / 2 + (fontHeight - 9 >> 1), 0);
                    GameScreen.drawSmallNumber(graphics, price, x + width - 33, rowY + (16 - fontHeight) / 2 + (fontHeight - 9 >> 1));
                } else {
                    GameScreen.drawSmallNumber(graphics, item.usesLeft, x + width - 33, rowY + (16 - fontHeight) / 2 + (fontHeight - 9 >> 1));
                    TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.smallCharsImage, x + width - 33 - 6, rowY + (16 - fontHeight) / 2 + (fontHeight - 9 >> 1), 6, 9, 14);
                }

                rowY += fontHeight <= 16?16:fontHeight;
            }

            // An up arrow appears when rows are hidden above and a down arrow when rows remain
            // below; both bob 2 pixels every six ticks.
            if(first > 0) {
                TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.arrowImage, this.canvas.getWidth() - 14 >> 1, y - 9 - (GameScreen.animTick / 6 % 2 << 1), 14, 8, 0);
            }

            if(end < size) {
                TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.arrowImage, this.canvas.getWidth() - 14 >> 1, y + height - 11 - (GameScreen.animTick / 6 % 2 << 1), 14, 8, 1);
            }

            GameScreen.drawScrollBar(graphics, x + width - 3, y - 5, selected, items.size(), height + 40 - (fontHeight << 1));
        } else {
            String empty = "无物品";
            GameScreen.drawOutlinedText(graphics, empty, x + (width - AppContext.font.stringWidth(empty) >> 1), y + 20, 16506512, 2693411);
        }

        graphics.setColor(savedColor);
    }

    /**
     * Counterpart of paintItemList for catalogue ids: names come from ItemCache.getDisplayName
     * with no item object, and every row shows the price, 90 percent of the listed price outside
     * mode 11.
     */
    private void paintItemIds(Graphics graphics, int[] ids, int x, int y, int width, int height, int selected, boolean focused, int rowHeight, int iconSize) {
        int savedColor = graphics.getColor();
        graphics.setColor(0);
        if(ids.length > 0) {
            int fontHeight = AppContext.font.getHeight();
            int visibleRows = (height - 3) / (fontHeight <= 16?16:fontHeight);
            int length = ids.length;
            int first;
            int end;
            // Uses the same window rule as paintItemList, so the selected id stays on screen as
            // itemIndex wraps.
            if(selected < visibleRows) {
                first = 0;
                end = visibleRows + 0 >= length?length:visibleRows + 0;
            } else {
                first = selected - (visibleRows - 1);
                end = first + visibleRows >= length?length:first + visibleRows;
            }

            int rowY = y + 3;
            if(GameScreen.animTick % 3 > 0 && this.highlightHeight < 16) {
                this.highlightHeight += 2;
            }

            for(int row = first; row < end; ++row) {
                int itemId = ids[row];
                if(selected == row && focused) {
                    graphics.setColor(9064774);
                    GameScreen.drawCenteredRect(graphics, x - 3, rowY, this.canvas.getWidth() - x * 2 + 6, 16, this.highlightHeight);
                    graphics.drawImage(GameScreen.fingerImage, x - 3, rowY + (16 - GameScreen.fingerImage.getHeight()) / 2, 0);
                }

                TextUtil.drawImageFrame(GameScreen.canvas, graphics, ItemCache.getImage(itemId, this.game), x + 17, rowY, 16, 16, ItemCache.getImageId(itemId, this.game));
                graphics.drawImage(this.game.itemFrameImage, x + 16, rowY, 0);
                String name = ItemCache.getDisplayName(null, itemId, this.game);
                int[] rgb = ItemCache.getColor(itemId, this.game);
                graphics.setColor(rgb[0], rgb[1], rgb[2]);
                int nameColor = graphics.getColor();
                GameScreen.drawScrollingText(graphics, name, x + 18 + 16, rowY + (16 - fontHeight) / 2, nameColor, 0, width - 43 - 18 - 16, row == selected);
                int price = ItemCache.getPrice(itemId, this.game);
                if(this.mode != 11) {
                    price = price * 9 / 10;
                }

                graphics.drawImage(GameScreen.moneyImage, x + width - 43, rowY + (16 - fontHeight) / 2 + (fontHeight - 9 >> 1), 0);
                GameScreen.drawSmallNumber(graphics, price, x + width - 33, rowY + (16 - fontHeight) / 2 + (fontHeight - 9 >> 1));
                rowY += fontHeight <= 16?16:fontHeight;
            }

            if(first > 0) {
                TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.arrowImage, this.canvas.getWidth() - 14 >> 1, y - 9 - (GameScreen.animTick / 6 % 2 << 1), 14, 8, 0);
            }

            if(end < length) {
                TextUtil.drawImageFrame(GameScreen.canvas, graphics, GameScreen.arrowImage, this.canvas.getWidth() - 14 >> 1, y + height - 11 - (GameScreen.animTick / 6 % 2 << 1), 14, 8, 1);
            }

            GameScreen.drawScrollBar(graphics, x + width - 3, y - 5, selected, length, height + 40 - (fontHeight << 1));
        } else {
            String empty = "无物品";
            GameScreen.drawOutlinedText(graphics, empty, x + (width - AppContext.font.stringWidth(empty) >> 1), y + 20, 16506512, 2693411);
        }

        graphics.setColor(savedColor);
    }
}
