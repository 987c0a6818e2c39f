package SelnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** The trial cap of the free mode: the upgrade prompt comes back, nothing is paid. */
public class TrialCapTest {

    @Test
    public void trialCapKeepsAskingForTheUpgrade() {
        Play.mainMenu();
        Object game = Play.newGame(12);
        // as after four cleared stages of the free mode
        Emu.set(Emu.get("SelnoTix.LoadingScreen", "profile"), "stage", 4);
        Play.playHand(game);
        Play.confirmResults();
        assertFalse("no purchase offer at the cap", Emu.text().contains("90元"));
        Play.answer("範例玩家廣場", "確認");
        Emu.sleep(500);
        Emu.press(Emu.FIRE);
        // declined: the prompt comes back and the game goes no further
        Play.answer("範例玩家廣場", "確認");
        assertEquals(7, Play.num(game, "step"));
        assertEquals(4, Play.num(Emu.get("SelnoTix.LoadingScreen", "profile"), "stage"));
        Play.assertStillTrial();
    }
}
