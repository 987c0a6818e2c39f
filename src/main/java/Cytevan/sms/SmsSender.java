package Cytevan.sms;

import Cytevan.billing.PaymentFlow;
import Cytevan.util.NetUtil;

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

public final class SmsSender extends Form implements Runnable, CommandListener{
	  private StringItem msg;
	    private boolean isFinished;
	    private String addr;
	    private String payload;
	    public static Hashtable smsRespHashTable = null;
	    private int result = 0;
	    private Command backCommand;
	    private Command sendCommand;
	    private static Display display = null;

	    public final boolean Main(Display display, int i)
	    {
	        SmsSender.display = display;
	        Displayable preDisp = display.getCurrent();

	        addr = PaymentFlow.itemData[i][0];
	        addr = "sms://" + addr;
	        payload = PaymentFlow.itemData[i][1] + NetUtil.formatNumber(i, 3);
	        msg = new StringItem("", "");
	        append(msg);

	        isFinished = false;
	        result = 0;
	        Thread sender = new Thread(this);
	        sender.start();
	        PaymentFlow.showScreen(this);

	        if(addr.length() < 1)
	        {
	            appendStatus("讀取傳送資料失敗");
	            return false;
	        }
	        
	        while(!isFinished) 
	        {
	            NetUtil.pause(200L);
	        } 

	        // After a failure the form stays visible for 5 seconds, so the failure text can be
	        // read before the previous screen returns.
	        if(result == 2)
	            NetUtil.pause(5000L);
	        
	        PaymentFlow.showScreen(preDisp);
	        // Back ends the wait with result still 0, so Main returns false while the sending
	        // thread keeps running.
	        if(result == 1)
	            return true;
	        else
	            return false;
	    }

	    public SmsSender()
	    {
	        super("簡訊發送");
	        // Command types 2 and 4 are Command.BACK and Command.OK.
	        backCommand = new Command("返回", 2, 2);
	        sendCommand = new Command("發送",4,1);
	        addCommand(backCommand);
	        addCommand(sendCommand);
	        setCommandListener(this);
	    }

	    public final void commandAction(Command cmd, Displayable disp)
	    {
	        try
	        {
	            if(cmd == backCommand)
	                isFinished = true;
	        }
	        catch(Exception exception) { }
	    }

	    public final void run()
	    {
	    	MessageConnection connection = null;    	        
	    	try
	        {
	    			connection = (MessageConnection)Connector.open(addr);
	    			    		 	 
	    			TextMessage txtMessage = (TextMessage)connection.newMessage("text" );
	    			txtMessage.setAddress(addr );
	    			txtMessage.setPayloadText(payload);
	    			appendStatus("簡訊發送中...");
	    			connection.send(txtMessage);
	            
	            result = 1;
	        }
	        catch(Throwable throwable)
	        {
	            appendStatus("傳送失敗");
	            result = 2;
	        }
	        // The connection is closed whether sending worked or not, and isFinished is set last
	        // so that Main sees the final result.
	        if(connection != null)
	            try
	            {
	                connection.close();
	            }
	            catch(IOException ioexception) { }
	        isFinished = true;
	    }

	    private void appendStatus(String status)
	    {
	        // Each status goes on a new line after the text already shown.
	        msg.setText(msg.getText() + "\n" + status);
	    }

}
