/*
 * Runs a MIDlet's game flow on one background thread. init binds the display, canvas and a root
 * engine; switchTo then starts root's run loop, which enters each GameEngine in a chain produced
 * by nextGame until one returns null or the shared state becomes 0. Screens pace their frames with
 * tick, which handles state 2 by silencing and blocking, applies pending resizes, repaints
 * synchronously and throttles to a frame budget. Coordination goes through static fields (state,
 * current, pendingCode/pendingArg, DialogUtil.answered) that UI callbacks write and the game
 * thread polls with short sleeps. The rest are drawing, random and text helpers built on the
 * shared font.
 */
package ZalriTro.App;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

import ZalriTro.ut.DialogUtil;

/**
 * Subclasses override enter, nextGame, onResize and onStateChange; the plain instance created in
 * init is root, serving as the thread body and as the command listener for dialogs.
 */
public class GameEngine implements Runnable, CommandListener, ItemStateListener
{
    private int[][] grid = null;
    private boolean ready = false;
    /**
     * Set true only at the end of run, so isFinished reports that the whole chain has stopped.
     */
    private static volatile boolean finished;
    private static boolean dialogShown = false;
    protected static Font font;
    private static boolean active;
    /**
     * Time at which the last tick finished; tick measures the elapsed frame against it.
     */
    private static volatile long lastFrameTime;
    public static Display display;
    public static MIDlet midlet;
    public static Canvas canvas;
    protected static int screenWidth;
    protected static int screenHeight;
    private static int pendingWidth;
    private static int pendingHeight;
    private static boolean sizeChanged;
    /**
     * Engine whose hooks setState and tick invoke; run and switchTo set it as they walk a chain
     * and restore it afterwards.
     */
    protected static GameEngine current;
    private static GameEngine root;
    /**
     * 0 makes tick return false and ends chains, run sets 1 on start, and 2 makes tick stop the
     * sound and block until the value changes.
     */
    private static volatile int state;
    private String title;
    private String message;
    protected GameEngine next;
    protected int depth;
    ProgressScreen overlay;
    /**
     * 0 means no command; postCommand sets it, resetCommand clears it, and openUrl waits until it
     * becomes nonzero.
     */
    protected static volatile int pendingCode;
    protected static volatile int pendingArg;
    private volatile boolean waiting;
    private static volatile boolean interrupted;
    private static Random random;
    
    static {
        // Font.getFont(0, 0, 8) is the system face, plain style, small size; every width and
        // height measurement here uses it.
        GameEngine.font = Font.getFont(0, 0, 8);
        GameEngine.active = true;
        GameEngine.pendingCode = 0;
        GameEngine.pendingArg = 0;
        // Seeded from the clock at class load, so sequences differ between runs.
        GameEngine.random = new Random(System.currentTimeMillis());
    }
    
    /**
     * Raises the waiting flag and publishes a command for the game thread to poll; the volatile
     * fields make the write visible across threads.
     */
    protected final void postCommand(final int code, final int arg) {
        this.waiting = true;
        interrupted = false;
        GameEngine.pendingCode = code;
        GameEngine.pendingArg = arg;
    }
    
    protected final void endWait() {
        this.waiting = false;
    }
    
    protected static void resetCommand() {
        GameEngine.pendingCode = 0;
        GameEngine.pendingArg = 0;
    }
    
    /**
     * Copies the choice group's selection into DialogUtil.defaultChoice so openUrl can read the
     * answer after the dialog closes.
     */
    public void itemStateChanged(final Item item) {
        DialogUtil.defaultChoice = DialogUtil.choices.getSelectedIndex();
    }
    
    protected void onStateChange() {
    }
    
    /**
     * Only records the new size; tick applies it on the game thread and then calls onResize there.
     */
    protected static void setSize(final int width, final int height) {
        GameEngine.pendingWidth = width;
        GameEngine.pendingHeight = height;
        GameEngine.sizeChanged = true;
    }
    
    protected void onResize() {
    }
    
    protected void paint(final Graphics graphics) {
    }
    
