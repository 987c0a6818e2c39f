package SelnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** The purchase offered after a stage ends unpaid; the trial stays in force. */
public class PurchaseTest {

    @Test
    public void stageModePurchaseEndsUnpaid() {
        Play.mainMenu();
        Object game = Play.newGame(13);
        assertTrue("trophy screen", Emu.waitFor(() -> Play.screen(game) == 6, 5000));
        Play.playHand(game);
        Play.confirmResults();
        Play.answer("90元", "確定");
        // no SMS data in the suite: the purchase cannot go ahead
        Play.answer("SNS", "確定");
        Play.answer("轉換失敗", "確定");
        Play.waitMenu(0);
        Play.assertStillTrial();
        assertEquals("stage cleared", 1, Play.num(Emu.get("SelnoTix.LoadingScreen", "profile"), "stage"));
    }
}
