/*
 * Runs one turn-based battle as a state machine keyed by GameScreen.screenId and phase.
 * beginUnitAction selects the fighter whose turn it is. Party members then move through the
 * command menu (16), the skill list (19), the reserve swap (17), target selection (18) and the
 * timing bar (108), while monsters decide in enemyTurn. Both paths end in resolve, which applies
 * damage and effects and starts a timed ACTION phase. updateBattle counts that phase down, and
 * nextTurn then finds the next living fighter, refilling dead slots, or ends on screen 103. Every
 * HP change goes through changeHp, which also queues the floating numbers drawn by drawScene.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The turn-based battle: party (game.partySlots) against monsters (game.monsterSlots), commands, targets, effects.
public final class BattleScreen {
    /**
     * Static, so it outlives any single battle; while it is set, handleKey only answers this
     * prompt.
     */
    static boolean instantKillPrompt = false;

    /**
     * A type-5 event is advanced when a party turn begins at this round or later.
     */
    int eventRound = -1;
    int[] cursorRect;
    /**
     * updateMessage counts this down, and drawBattleUI grows the cursor rectangle by 4 px on each
     * side per remaining step.
     */
    int easeSteps;
    /**
     * [0] holds the command kind and [1] is 1 when the targets are foes.
     */
    int[] modeFlags = new int[2];

    private static final String[] COMMANDS = { "攻击", "特技", "换人", "物品", "逃跑" };
    /**
     * In MENU the battle waits for input; in ACTION the timer counts down to nextTurn.
     */
    private static final int MENU = 0;
    private static final int ACTION = 1;

    private GameScreen game;
    private AppContext canvas;
    private Fighter actor;
    private boolean actorParty;
    /**
     * Index of the acting fighter in its own side's array, from which nextTurn continues.
     */
    private int slot;
    private int phase;
    /**
     * Counts down during ACTION but counts up on the timing bar and the end screen.
     */
    private int timer;
    /**
     * The ACTION length at its start, so actionTicks - timer is the number of ticks elapsed, used
     * to pick the effect frame.
     */
    private int actionTicks;
    private int tick;
    private int round = 1;
    private int menuIndex;
    private int command;
    private int skillRow;
    private boolean targetFoes;
    private int targetIndex;
    private ItemCache item;
    private Vector targets = new Vector();
    /**
     * Each entry is {x, y, delta, age, colour}; the text rises 1 px per update and is removed once
     * its age passes 20.
     */
    private Vector popups = new Vector();
    /**
     * Living battleParty members not in a slot, rebuilt each time the swap command opens.
     */
    private Vector reserves = new Vector();
    private Animation actionAnim;
    private boolean started;
    private boolean won;
    /**
     * Pointer position, from 0 to barWidth(), moving in the direction of barDir (+1 or -1).
     */
    private int barPos;
    private int barDir = 1;
    /**
     * Set by a timing-bar hit, or 1 time in 10 for an enemy, and makes damage 3/2.
     */
    private boolean critical;

    BattleScreen(GameScreen game, AppContext canvas) {
        this.game = game;
        this.canvas = canvas;
    }

    /**
     * Null slots are skipped; each remaining unit gets action 0 and frame 0.
     */
    static void unlockUnits(Fighter[] units) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].ready = true;
                units[i].action = 0;
                units[i].frameIndex = 0;
            }
        }
    }

    final void beginUnitAction(Fighter f) {
        actor = f;
        // Which side the fighter belongs to comes from membership in partySlots, and slot is its
        // index in that array.
        actorParty = indexOf(game.partySlots, f) >= 0;
        slot = actorParty ? indexOf(game.partySlots, f) : indexOf(game.monsterSlots, f);
        game.currentIndex = slot;
        targets.removeAllElements();
        item = null;
        // Status effects tick first. A type-2 or type-4 status, or death from damage over time,
        // costs the turn with a 12-tick pause.
        if (tickStatus(f)) {
            startAction(null, 12);
            return;
        }
        if (actorParty) {
            game.actingFighter = f;
            phase = MENU;
            menuIndex = 0;
            // A pending type-5 script event is advanced at the start of a party turn once
            // eventRound is reached.
            if (game.currentBattle != null && game.currentBattle.type == 5 && round >= eventRound) {
                advanceMessage();
            }
        } else {
            enemyTurn(f);
        }
    }

    /**
     * Takes the head of battleEvents. Types 5 and 6 stay on screen 16 because they wait for a menu
     * action, and any other type goes to screen 88. An empty queue clears currentBattle and
     * returns to 16.
     */
    final void advanceMessage() {
        if (game.battleEvents.size() > 0) {
            game.currentBattle = (Battle) game.battleEvents.elementAt(0);
            game.battleEvents.removeElementAt(0);
            int t = game.currentBattle.type;
            GameScreen.screenId = (t == 5 || t == 6) ? 16 : 88;
            game.handleEvent(game.currentBattle);
        } else {
            game.currentBattle = null;
            GameScreen.screenId = 16;
        }
    }

    final void updateMessage(Battle e) {
        tick++;
        if (easeSteps > 0) {
            easeSteps--;
        }
        // A type-2 event finishes on its first update.
        if (e.type == 2) {
            advanceMessage();
        }
    }

    final void openTargetSelect(int kind, boolean foes) {
        command = kind;
        modeFlags[0] = kind;
        modeFlags[1] = foes ? 1 : 0;
        // For the item command, the item selected in the shop panel is used if none is held yet.
        if (kind == 3 && item == null && game.shopPanel != null) {
            item = game.shopPanel.selectedItem;
        }
        targetFoes = foes;
        Fighter[] side = foes ? game.monsterSlots : game.partySlots;
        targetIndex = 0;
        // The cursor starts on the first living fighter; if none is alive, targetIndex ends at
        // side.length and handleTargetKey refuses to confirm.
        while (targetIndex < side.length && !alive(side[targetIndex])) {
            targetIndex++;
        }
        GameScreen.screenId = 18;
    }

    final void beginAttack() {
        // Command 3 is kept only while an item is held; otherwise the command chosen on the game's
        // menu is used.
        if (command != 3 || item == null) {
            command = game.battleCommand;
        }
        if (command == 3 && item == null && game.shopPanel != null) {
            item = game.shopPanel.selectedItem;
        }
        modeFlags[0] = command;
        GameScreen.screenId = 16;
        targets.removeAllElements();
        if (command == 3) {
            if (item == null) {
                return;
            }
            int key = itemKey(item.itemId);
            // Item keys 9 to 11 hit every living monster and every other key hits every living
            // party member; for example, id 31 gives 9 + 2 % 3 = 11, which targets the monsters.
            addSide(key >= 9 && key <= 11 ? game.monsterSlots : game.partySlots);
            int n = targets.size();
            for (int i = 0; i < n; i++) {
                Fighter t = (Fighter) targets.elementAt(i);
                changeHp(t, ItemCache.useItemInBattle(key, game, t));
            }
            game.tickEntry(item);
            item = null;
            startAction(game.beAttackAnim, 16);
            return;
        }
        // Scope 1 targets all monsters and scope 3 all allies; any other scope adds no targets
        // here.
        if (command == 1) {
            int id = actor.learnedSkills[skillRow][0];
            int scope = SkillPanel.getSkillScope(id, game);
            if (scope == 1) {
                addSide(game.monsterSlots);
            } else if (scope == 3) {
                addSide(game.partySlots);
            }
        }
        critical = false;
        barPos = 0;
        timer = 0;
        // Screen 108 is the timing bar, which calls resolve on confirm or on timeout.
        GameScreen.screenId = 108;
    }

    final void handleKey(int key) {
        if (instantKillPrompt) {
            if (isOk(key)) {
                instantKillPrompt = false;
                // Costs 500 money and sets every living monster's HP to zero through changeHp.
                if (GameScreen.money >= 500) {
                    GameScreen.money -= 500;
                    targets.removeAllElements();
                    addSide(game.monsterSlots);
                    int n = targets.size();
                    for (int i = 0; i < n; i++) {
                        Fighter t = (Fighter) targets.elementAt(i);
                        changeHp(t, -t.hp);
                    }
                    startAction(game.explosionAnim, 20);
                } else {
                    game.addText("银两不足");
                }
            } else if (key == -7) {
                instantKillPrompt = false;
            }
            return;
        }
        if (phase != MENU || !actorParty) {
            return;
        }
        // Up, left, 2 and 4 all move up the list, wrapping, so going up from "攻击" lands on "逃跑".
        if (key == -1 || key == Canvas.KEY_NUM2 || key == -3 || key == Canvas.KEY_NUM4) {
            menuIndex = (menuIndex + COMMANDS.length - 1) % COMMANDS.length;
        } else if (key == -2 || key == Canvas.KEY_NUM8 || key == -4 || key == Canvas.KEY_NUM6) {
            menuIndex = (menuIndex + 1) % COMMANDS.length;
        } else if (isOk(key)) {
            // A type-6 script event advances when the chosen command's label equals promptText.
            if (game.currentBattle != null && game.currentBattle.type == 6
                    && COMMANDS[menuIndex].equals(game.promptText)) {
                advanceMessage();
            }
            chooseCommand(menuIndex);
        }
    }

    private void chooseCommand(int c) {
        game.battleCommand = c;
        command = c;
        switch (c) {
            case 0:
                openTargetSelect(0, true);
                break;
            case 1:
                game.actingFighter = actor;
                game.menuCursor = 0;
                // Searching from -1 upward finds the first row, from row 0, whose skill id is 0 or
                // more.
                if (nextSkillRow(-1, 1) < 0) {
                    game.addText("没有可用的特技");
                    return;
                }
                game.menuCursor = nextSkillRow(-1, 1);
                GameScreen.screenId = 19;
                break;
            case 2:
                reserves.removeAllElements();
                int n = game.battleParty.size();
                for (int i = 0; i < n; i++) {
                    Fighter f = (Fighter) game.battleParty.elementAt(i);
                    // Only fighters that are alive and not already in a slot can be swapped in.
                    if (f.alive && indexOf(game.partySlots, f) < 0) {
                        reserves.addElement(f);
                    }
                }
                if (reserves.size() == 0) {
                    game.addText("没有可以替换的同伴");
                    return;
                }
                game.menuCursor = 0;
                GameScreen.screenId = 17;
                break;
            case 3:
                game.openInventory();
                break;
            default:
                // Scripted battles refuse to flee. Otherwise a roll below 60 ends the battle, and
                // a failure costs the turn with a 12-tick pause.
                if (game.scriptedBattle) {
                    game.addText("此战斗无法逃跑");
                } else if (TextUtil.randomInt(GameScreen.random, 100) < 60) {
                    game.endBattle();
                } else {
                    game.addText("逃跑失败");
                    startAction(null, 12);
                }
                break;
        }
    }

    final void handleSkillKey(int key) {
        if (key == -7) {
            GameScreen.screenId = 16;
            return;
        }
        if (key == -1 || key == Canvas.KEY_NUM2) {
            int r = nextSkillRow(game.menuCursor, -1);
            if (r >= 0) {
                game.menuCursor = r;
            }
        } else if (key == -2 || key == Canvas.KEY_NUM8) {
            int r = nextSkillRow(game.menuCursor, 1);
            if (r >= 0) {
                game.menuCursor = r;
            }
        } else if (isOk(key)) {
            skillRow = game.menuCursor;
            int id = actor.learnedSkills[skillRow][0];
            // The energy cost scales with the skill level; see skillCost.
            if (actor.energy < skillCost(actor, skillRow)) {
                game.addText("内力不足");
                return;
            }
            int scope = SkillPanel.getSkillScope(id, game);
            command = 1;
            game.battleCommand = 1;
            // Scope 0 picks one foe and scope 2 one ally; other scopes go straight to beginAttack,
            // which adds whole sides.
            if (scope == 0 || scope == 2) {
                openTargetSelect(1, scope == 0);
            } else {
                beginAttack();
            }
        }
    }

    final void handleReserveKey(int key) {
        int n = reserves.size();
        // An empty reserve list or the -7 key closes the menu.
        if (key == -7 || n == 0) {
            GameScreen.screenId = 16;
        } else if (key == -1 || key == Canvas.KEY_NUM2) {
            game.menuCursor = (game.menuCursor + n - 1) % n;
        } else if (key == -2 || key == Canvas.KEY_NUM8) {
            game.menuCursor = (game.menuCursor + 1) % n;
        } else if (isOk(key)) {
            Fighter f = (Fighter) reserves.elementAt(game.menuCursor);
            // The incoming fighter is reset and placed in the acting fighter's slot, and the swap
            // uses the turn with a 10-tick pause.
            Fighter.reset(f);
            game.partySlots[slot] = f;
            game.addText(game.describeUnit(f, true) + "加入战斗");
            GameScreen.screenId = 16;
            startAction(null, 10);
        }
    }

    final void handleTargetKey(int key) {
        Fighter[] side = targetFoes ? game.monsterSlots : game.partySlots;
        if (key == -7) {
            item = null;
            GameScreen.screenId = 16;
        } else if (key == -1 || key == Canvas.KEY_NUM2 || key == -3 || key == Canvas.KEY_NUM4) {
            targetIndex = nextAlive(side, targetIndex, -1);
        } else if (key == -2 || key == Canvas.KEY_NUM8 || key == -4 || key == Canvas.KEY_NUM6) {
            targetIndex = nextAlive(side, targetIndex, 1);
        } else if (isOk(key) && targetIndex < side.length && alive(side[targetIndex])) {
            targets.removeAllElements();
            targets.addElement(side[targetIndex]);
            if (command == 3 && item != null) {
                int k = itemKey(item.itemId);
                changeHp(side[targetIndex], ItemCache.useItemInBattle(k, game, side[targetIndex]));
                game.tickEntry(item);
                item = null;
                GameScreen.screenId = 16;
                startAction(game.beAttackAnim, 16);
            } else {
                critical = false;
                barPos = 0;
                timer = 0;
                GameScreen.screenId = 108;
            }
        }
    }

    final void handleBarKey(int key) {
        if (isOk(key)) {
            int w = barWidth();
            int centre = game.barCenter > 0 ? game.barCenter : w / 2;
            // A stop within a tenth of the bar width of the centre is critical; for example, with
            // a width of 200 and a centre of 100, positions 80 to 120 count.
            critical = Math.abs(barPos - centre) <= w / 10;
            resolve();
        }
    }

    final void updateBar() {
        tick++;
        int w = barWidth();
        // The pointer moves w/20 + 1 px per tick, 11 px for a 200 px bar, and bounces off both
        // ends.
        barPos += barDir * (w / 20 + 1);
        if (barPos >= w) {
            barPos = w;
            barDir = -1;
        } else if (barPos <= 0) {
            barPos = 0;
            barDir = 1;
        }
        // After 150 ticks the attack resolves by itself; critical is still false from when the bar
        // opened.
        if (++timer > 150) {
            resolve();
        }
    }

    final void handleCursorKey(int key) {
        Battle e = game.currentBattle;
        if (e == null) {
            GameScreen.screenId = 16;
        } else if (e.type == 1 && game.requiredKey != 0) {
            if (key == game.requiredKey) {
                advanceMessage();
            }
        } else if (isOk(key) || key == -7) {
            advanceMessage();
        }
    }

    final void updateBattle() {
        tick++;
        // On the first update only, a scripted battle without a HUD parses its events, and any
        // event other than type 5 or 6 goes to screen 88.
        if (!started) {
            started = true;
            if (game.scriptedBattle && !game.showHud) {
                game.parseEvents();
                if (game.currentBattle != null) {
                    int t = game.currentBattle.type;
                    if (t != 5 && t != 6) {
                        GameScreen.screenId = 88;
                    }
                }
            }
        }
        // Iterating backwards keeps removeElementAt from skipping the next popup.
        for (int i = popups.size() - 1; i >= 0; i--) {
            int[] p = (int[]) popups.elementAt(i);
            p[1]--;
            if (++p[3] > 20) {
                popups.removeElementAt(i);
            }
        }
        animateSide(game.partySlots);
        animateSide(game.monsterSlots);
        if (phase == ACTION && --timer <= 0) {
            nextTurn();
        }
    }

    final void updateEndAnimation() {
        tick++;
        // After 30 ticks on the end screen, control passes to the game's victory or defeat
        // handler.
        if (++timer > 30) {
            if (won) {
                game.onBattleWon();
            } else {
                game.onBattleLost();
            }
        }
    }

    final void drawScene(Graphics g) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (game.battleBackgroundImage != null) {
            g.drawImage(game.battleBackgroundImage, (w - game.battleBackgroundImage.getWidth()) / 2, 0, 0);
        }
        drawSide(g, game.monsterSlots, false);
        drawSide(g, game.partySlots, true);
        if (phase == ACTION && actionAnim != null) {
            int n = targets.size();
            for (int i = 0; i < n; i++) {
                Fighter t = (Fighter) targets.elementAt(i);
                int[] xy = position(t);
                int count = Animation.frameCount(actionAnim, 0);
                if (count > 0) {
                    // Picks the effect frame from the ticks elapsed since the action began,
                    // wrapping on the frame count.
                    Animation.draw(actionAnim, g, xy[0], xy[1], 0, (actionTicks - timer) % count, false);
                }
            }
        }
        Font font = AppContext.font;
        for (int i = 0; i < popups.size(); i++) {
            int[] p = (int[]) popups.elementAt(i);
            // A positive value shows as "+N", zero as "Miss", and a negative value as its size
            // without a sign.
            String s = p[2] > 0 ? "+" + p[2] : (p[2] == 0 ? "Miss" : String.valueOf(-p[2]));
            g.setColor(p[4]);
            g.drawString(s, p[0] - font.stringWidth(s) / 2, p[1], 0);
        }
        if (actor != null && actorParty) {
            game.drawUnitStatus(g, actor);
        }
        // The command menu and the marker above the actor appear only on screen 16, in MENU, on a
        // party turn, with no kill prompt open.
        if (GameScreen.screenId == 16 && phase == MENU && actorParty && !instantKillPrompt) {
            int bw = font.stringWidth("一一") + 16;
            int bh = COMMANDS.length * (font.getHeight() + 2) + 8;
            drawBox(g, 4, 4, bw, bh);
            for (int i = 0; i < COMMANDS.length; i++) {
                g.setColor(i == menuIndex ? 0xffff00 : 0xffffff);
                g.drawString(COMMANDS[i], 12, 8 + i * (font.getHeight() + 2), 0);
            }
            int[] xy = position(actor);
            g.setColor(0xffff00);
            g.drawString("▼", xy[0] - font.stringWidth("▼") / 2, xy[1] - 50 - (tick / 3) % 3, 0);
        }
        g.setColor(0xffffff);
        g.drawString("第" + round + "回合", w - font.stringWidth("第" + round + "回合") - 4, 4, 0);
    }

    final void drawTargetSelect(Graphics g) {
        drawScene(g);
        Fighter[] side = targetFoes ? game.monsterSlots : game.partySlots;
        if (targetIndex < side.length && side[targetIndex] != null) {
            int[] xy = position(side[targetIndex]);
            if (game.cursorAnim != null && Animation.frameCount(game.cursorAnim, 0) > 0) {
                Animation.draw(game.cursorAnim, g, xy[0], xy[1], 0, tick % Animation.frameCount(game.cursorAnim, 0), false);
            }
            g.setColor(0xff0000);
            g.drawRect(xy[0] - 20, xy[1] - 40, 40, 42);
            String name = game.describeUnit(side[targetIndex], true);
            g.setColor(0xffffff);
            g.drawString(name, xy[0] - AppContext.font.stringWidth(name) / 2, xy[1] - 40 - AppContext.font.getHeight(), 0);
        }
    }

    final void drawSwapMenu(Graphics g) {
        drawScene(g);
        Font font = AppContext.font;
        int n = reserves.size();
        int lh = font.getHeight() + 4;
        int bw = canvas.getWidth() - 40;
        int bh = n * lh + 10;
        int y = (canvas.getHeight() - bh) / 2;
        drawBox(g, 20, y, bw, bh);
        for (int i = 0; i < n; i++) {
            Fighter f = (Fighter) reserves.elementAt(i);
            g.setColor(i == game.menuCursor ? 0xffff00 : 0xffffff);
            g.drawString(game.describeUnit(f, true) + " " + f.hp + "/" + f.maxHp, 28, y + 5 + i * lh, 0);
        }
    }

    final void drawSkillBar(Graphics g) {
        drawScene(g);
        int w = barWidth();
        int x = (canvas.getWidth() - w) / 2;
        int y = canvas.getHeight() / 2;
        if (game.skillBarImage != null) {
            g.drawImage(game.skillBarImage, x, y, 0);
        } else {
            g.setColor(0x404040);
            g.fillRect(x, y, w, 8);
            g.setColor(0xffff00);
            int centre = game.barCenter > 0 ? game.barCenter : w / 2;
            g.fillRect(x + centre - w / 10, y, w / 5, 8);
        }
        if (game.skillBarPointImage != null) {
            g.drawImage(game.skillBarPointImage, x + barPos, y + 4, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(0xff0000);
            g.fillRect(x + barPos - 1, y - 2, 3, 12);
        }
    }

    final void drawBattleUI(Graphics g) {
        drawScene(g);
        Battle e = game.currentBattle;
        Font font = AppContext.font;
        if (cursorRect != null && cursorRect.length >= 4) {
            // easeSteps of 2 widens the rectangle by 8 px on each side.
            int grow = easeSteps * 4;
            g.setColor(0xffff00);
            g.drawRect(cursorRect[0] - grow, cursorRect[1] - grow, cursorRect[2] + grow * 2, cursorRect[3] + grow * 2);
        }
        String[] lines = null;
        if (e != null && e.type == 0) {
            lines = GameScreen.dialogLines;
        } else if (e != null && e.type == 1 && game.message != null) {
            lines = TextUtil.wrapColoredText(game.message, canvas.getWidth() - 20);
        }
        if (lines != null && lines.length > 0) {
            int lh = font.getHeight() + 2;
            int bh = lines.length * lh + 10;
            int y = canvas.getHeight() - bh - 4;
            drawBox(g, 4, y, canvas.getWidth() - 8, bh);
            g.setColor(0xffffff);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 10, y + 5 + i * lh, 0);
            }
        }
    }

    final void drawEndAnimation(Graphics g) {
        drawScene(g);
        String s = won ? "战斗胜利" : "战斗失败";
        // The result text rises 2 px per tick for the first 15 ticks, 30 px in total.
        int y = canvas.getHeight() / 2 - Math.min(timer, 15) * 2;
        if (won && game.starAnim != null && Animation.frameCount(game.starAnim, 0) > 0) {
            Animation.draw(game.starAnim, g, canvas.getWidth() / 2, y, 0, tick % Animation.frameCount(game.starAnim, 0), false);
        }
        g.setColor(won ? 0xffff00 : 0xff0000);
        g.drawString(s, (canvas.getWidth() - AppContext.font.stringWidth(s)) / 2, y, 0);
    }

    private void resolve() {
        GameScreen.screenId = 16;
        if (command == 1) {
            int id = actor.learnedSkills[skillRow][0];
            int level = actor.learnedSkills[skillRow][1];
            // The energy is paid before the effect; the number of hits is the length of the
            // getSkillHits array, with a minimum of 1.
            actor.energy -= skillCost(actor, skillRow);
            int power = SkillPanel.getScaledSkillPower(id, game, level);
            int hits = SkillPanel.getSkillHits(id).length;
            if (hits < 1) {
                hits = 1;
            }
            SkillEffect effect = new SkillEffect();
            effect.effectType = SkillInfo.getSkillEffectType(id);
            effect.turns = SkillInfo.getSkillEffectTurns(id);
            // The effect rate is scaled by (level + 9) / 10; a rate of 20 at level 6 becomes 20 *
            // 15 / 10 = 30.
            effect.rate = SkillInfo.getSkillEffectRate(id) * (level + 9) / 10;
            effect.power = power;
            int scope = SkillPanel.getSkillScope(id, game);
            int n = targets.size();
            for (int i = 0; i < n; i++) {
                Fighter t = (Fighter) targets.elementAt(i);
                // Scope 2 or higher, or effect type 1, deals no damage. Type 1 heals power percent
                // of max HP, so max HP 300 with power 20 heals 60.
                if (scope >= 2 || effect.effectType == 1) {
                    if (effect.effectType == 1) {
                        changeHp(t, t.maxHp * power / 100);
                    }
                } else {
                    // Each hit rolls its own hit chance and damage.
                    for (int k = 0; k < hits; k++) {
                        changeHp(t, -damage(actor, t, true, power));
                    }
                }
                applyEffect(t, effect);
            }
            // The effect animation is chosen by skill id modulo the number of slotAnims.
            startAction(game.slotAnims[id % game.slotAnims.length], 16);
        } else {
            // A normal attack hits the first target at 100%. The effect of the item in
            // equipment[0] then lands if a roll falls below its rate.
            Fighter t = (Fighter) targets.elementAt(0);
            changeHp(t, -damage(actor, t, false, 100));
            if (actor.equipment[0] != null && t.alive) {
                SkillEffect e = new AttributeCalculator(game).getEffect(actor.equipment[0], actor.equipment[0].itemId);
                if (e != null && TextUtil.randomInt(GameScreen.random, 100) < e.rate) {
                    applyEffect(t, e);
                }
            }
            startAction(game.attackAnim, 16);
        }
    }

    private void enemyTurn(Fighter f) {
        Vector living = new Vector();
        for (int i = 0; i < game.partySlots.length; i++) {
            if (alive(game.partySlots[i])) {
                living.addElement(game.partySlots[i]);
            }
        }
        if (living.size() == 0) {
            startAction(null, 1);
            return;
        }
        targets.removeAllElements();
        command = 0;
        // Each enemy turn has a 1-in-10 chance of being critical.
        critical = TextUtil.randomInt(GameScreen.random, 10) == 0;
        for (int i = 0; i < f.learnedSkills.length; i++) {
            // The enemy takes the first skill row it can afford that also passes a coin flip;
            // otherwise it attacks.
            if (f.learnedSkills[i][0] >= 0 && f.energy >= skillCost(f, i) && TextUtil.randomInt(GameScreen.random, 2) == 0) {
                command = 1;
                skillRow = i;
                break;
            }
        }
        if (command == 1) {
            int scope = SkillPanel.getSkillScope(f.learnedSkills[skillRow][0], game);
            if (scope == 1) {
                addSide(game.partySlots);
            } else if (scope == 3) {
                addSide(game.monsterSlots);
            } else if (scope == 2) {
                targets.addElement(f);
            }
        }
        // With no targets yet, for example a plain attack or a scope-0 skill, a random living
        // party member is chosen.
        if (targets.size() == 0) {
            targets.addElement(living.elementAt(TextUtil.randomInt(GameScreen.random, living.size())));
        }
        resolve();
    }

    private int damage(Fighter a, Fighter t, boolean inner, int percent) {
        // Hit chance is 90 + (buffed attacker accuracy - target accuracy) / 5, floored at 50;
        // accuracy 50 against 100 gives 90 - 10 = 80.
        int hit = 90 + (a.accuracy * (100 + buff(a, 21, 22)) / 100 - t.accuracy) / 5;
        if (TextUtil.randomInt(GameScreen.random, 100) >= Math.max(50, hit)) {
            return 0;
        }
        // Each stat uses its own pair of buff types: one raises it by rate percent and the other
        // lowers it.
        int atk = inner ? a.innerAttack * (100 + buff(a, 23, 24)) / 100 : a.attack * (100 + buff(a, 15, 18)) / 100;
        int def = inner ? t.innerDefense * (100 + buff(t, 26, 27)) / 100 : t.defense * (100 + buff(t, 16, 19)) / 100;
        // Attack 100 against defense 60 at 100% gives 70, which is then scaled by a random 90 to
        // 110 percent.
        int d = (atk - def / 2) * percent / 100;
        d = d * (90 + TextUtil.randomInt(GameScreen.random, 21)) / 100;
        // A critical multiplies by 3/2; the base crit chance is 5 plus the attacker's crit buff
        // divided by 5.
        if (critical || TextUtil.randomInt(GameScreen.random, 100) < 5 + buff(a, 17, 20) / 5) {
            d = d * 3 / 2;
        }
        // Any hit deals at least 1, so 0 (shown as "Miss") comes only from a miss.
        if (d < 1) {
            d = 1;
        }
        // Taking a hit clears a type-2 status on the target.
        if (t.statusEffect != null && t.statusEffect.effectType == 2) {
            t.statusEffect = null;
        }
        return d;
    }

    /**
     * Returns +rate for a matching up type, -rate for a matching down type, and 0 otherwise or
     * when there is no buff.
     */
    private static int buff(Fighter f, int up, int down) {
        if (f.buffEffect == null) {
            return 0;
        }
        if (f.buffEffect.effectType == up) {
            return f.buffEffect.rate;
        }
        if (f.buffEffect.effectType == down) {
            return -f.buffEffect.rate;
        }
        return 0;
    }

    private void applyEffect(Fighter t, SkillEffect e) {
        if (!t.alive || e == null) {
            return;
        }
        int type = e.effectType;
        // Types 2-6 become the status, but types 2-5 are blocked by any equipment with effect type
        // + 9, so type 3 is blocked by 12. Types 7-10 clear a status of type - 5, so 7 clears 2.
        // Type 15 or higher replaces the buff. Any other type does nothing.
        if (type >= 2 && type <= 6) {
            if (type <= 5) {
                for (int i = 0; i < t.equipment.length; i++) {
                    if (t.equipment[i] != null) {
                        SkillEffect r = new AttributeCalculator(game).getEffect(t.equipment[i], t.equipment[i].itemId);
                        if (r != null && r.effectType == type + 9) {
                            return;
                        }
                    }
                }
            }
            t.statusEffect = copy(e);
        } else if (type >= 7 && type <= 10) {
            if (t.statusEffect != null && t.statusEffect.effectType == type - 5) {
                t.statusEffect = null;
            }
        } else if (type >= 15) {
            t.buffEffect = copy(e);
        }
    }

    private static SkillEffect copy(SkillEffect e) {
        SkillEffect c = new SkillEffect();
        c.effectType = e.effectType;
        // The copy lasts at least 1 turn, so an effect with 0 turns still lasts a round.
        c.turns = e.turns > 0 ? e.turns : 1;
        c.rate = e.rate;
        c.power = e.power;
        c.extra = e.extra;
        c.active = true;
        return c;
    }

    private boolean tickStatus(Fighter f) {
        boolean skip = false;
        SkillEffect e = f.statusEffect;
        if (e != null) {
            int type = e.effectType;
            // Types 3 and 5 deal rate percent of max HP each turn and type 6 heals it, at least 1
            // either way; max HP 50 at a rate of 1 gives 0, raised to 1.
            if (type == 3 || type == 5) {
                changeHp(f, -Math.max(1, f.maxHp * e.rate / 100));
            } else if (type == 6) {
                changeHp(f, Math.max(1, f.maxHp * e.rate / 100));
            } else if (type == 2 || type == 4) {
                skip = true;
            }
            // Turns are counted down after the effect applies, so an effect with 2 turns acts
            // twice.
            if (--e.turns <= 0) {
                f.statusEffect = null;
            }
        }
        if (f.buffEffect != null && --f.buffEffect.turns <= 0) {
            f.buffEffect = null;
        }
        // A fighter killed by its own status also loses the turn.
        return skip || !f.alive;
    }

    private void changeHp(Fighter t, int delta) {
        t.hp += delta;
        // HP is capped at max HP; reaching 0 marks the fighter dead and clears both effects.
        if (t.hp > t.maxHp) {
            t.hp = t.maxHp;
        }
        if (t.hp <= 0) {
            t.hp = 0;
            t.alive = false;
            t.statusEffect = null;
            t.buffEffect = null;
        }
        int[] xy = position(t);
        // The popup starts 40 px above the fighter's anchor, green for a gain and white otherwise.
        popups.addElement(new int[] { xy[0], xy[1] - 40, delta, 0, delta > 0 ? 0x00ff00 : 0xffffff });
    }

    private void startAction(Animation anim, int ticks) {
        actionAnim = anim;
        timer = ticks;
        actionTicks = ticks;
        phase = ACTION;
        GameScreen.screenId = 16;
    }

    private void nextTurn() {
        // Enemies are checked first, so if both sides are wiped out at once the battle counts as a
        // win.
        if (!anyAlive(game.battleEnemies)) {
            finish(true);
            return;
        }
        if (!anyAlive(game.battleParty)) {
            finish(false);
            return;
        }
        refill(game.monsterSlots, game.battleEnemies);
        refill(game.partySlots, game.battleParty);
        boolean party = actorParty;
        int i = slot;
        // Steps forward through the slots. Past the last slot the other side begins at index 0,
        // and switching back to the party starts a new round. After 16 fruitless steps the battle
        // is lost.
        for (int guard = 0; guard < 16; guard++) {
            Fighter[] side = party ? game.partySlots : game.monsterSlots;
            i++;
            if (i >= side.length) {
                i = -1;
                party = !party;
                if (party) {
                    round++;
                }
                continue;
            }
            if (alive(side[i])) {
                beginUnitAction(side[i]);
                return;
            }
        }
        finish(false);
    }

    private void finish(boolean victory) {
        won = victory;
        timer = 0;
        phase = MENU;
        instantKillPrompt = false;
        GameScreen.screenId = 103;
    }

    private void refill(Fighter[] side, Vector pool) {
        for (int i = 0; i < side.length; i++) {
            // Only dead, non-null slots are refilled, and only when findFreeUnit returns a
            // fighter; null slots stay empty.
            if (side[i] != null && !side[i].alive) {
                Fighter f = GameScreen.findFreeUnit(pool, side, null);
                if (f != null) {
                    Fighter.reset(f);
                    side[i] = f;
                }
            }
        }
    }

    private void addSide(Fighter[] side) {
        for (int i = 0; i < side.length; i++) {
            if (alive(side[i])) {
                targets.addElement(side[i]);
            }
        }
    }

    private void animateSide(Fighter[] side) {
        for (int i = 0; i < side.length; i++) {
            Fighter f = side[i];
            if (f != null) {
                Animation a = Fighter.getSprite(f.templateIndex, game);
                int count = a != null ? Animation.frameCount(a, f.action) : 0;
                // Idle frames advance every second tick.
                f.frameIndex = count > 0 ? (tick / 2) % count : 0;
            }
        }
    }

    private void drawSide(Graphics g, Fighter[] side, boolean party) {
        for (int i = 0; i < side.length; i++) {
            Fighter f = side[i];
            if (f == null || !f.alive) {
                continue;
            }
            int[] xy = position(f);
            Animation a = Fighter.getSprite(f.templateIndex, game);
            if (a != null) {
                // Monsters are drawn mirrored.
                Animation.draw(a, g, xy[0], xy[1], f.action, f.frameIndex, !party);
            } else {
                g.setColor(party ? 0x4080ff : 0xff4040);
                g.fillRect(xy[0] - 10, xy[1] - 30, 20, 30);
            }
            if (f.statusEffect != null) {
                Animation s = SkillEffect.getAnimation(f.statusEffect.effectType);
                if (s != null && Animation.frameCount(s, 0) > 0) {
                    Animation.draw(s, g, xy[0], xy[1] - 30, 0, tick % Animation.frameCount(s, 0), false);
                }
            }
            g.setColor(0x400000);
            g.fillRect(xy[0] - 15, xy[1] + 2, 30, 3);
            g.setColor(0xff0000);
            // The HP bar is 30 px wide; Math.max keeps a max HP of 0 from dividing by zero.
            g.fillRect(xy[0] - 15, xy[1] + 2, 30 * f.hp / Math.max(1, f.maxHp), 3);
            if (party) {
                g.setColor(0x0000ff);
                g.fillRect(xy[0] - 15, xy[1] + 5, 30 * f.energy / Math.max(1, f.maxEnergy), 2);
            }
        }
    }

    private int[] position(Fighter f) {
        boolean party = true;
        int i = indexOf(game.partySlots, f);
        if (i < 0) {
            party = false;
            i = Math.max(0, indexOf(game.monsterSlots, f));
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // The party stands at 3/4 of the width and the monsters at 1/4. Slot 0 is highest, slot 1
        // is 30 px lower and 15 px toward the centre, and other slots are 60 px lower. A fighter
        // in neither array is placed as monster slot 0.
        int x = party ? w * 3 / 4 : w / 4;
        int y = h / 3 + (i == 1 ? 30 : (i == 0 ? 0 : 60)) + game.slotOffsetY / 2;
        if (i == 1) {
            x += party ? -15 : 15;
        }
        return new int[] { x, y };
    }

    private void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x202040);
        g.fillRect(x, y, w, h);
        g.setColor(0xc0a060);
        g.drawRect(x, y, w - 1, h - 1);
    }

    private int barWidth() {
        return game.skillBarImage != null ? game.skillBarImage.getWidth() : canvas.getWidth() - 40;
    }

    private int nextSkillRow(int from, int dir) {
        int n = actor.learnedSkills.length;
        for (int k = 1; k <= n; k++) {
            // The search wraps and starts from the row after from, so with n = 4, from 3 and dir 1
            // it checks 0, 1, 2, 3; it returns -1 when every row's id is negative.
            int r = ((from + dir * k) % n + n) % n;
            if (actor.learnedSkills[r][0] >= 0) {
                return r;
            }
        }
        return -1;
    }

    private static int skillCost(Fighter f, int row) {
        // The cost is the base cost times (level + 9) / 10, so level 1 pays the base and level 11
        // pays double.
        return SkillInfo.getSkillEnergyCost(f.learnedSkills[row][0]) * (f.learnedSkills[row][1] + 9) / 10;
    }

    private static int itemKey(int id) {
        // Ids 17-28 map to keys 0-11, ids 29-48 cycle through 9, 10 and 11, and any other id is
        // its own key.
        if (id >= 17 && id <= 28) {
            return id - 17;
        }
        if (id >= 29 && id <= 48) {
            return 9 + (id - 29) % 3;
        }
        return id;
    }

    private int nextAlive(Fighter[] side, int from, int dir) {
        for (int k = 1; k <= side.length; k++) {
            // Wraps in both directions and returns from unchanged if no fighter is alive.
            int i = ((from + dir * k) % side.length + side.length) % side.length;
            if (alive(side[i])) {
                return i;
            }
        }
        return from;
    }

    private static boolean alive(Fighter f) {
        // Requires both the alive flag and positive HP.
        return f != null && f.alive && f.hp > 0;
    }

    private static boolean anyAlive(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            if (((Fighter) v.elementAt(i)).alive) {
                return true;
            }
        }
        return false;
    }

    private static int indexOf(Fighter[] side, Fighter f) {
        for (int i = 0; i < side.length; i++) {
            // A null fighter never matches, even against an empty slot.
            if (side[i] == f && f != null) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isOk(int key) {
        // -5, -6 and the 5 key all confirm.
        return key == -5 || key == -6 || key == Canvas.KEY_NUM5;
    }
}
