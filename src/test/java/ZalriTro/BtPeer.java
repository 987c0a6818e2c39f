package ZalriTro;

import emu.Emu;

/**
 * The joining phone of BluetoothTest, run in its own JVM (MicroEmulator holds one MIDlet per JVM):
 * starts the MIDlet, joins over Bluetooth and plays on (FIRE) for the given seconds.
 */
public final class BtPeer {
    private BtPeer() {
    }

    public static void main(String[] args) {
        Play.boot(false);
        Play.choose(18);
        Emu.waitFor(() -> Play.menu(4), 5000);
        Play.choose(20);
        long end = System.currentTimeMillis() + Long.parseLong(args[0]) * 1000;
        while (System.currentTimeMillis() < end) {
            Emu.sleep(400);
            if (Play.on("GameScreen2")) {
                Emu.press(Emu.FIRE);
            }
        }
        System.exit(0);
    }
}
