/*
 * Caches a header record and a 300-byte data record of one record store in static arrays, and
 * reads resources bundled under a fixed folder in the jar. initStorage must run before openWriter
 * or openReader, because both use the cached data array. Writes go back to record 2 only when the
 * returned stream is closed. Resource helpers read string tables, images and SoundPlayer items,
 * and rethrow checked exceptions unchanged through sneakyThrow.
 */
package ZalriTro.ut;

import ZalriTro.App.GameEngine;
import ZalriTro.App.ProgressScreen;
import ZalriTro.App.SoundPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 透過 record store 存取存亡資料，並讀取 JAR 內資源檔的靜態工具類別。
 * 記錄 1 為檔頭，記錄 2 為存亡資料
 */
public final class RecordStorage {
    /** 檔頭記錄 */
    private static byte[] header;

    /** 存亡資料記錄 */
    private static byte[] data;

    /** 存有存亡資料的 record store */
    private static RecordStore store;

    /** 存亡資料長度 */
    private static int dataLength;

    /** 檔頭中的時間 - currentTimeMillis() */
    private static long firstTime;
    /** 檔頭中的時間 - currentTimeMillis() */
    private static long lastTime;
    /** 檔頭中的旗標 */
    private static boolean enabled;
    /** 記錄欄位 */
    private static int  status = 0;

    /**
    * 開啟 record store；記錄不足時建立檔頭與存亡資料記錄，否則讀入現有記錄
    */
    public static void initStorage(int n) {
        try {
            Hashtable<String, String> labels = new Hashtable<String, String>();

            try {
                openStore(true);
                // Fewer than two records counts as a fresh store: both records are added in order
                // and, on a new store, get IDs 1 and 2.
                if( store.getNumRecords() < 2) {
                    // 22 bytes hold exactly the fields written below: an int (4), two longs (16),
                    // a boolean (1) and a byte (1).
                    header = new byte[22];
                    store.addRecord(header, 0, header.length);
                    firstTime = lastTime = System.currentTimeMillis();

                    // Closing this stream copies the bytes into header and replaces record 1
                    // through its own handle to the store.
                    DataOutputStream out = RecordOutputStream.create(1, header, 0, "TWN16MJ2BT_jms");
                    try {
                        out.writeInt(0);
                        out.writeLong(firstTime);
                        out.writeLong(lastTime);
                        out.writeBoolean(RecordStorage.enabled);
                        out.writeByte(RecordStorage.status);
                        out.flush();
                    } finally { out.close(); }

                    // A fresh data record is 300 zero bytes.
                    dataLength = 300;
                    data = new byte[dataLength];

                    store.addRecord(data, 0, data.length);
                } else {
                    header = store.getRecord(1);
                    data = store.getRecord(2);

                    dataLength = 300;

                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(header, 0, 22));
                    try {
                        // The leading int is read and discarded to reach the timestamps.
                        in.readInt();
                        firstTime = in.readLong();
                        lastTime = in.readLong();
                        enabled = in.readBoolean();
                        status = in.readUnsignedByte();
                    } finally { in.close(); }
                } // if
            } catch (RecordStoreException rse) {
                // Store errors become IOException, which the outer catch rethrows unchanged, so
                // callers get a checked exception without a throws clause.
                throw new IOException(rse.getMessage());
            } finally {
                // The store is closed even after an error, and store is left null for the next
                // openStore.
                closeStore(false);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    } // initStorage()

    /**
    * 取得寫入存亡資料記錄（記錄 2）的輸出流
    */
    public static DataOutputStream openWriter(int n) {
        // The stream patches the cached data array from offset 0 and writes record 2 when it is
        // closed.
        return RecordOutputStream.create(2, data, 0, "TWN16MJ2BT_jms");
    } // openWriter()

    /**
    * 取得讀取存亡資料的輸入流
    */
    public static DataInputStream openReader(int n) {
        return new DataInputStream(new ByteArrayInputStream(data, 0, dataLength));
    } // openReader()

    public static DataInputStream openResource(String name) {
        // A missing resource yields a stream wrapped around null, which fails on its first read.
        return new DataInputStream((GameEngine.midlet.getClass()).
            getResourceAsStream("/TWN16MJ2BT_res/" + name));
    } // openResource()

    private static byte[] readResource(String n) throws IOException {
        InputStream in = openResource(n);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            int i;
            while((i = in.read()) != -1)
                out.write(i);
            out.flush();
            return out.toByteArray();
        } finally {
            in.close();
            out.close();
        }
    } // readResource()

