package AltaRen.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Buffers writes in memory. Nothing reaches the record store until close(), which replaces record
 * recordId of the named store with the whole recordData array.
 */
public final class RecordStoreOutputStream
  extends DataOutputStream
{
  private ByteArrayOutputStream buffer;
  private int recordId;
  private byte[] recordData;
  private int offset;
  private String storeName;
  
  public static DataOutputStream create(int paramInt1, byte[] paramArrayOfByte, int paramInt2, String paramString)
  {
    return new RecordStoreOutputStream(
      new ByteArrayOutputStream(), paramInt1, paramArrayOfByte, paramInt2, paramString);
  }
  
  // Copies the written bytes into the record buffer and stores it in the record store
  public final void close()
    throws IOException
  {
    RecordStore localRecordStore = null;
    try
    {
      buffer.flush();
      byte[] arrayOfByte = buffer.toByteArray();
      // More bytes than fit after offset make arraycopy throw. The record keeps recordData's
      // length however little was written.
      System.arraycopy(arrayOfByte, 0, recordData, offset, arrayOfByte.length);
      
      // false means the store must already exist, so close() never creates it.
      localRecordStore = RecordStore.openRecordStore(storeName, false);
      localRecordStore.setRecord(recordId, recordData, 0, recordData.length);
    }
    catch (RecordStoreFullException localRecordStoreFullException)
    {
      throw new IOException("儲存空間已滿");
    }
    catch (RecordStoreException localRecordStoreException)
    {
      throw new IOException(localRecordStoreException.getMessage());
    }
    finally
    {
      if (localRecordStore != null) {
        try
        {
          localRecordStore.closeRecordStore();
        }
        catch (RecordStoreException localRecordStoreException2) {}
      }
    }
  }
  
  private RecordStoreOutputStream(ByteArrayOutputStream paramByteArrayOutputStream, int paramInt1, byte[] paramArrayOfByte, int paramInt2, String paramString)
  {
    super(paramByteArrayOutputStream);
    
    buffer = paramByteArrayOutputStream;
    recordId = paramInt1;
    // The caller's array is kept, not copied, so close() leaves the written bytes in it even when
    // the store write fails.
    recordData = paramArrayOfByte;
    offset = paramInt2;
    storeName = paramString;
  }
}
