/*
 * Provides blocking LCDUI dialogs, string helpers, loading of key-subtracted resource files and
 * HTTP text fetching for the rest of the program. showMessageAndWait and showChoiceAndWait make a
 * form current and spin until another thread sets dismissed, then restore the screen that was
 * current before. readEncryptedResource stores its byte count in dataLength, and loadParameters
 * and loadGameItemTable read that field right after calling it, so these calls must not
 * interleave. loadGameItemTable fills SmsSender.pending. fetchTextWithEncoding wraps fetchUrl and
 * decodes the bytes with a charset picked by a number.
 */
package BeltaBex.ut;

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

import BeltaBex.data.SmsSender;

public final class NetUtil {
	/**
	 * Number of bytes actually read by the last readEncryptedResource call, used to bound the
	 * String built from its result.
	 */
	private static int dataLength;

	public static ChoiceGroup optionGroup, secondOptionGroup;

	private static Display display;

	/**
	 * Reset to false before each wait form is shown; the wait loops poll it every 200 ms and
	 * return only after another thread sets it true.
	 */
	public static volatile boolean dismissed;

	public static int selectedIndex;

	public static void showMessageAndWait(String title, String text, String button, Runnable serviceFunc, Display dis,
			CommandListener lis) {
		display = dis;
		// Remembered so the caller's screen comes back once the form is dismissed.
		Displayable dis2 = display.getCurrent();
		sleep(200);
		Form form;

		form = new Form(title);
		form.append(text);
		form.addCommand(new Command(button, Command.OK, 1));
		form.setCommandListener(lis);
		dismissed = false;
		showDisplayable(form);

		while (!dismissed)
			sleep(200);

		showDisplayable(dis2);
	}

	public static void showChoiceAndWait(String title, String text, String buttonEx, String buttonOk, Runnable serviceFunc,
			Display dis, CommandListener lis) {
		display = dis;
		Displayable dis2 = display.getCurrent();
		sleep(200);
		Form form;

		form = new Form(title);
		optionGroup = new ChoiceGroup(text, ChoiceGroup.EXCLUSIVE);
		optionGroup.append(buttonOk, null);
		optionGroup.append(buttonEx, null);
		form.append(optionGroup);
		form.addCommand(new Command("\u78ba\u8a8d", Command.OK, 1));
		form.setCommandListener(lis);
		// The listener must also implement ItemStateListener, or this cast throws
		// ClassCastException.
		form.setItemStateListener((ItemStateListener) lis);
		dismissed = false;
		showDisplayable(form);

		// Reset to the default each time, after the form has become current.
		selectedIndex = Defaults.getDefault();
		while (!dismissed)
			sleep(200);

		showDisplayable(dis2);
	}

	/**
	 * setCurrent may take effect later, so this polls every 100 ms and blocks until the display
	 * really shows s.
	 */
	private static void showDisplayable(Displayable s) {
		display.setCurrent(s);
		while (display.getCurrent() != s)
			sleep(100);
	}

