package BeltaBex.ut;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * 
 * 這是一個透過 RecordStore 來回存資料的 DataOutputStream 類別
 *
 */

public final class RecordOutputStream extends DataOutputStream {
	
	private ByteArrayOutputStream buffer;
	private int recordId;
	private byte[] data;
	private int offset;
	private String storeName;
	
	/**
	 * Nothing reaches the record store until close, when the whole data array is written as one
	 * record.
	 */
	public final void close() throws IOException {
		RecordStore recordStore = null;
		try {
			this.buffer.flush();
			byte[] dataBytes;
			// The written bytes must fit in data after offset, or arraycopy throws; the 22-byte
			// header fills its array exactly.
			System.arraycopy(dataBytes = this.buffer.toByteArray(), 0, this.data, this.offset, dataBytes.length);
			(recordStore = RecordStore.openRecordStore(this.storeName, false)).setRecord(this.recordId, this.data, 0, this.data.length);
		} catch (RecordStoreFullException ex) {
			throw new IOException("儲存空間已滿");
		} catch (RecordStoreException ex2) {
			throw new IOException(ex2.getMessage());
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException ex3) {
				}
			}
		}
	}
	
	/**
	 * 
	 * @param i int - the identifier for the record to alter
	 * @param a byte - the record's whole content
	 * @param i2 int - offset within that content where the written bytes are copied
	 * @param s String - name of the record store to write to
	 * @return a stream that writes the record when it is closed
	 */
	public static DataOutputStream open(int i, byte[] a, int i2, String s) {
		return new RecordOutputStream(new ByteArrayOutputStream(), i, a, i2, s);
	}
	
	private RecordOutputStream(final ByteArrayOutputStream buffer, final int recordId, final byte[] data, final int offset, final String storeName) {
		super(buffer);
		this.buffer = buffer;
		this.recordId = recordId;
		// The caller's array is kept rather than copied, so close changes it in place.
		this.data = data;
		this.offset = offset;
		this.storeName = storeName;
	}
}
