/*
 * Runs a vertical, scrolling menu of cells whose set depends on mode (0 to 3). The selected cell
 * is drawn with a moving stripe behind it and blinking arrows beside it. The constructor sets the
 * shared screen origins in MainScreen and works out slot spacing and the first slot's position,
 * and render draws from that state. nextScene sets soft keys and music, and with autoRun first
 * runs MainScreen.advanceCycle(false) until it returns true. It then loops: each turn polls keys
 * every 100 ms, moving cursor and scrollOffset until a select, and then acts on currentCellType by
 * opening another scene, changing a setting or returning.
 */
package Prinoto;

import Prinoto.ui.GameEngine;
import Prinoto.ui.MusicPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * All reel state lives in fields because render reads what nextScene changes between polls.
 */
public final class ReelScreen extends GameEngine {
    // key codes that have to be typed in order to open text page 3
    private static final int[] DEFAULT_SEQUENCE = new int[]{'2', '2', '8', '8', '4', '6', '4', '6', '7', '9'};

    /**
     * Key code returned by setSoftKeys for the soft key labelled texts[8]; pressing it ends a
     * turn.
     */
    private int startKey;
    /**
     * Set to 1 to leave the polling loop and act on the selected cell; reset to 0 at the start of
     * each turn.
     */
    private int turnDone;
    /**
     * Selected slot on screen, 0 to visibleCount - 1; it is not an index into cellTypes.
     */
    private int cursor;
    /**
     * Index into cellTypes of the cell in the top slot; the selected cell is (scrollOffset +
     * cursor) % totalCount.
     */
    private int scrollOffset = 0;
    /**
     * At most maxVisible; when smaller than totalCount the list scrolls instead of the cursor
     * wrapping.
     */
    private int visibleCount;
    private int totalCount;
    private int maxVisible = 6;
    private int mode;
    /**
     * Flips between 0 and 1 and chooses which of frames 14 and 15 leads the stripe.
     */
    private int blinkPhase;
    /**
     * Counts 0 to 3 and shifts the stripe 6 pixels further left on each step.
     */
    private int tick;
    private int levelNo;
    private int subNo;
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Index of the next expected key in DEFAULT_SEQUENCE. It starts at -1 because it is
     * incremented before each check, and it is set to the array length once a key fails to match.
     */
    private int sequenceStep = -1;
    /**
     * Counts polls; the arrows swap frames every 5 counts.
     */
    private int frameCounter;
    private int startX;
    private int startY;
    /**
     * Vertical distance between slot tops; 0 when only one slot is shown.
     */
    private int slotSpacing;
    private int cellHeight;

    private boolean started = false;
    private boolean showHelp;
    private boolean autoRun;
    private boolean showEnding = false;
    /**
     * True while the confirmation dialog of cell 18 is shown; up and down keys then pick an answer
     * instead of moving the cursor.
     */
    private boolean menuOpen = false;
    /**
     * True when the first answer, texts[12], is picked; closing the dialog with it resets the
     * saved state.
     */
    private boolean dialogHighlight = false;

    /**
     * Cell codes for this mode; each code picks both the frame drawn for the cell and the action
     * taken in nextScene.
     */
    private byte[] cellTypes;

    /**
     * Builds a mode 0 screen at level 0 and sub-level 0, then records autoRun, which makes
     * nextScene run the entry cycle before taking input.
     */
    public ReelScreen(int mode, boolean autoRun) {
        this(0, 0, 0);
        this.autoRun = autoRun;
    }

