/*
 * Full-screen game canvas that passes platform callbacks to the static ScreenManager. It paints
 * the current screen and its parent over an optional background fill. It records presses and
 * releases as bitmasks of game actions, and forwards pointer, visibility and size changes.
 */
package SelnoTix.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameCanvasView extends GameCanvas {
	
	private int pressedKeys, releasedKeys;
	
	public final void paint(Graphics g) {
		try {
			// A depth of -1 skips the fill; any other value is the fill colour, and the rectangle
			// reaches two pixels past each edge.
			if (ScreenManager.current.depth != -1) {
				g.setClip(-2, -2, ScreenManager.canvas.getWidth()+4, ScreenManager.canvas.getHeight()+4);
				g.setColor(ScreenManager.current.depth);
				g.fillRect(-2, -2, ScreenManager.canvas.getWidth()+4, ScreenManager.canvas.getHeight()+4);
			}
			g.setFont(ScreenManager.font);
			if (ScreenManager.current.parent != null)
				ScreenManager.current.parent.paintContent(g);
			
			ScreenManager.current.paintContent(g);
		} catch (Exception e) {
			
		} finally {
			// Soft keys are still painted when content painting throws.
			try {
				ScreenManager.current.paintSoftKeys(g);
			} catch (Exception e) {}
		}
	}
	
	protected final void keyPressed(int keyCode) {
		int key = 0;
		try {
			key = getGameAction(keyCode);
		} catch (Exception e) {
			
		}
		// If getGameAction fails, key stays 0 and bit 0 is set; action 8, for example, sets bit
		// 256.
		this.pressedKeys |= (1 << key);
		ScreenManager.setResult(keyCode, key);
	}
	
	protected final void keyReleased(int keyCode) {
		int key = 0;
		try {
			key = getGameAction(keyCode);
		} catch (Exception e) {
			
		}
		this.releasedKeys |= (1 << key);		
	}
	
	protected final void pointerPressed(int x, int y) {
		ScreenManager.current.setOffset(x, y);
	}
	
	protected final void hideNotify() {
		// Hiding is reported only while this canvas is still the one ScreenManager holds.
		if (ScreenManager.getCanvas() == this) {
			ScreenManager.setState(2);
		}
	}
	
	protected final void showNotify() {
		ScreenManager.setState(1);
	}
	
	protected final void sizeChanged(int w, int h) {
		ScreenManager.requestResize(w, h);
	}
	
	GameCanvasView() {
		super(false);
		setFullScreenMode(true);
	}
}
