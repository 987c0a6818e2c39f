package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Every purchase is offered and ends unpaid: the six shop items and the continue after the last ship. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    private static final String FAILED = "購買失敗,請稍後再試";

    /** Confirms the open purchase dialog and walks through the billing's own alert; the dialog then shows the failure. */
    private static void buyAndFail(Object dialog) {
        Game.key(Emu.FIRE); // the first button buys
        assertTrue("billing alert", Emu.waitFor(() -> Emu.text().contains("[確定]"), 10000));
        Emu.sleep(400);
        Emu.command("確定");
        assertTrue("failure message", Emu.waitFor(() -> FAILED.equals(Emu.get(dialog, "message"))
                && ((Byte) Emu.get(dialog, "messageState")) == 1, 5000));
    }

    @Test
    public void a_eachShopItemEndsUnpaid() {
        Game.toMenu(false);
        Game.pick(Game.SHOP);
        Game.waitShop(6, 5000);
        Object shop = Game.screen();
        for (int row = 0; row < 6; row++) {
            Game.pick(row);
            assertTrue(Emu.waitFor(() -> (Boolean) Emu.get(shop, "showMessage"), 3000));
            buyAndFail(shop);
            Game.key(Emu.FIRE);
            boolean[] bought = (boolean[]) Emu.get("AltaRen.ShopScreen", "purchased");
            assertFalse("item " + row + " stays unbought", bought[row]);
        }
        assertEquals(false, Emu.get("AltaRen.GameScreen2", "invincible"));
        assertEquals(false, Emu.get("AltaRen.GameScreen", "introSeen"));
        assertEquals(0, Emu.get("AltaRen.GameScreen2", "bombs"));
        assertEquals(false, Emu.get("AltaRen.GameScreen", "musicOn"));
        assertEquals(false, Emu.get("AltaRen.GameScreen", "vibrationOn"));
        assertEquals(false, Emu.get("AltaRen.GameScreen", "tutorialDone"));
        Game.pick(6); // back
        Game.waitShop(0, 5000);
    }

    @Test
    public void b_continueAfterTheLastShipEndsUnpaidInGameOver() {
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
        buyAndFail(offer);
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
