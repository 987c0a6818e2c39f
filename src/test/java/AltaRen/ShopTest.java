package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Every shop item is offered and its purchase ends unpaid with the shop's failure message. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static final String FAILED = "購買失敗,請稍後再試";

    /** Confirms the open purchase dialog and walks through the billing's own alert; the dialog then shows the failure. */
    static void buyAndFail(Object dialog) {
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
}
