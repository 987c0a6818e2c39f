package Prinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings kept over a restart, and the two ways out of Prinoto.Joymaster. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @Test
    public void a_settingsSavedAndReadBack() {
        Drive.start(false);
        Drive.toMenu();
        boolean vibration = (Boolean) Drive.main("resetFlag");
        Drive.pick(1);
        Drive.reel(2);
        Drive.pick(10);
        Drive.reel(2);
        Drive.pick(11);
        Drive.reel(2);
        assertTrue((Boolean) Drive.main("firstRun"));
        Drive.pick(9);
        Drive.reel(0);
        Drive.start(true);
        // the sound is on again, so the start asks about it again; vibration reads back off
        Drive.waitScene("StartScene", 15000);
        Emu.press(Emu.FIRE);
        Drive.reel(3);
        assertEquals(!vibration, Drive.main("resetFlag"));
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(Drive::title, 5000));
        Emu.press(Emu.FIRE);
        Drive.reel(0);
    }

    @Test
    public void b_exit() {
        Drive.pick(4);
        Drive.waitScene("TextPage", 5000);
        assertEquals(2, Drive.num(Drive.scene(), "mode"));
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(Emu::destroyed, 5000));
    }

    @Test
    public void c_moreGames() {
        Drive.start(true);
        Drive.toMenu();
        Drive.pick(19);
        // the browser request is made (the emulator only logs it), a key goes on, and the game ends
        Emu.sleep(500);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(Emu::destroyed, 5000));
    }
}
