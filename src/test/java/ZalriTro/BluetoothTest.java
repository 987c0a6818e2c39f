package ZalriTro;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import emu.Emu;

public class BluetoothTest {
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
        File props = new File("src/test/java/ZalriTro/bluecove.emulator.properties");
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        System.setProperty("bluecove.emulator.properties", props.getAbsolutePath());
        Play.boot(false);
        Play.choose(18);
        assertTrue(Emu.waitFor(() -> Play.menu(4), 5000));
        Play.choose(19);
        assertTrue("hosting", Emu.waitFor(() -> Play.on("CountdownScreen") && Play.field("phase") == 2, 20000));

        File home = new File(System.getProperty("user.home") + "-peer");
        peer = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-Dsuite.jad=" + System.getProperty("suite.jad"), "-Dsuite.classes=" + System.getProperty("suite.classes"),
                "-Dbluecove.stack=emulator", "-Dbluecove.emulator.properties=" + props.getAbsolutePath(),
                "ZalriTro.BtPeer", "150").inheritIO().start();

        assertTrue("joined", Emu.waitFor(() -> Play.on("GameScreen2"), 90000));
        boolean dealt = false;
        boolean result = false;
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !result) {
            Emu.press(Emu.FIRE);
            dealt |= Play.state5() == 11 && Play.field("remaining") > 0;
            result = dealt && Play.ints("discards")[0] > 8;
        }
        assertTrue("dealt", dealt);
        assertTrue("both phones discard", result);
    }
}
