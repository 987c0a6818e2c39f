/*
 * Renders a one-line label into an off-screen image and, when the label is too wide, scrolls it
 * back and forth inside that image. setText must run before paintScroll: it draws the text once
 * and decides whether scrolling is needed. After that, each paintScroll call advances the scroll
 * by one frame and blits the image.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameEngine;

public final class ScrollingText2 extends GameEngine {

	/**
	 * Pixels moved per frame, shared by all instances. Each constructor sets it to 6.
	 */
	private static int scrollSpeed;
	private int scrollX;
	private int textHeight;
	private int width2;
	private Image buffer;
	private Graphics bufferGraphics;
	private boolean scrollingLeft;
	private String text;
	private int pauseFrames;
	private boolean needsScroll;
	
	public ScrollingText2(final int speed) {
		this.scrollingLeft = false;
		this.pauseFrames = 0;
		this.needsScroll = false;
		ScrollingText2.scrollSpeed = 6;
	}

	public final void setText(final String text, final int left, final int areaWidth, final int textHeight) {
		this.text = text;
		this.textHeight = textHeight;
		this.scrollingLeft = true;
		this.width2 = areaWidth - 36;
		this.pauseFrames = 0;
		this.scrollX = 0;
		this.buffer = Image.createImage(areaWidth - 36, this.textHeight);
		this.bufferGraphics = this.buffer.getGraphics();
		GameEngine.setClip(this.bufferGraphics);
		GameEngine.setColor(this.bufferGraphics, 0);
		this.bufferGraphics.setFont(GameEngine.font);
		GameEngine.drawText(this.bufferGraphics, this.text, 0, 0);
		// The visible width is areaWidth - 36, and text at least that wide scrolls. Example: an
		// areaWidth of 140 leaves 104 px.
		if (GameEngine.font.stringWidth(this.text) < areaWidth - 36) {
			this.needsScroll = false;
		} else {
			this.needsScroll = true;
		}
	}

	public final void paintScroll(final Graphics g, final int x, final int y) {
		try {
			if (!this.needsScroll) {
				if (this.buffer != null) {
					g.drawImage(this.buffer, x, y, 20);
				}
			} else {
				// Each end holds for 20 frames, then the text moves 6 px per frame. Example: 150
				// px of text in 104 px goes left until scrollX reaches -48, where 150 - 48 < 104
				// reverses it; the image drawn at -42 stays on screen for that frame.
				++this.pauseFrames;
				if (this.scrollingLeft) {
					if (this.pauseFrames > 20) {
						this.scrollX -= ScrollingText2.scrollSpeed;
					}
					// The buffer is cleared to white and redrawn at the new offset only while the
					// text still spans the whole area.
					if (width2 <= GameEngine.font.stringWidth(this.text) + this.scrollX) {
						GameEngine.setClip(this.bufferGraphics);
						GameEngine.setColor(this.bufferGraphics, 16777215);
						this.bufferGraphics.fillRect(0, 0, width2, textHeight);
						GameEngine.setColor(this.bufferGraphics, 0);
						final Font font = GameEngine.getFont();
						GameEngine.setFont(GameCatalog.smallFont);
						GameEngine.drawText(bufferGraphics, this.text,this.scrollX, 0);
						GameEngine.setFont(font);
					} else {
						this.pauseFrames = 0;
						this.scrollingLeft = false;
					}
				} else {
					if (this.pauseFrames > 20) {
						this.scrollX += ScrollingText2.scrollSpeed;
					}
					// The rightward pass keeps redrawing until scrollX turns positive, then hands
					// over to the leftward pass after another 20-frame hold.
					if (this.scrollX <= 0) {
						GameEngine.setClip(this.bufferGraphics);
						GameEngine.setColor(this.bufferGraphics, 16777215);
						this.bufferGraphics.fillRect(0, 0,this.width2, this.textHeight);
						GameEngine.setColor(this.bufferGraphics, 0);
						GameEngine.drawText(this.bufferGraphics, this.text,this.scrollX, 0);
					} else {
						this.pauseFrames = 0;
						this.scrollingLeft = true;
					}
				}
				if (this.buffer == null) {
					return;
				}
				g.drawImage(this.buffer, x, y, 20);
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append(
					"scrollingtest Exception ==>> ").append(ex).toString());
		}
	}
}
