/*
 * Covers start-up, the sound prompt, the main menu and its text pages. The tests run in name
 * order, so the one that launches the MIDlet and answers the start-up dialogs comes before those
 * that reach the menus through Play.boot or Play.mainMenu. Each step presses keys through Emu,
 * then polls the current screen, menu, selected item, static fields of LoadingScreen or the
 * StarBig2_jms record store until they change. The exit page comes last in its test, because it
 * ends the MIDlet.
 */
package SelnoTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, sound prompt, main menu and the text pages, from SelnoTix.Joymaster; the first start comes first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {

    @Test
    public void disclaimerLicenceLoadingLogoAndTitle() {
        // The two start-up dialogs are answered in order, each found by its text and closed with
        // the same command.
        Play.launch();
        Play.answer("Example Mobile", "確定");
        Play.answer("init-->", "確定");
        // Three waits with separate timeouts (the LoadingScreen with a loadingBar, the screen
        // class in the util package, then the profile) make a stall name its stage.
        assertTrue("loading bar", Emu.waitFor(() -> Play.is("LoadingScreen") && Emu.get(Play.cur(), "loadingBar") != null, 10000));
        assertTrue("logo", Emu.waitFor(() -> Play.cur().getClass().getName().equals("SelnoTix.util.LoadingScreen"), 30000));
        assertTrue("title", Emu.waitFor(() -> Play.is("LoadingScreen") && Emu.get("SelnoTix.LoadingScreen", "profile") != null, 20000));
        // sid -1 in the descriptor: the trial, with its purchase offers and caps
        assertTrue((Boolean) Emu.get("SelnoTix.LoadingScreen", "fullVersion"));
        assertEquals(5, Emu.call("SelnoTix.a.AuthGate", "authenticate"));
        // 48 strings and no missing sprite sheet show that loading finished.
        assertEquals(48, ((String[]) Emu.get("SelnoTix.LoadingScreen", "strings")).length);
        for (Object sheet : (Object[]) Emu.get("SelnoTix.LoadingScreen", "sprites")) {
            assertNotNull(sheet);
        }
        // Record 0 of the store must be 22 bytes, with byte 20 still 0.
        byte[][] header = Emu.records("StarBig2_jms");
        assertEquals(22, header[0].length);
        assertEquals("not unlocked", 0, header[0][20]);
        Emu.sleep(300);
        // Key '5' leaves the title for menu 5, the sound prompt with item 8 selected, as the next
        // test also expects after boot.
        Emu.press('5');
        assertTrue(Emu.waitFor(() -> Play.menu() == 5, 5000));
    }

    @Test
    public void soundPromptTogglesAndIsKept() {
        Play.boot();
        assertEquals(5, Play.menu());
        assertEquals(8, Play.item());
        assertTrue((Boolean) Emu.get("SelnoTix.LoadingScreen", "soundEnabled"));
        // LEFT on item 8 turns sound off; FIRE then confirms it and the main menu follows.
        Emu.press(Emu.LEFT);
        assertTrue(Emu.waitFor(() -> !(Boolean) Emu.get("SelnoTix.LoadingScreen", "soundEnabled"), 3000));
        Emu.press(Emu.FIRE);
        Play.waitMenu(0);
        // Byte 4 of record 1 becomes 0 once sound is off, so the choice was written to the store.
        assertEquals("sound off saved", 0, Emu.records("StarBig2_jms")[1][4]);
        // with sound off the title leads straight to the main menu
        Play.boot();
        assertEquals(0, Play.menu());
        Emu.press(Emu.SOFT1);
        Emu.sleep(300);
    }

    @Test
    public void mainMenuItemsMoveAndMoreGames() {
        Play.mainMenu();
        // The main menu holds six item ids, with the first selected.
        assertArrayEquals(new byte[] {0, 3, 5, 18, 23, 4}, (byte[]) Emu.get(Play.cur(), "menuItems"));
        assertEquals(0, Play.item());
        Emu.press(Emu.UP);
        // UP from the first item wraps to id 4, the last; DOWN wraps back to 0, and a second DOWN
        // reaches id 3.
        assertTrue("wraps to the last item", Emu.waitFor(() -> Play.item() == 4, 2000));
        Emu.press(Emu.DOWN);
        assertTrue("wraps to the first item", Emu.waitFor(() -> Play.item() == 0, 2000));
        Emu.press(Emu.DOWN);
        assertTrue(Emu.waitFor(() -> Play.item() == 3, 2000));
        // more games hands the descriptor's surl to the platform; the headless device declines, a key returns
        Play.choose(18);
        // Choosing id 18 leaves the screen manager's resultCode at 0 while it waits for a key.
        assertTrue("waits for a key", Emu.waitFor(() -> (Integer) Emu.get("SelnoTix.engine.ScreenManager", "resultCode") == 0, 3000));
        Emu.sleep(300);
        // The declined platform request must not end the MIDlet.
        assertFalse(Emu.destroyed());
        Emu.press('#');
        Emu.press(Emu.DOWN);
        // After '#', DOWN from id 18 moves to id 23, so the menu is taking keys again.
        assertTrue("the menu runs again", Emu.waitFor(() -> Play.item() == 23, 3000));
    }

    @Test
    public void helpAboutAndExitPages() {
        Play.mainMenu();
        Play.choose(3);
        assertTrue(Emu.waitFor(() -> Play.is("MessageScreen"), 5000));
        Object help = Play.cur();
        String[] lines = (String[]) Emu.get(help, "lines");
        // The help text must begin with the first four characters of string 1 and run longer than
        // one page.
        assertTrue(String.join("", lines).startsWith(((String[]) Emu.get("SelnoTix.LoadingScreen", "strings"))[1].substring(0, 4)));
        int page = Play.num(help, "visibleLines");
        assertTrue("more than one page: " + lines.length + " > " + page, lines.length > page);
        Emu.sleep(300);
        Emu.press(Emu.DOWN);
        // DOWN scrolls firstLine by a whole page, visibleLines; UP returns it to 0.
        assertTrue(Emu.waitFor(() -> Play.num(help, "firstLine") == page, 3000));
        Emu.press(Emu.UP);
        assertTrue(Emu.waitFor(() -> Play.num(help, "firstLine") == 0, 3000));
        Emu.press(Emu.FIRE);
        Play.waitMenu(0);

        Play.choose(23);
        assertTrue(Emu.waitFor(() -> Play.is("MessageScreen"), 5000));
        // Id 23 opens a page whose first line starts with string 2; SOFT2 returns to the menu.
        assertEquals(((String[]) Emu.get("SelnoTix.LoadingScreen", "strings"))[2].substring(0, 4),
                ((String[]) Emu.get(Play.cur(), "lines"))[0].substring(0, 4));
        Emu.sleep(300);
        Emu.press(Emu.SOFT2);
        Play.waitMenu(0);

        Play.choose(4);
        // Id 4 opens a MessageScreen whose style is 2, where key '1' ends the MIDlet.
        assertTrue(Emu.waitFor(() -> Play.is("MessageScreen") && Play.num(Play.cur(), "style") == 2, 5000));
        Emu.sleep(500);
        try {
            Emu.press('1');
        } catch (NullPointerException e) {
            // the MIDlet was gone before the key came up
        }
        // Success is decided by this wait, whether or not the press itself threw.
        assertTrue("the MIDlet exits", Emu.waitFor(Emu::destroyed, 5000));
    }
}
