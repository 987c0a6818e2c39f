/*
 * Draws a full-screen loading view: a label followed by a cycling row of dots, with a two-pixel
 * progress line under it, placed from the screen and font sizes read when the object is built.
 */
package AltaRen.engine;

import javax.microedition.lcdui.Graphics;

/**
 * 讀取圖示
 */
public class LoadingBar {
    /**文字與進度條的x座標*/
    int x;
    /**文字的y座標*/
    int y;
    /**進度條寬度*/
    int barWidth;
    /**背景色*/
    int bgColor;
    /**"載入中"文字寬度*/
    private int loadingLabelWidth = GameEngine.getStringWidth(GameEngine.getFont(), "\u8f09\u5165\u4e2d");
    /**"."的寬度*/
    private int dotWidth = GameEngine.getStringWidth(GameEngine.getFont(), ".");
    /**繪製次數*/
    private int tick = 0;
    /** 繪製讀取畫面與進度條 */
    public void drawProgress(Graphics g, int maxValue, int curValue) {

        // tick % 9 draws 0 to 8 dots, repeating every nine calls.
        ++tick;
        g.setColor(bgColor);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        // When x is 0, only the background is drawn.
        if (x != 0) {
            // Integer percentage; maxValue must be non-zero. Example: 3 of 8 gives 37, so the line
            // ends at x + 37*(barWidth-1)/100.
            int percent = curValue * 100 / maxValue;
            int prevColor = g.getColor();
            g.setColor(0x4D4D4F);
            GameEngine.drawTextAt(g, "\u8f09\u5165\u4e2d", x, y);
            for (int i = 0; i < tick % 9; ++i) {
                GameEngine.drawTextAt(g, ".", x + loadingLabelWidth + dotWidth * i, y);
            }
            int barY = y + GameEngine.getFontHeight(true) + 2;
            g.drawLine(x, barY, x + percent * (barWidth - 1) / 100, barY);
            g.drawLine(x, barY + 1, x + percent * (barWidth - 1) / 100, barY + 1);
            g.setColor(prevColor);
        }
    }

    public LoadingBar() {
        bgColor = 0xffffff;
        // The bar's width is that of the label plus eight dots, the longest dot row tick % 9 can
        // produce, so the text and bar are centred together.
        barWidth = GameEngine.getStringWidth(GameEngine.getFont(), "\u8f09\u5165\u4e2d........");
        x = (GameEngine.getScreenWidth() - barWidth) / 2;
        y = (GameEngine.getScreenHeight() - GameEngine.getFontHeight(true)) / 2;
    }
}