    protected GameEngine nextGame() {
        return null;
    }
    
    public static int getWidth() {
        return GameEngine.screenWidth;
    }
    
    public static int getHeight() {
        return GameEngine.screenHeight;
    }
    
    /** Shows a modal message form and blocks until it is dismissed. */
    public static void showMessage(final String text) {
        final Display display = GameEngine.display;
        final GameEngine listener = GameEngine.root;
        DialogUtil.display = display;
        final Displayable previous = display.getCurrent();
        DialogUtil.sleep(200L);
        final Form form = new Form("訊息");
        form.append(text);
        form.addCommand(new Command("確定", Command.OK, 1));
        form.setCommandListener(listener);
        DialogUtil.showScreen(form);
        DialogUtil.answered = false;
        while (!DialogUtil.answered) {
            DialogUtil.sleep(200L);
        }
        DialogUtil.showScreen(previous);
    }
    
    /**
     * Must run before any other member, since display, canvas, screen size and root are first set
     * here.
     */
    public static void init(final MIDlet midlet) {
        GameEngine.display = Display.getDisplay(midlet);
        GameEngine.finished = false;
        GameEngine.midlet = midlet;
        GameEngine.canvas = new GameView();
        GameEngine.screenWidth = GameEngine.canvas.getWidth();
        GameEngine.screenHeight = GameEngine.canvas.getHeight();
        GameEngine.current = (GameEngine.root = new GameEngine());
    }
    
    public static int getState() {
        return GameEngine.state;
    }
    
    /**
     * Calls the current engine's hook right away, so init must already have set current.
     */
    public static void setState(final int state) {
        GameEngine.state = state;
        GameEngine.current.onStateChange();
    }
    
    public static void sleep(final long n) {
        try {
            Thread.sleep(n);
        }
        catch (InterruptedException ex) {}
    }
    
    /**
     * Returns false once state is 0 so callers can leave their frame loop; otherwise returns true
     * after one frame.
     */
    public static boolean tick(final long n) {
        if (GameEngine.state == 0) {
            return false;
        }
        if (GameEngine.state == 2) {
            final GameEngine current;
            (current = GameEngine.current).waiting = false;
            resetCommand();
            SoundPlayer.current = SoundPlayer.active;
            SoundPlayer.stopCurrent();
            // Blocks the game thread until some other thread changes the state.
            while (GameEngine.state == 2) {
                sleep(150L);
            }
            // Only sounds looping endlessly (loops 0) resume, rebuilt as a fresh player from the
            // same source after a 500 ms delay.
            if (SoundPlayer.current != null && SoundPlayer.current.loops == 0) {
                sleep(500L);
                try {
                    SoundPlayer.create(SoundPlayer.current.source).play(0);
                }
                catch (Exception ex) {}
            }
            SoundPlayer.current = null;
        }
        if (GameEngine.sizeChanged) {
            GameEngine.screenWidth = GameEngine.pendingWidth;
            GameEngine.screenHeight = GameEngine.pendingHeight;
            GameEngine.sizeChanged = false;
            GameEngine.current.onResize();
        }
        repaintAll();
        Thread.yield();
        final long n2;
        // Sleeps the rest of the frame budget: with n = 50 and 20 ms spent since the last frame,
        // it sleeps 30 ms; a frame that overran sleeps nothing.
        if ((n2 = n - (System.currentTimeMillis() - GameEngine.lastFrameTime)) > 0L) {
            sleep(n2);
        }
        GameEngine.lastFrameTime = System.currentTimeMillis();
        return true;
    }
    
