package ZalriTro;

import ZalriTro.App.GameEngine;

// =================================================================
// GameCommandQueue — Message queue for in-game packet handling
//
// BACKGROUND THREAD LOOP (every ~700ms):
//   1. Read raw byte packets into String[] msgQueue (FIFO ring of 30).
//      Inner packets split on '\t' via enqueueTabbed().
//   2. Take one pending outgoing command and send it to all connections.
//      A failed send stops all further sending.
//   3. Incoming messages are dispatched one at a time by dispatchMsg().
// =================================================================
final class GameCommandQueue implements Runnable {
    /**
     * The worker starts from the constructor, but msgQueue and cmdQueue are only allocated inside
     * run(), so enqueueMsg, enqueueCmd and dispatchMsg need the worker to have reached that point
     * first.
     */
    private Thread worker = new Thread(this);

    // --- Message input queue (incoming from network) ---
    private String[] msgQueue;          // Inbox ring buffer: [0..29]
    private int      msgReadIndex;      // Consumer read pointer
    private int      msgWriteIndex;     // Producer write pointer
    private int      msgCount;          // Number of pending messages

    // --- Command output queue (outgoing to network) ---
    private String[] cmdQueue;          // Outbox ring buffer: [0..29]
    private int      cmdReadIndex;      // Worker dequeue pointer
    private int      cmdWriteIndex;     // Enqueue pointer
    private int      cmdCount;          // Number of pending commands
    private int      msgCode;           // Current command code (from first char)
    private String   msgData;           // Current payload string (after first char)
    private String   cmdCurrent;        // Raw string dequeued from cmdQueue
    private String   pendingPayload;    // Payload to transmit in this cycle
    public volatile int   state;          // Worker loop control (1=running, 0=stopped, -1=error)

    private volatile boolean idle;               // true while the worker is not inside a cycle
    private boolean stopRequested;      // Set by stop(); guarded by this
    private boolean sendFailed;         // Set true when sendPacketToAll returns false; no further sends
    private int      status;            // Worker result: 0=ok, 1=timeout, 3=error
    private long     lastActiveTime;    // Last time a message arrived or touch() was called; used to detect timeout
    
    public final int getStatus() { return status; }
    
    /** Append one message to the inbox (thread-safe). */
    public final void enqueueMsg(String s) {
        // The activity time is refreshed before the capacity check, so a message dropped on a full
        // inbox still postpones the 90 s timeout.
        lastActiveTime = System.currentTimeMillis();
        synchronized(msgQueue) {
            // With 30 messages pending, the new message is discarded without any signal to the
            // caller.
            if (msgCount >= msgQueue.length) {
                return;
            }
            msgQueue[msgWriteIndex] = s;
            ++msgCount;
            String test = "Msg Put -- Queue Count:"+msgCount+";"+"Index:"+msgWriteIndex;
            test = "Packet Length:" + msgQueue[msgWriteIndex].length();
            test = "cmd:"+ (int) (s.charAt(0));
            test = "data:"+s.substring(1);
            msgWriteIndex++;
            // The wrap value must match the array length of 30 allocated in run().
            if (msgWriteIndex == 30) { 
            	msgWriteIndex = 0; 
            }
        }
    }

    /**
     * Split a raw incoming packet on '\t' and enqueue each segment separately.
     * This handles packets that carry multiple messages packed in one BT send.
     */
    private void enqueueTabbed(String s) {
        // Each tab-separated segment becomes its own inbox entry, and its first character is read
        // as the command code by dispatchMsg.
        String[] aStrings = GameEngine.split(s, '\t');
        for (int i=0; i<aStrings.length; ++i) {
            this.enqueueMsg(aStrings[i]);
        }
    }

    /**
     * Append one outgoing command to the outbox (thread-safe).
     * Cmd-code arrives as an int and is converted to a char prefix.
     */
    public final void enqueueCmd(int cmd, String data) {
        synchronized (cmdQueue) {
            if (cmdCount >= cmdQueue.length) {
                return;
            }
            // The code is stored as a single char prefix, so only its low 16 bits survive;
            // dispatchMsg on the receiving side reads it back with charAt(0).
            cmdQueue[cmdWriteIndex] = "" + (char) cmd + data;
            ++cmdCount;
               String test = "Cmd Put --  Queue Count:"+cmdCount+";"+"Index:"+cmdWriteIndex;
               test = "cmd:"+cmd;
               test = "data:"+data;
            ++cmdWriteIndex;
            if (cmdWriteIndex == 30) { 
            	cmdWriteIndex = 0; 
            }
        }
    }

