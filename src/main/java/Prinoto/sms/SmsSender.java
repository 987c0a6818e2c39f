/*
 * Sends one billing SMS for an item and blocks the caller until the send finishes or the user
 * backs out. sendMessage builds the address and body from PaymentManager.items, shows this form,
 * and starts run on a worker thread. run sends the message, stores the outcome in result and sets
 * done, which the caller polls. config holds the jar settings that PaymentManager parses into item
 * rows.
 */
package Prinoto.sms;

import Prinoto.payment.PaymentManager;
import Prinoto.ut.UiUtil;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Form implements Runnable, CommandListener {

    private Command sendCommand;
    private Command backCommand;
   private String smsAddress;
     private String smsPayload;

    private StringItem statusItem;
    private boolean done;
    private int result;

    // 設定檔... 儲存從 Jar 中的設定資料
    public static Hashtable config;
    // 顯示物件
    private static Display _sDisplay;

    public SmsSender() {
        super("簡訊發送");
        // In lcdui, command type 2 is BACK and type 4 is OK; only the back command ends the wait.
        this.backCommand = new Command("返回", 2, 2);
        this.sendCommand = new Command("發送", 4, 1);
        addCommand(backCommand);
        addCommand(sendCommand);
        this.setCommandListener(this);
    }

    /*
     * 依 itemCode 取得商品的簡訊號碼與內容，發送計費簡訊並等待結果
     *
     * 傳送成功時傳回 true
     */
    public final boolean sendMessage(Display sDisplay, int itemCode) {
        Displayable dp;
        this._sDisplay = sDisplay;
        dp = _sDisplay.getCurrent();
        // 使用 itemCode 取得正確的金流 SMS 以發送簡訊出去
        smsAddress = "sms://" + PaymentManager.items[itemCode][0];
        smsPayload = PaymentManager.items[itemCode][1] + UiUtil.padIndex(itemCode, 3);
        statusItem = new StringItem("", "");
        this.append(statusItem);
        new Thread(this).start();
        PaymentManager.showDisplay(this);
        if (smsAddress.length() < 1) {
            showStatus("讀取傳送資料失敗");
            return false;
        }
        done = false;
        result = 0;
        // Polls every 200 ms until run finishes or the back command sets done.
        while (!done) {
            UiUtil.sleep(200);
        }

        // Result 1 means the message was sent and 2 means it failed. A failure keeps the form up
        // for five seconds so the status text can be read, and backing out leaves 0, which returns
        // false.
        if (result == 2) {
            UiUtil.sleep(5000);
        }

        PaymentManager.showDisplay(dp);
        return result == 1 ? true : false;
    }

    /*
     * 可處理使用者點選按鈕的動作
     *
     * 可用來處理使用者利用鍵盤來與程式互動
     */
    public final void commandAction(Command c, Displayable disp) {
        try {
            if (c == backCommand) {
                done = true;
            }
        } catch (Exception e) {
        }
    }

    /*
     * 發送簡訊的主要方法
     */
    public final void run() {
        MessageConnection smsconn = null;
        try {

            smsconn = (MessageConnection) Connector.open(smsAddress);
            TextMessage msg = (TextMessage) smsconn.newMessage("text");
            // 設定傳送的 SMS 申請地址
            msg.setAddress(smsAddress);
            msg.setPayloadText(smsPayload);
            showStatus("簡訊發送中...");
            // 開始發送簡訊給對方
            smsconn.send(msg);
            // 正常;傳送成功
            result = 1;
        } catch (Throwable ex) {
            showStatus("傳送失敗");
            // 異常;傳送失敗
            result = 2;
        }
        // The connection is closed whether or not sending succeeded, before done releases the
        // waiting caller.
        if (smsconn != null) {
            try {
                smsconn.close();
            } catch (IOException ex3) {
            }
        }
        done = true;
    }

    /**
     * *
     * 顯示狀態的基本方法
     */
    private void showStatus(String string) {
        // Appends each status on a new line so earlier messages stay visible.
        statusItem.setText(statusItem.getText() + "\n" + string);
    }
}
