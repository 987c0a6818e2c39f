/*
 * Three games run in name order (a, b, c) in one portal session that the class start opens once,
 * and each test begins on the carousel where the previous one left it. A test rotates to its
 * game's page, launches it and answers its first prompts through Games. It then waits on the
 * game's current screen, read by class name and fields with a timeout per step, and moves the
 * cursor down until the exit entry. FIRE leaves the game, and Portal.back waits for the carousel
 * to take keys again.
 */
package portal;

import emu.Emu;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Three of the six games launched from the catalogue in one portal session: the game's own start, its main menu
 * taking keys, its own way out, and the portal's carousel back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamesTest {

    @BeforeClass
    public static void start() {
        // false makes Portal.start call Emu.start rather than Emu.restart, so the three tests
        // share this single run of the MIDlet.
        Portal.toCarousel(false);
    }

    @Test
    public void a_zalriTro() throws Exception {
        // e is the game engine class that every Games.on and Games.cur call below reads the
        // current screen from.
        String e = "ZalriTro.App.GameEngine";
        // There is no toPage here: the test relies on the carousel still being on page 0, where
        // toCarousel leaves it.
        Games.launch();
        Games.ok("");
        // Built before the waits because it serves as the target of the wait that follows the FIRE
        // on the type-2 screen.
        Emu.Check menu0 = () -> Games.on(e, "ZalriTro.MenuScreen") && Games.num(Games.cur(e), "type") == 0 && (Boolean) Emu.get(Games.cur(e), "ready");
        Games.until("sound prompt", () -> Games.on(e, "ZalriTro.MenuScreen") && Games.num(Games.cur(e), "type") == 2 && (Boolean) Emu.get(Games.cur(e), "ready"), 40000);
        Emu.press(Emu.FIRE);
        Games.until("main menu", menu0, 10000);
        Emu.sleep(300);
        // This note appears only on a first visit and takes one FIRE; the wait then ends once the
        // flag has cleared.
        if ((Boolean) Emu.get(Games.cur(e), "firstVisit")) {
            Emu.press(Emu.FIRE);
            Games.until("first visit note", () -> !(Boolean) Emu.get(Games.cur(e), "firstVisit"), 5000);
        }
        // The entry under the cursor is itemIds[(scrollOffset + cursor) % itemCount]. For example,
        // offset 4, cursor 3 and 6 items give index 1. Down stops at id 5, the exit entry.
        Games.down(() -> {
            Object m = Games.cur(e);
            return ((int[]) Emu.get(m, "itemIds"))[(Games.num(m, "scrollOffset") + Games.num(m, "cursor")) % Games.num(m, "itemCount")] == 5;
        });
        Emu.press(Emu.FIRE); // exit
        Games.until("goodbye page", () -> Games.on(e, "ZalriTro.TextPageScreen"), 5000);
        Emu.sleep(500);
        // SOFT2 leaves the goodbye page, and back then waits up to 20 s for the carousel and
        // engine state 1.
        Emu.press(Emu.SOFT2);
        Portal.back();
    }

    @Test
    public void b_beltaBex() throws Exception {
        String e = "BeltaBex.ui.GameEngine";
        Portal.toPage(1);
        Games.launch();
        Games.ok("");
        Games.until("intro", () -> Games.on(e, "BeltaBex.ut.IntroScreen"), 15000);
        Emu.press('5');
        // The title counts as ready only once frameTick is past 14; a FIRE any earlier than that
        // is not relied on.
        Games.until("title", () -> Games.on(e, "BeltaBex.ChessScreen") && Games.num(Games.cur(e), "screenType") == 0 && Games.num(Games.cur(e), "frameTick") > 14, 10000);
        Emu.press(Emu.FIRE);
        Games.until("main menu", () -> Games.on(e, "BeltaBex.ChessScreen") && Games.num(Games.cur(e), "screenType") == 1, 8000);
        Games.down(() -> Games.num(Games.cur(e), "cursorIndex") == 6);
        Emu.press(Emu.FIRE); // exit
        Portal.back();
    }

    @Test
    public void c_prinoto() throws Exception {
        String e = "Prinoto.ui.GameEngine";
        Portal.toPage(2);
        Games.launch();
        Games.ok("Sony Ericsson");
        // This second message does not always appear, so waitFor's boolean result is used instead
        // of an assertion.
        if (Emu.waitFor(() -> Emu.text().contains("init-->"), 1500)) {
            Games.ok("init-->");
        }
        // the splash and the title take a key each; the sound prompt (reel mode 3) takes FIRE
        Games.until("main menu", () -> {
            Object c = Games.cur(e);
            // The check presses keys itself, so each evaluation can advance a screen. A started
            // reel that is not auto-running is in mode 0 on the main menu, and any other mode gets
            // FIRE.
            if (Games.on(e, "Prinoto.ReelScreen") && (Boolean) Emu.get(c, "started") && !(Boolean) Emu.get(c, "autoRun")) {
                if (Games.num(c, "mode") == 0) {
                    return true;
                }
                Emu.sleep(150);
                Emu.press(Emu.FIRE);
            } else if (Games.on(e, "Prinoto.StartScene") || Games.on(e, "Prinoto.MainScreen") && Games.num(c, "frameTick") > 0) {
                Emu.press(Emu.FIRE);
            }
            return false;
        }, 30000);
        Emu.sleep(150);
        Games.down(() -> {
            Object r = Games.cur(e);
            byte[] cells = (byte[]) Emu.get(r, "cellTypes");
            // This uses the same index rule as ZalriTro, taken modulo cells.length. Type 4 marks
            // the exit cell.
            return cells[(Games.num(r, "scrollOffset") + Games.num(r, "cursor")) % cells.length] == 4;
        });
        Emu.press(Emu.FIRE); // exit
        Games.until("goodbye page", () -> Games.on(e, "Prinoto.TextPage"), 5000);
        Emu.press(Emu.FIRE);
        Portal.back();
    }
}
