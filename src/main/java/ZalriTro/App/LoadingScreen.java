/*
 * Draws a loading indicator: a label followed by a cycling row of dots, centered on the screen,
 * with a two-pixel progress line under it. The constructor measures the label plus eight dots and
 * centers that block. Each draw advances a tick counter that sets how many dots appear.
 */
package ZalriTro.App;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen {
    int originX;
    int originY;
    int textWidth;
    int color;
    private int labelWidth = GameEngine.getTextWidth(GameEngine.getFont(), "\u8f09\u5165\u4e2d");
    private int dotWidth = GameEngine.getTextWidth(GameEngine.getFont(), ".");
    private int tick = 0;

    public void draw(Graphics g, int max, int value) {
        this.tick++;
        g.setColor(this.color);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        // Text and line are drawn only when the centered block does not start at x 0. Otherwise
        // only the background fill appears.
        if (this.originX != 0) {
            // Integer percent, for example value 3 of max 8 gives 37. max must be nonzero.
            int progress = value * 100 / max;
            int savedColor = g.getColor();
            g.setColor(5066063);
            GameEngine.drawText(g, "\u8f09\u5165\u4e2d", this.originX, this.originY);
            // tick % 9 cycles the dot count from 0 to 8 across successive draws, which fits the
            // eight dots reserved in textWidth.
            for (int dot = 0; dot < this.tick % 9; dot++) {
                GameEngine.drawText(g, ".",
                                    this.originX + this.labelWidth + this.dotWidth * dot,
                                    this.originY);
            }
            int y = this.originY + GameEngine.getLineHeight(true) + 2;
            // At 50 percent with textWidth 101, the line ends 50 pixels right of originX. The
            // second line below makes it two pixels thick.
            g.drawLine(this.originX, y, this.originX + progress * (this.textWidth - 1) / 100, y);
            g.drawLine(this.originX, y + 1, this.originX + progress * (this.textWidth - 1) / 100, y + 1);
            g.setColor(savedColor);
        }
    }

    public LoadingScreen() {
        this.color = 16777215;
        // The width includes eight trailing dots, so the centering leaves room for the longest dot
        // animation.
        this.textWidth = GameEngine.getTextWidth(GameEngine.getFont(), "\u8f09\u5165\u4e2d........");
        this.originX = (GameEngine.getWidth() - this.textWidth) / 2;
        this.originY = (GameEngine.getHeight() - GameEngine.getLineHeight(true)) / 2;
    }
}