    /** Take one pending command from cmdQueue into pendingPayload. */
    private void collectCommands() {
        pendingPayload = "";
        // The body runs exactly once, so at most one command is sent per 700 ms cycle.
        for (int n=1; n>0; --n) {
            synchronized (cmdQueue) {
                // Callers must check cmdCount != 0 first, because an empty slot would make
                // charAt(0) fail on null.
                cmdCurrent = cmdQueue[cmdReadIndex];
                --cmdCount;
                String test = "Cmd Get-- Queue Count:"+cmdCount+";"+"Index:"+cmdReadIndex;
                test = "cmd:"+ ((int) cmdCurrent.charAt(0));
                test = "data:"+cmdCurrent.substring(1);
                ++cmdReadIndex;
                if (cmdReadIndex == 30) { 
                	cmdReadIndex = 0; 
                }
                char c = cmdCurrent.charAt(0);
            }
            // With a single pass, pendingPayload is just cmdCurrent; the '\t' separator matches
            // the split done by enqueueTabbed on the receiving end.
            pendingPayload = pendingPayload.length()==0? cmdCurrent: pendingPayload+'\t'+cmdCurrent;
        }
    }

    GameCommandQueue() {
        worker.start();
    }
    
    // 供外部更新最後活動時間
    public final void touch() { lastActiveTime = System.currentTimeMillis(); }

    /** Pull incoming packets from the connections and enqueue each as String messages. */
    private void readIncoming() {
        byte[][] abReadPacket;
        // 接收所有傳入封包
        if ((abReadPacket = GameScreen.gameState.currentState.receiveAllPackets()) == null) return;
        for (int i=0; i<abReadPacket.length; ++i) {
            if (abReadPacket[i]==null) continue;
            // This decodes with the platform default charset, the same one getBytes() uses when
            // sending.
            String packetStr = new String(abReadPacket[i]);
            this.enqueueTabbed(packetStr);
            packetStr.length();
        }
    }

    /** Worker thread entry point — runs every ~700ms while state==1. */
    public final void run() {
        boolean idleAfterSendAttempt = false;  // true when a send attempt is due this cycle
        sendFailed  = false;
        state       = 0;
        idle        = true;
        status      = 0;
        lastActiveTime = System.currentTimeMillis();  // 初始化計時

        // Wait (at most 20 s) until the worker is idle
        long tWaitStart = System.currentTimeMillis();
        while (!idle && System.currentTimeMillis() - tWaitStart <= 20000L) {
            GameEngine.sleep(10L);
        }

        // Initialise queues and indices
        this.msgQueue       = new String[30];
        this.cmdQueue       = new String[30];
        this.cmdReadIndex  = 0;
        this.cmdWriteIndex = 0;
        this.cmdCount       = 0;
        this.msgWriteIndex = 0;
        this.msgReadIndex  = 0;
        this.msgCount       = 0;

        // Initial message: '\f' followed by an empty payload
        enqueueMsg('\f' + joinWithAt(new String[][]{
            { "" }
        }));

        try {
            synchronized (this) { if (!stopRequested) this.state = 1; }
            // Main loop: runs every ~700ms until stop() sets state=0
            while (this.state == 1) {
                idle = false;
                if (this.state != 1) break;
                // Step 1: pull incoming packets, enqueue each as a String command
                readIncoming();

                // 90秒內無任何數據 → 連線逾時
                if (System.currentTimeMillis() - lastActiveTime >= 90000L) {
                    status     = 1;
                    // Resetting the clock means status is set again at most once every 90 s, not
                    // on every cycle.
                    lastActiveTime = System.currentTimeMillis(); // 防重複設定
                }

                // Step 2: take a pending command
                // After one failed send, commands stay queued and cmdCount keeps growing, but
                // nothing more is transmitted.
                if (cmdCount != 0 && !sendFailed) { this.collectCommands(); idleAfterSendAttempt = true; }

                // Step 3: send to all connections if a command was collected
                // 若 send 失敗，之後不再發送
                if (idleAfterSendAttempt) {
                    byte[] packetData = pendingPayload.getBytes();
                    boolean sendOk = GameScreen.gameState.currentState.sendPacketToAll(packetData);
                    if (!sendOk) sendFailed = true; // 標記失敗，停止後續發送
                    idleAfterSendAttempt = false;
                }

                // Step 4: mark idle, sleep before next cycle
                idle = true;
                // An interrupt here throws, which ends the loop through the catch with state -1
                // and status 3.
                Thread.sleep(700);
            }
        } catch (Exception e) {
            String errMsg = "GameEventHandler exception:" + e.toString();
            this.state = -1;
        } finally {
            // stop() waits for idle=true — must be set regardless
            if (this.state == 1) {
                this.state = 0;
            }
            // stop() polls this flag, so it has to end true on every exit path.
            idle = true;
            if (this.state == -1) {
                status = 3;  // error exit (distinct from status=1 timeout)
            }
        }
    }

