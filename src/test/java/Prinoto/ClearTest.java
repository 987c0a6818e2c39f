package Prinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** Clearing a chapter-1 stage in the trial: its save, the purchase offer that ends unpaid, and a progress reset. */
public class ClearTest {

    @Test
    public void stageClearSaveAndTrialPurchaseUnpaid() {
        Drive.start(false);
        Drive.toMenu();
        Drive.pick(0);
        Object level = Drive.enterStage11();
        Drive.playUntilCleared(level, 40);
        assertEquals(0, Drive.num(level, "currentScore"));
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 11, 20000));
        // the trial offers the full version; the purchase cannot be paid here
        Drive.choose(Drive.OK);
        Drive.ok("SNS", 10000);
        Drive.reel(1);
        Drive.pick(5);
        Drive.choose("\u53d6\u6d88");
        Drive.waitScene("StageSelectScreen", 10000);
        assertTrue(((byte[]) Drive.main("itemStates"))[0] > 0);
        assertTrue(Emu.records("Prinoto_jms")[1][4] > 0);
        // still the trial: not registered, and the map keeps to 1-1
        assertFalse((Boolean) Emu.get("Prinoto.ut.ResourceReader", "registered"));
        assertEquals(0, Emu.records("Prinoto_jms")[0][20]);
        assertTrue((Boolean) Drive.main("loadFailed"));
        Object map = Drive.scene();
        Emu.press(Emu.LEFT);
        Emu.sleep(250);
        assertEquals(1, Drive.num(map, "levelRow"));
        assertEquals(1, Drive.num(map, "levelCol"));
        // settings: reset progress asks first, and clears the saved stages
        Emu.press(Emu.SOFT2);
        Drive.reel(0);
        Drive.pick(1);
        Drive.reel(2);
        Drive.pick(18);
        Drive.reel(2);
        assertTrue((Boolean) Emu.get(Drive.scene(), "menuOpen"));
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        Drive.reel(2);
        assertEquals(0, ((byte[]) Drive.main("itemStates"))[0]);
        assertEquals(0, Emu.records("Prinoto_jms")[1][4]);
    }
}
