package BeltaBex;

import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** The trial (sid -1): the purchase offers end unpaid and the limits stay; a win's score. */
public class TrialTest {

    /** The purchased flag in the store's header record (int, long, long, then the flag). */
    private static void assertStillTrial() {
        assertFalse("not purchased", (Boolean) Emu.call("BeltaBex.ut.SaveStore", "isFinished"));
        assertEquals("purchased flag kept off", 0, Emu.records("BeltaBex_jms")[0][20]);
        assertTrue("still the trial", (Boolean) Emu.get("BeltaBex.GameMain", "sponsored"));
    }

    @Test
    public void thirtyMovesBringThePurchaseOfferWhichEndsUnpaid() {
        Flow.toMenu();
        Flow.toPlay();
        // 29 rounds already played: this one is the 30th
        Emu.set(Flow.screen(), "moveCount", 29);
        Flow.tap(2, 4);
        Flow.answer("\u73a9\u5f97\u4e0d\u904e\u766e", true);
        Flow.answer("\u78ba\u8a8d\u50b3\u9001", true);
        // no billing service answers: back to the main menu, unpaid
        Flow.await("main menu", () -> Flow.chess(1), 15000);
        assertStillTrial();
    }

    @Test
    public void twoPlayersOnOneDeviceAreOfferedForPurchaseAndStayLocked() {
        Flow.toMenu();
        Flow.choose(Flow.START);
        Flow.await("mode choice", () -> Flow.chess(12), 5000);
        Flow.choose(1);
        Flow.answer("\u597d\u670b\u53cb", false);
        Flow.await("declined: mode choice", () -> Flow.chess(12) && Flow.num("phase") == 0, 5000);
        Flow.choose(1);
        Flow.answer("\u597d\u670b\u53cb", true);
        Flow.answer("\u78ba\u8a8d\u50b3\u9001", true);
        Flow.await("unpaid: mode choice", () -> Flow.chess(12) && Flow.num("phase") == 0, 15000);
        assertFalse("two-player mode not started", (Boolean) Emu.get("BeltaBex.ChessScreen2", "networkMode"));
        assertStillTrial();
    }

    @Test
    public void takingTheLastPieceWinsAndTheScoreEntersTheTable() {
        Flow.toMenu();
        Flow.toPlay();
        Flow.position(
                ". . . . . . . .",
                ". 2 11 . . . . .",
                ". . . . . . . 5",
                ". . . . . . . .");
        Flow.move(1, 1, 1, 2);
        Flow.await("won", () -> Flow.num("outcome") == 1, 3000);
        // no time limit: 10000 + all side-0 pieces kept (2000 + 2x1500 + 2x1000 + 2x600 + 2x400 + 2x1000 + 5x200)
        int[] scores = (int[]) Emu.get("BeltaBex.GameMain", "scores");
        assertEquals(22000, scores[0]);
        assertEquals("old first place moves down", 20000, scores[1]);
        // the game writes the table while it goes on: read the store once the write is done
        Flow.await("kept in the record store", () -> {
            byte[] data = Emu.records("BeltaBex_jms")[1];
            return (((data[3] & 0xFF) << 24) | ((data[4] & 0xFF) << 16) | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF)) == 22000;
        }, 3000);
        // the trial then offers the full version
        Flow.answer("\u73a9\u5f97\u4e0d\u904e\u766e", false);
        Flow.await("main menu", () -> Flow.chess(1), 10000);
        assertStillTrial();
        // the menu answers again
        Flow.choose(Flow.HELP);
        Flow.await("help menu", () -> Flow.chess(2), 5000);
    }
}
