package Cytevan;

import static org.junit.Assert.assertTrue;

import emu.Emu;

/** Drives Cytevan.GameMain in the emulator: through the disclaimer to the title, and reads the screen's state. */
final class Session {
    static final String MIDLET = "Cytevan.GameMain";
    static final int PLAY = 1, RANK = 2, HOWTO = 4, TITLE = 5;

    private Session() {
    }

    static void toTitle() {
        assertTrue(Emu.waitFor(() -> Emu.text().contains("[確定]"), 10000));
        Emu.command("確定");
        waitState(TITLE, 15000);
    }

    static Object screen() {
        return Emu.get("Cytevan.engine.GameEngine", "core");
    }

    static int state() {
        return (Integer) Emu.get(screen(), "state2");
    }

    static long[] scores() {
        return (long[]) Emu.get(Emu.get(screen(), "scores"), "values");
    }

    static void waitState(int state, long ms) {
        assertTrue("state " + state, Emu.waitFor(() -> state() == state, ms));
        Emu.sleep(400); // the screen loads its images and clears the keys before it takes any

    }

    /**
     * Keeps the ship from being hit (a charge takes each bullet, and a hit is taken back before the next frame reads
     * it) and runs the frames fast, so a test reaches the second stage in about half a minute.
     */
    static Thread practice() {
        final Object screen = screen();
        Thread t = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                Emu.set(screen, "playerHit", false);
                if ((Integer) Emu.get(screen, "chargeLevel") == 0) {
                    Emu.set(screen, "chargeLevel", 1);
                }
                if ((Long) Emu.get(screen, "frameDelay") > 10L) {
                    Emu.set(screen, "frameDelay", 10L);
                }
                Thread.yield();
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}
