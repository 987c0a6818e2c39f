/*
 * Keeps save state in the record store StarBig2_jms. Record 1 is a 22-byte header holding a zero
 * int, the first-start and last-seen times, the unlock flag and the launch count, and record 2
 * holds 200 bytes of game data. load must run first: it creates both records on first use or reads
 * them back, and the header is rewritten through RecordStoreOutputStream. Other methods read
 * bundled resources, rebuild PNG images and load lists of strings and players. Checked
 * IOExceptions are rethrown unchecked.
 */
package SelnoTix.util;

import SelnoTix.engine.MusicPlayer;
import SelnoTix.engine.ProgressBar;
import SelnoTix.engine.ScreenManager;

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
 * 
 * 儲存資料的靜態類別
 *
 */
public final class SaveData {

	/**
	 * Backing array for record 1; saveHeader writes into it from offset 0 and stores the whole
	 * array.
	 */
	private static byte[] headerBytes;
	private static byte[] dataBytes;
	private static RecordStore recordStore = null;
	/**
	 * Readable length of dataBytes, set to 200 in both branches of load.
	 */
	private static int dataSize;
	private static long firstStartTime;
	private static long lastSeenTime;
	
	/** 表示遊戲是否解鎖。拿來判斷遊戲是否試用版 */
	private static boolean unlocked;
	/**
	 * Saved as one byte, so a count of 256 is stored and read back as 0.
	 */
	private static int launchCount;

	static {
		new Hashtable();
	}

