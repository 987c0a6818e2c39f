/*
 * Plays into a single game and opens the pause menu, first by a hide/show cycle, then by the left
 * soft key. It saves and quits, restarts, and continues from the main menu. The scores and the
 * playerSeat read from Config before saving must be the same after the restart. Byte 0 of record 1
 * in TWN16MJ2BT_jms turning 1 shows the save was written.
 */
package ZalriTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emu.Emu;

public class PauseSaveTest {
    /** Pause menu on the left soft key and on hide/show; save; quit; after a restart, continue from the main menu. */
    @Test
    public void savesAndContinuesAfterARestart() {
        Play.boot(false);
        Play.startSingle();
        Play.toMyTurn();
        Emu.hideNotify();
        Emu.showNotify();
        assertTrue("pause menu on hide", Emu.waitFor(() -> Play.menu(1), 5000));
        // The pause menu's item ids: id 9 toggles sound and id 3 opens help menu 13, which id 28
        // leaves.
        assertArrayEquals(new int[] {1, 3, 9, 7, 2}, Play.items());
        boolean sound = (Boolean) Emu.get("ZalriTro.GameScreen", "soundOn");
        Play.choose(9);
        assertTrue("sound", Emu.waitFor(() -> (Boolean) Emu.get("ZalriTro.GameScreen", "soundOn") != sound, 3000));
        Play.choose(3);
        assertTrue("help", Emu.waitFor(() -> Play.menu(13), 5000));
        Play.choose(28);
        assertTrue(Emu.waitFor(() -> Play.menu(1), 5000));
        Play.choose(1);
        assertTrue("resumed", Emu.waitFor(() -> Play.on("GameScreen2"), 5000));
        Play.toMyTurn();
        // Read after resuming, so the save holds these values and the restart must restore them.
        int[] scores = {((Number) Emu.get("ZalriTro.Config", "score0")).intValue(), ((Number) Emu.get("ZalriTro.Config", "score1")).intValue()};
        int dealer = ((Number) Emu.get("ZalriTro.Config", "playerSeat")).intValue();
        // SOFT1 is pressed inside the poll, so a press that does not open the menu is tried again.
        assertTrue("pause menu", Emu.waitFor(() -> {
            Emu.press(Emu.SOFT1);
            return Play.menu(1);
        }, 5000));
        Play.choose(7);
        assertTrue("saved", Emu.waitFor(() -> Emu.records("TWN16MJ2BT_jms")[1][0] == 1, 5000));
        // Saving returns to the game, so quitting needs the menu opened again.
        assertTrue(Emu.waitFor(() -> Play.on("GameScreen2"), 5000));
        assertTrue(Emu.waitFor(() -> {
            Emu.press(Emu.SOFT1);
            return Play.menu(1);
        }, 5000));
        Play.choose(2);
        assertTrue("quit to the main menu", Emu.waitFor(() -> Play.menu(0), 10000));

        Play.boot(true);
        // A saved game puts continue, id 8, first and selected.
        assertEquals("continue comes first", 8, Play.items()[0]);
        assertEquals(8, Play.item());
        Emu.press(Emu.FIRE);
        assertTrue("continued", Emu.waitFor(() -> Play.on("GameScreen2"), 10000));
        assertEquals(scores[0], ((Number) Emu.get("ZalriTro.Config", "score0")).intValue());
        assertEquals(scores[1], ((Number) Emu.get("ZalriTro.Config", "score1")).intValue());
        assertEquals(dealer, ((Number) Emu.get("ZalriTro.Config", "playerSeat")).intValue());
        // FIRE repeats until state5 is 5 with tiles remaining, showing the hand goes on.
        assertTrue("play goes on", Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return Play.state5() == 5 && Play.field("remaining") > 0;
        }, 30000));
    }
}
