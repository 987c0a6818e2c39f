package SelnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** The purchase after a stage and the trial cap: both end unpaid, the trial stays in force. */
public class PurchaseAndTrialTest {

    private static void assertStillTrial() {
        assertFalse((Boolean) Emu.get("SelnoTix.util.SaveData", "unlocked"));
        assertEquals("header not unlocked", 0, Emu.records("StarBig2_jms")[0][20]);
        assertTrue((Boolean) Emu.get("SelnoTix.LoadingScreen", "fullVersion"));
    }

    /** Confirms the result screens until a dialog Form comes up. */
    private static void confirmResults(Object game) {
        assertTrue(Emu.waitFor(() -> {
            if (Emu.current() instanceof javax.microedition.lcdui.Form) {
                return true;
            }
            Emu.press(Emu.FIRE);
            return false;
        }, 30000));
    }

    @Test
    public void stageModePurchaseEndsUnpaid() {
        Play.mainMenu();
        Object game = Play.newGame(13);
        assertTrue("trophy screen", Emu.waitFor(() -> Play.screen(game) == 6, 5000));
        Play.playHand(game);
        confirmResults(game);
        Play.answer("90元", "確定");
        // no SMS data in the suite: the purchase cannot go ahead
        Play.answer("SNS", "確定");
        Play.answer("轉換失敗", "確定");
        Play.waitMenu(0);
        assertStillTrial();
        assertEquals("stage cleared", 1, Play.num(Emu.get("SelnoTix.LoadingScreen", "profile"), "stage"));
    }

    @Test
    public void trialCapKeepsAskingForTheUpgrade() {
        Play.mainMenu();
        Object game = Play.newGame(12);
        // as after four cleared stages of the free mode
        Emu.set(Emu.get("SelnoTix.LoadingScreen", "profile"), "stage", 4);
        Play.playHand(game);
        confirmResults(game);
        assertFalse("no purchase offer at the cap", Emu.text().contains("90元"));
        Play.answer("範例玩家廣場", "確認");
        Emu.sleep(500);
        Emu.press(Emu.FIRE);
        // declined: the prompt comes back and the game goes no further
        Play.answer("範例玩家廣場", "確認");
        assertEquals(7, Play.num(game, "step"));
        assertEquals(4, Play.num(Emu.get("SelnoTix.LoadingScreen", "profile"), "stage"));
        assertStillTrial();
    }
}