    /**
     * The table is an unsigned big-endian 16-bit count followed by that many readUTF strings;
     * screen, if given, advances once per string.
     */
    public static String[] readStrings(String name, ProgressScreen screen) {
        try {
            DataInputStream d = openResource(name);
            try {
                int len = d.readUnsignedShort();
                String strings[] = new String[len];
                for (int i = 0; i < len; i++) {
                    strings[i] = d.readUTF();

                    if (screen != null) {
                        screen.advance();
                    }
                }
                return strings;
            } finally {
                d.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
        @param relativeURL 相對URL，無副檔名時補上 .png
    */
    public static Image loadImage(String relativeURL) {
        try {
            // A name with no '.' gets ".png" appended, so "title" becomes "title.png", while "a.b"
            // is used as it stands.
            if(relativeURL.indexOf(".") == -1)
                relativeURL += ".png";

            byte[] png = wrapPng(relativeURL);

            return Image.createImage(png, 0, png.length);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    } // loadImage()

    /**
     * Puts the 8 bytes in head before the resource bytes and the 12 bytes in tail after them, so a
     * 100-byte resource becomes 120 bytes.
     */
    private static byte[] wrapPng(String name) throws IOException {
        byte[] file = readResource(name);
        // PNG header and end/IEND
        byte[] head = {
            (byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10,
        };
        byte[] tail = {
            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 73, (byte) 69, (byte) 78, (byte) 68,
            (byte) 174, (byte) 66, (byte) 96, (byte) 130
        };
        byte[] data = new byte[head.length + file.length + tail.length];

        for(int i = 0; i < head.length; i++)
            data[i] = head[i];

        for(int i = 0; i < file.length; i++)
            data[head.length+i] = file[i];

        for(int i = 0; i < tail.length; i++)
            data[head.length+file.length+i] = tail[i];

        return data;
    } // wrapPng()

    /**
     * 依資源檔中的名稱逐一建立項目，建立失敗的項目留為 null
     */
    public static SoundPlayer[] loadItems(String name, ProgressScreen progress) {
        try {
            String[] itemNames = readStrings(name, progress);
            SoundPlayer[] items = new SoundPlayer[itemNames.length];

            for(int i = 0; i < itemNames.length; i++) {
                // A failing item stays null and skips its advance. progress has already advanced
                // once per name in readStrings, so it advances a second time only for each item
                // created.
                try {
                    items[i] = SoundPlayer.create(itemNames[i]);
                    if (progress != null)
                        progress.advance();
                } catch (Throwable th) {}
            } // for

            return items;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    } // loadItems()

     /**
     * 關閉 record store
     */
    private static void closeStore(boolean directly) {
        try {
            // openStore opens only when store is null, so an open store is closed through the same
            // handle.
            openStore(false);

            // 重複關閉直到拋出例外，確保 record store 完全關閉
            try {
                while(true)
                    store.closeRecordStore();
            } catch(RecordStoreException rse) {
            }
        } catch(RecordStoreException rse) {
        }

        // Clearing the handle makes the next openStore open the store afresh.
        store = null;
    } // closeStore()

     /**
     * 開啟 record store
     */
    private static void openStore(boolean b) throws RecordStoreException {
        // Reuses the cached handle; the flag matters only when a new open is needed, and allows
        // creation when true.
        if(store == null)
            store = RecordStore.openRecordStore("TWN16MJ2BT_jms", b);
    } // openStore()

    /**
     * The unchecked cast lets a checked Throwable pass through methods that declare none. The
     * RuntimeException return type lets callers write throw sneakyThrow(t), although the method
     * itself always throws.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
