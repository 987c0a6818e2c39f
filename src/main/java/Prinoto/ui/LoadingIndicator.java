/*
 * Paints a loading screen: each drawProgress call fills the screen with color and, when x is
 * nonzero, draws the label with a cycling row of dots and a two-pixel line showing value out of
 * max.
 */
package Prinoto.ui;

import javax.microedition.lcdui.Graphics;

public class LoadingIndicator {

    /**
     * 讀取畫面
     */
    int x;
    int y;
    int width;
    int color;

    private int labelWidth = GameEngine.stringWidth(GameEngine.getSmallFont(), "載入中");
    private int dotWidth = GameEngine.stringWidth(GameEngine.getSmallFont(), ".");
    private int dotFrame = 0;

    /**
     * 顯示動態<載入中....>字塊以及進度線
     *
     * @param g 畫布物件
     * @param max 待讀取的物件數量
     * @param value 目前讀到第幾個物件
     */
    public void drawProgress(Graphics g, int max, int value) {
        dotFrame++;
        g.setColor(color);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        if (x != 0) {
            // Integer percent: value 3 of max 12 gives 25, so the line reaches x + 25 * (width -
            // 1) / 100; a max of 0 throws.
            final int percent = value * 100 / max;
            final int colour = g.getColor();
            g.setColor(0x4D4D4F);
            GameEngine.drawString(g, "載入中", x, y);
            // dotFrame grows once per call, so 0 to 8 dots repeat in a cycle of nine.
            for (int i = 0; i < dotFrame % 9; i++) {
                GameEngine.drawString(g, ".", x + labelWidth + dotWidth * i, y);
            }
            int py = y + GameEngine.getFontHeight(true) + 2;
            g.drawLine(x, py, x + (percent * (width - 1) / 100), py);
            g.drawLine(x, py + 1, x + (percent * (width - 1) / 100), py + 1);
            g.setColor(colour);
        }
    }

    public LoadingIndicator() {
        color = 0xFFFFFF;
        width = GameEngine.stringWidth(GameEngine.getSmallFont(), "載入中........");
        x = (GameEngine.getScreenWidth() - width) / 2;
        y = (GameEngine.getScreenHeight() - GameEngine.getFontHeight(true)) / 2;
    }
}
