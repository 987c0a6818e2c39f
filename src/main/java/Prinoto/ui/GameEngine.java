/*
 * Static framework for a full-screen MIDlet game. init creates the display, the canvas and the
 * root scene. The first setScene hands a scene to the root and starts a thread that follows the
 * chain of nextScene results until the state becomes 0 or a scene returns null. Each scene calls
 * tick once per frame. tick waits out a pause (state 2), applies a pending screen resize, repaints
 * synchronously and sleeps to fill the frame interval. Input arrives through the static result and
 * resultArg fields, and scenes poll them.
 */
package Prinoto.ui;

import java.util.Random;
import java.util.Vector;

import Prinoto.config.StringTable;
import Prinoto.ut.UiUtil;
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

public class GameEngine implements Runnable, CommandListener, ItemStateListener
{
	public static boolean crashed = false;
	
	protected static Font smallFont = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private int[][] grid = null;

	private boolean paused = false;

	/**
	 * Decides which of title and message each soft-key label goes to, and whether setSoftKeys
	 * returns -6 or -7.
	 */
	private static boolean nextSlotIsFirst = true;

	public static MIDlet midlet;

	protected int background;

    protected static int screenWidth;

	protected static int screenHeight;

    /**
     * End time of the previous tick, used to work out how long the next tick should sleep.
     */
    private static volatile long lastFrameTime;

    /**
     * Last input event. Zero means none. Key presses store the key code and commandAction stores
     * -6 or -7. openUrl waits for this to turn nonzero.
     */
    protected static volatile int result = 0;

	protected static volatile int resultArg = 0;

	/**
	 * Filled from the canvas's size callback and copied into screenWidth and screenHeight only
	 * inside tick, so the size changes between frames and never during one.
	 */
	private static int pendingWidth;

	private static int pendingHeight;

	private static boolean screenSizePending;

	private static Random random = new Random(System.currentTimeMillis());

	protected static GameEngine current;

	private String title;
	
	private String message;

    public static Display display;
	
	private static boolean exited;
	
	public static Canvas canvas;

	private static GameEngine root;

	/** 程式的狀態: 0 停止, 1 執行中, 2 暫停。 */
    private static volatile int state;

	protected static void setResult(int event, int arg) {
		result = event;
		resultArg = arg;
	}

	protected static void clearResult() {
		result = 0;
		resultArg = 0;
	}

	/**
	 * Copies the selected choice index into UiUtil.dialogResult, where confirm reads it.
	 */
	public void itemStateChanged(Item item) {
		UiUtil.dialogResult = UiUtil.choices.getSelectedIndex();
	}
	
    /**
     * Hook that setState runs on the current scene after each state change.
     */
    protected void onEnter() {
    }

    protected static void setPendingSize(int w, int h) {
		pendingWidth = w;
		pendingHeight = h;
		screenSizePending = true;
	}

	protected void render(Graphics g) {
	}


