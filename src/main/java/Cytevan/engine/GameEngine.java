/*
 * Holds the static state of a screen-driven game loop on a single canvas. init builds the display,
 * the canvas and a placeholder engine that also serves as the loop thread; setScreen installs the
 * first screen and starts that thread, whose run activates the screen, calls its nextEngine and
 * then marks the engine finished. Screens call frame each step; it blocks while paused, applies
 * pending size changes, repaints and sleeps to keep the refresh interval. Key input from the
 * canvas reaches the current core through setCursor and handleKey.
 */
package Cytevan.engine;

import Cytevan.session.SessionState;
import Cytevan.util.NetUtil;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the static engine state. Subclasses act as screens, with one at a time held in core,
 * driven from the thread started by setScreen.
 */
public class GameEngine implements Runnable,  CommandListener, ItemStateListener {

	private int[][] enemyRobber = null;
	protected static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	private static boolean isFinish;
	private static boolean isError = false;
	public static Display display;
	public static MIDlet midlet;
	public static Canvas canvas;
	private static int screenWidth;
	private static int screenHeight;
	private static int tmpScreenWidth;
	private static int tmpScreenHeight;
	private static boolean screenChange;
	protected static GameEngine core;
	private static GameEngine connThread;
	private static volatile int state;
	private static volatile long lastTime;
	private String title;
	private String content;
	/**
	 * The last pressed key stays here until a pause hands it to handleKey or activate clears it
	 * through resetCursor.
	 */
	private static volatile int keyCode = 0;
	private static volatile int gameAction = 0;

	static {
		new Random(System.currentTimeMillis());
	}

	protected void setCursor(int keyCode, int gameAction) {
		GameEngine.keyCode = keyCode;
		GameEngine.gameAction = gameAction;
	}

	// 获取用户操作
	protected void handleKey(int keyCode, int gameAction) {
	}

	private static void resetCursor() {
		keyCode = 0;
		gameAction = 0;

	}

	private boolean working = false;

	public void itemStateChanged(Item aItem) {
		NetUtil.selected = NetUtil.choice.getSelectedIndex();
	}

	/**
	 * The new size is held in temporary fields and copied in frame, so width and height change
	 * only between frames and never in the middle of a paint.
	 */
	protected static void setPendingSize(int width, int height) {
		tmpScreenWidth = width;
		tmpScreenHeight = height;
		screenChange = true;
	}

	protected void paintScene(Graphics g) {
	}

