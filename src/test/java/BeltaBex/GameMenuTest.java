package BeltaBex;

import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** In play: the move timer, the in-game menu, the pause menu and surrender. */
public class GameMenuTest {

    private static boolean flag(String name) {
        return (Boolean) Emu.get("BeltaBex.ChessScreen2", name);
    }

    @Test
    public void aMoveLeftPastTheTimeLimitCostsAPenalty() {
        Flow.toMenu();
        Flow.choose(Flow.OPTIONS);
        Flow.await("options", () -> Flow.chess(3), 5000);
        Flow.choose(2);
        Flow.await("10 s per move", () -> ((Number) Emu.get("BeltaBex.ChessScreen", "variantIndex")).intValue() == 1, 3000);
        Emu.press(Emu.SOFT1);
        Flow.await("menu", () -> Flow.chess(1), 5000);
        Flow.toPlay();
        assertEquals(10, Flow.stat("timeLimit"));
        Flow.await("clock shows 10", () -> ((int[]) Emu.get("BeltaBex.ChessScreen2", "countdownDigits"))[0] == 1, 3000);
        Flow.await("time out", () -> Flow.stat("comboCount") == 1, 14000);
        assertEquals("penalty for the 10 s limit", 1500, Flow.stat("bonusScore"));
        assertEquals("the turn stays", 0, Flow.num("turn"));
    }

    @Test
    public void theInGameMenuShowsTheCapturedPiecesPanel() {
        Flow.toMenu();
        Flow.toPlay();
        Emu.press(Emu.SOFT1);
        Flow.await("menu open", () -> flag("menuOpen") && flag("menuChoiceYes"), 3000);
        Emu.press(Emu.FIRE);
        Flow.await("panel opens", () -> flag("pauseOpen") && Flow.stat("animStep") > 3, 3000);
        Emu.press(Emu.FIRE);
        Flow.await("panel closes", () -> !flag("menuOpen") && !flag("pauseOpen"), 5000);
        // '#' opens and closes it too
        Emu.press('#');
        Flow.await("menu open", () -> flag("menuOpen"), 3000);
        Emu.press('#');
        Flow.await("menu closed", () -> !flag("menuOpen"), 3000);
    }

    @Test
    public void thePauseMenuResumesOpensOptionsAndQuits() {
        Flow.toMenu();
        Flow.toPlay();
        Emu.press(Emu.SOFT2);
        Flow.await("pause menu", () -> Flow.chess(7), 5000);
        Flow.choose(0);
        Flow.await("resumed", () -> Flow.on("BeltaBex.ChessScreen2"), 5000);
        Emu.press('*');
        Flow.await("pause menu", () -> Flow.chess(7), 5000);
        // options from the pause menu leave out the time limit
        Flow.choose(1);
        Flow.await("options", () -> Flow.chess(3), 5000);
        assertEquals(2, ((byte[]) Flow.field("menuItems")).length);
        Emu.press(Emu.SOFT1);
        Flow.await("pause menu", () -> Flow.chess(7), 5000);
        Flow.choose(3);
        Flow.await("main menu", () -> Flow.chess(1), 8000);
    }

    @Test
    public void surrenderLosesThenTheTrialOffersThePurchaseAndReturnsToTheMenu() {
        Flow.toMenu();
        Flow.toPlay();
        Emu.press(Emu.SOFT1);
        Flow.await("menu open", () -> flag("menuOpen"), 3000);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Flow.await("surrender prompt", () -> flag("quitPrompt"), 3000);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Flow.await("lost", () -> Flow.num("outcome") == 2, 3000);
        // after the result panel the trial offers the full version; declining goes to the menu
        Flow.answer("\u73a9\u5f97\u4e0d\u904e\u766e", false);
        Flow.await("main menu", () -> Flow.chess(1), 10000);
    }
}