    public ReelScreen(int mode, int levelNo, int subNo) {
        // Centres the 264 by 330 layout area; these are static MainScreen fields, so later screens
        // draw with the values set here.
        MainScreen.screenLeft = (GameEngine.screenWidth - 264) / 2;
        MainScreen.screenTop = (GameEngine.screenHeight - 330) / 2;
        MainScreen.screenLeftAlt = (GameEngine.screenWidth - 264) / 2;
        // On short screens bottomY goes negative: a height of 320 gives -10, and below 264 it
        // moves 12 pixels down, so 240 gives 240 - 330 + 12 = -78.
        MainScreen.bottomY =
            GameEngine.screenHeight >= 330 ?
                (GameEngine.screenHeight - 330) / 2 :
                GameEngine.screenHeight - 330 + 6 * (GameEngine.screenHeight >= 264 ? 0 : 2);

        this.mode = mode;
        this.levelNo = levelNo;
        this.subNo = subNo;
        cursor = 0;

        switch (this.mode) {
            case 0:
                cellTypes = new byte[]{0, 8, 3, 6, 1, 19, 14, 4};
                break;
            case 1:
                cellTypes = new byte[]{5, 10, 11, 7, 2, 9};
                break;
            case 2:
                cellTypes = new byte[]{10, 11, 18, 9};
                // Since + binds tighter than <<, this is (w / 24 + 1) * 24, the next multiple of
                // 24 strictly above the prompt width; a width of 100 gives 5 << 2 = 20, times 6 =
                // 120.
                dialogWidth = (GameEngine.smallFont.stringWidth(MainScreen.texts[11]) / 24 + 1 << 2) * 6;
                // Same rounding for two text lines; a font height of 12 gives 24 / 24 + 1 = 2, so
                // 48 pixels.
                dialogHeight = ((GameEngine.smallFont.getHeight() << 1) / 24 + 1 << 2) * 6;
                break;
            case 3:
                cellTypes = new byte[]{12, 13};
                break;
        }

        cellHeight = MainScreen.animations[3].getHeight(0);
        totalCount = cellTypes.length;
        // Mode 0 has 8 cells, so it shows 6 and scrolls; the other modes show all of theirs.
        visibleCount = totalCount > maxVisible ? maxVisible : totalCount;
        // Fewer slots are spread further apart: each slot below 6 adds 6 pixels, so mode 3 with 2
        // slots uses cellHeight + 30.
        slotSpacing =
            visibleCount > 1 ? cellHeight + (maxVisible + 1 - visibleCount) * 6 : 0;
        startX = (GameEngine.screenWidth - MainScreen.animations[3].getWidth(0)) / 2;
        // Centres the block of slots in the 192-pixel area starting at screenTop + 69; the extra
        // gap counted after the last slot is taken off. With 2 slots this gives screenTop + 69 +
        // 81 - cellHeight.
        startY =
            MainScreen.screenTop + 69 + (192 - (visibleCount * slotSpacing -
                (maxVisible + 1 - visibleCount) * 6)) / 2;
    }