	public static void sleep(long t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns null for null or empty text and keeps empty fields, so "a,,b" gives {"a","","b"} and
	 * "a," gives {"a",""}.
	 */
	public static final String[] split(String text, char delimiter) {
		if (text == null || text.length() == 0)
			return null;

		int s = 0;
		int e;
		Vector vec = new Vector();

		while (s != -1) {
			e = text.indexOf(delimiter, s);
			if (e == -1) {
				vec.addElement(text.substring(s));
				s = -1;
			} else {
				vec.addElement(text.substring(s, e));
				s = e + 1;
			}
		}

		String[] ss = new String[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			ss[i] = (String) vec.elementAt(i);
		return ss;
	}

	/**
	 * Left-pads with zeros to three characters: 7 gives "007", 42 gives "042", 1234 comes back
	 * unchanged.
	 */
	public static String formatThreeDigits(int i, int len) {

		String string = i + "";
		String result = "";
		if (string.length() < 3) {
			int pad_len = 3 - string.length();
			for (int j = 0; j < pad_len; j++)
				result = result + "0";
			result = result + string;
		} else {
			return string;
		}
		return result;

	}

	/**
	 * Reads the whole resource, then subtracts the key resource byte by byte, cycling the key. If
	 * the key can't be read, the raw bytes are returned. If the data resource can't be opened or
	 * read, null is returned and dataLength keeps its old value.
	 */
	private static byte[] readEncryptedResource(String resourceName, String keyName) {
		int length;
		DataInputStream dataInputStream = null;
		DataInputStream dataInputStreamKey = null;
		boolean encrypted = true;
		byte[] input = null;
		byte[] output = null;

		try {
			dataInputStream = SaveStore.openResource(resourceName);
			length = dataInputStream.available();
			input = new byte[length];
			int count = dataInputStream.read(input);
			output = new byte[count];
			try {
				dataInputStreamKey = SaveStore.openResource(keyName);
				int lengthKey = dataInputStreamKey.available();
				byte[] key = new byte[lengthKey];
				dataInputStreamKey.read(key);
				if (key == null || input == null) {
					throw new IllegalArgumentException();
				}

				// Subtract the key bytes from the data, repeating the key over its whole length
				int k = 0;
				byte[] out = new byte[input.length];
				System.arraycopy(input, 0, out, 0, input.length);

				// With a 3-byte key and 7 data bytes, this loop makes two full passes over bytes 0
				// to 5 and the remainder loop below treats byte 6 with key[0]. Byte subtraction
				// wraps modulo 256.
				for (int i = 0; i < input.length / key.length; i++) {
					for (int j = 0; j < key.length; j++) {
						out[k++] -= key[j];
					}
				}
				for (int j = 0; j < input.length % key.length; j++) {
					out[k++] -= key[j];
				}

				output = out;

			} catch (Exception e) {
				encrypted = false;
				System.out.println("Get key error: keyname=" + keyName + "Exception=" + e.toString());
			}
			// Set from read()'s count rather than available(), because fewer bytes may have been
			// read.
			dataLength = count;
		} catch (Throwable e1) {
		} finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
					dataInputStreamKey.close();
				} catch (Exception e) {
				}
			}
		}

