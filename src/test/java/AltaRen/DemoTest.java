/*
 * Runs the trial through the emulator from the main menu. It checks the special-device flag, drops
 * a pickup on the player and expects points instead of a weapon change. It then clicks through the
 * message screens, moves specialTimer ahead and waits for shop screen 3.
 */
package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** sid = -1 runs the demo: extra weapons give points only, and play ends a while after the boss shows up. */
public class DemoTest {

    @Test
    public void demoRulesOfTheTrial() {
        Game.toMenu(false);
        assertEquals(true, Emu.get("AltaRen.GameScreen", "isSpecialDevice"));
        Object game = Game.play();
        Object player = Emu.get(game, "player");
        int score = Game.intOf(game, "score");
        Emu.call(game, "addSpark", Game.x(player), Game.y(player), 11, 1, 15);
        assertTrue("the second weapon gives points", Emu.waitFor(() -> Game.intOf(game, "score") >= score + 200, 3000));
        assertEquals(1, Game.intOf(game, "weaponType"));
        assertTrue(Emu.waitFor(() -> Game.on("MessageScreen"), 40000));
        assertEquals(false, Emu.get(game, "normalMode"));
        while (Game.on("MessageScreen")) {
            Game.key(Emu.FIRE);
        }
        int timer = Game.intOf(game, "specialTimer");
        assertTrue(timer > 0);
        // The timer must be seen rising first, so the value set next lands on a running count.
        assertTrue(Emu.waitFor(() -> Game.intOf(game, "specialTimer") > timer, 3000));
        Emu.set(game, "specialTimer", 290); // 29 s of the boss fight later
        assertTrue("the demo ends at the sound prompt", Emu.waitFor(() -> Game.onShop(3), 10000));
    }
}
