package BeltaBex.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the loading screens: shows a message while its image loads and counts load steps.
 */
public class LoadingView {

    /** Frame of the loading image: width, height, x, y. */
    private static short[][] frameTable = { { 174, 60, 0, 0 } };

    protected volatile String message;

    protected volatile SpriteAtlas sprite;

    /** The screen that paints this view. */
    protected GameEngine screen;

    public LoadingView(GameEngine s) {
        screen = s;
    }

    public void paint(Graphics g) {
        // The loading image sits centred above the middle of the screen.
        if (sprite != null) {
            sprite.drawFrame(g, 0, (GameEngine.screenWidth - sprite.getFrameWidth(0)) / 2,
                    GameEngine.screenHeight / 2 - sprite.getFrameHeight(0) - GameEngine.getDefaultFont().getHeight());
        }
        if (message != null) {
            GameEngine.clipScreen(g);
            g.setColor(0);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            g.setColor(0xFFFFFF);
            GameEngine.drawString(g, message, (GameEngine.screenWidth - GameEngine.stringWidth(GameEngine.getDefaultFont(), message)) / 2,
                    (GameEngine.screenHeight - GameEngine.getDefaultFont().getHeight()) / 2);
        }
    }

    public void advance() {
    }

    /**
     * Shows screenText while the image spriteImg loads; a missing image leaves sprite null.
     */
    public final void setMessage(String spriteImg, String screenText) {
        if (spriteImg != null) {
            message = screenText;
            GameEngine.tick(100L);
            try {
                sprite = SpriteAtlas.create(spriteImg, frameTable, null);
            } catch (Exception e) {
            }
            message = null;
        }
        GameEngine.tick(100L);
    }

    /**
     * Called when the canvas is hidden. Every paint of these views draws the whole screen, so there
     * is nothing left over to redraw when it comes back.
     */
    public static void requestSkip(boolean isRequested) {
    }
}
