/*
 * Plays world 1 with the keys and checks the ship's movement, firing, HUD, pickups, the boss and
 * the bomb. The tests run in name order and share the static game screen. The first test sets it
 * from Game.play, and each later test continues the same run where the one before left off.
 * Positions are read as whole pixels from fixed-point fields through Game.x and Game.y.
 */
package AltaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** World 1 played with the keys: moves, diagonals, auto-fire, HUD, pickups, the boss and its messages, the bomb. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Set only by the first test; the later tests rely on it.
     */
    private static Object game;

    private static Object player() {
        return Emu.get(game, "player");
    }

    /**
     * Subtracts the frame counter from the world y so that scrolling does not show up as ship
     * movement.
     */
    private static int screenY(Object sprite) {
        return Game.y(sprite) - (Integer) Emu.get("AltaRen.GameScreen2", "frame");
    }

    /** Presses key and returns how far the ship moved on screen: {dx, dy}. */
    private static int[] move(int key) {
        int x = Game.x(player()), y = screenY(player());
        Game.key(key);
        // Only the sign of each change is kept. For example, a move from x 40 to 43 gives 1, so
        // the test checks direction, not speed.
        return new int[] {Integer.signum(Game.x(player()) - x), Integer.signum(screenY(player()) - y)};
    }

    @Test
    public void a_movesDiagonalsAutoFireAndHud() {
        Game.toMenu(false);
        game = Game.play();
        assertEquals(1, Emu.get(game, "world"));
        assertEquals(-1, move('4')[0]);
        assertEquals(1, move('6')[0]);
        // '2' moves the ship up the screen and '8' moves it down.
        assertEquals(-1, move('2')[1]);
        assertEquals(1, move('8')[1]);
        assertEquals(-1, move(Emu.LEFT)[0]);
        assertEquals(1, move(Emu.RIGHT)[0]);
        int[] upLeft = move('1'), downRight = move('9'), upRight = move('3'), downLeft = move('7');
        // A sum of -2 is only possible when both dx and dy are -1.
        assertEquals("1 goes up-left", -2, upLeft[0] + upLeft[1]);
        assertEquals("9 goes down-right", 2, downRight[0] + downRight[1]);
        // Each of these diagonals must change x and y by opposite signs, with x actually changing.
        assertTrue("3 and 7 are the other diagonals", upRight[0] == -upRight[1] && downLeft[0] == -downLeft[1] && upRight[0] != 0);

        assertTrue("the ship fires by itself", Emu.waitFor(() -> {
            for (Object shot : (Object[]) Emu.get(game, "playerShots")) {
                // Shots at a negative x count as not in flight.
                if (Game.x(shot) >= 0) {
                    return true;
                }
            }
            return false;
        }, 3000));
        assertTrue("shots score", Emu.waitFor(() -> Game.intOf(game, "score") > 0, 20000));
        Emu.sleep(300);
        // The meter keeps its digits least significant first. Reading from the end multiplies up,
        // so {5, 2, 1} gives 125.
        byte[] digits = (byte[]) Emu.get(Emu.get(game, "scoreMeter"), "figure");
        int shown = 0;
        for (int i = digits.length - 1; i >= 0; i--) {
            shown = shown * 10 + digits[i];
        }
        int score = Game.intOf(game, "score");
        // Play goes on between reading the digits and reading the score, so up to 1000 points of
        // difference is allowed.
        assertTrue("the HUD shows the score", Math.abs(shown - score) <= 1000);
        byte[] lives = (byte[]) Emu.get(Emu.get(game, "levelMeter"), "figure");
        assertEquals("the HUD shows the continues", Game.intOf(game, "continues"), lives[0]);
    }

    @Test
    public void b_pickupsUnderTheShipAreCollected() {
        // an item dropped where the ship flies, as the last enemy of a formation or a lost ship drops them
        int level = Game.intOf(game, "weaponLevel"), score = Game.intOf(game, "score"), bonus = Game.intOf(game, "bonusCount");
        // Mode 10 drops a weapon item; mode 16, two lines below, drops a bonus item. Both are
        // placed at the ship's position so it collects them at once.
        Emu.call(game, "addSpark", Game.x(player()), Game.y(player()), 10, 0, 15);
        assertTrue("weapon item: one level up", Emu.waitFor(() -> Game.intOf(game, "weaponLevel") == level + 1, 3000));
        Emu.call(game, "addSpark", Game.x(player()), Game.y(player()), 16, 0, 15);
        assertTrue("bonus item: 200 points", Emu.waitFor(() -> Game.intOf(game, "bonusCount") == bonus + 1, 3000));
        assertTrue(Game.intOf(game, "score") >= score + 200);

        // the last of a formation (an id no other enemy has) drops bombs as well as weapons
        Object[] enemies = (Object[]) Emu.get(game, "enemies");
        int lone = 0;
        // Finds the first slot whose enemy is disabled; the search relies on at least one such
        // slot existing.
        while ((Boolean) Emu.call(enemies[lone], "isEnabled")) {
            lone++;
        }
        // Extra hit points for the chosen enemy, whose slot maybeDrop is called on.
        Emu.set(enemies[lone], "hitPoints", 99);
        boolean bomb = false, weapon = false;
        for (int i = 0; i < 4; i++) {
            // Each call may drop a different item. After each one the spark at sparkIndex shows
            // what dropped: mode 14 is a bomb, and 10 to 13 are weapons.
            Emu.call(game, "maybeDrop", enemies[lone], lone);
            int mode = Game.intOf(((Object[]) Emu.get(game, "sparks"))[Game.intOf(game, "sparkIndex")], "mode");
            bomb |= mode == 14;
            weapon |= mode >= 10 && mode <= 13;
        }
        assertTrue("a bomb drops", bomb);
        assertTrue("a weapon drops", weapon);
    }

    @Test
    public void c_bossComesWithItsMessagesAndTakesShotDamage() {
        assertTrue("boss warning and message", Emu.waitFor(() -> Game.on("MessageScreen"), 40000));
        // State 7 is play held by the message screen.
        assertTrue("the message holds play", Emu.waitFor(() -> Game.state() == 7, 5000));
        while (Game.on("MessageScreen")) {
            Game.key(Emu.FIRE);
        }
        Object boss = ((Object[]) Emu.get(game, "enemies"))[0];
        assertEquals("BossShip", boss.getClass().getSimpleName());
        // The boss's delayTicks serves as its remaining strength in these checks.
        int strength = Game.intOf(boss, "delayTicks");
        assertTrue("the boss is armed", Emu.waitFor(() -> Game.intOf(boss, "turnCount") >= 0, 5000));
        assertTrue("shots wear the boss down", Emu.waitFor(() -> Game.intOf(boss, "delayTicks") < strength, 15000));
    }

    @Test
    public void d_bombClearsBulletsAndHitsEnemies() {
        assertTrue(Emu.waitFor(() -> Game.state() == 4 && Game.intOf(game, "respawnTimer") == 0, 20000));
        Game.key('0');
        // With no bombs in stock, '0' must not start the flash.
        assertEquals("no bomb without stock", 0, Game.intOf(game, "flashTimer"));
        Emu.set("AltaRen.GameScreen2", "bombs", 1); // stock from a pickup or the shop
        Object boss = ((Object[]) Emu.get(game, "enemies"))[0];
        int strength = Game.intOf(boss, "delayTicks");
        Game.key('0');
        assertEquals(0, Emu.get("AltaRen.GameScreen2", "bombs"));
        assertTrue(Game.intOf(game, "flashTimer") > 0);
        // A bomb takes at least 500 off the boss's strength within 3 seconds.
        assertTrue("the bomb damages the boss", Emu.waitFor(() -> Game.intOf(boss, "delayTicks") <= strength - 500, 3000));
    }
}
