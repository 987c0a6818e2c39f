package ZalriTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import emu.Emu;

/** The rules under the jobs, on the classes of the running MIDlet. */
public class RulesTest {
    @BeforeClass
    public static void start() {
        Play.boot(false);
    }

    /** The table object the MIDlet itself made at its start (GameScreen.unitManager), idle in the main menu. */
    private static Object table() {
        return Emu.get("ZalriTro.GameScreen", "unitManager");
    }

    private static Object run(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /** Seat 1 of the table: no melds, the tiles in rows 0 up. */
    private static void deal(Object table, int... tiles) {
        int[][] h = (int[][]) Emu.get(table, "handTiles");
        for (int i = 0; i < 17; i++) {
            h[i][1] = i < tiles.length ? tiles[i] : -1;
        }
        ((int[]) Emu.get(table, "handSizes"))[1] = 0;
    }

    @Test
    public void winningHandReadyWaitsAndScoring() throws Exception {
        Object t = table();
        Class<?>[] win = {int.class, int.class, boolean.class};
        int[] dragons = {34, 34, 34, 35, 35, 35, 36, 36, 36, 1, 2, 3, 11, 12, 13, 5, 5};
        deal(t, dragons);
        assertEquals(true, run(t, "isCompleteHand", win, 1, 0, false));
        deal(t, 34, 34, 34, 35, 35, 35, 36, 36, 36, 1, 2, 3, 11, 12, 13, 5, 6);
        assertEquals(false, run(t, "isCompleteHand", win, 1, 0, false));
        // sixteen tiles waiting on the second 5: three copies of it are still live
        deal(t, 34, 34, 34, 35, 35, 35, 36, 36, 36, 1, 2, 3, 11, 12, 13, 5);
        ((int[]) Emu.get(t, "discards"))[0] = 0;
        assertEquals(3, run(t, "countWaitingTiles", new Class<?>[] {int.class}, 1));

        // seat 1 draws the winning tile itself (claimPhase 1), seat 0 deals
        deal(t, dragons);
        Emu.set(t, "claimPhase", 1);
        Emu.set(t, "remaining", 10);
        Emu.set("ZalriTro.Config", "playerSeat", 0);
        Emu.set("ZalriTro.Config", "dealerStreak", 0);
        int[] deltas = (int[]) Emu.get(t, "handCounts");
        java.util.Arrays.fill(deltas, 0);
        run(t, "evaluateHand", new Class<?>[] {int.class}, 1);
        int n = ((Number) Emu.get(t, "actionCount")).intValue();
        int[] types = (int[]) Emu.get(t, "types");
        int[] vals = (int[]) Emu.get(t, "vals");
        java.util.List<Integer> found = new java.util.ArrayList<>();
        int sum = 0;
        for (int i = 0; i < n - 1; i++) {
            found.add(types[i]);
            sum += vals[i];
        }
        // three dragon triplets (8), three concealed triplets (2), self-drawn with nothing exposed (16, not
        // the plain self-drawn 32); the last entry is the total
        assertTrue(found.toString(), found.contains(8) && found.contains(20) && found.contains(16) && !found.contains(32));
        assertEquals(sum, vals[n - 1]);
        assertTrue(deltas[1] > 0);
        assertEquals(0, deltas[0] + deltas[1] + deltas[2] + deltas[3]);
        assertTrue("the dealer pays more", deltas[0] < deltas[2] && deltas[2] == deltas[3]);
    }

    @Test
    public void aDragonTripletIsNoSeatWind() throws Exception {
        Object t = table();
        // dice offset 3 and seat 1: the seat wind is 30 + (3 + 1) % 4, not the red dragon 34
        deal(t, 34, 34, 34, 35, 35, 35, 36, 36, 36, 1, 2, 3, 11, 12, 13, 5, 5);
        Emu.set(t, "claimPhase", 1);
        Emu.set(t, "remaining", 10);
        Emu.set(t, "offset", 3);
        try {
            run(t, "evaluateHand", new Class<?>[] {int.class}, 1);
        } finally {
            Emu.set(t, "offset", 0);
        }
        int n = ((Number) Emu.get(t, "actionCount")).intValue();
        int[] types = (int[]) Emu.get(t, "types");
        for (int i = 0; i < n - 1; i++) {
            assertTrue("no wind point", types[i] != 30);
        }
    }

    /** A Ranker as each hand's screen makes it; only a match's first hand also calls init. */
    private static Object newRanker() throws Exception {
        Constructor<?> c = Emu.cls("ZalriTro.Ranker").getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static Object ranker() throws Exception {
        Object r = newRanker();
        Method init = r.getClass().getDeclaredMethod("init", int[][].class);
        init.setAccessible(true);
        init.invoke(r, (Object) new int[4][6]);
        return r;
    }

    /** Seat 1 with no melds: the given 17 tiles in rows 0 to 16. */
    private static int[][] hand(int... tiles) {
        int[][] h = new int[17][4];
        for (int i = 0; i < 17; i++) {
            h[i][1] = tiles[i];
        }
        return h;
    }

    private static int pick(Object r, int[][] hand) throws Exception {
        Method m = r.getClass().getDeclaredMethod("pickDiscard", int.class, int[][].class, int[].class);
        m.setAccessible(true);
        return (Integer) m.invoke(r, 1, hand, new int[4]);
    }

    private static int[] flags(Object r) {
        return ((int[][]) Emu.get(r, "results"))[1];
    }

    @Test
    public void computerThrowsTheStrayTileAndDeclaresReady() throws Exception {
        Object r = ranker();
        // four groups, a pair and a two-sided start; 36 belongs to nothing
        int[][] h = hand(0, 0, 0, 1, 2, 3, 10, 11, 12, 20, 21, 22, 30, 36, 30, 24, 25);
        assertEquals(13, pick(r, h));
        assertEquals(1, flags(r)[1]);
        // without the pair it is one tile from ready
        h = hand(0, 0, 0, 1, 2, 3, 10, 11, 12, 20, 21, 22, 30, 36, 33, 24, 25);
        int row = pick(r, h);
        assertEquals(0, flags(r)[1]);
        assertEquals(1, flags(r)[2]);
        int tile = h[row][1];
        assertEquals("an honour that joins nothing goes", true, tile == 30 || tile == 33 || tile == 36);
    }

    @Test
    public void computerKeepsRunsAcrossNoSuitBoundary() throws Exception {
        Object r = ranker();
        // 7-8 of one suit and 0 of the next are no run: 20 is the stray one
        int[][] h = hand(0, 0, 0, 1, 2, 3, 10, 11, 12, 4, 5, 6, 30, 30, 7, 8, 20);
        int row = pick(r, h);
        assertEquals(20, h[row][1]);
        assertEquals(1, flags(r)[1]);
    }

    @Test
    public void laterHandsThrowSeenTilesWhileAnotherSeatIsReady() throws Exception {
        Object r = newRanker();
        Method record = r.getClass().getDeclaredMethod("record", int.class, int.class);
        record.setAccessible(true);
        record.invoke(r, 0, 16);
        int[][] h = hand(0, 0, 0, 1, 2, 3, 10, 11, 12, 20, 21, 22, 30, 30, 24, 4, 16);
        assertEquals(24, h[pick(r, h)][1]);
        int[][] face = (int[][]) Emu.get("ZalriTro.GameScreen2", "faceTable");
        face[2][1] = 1;
        try {
            assertEquals("seat 2 is ready: the tile already seen goes", 16, h[pick(r, h)][1]);
        } finally {
            face[2][1] = 0;
        }
    }

    @Test
    public void ranksAndCounts() throws Exception {
        Class<?> c = Emu.cls("ZalriTro.Ranker");
        Method sort = c.getDeclaredMethod("sort", int[].class, int.class, int.class);
        Method ranked = c.getDeclaredMethod("sortRanked", int[].class, int.class, int.class);
        Method count = c.getDeclaredMethod("countOf", int[].class, int.class, int.class, int.class);
        sort.setAccessible(true);
        ranked.setAccessible(true);
        count.setAccessible(true);
        assertArrayEquals(new int[] {800, 9000, 10000, 10200}, (int[]) sort.invoke(null, new int[] {10000, 800, 10200, 9000}, 0, 3));
        assertArrayEquals(new int[] {10200, 10000, 9000, 800}, (int[]) ranked.invoke(null, new int[] {10000, 800, 10200, 9000}, 0, 3));
        // discards[0] is the count, tiles from 1 to count inclusive
        assertEquals(2, count.invoke(null, new int[] {3, 5, 7, 5, 5}, 5, 1, 3));
    }

    @Test
    public void messagesBetweenPhonesSplitOnTheirSeparators() throws Exception {
        Method split = Emu.cls("ZalriTro.App.GameEngine").getDeclaredMethod("split", String.class, char.class);
        assertArrayEquals(new String[] {"3", "12", "0"}, (String[]) split.invoke(null, "3@12@0", '@'));
        assertArrayEquals(new String[] {"=1@2", "72"}, (String[]) split.invoke(null, "=1@2\t72", '\t'));
        Method join = Emu.cls("ZalriTro.GameCommandQueue").getDeclaredMethod("joinWithAt", String[][].class);
        join.setAccessible(true);
        assertEquals("1@23@40", join.invoke(null, (Object) new String[][] {{"1", "23", "40"}}));
        assertEquals("a@b@c", join.invoke(null, (Object) new String[][] {{"a", "b"}, {"c"}}));
    }
}
