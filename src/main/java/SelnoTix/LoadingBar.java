/*
 * Draws a centered loading label with a cycling row of dots and a two-pixel progress line beneath
 * it. The constructor measures the text once and fixes the origin. Each drawProgress call advances
 * the dot counter and redraws from that saved geometry.
 */
package SelnoTix;

import SelnoTix.engine.ScreenManager;

import javax.microedition.lcdui.Graphics;

public class LoadingBar {
    int originY;
    int textWidth;
    private int dotWidth;
    int originX;
    int bgColor;
    private int labelWidth;

    public LoadingBar() {
        bgColor = 16777215;
        labelWidth = ScreenManager.getTextWidth(ScreenManager.getFont(), "\u8f09\u5165\u4e2d");
        dotWidth = ScreenManager.getTextWidth(ScreenManager.getFont(), ".");

        // The label plus six dots is the full block width: it is used to center the block and as
        // the full length of the progress line.
        textWidth = ScreenManager.getTextWidth(ScreenManager.getFont(), "\u8f09\u5165\u4e2d......");
        originX = (ScreenManager.getScreenWidth() - textWidth) / 2;
        originY = (ScreenManager.getScreenHeight() - ScreenManager.getFontHeight(true)) / 2;
    } // LoadingBar()

    private int tick = 0;

    public void drawProgress(Graphics graphics, int total, int done) {
        tick++;
        graphics.setColor(bgColor);
        // When the centered origin works out to 0, nothing is drawn, but tick still advances.
        if (originX == 0) {
        } else {
            // total must be nonzero. For example, 30 done of 120 gives 25, and with textWidth 101
            // both lines end at originX + 25.
            final int percent = done * 100 / total;
            final int oldColor = graphics.getColor();
            graphics.setColor(0x4d4d4f);
            ScreenManager.drawText(graphics, "\u8f09\u5165\u4e2d", originX, originY);
            // tick % 6 yields 0 to 5 dots, so the row grows by one dot per call and then empties
            // and starts again.
            for (int dot = 0; dot < tick % 6; dot++) {
                final int x = originX + labelWidth + dotWidth * dot;
                ScreenManager.drawText(graphics, ".", x, originY);
            }
            final int y = originY + ScreenManager.getFontHeight(true) + 2;
            graphics.drawLine(originX, y, originX + percent * (textWidth - 1) / 100, y);
            graphics.drawLine(originX, y + 1, originX + percent * (textWidth - 1) / 100, y + 1);
            graphics.setColor(oldColor);
        }
    } // drawProgress(Graphics, int, int)
}
