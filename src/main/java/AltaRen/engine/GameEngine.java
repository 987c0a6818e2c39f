/*
 * Runs a chain of game screens on one thread and provides shared drawing, text and random helpers.
 * After init, the first startEngine call starts a thread whose run method walks the chain: each
 * engine gets the canvas shown, becomes current, and runs inside its getNext until that returns
 * the next engine or null. Nearly all state is static and shared by every instance: the current
 * engine, the thread state, screen size, the pending event, and frame timing. runFrame is the
 * per-frame step: it blocks while paused, applies staged resizes, repaints, and sleeps out the
 * rest of the frame. init must run before anything else, because every path dereferences display,
 * canvas or current.
 */
package AltaRen.engine;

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

import AltaRen.config.Authenticator;
import AltaRen.ui.Utils;

/**
 * 遊戲引擎全域控制類別。負責畫面切換、主迴圈節奏、對話視窗與常用的繪圖工具。
 */
public class GameEngine implements Runnable, CommandListener, ItemStateListener {

    /** 是否因故中止 */
    private static boolean crashed = false;
    /** 遊戲使用的預設Font */
    protected static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** 繪製成對Tile時的左右順序 */
    protected static boolean mirrored = true;
    /** 上一個frame結束的時間 */
    private static volatile long lastFrameTime;
    /** Displayable的管理者,需要顯示用介面實體的function要用此類別 */
    public static Display display;
    /** javax.microedition.midlet.MIDlet */
    public static MIDlet midlet;
    /** 遊戲模組用,要透過這個canvas下繪圖/即時按鍵 */
    public static Canvas canvas;
    /** 目前canvas的寬度 */
    protected static int screenWidth;
    /** 目前canvas的高度 */
    protected static int screenHeight;
    /** 縮放用,是否螢幕大小有變 */
    private static boolean sizeChanged;
    /** 縮放後的寬度 */
    private static int pendingWidth;
    /** 縮放後的高度 */
    private static int pendingHeight;
    /** 目前執行的GameEngine */
    protected static GameEngine current;
    /** 根部的GameEngine */
    private static GameEngine rootEngine;
    /** state設定常數 : 終止 */
    private static final int STATE_EXITED = 0;
    /** state設定常數 : 執行 */
    private static final int STATE_NORMAL = 1;
    /** state設定常數 : 暫停 */
    private static final int STATE_PAUSED = 2;
    /** 執行緒狀態: 0->終止, 1->執行, 2->暫停 */
    private static volatile int state;
    /** 執行緒是否已結束 */
    private static boolean finished;
    // 訊息之標題字串
    private String titleText;
    // 訊息之詳細內容
    private String bodyText;
    /** 上一層GameEngine */
    protected GameEngine parent;
    /** 該GameEngine的堆疊順序 */
    protected int depth;
    /**
     * 設定事件的id和參數
     * 
     * @param eventId
     * @param eventParam
     */
    protected void setEvent(int eventId, int eventParam) {
        // Writes the static event fields, so the value is shared by every engine, and each call
        // overwrites any event not yet consumed.
        this.eventCode = eventId;
        this.eventParam = eventParam;
    }

    /** 最近一次的事件代碼 */
    protected static volatile int eventCode = 0;
    /** 最近一次的事件內含參數 */
    protected static volatile int eventParam = 0;
    /** 亂數產生器 */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * 通用事件處理副程式,供子類別覆寫。
     * 
     * @param eventId
     *            事件識別id
     * @param eventParam
     */
    protected void onEvent(int eventId, int eventParam) {
    }

    /**
     * 清除現有事件
     */
    protected static void clearEvent() {
        // Zero means "no event"; showDialog's wait loop keeps sleeping until eventCode leaves 0.
        eventCode = 0;
        eventParam = 0;
    }

    /**
     * ItemStateListener的實作。記錄目前選中的項目。
     * 
     * @param item
     *            動作發生的具體物件
     */
    public void itemStateChanged(Item item) {
        // The selected index goes into Utils.dialogResult, which showDialog compares against the
        // PairHolder values once Utils.showChoice has returned.
        Utils.dialogResult = Utils.choiceGroup.getSelectedIndex();
    }

