package BeltaBex;

import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** In play: the pause menu and surrender. */
public class PauseTest {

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
        Flow.await("menu open", () -> Flow.flag("menuOpen"), 3000);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Flow.await("surrender prompt", () -> Flow.flag("quitPrompt"), 3000);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Flow.await("lost", () -> Flow.num("outcome") == 2, 3000);
        // after the result panel the trial offers the full version; declining goes to the menu
        Flow.answer("\u73a9\u5f97\u4e0d\u904e\u766e", false);
        Flow.await("main menu", () -> Flow.chess(1), 10000);
    }
}
