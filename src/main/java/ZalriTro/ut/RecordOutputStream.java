/*
 * Collects writes in memory, then on close copies them into a caller-supplied record array at a
 * given offset and stores the whole array as one record of a named record store. The caller's
 * array is changed in place, so later reads of it see the new bytes. Nothing reaches the store
 * until close.
 */
package ZalriTro.ut;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * 寫入 Record Store 單一記錄的輸出流。
 * 資料先寫入 ByteArrayOutputStream，close() 時複製到記錄陣列並寫回 record store
 */
public final class RecordOutputStream extends DataOutputStream {
    private ByteArrayOutputStream buffer;

    private int recordId, offset;

    private byte[] recordData;

    private String storeName;

    public static DataOutputStream create(int _recordId, byte[] _recordData, int _offset, String _storeName) {
        return new RecordOutputStream(new ByteArrayOutputStream(), _recordId, _recordData, _offset, _storeName);
    } // create()

    private RecordOutputStream(ByteArrayOutputStream _out, int _recordId, byte[] _recordData, int _offset, String _storeName) {
        super(_out);

        this.buffer = _out;
        this.recordId = _recordId;
        this.recordData = _recordData;
        this.offset = _offset;
        this.storeName = _storeName;
    } // constructor

    /**
     * 將整包資料置入 recordData 並寫回 record store
     */
    public final void close() throws IOException {
        RecordStore recStore = null;

        try {
            buffer.flush();
            // The offset plus the number of bytes written must fit inside recordData, or the copy
            // throws IndexOutOfBoundsException, which is not caught here.
            byte[] bytes = buffer.toByteArray();

            // 將變更設定到 recordData Array
            System.arraycopy(bytes, 0, recordData, offset, bytes.length);

            // 將此陣列記錄寫入 record store
            recStore = RecordStore.openRecordStore(storeName, false);
            // The whole array replaces the record, not only the written span; the store must
            // already exist, since it is opened with creation disabled.
            recStore.setRecord(recordId, recordData, 0, recordData.length);
        } catch (RecordStoreFullException rsfe) {
            // Storage-full and other store errors surface as IOException, the only checked
            // exception close may throw.
            throw new IOException("儲存空間已滿");
        } catch (RecordStoreException rse) {
            throw new IOException(rse.getMessage());
        } finally {
            if (recStore != null)
                try { recStore.closeRecordStore(); }
                catch (RecordStoreException rse) { }
        } // try-finally
    } // close()
} // class RecordOutputStream
