/*
 * Gives a game blocking dialogs, resource decoding and HTTP helpers. showNotice and showChoice
 * show a form, then poll the shared volatile done flag until the caller's CommandListener sets it,
 * and then restore the previous screen. loadDecoded reads a bundled resource and subtracts a
 * repeating key from it, leaving its byte count in the static length field. loadFields and
 * loadSessions read that field straight after, so their calls must not interleave. fetch performs
 * a GET or POST, follows 302 redirects and returns at most 2048 bytes, which fetchText decodes
 * with a chosen charset.
 */
package Cytevan.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

import Cytevan.sms.SmsSender;

/**
 * 負責遊戲連網動作
 *
 */
public final class NetUtil {
    /**
     * Set to false before each dialog is shown; the listener must set it true to end the wait, and
     * volatile makes that write visible to the polling thread.
     */
    public static volatile boolean done = false;
    /**
     * Reset by showChoice to ChoiceDefaults.defaultChoice(); nothing in this class changes it
     * afterwards.
     */
    public static int selected = 0; 
    /**
     * Count of bytes read by the last loadDecoded call; it bounds the String that loadFields and
     * loadSessions build from the decoded array.
     */
    private static int length = 0;
    /**
     * Remembered from the last showNotice or showChoice call so that showScreen can switch
     * screens.
     */
    private static Display display;
    /**
     * Replaced by each showChoice call with that form's exclusive group.
     */
    public static ChoiceGroup choice = null;
    public static ChoiceGroup secondChoice = null;

    /**
     * 訊息通知
     *
     */
    public static void showNotice(String title, String message,
                                  String exit, Runnable wait, final Display display, final CommandListener listener) {
        // Must be stored before showScreen runs, because showScreen reads the static field rather
        // than the parameter.
        NetUtil.display = display;
        // Captured before the form replaces it, so it can be restored once the notice is
        // dismissed.
        Displayable current = display.getCurrent();
        pause(200);
        Form noticeForm = new Form(title);
        noticeForm.append(message);
        noticeForm.addCommand(new Command(exit, Command.OK, 1));
        noticeForm.setCommandListener(listener);
        // Cleared so that a true left over from an earlier dialog does not end this wait at once.
        done = false;
        showScreen(noticeForm);
        // The calling thread stays blocked here in 200 ms steps until the listener sets done.
        while(!done) {
            pause(200);
        }
        showScreen(current);
    }

    /**
     * 選單
     *
     */
    public static void showChoice(String title, String message, String first, String second,
                                   Runnable wait, final Display display, final CommandListener listener) {	
        NetUtil.display = display;
        Displayable current = display.getCurrent();
        pause(200);
        Form choiceForm = new Form(title);
        choice = new ChoiceGroup(message,
        		ChoiceGroup.EXCLUSIVE);
        // The second option is appended first, so index 0 holds second and index 1 holds first;
        // the default of 0 therefore points at second.
        choice.append(second, null);
        choice.append(first, null);
        choiceForm.append(choice);
        choiceForm.addCommand(new Command("確認", Command.OK, 1));
        choiceForm.setCommandListener(listener);
        // The cast requires the listener to implement ItemStateListener as well, otherwise it
        // throws ClassCastException.
        choiceForm.setItemStateListener((ItemStateListener)listener);
        done = false;
        showScreen(choiceForm);
        selected = ChoiceDefaults.defaultChoice();
        while(!done) {
            pause(200);
        }
        showScreen(current);
    }
    
    /**
     * setCurrent may take effect later, so this waits in 100 ms steps until the display reports
     * the new screen.
     */
    private static void showScreen(Displayable displayable) {
        display.setCurrent(displayable);
        while(display.getCurrent() != displayable) {
            pause(100);
        }
    }

