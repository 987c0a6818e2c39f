/*
 * Draws one frame of a sprite sheet at the local origin, choosing it through an animation sequence
 * that the constructor fills with frame indices 0 to n-1 in order.
 */
package SelnoTix.engine;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Drawable {

    protected SpriteSheet frames;
    private int animPos;
    private int[] animSeq;

    public void draw(Graphics g) {
        if (frames != null) {
            // With animPos at 0 this draws the first frame of the sequence; a null sheet draws
            // nothing.
            frames.drawFrame(g, animSeq[animPos], 0, 0);
        }
    }

    public AnimatedSprite(SpriteSheet animData) {
        this.animSeq = null;
        this.frames = animData;
        if (this.frames != null) {
            this.animSeq = null;
            if (this.frames != null) {
                this.animSeq = new int[this.frames.widths.length];
                for (int i = 0; i < this.animSeq.length; i++) {
                    this.animSeq[i] = i;
                }
            }
            this.animPos = 0;
            // An empty sheet would throw here, because animSeq[0] does not exist.
            this.stateFlags = this.frames.getWidth(this.animSeq[0]);
        }
    }
}