	/**
	 * Returning null ends the scene loop, so a scene that does not override this runs only once.
	 */
	protected GameEngine nextScene() {
		return null;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void showMessage(String text) {
    	UiUtil.showDialog("訊息", text, "確定", null, display, root);
	}

	/**
	 * After the cursor is set to (0, 1), a dialogResult equal to the cursor X gives false, one
	 * equal to the cursor Y gives true, and any other value gives false.
	 */
	public static boolean confirm(String text, boolean negative) {
		CursorPosition.setCursorX(0);
		CursorPosition.setCursorY(1);
        UiUtil.showChoiceDialog("訊息", text, "確定", "取消", null, display, root);
    	
		if( UiUtil.dialogResult == CursorPosition.getCursorX() ) {
			return false;
		}
		else if( UiUtil.dialogResult == CursorPosition.getCursorY() ) {
			return true;
		}
		return false;
	}

	/**
	 * Must run before anything else here, because display, canvas, root and current are all set
	 * only in this method. The screen size is read from the new canvas.
	 */
	public static void init(MIDlet midlet) {
        GameEngine.display = Display.getDisplay(midlet);
        GameEngine.exited = false;
		GameEngine.midlet = midlet;
		GameEngine.canvas = new GameView();
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		current = root = new GameEngine();
	}

    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        GameEngine.state = state;
        // Needs current to be set by init. The canvas's show and hide callbacks reach this method.
        current.onEnter();
    }

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Refreshes the screen and waits.
	 * 
	 * @param millis
	 *            the min interval between two frames, in milliseconds.
	 * @return false if the program has stopped.
	 */
    public static boolean tick(long millis) {
    	// State 0 means the program has stopped, so the caller's frame loop should end.
    	if (state == 0) return false;
		
		// While paused, pending input is discarded and music is stopped. Before that, the player
		// and its loop count (1 when there is none) are remembered. Only music with loop count 0,
		// which loops forever, is restarted once the state leaves 2.
		if (state == 2) {
			clearResult();
			MusicPlayer player = MusicPlayer.current;
			int loops = player == null ? 1 :  MusicPlayer.current.loopCount; 
			MusicPlayer.stop();
			
			while (state == 2) { // 等待遊戲回復狀態
				sleep(150);
			}
            	
			if (player != null && loops == 0) {
				try {
					player.start(0);
				} catch (Exception e) { }
			}
		}

		if (screenSizePending) {
			screenWidth = pendingWidth;
			screenHeight = pendingHeight;
			screenSizePending = false;
		}
		// serviceRepaints inside repaintCanvas blocks until paint has finished, so the frame is
		// fully drawn before the timing below starts.
		repaintCanvas();
		Thread.yield();

        // With millis 50 and 20 ms gone since the last frame, it sleeps 30. At 60 ms, delta is -10
        // and there is no sleep.
        long delta = millis - (System.currentTimeMillis() - lastFrameTime);
		if ( delta > 0) {
			sleep(delta);
		}
        lastFrameTime = System.currentTimeMillis();

        return true;
	}

    public static void setClip(Graphics g) {
        // Moving the clip by the negative translation makes it cover the whole screen in
        // untranslated coordinates, plus 2 extra pixels.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth + 2, canvas.getHeight() + 2);
    }

