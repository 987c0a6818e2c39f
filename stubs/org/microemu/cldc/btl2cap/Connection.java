// Bridge for ZalriTro's Bluetooth: MicroEmulator's Connector opens a "btl2cap:" URL through a class
// org.microemu.cldc.btl2cap.Connection; this one hands the open on to BlueCove (JSR-82). It goes on
// the emulator's class path (suite-stubs.jar), with bluecove.jar after MicroEmulator's jars.
package org.microemu.cldc.btl2cap;

public class Connection implements org.microemu.microedition.io.ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws java.io.IOException {
        return com.intel.bluetooth.MicroeditionConnector.open(name, mode, timeouts);
    }
}
