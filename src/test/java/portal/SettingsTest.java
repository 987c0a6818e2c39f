/*
 * One test follows the record store "jms" across two starts. After the first start there are two
 * records, a 22-byte header and a 150-byte settings record of zero bytes, and GameScreen reports
 * no loaded config. The test then writes the settings record in the layout that DataOutputStream
 * produces and restarts the MIDlet. GameScreen's fields must now hold the written values, and the
 * header must still equal the copy taken before the restart.
 */
package portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import emu.Emu;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The settings record (store "jms", record 2) is made on the first start and read at each start. */
public class SettingsTest {

    @Test
    public void theSettingsRecordIsReadAtStart() throws Exception {
        Portal.toCarousel(false);
        byte[][] records = Emu.records("jms");
        assertEquals(2, records.length);
        assertEquals(22, records[0].length);
        assertArrayEquals(new byte[150], records[1]);
        assertEquals(false, Emu.get("GameScreen", "configLoaded"));
        assertEquals("", Emu.get("GameScreen", "playerName"));

        // settings saved as the portal writes them: flag, name, saved-game flag, token, alias
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each writeUTF adds a 2-byte length before its bytes, so the layout is 1 + (2+6) + 1 +
        // (2+5) + (2+5) = 24 bytes. copyOf then pads it with zeros to the record's 150 bytes.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(true);
        out.writeUTF("player");
        out.writeBoolean(true);
        out.writeUTF("token");
        out.writeUTF("alias");
        byte[] data = java.util.Arrays.copyOf(bytes.toByteArray(), 150);
        write(data);

        // true restarts the MIDlet, so the settings record is read again at start.
        Portal.toCarousel(true);
        assertEquals(true, Emu.get("GameScreen", "configLoaded"));
        assertEquals("player", Emu.get("GameScreen", "playerName"));
        assertEquals(true, Emu.get("GameScreen", "hasSavedGame"));
        assertEquals("token", Emu.get("GameScreen", "token"));
        assertEquals("alias", Emu.get("GameScreen", "alias"));
        assertArrayEquals("the header is kept", records[0], Emu.records("jms")[0]);
    }

    private static void write(byte[] data) throws Exception {
        // false means the store is not created; it must already exist from the first start.
        // setRecord replaces record 2 in place, and finally closes the store even if the write
        // fails.
        RecordStore rs = RecordStore.openRecordStore("jms", false);
        try {
            rs.setRecord(2, data, 0, data.length);
        } finally {
            rs.closeRecordStore();
        }
    }
}
