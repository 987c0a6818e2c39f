package BeltaBex;

import static org.junit.Assert.assertTrue;

import emu.Emu;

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
        // the game starts waiting for the command only once the Form is up, as a reader would
        Emu.sleep(400);
        Emu.command("\u78ba\u5b9a");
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
}
