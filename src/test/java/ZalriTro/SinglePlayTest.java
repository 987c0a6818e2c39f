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
        assertTrue("cursor", Emu.waitFor(() -> {
            Emu.press(Emu.LEFT);
            return Play.field("tileLimit") == row - 1;
        }, 5000));
        int tile = Play.table("handTiles")[15][0];
        int before = Play.ints("discards")[0];
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> Play.ints("discards")[0] > before, 3000));
        assertEquals(tile, Play.ints("discards")[before + 1]);
        // the three computer seats take their turns until the turn comes back
        assertTrue(Emu.waitFor(() -> Play.field("currentSeat2") == 3, 20000));
        boolean result = false;
        int last = Play.field("remaining");
        long end = System.currentTimeMillis() + 150000;
        while (System.currentTimeMillis() < end) {
            Emu.press(Emu.FIRE);
            int state = Play.state5();
            result |= state == 6 || state == 7;
            int now = Play.field("remaining");
            if (now > last + 10) {
                break;
            }
            last = now;
        }
        assertTrue("result shown", result);
        assertTrue("next hand dealt", Play.field("remaining") > last + 10);
    }
}
