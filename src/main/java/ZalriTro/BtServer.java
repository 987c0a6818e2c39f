package ZalriTro;

import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * BtServer — 以 L2CAP 直接監聽連線的藍牙遊戲伺服器，供其他設備的客戶端連入後進行遊戲通訊。
 * 實作 Runnable，透過 {@link #start6(int)} 啟動執行緒，完成服務註冊與監聽。
 * 外部可透過 {@link #isRunning()}、{@link #getState()} 查詢目前狀態；
 * 透過 {@link #stop()} 停止接受新連線。
 */
public final class BtServer implements Runnable {

    // -------------------------------------------------------------------------
    // 欄位
    // -------------------------------------------------------------------------

    private int state;                          // 伺服器狀態機：0=閒置/停止, 1=運行中, 2=初始化錯誤, 12=權限錯誤
    /**
     * The notifier is null until run() opens it. stop() closes it to unblock acceptAndOpen().
     */
    private L2CAPConnectionNotifier notifier;   // L2CAP 伺服器端連線通知器，用於接受客戶端連入
    private volatile boolean stopRequested;     // 停止請求旗標：外部呼叫 stop() 後設為 true，run() 迴圈偵測後離開
    private int clientCount;                    // 已接受的客戶端連線計數，每接受一個新連線後遞增
    private int maxClients;                     // 伺服器可接受的最大客戶端數量，由 start6() 設定，達到此數後停止接受新連線
    private ConnectionManager clients           // 管理所有已連入客戶端的 L2CAP 連線池，透過 getClients() 取得
            = new ConnectionManager(1);
    // 服務 UUID：從 GameConfig.serviceUuidHex 建立
    private static final UUID serviceUuid = new UUID(GameConfig.serviceUuidHex, false);

    // -------------------------------------------------------------------------
    // 公開方法
    // -------------------------------------------------------------------------

    /**
     * 啟動伺服器，等待指定數量的客戶端連入。
     * 初始化所有狀態欄位後，在新執行緒中啟動伺服器流程。
     * @param maxClients 等待連入的客戶端數量
     */
    public final void start6(int maxClients) {
        this.maxClients = maxClients;
        this.clientCount = 0;
        this.stopRequested = false;
        // Connections from a previous run are dropped before the new thread starts accepting.
        this.clients.clearConnections();
        // isIdle() reports true until run() either opens the notifier (state 1) or fails with
        // state 2 or 12.
        this.state = 0;
        this.notifier = null;
        new Thread(this).start();
    }

    public final boolean isRunning() {
        if (state == 1) return true;
        return false;
    }

    public final boolean isIdle() {
        if (state == 0) return true;
        return false;
    }

    public final int getState() {
        return state;
    }

    public final int getClientCount() {
        return clientCount;
    }

    /**
     * 伺服器主執行緒：
     * 1. 設定本地設備為可發現並開啟 L2CAP 伺服器
     * 2. 進入客戶端接受迴圈，每接受一個連線後加入 {@link #clients}
     * 3. 達到 {@link #maxClients} 後停止接受連線，或收到 {@link #stopRequested} 時停止
     */
    public final void run() {
        String statusStr;
        try {
            // 設定本地設備為可發現 (GIAC)
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            // On this early return, state is set to 2, so callers see an initialization error
            // rather than an idle server.
            if (!localDevice.setDiscoverable(DiscoveryAgent.GIAC)) {
                statusStr = "無法設置設備發現模式";
                state = 2;
                return;
            }
            // 取得 MTU 上限
            Object mtu = LocalDevice.getProperty("bluetooth.l2cap.receiveMTU.max");
            String msg = "ReceiveMTU: " + mtu;
            // 將 Bluetooth 設備名稱存入 ConnectionManager
            clients.setDeviceName(localDevice.getFriendlyName());
            msg = "藍牙初始化...:localDevice OK, name=" + clients.getDeviceName();
            // 建構 L2CAP URL 字串：
            // "btl2cap://localhost:<uuid>;ReceiveMTU=512;TransmitMTU=512;name=<serverName>;authorize=false"
            StringBuffer url = new StringBuffer("btl2cap://");
            url.append("localhost").append(':');
            // 加入服務 UUID
            url.append(serviceUuid.toString());
            //附加MTU參數
            url.append(GameConfig.connectionParams);
            //附加服務名稱
            url.append(";name=").append(GameConfig.serverName);
            //當有Client要與本裝置連接時，是否要跳出提示
            url.append(";authorize=false");
            statusStr = url.toString();
            // 使用MIDP連接器物件直接開啟L2CAP
            notifier = (L2CAPConnectionNotifier) Connector.open(url.toString());
            // 初始化成功，將狀態機設為運行中
            state = 1;
        } catch (java.lang.SecurityException e) {
            statusStr = "BTServer run SecurityException:" + e.toString();
            // --- 例外處理：權限不足 ---
            state = 12;
        } catch (Exception e) {
            statusStr = "BTServer run Exception:" + e.toString();
            // --- 例外處理：其他初始化錯誤 ---
            state = 2;
        }
        // 初始化成功後，開始接受客戶端連線
        if (state == 1) {
            statusStr = "初始化成功，等待連接";
            // 主迴圈：每接受一個連線後，若未達到 maxClients 且未收到停止請求，繼續等待
            while (!stopRequested) {
                try {
                    // 阻塞等待並接受下一個客戶端連線
                    L2CAPConnection conn = notifier.acceptAndOpen();
                    clientCount++;
                    // Connection names run "Client1", "Client2" and so on, in the order they were
                    // accepted.
                    clients.addConnection("Client" + clientCount, conn);
                    // The check is for equality only, so a maxClients of 0 or less never ends the
                    // loop; only stop() does.
                    if (clientCount == maxClients) {
                        // 達到所需客戶端數量，停止等待新連線
                        break;
                    }
                } catch (Exception e) {
                    // 接受連線失敗，停止等待新連線
                    break;
                }
            }
            // state is left at 1 after the loop ends, so isRunning() stays true once maxClients is
            // reached.
            String statusStr_link = "Server Run End";
        } else {
            statusStr = "初始化失敗,退出";
        }
    }

    /**
     * 停止伺服器：設定 stopRequested = true，並主動關閉 notifier 以中斷 acceptAndOpen() 阻塞，
     * 使 run() 可偵測到停止信號並退出接受迴圈。
     */
    public final void stop() {
        // The flag is set before closing, so the accept loop sees it as soon as acceptAndOpen() is
        // interrupted.
        stopRequested = true;
        try {
            L2CAPConnectionNotifier n = notifier;
            if (n != null) {
                n.close();
            }
        } catch (IOException e) {
            // 忽略 IO 例外
        }
        String statusStr_link = "服務終止";
    }

    /**
     * 回傳客戶端連線管理物件。
     * @return 客戶端連線池
     */
    public final ConnectionManager getClients() {
        return clients;
    }
}
