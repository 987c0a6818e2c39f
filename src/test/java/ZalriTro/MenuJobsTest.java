/*
 * Runs the main menu's jobs in one MIDlet run, ordered by method name. The first test starts the
 * MIDlet itself and sets started; the helper mainMenu boots only when nothing has yet, then waits
 * for menu 0. Every test but the last ends back on menu 0 so the next can begin there, and the z_
 * test runs last because exit destroys the MIDlet. Settings and the Bluetooth profile are checked
 * both in static fields of GameScreen and in record 1 of the TWN16MJ2BT_jms store.
 */
package ZalriTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import emu.Emu;

/** The jobs of the main menu, in one run of the MIDlet; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    /**
     * Shared by every test in the class, so a test run on its own still boots through mainMenu.
     */
    private static boolean started;

    private static void mainMenu() {
        if (!started) {
            started = true;
            Play.boot(false);
        }
        assertTrue(Emu.waitFor(() -> Play.menu(0), 5000));
    }

    private static String page() {
        return String.join("", (String[]) Emu.get(Play.cur(), "lines"));
    }

    @Test
    public void a_soundPromptThenMainMenu() {
        // Set before starting, so a later test never boots a second MIDlet even if this one fails
        // partway.
        started = true;
        Emu.start(Play.MIDLET);
        // The dialog with this command text must show within 20 s; taking its command leads to
        // menu 2 within 40 s.
        assertTrue(Emu.waitFor(() -> Emu.text().contains("確定"), 20000));
        Emu.command("確定");
        assertTrue(Emu.waitFor(() -> Play.menu(2), 40000));
        boolean sound = (Boolean) Emu.get("ZalriTro.GameScreen", "soundOn");
        // RIGHT flips soundOn; FIRE then leads to menu 0 with its six item ids.
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.waitFor(() -> (Boolean) Emu.get("ZalriTro.GameScreen", "soundOn") != sound, 2000));
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> Play.menu(0), 10000));
        assertArrayEquals(new int[] {0, 18, 3, 6, 17, 5}, Play.items());
    }

    @Test
    public void b_helpPagesAndAbout() {
        mainMenu();
        // Id 3 opens help menu 13; ids 24 and 27 open text pages that SOFT2 closes, and id 28
        // returns to menu 0.
        Play.choose(3);
        assertTrue(Emu.waitFor(() -> Play.menu(13), 5000));
        Play.choose(24);
        assertTrue(Emu.waitFor(() -> Play.on("TextPageScreen") && page().contains("遊戲說明"), 5000));
        Emu.press(Emu.SOFT2);
        assertTrue(Emu.waitFor(() -> Play.menu(13), 5000));
        Play.choose(27);
        assertTrue(Emu.waitFor(() -> Play.on("TextPageScreen") && page().contains("Joymaster"), 5000));
        Emu.press(Emu.SOFT2);
        assertTrue(Emu.waitFor(() -> Play.menu(13), 5000));
        Play.choose(28);
        assertTrue(Emu.waitFor(() -> Play.menu(0), 5000));
    }

    /** From the main menu to the Bluetooth nickname screen, its ten characters cleared; returns its editor. */
    private static Object clearedNicknameEditor() {
        // Id 18 opens menu 4, and id 21 opens the nickname screen.
        Play.choose(18);
        assertTrue(Emu.waitFor(() -> Play.menu(4), 5000));
        Play.choose(21);
        assertTrue(Emu.waitFor(() -> Play.on("DeviceSelectScreen"), 5000));
        Emu.sleep(400);
        for (int i = 0; i < 10; i++) {
            // Ten presses of key -8 empty the ten-character field.
            Emu.press(-8);
        }
        // The first item of the screen is its text editor.
        return ((Object[]) Emu.get(Play.cur(), "items"))[0];
    }

    /** The screen takes one key a frame (200 ms): the press waits until the editor has it. */
    private static void type(Object editor, int key) {
        // lastKeyTime changes only once the editor has taken the key, so the next press cannot be
        // dropped.
        long before = (Long) Emu.get(editor, "lastKeyTime");
        Emu.press(key);
        assertTrue(Emu.waitFor(() -> (Long) Emu.get(editor, "lastKeyTime") != before, 2000));
    }

    private static int volume() {
        // Read as Number, so any boxed numeric type works.
        return ((Number) Emu.get("ZalriTro.GameScreen", "difficulty")).intValue();
    }

    /** In the settings menu: FIRE toggles sound to sound, RIGHT on the volume row steps it to volume; back to the main menu. */
    private static void toggleSoundAndStepVolume(boolean sound, int volume) {
        // FIRE on the first row toggles sound; DOWN moves to item 10, where RIGHT steps the
        // volume; id 2 returns to menu 0.
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> (Boolean) Emu.get("ZalriTro.GameScreen", "soundOn") == sound, 2000));
        Emu.press(Emu.DOWN);
        assertTrue(Emu.waitFor(() -> Play.item() == 10, 2000));
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.waitFor(() -> volume() == volume, 2000));
        Play.choose(2);
        assertTrue(Emu.waitFor(() -> Play.menu(0), 5000));
    }

    @Test
    public void c_settingsAreSaved() {
        mainMenu();
        Play.choose(6);
        assertTrue(Emu.waitFor(() -> Play.menu(3), 5000));
        boolean sound = (Boolean) Emu.get("ZalriTro.GameScreen", "soundOn");
        int volume = volume();
        // The volume wraps at 6: from 5 one step gives 0.
        toggleSoundAndStepVolume(!sound, (volume + 1) % 6);
        byte[] rec = Emu.records("TWN16MJ2BT_jms")[1];
        // Byte 1 is 1 when the new sound setting is on, and byte 5 is the new volume.
        assertEquals(sound ? 0 : 1, rec[1]);
        assertEquals((volume + 1) % 6, rec[5]);

        // after a restart, sound toggled back and the volume changed in one visit: both are kept
        Play.boot(true);
        Play.choose(6);
        assertTrue(Emu.waitFor(() -> Play.menu(3), 5000));
        toggleSoundAndStepVolume(sound, (volume + 2) % 6);
        Play.boot(true);
        assertEquals(sound, Emu.get("ZalriTro.GameScreen", "soundOn"));
        assertEquals((volume + 2) % 6, volume());
    }

    @Test
    public void d_bluetoothNicknameCharacterAndTurnTime() throws Exception {
        mainMenu();
        Object profile = Emu.get("ZalriTro.GameScreen", "gameState");
        Object editor = clearedNicknameEditor();
        // Two quick taps on '2' give b; the 0 entry waits out the tap window, so '3' starts a new
        // letter, d, making "bd".
        for (int key : new int[] {'2', '2', 0, '3'}) {
            if (key == 0) {
                Emu.sleep(700); // past the 600 ms multi-tap window: a new letter
                continue;
            }
            type(editor, key);
        }
        Emu.press(Emu.SOFT1);
        assertTrue(Emu.waitFor(() -> Play.menu(4), 5000));
        assertEquals("bd", Emu.get(profile, "playerName"));

        // Kept so that FIRE on the wheel must change the selection.
        int character = (Integer) Emu.get(profile, "selection");
        Play.choose(22);
        assertTrue(Emu.waitFor(() -> Play.on("WheelScreen"), 5000));
        Emu.sleep(500);
        Emu.press(Emu.RIGHT);
        // FIRE is pressed only after the wheel has stopped scrolling.
        assertTrue(Emu.waitFor(() -> !(Boolean) Emu.get(Play.cur(), "scrolling"), 5000));
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> (Integer) Emu.get(profile, "selection") != character, 5000));

        assertTrue(Emu.waitFor(() -> Play.menu(4), 10000));
        // Id 37 opens menu 8 and id 38 returns to menu 4.
        Play.choose(37);
        assertTrue(Emu.waitFor(() -> Play.menu(8), 5000));
        Play.choose(38);
        assertTrue(Emu.waitFor(() -> Play.menu(4), 5000));

        // Record 1 is read in the order it is written: two booleans, an int, two booleans, the
        // nickname, another string, the selection and the turn time.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emu.records("TWN16MJ2BT_jms")[1]));
        in.readBoolean();
        in.readBoolean();
        in.readInt();
        in.readBoolean();
        in.readBoolean();
        assertEquals("bd", in.readUTF());
        in.readUTF();
        assertEquals(Emu.get(profile, "selection"), in.readInt());
        assertEquals("turn time 10 s", 10, in.readInt());
        // Id 23 leaves menu 4 for the main menu.
        Play.choose(23);
        assertTrue(Emu.waitFor(() -> Play.menu(0), 5000));
    }

    @Test
    public void da_aLetterKeyTypesItsLetter() {
        mainMenu();
        Object profile = Emu.get("ZalriTro.GameScreen", "gameState");
        // One press of a letter key on the empty field gives that letter alone.
        type(clearedNicknameEditor(), 'a');
        Emu.press(Emu.SOFT1);
        assertTrue(Emu.waitFor(() -> Play.menu(4), 5000));
        assertEquals("a", Emu.get(profile, "playerName"));
        Play.choose(23);
        assertTrue(Emu.waitFor(() -> Play.menu(0), 5000));
    }

    @Test
    public void e_linkOpensTheDescriptorsUrl() {
        mainMenu();
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
        // The platform request prints the descriptor's URL to System.out; the finally restores the
        // stream even if the wait fails.
        System.setOut(new java.io.PrintStream(seen, true));
        try {
            Play.choose(17);
            assertTrue(Emu.waitFor(() -> seen.toString().contains("http://www.example.com/"), 5000));
        } finally {
            System.setOut(out);
        }
        // FIRE returns to menu 0.
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> Play.menu(0), 5000));
    }

    @Test
    public void z_exitEndsTheMidlet() {
        mainMenu();
        // Id 5 opens the exit page; SOFT2 on it destroys the MIDlet.
        Play.choose(5);
        assertTrue(Emu.waitFor(() -> Play.on("TextPageScreen") && page().contains("感謝"), 5000));
        Emu.press(Emu.SOFT2);
        assertTrue(Emu.waitFor(Emu::destroyed, 5000));
    }
}
