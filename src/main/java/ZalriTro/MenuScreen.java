/*
 * Builds one of several menus from a fixed list of item ids chosen by the menu type, draws it, and
 * runs its key loop until an item leads to another screen. The constructor picks the ids and
 * resetLayout sets the cursor window. nextGame then polls keys every 200 ms: handleInput moves the
 * window or flags an accept, applyAction changes settings in place for option items, and the
 * chosen id decides which screen is returned or switched to. Static fields carry state across
 * instances: whether the splash has been shown, which top menu was last built, and two on/off
 * settings.
 */
package ZalriTro;

import javax.microedition.lcdui.Graphics;

import ZalriTro.App.GameEngine;
import ZalriTro.config.AppConfig;

public class MenuScreen extends GameEngine {
    protected int result;
    protected int[] itemIds;
    protected int type;
    /**
     * 0 draws the framed menu, 1 the type-10 strip; only type 10 sets it to 1.
     */
    private int mode;
    protected int cursor;
    protected int scrollOffset;
    protected int visibleCount;
    protected int itemCount;
    /**
     * Lists longer than this scroll: the type-4 menu has six ids and shows five.
     */
    private int maxVisible = 5;
    private boolean ready = false;
    private boolean firstVisit = false;
    protected int frameCount = 0;
    protected int cursorX = -1;
    protected int cursorY = -1;
    /**
     * Static, so the splash on the type-0 menu appears only on the first nextGame since the class
     * loaded.
     */
    static private boolean firstLaunch = true;
    public static boolean soundOn = true;
    public static boolean vibrateOn = true;
    /**
     * Set to 0 by a type-0 menu and to 1 by a type-4 menu; type 3 reads it, though both of its
     * branches build the same list.
     */
    private static int menuKind = 0;

    public MenuScreen(int type)
    {
        this.type = type;
        mode = 0;
        if (type == 0) {
            menuKind = 0;
        } else if (4 == type) {
            menuKind = 1;
        }

        switch (this.type) {
        case 0:
            // Config.hasProgress puts item 8 first. Item 7 sets it, so the next type-0 menu built
            // shows the extra item.
            if (Config.hasProgress)
            {
                int[] iid = { 8, 0, 18, 3, 6, 17, 5 };
                itemIds = iid;
            }
            else
            {
                int[] iid = { 0, 18, 3, 6, 17, 5 };
                itemIds = iid;
            }
            break;
        case 1:
            int[] iid = { 1, 3, 9, 7, 2 };
            itemIds = iid;
            break;
        case 2:
        {
            int[] iid2 = { 9 };
            itemIds = iid2;
            break;
        }
        case 3:
            if (menuKind == 0)
            {
                int[] iid3 = { 9, 10, 2 };
                itemIds = iid3;
            }
            else
            {
                int[] iid4 = { 9, 10, 2 };
                itemIds = iid4;
            }
            break;
        case 4:
        {
            int[] iid5 = { 19, 20, 21, 22, 37, 23 };
            itemIds = iid5;
            break;
        }
        case 13:
        {
            int[] iid6 = { 24, 25, 26, 27, 28 };
            itemIds = iid6;
            break;
        }
        case 5:
        {
            int[] iid7 = { 34 };
            itemIds = iid7;
            break;
        }
        case 6:
        {
            int[] iid8 = { 34 };
            itemIds = iid8;
            break;
        }
        case 14:
        {
            int[] iid9 = { 902, 903, 904 };
            itemIds = iid9;
            break;
        }

        case 8:
            int[] iid12 = { 39, 38, 40, 41 };
            itemIds = iid12;
            break;
        case 9:
        {
            int[] iid11 = { 14 };
            itemIds = iid11;
            break;
        }
        // Type 10 is the only type painted in mode 1: a tiled strip along the bottom instead of
        // the framed menu.
        case 10:
            mode = 1;
            int[] iid10 = {15, 16};
            itemIds = iid10;
            break;
        default:
            break;
        }

        resetLayout();
    }

