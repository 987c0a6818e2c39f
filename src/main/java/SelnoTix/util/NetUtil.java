/*
 * Supplies blocking form dialogs plus resource, config and HTTP helpers. The two dialog methods
 * swap in a form, poll until a command listener sets dismissed, and then restore the earlier
 * screen through switchTo. readDecodedResource turns a resource into bytes using a repeating key
 * and records the usable length in dataLength. loadParams and loadSnsConfig use that length to cut
 * the text into lines with split. fetchUrl performs a GET or POST, fetchText turns its bytes into
 * a string in a chosen charset, and urlEncode percent-encodes a value.
 */
package SelnoTix.util;

import SelnoTix.sms.SmsSendForm;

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

public final class NetUtil
{
    /**
     * Volatile, so a listener running on another thread can set it and the polling loop will see
     * the change.
     */
    public static volatile boolean dismissed;
    private static Display display;
    public static ChoiceGroup choiceGroup;
    public static ChoiceGroup optionGroup;
    public static int selectedIndex;
    /**
     * Number of bytes read by the last successful readDecodedResource; callers use it to bound the
     * String they build from the returned array.
     */
    private static int dataLength;

    // Shows a form and blocks until the listener sets dismissed, then restores the previous screen.
    public static void showMessageDialog(final String title, final String message, final String command, final Runnable runnable, final Display display, final CommandListener commandListener) {
        NetUtil.display = display;
        final Displayable current = display.getCurrent();
        // Waits 200 ms before the form is built.
        sleep(200L);
        final Form form = new Form(title);
        form.append(message);
        form.addCommand(new Command(command, Command.OK, 1));
        form.setCommandListener(commandListener);
        // Cleared before the form shows, so an early answer is kept. The loop then blocks the
        // calling thread until something sets dismissed to true.
        NetUtil.dismissed = false;
        switchTo(form);
        while (!NetUtil.dismissed) {
            sleep(200L);
        }
        // Waits again until the earlier screen is really current before returning.
        switchTo(current);
    }

    public static void showChoiceDialog(final String title, final String text, final String optionA, final String optionB, final Runnable runnable, final Display display, final CommandListener commandListener) {
        NetUtil.display = display;
        final Displayable current = display.getCurrent();
        sleep(200L);
        final Form form = new Form(title);
        // optionB is appended first, so it is index 0 and optionA is index 1.
        NetUtil.choiceGroup = new ChoiceGroup(text, Choice.EXCLUSIVE);
        NetUtil.choiceGroup.append(optionB, null);
        NetUtil.choiceGroup.append(optionA, null);
        form.append(NetUtil.choiceGroup);
        form.addCommand(new Command("確認", Command.OK, 1));
        form.setCommandListener(commandListener);
        // commandListener must also implement ItemStateListener, or this cast throws
        // ClassCastException.
        form.setItemStateListener((ItemStateListener)commandListener);
        NetUtil.dismissed = false;
        switchTo(form);
        // Set after the form is shown, from Constants.getValue().
        NetUtil.selectedIndex = Constants.getValue();
        while (!NetUtil.dismissed) {
            sleep(200L);
        }
        switchTo(current);
    }

    /**
     * Polls every 100 ms until the display reports this exact object as current, so callers know
     * the switch has happened.
     */
    private static void switchTo(final Displayable current) {
        display.setCurrent(current);
        while (display.getCurrent() != current) {
            sleep(100L);
        }
    }

    /**
     * Swallows interruption, so the pause may end early.
     */
    public static void sleep(final long n) {
        try {
            Thread.sleep(n);
        }
        catch (InterruptedException ex) {}
    }

