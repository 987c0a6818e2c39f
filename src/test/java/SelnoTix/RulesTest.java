package SelnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** The rules a hand rests on: the deal, legal melds that beat the table, the computer's choice. */
public class RulesTest {
    private static final int[] SIZE = {0, 1, 2, 5, 5, 5, 5, 13};

    /** Rank first (value % 100), then suit, as the game orders tiles. */
    private static int compare(int a, int b) {
        return a % 100 != b % 100 ? Integer.compare(a % 100, b % 100) : Integer.compare(a / 100, b / 100);
    }

    /** Checks the meld (indices into the hand) is a real meld of that kind and, when following, beats the bar. */
    private static void assertLegal(Object hand, int kind, int[] meld, Object game) {
        int[] tiles = (int[]) Emu.get(hand, "tiles");
        int n = SIZE[kind];
        Set<Integer> seen = new HashSet<>();
        int top = 0;
        for (int i = 0; i < n; i++) {
            int t = tiles[meld[i]];
            assertTrue("tile in hand", t > 0 && seen.add(meld[i]));
            top = i == 0 || compare(t, top) > 0 ? t : top;
        }
        if (kind == 2) {
            assertEquals("a pair", tiles[meld[0]] % 100, tiles[meld[1]] % 100);
        }
        int turn = Play.num(game, "turnState");
        int last = Play.num(game, "lastAction");
        if (turn == 1) {
            boolean low = false;
            for (int i = 0; i < n; i++) {
                low |= tiles[meld[i]] == 103;
            }
            assertTrue("the first meld holds 103", low);
        } else if (turn == 2 && kind == last) {
            int[] bar = (int[]) Emu.get(game, "handScores");
            assertTrue("beats the table", compare(top, bar[n - 1]) > 0);
        } else if (turn == 2) {
            assertTrue("only a bigger kind may be played on another", kind == 5 || kind == 6);
        }
    }

    @Test
    public void dealLegalMeldsAndTheComputersChoice() {
        Play.mainMenu();
        Object game = Play.newGame(12);
        assertTrue(Emu.waitFor(() -> Play.screen(game) == 8, 20000));
        Object[] hands = (Object[]) Emu.get(game, "players");
        // the deal: 13 each, the whole deck of 52, and the holder of 103 leads
        Set<Integer> deck = new HashSet<>();
        int holder = -1;
        for (int m = 0; m < 4; m++) {
            assertEquals(13, Play.num(hands[m], "tileCount"));
            for (int t : (int[]) Emu.get(hands[m], "tiles")) {
                assertTrue(t / 100 >= 1 && t / 100 <= 4 && t % 100 >= 3 && t % 100 <= 15);
                deck.add(t);
                holder = t == 103 ? m : holder;
            }
        }
        assertEquals(52, deck.size());
        assertEquals(holder, Play.num(game, "dealer"));

        // at each own turn: every meld kind on offer and the next candidate are legal
        boolean computerChecked = false;
        for (int turn = 0; turn < 8 && !(turn >= 2 && computerChecked); turn++) {
            assertTrue(Play.myTurn(game, 60000));
            Object me = hands[Play.num(game, "currentPlayer")];
            boolean[] offered = (boolean[]) Emu.get(game, "usedSlots");
            for (int k = 0; k < 8; k++) {
                int kind = Play.num(me, "tempType");
                assertTrue(offered[kind]);
                if (kind > 0) {
                    assertLegal(me, kind, (int[]) Emu.get(game, "pendingCards"), game);
                    Emu.press(Emu.RIGHT);
                    assertLegal(me, kind, (int[]) Emu.get(game, "pendingCards"), game);
                }
                Emu.press(Emu.DOWN);
            }
            // what a computer player would play now
            for (Object other : hands) {
                if (Play.num(other, "player") == 0 && Play.num(other, "tempType") != 0 && Play.num(game, "turnState") == 2) {
                    int[] meld = (int[]) Emu.call(other, "chooseDiscard", hands, Play.num(game, "turnState"),
                            Play.num(game, "lastAction"), Emu.get(game, "handScores"));
                    int kind = Play.num(other, "tempType");
                    assertTrue("a pass or a meld", kind == 0 ? meld[0] < 0 : meld[0] >= 0);
                    if (kind > 0) {
                        assertLegal(other, kind, meld, game);
                    }
                    computerChecked = true;
                    break;
                }
            }
            while (Play.num(me, "tempType") == 0 && ((boolean[]) Emu.get(game, "usedSlots"))[1]) {
                Emu.press(Emu.DOWN);
            }
            Emu.press(Emu.FIRE);
            Emu.waitFor(() -> Play.num(game, "state3") != 2, 3000);
        }
        assertTrue(computerChecked);
    }

    @Test
    public void aTwoLeftInAComputersHandDoublesItsPenalty() {
        Play.mainMenu();
        // seat 1 is a computer player on tactic 1, whose hand is not compacted after a play
        Object hand = ((Object[]) Emu.call(Emu.get("SelnoTix.LoadingScreen", "profile"), "createChoices",
                new int[] {0, 1, 2, 3}))[1];
        Emu.call(hand, "loadHand", new int[] {104, 205, 306, 407, 108, 209, 310, 411, 112, 213, 314, 414, 115}, 0, 13);
        Emu.call(hand, "discardTiles", 1, new int[] {0});
        // 12 tiles left, one 2 among them: two doublings
        assertEquals(48, Emu.call(hand, "computeScore", 0));
    }
}
