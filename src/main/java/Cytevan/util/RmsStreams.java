/*
 * Buffers DataOutputStream writes in memory until close. close copies them into a caller-supplied
 * record array at an offset and overwrites an existing record in a named RMS store, opening and
 * closing the store inside that call. The store is opened without creating it, so both the store
 * and the record must already exist.
 */
package Cytevan.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RmsStreams extends DataOutputStream {
	private ByteArrayOutputStream buffer;
	private int recordId;
	private byte[] record;
	private int offset;
	private String storeName;

	public static DataOutputStream create(int recordId,
			byte[] recordBuffer,
			int recordOffset, String storeName) {
		return new RmsStreams(new ByteArrayOutputStream(), recordId,
				recordBuffer, recordOffset, storeName);
	}

	/**
	 * Copies the written bytes into the record buffer at the given offset and
	 * stores the whole buffer as the record in the record store, which is
	 * closed again afterwards.
	 */
	public final void close() throws IOException {
		RecordStore store = null;
		try {
			buffer.flush();
			byte[] temp = buffer.toByteArray();
			// Writes into the caller's array in place; output longer than the space after offset
			// throws ArrayIndexOutOfBoundsException.
			System.arraycopy(temp, 0, record, offset, temp.length);
			store = RecordStore.openRecordStore(storeName, false);
			store.setRecord(recordId, record, 0, record.length);
		} catch (RecordStoreFullException e) {
			// Caught before the general case because it is a subclass of RecordStoreException.
			throw new IOException("儲存空間已滿");
		} catch (RecordStoreException e) {
			throw new IOException(e.getMessage());
		} finally {
			// Closes the store even when setRecord fails.
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	private RmsStreams(ByteArrayOutputStream buffer, int recordId,
			byte[] record, int offset, String storeName) {
		// Makes every write land in the memory buffer.
		super(buffer);
		this.buffer = buffer;
		this.recordId = recordId;
		this.record = record;
		this.offset = offset;
		this.storeName = storeName;
	}
}
