/*
 * Keeps a usage header and a 150-byte data block in a record store, and loads bundled resources.
 * open must run first: it creates or reads record 1 (header) and record 2 (data) and caches both
 * in static arrays. recordUsage and isTrialExpired work on the cached header fields, and
 * writeHeader saves them back. openWriter and openReader share the dataRecord array, so written
 * bytes are visible to later readers without reopening. The resource loaders read strings, images
 * and sounds from the /TopGun_res/ folder of the MIDlet jar.
 */
package AltaRen.ui;

import AltaRen.engine.GameEngine;
import AltaRen.engine.SoundPlayer;
import AltaRen.engine.SplashScreen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PersistentStore
{
  private static byte[] headerRecord;
  private static byte[] dataRecord;
  private static RecordStore store;
  private static int dataLength;
  private static long firstUseTime;
  private static long lastUseTime;
  private static boolean registered;
  private static int usageCount;
  
  static
  {
    new Hashtable();
  }
  
  private static void writeHeader()
  {
    try
    {
      // The header is rewritten as a whole: int 4 + long 8 + long 8 + boolean 1 + byte 1 = 22
      // bytes, matching the array size in open.
      DataOutputStream localDataOutputStream = RecordStoreOutputStream.create(1, headerRecord, 0, "TopGun_jms");
      try
      {
        localDataOutputStream.writeInt(0);
        localDataOutputStream.writeLong(firstUseTime);
        localDataOutputStream.writeLong(lastUseTime);
        localDataOutputStream.writeBoolean(registered);
        // Only the low eight bits are stored, and open reads them back unsigned, so the count
        // reloads in the range 0 to 255.
        localDataOutputStream.writeByte(usageCount);
        localDataOutputStream.flush();
      }
      finally
      {
        localDataOutputStream.close();
      }
    }
    catch (IOException localIOException)
    {
      throw sneakyThrow(localIOException);
    }
  }
  
  public static void open(int paramInt)
  {
    DataInputStream localDataInputStream = null;
    new Hashtable();
    try
    {
      try
      {
        // Passing true creates the store if it does not exist yet.
        openStore(true);
        if (store.getNumRecords() < 2)
        {
          // Records are added in order on a fresh store, so the header gets record ID 1 and the
          // data block gets ID 2, the IDs used by writeHeader and openWriter.
          headerRecord = new byte[22];
          store.addRecord(headerRecord, 0, headerRecord.length);
          firstUseTime = lastUseTime = System.currentTimeMillis();
          // The store is still open here, and the stream's close opens and closes it once more.
          writeHeader();
          dataLength = 150;
          dataRecord = new byte[dataLength];
          store.addRecord(dataRecord, 0, dataRecord.length);
        }
        else
        {
          headerRecord = store.getRecord(1);
          dataRecord = store.getRecord(2);
          dataLength = 150;
          
          localDataInputStream = new DataInputStream(new ByteArrayInputStream(headerRecord, 0, 22));
          try
          {
            localDataInputStream.readInt();
            firstUseTime = localDataInputStream.readLong();
            lastUseTime = localDataInputStream.readLong();
            registered = localDataInputStream.readBoolean();
            usageCount = localDataInputStream.readUnsignedByte();
          }
          finally
          {
            localDataInputStream.close();
          }
        }
      }
      catch (RecordStoreException localRecordStoreException2)
      {
        throw new IOException(localRecordStoreException2.getMessage());
      }
      finally
      {
        // Record store opens are counted, so closeStore keeps closing until the store reports it
        // is no longer open.
        closeStore(false);
      }
    }
    catch (IOException localIOException)
    {
      throw sneakyThrow(localIOException);
    }
  }
  
  public static void recordUsage(boolean paramBoolean)
  {
    // Passing true restarts the trial window and the use count from now.
    lastUseTime = System.currentTimeMillis();
    if (paramBoolean)
    {
      firstUseTime = lastUseTime;
      usageCount = 0;
    }
    // Registered copies no longer count uses, but the time stamps are still updated and saved.
    if (!registered) {
      usageCount += 1;
    }
    writeHeader();
  }
  
  // A positive limit is a number of days since first use, otherwise its negation is a number of uses
  public static boolean isTrialExpired(int paramInt)
  {
    if (paramInt > 0)
    {
      long l = System.currentTimeMillis();
      // For a limit of 7 the window is 604,800,000 ms after first use. A clock earlier than the
      // last recorded use also counts as expired.
      if ((l >= lastUseTime) && (l - firstUseTime <= paramInt * 1000L * 60L * 60L * 24L)) {
        return false;
      }
      return true;
    }
	  // For -5, the trial expires once usageCount reaches 5; a limit of 0 always reports expired.
	  if (usageCount >= (-paramInt)) return true;
    return false;
  }
  
  public static DataOutputStream openWriter(int paramInt)
  {
    // The stream's close copies the bytes into dataRecord from offset 0 and saves all 150 bytes as
    // record 2. Bytes past the written length keep their old values, and more than 150 bytes makes
    // the copy throw.
    return RecordStoreOutputStream.create(2, dataRecord, 0, "TopGun_jms");
  }
  
  public static DataInputStream openReader(int paramInt)
  {
    // Reads the cached array, so open must have run; the reader always sees 150 bytes.
    return new DataInputStream(new ByteArrayInputStream(dataRecord, 0, dataLength));
  }
  
  public static DataInputStream openResource(String name)
  {
    return new DataInputStream(GameEngine.midlet
      .getClass().getResourceAsStream("/TopGun_res/" + name));
  }
  
  public static String[] readStringList(String name, SplashScreen splash)
  {
    try
    {
      DataInputStream in = openResource(name);
      try
      {
        // The format is an unsigned short count followed by that many modified-UTF-8 strings. The
        // splash advances once per string.
        int i = in.readUnsignedShort();
        String[] strings = new String[i];
        for (int j = 0; j < i; j++)
        {
          strings[j] = in.readUTF();
          if (splash != null) {
            splash.advance();
          }
        }
        return strings;
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw sneakyThrow(e);
    }
  }
  
  public static Image loadImage(String name)
  {
    if (name.indexOf(".") == -1) {
      // A name without a dot gets ".png", so "ship" loads "/TopGun_res/ship.png".
      name = name + ".png";
    }
    try
    {
      return Image.createImage("/TopGun_res/" + name);
    }
    catch (IOException e)
    {
      throw sneakyThrow(e);
    }
  }
  
  public static SoundPlayer[] loadItems(String name, SplashScreen splash)
  {
    String[] names = readStringList(name, splash);
    SoundPlayer[] sounds = new SoundPlayer[names.length];
    for (int i = 0; i < names.length; i++) {
      try
      {
        // A sound that fails to load leaves a null entry and does not advance the splash. On
        // success the splash advances a second time for that name.
        sounds[i] = SoundPlayer.create(names[i]);
        if (splash != null) {
          splash.advance();
        }
      }
      catch (Throwable t) {}
    }
    return sounds;
  }
  
  // Closes the store until it reports that it is no longer open
  private static void closeStore(boolean paramBoolean)
  {
    try
    {
      openStore(false);
      try
      {
        while (true) {
          store.closeRecordStore();
        }
      }
      catch (RecordStoreException localRecordStoreException1) {}
    }
    catch (RecordStoreException localRecordStoreException2) {}
    store = null;
  }
  
  private static void openStore(boolean paramBoolean)
    throws RecordStoreException
  {
    if (store == null) {
      store = RecordStore.openRecordStore("TopGun_jms", paramBoolean);
    }
  }
  
  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    // The generic cast is erased, so the checked exception passes through undeclared; callers
    // write "throw sneakyThrow(e)" so the compiler treats the path as ending there.
    throw (T)paramThrowable;
  }
}
