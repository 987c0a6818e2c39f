/*
 * Each test boots or restarts the game through Play.mainMenu, drives it with key presses and reads
 * or sets its fields by reflection through Emu. The player profile is read fresh from
 * LoadingScreen's static profile field on every call, because each restart replaces it. The tests
 * cover the new-game choices and seat assignment, settings read back after a restart, continuing a
 * persisted stage, and exchangeCards on a lost stage. No method order is fixed, so no test depends
 * on another's state beyond what the game itself saved.
 */
package SelnoTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.Test;

/** New game choices, the settings and the saved game, from SelnoTix.Joymaster. */
public class GameOptionsTest {

    /**
     * Read anew on each call, since a restart leaves a different profile object.
     */
    private static Object profile() {
        return Emu.get("SelnoTix.LoadingScreen", "profile");
    }

    @Test
    public void newGameModeLevelCharacterAndRandomOpponents() {
        Play.mainMenu();
        Play.choose(0);
        Play.waitMenu(7);
        // The mode menu lists exactly two items, 12 then 13, so one DOWN lands on 13.
        assertArrayEquals(new byte[] {12, 13}, (byte[]) Emu.get(Play.cur(), "menuItems"));
        Emu.press(Emu.DOWN);
        assertTrue(Emu.waitFor(() -> Play.item() == 13, 2000));
        // the stage mode's own normal/hard switch
        Emu.press(Emu.RIGHT);
        // RIGHT on item 13 clears MainMenu's musicOn, which the game later reads as the hard level
        // (profile level 1).
        assertTrue(Emu.waitFor(() -> !(Boolean) Emu.get("SelnoTix.MainMenu", "musicOn"), 2000));
        Emu.press(Emu.FIRE);
        Play.waitMenu(1);
        // The slot highlighted in menu 1 becomes seat 0, the local player's character.
        int own = Play.num(Play.cur(), "selectedSlot");
        Emu.press(Emu.FIRE);
        Play.waitMenu(9);
        // Item 16 fills the other three seats at random.
        Play.choose(16);
        assertTrue(Emu.waitFor(() -> Play.is("GameScreen"), 15000));
        Object game = Play.cur();
        assertEquals("stage mode", 1, Play.num(profile(), "mode"));
        assertEquals("hard", 1, Play.num(profile(), "level"));
        int[] seats = (int[]) Emu.get("SelnoTix.GameScreen", "cardTypes");
        assertEquals(own, seats[0]);
        // Seats 1 to 3 must each differ from seat 0 and from one another, so all four characters
        // are distinct.
        for (int i = 1; i < 4; i++) {
            assertNotEquals(own, seats[i]);
            for (int j = i + 1; j < 4; j++) {
                assertNotEquals(seats[i], seats[j]);
            }
        }
        // a new game starts every player on the level's energy
        assertArrayEquals(new int[] {1000, 1000, 1000, 1000}, (int[]) Emu.get(profile(), "energies"));
        assertTrue("trophy entrance", Emu.waitFor(() -> Play.screen(game) == 6, 5000));
    }

    @Test
    public void settingsAreSavedAcrossARestart() {
        Play.mainMenu();
        Play.choose(5);
        Play.waitMenu(6);
        // chat bubbles off, back
        Play.choose(9);
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.waitFor(() -> !(Boolean) Emu.get("SelnoTix.LoadingScreen", "sfxEnabled"), 2000));
        Play.choose(2);
        Play.waitMenu(0);
        // chat bubbles on and the big-meld animation off: as many options on as before
        Play.choose(5);
        Play.waitMenu(6);
        Play.choose(9);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.DOWN);
        assertTrue(Emu.waitFor(() -> Play.item() == 10, 2000));
        Emu.press(Emu.LEFT);
        assertTrue(Emu.waitFor(() -> !(Boolean) Emu.get("SelnoTix.LoadingScreen", "musicEnabled"), 2000));
        Play.choose(2);
        Play.waitMenu(0);

        Play.mainMenu();
        assertTrue((Boolean) Emu.get("SelnoTix.LoadingScreen", "sfxEnabled"));
        assertFalse((Boolean) Emu.get("SelnoTix.LoadingScreen", "musicEnabled"));
        assertTrue((Boolean) Emu.get("SelnoTix.LoadingScreen", "soundEnabled"));
    }

    @Test
    public void savedStageContinuesFromTheMainMenu() {
        Play.mainMenu();
        assertFalse("no saved game yet", Play.item() == 7);
        // what a tenth stage writes (GameScreen): stage, level and the seats' characters
        Emu.set("SelnoTix.LoadingScreen", "stage", 13);
        Emu.set("SelnoTix.LoadingScreen", "progress", 1);
        Emu.set("SelnoTix.LoadingScreen", "selectionA", new int[] {2, 5, 0, 7});
        Emu.set("SelnoTix.LoadingScreen", "selectionB", new int[] {4, 1, 3, 6});
        // Writes the record store, so the restart in mainMenu reads the save back.
        Emu.call("SelnoTix.LoadingScreen", "persist", true);

        Play.mainMenu();
        assertEquals("continue heads the menu", 7, Play.item());
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(() -> Play.is("GameScreen"), 15000));
        assertEquals(1, Play.num(profile(), "mode"));
        assertEquals(1, Play.num(profile(), "level"));
        assertEquals("back to the last tenth stage", 10, Play.num(profile(), "stage"));
        // Only selectionA comes back as the seats, not selectionB.
        assertArrayEquals(new int[] {2, 5, 0, 7}, (int[]) Emu.get("SelnoTix.GameScreen", "cardTypes"));
        assertArrayEquals(new int[] {1000, 1000, 1000, 1000}, (int[]) Emu.get(profile(), "energies"));
    }

    @Test
    public void aLostTwentiethStageKeepsTheSeats() {
        Play.mainMenu();
        // what GameScreen calls when the local player ends stage 20 third or fourth
        Emu.set(profile(), "stage", 20);
        int[] seats = {2, 5, 0, 7};
        // With false, the seats array passed in must come back unchanged.
        Emu.call(profile(), "exchangeCards", false, seats, new int[] {4, 1, 3, 6});
        assertArrayEquals(new int[] {2, 5, 0, 7}, seats);
    }
}
