package BeltaBex.ui;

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

import BeltaBex.config.AppConfig;
import BeltaBex.ut.NetUtil;

/**
 * Screen and game-loop base: runs a chain of screens on a worker thread and
 * forwards canvas input and painting to the current screen.
 */
public class GameEngine implements Runnable, CommandListener, ItemStateListener {


    @Override
    public void itemStateChanged(Item item) {
        // confirm reads this copied index after its dialog returns.
        NetUtil.selectedIndex = NetUtil.optionGroup.getSelectedIndex();
    }

    /**
     * Processes key events in screen subclasses.
     * @param keyCodeIn code of the key pressed
     * @param keyActionIn game action of the key pressed
     */
    protected final void onKeyPressed(final int keyCodeIn, final int keyActionIn) {
        // Marks the key as down and cancels any earlier endKeyHold request, so that request cannot
        // clear this new press.
        keyHoldBeingStopped = true;
        releaseDelayed = false;
        keyCode = keyCodeIn;
        keyAction = keyActionIn;
    }

    /**
     * Called when a key is released; clears the key state if a release was requested.
     */
    protected final void onKeyReleased() {
        // A release clears the key only if endKeyHold was called while the key was down. Otherwise
        // the code stays readable after release until something consumes it.
        keyHoldBeingStopped = false;
        if (releaseDelayed) {
            clearKeyState();
        }
    }

    protected static void clearKeyState() {
        keyAction = keyCode = 0;
    }

    /**
     * Flags a key as being released
     */
    protected final void endKeyHold() {
        // Clears at once when no key is down; otherwise the clear waits for onKeyReleased.
        releaseDelayed = true;
        if (!keyHoldBeingStopped) {
            clearKeyState();
        }
    }

    /**
     * Only one tap is kept; a later press overwrites the coordinates.
     */
    protected final void onPointerPressed(final int x, final int y) {
        hasTapEvent = true;
        tapX = x;
        tapY = y;
    }

    /**
     * Called on the current screen whenever the engine state changes.
     */
    protected void update() {
    }

    private static boolean sizeChanged;
    private static int newCanvasWidth;
    private static int newCanvasHeight;

    /**
     * Only records the size. tick applies it on the engine thread between frames, so screenWidth
     * and screenHeight never change during a frame.
     */
    protected static void setSize(final int width, final int height) {
        newCanvasWidth = width;
        newCanvasHeight = height;
        sizeChanged = true;
    }

    /**
     * Called when the canvas is painted. You can override it to handle drawing
     * @param g a Graphics object with which we can draw
     */
    protected void render(final Graphics g) {
    }

    /**
     * Runs this screen. Override this method in a subclass to allow your subclass
     * to be strung together with others.
     * @return the next screen to follow this one (defaults to null)
     */
    protected GameEngine nextScreen() {
        return null;
    }

    // Keys that are currently pressed
    protected static volatile int keyCode = 0;
    protected static volatile int keyAction = 0;
    private volatile boolean keyHoldBeingStopped;
    private static volatile boolean releaseDelayed;

    private int tapX;
    private int tapY;
    private boolean hasTapEvent;

    /**
     * MIDP constants: system face, plain style, small size.
     */
    protected static Font defaultFont = Font.getFont(0, 0, 8);

    private static boolean lastSoftKeyIsLeft = true;
    private static volatile long curtime;

    public static Display display;
    public static MIDlet midlet;

    public static Canvas canvas;

    protected static int screenWidth;
    protected static int screenHeight;

    protected static GameEngine current;
    private static GameEngine mainScreen;

    private static volatile int state;
    private String title;
    private String text;

    protected int background;

    public static int getScreenWidth() {
        return (screenWidth);
    }

    public static int getScreenHeight() {
        return (screenHeight);
    }

    public static void showMessage(String s) {
        // Blocks the calling thread until the message is dismissed.
        NetUtil.showMessageAndWait("訊息", s, "確定", null, display, mainScreen);
    }

    public static boolean confirm(String s, boolean isCancel) {
        // Index 0 and 1 follow the button order passed below: "確定" first, "取消" second.
        ChoiceIndex.setOkIndex(0);
        ChoiceIndex.setCancelIndex(1);
        NetUtil.showChoiceAndWait("訊息", s, "確定", "取消", null, display, mainScreen);
        // Returns true only when the second button was chosen. Any other index, including one left
        // over from an earlier dialog, gives false.
        if (NetUtil.selectedIndex == ChoiceIndex.getOkIndex()) {
            return false;
        } else if (NetUtil.selectedIndex == ChoiceIndex.getCancelIndex()) {
            return true;
        }
        return false;
    }

    /**
     * Must run before any other static member is used. mainScreen is a blank screen; while current
     * is still mainScreen, setScreen treats the engine as not yet running.
     */
    public static void init(MIDlet parent) {
        display = Display.getDisplay(parent);
        finished = false;

        midlet = parent;

        canvas = new GameView();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();

        mainScreen = new GameEngine();
        current = mainScreen;
    }

