package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** The continue offered after the last ship: the purchase ends unpaid, declining ends the game. */
public class ContinueTest {

    @Test
    public void continueAfterTheLastShipEndsUnpaidInGameOver() {
        Game.toMenu(false);
        Object game = Game.play();
        assertTrue(Emu.waitFor(() -> Game.on("MessageScreen"), 40000));
        while (Game.on("MessageScreen")) {
            Game.key(Emu.FIRE);
        }
        // fly into the boss until no ship is left
        assertTrue("the continue offer", Emu.waitFor(() -> {
            Emu.press('2');
            return Emu.get(game, "shopScreen") != null;
        }, 45000));
        assertEquals(0, Game.intOf(game, "continues"));
        Object offer = Emu.get(game, "shopScreen");
        String text = (String) Emu.get(offer, "message");
        assertTrue(text, text.contains("接關"));
        Emu.sleep(300);
        ShopTest.buyAndFail(offer);
        Game.key(Emu.FIRE);
        assertTrue("offered again", Emu.waitFor(() -> text.equals(Emu.get(offer, "message")), 3000));
        Game.key(Emu.RIGHT); // the second button declines
        Game.key(Emu.FIRE);
        assertTrue("game over", Emu.waitFor(() -> Game.intOf(game, "continues") == -1, 3000));
        Game.waitOn("HighScoreScreen", 15000);
        Emu.sleep(500);
        Game.key(Emu.SOFT2);
        Game.waitShop(0, 5000);
    }
}
