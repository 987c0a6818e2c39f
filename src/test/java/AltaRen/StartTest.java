/*
 * Steps through the first start, the sound prompt and the main menu, then leaves the MIDlet by its
 * two ways out. The tests run in name order. The first three share one session: each begins on the
 * screen the test before it left behind. The last two restart to the menu themselves, because the
 * third test ends inside a game.
 */
package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first start: disclaimer, splash, loading bar and logo, the sound prompt, the main menu and its exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_disclaimerSplashLoadingBarAndLogo() {
        // A first start, so the billing's first-start message appears later in the boot.
        Emu.start(Game.MIDLET);
        assertTrue(Emu.waitFor(() -> Emu.text().contains("[確定]"), 15000));
        assertTrue(Emu.text().contains("Northgate Mobile"));
        Object boot = Game.screen();
        // The disclaimer is shown while the boot screen, GameScreen, is running.
        assertTrue("the start waits on the disclaimer", Game.on("GameScreen"));
        Emu.command("確定");
        assertTrue("splash", Emu.waitFor(() -> Emu.get(boot, "splashImage") != null, 3000));
        assertTrue("loading bar", Emu.waitFor(() -> Emu.get(boot, "loadingScreen") != null, 5000));
        // Only a first start shows this message, and it must be confirmed before the logo comes
        // up.
        Game.initMessage();
        assertTrue("logo", Emu.waitFor(() -> Game.on("ui.LoadingScreen"), 30000));
        // Loading is only done when no sprite slot is left null.
        assertFalse("every sprite slot loaded", java.util.Arrays.asList((Object[]) Emu.get("AltaRen.GameScreen", "sprites")).contains(null));
        Game.key(Emu.FIRE);
        // ShopScreen(3) is the sound prompt.
        Game.waitShop(3, 15000);
    }

    @Test
    public void b_soundPromptTogglesAndOpensTheMenu() {
        // The prompt starts at level 3. LEFT drops it straight to 0 and RIGHT restores 3, so these
        // keys switch the level rather than step it.
        assertEquals(3, Emu.get("AltaRen.GameScreen", "level"));
        Game.key(Emu.LEFT);
        assertTrue(Emu.waitFor(() -> (Integer) Emu.get("AltaRen.GameScreen", "level") == 0, 2000));
        Game.key(Emu.RIGHT);
        assertTrue(Emu.waitFor(() -> (Integer) Emu.get("AltaRen.GameScreen", "level") == 3, 2000));
        Game.key(Emu.FIRE);
        Game.waitShop(0, 5000);
    }

    @Test
    public void c_mainMenuOpensEachEntryAndComesBack() {
        // The menu's slide-in must finish before the cursor is moved, as in Game.toMenu.
        assertTrue(Emu.waitFor(() -> (Boolean) Emu.get("AltaRen.ShopScreen", "introDone"), 8000));
        Game.pick(Game.SHOP);
        Game.waitShop(6, 5000);
        Game.key(Emu.UP); // the back row
        Game.key(Emu.FIRE);
        Game.waitShop(0, 5000);
        Game.pick(Game.SETTINGS);
        Game.waitShop(4, 5000);
        Game.key(Emu.UP);
        Game.key(Emu.FIRE);
        Game.waitShop(0, 5000);
        Game.pick(Game.SCORES);
        Game.waitOn("HighScoreScreen", 5000);
        Emu.sleep(500);
        Game.key(Emu.SOFT2);
        Game.waitShop(0, 5000);
        Game.pick(Game.HELP);
        Game.waitOn("CreditsScreen", 5000);
        // credType tells the pages apart: 0 for help here, 1 for about and 2 for the exit page.
        assertEquals(0, Emu.get(Game.screen(), "credType"));
        Game.key(Emu.SOFT2);
        Game.waitShop(0, 5000);
        Game.pick(Game.ABOUT);
        Game.waitOn("CreditsScreen", 5000);
        assertEquals(1, Emu.get(Game.screen(), "credType"));
        Game.key(Emu.SOFT2);
        Game.waitShop(0, 5000);
        Game.pick(Game.START);
        Game.waitOn("ResultScreen", 10000);
        // Starting a game loads the play screen's sprite data before play begins.
        assertNotNull(Emu.get("AltaRen.GameScreen2", "spriteData"));
    }

    @Test
    public void d_exitEndsTheMidlet() {
        Game.toMenu(true);
        Game.pick(Game.EXIT);
        Game.waitOn("CreditsScreen", 5000);
        assertEquals(2, Emu.get(Game.screen(), "credType"));
        assertTrue("the exit page closes by itself and the MIDlet ends", Emu.waitFor(Emu::destroyed, 10000));
    }

    @Test
    public void e_moreGamesHandsTheAddressOverAndEnds() {
        Game.toMenu(true);
        Game.pick(Game.MORE);
        Emu.sleep(500);
        // After its platform request the menu stays up until a key comes in; only then does the
        // MIDlet end.
        assertTrue(Game.onShop(0)); // waits for a key after the platform request
        Game.key(Emu.FIRE);
        assertTrue(Emu.waitFor(Emu::destroyed, 5000));
    }
}
