/*
 * Buffers everything written through this DataOutputStream in memory and, on close, copies those
 * bytes into a caller-owned array at a given offset, then stores that whole array as one record of
 * a named record store. Instances come only from openWriter. Nothing reaches the store before
 * close runs, and the caller's array is changed in place by the copy.
 */
package Prinoto.ut;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 寫入記錄檔的 DataOutputStream: 寫入的資料在 close 時才存入記錄
 */
public final class RecordStreams extends DataOutputStream {

    /**
     * The same ByteArrayOutputStream the superclass writes into, kept so close can read back the
     * written bytes.
     */
    private ByteArrayOutputStream buffer;
    private int recordId;
    private byte[] data;
    private int offset;
    private String storeName;

    /** Copies the written bytes into data at offset and stores the whole array as the record. */
    public final void close() throws IOException {
        RecordStore store = null;
        try {
            byte[] written = buffer.toByteArray();
            // The written bytes must fit inside data after offset: writing 22 bytes at offset 0
            // into a 22-byte array fills it exactly, and one byte more makes arraycopy throw
            // before the store is touched.
            System.arraycopy(written, 0, data, offset, written.length);
            // The store is opened with create false, so both it and recordId must already exist;
            // an RMS failure comes out as an IOException.
            store = RecordStore.openRecordStore(storeName, false);
            store.setRecord(recordId, data, 0, data.length);
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    public static DataOutputStream openWriter(int recordId, byte[] data, int offset, String storeName) {
        return new RecordStreams(new ByteArrayOutputStream(), recordId, data, offset, storeName);
    }

    private RecordStreams(ByteArrayOutputStream buffer, int recordId, byte[] data, int offset, String storeName) {
        super(buffer);
        this.buffer = buffer;
        this.recordId = recordId;
        this.data = data;
        this.offset = offset;
        this.storeName = storeName;
    }
}
