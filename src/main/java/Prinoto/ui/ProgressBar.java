/*
 * Paints a full-screen background with a bordered bar three quarters of the screen wide, 10 pixels
 * high and 80 percent down. advance counts one loaded item, clamps at maxProgress and repaints the
 * canvas each time another 10 percent is passed.
 */
package Prinoto.ui;

import javax.microedition.lcdui.Graphics;

public class ProgressBar {

    /**
     * 讀取進度條
     *
     */
    private GameEngine owner;
    private int fillColor = 0xFF;
    private int backColor = 0xFFFFFF;
    private int borderColor = 0x0;
    private int barY;
    private int barX;
    private int barWidth;
    private int barHeight;
    private int maxProgress;
    private int progress;
    private int nextThreshold;
    private boolean visible = true;

    public void draw(Graphics g) {
        g.setColor(this.backColor);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        if (visible) {
            g.setColor(borderColor);
            g.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);
            g.setColor(fillColor);
            g.fillRect(barX, barY, barWidth * progress / maxProgress, barHeight);
            g.setColor(borderColor);
        }
    }

    public void advance() {
        if (++progress > maxProgress) {
            this.progress = maxProgress;
        }
        // Example with max 20: the first call, at 5 percent, passes threshold 0 and repaints; the
        // second, at 10 percent, passes 10; later repaints follow at each further tenth.
        if (progress * 100 / maxProgress >= nextThreshold) {
            nextThreshold += 10;
            GameEngine.repaintCanvas();
        }
    }

    public ProgressBar(GameEngine owner, int max) {
        this.owner = owner;
        this.maxProgress = max;
        this.barWidth = GameEngine.screenWidth * 3 / 4;
        this.barHeight = 10;
        this.barX = (GameEngine.screenWidth - barWidth) / 2;
        int y = 80;
        this.barY = y * GameEngine.screenHeight / 100;
    }
}
