/*
 * A full-screen GameCanvas that paints GameEngine.current and forwards key presses and releases to
 * it. On paint it optionally clears the screen, draws the overlay's progress, then draws the
 * current screen, and any exception is discarded. Visibility changes set GameEngine's state to 1
 * when shown and 2 when hidden, and size changes pass straight to GameEngine.setSize.
 */
package ZalriTro.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
    private int pressedMask;
    private int releasedMask;

    public final void paint(Graphics g) {
        try {
            // A depth of -1 skips the clear. Any other value is used as the fill color over an
            // area 2 pixels larger than the canvas on every side.
            if (GameEngine.current.depth != -1) {
                g.setClip(-2, -2, GameEngine.canvas.getWidth() + 4,
                          GameEngine.canvas.getHeight() + 4);
                g.setColor(GameEngine.current.depth);
                g.fillRect(-2, -2, GameEngine.canvas.getWidth() + 4,
                           GameEngine.canvas.getHeight() + 4);
            }
            g.setFont(GameEngine.font);
            // The overlay is drawn before the screen's own paint, so the screen draws on top of
            // it.
            if (GameEngine.current.overlay != null) {
                GameEngine.current.overlay.drawProgress(g);
            }
            GameEngine.current.paint(g);
        } catch (Exception ex) {
        }
    }

    protected final void keyPressed(int keyCode) {
        int action;
        try {
            action = this.getGameAction(keyCode);
        } catch (Exception e) {
            // A failed lookup falls back to action 0, so bit 0 of the mask is set.
            action = 0;
        }
        this.pressedMask |= 1 << action;
        GameEngine.current.postCommand(keyCode, action);
    }

    protected final void keyReleased(int keyCode) {
        int action;
        try {
            action = this.getGameAction(keyCode);
        } catch (Exception e) {
            action = 0;
        }
        this.releasedMask |= 1 << action;
        GameEngine.current.endWait();
    }

    protected final void hideNotify() {
        // Only the canvas that GameEngine holds moves it to state 2, but showing any GameView sets
        // state 1.
        if (GameEngine.getCanvas() == this) {
            GameEngine.setState(2);
        }
    }

    protected final void showNotify() {
        GameEngine.setState(1);
    }

    protected final void sizeChanged(int w, int h) {
        GameEngine.setSize(w, h);
    }

    GameView() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        this.setFullScreenMode(true);
    }
}
