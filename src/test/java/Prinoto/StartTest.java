package Prinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first start of Prinoto.Joymaster and its menu pages; one session, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_disclaimerLoadingSplashAndSoundPrompt() {
        Emu.start(Drive.MIDLET);
        Drive.ok("Sony Ericsson", 8000);
        Drive.ok("init-->", 3000);
        // the loading bar, then the publisher splash, which a key cuts short
        assertTrue(Emu.waitFor(() -> Emu.get(Drive.scene(), "loadingAnimation") != null, 3000));
        Drive.waitScene("StartScene", 15000);
        Emu.press(Emu.FIRE);
        // first start: the sound question; its first cell turns the sound off
        Drive.reel(3);
        assertEquals(12, Drive.cell());
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(Drive::title, 5000));
        assertFalse((Boolean) Drive.main("firstRun"));
        assertEquals(0, Emu.records("Prinoto_jms")[1][1]);
    }

    @Test
    public void b_titleAndMainMenu() {
        Emu.press(Emu.FIRE);
        Drive.reel(0);
        Drive.pick(6);
        Drive.waitScene("TextPage", 5000);
        assertEquals(0, Drive.num(Drive.scene(), "mode"));
        Emu.press(Emu.FIRE);
        Drive.reel(0);
        Drive.pick(14);
        Drive.waitScene("TextPage", 5000);
        assertEquals(4, Drive.num(Drive.scene(), "mode"));
        Emu.press(Emu.FIRE);
        Drive.reel(0);
        Drive.pick(1);
        Drive.reel(2);
        Drive.pick(9);
        Drive.reel(0);
        Drive.pick(0);
        Drive.waitScene("StageSelectScreen", 5000);
        Emu.press(Emu.SOFT2);
        Drive.reel(0);
    }

    @Test
    public void c_hiddenKeySequence() {
        // typed as the first keys on a fresh main menu
        for (char c : "2288464679".toCharArray()) {
            Emu.press(c);
        }
        Drive.waitScene("TextPage", 5000);
        assertEquals(3, Drive.num(Drive.scene(), "mode"));
        Emu.press(Emu.FIRE);
        Drive.reel(0);
    }

    @Test
    public void d_recordsAndCollection() {
        // these pages read a key every 200 ms: one key at a time
        Drive.pick(8);
        Drive.waitScene("MenuScreen", 5000);
        Emu.press(Emu.DOWN);
        Emu.sleep(250);
        Emu.press(Emu.SOFT2);
        Drive.reel(0);
        Drive.pick(3);
        Drive.waitScene("InfoScreen", 5000);
        Object info = Drive.scene();
        Emu.press(Emu.DOWN);
        assertTrue(Emu.waitFor(() -> Drive.num(info, "selected") == 1, 2000));
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.waitFor(() -> ((byte[]) Drive.main("levels"))[1] == 1, 2000));
        Emu.press('#');
        assertTrue(Emu.waitFor(() -> (Boolean) Emu.get(info, "showingText"), 2000));
        Emu.press('#');
        Emu.sleep(250);
        Emu.press(Emu.SOFT2);
        Drive.reel(0);
    }
}
