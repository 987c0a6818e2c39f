package BeltaBex;

import static org.junit.Assert.assertTrue;

import emu.Emu;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

/** Drives BeltaBex.Joymaster from its start as a user would; shared by the BeltaBex tests. */
final class Flow {
    static final String MIDLET = "BeltaBex.Joymaster";
    /** Main-menu rows in the order shown: start, help, options, info, high scores, more games, exit. */
    static final int START = 0, HELP = 1, OPTIONS = 2, INFO = 3, SCORES = 4, MORE = 5, EXIT = 6;

    private Flow() {
    }

    /** The engine's current screen. */
    static Object screen() {
        return Emu.get("BeltaBex.ui.GameEngine", "current");
    }

    static boolean on(String cls) {
        Object s = screen();
        return s != null && s.getClass().getName().equals(cls);
    }

    /** True when the current screen is a ChessScreen of that type. */
    static boolean chess(int type) {
        return on("BeltaBex.ChessScreen") && ((Number) Emu.get(screen(), "screenType")).intValue() == type;
    }

    static void await(String what, Emu.Check c, long ms) {
        assertTrue(what, Emu.waitFor(c, ms));
    }

    /** Dismisses the message Form that is up (or comes up) with its only command. */
    static void ok() {
        await("message", () -> Emu.text().contains("[\u78ba\u5b9a]"), 8000);
        settle();
        Emu.command("\u78ba\u5b9a");
    }

    /** The game starts waiting for a dialog's answer only once its Form is up, as a reader would. */
    private static void settle() {
        await("dialog waits", () -> !(Boolean) Emu.get("BeltaBex.ut.NetUtil", "dismissed"), 5000);
        Emu.sleep(300);
    }

    /** Starts the MIDlet and goes through disclaimer, loading, intro and title to the main menu. */
    static void toMenu() {
        Emu.start(MIDLET);
        ok();
        await("intro", () -> on("BeltaBex.ut.IntroScreen"), 15000);
        Emu.press('5');
        await("title", () -> chess(0), 8000);
        await("title settled", () -> ((Number) Emu.get(screen(), "frameTick")).intValue() > 14, 8000);
        Emu.press(Emu.FIRE);
        await("menu", () -> chess(1), 8000);
    }

    /** Moves the cursor of the current menu screen to row and presses FIRE. */
    static void choose(int row) {
        while (((Number) Emu.get(screen(), "cursorIndex")).intValue() != row) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
    }

    /** Answers the yes/no Form that is up (or comes up): "\u78ba\u5b9a" (yes) or "\u53d6\u6d88" (no), then confirms. */
    static void answer(String question, boolean yes) {
        await("question " + question, () -> Emu.current() instanceof Form && Emu.text().contains(question)
                && Emu.text().contains("[\u78ba\u8a8d]"), 10000);
        settle();
        Form form = (Form) Emu.current();
        ChoiceGroup choice = (ChoiceGroup) form.get(0);
        int index = choice.getString(0).equals(yes ? "\u78ba\u5b9a" : "\u53d6\u6d88") ? 0 : 1;
        // the user's selection, as the Form reports it to its listener
        choice.setSelectedIndex(index, true);
        Emu.call(form, "fireItemStateListener", choice);
        Emu.command("\u78ba\u8a8d");
    }

    static Object field(String name) {
        return Emu.get(screen(), name);
    }

    static int num(String name) {
        return ((Number) field(name)).intValue();
    }

    static boolean flag(String name) {
        return (Boolean) Emu.get("BeltaBex.ChessScreen2", name);
    }

    static int stat(String name) {
        return ((Number) Emu.get("BeltaBex.ChessScreen2", name)).intValue();
    }

    /** From the menu: vs computer, the trial note, the trial's two picks, the VS intro, up to play. */
    static void toPlay() {
        choose(START);
        await("mode choice", () -> chess(12), 5000);
        choose(0);
        ok();
        await("character pick", () -> on("BeltaBex.ChessScreen2") && stat("screenState") == 1, 8000);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        await("play", () -> stat("screenState") == 3 && num("actionState") == 2, 12000);
    }

    /** Moves the board cursor to (row, col) with the arrows and presses FIRE. */
    static void tap(int row, int col) {
        int[] cursor = (int[]) field("cursor");
        while (cursor[0] != row) {
            Emu.press(cursor[0] < row ? Emu.DOWN : Emu.UP);
        }
        while (cursor[1] != col) {
            Emu.press(cursor[1] < col ? Emu.RIGHT : Emu.LEFT);
        }
        Emu.press(Emu.FIRE);
    }

    /** Selects the piece at (row, col) and then the square (toRow, toCol). */
    static void move(int row, int col, int toRow, int toCol) {
        tap(row, col);
        tap(toRow, toCol);
    }

    /** Waits until the piece at (row, col) is face up and no longer selected: the move was refused. */
    static void refused(String what, int row, int col) {
        await(what, () -> ((int[][]) field("board"))[row][col] == 2 && num("actionState") == 1, 3000);
    }

    /**
     * Lays out a position for side 0 ("b", labels 1-7) to move against side 1 ("r", labels 8-14): rows of
     * labels, "." empty, "?" + label face-down. The piece lists are built by the game's own recordPiece.
     */
    static void position(String... rows) {
        await("side 0 to move", () -> num("turn") == 0 && num("actionState") == 2 && !flag("showResult"), 8000);
        Object game = screen();
        String[][] labels = (String[][]) field("pieceLabels");
        int[][] board = (int[][]) field("board");
        int[] sideCounts = (int[]) field("sideCounts");
        String[] colors = (String[]) Emu.get("BeltaBex.ChessScreen2", "playerColors");
        colors[0] = "b";
        colors[1] = "r";
        Emu.set(game, "firstTurn", false);
        sideCounts[0] = sideCounts[1] = 0;
        int down = 0, blue = 0, red = 0;
        for (int r = 0; r < 4; r++) {
            String[] cells = rows[r].trim().split(" +");
            for (int c = 0; c < 8; c++) {
                String cell = cells[c];
                boolean hidden = cell.startsWith("?");
                String label = cell.equals(".") ? "0" : cell.replace("?", "");
                labels[r][c] = label;
                board[r][c] = cell.equals(".") ? 0 : hidden ? 1 : 2;
                if (!cell.equals(".")) {
                    int l = Integer.parseInt(label);
                    if (l <= 7) {
                        red++;
                    } else {
                        blue++;
                    }
                    if (hidden) {
                        down++;
                    } else {
                        int side = l <= 7 ? 0 : 1;
                        sideCounts[side]++;
                        Emu.call(game, "recordPiece", r, c, sideCounts[side], l <= 7 ? "b" : "r");
                    }
                }
            }
        }
        Emu.set(game, "freeSquares", down);
        // blueCount counts the pieces "b" has still to take, redCount those of "r"
        Emu.set(game, "blueCount", blue);
        Emu.set(game, "redCount", red);
    }

    static String label(int row, int col) {
        return ((String[][]) field("pieceLabels"))[row][col];
    }
}