	protected GameEngine nextEngine() {
		return null;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void showMessage(String message) {
		NetUtil.showNotice("訊息", message, "確定", null, display,
				connThread);
	}

	// 必须先初始化 才能 开始游戏
	public static void init(MIDlet m) {
		display = Display.getDisplay(m);
		isFinish = false;
		midlet = m;
		canvas = new GameView();
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		connThread = new GameEngine();
		core = connThread;
	}

	public static void setState(int stat) {
		state = stat;
	}

	public static int getState() {
		return state;
	}

	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException ex) {
		}
	}

	// 进入下一步操作
	public static boolean frame(long refresh) {
		// Returning false once the state is 0 lets callers leave their loops; every other path
		// returns true after one repaint.
		if (state == 0)
			return false;
		// While paused, the pending key is delivered and the music is stopped. After resuming, the
		// track restarts only if it was looping forever (loops 0); a track with a fixed count
		// stays stopped.
		if (state == 2) {
			core.handleKey(keyCode, gameAction);
			resetCursor();
			MidiPlayer mp = MidiPlayer.current;
			// With no current player tmp is 1, so nothing restarts after the pause.
			int tmp = mp == null ? 1 : MidiPlayer.current.loops;
			MidiPlayer.stopCurrent();
			while (state == 2)
				sleep(150L);
			if (mp != null && tmp == 0)
				try {
					mp.play(0);
				} catch (Exception e) {
				}
		}
		if (screenChange) {
			screenWidth = tmpScreenWidth;
			screenHeight = tmpScreenHeight;
			screenChange = false;
		}
		repaintCanvas();
		Thread.yield();
		// Sleeps only for what remains of refresh: with refresh 100 and 30 ms spent since lastTime
		// it sleeps 70 ms, and a step that took longer gets no sleep.
		long timeGap = refresh - (System.currentTimeMillis() - lastTime);
		if (timeGap > 0L)
			sleep(timeGap);
		lastTime = System.currentTimeMillis();
		return true;
	}

	public static void repaintCanvas() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public static Displayable getCanvas() {
		return canvas;
	}

	/**
	 * An empty string clears the field to null and null leaves it unchanged; activation happens
	 * only when this engine is the current core.
	 */
	public final void setText(String title, String text) {
		if (title != null)
			this.title = title.length() == 0 ? null : title;
		if (text != null)
			content = text.length() == 0 ? null : text;
		if (core == this)
			activate();
	}

	private void activate() {
		resetCursor();
		// Waits until the display really shows the canvas, because setCurrent can take effect
		// later.
		if (display.getCurrent() != canvas) {
			Displayable d = canvas;
			display.setCurrent(d);
			while (display.getCurrent() != d)
				sleep(100L);
		}
	}

	/**
	 * The first call, made while core is still the placeholder, only stores the screen and starts
	 * the loop thread. Later calls run the given screen inline on the caller's thread: it is core
	 * until its nextEngine returns, then the previous screen is reactivated and restored as core.
	 */
	public static void setScreen(GameEngine thread) {
		if (core == connThread) {

			core = thread;
			new Thread(connThread).start();
		} else {
			GameEngine tmp = core;
			thread.activate();
			core = thread;
			thread.nextEngine();
			tmp.activate();
			core = tmp;
		}
	}

	/**
	 * Runs the current screen's nextEngine to completion, then resets core to the placeholder. Any
	 * Throwable is printed and triggers fixed notices. Either way the state goes to 0, music stops
	 * and isFinish is set, which isReady reports to the waiting thread.
	 */
	public void run() {
		state = 1;
		try {
			core.activate();
			GameEngine thread = core;
			core = thread;
			thread.nextEngine();
			core = connThread;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			showMessage("記憶體不足, 無法繼續執行程式");
			isError = true;
			showMessage("範例軟體公司\n客服電話：\n02-12345678\n服務時間：\n上班日AM10:00-PM7:00");
		}
		state = 0;
		MidiPlayer.stopCurrent();
		isFinish = true;
	}

	public static boolean isReady() {
		return isFinish;
	}

	public static boolean isBelowLimit() {
		// True only while the session status code is 9 or less.
		if (SessionState.getStatusCode() > 9)
			return false;
		return true;
	}

	public void commandAction(Command commandaction, Displayable commandaction1) {
		if (commandaction == null)
			setCursor(-6, 0);
		else if (commandaction == null)
			setCursor(-7, 0);
		NetUtil.done = true;
	}

	public static void setFont(Font font) {
		GameEngine.font = font;
	}

	public static void exit() {
		state = 0;
		MidiPlayer.stopCurrent();
		midlet.notifyDestroyed();
	}

	public static int stringWidth(Font f, String s) {
		if (f == null)
			return 0;
		if (s == null || s.length() == 0)
			return 0;
		return f.stringWidth(s);
	}

	/**
	 * Splits s into lines no wider than maxWidth in the current font. Words end at any char >=
	 * 0x100, at the listed punctuation or at the last char. '*' forces a new line and is dropped;
	 * a space is kept after its word. null gives null, and "" gives one empty line.
	 */
	public static String[] wrapText(String s, int maxWidth) {
		String[] a = null;
		if (s != null) {
			StringBuffer tmp = new StringBuffer();
			Vector v = new Vector();
			int idx = 0;
			int limitIdx = s.length() - 1;
			int oneWidth = 0;
			char ch;
			for (int i = 0; i <= limitIdx; i++) {
				ch = s.charAt(i);
				if ((i == limitIdx) || (ch >= 0x100) || (ch == '*')
						|| (ch == '>') || (ch == '<') || (ch == ' ')
						|| (ch == '-') || (ch == ',') || (ch == '.')
						|| (ch == '@') || (ch == '?') || (ch == '!')
						|| (ch == ':') || (ch == ';')) {
					// The word runs from idx through the delimiter, which is kept unless it is '*'
					// or a space; in "ab,cd" the first word is "ab," and "cd" ends at the last
					// char.
					String oneWord = s.substring(idx, i
							+ (((ch != '*') && (ch != ' ')) ? 1 : 0));
					int widIncre = stringWidth(font, oneWord);
					oneWidth += widIncre;
					// A word that overflows starts the next line; a single word wider than maxWidth
					// still gets a line of its own.
					if (oneWidth > maxWidth && tmp.length() > 0) {
						oneWidth = widIncre;
						v.addElement(tmp.toString());
						tmp.setLength(0);
					}
					tmp.append(oneWord);
					if (ch == ' ') {
						// The width of the kept space counts toward the line, so the fit of the
						// next word includes it.
						oneWidth += font.charWidth(' ');
						tmp.append(' ');
					}
					if (ch == '*') {
						oneWidth = 0;
						v.addElement(tmp.toString());
						tmp.setLength(0);
					}
					idx = i + 1;
				}
			}
			// The last partial line is always added, so the array has at least one element.
			v.addElement(tmp.toString());
			tmp.setLength(0);
			int len = v.size();
			a  = new String[len];
			for (int i = 0; i < len; i++)
				a[i] = (String) v.elementAt(i);
		}
		return a;
	}

}
