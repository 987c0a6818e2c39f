package BeltaBex.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The "loading" label with cycling dots and a bar under it.
 */
public class LoadingBar {
    int x;
    int y;
    int barWidth;
    int bgColor;
    private int loadingLabelWidth = GameEngine.stringWidth(GameEngine.getDefaultFont(), "\u8f09\u5165\u4e2d");
    private int dotWidth = GameEngine.stringWidth(GameEngine.getDefaultFont(), ".");
    private int tick = 0;

    public void drawProgress(Graphics g, int maxValue, int curValue) {
        ++tick;
        g.setColor(bgColor);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        if (x != 0) {
            // Integer percent: 3 of 8 gives 37.
            int percent = curValue * 100 / maxValue;
            int prevColor = g.getColor();
            g.setColor(0x4D4D4F);
            GameEngine.drawString(g, "\u8f09\u5165\u4e2d", x, y);
            // 0 to 8 trailing dots, cycling with each call.
            for (int i = 0; i < tick % 9; ++i) {
                GameEngine.drawString(g, ".", x + loadingLabelWidth + dotWidth * i, y);
            }
            int barY = y + GameEngine.getFontHeight(true) + 2;
            g.drawLine(x, barY, x + percent * (barWidth - 1) / 100, barY);
            g.drawLine(x, barY + 1, x + percent * (barWidth - 1) / 100, barY + 1);
            g.setColor(prevColor);
        }
    }

    public LoadingBar() {
        bgColor = 0xffffff;
        // As wide as the label plus eight dots, centred on the screen.
        barWidth = GameEngine.stringWidth(GameEngine.getDefaultFont(), "\u8f09\u5165\u4e2d........");
        x = (GameEngine.getScreenWidth() - barWidth) / 2;
        y = (GameEngine.getScreenHeight() - GameEngine.getFontHeight(true)) / 2;
    }
}
