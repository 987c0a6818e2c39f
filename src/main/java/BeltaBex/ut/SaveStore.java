package BeltaBex.ut;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import BeltaBex.ui.GameEngine;
import BeltaBex.ui.LoadingView;
import BeltaBex.ui.SoundPlayer;

/**
 * Store "BeltaBex_jms" holds a 22-byte header in record 1 and the data block in record 2; both
 * are kept in memory between calls. Resources are read from /BeltaBex_res/.
 */
public final class SaveStore {

    private static byte[] headerBytes;
    private static byte[] dataBytes;
    private static RecordStore recordStore = null;
    private static int dataSize;
    private static long firstStartTime;
    private static long lastSeenTime;

    /** The purchased flag: false while the game is the trial. */
    private static boolean finished;
    private static int launchCount;

    private static void saveHeader() {
        try {
            DataOutputStream dos = RecordOutputStream.open(1, headerBytes, 0, "BeltaBex_jms");
            try {
                // int 4 + long 8 + long 8 + boolean 1 + byte 1 = 22 bytes, the header record size.
                dos.writeInt(0);
                dos.writeLong(firstStartTime);
                dos.writeLong(lastSeenTime);
                dos.writeBoolean(finished);
                dos.writeByte(launchCount);
                dos.flush();
            } finally {
                dos.close();
            }
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Reads the header and the data record of size dataLength, creating both on the first run.
     */
    public static void load(int dataLength) {
        try {
            try {
                openStore(true);
                dataSize = dataLength;
                if (recordStore.getNumRecords() < 2) {
                    headerBytes = new byte[22];
                    // The record must exist before saveHeader rewrites it with setRecord.
                    recordStore.addRecord(headerBytes, 0, headerBytes.length);
                    firstStartTime = lastSeenTime = System.currentTimeMillis();
                    saveHeader();
                    dataBytes = new byte[dataSize];
                    recordStore.addRecord(dataBytes, 0, dataBytes.length);
                } else {
                    headerBytes = recordStore.getRecord(1);
                    dataBytes = recordStore.getRecord(2);
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(headerBytes, 0, 22));
                    try {
                        input.readInt();
                        firstStartTime = input.readLong();
                        lastSeenTime = input.readLong();
                        finished = input.readBoolean();
                        launchCount = input.readUnsignedByte();
                    } finally {
                        input.close();
                    }
                }
            } catch (RecordStoreException e) {
                throw new IOException(e.getMessage());
            } finally {
                closeStore();
            }
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void markFinished() {
        finished = true;
        launchCount = 0;
        saveHeader();
    }

    /**
     * true restarts the trial clock and the launch count. Purchased copies do not count launches.
     */
    public static void recordLaunch(boolean restart) {
        lastSeenTime = System.currentTimeMillis();
        if (restart) {
            firstStartTime = lastSeenTime;
            launchCount = 0;
        }
        if (!finished) {
            launchCount++;
        }
        saveHeader();
    }

    /**
     * A positive limit is a number of days since the first start (a clock set back counts as
     * expired), otherwise its negation is a number of launches.
     */
    public static boolean isTrialExpired(int limit) {
        if (limit > 0) {
            long now = System.currentTimeMillis();
            if (now < lastSeenTime || now - firstStartTime > (long) limit * 1000L * 60L * 60L * 24L) {
                return true;
            }
        } else if (launchCount >= -limit) {
            return true;
        }
        return false;
    }

    /**
     * The written bytes replace the start of record 2 when the stream is closed.
     */
    public static DataOutputStream openWriter(int i) {
        return RecordOutputStream.open(2, dataBytes, 0, "BeltaBex_jms");
    }

    public static DataInputStream openReader(int i) {
        return new DataInputStream(new ByteArrayInputStream(dataBytes, 0, dataSize));
    }

    public static DataInputStream openResource(String name) {
        return new DataInputStream(GameEngine.midlet.getClass().getResourceAsStream("/BeltaBex_res/" + name));
    }

    /**
     * An unsigned short count, then that many UTF strings; the view advances once per string.
     */
    public static String[] readStrings(String name, LoadingView view) {
        try {
            DataInputStream in = openResource(name);
            try {
                String[] list = new String[in.readUnsignedShort()];
                for (int i = 0; i < list.length; ++i) {
                    list[i] = in.readUTF();
                    if (view != null) {
                        view.advance();
                    }
                }
                return list;
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    public static Image loadImage(String name) {
        // Names without a dot get ".png".
        if (name.indexOf(".") == -1) {
            name = name + ".png";
        }
        try {
            return Image.createImage("/BeltaBex_res/" + name);
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * A string list of sound file names; a player that fails to load leaves its slot null and
     * does not advance the view.
     */
    public static SoundPlayer[] loadRecords(String name, LoadingView view) {
        String[] names = readStrings(name, view);
        SoundPlayer[] players = new SoundPlayer[names.length];
        for (int i = 0; i < names.length; ++i) {
            try {
                players[i] = SoundPlayer.load(names[i]);
                if (view != null) {
                    view.advance();
                }
            } catch (Throwable e) {
            }
        }
        return players;
    }

    private static void closeStore() {
        try {
            openStore(false);
            try {
                // RMS counts opens, so closing repeats until it throws.
                while (true) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
            }
        } catch (RecordStoreException ex2) {
        }
        recordStore = null;
    }

    private static void openStore(final boolean create) throws RecordStoreException {
        if (recordStore == null) {
            recordStore = RecordStore.openRecordStore("BeltaBex_jms", create);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
