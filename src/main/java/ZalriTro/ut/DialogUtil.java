/*
 * Shows a blocking two-option dialog, switches screens and waits for each switch, and loads launch
 * parameters from a resource decoded with a key resource. showChoiceDialog stores the Display in a
 * static field that showScreen relies on, so showScreen needs that field set first. loadParameters
 * chains three steps. readKeyedBytes decodes the bytes and records their readable length in
 * textLength. splitLines breaks the text into lines. Each line is then trimmed to the text after
 * its first '='.
 */
package ZalriTro.ut;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

public final class DialogUtil {

        // 組關鍵資料用的金鑰檔
     private final static String KEY_NAME = "key";
        // 組關鍵資料用的金資料檔
     private final static String CONTENTS_NAME = "fi";
        // 關鍵資料字串長
     private static int textLength = 0;

    /** 選擇對話盒的選項群組 */
    public static ChoiceGroup choices;
    public static Display display;
    /**
     * Volatile so that the polling loop in showChoiceDialog sees an update made from another
     * thread.
     */
    public static volatile boolean answered;
    /**
     * Reset to ZeroHolder.getCount(), which is 0, for each dialog; index 0 of choices is
     * falseChoice, because it is appended first.
     */
    public static int defaultChoice;

    /**
     * Blocks the calling thread, polling every 200 ms until answered becomes true, then restores
     * the screen that was showing before. The listener must also implement ItemStateListener, or
     * the cast throws ClassCastException.
     */
    public static void showChoiceDialog(String title, String labelText, String trueChoice, String falseChoice, Runnable choiceTask, Display display, CommandListener commandListener) {
        
        DialogUtil.display = display;

        Displayable currentScreen = display.getCurrent();
        sleep(200);
        Form choiceForm = new Form(title);

        choices = new ChoiceGroup(labelText, ChoiceGroup.EXCLUSIVE);
        choices.append(falseChoice, null);
        choices.append(trueChoice, null);

        choiceForm.append(choices);
        choiceForm.addCommand(new Command("確認", Command.OK, 1));
        choiceForm.setCommandListener(commandListener);
        choiceForm.setItemStateListener((ItemStateListener) commandListener);

        showScreen(choiceForm);

        answered = false;
        defaultChoice = ZeroHolder.getCount();

        // 等待使用者作答
        while (!answered) {
            sleep(200);
        }

        showScreen(currentScreen);

    } // showChoiceDialog()

    /**
        @param nextScreen 顯示的下一個畫面
    */
    public static void showScreen(Displayable nextScreen) {
        display.setCurrent(nextScreen);
        // setCurrent may take effect later, so this waits in 100 ms steps until the display
        // reports the new screen.
        while(display.getCurrent() != nextScreen) {
            sleep(100);
        } // while
    } // showScreen()

    public static void sleep(long m) {
        try {
            Thread.sleep(m);
        } catch (InterruptedException ie1) {
        }
    } // sleep()

    /**
     * Splits on '\n' only. A trailing newline yields a final empty string, and null or empty input
     * gives null. For "a=1\nb=2" the result is {"a=1", "b=2"}.
     */
    private static String[] splitLines(String src, char delimiter) {
        if (src == null || src.length() == 0) {
            return null;
        }

        Vector<String> set = new Vector<String>();
        int p = 0;
        while (p != -1) {
            int q = src.indexOf('\n', p);
            if (q == -1) {
                set.addElement(src.substring(p));
                p = -1;
            } else {
                set.addElement(src.substring(p, q));
                p = q + 1;
            }
        }
        String[] s = new String[set.size()];
        for (int i = 0; i < set.size(); i++) {
            s[i] = (String) set.elementAt(i);
        }
        return s;
    }

    /** 讀取資源檔，並以金鑰檔的位元組循環相減解碼；取得金鑰失敗時傳回原始資料 */
  private static byte[] readKeyedBytes(String keyName, String name) {
        DataInputStream in = null, keyIn = null;
        byte[] keyBuf, keyedBytes, destBytes = null, d = null;
        boolean isKeyed = true;

        try {
            in = RecordStorage.openResource(name);
            // The buffer is sized by available(); the count actually read is kept in readLength
            // for textLength.
            destBytes = new byte[in.available()];
            int readLength = in.read(destBytes);
            d = new byte[readLength];

            try {
                keyIn = RecordStorage.openResource(keyName);
                keyBuf = new byte[keyIn.available()];
                keyIn.read(keyBuf);
                keyedBytes = keyBuf;
                if (keyedBytes == null || destBytes == null) {
                    throw new IllegalArgumentException();
                }

                int p = 0;
                d = new byte[destBytes.length];
                System.arraycopy(destBytes, 0, d, 0, destBytes.length);

                // Subtracts key bytes cyclically, with byte wraparound: data byte i loses key byte
                // i mod key length. With a 3-byte key and 7 data bytes, the outer loop handles 6
                // bytes in two rounds, and the remainder loop handles the seventh with key byte 0.
                for (int n = 0; n < destBytes.length / keyedBytes.length; n++) {
                    for (int q = 0; q < keyedBytes.length; q++) {
                        d[p++] -= keyedBytes[q];
                    }
                }

                for (int q = 0; q < destBytes.length % keyedBytes.length; q++) {
                    // 把 destBytes 用 keyedBytes 轉
                    d[p++] -= keyedBytes[q];
                }
            } catch (Exception ex) {
                // A missing or unreadable key is not fatal; the undecoded bytes are returned
                // instead.
                isKeyed = false;
                System.out.println("Get key error: keyname=" + keyName + "Exception=" + ex.toString());
            }
            // Set only when the data resource was read without an exception.
            textLength = readLength;

        } catch (Exception ex) {
            if (in != null) {
                try {
                    in.close();
                    keyIn.close();
                } catch (Exception ex1) {}
            }
            return isKeyed ? d : destBytes;
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                    keyIn.close();
                } catch (Exception ex1) {}
            }
            return isKeyed ? d : destBytes;
        }
        if (in != null) {
            try {
                in.close();
                keyIn.close();
            } catch (Exception ex1) {}
        }
        return isKeyed ? d : destBytes;
    }

    public static String[] loadParameters(int i) {
        String[] data = new String[i];
        byte[] b = null;
        // 讀入解碼後的 bytes
        b = readKeyedBytes(KEY_NAME, CONTENTS_NAME);
        // textLength limits the string to the bytes actually read rather than the buffer size.
        String source = new String(b, 0, textLength);
            String[] setting = splitLines(source,'\n');

        try {
            // 每行取 "=" 之後、去掉最後一個字元的內容
            for (int type = 0; type < i; type++) {
                // For the line "surl=abc;" this keeps "abc": everything after the first '=' up to,
                // but not including, the last character. A line without '=' starts at index 0. An
                // exception, such as from too few lines, ends the loop and leaves the remaining
                // entries null.
                data[type] = setting[type].substring( setting[type].indexOf("=") + 1, setting[type].length() - 1);
            }

        } catch (Exception ex1) {
            System.out.println("parameters Fi Error " + "Exception=" + ex1.toString());
        }

        return data;
    }
}
