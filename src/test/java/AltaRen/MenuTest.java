/*
 * Checks that settings survive a restart, and that the help and about pages scroll a page at a
 * time. The tests run in name order. The first test ends on a freshly restarted main menu, and the
 * second test starts from there without reaching it itself. All checks read game fields through
 * Emu rather than the screen.
 */
package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings kept over a restart, and the help and about pages with their paging. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void a_settingsAreSavedAndReadBackAfterARestart() {
        Game.toMenu(false);
        Game.pick(Game.SETTINGS);
        Game.waitShop(4, 5000);
        Game.key(Emu.RIGHT); // volume 3 -> 4
        assertTrue(Emu.waitFor(() -> (Integer) Emu.get("AltaRen.GameScreen", "level") == 4, 2000));
        // A volume level of 4 is expected to set the player's volume to 80.
        assertEquals("the settings screen applies the volume at once", 80, Emu.get("AltaRen.engine.SoundPlayer", "volume"));
        Game.key(Emu.DOWN);
        Game.key(Emu.RIGHT); // vibration off
        assertTrue(Emu.waitFor(() -> !(Boolean) Emu.get("AltaRen.GameScreen", "soundEnabled"), 2000));
        Game.key(Emu.DOWN);
        Game.key(Emu.FIRE); // back
        Game.waitShop(0, 5000);
        assertEquals(false, Emu.get("AltaRen.engine.SoundPlayer", "vibrateEnabled"));

        // Restarting skips the billing's first-start message and reloads the game, so the values
        // below can only come from what was stored before.
        Game.toMenu(true);
        assertEquals(4, Emu.get("AltaRen.GameScreen", "level"));
        assertEquals(false, Emu.get("AltaRen.GameScreen", "soundEnabled"));
        assertEquals(false, Emu.get("AltaRen.engine.SoundPlayer", "vibrateEnabled"));
    }

    @Test
    public void b_helpAndAboutPageDownAndUp() {
        for (int row : new int[] {Game.HELP, Game.ABOUT}) {
            Game.pick(row);
            Game.waitOn("CreditsScreen", 5000);
            Object page = Game.screen();
            int perPage = Game.intOf(page, "linesPerPage");
            // With fewer lines than one page, DOWN could not move the scroll and the checks below
            // would prove nothing.
            assertTrue("more than one page", ((String[]) Emu.get(page, "creditsLines")).length > perPage);
            Emu.sleep(300);
            Game.key(Emu.DOWN);
            // DOWN moves scrollIndex by a whole page; with 8 lines per page, it goes from 0 to 8,
            // and UP brings it back to 0.
            assertTrue(Emu.waitFor(() -> Game.intOf(page, "scrollIndex") == perPage, 2000));
            Game.key(Emu.UP);
            assertTrue(Emu.waitFor(() -> Game.intOf(page, "scrollIndex") == 0, 2000));
            Game.key(Emu.FIRE);
            Game.waitShop(0, 5000);
        }
    }
}
