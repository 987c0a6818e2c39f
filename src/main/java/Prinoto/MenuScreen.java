/*
 * Shows a paged information screen. Pages 0 and 1 draw the stored score and the counters as digit
 * sprites, page 2 starts a wrapped text from MainScreen.texts[5], and any further pages continue
 * it. The constructor measures the text and builds the digit arrays. nextScene() runs a 200 ms
 * input loop that moves pageIndex or ends the screen, and render() draws the selected page only
 * while that loop has set visible.
 */
package Prinoto;

import Prinoto.ui.GameEngine;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameEngine {
    /**
     * pageCount starts at 3 for the fixed pages; maxIndex is the counter with the highest value.
     */
    private int choice, target, pageCount = 3, pageIndex, rowsPerPage, rowsPerBlock, rowHeight, maxIndex;
    private byte[][] codes = new byte[5][2];
    private byte[] sequence = new byte[6];
    /**
     * Frame pairs for the three labelled rows of page 0, read two at a time.
     */
    private int[] slotOrder = {0, 1, 0, 2, 3, 4};
    private boolean visible, finished;
    private String[] lines;

    public MenuScreen() {
        rowHeight = GameEngine.smallFont.getHeight() + 3;
        lines = GameEngine.wrapText(MainScreen.texts[5], 180);
        // Page 2 gives 150 pixels to text and later pages 180. With rowHeight 15 these are 10 and
        // 12 lines. Thirty lines leave 20 after page 2, adding page 3, and since 20 exceeds 12 the
        // loop adds page 4 for the last 8, giving pageCount 5.
        rowsPerPage = 150 / rowHeight;
        rowsPerBlock = 180 / rowHeight;
        if (lines.length > rowsPerPage) {
            int remaining = lines.length - rowsPerPage;
            pageCount++;
            while (remaining > rowsPerBlock) {
                remaining -= rowsPerBlock;
                pageCount++;
            }
        }
        sequence = MainScreen.makeDigits(MainScreen.score, 7);
        // A counter replaces the maximum only when strictly greater, so the first of equal values
        // wins and maxIndex stays 0 when none is above 0.
        byte max = 0;
        for (int i = 0; i < MainScreen.counters.length; i++) {
            codes[i] = MainScreen.makeDigits(MainScreen.counters[i], 3);
            if (MainScreen.counters[i] > max) {
                max = MainScreen.counters[i];
                maxIndex = i;
            }
        }
    }

    protected final void render(Graphics canvas) {
        if (!visible)
            return;
        MainScreen.animations[0].drawFrame(canvas, 0, MainScreen.screenLeft, MainScreen.screenTop);
        MainScreen.animations[7].drawFrame(canvas, 0, MainScreen.screenLeft + 18, MainScreen.screenTop + 90);
        MainScreen.animations[7].drawFrame(canvas, 1, MainScreen.screenLeft + 222, MainScreen.screenTop + 90);
        MainScreen.animations[11].drawFrame(canvas, 14, MainScreen.screenLeft + 96, MainScreen.screenTop + 48);
        GameEngine.setClip(canvas);
        GameEngine.setColor(canvas, 3485228);
        // The 192 by 192 panel at offset (36, 84) frames every page; content is drawn inside it
        // from x offset 42.
        canvas.fillRect(MainScreen.screenLeft + 36, MainScreen.screenTop + 84, 192, 192);
        MainScreen.drawFrame(canvas, MainScreen.screenLeft + 36, MainScreen.screenTop + 84, 192, 192);
        int y = 0;
        switch (pageIndex) {
            case 0:
                // Rows sit 30 pixels apart from y 90; the first shows the score digits, the second
                // the digits of the highest counter picked in the constructor.
                for (int i = 0; i < 3; i++) {
                    y = 90 + i * 5 * 6;
                    MainScreen.animations[11].drawFrame(canvas, this.slotOrder[i << 1], MainScreen.screenLeft + 42, MainScreen.screenTop + y);
                    MainScreen.animations[11].drawFrame(canvas, this.slotOrder[(i << 1) + 1], MainScreen.screenLeft + 90, MainScreen.screenTop + y);
                    MainScreen.animations[11].drawFrame(canvas, 12, MainScreen.screenLeft + 138, MainScreen.screenTop + y);
                    if (i == 0)
                        MainScreen.drawNumber(canvas, this.sequence, 6, MainScreen.screenLeft + 150, MainScreen.screenTop + 90 + 6);
                    else if (i == 1)
                        MainScreen.drawNumber(canvas, this.codes[maxIndex], 2, MainScreen.screenLeft + 150, MainScreen.screenTop + 120 + 6);
                }
                // Below a header at 180, counters 0 and 1 fill rows 210 and 240, labelled by
                // frames 7 and 8; page 1 continues with counters 2 to 4 and frames 9 to 11.
                y = 180;
                MainScreen.animations[11].drawFrame(canvas, 3, MainScreen.screenLeft + 54, MainScreen.screenTop + 180);
                MainScreen.animations[11].drawFrame(canvas, 2, MainScreen.screenLeft + 138, MainScreen.screenTop + 180);
                for (int i = 0; i < 2; i++) {
                    y += 30;
                    MainScreen.animations[11].drawFrame(canvas, 5, MainScreen.screenLeft + 42, MainScreen.screenTop + y);
                    MainScreen.animations[11].drawFrame(canvas, i + 7, MainScreen.screenLeft + 66, MainScreen.screenTop + y);
                    MainScreen.animations[11].drawFrame(canvas, 6, MainScreen.screenLeft + 90, MainScreen.screenTop + y);
                    MainScreen.drawNumber(canvas, this.codes[i], 2, MainScreen.screenLeft + 150, MainScreen.screenTop + y + 6);
                }
                break;
            case 1:
                for (int i = 2; i < 5; i++) {
                    y = 90 + (i - 2) * 5 * 6;
                    MainScreen.animations[11].drawFrame(canvas, 5, MainScreen.screenLeft + 42, MainScreen.screenTop + y);
                    MainScreen.animations[11].drawFrame(canvas, i + 7, MainScreen.screenLeft + 66, MainScreen.screenTop + y);
                    MainScreen.animations[11].drawFrame(canvas, 6, MainScreen.screenLeft + 90, MainScreen.screenTop + y);
                    MainScreen.drawNumber(canvas, codes[i], 2, MainScreen.screenLeft + 150, MainScreen.screenTop + y + 6);
                }
                break;
            case 2:
                GameEngine.setClip(canvas);
                GameEngine.setColor(canvas, 16777215);
                for (int i = 0; i < lines.length && i < rowsPerPage; i++)
                    GameEngine.drawString(canvas, lines[i], MainScreen.screenLeft + 42, MainScreen.screenTop + 90 + 30 + i * rowHeight);
                MainScreen.animations[11].drawFrame(canvas, 13, MainScreen.screenLeft + 42, MainScreen.screenTop + 90);
                MainScreen.animations[11].drawFrame(canvas, 12, MainScreen.screenLeft + 138, MainScreen.screenTop + 90);
                break;
            default:
                GameEngine.setClip(canvas);
                GameEngine.setColor(canvas, 16777215);
                for (int i = rowsPerPage + (pageIndex - 3) * rowsPerBlock, j = 0; i < lines.length && j < rowsPerBlock; i++, j++)
                    GameEngine.drawString(canvas, lines[i], MainScreen.screenLeft + 42, MainScreen.screenTop + 90 + j * rowHeight);
                break;
        }
        // Each arrow shows only when a previous or next page exists.
        if (pageIndex > 0)
            MainScreen.animations[4].drawFrame(canvas, 9, MainScreen.screenLeft + 36 + 192 - 12, MainScreen.screenTop + 84 + 192 - 24);
        if (pageIndex < pageCount - 1)
            MainScreen.animations[4].drawFrame(canvas, 10, MainScreen.screenLeft + 36 + 192 - 12, MainScreen.screenTop + 84 + 192 - 12);
    }

    protected final GameEngine nextScene() {
        // setSoftKeys returns a key code; target becomes the other of -6 and -7, and a result
        // equal to it ends the loop.
        choice = setSoftKeys(" ", MainScreen.texts[6]);
        target = (choice == -6) ? -7 : -6;
        visible = true;
        while (!finished) {
            tick(200L);
            // Any key other than the soft key closes the screen; directions page through it
            if (result != target) {
                // Code 1 moves back and 6 forward, each clamped to the page range, and 8 ends the
                // screen. The pre-decrement and pre-increment change pageIndex before the
                // comparison, so the clamp tests the new value.
                switch (resultArg) {
                    case 1:
                        pageIndex = (--pageIndex < 0) ? 0 : pageIndex;
                        break;
                    case 6:
                        pageIndex = (++pageIndex >= pageCount) ? (pageCount - 1) : pageIndex;
                        break;
                    case 8:
                        finished = true;
                        break;
                    default:
                        break;
                }
            } else {
                finished = true;
            }
            // Clearing after each pass keeps one input from being handled again on the next tick.
            clearResult();
        }
        // Hiding before returning stops render() drawing the menu after the loop ends.
        visible = false;
        return null;
    }
}
