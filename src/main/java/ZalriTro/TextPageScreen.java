/*
 * Shows wrapped text one page at a time, either full screen under a title (phase 0) or as a
 * smaller framed panel (phase 5, modes 5 to 7). The constructor picks the text source, alignment
 * and layout from mode, and setText can replace the text later, recomputing the page size.
 * nextGame polls every 200 ms, pages through lines on navigation input and returns null once the
 * mode's exit condition is met, while paint draws the current page starting at firstLine.
 */
package ZalriTro;

import ZalriTro.App.GameEngine;
import javax.microedition.lcdui.Graphics;

// Scrollable text page, shown full screen or as a framed dialog.
public final class TextPageScreen extends GameEngine {
    /**
     * Text box size and origin for full-screen pages; the dialog modes replace them in the
     * constructor.
     */
    private int boxWidth = 192;
    private int boxHeight = 144;
    private int textX = (240 - boxWidth) / 2;
    private int textY = 66;
    private int panelWidth = 240;
    private int panelHeight = 240;
    private int panelX = 0;
    private int panelY = 0;
    private int exitCode;
    /**
     * Index of the first line drawn; paging moves it by linesPerPage.
     */
    private int firstLine;
    private int lineHeight;
    private int linesPerPage;
    private String[] lines;
    private int mode;
    private int phase;
    private int buttonState;
    private int textAlign;
    private int ticks;
    /**
     * selected and pendingKey are passed to drawArrows; -1 in selected also means there is no
     * confirm action.
     */
    private int selected = -1;
    private int pendingKey = -1;

    public TextPageScreen(int mode) {
        lineHeight = GameEngine.getLineHeight(true);
        // Number of whole lines that fit, e.g. 144 / 16 = 9 for a 16-pixel line.
        linesPerPage = boxHeight / lineHeight;
        this.mode = mode;
        phase = 0;
        textAlign = 1;
        String text = null;
        // Mode 6 starts with a selection and pendingKey 1, modes 4 and 7 keep pendingKey at -1,
        // and the rest use 3.
        if (this.mode == 6) {
            selected = 0;
            pendingKey = 1;
        } else if (this.mode != 4 && this.mode != 7) {
            pendingKey = 3;
        }
        switch (this.mode) {
            case 0:
                buttonState = 2;
                text = GameScreen.gameState.commentTexts[0];
                break;
            case 1:
                buttonState = 2;
                text = GameScreen.gameState.commentTexts[1];
                break;
            case 2:
                buttonState = 2;
                text = GameScreen.gameState.commentTexts[2];
                break;
            case 3:
                buttonState = 2;
                String authorName = GameScreen.gameState.messages[44];
                // The text is assembled from two application properties and messages[44].
                text = new StringBuffer()
                        .append("[ \u61c9\u7528\u7a0b\u5f0f\u540d\u7a31 ]*")
                        .append(GameEngine.midlet.getAppProperty("MIDlet-Name"))
                        .append("**[ \u7248\u672c\u540d\u7a31 ]*")
                        .append(GameEngine.midlet.getAppProperty("MIDlet-Version"))
                        .append("**").append(authorName).toString();
                break;
            case 4:
                buttonState = -1;
                text = GameScreen.strings[0];
                // Mode 4 centers its lines across the screen.
                textAlign = 2;
                break;
            case 5:
            case 6:
            case 7:
                buttonState = -1;
                phase = 5;
                textAlign = 1;
                // Dialog layout: a 192 x 168 panel at (24, 36) holds a 159 x 102 text box at (36,
                // 72); the text itself arrives later through setText.
                panelWidth = 192;
                panelHeight = 168;
                panelX = 24;
                panelY = 36;
                boxWidth = panelWidth - 33;
                boxHeight = panelHeight - 66;
                textX = panelX + 12;
                textY = panelY + 36;
                textAlign = 1;
                setText("");
                break;
        }
        if (text != null) {
            lines = wrapText(text, boxWidth);
        }
    }

    public final void setText(String text) {
        // Recomputed because the dialog modes shrink boxHeight after the first calculation, e.g.
        // 102 / 16 = 6 lines.
        linesPerPage = boxHeight / lineHeight;
        lines = wrapText(text, boxWidth);
    }

