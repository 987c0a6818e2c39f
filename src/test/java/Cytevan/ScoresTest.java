/*
 * Plays one Cytevan run to its end, restarts the MIDlet and opens the ranking page, where the play
 * count at index 5 must read 1 again.
 */
package Cytevan;

import static org.junit.Assert.assertEquals;

import emu.Emu;
import org.junit.Test;

public class ScoresTest {

    @Test
    public void playCountIsSavedAndShownAfterARestart() {
        Emu.start(Session.MIDLET);
        Session.toTitle();
        Emu.press(Emu.FIRE);
        Session.waitState(Session.PLAY, 3000);
        Session.waitState(Session.TITLE, 120000);

        Emu.restart(Session.MIDLET);
        Session.toTitle();
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Session.waitState(Session.RANK, 3000);
        assertEquals(1L, Session.scores()[5]);
    }
}