	/**
	 * Needs load to have set headerBytes, because the stream copies into that array before setting
	 * record 1.
	 */
	private static void saveHeader() {
		try {
			DataOutputStream dos = RecordStoreOutputStream.open(1, headerBytes, 0, "StarBig2_jms");
			try {
				dos.writeInt(0);
				dos.writeLong(firstStartTime);
				dos.writeLong(lastSeenTime);
				dos.writeBoolean(unlocked);
				dos.writeByte(launchCount);
				dos.flush();
			} finally {
				dos.close();
			}
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * Loads the content of the record store into the arrays.
	 * @param i int
	 * @throws IOException
	 */
	public static void load(int i) {
		try {
			new Hashtable();
			try {
				openStore(true);
				// Fewer than two records counts as a new store; adding both records gives ids 1
				// and 2 in a fresh store, which the reads below rely on.
				if (recordStore.getNumRecords() < 2) {
					headerBytes = new byte[22];
					recordStore.addRecord(headerBytes, 0, headerBytes.length);
					firstStartTime = lastSeenTime = System.currentTimeMillis();
					// The header record must exist first, since saveHeader calls setRecord on id
					// 1.
					saveHeader();
					dataSize = 200;
					dataBytes = new byte[200];
					recordStore.addRecord(dataBytes, 0, dataBytes.length);
				} else {
					headerBytes = recordStore.getRecord(1);
					dataBytes = recordStore.getRecord(2);
					dataSize = 200;
					// Only the first 22 bytes are parsed, in the order saveHeader writes them.
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(headerBytes, 0, 22));
					try {
						// leading int, always written as 0
						input.readInt();
						firstStartTime = input.readLong();
						lastSeenTime = input.readLong();
						unlocked = input.readBoolean();
						launchCount = input.readUnsignedByte();
					} finally {
						input.close();
					}
				}
			} catch (RecordStoreException e) {
				throw new IOException(e.getMessage());
			} finally {
				closeStore(false);
			}
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}
	
	public static boolean isUnlocked() {
		return unlocked;
	}
	
	public static void unlock() {
		unlocked = true;
		launchCount = 0;
		saveHeader();
	}
	
	/**
	 * Updates initial access time (if necessary), access time, and launch count.
	 * @param param1 boolean
	 */
	public static void recordLaunch(boolean param1) {
		lastSeenTime = System.currentTimeMillis();
		if (param1) {
			// A true argument restarts the trial clock and the launch count.
			firstStartTime = lastSeenTime;
			launchCount = 0;
		}
		if (!unlocked) {
			// Only locked copies count launches.
			launchCount++;
		}
		saveHeader();
	}
	
	public static boolean isTrialExpired(int param1) {
		if (param1 > 0) {
			long nowMillis;
			// A positive argument is a day limit: the trial expires if the clock is earlier than
			// the last launch or more than that many days have passed since first start; 7 allows
			// 604,800,000 ms.
			if ((nowMillis = System.currentTimeMillis()) < lastSeenTime || nowMillis - firstStartTime > (long) param1 * 1000L * 60L * 60L * 24L) {
				return true;
			}
		} else if (launchCount >= -param1) {
			return true;
		}
		return false;
	}
	
	public static DataOutputStream openWriteStream(int i) {
		return RecordStoreOutputStream.open(2, dataBytes, 0, "StarBig2_jms");
	}
	
	public static DataInputStream openReadStream(int i) {
		// Reads the in-memory copy set by load, not the store itself.
		return new DataInputStream(new ByteArrayInputStream(dataBytes, 0, dataSize));
	}
	
	public static DataInputStream openResource(String s) {
		return new DataInputStream(ScreenManager.midlet.getClass().getResourceAsStream("/StarBig2_res/" + s));
	}
	
	private static byte[] readResourceBytes(String s) {
		try {
			InputStream in = openResource(s);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				int i;
				// Copies one byte at a time until end of stream.
				while ((i = in.read()) != -1) {
					out.write(i);
				}
				out.flush();
				return out.toByteArray();
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}
	
	public static String[] readStringList(String s, ProgressBar p) {
		try {
			String[] sList;
			DataInputStream in = openResource(s);
			try {
				int i;
				// Format: an unsigned 16-bit count, then that many modified UTF-8 strings;
				// progress advances once per string.
				sList = new String[i = in.readUnsignedShort()];
				for (int j = 0; j < i; ++j) {
					sList[j] = in.readUTF();
					if (p != null) {
						p.advance();
					}
				}
			} finally {
				in.close();
			}
			return sList;
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}
	
	public static Image loadImage(String s) {
		// Names without a dot get .png appended.
		if (s.indexOf(".") == -1) {
			s = s + ".png";
		}
		byte[] imageData = wrapPngData(s);
		return Image.createImage(imageData, 0, imageData.length);
	}
	
	/** Surrounds the stored chunk data with the PNG signature and IEND chunk. */
	private static byte[] wrapPngData(String s) {
		byte[] data = readResourceBytes(s);
		byte[] pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
		byte[] pngFooter = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
		// Result length is 8 plus the data length plus 12; 100 bytes of chunk data give 120.
		byte[] result = new byte[pngHeader.length + data.length + pngFooter.length];
		for (int i = 0; i < pngHeader.length; ++i) {
			result[i] = pngHeader[i];
		}
		for (int i = 0; i < data.length; ++i) {
			result[pngHeader.length+i] = data[i];
		}
		for (int i = 0; i < pngFooter.length; ++i) {
			result[pngHeader.length+data.length+i] = pngFooter[i];
		}
		return result;
	}
	
	public static MusicPlayer[] loadImageSet(String s, ProgressBar p) {
		String[] stringList;
		// Progress advances once per name while reading and again for each player that loads; a
		// failed load leaves a null entry.
		MusicPlayer[] playerList = new MusicPlayer[(stringList = readStringList(s, p)).length];
		for (int i = 0; i < stringList.length; ++i) {
			try {
				MusicPlayer player = MusicPlayer.load(stringList[i]);
				playerList[i] = player;
				if (p != null) {
					p.advance();
				}
			} catch (Throwable e) {
				
			}
		}
		return playerList;
	}

	private static void closeStore(final boolean b) {
		try {
			// openStore(false) reuses the held instance; if none is held and the store is missing,
			// the exception skips to clearing the reference.
			SaveData.openStore(false);
			try {
				// Each open must be matched by a close, so this closes until closeRecordStore
				// throws, releasing every open held on the store.
				while (true) {
					SaveData.recordStore.closeRecordStore();
				}
			} catch (RecordStoreException ex) {
			}
		} catch (RecordStoreException ex2) {
		}
		SaveData.recordStore = null;
	}
	
	/**
	 * 
	 * @param force whether to create the record store if it does not exist
	 */	
	private static void openStore(final boolean force) throws RecordStoreException {
		// Caches one instance, which closeStore clears.
		if (recordStore == null) {
			recordStore = RecordStore.openRecordStore("StarBig2_jms", force);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
