/*
 * Tests the move timer and the in-game menu of BeltaBex. Each test starts the MIDlet itself
 * through Flow.toMenu, so the tests do not depend on their order. The first test sets a per-move
 * time limit in the options and waits for it to run out. The second opens the captured-pieces
 * panel and toggles the menu with '#'.
 */
package BeltaBex;

import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** In play: the move timer and the in-game menu. */
public class GameMenuTest {

    @Test
    public void aMoveLeftPastTheTimeLimitCostsAPenalty() {
        Flow.toMenu();
        Flow.choose(Flow.OPTIONS);
        Flow.await("options", () -> Flow.chess(3), 5000);
        // Options row 2 sets the time limit; variantIndex 1 stands for 10 seconds per move.
        Flow.choose(2);
        Flow.await("10 s per move", () -> ((Number) Emu.get("BeltaBex.ChessScreen", "variantIndex")).intValue() == 1, 3000);
        Emu.press(Emu.SOFT1);
        Flow.await("menu", () -> Flow.chess(1), 5000);
        Flow.toPlay();
        assertEquals(10, Flow.stat("timeLimit"));
        // The first clock digit reads 1 when the countdown starts at 10.
        Flow.await("clock shows 10", () -> ((int[]) Emu.get("BeltaBex.ChessScreen2", "countdownDigits"))[0] == 1, 3000);
        // The 14 s wait covers the 10 s limit plus the start-up of the move.
        Flow.await("time out", () -> Flow.stat("comboCount") == 1, 14000);
        assertEquals("penalty for the 10 s limit", 1500, Flow.stat("bonusScore"));
        assertEquals("the turn stays", 0, Flow.num("turn"));
    }

    @Test
    public void theInGameMenuShowsTheCapturedPiecesPanel() {
        Flow.toMenu();
        Flow.toPlay();
        Emu.press(Emu.SOFT1);
        // The menu opens with its yes choice selected, so FIRE opens the panel.
        Flow.await("menu open", () -> Flow.flag("menuOpen") && Flow.flag("menuChoiceYes"), 3000);
        Emu.sleep(300);
        Emu.press(Emu.FIRE);
        // An animStep above 3 means the panel's opening animation has gone far enough to take the
        // next FIRE.
        Flow.await("panel opens", () -> Flow.flag("pauseOpen") && Flow.stat("animStep") > 3, 6000);
        Emu.press(Emu.FIRE);
        Flow.await("panel closes", () -> !Flow.flag("menuOpen") && !Flow.flag("pauseOpen"), 5000);
        // '#' opens and closes it too
        Emu.press('#');
        Flow.await("menu open", () -> Flow.flag("menuOpen"), 3000);
        Emu.sleep(300); // the menu's sheets load before the next key is read
        Emu.press('#');
        Flow.await("menu closed", () -> !Flow.flag("menuOpen"), 3000);
    }
}
