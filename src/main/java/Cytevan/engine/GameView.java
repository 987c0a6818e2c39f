/*
 * Full-screen canvas that forwards to the static engine. paint clears to black and hands drawing
 * to the current core's paintScene; key presses store the key through setCursor and releases go to
 * handleKey. Visibility changes set the state to paused or running, and size changes are queued
 * for the next frame.
 */
package Cytevan.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
	 
	public final void paint(Graphics g) {
		try {  
			g.setClip(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas
					.getHeight() + 4);
			g.setColor(0);
			g.fillRect(-2, -2, GameEngine.canvas.getWidth() + 4,
					GameEngine.canvas.getHeight() + 4);
			g.setFont(GameEngine.font);
			GameEngine.core.paintScene(g);
		} catch (Exception exception) {
		}

	}

	protected final void keyPressed(int keyCode) {
		int gameAction;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception ex) {
			gameAction = 0;
		}
		GameEngine.core.setCursor(keyCode, gameAction);
	}

	protected final void keyReleased(int keyCode) {
		int gameAction;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception ex) {
			gameAction = 0;
		}
		GameEngine.core.handleKey(keyCode, gameAction);
	}

	protected final void hideNotify() {
		if (GameEngine.getCanvas() == this)
			GameEngine.setState(2);
	}

	protected final void showNotify() {
		GameEngine.setState(1);
	}

	protected final void sizeChanged(int w, int h) {
		GameEngine.setPendingSize(w, h);
	}

	GameView() {
		// Passing false keeps key events delivered to keyPressed and keyReleased.
		super(false);
		setFullScreenMode(true);
	}
}
