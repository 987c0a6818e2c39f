/*
 * Plays one game through the emulator in two tests. The first runs a full hand in which the local
 * seat steps the offered meld kinds and passes once when a pass is offered, otherwise playing its
 * current candidate until a result screen, then checks zero-sum scoring against the saved
 * energies. The second opens the pause menu by the left soft key and again by a hide/show cycle.
 * Both start with Play.mainMenu then Play.newGame(12), read state by field name, and poll with
 * Emu.waitFor while the game runs on its own.
 */
package SelnoTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** A hand against the three computer players, and the pause menu, from SelnoTix.Joymaster. */
public class PlayTest {

    /**
     * Seat array of the game, indexed by currentPlayer or by seat 0 to 3.
     */
    private static Object[] hands(Object game) {
        return (Object[]) Emu.get(game, "players");
    }

    /**
     * The hand's selected meld kind: 0 is what the test selects to pass, and other values index
     * the tile-count table of the play loop.
     */
    private static int kind(Object hand) {
        return Play.num(hand, "tempType");
    }

    @Test
    public void freeModeHandToItsResult() {
        Play.mainMenu();
        Object game = Play.newGame(12);
        assertTrue("own turn", Play.myTurn(game, 60000));
        Object me = hands(game)[Play.num(game, "currentPlayer")];
        assertTrue("the local seat", Play.num(me, "player") == 1);
        // meld kinds: DOWN moves to the next kind on offer, UP back
        boolean[] offered = (boolean[]) Emu.get(game, "usedSlots");
        // Counts true entries in usedSlots; with a single kind on offer DOWN and UP cannot change
        // the selection, so the round trip is only tried when there are at least two.
        int kinds = 0;
        for (boolean k : offered) {
            kinds += k ? 1 : 0;
        }
        // Effectively final, so the waitFor lambdas can compare against it.
        int first = kind(me);
        if (kinds > 1) {
            Emu.press(Emu.DOWN);
            assertTrue(Emu.waitFor(() -> kind(me) != first, 2000));
            Emu.press(Emu.UP);
            assertTrue(Emu.waitFor(() -> kind(me) == first, 2000));
        }
        // left idle, the other players chat
        assertTrue("chat bubble", Emu.waitFor(() -> Play.num(game, "pendingAction") >= 0, 15000));

        boolean passed = false;
        // A 150 s budget; the loop also stops once screen reaches 9 or more, and the assertion
        // after it accepts only 9 or 10.
        long end = System.currentTimeMillis() + 150000;
        while (Play.screen(game) < 9 && System.currentTimeMillis() < end) {
            // Acts only while screen is 8, state3 is 2 and subStep is at least 1; otherwise it
            // just sleeps 80 ms so the other seats can move.
            if (Play.screen(game) == 8 && Play.num(game, "state3") == 2 && Play.num(game, "subStep") >= 1) {
                // At most one pass per hand, and only when slot 0 is offered; every later turn
                // plays the candidate so the hand reaches its end.
                if (!passed && ((boolean[]) Emu.get(game, "usedSlots"))[0]) {
                    // pass: UP until kind 0, then FIRE
                    for (int i = 0; i < 8 && kind(me) != 0; i++) {
                        Emu.press(Emu.UP);
                    }
                    assertEquals(0, kind(me));
                    Emu.press(Emu.FIRE);
                    assertTrue(Emu.waitFor(() -> Play.num(game, "state3") != 2, 3000));
                    assertEquals("passed", 0, kind(me));
                    passed = true;
                } else {
                    int count = Play.num(me, "tileCount");
                    // Tiles each kind removes: kind 1 takes 1, kind 2 takes 2, kinds 3 to 6 take
                    // 5, kind 7 takes 13, so after FIRE tileCount must fall by exactly that.
                    int size = new int[] {0, 1, 2, 5, 5, 5, 5, 13}[kind(me)];
                    Emu.press(Emu.FIRE);
                    assertTrue("played " + size, Emu.waitFor(() -> Play.num(me, "tileCount") == count - size, 3000));
                }
            }
            Emu.sleep(80);
        }
        assertTrue("result screen", Play.screen(game) == 9 || Play.screen(game) == 10);

        // scoring: the winner takes what the others lose; energies start at 500 on the normal level
        int total = 0;
        // Exactly one hand may end empty; it alone scores above zero, every other seat below.
        int winners = 0;
        // Each seat's saved energy must equal 500 plus its score, read from the profile held by
        // LoadingScreen.
        int[] energies = (int[]) Emu.get(Emu.get("SelnoTix.LoadingScreen", "profile"), "energies");
        for (int i = 0; i < 4; i++) {
            Object h = hands(game)[i];
            int score = Play.num(h, "score");
            total += score;
            if (Play.num(h, "tileCount") == 0) {
                winners++;
                assertTrue(score > 0);
            } else {
                assertTrue(score < 0);
            }
            assertEquals(500 + score, energies[i]);
        }
        assertEquals(1, winners);
        // Adds the tiles of seats whose player field is 0; three such seats dealt 13 each hold 39,
        // so a lower sum shows they played.
        int computerTiles = 0;
        for (int i = 0; i < 4; i++) {
            computerTiles += Play.num(hands(game)[i], "player") == 0 ? Play.num(hands(game)[i], "tileCount") : 0;
        }
        assertTrue("the computer players played", computerTiles < 39);
        assertEquals(0, total);
        // The seat left as currentPlayer is the one that emptied its hand.
        assertEquals(Play.num(hands(game)[Play.num(game, "currentPlayer")], "tileCount"), 0);
    }

    @Test
    public void pauseMenuAlsoOnHideAndShow() {
        Play.mainMenu();
        Object game = Play.newGame(12);
        // SOFT1 is pressed only once screen 8 is reached, within 20 s.
        assertTrue(Emu.waitFor(() -> Play.screen(game) == 8, 20000));
        Emu.press(Emu.SOFT1);
        Play.waitMenu(4);
        // the trial hides "save and quit"
        assertArrayEquals(new byte[] {1, 3, 8, 2}, (byte[]) Emu.get(Play.cur(), "menuItems"));
        // Item 3 opens a MessageScreen; FIRE closes it and the four-item pause menu returns.
        Play.choose(3);
        assertTrue(Emu.waitFor(() -> Play.is("MessageScreen"), 5000));
        Emu.sleep(300);
        Emu.press(Emu.FIRE);
        Play.waitMenu(4);
        // Read before the toggle so the wait looks for any change, not a set value.
        boolean sound = (Boolean) Emu.get("SelnoTix.LoadingScreen", "soundEnabled");
        Emu.press(Emu.DOWN);
        // DOWN from item 3 lands on item 8, where RIGHT flips soundEnabled.
        assertTrue(Emu.waitFor(() -> Play.item() == 8, 2000));
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.waitFor(() -> (Boolean) Emu.get("SelnoTix.LoadingScreen", "soundEnabled") != sound, 2000));
        // Item 1 resumes: the current displayable is the game object again.
        Play.choose(1);
        assertTrue("resumed", Emu.waitFor(() -> Play.cur() == game, 5000));

        // Hiding and showing the MIDlet in play opens the same pause menu with no key.
        Emu.hideNotify();
        Emu.sleep(300);
        Emu.showNotify();
        Play.waitMenu(4);
        // Item 2 leaves the game for main menu 0.
        Play.choose(2);
        Play.waitMenu(0);
    }
}
