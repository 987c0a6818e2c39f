/*
 * Covers the pause menu, ShopScreen(2), from both ways of opening it. The tests run in name order
 * and share one game session. The first test starts play, the second and third expect play to be
 * running, and the fourth starts play again from the main menu the third leaves behind. Each
 * submenu is entered and left, and the test checks that the pause menu comes back each time.
 */
package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu, from the left soft key and from the canvas being hidden and shown again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /** Pause menu rows (ShopScreen(2)): resume, item shop, settings, help, quit, main menu. */
    private static final int RESUME = 0, SHOP = 1, SETTINGS = 2, HELP = 3, QUIT = 4, MENU = 5;

    /**
     * SOFT1 in play opens the pause menu; the wait also lets it start before keys are sent.
     */
    private static void pause() {
        Game.key(Emu.SOFT1);
        Game.waitShop(2, 5000);
    }

    private static void resume() {
        Game.pick(RESUME);
        assertTrue("play goes on", Emu.waitFor(() -> Game.on("GameScreen2") && Game.state() == 4, 5000));
    }

    @Test
    public void a_softKeyPausesAndEachEntryComesBack() {
        Game.toMenu(false);
        Game.play();
        pause();
        // The frame counter advances only while play runs, so an unchanged value after 500 ms
        // means play is stopped.
        int frame = (Integer) Emu.get("AltaRen.GameScreen2", "frame");
        Emu.sleep(500);
        assertEquals("play stands still", frame, Emu.get("AltaRen.GameScreen2", "frame"));
        Game.pick(SHOP);
        Game.waitShop(6, 5000);
        // UP from the first row wraps the cursor to the back row.
        Game.key(Emu.UP);
        Game.key(Emu.FIRE);
        Game.waitShop(2, 5000);
        Game.pick(SETTINGS);
        // Settings opened from the pause menu use type 5, not the main menu's type 4.
        Game.waitShop(5, 5000);
        Game.key(Emu.UP);
        Game.key(Emu.FIRE);
        Game.waitShop(2, 5000);
        Game.pick(HELP);
        Game.waitOn("CreditsScreen", 5000);
        Emu.sleep(300);
        Game.key(Emu.FIRE);
        Game.waitShop(2, 5000);
        resume();
        // Resuming must also unpause the sound player.
        assertFalse("sound comes back", (Boolean) Emu.get("AltaRen.engine.SoundPlayer", "paused"));
    }

    @Test
    public void b_hidingTheCanvasPausesAndShowingItOffersTheMenu() {
        Emu.hideNotify();
        Emu.sleep(300);
        int frame = (Integer) Emu.get("AltaRen.GameScreen2", "frame");
        Emu.sleep(500);
        assertEquals("play stands still while hidden", frame, Emu.get("AltaRen.GameScreen2", "frame"));
        // Showing the canvas again does not resume play; it opens the pause menu, which resume
        // then leaves.
        Emu.showNotify();
        Game.waitShop(2, 5000);
        resume();
    }

    @Test
    public void c_quitEndsTheGameThroughTheScores() {
        pause();
        Game.pick(QUIT);
        // Quitting passes through the high score screen before the main menu, and may take a
        // while.
        Game.waitOn("HighScoreScreen", 15000);
        Emu.sleep(500);
        Game.key(Emu.SOFT2);
        Game.waitShop(0, 5000);
    }

    @Test
    public void d_mainMenuLeavesTheGame() {
        Game.play();
        pause();
        Game.pick(MENU);
        Game.waitShop(0, 5000);
    }
}
