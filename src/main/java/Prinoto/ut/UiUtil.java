package Prinoto.ut;

import Prinoto.sms.SmsSender;

import java.io.DataInputStream;
import java.io.IOException;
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

/**
 * 對話框、字串與網路的共用工具
 */
public final class UiUtil {

    public static ChoiceGroup choices;
    public static ChoiceGroup payChoice;
    public static int dialogResult;
    public static volatile boolean dialogDone;
    private static Display display;

    /**
     * runnable is not used. A null Display keeps the one of the last dialog. Blocks until the
     * listener sets dialogDone, then shows the previous screen again.
     */
    public static void showDialog(String title, String text, String okLabel, Runnable runnable, Display d, CommandListener listener) {
        if (d != null) display = d;
        Displayable previous = display.getCurrent();
        sleep(200L);

        Form form = new Form(title);
        form.append(text);
        form.addCommand(new Command(okLabel, Command.OK, 1));
        form.setCommandListener(listener);
        dialogDone = false;
        showAndWait(form);

        while (!dialogDone) {
            sleep(200L);
        }
        showAndWait(previous);
    }

    /**
     * falseLabel is choice 0 and trueLabel is choice 1. The listener must also be an
     * ItemStateListener.
     */
    public static void showChoiceDialog(String title, String text, String trueLabel, String falseLabel, Runnable runnable, Display d, CommandListener listener) {
        if (d != null) display = d;
        Displayable previous = display.getCurrent();
        sleep(200L);

        Form form = new Form(title);
        choices = new ChoiceGroup(text, ChoiceGroup.EXCLUSIVE);
        choices.append(falseLabel, null);
        choices.append(trueLabel, null);
        form.append(choices);

        form.addCommand(new Command("確認", Command.OK, 1));
        form.setCommandListener(listener);
        form.setItemStateListener((ItemStateListener) listener);
        dialogDone = false;
        showAndWait(form);

        dialogResult = 0;
        while (!dialogDone) {
            sleep(200L);
        }
        showAndWait(previous);
    }

    private static void showAndWait(Displayable d) {
        display.setCurrent(d);
        while (display.getCurrent() != d) {
            sleep(100L);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** Left-pads with zeros to three digits; width is not used. */
    public static String padIndex(int value, int width) {
        String s = "" + value;
        while (s.length() < 3) {
            s = "0" + s;
        }
        return s;
    }

    /** null for null or empty text; empty fields are kept. */
    public static String[] splitString(String text, char separator) {
        if (text == null || text.length() == 0) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Letters, digits, "-", "_", ".", "*" are kept and space becomes "+"; anything else becomes
     * %XX per byte in the charset enc.
     */
    public static String urlEncode(String text, String enc) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append(c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                byte[] bytes;
                try {
                    bytes = text.substring(i, i + 1).getBytes(enc);
                } catch (IOException e) {
                    bytes = text.substring(i, i + 1).getBytes();
                }
                for (int j = 0; j < bytes.length; j++) {
                    sb.append('%');
                    sb.append("0123456789ABCDEF".charAt(bytes[j] >> 4 & 0xF));
                    sb.append("0123456789ABCDEF".charAt(bytes[j] & 0xF));
                }
            }
        }
        return sb.toString();
    }

    /**
     * GET (every caller's method 0); follows 302. Charset 0 default, 1 UTF-8. null when nothing
     * comes back, "-1" when decoding fails.
     */
    public static String httpGet(String url, int method, int charset) {
        byte[] body = httpRequest(url);
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            return charset == 1 ? new String(body, "UTF-8") : new String(body);
        } catch (Exception e) {
            return "-1";
        }
    }

    private static byte[] httpRequest(String url) {
        HttpConnection conn = null;
        DataInputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);
            int code = conn.getResponseCode();
            if (code == 302) {
                return httpRequest(conn.getHeaderField("location"));
            }
            if (code != 200) {
                throw new IOException("HTTP response code: " + code);
            }
            in = conn.openDataInputStream();
            byte[] buffer = new byte[2048];
            int total = 0;
            int read;
            while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0) {
                total += read;
            }
            byte[] body = new byte[total];
            System.arraycopy(buffer, 0, body, 0, total);
            return body;
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) in.close();
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Starts a new billing table for SmsSender. Its "rate-" and "gameitem" entries come from the
     * encoded "sns" resource, which this build does not carry, so the table stays empty and the
     * billing manager reports the missing data (every purchase ends unpaid).
     */
    public static void clearCache() {
        SmsSender.config = new Hashtable();
    }
}
