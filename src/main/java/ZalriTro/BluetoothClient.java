/*
 * Finds nearby devices of one device class through javax.bluetooth, searches each one for a
 * service whose name equals GameConfig.serverName, and starts ServiceConnectThread when matches
 * are found. startSearch resets the shared vectors and flags, then runs run on a new thread. The
 * DiscoveryListener callbacks fill devices and services and set inquiryDone, which run polls every
 * 200 ms to move from one asynchronous phase to the next. Progress is published through state, and
 * cancel may be called from another thread to stop the current inquiry or search and release every
 * wait.
 */
package ZalriTro;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothClient implements Runnable, DiscoveryListener {
	/*設置搜尋裝置和服務屬性*/
    private static final UUID serviceUuid = new UUID(GameConfig.serviceUuidHex, false); 		//設置搜尋服務
    /**
     * Only attribute 0x0100 is requested; servicesDiscovered reads it back as a string and
     * compares it with the server name.
     */
    private static final int[] searchAttrs = {0x0100};
    private DiscoveryAgent agent; 			//用于搜索執行的類
    Vector services; 			//用于儲存搜尋到的服務的vector
    private Vector devices; 			//用于儲存搜尋到的設備的vector
    private UUID[] serviceUuids; 		//存放要搜尋的服務id的數組
    private int transId; 			//存放搜尋結果IDs
    /**
     * volatile because the listener callbacks and cancel write it from other threads while run
     * busy-waits on it.
     */
    volatile boolean inquiryDone; 	//一次操作是否已經完成的標誌

    private ConnectionManager connHelper = new ConnectionManager(2);
//用于區分操作結果的標誌
    int state;
    private volatile boolean finished; 	//客戶端線程是否結束的標誌
    boolean cancelled; 			//客戶端線程是否被取消的標誌
    public ServiceRecord record;
    /**
     *查詢藍牙設備執行緒開始 
     */
    public final void startSearch() {
        // Fresh vectors on each search keep results from an earlier run from being reused;
        // clearConnections empties connHelper before new connections are added.
        services = new Vector();
        devices = new Vector();
        inquiryDone = false;
        finished = false;
        cancelled = false;
        state = 0;
        connHelper.clearConnections();
        
        // The search blocks in polling loops, so it runs on its own thread and startSearch returns
        // at once; callers poll isFinished and getState.
        Thread client = new Thread(this);
        client.start();
    }

    /**
     * 搜尋藍牙設備線程的任務
     */
    public final synchronized void run() {
        String text = "藍牙初始化...";
        log(this, text);
        LocalDevice localDevice;
        //初始化藍牙設備
        try {
            localDevice = LocalDevice.getLocalDevice();
            connHelper.setDeviceName(localDevice.getFriendlyName());
            text = "藍牙初始化...:localDevice OK, name=" + connHelper.getDeviceName();
            log(this, text);
            agent = localDevice.getDiscoveryAgent();
            text = "藍牙初始化...:discoveryAgent OK";
            log(this, text);
            state = 1;
        } catch (Exception ex) {
            log(this, "init exception" + ex.toString());
            state = 2;
        }

        // A cancel that arrives during initialization skips discovery and goes straight to
        // finished.
        if (state == 1 && !cancelled) {
            text = "初始化成功，等待連接";
            log(this, text);
            //開始查詢藍牙設備
            inquiryDone = false;
            serviceUuids = new UUID[]{serviceUuid};
            state = 3;
            try {
                // If startInquiry throws, inquiryDone is set so the wait below ends at once;
                // devices stays empty and state ends at 5.
                agent.startInquiry(10390323, this);
                text = "裝置搜尋...:startInquiry() Begin";
                log(this, text);            
            } catch (BluetoothStateException ex) {
                log(this, "startInquiry exception" + ex.toString());
                inquiryDone = true;
            }
            //等待查詢設備完成
            while (!inquiryDone) {
                ZalriTro.App.GameEngine.sleep(200);
            }
            // After a cancel, state keeps 13 instead of moving to 4.
            if (!cancelled) {
                state = 4;
            }
            text = "設備搜索完畢,共找到" + devices.size() + "個設備:";

            //查找服務
            if (devices.size() > 0 && !cancelled) {
                text = "開始搜索服務";
                log(this, text);
                state = 7;
                log(this, "device size = " + devices.size());
                Thread t;
                int i = 0;
                
                // Devices are tried in discovery order, one service search at a time, until a
                // connect attempt leaves state at 9.
                while (i < devices.size()) {
                    if (cancelled) {
                        // This exit sets finished but skips the final log.
                        finished = true;
                        return;
                    }
                    inquiryDone = false;
                    RemoteDevice device = (RemoteDevice) devices.elementAt(i);
                    try {
                        // transId is kept so cancel can abort this search; a search that throws
                        // moves to the next device without waiting.
                        transId = agent.searchServices(searchAttrs,
                                serviceUuids,
                                device,
                                this);
                        text = "搜尋第" + i + "個裝置, transIDs:" + transId;
                        log(this, text);
                    } catch (BluetoothStateException ex) {
                        text = "第" + i + "個服務搜尋出錯:" + ex.toString();
                        log(this, text);
                        i++;
                        continue;
                    } catch (Exception ex) {
                        text = "第" + i + "個服務搜尋出錯:" + ex.toString();
                        log(this, text);
                        i++;
                        continue;
                    }
                    // Released by serviceSearchCompleted or by cancel.
                    while (!inquiryDone) {
                        ZalriTro.App.GameEngine.sleep(200);
                    }
                    text = "服務搜索完畢,共找到" + services.size() + "個服務,準備發送請求";
                    // services is only cleared in startSearch, so records found on earlier devices
                    // still count here.
                    if (services.size() > 0 && !cancelled) {
                        //發送請求
                        inquiryDone = false;
                        t = new ServiceConnectThread(this);
                        t.start();
                        while (!inquiryDone) {
                            ZalriTro.App.GameEngine.sleep(200);
                        }
                        if (state == 9) {
                            break;
                        }
                    }
                    i++;
                }
                // Any outcome here other than 9 is reported as 10.
                if (state != 9) {
                    state = 10;
                }
            } else if (!cancelled) {
                state = 5;
            }
        } else {
            text = "初始化失敗,退出";
            log(this, text);
        }

        finished = true;
        text = "Client Run End";
        log(this, text);
    }  /**
     * 返回客戶端的狀態
     * @return 返回客戶端的狀態
     */
    public final int getState() {
        return state;
    }

    /**
     * 返回是否連接成功
     * @return 是否連接成功
     */
    public final boolean isConnected() {
        if (state == 9) {
            return true;
        }
        return false;
    }

    /**
     * 返回客戶端是否已經結束
     * @return 客戶端是否已經結束
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * 取消線程
     */
    public final void cancel() {
        cancelled = true;
        // Only the phase in progress is cancelled with the agent: the inquiry in state 3, the
        // search held in transId in state 7.
        if (state == 3) {
            agent.cancelInquiry(this);
        }
        if (state == 7) {
            agent.cancelServiceSearch(transId);
        }
        // state 13 marks the cancel, and inquiryDone releases whichever wait loop run is in.
        state = 13;
        inquiryDone = true;
    }

    /**
     * 獲得限定的裝置
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass tDeviceClass) {
        log(this, "deviceDiscovered getMajorDeviceClass=" + tDeviceClass.getMajorDeviceClass());
        log(this, "deviceDiscovered getMinorDeviceClass=" + tDeviceClass.getMinorDeviceClass());

        // A device is kept only if it is not already listed and its major class is 0x0200 with
        // minor class 0x04; an inquiry may report the same device more than once.
        if ((devices.indexOf(device) == -1) && (tDeviceClass.getMajorDeviceClass() == 0x0200) && (tDeviceClass.getMinorDeviceClass() == 0x04)) {
            devices.addElement(device);
        }
    }

    /**
     * 設備查詢完成
     */
    public final void inquiryCompleted(int discType) {
        // Called however the inquiry ends, which releases the first wait in run.
        inquiryDone = true;
    }

    /**
     * 儲存服務名稱相符的服務記錄
     */
    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {

        String text = "找到新的服務";
        log(this, text);
        for (int i = 0; i < servRecord.length; i++) {
            DataElement serviceNameElement = servRecord[i].getAttributeValue(0x0100);
            if (serviceNameElement != null) {
                text = "DataElement.STRING=" + DataElement.STRING;
                log(this, text);
                text = "getDataType()=" + serviceNameElement.getDataType();
                log(this, text);
                text = "getValue()=" + (String) serviceNameElement.getValue();
                log(this, text);
            }
            // A record is kept only when its name attribute is a STRING equal to
            // GameConfig.serverName; the contains check stops the same record from being stored
            // twice.
            if (serviceNameElement != null
                    && serviceNameElement.getDataType() == DataElement.STRING
                    && ((String) serviceNameElement.getValue()).equals(GameConfig.serverName)) {
                if (!services.contains(servRecord[i])) {
                    services.addElement(servRecord[i]);
                }
            }
        }
    }

    /**
     * 單一服務搜尋完成,進行處理
     */
    public final void serviceSearchCompleted(int transID, int respCode) {
        String demoInfo = "serviceSearchCompleted()";
        log(this, demoInfo);
        demoInfo = "完成裝置服務搜尋:" + transId;
        log(this, demoInfo);

        // Set whatever respCode says, so a failed or empty search simply lets run go on to the
        // next device.
        inquiryDone = true;
    }

    /**
     * 獲得Connection
     */
    public final void onConnection(L2CAPConnection l2capconnection) {
        // Stored under the local device's friendly name, which run sets during initialization.
        connHelper.addConnection(connHelper.getDeviceName(), l2capconnection);
    }

    /**
     * 獲得ConnectionManager
     */
    public final ConnectionManager getConnHelper() {
        return connHelper;
    }
    
    static void log(BluetoothClient aThis, String text) {
        // 不輸出記錄
    }

}