    protected final void resetLayout()
    {
        // A null id list gives zero items and zero visible rows.
        itemCount = itemIds != null ? itemIds.length : 0;

        // The level menu opens on the current level. Its ids are 39, 38, 40 and 41, and items 39,
        // 38 and 40 set levels 20, 10 and 999, so level 10 puts the cursor on index 1, 999 on
        // index 2, and anything else on index 0.
        if (type == 8) {
            switch (MenuScreen2.getLevel()) {
            case 10:
                cursor = 1;
                break;
            case 999:
                cursor = 2;
                break;
            default:
                cursor = 0;
                break;
            }
        } else {
            cursor = 0;
        }
        scrollOffset = 0;
        // Example: 6 items with maxVisible 5 give 5 visible rows; 3 items give 3.
        visibleCount = itemCount > maxVisible ? maxVisible : itemCount;
    }

    protected void paint(Graphics g)
    {
        if (!ready) {
            return;
        }
        if (mode == 0) {
            // Until the first key arrives, a first-visit type-0 menu shows only the splash,
            // animated by frameCount.
            if (type == 0 && firstVisit) {
                GameScreen.gameState.drawSplash(g, frameCount);
                return;
            }
            GameScreen.gameState.drawFrame(g, true);
            GameScreen.gameState.drawTitle(g, MenuScreen2.slotCodes[type]);
            if (visibleCount < itemCount) {
                GameScreen.gameState.drawScrollBar(g, scrollOffset + cursor, itemCount, 210, 42, 25);
            }
            GameScreen.gameState.drawArrows(g, cursorX, cursorY, false, -1, -1, screenWidth, 0);
        } else {
            switch (type)
            {
            case 10:
                ZalriTro.App.GameEngine.drawTiled(g, GameScreen.gameState.sprites[1], 6, GameScreen.offsetX, GameScreen.offsetY + 168, 240, 72);
                GameScreen.gameState.drawArrows(g, cursorX, cursorY, false, 0, 210, 240, 12);

                break;
            }
        }

        for (int i = 0; i < visibleCount; ++i) {
            // Row i shows item (i + scrollOffset) mod itemCount, the same index that
            // getSelectedItem uses for the cursor row.
            int index = (i + scrollOffset) % itemCount;
            int id = itemIds[index];
            GameScreen.gameState.drawItem(g, type, id, i, i == cursor, frameCount);
        }
    }

    public final int getSelectedItem()
    {
        // Needs at least one item, or the modulo divides by zero. Example: six items, scrollOffset
        // 1 and cursor 4 give index 5.
        return itemIds[(scrollOffset + cursor) % itemCount];
    }

    protected final void handleInput()
    {
        // Accept (-6) and back (-7) count only while cursorX or cursorY is not -1; nextGame sets
        // cursorX to 0 and leaves cursorY at -1.
        if (cursorX != -1 && pendingCode == -6) {
            result = 1;
        } else if (cursorY != -1 && pendingCode == -7) {
            result = 2;
        } else {
            switch (pendingArg) {
            case 8:
                if (type == 2 || type == 3) {
                    // One bit per flag (debug 1, sound 2, demo 4). syncState runs only when these
                    // bits differ from the stored flagCount. Example: debug off, sound on, demo
                    // on gives 6.
                    int callFlags = (GameScreen.debugMode ? 1 : 0) + (GameScreen.soundOn ? 2 : 0) + (GameScreen.demoMode ? 4 : 0);
                    if (callFlags != GameScreen.flagCount) {
                        GameScreen.flagCount = callFlags;
                        GameScreen.syncState(true, false);
                        // A pending volume preview ends once the flags are saved: demoMode is
                        // cleared and the volume is set again from difficulty times stepSize.
                        if (GameScreen.demoMode) {
                            GameScreen.demoMode = false;
                            ZalriTro.App.SoundPlayer.setVolumeLevel(GameScreen.difficulty * GameScreen.stepSize);
                        }
                    }

                }

                // Key 8 on items 9, 10 or 11 of type 3, or on item 9 of type 1, changes the
                // setting in place instead of setting result, so the menu stays open.
                if (type == 3 && (itemIds[cursor] == 9 || itemIds[cursor] == 10 || itemIds[cursor] == 11)) {
                    applyAction(pendingArg);
                } else {
                    if (type == 1 && itemIds[cursor] == 9) {
                        applyAction(pendingArg);
                    } else {
                        result = 1;
                    }
                }
                break;
            case 5:
                // On types 1, 2, 3 and 9, key 5 adjusts the selected setting, and applyAction
                // treats it as +1.
                if (type == 2 || type == 3 || type == 1 || type == 9) {
                    applyAction(pendingArg);
                    break;
                }
                // other menus fall through and move the cursor down
            case 6:
                // Down at the last visible row scrolls the window by one, and at the end of the
                // list jumps back to the top. Example with six items and five rows: cursor 4 at
                // offset 0 moves to offset 1, and the same press again resets offset and cursor to
                // 0. When every item fits, the cursor wraps mod visibleCount.
                if (cursor == visibleCount - 1 && visibleCount < itemCount) {
                    if (scrollOffset + visibleCount == itemCount) {
                        scrollOffset = 0;
                        cursor = 0;
                    } else {
                        scrollOffset = ++scrollOffset % itemCount;
                    }
                } else {
                    cursor = ++cursor % visibleCount;
                }
                break;
            case 2:
                // Key 2 is the matching downward adjustment on the same menu types; applyAction
                // treats it as -1.
                if (type == 2 || type == 3 || type == 1 || type == 9) {
                    applyAction(pendingArg);
                    break;
                }
                // other menus fall through and move the cursor up
            case 1:
                // Up at the top row scrolls back. From offset 0 it jumps to the last page with the
                // cursor on its last row, so six items and five rows give offset 1 and cursor 4.
                if (cursor == 0 && visibleCount < itemCount) {
                    if (scrollOffset == 0) {
                        scrollOffset = itemCount - visibleCount;
                        cursor = visibleCount - 1;
                    } else {
                        scrollOffset = (--scrollOffset + itemCount) % itemCount;
                    }
                } else {
                    cursor = (--cursor + visibleCount) % visibleCount;
                }
                break;
            default:
                break;
            }
        }

        // Each handled key is cleared so the next poll sees only new input.
        resetCommand();
    }

