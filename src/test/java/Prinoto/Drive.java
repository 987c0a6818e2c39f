package Prinoto;

import static org.junit.Assert.assertTrue;

import emu.Emu;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/** Drives Prinoto.Joymaster as a player would; a test helper, not part of the game. */
final class Drive {
    static final String MIDLET = "Prinoto.Joymaster";
    static final String OK = "\u78ba\u5b9a"; // the dialogs' OK label
    private static final java.util.Random RANDOM = new java.util.Random();

    private Drive() {
    }

    /** The running scene of the engine. */
    static Object scene() {
        return Emu.get("Prinoto.ui.GameEngine", "current");
    }

    static String sceneName() {
        Object s = scene();
        return s == null ? "" : s.getClass().getSimpleName();
    }

    static void waitScene(String name, long ms) {
        assertTrue("expected " + name + ", got " + sceneName() + " " + Emu.text(),
                Emu.waitFor(() -> sceneName().equals(name) && Emu.current() == Emu.get("Prinoto.ui.GameEngine", "canvas"), ms));
    }

    static Object main(String field) {
        return Emu.get("Prinoto.MainScreen", field);
    }

    /** Starts the MIDlet (or restarts it) and answers the start dialogs. */
    static void start(boolean restart) {
        if (restart) {
            Emu.restart(MIDLET);
        } else {
            Emu.start(MIDLET);
        }
        ok("Sony Ericsson", 8000);
        // the billing table starts empty (no sns resource): its first start reports that
        if (Emu.waitFor(() -> Emu.text().contains("init-->"), 1500)) {
            ok("init-->", 1000);
        }
    }

    /**
     * Answers the message dialog showing that text. The dialog takes its answer only once it is
     * up (it polls the display every 100 ms), so a player is never quicker than this.
     */
    static void ok(String text, long ms) {
        assertTrue(Emu.text(), Emu.waitFor(() -> Emu.text().contains(text), ms));
        Emu.sleep(400);
        Emu.command(OK);
    }

