package BeltaBex.data;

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

import BeltaBex.billing.BillingManager;
import BeltaBex.ut.NetUtil;

/**
 * Screen that sends one SMS on a background thread while sendSms holds the calling thread until
 * the send ends or the user presses back.
 */
public final class SmsSender extends Form implements Runnable, CommandListener {

    private Command sendCommand = new Command("\u767c\u9001", Command.SCREEN, 1);
    private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);
    private StringItem statusItem;
    private String payloadText;
    private boolean finished;
    private int result;
    /**
     * Filled by NetUtil.loadGameItemTable with "rate-" and "gameitem" keys.
     */
    public static Hashtable pending;
    private String destination;
    private static Display display;

    public SmsSender() {
        super("\u7c21\u8a0a\u767c\u9001");
        addCommand(backCommand);
        addCommand(sendCommand);
        setCommandListener(this);
    }

    /**
     * Row item of BillingManager.itemTable gives the number (column 0) and the text prefix
     * (column 1), and the row index is appended as three digits. Returns true only when run()
     * recorded a sent message.
     */
    public boolean sendSms(Display dis, int item) {
        display = dis;
        Displayable previous = display.getCurrent();

        destination = "sms://" + BillingManager.itemTable[item][0];
        payloadText = BillingManager.itemTable[item][1] + NetUtil.formatThreeDigits(item, 3);
        statusItem = new StringItem("", "");
        append(statusItem);

        finished = false;
        result = 0;
        new Thread(this).start();

        BillingManager.switchDisplay(this);
        if (destination.length() < 1) {
            showStatus("\u8b80\u53d6\u50b3\u9001\u8cc7\u6599\u5931\u6557");
            return false;
        }
        // finished is set by run() or by the back command.
        while (!finished) {
            NetUtil.sleep(200L);
        }
        // Keeps the failure message visible for a while.
        if (result == 2) {
            NetUtil.sleep(5000L);
        }
        BillingManager.switchDisplay(previous);
        return result == 1;
    }

    public void commandAction(Command c, Displayable d) {
        // Back only ends the wait; result stays unset, so sendSms returns false.
        if (c == backCommand) {
            finished = true;
        }
    }

    public void run() {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(destination);
            TextMessage message = (TextMessage) conn.newMessage("text");
            message.setAddress(destination);
            message.setPayloadText(payloadText);
            showStatus("\u7c21\u8a0a\u767c\u9001\u4e2d...");
            conn.send(message);
            result = 1;
        } catch (Throwable e) {
            showStatus("\u50b3\u9001\u5931\u6557");
            result = 2;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
            }
        }
        finished = true;
    }

    private void showStatus(String text) {
        statusItem.setText(statusItem.getText() + "\n" + text);
    }
}