    private void applyAction(int action)
    {
        // Acts on the item under the cursor, including the scroll offset; ids not listed here do
        // nothing.
        switch (getSelectedItem()) {
        case 9:
            GameScreen.toggleSound();
            break;
        case 10:
            // Key 8 steps difficulty up, 5 steps it up and any other key steps it down, wrapping
            // within levelCount. Adding levelCount before the modulo keeps the result
            // non-negative: difficulty 0 with five levels and a step of -1 gives (0 - 1 + 5) % 5 =
            // 4. demoMode marks the change so that the next key 8 on a type 2 or 3 menu saves it.
            if (action == 8) {
                GameScreen.difficulty = (GameScreen.difficulty + 1) % GameScreen.levelCount;
                GameScreen.demoMode = true;
                ZalriTro.App.SoundPlayer.setVolumeLevel(GameScreen.difficulty * GameScreen.stepSize);
            } else {
                int diff = (action == 5) ? 1 : -1;
                GameScreen.difficulty = (GameScreen.difficulty + diff + GameScreen.levelCount) % GameScreen.levelCount;
                GameScreen.demoMode = true;
                ZalriTro.App.SoundPlayer.setVolumeLevel(GameScreen.difficulty * GameScreen.stepSize);
            }
            break;
        case 11:
            break;
        case 12:
            GameScreen.debugMode = !GameScreen.debugMode;
            break;
        case 13:
            // This is MenuScreen's own soundOn, separate from the GameScreen.soundOn read
            // elsewhere in this class.
            soundOn = !soundOn;
            break;
        case 14:
            vibrateOn = !vibrateOn;
            break;
        }
    }