		return encrypted ? output : input;
	}

	/**
	 * Each of the first len lines must look like name=value. The text after the first '=' is kept
	 * minus the line's last character, so "k=abc\r" gives "abc". Missing or malformed lines stop
	 * parsing, and the remaining entries stay null.
	 */
	public static String[] loadParameters(int len) {
		String[] result = new String[len];

		byte[] buf = readEncryptedResource("fi", "key");
		String s = new String(buf, 0, dataLength);
		String[] ss = split(s, '\n');
		try {
			for (int i = 0; i < len; i++) {
				result[i] = ss[i].substring(ss[i].indexOf("=") + 1, ss[i].length() - 1);
			}
		} catch (Exception e) {
			System.out.println("parameters Fi Error Exception=" + e.toString());
		}
		return result;
	}

	/**
	 * Lines before the first one that contains "gitem" become "rate-" plus the name from index 1.
	 * That line and all later ones become "gameitem" plus the name from index 5. So "Xab=5" maps
	 * "rate-ab" to "5" and "gitem3=x" maps "gameitem3" to "x". If no line contains "gitem", ix
	 * stays 0 and every line goes through the second loop. A malformed line ends loading silently,
	 * leaving a partial table.
	 */
	public static void loadGameItemTable() {
		SmsSender.pending = new Hashtable();
		try {
			byte[] buf = readEncryptedResource("sns", "key");
			String s = new String(buf, 0, dataLength);
			String[] ss = split(s, '\n');
			int ix = 0;
			for (int i = 0; i < ss.length; i++) {
				int f = ss[i].indexOf("gitem");
				if (f != -1) {
					ix = i;
					break;
				}
			}
			for (int i = 0; i < ix; i++) {
				SmsSender.pending.put("rate-" + ss[i].substring(1, ss[i].indexOf("=")),
						new String(ss[i].substring(ss[i].indexOf("=") + 1, ss[i].length()).trim()));
			}
			for (int i = ix; i < ss.length; i++) {
				SmsSender.pending.put("gameitem" + ss[i].substring(5, ss[i].indexOf("=")),
						new String(ss[i].substring(ss[i].indexOf("=") + 1, ss[i].length()).trim()));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Mode 0 sends a GET to the full URL. Any other mode POSTs the text after '?' to the part
	 * before it. A 302 is followed by recursing on the Location header. Any other status or any
	 * exception gives null.
	 */
	private static byte[] fetchUrl(String url, int encodingMode, int cp) {

		HttpConnection conn = null;
		OutputStream u = null;
		DataInputStream in = null;
		byte[] buf = null;
		try {
			if (encodingMode == 0) {
				conn = (HttpConnection) Connector.open(url);
				conn.setRequestMethod(HttpConnection.GET);
			} else {

				conn = (HttpConnection) Connector.open(url.substring(0, url.indexOf("?")));
				conn.setRequestMethod(HttpConnection.POST);
				u = conn.openOutputStream();
				byte[] temp = url.substring(url.indexOf("?") + 1).getBytes();
				for (int i = 0; i < temp.length; i++) {
					System.out.println("AAtemp[" + i + "]=" + temp[i]);
				}

				u.write(url.substring(url.indexOf("?") + 1).getBytes());
				u.flush();
			}
			int rc = conn.getResponseCode();
			if (rc == HttpConnection.HTTP_OK || rc == 302) {
				if (rc == 302) {
					String newUrl = conn.getHeaderField("location");
					buf = fetchUrl(newUrl, encodingMode, cp);
					return buf;
				}
				in = conn.openDataInputStream();

				// The body is read one byte per call and capped at 2048 bytes, then trimmed to the
				// count read.
				buf = new byte[1024 * 2];
				int c;
				int index = 0;
				while ((c = in.read(buf, index, 1)) > 0) {
					index += c;
					if ((index) == buf.length)
						break;
				}
				int tCount = index;
				byte[] t = new byte[tCount];
				System.arraycopy(buf, 0, t, 0, tCount);
				buf = t;

			} else
				throw new IOException("HTTP response code: " + rc);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (u != null) {
				try {
					u.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
		return buf;
	}

	/**
	 * cp picks the charset: 0 is the platform default, 1 UTF-8, 2 BIG5, 3 ISO8859_1, and any other
	 * value the microedition.encoding property. Because fetchUrl gets mode 0, the request is a
	 * GET. The result is null for an empty or failed fetch and "-1" if decoding throws.
	 */
	public static String fetchTextWithEncoding(String url, int encodingMode, int cp) {

		try {
			String str = null;
			byte[] buf;
			buf = fetchUrl(url, 0, cp);
			if (buf == null || buf.length == 0) {
				return null;
			}
			int len = buf.length;

			switch (cp) {
			case 0:
				str = new String(buf, 0, len);
				break;
			case 1:
				str = new String(buf, 0, len, "UTF-8");
				break;
			case 2:
				str = new String(buf, 0, len, "BIG5");
				break;
			case 3:
				str = new String(buf, 0, len, "ISO8859_1");
				break;
			default:
				str = new String(buf, 0, len, System.getProperty("microedition.encoding"));
				break;
			}
			return str;
		} catch (Exception e) {
		}
		return "-1";
	}

	/**
	 * Letters, digits, '-', '_', '.' and '*' pass through and space becomes '+'. Every other char
	 * is encoded with the named charset, or the default charset if that fails, and written as %XX
	 * per byte, so "a b/" becomes "a+b%2F".
	 */
	public static String urlEncode(String content, String encode) {
		StringBuffer buf = new StringBuffer(content.length());
		for (int i = 0; i < content.length(); i++) {
			char s = content.charAt(i);
			boolean safe = (s >= 'a' && s <= 'z') || (s >= 'A' && s <= 'Z') || (s >= '0' && s <= '9') || (s == ' ')
					|| (s == '-') || (s == '_') || (s == '.') || (s == '*');
			if (safe) {
				if (s == ' ') {
					s = '+';
				}
				buf.append(s);
			} else {
				byte[] b = null;
				try {
					b = (new String(content.substring(i, i + 1))).getBytes(encode);
				} catch (IOException e) {
					b = (new String(content.substring(i, i + 1))).getBytes();
				}

				for (int j = 0; j < b.length; j++) {
					buf.append('%');
					// Upper-case hexadecimal digits
					int nibble = (b[j] >> 4) & 0xF;
					char ch = (char) (nibble < 10 ? nibble + 48 : nibble + 55);
					buf.append(ch);
					nibble = b[j] & 0xF;
					ch = (char) (nibble < 10 ? nibble + 48 : nibble + 55);
					buf.append(ch);
				}
			}
		}
		return buf.toString();
	}

}
