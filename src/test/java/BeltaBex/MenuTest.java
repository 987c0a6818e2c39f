/*
 * Drives the BeltaBex MIDlet in the emulator from its first screens to the main menu and through
 * each menu row, checking every step by polling game fields, screen pixels or record-store bytes.
 * Tests move only by key presses or by the commands a user could give, and they wait with
 * Flow.await before each next step because the game changes screens on its own thread. The number
 * passed to Flow.chess tells the screens apart in these waits: 0 the title, 1 the main menu, 2
 * help, 3 options, 4 info, 5 high scores, 9 to 11 the help pages.
 */
package BeltaBex;

import static org.junit.Assert.*;

import emu.Emu;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import org.junit.Test;

/** The jobs before play: disclaimer, loading, intro, title and the main menu's rows. */
public class MenuTest {

    /**
     * Counts the pixels whose low 24 bits equal color, so the alpha byte is ignored and an opaque
     * 0xFF4D4D4F still counts for 0x4D4D4F.
     */
    private static int count(int[] rgb, int color) {
        int n = 0;
        for (int p : rgb) {
            if ((p & 0xFFFFFF) == color) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void disclaimerLoadingBarIntroAndTitleLeadToTheMenu() {
        Emu.start(Flow.MIDLET);
        Flow.await("disclaimer", () -> Emu.text().contains("Acme Mobile"), 8000);
        Flow.ok();
        // the loading screen: white, with the grey label and bar while the sheets, sounds and strings load
        int[][] shot = new int[1][];
        // The one-slot array keeps the frame grabbed for the grey check, so the white count reads
        // that same frame; the 240 * 200 = 48000 white pixels make it a mostly white screen.
        Flow.await("loading bar", () -> Emu.get("BeltaBex.GameMain", "screen") != null
                && count(shot[0] = Emu.screen(), 0x4D4D4F) > 0 && count(shot[0], 0xFFFFFF) > 240 * 200, 10000);
        // the publisher intro runs on a white screen; a key skips to its last frame
        Flow.await("intro", () -> Flow.on("BeltaBex.ut.IntroScreen"), 15000);
        // Once the intro is up, the loading view's screen field must be back to null.
        assertNull("loading view dropped", Emu.get("BeltaBex.GameMain", "screen"));
        Emu.press('5');
        // Passes if the intro has already given way, or if its frame counter has reached 49 or
        // more after the key.
        Flow.await("skipped to the last frame", () -> !Flow.on("BeltaBex.ut.IntroScreen")
                || ((Number) Emu.get(Flow.screen(), "frame")).intValue() >= 49, 3000);
        // the title ignores keys until its art has settled, then any key opens the menu
        Flow.await("title", () -> Flow.chess(0), 5000);
        Emu.press(Emu.FIRE);
        // Read straight after the early FIRE: the title (chess 0) must still be showing.
        assertTrue("key ignored while the title comes in", Flow.chess(0));
        // Past 14 ticks the title takes keys, so the colour check and the next FIRE see the
        // settled art.
        Flow.await("title settled", () -> ((Number) Emu.get(Flow.screen(), "frameTick")).intValue() > 14, 5000);
        assertTrue("title colour", count(Emu.screen(), 0x8D7A6B) > 10000);
        Emu.press(Emu.FIRE);
        Flow.await("menu", () -> Flow.chess(1), 5000);
    }

    @Test
    public void anOkGivenAsSoonAsTheDisclaimerShowsIsTaken() {
        Emu.start(Flow.MIDLET);
        long end = System.currentTimeMillis() + 8000;
        // Spins with Thread.yield for up to 8 s until a Form is current, so the OK below is given
        // the moment the disclaimer appears.
        while (!(Emu.current() instanceof Form) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // the user's OK the moment the disclaimer is up, on the Form's own listener
        Emu.call(Emu.get("BeltaBex.ui.GameEngine", "mainScreen"), "commandAction",
                new Command("\u78ba\u5b9a", Command.OK, 1), Emu.current());
        Flow.await("intro after the disclaimer", () -> Flow.on("BeltaBex.ut.IntroScreen"), 15000);
    }

    @Test
    public void helpPagesOpenFromTheMenuAndGoBack() {
        Flow.toMenu();
        Flow.choose(Flow.HELP);
        Flow.await("help menu", () -> Flow.chess(2), 5000);
        // The strings table is read once; help page p shows chess type 9 + p, and its first line,
        // with '*' removed, must be the start of strings[5 + p] (page 0: type 9, strings[5]).
        String[] strings = (String[]) Emu.get("BeltaBex.GameMain", "strings");
        for (int page = 0; page < 3; page++) {
            Flow.choose(page);
            final int type = 9 + page;
            Flow.await("help page " + page, () -> Flow.chess(type), 5000);
            String[] lines = (String[]) Emu.get("BeltaBex.ChessScreen", "displayLines");
            assertTrue("page text", strings[5 + page].startsWith(lines[0].replace("*", "")));
            Emu.press(Emu.FIRE);
            Flow.await("back to help", () -> Flow.chess(2), 5000);
        }
        // SOFT1 leaves the help menu itself, while FIRE only leaves a page.
        Emu.press(Emu.SOFT1);
        Flow.await("back to menu", () -> Flow.chess(1), 5000);
    }

    @Test
    public void infoHighScoresAndMoreGamesReturnToTheMenu() {
        Flow.toMenu();
        Flow.choose(Flow.INFO);
        Flow.await("info page", () -> Flow.chess(4), 5000);
        Emu.press(Emu.SOFT1);
        Flow.await("menu", () -> Flow.chess(1), 5000);

        Flow.choose(Flow.SCORES);
        Flow.await("high scores", () -> Flow.chess(5), 5000);
        // Each row of columnIndexes holds one place's digits, most significant first: 20000 is {2,
        // 0, 0, 0, 0}.
        int[][] digits = (int[][]) Emu.get("BeltaBex.ChessScreen", "columnIndexes");
        assertArrayEquals("first place 20000", new int[] {2, 0, 0, 0, 0}, digits[0]);
        assertArrayEquals("fifth place 10000", new int[] {1, 0, 0, 0, 0}, digits[4]);
        Emu.press(Emu.FIRE);
        Flow.await("menu", () -> Flow.chess(1), 5000);

        // more games asks the platform to open the descriptor's surl, then waits for a key
        Flow.choose(Flow.MORE);
        Emu.sleep(1000);
        // The OK dialog may or may not be up after the second's wait, so it is answered only when
        // its text shows.
        if (Emu.text().contains("[\u78ba\u5b9a]")) {
            Flow.ok();
        }
        Emu.press('0');
        Emu.press(Emu.DOWN);
        // The DOWN has to leave the cursor on Flow.EXIT, which only holds if the menu took that
        // key.
        Flow.await("menu answers again", () -> Flow.chess(1)
                && ((Number) Emu.get(Flow.screen(), "cursorIndex")).intValue() == Flow.EXIT, 5000);
    }

    @Test
    public void optionsAreSavedAndReadBackAfterExitAndRestart() {
        Flow.toMenu();
        // Both flags are read before the toggles so each later check can ask for the opposite
        // value.
        boolean muted = (Boolean) Emu.get("BeltaBex.GameMain", "hintsEnabled");
        boolean vibration = (Boolean) Emu.get("BeltaBex.GameMain", "confirmEnabled");
        Flow.choose(Flow.OPTIONS);
        Flow.await("options", () -> Flow.chess(3), 5000);
        Flow.choose(0);
        Flow.choose(1);
        Flow.await("sound toggled", () -> (Boolean) Emu.get("BeltaBex.GameMain", "hintsEnabled") != muted, 3000);
        Flow.await("vibration toggled", () -> (Boolean) Emu.get("BeltaBex.GameMain", "confirmEnabled") != vibration, 3000);
        // the move time limit cycles 0, 10, 15, 20 seconds
        Flow.choose(2);
        // One choose moves variantIndex from 0 to 1, the 10 s step of the cycle.
        Flow.await("time limit 10 s", () -> ((Number) Emu.get("BeltaBex.ChessScreen", "variantIndex")).intValue() == 1, 3000);
        Emu.press(Emu.SOFT1);
        Flow.await("menu", () -> Flow.chess(1), 5000);

        // Record 1 of the store: byte 0 is the saved flag, byte 1 the sound flag and byte 2 the
        // vibration flag, each 1 for true.
        byte[] data = Emu.records("BeltaBex_jms")[1];
        assertEquals("saved flag", 1, data[0]);
        assertEquals("sound saved", !muted, data[1] == 1);
        assertEquals("vibration saved", !vibration, data[2] == 1);

        // exit ends the MIDlet; a new start reads the settings back
        Flow.choose(Flow.EXIT);
        // The second Flow.toMenu brings the MIDlet up again, so the flags compared next are the
        // ones it read back.
        Flow.await("MIDlet ended", Emu::destroyed, 5000);
        Flow.toMenu();
        assertEquals(!muted, Emu.get("BeltaBex.GameMain", "hintsEnabled"));
        assertEquals(!vibration, Emu.get("BeltaBex.GameMain", "confirmEnabled"));
    }
}
