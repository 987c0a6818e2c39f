package ZalriTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emu.Emu;

public class SinglePlayTest {
    /** Pick a character, intro, deal, own discards with the cursor, the computer seats' turns, the result and the next hand. */
    @Test
    public void playsAHandToTheNextOne() {
        Play.boot(false);
        Play.startSingle();
        Play.toMyTurn();
        int row = Play.field("tileLimit");
        Emu.press(Emu.LEFT);
        Emu.waitFor(() -> Play.field("tileLimit") != row, 3000);
        assertEquals("one press moves the cursor one tile", row - 1, Play.field("tileLimit"));
        int tile = Play.table("handTiles")[15][0];
        int before = Play.ints("discards")[0];
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> Play.ints("discards")[0] > before, 3000));
        assertEquals(tile, Play.ints("discards")[before + 1]);
        // the three computer seats take their turns until the turn comes back; an offer waits for a key (FIRE passes)
        assertTrue(Emu.waitFor(() -> {
            if (Play.offered()) {
                Emu.press(Emu.FIRE);
            }
            return Play.field("currentSeat2") == 3 || Play.field("phase") == 12;
        }, 20000));
        // play on to a won hand's end: keys only for the own discards and to pass offers
        assertTrue("hand won", Emu.waitFor(() -> {
            if (Play.field("phase") == 12) {
                return true;
            }
            // a drawn hand (phase 11) waits for a key too, which deals the next hand: play goes on until a win
            if (Play.myTurn() || Play.offered() || Play.field("phase") == 11 || Play.state5() == 7) {
                Emu.press(Emu.FIRE);
            }
            return false;
        }, 360000));
        assertTrue("fan list", Emu.waitFor(() -> Play.state5() == 6, 10000));
        assertTrue(Play.field("actionCount") > 0);
        Emu.press(Emu.FIRE);
        assertTrue("score table", Emu.waitFor(() -> Play.state5() == 7, 5000));
        assertTrue("next hand dealt", Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return Play.state5() == 5 && Play.field("phase") != 12 && Play.field("remaining") > 50;
        }, 60000));
    }
}
