/*
 * Runs the game as a chain of screens on a background thread and holds the display, canvas, size,
 * font and input state they share. init must come first. runScreens then starts rootScreen's run,
 * which calls refresh and the blocking getNextScreen of each screen in turn until one returns null
 * or state drops to 0. Screens pace their frames with tick, which pauses while the canvas is
 * hidden, applies resizes and repaints synchronously.
 */
package core;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

import util.DisplayUtil;

public class GameEngine implements Runnable, CommandListener, ItemStateListener {
   private static Display display;
   public static MIDlet midlet;
   public static Canvas canvas;
   protected static int width;
   protected static int height;
   /**
    * Chooses which of messageA and messageB takes the first argument of setMessages, and which key
    * code that method returns.
    */
   private static boolean primarySlot = true;
   private static Random random = new Random(System.currentTimeMillis());
   private int[][] tileMap = null;
   private boolean paused = false;
   private static boolean errorShown = false;
   private static GameEngine rootScreen;
   protected static GameEngine currentScreen;
   protected static GameEngine overlay;
   private static int pendingWidth;
   private static int pendingHeight;
   private static boolean resizePending;
   /**
    * 0 is stopped, 1 running and 2 hidden; it is written by canvas callbacks, run and exit, and
    * polled by the game thread in tick and the screen loops.
    */
   private static volatile int state;
   protected static Font font = Font.getFont(0, 0, 8);
   protected static volatile int pointerX = 0;
   protected static volatile int pointerY = 0;
   private volatile boolean pointerHeld;
   private static volatile boolean releasePending;
   private String messageA;
   private String messageB;
   private static volatile long lastFrameTime;
   protected int background;
   protected GameEngine subScreen;

   /**
    * Stores the key code in pointerX and the game action in pointerY, and cancels any release
    * deferred by deferRelease.
    */
   protected final void onPress(int keyCode, int gameAction) {
      this.pointerHeld = true;
      releasePending = false;
      pointerX = keyCode;
      pointerY = gameAction;
   }

   protected final void onRelease() {
      this.pointerHeld = false;
      if (releasePending) {
         clearPointer();
      }
   }

   protected static void clearPointer() {
      pointerX = 0;
      pointerY = 0;
   }

   /**
    * Asks for the stored key to be cleared: at once if nothing is held, otherwise at the next
    * onRelease.
    */
   protected final void deferRelease() {
      releasePending = true;
      if (!this.pointerHeld) {
         clearPointer();
      }
   }

   public void itemStateChanged(Item item) {
      ((ChoiceGroup)null).getSelectedIndex();
   }

   /**
    * The new size is only recorded here; tick copies it into width and height on the game thread,
    * so the size changes between frames.
    */
   protected static void setPendingSize(int newWidth, int newHeight) {
      pendingWidth = newWidth;
      pendingHeight = newHeight;
      resizePending = true;
   }

   protected void drawScreen(Graphics g) {
   }

   protected GameEngine getNextScreen() {
      return null;
   }

   /**
    * Polls every 100 ms until the display reports screen as current, so it blocks while the switch
    * is still pending.
    */
   public static void showAndWait(Displayable screen) {
      display.setCurrent(screen);

      while(display.getCurrent() != screen) {
         sleep(100L);
      }

   }

   /**
    * Blocks the caller: rootScreen receives the dialog's command, and its commandAction sets
    * DisplayUtil.initialized. That ends the 200 ms polling loop, and then the previous displayable
    * is shown again.
    */
   public static void showError(String message) {
      DisplayUtil.display = display;
      Displayable previous = display.getCurrent();
      DisplayUtil.sleep(200L);
      Form form = new Form("訊息");
      form.append(message);
      form.addCommand(new Command("確定", Command.OK, 1));
      form.setCommandListener(rootScreen);
      DisplayUtil.showAndWait(form);

      // wait until the dialog's command has been pressed
      for(DisplayUtil.initialized = false; !DisplayUtil.initialized; DisplayUtil.sleep(200L)) {
      }

      DisplayUtil.showAndWait(previous);
   }

   /**
    * Must run before any other member touches display, canvas, size or rootScreen; the plain
    * rootScreen serves as the thread body and the command listener.
    */
   public static void init(MIDlet app) {
      display = Display.getDisplay(app);
      midlet = app;
      canvas = new GameView();
      width = canvas.getWidth();
      height = canvas.getHeight();
      currentScreen = rootScreen = new GameEngine();
   }

   public static int getState() {
      return state;
   }

