/*
 * Serves resources under /Prinoto_res/ and caches two records of the store: a trial/registration
 * header and a block of save data. setBufferSize must run first. It opens the store, creates both
 * records on the first run or reads them back, parses the header into the static fields, and
 * closes the store again. register and recordLaunch rewrite the header through saveHeader, and
 * openOutput and openInput work on the cached save array. The RecordStreams writers these methods
 * hand out open the store themselves when they are closed.
 */
package Prinoto.ut;

import Prinoto.ui.GameEngine;
import Prinoto.ui.MusicPlayer;
import Prinoto.ui.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 讀取 JAR 中的資源, 以及存取記錄檔 (record 1 授權資料, record 2 遊戲存檔)
 */
public final class ResourceReader {

    private static final String STORE = "Prinoto_jms";

    /** record 1, 22 bytes: int 0, long, long, boolean, byte */
    private static byte[] headerBytes;
    /** record 2, the save data */
    private static byte[] dataBytes;
    /**
     * Set only while setBufferSize runs; closeStore puts it back to null.
     */
    private static RecordStore recordStore = null;
    /**
     * Milliseconds when the trial clock started; lastSeenTime is the last recorded launch and is
     * used to spot a clock that was set back.
     */
    private static long firstStartTime;
    private static long lastSeenTime;

    /** 表示遊戲是否已註冊。拿來判斷遊戲是否試用版 */
    private static boolean registered;
    /**
     * Saved as one byte and read back unsigned, so after a reload it lies in 0 to 255.
     */
    private static int launchCount;

    /**
     * headerBytes must already be 22 bytes long (4 + 8 + 8 + 1 + 1), because close copies the
     * written bytes into it and stores the whole array as record 1.
     */
    private static void saveHeader() {
        try {
            DataOutputStream dos = RecordStreams.openWriter(1, headerBytes, 0, STORE);
            try {
                dos.writeInt(0);
                dos.writeLong(firstStartTime);
                dos.writeLong(lastSeenTime);
                dos.writeBoolean(registered);
                dos.writeByte(launchCount);
            } finally {
                dos.close();
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Opens the store (creating it with an empty header and an n-byte save record) and reads the
     * header.
     */
    public static void setBufferSize(int n) throws IOException {
        try {
            openStore(true);
            // Fewer than two records means a first run. Record 1 is added empty first because
            // saveHeader replaces it with setRecord, which needs it to exist; RMS gives the first
            // two added records ids 1 and 2.
            if (recordStore.getNumRecords() < 2) {
                headerBytes = new byte[22];
                recordStore.addRecord(headerBytes, 0, headerBytes.length);
                firstStartTime = lastSeenTime = System.currentTimeMillis();
                saveHeader();
                // n matters only here; later runs take record 2 at whatever length it was stored.
                dataBytes = new byte[n];
                recordStore.addRecord(dataBytes, 0, dataBytes.length);
            } else {
                headerBytes = recordStore.getRecord(1);
                dataBytes = recordStore.getRecord(2);
                // Fields are read in saveHeader's write order; the leading int is skipped.
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(headerBytes));
                try {
                    input.readInt();
                    firstStartTime = input.readLong();
                    lastSeenTime = input.readLong();
                    registered = input.readBoolean();
                    launchCount = input.readUnsignedByte();
                } finally {
                    input.close();
                }
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        } finally {
            // Runs after success or failure alike, so no open handle outlives the call.
            closeStore();
        }
    }

    public static boolean isReady() {
        return registered;
    }

    public static boolean downloadClasses() {
        return registered;
    }

    /**
     * Clears the launch count and saves the header at once.
     */
    public static void register() {
        registered = true;
        launchCount = 0;
        saveHeader();
    }

    /** Updates the access times and the launch count; true restarts the trial clock. */
    public static void recordLaunch(boolean restart) {
        // With restart, both times become now, so a day limit counts from this launch. An
        // unregistered copy then counts this launch, leaving launchCount at 1.
        lastSeenTime = System.currentTimeMillis();
        if (restart) {
            firstStartTime = lastSeenTime;
            launchCount = 0;
        }
        if (!registered) {
            launchCount++;
        }
        saveHeader();
    }

    /** days > 0: more than that many days since the first start; otherwise -days launches. */
    public static boolean isTrialExpired(int days) {
        if (days > 0) {
            long now = System.currentTimeMillis();
            // For days 30 the limit is 30 × 86,400,000 = 2,592,000,000 ms, more than an int holds,
            // hence the long cast.
            return now < lastSeenTime || now - firstStartTime > (long) days * 1000L * 60L * 60L * 24L;
        }
        // For days -5, the trial expires once five launches are counted. days 0 expires at once,
        // because the count is never negative.
        return launchCount >= -days;
    }

    /** The written bytes replace the start of record 2 when the stream is closed. */
    public static DataOutputStream openOutput(int i) {
        // i is ignored. Bytes past what is written keep their old values in record 2.
        return RecordStreams.openWriter(2, dataBytes, 0, STORE);
    }

    public static DataInputStream openInput(int i) {
        // i is ignored. The cached array shows a writer's data only after that writer is closed,
        // since close copies into this same array.
        return new DataInputStream(new ByteArrayInputStream(dataBytes));
    }

    public static DataInputStream open(String name) {
        return new DataInputStream(GameEngine.midlet.getClass().getResourceAsStream("/Prinoto_res/" + name));
    }

    /** u16 count, then that many UTF strings; the bar advances once per string. */
    public static String[] loadStrings(String name, ProgressBar bar) throws IOException {
        DataInputStream in = open(name);
        try {
            // The count is unsigned 16-bit, 0 to 65535; 0 gives an empty array without reading
            // further.
            String[] list = new String[in.readUnsignedShort()];
            for (int i = 0; i < list.length; i++) {
                list[i] = in.readUTF();
                if (bar != null) {
                    bar.advance();
                }
            }
            return list;
        } finally {
            in.close();
        }
    }

    /**
     * The bar advances twice per name, once in loadStrings and once per player here, so n names
     * move it 2n times.
     */
    public static MusicPlayer[] loadMusic(String name, ProgressBar bar) throws IOException {
        String[] names = loadStrings(name, bar);
        MusicPlayer[] players = new MusicPlayer[names.length];
        for (int i = 0; i < names.length; i++) {
            players[i] = MusicPlayer.play(names[i]);
            if (bar != null) {
                bar.advance();
            }
        }
        return players;
    }

    /** Names without a dot get ".png". */
    public static Image loadImage(String name) {
        if (name.indexOf(".") == -1) {
            name = name + ".png";
        }
        try {
            // The whole resource is copied into memory one byte at a time and decoded from that
            // array.
            InputStream in = open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                int b;
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
            } finally {
                in.close();
            }
            byte[] data = out.toByteArray();
            return Image.createImage(data, 0, data.length);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is unchecked, so the checked exception passes through; the
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) t;
    }

    private static void closeStore() {
        try {
            // Opens by name only if no handle is held; the loop then ends on the
            // RecordStoreException raised once the store is no longer open.
            openStore(false);
            try {
                // RMS counts opens, so closing repeats until the store is fully shut.
                while (true) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        } catch (RecordStoreException e) {
        }
        // Cleared so the next openStore opens a fresh handle.
        recordStore = null;
    }

    /**
     * Reuses a held handle; only setBufferSize asks for creation.
     */
    private static void openStore(boolean create) throws RecordStoreException {
        if (recordStore == null) {
            recordStore = RecordStore.openRecordStore(STORE, create);
        }
    }
}
