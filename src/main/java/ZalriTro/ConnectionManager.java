/*
 * Holds Bluetooth L2CAP connections in a table keyed by connection id and sends to or receives
 * from all of them in table order. A ConnectionNotFoundException or IOException on one connection
 * during a send or receive closes every connection and empties the table. log discards its
 * messages.
 */
package ZalriTro;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.io.ConnectionNotFoundException;

import ZalriTro.App.GameEngine;

public class ConnectionManager {

	/**
	 * Values must be L2CAPConnection objects, because the send and receive paths cast them without
	 * checking.
	 */
	private Hashtable connections;
	private String deviceName;
	private String lastTimestamp;
	private int maxConnections;

	public ConnectionManager(int maxConnections) {
		this.connections = null; // null 表示還沒初始化過
		this.deviceName = null;
		this.connections = new Hashtable();
		this.maxConnections = maxConnections;
	}

	public final void addConnection(String xui, Object l2) {
		String msg = "addConnection, ConnID=" + xui + " conn=" + l2;
		log(msg);
		this.connections.put(xui, l2);
	}

	private Enumeration getConnections2() {
		log("getConnections()");
		return this.connections.elements();
	}

	public final void clearConnections() {
		log("clearConnection()");
		this.connections.clear();
	}

	public final String getDeviceName() {
		return this.deviceName;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Stores and returns the current time in milliseconds as a decimal string.
	 */
	public final String nextTimestamp() {
		this.lastTimestamp = ("" + System.currentTimeMillis());
		return lastTimestamp;
	}

	/**
	 * Close failures are ignored, so the table is always cleared afterwards.
	 */
	public final void closeAllConnections() {
		if ((this.connections == null) || (this.connections.size() == 0)) {
			return;
		}
		Enumeration connList = getConnections2();
		while (connList.hasMoreElements()) {
			L2CAPConnection c = null;
			try {
				c = (L2CAPConnection) connList.nextElement();
				c.close();
			} catch (Exception e) {
			}
		}
		clearConnections();
	}

	public final byte[][] receiveAllPackets() {
		// Sized to the current connection count; slots stay null where nothing arrived.
		byte[][] packet = new byte[connections.size()][];
		int po = 0;
		Enumeration pp = getConnections2();
		while (pp.hasMoreElements()) {
			L2CAPConnection conn = (L2CAPConnection) pp.nextElement();
			packet[(po++)] = receivePacket(conn);
		}
		return packet;
	}

	/**
	 * Checks ready() up to three times, with 100 ms sleeps between checks, then once more. Only
	 * after that does it receive into an MTU-sized buffer. The data is trimmed to the received
	 * length by a round trip through the default String encoding. Returns null when nothing was
	 * received.
	 */
	private byte[] receivePacket(L2CAPConnection conn) {
		log("getGamePacket begin");
		byte[] buf = null;
		int len = 0;
		boolean ok = true;
		try {
			int count = 0;
			while (!conn.ready()) {
				count++;
				if (count >= 3) {
					break;
				}
				GameEngine.sleep(100L);
			}
			if (conn.ready()) {
				buf = new byte[conn.getReceiveMTU()];
				len = conn.receive(buf);
				log("getGamePacket receive size=" + len);
				buf = new String(buf, 0, len).getBytes();
				log("getGamePacket buf=" + new String(buf));
			}

		} catch (ConnectionNotFoundException e) {

			ok = false;
			log("ConnectionNotFoundException = " + e.toString());

		} catch (IOException e) {

			ok = false;
			log("IOException = " + e.toString());

		} finally {

			if (!ok) {
				closeAllConnections();
			}
		}
		log("getGamePacket end");
		return len != 0 ? buf : null;
	}

	/**
	 * Stops at the first failed send and returns false. With no connections it also returns false,
	 * so true means at least one send and all of them succeeded.
	 */
	public final boolean sendPacketToAll(byte[] data) {
		boolean success = false;
		int index = 0;
		Enumeration pp = getConnections2();
		while (pp.hasMoreElements()) {
			L2CAPConnection c = (L2CAPConnection) pp.nextElement();
			if (!sendPacket(c, data)) {
				log("sendGamePacket() fail=" + index);
				return false;
			} else {
				success = true;
			}
			index++;
		}
		return success;
	}

	private boolean sendPacket(L2CAPConnection conn, byte[] data) {

		log("sendGamePacket() data=" + new String(data));
		if (conn == null) {

			log("sendGamePacket() conn is null");
			// A null connection fails without closing the others.
			return false;

		} else {
			boolean ok = false;

			try {
				conn.send(data);
				ok = true;
			} catch (ConnectionNotFoundException e) {
				closeAllConnections();
				ok = false;
			} catch (IOException e) {
				closeAllConnections();
				ok = false;
			} finally {

				if (!ok) {

					closeAllConnections();
				}

			}
			return ok;
		}
	}

	// Debug output is discarded.
	private void log(String message) {
	}

	public ConnectionManager() {
	}

	/**
	 * Throws a RuntimeException whose message includes the given text when the condition is false.
	 */
	public static void assertTrue(boolean condition, String message) {
		if (!condition) {
			String msg = "[Assertion Error]: host=" + "N/A" + ": condition is not true";
			if (message != null) {
				msg = msg + ": " + message;
			}
			throw new RuntimeException(msg);
		}
	}
}
