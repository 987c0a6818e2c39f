/*
 * Plays world 1 from the first start to its end and checks that the full-version gate cannot be
 * passed unpaid. After the boss messages, the test sets the boss to its last hit points and gives
 * the ship one bomb. It then waits for the level to end and for the gate's offer to appear, and
 * fails the purchase through ShopTest.buyAndFail. Finally it declines the repeated offer and
 * checks that play falls back to world 1 with the intro flag still unset.
 */
package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** Clearing world 1 meets the full-version gate: its purchase ends unpaid and the gate stays closed. */
public class GateTest {

    @Test
    public void gateAfterWorldOneStaysClosed() {
        Game.toMenu(false);
        Object game = Game.play();
        assertTrue(Emu.waitFor(() -> Game.on("MessageScreen"), 40000));
        // Game.key waits 200 ms after each press, so this loop dismisses one message page per pass
        // until the screen changes.
        while (Game.on("MessageScreen")) {
            Game.key(Emu.FIRE);
        }
        // Slot 0 of the enemy array holds the boss once its messages are done.
        Object boss = ((Object[]) Emu.get(game, "enemies"))[0];
        assertTrue(Emu.waitFor(() -> Game.intOf(boss, "turnCount") >= 0, 5000));
        // The bomb key is only useful once play runs (state 4) and the ship is not respawning.
        assertTrue(Emu.waitFor(() -> Game.state() == 4 && Game.intOf(game, "respawnTimer") == 0, 10000));
        // the boss worn down to its last hit points, and a bomb in stock to finish it
        Emu.set(boss, "delayTicks", 1);
        Emu.set("AltaRen.GameScreen2", "bombs", 1);
        Game.key('0');
        assertTrue("boss brought down", Emu.waitFor(() -> !(Boolean) Emu.get(boss, "enabled"), 5000));
        // Further messages may come up while the level ends, so FIRE is pressed whenever one is
        // showing.
        assertTrue("world 1 cleared, after the boss's closing message", Emu.waitFor(() -> {
            if (Game.on("MessageScreen")) {
                Emu.press(Emu.FIRE);
            }
            return (Boolean) Emu.get(game, "levelEnded");
        }, 30000));
        assertTrue("the gate asks for the full version", Emu.waitFor(() -> Emu.get(game, "shopScreen") != null, 20000));
        Object offer = Emu.get(game, "shopScreen");
        String text = (String) Emu.get(offer, "message");
        assertTrue(text, text.contains("第二關"));
        Emu.sleep(300);
        ShopTest.buyAndFail(offer);
        Game.key(Emu.FIRE);
        assertTrue("offered again", Emu.waitFor(() -> text.equals(Emu.get(offer, "message")), 3000));
        // Moves to the dialog's second button, which declines the offer.
        Game.key(Emu.RIGHT);
        Game.key(Emu.FIRE);
        assertTrue("back to world 1 and game over", Emu.waitFor(() -> Game.intOf(game, "world") == 1 && Game.state() == 2, 3000));
        assertEquals(false, Emu.get("AltaRen.GameScreen", "introSeen"));
    }
}
