package BeltaBex;

import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** The rules play rests on: steps, captures by rank, the cannon jump. */
public class RulesTest {

    @Test
    public void stepsAndCapturesFollowTheRanks() {
        Flow.toMenu();
        Flow.toPlay();
        // a step to an empty neighbour; a square two away only drops the selection
        Flow.position(
                ". . . . . . . ?14",
                ". 3 . . . . . .",
                ". . . . . . . .",
                ". . . . . . . 12");
        Flow.move(1, 1, 1, 3);
        Flow.refused("selection dropped", 1, 1);
        assertEquals("3", Flow.label(1, 1));
        Flow.move(1, 1, 0, 1);
        Flow.await("stepped", () -> "3".equals(Flow.label(0, 1)) && "0".equals(Flow.label(1, 1)), 3000);

        // a stronger or equal rank captures; a weaker one cannot
        Flow.position(
                ". . . . . . . ?14",
                ". 5 10 . . . . .",
                ". 3 12 . . . . .",
                ". . . . . . . 12");
        Flow.move(1, 1, 1, 2);
        Flow.refused("refused", 1, 1);
        assertEquals("10", Flow.label(1, 2));
        Flow.move(2, 1, 2, 2);
        Flow.await("captured", () -> "3".equals(Flow.label(2, 2)) && "0".equals(Flow.label(2, 1)), 3000);

        // the general cannot take a soldier, but a soldier takes the general
        Flow.position(
                ". . . . . . . ?12",
                ". 1 14 . . . . .",
                ". 7 8 . . . . .",
                ". . . . . . . 12");
        Flow.move(1, 1, 1, 2);
        Flow.refused("general refused", 1, 1);
        assertEquals("14", Flow.label(1, 2));
        Flow.move(2, 1, 2, 2);
        Flow.await("soldier took the general", () -> "7".equals(Flow.label(2, 2)), 3000);
    }

    @Test
    public void theCannonJumpsExactlyOnePiece() {
        Flow.toMenu();
        Flow.toPlay();
        Flow.position(
                "6 12 . . . . . ?14",
                ". . . . . . . .",
                "6 ?9 13 . . . . .",
                "6 . 11 . . . . 12");
        // next to its target, with no piece between: refused
        Flow.move(0, 0, 0, 1);
        Flow.refused("adjacent refused", 0, 0);
        assertEquals("12", Flow.label(0, 1));
        // nothing between on the row: refused
        Flow.move(3, 0, 3, 2);
        Flow.refused("no screen refused", 3, 0);
        assertEquals("11", Flow.label(3, 2));
        // over one piece, even a face-down one: captured
        Flow.move(2, 0, 2, 2);
        Flow.await("jumped", () -> "6".equals(Flow.label(2, 2)) && "0".equals(Flow.label(2, 0)), 3000);
    }
}
