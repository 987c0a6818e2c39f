/*
 * Plays a game, then jumps to world 3 by setting world and state7, waits until the three bosses
 * have taken shots, and forces the result screen. It then enters initials on the high-score
 * screen, saves, goes back to the menu and checks the stored scores and initials. Keys are sent in
 * order, and each wait checks a field before the next step.
 */
package AltaRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** World 3's three bosses take shots; the ending, then a high score entered with initials, ranked and kept over a restart. */
public class EndingTest {

    @Test
    public void endingAndHighScoreEntryAreKept() {
        Game.toMenu(false);
        Object game = Game.play();
        assertTrue(Emu.waitFor(() -> Game.intOf(game, "score") > 0, 20000));
        // world 3 and the ending lie behind the gate that the trial keeps closed: go to them directly
        Emu.set(game, "world", 3);
        Emu.set("AltaRen.GameScreen2", "state7", 1);
        // The bosses count as hit once their three delayTicks together fall below three times
        // levelData[24][1].
        int strength = 3 * ((short[][]) Emu.get("AltaRen.GameScreen", "levelData"))[24][1];
        assertTrue("three bosses, taking shots", Emu.waitFor(() -> {
            if (Game.on("MessageScreen")) {
                Emu.press(Emu.FIRE);
            }
            Object[] bosses = (Object[]) Emu.get(game, "enemies");
            return bosses.length == 3 && Game.intOf(bosses[0], "delayTicks") + Game.intOf(bosses[1], "delayTicks")
                    + Game.intOf(bosses[2], "delayTicks") < strength;
        }, 40000));
        // Setting state7 to 8 leads to the ResultScreen waited on next.
        Emu.set("AltaRen.GameScreen2", "state7", 8);
        Game.waitOn("ResultScreen", 5000);
        assertEquals("the ending", 1, Emu.get(Game.screen(), "stage"));
        Emu.sleep(1000);
        Game.key(Emu.SOFT2);
        Game.waitOn("HighScoreScreen", 10000);
        Object table = Game.screen();
        int score = Game.intOf(table, "score");
        assertTrue("the ending adds 10000", score > 10000);
        assertEquals("a new best goes to the top row", 0, Game.intOf(table, "selectedRow"));
        Emu.sleep(500);
        Game.key(Emu.DOWN); // A -> B
        Game.key(Emu.RIGHT);
        Game.key(Emu.DOWN);
        Game.key(Emu.DOWN); // A -> C
        Game.key(Emu.FIRE);
        assertTrue("saved", Emu.waitFor(() -> Game.intOf(table, "phase") == 1, 2000));
        Game.key(Emu.SOFT2);
        Game.waitShop(0, 5000);

        Game.toMenu(true);
        int[] scores = (int[]) Emu.get("AltaRen.GameScreen", "highScores");
        assertArrayEquals("ranked, the old rows moved down and the last dropped", new int[] {score, 10000, 8000, 6000, 4000}, scores);
        // Initials are stored as letter offsets: one DOWN gives 1 (B), two DOWN give 2 (C), and
        // the untouched third letter stays 0.
        assertArrayEquals(new byte[] {1, 2, 0}, ((byte[][]) Emu.get("AltaRen.GameScreen", "stars"))[0]);
    }
}
