/*
 * Static helpers for blocking dialogs, string handling, loading decoded configuration resources,
 * HTTP text fetches and URL encoding. The dialogs show a form and then poll the static dialogDone
 * flag, which other code must set, before restoring the previous screen. loadEncryptedResource
 * sets lastReadLength, and loadParameters and loadSettings read it right after to bound the
 * decoded text. fetchText goes through httpRequest and then picks a character set by number.
 */
package AltaRen.ui;

import AltaRen.sms.SmsSender;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

public final class Utils
{
  private static int lastReadLength;
  public static ChoiceGroup choiceGroup;
  public static ChoiceGroup secondChoiceGroup;
  private static Display display;
  public static volatile boolean dialogDone;
  /**
   * showChoice resets this to 0, which matches the cancel entry's index.
   */
  public static int dialogResult;
  
  public static void showMessage(String title, String text, String okLabel, Runnable callback, Display targetDisplay, CommandListener listener)
  {
    // callback is not used. Blocks until other code, normally the given listener, sets
    // dialogDone, then shows the previous screen again.
    display = targetDisplay;
    Displayable previous = display.getCurrent();
    sleep(200L);
    
    Form form = new Form(title);
    form.append(text);
    form.addCommand(new Command(okLabel, Command.OK, 1));
    form.setCommandListener(listener);
    dialogDone = false;
    // The form is current before dialogDone is polled, so the listener can only finish a dialog
    // that is already visible.
    showScreenAndWait(form);
    
    while (!dialogDone) {
      sleep(200L);
    }
    showScreenAndWait(previous);
  }
  
  /**
   * cancelLabel is choice 0 and confirmLabel is choice 1. The listener must also implement
   * ItemStateListener or the cast throws ClassCastException.
   */
  public static void showChoice(String title, String text, String confirmLabel, String cancelLabel, Runnable callback, Display targetDisplay, CommandListener listener)
  {
    display = targetDisplay;
    Displayable previous = display.getCurrent();
    sleep(200L);
    
    Form form = new Form(title);
    
    choiceGroup = new ChoiceGroup(text, Choice.EXCLUSIVE);
    choiceGroup.append(cancelLabel, null);
    choiceGroup.append(confirmLabel, null);
    form.append(choiceGroup);
    
    form.addCommand(new Command("確認", Command.OK, 1));
    form.setCommandListener(listener);
    form.setItemStateListener((ItemStateListener)listener);
    dialogDone = false;
    showScreenAndWait(form);
    
    // Reset after the form is shown; later changes come from other code while the loop below
    // waits.
    dialogResult = Defaults.zero();
    while (!dialogDone) {
      sleep(200L);
    }
    showScreenAndWait(previous);
  }
  
  private static void showScreenAndWait(Displayable screen)
  {
    display.setCurrent(screen);
    // setCurrent may take effect later, so this polls every 100 ms until the screen is really
    // current.
    while (display.getCurrent() != screen) {
      sleep(100L);
    }
  }
  
