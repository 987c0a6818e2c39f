package SelnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;

/** Drives SelnoTix.Joymaster through its own screens, as a user would; the harness lacks game-specific steps. */
final class Play {
    static final String MIDLET = "SelnoTix.Joymaster";
    private static boolean started;

    private Play() {
    }

    /** The screen the game's own chain is running (ScreenManager.current). */
    static Object cur() {
        return Emu.get("SelnoTix.engine.ScreenManager", "current");
    }

    static boolean is(String simpleName) {
        Object c = cur();
        return c != null && c.getClass().getName().equals("SelnoTix." + simpleName);
    }

    static int menu() {
        return is("MainMenu") ? ((Integer) Emu.get(cur(), "menuType")).intValue() : -1;
    }

    /** The menu item under the highlight. */
    static int item() {
        // read off the fields as MainMenu.showCanvas does: repeated reflective calls into the MIDlet's loader fail
        Object m = cur();
        return ((byte[]) Emu.get(m, "menuItems"))[(num(m, "scrollOffset") + num(m, "selected")) % num(m, "itemCount")];
    }

    static int num(Object target, String field) {
        return ((Number) Emu.get(target, field)).intValue();
    }

    static void waitMenu(int type) {
        assertTrue("menu " + type + ", not " + cur(), Emu.waitFor(() -> menu() == type, 15000));
        Emu.sleep(400);
    }

    /** Waits until a dialog Form holding that text is shown, then fires its command. */
    static void answer(String text, String command) {
        assertTrue("dialog " + text + ", not " + Emu.text(), Emu.waitFor(() -> Emu.text().contains(text), 15000));
        Emu.sleep(500);
        Emu.command(command);
    }

    /** Starts (or restarts) the MIDlet: disclaimer, loading, logo, title; ends on the first menu after the title. */
    static void boot() {
        boolean first = !started;
        launch();
        answer("Example Mobile", "確定");
        if (first) {
            // the first start has no billing record yet and no sns to fill it: the billing's own message
            answer("init-->", "確定");
        }
        // a key skips the logo animation
        assertTrue(Emu.waitFor(() -> cur().getClass().getName().equals("SelnoTix.util.LoadingScreen"), 30000));
        Emu.sleep(300);
        Emu.press('#');
        assertTrue(Emu.waitFor(() -> Emu.get("SelnoTix.LoadingScreen", "profile") != null && is("LoadingScreen"), 40000));
        Emu.sleep(500);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> is("MainMenu"), 10000));
        Emu.sleep(400);
    }

    /** Starts the MIDlet, or restarts it after an earlier test of the class. */
    static void launch() {
        if (started) {
            Emu.restart(MIDLET);
        } else {
            Emu.start(MIDLET);
            started = true;
        }
    }

    /** Boots and passes the sound prompt, to the main menu. */
    static void mainMenu() {
        boot();
        if (menu() == 5) {
            Emu.press(Emu.FIRE);
        }
        waitMenu(0);
    }

    /** Moves the highlight down to that item and selects it. */
    static void choose(int value) {
        for (int i = 0; i < 10 && item() != value; i++) {
            Emu.press(Emu.DOWN);
            Emu.sleep(150);
        }
        assertTrue("item " + value, item() == value);
        Emu.press(Emu.FIRE);
        Emu.sleep(500);
    }

    /** From the main menu: new game in that mode (12 free, 13 stage), the highlighted character, random opponents. */
    static Object newGame(int mode) {
        choose(0);
        waitMenu(7);
        choose(mode);
        waitMenu(1);
        Emu.press(Emu.FIRE);
        waitMenu(9);
        choose(16);
        assertTrue(Emu.waitFor(() -> is("GameScreen"), 15000));
        return cur();
    }

    static int screen(Object game) {
        return num(game, "screen");
    }

    /** Waits until the local player's turn (play screen, state 2, input open). */
    static boolean myTurn(Object game, long ms) {
        return Emu.waitFor(() -> screen(game) == 8 && num(game, "state3") == 2 && num(game, "subStep") >= 1, ms);
    }

    /** Plays the hand out, taking the preselected meld on each own turn, until the result screen. */
    static void playHand(Object game) {
        long end = System.currentTimeMillis() + 150000;
        while (screen(game) < 9 && System.currentTimeMillis() < end) {
            if (screen(game) == 8 && num(game, "state3") == 2) {
                Emu.press(Emu.FIRE);
            }
            Emu.sleep(100);
        }
        assertTrue("result screen", screen(game) == 9 || screen(game) == 10);
    }

    /** The purchase flag, in memory and in the record store, is still off and the trial still runs. */
    static void assertStillTrial() {
        assertFalse((Boolean) Emu.get("SelnoTix.util.SaveData", "unlocked"));
        assertEquals("header not unlocked", 0, Emu.records("StarBig2_jms")[0][20]);
        assertTrue((Boolean) Emu.get("SelnoTix.LoadingScreen", "fullVersion"));
    }

    /** Confirms the result screens until a dialog Form comes up. */
    static void confirmResults() {
        assertTrue(Emu.waitFor(() -> {
            if (Emu.current() instanceof javax.microedition.lcdui.Form) {
                return true;
            }
            Emu.press(Emu.FIRE);
            return false;
        }, 30000));
    }
}