    /**
     * An interruption is swallowed, so it only cuts the current sleep short.
     */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        }catch(InterruptedException e) {
            ;
        }
    }

    /**
     * Splits a string into tokens delimited by <code>separator</code>. The
     * separators are not returned as tokens.
     *
     * @param s the string to split into tokens. If it is <code>null</code>
     *          or empty, <code>null</code> is returned.
     * @param separator the separator character to use for splitting.
     * @return an array of strings (tokens).
     */
     public static final String[] split(String s, char separator)  {
        // Empty input yields null rather than an empty array.
        if (s == null || s.length() == 0) return null;

        Vector v = new Vector();
        int start = 0;
        int end;
        
        // Adjacent or trailing separators give empty tokens; "a,,b" with ',' gives "a", "", "b",
        // and "a," gives "a", "".
        while(true) {
            end = s.indexOf(separator, start);
            if(end == -1) {
                v.addElement(s.substring(start));
                // Marks that the final token has been taken so the loop ends.
                start = -1;
            }else {
                v.addElement(s.substring(start, end));
                start = end + 1;
            }
            if(start == -1) break;
        }
        
        String[] array = new String[v.size()];
        for(int i = 0; i < v.size(); i++) {
            array[i] = (String)v.elementAt(i);
        }
        return array;
    }
    /**
     * 數字補0
     *
     */
    public static String formatNumber(int number, int length){
        // Pads with leading zeros to three characters: 7 becomes "007", 42 becomes "042", and 1234
        // stays "1234".
        String string = number + "";
        if (string.length() < 3){
            int itemp = 3 - string.length();
            String stemp = "";
            for (int i=0; i<itemp; i++){
                stemp += "0";
            }
            string = stemp + string;
        }
        return string;
    }

    /**
     * If the key cannot be read, the raw bytes are returned undecoded. If reading the resource
     * itself throws, the outer catch swallows it, null is returned and length keeps its old value.
     */
    private static byte[] loadDecoded(String resource, String keyFileName){
    	byte[] bytes_decode = null;
    	byte[] bytes = null;
    	boolean decode = true;
    	
    	DataInputStream inputStream = null;
    	DataInputStream keyStream = null;
    	try {
			inputStream = ResourceLoader.openResource(resource);
			bytes = new byte[inputStream.available()];
			int read = inputStream.read(bytes);
			bytes_decode = new byte[read];
			try {
		    	keyStream = ResourceLoader.openResource(keyFileName);
		    	byte[] temp_key = new byte[keyStream.available()];
		    	keyStream.read(temp_key);
		    	// The decrypted array has the size of bytes, which available() set; only length
		    	// records how many bytes were actually read.
		    	bytes_decode = decrypt( bytes, temp_key);
			} catch (Exception e) {
				System.out.println("Get key error: keyname=" + keyFileName +"Exception=" + e.toString());
				decode = false;
			}
			length = read;
		} catch (Throwable e) {
		}
		finally{
			if(inputStream != null){
				try {
					inputStream.close();
					keyStream.close();
				} catch (Exception e) {
				}
			}
		}
    	return decode?bytes_decode:bytes;
    }

    /**
     * Subtracts the key bytes cyclically with byte wraparound. For 5 data bytes and a 2-byte key,
     * the full passes cover indices 0–3 with key[0], key[1], key[0], key[1], and the remainder
     * pass gives index 4 key[0]. An empty key makes the division throw ArithmeticException.
     */
    private static byte[] decrypt(byte[] data, byte[] key) {
    	if (key == null || data == null) {
    		throw new IllegalArgumentException();
    	}
    	int index = 0;
    	byte[] result = new byte[data.length];
    	// Works on a copy, so the caller's data array is not changed.
    	System.arraycopy(data, 0, result, 0, data.length);
    	// Subtract the key bytes from the data, repeating the key
    	for (int i = 0; i < data.length / key.length; i++) {
    		for (int j = 0; j < key.length; j++) {
    			result[index++] -= key[j];
    		}
    	}
    	for (int i = 0; i < data.length % key.length; i++) {
    		result[index++] -= key[i];
    	}
    	return result;
    }
    
    /**
     * Each line is taken as name=value plus one final character that is dropped, so "x=abc;"
     * yields "abc". If there are fewer lines than size, the exception is printed, earlier entries
     * are kept and the rest stay null.
     */
    public static String[] loadFields(int size) {
    	String[] fieldsData = new String[size];
    	byte[] bytes = loadDecoded("fi", "key");
    	// Relies on the static length that loadDecoded set just above.
    	String[] temp = split(new String(bytes,0,length),'\n');
    	try{
    		for(int i = 0; i <size ; i ++){
    			fieldsData[i] = temp[i].substring(temp[i].indexOf("=") + 1,temp[i].length()-1);
    		}
    	}catch(Exception e){
    		System.out.println("parameters Fi Error Exception="+e.toString());
    	}
        return fieldsData;
    }

    public static void loadSessions() {
        // A fresh table on each call discards entries from any earlier load.
        SmsSender.smsRespHashTable = new Hashtable();
        // A line without '=' throws; the exception is swallowed and only the entries put before it
        // remain.
        try {
        	byte[] bytes = loadDecoded("sns", "key");
        	String[] temp = split(new String(bytes,0,length),'\n');
        	// This local shadows the static field and holds the index of the first line containing
        	// "gitem". If no line matches it stays 0, so no rate entries are made and every line
        	// goes to the game item loop.
        	int length = 0;
        	// Find the first game item line
        	for(int i = 0; i < temp.length; i++){
        		int j = temp[i].indexOf("gitem");
        		if (j  != -1) {
        			length = i ;
        			break;
        		}
        	}
        	// Set the sessions
        	for(int i = 0; i < length; i++){
        		// Drops the line's first character for the key, so "r12=0.5" is stored as
        		// "rate-12" with the value "0.5".
        		SmsSender.smsRespHashTable.put("rate-"+temp[i].substring(1, temp[i].indexOf("=")),new String(temp[i].substring(temp[i].indexOf("=") + 1,temp[i].length()).trim()));

        	}
        	for(int i = length; i < temp.length; i++){
        		// Skips five characters, so "gitem3=foo" is stored as "gameitem3" with the value
        		// "foo".
        		SmsSender.smsRespHashTable.put("gameitem"+temp[i].substring(5, temp[i].indexOf("=")),new String(temp[i].substring(temp[i].indexOf("=") + 1,temp[i].length()).trim()));

        	}
        } catch (Exception e) {
        }

    }

    /**
     * Fetches information from an HTTP address. The information is returned as
     * a byte array.
     *
     * @param url the URL address to fetch.
     * @param method 0 for GET, otherwise POST with the query part as body.
     * @param encoding passed on when following a redirect.
     * @return a array representing information at the given URL, or
     *         <code>null</code> on error.
     */
    private static byte[] fetch(String url, int method, int encoding) {
        byte[] data = null;
        
        HttpConnection connection = null;
        OutputStream oStream = null;
        DataInputStream inputStream = null;
        try {
        	// 連線方式為GET
        	if (method == 0){
        		connection = (HttpConnection)Connector.open(url);
        		connection.setRequestMethod(HttpConnection.GET);
        	}
        	// 連線方式為POST
        	else{
        		// For POST, the part before the first '?' is the address and the rest becomes the
        		// body. A POST url without '?' makes substring throw, and null is returned.
        		connection = (HttpConnection)Connector.open(url.substring(0,url.indexOf("?")));// 建立連線
        		connection.setRequestMethod(HttpConnection.POST);// 連線方式為POST
        		oStream = connection.openOutputStream();
        		byte[] temp = url.substring(url.indexOf("?")+1).getBytes();
        		for(int i = 0 ; i < temp.length ; i ++){
        			System.out.println("AAtemp["+i+"]="+temp[i]);
        		}
        		oStream.write(url.substring(url.indexOf("?")+1).getBytes());//傳遞參數接上 "?"
        		oStream.flush();
        	}
			// Check the response.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				// 重新定向到網址而已
				if (responseCode == HttpConnection.HTTP_MOVED_TEMP){
					// Follows the Location header recursively with the same method and encoding,
					// one call per redirect hop.
					data = fetch(connection.getHeaderField("location"), method, encoding);
				}
				else {
					// Any other non-200 code is turned into an exception, so the caller gets null.
					throw new IOException("HTTP response code: " + responseCode);
				}
			}
			else{
				inputStream = connection.openDataInputStream();
				// Replies are capped at 2048 bytes; reading stops at end of stream or when the
				// buffer is full, and any further bytes are not read.
				int MaxSizeOfReply = 2048;
				byte raw[] = new byte[MaxSizeOfReply];
				int index = 0;
				while (true) { // Read one byte at a time
					int ch;
					ch = inputStream.read(raw, index, 1);
					if (ch <= 0) {
						break;
					}
					index += ch;
					if (index == raw.length) {
						break;
					}
				}
				// Trims the result to the bytes actually read, so a 300-byte body gives a 300-byte
				// array.
				data = new byte[index];
				System.arraycopy(raw, 0, data, 0, index);
			}
		} catch (Exception e) {
			// If there was an error, then ignore, and return null.
		} finally {
			// Clean-up
			if (inputStream != null) {
				try { inputStream.close(); } catch (Exception e) {}
			}
			if (oStream != null) {
				try { oStream.close(); } catch (Exception e) {}
			}
			if (connection != null) {
				try { connection.close(); } catch (Exception e) {}
			}
		}
		return data;
    }
	/**
	 * 根據編碼方式讀取url
	 *
	 */
    public static String fetchText(String url, int retries, int encoding){
    	// Always uses GET. Encoding 0 means the platform default, 1 UTF-8, 2 BIG5, 3 ISO8859_1,
    	// and any other value the microedition.encoding property. Returns null on a failed or
    	// empty fetch and "-1" if decoding throws.
    	byte[] data = fetch(url, 0, encoding);

    	// Check if data fetched.
    	if (data != null && data.length != 0) {
			int length = data.length;
			try {
				switch (encoding) {
				case 0:
					return new String(data, 0, length);
				case 1:
					return new String(data, 0, length, "UTF-8");
				case 2:
					return new String(data, 0, length, "BIG5");
				case 3:
					return new String(data, 0, length, "ISO8859_1");
				default:
					return new String(data, 0, length, System
							.getProperty("microedition.encoding"));
				}
			} catch (Exception e) {
				return "-1";
			}
    	}
    	return null;
    }
    
    /**
     * Encodes a string so as it can be used within an URL string. Characters
     * other than letters, digits and " -_.*" are encoded as their
     * hex-decimal byte values.
     *
     * @param s the string to URL-encode.
     * @param encoding the encoding of the string to use.
     * @return an URL-encoded string that can be used in an URL.
     */
    public static String urlEncode(String s, String encoding) {
        // Space becomes '+', and each other unsafe character is converted to bytes on its own and
        // written as uppercase %HH. For example, '/' becomes "%2F", and 'é' in UTF-8 becomes
        // "%C3%A9".
        StringBuffer sbuffer = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The ranges are ASCII a–z, A–Z and 0–9, plus space, '-', '_', '.' and '*'.
            boolean flag = (c >= 97 && c <= 122) || (c >= 65 && c <= 90)
                    || (c >= 48 && c <= 57) || c == 32 || c == 45 || c == 95 || c == 46 || c == 42;
            if (flag) {
                if (c == ' ') {
                    c = '+';
                }
                sbuffer.append(c);
            }else {
                byte bytes[];
                try {
					bytes = new String(s.substring(i, i+1)).getBytes(encoding);
				} catch (java.io.IOException exception) {
					// If the named encoding is unsupported, the platform default encoding is used.
					bytes = new String(s.substring(i, i+1)).getBytes();
				}
				for (int j = 0; j < bytes.length; j++) {
                    sbuffer.append('%');
                    // The right shift sign-extends negative bytes, but masking keeps only the high
                    // nibble: 0xC3 gives 0xC, which becomes 'C'.
                    int digit = bytes[j] >> 4 & 0xf;
                    char c1 = (char) (digit < 10 ? digit + '0' : digit - 10 + 'A');
                    sbuffer.append(c1);
                    digit = bytes[j] & 0xf;
                    c1 = (char) (digit < 10 ? digit + '0' : digit - 10 + 'A');
                    sbuffer.append(c1);
                }
           }
        }
        return sbuffer.toString();
    }
}
