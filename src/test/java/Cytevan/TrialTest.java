/*
 * Plays the Cytevan trial to its cut at the second stage twice, checking that the purchase fails,
 * the trial stays active and the run's score enters the top five only when it is high enough.
 * playToTheTrialCut seeds the table, keeps the ship alive through Session.practice and returns the
 * score once the trial prompt shows.
 */
package Cytevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** The trial (sid -1) stops at the second stage; buying fails here, so the trial stays in force. */
public class TrialTest {

    /**
     * Must be called on the title: FIRE starts play, and the five seeded values overwrite the
     * game's own table before the run can add to it.
     */
    private static int playToTheTrialCut(long[] table) {
        Emu.press(Emu.FIRE);
        Session.waitState(Session.PLAY, 3000);
        System.arraycopy(table, 0, Session.scores(), 0, 5);
        Thread practice = Session.practice();
        Object screen = Session.screen();
        assertTrue("second stage", Emu.waitFor(() -> (Boolean) Emu.get("Cytevan.DefenceScreen", "trialPrompt"), 120000));
        // Stopping the practice thread here keeps it from changing the screen's fields after the
        // cut.
        practice.interrupt();
        return (Integer) Emu.get(screen, "score");
    }

    @Test
    public void trialEndsAtTheSecondStageAndBuyingFailsUnpaid() {
        Emu.start(Session.MIDLET);
        Session.toTitle();
        assertEquals(true, Emu.get(Session.screen(), "trialMode"));

        // The expected table puts the run's score third, pushing 2 and 1 down and dropping 0.
        int score = playToTheTrialCut(new long[] {100000, 90000, 2, 1, 0});
        Emu.sleep(300);
        Emu.press(Emu.FIRE); // 購買正版
        assertTrue(Emu.waitFor(() -> Emu.text().contains("試玩版轉為正式版 失敗"), 10000));
        Emu.command("確定");
        Session.waitState(Session.TITLE, 10000);

        assertEquals("still the trial", true, Emu.call("Cytevan.util.ResourceLoader", "isActive"));
        byte[] licence = Emu.records("Defence_jms")[0];
        // Byte 20 of record 0 in Defence_jms must stay 0 after the failed purchase.
        assertEquals("stopped flag", 0, licence[20]);
        // the run ended with its score, entered in the top five in order
        assertArrayEquals(new long[] {100000, 90000, score, 2, 1}, java.util.Arrays.copyOf(Session.scores(), 5));

        // With 60000 as fifth place, this run's score must stay out, leaving the seeded table as
        // it was.
        score = playToTheTrialCut(new long[] {100000, 90000, 80000, 70000, 60000});
        Emu.press(Emu.DOWN); // 回主選單
        Emu.press(Emu.FIRE);
        Session.waitState(Session.TITLE, 10000);
        assertArrayEquals("too low for the table", new long[] {100000, 90000, 80000, 70000, 60000},
                java.util.Arrays.copyOf(Session.scores(), 5));
        assertEquals(true, Emu.call("Cytevan.util.ResourceLoader", "isActive"));
    }
}
