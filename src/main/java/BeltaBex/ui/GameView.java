/*
 * Full-screen canvas that hands every paint, key, pointer, visibility and resize event to
 * GameEngine's static current screen. Key codes are turned into game actions and recorded as bits
 * before being passed on. Hiding this canvas moves the engine to background state, and showing it
 * sets the engine back to running.
 */
package BeltaBex.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {

    private int heldKeys;
    private int releasedKeys;

    @Override
    public final void paint(Graphics g) {
        try {
            // A background of -1 skips clearing, so render draws over the previous frame;
            // otherwise the clip and fill reach two pixels past every edge.
            if (GameEngine.current.background != -1) {

                g.setClip(-2, -2, GameEngine.canvas.getWidth() + 4,
                        GameEngine.canvas.getHeight() + 4);
                g.setColor(GameEngine.current.background);
                g.fillRect(-2, -2, GameEngine.canvas.getWidth() + 4,
                        GameEngine.canvas.getHeight() + 4);
            }
            g.setFont(GameEngine.getDefaultFont());
            GameEngine.current.render(g);
        } catch (Exception ignore) {
        } catch (Throwable ex) {
            throw ex;
        }
    }

    @Override
    protected final void keyPressed(final int keyCode) {
        int logicalKey;

        try {
            // getGameAction throws IllegalArgumentException for a key code it does not know; such
            // keys count as action 0.
            logicalKey = getGameAction(keyCode);
        } catch (Exception ignore) {
            logicalKey = 0;
        }

        // One bit per game action; for example, action 8 sets bit 256.
        heldKeys |= 1 << logicalKey;
        GameEngine.current.onKeyPressed(keyCode, logicalKey);
    }

    @Override
    protected final void keyReleased(final int keyCode) {
        int logicalKey;

        try {
            logicalKey = getGameAction(keyCode);
        } catch (Exception ignore) {
            logicalKey = 0;
        }

        releasedKeys |= 1 << logicalKey;
        // The engine's release handling takes no key code, so any key release ends the current
        // hold.
        GameEngine.current.onKeyReleased();
    }

    protected final void pointerPressed(final int x, final int y) {
        GameEngine.current.onPointerPressed(x, y);
    }

    protected final void hideNotify() {
        // Only counts as backgrounding when this canvas is the engine's displayable.
        if (GameEngine.getDisplayable() == this) {
            GameEngine.setState(GameEngine.STATE_BACKGROUND);
        }
    }

    protected final void showNotify() {
        GameEngine.setState(GameEngine.STATE_RUNNING);
    }


    protected final void sizeChanged(int w, int h) {
        // The size is only stored here; GameEngine.tick applies it on its next frame.
        GameEngine.setSize(w, h);
    }




    GameView() {
        // Passing false keeps keyPressed and keyReleased events coming.
        super(false);
        setFullScreenMode(true);
    }
}