  public static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {}
  }
  
  public static final String[] split(String text, char separator)
  {
    // Empty or null input gives null, not an empty array.
    if ((text == null) || (text.length() == 0)) {
      return null;
    }
    Vector pieces = new Vector();
    int i = 0;
    while (i != -1)
    {
      int j = text.indexOf(separator, i);
      if (j == -1)
      {
        pieces.addElement(text.substring(i));
        i = -1;
      }
      else
      {
        // Empty pieces are kept: "a,,b" gives "a", "" and "b", and "a," gives "a" and "".
        pieces.addElement(text.substring(i, j));
        i = j + 1;
      }
    }
    String[] result = new String[pieces.size()];
    for (int k = 0; k < pieces.size(); k++) {
      result[k] = ((String)pieces.elementAt(k));
    }
    return result;
  }
  
  // Left-pads the number with zeros to three digits; the second argument is not used
  public static String padNumber(int value, int width)
  {
    String str = "" + value;
    int i;
    // Values with three or more digits come back unchanged: 7 gives "007" and 1234 gives "1234".
    if (str.length() < 3)
    {
      i = 3 - str.length();
      String zeros = "";
      for (int j = 0; j < i; j++) {
        zeros = zeros + "0";
      }
      str = zeros + str;
      return str;
    }
    return str;
  }
  
  // Reads a resource and decodes it with the key resource; returns the raw bytes if decoding fails
  private static byte[] loadEncryptedResource(String paramString1, String paramString2)
  {
    DataInputStream localDataInputStream = null;
    DataInputStream localDataInputStream1 = null;
    Object localObject1 = null;
    byte[] arrayOfByte1 = null;
    boolean bool = true;
    try
    {
      localDataInputStream = PersistentStore.openResource(paramString1);
      // The buffer is sized by available() and filled by one read, and the number of bytes
      // actually read becomes lastReadLength.
      arrayOfByte1 = new byte[localDataInputStream.available()];
      
      int i = localDataInputStream.read(arrayOfByte1);
      localObject1 = new byte[i];
      try
      {
        localDataInputStream1 = PersistentStore.openResource(paramString2);
        byte[] arrayOfByte2 = new byte[localDataInputStream1.available()];
        localDataInputStream1.read(arrayOfByte2);
        // The key resource is subtracted from the data; the result has the full buffer length.
        localObject1 = subtractKey(arrayOfByte2, arrayOfByte1);
      }
      catch (Exception localException3)
      {
        // Without a key, the undecoded bytes are returned.
        bool = false;
        System.out.println("Get key error: keyname=" + paramString2 + "Exception=" + localException3.toString());
      }
      lastReadLength = i;
    }
    catch (Throwable localThrowable) {}finally
    {
      if (localDataInputStream != null) {
        try
        {
          localDataInputStream.close();
          localDataInputStream1.close();
        }
        catch (Exception localException4) {}
      }
    }
    if (bool) {
      return (byte[])localObject1;
    }
    return arrayOfByte1;
  }
  
  // Each line has the form name=value; the last character of each line is dropped
  public static String[] loadParameters(int paramInt)
  {
    String[] arrayOfString1 = new String[paramInt];
    byte[] arrayOfByte = loadEncryptedResource("fi", "key");
    // Only the first lastReadLength bytes are decoded, so this must follow the
    // loadEncryptedResource call directly.
    String[] arrayOfString2 = split(new String(arrayOfByte, 0, lastReadLength), '\n');
    try
    {
      for (int i = 0; i < paramInt; i++) {
        // For "a=xyz\r" the value is "xyz": everything after the first '=' minus the final
        // character. If there are too few lines, the exception stops the loop and later entries
        // stay null.
        arrayOfString1[i] = arrayOfString2[i].substring(arrayOfString2[i].indexOf("=") + 1, arrayOfString2[i].length() - 1);
      }
    }
    catch (Exception localException)
    {
      System.out.println("parameters Fi Error Exception=" + localException.toString());
    }
    return arrayOfString1;
  }
  
  // Lines before the first "gitem" line are rates, the rest are game items
  public static void loadSettings()
  {
    SmsSender.settings = new Hashtable();
    try
    {
      byte[] arrayOfByte = loadEncryptedResource("sns", "key");
      
      String[] arrayOfString = split(new String(arrayOfByte, 0, lastReadLength), '\n');
      // If no line contains "gitem", j stays 0 and every line goes through the game-item loop.
      int j = 0;
      for (int k = 0; k < arrayOfString.length; k++) {
        if (arrayOfString[k].indexOf("gitem") != -1)
        {
          j = k;
          break;
        }
      }
      for (int m = 0; m < j; m++) {
        // The first character of the name is dropped, so "r1=10" is stored as "rate-1" with value
        // "10".
        SmsSender.settings.put("rate-" + arrayOfString[m]
          .substring(1, arrayOfString[m].indexOf("=")), 
          new String(arrayOfString[m].substring(arrayOfString[m].indexOf("=") + 1, 
          arrayOfString[m].length()).trim()));
      }
      for (int n = j; n < arrayOfString.length; n++) {
        // The first five characters of the name are dropped, so "gitem3=abc" is stored as
        // "gameitem3" with value "abc"; values are trimmed.
        SmsSender.settings.put("gameitem" + arrayOfString[n]
          .substring(5, arrayOfString[n].indexOf("=")), 
          new String(arrayOfString[n].substring(arrayOfString[n].indexOf("=") + 1, 
          arrayOfString[n].length()).trim()));
      }
    }
    catch (Exception localException) {}
  }
  
  // Sends a GET (paramInt == 0) or a POST with the query part as body; follows 302 redirects
  private static byte[] httpRequest(String paramString, int paramInt, int number)
  {
    HttpConnection localHttpConnection = null;
    OutputStream localOutputStream = null;
    DataInputStream localDataInputStream = null;
    byte[] arrayOfByte1 = null;
    try
    {
      if (paramInt == 0)
      {
        localHttpConnection = (HttpConnection)Connector.open(paramString);
        localHttpConnection.setRequestMethod("GET");
      }
      else
      {
        // The URL is cut at the first '?', and the query part becomes the POST body. A URL without
        // '?' throws here, and the call returns null.
        localHttpConnection = (HttpConnection)Connector.open(paramString.substring(0, paramString.indexOf("?")));
        localHttpConnection.setRequestMethod("POST");
        localOutputStream = localHttpConnection.openOutputStream();
        
        byte[] temp = paramString.substring(paramString.indexOf("?") + 1).getBytes();
        for(int i = 0; i < temp.length; ++i)
        {
        	System.out.println("AAtemp["+i+"]="+temp[i]);
        }
        
        localOutputStream.write(paramString.substring(paramString.indexOf("?") + 1).getBytes());
        
        localOutputStream.flush();
      }
      int j = localHttpConnection.getResponseCode();
      if ((j != 200) && (j != 302)) {
        throw new IOException("HTTP response code: " + j);
      }
      if (j == 302)
      {
        String location = localHttpConnection.getHeaderField("location");
        
        // The redirect is followed recursively with the same method and arguments.
        arrayOfByte1 = httpRequest(location, paramInt, number);
      }
      else
      {
        localDataInputStream = localHttpConnection.openDataInputStream();
        byte[] readBuffer = new byte[2048];
        int total = 0;
        
        // Reads one byte per call into the buffer at the running offset and stops at end of stream
        // or after 2048 bytes, so longer bodies are cut off.
        for (int read = 0; (read = localDataInputStream.read(readBuffer, total, 1)) > 0;)
        {
          total += read;
          if (total == readBuffer.length) {
            break;
          }
        }
        int length = total;
        arrayOfByte1 = new byte[length];
        System.arraycopy(readBuffer, 0, arrayOfByte1, 0, length);
      }
      return arrayOfByte1;
    }
    catch (Exception localException2) {}finally
    {
      if (localDataInputStream != null) {
        try
        {
          localDataInputStream.close();
        }
        catch (Exception localException3) {}
      }
      if (localOutputStream != null) {
        try
        {
          localOutputStream.close();
        }
        catch (Exception localException4) {}
      }
      if (localHttpConnection != null) {
        try
        {
          localHttpConnection.close();
        }
        catch (Exception localException5) {}
      }
    }
    // Reached only after an exception, so any network error or other status code gives null.
    return null;
  }
  
  public static String fetchText(String paramString, int paramInt1, int paramInt2)
  {
    String str;
    // The third argument is only passed on by httpRequest; here it selects the character set.
    byte[] arrayOfByte = httpRequest(paramString, paramInt1, paramInt2);
    if ((arrayOfByte == null) || (arrayOfByte.length == 0)) {
      return null;
    }
    int i = arrayOfByte.length;
    try
    {
      switch (paramInt2)
      {
      case 0: 
        str = new String(arrayOfByte, 0, i); break;
      case 1: 
        str = new String(arrayOfByte, 0, i, "UTF-8"); break;
      case 2: 
        str = new String(arrayOfByte, 0, i, "BIG5"); break;
      case 3: 
        str = new String(arrayOfByte, 0, i, "ISO8859_1"); break;
      default: 
        // Any other number uses the platform encoding property.
        str = new String(arrayOfByte, 0, i, System.getProperty("microedition.encoding"));
      }
    }
    catch (Exception localException)
    {
      // An unsupported encoding yields "-1", which callers can tell apart from the null for no
      // data.
      str = "-1";
    }
    return str;
  }
  
  // Subtracts the repeating key from the data byte by byte
  private static byte[] subtractKey(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    if ((paramArrayOfByte1 == null) || (paramArrayOfByte2 == null)) {
      throw new IllegalArgumentException();
    }
    int i = 0;
    byte[] arrayOfByte = new byte[paramArrayOfByte2.length];
    System.arraycopy(paramArrayOfByte2, 0, arrayOfByte, 0, paramArrayOfByte2.length);
    for (int j = 0; j < paramArrayOfByte2.length / paramArrayOfByte1.length; j++) {
      for (int k = 0; k < paramArrayOfByte1.length; k++) {
        arrayOfByte[i] = ((byte)(arrayOfByte[i] - paramArrayOfByte1[k]));
        i++;
      }
    }
    for (int k = 0; k < paramArrayOfByte2.length % paramArrayOfByte1.length; k++) {
      arrayOfByte[i] = ((byte)(arrayOfByte[i] - paramArrayOfByte1[k]));
      i++;
    }
    return arrayOfByte;
  }
  
  public static String urlEncode(String paramString1, String paramString2)
  {
    StringBuffer localObject = new StringBuffer(paramString1.length());
    for (int i = 0; i < paramString1.length(); i++)
    {
      char c1 = paramString1.charAt(i);
      char c2 = c1;
      char c3 = c1;
      // Letters, digits and " -_.*" are kept as they are, except that a space becomes '+'.
      if (((c3 >= 'a') && (c2 <= 'z')) || ((c3 >= 'A') && (c2 <= 'Z')) || ((c3 >= '0') && (c2 <= '9')) || (c3 == ' ') || (c3 == '-') || (c3 == '_') || (c3 == '.') || (c3 == '*')) {
        if (c2 == ' ')
        {
          c2 = '+';
          ((StringBuffer)localObject).append((char)c2);
        }
        else
        {
          ((StringBuffer)localObject).append((char)c2);
        }
      }
      else
      {
        byte[] arrayOfByte = null;
        try
        {
          // Other characters are converted to bytes in the given charset, falling back to the
          // platform default if the charset is unsupported.
          arrayOfByte = new String(paramString1.substring(i, i + 1)).getBytes(paramString2);
        }
        catch (IOException localException)
        {
          arrayOfByte = new String(paramString1.substring(i, i + 1)).getBytes();
        }
        for (int j = 0; j < arrayOfByte.length; j++)
        {
          ((StringBuffer)localObject).append('%');
          // Masking after the shift takes the high nibble of a negative byte correctly, so byte
          // 0xE4 gives "%E4" and '/' gives "%2F"; k + 55 yields uppercase 'A' to 'F'.
          int k = arrayOfByte[j] >> 4 & 0xF;
          char c4 = k < 10 ? (char)(48 + k) : (char)(k + 55);
          ((StringBuffer)localObject).append(c4);
          k = arrayOfByte[j] & 0xF;
          c4 = k < 10 ? (char)(48 + k) : (
          
            (char)(k + 55));
          ((StringBuffer)localObject).append(c4);
        }
      }
    }
    return ((StringBuffer)localObject).toString();
  }
}
