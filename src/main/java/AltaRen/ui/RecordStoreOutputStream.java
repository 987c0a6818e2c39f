/*
 * Buffers DataOutputStream writes in memory and saves them when the stream is closed. On close,
 * the written bytes are copied into the caller's array at the given offset, and that whole array
 * is written as the given record of the named store. The store must already exist, because it is
 * opened without creating it. The caller's array is changed in place, which lets PersistentStore
 * see the new bytes in its cached copy.
 */
package AltaRen.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStoreOutputStream
  extends DataOutputStream
{
  private ByteArrayOutputStream buffer;
  private int recordId;
  private byte[] recordData;
  private int offset;
  private String storeName;
  
  public static DataOutputStream create(int id, byte[] data, int start, String name)
  {
    return new RecordStoreOutputStream(
      new ByteArrayOutputStream(), id, data, start, name);
  }
  
  // Copies the written bytes into the record buffer and stores it in the record store
  public final void close()
    throws IOException
  {
    RecordStore store = null;
    try
    {
      buffer.flush();
      byte[] written = buffer.toByteArray();
      // Throws IndexOutOfBoundsException if offset plus the written length runs past the end of
      // the record array.
      System.arraycopy(written, 0, recordData, offset, written.length);
      
      store = RecordStore.openRecordStore(storeName, false);
      // The whole array is written, not just the new bytes, so the record keeps its full length.
      store.setRecord(recordId, recordData, 0, recordData.length);
    }
    catch (RecordStoreFullException e)
    {
      // A full store becomes an IOException with its own message; other store errors keep theirs.
      throw new IOException("儲存空間已滿");
    }
    catch (RecordStoreException e)
    {
      throw new IOException(e.getMessage());
    }
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (RecordStoreException ignored) {}
      }
    }
  }
  
  private RecordStoreOutputStream(ByteArrayOutputStream out, int id, byte[] data, int start, String name)
  {
    super(out);
    
    buffer = out;
    recordId = id;
    recordData = data;
    offset = start;
    storeName = name;
  }
}
