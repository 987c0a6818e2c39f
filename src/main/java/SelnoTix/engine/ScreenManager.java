/*
 * Drives the application's screens on one canvas and supplies shared drawing, text and random
 * helpers. initialize must run first: it binds the Display and creates the canvas and a root
 * screen. The first setScreen call, made while current is still root, starts a thread whose run
 * method shows each screen and follows nextScreen until it returns null or state drops to 0. Later
 * setScreen calls run a nested chain on the caller's thread and then return to the previous
 * screen. Screen code calls waitFrame once per frame to pace rendering, apply deferred resizes and
 * wait out the paused state, while resultCode and resultChoice are volatile so another thread can
 * post a result that a polling loop waits on.
 */
package SelnoTix.engine;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

import SelnoTix.a.AuthGate;
import SelnoTix.util.NetUtil;

public class ScreenManager implements Runnable, CommandListener, ItemStateListener {
   protected int depth;
   protected ScreenManager parent;
   /**
    * Written through setResult and cleared by showCanvas, by the pause branch of waitFrame and by
    * openUrl, which polls resultCode until it becomes nonzero.
    */
   protected static volatile int resultCode = 0;
   protected static volatile int resultChoice = 0;
   private static Random random = new Random(System.currentTimeMillis());
   private int[][] grid = null;
   private boolean needsRedraw = false;
   private int offsetX;
   private int offsetY;
   private static boolean finished;
   private static boolean error = false;
   protected static Font font = Font.getFont(0, 0, 8);
   private static boolean leftToRight = true;
   /**
    * Time at the end of the previous waitFrame; the next frame's sleep is measured from it.
    */
   private static volatile long lastFrameTime;
   public static Display display;
   public static MIDlet midlet;
   public static Canvas canvas;
   protected static int screenWidth;
   protected static int screenHeight;
   /**
    * A requested size is held here until the next waitFrame copies it into screenWidth and
    * screenHeight, so the size changes only between frames.
    */
   private static int pendingWidth;
   private static int pendingHeight;
   private static boolean resizePending;
   protected static ScreenManager current;
   private static ScreenManager root;
   /**
    * run sets 1 and finally 0; waitFrame returns false at 0 and blocks while it is 2.
    */
   private static volatile int state;
   private String title;
   private String message;
   /**
    * A value of -1 in leftKey or rightKey hides that key; keyStyle and keyPhase reach drawSoftKey
    * as border and fill colors, and keySize as half the box side.
    */
   private static int leftKey;
   private static int rightKey;
   private static int keyStyle;
   private static int keyPhase;
   private static int keySize;

   protected static void setResult(int code, int choice) {
      resultCode = code;
      resultChoice = choice;
   }

   protected static void clearResult() {
      resultCode = 0;
      resultChoice = 0;
   }

   protected final void setOffset(int x, int y) {
      this.needsRedraw = true;
      this.offsetX = x;
      this.offsetY = y;
   }

   /**
    * Copies the choice group's selection into NetUtil.selectedIndex, which openUrl tests after its
    * dialog.
    */
   public void itemStateChanged(Item item) {
      NetUtil.selectedIndex = NetUtil.choiceGroup.getSelectedIndex();
   }

   protected void onShow() {
   }

   protected static void requestResize(int newWidth, int newHeight) {
      pendingWidth = newWidth;
      pendingHeight = newHeight;
      resizePending = true;
   }

   protected void paintContent(Graphics g) {
   }

