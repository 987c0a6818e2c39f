package Prinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The board rules under play in stage 1-1: lines, refill and the special gems, on a laid-out board
 * (colour (x + 2y) % 4 on the 5 x 5 field, which has no move until a cell is changed).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
    private static Object level;

    private static void layOut() {
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 0, 15000));
        for (int x = 1; x <= 5; x++) {
            for (int y = 2; y <= 6; y++) {
                set(x, y, 5, (x + 2 * y) % 4 * 4);
            }
        }
    }

    private static void set(int x, int y, int kind, int frame) {
        Object g = Drive.gem(level, x, y);
        Emu.set(g, "kind", kind);
        Emu.set(g, "frameIndex", frame);
    }

    private static boolean covered(int x, int y) {
        return Drive.flag(Drive.gem(level, x, y), "hintVertical");
    }

    @Test
    public void a_aSwapWithoutALineGoesBack() {
        Drive.start(false);
        Drive.toMenu();
        Drive.pick(0);
        level = Drive.enterStage11();
        layOut();
        int left = Drive.num(level, "currentScore");
        Drive.swapAt(level, 4, 6, 1, 0);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 8 || Drive.num(level, "state") == 0, 3000));
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 0, 3000));
        assertEquals(left, Drive.num(level, "currentScore"));
        assertEquals(0, Drive.color(Drive.gem(level, 4, 6)));
        assertEquals(4, Drive.color(Drive.gem(level, 5, 6)));
    }

    @Test
    public void b_aLineClearsAndTheColumnsFall() {
        layOut();
        set(2, 6, 5, 4);
        int left = Drive.num(level, "currentScore");
        int[] above = {Drive.color(Drive.gem(level, 1, 5)), Drive.color(Drive.gem(level, 2, 5)), 12};
        // (3,5) down onto (3,6) makes 1,1,1 at x 1..3 of the bottom row
        Drive.swapAt(level, 3, 5, 0, 1);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") != 0, 3000));
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 0, 10000));
        for (int x = 1; x <= 3; x++) {
            assertFalse(covered(x, 6));
        }
        assertTrue(covered(4, 6) && covered(5, 6));
        assertTrue(Drive.num(level, "currentScore") <= left - 3);
        // without a chain after it, each cleared cell holds the gem that stood above it
        if (Drive.num(level, "bestChain") == 1) {
            for (int x = 1; x <= 3; x++) {
                assertEquals(above[x - 1], Drive.color(Drive.gem(level, x, 6)));
            }
        }
        for (int x = 1; x <= 5; x++) {
            for (int y = 2; y <= 6; y++) {
                assertTrue(Drive.num(Drive.gem(level, x, y), "kind") != 6);
            }
        }
    }

    @Test
    public void c_theColourGemClearsEveryGemOfTheColourItIsSwappedWith() {
        layOut();
        set(3, 4, 2, 36);
        Drive.swapAt(level, 3, 4, 0, 1);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") != 0, 3000));
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 0, 10000));
        // colour 1 (frame 4) of the layout, and the colour gem's own cell
        int[][] ones = {{5, 6}, {3, 5}, {1, 4}, {5, 4}, {3, 3}, {1, 2}, {5, 2}};
        for (int[] c : ones) {
            assertFalse(c[0] + "," + c[1], covered(c[0], c[1]));
        }
        assertFalse(covered(3, 4));
    }

    @Test
    public void d_theRowGemClearsItsRow() {
        layOut();
        set(3, 3, 0, 32);
        Drive.swapAt(level, 3, 3, 0, 1);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") != 0, 3000));
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 0, 10000));
        // the gem now stands at (3,4) and sweeps that row both ways
        for (int x = 1; x <= 5; x++) {
            assertFalse(x + ",4", covered(x, 4));
        }
    }
}