    /** From the start to the main menu, skipping the splash, turning sound off when asked, and leaving the title. */
    static void toMenu() {
        waitScene("StartScene", 15000);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> sceneName().equals("ReelScreen") || title(), 8000));
        if (sceneName().equals("ReelScreen")) {
            reel(3);
            Emu.press(Emu.FIRE);
        }
        assertTrue(Emu.waitFor(Drive::title, 5000));
        Emu.press(Emu.FIRE);
        reel(0);
    }

    /** Waits until a reel menu of that mode takes keys. */
    static void reel(int mode) {
        assertTrue("expected reel " + mode + ", got " + sceneName(), Emu.waitFor(() -> sceneName().equals("ReelScreen")
                && num(scene(), "mode") == mode && flag(scene(), "started") && !flag(scene(), "autoRun"), 8000));
        Emu.sleep(150);
    }

    /** The title is up: MainScreen shows its title image and waits for a key. */
    static boolean title() {
        return sceneName().equals("MainScreen") && num(scene(), "frameTick") > 0;
    }

    /** On a reel menu: scrolls down to the cell and selects it. */
    static void pick(int cellType) {
        for (int i = 0; i < 10 && cell() != cellType; i++) {
            Emu.press(Emu.DOWN);
        }
        assertTrue(cell() == cellType);
        Emu.press(Emu.FIRE);
    }

    /** On a choice dialog: picks the answer as the phone's list would, then confirms. */
    static void choose(String label) {
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof Form && ((Form) Emu.current()).size() > 0
                && ((Form) Emu.current()).get(0) instanceof ChoiceGroup, 30000));
        Emu.sleep(400);
        Form f = (Form) Emu.current();
        ChoiceGroup c = (ChoiceGroup) f.get(0);
        for (int i = 0; i < c.size(); i++) {
            if (c.getString(i).equals(label)) {
                c.setSelectedIndex(i, true);
                Emu.call(f, "fireItemStateListener", (Item) c);
            }
        }
        Emu.command("\u78ba\u8a8d");
    }

    static int num(Object target, String field) {
        return ((Number) Emu.get(target, field)).intValue();
    }

    static Object gem(Object level, int x, int y) {
        return ((Object[][]) Emu.get(level, "grid"))[x][y];
    }

    /** Reflective calls inflate into accessors the MIDlet class loader refuses, so gems are read by field. */
    static int color(Object gem) {
        return ((int[]) Emu.get(gem, "frameOrder"))[num(gem, "frameIndex")];
    }

    static boolean flag(Object gem, String field) {
        return (Boolean) Emu.get(gem, field);
    }

    /** The cell under a reel menu's cursor, as ReelScreen.currentCellType reads it. */
    static int cell() {
        Object r = scene();
        byte[] cells = (byte[]) Emu.get(r, "cellTypes");
        return cells[(num(r, "scrollOffset") + num(r, "cursor")) % cells.length];
    }

    /** From the map's start spot into stage 1-1, up to the first move. */
    static Object enterStage11() {
        waitScene("StageSelectScreen", 5000);
        Object map = scene();
        // the map reads a key every 200 ms: one key at a time
        Emu.press(Emu.LEFT);
        assertTrue(Emu.waitFor(() -> num(map, "levelRow") == 1, 2000));
        Emu.press(Emu.FIRE);
        return inStage();
    }

    /** The stage in play, once it takes moves. */
    static Object inStage() {
        waitScene("LevelScreen", 8000);
        Object level = scene();
        assertTrue(Emu.waitFor(() -> num(level, "state") == 0, 15000));
        return level;
    }

    /**
     * A swap {x, y, dx, dy} that clears something (a special gem, or a line of three), preferring
     * the one that uncovers the most covered cells; null when there is none.
     */
    static int[] findMove(Object level) {
        int[][] kind = new int[7][8], color = new int[7][8];
        boolean[][] free = new boolean[7][8], covered = new boolean[7][8];
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                Object g = gem(level, x, y);
                kind[x][y] = num(g, "kind");
                color[x][y] = color(g);
                free[x][y] = flag(g, "selected") && !flag(g, "matched") && kind[x][y] <= 5;
                covered[x][y] = flag(g, "hintVertical");
            }
        }
        int[] best = null;
        int bestCount = -1;
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                for (int d = 0; d < 2; d++) {
                    int x2 = x + (d == 0 ? 1 : 0), y2 = y + (d == 1 ? 1 : 0);
                    if (x2 > 6 || y2 > 7 || !free[x][y] || !free[x2][y2]) {
                        continue;
                    }
                    int count;
                    if (kind[x][y] <= 2 || kind[x2][y2] <= 2) {
                        count = 50;
                    } else {
                        swap(kind, color, x, y, x2, y2);
                        boolean[][] hit = new boolean[7][8];
                        boolean line = line(kind, color, x, y, hit) | line(kind, color, x2, y2, hit);
                        swap(kind, color, x, y, x2, y2);
                        if (!line) {
                            continue;
                        }
                        // covered cells cleared count most; then clearing close to a covered cell,
                        // which brings new colours round it
                        count = RANDOM.nextInt(2);
                        int near = 0;
                        for (int i = 0; i < 7; i++) {
                            for (int j = 0; j < 8; j++) {
                                count += hit[i][j] && covered[i][j] ? 100 : 0;
                                for (int a = 0; a < 7; a++) {
                                    for (int b = 0; b < 8; b++) {
                                        if (hit[i][j] && covered[a][b]) {
                                            near = Math.max(near, 20 - Math.abs(a - i) - Math.abs(b - j));
                                        }
                                    }
                                }
                            }
                        }
                        count += near;
                    }
                    if (count > bestCount) {
                        bestCount = count;
                        best = new int[] {x, y, x2 - x, y2 - y};
                    }
                }
            }
        }
        return best;
    }

    private static void swap(int[][] k, int[][] c, int x, int y, int x2, int y2) {
        int t = k[x][y]; k[x][y] = k[x2][y2]; k[x2][y2] = t;
        t = c[x][y]; c[x][y] = c[x2][y2]; c[x2][y2] = t;
    }

    /** True when (x, y) is in a line of three or more; marks the line's cells in hit. */
    private static boolean line(int[][] k, int[][] c, int x, int y, boolean[][] hit) {
        if (k[x][y] != 5) {
            return false;
        }
        int l = x, r = x, u = y, d = y;
        while (l > 0 && k[l - 1][y] == 5 && c[l - 1][y] == c[x][y]) l--;
        while (r < 6 && k[r + 1][y] == 5 && c[r + 1][y] == c[x][y]) r++;
        while (u > 0 && k[x][u - 1] == 5 && c[x][u - 1] == c[x][y]) u--;
        while (d < 7 && k[x][d + 1] == 5 && c[x][d + 1] == c[x][y]) d++;
        if (r - l >= 2) {
            for (int i = l; i <= r; i++) hit[i][y] = true;
        }
        if (d - u >= 2) {
            for (int j = u; j <= d; j++) hit[x][j] = true;
        }
        return r - l >= 2 || d - u >= 2;
    }

    /** Moves the cursor onto (x, y) with the arrow keys, then swaps it right (dx 1) or down (dy 1). */
    static void swapAt(Object level, int x, int y, int dx, int dy) {
        for (int i = 0; i < 10 && num(level, "cursorX") != x; i++) {
            Emu.press(num(level, "cursorX") < x ? Emu.RIGHT : Emu.LEFT);
        }
        for (int i = 0; i < 10 && num(level, "cursorY") != y; i++) {
            Emu.press(num(level, "cursorY") < y ? Emu.DOWN : Emu.UP);
        }
        assertTrue(num(level, "cursorX") == x && num(level, "cursorY") == y);
        Emu.press(Emu.FIRE);
        Emu.press(dx == 1 ? Emu.RIGHT : Emu.DOWN);
    }

    /** Plays moves found on the board until the stage leaves play (cleared) or the move limit is reached. */
    static void playUntilCleared(Object level, int moves) {
        for (int m = 0; m < moves && num(level, "currentScore") > 0; m++) {
            assertTrue(Emu.waitFor(() -> num(level, "state") == 0 || num(level, "currentScore") == 0, 20000));
            if (num(level, "currentScore") == 0) {
                break;
            }
            int[] mv = findMove(level);
            if (mv == null) {
                Emu.sleep(300);
                continue;
            }
            swapAt(level, mv[0], mv[1], mv[2], mv[3]);
            Emu.waitFor(() -> num(level, "state") != 0, 3000);
        }
    }
}
