/*
 * Shows a map of up to five levels with four stages each, built from MainScreen.itemStates, and an
 * info box for the stage under a bobbing cursor. The constructor counts how many levels are
 * reachable. nextScene polls keys every 200 ms, moves the cursor along the path with showCanvas
 * and movePrevious, and updates the box text through refreshInfo. Confirming on a stage returns a
 * LevelScreen for that row and column, and the cancel key returns a mode 0 ReelScreen.
 */
package Prinoto;

import Prinoto.ui.GameEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageSelectScreen extends GameEngine {
    /**
     * confirmKey comes from setSoftKeys; cancelKey is the other soft key code.
     */
    private int confirmKey;
    private int cancelKey;
    /**
     * Cursor row is 1 to levelCount, or 0 for the start point; levelCol is 1 to 4, or 0 together
     * with row 0.
     */
    private int levelRow;
    private int levelCol;
    /**
     * Number of reachable levels, 1 to 5.
     */
    private int levelCount;
    private int titleY;
    /**
     * Poll counter that drives the bobbing cursor and the fifth level's animation.
     */
    private int tick;
    private int offsetY;

    private boolean visible;
    private boolean showOverlay;
    private boolean autoRun;
    private boolean finished;
    private boolean goBack;

    /**
     * Map positions in units of 6 pixels: one x,y pair per level for the marker (gridCoords) and
     * badge (badgeCoords), and four pairs per level, one per stage (pathCoords).
     */
    private int[] gridCoords = new int[]{17, 45, 3, 45, 15, 36, 28, 39, 19, 26};
    private int[] badgeCoords = new int[]{19, 48, 4, 49, 6, 40, 18, 41, 21, 31};
    private int[] pathCoords = new int[]{
        31, 48, 28, 50, 24, 49, 19, 49, 16, 49, 12, 50, 8, 49, 4, 49,
        8, 46, 11, 44, 14, 43, 16, 40, 20, 41, 23, 42, 26, 43, 29, 43,
        27, 40, 26, 37, 23, 35, 21, 31
    };

    private String title2;
    private String subtitle;

    public StageSelectScreen(boolean autoRun, int levelRow, int levelCol) {
        offsetY = GameEngine.screenHeight >= 330 ? MainScreen.bottomY : 0;
        this.levelRow = levelRow;
        this.levelCol = levelCol;

        // lastIdx ends as the index before the first zero state, 19 if no state is zero, or -1
        // when the first state is zero.
        int lastIdx = 0;
        for (int i = 0; i < 20; i++) {
            if (MainScreen.itemStates[i] == 0) {
                lastIdx = i - 1;
                break;
            }
            if (i == 19) {
                lastIdx = 19;
            }
        }

        boolean fullRow = true;
        // A row ending at the last reached index opens the next level only when all four of its
        // states are 2.
        if (lastIdx % 4 == 3) {
            for (int i = 0; i < 4; i++) {
                if (MainScreen.itemStates[lastIdx - i] != 2) {
                    fullRow = false;
                    break;
                }
            }
        }

        // For example, lastIdx 6 gives 1 + 1 = 2 levels; lastIdx 7 with four states of 2 gives 1 +
        // 2 = 3; lastIdx 19 likewise gives 6, capped to the 5 map positions.
        levelCount = lastIdx == -1 ? 1 : lastIdx / 4 + (lastIdx % 4 == 3 && fullRow ? 2 : 1);
        if (levelCount > 5) {
            levelCount = 5;
        }

        this.autoRun = autoRun;
        // Centres two text lines in the 72-pixel box that starts at y 12.
        titleY = 12 + (72 - 2 * GameEngine.smallFont.getHeight()) / 2;
        refreshInfo();
    }

    protected final void render(final Graphics g) {
        if (!visible) {
            return;
        }

        MainScreen.animations[1].drawFrame(g, 0, MainScreen.screenLeftAlt, MainScreen.bottomY);
        GameEngine.setClip(g);
        GameEngine.setColor(g, 3485228);
        g.fillRect(MainScreen.screenLeft + 24, offsetY + 12, 216, 72);
        MainScreen.drawFrame(g, MainScreen.screenLeft + 24, offsetY + 12, 216, 72);
        GameEngine.setClip(g);
        GameEngine.setColor(g, 16777215);
        GameEngine.drawString(g, title2,
            MainScreen.screenLeft + 24 + (216 - GameEngine.smallFont.stringWidth(title2)) / 2,
            offsetY + titleY);
        GameEngine.drawString(g, subtitle,
            MainScreen.screenLeft + 24 + (216 - GameEngine.smallFont.stringWidth(subtitle)) / 2,
            offsetY + titleY + GameEngine.smallFont.getHeight());

        // Levels 1 to 4 draw frames 1 to 4; level 5 cycles frames 5 and 6 and is hidden every
        // third tick.
        for (int i = 0; i < levelCount; i++) {
            if (i != 4) {
                MainScreen.animations[1].drawFrame(g, i + 1, MainScreen.screenLeft + gridCoords[i * 2] * 6, MainScreen.bottomY + gridCoords[i * 2 + 1] * 6);
            } else if (tick % 3 != 2) {
                MainScreen.animations[1].drawFrame(g, i + 1 + tick % 3, MainScreen.screenLeft + gridCoords[i * 2] * 6, MainScreen.bottomY + gridCoords[i * 2 + 1] * 6);
            }

            MainScreen.animations[12].drawFrame(g, i, MainScreen.screenLeft + badgeCoords[i * 2] * 6, MainScreen.bottomY + badgeCoords[i * 2 + 1] * 6);

            // A state of 0 draws nothing, 1 draws frame 5 and any other value frame 7; the fourth
            // stage uses the next frame, 6 or 8.
            for (int cell = 0; cell < 4; cell++) {
                if (MainScreen.itemStates[i * 4 + cell] != 0) {
                    int frame = MainScreen.itemStates[i * 4 + cell] == 1 ? 5 : 7;
                    MainScreen.animations[12].drawFrame(g, frame + (cell == 3 ? 1 : 0),
                        MainScreen.screenLeft + pathCoords[i * 8 + cell * 2] * 6,
                        MainScreen.bottomY + pathCoords[i * 8 + cell * 2 + 1] * 6);
                }
            }
        }

        GameEngine.setClip(g);
        Graphics targetGraphics;
        Image cursorImage;
        int drawX;
        int drawY;
        int bob;

        if (levelRow == 0) {
            targetGraphics = g;
            cursorImage = MainScreen.imgBackground;
            drawX = MainScreen.screenLeft + 204;
            drawY = MainScreen.bottomY + 264;
            bob = tick % 2;
        } else {
            // The cursor sits 1 unit left of and 5 units above the stage, and stages 1 to 3 move 3
            // more pixels up and left; stage 1-4 reads pathCoords 19, 49, giving x 108 and y 264.
            int x0 = (pathCoords[8 * (levelRow - 1) + 2 * (levelCol - 1)] - 1) * 6;
            int y0 = (pathCoords[8 * (levelRow - 1) + 2 * (levelCol - 1) + 1] - 5) * 6;
            if (levelCol != 4) {
                x0 -= 3;
                y0 -= 3;
            }

            targetGraphics = g;
            cursorImage = MainScreen.imgBackground;
            drawX = MainScreen.screenLeft + x0;
            drawY = MainScreen.bottomY + y0;
            // Bobs 6 pixels every tick, or every second tick during the entry cycle.
            bob = autoRun ? tick % 4 < 2 ? 0 : 1 : tick % 2;
        }

        GameEngine.drawImage(targetGraphics, cursorImage, drawX, drawY - bob * 6);

        if (showOverlay) {
            MainScreen.drawLeftTiles(g);
        }
        if (autoRun) {
            MainScreen.drawRightTiles(g);
        }
    }

    protected final GameEngine nextScene() {
        confirmKey = setSoftKeys(MainScreen.texts[8], MainScreen.texts[7]);
        // cancelKey is whichever of -6 and -7 confirmKey is not.
        cancelKey = confirmKey == -6 ? -7 : -6;

        visible = true;
        if (autoRun) {
            while (!MainScreen.advanceCycle(false)) {
                this.tick(100L);
                tick++;
            }
            autoRun = false;
        }

        while (true) {
            // After a confirm the exit cycle runs with the left tiles; a cancel skips it.
            if (finished) {
                if (!goBack) {
                    showOverlay = true;
                    while (!MainScreen.advanceCycle(true)) {
                        this.tick(100L);
                        tick++;
                    }
                }

                visible = false;
                if (goBack) {
                    // Cancelling clears the running score and goes back to the mode 0 reel.
                    LevelScreen.totalScore = 0;
                    return new ReelScreen(0, 0, 0);
                }

                return new LevelScreen(true, levelRow, levelCol);
            }

            this.tick(200L);
            tick++;
            // A confirm (the confirm soft key or resultArg 8) ends the screen only on a stage; on
            // the start point it falls through and changes nothing.
            if (result != confirmKey && resultArg != 8 || levelRow == 0) {
                if (result == cancelKey) {
                    goBack = true;
                    finished = true;
                } else {
                    // Each direction moves forward or back only at the positions listed; with
                    // MainScreen.loadFailed set, keys 2 and 5 instead jump to stage 1-1 and to the
                    // start point.
                    switch (GameEngine.resultArg) {
                        case 1:
                            if (levelRow == 2 && levelCol == 4 || levelRow == 3 && levelCol != 4 || levelRow == 4 && levelCol == 4 || levelRow == 5) {
                                showCanvas();
                            }
                            break;
                        case 2:
                            if (!MainScreen.loadFailed) {
                                if (levelRow > 1 && (levelRow != 2 || levelCol == 4)) {
                                    if (levelRow == 4) {
                                        movePrevious();
                                    }
                                } else {
                                    showCanvas();
                                }
                            } else {
                                levelCol = 1;
                                levelRow = 1;
                            }
                            break;
                        case 5:
                            if (!MainScreen.loadFailed) {
                                if (levelRow <= 2) {
                                    movePrevious();
                                } else if (levelRow == 3 && levelCol == 4 || levelRow == 4 && levelCol != 4) {
                                    showCanvas();
                                }
                            } else {
                                levelCol = 0;
                                levelRow = 0;
                            }
                            break;
                        case 6:
                            if (levelRow == 3 || levelRow == 5) {
                                movePrevious();
                            }
                    }

                    // Runs after every key except cancel, even when the cursor did not move.
                    refreshInfo();
                }
            } else {
                finished = true;
            }

            clearResult();
        }
    }

    // moves the cursor to the next stage if the current one allows it
    private void showCanvas() {
        if (levelRow == 0) {
            levelCol = 1;
            levelRow = 1;
        } else {
            // Stages 1 to 3 advance when their own state is non-zero, while stage 4 needs all four
            // states of its row to be 2. From 1-4 with states 0 to 3 all at 2, the cursor goes to
            // 2-1 if levelCount is at least 2, and stays at 1-4 otherwise.
            int idx = 4 * (levelRow - 1) + (levelCol - 1);
            boolean allCleared = true;
            if (levelCol == 4) {
                for (int i = 0; i < 4; i++) {
                    if (MainScreen.itemStates[idx - i] != 2) {
                        allCleared = false;
                        break;
                    }
                }
            }

            if (levelCol != 4 && MainScreen.itemStates[idx] != 0 || levelCol == 4 && allCleared) {
                levelCol++;
                if (levelCol > 4) {
                    if (++levelRow <= levelCount) {
                        levelCol = 1;
                    } else {
                        levelRow = levelCount;
                        levelCol = 4;
                    }
                }
            }
        }
    }

    /**
     * Steps one stage back: from stage 1 to stage 4 of the row before, and from 1-1 to the start
     * point 0, 0.
     */
    private void movePrevious() {
        if (--levelCol < 1) {
            if (--levelRow < 1) {
                levelCol = 0;
                levelRow = 0;
            } else {
                levelCol = 4;
            }
        }
    }

    /**
     * At 2-3 idx is 6: the title reads "2-3 : " followed by texts[14] while state 6 is below 2 and
     * texts[17] otherwise, and the subtitle is texts[35].
     */
    private void refreshInfo() {
        if (levelRow == 0) {
            title2 = MainScreen.texts[18];
            subtitle = MainScreen.texts[19];
        } else {
            int idx = 4 * (levelRow - 1) + (levelCol - 1);
            title2 = levelRow + "-" + levelCol + " : " +
                (MainScreen.itemStates[idx] < 2 ? MainScreen.texts[14] : MainScreen.texts[17]);
            subtitle = MainScreen.texts[idx + 29];
        }
    }
}
