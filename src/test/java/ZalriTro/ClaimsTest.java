package ZalriTro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emu.Emu;

public class ClaimsTest {
    /** The claim bar: RIGHT moves from "pass" to an offered claim (chow, pong, kong, ready, win), FIRE takes it. */
    @Test
    public void takesAnOfferedClaim() {
        Play.boot(false);
        Play.startSingle();
        boolean taken = false;
        long end = System.currentTimeMillis() + 420000;
        while (System.currentTimeMillis() < end && !taken) {
            if (!Play.offered()) {
                // only the own discard, the hand's end (11 drawn, 12 won) and the result screens wait for a key; FIRE on an offer would pass it
                if (Play.myTurn()) {
                    // keeping the tiles that pair or run makes claims come sooner
                    Play.discardLoose();
                    Emu.waitFor(() -> !Play.myTurn(), 3000);
                } else if (Play.field("phase") == 11 || Play.field("phase") == 12 || Play.state5() == 6 || Play.state5() == 7) {
                    Emu.press(Emu.FIRE);
                }
                Emu.sleep(100);
                continue;
            }
            Emu.sleep(300);
            Emu.press(Emu.RIGHT);
            int kind = Play.field("countdown");
            if (kind == 5) {
                continue;
            }
            int melds = Play.ints("handSizes")[0];
            Emu.press(Emu.FIRE);
            if (kind <= 2) {
                // a chow that the discard makes in several ways asks which one: FIRE takes the first
                if (Emu.waitFor(() -> Play.field("claimTarget") != -1, 1000)) {
                    Emu.press(Emu.FIRE);
                }
                // chow, pong, kong: three tiles more in the exposed rows of seat 0
                taken = Emu.waitFor(() -> Play.ints("handSizes")[0] == melds + 3, 3000);
            } else if (kind == 3) {
                taken = Emu.waitFor(() -> Play.table("faceTable")[0][1] == 1, 3000);
            } else {
                taken = Emu.waitFor(() -> Play.field("phase") == 12 || Play.state5() == 6, 5000);
            }
            assertTrue("claim " + kind + " taken", taken);
        }
        assertTrue("a claim was offered and taken", taken);
    }
}