    /** Signal the worker loop to exit, wait for it to finish the current cycle, then close connections. */
    public final void stop() {
        // idle is also true while the worker sleeps, so stop() can return before the worker has
        // left its loop. The worker exits at its next state check.
        synchronized (this) { stopRequested = true; }
        if (this.state==1) {
            this.state = 0;
            while (!this.idle) {
                GameEngine.sleep(200L);
            }
        }
        // Connections are closed even when the worker was never running.
        if (GameScreen.gameState.currentState != null) {
            GameScreen.gameState.currentState.closeAllConnections();
        }
    }

    /** Join a 2-D string array with @ separators. */
    public static String joinWithAt(String[][] aaStr) {
        String retSt = "";
        if (aaStr == null) return retSt;
        for (int i=0; i<aaStr.length; ++i) {
            for (int j=0; j<aaStr[i].length; ++j) {
                if (j!=(aaStr[i].length-1)) { retSt += ( aaStr[i][j]+'@' ); }
                else { retSt += aaStr[i][j]; }
            }
            if (i!=(aaStr.length-1)) { retSt += '@'; }
        }
        return retSt;
    }

    /**
     * Take one incoming message from the inbox and dispatch it to stageManager.
     */
    public final void dispatchMsg() {
        // A code of 0 means nothing was dequeued. A message whose first char is '\0' is consumed
        // but not dispatched.
        msgCode = 0;

        // Dequeue one message from the inbox (thread-safe)
        if (msgCount != 0) {
            synchronized (msgQueue) {
                msgCode  = msgQueue[msgReadIndex].charAt(0);
                msgData    = msgQueue[msgReadIndex].substring(1);
                --msgCount;
                String test = "Msg Get -- Queue Count:"+msgCount+";"+"Index:"+msgReadIndex;
                test = "cmd:"+msgCode;
                test = "data:"+msgData;
                ++msgReadIndex;
                if (msgReadIndex == 30) { 
                	msgReadIndex = 0; 
                }
            }
        }
        if (msgCode != 0) {
            // handled defaults to true and is cleared only for code 16 and unknown codes. When it
            // stays true, waitingReply is released at the end.
            GameScreen.stageManager.ready = true;
            try {
                String[] aPayload;
                switch (msgCode) {
                    // These codes are accepted without any action but still count as handled.
                    case 2:
                    case 11:
                    case 19:
                    case 104:
                        break;
                    case 3: {
                        String failMsg = ">> CMD Fail <<" + msgData;
                        break;
                    }
                    case 10:
                        GameScreen.stageManager.setLastSeq(Integer.parseInt(msgData));
                        break;
                    case 12:
                        GameScreen.stageManager.setState(1);
                        break;
                    case 13:
                        aPayload = GameEngine.split(msgData, '@');
                        GameScreen.stageManager.loadState(aPayload);
                        break;
                    case 14:
                        GameScreen.stageManager.setState(3);
                        break;
                    case 15:
                        // The result is unused, but a parse here can still throw, and that becomes
                        // the RuntimeException below.
                        GameEngine.split(msgData, '@');
                        break;
                    case 16:
                        GameScreen.stageManager.setState(15);
                        GameScreen.stageManager.ready = false;
                        break;
                    case 17:
                        GameScreen.stageManager.onAck(GameEngine.split(msgData, '@'));
                        break;
                    case 18:
                        GameEngine.split(msgData, '@');
                        break;
                    case 51:
                        aPayload = GameEngine.split(msgData, '@');
                        GameScreen.stageManager.loadBoard(aPayload);
                        GameScreen.stageManager.setState(8);
                        break;
                    case 52:
                        aPayload = GameEngine.split(msgData, '@');
                        GameScreen.stageManager.loadRow(aPayload);
                        GameScreen.stageManager.setGameStage(4);
                        break;
                    case 53:
                        aPayload = GameEngine.split(msgData, '@');
                        GameScreen.stageManager.loadSelection(aPayload);
                        GameScreen.stageManager.setGameStage(1);
                        break;
                    case 54:
                        GameScreen.stageManager.setGameStage(7);
                        break;
                    case 55:
                        aPayload = GameEngine.split(msgData, '@');
                        GameScreen.stageManager.loadTable(aPayload);
                        GameScreen.stageManager.setGameStage(9);
                        break;
                    case 56:
                        GameScreen.stageManager.setSelected(Integer.parseInt(msgData));
                        GameScreen.stageManager.setGameStage(8);
                        break;
                    case 57:
                        GameScreen.stageManager.setSelected(Integer.parseInt(msgData));
                        GameScreen.stageManager.setGameStage(6);
                        break;
                    case 58:
                        GameScreen.stageManager.setSelected(Integer.parseInt(msgData));
                        GameScreen.stageManager.setGameStage(5);
                        break;
                    case 60:
                        aPayload = GameEngine.split(msgData, '@');
                        GameScreen.stageManager.applyDelay(aPayload);
                        GameScreen.stageManager.setGameStage(12);
                        break;
                    case 61:
                        aPayload = GameEngine.split(msgData, '@');
                        // When the first field is 0 and this device is host, the turn data is
                        // passed on through sendCommand before it is applied locally.
                        if (Integer.parseInt(aPayload[0]) == 0 && GameScreen.stageManager.isActive()) {
                            GameScreen.stageManager.sendFields(false, true, 61, aPayload);
                        }
                        GameScreen.stageManager.loadTurn(aPayload);
                        GameScreen.stageManager.setGameStage(2);
                        break;
                    case 62:
                        GameScreen.stageManager.setSelected(Integer.parseInt(msgData));
                        GameScreen.stageManager.setGameStage(11);
                        break;
                    case 63:
                        GameScreen.stageManager.setSelected(Integer.parseInt(msgData));
                        GameScreen.stageManager.setGameStage(3);
                        break;
                    case 64:
                        // Only the parse is kept, so non-numeric data raises a parsing error.
                        Integer.parseInt(msgData);
                        GameScreen.stageManager.setGameStage(10);
                        break;
                    case 65:
                        GameScreen.stageManager.setState(4);
                        break;
                    case 66:
                        GameScreen.stageManager.setGameStage(13);
                        break;
                    case 67:
                        aPayload = GameEngine.split(msgData, '@');
                        GameScreen.stageManager.applyCommand(aPayload);
                        break;
                    case 68:
                        GameScreen.stageManager.setSelected(Integer.parseInt(msgData));
                        GameScreen.stageManager.setGameStage(15);
                        break;
                    case 100:
                        aPayload = GameEngine.split(msgData, '@');
                        GameScreen.stageManager.addRow(aPayload);
                        break;
                    case 101:
                        GameEngine.split(msgData, '@');
                        break;
                    case 102:
                        Integer.parseInt(msgData);
                        break;
                    case 103:
                        GameEngine.split(msgData, '@');
                        break;
                    default:
                        GameScreen.stageManager.ready = false;
                        break;
                }
            }
            catch (Exception e) {
                String errMsg = "Handler exception :" + e.toString();
                // Any failure in a handler (bad number, missing field) propagates to the caller of
                // dispatchMsg, and waitingReply is left unchanged.
                throw new RuntimeException("packet data parsing error!");
            }
            if ( GameScreen.stageManager.ready ) { 
            	GameScreen.stageManager.pending = false; 
            }
        }
    }
}