    protected final void paint(Graphics g) {
        if (phase == 0) {
            GameScreen.gameState.drawFrame(g, true);
            GameScreen.gameState.drawTitle(g, buttonState);
        } else {
            // The background frame is drawn only when no next screen is set.
            if (next == null) {
                GameScreen.gameState.drawFrame(g, false);
            }
            GameEngine.drawTiled(g,
                    GameScreen.gameState.sprites[1],
                    6,
                    GameScreen.offsetX + panelX,
                    GameScreen.offsetY + panelY,
                    panelWidth,
                    panelHeight);
            // Header sprite frame 9, centered horizontally and 12 pixels above the panel top.
            GameScreen.gameState.sprites[4].drawFrame(g,
                    9,
                    GameScreen.offsetX + (240 - GameScreen.gameState.sprites[4].getWidth(9)) / 2,
                    GameScreen.offsetY + panelY - 12);
        }
        // The scroll bar appears only when the lines do not fit on one page.
        if (linesPerPage < lines.length) {
            GameScreen.gameState.drawScrollBar(g, firstLine, lines.length,
                    panelX + panelWidth - 21,
                    phase == 0 ? 66 : textY,
                    phase == 0 ? 23 : panelHeight / 6 - 14);
        }
        GameScreen.gameState.drawArrows(g, selected, pendingKey, false,
                phase == 0 ? -1 : panelX,
                phase == 0 ? -1 : panelY + panelHeight - 18, panelWidth, 0);
        String[] lines1 = lines;
        Graphics g2 = g;
        for (int i = 0; i < linesPerPage; i++) {
            if (firstLine + i < lines1.length) {
                GameEngine.drawOutlinedText(g2,
                        lines1[firstLine + i],
                        textAlign == 1 ? GameScreen.offsetX + textX :
                        (GameEngine.getWidth() - GameEngine.getTextWidth(GameEngine.getFont(),
                        lines1[firstLine + i])) / 2,
                        GameScreen.offsetY + textY + i * lineHeight,
                        0,
                        16777215);
            }
        }
    }

    protected final GameEngine nextGame() {
        if (mode != 4) {
            setTexts(selected != -1 ? GameScreen.gameState.messages[50] : "",
                    GameScreen.gameState.messages[52]);
        }
        firstLine = 0;
        exitCode = 0;
        while (exitCode == 0) {
            ticks++;
            tick(200L);
            // Mode 7 ignores input: ticks is already 1 after the first 200 ms tick, so the loop
            // leaves at once.
            if (mode == 7) {
                if (ticks <= 0) {
                    continue;
                }
            } else {
                if (pendingArg == 0 && pendingCode == 0) {
                    continue;
                }
                // Mode 4 leaves on any input; the other modes handle it and clear it with
                // resetCommand.
                if (mode != 4) {
                    // Soft key -6 confirms (exitCode 1) only when there is a selection, while -7
                    // cancels (exitCode 2).
                    if (selected != -1 && pendingCode == -6) {
                        exitCode = 1;
                    } else if (pendingCode == -7) {
                        exitCode = 2;
                    } else {
                        switch (pendingArg) {
                            case 1:
                            case 2:
                                // Page up stops at 0: with 7 lines per page, 10 goes to 3 and 7
                                // goes to 0.
                                if (lines.length > linesPerPage) {
                                    firstLine =
                                            firstLine > linesPerPage ? firstLine - linesPerPage : 0;
                                }
                                break;
                            case 5:
                            case 6:
                                // Page down stops at the last line: with 30 lines and 7 per page,
                                // 21 goes to 28 and 28 goes to 29.
                                if (lines.length > linesPerPage) {
                                    firstLine =
                                            firstLine + linesPerPage < lines.length ?
                                            firstLine + linesPerPage :
                                            lines.length - 1;
                                }
                                break;
                            case 8:
                                // Action 8 closes only pages without a selection.
                                if (selected == -1) {
                                    exitCode = 2;
                                }
                                break;
                        }
                    }
                    resetCommand();
                    continue;
                }
            }
            break;
        }
        return null;
    }

    /**
     * Layout is recomputed whenever the screen is resized.
     */
    protected final void onResize() {
        GameScreen.recalcLayout();
    }
}
