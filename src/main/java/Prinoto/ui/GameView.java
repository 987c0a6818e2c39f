/*
 * Full-screen canvas that draws the current scene. paint fills the scene's background colour
 * unless it is -1, then calls the scene's render. Key presses become the engine's result. Hiding
 * the canvas sets state 2, which pauses tick, and showing it sets state 1. Size changes are passed
 * on to be applied at the next tick.
 */
package Prinoto.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {

	private int pressedKeys;

	private int releasedKeys;

    public final void paint(Graphics g) {
    	try {
    		if (GameEngine.current.background != -1) {
				// The clip and the fill reach 2 pixels past every edge.
				g.setClip(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
                g.setColor(GameEngine.current.background);
				g.fillRect(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
			}
			g.setFont(GameEngine.smallFont);
    		GameEngine.current.render(g);
    	}catch(Exception e){
    	}
	}

	protected final void keyPressed(int keyCode) {
		int gameAction;
    	try {
    		// If getGameAction throws, action 0 is used. A bit is set for each game action, and
    		// the raw key code goes to result with the action as resultArg.
    		gameAction = getGameAction(keyCode);
    	} catch (Exception e) {
    		gameAction = 0;
    	}
		pressedKeys |= 1 << gameAction;
		GameEngine.setResult(keyCode, gameAction);
	}

	protected final void keyReleased(int keyCode) {
		int gameAction;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception e) {
			gameAction = 0;
		}
		releasedKeys |= 1 << gameAction;
	}

	protected final void hideNotify() {
		// Only pauses when this canvas is the engine's canvas.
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
		// false keeps key events coming to keyPressed and keyReleased instead of suppressing them.
		super(false);
    	setFullScreenMode(true);
    }
}