    /**
     * Get the current state of the thread. The state may possible be:<br>
     * STATE_STOPPED -- Thread is not running<br>
     * STATE_RUNNING -- Thread is running<br>
     * STATE_BACKGROUND -- Canvas is hidden, engine is paused.
     * @return the current state of the game engine
     */
    public static int getState() {
        return (state);
    }

    /**
     * Sets the state of the engine to be as dictated by parameter.
     */
    public static void setState(int newState) {
        state = newState;

        // This runs on whichever thread reports the visibility change, which is GameView's
        // showNotify or hideNotify, so update must tolerate that thread.
        current.update();

        if (newState == STATE_BACKGROUND) {
            LoadingView.requestSkip(true);
        }
    }

    /**
     * Pause the current thread by requested time. The thread does not
     * do anything productive this time.
     * @param time length of time to pause
     */
    public static void sleep(long time) {
        // Interrupts are swallowed, so the pause can end early.
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Synchronize with the max frames per second rate. If the natural
     * frame rate is too high, pause as necessary to reach the desired
     * maximum frame rate.
     * @param sleep desired length of a frame in ms
     * @return true if update and render should continue, false if engine is stopped
     */
    public static boolean tick(final long sleep) {

        if (state == STATE_STOPPED) {
            return false;
        }

        if (state == STATE_BACKGROUND) {
            // Key state is dropped so a key held when the canvas was hidden does not stay pressed
            // after return.
            current.onKeyReleased();
            clearKeyState();

            // The player and its loop count are saved before stopping. With no player, loopCount
            // is 1, so nothing is restarted.
            SoundPlayer previous = SoundPlayer.current;
            int loopCount = (previous == null) ? 1 : SoundPlayer.current.loopCount;

            SoundPlayer.stopCurrent();

            // The engine thread blocks here, checking every 150 ms, until showNotify sets the
            // state back to running.
            while (state == STATE_BACKGROUND) {
                sleep(150);
            }

            // Only a track started with loopFlag 0 (endless) is restarted; one-shot sounds are not
            // replayed.
            if ((previous != null) && (loopCount == 0)) {
                try {
                    previous.play(0);
                } catch (Exception ignore) { }
            }
        }

        if (sizeChanged) {
            screenWidth = newCanvasWidth;
            screenHeight = newCanvasHeight;
            sizeChanged = false;
        }

        flushScreen();
        Thread.yield();
        // Frame budget minus time since the last tick ended. With sleep 100 and 30 ms spent, it
        // waits 70 ms; an overrun frame does not wait. curtime starts at 0, so the first tick
        // never waits.
        final long delay = sleep - (System.currentTimeMillis() - curtime);
        if (delay > 0) {
            sleep(delay);
        }
        curtime = System.currentTimeMillis();
        return true;
    }

    public static void clipScreen(Graphics g) {
        // The origin is offset by the current translation so the clip covers the whole canvas,
        // plus 2 pixels.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth + 2, canvas.getHeight() + 2);
    }

    public static void flushScreen() {
        // serviceRepaints blocks until paint has run, so render finishes before tick goes on.
        canvas.repaint();
        canvas.serviceRepaints();
    }

    public static Displayable getDisplayable() {
        return (canvas);
    }

    /**
     * A null argument leaves that field unchanged; an empty string clears it to null.
     */
    public final void setText(String newTitle, String newText) {
        if (newTitle != null) {
            title = (newTitle.length() == 0) ? null : newTitle;
        }
        if (newText != null) {
            text = (newText.length() == 0) ? null : newText;
        }
        if (current == this) {
            showCanvas();
        }
    }

    // These are the default values for the left and right soft
    //  keys.
    private final static int SOFTKEY_LEFT = -6;
    private final static int SOFTKEY_RIGHT = -7;

    /**
     * While lastSoftKeyIsLeft is true, the left label goes to title, the right label to text, and
     * SOFTKEY_LEFT is returned; otherwise all three are swapped.
     */
    public final int setLabels(String leftSoftKey, String rightSoftKey) {
        if (leftSoftKey != null)
            if (lastSoftKeyIsLeft) {
                title = (leftSoftKey.length() == 0) ? null : leftSoftKey;
            } else {
                text = (leftSoftKey.length() == 0) ? null : leftSoftKey;
            }
        if (rightSoftKey != null) {
            if (lastSoftKeyIsLeft)
                text = (rightSoftKey.length() == 0) ?  null : rightSoftKey;
            else
                title = (rightSoftKey.length() == 0) ?  null : rightSoftKey;
        }

        if (current == this) {
            showCanvas();
        }
        if (lastSoftKeyIsLeft) {
            return SOFTKEY_LEFT;
        } else {
            return SOFTKEY_RIGHT;
        }
    }

    private void showCanvas() {
        // Clears input so a key from the previous screen does not carry into this one.
        clearKeyState();
        if (display.getCurrent() != canvas) {
            Canvas c = canvas;
            display.setCurrent(c);
            // setCurrent takes effect asynchronously, so this polls every 100 ms until the display
            // reports the canvas.
            while (display.getCurrent() != c) {
                sleep(100);
            }
        }
    }

    /**
     * Attach to the available thread and start running the game engine.
     * @param next the screen that will display first
     */
    public static void setScreen(GameEngine next) {
        // The first call only sets the first screen and starts run() on a new thread. Later calls
        // run next's chain on the caller's thread and then restore the calling screen. A chain
        // ends when nextScreen returns null or the engine is stopped.
        final GameEngine panentScreen;

        // Start the engine normally
        if (current == mainScreen) {
            current = next;
            new Thread(mainScreen).start();
        } else {
            panentScreen = current;
            while (true) {
                next.showCanvas();
                current = next;
                next = next.nextScreen();
                if ((state == STATE_STOPPED) || (next == null)) {
                    break;
                }
            }
            panentScreen.showCanvas();
            current = panentScreen;
        }
    }

    public void run() {

        state = STATE_RUNNING;

        try {
            GameEngine next = current;
            while (true) {
                next.showCanvas();
                current = next;
                next = next.nextScreen();
                if ((state == STATE_STOPPED) || (next == null)) {
                    break;
                }
            }
            current = mainScreen;
        } catch (Throwable ex) {
            ex.printStackTrace();
            showMessage("記憶體不足, 無法繼續執行程式");
            errorShown = true;
            showMessage("範例遊戲公司\n客服電話：\n02-00000000\n服務時間：\n上班日AM10:00-PM7:00");
        }

        // Always reached. finished is set last, so isFinished is true only after sound has
        // stopped.
        state = STATE_STOPPED;
        SoundPlayer.stopCurrent();
        finished = true;
    }

    public static boolean isFinished() {
        return (finished);
    }

    /**
     * True whenever AppConfig.checkAccess() returns 9 or less.
     */
    public static boolean isLowMemory() {
        if (AppConfig.checkAccess() > 9) {
            return false;
        } else {
            return true;
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (c == null) {
            onKeyPressed(SOFTKEY_LEFT, 0);
        } else if (c == null) {
            onKeyPressed(SOFTKEY_RIGHT, 0);
        }
        NetUtil.dismissed = true;
    }


    /**
     * Set the background color of the screen to a color.
     * @param backgroundColor the background color to paint the screen
     */
    public final void setBackground(final int backgroundColor) {
        this.background = backgroundColor;
    }


    public static void setColorRgb(Graphics g, int r, int g1, int b) {
        // Each channel is masked to 8 bits, so (255, 128, 0) gives 0xFF8000 and a channel of 256
        // becomes 0.
        final int result = ((r << 16) & 0xff0000) | ((g1 << 8) & 0xff00)
                | ((b) & 0xff);
        g.setColor(result);
    }

    public static void setColor(Graphics g, int c) {
        g.setColor(c);
    }

    public static Font getDefaultFont() {
        return defaultFont;
    }

    private static boolean errorShown = false;

    public static void openUrl(String url, String msg) {
        boolean exitRequired = false;

        try {
            // Sound is paused before the platform request. The else branch below balances this
            // with resume.
            SoundPlayer.pushCurrent();
            exitRequired = midlet.platformRequest(url);
        } catch (ConnectionNotFoundException ex) {
            showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-00000000\n服務時間:AM10:00~PM7:00");
        } catch (SecurityException ex) {
        } catch (Exception ex) {
            showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-00000000\n服務時間:AM10:00~PM7:00");
        }

        errorShown = true;

        // In MIDP, true from platformRequest means the MIDlet must exit before the request is
        // served.
        if (exitRequired) {
            state = STATE_STOPPED;
            SoundPlayer.stopCurrent();
            midlet.notifyDestroyed();
        } else {
            keyCode = 0;
            keyAction = 0;
            // Blocks until canvas input sets a key code, checking every 100 ms.
            while (keyCode == 0) {
                sleep(100);
            }
            SoundPlayer.resume();
        }
    }

    public static void drawImage(Graphics g, Image doge, int x, int y) {
        g.drawImage(doge, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawString(Graphics g, String shibe, int lady, int doge) {
        g.drawString(shibe, lady, doge, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draw a string outlined with a color.
     * @param g the game graphics object to use
     * @param text text to draw
     * @param x x position of the drawing
     * @param y y position of the drawing
     * @param fillColor the color drawn around the text
     * @param outlineColor the color of the text itself
     */
    public static void drawOutlinedString(Graphics g,
                                          String text, int x, int y, int fillColor, int outlineColor) {

        g.setColor(fillColor);

        // Draws the text at the eight one-pixel neighbour offsets in fillColor, then at the centre
        // in outlineColor: nine draws per call.
        for (int ox = -1; ox < 2; ox++) {
            for (int oy = -1; oy < 2; oy++) {
                if ((ox != 0) || (oy != 0)) {
                    drawString(g, text, x + ox, y + oy);
                }
            }
        }

        g.setColor(outlineColor);
        drawString(g, text, x, y);
    }

    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Result lies in [min, max), so randomInt(1, 5) gives 1 to 4. max must be greater than min;
     * equal values divide by zero.
     */
    public static int randomInt(int min, int max) {
        int r = random.nextInt();

        if (r < 0) {
            r = -(r + 1);
        }

        r %= max - min;
        r = r + min;

        return r;
    }

    /**
     * Swaps slot 0 with a random slot from 1 to length-1, a random number of times below 7 ×
     * length. Needs at least two cards, or randomInt may get an empty range.
     */
    public static void shuffle(int[] cards) {
        int times = randomInt(0, cards.length * 7);

        while (times-- > 0) {
            int r = randomInt(1, cards.length);
            int tmp = cards[r];
            cards[r] = cards[0];
            cards[0] = tmp;
        }
    }

    public static int getFontHeight(boolean alt) {
        return defaultFont.getHeight();
    }

    /**
     * A null font, or a null or empty string, gives 0 without asking the font.
     */
    public static int stringWidth(Font f, String s) {
        if (f == null) {
            return 0;
        } else {
            return (s == null || s.length() == 0) ? 0 : f.stringWidth(s);
        }
    }

    /**
     * Wraps a string into a String array, such that there are different
     * strings that are word-wrapped to a fixed width of 144 pixels, representing
     * the text as it should appear on the screen. A '*' forces a line break.
     *
     * @param s text to wrap
     * @param destWidth not used; the wrap width is fixed
     */
    public static String[] wrapText(final String s, final int destWidth) {
        // An empty string gives one empty line; null gives null.
        if (s != null) {
            int nLines = 0;
            final StringBuffer stringBuffer = new StringBuffer();
            final Vector vector2 = new Vector();
            final int length = s.length() - 1;
            int val = 0;
            int length2 = 0;
            for (int i = 0; i <= length; i++) {
                final char char1 = s.charAt(i);

                // Each character at or above U+0100, such as CJK text, is its own break point, so
                // such text can wrap between any two characters. The last character always ends a
                // piece.
                if (i == length || char1 >= '\u0100' || char1 == '*'
                        || char1 == '>' || char1 == '<' || char1 == ' '
                        || char1 == '-' || char1 == ',' || char1 == '.'
                        || char1 == '@' || char1 == '?' || char1 == '!'
                        || char1 == ':' || char1 == ';') {

                    // '*' and space are left out of the piece; other break characters stay at its
                    // end.
                    final String substring = s.substring(length2, i
                            + ((char1 == '*' || char1 == ' ') ? 0 : 1));
                    final int string4Width = stringWidth(defaultFont, substring);
                    val += string4Width;
                    // When the piece would push the line past 144 pixels, the line so far is
                    // emitted and the piece starts the next one. A single piece wider than 144 is
                    // never split.
                    if (val > 144 && stringBuffer.length() > 0) {
                        val = string4Width;
                        nLines++;
                        vector2.addElement(stringBuffer.toString());
                        stringBuffer.setLength(0);
                    }
                    stringBuffer.append(substring);
                    if (char1 == ' ') {
                        // The space's width is counted after the piece, so it can carry a line
                        // over the limit at the next piece.
                        val += defaultFont.charWidth(' ');
                        stringBuffer.append(' ');
                    }

                    // if there's a break, we reset the val
                    //  to 0 and start a new line.
                    if (char1 == '*') {
                        val = 0;
                        nLines++;
                        vector2.addElement(stringBuffer.toString());
                        stringBuffer.setLength(0);
                    }
                    length2 = i + 1;
                }
            }
            // The remaining buffer is always emitted, so the result has at least one line.
            nLines++;
            vector2.addElement(stringBuffer.toString());
            stringBuffer.setLength(0);
            final String[] qb = new String[nLines];
            for (int i = 0; i < nLines; ++i) {
                qb[i] = (String) vector2.elementAt(i);
            }
            return qb;
        } else {
            return null;
        }
    }

    /**
     * True once the engine thread has finished running.
     */
    private static boolean finished;

    /**
     * State value for a paused game.
     */
    static final int STATE_BACKGROUND = 2;

    /**
     * State value for a stopped game.
     */
    static final int STATE_STOPPED = 0;

    /**
     * State value for a running game.
     */
    static final int STATE_RUNNING = 1;


}