    public static void setClip(final Graphics graphics) {
        // Undoes the current translation so the clip spans the whole canvas, with 2 extra pixels
        // on each axis.
        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), GameEngine.screenWidth + 2, GameEngine.canvas.getHeight() + 2);
    }
    
    public static void repaintAll() {
        GameEngine.canvas.repaint();
        GameEngine.canvas.serviceRepaints();
    }
    
    public static Displayable getCanvas() {
        return GameEngine.canvas;
    }
    
    /**
     * A null argument keeps the old text and an empty one clears it to null; the current engine is
     * re-entered so the change takes effect.
     */
    public final void setTexts(final String s, final String s2) {
        if (s != null) {
            this.title = ((s.length() != 0) ? s : null);
        }
        if (s2 != null) {
            this.message = ((s2.length() != 0) ? s2 : null);
        }
        if (GameEngine.current == this) {
            this.enter();
        }
    }
    
    public static boolean isActive() {
        return GameEngine.active;
    }
    
    /**
     * Clears any stale command, then waits in 100 ms steps until the display actually shows the
     * canvas.
     */
    protected void enter() {
        resetCommand();
        if (GameEngine.display.getCurrent() != GameEngine.canvas) {
            final Canvas canvas = GameEngine.canvas;
            GameEngine.display.setCurrent(canvas);
            while (GameEngine.display.getCurrent() != canvas) {
                sleep(100L);
            }
        }
    }
    
    /**
     * With no chain running, this just sets current and starts root.run on a new thread, returning
     * at once. Otherwise the new chain runs synchronously on the caller's thread, and the previous
     * engine is re-entered and restored afterwards.
     */
    public static void switchTo(GameEngine current) {
        if (GameEngine.current == GameEngine.root) {
            GameEngine.current = current;
            new Thread(GameEngine.root).start();
            return;
        }
        final GameEngine current2 = GameEngine.current;
        do {
            current.enter();
            GameEngine.current = current;
            current = current.nextGame();
        } while (GameEngine.state != 0 && current != null);
        current2.enter();
        GameEngine.current = current2;
    }
    
    /**
     * Walks the chain: each engine is entered, becomes current, and its nextGame supplies the
     * successor.
     */
    public void run() {
        GameEngine.state = 1;
        try {
            GameEngine controller = GameEngine.current;
            do {
                controller.enter();
                GameEngine.current = controller;
                controller = controller.nextGame();
            } while (GameEngine.state != 0 && controller != null);
            GameEngine.current = GameEngine.root;
        }
        catch (Throwable t) {
            t.printStackTrace();
            showMessage("記憶體不足, 無法繼續執行程式");
            GameEngine.dialogShown = true;
            showMessage("範例遊戲公司\n客服電話：\n02-12345678\n服務時間：\n上班日AM10:00-PM7:00");
        }
        // Shutdown order: state 0 first so loops stop, then sound, then the finished flag that
        // outside pollers wait for.
        GameEngine.state = 0;
        SoundPlayer.stopCurrent();
        GameEngine.finished = true;
    }
    
    public static boolean isFinished() {
        return GameEngine.finished;
    }
    
    /**
     * Whatever command arrives, answered becomes true, which releases the waiting loop in
     * showMessage.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == null) {
            this.postCommand(-6, 0);
        }
        else if (command == null) {
            this.postCommand(-7, 0);
        }
        DialogUtil.answered = true;
    }
    
    public final void setNext(final GameEngine next) {
        this.next = next;
    }
    
    public final void setDepth(final int depth) {
        this.depth = depth;
    }
    
    public static void setColor(final Graphics graphics, final int n) {
        graphics.setColor(n);
    }
    
    public static Font getFont() {
        return GameEngine.font;
    }
    
    /** Opens the URL via the platform, optionally after asking with the given prompt. */
    public static void openUrl(final String url, final String prompt) {
        int selected = 0;
        if (prompt != null) {
            Cursor.setCursorX(0);
            Cursor.setCursorY(1);
            DialogUtil.showChoiceDialog("訊息", prompt, "確定", "取消", null, GameEngine.display, GameEngine.root);
            selected = ((DialogUtil.defaultChoice != Cursor.getCursorX() && DialogUtil.defaultChoice == Cursor.getCursorY()) ? 1 : 0);
        }
        boolean platformRequest = false;
        try {
            if (prompt == null || selected != 0) {
                // Sound is held before leaving for the platform request.
                SoundPlayer.hold();
                platformRequest = GameEngine.midlet.platformRequest(url);
            }
        }
        catch (ConnectionNotFoundException ex) {
            showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
        }
        catch (SecurityException ex2) {}
        catch (Exception ex3) {
            showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
        }
        GameEngine.dialogShown = true;
        // A platformRequest that returns true ends the MIDlet at once: state 0, sound stopped,
        // notifyDestroyed.
        if (platformRequest) {
            GameEngine.state = 0;
            SoundPlayer.stopCurrent();
            GameEngine.midlet.notifyDestroyed();
            return;
        }
        resetCommand();
        // Otherwise blocks until some command is posted, then releases the sound hold.
        while (GameEngine.pendingCode == 0) {
            sleep(100L);
        }
        SoundPlayer.release();
    }
    
    public static void drawImage(final Graphics graphics, final Image image, final int n, final int n2) {
        graphics.drawImage(image, n, n2, 20);
    }
    
    public static void drawText(final Graphics graphics, final String s, final int n, final int n2) {
        graphics.drawString(s, n, n2, 20);
    }
    
    /** Draws centered lines inside the box; with several lines, stops at the first one that does not fit. */
    public static void drawLines(final Graphics graphics, final String[] lines, final int x, final int y, final int width, final int height, final int n5) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT; lines start 8 px below y and step by the font
        // height.
        final int align = 2;
        final int left = x;
        final int lineHeight = GameEngine.font.getHeight();
        int lineY = y + 8;
        for (int n = 0; n < lines.length; ++n, lineY += lineHeight) {
            // A single line is drawn even if it overflows; with more lines, drawing stops at the
            // first one whose bottom plus an 8 px margin passes y + height.
            if (lines.length > 1) {
                if (lineY < y) {
                    continue;
                }
                if (lineY + lineHeight + 8 > y + height) {
                    return;
                }
            }
            // Centering: width 100 and text width 40 give offset (100 - 40) >> 1 = 30.
            int offset = width - getTextWidth(GameEngine.font, lines[n]);
            if (align == 2) {
                offset >>= 1;
            }
            else if (align == 1) {
                offset = 0;
            }
            graphics.drawString(lines[n], left + offset, lineY, 20);
        }
    }
    
    /** Fills the area with a 3x3 frame set: columns add 0/1/2, rows add 0/3/6 to the base frame. */
    public static void drawTiled(final Graphics graphics, final SpriteSheet spriteSheet, final int frame, final int x, final int y, final int width, final int height) {
        final int w = spriteSheet.widths[frame];
        final int h = spriteSheet.heights[frame];
        final int cols = width / w;
        final int rows = height / h;
        for (int i = 0; i < rows; ++i) {
            final int rowOffset;
            if (i == 0) {
                rowOffset = 0;
            }
            else if (i == rows - 1) {
                rowOffset = 6;
            }
            else {
                rowOffset = 3;
            }
            for (int j = 0; j < cols; ++j) {
                final int colOffset;
                if (j == 0) {
                    colOffset = 0;
                }
                else if (j == cols - 1) {
                    colOffset = 2;
                }
                else {
                    colOffset = 1;
                }
                spriteSheet.drawFrame(graphics, frame + colOffset + rowOffset, x + j * w, y + i * h);
            }
        }
    }
    
    /**
     * Draws the text in black at the eight surrounding one-pixel offsets, then in color on top,
     * leaving a one-pixel outline.
     */
    public static void drawOutlinedText(final Graphics graphics, final String s, final int x, final int y, final int n, final int color) {
        graphics.setColor(0);
        for (int i = -1; i < 2; ++i) {
            for (int j = -1; j < 2; ++j) {
                if (i != 0 || j != 0) {
                    drawText(graphics, s, x + i, y + j);
                }
            }
        }
        graphics.setColor(color);
        drawText(graphics, s, x, y);
    }
    
    /**
     * Maps a negative int to -(x + 1) so Integer.MIN_VALUE cannot overflow; the result lies in [n,
     * n2) and n2 must exceed n. Example: n = 3, n2 = 7, raw 10 gives 3 + 10 % 4 = 5.
     */
    public static int nextRandom(final int n, final int n2) {
        int nextInt;
        if ((nextInt = GameEngine.random.nextInt()) < 0) {
            nextInt = -(nextInt + 1);
        }
        return n + nextInt % (n2 - n);
    }
    
    /**
     * Performs a random number of swaps below 7 * length, each between slot 0 and a random slot
     * 1..length-1, so the array needs at least two elements.
     */
    public static void shuffle(final int[] array) {
        int n = nextRandom(0, array.length * 7);
        while (n-- > 0) {
            final int nextRandom = nextRandom(1, array.length);
            final int n2 = array[nextRandom];
            array[nextRandom] = array[0];
            array[0] = n2;
        }
    }
    
    public static int getLineHeight(final boolean b) {
        return GameEngine.font.getHeight();
    }
    
    public static int getTextWidth(final Font font, final String s) {
        if (font == null) {
            return 0;
        }
        if (s == null || s.length() == 0) {
            return 0;
        }
        return font.stringWidth(s);
    }
    
    /**
     * Null or empty input returns null; separators next to each other or at the end give empty
     * pieces, so "a,,b" yields a, empty, b and "a," yields a, empty.
     */
    public static final String[] split(final String s, final char c) {
        if (s == null || s.length() == 0) {
            return null;
        }
        final Vector vector = new Vector<String>();
        int n = 0;
        while (n != -1) {
            final int index;
            if ((index = s.indexOf(c, n)) == -1) {
                vector.addElement(s.substring(n));
                n = -1;
            }
            else {
                vector.addElement(s.substring(n, index));
                n = index + 1;
            }
        }
        final String[] array = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            array[i] = (String)vector.elementAt(i);
        }
        return array;
    }
    
    /**
     * Greedy line wrapping to pixel width n: text is cut into pieces at break characters and
     * pieces are added to the current line until the width would be exceeded.
     */
    public static String[] wrapText(final String s, final int n) {
        String[] array = null;
        if (s != null) {
            final StringBuffer sb = new StringBuffer();
            final Vector vector = new Vector<String>();
            final int n2 = s.length() - 1;
            int n3 = 0;
            int n4 = 0;
            int i = 0;
            while (i <= n2) {
                final char char1 = s.charAt(i);
                // Every character at or above U+0100 is its own break point, so CJK text can wrap
                // between any two characters; the last character always closes a piece.
                if (i == n2 || char1 >= '\u0100' || char1 == '*' || char1 == '>' || char1 == '<' || char1 == ' ' || char1 == '-' || char1 == ',' || char1 == '.' || char1 == '@' || char1 == '?' || char1 == '!' || char1 == ':' || char1 == ';') {
                    // The piece runs up to and including the break character, except that '*' and
                    // space are left out and handled below.
                    final String substring = s.substring(n4, i + ((char1 == '*' || char1 == ' ') ? 0 : 1));
                    final int textWidth = getTextWidth(GameEngine.font, substring);
                    // When the running width passes n and the line is not empty, the line is
                    // flushed and the piece starts a new one; a piece wider than n still gets its
                    // own line unsplit.
                    if ((n3 += textWidth) > n && sb.length() > 0) {
                        n3 = textWidth;
                        vector.addElement(sb.toString());
                        sb.setLength(0);
                    }
                    sb.append(substring);
                    if (char1 == ' ') {
                        n3 += GameEngine.font.charWidth(' ');
                        sb.append(' ');
                    }
                    // '*' forces a line break and is not printed.
                    if (char1 == '*') {
                        n3 = 0;
                        vector.addElement(sb.toString());
                        sb.setLength(0);
                    }
                    n4 = i + 1;
                }
                ++i;
            }
            // The remaining buffer is always added, so "" gives one empty line and text ending in
            // '*' ends with an empty line.
            vector.addElement(sb.toString());
            sb.setLength(0);
            final int size = vector.size();
            array = new String[size];
            for (int j = 0; j < size; ++j) {
                array[j] = (String)vector.elementAt(j);
            }
        }
        return array;
    }
}
