/*
 * Scrolls a list of lines upward inside a fixed area; setLines must run before paint. Lines,
 * position, timer and finished are static, so setLines affects whichever instance paints. From the
 * 20th paint, each paint moves the text up by scrollStep plus pauseCountdown. setDelay starts the
 * scroll at once at 7 pixels per paint, and clearDelay drops it back to 2.
 */
import javax.microedition.lcdui.Graphics;

import core.GameEngine;

final class TextScroller {


	private static int scrollStep;

	private static int pauseCountdown;
	private static int lineHeight;
	private static int viewHeight;
	private static String[] lines;
	private static int lineIndex = 0;
	private int visibleCount = 0;
	private int textX = 0;
	private int startY = 0;
	private static int offsetY = 0;
	public static int timer = 0;
	public static boolean finished = false;

	public TextScroller(int instance, int lineHeightParam, int unused1, int height, int unused2, int startParam) {
		scrollStep = 2;
		lineHeight = lineHeightParam + 2;
		viewHeight = height;
		visibleCount = viewHeight / lineHeight;
		textX = 54;
		startY = startParam;
	}

	public static void setLines(int instance, int unused, String[] lineArray) {
		lines = lineArray;
		lineIndex = 0;
		offsetY = 0;
	}

	protected final void paint(Graphics g) {
		GameEngine.setClip(g);
		GameEngine.setColor(g, 0x0);

		int displayY = startY + offsetY;
		for (int lineCounter = 0; lineCounter < visibleCount; ++lineCounter) {
			if (lineIndex + lineCounter < lines.length) {
				GameEngine.drawText(g, lines[lineIndex + lineCounter], textX, displayY + lineCounter * lineHeight);
			}
		}


		if (timer >= 20) {
			offsetY = offsetY - scrollStep - pauseCountdown;
			// With lineHeight 22 the offset runs 0, -2, ..., -24, then resets to -2 and the next
			// line moves to the top; after the last line, finished is set and the timer restarts.
			if (offsetY < -lineHeight) {
				offsetY = 0;
				displayY = 0 - scrollStep;
				offsetY = displayY;
				if (lineIndex < lines.length - 1) {
					lineIndex++;
				} else {
					lineIndex = 0;
					timer = 0;
					finished = true;
				}
			}

		}
		timer++;

	}

	public static void setDelay(int extra) {
		pauseCountdown = 5;
		timer = 20;
	}


	public static void clearDelay() {
		pauseCountdown = 0;
	}


}
