/*
 * Buffers DataOutputStream writes in memory. On close, it copies them into a caller-supplied array
 * at an offset and stores that whole array as one record of a named record store. Nothing reaches
 * the store unless close is called.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * RecordOutputStream は出力ストリームを扱います。
 */
public final class RecordOutputStream extends DataOutputStream {

   private int recordId;
   private byte[] data;
   private int offset;
   private String storeName;
   private ByteArrayOutputStream buffer;

   /**
    * 出力ストリーム生成
    */
   public static DataOutputStream create( final int recordId, final byte[] data, final int offset, final String storeName) {
      return new RecordOutputStream(new ByteArrayOutputStream(), recordId, data, offset, storeName);
   }

   /**
    * ストリームを閉じます。
    * <p/>
    * 書き込んだ内容をデータにコピーし、RS のレコードを更新します。
    */
   public final void close() {
      // close declares no exceptions, so every failure is rethrown unchecked through sneakyThrow.
      try {
         RecordStore recordStore = null;
         try {
            buffer.flush();
            // data copy
            final byte[] result = buffer.toByteArray();
            // The buffered bytes must fit in data from offset onward, or arraycopy throws. Bytes
            // outside the written range keep their earlier values.
            System.arraycopy( result, 0, data,  offset, result.length);
            // The store is opened without creating it, so the store and record recordId must
            // already exist.
            recordStore = RecordStore.openRecordStore(storeName, false);
            recordStore.setRecord(recordId, data, 0, data.length);
         } catch (RecordStoreFullException e) {
            // This catch must precede the general RecordStoreException clause, since the
            // full-store exception extends it.
            throw new IOException("\u5132\u5b58\u7a7a\u9593\u5df2\u6eff");
         } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
         } finally {
            if (null != recordStore) {
               try {
                  recordStore.closeRecordStore();
               } catch (RecordStoreException e2) {
                  // ignored
               }
            }
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   private RecordOutputStream(
      final ByteArrayOutputStream out, final int recordId, final byte[] data,
      final int offset, final String storeName) {
      super(out);
      buffer = out;
      this.recordId = recordId;
      this.data = data;
      this.offset = offset;
      this.storeName = storeName;
   }

   // 検査例外をそのまま呼び出し元へ投げ直す
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      // The erased, unchecked cast lets the original throwable propagate unchanged. The return
      // type only lets callers write throw sneakyThrow(t).
      throw (T) t;
   }
}
