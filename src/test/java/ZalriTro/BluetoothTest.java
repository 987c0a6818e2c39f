/*
 * Plays one Bluetooth hand between two emulator instances. This JVM hosts through menu ids 18 then
 * 19, and a second JVM started with the same class path runs BtPeer, which joins and keeps
 * pressing FIRE. The BlueCove emulator stack and one shared properties file are set before boot,
 * and only the host sets bluecove.emu.rmiRegistry. The After method destroys the peer process.
 */
package ZalriTro;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import emu.Emu;

public class BluetoothTest {
    /**
     * Null until the host is ready, which is why stopPeer checks it.
     */
    private Process peer;

    @After
    public void stopPeer() {
        if (peer != null) {
            peer.destroy();
        }
    }

    /** Host a game on this phone, join it from a second phone (another JVM) over BlueCove's emulator, play a hand. */
    @Test
    public void hostAndJoinPlayAHand() throws Exception {
        File props = new File("src/main/bluetooth/bluecove.emulator.properties");
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        System.setProperty("bluecove.emulator.properties", props.getAbsolutePath());
        Play.boot(false);
        Play.choose(18);
        assertTrue(Emu.waitFor(() -> Play.menu(4), 5000));
        Play.choose(19);
        assertTrue("hosting", Emu.waitFor(() -> Play.on("CountdownScreen") && Play.field("phase") == 2, 20000));

        // A separate user.home keeps the peer's files apart from this JVM's.
        File home = new File(System.getProperty("user.home") + "-peer");
        // The argument 900 gives the peer 900 seconds of play, beyond this test's 720 s loop.
        peer = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-Dsuite.jad=" + System.getProperty("suite.jad"), "-Dsuite.classes=" + System.getProperty("suite.classes"),
                "-Dbluecove.stack=emulator", "-Dbluecove.emulator.properties=" + props.getAbsolutePath(),
                "ZalriTro.BtPeer", "900").inheritIO().start();

        assertTrue("joined", Emu.waitFor(() -> Play.on("GameScreen2"), 90000));
        // Taken before play so that a rise in handsPlayed counts as a finished hand.
        int hands = (Integer) Emu.get("ZalriTro.Config", "handsPlayed");
        boolean dealt = false;
        boolean result = false;
        long end = System.currentTimeMillis() + 720000;
        while (System.currentTimeMillis() < end && !result) {
            Emu.press(Emu.FIRE);
            // Sticky once state5 is 11 with discards[0] above 4; no end state counts until then.
            dealt |= Play.state5() == 11 && Play.ints("discards")[0] > 4;
            // the hand ends in the result (phase 12, fan list state 6) or in a drawn game; each counts a hand played
            result = dealt && (Play.field("phase") == 12 || Play.state5() == 6
                    || (Integer) Emu.get("ZalriTro.Config", "handsPlayed") > hands);
        }
        assertTrue("dealt, both phones discard", dealt);
        assertTrue("hand played to its result", result);
    }
}
