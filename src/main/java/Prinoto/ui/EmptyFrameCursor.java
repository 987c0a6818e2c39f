/*
 * A FrameCursor with no starting sheet whose render uses frameIndex itself as the frame number,
 * bypassing frameOrder, and whose offset update leaves originX and originY unchanged.
 */
package Prinoto.ui;

import javax.microedition.lcdui.Graphics;

public class EmptyFrameCursor extends FrameCursor {

    /**
     * 不帶spritesheet建立, 直接以frameIndex作為影格編號繪製
     */
    protected final void updateOffset(int sequence) {
    }

    public void render(Graphics g) {
        GameEngine.setClip(g);
        if (sheet != null && frameIndex >= 0) {
            sheet.drawFrame(g, frameIndex, width, height);
        }
        GameEngine.setClip(g);
    }

    protected EmptyFrameCursor() {
        super(null);
    }
}
