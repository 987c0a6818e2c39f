/*
 * Sends one SMS for a purchase item and blocks the caller until it ends. sendSms builds the
 * address and text from PaymentFlow.itemData and starts run on a new thread. It shows this form
 * and polls the shared finished flag. run sends the message, records the outcome in result,
 * appends status lines to the form and then sets finished. sendSms then restores the previous
 * screen and reports whether the send succeeded.
 */
package AltaRen.sms;

import AltaRen.billing.PaymentFlow;
import AltaRen.ui.Utils;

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

public final class SmsSender
  extends Form
  implements Runnable, CommandListener
{
  private Command sendCommand  = new Command("發送", 4, 1);
  private Command backCommand  = new Command("返回", 2, 2);
  private StringItem statusItem;
  private String payloadText;
  private boolean   finished;
  /**
   * Holds 0 while pending or after the back command, 1 after a successful send and 2 after a
   * failure; sendSms returns true only for 1.
   */
  private int result;
  /**
   * Filled by Utils.loadSettings with keys that start with "rate-" or "gameitem".
   */
  public static Hashtable settings;
  private String destination;
  private static Display display;
  
  public SmsSender()
  {
    super("簡訊發送");
    
    addCommand(backCommand);
    addCommand(sendCommand);
    setCommandListener(this);
  }
  
  public boolean sendSms(Display paramDisplay, int paramInt)
  {
    display = paramDisplay;
    Displayable localDisplayable = display.getCurrent();
    
    // Column 0 of the item row is the phone number, and the connection URL doubles as the message
    // address in run.
    destination = ("sms://" + PaymentFlow.itemData[paramInt][0]);
    
    // Column 1 is followed by the item index padded to three digits, so for index 7 the text ends
    // in "007".
    payloadText = (PaymentFlow.itemData[paramInt][1] + Utils.padNumber(paramInt, 3));
    this.statusItem = new StringItem("", "");
    append(this.statusItem);
    
    this.finished = false;
    this.result = 0;
    // The thread starts only after statusItem is appended, because run writes its status lines
    // into it.
    Thread localThread = new Thread(this);
    localThread.start();
    
    PaymentFlow.setCurrentDisplay(this);
    if (destination.length() < 1)
    {
      showStatus("讀取傳送資料失敗");
      return false;
    }
    // Polls every 200 ms; the back command or the end of run sets finished, so the back command
    // can end the wait while the send is still going.
    while (!this.finished) {
      Utils.sleep(200L);
    }
    // Keep the failure message visible for a while
    if (this.result == 2) {
      Utils.sleep(5000L);
    }
    PaymentFlow.setCurrentDisplay(localDisplayable);
    
    // A back command before run finishes leaves result at 0, which returns false.
    if (this.result == 1) {
      return true;
    }
    return false;
  }
  
  public void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    try
    {
      if (paramCommand == this.backCommand) {
        this.finished = true;
      }
    }
    catch (Exception localException1) {}
  }
  
  public void run()
  {
    MessageConnection localMessageConnection = null;
    try
    {
      localMessageConnection = (MessageConnection)Connector.open(destination);
      TextMessage localTextMessage = (TextMessage)localMessageConnection.newMessage("text");
      localTextMessage.setAddress(destination);
      localTextMessage.setPayloadText(payloadText);
      showStatus("簡訊發送中...");
      localMessageConnection.send(localTextMessage);
      result = 1;
    }
    catch (Throwable localThrowable)
    {
      showStatus("傳送失敗");
      result = 2;
    }
    if (localMessageConnection != null) {
      try
      {
        localMessageConnection.close();
      }
      catch (IOException localIOException) {}
    }
    // Set after result, so once the polling loop in sendSms sees finished it also reads the final
    // result.
    finished = true;
  }
  
  private void showStatus(String paramString)
  {
    // Each status goes on a new line, so earlier messages stay visible.
    this.statusItem.setText(this.statusItem.getText() + "\n" + paramString);
  }
}
