/*
 * Runs one Cytevan session in the emulator, each test starting on the screen the previous one
 * left, so the t1 to t8 prefixes and NAME_ASCENDING order are what make the tests work. The MIDlet
 * is started once for the class; keys go in through Emu.press and Emu.hold, and Session.waitState
 * checks the engine's core state after each step. The run ends with the score table written to the
 * RecordData store and the MIDlet destroyed.
 */
package Cytevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of one session, in the order a new user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMainTest {

    /**
     * Started once for the whole class: no test restarts it, so state carries from one test to the
     * next.
     */
    @BeforeClass
    public static void start() {
        Emu.start(Session.MIDLET);
    }

    @Test
    public void t1_disclaimerComesFirstAndIsDismissed() {
        assertTrue(Emu.waitFor(() -> Emu.text().contains("[確定]"), 10000));
        // The disclaimer's text opens with its own title line, ended by a newline.
        assertTrue(Emu.text().startsWith("訊息\n"));
        Emu.command("確定");
        // Dismissing it must leave a Canvas as the current displayable.
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof javax.microedition.lcdui.Canvas, 5000));
    }

    @Test
    public void t2_logoAndLoadingLeadToTheTitle() {
        long from = System.currentTimeMillis();
        Session.waitState(Session.TITLE, 15000);
        // the logo stays 2.2 s and the loading screen at least 2.64 s
        assertTrue(System.currentTimeMillis() - from > 3000);
        // Every stage image must be loaded by the time the title is up.
        for (Object image : (Object[]) Emu.get(Session.screen(), "stageImages")) {
            assertNotNull(image);
        }
    }

    @Test
    public void t3_titleMenuWrapsAndKeepsItsChoice() {
        Emu.press(Emu.UP); // from Play up to the last entry, How to play
        Emu.press(Emu.FIRE);
        Session.waitState(Session.HOWTO, 3000);
        Emu.press(Emu.FIRE);
        Session.waitState(Session.TITLE, 3000);
        // Title entries run Play, Ranking, How to play: the kept choice is How to play, one DOWN
        // wraps to Play and the next reaches Ranking.
        Emu.press(Emu.DOWN); // the choice was kept: How to play, then down wraps to Play
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Session.waitState(Session.RANK, 3000);
        Emu.press(Emu.FIRE);
        Session.waitState(Session.TITLE, 3000);
    }

    @Test
    public void t4_howToPageScrolls() {
        Emu.press(Emu.DOWN); // from Ranking to How to play
        Emu.press(Emu.FIRE);
        Session.waitState(Session.HOWTO, 3000);
        Emu.sleep(300);
        // Whole frames are compared before and after holding DOWN for 400 ms, so any scroll of the
        // text shows as a difference.
        int[] top = Emu.screen();
        Emu.hold(Emu.DOWN, 400);
        Emu.sleep(300);
        assertFalse("the text moved", java.util.Arrays.equals(top, Emu.screen()));
        Emu.press(Emu.FIRE);
        Session.waitState(Session.TITLE, 3000);
    }

    @Test
    public void t5_leftSoftKeyTurnsSoundOffAndOn() {
        // soundOn is read on DefenceScreen and must flip on each SOFT1 press.
        assertEquals(true, Emu.get("Cytevan.DefenceScreen", "soundOn"));
        Emu.press(Emu.SOFT1);
        assertEquals(false, Emu.get("Cytevan.DefenceScreen", "soundOn"));
        Emu.press(Emu.SOFT1);
        assertEquals(true, Emu.get("Cytevan.DefenceScreen", "soundOn"));
    }

    @Test
    public void t6_hidingPausesAndShowingResumes() {
        Emu.hideNotify();
        // getState gives 2 once hidden and 1 after showNotify.
        assertEquals(2, Emu.call("Cytevan.engine.GameEngine", "getState"));
        Emu.sleep(300); // the frame under way ends
        Object frame = Emu.get("Cytevan.engine.GameEngine", "lastTime");
        Emu.sleep(500);
        // lastTime must not change while hidden, since no frame runs.
        assertEquals("no frame while hidden", frame, Emu.get("Cytevan.engine.GameEngine", "lastTime"));
        Emu.showNotify();
        assertEquals(1, Emu.call("Cytevan.engine.GameEngine", "getState"));
        assertTrue(Emu.waitFor(() -> !frame.equals(Emu.get("Cytevan.engine.GameEngine", "lastTime")), 2000));
    }

    @Test
    public void t7_playMovesTheShipFiresAndEndsOnAHit() {
        Session.waitState(Session.TITLE, 3000);
        Emu.press(Emu.UP);
        Emu.press(Emu.UP); // back to Play
        Emu.press(Emu.FIRE);
        Session.waitState(Session.PLAY, 3000);
        Object screen = Session.screen();
        Emu.sleep(2500); // the intro flight
        int x = (Integer) Emu.get(screen, "playerX");
        Emu.hold(Emu.RIGHT, 300);
        // After the 2.5 s intro, holding RIGHT for 300 ms must raise playerX.
        assertTrue("moved right", (Integer) Emu.get(screen, "playerX") > x);
        assertTrue("auto-fire", Emu.waitFor(() -> {
            for (int shot : (int[]) Emu.get(screen, "shotActive")) {
                if (shot != 0) {
                    return true;
                }
            }
            return false;
        }, 2000));
        // The run has up to two minutes to end on a hit and return to the title.
        Session.waitState(Session.TITLE, 120000);
        assertEquals(true, Emu.get(screen, "playerHit"));
        long[] scores = Session.scores();
        // Index 5 of the scores holds the play count: one run gives 1.
        assertEquals(1L, scores[5]);
        // the score of the run (0 when the ship was hit before it shot anything) heads the table
        String saved = scores[0] + "/0/0/0/0/1/";
        // Record 0 must begin with the five table entries and the play count, each followed by a
        // slash, e.g. "0/0/0/0/0/1/" for a score of 0; only that prefix is compared.
        assertEquals(saved, new String(java.util.Arrays.copyOf(Emu.records("RecordData")[0], saved.length())));
    }

    @Test
    public void t8_rightSoftKeyOnTheTitleEndsTheMidlet() {
        Emu.press(Emu.SOFT2);
        assertTrue(Emu.waitFor(Emu::destroyed, 5000));
    }
}
