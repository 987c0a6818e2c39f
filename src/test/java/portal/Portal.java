package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import emu.Emu;
import org.microemu.app.ui.Message;

/** Drives the portal (the default package's Joymaster) in the emulator and reads its state. */
final class Portal {
    static final String MIDLET = "Joymaster";
    /** The addresses the MIDlet handed to the phone's browser (the headless emulator only reports them). */
    static final List<String> browser = new CopyOnWriteArrayList<>();
    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

    static {
        Message.addListener((level, title, text, t) -> {
            if (text != null && text.startsWith(REQUEST)) {
                browser.add(text.substring(REQUEST.length()));
            }
        });
    }

    private Portal() {
    }

    /** The portal engine's running screen. */
    static Object screen() {
        return Emu.get("core.GameEngine", "currentScreen");
    }

    static boolean on(String name) {
        Object s = screen();
        return s != null && s.getClass().getName().equals(name);
    }

    static int num(String field) {
        return (Integer) Emu.get("GameCatalog", field);
    }

    static Object canvas() {
        return Emu.get("core.GameEngine", "canvas");
    }

    /** The carousel has slid in and takes keys. */
    static boolean ready() {
        return on("GameSearchScreen") && Emu.current() == canvas() && Emu.get("core.GameEngine", "overlay") == null
                && (Integer) Emu.get(screen(), "direction") == 1 && (Integer) Emu.get(screen(), "tickCount") > 15;
    }

    static void waitReady(long ms) {
        assertTrue("carousel ready, on " + screen(), Emu.waitFor(Portal::ready, ms));
    }

    /** Starts the portal and dismisses the disclaimer. */
    static void start(boolean restart) {
        if (restart) {
            Emu.restart(MIDLET);
        } else {
            Emu.start(MIDLET);
        }
        assertTrue(Emu.waitFor(() -> Emu.text().contains("[確定]"), 15000));
        Emu.command("確定");
    }

    /** From the start: the disclaimer, the loading animation (skipped with a key), to the carousel. */
    static void toCarousel(boolean restart) {
        start(restart);
        assertTrue(Emu.waitFor(() -> on("util.LoadingScreen"), 5000));
        Emu.press(Emu.FIRE);
        waitReady(15000);
    }

    /** Rotates the carousel down to page. */
    static void toPage(int page) {
        for (int i = 0; i < 8 && num("currentPage") != page; i++) {
            rotate(Emu.DOWN);
        }
        assertEquals(page, num("currentPage"));
    }

    /** One key that rotates the carousel, and the wait until the page has changed and blinked. */
    static void rotate(int key) {
        int from = num("currentPage");
        Emu.press(key);
        assertTrue(Emu.waitFor(() -> num("currentPage") != from, 3000));
        Emu.sleep(400);
    }

    /** Number of pages of the carousel up now. */
    static int pages() {
        return ((Object[]) Emu.get(Emu.get("GameCatalog", "settings"), "games")).length;
    }

    /** FIRE on an AP page: the carousel slides out, the command runs and a new carousel slides in at level. */
    static void enter(int level) {
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> num("selectedLevel") == level && !ready(), 5000));
        waitReady(8000);
    }

    /** From the main menu into the sub-menu (page 5 of the main menu). */
    static void toSubMenu() {
        toPage(5);
        enter(1);
        assertEquals(3, pages());
    }

    /** FIRE on a DO page: the price dialog (a MenuList) is up and takes keys. */
    static Object priceDialog() {
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> on("MenuList") && (Integer) Emu.get(screen(), "frame") > 4, 5000));
        return screen();
    }

    /** Waits until the portal is back on its carousel after a game or a dialog. */
    static void back() {
        waitReady(20000);
        assertEquals(1, Emu.call("core.GameEngine", "getState"));
    }
}