    /**
     * Draws nothing until nextScene sets started, and again after a mode 1 exit through cell 2 or
     * 9 clears it.
     */
    protected final void render(final Graphics g) {
        if (!started) {
            return;
        }
        // Mode 1 uses its own background, plate and side pieces; the other modes share frame 0 of
        // animations[1].
        if (mode == 1) {
            MainScreen.animations[0].drawFrame(g, 0, MainScreen.screenLeft, MainScreen.screenTop);
            GameEngine.drawImage(g, MainScreen.imgPlate, MainScreen.screenLeft + 96, MainScreen.screenTop + 48);
            MainScreen.animations[7].drawFrame(g, 0, MainScreen.screenLeft + 18, MainScreen.screenTop + 90);
            MainScreen.animations[7].drawFrame(g, 1, MainScreen.screenLeft + 222, MainScreen.screenTop + 90);
        } else {
            MainScreen.animations[1].drawFrame(g, 0, MainScreen.screenLeftAlt, MainScreen.bottomY);
        }

        // Eight 24-pixel rows of frame 16 fill the 192-pixel column behind the slots.
        for (int row = 0; row < 8; row++) {
            MainScreen.animations[3].drawFrame(g, 16, MainScreen.screenLeft + 84, MainScreen.screenTop + 69 + row * 24);
            MainScreen.animations[3].drawFrame(g, 16, MainScreen.screenLeft + 84 + 48, MainScreen.screenTop + 69 + row * 24);
        }

        int slotOffset = 0;
        for (int slot = 0; slot < visibleCount; slot++) {
            // The moves in nextScene keep scrollOffset at most totalCount - visibleCount, so
            // scrollOffset + slot stays below totalCount and the modulo does not wrap.
            int cellIndex = (slot + scrollOffset) % totalCount;
            if (cursor == slot) {
                // blinkPhase changes here in render, once for each render made while tick is 0.
                if (tick == 0) {
                    blinkPhase = ++blinkPhase % 2;
                }

                // Five alternating pieces start up to 18 pixels left of startX (tick 3) so the
                // stripe appears to slide; with blinkPhase 0 the frames go 14, 15, 14, 15, 14.
                int pieceX = startX - tick * 6;
                for (int piece = 0; piece < 5; piece++) {
                    MainScreen.animations[3].drawFrame(g, 14 + (blinkPhase + piece % 2) % 2, pieceX, startY + slotOffset);
                    pieceX += MainScreen.animations[3].getWidth(14);
                }
            } else {
                // Unselected slots get a plain filled rectangle the size of frame 0.
                GameEngine.setClip(g);
                GameEngine.setColor(g, 8421504);
                g.fillRect(startX, startY + slotOffset, MainScreen.animations[3].getWidth(0), MainScreen.animations[3].getHeight(0));
            }

            // Codes 12 and 13 are drawn as their own frame followed by label frame 10; every other
            // code takes the first branch.
            if (cellTypes[cellIndex] != 12 && cellTypes[cellIndex] != 13) {
                if (cellTypes[cellIndex] == 10 || cellTypes[cellIndex] == 11) {
                    // Codes 10 and 11 start with an icon, frame 13 when their flag is true
                    // (firstRun for 10, resetFlag for 11) and frame 12 otherwise, followed by the
                    // frame equal to the code.
                    MainScreen.animations[3].drawFrame(g,
                        (cellTypes[cellIndex] == 10 ? MainScreen.firstRun : MainScreen.resetFlag) ? 13 : 12,
                        startX, startY + slotOffset);
                    MainScreen.animations[3].drawFrame(g, cellTypes[cellIndex], startX + MainScreen.animations[3].getWidth(12), startY + slotOffset);
                } else if (cellTypes[cellIndex] == 19) {
                    // Codes 19 and 14 use separate images instead of animation frames.
                    GameEngine.drawImage(g, MainScreen.imgButtons, startX, startY + slotOffset);
                } else if (cellTypes[cellIndex] == 14) {
                    GameEngine.drawImage(g, MainScreen.imgFrame, startX, startY + slotOffset);
                } else {
                    MainScreen.animations[3].drawFrame(g, cellTypes[cellIndex], startX, startY + slotOffset);
                }
            } else {
                if (cellTypes[cellIndex] == 12) {
                    MainScreen.animations[3].drawFrame(g, 12, startX, startY + slotOffset);
                }
                if (cellTypes[cellIndex] == 13) {
                    MainScreen.animations[3].drawFrame(g, 13, startX, startY + slotOffset);
                }
                MainScreen.animations[3].drawFrame(g, 10, startX + MainScreen.animations[3].getWidth(12), startY + slotOffset);
            }

            slotOffset += slotSpacing;
        }

        // The frame 17 columns at both sides of the 168-pixel area are drawn after the slots, so
        // they lie on top of them.
        for (int row = 0; row < 8; row++) {
            MainScreen.animations[3].drawFrame(g, 17, MainScreen.screenLeft + 48, MainScreen.screenTop + 69 + row * 24);
            MainScreen.animations[3].drawFrame(g, 17, MainScreen.screenLeft + 180, MainScreen.screenTop + 69 + row * 24);
        }

        for (int side = 0; side < 2; side++) {
            // The arrow frame alternates between 34 and 35 and sits 6 pixels outside each side of
            // the selected slot.
            MainScreen.animations[2].drawFrame(g, 34 + (frameCounter % 10 < 5 ? 0 : 1),
                side == 0 ? startX - MainScreen.animations[2].getWidth(34) - 6 : startX + MainScreen.animations[3].getWidth(0) + 6,
                startY + cursor * slotSpacing);
        }

        MainScreen.drawFrame(g, MainScreen.screenLeft + 48, MainScreen.screenTop + 69, 168, 192);

        // Cell 18, which opens the dialog, exists only in mode 2, the only mode that sets
        // dialogWidth and dialogHeight.
        if (menuOpen) {
            GameEngine.setClip(g);
            GameEngine.setColor(g, 3485228);
            g.fillRect(MainScreen.screenLeft + (264 - dialogWidth) / 2,
                MainScreen.screenTop + (330 - dialogHeight) / 2,
                dialogWidth, dialogHeight);
            MainScreen.drawFrame(g,
                MainScreen.screenLeft + (264 - dialogWidth) / 2,
                MainScreen.screenTop + (330 - dialogHeight) / 2,
                dialogWidth, dialogHeight);
            GameEngine.setClip(g);
            GameEngine.setColor(g, 16777215);
            GameEngine.drawString(g, MainScreen.texts[11],
                (GameEngine.screenWidth - GameEngine.smallFont.stringWidth(MainScreen.texts[11])) / 2,
                (GameEngine.screenHeight - 2 * GameEngine.smallFont.getHeight()) / 2);

            if (dialogHighlight) {
                GameEngine.setColor(g, 16776960);
            }

            // Both answers and the slash are centred as one string; texts[12] is drawn in the
            // highlight colour when dialogHighlight is true, texts[13] when it is false, and the
            // slash always in the text colour.
            int textX = (GameEngine.screenWidth -
                    GameEngine.smallFont.stringWidth(MainScreen.texts[12] + "/" + MainScreen.texts[13])) / 2;
            GameEngine.drawString(g, MainScreen.texts[12], textX, GameEngine.screenHeight / 2);
            if (dialogHighlight) {
                GameEngine.setColor(g, 16777215);
            }
            GameEngine.drawString(g, "/", textX + GameEngine.smallFont.stringWidth(MainScreen.texts[12]), GameEngine.screenHeight / 2);
            if (!dialogHighlight) {
                GameEngine.setColor(g, 16776960);
            }
            GameEngine.drawString(g, MainScreen.texts[13],
                textX + GameEngine.smallFont.stringWidth(MainScreen.texts[12] + "/"),
                GameEngine.screenHeight / 2);
        }

        // The tiles are drawn during the exit cycle (showHelp) and the entry cycle (autoRun).
        if (showHelp) {
            MainScreen.drawLeftTiles(g);
        }
        if (autoRun) {
            MainScreen.drawRightTiles(g);
        }
    }

