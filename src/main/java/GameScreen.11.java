import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    static int[] slotIndices = {-1, -1, -1, -1, -1};
    Controller controller;
    static GameScreen instance = null;
    static GameCanvas canvas = null;
    public static int difficulty = 3;
    static Manager manager = null;
    String title;
    static boolean enabled = false;
    static double scale = 1.0;
    static long startTime = 0L;
    int count;
    TileMap map;
    Image image;
    private static Image bigCursorImage = null;
    static int cursorIndex = 0;
    int state;
    static String fightLabels = null;
    private static int previousScreenId = -1;
    private static String[] noticeLines = null;
    private static int curpoint = 0;
    boolean active;
    static int score = 0;
    static Random rnd = new Random();
    private static int viewCols = 8;
    private static int viewRows = 9;
    static int tick = 0;
    int focusX;
    int focusY;
    private int viewX;
    private int viewY;
    static int screenId = 0;
    String name;
    static Image arrowImage = null;
    static Image cursorImage = null;
    int[] values;
    String[] options;
    boolean ready;
    int amount;
    static TypeEntry[] types = null;
    Vector pooledFighters;
    Vector activeFighters;
    Vector spawnedFighters;
    Vector spawnTables;
    int spawnCounter;
    int minCost;
    int incrementPerLap;
    static Vector history = new Vector();
    Actor[] actors;
    Vector areas;
    static Battle activeTarget = null;
    static PartyMember leader;
    String currentTitle;
    Vector doneIds;
    Vector buffList;
    static int stageIndex = 1;
    static Vector[] playerBag = new Vector[0];
    static boolean noticeConfirmed = false;
    Vector followers;
    private int verticalOffset;
    private Animation highlightAnim;
    private int bannerTimer;
    private int highlightsShown;
    private Layer[] particles;
    public int highlightHeight;
    private static String[] tipLines = null;
    private static Animation dialogAnim;
    private static int show_len = 0;
    private static int maxlen = 0;
    private static int scrollDirection = 0;
    static String[] tips = null;
    static int noticePage = 1;
    private static int openStep = 1;
    static int nextId = 0;

    private void removeTask(Battle d) {
        int id = ((Dialog) d).value;
        Fighter unit;
        int cnt = activeFighters.size();
        if (cnt > 0) {
            unit = null;
            for (int k = 0; k < cnt; k++) {
                Fighter f = (Fighter) activeFighters.elementAt(k);
                if (f.templateIndex != id) {
                    continue;
                }
                unit = f;
                break;
            }
            if (unit != null) {
                activeFighters.removeElement(unit);
                pooledFighters.addElement(unit);
            }
        }
        clearSelection(d);
        updateState();
    }

    private void removeBuff(Battle d) {
        int x = ((Dialog) d).keyA;
        int y = ((Dialog) d).keyB;
        int index = -1;
        int n = buffList.size();
        for (int j = 0; j < n; j++) {
            String e = (String) buffList.elementAt(j);
            if (!e.equals(new StringBuffer(String.valueOf(x)).append("&").append(y).toString())) {
                continue;
            }
            index = j;
            break;
        }
        if (index != -1) {
            buffList.removeElementAt(index);
        }
        clearSelection(d);
        updateState();
    }

    private void removeItem(Battle d) {
        int id = ((Dialog) d).value;
        int idx = -1;
        int size = doneIds.size();
        for (int i = 0; i < size; i++) {
            int codeId = Integer.parseInt((String) doneIds.elementAt(i));
            if (codeId != id) {
                continue;
            }
            idx = i;
            break;
        }
        if (idx != -1) {
            doneIds.removeElementAt(idx);
        }
        clearSelection(d);
        updateState();
    }

    private void addBuff(Battle d) {
        int x = ((Dialog) d).keyA;
        int y = ((Dialog) d).keyB;
        boolean exist = false;
        int j = 0;
        int n = buffList.size();
        while (j < n) {
            String e = (String) buffList.elementAt(j);
            if (e.equals(new StringBuffer(String.valueOf(x)).append("&").append(y).toString())) {
                exist = true;
                break;
            }
            j++;
        }
        if (!exist) {
            buffList.addElement(new StringBuffer(String.valueOf(x)).append("&").append(y).toString());
        }
        clearSelection(d);
        updateState();
    }

    private void addItem(Battle d) {
        int id = ((Dialog) d).value;
        boolean exist = false;
        int i = 0;
        int size = doneIds.size();
        while (i < size) {
            int codeId = Integer.parseInt((String) doneIds.elementAt(i));
            if (id == codeId) {
                exist = true;
                break;
            }
            i++;
        }
        if (!exist) {
            doneIds.addElement(new StringBuffer().append(id).toString());
        }
        clearSelection(d);
        updateState();
    }

    private void applyFlag(Dialog v) {
        Actor m = v.target;
        int t = v.value;
        boolean visible;
        if (t != 1) {
            visible = false;
        } else {
            visible = true;
        }
        m.visible = visible;
        if (m == leader) {
            int sub = followers.size();
            int i = 0;
            while (i < sub) {
                PartyMember mm = (PartyMember) followers.elementAt(i);
                mm.visible = visible;
                i++;
            }
        }
        clearSelection((Battle) v);
        updateState();
    }

    // Cells of an L-shaped path: first along x on row y1, then along y on column x2.
    private static int[][] lineCells(int x1, int y1, int x2, int y2) {
        int[][] cells = new int[Math.abs(x1 - x2) + Math.abs(y1 - y2) + 2][2];
        int n;
        if (x2 > x1) {
            for (n = 0; n <= x2 - x1; n++) {
                cells[n][0] = x1 + n;
                cells[n][1] = y1;
            }
        } else {
            for (n = 0; n <= x1 - x2; n++) {
                cells[n][0] = x1 - n;
                cells[n][1] = y1;
            }
        }
        if (y2 > y1) {
            for (int i = 0; i <= y2 - y1; i++) {
                cells[n][0] = x2;
                cells[n][1] = y1 + i;
                n++;
            }
            return cells;
        }
        for (int i = 0; i <= y1 - y2; i++) {
            cells[n][0] = x2;
            cells[n][1] = y1 - i;
            n++;
        }
        return cells;
    }

    private void clampCamera() {
        viewX = focusX - viewCols * TileMap.tileWidth / 2;
        if (viewX < TileMap.tileWidth) {
            viewX = TileMap.tileWidth;
        } else if (viewX > map.cols * TileMap.tileWidth - viewCols * TileMap.tileWidth - TileMap.tileWidth) {
            this.viewX = map.cols * TileMap.tileWidth - viewCols * TileMap.tileWidth - TileMap.tileWidth;
        }
        viewY = focusY - viewRows * TileMap.tileHeight / 2;
        if (viewY < TileMap.tileHeight) {
            viewY = TileMap.tileHeight;
            return;
        }
        if (viewY > map.rows * TileMap.tileHeight - viewRows * TileMap.tileHeight - TileMap.tileHeight) {
            this.viewY = map.rows * TileMap.tileHeight - viewRows * TileMap.tileHeight - TileMap.tileHeight;
        }
    }

    private void resumeOrMenu() {
        if (activeTarget != null) {
            clearSelection(activeTarget);
            updateState();
            return;
        }
        resetScreen();
    }

    private void startDialog(Battle d, String path) {
        particles = null;
        if (d == null) {
            String str = String.valueOf(screenId) + "@" + "0";
            history.addElement(str);
        } else {
            activeTarget = d;
        }
        if (highlightAnim == null) {
            highlightAnim = new Animation(path);
        }
        bannerTimer = 0;
        highlightsShown = 0;
        int imgW = Animation.frameSize(highlightAnim, 0, highlightsShown)[1];
        int siz = Animation.frameSize(highlightAnim, 0, highlightsShown)[0];
        verticalOffset = -siz + imgW;
        int interval = imgW / 5;
        int offsetY = (canvas.getHeight() - imgW) / 2;
        particles = new Layer[interval];
        for (int i = 0; i < interval; i++) {
            particles[i] = new Layer(canvas, 2);
            particles[i].startX = TextUtil.randomInt(rnd, siz);
            particles[i].startY = offsetY + i * 5 + TextUtil.randomInt(rnd, 5);
            particles[i].life = TextUtil.randomInt(rnd, 10) + 30;
            particles[i].speed = TextUtil.randomInt(rnd, 10) + 15;
        }
        screenId = 97;
    }

    final ItemCache newEntry(int id) {
        ItemCache entry = new ItemCache(this, id, ItemCache.getWeight(id, this));
        return entry;
    }

    private boolean hasPair(int x, int y) {
        int n = buffList.size();
        for (int j = 0; j < n; j++) {
            String e = (String) buffList.elementAt(j);
            if (!e.equals(new StringBuffer(String.valueOf(x)).append("&").append(y).toString())) {
                continue;
            }
            return true;
        }
        return false;
    }

    private boolean hasDoneId(int id) {
        int size = doneIds.size();
        for (int i = 0; i < size; i++) {
            int codeId = Integer.parseInt((String) doneIds.elementAt(i));
            if (codeId != id) {
                continue;
            }
            return true;
        }
        return false;
    }

    private Vector findEntry(int id) {
        int i;
        if (actors != null && actors.length > 0) {
            for (i = 0; i < actors.length; i++) {
                PartyMember o = (PartyMember) actors[i];
                if (o.dataRows == null) {
                    continue;
                }
                int size = o.dataRows.size();
                for (int j = 0; j < size; j++) {
                    Vector v = (Vector) o.dataRows.elementAt(j);
                    int codeId = Integer.parseInt((String) v.elementAt(0));
                    if (codeId != id) {
                        continue;
                    }
                    return v;
                }
            }
        }
        if (areas != null && areas.size() > 0) {
            int i2 = areas.size();
            for (i = 0; i < i2; i++) {
                Area bi = (Area) areas.elementAt(i);
                if (bi.dataRows == null) {
                    continue;
                }
                int size2 = bi.dataRows.size();
                for (int j = 0; j < size2; j++) {
                    Vector v = (Vector) bi.dataRows.elementAt(j);
                    int codeId = Integer.parseInt((String) v.elementAt(0));
                    if (codeId != id) {
                        continue;
                    }
                    return v;
                }
            }
            return null;
        }
        return null;
    }

    final boolean isMarked(int id) {
        if (currentTitle.indexOf(new StringBuffer("*").append(id).append("&").toString()) != -1) {
            return true;
        }
        return false;
    }

    final Vector firstUnmarked(Vector v) {
        if (v != null && v.size() > 0) {
            int size = v.size();
            for (int i = 0; i < size; i++) {
                Vector v1 = (Vector) v.elementAt(i);
                if (v1 == null || v1.size() <= 0) {
                    return null;
                }
                if (!isMarked(Integer.parseInt((String) v1.elementAt(0)))) {
                    return v1;
                }
            }
            return null;
        }
        return null;
    }

    static Actor[] addGroup(Actor[] a, Actor d, boolean flag) {
        int i;
        if (flag && a != null && a.length > 0) {
            i = 0;
            while (i < a.length) {
                if (a[i].height == d.height) {
                    return a;
                }
                ++i;
            }
        }
        if (a != null && a.length > 0) {
            i = a.length + 1;
            Actor[] aa = new Actor[i];
            aa[i - 1] = d;
            int j = 0;
            while (j < i - 1) {
                aa[j] = a[j];
                ++j;
            }
            return aa;
        }
        Actor[] aa = new Actor[1];
        aa[0] = d;
        return aa;
    }

    private static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if ((ax + aw > bx && ax + aw < bx + bw || bx + bw > ax && bx + bw < ax + aw || ax >= bx && ax + aw <= bx + bw || bx >= ax && bx + bw <= ax + aw) && (ay + ah > by && ay + ah < by + bh || by + bh > ay && by + bh < ay + ah || ay >= by && ay + ah <= by + bh || by >= ay && by + bh <= ay + ah)) {
            return true;
        }
        return false;
    }

    private static int indexOfType(int type) {
        int j = 1;
        while (j < types.length) {
            if (types[j].id == type) {
                return j;
            }
            ++j;
        }
        return 0;
    }

    static void drawBackground(Graphics g) {
        if (instance != null && instance.overlayImage != null) {
            instance.paintScene(g);
            fillTiledBackground(g, 0, 0, canvas.getWidth(), canvas.getHeight(), -2013265920);
            return;
        }
        int tileW = 30;
        int tileH = 30;
        int cols = canvas.getWidth() / tileW;
        if (canvas.getWidth() % tileW > 0) {
            ++cols;
        }
        cols += 2;
        int rows = canvas.getHeight() / tileH;
        if (canvas.getHeight() % tileH > 0) {
            ++rows;
        }
        rows += 2;
        int dirty = 0;
        int dy = tick / 4 % tileW;
        dirty = dy * -2;
        int c1 = 4859164;
        int c2 = 8470576;
        int r = 0;
        while (r < rows) {
            int color = r % 2 == 0 ? c1 : c2;
            int cc = 0;
            while (cc < cols) {
                g.setColor(color);
                g.fillRect(dirty + cc * tileW, dirty + r * tileH, tileW, tileH);
                color = color == c2 ? c1 : c2;
                ++cc;
            }
            ++r;
        }
    }

    static void drawCorners(Graphics g, boolean LorR, boolean up) {
        int x, y;
        x = 0;
        y = canvas.getHeight() - 12;
        TextUtil.drawImageRegion(g, bigCursorImage, 12, 0, 12, 12, 0, x, y, 0);
        if (screenId != 2) {
            x = canvas.getWidth() - 12;
            y = canvas.getHeight() - 12;
            TextUtil.drawImageRegion(g, bigCursorImage, 0, 0, 12, 12, 0, x, y, 0);
        }
    }

    static void drawLoading(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        int y = (canvas.getHeight() - 30 >> 1) - 30;
        String s = "\u6b63\u5728\u52aa\u529b...\u88c5\u8f7d\u4e2d...";
        int x = canvas.getWidth() - GameCanvas.font.stringWidth(s) >> 1;
        drawOutlinedText(g, s, x, y - GameCanvas.font.getHeight() - 5, 16777215, 3809841);
        if (dialogAnim != null) {
            Animation.drawFrame(dialogAnim, g, canvas.getWidth() / 2, canvas.getHeight() / 2 + 30, 0, canvas.loadingTicks % 9, false);
        }
        ++canvas.loadingTicks;
        if (canvas.loadingTicks > canvas.tickLimit) {
            GameScreen.showLoading(true);
            switch (nextId) {
                case 1: {
                    screenId = 2;
                    instance.prepareScreen();
                    break;
                }
                case 4: {
                    canvas.nextMode = 1;
                    canvas.nextSub = 0;
                    break;
                }
                case 5: {
                    screenId = 21;
                    break;
                }
                case 6: {
                    resetScreen();
                    instance.clearSelection(activeTarget);
                    instance.updateState();
                    activeTarget = null;
                    instance.prepareScreen();
                    break;
                }
            }
            nextId = 0;
        }
        if (tipLines != null) {
            int i = 0;
            while (i < tipLines.length) {
                drawOutlinedText(g, tipLines[i], canvas.getWidth() - GameCanvas.font.stringWidth(tipLines[i]) >> 1, y, 16777215, 3809841);
                y += GameCanvas.font.getHeight();
                ++i;
            }
        }
        g.setColor(oldColor);
    }

    static void showLoading(boolean flag) {
        canvas.loadingTicks = 0;
        if (screenId != 15) {
            if (dialogAnim == null) {
                dialogAnim = new Animation("/loading.ani");
            }
            screenId = 15;
            if (tips != null) {
                String t = tips[TextUtil.randomInt(rnd, tips.length)];
                int lw = canvas.getWidth() - 10;
                int asc = GameCanvas.font.stringWidth("\u4e00");
                tipLines = TextUtil.wrapColoredText(t, lw);
            }
        }
        if (flag && dialogAnim != null) {
            Animation.release(dialogAnim);
            dialogAnim = null;
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }

    static void hideLoading() {
        canvas.loadingTicks = 0;
        Animation.release(dialogAnim);
        dialogAnim = null;
    }

    static void showNotice(String s) {
        noticeLines = null;
        curpoint = 0;
        GameScreen.setFadeColor(200, 0, 0);
        previousScreenId = screenId;
        screenId = 8;
        noticeLines = null;
        noticeConfirmed = false;
        fightLabels = s;
        noticePage = 1;
        openStep = 1;
    }

    final boolean tickEntry(ItemCache ent) {
        --ent.mapY;
        if (ItemCache.isStackable(ent.mapX, this)) {
            if (ent.mapY <= 0) {
                int idx = ItemCache.getGroupIndex(ent.mapX, this);
                playerBag[idx].removeElement(ent);
                addText(new StringBuffer(String.valueOf(ItemCache.getDisplayName(ent, ent.mapX, this))).append("\u5df2\u7ecf\u6d88\u5931").toString());
                return true;
            }
        } else if (ent.mapY <= 0) {
            addText(new StringBuffer(String.valueOf(ItemCache.getDisplayName(ent, ent.mapX, this))).append("\u5df2\u7ecf\u635f\u574f").toString());
            return true;
        }
        return false;
    }

    final void drawMenu(Graphics g, String[] labels, int x, int y, int w, int h, int cur) {
        int oldColor = g.getColor();
        h += 20;
        int lineHeight = GameCanvas.font.getHeight();
        int visibleCount = h / lineHeight;
        int n = labels.length;
        int start = 0;
        int end = 0;
        if (cur < visibleCount) {
            start = 0;
            end = start + visibleCount >= n ? n : start + visibleCount;
        } else {
            end = (start = cur - (visibleCount - 1)) + visibleCount >= n ? n : start + visibleCount;
        }
        int yy = y + 21;
        int ww = w * openStep / 5;
        int hh = h * openStep / 5;
        int xx = x + (w - ww) / 2;
        int yyy = y + (h - hh) / 2;
        drawFrame(g, xx, yyy, ww, hh);
        if (openStep < 5) {
            ++openStep;
        }
        if (openStep >= 5) {
            if (highlightHeight < lineHeight) {
                highlightHeight += 2;
            }
            int colorBg = 9064774;
            int i = start;
            while (i < end) {
                if (i == cur) {
                    g.setColor(colorBg);
                    g.fillRect(x + 5, yy + (lineHeight - highlightHeight) / 2, w - 10, highlightHeight);
                    g.drawImage(cursorImage, x + 4, yy + (lineHeight - 11) / 2, 0);
                }
                if (labels[i].equals("\u8d85\u7ea7\u5546\u5e97")) {
                    g.setColor(255, 0, 0);
                }
                int c = 16506512;
                if (i == cur) {
                    c = 16776373;
                }
                GameScreen.drawOutlinedText(g, labels[i], x + (w - GameCanvas.font.stringWidth(labels[i])) / 2, yy, c, 3809841);
                yy += lineHeight;
                ++i;
            }
            if (start > 0) {
                int yPos = tick / 6 % 2;
                TextUtil.drawImageFrame(canvas, g, arrowImage, canvas.getWidth() - 14 >> 1, y - 6 - (yPos << 1), 14, 8, 0);
            }
            if (end < n) {
                int yPos = tick / 6 % 2;
                TextUtil.drawImageFrame(canvas, g, arrowImage, canvas.getWidth() - 14 >> 1, y + h - (yPos << 1), 14, 8, 1);
            }
        }
        g.setColor(oldColor);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor) {
        int old = g.getColor();
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(color);
        g.drawString(text, x, y, 0);
        g.setColor(old);
    }

    public static void drawScrollingText(Graphics g, String text, int x, int y, int color, int outlineColor, int width, boolean flash) {
        maxlen = GameCanvas.font.stringWidth(text) - width;
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        if (maxlen >= 0 && flash) {
            if (scrollDirection == 0) {
                scrollDirection = 1;
                maxlen = width - GameCanvas.font.stringWidth(text);
                show_len = 0;
            }
            if (scrollDirection == 1) {
                if (++show_len > maxlen) {
                    show_len = maxlen;
                    scrollDirection = 2;
                }
            } else if (scrollDirection == 2 && --show_len < 0) {
                show_len = 0;
                scrollDirection = 1;
            }
            g.setClip(x, cy, width, ch);
            GameScreen.drawOutlinedText(g, text, x - show_len, y, color, outlineColor);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            return;
        }
        g.setClip(x, cy, width, ch);
        GameScreen.drawOutlinedText(g, text, x, y, color, outlineColor);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    final String describeUnit(Fighter unit, boolean isCity) {
        if (unit.name != null && !unit.name.equals("")) {
            return new StringBuffer(String.valueOf(unit.name)).append("\u0028").append(Fighter.getTemplateName(unit.templateIndex)).append("\u0029").toString();
        }
        return Fighter.getTemplateName(unit.templateIndex);
    }

    static Fighter findFreeUnit(Vector pool, Fighter[] exclude, Vector extras) {
        int p = pool.size();
        int i = 0;
        while (i < p) {
            Fighter m = (Fighter) pool.elementAt(i);
            boolean ok = true;
            if (m.visible) {
                int j = 0;
                while (j < exclude.length) {
                    if (exclude[j] == m) {
                        ok = false;
                        break;
                    }
                    ++j;
                }
                if (extras != null) {
                    int pp = extras.size();
                    int k = 0;
                    while (k < pp) {
                        Fighter mm = ((Frame) extras.elementAt(k)).secondaryAnimation;
                        if (mm == m) {
                            ok = false;
                            break;
                        }
                        ++k;
                    }
                }
                if (ok) {
                    return m;
                }
            }
            ++i;
        }
        return null;
    }

    private void spawnUnits() {
        int enemyCount = TextUtil.randomInt(rnd, incrementPerLap) + 1;
        int e = 0;
        while (e < enemyCount) {
            int typePick = TextUtil.randomInt(rnd, 101);
            FrameData added = new FrameData();
            spawnTables.addElement(added);
            int size = spawnTables.size();
            // Pick a table by cumulative chance; fall back to the first one.
            int sum = 0;
            int idx = 0;
            FrameData entry;
            while (true) {
                if (idx >= size) {
                    entry = (FrameData) spawnTables.elementAt(0);
                    break;
                }
                FrameData candidate = (FrameData) spawnTables.elementAt(idx);
                sum += candidate.chance;
                if (typePick < sum) {
                    entry = candidate;
                    break;
                }
                idx++;
            }
            int count = TextUtil.randomInt(rnd, spawnCounter - minCost) + minCost;
            count *= cursorIndex + 1;
            Fighter en = createFighter(entry.height, count, entry.pixels);
            spawnedFighters.addElement(en);
            registerTemplate(en.templateIndex);
            ++e;
        }
    }
}
