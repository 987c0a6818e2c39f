/*
 * Static helpers around one shared Display: showAndWait sets a screen and polls until it is
 * current, sleep swallows interruption, and urlEncode builds a form-style encoding of a string in
 * a named charset.
 */
package util;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * {@link Display} を補完するユーティリティ・クラスです。
 */
public final class DisplayUtil {

   /**
    * Must be assigned before showAndWait runs, since it is used without a check.
    */
   public static Display display;
   public static boolean initialized;

   public static void showAndWait(Displayable screen) {

      display.setCurrent(screen);

      // Polls every 100 ms, so the call returns only once the display reports this exact screen as
      // current.
      while (display.getCurrent() != screen) {
         sleep(100);
      }
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         // ignore
      }
   }

   public static String urlEncode(String s, String s2) {
      StringBuffer output = new StringBuffer(s.length());
      int l;
      for (int i = 0; i < s.length(); i++) {
         l = s.charAt(i);
         if (    (l >= 'a' && l <= 'z')
              || (l >= 'A' && l <= 'Z')
              || (l >= '0' && l <= '9')
              || l == ' '  // 半角スペースもサポート
              || l == '-' || l == '_' || l == '.' || l == '*') {
            if (l == ' ') {
               l = '+';
            }
            output.append((char) l);
         } else {
            byte[] nbrBuff;
            try {
               // Other characters are encoded one at a time in charset s2. An unsupported charset
               // throws UnsupportedEncodingException, which is an IOException, and the platform
               // default encoding is used instead.
               nbrBuff = new String(s.substring(i, i + 1)).getBytes(s2);
            } catch (IOException e) {
               nbrBuff = new String(s.substring(i, i + 1)).getBytes();
            }
            for (int j = 0; j < nbrBuff.length; j++) {
               output.append('%');
               int c1;
               // Masking each nibble to 0-15 also drops sign extension. Digits 0-9 add 0x30 and
               // 10-15 add 0x37, giving uppercase hex, so byte 0xE3 becomes "%E3".
               if ((c1 = ((nbrBuff[j] >> 4) & 0x0f)) < 10) {
                  c1 += 0x30;
               } else {
                  c1 += 0x37;
               }
               output.append((char) c1);
               if ((c1 = (nbrBuff[j] & 0x0f)) < 10) {
                  c1 += 0x30;
               } else {
                  c1 += 0x37;
               }
               output.append((char) c1);
            }
         }
      }
      return output.toString();
   }
}
