/*
 * Runs on its own thread and tries each discovered service of the shared BluetoothClient in order,
 * opening an L2CAP connection until one succeeds. Progress goes back through the client's record,
 * state and inquiryDone fields.
 */
package ZalriTro;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;

/** 連結到服務端（攜帶該遊戲Jar遊戲程式的其他手機） */
final class ServiceConnectThread extends Thread {

	private final BluetoothClient bluetoothClient;

	ServiceConnectThread(BluetoothClient bluetoothClient2) {
		bluetoothClient = bluetoothClient2;
	}

	// 依序嘗試每個服務，直到有一個連線成功為止
	public final void run() {

		bluetoothClient.record = null;
		for (int c = 0; c < bluetoothClient.services.size(); ++c) {
			if (bluetoothClient.cancelled) {
				return;
			}
			bluetoothClient.record = (ServiceRecord) bluetoothClient.services.elementAt(c);
			BluetoothClient.log(bluetoothClient, "讀取第" + c + "個服務");

			String url = bluetoothClient.record.getConnectionURL(0, false);
			// The URL comes from the JSR-82 service record, with no authentication or encryption
			// and no master role, plus the configured parameters.
			url = url + GameConfig.connectionParams;
			BluetoothClient.log(bluetoothClient, "服務位置:" + url);
			try {
				bluetoothClient.onConnection((L2CAPConnection) Connector.open(url));
				// Success sets state 9, and a SecurityException sets 12; both stop the search
				// without trying the remaining services.
				bluetoothClient.state = 9;
				break;
			} catch (IOException ex) {
				// 若連線無法成功。則顯示錯誤訊息，然後繼續去存取下一個服務
				BluetoothClient.log(bluetoothClient, "(L2CAPConnection) Connector.open(url) IOException:" + ex.toString());
			} catch (SecurityException ex) {
				bluetoothClient.state = 12;
				break;
			}
		}
		// Set whether or not a connection was made, but not when the loop returns early on
		// cancellation.
		bluetoothClient.inquiryDone = true;
		BluetoothClient.log(bluetoothClient, "訪問遠端服務完畢");
	}

}
