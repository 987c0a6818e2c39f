/*
 * Paints a centred loading caption with a two-pixel line under it that grows with loading
 * progress. Each advance() call counts one step out of max and may raise shownPercent by one,
 * calling ScreenManager.waitFrame(30) when it does; paint turns shownPercent into a percentage of
 * max and scales the line to the caption width.
 */
package SelnoTix.engine;

import javax.microedition.lcdui.Graphics;

public class ProgressBar {

    private ScreenManager screen;
    private int max;
    private int step;
    private int shownPercent;
    private int barWidth;
    private int left;
    private int top;

    public void paint(Graphics g) {
        // Nothing is painted when the centring in the constructor gives a left edge of 0.
        if (this.left != 0) {
            // shownPercent counts steps, so it is scaled by max: with max 50 and shownPercent 10
            // this gives 20.
            int percent = (this.shownPercent * 100) / this.max;
            int color = g.getColor();
            g.setColor(5066063);
            ScreenManager.drawText(g, "載入中.......", this.left, this.top);
            int textHeight = this.top + ScreenManager.getFontHeight(true) + 2;
            // Line length is scaled to barWidth - 1: with barWidth 101 at 50 percent the line ends
            // at left + 50.
            g.drawLine(this.left, textHeight, this.left + (((this.barWidth - 1) * percent) / 100), textHeight);
            g.drawLine(this.left, textHeight + 1, this.left + (((this.barWidth - 1) * percent) / 100), textHeight + 1);
            g.setColor(color);
        }
    }

    public void advance() {
        this.step++;
        if (this.step > this.max) {
            this.step = this.max;
            return;
        }
        // Both counters start at 0 and step rises first, so shownPercent follows step one at a
        // time until max is reached.
        if (this.step >= this.shownPercent) {
            this.shownPercent++;
            ScreenManager.waitFrame(30L);
        }
    }

    public ProgressBar(ScreenManager screen, int max) {
        this.screen = screen;
        this.max = max;
        screen.setDepth(16777215);
        this.barWidth = ScreenManager.getTextWidth(ScreenManager.getFont(), "載入中.......");
        this.left = (ScreenManager.getScreenWidth() - this.barWidth) / 2;
        this.top = (ScreenManager.getScreenHeight() - ScreenManager.getFontHeight(true)) / 2;
    }
}
