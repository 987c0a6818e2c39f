/*
 * Draws a full-screen progress display: a background fill, an optional image, an outlined bar, one
 * text line and optional extra lines under the bar. The bar is three quarters of the screen wide,
 * centered, with its top at 62 percent of the screen height. advance steps the value toward
 * maxValue and repaints only at each new 10 percent step. setup replaces the image and text, works
 * out where the text goes, and repaints.
 */
package ZalriTro.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressScreen {
    private GameEngine game;
    private int barColor = 255;
    private int backColor = 16777215;
    private int textColor = 0;
    private int barY;
    private int barX;
    private int barWidth;
    private int barHeight;
    private int maxValue;
    private int value;
    /**
     * The percentage that triggers the next repaint in advance. It starts at 0 and rises by 10
     * each time it is reached.
     */
    private int nextStep;
    /**
     * Volatile, so content set by setup is visible to whichever thread calls drawProgress.
     */
    private volatile Image image;
    private volatile String[] line1;
    private volatile String[] line2;
    private int textY;
    private boolean visible = true;

    public void drawProgress(Graphics g) {
        g.setColor(this.backColor);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        if (!this.visible) {
            return;
        }
        if (this.image != null) {
            // The image is centered horizontally and placed a quarter of the way down the free
            // vertical space. Anchor 20 is TOP|LEFT.
            g.drawImage(this.image, (GameEngine.screenWidth - this.image.getWidth()) / 2,
                        (GameEngine.screenHeight - this.image.getHeight()) / 4, 20);
        }
        g.setColor(0);
        // The outline sits one pixel outside the bar on every side, so the fill never covers it.
        g.drawRect(this.barX - 1, this.barY - 1, this.barWidth + 1, this.barHeight + 1);
        g.setColor(this.barColor);
        // Fill width scales with value: value 5 of max 20 on a 180-pixel bar fills 45 pixels.
        // maxValue must be nonzero.
        g.fillRect(this.barX, this.barY, this.barWidth * this.value / this.maxValue, this.barHeight);
        g.setColor(this.textColor);
        if (this.line1 != null) {
            GameEngine.drawLines(g, this.line1, 0, this.textY,
                                 GameEngine.screenWidth, GameEngine.screenHeight, 2);
        }
        if (this.line2 != null) {
            // Extra lines start one font height below the bar's bottom edge.
            GameEngine.drawLines(g, this.line2, 0,
                                 this.barY + this.barHeight + GameEngine.font.getHeight(),
                                 GameEngine.screenWidth, GameEngine.screenHeight, 2);
        }
    }

    public void advance() {
        if (++this.value > this.maxValue) {
            this.value = this.maxValue;
        }
        // With maxValue 20, value 1 (5 percent) repaints and sets nextStep to 10. Value 2 (10
        // percent) repaints again and value 3 (15 percent) does not, so repaints come every other
        // call.
        if (this.value * 100 / this.maxValue >= this.nextStep) {
            this.nextStep += 10;
            ProgressScreen self = this;
            GameEngine.repaintAll();
        }
    }

    public final void setup(Image img, String text, String[] extra) {
        this.image = img;
        this.line1 = (text == null) ? null : new String[]{text};
        // textY is recomputed only when text is given. A null text keeps the old textY but hides
        // line1.
        if (this.line1 != null) {
            int fontH = GameEngine.font.getHeight();
            if (img != null) {
                // topY is the image's bottom edge, found the same way drawProgress places the
                // image. The text is centered in the gap between that edge and the bar. For
                // example, barY 200, topY 100 and font height 20 give textY 140.
                int topY = (GameEngine.screenHeight - this.image.getHeight()) / 4 + this.image.getHeight();
                this.textY = this.barY - fontH - (this.barY - topY - fontH) / 2;
            } else {
                this.textY = (GameEngine.screenHeight - fontH) / 2;
            }
        }
        this.line2 = extra;
        ProgressScreen self = this;
        GameEngine.repaintAll();
    }

    public final void setBackColor(int c) {
        this.backColor = c;
    }

    public final void setTextColor(int c) {
        this.textColor = c;
    }

    public ProgressScreen(GameEngine engine, int maxValue) {
        this.game = engine;
        this.maxValue = maxValue;
        // On a 240x320 screen the bar is 180 wide at x 30, with its top at y 198.
        this.barWidth = GameEngine.screenWidth * 3 / 4;
        this.barHeight = 10;
        this.barX = (GameEngine.screenWidth - this.barWidth) / 2;
        int percentY = 62;
        ProgressScreen self = this;
        this.barY = percentY * GameEngine.screenHeight / 100;
    }
}
