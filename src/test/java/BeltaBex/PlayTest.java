/*
 * Plays the BeltaBex MIDlet from the mode choice into a game against the computer, checking the
 * trial's character pick, the first flip and the computer's replies through ChessScreen2's fields.
 * Flow.position sets up a board, Flow.tap and Flow.move enter moves, and Flow.await polls, since
 * the computer answers on the game's own thread.
 */
package BeltaBex;

import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** Mode choice, the trial's character pick, and play against the computer. */
public class PlayTest {

    @Test
    public void trialPickKeepsTheFirstTwoCharacters() {
        Flow.toMenu();
        Flow.choose(Flow.START);
        Flow.await("mode choice", () -> Flow.chess(12), 5000);
        Flow.choose(0);
        // the trial says what it allows before the pick
        Flow.await("trial note", () -> Emu.text().contains("\u8a66\u73a9\u7248"), 8000);
        Flow.ok();
        // screenState 1 is the character pick, 2 the VS intro and 3 play.
        Flow.await("character pick", () -> Flow.on("BeltaBex.ChessScreen2") && Flow.stat("screenState") == 1, 8000);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        // In the trial, RIGHT and DOWN leave the cursor on character 0.
        assertEquals("trial cursor held on the first character", 0, Flow.stat("cursorIndex"));
        Emu.press(Emu.FIRE);
        assertEquals(0, Flow.stat("firstPick"));
        Emu.press(Emu.LEFT);
        Emu.press(Emu.DOWN);
        // After the first pick, LEFT and DOWN leave it on character 1.
        assertEquals("trial cursor held on the second character", 1, Flow.stat("cursorIndex"));
        Emu.press(Emu.FIRE);
        Flow.await("VS intro", () -> Flow.stat("screenState") == 2, 5000);
        Flow.await("play", () -> Flow.stat("screenState") == 3, 10000);
    }

    @Test
    public void aFlipFixesTheColoursAndTheComputerReplies() {
        Flow.toMenu();
        Flow.toPlay();
        // The await below polls this array for the flipped square (value 2).
        int[][] board = (int[][]) Flow.field("board");
        Flow.tap(2, 4);
        Flow.await("flipped", () -> board[2][4] == 2, 3000);
        // A flipped label of 7 or less gives the flipper "b", any higher label "r".
        String mine = Integer.parseInt(Flow.label(2, 4)) <= 7 ? "b" : "r";
        assertEquals("the flipper plays the flipped colour", mine, ((String[]) Emu.get("BeltaBex.ChessScreen2", "playerColors"))[0]);
        // the computer flips one square in reply and hands the turn back
        Flow.await("computer's reply", () -> Flow.num("turn") == 0 && Flow.num("freeSquares") == 30, 8000);
    }

    @Test
    public void theComputerTakesAWeakerPieceNextToIt() {
        Flow.toMenu();
        Flow.toPlay();
        Flow.position(
                ". . . . . . . ?14",
                ". . . . . . . .",
                ". . 9 3 . . . .",
                "4 . . . . . . .");
        // side 0 steps elsewhere; the computer's general then takes the exposed piece
        Flow.move(3, 0, 3, 1);
        // The 9 from (2, 2) must now stand on (2, 3), where the 3 was, with its old square empty
        // (0).
        Flow.await("computer captured", () -> "9".equals(Flow.label(2, 3)) && "0".equals(Flow.label(2, 2)), 8000);
    }
}