	public static void repaintCanvas() {
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	public static Displayable getCanvas() {
		return canvas;
	}

	// 設定左右軟鍵的文字, 傳回對應的按鍵碼
	public final int setSoftKeys(String softkey1, final String softkey2) {
		// A null label leaves its slot as it is, and an empty string clears it to null. With
		// nextSlotIsFirst true, softkey1 goes to title, softkey2 to message, and the method
		// returns -6. Otherwise the slots swap and it returns -7.
		if (softkey1 != null)
			if (nextSlotIsFirst)
				title = softkey1.length() == 0 ? null : softkey1;
			else
				message = softkey1.length() == 0 ? null : softkey1;
		
		if (softkey2 != null)
			if (nextSlotIsFirst)
				message = softkey2.length() == 0 ? null : softkey2;
			else
				title = softkey2.length() == 0 ? null : softkey2;
		
		// Only the scene on screen re-shows the canvas.
		if (current == this)
			showCanvas();
		
		return nextSlotIsFirst ? -6 : -7;
    }
	
    // show canvas on screen
    private void showCanvas() {
        // Clears stale input so a key pressed during the previous scene does not reach this one.
        // Then it polls every 100 ms until the display reports that the canvas is current.
        clearResult();
        if (display.getCurrent() != canvas) {
        	final Displayable d = canvas;
            display.setCurrent(d);
            while (display.getCurrent() != d) {
                sleep(100);
            }
        }
    }

    /**
     * Set the current scene.
	 * 
	 * @param s
	 *            the scene to be set
	 */
    public static void setScene(GameEngine s) {
		// The first call hands s to the root and starts the thread that runs the root's run
		// method. It returns at once.
		if (current == root) { // Start
			current = s;
			new Thread(root).start();
		} else { // 執行巢狀場景後回到原場景
			// Later calls run the nested chain on the calling thread until it ends, then show the
			// calling scene again and make it current.
			GameEngine temp = current;
			do {
				s.showCanvas();
				current = s;
				s = s.nextScene();
			} while (state != 0 && s != null);
			temp.showCanvas();
			current = temp;
        }
    }

	/**
	 * Runs the scenes one after another until the program stops.
	 */
	public void run() {
		// The scene loop matches the nested one in setScene. When it ends, current goes back to
		// root.
		state = 1;
    	try {
			GameEngine s = current;
			do {
				s.showCanvas();
				current = s;
				s = s.nextScene();
			} while (state != 0 && s != null);
			current = root;

		} catch( Throwable e ) {
			e.printStackTrace();
			showMessage("記憶體不足, 無法繼續執行程式");
			crashed = true;
			showMessage("範例軟體公司\n客服電話：\n02-55501234\n服務時間：\n上班日AM10:00-PM7:00");
		}
		// Runs on both normal and failed exit, so isExited turns true only after music has
		// stopped.
		state = 0;
		MusicPlayer.stop();
		exited = true;
    }

	/**
	 * @return Returns the exited.
	 */
	public static boolean isExited() {
		return exited;
	}

	public static boolean hasEnoughMemory() {
		// Returns false once StringTable.count() is above 9.
		if( StringTable.count() > 9)
			return false;
		
		return true;
	}

    public void commandAction(Command c, Displayable s) {
		if ( c == null ) {
			setResult(-6, 0);
		} else if( c == null ) {
			setResult(-7, 0);
		}
		// Every command marks UiUtil.dialogDone.
		UiUtil.dialogDone = true;
	}

	public final void setBackground(int color) {
		background = color;
	}

	public static void setColor(Graphics g, int color) {
		g.setColor(color);
	}
	
	public static Font getSmallFont() {
		return smallFont;
	}

	public static void openUrl(int type, String message) {
		String url = "";
		// Type 0 uses StringTable entry 4. Type 1 uses entry 2 and turns a null message into "".
		// Any other type keeps an empty URL.
		switch( type ) {
			case 0:
				url = StringTable.get(4);
				break;
			case 1:
				if (message == null) {
					message = "";
				}
				url = StringTable.get(2);
				break;
			default:
				break;
		}
		final String msg = message;
		final String mobileUrl = url;
		boolean bAgree = false;
		// With a message, the request goes ahead only if confirm returns true. A null message
		// opens the URL without asking.
		if (msg != null) {
			bAgree = confirm(msg, true);
		}
		boolean success = false;
		try {
			if (msg == null || bAgree) {
				// Music is suspended before the platform request, and the later resume call undoes
				// this.
				MusicPlayer.suspend();
				success = GameEngine.midlet.platformRequest(mobileUrl);
			}
		} catch( ConnectionNotFoundException e) {
				showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-55501234\n服務時間:AM10:00~PM7:00");
			}catch( SecurityException e) {
			}catch( Exception e) {			
				showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-55501234\n服務時間:AM10:00~PM7:00");
			}
		crashed = true;
		// If the platform request succeeded the program exits. Otherwise it waits for the next key
		// press or command and then resumes music.
		if ( success ) {
			exit();
		} else {
			clearResult();
			while ( result == 0 ) {
				sleep(100);
			}
			MusicPlayer.resume();
		}
	}

    public static void exit() {
		state = 0;
		MusicPlayer.stop();
		
    	midlet.notifyDestroyed();
    }

	public static void drawImage(Graphics g, Image image, int x, int y) {
    	g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

    public static void drawString(Graphics g, String s, int x, int y) {
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

	public static int randomInt(int lo, int hi) {
		int r;
		// Maps a negative r to -(r + 1), so Integer.MIN_VALUE becomes Integer.MAX_VALUE without
		// overflow. For lo 1, hi 5 and r = -8: r becomes 7, and the result is 1 + 7 % 4 = 4. The
		// result lies in [lo, hi) when hi > lo. hi equal to lo divides by zero.
		if ((r = random.nextInt()) < 0)
			r = -(r + 1);
		return lo + r % (hi - lo);
	}

	public static void shuffle(int[] a) {
		int n = a.length;
		// Repeats a random number of times, from 0 to 7n-1, each time swapping a random element
		// from index 1 to n-1 with index 0. An array shorter than 2 makes randomInt divide by
		// zero.
		int x = randomInt(0, n * 7);
		while (x-- > 0) {
			int i = randomInt(1, n), temp = a[i];
			a[i] = a[0];
			a[0] = temp;
		}
	}

    public static int getFontHeight(boolean boldStyle) {
            return smallFont.getHeight();
    }
    
	/**
	 * Returns 0 for a null font or empty text instead of asking the font.
	 */
	public static int stringWidth(Font font, String text) {
	    if( font == null )
	        return 0;
	    if( text == null || text.length() == 0 )
	        return 0;
	    
	    return font.stringWidth(text);
	}

    public static String[] wrapText(String text, int maxWidth) {
        // Breaks text into rows of at most maxWidth pixels in the small font. A word ends after a
        // listed punctuation mark, after any character at or above 0x100, or at the last
        // character. '*' starts a new row and is dropped. A space is measured and appended
        // separately. A single word wider than maxWidth gets its own row. Example: "ab*cd" gives
        // "ab" and "cd". Empty text gives one empty row.
        if( text == null ) {
            return null;
        }

        StringBuffer textRow = new StringBuffer();
        Vector<String> rows = new Vector<String>();

        int textLength = text.length();
        int maxIndex = textLength - 1;
        int lastWordEnd = 0;
        int rowWidth = 0;
        int i;

        for( i = 0; i <= maxIndex; i++ ) {
            char c = text.charAt(i);
            if( i != maxIndex
                && c < 0x100 // 全形字元皆可斷行
                && ! (c == '*'  // 新行
                      || c == '>'
                      || c == '<'
                      || c == ' '
                      || c == '-'
                      || c == ','
                      || c == '.'
                      || c == '@'
                      || c == '?'
                      || c == '!'
                      || c == ':'
                      || c == ';'
                      )) {
                continue;
            }

            // 字數/行
            String word = text.substring(lastWordEnd, i
                                         + ((c == '*' || c == ' ') ? 0 : 1));
            int wordWidth = GameEngine.stringWidth(GameEngine.getSmallFont(),
                                                   word);
            
            rowWidth += wordWidth;
            // The row is flushed only if it already holds text. The overflowing word then starts
            // the next row, and its width becomes the new rowWidth.
            if( rowWidth > maxWidth && textRow.length() > 0 ) {
                // 超過寬度, 換行
                rowWidth = wordWidth;
                rows.addElement(textRow.toString());
                textRow.setLength(0);
            }
            textRow.append(word);

            if( c == ' ' ) {
                // 空白符號需要算寬度
                String space = " ";
                rowWidth += getSmallFont().charWidth(space.charAt(0));
                textRow.append(space);
            } else if( c == '*' ) {
                rowWidth = 0;
                rows.addElement(textRow.toString());
                textRow.setLength(0);
            }
            lastWordEnd = i + 1;
        }

        // Whatever is left, even an empty row, becomes the last row.
        rows.addElement(textRow.toString());
        textRow.setLength(0);

        int rowCount = rows.size();
        String[] res = new String[rowCount];
        for( i = 0; i < rowCount; i++ ) {
            res[i] = (String) rows.elementAt(i);
        }
        
        return res;
    }

}