	@Override
	protected GameEngine nextGame()
    {
        // firstVisit becomes true only for the first type-0 menu entered since the class loaded.
        firstVisit = false;

        switch (type)
        {
        case 0:
            if (firstLaunch) {
                firstVisit = true;
                firstLaunch = false;
            }
            else {
                firstVisit = false;
            }
            break;
        case 9:
            firstVisit = false;
            break;
        }

        cursorX = 0;
        // Sound output is paused whenever GameScreen.soundOn is false.
        setTexts(GameScreen.gameState.messages[50], "");            ZalriTro.App.SoundPlayer.setPaused(!GameScreen.soundOn);

        ready = true;
        // Drops any key left over from the previous screen so it is not taken as a choice here.
        resetCommand();

        // Each continue to this label clears result and, on types 0 and 4, plays sound 0 again
        // before polling resumes.
        switch_statement: for (;;) {
            if (type == 0 || type == 4) {
                GameScreen2.sounds[0].play(0);
            }
            result = 0;
            for (;;) {
                if (pendingArg != 0 || pendingCode != 0) {
                    // The first key on the splash only dismisses it.
                    if (type == 0 && firstVisit) {
                        firstVisit = false;
                        resetCommand();
                    } else {
                        handleInput();
                        if (result == 1) {
                            int action = getSelectedItem();
                            switch (action) {
                            // Items 0 and 22 load the same stage and tiles for WheelScreen; 0
                            // clears the saved slots and disables Checker, while 22 calls enter
                            // and enables Checker.
                            case 0:
                                GameScreen.stageManager.clearSlots();
                                GameScreen.loadStage(2, null);
                                GameScreen2.loadTiles(new int[][] { { 0, 2, 2 }, { 1, 1, 2 }, { 1, 2, 2 }, { 1, 2, 2 } }, 3, null);
                                Checker.setEnabled(false);
                                return new WheelScreen();
                            case 1:
                            case 2:
                                // Items 1, 2 and 7 leave the switch and return null after their
                                // work.
                                break;
                            case 3:
                                switchTo(new MenuScreen(13));
                                continue switch_statement;
                            case 5:
                                switchTo(new TextPageScreen(4));
                                return null;
                            case 6:
                                switchTo(new MenuScreen(3));
                                continue switch_statement;
                            case 7:
                                Config.hasProgress = true;
                                GameScreen.syncState(true, true);
                                break;
                            case 8:
                                GameScreen.syncState(false, false);
                                ZalriTro.App.SoundPlayer.stopCurrent();
                                GameScreen.loadStage(3, null);
                                GameScreen2.loadTiles(GameScreen2.faceTable, 2, null);
                                GameScreen2.state5 = 2;
                                Checker.setEnabled(false);
                                return new GameScreen2();
                            case 9:
                                // Key 8 on item 9 only gets here on type 2, because types 1 and 3
                                // send it to applyAction; type 2 then returns to the main menu.
                                if (type == 2) {
                                    return new MenuScreen(0);
                                }
                                continue switch_statement;
                            case 13:
                            case 14:
                                GameScreen.stageManager.clearSlots();
                                return new GameScreen2();
                            case 15:
                            case 16:
                                return null;
                            case 17:
                                openUrl(AppConfig.getSetting(4), null);
                                continue switch_statement;
                            case 18:
                                // Item 18 enables Checker and opens menu type 4, whose list holds
                                // items 19 to 23 and 37.
                                Checker.setEnabled(true);
                                GameScreen.gameState.mode = 2;
                                return new MenuScreen(4);
                            case 19:
                                return new CountdownScreen(5);
                            case 20:
                                return new CountdownScreen(6);
                            case 21:
                                return new DeviceSelectScreen(3);
                            case 22:
                                GameScreen.loadStage(2, null);
                                GameScreen2.loadTiles(new int[][] { { 0, 2, 2 }, { 1, 1, 2 }, { 1, 2, 2 }, { 1, 2, 2 } }, 3, null);
                                enter();
                                Checker.setEnabled(true);
                                return new WheelScreen();
                            case 23:
                                GameScreen.gameState.setActive(true);
                                return new MenuScreen(0);
                            case 24:
                                switchTo(new TextPageScreen(0));
                                continue switch_statement;
                            case 25:
                                switchTo(new TextPageScreen(1));
                                continue switch_statement;
                            case 26:
                                switchTo(new TextPageScreen(2));
                                continue switch_statement;
                            case 27:
                                switchTo(new TextPageScreen(3));
                                continue switch_statement;
                            case 28:
                                return null;
                            case 37:
                                switchTo(new MenuScreen(8));
                                continue switch_statement;
                            case 38:
                                // Each level item saves its level and returns null; resetLayout
                                // reads the level back to place the cursor.
                                MenuScreen2.setLevel(10);
                                GameScreen.syncState(true, false);
                                return null;
                            case 39:
                                MenuScreen2.setLevel(20);
                                GameScreen.syncState(true, false);
                                return null;
                            case 40:
                                MenuScreen2.setLevel(999);
                                GameScreen.syncState(true, false);
                                return null;
                            case 41:
                                return null;
                            // Unknown ids keep the menu open.
                            default:
                                continue switch_statement;
                            }
                            return null;
                        }
                    }
                }
                // One poll every 200 ms; frameCount is passed to the splash and to drawItem.
                tick(200L);
                ++frameCount;
            }
        }
    }

	@Override
	protected final void onResize()
    {
        GameScreen.recalcLayout();
    }

}
