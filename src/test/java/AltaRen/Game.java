package AltaRen;

import static org.junit.Assert.assertTrue;

import emu.Emu;

/** Drives AltaRen.Joymaster through the emulator: the start up to the main menu, menu picks, and reads of the running screen. */
final class Game {
    static final String MIDLET = "AltaRen.Joymaster";
    /** Main menu rows (ShopScreen(0)): start, item shop, settings, high scores, more games, help, about, exit. */
    static final int START = 0, SHOP = 1, SETTINGS = 2, SCORES = 3, MORE = 4, HELP = 5, ABOUT = 6, EXIT = 7;

    private Game() {
    }

    /** The engine's running screen. */
    static Object screen() {
        return Emu.get("AltaRen.engine.GameEngine", "current");
    }

    static boolean on(String simpleName) {
        Object s = screen();
        return s != null && s.getClass().getName().equals("AltaRen." + simpleName);
    }

    static boolean onShop(int type) {
        return on("ShopScreen") && (Integer) Emu.get(screen(), "screenType") == type;
    }

    /** Waits for the screen, then lets it start (a screen clears pending keys as it starts). */
    static void waitOn(String simpleName, long ms) {
        assertTrue("expected " + simpleName + ", on " + screen(), Emu.waitFor(() -> on(simpleName), ms));
        Emu.sleep(300);
    }

    static void waitShop(int type, long ms) {
        assertTrue("expected ShopScreen(" + type + "), on " + screen(), Emu.waitFor(() -> onShop(type), ms));
        Emu.sleep(300);
    }

    /** A key press with time for the screen's next frame to take it. */
    static void key(int code) {
        Emu.press(code);
        Emu.sleep(200);
    }

    /** From a fresh start: the disclaimer, splash, loading and logo, up to the sound prompt. */
    static void toSoundPrompt(boolean restart) {
        if (restart) {
            Emu.restart(MIDLET);
        } else {
            Emu.start(MIDLET);
        }
        assertTrue(Emu.waitFor(() -> Emu.text().contains("[確定]"), 15000));
        Emu.command("確定");
        if (!restart) {
            initMessage();
        }
        assertTrue(Emu.waitFor(() -> on("ui.LoadingScreen"), 30000));
        Emu.sleep(300);
        key(Emu.FIRE);
        waitShop(3, 15000);
    }

    /** The first start has no billing record yet and no sns to fill it: the billing's own message, answered with OK. */
    static void initMessage() {
        assertTrue("the billing's init message", Emu.waitFor(() -> Emu.text().contains("init-->") && Emu.text().contains("[確定]"), 15000));
        Emu.command("確定");
    }

    /** From a fresh start to the main menu, its slide-in done. */
    static void toMenu(boolean restart) {
        toSoundPrompt(restart);
        key(Emu.FIRE);
        waitShop(0, 5000);
        assertTrue(Emu.waitFor(() -> (Boolean) Emu.get("AltaRen.ShopScreen", "introDone"), 8000));
    }

    /** Moves the cursor of the running ShopScreen to row and confirms it. */
    static void pick(int row) {
        Object menu = screen();
        for (int i = 0; (Integer) Emu.get(menu, "selectedIndex") != row; i++) {
            assertTrue("cursor stuck on " + screen(), i < 20);
            key(Emu.DOWN);
        }
        key(Emu.FIRE);
    }

    static int state() {
        return (Integer) Emu.get("AltaRen.GameScreen2", "state7");
    }

    /** From the main menu into world 1, past the intro messages, until play runs. */
    static Object play() {
        pick(START);
        waitOn("ResultScreen", 10000);
        assertTrue(Emu.waitFor(() -> {
            if (on("ResultScreen")) {
                Emu.press(Emu.SOFT2);
            }
            return on("GameScreen2") && state() == 4;
        }, 30000));
        return screen();
    }

    static int intOf(Object target, String field) {
        return (Integer) Emu.get(target, field);
    }

    static int x(Object sprite) {
        return intOf(sprite, "posX") >> 8;
    }

    static int y(Object sprite) {
        return intOf(sprite, "posY") >> 8;
    }
}
