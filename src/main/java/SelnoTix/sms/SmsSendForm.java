package SelnoTix.sms;

import SelnoTix.billing.PaymentManager;
import SelnoTix.util.NetUtil;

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

public final class SmsSendForm extends Form implements Runnable, CommandListener {

    /**
     * Static, so each sendSms call replaces the display stored by the previous one.
     */
    private static Display display;
    private javax.microedition.lcdui.Command sendCommand = new javax.microedition.lcdui.Command("發送", 4, 1);
    private javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("返回", 2, 2);
    private String address;
    private String payload;
    private StringItem statusItem;
    private boolean done;
    private int result;
    public static Hashtable registry;

    public SmsSendForm() {
        super("簡訊發送");
        addCommand(this.backCommand);
        addCommand(this.sendCommand);
        setCommandListener(this);
    }

    public final boolean sendSms(Display display, int idx) {
        SmsSendForm.display = display;
        Displayable d = display.getCurrent();
        address = "sms://" + PaymentManager.itemData[idx][0];
        // The payload is the item's prefix from column 1 followed by idx formatted to width 3 by
        // NetUtil.padNumber.
        payload = NetUtil.padNumber(idx, 3);
        payload = PaymentManager.itemData[idx][1] + payload;
        statusItem = new StringItem("", "");
        append(statusItem);
        // These are reset before the thread starts, because the wait loop and the return value
        // read them.
        this.done = false;
        this.result = 0;
        new Thread(this).start();
        PaymentManager.showDisplayable(this);
        if (address.length() < 1) {
            appendStatus("讀取傳送資料失敗");
            return false;
        }
        // Wait until the sending thread finishes or the user goes back
        while (!this.done) {
            NetUtil.sleep(200L);
        }
        // Keep the failure message visible for a while
        if (this.result == 2) {
            NetUtil.sleep(5000L);
        }
        PaymentManager.showDisplayable(d);
        // If the user goes back before the thread finishes, result is still 0, so this returns
        // false even though the thread may still be sending.
        return this.result == 1;
    }

    public final void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        try {
            if (c == this.backCommand) {
                // Only the back command is handled; it ends the wait loop in sendSms.
                this.done = true;
            }
        } catch (Exception e) {
        }
    }

    public final void run() {
        MessageConnection msgConnect = null;
        try {
            msgConnect = (MessageConnection) Connector.open(this.address);
            TextMessage ts = (TextMessage) msgConnect.newMessage("text");
            ts.setAddress(this.address);
            ts.setPayloadText(this.payload);
            appendStatus("簡訊發送中...");
            msgConnect.send(ts);
            this.result = 1;
        } catch (Throwable e) {
            appendStatus("傳送失敗");
            this.result = 2;
        }
        // Closing after the try block releases the connection after both success and failure.
        if (msgConnect != null) {
            try { msgConnect.close(); } catch (IOException eee) { }
        }
        // done is set last, so the waiting loop in sendSms finds result already set.
        this.done = true;
    }

    private void appendStatus(String text) {
        // Each status message goes on a new line after the existing text.
        this.statusItem.setText(this.statusItem.getText() + "\n" + text);
    }
}
