package Cytevan.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import Cytevan.engine.GameEngine;
import Cytevan.engine.MidiPlayer;
import Cytevan.engine.TickCounter;

public final class ResourceLoader {
	/** Contents of record 1: the session header. */
	private static byte[] header;
	/** Contents of record 2. */
	private static byte[] data;
	private static RecordStore store = null;
	private static long created;
	private static long lastSaved;
	private static boolean stopped;
	private static int updates;

	static {
		new Hashtable();
	}

    /**
     * Writes the session header to record 1.
     *
     * @throws IOException if an I/O related error has occurred.
     */
    private static void save() {
        try {
            // Header layout is int, long, long, boolean, byte: 4+8+8+1+1 = 22 bytes, exactly
            // filling the 22-byte header.
            DataOutputStream out = RmsStreams.create(1, header, 0, "Defence_jms");
            try {
                out.writeInt(0);
                out.writeLong(created);
                out.writeLong(lastSaved);
                out.writeBoolean(stopped);
                // Only the low 8 bits are kept and load reads them back unsigned, so the count
                // wraps from 255 to 0.
                out.writeByte(updates);
                out.flush();
            }finally {
                out.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

	/**
	 * 從 RMS 載入資料
	 *
	 */
	public static void load(int level) {
		new Hashtable();
		try {
			try {
				openStore(true);
				int count = store.getNumRecords();
				// On a new store the two adds get ids 1 and 2, matching getRecord(1) and
				// getRecord(2) below.
				if (count < 2) {
					header = new byte[22];
					store.addRecord(header, 0, header.length);
					created = lastSaved = System.currentTimeMillis();
					data = new byte[200];
					store.addRecord(data, 0, data.length);
					// save() rewrites record 1 by id and closes the store, so it comes after both
					// adds.
					save();
				} else {
					header = store.getRecord(1);
					data = store.getRecord(2);
					DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(header, 0, 22));
					try {
						// Skips the leading int that save() always writes as 0.
						in.readInt();
						created = in.readLong();
						lastSaved = in.readLong();
						stopped = in.readBoolean();
						updates = in.readUnsignedByte();
					} finally {
						in.close();
					}
				}
			} catch (RecordStoreException e) {
				throw new IOException(e.getMessage());
			} finally {
				// Runs on every path, so each load leaves the store closed.
				closeStore(false);
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	/**
	 * Returns whether the session has not been stopped.
	 */
	public static boolean isActive() {
		return !stopped;
	}

	public static void reset() {
		// Once stopped, update() no longer counts.
		stopped = true;
		updates = 0;
		save();
	}

    /**
     * Stores the current time and, while not stopped, counts one more update.
     */
	public static void update(boolean die) {
		lastSaved = System.currentTimeMillis();
		if(!stopped)updates++;
		save();
	}

	public static DataInputStream openResource(String filename) {
		// Resources are looked up under /Defence_res/ on the MIDlet class's resource path.
		return new DataInputStream(GameEngine.midlet.getClass()
			.getResourceAsStream("/" + "Defence_res/" + filename));
	}

	private static String[] readStrings(String filename, TickCounter pt)
		throws IOException {
		DataInputStream in = openResource(filename);
		String[] strings;
		try {
			// File format: unsigned short count, then that many UTF strings; pt ticks once per
			// string.
			int count = in.readUnsignedShort();
			strings = new String[count];
			for (int i = 0; i < count; i++) {
				strings[i] = in.readUTF();
				if (pt != null) {
					pt.tick();
				}
			}
		} finally {
			in.close();
		}
		return strings;
	}

	/**
	 * @throws IOException if the list in <code>filename</code> could not be read.
	 */
	public static MidiPlayer[] loadPlayers(String filename, TickCounter pt)
		throws IOException {

		String[] names = readStrings(filename, pt);
		MidiPlayer[] players = new MidiPlayer[names.length];

		for (int i = 0; i < names.length; i++) {
			try {
				// Each player opens separately; a failure leaves null at that index, so callers
				// must check elements.
				players[i] = MidiPlayer.open(names[i]);
			} catch (Throwable e) {
				// 不理錯誤
			}
		}

		return players;
	}

    /**
     * Closes the record store.
     */
    private static void closeStore(boolean restricted) {
        try {
            openStore(false);
            // A record store only really closes after one close per open, so closing repeats until
            // it throws.
            try {
                while(true) store.closeRecordStore();
            }catch(RecordStoreException e) {
                ;
            }
        }catch(RecordStoreException e) {
            ;
        }
        store = null;
    }

    /**
     * Opens the record store.
     * @param createIfMissing creates the record store if it does not exist.
     * @throws RecordStoreException if an record store error has occurred.
     */
    private static void openStore(boolean createIfMissing) throws RecordStoreException {
        if(store == null) {
        	store = RecordStore.openRecordStore("Defence_jms", createIfMissing);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape unwrapped; callers write "throw
        // sneakyThrow(e)" so the compiler sees a throw.
        throw (T) thrown;
    }
}
