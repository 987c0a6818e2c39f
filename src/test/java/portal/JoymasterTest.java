/*
 * One portal session is split into eight tests that must run in name order. t1 starts the MIDlet,
 * each later test picks up on the screen the previous one left, and t8 ends by destroying it.
 * State is read through Emu.get by class and field name or through Portal's helpers.
 * Portal.browser collects the addresses the MIDlet hands to the browser, which lets t6 and t7
 * check downloads and links.
 */
package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The portal's jobs in one session, in the order a new user meets them (the game launches are in GamesTest). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JoymasterTest {

    @Test
    public void t1_disclaimerComesFirst() {
        // Emu.start is used directly, not Portal.start, so that the disclaimer's text can be
        // asserted before its command is sent.
        Emu.start(Portal.MIDLET);
        assertTrue(Emu.waitFor(() -> Emu.text().contains("[確定]"), 15000));
        assertTrue(Emu.text().startsWith("訊息\n"));
        Emu.command("確定");
        // The disclaimer is gone once the engine's canvas becomes the current displayable.
        assertTrue(Emu.waitFor(() -> Emu.current() == Portal.canvas(), 5000));
    }

    @Test
    public void t2_loadingAnimationRunsAndAKeySkipsIt() {
        assertTrue(Emu.waitFor(() -> Portal.on("util.LoadingScreen"), 5000));
        Object loading = Portal.screen();
        // frame > 3 shows the animation advancing on its own before any key is pressed.
        assertTrue("it animates", Emu.waitFor(() -> (Integer) Emu.get(loading, "frame") > 3, 3000));
        Emu.press(Emu.FIRE);
        // the key jumps to the last frame (shown 2 s), long before the 50 frames would have run
        assertTrue(Emu.waitFor(() -> (Integer) Emu.get(loading, "frame") == 50, 3000));
    }

    @Test
    public void t3_busyOverlayWhileTheCatalogueLoads() {
        // The overlay is non-null only while the catalogue loads. Portal.ready requires it to be
        // null, which is why it is read before the wait.
        assertTrue(Emu.waitFor(() -> Emu.get("core.GameEngine", "overlay") != null, 5000));
        Object worker = Emu.get("core.GameEngine", "overlay");
        assertEquals("TimerPanel", worker.getClass().getName());
        assertTrue("it ticks", Emu.waitFor(() -> (Integer) Emu.get(worker, "i") > 1, 2000));
        Portal.waitReady(5000);
        // After the carousel is ready, the worker object kept from above must have its running
        // field at 0.
        assertEquals("stopped", 0, Emu.get(worker, "running"));
    }

    @Test
    public void t4_browseTheCarousel() throws InterruptedException {
        // The loader's message names the entry shown on the current page, which here is page 0.
        Object info = Emu.get("GameCatalog", "loader");
        assertEquals("ZalriTro", Emu.get(info, "message"));
        // the description scrolls, and once through, the page's next entry comes up
        int y = (Integer) Emu.get("TextScroller", "offsetY");
        assertTrue(Emu.waitFor(() -> (Integer) Emu.get("TextScroller", "offsetY") != y, 4000));
        assertTrue(Emu.waitFor(() -> "藍牙對戰".equals(Emu.get(info, "message")), 10000));
        // held 0 scrolls faster, released it is back to normal speed
        Thread held = new Thread(() -> Emu.hold('0', 1000));
        held.start();
        assertTrue(Emu.waitFor(() -> (Integer) Emu.get("TextScroller", "pauseCountdown") == 5, 900));
        held.join();
        assertTrue(Emu.waitFor(() -> (Integer) Emu.get("TextScroller", "pauseCountdown") == 0, 1000));
        // the pages turn with DOWN and UP
        Portal.rotate(Emu.DOWN);
        assertEquals(1, Portal.num("currentPage"));
        assertTrue(Emu.waitFor(() -> "BeltaBex".equals(Emu.get(info, "message")), 2000));
        Portal.rotate(Emu.UP);
        assertEquals(0, Portal.num("currentPage"));
        assertTrue(Emu.waitFor(() -> "ZalriTro".equals(Emu.get(info, "message")), 2000));
    }

    @Test
    public void t5_subMenuAndBack() {
        Portal.toSubMenu();
        assertEquals("ap_goto_free", ((String[]) Emu.get("GameCatalog", "slotNames"))[1]);
        assertEquals("Cytevan", Emu.get(Emu.get("GameCatalog", "loader"), "message"));
        // LEFT goes back up one level to the main menu's carousel, which has 6 pages.
        Emu.press(Emu.LEFT);
        Portal.waitReady(8000);
        assertEquals(0, Portal.num("selectedLevel"));
        assertEquals(6, Portal.pages());
    }

    @Test
    public void t6_paidDownloadYesHandsTheAddressToTheBrowserNoDoesNot() {
        Portal.toSubMenu();
        Portal.toPage(1);
        // The dialog opens on YES. RIGHT moves to NO, so no address may arrive within the second
        // that follows.
        Object dialog = Portal.priceDialog();
        assertTrue(String.join("", (String[]) Emu.get(dialog, "items")).contains("30元"));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE); // NO
        Portal.back();
        Emu.sleep(1000);
        assertTrue(Portal.browser.isEmpty());
        Portal.priceDialog();
        // No key is pressed before FIRE, so this FIRE picks the default YES, and the download
        // address must reach the browser list.
        Emu.press(Emu.FIRE); // YES
        Portal.back();
        assertTrue(Emu.waitFor(() -> Portal.browser.contains("http://games.example/download?item=12"), 2000));
    }

    @Test
    public void t7_linkOpensInTheBrowser() {
        Portal.toPage(2);
        // Cleared here so that the size check counts only the address this link hands over.
        Portal.browser.clear();
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> Portal.browser.contains("http://www.example.com/"), 3000));
        assertEquals(1, Portal.browser.size());
    }

    @Test
    public void t8_functionMenuAboutAndExit() {
        // SOFT2 opens the function menu on its first row. FIRE there shows the about list, and a
        // later FIRE returns to the same menu object.
        Emu.press(Emu.SOFT2);
        assertTrue(Emu.waitFor(() -> Portal.on("HelpScreen"), 3000));
        Object menu = Portal.screen();
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> Portal.on("MenuList"), 3000));
        assertTrue(String.join("", (String[]) Emu.get(Portal.screen(), "items")).contains("Sample Games Co."));
        Emu.sleep(500);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> Portal.screen() == menu, 3000));
        // DOWN moves to row 1, and FIRE on it ends the MIDlet.
        Emu.press(Emu.DOWN);
        assertEquals(1, Emu.get(menu, "selectedRow"));
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(Emu::destroyed, 5000));
    }
}
