package ZalriTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;

/** Test helper: reaches the game's screens through its own MIDlet and keys. */
final class Play {
    static final String MIDLET = "ZalriTro.Joymaster";

    private Play() {
    }

    static Object cur() {
        return Emu.get("ZalriTro.App.GameEngine", "current");
    }

    static boolean on(String screen) {
        Object c = cur();
        return c != null && c.getClass().getSimpleName().equals(screen);
    }

    static boolean menu(int type) {
        return on("MenuScreen") && (Integer) Emu.get(cur(), "type") == type && (Boolean) Emu.get(cur(), "ready");
    }

    static int item() {
        return items()[(field("scrollOffset") + field("cursor")) % field("itemCount")];
    }

    static int[] items() {
        return (int[]) Emu.get(cur(), "itemIds");
    }

    /** Moves the menu cursor down to item id and fires it. */
    static void choose(int id) {
        for (int i = 0; i < 12 && item() != id; i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(id, item());
        Emu.press(Emu.FIRE);
    }

    /** Start (or restart) to the main menu: disclaimer, loading, splash, sound prompt. */
    static void boot(boolean restart) {
        if (restart) {
            Emu.restart(MIDLET);
        } else {
            Emu.start(MIDLET);
        }
        assertTrue(Emu.waitFor(() -> Emu.text().contains("確定"), 20000));
        Emu.command("確定");
        // the sound prompt comes only while sound is on
        assertTrue("sound prompt or main menu", Emu.waitFor(() -> menu(2) || menu(0), 40000));
        if (menu(2)) {
            Emu.press(Emu.FIRE);
        }
        assertTrue("main menu", Emu.waitFor(() -> menu(0), 10000));
        Emu.sleep(300);
        if ((Boolean) Emu.get(cur(), "firstVisit")) {
            Emu.press(Emu.FIRE);
            assertTrue(Emu.waitFor(() -> !(Boolean) Emu.get(cur(), "firstVisit"), 5000));
        }
    }

    static int state5() {
        return ((Number) Emu.get("ZalriTro.GameScreen2", "state5")).intValue();
    }

    static int field(String name) {
        return ((Number) Emu.get(cur(), name)).intValue();
    }

    static int[] ints(String name) {
        return (int[]) Emu.get(cur(), name);
    }

    static int[][] table(String name) {
        return (int[][]) Emu.get(cur(), name);
    }

    /** From the main menu: single play, first character, intro skipped, until the deal is done. */
    static void startSingle() {
        choose(0);
        assertTrue("character pick, on " + cur(), Emu.waitFor(() -> on("WheelScreen"), 10000));
        Emu.sleep(500);
        Emu.press(Emu.FIRE);
        assertTrue("intro", Emu.waitFor(() -> on("GameScreen2") && state5() == 2, 10000));
        assertTrue("deal", Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return state5() == 5 && field("remaining") > 0;
        }, 30000));
    }

    /** Plays on (FIRE takes what is offered) until seat 0 is to discard with nothing offered. */
    static void toMyTurn() {
        for (int i = 0; i < 300; i++) {
            if (myTurn() && keyTaken()) {
                // the draw sets claimPhase before it is checked for a flower or an offer; a FIRE
                // still pending (or being taken: the discard sleeps before it clears the key) discards
                Emu.sleep(300);
                if (myTurn() && keyTaken()) {
                    return;
                }
                continue;
            }
            Emu.sleep(300);
            if (!myTurn()) {
                Emu.press(Emu.FIRE);
            }
        }
        assertTrue("own turn", myTurn());
    }

    /**
     * On seat 0's own turn: throws a tile that joins nothing in the hand (an honour first), else the
     * drawn one, moving the cursor there with LEFT.
     */
    static void discardLoose() {
        int[][] h = table("handTiles");
        int from = ints("handSizes")[0];
        int row = 16;
        for (int r = from; r < 16 && row == 16; r++) {
            int t = h[r][0];
            boolean alone = true;
            for (int o = from; o < 17; o++) {
                int d = h[o][0] - t;
                if (o != r && (d == 0 || t < 30 && d >= -2 && d <= 2 && h[o][0] / 10 == t / 10)) {
                    alone = false;
                }
            }
            if (alone && (t >= 30 || r == 15)) {
                row = r;
            }
        }
        for (int i = 0; i < 16 && field("tileLimit") != row; i++) {
            Emu.press(Emu.LEFT);
        }
        Emu.press(Emu.FIRE);
    }

    /** true once the game's frame has taken the last key pressed. */
    static boolean keyTaken() {
        return ((Number) Emu.get("ZalriTro.App.GameEngine", "pendingArg")).intValue() == 0;
    }

    /** true while the claim bar offers seat 0 a chow, pong, kong, ready or win. */
    static boolean offered() {
        Object c = cur();
        return on("GameScreen2") && state5() == 5 && ((Boolean) Emu.get(c, "callReady") || (Boolean) Emu.get(c, "drawn")
                || (Boolean) Emu.get(c, "active2") || (Boolean) Emu.get(c, "canPlayThird") || (Boolean) Emu.get(c, "canClaim"));
    }

    /** true on seat 0's own discard turn (its tile drawn) with no claim offered. */
    static boolean myTurn() {
        return on("GameScreen2") && state5() == 5 && field("phase") == 5 && field("currentSeat2") == 0
                && field("claimPhase") == 1 && field("tileLimit") == 16 && !(Boolean) Emu.get(cur(), "callReady") && !(Boolean) Emu.get(cur(), "drawn")
                && !(Boolean) Emu.get(cur(), "active2") && !(Boolean) Emu.get(cur(), "canPlayThird")
                && !(Boolean) Emu.get(cur(), "canClaim");
    }
}