    /**
     * Returns null for a null or empty string. Empty fields are kept: "a,,b" gives ["a", "", "b"],
     * and "a," gives ["a", ""].
     */
    public static final String[] split(final String s, final char c) {
        if (s == null || s.length() == 0) return null;
        final Vector<String> vector = new Vector<String>();
        int n = 0;
        while (n != -1) {
            final int indexOf = s.indexOf(c, n);
            if (indexOf == -1) {
                vector.addElement(s.substring(n));
                n = -1;
            }
            else {
                vector.addElement(s.substring(n, indexOf));
                n = indexOf + 1;
            }
        }
        final String[] array = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            array[i] = (String)vector.elementAt(i);
        }
        return array;
    }

    // Left-pads the number with zeros to three digits.
    public static String padNumber(final int n, final int n2) {
        // Only n is used. For example, 7 becomes "007", 42 becomes "042", and 1234 stays "1234".
        String s = "" + n;
        if (s.length() < 3) {
            final int n3 = 3 - s.length();
            String string = "";
            for (int i = 0; i < n3; ++i) {
                string = string + "0";
            }
            s = string + s;
        }
        return s;
    }

    // Reads a resource and subtracts the key resource's bytes from it, repeating the key;
    // returns the raw data if the key cannot be applied.
    private static byte[] readDecodedResource(final String s, final String s2) {
        byte[] array = null;
        byte[] array2 = null;
        DataInputStream dataInputStream = null;
        DataInputStream dataInputStream2 = null;
        boolean b = true;
        try {
            dataInputStream = SaveData.openResource(s);
            // Sizes the buffer from available() and uses the count that read actually returned as
            // the data length.
            array2 = new byte[dataInputStream.available()];
            final int read = dataInputStream.read(array2);
            array = new byte[read];
            try {
                dataInputStream2 = SaveData.openResource(s2);
                final byte[] array3 = new byte[dataInputStream2.available()];
                dataInputStream2.read(array3);
                final byte[] array4 = array3;
                final byte[] array5 = array2;
                // The loop below subtracts key bytes in order, restarting the key each time it
                // runs out.
                if (array4 == null || array5 == null) {
                    throw new IllegalArgumentException();
                }
                int n = 0;
                final byte[] array6 = new byte[array5.length];
                System.arraycopy(array5, 0, array6, 0, array5.length);
                // First the whole passes of the key, then the leftover bytes. For example, 5 data
                // bytes with a 2-byte key: two passes cover indices 0 to 3, and index 4 then uses
                // key[0]. An empty key divides by zero here, and that failure returns the raw
                // data.
                for (int i = 0; i < array5.length / array4.length; ++i) {
                    for (int j = 0; j < array4.length; ++j) {
                        final byte[] array7 = array6;
                        final int n2 = n++;
                        array7[n2] -= array4[j];
                    }
                }
                for (int k = 0; k < array5.length % array4.length; ++k) {
                    final byte[] array8 = array6;
                    final int n3 = n++;
                    array8[n3] -= array4[k];
                }
                // Replaced only when the whole key pass succeeds; the copy keeps array2 untouched
                // for the fallback.
                array = array6;
            }
            catch (Exception ex) {
                // A missing or unreadable key resource makes the method return the undecoded
                // bytes.
                b = false;
                System.out.println("Get key error: keyname=" + s2 + "Exception=" + ex.toString());
            }
            // Not reached if the main resource fails, so dataLength keeps its earlier value in
            // that case.
            NetUtil.dataLength = read;
        }
        catch (Exception ex2) {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                    dataInputStream2.close();
                }
                catch (Exception ex3) {}
            }
            // If the main resource fails, b is still true, so the result is null or a zero-filled
            // array.
            return b ? array : array2;
        }
        catch (Throwable ex4) {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                    dataInputStream2.close();
                }
                catch (Exception ex6) {}
            }
            return b ? array : array2;
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
                dataInputStream2.close();
            }
            catch (Exception ex5) {}
        }
        return b ? array : array2;
    }

    public static String[] loadParams(final int n) {
        final String[] array = new String[n];
        final byte[] decodedResource = readDecodedResource("fi", "key");
        // Builds the text from only the first dataLength bytes of the decoded data.
        final String[] split = split(new String(decodedResource, 0, NetUtil.dataLength), '\n');
        try {
            for (int i = 0; i < n; ++i) {
                // Takes the text after the first '=' and drops the line's last character. For
                // example, "k=abcd" gives "abc". Too few lines stop the loop, leaving the
                // remaining entries null.
                array[i] = split[i].substring(split[i].indexOf("=") + 1, split[i].length() - 1);
            }
        }
        catch (Exception ex) {
            System.out.println("parameters Fi Error Exception=" + ex.toString());
        }
        return array;
    }

    // Lines before the first "gitem" line are rates, the rest are game items.
    public static void loadSnsConfig() {
        SmsSendForm.registry = new Hashtable();
        try {
            final byte[] decodedResource = readDecodedResource("sns", "key");
            final String[] split = split(new String(decodedResource, 0, NetUtil.dataLength), '\n');
            int n = 0;
            // If no line contains "gitem", n stays 0 and every line is treated as a game item.
            for (int i = 0; i < split.length; ++i) {
                if (split[i].indexOf("gitem") != -1) {
                    n = i;
                    break;
                }
            }
            for (int j = 0; j < n; ++j) {
                // Drops the key's first character. For example, "r5= 10 " is stored as "rate-5"
                // mapped to "10".
                SmsSendForm.registry.put("rate-" + split[j].substring(1, split[j].indexOf("=")), new String(split[j].substring(split[j].indexOf("=") + 1, split[j].length()).trim()));
            }
            for (int k = n; k < split.length; ++k) {
                // Drops the first five characters of the key. For example, "gitem3=x" is stored as
                // "gameitem3" mapped to "x". Any failure ends parsing silently and leaves the
                // entries already added in the registry.
                SmsSendForm.registry.put("gameitem" + split[k].substring(5, split[k].indexOf("=")), new String(split[k].substring(split[k].indexOf("=") + 1, split[k].length()).trim()));
            }
        }
        catch (Exception ex) {}
    }

    private static byte[] fetchUrl(final String s, final int n, final int n2) {
        byte[] array = null;
        HttpConnection httpConnection = null;
        OutputStream openOutputStream = null;
        DataInputStream dataInputStream = null;
        try {
            // Mode 0 sends a GET to the full URL. Any other mode POSTs to the part before '?' with
            // the query as the body. A URL without '?' then fails and gives null.
            if (n == 0) {
                httpConnection = (HttpConnection)Connector.open(s);
                httpConnection.setRequestMethod("GET");
            }
            else {
                httpConnection = (HttpConnection)Connector.open(s.substring(0, s.indexOf("?")));
                httpConnection.setRequestMethod("POST");
                openOutputStream = httpConnection.openOutputStream();
                final byte[] bytes = s.substring(s.indexOf("?") + 1).getBytes();
                for (int i = 0; i < bytes.length; ++i) {
                    System.out.println("AAtemp[" + i + "]=" + bytes[i]);
                }
                openOutputStream.write(s.substring(s.indexOf("?") + 1).getBytes());
                openOutputStream.flush();
            }
            final int responseCode = httpConnection.getResponseCode();
            if (responseCode == 200 || responseCode == 302) {
                if (responseCode == 302) {
                    // Follows the Location header recursively with the same mode.
                    array = fetchUrl(httpConnection.getHeaderField("location"), n, n2);
                }
                else {
                    dataInputStream = httpConnection.openDataInputStream();
                    // Reads one byte at a time, at most 2048 bytes.
                    final byte[] array2 = new byte[2048];
                    int n3 = 0;
                    int read;
                    // A result of -1 at end of stream ends the loop. Anything past 2048 bytes is
                    // left unread.
                    while ((read = dataInputStream.read(array2, n3, 1)) > 0 && (n3 += read) != array2.length) {}
                    final int n4 = n3;
                    array = new byte[n4];
                    System.arraycopy(array2, 0, array, 0, n4);
                }
                return array;
            }
            // Any status other than 200 or 302 ends up in the catch and yields null.
            throw new IOException("HTTP response code: " + responseCode);
        }
        catch (Exception ex) {
            array = null;
            return array;
        }
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (Exception ex2) {}
            }
            if (openOutputStream != null) {
                try {
                    openOutputStream.close();
                }
                catch (Exception ex3) {}
            }
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                }
                catch (Exception ex4) {}
            }
        }
    }

    /**
     * Returns null when the fetch fails or the body is empty, and "-1" when the chosen charset
     * cannot decode it.
     */
    public static String fetchText(final String s, final int n, final int n2) {
        byte[] fetchUrl = null;
        String s2 = null;
        if ((fetchUrl = fetchUrl(s, n, n2)) == null) return s2;
        if (fetchUrl.length == 0) return s2;
        final int length = fetchUrl.length;
        try {
            // 1 is UTF-8, 2 is BIG5, 3 is ISO8859_1, 0 is the platform default, and any other
            // value uses the microedition.encoding system property.
            switch (n2) {
                case 1: {
                    s2 = new String(fetchUrl, 0, length, "UTF-8");
                    break;
                }
                case 2: {
                    s2 = new String(fetchUrl, 0, length, "BIG5");
                    break;
                }
                case 3: {
                    s2 = new String(fetchUrl, 0, length, "ISO8859_1");
                    break;
                }
                case 0: {
                    s2 = new String(fetchUrl, 0, length);
                    break;
                }
                default: {
                    s2 = new String(fetchUrl, 0, length, System.getProperty("microedition.encoding"));
                    break;
                }
            }
        }
        catch (Exception ex) {
            s2 = "-1";
        }
        return s2;
    }

    public static String urlEncode(final String s, final String s2) {
        final StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            // Letters, digits, '-', '_', '.', '*' and space pass through unencoded. The
            // fall-through from '*' into the space case only sets the same flag again.
            boolean b = (char1 >= 'a' && char1 <= 'z') || (char1 >= 'A' && char1 <= 'Z') || (char1 >= '0' && char1 <= '9');
            switch (char1) {
                case 45:
                case 95:
                case 46:
                case 42: {
                    b = true;
                }
                case 32: {
                    b = true;
                    break;
                }
            }
            if (!b) {
                byte[] bytes;
                try {
                    // Encodes one char at a time in charset s2. An unsupported charset throws
                    // UnsupportedEncodingException, an IOException, and falls back to the platform
                    // default.
                    bytes = new String(s.substring(i, i + 1)).getBytes(s2);
                }
                catch (IOException ex) {
                    bytes = new String(s.substring(i, i + 1)).getBytes();
                }
                for (int j = 0; j < bytes.length; ++j) {
                    sb.append('%');
                    // The mask keeps negative bytes correct. For example, 0xC3 (-61) shifts to -4,
                    // and & 0xF gives 12, written as 'C'; so 'é' in UTF-8 becomes "%C3%A9".
                    final int n = bytes[j] >> 4 & 0xF;
                    sb.append((char)((n < 10) ? ('0' + n) : ('A' + (n - 10))));
                    final int n2 = bytes[j] & 0xF;
                    sb.append((char)((n2 < 10) ? ('0' + n2) : ('A' + (n2 - 10))));
                }
            }
            else {
                char c = char1;
                if (c == ' ') {
                    // Spaces are sent as '+', in the form-encoding style.
                    c = '+';
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