    /**
     * 當執行緒狀態改變時會呼叫此函式
     */
    protected void onStateChanged() {
    }

    /**
     * 設定螢幕大小。
     * 
     * @param width
     * @param height
     */
    protected static void setPendingSize(int width, int height) {
        // The size is only staged here; runFrame copies it into screenWidth and screenHeight and
        // calls onResize at the start of the next frame, so a frame never sees a half-updated
        // size.
        pendingWidth = width;
        pendingHeight = height;
        sizeChanged = true;
    }

    /**
     * 當螢幕大小改變則會呼叫此函式
     */
    protected void onResize() {
    }

    /**
     * 繪圖事件處理。
     * 
     * @param g
     *            javax.microedition.lcdui.Graphics
     */
    protected void onPaint(Graphics g) {
    }

    /**
     * 取得下一個要執行的GameEngine,若為null則結束串接
     * 
     * @return GameEngine
     */
    protected GameEngine getNext() {
        // A null result ends the chain walked by run and startEngine, so the bare root engine ends
        // its chain at once.
        return null;
    }

    /**
     * 取得螢幕的寬度。
     * 
     * @return screenWidth
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 取得螢幕的高度。
     * 
     * @return screenHeight
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 顯示訊息視窗。
     * 
     * @param message
     *            要顯示的訊息內容
     */
    public static void showMessage(String message) {
        // Always passes rootEngine, not current, together with the shared display; the fourth
        // argument is null where showDialog passes a second button label.
        Utils.showMessage("訊息", message, "確定", null, display, rootEngine);
    }

    /**
     * 初始化引擎系統
     * 
     * @param midlet
     *            javax.microedition.midlet.MIDlet
     */
    public static void init(MIDlet midlet) {
        // Display, canvas and rootEngine are all created here; setState, runFrame, setClipToScreen
        // and startEngine dereference them without checks.
        display = Display.getDisplay(midlet);
        finished = false;
        GameEngine.midlet = midlet;
        canvas = new GameView();
        // The initial size comes from the new canvas; later changes reach these fields only
        // through setPendingSize and runFrame.
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        // current equal to rootEngine is the condition startEngine uses to recognise its first
        // call.
        current = rootEngine = new GameEngine();
    }

    /**
     * 取得目前遊戲執行緒的狀態。
     * 
     * @return 狀態
     *         <ul>
     *         <li>0 -> 終止</li>
     *         <li>1 -> 執行</li>
     *         <li>2 -> 暫停</li>
     *         </ul>
     */
    public static int getState() {
        return state;
    }

    /**
     * 設定目前遊戲執行緒的狀態。
     * 
     * @param newState
     *            <ul>
     *            <li>0 -> 終止</li>
     *            <li>1 -> 執行</li>
     *            <li>2 -> 暫停</li>
     *            </ul>
     */
    public static void setState(int newState) {
        // The state is stored before the hook runs, so onStateChanged sees the new value; entering
        // pause also asks SplashScreen to skip.
        state = newState;
        current.onStateChanged();
        if (newState == STATE_PAUSED)
            SplashScreen.requestSkip(true);
    }

