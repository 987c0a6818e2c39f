/*
 * Shows a one-field text entry screen for editing the player name, then returns to menu type 4
 * when the user accepts or backs out. nextGame drives it: on every 200 ms tick it sends the
 * pending key to the TextEditor, to the scroll cursor, or to accept or back. paint draws the field
 * from the same scroll pair and blink state.
 */
package ZalriTro;

import javax.microedition.lcdui.Graphics;

import ZalriTro.App.GameEngine;

public final class DeviceSelectScreen extends GameEngine
{
    private int result;
    private int visibleCount;
    private int count;
    private int maxVisible;
    /**
     * scroll[0] is the cursor row within the window and scroll[1] the first item shown; the
     * selected item is at their sum.
     */
    private int[] scroll = {0, 0};
    private int[] ids;
    private TextEditor[] items;
    /**
     * Holds the editor's last timeout or handleKey result; paint blinks the cursor only while it
     * is true.
     */
    private boolean itemHandled = true;
    private boolean active = false;
    private int type;
    private int titleId;
    private int frame;
    private int cursorX = -1;
    private int cursorY = -1;

    public DeviceSelectScreen(int type)
    {
        // Only type 3 is set up, whatever argument is passed: label 53 with one editor seeded from
        // the stored player name.
        this.type = 3;

        switch (this.type) {
        case 3:
            titleId = 3;
            int[] iid5 = {53};
            ids = iid5;
            TextEditor[] te1 = {        new TextEditor(8, 15, 5, 0, GameScreen.gameState.playerName) };
            items = te1;
            break;
        }


        count = ids.length;
        maxVisible = 3;
        // With one item, visibleCount is 1, so the scroll bar in paint never shows.
        visibleCount = count > maxVisible ? maxVisible : count;
    }

    protected final void paint(Graphics g)
    {
        if (!active) {
            return;
        }
        GameScreen.gameState.drawFrame(g, true);
        GameScreen.gameState.drawTitle(g, titleId);

        for (int i = 0; i < visibleCount; ++i) {
            // While itemHandled is false the cursor stays visible; otherwise it shows only when
            // frame mod 6 is 4 or 5, two ticks out of six.
            boolean cursorVisible = !itemHandled || frame % 6 > 3;
            // Rows are 48 pixels apart starting at y 60: row 1 is drawn at 60 + (6 << 3) = 108.
            GameScreen.gameState.drawTextBox(g, ids[scroll[1] + i], items[scroll[1] + i].getDisplayText(), scroll[0] == i, 12, 60 + (i * 6 << 3), cursorVisible, items[scroll[1] + i].getCursor());
        }

        if (visibleCount < count) {
            GameScreen.gameState.drawScrollBar(g, scroll[0] + scroll[1], count, 210, 42, 25);
        }

        GameScreen.gameState.drawArrows(g, cursorX, cursorY, false, -1, -1, screenWidth, 0);
    }

	@Override
	protected final GameEngine nextGame()
    {
        cursorX = 0;
        cursorY = 3;
        setTexts(GameScreen.gameState.messages[50], GameScreen.gameState.messages[52]);
        active = true;

        while (true) {
            ++frame;
            itemHandled = items[scroll[0] + scroll[1]].isTimedOut();

            tick(200L);

            result = 0;
            // -6 accepts and -7 goes back. -8 and the character codes of '#', '*' and '0' to '9'
            // go to the editor as text. Other keys are sorted by pendingArg: 1 and 6 move the
            // cursor, 8 acts as 6, and the rest also go to the editor.
            if (pendingArg != 0 || pendingCode != 0) {
                DeviceSelectScreen self = this;
                if (pendingCode == -6) {
                    self.result = 1;
                } else if (pendingCode == -7) {
                    self.result = 2;
                } else {
                    switch (pendingCode) {
                    case -8:
                    case 35:
                    case 42:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        self.itemHandled = self.items[self.scroll[0] + self.scroll[1]].handleKey(pendingArg, pendingCode);
                        break;
                    default:
                        switch (pendingArg) {
                        case 1:
                        case 6:
                            MenuScreen2.advanceCursor(pendingArg, self.scroll, self.visibleCount, self.count);
                            break;
                        case 8:
                            MenuScreen2.advanceCursor(6, self.scroll, self.visibleCount, self.count);
                            break;
                        default:
                            self.itemHandled = self.items[self.scroll[0] + self.scroll[1]].handleKey(pendingArg, pendingCode);
                            break;
                        }
                        break;
                    }
                }

                // Clears the pending key so it is not handled again on the next tick.
                resetCommand();
            }

            if (result != 1 && result != 2) {
                continue;
            }
            switch (type) {
            case 3:
                // An empty or unchanged name is not written back, so syncState runs only on a real
                // change; both accept and back return to menu type 4.
                if (result == 1 && items[0].getText().length() != 0 && !items[0].getText().equals(GameScreen.gameState.playerName)) {
                    GameScreen.gameState.playerName = items[0].getText();
                    GameScreen.syncState(true, false);
                }

                return new MenuScreen(4);
            }
        }
    }

	@Override
	protected final void onResize()
    {
        GameScreen.recalcLayout();
    }

}