   /**
    * The chains in run and setScreen show whatever this returns next; null ends the chain.
    */
   protected ScreenManager nextScreen() {
      return null;
   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   public static void showMessage(String message) {
      NetUtil.showMessageDialog("訊息", message, "確定", null, display, root);
   }

   public static void initialize(MIDlet app) {
      display = Display.getDisplay(app);
      finished = false;
      midlet = app;
      canvas = new GameCanvasView();
      screenWidth = canvas.getWidth();
      screenHeight = canvas.getHeight();
      current = root = new ScreenManager();
   }

   public static int getState() {
      return state;
   }

   /**
    * current.onShow is called on every state change, so initialize must have run first.
    */
   public static void setState(int s) {
      state = s;
      current.onShow();
   }

   public static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }

   }

   /**
    * Returns false once state is 0, which ends the caller's frame loop.
    */
   public static boolean waitFrame(long frameTimeMs) {
      if (state == 0) {
         return false;
      } else {
         if (state == 2) {
            // paused: stop the music until the state changes, then resume looping music
            clearResult();
            // The active music is remembered in MusicPlayer.current and stopped, then the state is
            // polled every 150 ms.
            MusicPlayer.current = MusicPlayer.active;
            MusicPlayer.stopCurrent();

            while(state == 2) {
               sleep(150L);
            }

            if (MusicPlayer.current != null && MusicPlayer.current.loopCount == 0) {
               sleep(500L);

               try {
                  // stopCurrent has deallocated the old player, so after a 500 ms delay a new one
                  // is loaded from the same source and looped again.
                  MusicPlayer.load(MusicPlayer.current.source).play(0);
               } catch (Exception e) {
               }
            }

            MusicPlayer.current = null;
         }

         if (resizePending) {
            screenWidth = pendingWidth;
            screenHeight = pendingHeight;
            resizePending = false;
         }

         // serviceRepaints blocks until the pending paint has run, so drawing is done before the
         // frame time is measured.
         repaintCanvas();
         Thread.yield();
         long remaining;
         // Example: with frameTimeMs 50 and 20 ms since lastFrameTime it sleeps 30 ms; with 70 ms
         // elapsed it does not sleep at all.
         if ((remaining = frameTimeMs - (System.currentTimeMillis() - lastFrameTime)) > 0L) {
            sleep(remaining);
         }

         lastFrameTime = System.currentTimeMillis();
         return true;
      }
   }

   public static void clipToCanvas(Graphics g) {
      // Negating the translation puts the clip origin at the canvas corner whatever translation is
      // in effect; the clip reaches 2 pixels past the width and height.
      g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth + 2, canvas.getHeight() + 2);
   }

   public static void repaintCanvas() {
      canvas.repaint();
      canvas.serviceRepaints();
   }

   public static Displayable getCanvas() {
      return canvas;
   }

   /**
    * A null argument leaves that text unchanged and an empty string clears it to null; the canvas
    * is reshown only when this screen is current.
    */
   public final void setText(String title, String message) {
      if (title != null) {
         this.title = title.length() == 0 ? null : title;
      }

      if (message != null) {
         this.message = message.length() == 0 ? null : message;
      }

      if (current == this) {
         this.showCanvas();
      }

   }

   public static void setSoftKeys(int leftKey, int rightKey, int keyStyle, int keyPhase, int keySize) {
      ScreenManager.leftKey = leftKey;
      ScreenManager.rightKey = rightKey;
      ScreenManager.keyStyle = keyStyle;
      ScreenManager.keyPhase = keyPhase;
      ScreenManager.keySize = keySize;
   }

   protected final void paintSoftKeys(Graphics g) {
      if (leftKey != -1 || rightKey != -1) {
         // Each key is a square of side 2*keySize+1 at a bottom corner. Example: keySize 8 on a
         // 240 by 320 screen puts both keys at y 302 and the second one at x 222.
         int y = screenHeight - (keySize << 1) - 2;
         int firstX;
         int secondX;
         if (leftToRight) {
            firstX = 1;
            secondX = screenWidth - (keySize << 1) - 2;
         } else {
            secondX = 1;
            firstX = screenWidth - (keySize << 1) - 2;
         }

         if (leftKey != -1) {
            drawSoftKey(g, leftToRight ? firstX : secondX, y, leftKey, keyStyle, keyPhase, keySize);
         }

         if (rightKey != -1) {
            drawSoftKey(g, leftToRight ? secondX : firstX, y, rightKey, keyStyle, keyPhase, keySize);
         }

      }
   }

   /**
    * The box is cleared to black, filled, then outlined one pixel outside. icon picks a glyph: 0 a
    * downward triangle, 2 a cross, 3 two concentric circles, 4 one circle, 5 a check-like stroke,
    * 1 and 6 line figures; values outside 0 to 6 leave the box empty.
    */
   private static final void drawSoftKey(Graphics g, int x, int y, int icon, int borderColor, int fillColor, int size) {
      g.setColor(0);
      g.fillRect(x, y, (size << 1) + 1, (size << 1) + 1);
      g.setColor(fillColor);
      g.fillRect(x, y, (size << 1) + 1, (size << 1) + 1);
      g.setColor(borderColor);
      g.drawRect(x - 1, y - 1, (size << 1) + 2, (size << 1) + 2);
      switch (icon) {
         case 0:
            g.fillTriangle(x + size / 2, y + size / 2, x + size + size / 2, y + size / 2, x + size, y + size + size / 2);
            break;
         case 1:
            g.fillTriangle(x, y + size / 2, x + size, y, x + size, y + size);
            g.drawLine(x + size / 2, y + size + size / 2, x + size + size / 2, y + size + size / 2);
            g.drawLine(x + size + size / 2, y + size + size / 2, x + size + size / 2, y + size / 2);
            g.drawLine(x + size, y + size / 2, x + size + size / 2, y + size / 2);
            break;
         case 2:
            g.drawLine(x + size / 2, y + size / 2, x + size + size / 2, y + size + size / 2);
            g.drawLine(x + size / 2, y + size + size / 2, x + size + size / 2, y + size / 2);
            break;
         case 3:
            g.drawArc(x + 1, y + 1, (size << 1) - 2, (size << 1) - 2, 0, 360);
            g.drawArc(x + size / 2 + 1, y + size / 2 + 1, size - 2, size - 2, 0, 360);
            break;
         case 4:
            g.drawArc(x + 1, y + 1, (size << 1) - 2, (size << 1) - 2, 0, 360);
            break;
         case 5:
            g.drawLine(x + size / 2, y + size * 3 / 2, x + size, y + (size << 1) - 1);
            g.drawLine(x + size, y + (size << 1) - 1, x + (size << 1) - 1, y + size / 2);
            break;
         case 6:
            g.drawLine(x + size / 2, y, x + size + size / 2, y);
            g.drawLine(x + size + size / 2, y, x + size + size / 2, y + size);
            g.drawLine(x + size, y + size, x + size + size / 2, y + size);
            g.drawLine(x + size, y + size, x + size, y + size + size / 3);
            g.drawLine(x + size, y + size + (size << 1) / 3, x + size, y + (size << 1));
      }

   }

   /**
    * Display.setCurrent can take effect later, so this polls every 100 ms until the canvas is
    * current, and callers know it is on screen when it returns.
    */
   private void showCanvas() {
      clearResult();
      if (display.getCurrent() != canvas) {
         display.setCurrent(canvas);

         while(display.getCurrent() != canvas) {
            sleep(100L);
         }
      }

   }

   /**
    * While no chain is running (current is root), it only records the screen, starts the run
    * thread and returns at once. Otherwise it runs the new chain on the calling thread, blocking
    * until the chain ends, then reshows the previous screen.
    */
   public static void setScreen(ScreenManager s) {
      if (current == root) {
         current = s;
         (new Thread(root)).start();
      } else {
         ScreenManager previous = current;

         do {
            s.showCanvas();
            current = s;
            s = s.nextScreen();
         } while(state != 0 && s != null);

         previous.showCanvas();
         current = previous;
      }

   }

   /**
    * Catches any Throwable, including errors such as OutOfMemoryError, prints it and shows two
    * message dialogs; in every case it then sets state to 0, stops the music and sets the flag
    * that isFinished reports.
    */
   public void run() {
      state = 1;

      try {
         ScreenManager screen = current;

         do {
            screen.showCanvas();
            current = screen;
            screen = screen.nextScreen();
         } while(state != 0 && screen != null);

         current = root;
      } catch (Throwable t) {
         t.printStackTrace();
         showMessage("記憶體不足, 無法繼續執行程式");
         error = true;
         showMessage("範例遊戲工作室\n客服電話：\n02-00000000\n服務時間：\n上班日AM10:00-PM7:00");
      }

      state = 0;
      MusicPlayer.stopCurrent();
      finished = true;
   }

   public static boolean isFinished() {
      return finished;
   }

   /**
    * True when AuthGate.authenticate returns 9 or less.
    */
   public static boolean isLimitReached() {
      if (AuthGate.authenticate() > 9) {
         return false;
      }
      return true;
   }

   public void commandAction(Command command, Displayable displayable) {
      if (command == null) {
         setResult(-6, 0);
      } else if (command == null) {
         setResult(-7, 0);
      }

      NetUtil.dismissed = true;
   }

   public final void setParent(ScreenManager p) {
      this.parent = p;
   }

   public final void setDepth(int d) {
      this.depth = d;
   }

   public static void setColor(Graphics g, int c) {
      g.setColor(c);
   }

   public static Font getFont() {
      return font;
   }

   /**
    * Delegates to openUrl with the URL from AuthGate.getProp(2) and a fixed confirmation message.
    */
   public static void showUpgradePrompt(int tag, String text) {
      openUrl(AuthGate.getProp(2), "打的不過癮嗎? 快到\"範例玩家廣場\", 快去下載最超值好玩的遊戲.");
   }

   /**
    * With a message, a two-button dialog comes first and the request is made only on confirmation;
    * with a null message it is made at once, with the music held around the platform request.
    */
   public static void openUrl(String url, String message) {
      boolean confirmed = false;
      if (message != null) {
         String text = message;
         SharedIndex.setSavedIndex(0);
         SharedIndex.setSavedCount(1);
         NetUtil.showChoiceDialog("訊息", text, "確定", "取消", null, display, root);
         // The saved index is 0 and the saved count 1, so the request proceeds only when
         // NetUtil.selectedIndex is 1; a selection of 0 is not a confirmation.
         confirmed = NetUtil.selectedIndex != SharedIndex.getSavedIndex() && NetUtil.selectedIndex == SharedIndex.getSavedCount();
      }

      boolean opened = false;

      try {
         if (message == null || confirmed) {
            MusicPlayer.hold();
            opened = midlet.platformRequest(url);
         }
      } catch (ConnectionNotFoundException e) {
         showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-00000000\n服務時間:AM10:00~PM7:00");
      } catch (SecurityException e) {
      } catch (Exception e) {
         showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-00000000\n服務時間:AM10:00~PM7:00");
      }

      error = true;
      // platformRequest returning true means the MIDP platform needs the MIDlet to exit before it
      // handles the request, so state goes to 0, the music stops and the MIDlet is destroyed.
      if (opened) {
         state = 0;
         MusicPlayer.stopCurrent();
         if (!error && AuthGate.getSidState() == 1) {
            showMessage("打的不過癮嗎? 快到\"範例玩家廣場\", 快去下載最超值好玩的遊戲.");
         }

         midlet.notifyDestroyed();
      } else {
         // Otherwise the result is cleared and the thread polls every 100 ms until other code
         // posts a nonzero resultCode, then calls MusicPlayer.release.
         resultCode = 0;
         resultChoice = 0;

         while(resultCode == 0) {
            sleep(100L);
         }

         MusicPlayer.release();
      }

   }

   public static void drawImage(Graphics g, Image image, int x, int y) {
      g.drawImage(image, x, y, 20);
   }

   public static void drawText(Graphics g, String text, int x, int y) {
      g.drawString(text, x, y, 20);
   }

   /**
    * Tiles take the size of frame 0, and w and h are cut down to whole tiles. Example: w 50 with
    * 16-pixel tiles gives 3 columns using frames 0, 1, 2 in the top row, 3 to 5 in middle rows and
    * 6 to 8 in the bottom row; the 2 leftover pixels stay undrawn. With one row or column, the
    * first-row or first-column piece is used.
    */
   public static void drawFrame(Graphics g, SpriteSheet sheet, int x, int y, int w, int h) {
      int tileW = sheet.widths[0];
      int tileH = sheet.heights[0];
      int cols = w / tileW;
      int rows = h / tileH;

      for(int row = 0; row < rows; ++row) {
         // frames 0-8 form a 3x3 border: top, middle and bottom rows
         int rowOffset;
         if (row == 0) {
            rowOffset = 0;
         } else if (row == rows - 1) {
            rowOffset = 6;
         } else {
            rowOffset = 3;
         }

         for(int col = 0; col < cols; ++col) {
            int colOffset;
            if (col == 0) {
               colOffset = 0;
            } else if (col == cols - 1) {
               colOffset = 2;
            } else {
               colOffset = 1;
            }

            sheet.drawFrame(g, colOffset + rowOffset, x + col * tileW, y + row * tileH);
         }
      }

   }

   /**
    * Same nine-piece layout as drawFrame, using frames 38 to 46 and sized by frame 38.
    */
   public static void drawPanel(Graphics g, SpriteSheet sheet, int texture, int x, int y, int w, int h) {
      int tileW = sheet.widths[38];
      int tileH = sheet.heights[38];
      int cols = w / tileW;
      int rows = h / tileH;

      for(int row = 0; row < rows; ++row) {
         int rowOffset;
         if (row == 0) {
            rowOffset = 0;
         } else if (row == rows - 1) {
            rowOffset = 6;
         } else {
            rowOffset = 3;
         }

         for(int col = 0; col < cols; ++col) {
            int colOffset;
            if (col == 0) {
               colOffset = 0;
            } else if (col == cols - 1) {
               colOffset = 2;
            } else {
               colOffset = 1;
            }

            sheet.drawFrame(g, colOffset + 38 + rowOffset, x + col * tileW, y + row * tileH);
         }
      }

   }

   /**
    * -(value+1) maps every negative int, Integer.MIN_VALUE included, to a non-negative one without
    * overflow, so the result lies in [min, max). Example: min 1, max 5 and value 13 give 1 + 13 %
    * 4 = 2.
    */
   public static int randomInt(int min, int max) {
      int value;
      if ((value = random.nextInt()) < 0) {
         value = -(value + 1);
      }

      return min + value % (max - min);
   }

   /**
    * Makes randomInt(0, 7 * length) swaps, each between position 0 and a random position from 1 to
    * length - 1; a 4-element array gets between 0 and 27 swaps.
    */
   public static void shuffle(int[] array) {
      // repeatedly swaps a random element with the first one
      int swaps = randomInt(0, array.length * 7);
      while (swaps-- > 0) {
         int index = randomInt(1, array.length);
         int temp = array[index];
         array[index] = array[0];
         array[0] = temp;
      }

   }

   public static int getFontHeight(boolean italic) {
      return font.getHeight();
   }

   /**
    * Returns 0 for a null font or for a null or empty string.
    */
   public static int getTextWidth(Font f, String s) {
      if (f == null) {
         return 0;
      } else {
         return s != null && s.length() != 0 ? f.stringWidth(s) : 0;
      }
   }

   /**
    * Returns null for null or empty text. Splits at each character with code 44; two adjacent
    * separators give an empty element, and a trailing separator gives a trailing empty element.
    */
   public static final String[] splitComma(String text, char delim) {
      if (text != null && text.length() != 0) {
         Vector v = new Vector();

         int start = 0;
         while(start != -1) {
            int p;
            if ((p = text.indexOf(44, start)) == -1) {
               v.addElement(text.substring(start));
               start = -1;
            } else {
               v.addElement(text.substring(start, p));
               start = p + 1;
            }
         }

         String[] parts = new String[v.size()];

         for(int i = 0; i < v.size(); ++i) {
            parts[i] = (String)v.elementAt(i);
         }

         return parts;
      } else {
         return null;
      }
   }

   /**
    * Greedy wrap: a word ends at the end of the string, at any character of code 256 or more, or
    * at the listed punctuation, so each wide character is its own word. The boundary character
    * stays in the word, except a space, which is appended after it, and '*', which is dropped and
    * ends the line.
    */
   public static String[] wrapText(String s, int width) {
      if (s == null) {
         return null;
      } else {
         StringBuffer line = new StringBuffer();
         Vector lines = new Vector();
         int last = s.length() - 1;
         int lineWidth = 0;
         int wordStart = 0;

         int count;
         for(int pos = 0; pos <= last; ++pos) {
            char ch = s.charAt(pos);
            // words end at wide characters and punctuation; '*' forces a line break
            if (pos == last || ch >= 256 || ch == '*' || ch == '>' || ch == '<' || ch == ' ' || ch == '-' || ch == ',' || ch == '.' || ch == '@' || ch == '?' || ch == '!' || ch == ':' || ch == ';') {
               String word = s.substring(wordStart, pos + (ch == '*' || ch == ' ' ? 0 : 1));
               int wordWidth = getTextWidth(font, word);
               // A word that would pass width starts a new line unless the line is empty, so a
               // word wider than width stays whole on its own line. Example: with width 50 and
               // three 20-pixel wide characters, the third makes 60, so the first two are emitted
               // and the new line starts at 20.
               if ((lineWidth += wordWidth) > width && line.length() > 0) {
                  lineWidth = wordWidth;
                  lines.addElement(line.toString());
                  line.setLength(0);
               }

               line.append(word);
               if (ch == ' ') {
                  lineWidth += font.charWidth(' ');
                  line.append(' ');
               }

               if (ch == '*') {
                  lineWidth = 0;
                  lines.addElement(line.toString());
                  line.setLength(0);
               }

               wordStart = pos + 1;
            }
         }

         // The last line is always added, even when empty, so empty input gives one empty line and
         // the result is never empty.
         lines.addElement(line.toString());
         line.setLength(0);

         String[] result = new String[count = lines.size()];

         for(int i = 0; i < count; ++i) {
            result[i] = (String)lines.elementAt(i);
         }

         return result;
      }
   }

   public ScreenManager() {
   }
}
