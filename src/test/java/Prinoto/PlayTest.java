package Prinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The stage map and play in a stage, from Prinoto.Joymaster (trial descriptor, sid -1); one session, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @Test
    public void a_stageMapShowsReachedStagesOnly() {
        Drive.start(false);
        Drive.toMenu();
        Drive.pick(0);
        Drive.waitScene("StageSelectScreen", 5000);
        Object map = Drive.scene();
        // nothing cleared yet: one row, the cursor on the start spot
        assertEquals(1, Drive.num(map, "levelCount"));
        assertEquals(0, Drive.num(map, "levelRow"));
        Emu.press(Emu.UP);
        Emu.sleep(250);
        Emu.press(Emu.DOWN);
        Emu.sleep(250);
        assertEquals(0, Drive.num(map, "levelRow"));
        Emu.press(Emu.LEFT);
        assertTrue(Emu.waitFor(() -> Drive.num(map, "levelRow") == 1 && Drive.num(map, "levelCol") == 1, 2000));
        // the trial keeps the cursor to the start spot and 1-1
        Emu.press(Emu.LEFT);
        Emu.sleep(250);
        assertEquals(1, Drive.num(map, "levelCol"));
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.waitFor(() -> Drive.num(map, "levelRow") == 0, 2000));
        Emu.press(Emu.LEFT);
        assertTrue(Emu.waitFor(() -> Drive.num(map, "levelRow") == 1, 2000));
    }

    @Test
    public void b_playCursorSwapMatchAndTimeBar() {
        Emu.press(Emu.FIRE);
        Object level = Drive.inStage();
        int score = Drive.num(level, "currentScore");
        assertEquals(25, score);
        int cx = Drive.num(level, "cursorX");
        Emu.press(Emu.LEFT);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "cursorX") == cx - 1, 1000));
        // FIRE picks the gem up and FIRE again puts it down
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> (Boolean) Emu.get(level, "swapMode"), 1000));
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> !(Boolean) Emu.get(level, "swapMode"), 1000));
        int[] mv = Drive.findMove(level);
        assertNotNull(mv);
        Drive.swapAt(level, mv[0], mv[1], mv[2], mv[3]);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "currentScore") <= score - 3, 5000));
        // a board left without moves drops anew before play goes on (see d_noMovesRedrop)
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 0, 25000));
        int t = Drive.num(level, "elapsed");
        Emu.sleep(500);
        assertTrue(Drive.num(level, "elapsed") > t);
    }

    @Test
    public void c_pauseMenu() {
        Object level = Drive.inStage();
        boolean sound = (Boolean) Drive.main("firstRun");
        boolean vibration = (Boolean) Drive.main("resetFlag");
        Emu.press(Emu.SOFT1);
        Drive.reel(1);
        Drive.pick(10);
        Drive.reel(1);
        Drive.pick(11);
        Drive.reel(1);
        assertEquals(!sound, Drive.main("firstRun"));
        assertEquals(!vibration, Drive.main("resetFlag"));
        Drive.pick(7);
        Drive.waitScene("TextPage", 5000);
        assertEquals(1, Drive.num(Drive.scene(), "mode"));
        Emu.press(Emu.FIRE);
        Drive.reel(1);
        Drive.pick(5);
        Drive.waitScene("LevelScreen", 5000);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 0, 5000));
        // a call or another screen over the game pauses it and opens the menu
        Emu.hideNotify();
        Emu.showNotify();
        Drive.reel(1);
        Drive.pick(2);
        Drive.waitScene("StageSelectScreen", 8000);
        Drive.enterStage11();
    }

    @Test
    public void d_noMovesRedrop() {
        Object level = Drive.inStage();
        // a board with no move left: colour (x + 2y) % 4 on the 5 x 5 field
        for (int x = 1; x <= 5; x++) {
            for (int y = 2; y <= 6; y++) {
                Emu.set(Drive.gem(level, x, y), "frameIndex", (x + 2 * y) % 4 * 4);
            }
        }
        assertNull(Drive.findMove(level));
        Emu.set(level, "state", 10);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 14, 2000));
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 0, 15000));
        assertNotNull(Drive.findMove(level));
        for (int x = 1; x <= 5; x++) {
            for (int y = 2; y <= 6; y++) {
                assertTrue(Drive.num(Drive.gem(level, x, y), "kind") != 6);
            }
        }
    }

    @Test
    public void e_pauseToMenu() {
        Drive.inStage();
        Emu.press(Emu.SOFT1);
        Drive.reel(1);
        Drive.pick(9);
        Drive.reel(0);
    }

    @Test
    public void f_timeUp() {
        Drive.pick(0);
        Object level = Drive.enterStage11();
        Emu.set(level, "elapsed", Drive.num(level, "timeLimit") + 1);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 9, 2000));
        Drive.reel(0);
        assertEquals(0, ((Number) Emu.get("Prinoto.LevelScreen", "totalScore")).intValue());
    }

    @Test
    public void g_pointsStillCountingAtTheClearCountOnce() {
        Drive.pick(0);
        Object level = Drive.enterStage11();
        // shortcut by reflection: while the pause menu holds the stage, the last cells are gone
        // and 100 points of the last match are still counting up
        Emu.press(Emu.SOFT1);
        Drive.reel(1);
        int total = ((Number) Emu.get("Prinoto.LevelScreen", "totalScore")).intValue();
        Emu.set(level, "scoreStep", 10);
        Emu.set(level, "pendingScore", 100);
        Emu.set(level, "currentScore", 0);
        Drive.pick(5);
        assertTrue(Emu.waitFor(() -> Drive.num(level, "state") == 11 && Drive.num(level, "pendingScore") == 0, 5000));
        Emu.sleep(300);
        assertEquals(total + 100, ((Number) Emu.get("Prinoto.LevelScreen", "totalScore")).intValue());
    }
}