    /**
     * 主動讓出CPU使用權,暫停遊戲引擎指定的時間。
     * 
     * @param milliseconds
     *            指定暫停的時間
     */
    public static void sleep(long milliseconds) {
        // An interrupt is swallowed, so this may return early; every wait loop in this class
        // re-checks its condition after sleeping.
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException localInterruptedException) {
            // ok : irq
        }
    }

    /**
     * 更新並描繪現在的畫面資訊、處理暫停,讓出CPU使用權並等候下一個frame。
     * 
     * @param timeStamp
     *            每個frame的時間,毫秒單位
     * @return boolean
     *         <ul>
     *         <li>true:執行緒仍在執行.</li>
     *         <li>false:執行緒已終止.</li>
     *         </ul>
     */
    public static boolean runFrame(long timeStamp) {
        // Returning false after exit lets a caller's frame loop stop.
        if (state == STATE_EXITED) {
            return false;
        }
        if (state == STATE_PAUSED) {
            // The pending event is delivered to the current engine and cleared before blocking, so
            // it is not handled again after resuming.
            current.onEvent(eventCode, eventParam);
            clearEvent();
            // stopActive sets active to null, so while paused saved holds the only reference to
            // the interrupted sound.
            SoundPlayer.saved = SoundPlayer.active;
            SoundPlayer.stopActive();
            // Blocks the game thread in 150 ms steps until another thread calls setState with a
            // different value; nothing is drawn meanwhile.
            while (state == STATE_PAUSED) {
                sleep(150);
            }
            // Only infinite-loop sounds (loopCount 0) are restarted, from a fresh player for the
            // same resource after a 500 ms delay; one-shot sounds are dropped, and a failed
            // restart is ignored.
            if (SoundPlayer.saved != null && SoundPlayer.saved.loopCount == 0) {
                sleep(500);
                // 重新播放暫停前的循環音效
                try {
                    SoundPlayer.create(SoundPlayer.saved.resourceName).start(0);
                } catch (Exception e) {
                }
            }
            // Cleared so a later pause cannot replay a stale sound.
            SoundPlayer.saved = null;
        }
        if (sizeChanged) {
            screenWidth = pendingWidth;
            screenHeight = pendingHeight;
            sizeChanged = false;
            current.onResize();
        }
        // repaintScreen waits for the paint to finish, so the frame is on screen before the time
        // budget below is measured.
        repaintScreen();
        Thread.yield();
        // Remaining budget is the frame length minus the time since the previous frame ended.
        // Example: timeStamp 100, lastFrameTime 1000, now 1030 gives 70, so the thread sleeps 70
        // ms; if now is 1120 the result is -20 and there is no sleep. On the first call
        // lastFrameTime is 0, so there is no sleep.
        long remained = timeStamp - (System.currentTimeMillis() - lastFrameTime);
        if (remained > 0) {
            sleep(remained);
        }
        // Taken after the sleep, so the next frame's budget starts from the end of this one.
        lastFrameTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 設定繪圖範圍
     * 
     * @param g
     *            javax.micoredition.lcdui.Graphics
     */
    public static void setClipToScreen(Graphics g) {
        // Subtracting the current translation places the clip at the screen's top-left in device
        // terms. Width uses screenWidth while height is read from the canvas, each with 2 extra
        // pixels.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth + 2, canvas.getHeight() + 2);
    }

    /**
     * 重繪主遊戲畫面(canvas),使其顯示
     */
    public static void repaintScreen() {
        // serviceRepaints blocks until the queued paint has been processed.
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * 取得目前遊戲畫面
     * 
     * @return javax.microedition.lcdui.Displayable : canvas
     */
    public static Displayable getCanvas() {
        return canvas;
    }

    /**
     * 設定畫面文字。同時設定訊息的標題和內容
     * 
     * @param title
     * @param body
     */
    public final void setTexts(String title, String body) {
        if (title != null) {
            // A null argument leaves that text unchanged and an empty string clears it to null;
            // for example setTexts("", null) drops the title and keeps the body. The canvas is
            // then brought forward only if this engine is current.
            titleText = (title.length() == 0 ? null : title);
        }
        if (body != null) {
            bodyText = (body.length() == 0 ? null : body);
        }
        if (current == this) {
            showCanvas();
        }
    }

    /**
     * 在特定座標附近,一次畫出兩格Tile的繪圖函式,左右順序依mirrored決定
     * 
     * @param g
     *            javax.microedition.lcdui.Graphics
     * @param tileSet
     *            Tile組
     * @param tile1
     *            Tile編號1
     * @param tile2
     *            Tile編號2
     * @param x
     *            x軸座標
     * @param y
     *            y軸座標
     * @param width
     *            距離(+或-)
     */
    public static final void drawTilePair(Graphics g, TileSet tileSet, int tile1, int tile2, int x, int y, int width) {
        if (tile1 != -1) {
            // With x 10 and width 16: when mirrored, tile1 goes to 10 and tile2 to 26; otherwise
            // they swap. A tile number of -1 skips that half.
            tileSet.drawTile(g, tile1, mirrored ? x : x + width, y);
        }
        if (tile2 != -1) {
            tileSet.drawTile(g, tile2, mirrored ? x + width : x, y);
        }
    }

    protected void onDraw(Graphics g) {
    }

    /**
     * 有標題或內容時繪製訊息畫面
     * 
     * @param g
     *            javax.microedition.lcdui.Graphics
     */
    protected final void drawContent(Graphics g) {
        // onDraw is skipped only when both texts have been cleared.
        if (titleText == null && bodyText == null) {
            return;
        }
        onDraw(g);
    }

    private void showCanvas() {
        // The event is cleared first so input from the previous screen is not seen by the next
        // one. Display.setCurrent may take effect later, so the loop polls every 100 ms until the
        // canvas is really shown.
        clearEvent();
        if (display.getCurrent() != canvas) {
            Displayable borrow = canvas;
            display.setCurrent(borrow);
            while (display.getCurrent() != borrow) {
                sleep(100);
            }
        }
    }

    /**
     * 連接(chain)另一GameEngine並執行。
     * 第一次呼叫時啟動引擎執行緒,之後則在呼叫端依序執行串接的GameEngine,完畢後回到原本的GameEngine。
     * 
     * @param engine
     *            chain的GameEngine.
     */
    public static void startEngine(GameEngine engine) {
        // The first call only records the engine as current and starts a thread on rootEngine; run
        // then walks the chain from current, and this call returns immediately.
        if (current == rootEngine) {
            current = engine;
            new Thread(rootEngine).start();
            return;
        }
        // Later calls run a nested chain on the caller's thread with the same show, make-current,
        // getNext steps. The loop ends on a null successor or on exit, and then the calling engine
        // is restored and its canvas reshown.
        GameEngine previous = current;
        do {
            engine.showCanvas();
            current = engine;
            engine = engine.getNext();
        } while (state != STATE_EXITED && engine != null);
        previous.showCanvas();
        current = previous;
    }

    /**
     * 由執行緒主體呼叫。依序執行串接的GameEngine。
     */
    public void run() {
        // The thread marks itself running before the first engine starts, so runFrame does not
        // treat the game as exited.
        state = STATE_NORMAL;
        try {
            GameEngine engine = current;
            do {
                engine.showCanvas();
                current = engine;
                engine = engine.getNext();
            } while (state != STATE_EXITED && engine != null);
            // Resetting to rootEngine means a later startEngine call would again be treated as a
            // first call and start a new thread.
            current = rootEngine;
        } catch (Throwable ex) {
            // Any Throwable, including an Error, ends the whole chain; two messages are shown
            // through rootEngine and crashed is set.
            ex.printStackTrace();
            showMessage("記憶體不足, 無法繼續執行程式");
            crashed = true;
            showMessage("範例遊戲公司\n客服電話：\n02-12345678\n服務時間：\n上班日AM10:00-PM7:00");
        }
        // Runs after both normal and failed endings. finished is set last, so isFinished turns
        // true only after the state change and the sound stop.
        state = STATE_EXITED;
        SoundPlayer.stopActive();
        finished = true;
    }
    
    public static boolean isFinished() {
    	return finished;
    }

    /**
     * 檢查認證值是否仍有效
     */
    public static boolean isValid() {
        // Any verifyAuth result of 9 or less counts as valid.
        if (Authenticator.verifyAuth() > 9) {
            return false;
        }
        return true;
    }

    /**
     * 指令事件處理。
     * 
     * @param command
     *            指令
     * @param displayable
     *            canvas.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == null) {
            setEvent(-6, 0);
        } else if (command == null) {
            setEvent(-7, 0);
        }
        // dialogDone is set for every command, whatever the branches above recorded.
        Utils.dialogDone = true;
    }

    /**
     * 設定GameEngine的上一層Engine。
     * 
     * @param parent
     */
    public final void setParent(GameEngine parent) {
        this.parent = parent;
    }

    /**
     * 設定GameEngine的堆疊順序。
     * 
     * @param depth
     */
    public final void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * 設定繪圖顏色。
     * 
     * @param g
     *            javax.microedition.lcdui.Graphics
     * @param red
     *            紅色值
     * @param green
     *            綠色值
     * @param blue
     *            藍色值
     */
    public static void setColorRgb(Graphics g, int red, int green, int blue) {
        // Each component is masked to 8 bits after shifting, so out-of-range values cannot spill
        // into a neighbouring channel; for example red 0x1FF gives (0x1FF<<16) & 0xFF0000 =
        // 0xFF0000.
        g.setColor((red << 16 & 0xff0000) | (green << 8 & 0xff00) | (blue & 0xff));
    }

    /**
     * 設定繪圖顏色。
     * 
     * @param g
     *            javax.microedition.lcdui.Graphics
     * @param index
     *            RGB色碼
     */
    public static void setColorIndex(Graphics g, int index) {
        g.setColor(index);
    }

    /**
     * 取得目前MIDP預設的Font
     * 
     * @return 目前MIDP預設的Font
     */
    public static Font getFont() {
        return font;
    }

    /**
     * 詢問後以平台瀏覽器開啟指定的網址,成功開啟則結束程式。
     * 
     * @param dialogType
     *            對話視窗形式
     * @param message
     *            對話視窗訊息
     */
    public static void showDialog(int dialogType, String message) {
        // Type 0 takes its URL from property 4 and supplies no default message; type 1 uses
        // property 2 and a default message; any other type keeps the empty URL.
        String url = "";
        switch (dialogType) {
            case 0:
                url = Authenticator.getProp(4);
                break;
            case 1:
                if (message == null) {
                    message = "打的不過癮嗎? 快到\"範例遊戲城\", 快去下載最超值好玩的遊戲.";
                }
                url = Authenticator.getProp(2);
                break;
            default:
                break;
        }
        boolean confirmed = false;
        // With a null message, no question is asked and the request proceeds directly.
        if (message != null) {
            PairHolder.setFirst(0);
            PairHolder.setSecond(1);
            Utils.showChoice("訊息", message, "確定", "取消", null, display, rootEngine);
            // confirmed is true only when dialogResult equals 1, the value stored as second; for
            // example a result of 0 leaves it false, and nothing is requested.
            confirmed = Utils.dialogResult != PairHolder.getFirst() && Utils.dialogResult == PairHolder.getSecond();
        }
        boolean goOn = false;
        try {
            if (message == null || confirmed) {
                // hold stops playback but keeps the active sound, so the release in the else
                // branch can resume a looping sound.
                SoundPlayer.hold();
                // Under MIDP, platformRequest returns true when the MIDlet must exit before the
                // request can be served; that result selects the exit path below.
                goOn = midlet.platformRequest(url);
            }
        } catch (ConnectionNotFoundException e1) {
            showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
        } catch (SecurityException se) {
        } catch (Exception e1) {
            showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
        }
        crashed = true;
        // On the exit path, setting STATE_EXITED makes runFrame return false, the sound is
        // stopped, and the MIDlet destroys itself.
        if (goOn) {
            state = STATE_EXITED;
            SoundPlayer.stopActive();
            if (!crashed && Authenticator.getAuthState() == 1) {
                showMessage("打的不過癮嗎? 快到\"範例遊戲城\", 快去下載最超值好玩的遊戲.");
            }
            midlet.notifyDestroyed();
        } else {
            // Otherwise the event is reset and the thread blocks in 100 ms steps until a command
            // or setEvent stores a non-zero code; only then does release balance the earlier hold.
            eventCode = 0;
            eventParam = 0;
            while (eventCode == 0) {
                sleep(100);
            }
            SoundPlayer.release();
        }
    }

    /**
     * 在指定座標畫上圖片。
     * 
     * @param g
     *            javax.microedition.lcdui.Graphics
     * @param image
     *            Image
     * @param x
     *            x軸座標
     * @param y
     *            y軸座標
     */
    public static void drawImageAt(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 在指定座標畫上字串。
     * 
     * @param g
     *            javax.microedition.lcdui.Graphics
     * @param message
     *            要繪製的字串
     * @param x
     *            x軸座標
     * @param y
     *            y軸座標
     */
    public static void drawTextAt(Graphics g, String message, int x, int y) {
        g.drawString(message, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 在指定區域中填滿Tile。
     * 
     * @param g
     *            javax.microedition.lcdui.Graphics
     * @param directionSet
     *            Tile組
     * @param directionIndex
     *            Tile
     * @param x
     *            左上角x軸座標
     * @param y
     *            左上角y軸座標
     * @param width
     *            欲繪製的區塊寬度
     * @param height
     *            欲繪製的區塊高度
     */
    public static void drawTiledRegion(Graphics g, TileSet directionSet, int directionIndex, int x, int y, int width, int height) {
        // Draws a nine-part frame: each tile index is the base plus a column offset (0 left, 1
        // centre, 2 right) and a row offset (0 top, 3 middle, 6 bottom), so the set needs nine
        // consecutive tiles sized like the base tile. Counts are floored: width 50 with 16-pixel
        // tiles gives 3 columns, with offsets 0, 1, 2, and leaves 2 pixels undrawn. A single row
        // or column uses only the top or left tiles.
        int tileW = directionSet.getTileWidth(directionIndex);
        int tileH = directionSet.getTileHeight(directionIndex);
        int countX = width / tileW;
        int countY = height / tileH;

        for (int countY2 = 0; countY2 < countY; ++countY2) {
            int offsetY = 0;
            if (countY2 == 0) { // top tiles
                offsetY = 0;
            } else if (countY2 == countY - 1) { // bottom tiles
                offsetY = 6;
            } else { // middle tiles
                offsetY = 3;
            }

            for (int countX2 = 0; countX2 < countX; ++countX2) {
                int offsetX = 0;
                if (countX2 == 0) { // left tiles
                    offsetX = 0;
                } else if (countX2 == countX - 1) { // right tiles
                    offsetX = 2;
                } else { // center tiles
                    offsetX = 1;
                }
                directionSet.drawTile(g, directionIndex + offsetX + offsetY, x + countX2 * tileW, y + countY2 * tileH);
            }
        }
    }

    /**
     * 繪製有黑色外框的文字
     * 
     * @param g
     * @param text
     * @param fontX
     * @param fontY
     * @param borderColor
     *            未使用,外框固定為黑色
     * @param innerColor
     */
    public static void drawOutlinedText(Graphics g, String text, int fontX, int fontY, int borderColor, int innerColor) {
        // Colour 0 is black. The eight copies shifted by one pixel in each direction form the
        // outline; borderColor plays no part.
        GameEngine.setColorIndex(g, 0);
        // draw fonts at top, bottom, left, right, upper-left, upper-right,
        // lower-left and lower-right
        for (int left2 = -1; left2 < 2; ++left2) {
            for (int top2 = -1; top2 < 2; ++top2) {
                if (left2 == 0 && top2 == 0) {
                    // do not draw center fonts at all
                    continue;
                }
                GameEngine.drawTextAt(g, text, fontX + left2, fontY + top2);
            }
        }
        // The fill colour is drawn last, so it sits on top of the outline.
        GameEngine.setColorIndex(g, innerColor);
        GameEngine.drawTextAt(g, text, fontX, fontY);
    }

    /**
     * 產生符合範圍的亂數。
     * 
     * @param min
     *            亂數最小值
     * @param max
     *            亂數最大值(不含)
     * @return the generated random number.
     */
    public static int randomRange(int min, int max) {
        int rand = random.nextInt();
        if (rand < 0) {
            // -(rand+1) maps negatives onto 0..MAX_VALUE without overflow; plain negation of
            // Integer.MIN_VALUE would stay negative. Example: min 5, max 10, rand -8 becomes 7,
            // and 7 % 5 = 2 gives 7. max must exceed min, or the modulo divides by zero or yields
            // values below min.
            rand = -(rand + 1);
        }
        return min + rand % (max - min);
    }

    /**
     * 取得目前字體的高度
     * 
     * @param useRedSquare
     *            未使用
     * @return int
     */
    public static int getFontHeight(boolean useRedSquare) {
        // Always the shared font's height; the argument is ignored.
        return font.getHeight();
    }

    /**
     * 取得字串在指定字體下的寬度
     * 
     * @param font
     *            目前字體
     * @param text
     *            字串
     * @return int
     */
    public static int getStringWidth(Font font, String text) {
        // A null font or an empty or null text gives width 0 without calling the font.
        if (font == null) {
            return 0;
        } else if (text == null || text.length() == 0) {
            return 0;
        } else {
            return font.stringWidth(text);
        }
    }

    /**
     * 切割字串至字串陣列內
     * 
     * @param s
     *            字串
     * @param seperator
     *            分割字
     * @return String[]
     */
    public static final String[] splitString(String s, char seperator) {
        // Null or empty input gives null, not an empty array. Adjacent and trailing separators
        // yield empty parts: "a,,b" gives ["a","","b"] and "a," gives ["a",""].
        if (s == null || s.length() == 0) {
            return null;
        }
        Vector v = new Vector();
        int j = 0;
        while (j != -1) {
            int k = s.indexOf(seperator, j);
            if (k == -1) {
                v.addElement(s.substring(j));
                j = -1;
                continue;
            }
            v.addElement(s.substring(j, k));
            j = k + 1;
        }
        String parts[] = new String[v.size()];
        for (j = 0; j < v.size(); j++) {
            parts[j] = (String) v.elementAt(j);
        }
        return parts;
    }

    /**
     * 將傳入的字串依據字元自動換行,'*'為強制換行
     * 
     * @param message
     *            要斷字的字串
     * @param areaToBreak
     *            指定斷字的範圍
     * @return String[]
     */
    public static String[] wrapText(String message, int areaToBreak) {
        // Words end at any character of code 256 or higher (so each such character stands alone),
        // at the listed punctuation, at space and '*', and at the last character. The breaking
        // character stays in the word except for space and '*'. A word that would overflow a
        // non-empty line starts a new line, and a word wider than the area is never split. A space
        // is appended to the line along with its width. With 6-pixel characters and area 25, "ab
        // cd" gives ["ab ", "cd"]; with area 30 it stays as ["ab cd"].
        if (message == null) {
            return null;
        }
        StringBuffer l = new StringBuffer();
        Vector lineVector = new Vector();
        int width = 0;
        int messageLength = message.length() - 1;
        int up = 0;
        for (int j = 0; j <= messageLength; j++) {
            char c = message.charAt(j);
            if (j == messageLength || c >= 256 || c == '*' || c == '>' || c == '<' ||
                    c == ' ' || c == '-' || c == ',' || c == '.' ||
                    c == '@' || c == '?' || c == '!' || c == ':'
                    || c == ';') {
                String word = message.substring(up, j + ((c == '*' || c == ' ') ? 0 : 1));
                int wordWidth = getStringWidth(font, word);
                if ((width += wordWidth) > areaToBreak && l.length() > 0) {
                    width = wordWidth;
                    lineVector.addElement(l.toString());
                    l.setLength(0);
                }
                l.append(word);
                // 空白的寬度要另外加上
                if (c == ' ') {
                    width += font.charWidth(' ');
                    l.append(' ');
                }
                // '*' flushes the line even if it is empty and resets the width, so "**" yields
                // blank lines.
                if (c == '*') {
                    width = 0;
                    lineVector.addElement(l.toString());
                    l.setLength(0);
                }
                up = j + 1;
            }
        }
        // The last partial line is always added, so an empty message gives [""] rather than an
        // empty array.
        lineVector.addElement(l.toString());
        l.setLength(0);
        String[] lines = new String[lineVector.size()];
        for (int j = 0; j < lines.length; j++) {
            lines[j] = (String) lineVector.elementAt(j);
        }
        return lines;
    }
}