    /**
     * Maps the cursor slot to a cell code through the scroll offset; in mode 0 with scrollOffset 2
     * and cursor 5, index 7 gives code 4.
     */
    public final int currentCellType() {
        return cellTypes[(scrollOffset + cursor) % totalCount];
    }

    /**
     * Returns the next scene or null; cells that open another scene or change a setting use
     * continue to start a new turn on this reel.
     */
    protected final GameEngine nextScene() {
        startKey = this.setSoftKeys(MainScreen.texts[8], " ");
        // Music is suspended while MainScreen.firstRun is false, and mode 0 also stops it.
        MusicPlayer.setSuspended(!MainScreen.firstRun);
        if (mode == 0) {
            MusicPlayer.stop();
        }

        started = true;
        // The entry cycle runs in 100 ms steps with the right tiles drawn; clearResult below drops
        // keys pressed during it.
        if (autoRun) {
            while (!MainScreen.advanceCycle(false)) {
                this.tick(100L);
                frameCounter++;
            }
            autoRun = false;
        }

        this.clearResult();
        while (true) {
            turnDone = 0;
            while (turnDone != 1) {
                this.tick(100L);
                frameCounter++;
                // tick runs 0, 1, 2, 3 and repeats.
                tick = ++tick % 4;
                // A non-zero value in either field means a key arrived since the last clearResult.
                if (resultArg != 0 || result != 0) {
                    // Advances on every key, before the sequence check below.
                    sequenceStep++;
                    if (result == startKey) {
                        turnDone = 1;
                    } else {
                        switch (resultArg) {
                            case 1:
                            case 2:
                                if (menuOpen) {
                                    dialogHighlight = true;
                                } else if (cursor != 0 || visibleCount >= totalCount) {
                                    cursor = (--cursor + visibleCount) % visibleCount;
                                } else if (scrollOffset == 0) {
                                    scrollOffset = totalCount - visibleCount;
                                    cursor = visibleCount - 1;
                                } else {
                                    scrollOffset = (--scrollOffset + totalCount) % totalCount;
                                }
                                break;
                            case 5:
                            case 6:
                                if (menuOpen) {
                                    dialogHighlight = false;
                                } else if (cursor == visibleCount - 1 && visibleCount < totalCount) {
                                    if (scrollOffset + visibleCount == totalCount) {
                                        scrollOffset = 0;
                                        cursor = 0;
                                    } else {
                                        scrollOffset = ++scrollOffset % totalCount;
                                    }
                                } else {
                                    cursor = ++cursor % visibleCount;
                                }
                                break;
                            case 8:
                                // resultArg 8 selects, like the start key.
                                turnDone = 1;
                        }

                        // a wrong key cancels the sequence for the rest of this screen
                        if (sequenceStep < DEFAULT_SEQUENCE.length) {
                            // The check uses result, the raw key, not resultArg.
                            if (result != DEFAULT_SEQUENCE[sequenceStep]) {
                                sequenceStep = DEFAULT_SEQUENCE.length;
                            }
                            // Reached only when all ten keys matched, since a mismatch has already
                            // moved sequenceStep to the array length.
                            if (sequenceStep == DEFAULT_SEQUENCE.length - 1) {
                                showEnding = true;
                            }
                        }
                    }
                    this.clearResult();
                }

                // TextPage 3 opens as soon as the tenth key matches, without ending the turn.
                if (showEnding) {
                    this.setScene(new TextPage(3, 0, 0));
                    showEnding = false;
                }
            }

            switch (this.currentCellType()) {
                case 0:
                    // Leaves the reel for the stage map.
                    return new StageSelectScreen(false, 0, 0);
                case 1:
                    // Opens the mode 2 reel, and continue then starts a new turn on this one.
                    this.setScene(new ReelScreen(2, 0, 0));
                    continue;
                case 2:
                case 9:
                    // Only mode 1 runs the exit cycle with the left tiles and stops rendering;
                    // every mode returns null.
                    if (mode == 1) {
                        this.showHelp = true;
                        while (!MainScreen.advanceCycle(true)) {
                            this.tick(100L);
                            frameCounter++;
                        }
                        started = false;
                    }
                    return null;
                case 3:
                    this.setScene(new InfoScreen());
                    continue;
                case 4:
                    // Saves before showing text page 2 and returning null.
                    MainScreen.saveLoadState(true);
                    this.setScene(new TextPage(2, 0, 0));
                    return null;
                case 5:
                    return null;
                case 6:
                    this.setScene(new TextPage(0, 0, 0));
                    if (mode == 0) {
                    }
                    continue;
                case 7:
                    this.setScene(new TextPage(1, levelNo, subNo));
                    continue;
                case 8:
                    this.setScene(new MenuScreen());
                    continue;
                case 10:
                    // Toggles sound and saves at once.
                    MainScreen.toggleSound(-1);
                    MainScreen.saveLoadState(true);
                    continue;
                case 11:
                    // Vibration takes the new value of resetFlag: false becomes true and vibration
                    // is enabled.
                    MusicPlayer.setVibrateEnabled(!MainScreen.resetFlag);
                    MainScreen.resetFlag = !MainScreen.resetFlag;
                    MainScreen.saveLoadState(true);
                    continue;
                case 12:
                case 13:
                    // Reading cellTypes[cursor] matches currentCellType here because mode 3 has
                    // two cells, both visible, so scrollOffset is 0.
                    // Cell 12 shows frame 12, the sound-off icon of the settings cells.
                    if (cellTypes[cursor] == 12) {
                        MainScreen.toggleSound(-1);
                    }
                    MainScreen.saveLoadState(true);
                    return null;
                case 14:
                    this.setScene(new TextPage(4, 0, 0));
                    continue;
                case 18:
                    // The first select opens the dialog. The next select closes it, and if the
                    // first answer was picked with an up key, the state is reset and saved and the
                    // highlight cleared.
                    menuOpen = !menuOpen;
                    if (dialogHighlight) {
                        MainScreen.resetState(true);
                        MainScreen.saveLoadState(true);
                        dialogHighlight = false;
                    }
                    continue;
                case 19:
                    // Calls openUrl, sets crashed, then calls exit.
                    this.openUrl(0, null);
                    crashed = true;
                    this.exit();
                    continue;
                default:
                    continue;
            }
        }
    }
}