   public static void setState(int newState) {
      state = newState;
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }

   }

   /**
    * Returns false once state is 0, so callers can leave their loops. Each frame is paced from the
    * end of the previous tick: with frameDelay 100 and 30 ms already spent it sleeps 70 ms.
    */
   public static boolean tick(long frameDelay) {
      if (state == 0) {
         return false;
      } else {
         // While the canvas is hidden, input is released, the music is stopped and the thread
         // waits in 150 ms steps; the music restarts afterwards only if its playState was 0.
         if (state == 2) {
            currentScreen.onRelease();
            clearPointer();
            SoundPlayer music = SoundPlayer.current;
            int musicState = music == null ? 1 : SoundPlayer.current.playState;
            SoundPlayer.stopCurrent();

            while(state == 2) {
               sleep(150L);
            }

            if (music != null && musicState == 0) {
               try {
                  music.play(0);
               } catch (Exception e) {
               }
            }
         }

         if (resizePending) {
            width = pendingWidth;
            height = pendingHeight;
            resizePending = false;
         }

         repaintNow();
         Thread.yield();
         long remaining = frameDelay - (System.currentTimeMillis() - lastFrameTime);
         if (remaining > 0L) {
            sleep(remaining);
         }

         lastFrameTime = System.currentTimeMillis();
         return true;
      }
   }

   public static void setClip(Graphics g) {
      // Offsetting by the negative translation makes the clip start at the canvas's top-left
      // whatever the current translation.
      g.setClip(-g.getTranslateX(), -g.getTranslateY(), width + 2, canvas.getHeight() + 2);
   }

   public static void repaintNow() {
      canvas.repaint();
      canvas.serviceRepaints();
   }

   public static Displayable getCanvas() {
      return canvas;
   }

   /**
    * A null argument leaves its slot unchanged and an empty one clears it. With primarySlot true,
    * setMessages("", "Back") clears messageA, sets messageB to "Back" and returns -6.
    */
   public final int setMessages(String first, String second) {
      if (first != null) {
         if (primarySlot) {
            this.messageA = first.length() == 0 ? null : first;
         } else {
            this.messageB = first.length() == 0 ? null : first;
         }
      }

      if (second != null) {
         if (primarySlot) {
            this.messageB = second.length() == 0 ? null : second;
         } else {
            this.messageA = second.length() == 0 ? null : second;
         }
      }

      if (currentScreen == this) {
         this.refresh();
      }

      return primarySlot ? -6 : -7;
   }

   private void refresh() {
      clearPointer();
      if (display.getCurrent() != canvas) {
         showAndWait(canvas);
      }

   }

   public static void setOverlay(GameEngine screen) {
      overlay = screen;
      repaintNow();
   }

   /**
    * The first call, while rootScreen is still current, hands screen to a new thread running
    * rootScreen's run and returns at once. Later calls run the nested chain on the calling thread,
    * then refresh and reinstate the screen that was current.
    */
   public static void runScreens(GameEngine screen) {
      if (currentScreen == rootScreen) {
         currentScreen = screen;
         (new Thread(rootScreen)).start();
      } else {
         GameEngine previous = currentScreen;
         GameEngine next = screen;

         do {
            GameEngine active = next;
            next.refresh();
            currentScreen = active;
            next = next.getNextScreen();
         } while(state != 0 && next != null);

         previous.refresh();
         currentScreen = previous;
      }
   }

   /**
    * Any Throwable, such as running out of memory, shows two blocking dialogs; exit runs in every
    * case, so the MIDlet ends when the chain does.
    */
   public void run() {
      state = 1;

      try {
         GameEngine first = currentScreen;
         GameEngine next = first;

         do {
            GameEngine active = next;
            next.refresh();
            currentScreen = active;
            next = next.getNextScreen();
         } while(state != 0 && next != null);

         currentScreen = rootScreen;
      } catch (Throwable e) {
         e.printStackTrace();
         showError("記憶體不足, 無法繼續執行程式");
         errorShown = true;
         showError("範例遊戲公司\n客服電話：\n02-00000000\n服務時間：\n上班日AM10:00-PM7:00");
      }

      exit();
   }

   public void commandAction(Command command, Displayable source) {
      if (command == null) {
         this.onPress(-6, 0);
      } else if (command == null) {
         this.onPress(-7, 0);
      }

      DisplayUtil.initialized = true;
   }

   public final void setSubScreen(GameEngine screen) {
      this.subScreen = screen;
   }

   public final void setBackground(int color) {
      this.background = color;
   }

   public static void setColor(Graphics g, int color) {
      g.setColor(color);
   }

   public static Font getFont() {
      return font;
   }

   public static void setFont(Font newFont) {
      font = newFont;
   }

   public static void exit() {
      state = 0;
      SoundPlayer.stopCurrent();
      midlet.notifyDestroyed();
   }

   public static void drawText(Graphics g, String text, int x, int y) {
      g.drawString(text, x, y, 20);
   }

   /**
    * Draws a panel from a sheet whose frames 0 to 8 form a 3x3 grid: rowOffset 0, 3 or 6 picks the
    * top, middle or bottom row, and the column offset picks the left, middle or right piece. The
    * area is cut to whole tiles of frame 0's size, so a 40x30 area with 8x10 tiles gives 5 by 3
    * tiles, with corners from frames 0, 2, 6 and 8.
    */
   public static void drawTiled(Graphics g, SpriteSheet sheet, int anchor, int x, int y, int areaWidth, int areaHeight) {
      int tileWidth = sheet.frameWidths[0];
      int tileHeight = sheet.frameHeights[0];
      int columns = areaWidth / tileWidth;
      int rows = areaHeight / tileHeight;

      for(int row = 0; row < rows; ++row) {
         int rowOffset;
         if (row == 0) {
            rowOffset = 0;
         } else if (row == rows - 1) {
            rowOffset = 6;
         } else {
            rowOffset = 3;
         }

         for(int column = 0; column < columns; ++column) {
            int columnOffset;
            if (column == 0) {
               columnOffset = 0;
            } else if (column == columns - 1) {
               columnOffset = 2;
            } else {
               columnOffset = 1;
            }

            sheet.draw(g, columnOffset + 0 + rowOffset, x + column * tileWidth, y + row * tileHeight);
         }
      }

   }

   /**
    * Returns a value in [min, max). Negative draws map through -(v + 1), which keeps
    * Integer.MIN_VALUE in range. max must exceed min, because equal bounds make the modulus zero
    * and throw ArithmeticException.
    */
   private static int randomInt(int min, int max) {
      int value = random.nextInt();
      if (value < 0) {
         value = -(value + 1);
      }
      value = min + value % (max - min);

      return value;
   }

   /**
    * Performs a random number of swaps, fewer than seven times the length, each exchanging element
    * 0 with a random later element; arrays shorter than two can reach randomInt with equal bounds.
    */
   public static void shuffle(int[] values) {
      int swaps = randomInt(0, values.length * 7);
      while(swaps-- > 0) {
         int index = randomInt(1, values.length);
         int value = values[index];
         values[index] = values[0];
         values[0] = value;
      }

   }

   public static int stringWidth(Font f, String text) {
      if (f == null) {
         return 0;
      } else {
         return text != null && text.length() != 0 ? f.stringWidth(text) : 0;
      }
   }

   /**
    * Returns null for null or empty text. Empty pieces are kept: "a,,b" split at ',' gives {"a",
    * "", "b"}, and a trailing separator adds a final "".
    */
   public static final String[] splitAt(String text, char separator) {
      if (text != null && text.length() != 0) {
         Vector parts = new Vector();
         int start = 0;

         int found;
         while(start != -1) {
            if ((found = text.indexOf(separator, start)) == -1) {
               parts.addElement(text.substring(start));
               start = -1;
            } else {
               parts.addElement(text.substring(start, found));
               start = found + 1;
            }
         }

         String[] result = new String[parts.size()];

         for(found = 0; found < parts.size(); ++found) {
            result[found] = (String)parts.elementAt(found);
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * Wraps greedily with the static font: a word ends at a break character or at the last
    * character, and it starts a new line when it would push the line past maxWidth, unless the
    * line is still empty. Null text gives null, and empty text gives one empty line.
    */
   public static String[] wrapText(String text, int maxWidth) {
      String[] lines = null;
      if (text != null) {
         StringBuffer buffer = new StringBuffer();
         Vector pieces = new Vector();
         int last = text.length() - 1;
         int lineWidth = 0;
         int start = 0;

         for(int pos = 0; pos <= last; ++pos) {
            char ch = text.charAt(pos);
            if (pos == last || ch >= 256 || ch == '*' || ch == '>' || ch == '<' || ch == ' ' || ch == '-' || ch == ',' || ch == '.' || ch == '@' || ch == '?' || ch == '!' || ch == ':' || ch == ';') {
               // The break character stays on the word, except '*' and space; a space is appended
               // afterwards and counted in the width.
               String word = text.substring(start, pos + (ch != '*' && ch != ' ' ? 1 : 0));
               int wordWidth;
               // With 6 px per character and maxWidth 20, "ab cd" first builds "ab " at width 18;
               // adding "cd" makes 30, so "ab " is pushed and "cd" starts the next line.
               if ((lineWidth += wordWidth = stringWidth(font, word)) > maxWidth && buffer.length() > 0) {
                  lineWidth = wordWidth;
                  pieces.addElement(buffer.toString());
                  buffer.setLength(0);
               }

               buffer.append(word);
               if (ch == ' ') {
                  lineWidth += font.charWidth(' ');
                  buffer.append(' ');
               }

               // '*' forces a line break
               if (ch == '*') {
                  lineWidth = 0;
                  pieces.addElement(buffer.toString());
                  buffer.setLength(0);
               }

               start = pos + 1;
            }
         }

         pieces.addElement(buffer.toString());
         buffer.setLength(0);
         int count = pieces.size();
         lines = new String[count];

         for(int index = 0; index < count; ++index) {
            lines[index] = (String)pieces.elementAt(index);
         }
      }

      return lines;
   }
}
