package portal;

import static org.junit.Assert.assertTrue;

import emu.Emu;

/** Launches games from the portal's catalogue and reads the launched game's engine. */
final class Games {

    private Games() {
    }

    static Object cur(String engine) {
        return Emu.get(engine, "current");
    }

    static boolean on(String engine, String screen) {
        Object c = cur(engine);
        return c != null && c.getClass().getName().equals(screen);
    }

    static int num(Object target, String field) {
        return ((Number) Emu.get(target, field)).intValue();
    }

    static void until(String what, Emu.Check c, long ms) {
        assertTrue(what, Emu.waitFor(c, ms));
    }

    /** FIRE on the game's page: the portal hands the display to the game. */
    static void launch() {
        Object canvas = Portal.canvas();
        Emu.press(Emu.FIRE);
        until("the game's display", () -> Emu.current() != canvas, 5000);
    }

    /** The game's message dialog (its disclaimer) answered. */
    static void ok(String text) {
        until("dialog " + text, () -> Emu.text().contains(text) && Emu.text().contains("[確定]"), 20000);
        Emu.sleep(500);
        Emu.command("確定");
    }

    /** Moves a game menu's cursor down until row() gives row. */
    static void down(Emu.Check atRow) throws Exception {
        for (int i = 0; i < 12 && !atRow.ok(); i++) {
            Emu.press(Emu.DOWN);
            Emu.sleep(150);
        }
        assertTrue("the menu took the keys", atRow.ok());
    }
}
