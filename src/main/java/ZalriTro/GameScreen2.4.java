package ZalriTro;

import ZalriTro.App.GameEngine;
import ZalriTro.App.ProgressScreen;
import ZalriTro.App.SoundPlayer;
import ZalriTro.App.SpriteSheet;
import ZalriTro.ut.RecordStorage;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameEngine {
    public static SpriteSheet[] sprites;
    public static SpriteSheet[] pipSprites;
    static short state5 = 0;
    private int[] deck = new int[145];
    private int remaining;
    /**
     * Rows 0 to 15 are hand slots and row 16 is the drawn tile; only column 0 is read here.
     */
    private int[][] handTiles = new int[17][4];
    private static int[][] counters = new int[9][4];
    private int[] discards = new int[90];
    private int[] handSizes = new int[4];
    private boolean callReady;
    private boolean active2;
    private boolean canPlayThird;
    private boolean canClaim;
    private int currentSeat2;
    private int tileLimit;
    private int claimPhase;
    /**
     * -1 means no claim target; highlights need a value above 0.
     */
    private int claimTarget = -1;
    private int[] candidates = new int[5];
    static int[][] faceTable = {
            {0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0},
            {2, 0, 0, 0, 0, 0},
            {3, 0, 0, 0, 0, 0}
    };
    private int animFrame;
    private int[] callFlags;
    private int lockedCount;
    private int dice1;
    private int dice2;
    private int dice3;
    private int animTicks;
    private int[][] cellOccupied;
    private boolean allowDoubleRon;
    private boolean freezeInput;
    static int frame = 0;
    private boolean northRound;
    private static String[] labelNames;
    private int bonus;

    /**
     * Seat turns begin in state 5, or in state 11 during the north round. pendingArg is set before
     * updateState runs, and only when allowDoubleRon is on and canClaim is off.
     */
    private void beginTurn() {
        state5 = 5;
        if (northRound) {
            state5 = 11;
        }
        lockedCount = 0;
        if (!canClaim && allowDoubleRon) {
            pendingArg = 8;
            updateState();
        }
    }

    /**
     * Sheet counts must cover the highest indices used here: sprites up to 14 and pipSprites up to
     * 9.
     */
    public final void initSprites() {
        sprites = new SpriteSheet[15];
        pipSprites = new SpriteSheet[10];
    }

    /**
     * Every pip slot is emptied first, so slots that the chosen mode does not load end up null.
     * tiles[k][0] serves as both the slot index and the asset index. Slots 8 and 9 are loaded
     * after the switch for every mode, including unknown ones.
     */
    public static void loadTiles(int[][] tiles, int mode, ProgressScreen progress) {
        clearTiles(-1);
        switch (mode) {
            case 1:
                GameScreen.loadCache(pipSprites, tiles[0][0], Assets.npcImageNames[tiles[0][0]], Assets.animTable[tiles[0][0]], null);
                break;
            case 2:
                for (int k = 0; k < 4; k++) {
                    GameScreen.loadCache(pipSprites, tiles[k][0], Assets.npcImageNames[tiles[k][0]], Assets.animTable[tiles[k][0]], null);
                }
                break;
            case 3:
                for (int k = 0; k < 9; k++) {
                    GameScreen.loadCache(pipSprites, k, Assets.npcImageNames[k], Assets.animTable[k], null);
                }
                break;
            default:
                break;
        }
        GameScreen.loadCache(pipSprites, 8, Assets.npcImageNames[8], Assets.animTable[8], null);
        GameScreen.loadCache(pipSprites, 9, Assets.npcImageNames[9], Assets.animTable[9], null);
    }

    private static void clearTiles(int value) {
        for (int k = 0; k < 10; k++) {
            pipSprites[k] = null;
        }
    }

    public static SoundPlayer[] sounds;
    public static String[] labels;

    public final void loadMusic(ProgressScreen progress) {
        sounds = RecordStorage.loadItems("mid", progress);
    }

    public final void loadStrings(ProgressScreen progress) {
        labels = RecordStorage.readStrings("strc", progress);
    }

    /**
     * Each seat's face is frame 0. Frame 1 is drawn over it only when this tick's phase equals a
     * freshly drawn random number, so it flickers at irregular moments.
     */
    private static void drawSlotTiles(Graphics graphics, int tick) {
        int phase = tick % 30;
        pipSprites[faceTable[3][0]].drawFrame(graphics, 0, GameScreen.originX - 42, GameScreen.originY + 6);
        if (phase == GameEngine.nextRandom(0, 30)) {
            pipSprites[faceTable[3][0]].drawFrame(graphics, 1, GameScreen.originX - 42, GameScreen.originY + 6 + GameScreen.columnSteps[faceTable[3][0]]);
        }
        pipSprites[faceTable[2][0]].drawFrame(graphics, 0, GameScreen.originX + 54, GameScreen.originY - 18);
        if (phase == GameEngine.nextRandom(0, 30)) {
            pipSprites[faceTable[2][0]].drawFrame(graphics, 1, GameScreen.originX + 54, GameScreen.originY - 18 + GameScreen.columnSteps[faceTable[2][0]]);
        }
        pipSprites[faceTable[1][0]].drawFrame(graphics, 0, GameScreen.originX + 156, GameScreen.originY + 6);
        if (phase == GameEngine.nextRandom(0, 30)) {
            pipSprites[faceTable[1][0]].drawFrame(graphics, 1, GameScreen.originX + 156, GameScreen.originY + 6 + GameScreen.columnSteps[faceTable[1][0]]);
        }
    }

    /**
     * Centres the tile list for handTiles[seat][0] on a fixed point. cellOccupied[id][0] holds the
     * count n and entries 1..n the tiles; offset is 98 - 14n for n in 1..9. With n = 3, offset 56
     * puts tiles at +84, +112 and +140, centred on +112 like a single tile (84 + 28). Counts
     * outside 1..9 keep offset 0.
     */
    private void drawMeldRow(Graphics graphics, int seat) {
        GameEngine.drawTiled(graphics, sprites[5], 0, GameScreen.offsetX, GameScreen.offsetY + 60, 240, 72);
        sprites[5].drawFrame(graphics, 13, GameScreen.offsetX + 6, GameScreen.offsetY + 60);
        int offset = 0;
        if (cellOccupied[handTiles[seat][0]][0] == 1) {
            offset = 84;
        } else if (cellOccupied[handTiles[seat][0]][0] == 2) {
            offset = 70;
        } else if (cellOccupied[handTiles[seat][0]][0] == 3) {
            offset = 56;
        } else if (cellOccupied[handTiles[seat][0]][0] == 4) {
            offset = 42;
        } else if (cellOccupied[handTiles[seat][0]][0] == 5) {
            offset = 28;
        } else if (cellOccupied[handTiles[seat][0]][0] == 6) {
            offset = 14;
        } else if (cellOccupied[handTiles[seat][0]][0] == 7) {
            offset = 0;
        } else if (cellOccupied[handTiles[seat][0]][0] == 8) {
            offset = -14;
        } else if (cellOccupied[handTiles[seat][0]][0] == 9) {
            offset = -28;
        }
        for (int k = 1; k <= cellOccupied[handTiles[seat][0]][0]; k++) {
            drawTile(graphics, cellOccupied[handTiles[seat][0]][k], GameScreen.offsetX + offset + (k * 14 << 1), GameScreen.offsetY + 96, 10);
        }
    }

    /**
     * left and right pick frames shifted by 10 on sheet 4; frames 14 and 15 are drawn after each
     * of them.
     */
    private static void drawScorePanel(Graphics graphics, int left, int right) {
        sprites[3].drawFrame(graphics, 0, GameScreen.originX - 12, GameScreen.originY);
        for (int k = 0; k < 6; k++) {
            sprites[2].drawFrame(graphics, 20, GameScreen.originX - 12 + (k * 12 << 2), GameScreen.originY + 132);
        }
        for (int k = 0; k < 8; k++) {
            sprites[2].drawFrame(graphics, 29, GameScreen.originX - 12 + (k * 12 * 3), GameScreen.originY + 279);
        }
        sprites[4].drawFrame(graphics, left + 10, GameScreen.originX, GameScreen.originY);
        sprites[4].drawFrame(graphics, 14, GameScreen.originX + 24, GameScreen.originY);
        sprites[4].drawFrame(graphics, right + 10, GameScreen.originX + 48, GameScreen.originY);
        sprites[4].drawFrame(graphics, 15, GameScreen.originX + 72, GameScreen.originY);
    }

    /**
     * Top border is cap 21, three 48 px middles of frame 22 and cap 23; the lower border is five
     * frame-24 pieces.
     */
    private static void drawFrame(Graphics graphics) {
        sprites[2].drawFrame(graphics, 21, GameScreen.offsetX, GameScreen.offsetY + 96);
        for (int k = 1; k <= 3; k++) {
            sprites[2].drawFrame(graphics, 22, GameScreen.offsetX + k * 48, GameScreen.offsetY + 96);
        }
        sprites[2].drawFrame(graphics, 23, GameScreen.offsetX + 192, GameScreen.offsetY + 96);
        for (int k = 0; k <= 4; k++) {
            sprites[2].drawFrame(graphics, 24, GameScreen.offsetX + (k * 48), GameScreen.offsetY + 168);
        }
    }

    private void drawBoard(Graphics graphics) {
        int shift = 6;
        if (callFlags[0] == 1) {
            for (int j = 0; j < 3; j++) {
                // The blink frame switches every two animation frames: animFrame % 4 of 0 or 1
                // gives frame 25, 2 or 3 gives frame 26. The tile highlights below use the same
                // rule with frames 44 and 45.
                sprites[2].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 26 : 25, GameScreen.offsetX + j * 84, GameScreen.offsetY + 198 - 4);
            }
        }
        for (int j = 0; j < handSizes[0]; j++) {
            // Adds 6 px before every third tile to separate melds; at j = 3 the tile sits at
            // offsetX + 12 + 33.
            if (j != 0 && j % 3 == 0) {
                shift += 6;
            }
            // A -1 in the previous slot draws the glyph for -1 with the current tile 5 px above
            // it. A -10 slot repeats the previous tile in both places, so -10 must never be in
            // slot 0.
            if (j != 0 && handTiles[j - 1][0] == -1) {
                drawNumber(graphics, -1, GameScreen.offsetX + shift + (j * 11), GameScreen.offsetY + 240 - 19 - 2);
                drawNumber(graphics, handTiles[j][0], GameScreen.offsetX + shift + (j * 11), GameScreen.offsetY - 5 + 240 - 19 - 2);
            } else if (handTiles[j][0] == -10) {
                drawNumber(graphics, handTiles[j - 1][0], GameScreen.offsetX + shift + (j * 11), GameScreen.offsetY + 240 - 19 - 2);
                drawNumber(graphics, handTiles[j - 1][0], GameScreen.offsetX + shift + (j * 11), GameScreen.offsetY - 5 + 240 - 19 - 2);
            } else {
                drawNumber(graphics, handTiles[j][0], GameScreen.offsetX + shift + (j * 11), GameScreen.offsetY + 240 - 19 - 2);
            }
        }
        int pendingA = 1;
        int pendingB = 1;
        // Slots from handSizes[0] to 15 hold the face-up hand; slot 16 is the freshly drawn tile,
        // drawn apart at x + 226 only while seat 0 is acting.
        for (int k = handSizes[0]; k < 16; k++) {
            drawTile(graphics, handTiles[k][0], GameScreen.offsetX + (k * 14), GameScreen.offsetY + 218, 0);
            if (tileLimit == k && currentSeat2 == 0 && claimPhase == 1) {
                sprites[6].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 45 : 44, GameScreen.offsetX + (k * 14), GameScreen.offsetY + 213);
            }
            // pendingA and pendingB let each of the two candidate tiles light up only on the first
            // matching tile in the row, even when the hand holds duplicates. Because
            // candidates[claimTarget + 1] is read, claimTarget must stay below 4.
            if (claimTarget > 0 && pendingA != 0 && candidates[claimTarget] == handTiles[k][0]) {
                sprites[6].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 45 : 44, GameScreen.offsetX + (k * 14), GameScreen.offsetY + 213);
                pendingA = 0;
            } else if (claimTarget > 0 && pendingB != 0 && candidates[claimTarget + 1] == handTiles[k][0]) {
                sprites[6].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 45 : 44, GameScreen.offsetX + (k * 14), GameScreen.offsetY + 213);
                pendingB = 0;
            }
        }
        if (currentSeat2 == 0 && claimPhase == 1 && !freezeInput) {
            drawTile(graphics, handTiles[16][0], GameScreen.offsetX + 226, GameScreen.offsetY + 218, 0);
            if (tileLimit == 16 && !freezeInput) {
                sprites[6].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 45 : 44, GameScreen.offsetX + 226, GameScreen.offsetY + 213);
            }
        }
        Graphics gfx1 = graphics;
        GameScreen2 board1 = this;
        // Seat 1's hand row; one tile longer while seat 1 is active.
        int limit;
        for (int row = limit = currentSeat2 == 1 && board1.claimPhase == 1 && !board1.callReady && !board1.canPlayThird ? 16 : 15; row >= board1.handSizes[1]; row--) {
            sprites[6].drawFrame(gfx1, 56, GameScreen.offsetX + 232 + (row * -3), GameScreen.offsetY + 173 + (row * -5));
        }
        drawSideCounters(graphics, 1);
        Graphics gfx2 = graphics;
        GameScreen2 board2 = this;
        // Seat 2's hand row; one tile longer while seat 2 is active.
        int rowEnd = currentSeat2 == 2 && board2.claimPhase == 1 && !board2.callReady && !board2.canPlayThird ? 17 : 16;
        for (int row = board2.handSizes[2]; row < rowEnd; row++) {
            sprites[6].drawFrame(gfx2, 48, GameScreen.offsetX + 173 + (row * -7), GameScreen.offsetY + 87 + (row * 0));
        }
        drawSideCounters(graphics, 2);
        drawSideCounters(graphics, 3);
        Graphics gfx3 = graphics;
        GameScreen2 board3 = this;
        // Seat 3's hand row; one tile longer while seat 3 is active.
        int rowEnd3 = currentSeat2 == 3 && board3.claimPhase == 1 && !board3.callReady && !board3.canPlayThird ? 17 : 16;
        for (int row3 = board3.handSizes[3]; row3 < rowEnd3; row3++) {
            sprites[6].drawFrame(gfx3, 52, GameScreen.offsetX + 48 + (row3 * -3), GameScreen.offsetY + 93 + (row3 * 5));
        }
        sprites[6].drawFrame(graphics, 48, GameScreen.offsetX + 6 - 1, GameScreen.offsetY + 198);
        if (Config.displayMode == 0) {
            sprites[4].drawFrame(graphics, 16, GameScreen.offsetX + 36, GameScreen.offsetY + 186);
        }
        int tens;
        int ones;
        // Clamps the stored count as well as the shown one. Only two digits are drawn, so 47 shows
        // frames 4 and 7.
        if (remaining < 0) {
            remaining = 0;
        }
        tens = remaining / 10;
        ones = remaining % 10;
        sprites[4].drawFrame(graphics, tens, GameScreen.offsetX + 12, GameScreen.offsetY + 198);
        sprites[4].drawFrame(graphics, ones, GameScreen.offsetX + 24, GameScreen.offsetY + 198);
        if (callFlags[0] == 1) {
            sprites[4].drawFrame(graphics, 18, GameScreen.offsetX + 60, GameScreen.offsetY + 204);
        }
        if (callFlags[1] == 1) {
            sprites[6].drawFrame(graphics, 62, GameScreen.offsetX + 179, GameScreen.offsetY + 101);
        }
        if (callFlags[2] == 1) {
            sprites[6].drawFrame(graphics, 60, GameScreen.offsetX + 60, GameScreen.offsetY + 99);
        }
        if (callFlags[3] == 1) {
            sprites[6].drawFrame(graphics, 61, GameScreen.offsetX + 5, GameScreen.offsetY + 180);
        }
    }

    /**
     * The high score is drawn only while it is below both bonus and 99, which also keeps it to two
     * digits.
     */
    private void drawHighScore(Graphics graphics, int score) {
        int tens;
        int ones;
        if (score < 0) {
            score = 0;
        }
        tens = score / 10;
        ones = score % 10;
        if (score < bonus && score < 99) {
            sprites[13].drawFrame(graphics, 0, GameScreen.offsetX + 12 + 192 - 6, GameScreen.offsetY + 144 - 18);
            sprites[14].drawFrame(graphics, tens, GameScreen.offsetX + 12 + 192, GameScreen.offsetY + 144 - 6);
            sprites[14].drawFrame(graphics, ones, GameScreen.offsetX + 24 + 192, GameScreen.offsetY + 144 - 6);
        }
    }

    /**
     * A seat with handSizes 5 shows (5 + 1) / 3 = 2 meld markers. kinds has five entries, so
     * handSizes above 14 would overrun it. Each meld covers three slots from offset; a -1 in the
     * group wins over -10, and anything else counts as 1.
     */
    private void drawSideCounters(Graphics graphics, int seat) {
        int melds = (handSizes[seat] + 1) / 3;
        int[] kinds = {0, 0, 0, 0, 0};
        int offset = 0;
        for (int meld = 0; meld < melds; meld++) {
            if (findIndex(seat, -1, offset, offset + 2) != -1) {
                kinds[meld] = -1;
            } else if (findIndex(seat, -10, offset, offset + 2) != -1) {
                kinds[meld] = -10;
            } else {
                kinds[meld] = 1;
            }
            offset += 3;
        }
        if (seat == 1) {
            // Seat 1 is drawn from the last meld back to the first so nearer markers overlap the
            // farther ones.
            for (int meld = melds - 1; meld >= 0; meld--) {
                if (kinds[meld] == -1) {
                    sprites[6].drawFrame(graphics, 59, GameScreen.offsetX + 225 - (meld * 8), GameScreen.offsetY + 171 - (meld * 13));
                } else if (kinds[meld] == -10) {
                    sprites[6].drawFrame(graphics, 58, GameScreen.offsetX + 225 - (meld * 8), GameScreen.offsetY + 171 - (meld * 13));
                } else if (kinds[meld] == 1) {
                    sprites[6].drawFrame(graphics, 57, GameScreen.offsetX + 225 - (meld * 8), GameScreen.offsetY + 171 - (meld * 13));
                }
            }
        }
        if (seat == 2) {
            for (int meld = 0; meld < melds; meld++) {
                if (kinds[meld] == -1) {
                    sprites[6].drawFrame(graphics, 51, GameScreen.offsetX + 159 - (meld * 21), GameScreen.offsetY + 93 - 6);
                } else if (kinds[meld] == -10) {
                    sprites[6].drawFrame(graphics, 50, GameScreen.offsetX + 159 - (meld * 21), GameScreen.offsetY + 93 - 6);
                } else if (kinds[meld] == 1) {
                    sprites[6].drawFrame(graphics, 49, GameScreen.offsetX + 159 - (meld * 21), GameScreen.offsetY + 93);
                }
            }
        }
        if (seat == 3) {
            for (int meld = 0; meld < melds; meld++) {
                if (kinds[meld] == -1) {
                    sprites[6].drawFrame(graphics, 55, GameScreen.offsetX + 36 - (meld * 8), GameScreen.offsetY + 101 + (meld * 13));
                } else if (kinds[meld] == -10) {
                    sprites[6].drawFrame(graphics, 54, GameScreen.offsetX + 36 - (meld * 8), GameScreen.offsetY + 101 + (meld * 13));
                } else if (kinds[meld] == 1) {
                    sprites[6].drawFrame(graphics, 53, GameScreen.offsetX + 36 - (meld * 8), GameScreen.offsetY + 101 + (meld * 13));
                }
            }
        }
    }

    /**
     * The three dice follow trackPoints up to stages 5, 7 and 8 in turn and then rest at fixed
     * spots showing dice1 to dice3 until stage 20. laneOffsets is read only for stages up to 9,
     * and from stage 10 the frame index stays 0.
     */
    private void drawStage(Graphics graphics, int stage) {
        short spriteIdx = 0;
        int rows = 0;
        if (stage <= 9) {
            spriteIdx = GameScreen.laneOffsets[0][stage];
        }
        if (stage <= 5) {
            sprites[8].drawFrame(graphics, spriteIdx, GameScreen.offsetX + GameScreen.trackPoints[0][stage][0], GameScreen.offsetY + GameScreen.trackPoints[0][stage][1]);
        } else if (stage <= 20) {
            sprites[8].drawFrame(graphics, dice1, GameScreen.offsetX + 66, GameScreen.offsetY + 108);
        }
        if (stage <= 7) {
            sprites[8].drawFrame(graphics, spriteIdx, GameScreen.offsetX + GameScreen.trackPoints[1][stage][0], GameScreen.offsetY + GameScreen.trackPoints[1][stage][1]);
        } else if (stage <= 20) {
            sprites[8].drawFrame(graphics, dice2, GameScreen.offsetX + 102, GameScreen.offsetY + 156);
        }
        if (stage <= 8) {
            sprites[8].drawFrame(graphics, spriteIdx, GameScreen.offsetX + GameScreen.trackPoints[2][stage][0], GameScreen.offsetY + GameScreen.trackPoints[2][stage][1]);
        } else if (stage <= 20) {
            sprites[8].drawFrame(graphics, dice3, GameScreen.offsetX + 138, GameScreen.offsetY + 114);
        }
        // Dealing shows 4 more tiles per seat every three stages, from stage 21 on, and reaches
        // the full 16 at stage 30.
        if (stage >= 21 && stage <= 23) {
            rows = 4;
        } else if (stage >= 24 && stage <= 26) {
            rows = 8;
        } else if (stage >= 27 && stage <= 29) {
            rows = 12;
        } else if (stage >= 30) {
            rows = 16;
        }
        if (stage >= 21 && stage <= 100) {
            for (int k = 0; k < rows; k++) {
                drawTile(graphics, handTiles[k][0], GameScreen.offsetX + (k * 14), GameScreen.offsetY + 218, 0);
            }
            for (int k = rows - 1; k >= 0; k--) {
                sprites[6].drawFrame(graphics, 56, GameScreen.offsetX + 232 + (k * -3), GameScreen.offsetY + 173 + (k * -5));
            }
            for (int k = 0; k < rows; k++) {
                sprites[6].drawFrame(graphics, 48, GameScreen.offsetX + 173 + (k * -7), GameScreen.offsetY + 87 + (k * 0));
            }
            for (int k = 0; k < rows; k++) {
                sprites[6].drawFrame(graphics, 52, GameScreen.offsetX + 48 + (k * -3), GameScreen.offsetY + 93 + (k * 5));
            }
        }
        // Each three-stage band from 31 reveals one counters[0] entry. The sound and the two 500
        // ms sleeps fire only on the band's first stage, so the draw call blocks about one second
        // there.
        if (stage >= 31 && stage <= 33) {
            if (counters[0][0] > 0) {
                drawCardFace(graphics, 6, 0, animTicks);
                if (stage == 31) {
                    sounds[1].play(1);
                    sleep(500L);
                    sleep(500L);
                }
            }
        } else if (stage >= 34 && stage <= 36) {
            if (counters[0][1] > 0) {
                drawCardFace(graphics, 6, 1, animTicks);
                if (stage == 34) {
                    sounds[1].play(1);
                    sleep(500L);
                    sleep(500L);
                }
            }
        } else if (stage >= 37 && stage <= 39) {
            if (counters[0][2] > 0) {
                drawCardFace(graphics, 6, 2, animTicks);
                if (stage == 37) {
                    sounds[1].play(1);
                    sleep(500L);
                    sleep(500L);
                }
            }
        } else if (stage >= 40 && stage <= 42) {
            if (counters[0][3] > 0) {
                drawCardFace(graphics, 6, 3, animTicks);
                if (stage == 40) {
                    sounds[1].play(1);
                    sleep(500L);
                    sleep(500L);
                }
            }
        }
        // Labels for seats 1 to 3 are placed by text width: seat 1 at 240 minus half the width,
        // seat 3 at half the width plus 1, seat 2 at a fixed x of 120.
        if (northRound && stage < 30) {
            for (int k = 1; k < 4; k++) {
                if (k == 2) {
                    GameEngine.getTextWidth(GameEngine.getFont(), labelNames[k]);
                    GameScreen.stageManager.drawLabel(graphics, labelNames, k, GameScreen.offsetX + 120, GameState.coords[k][1] + GameScreen.offsetY, true, 2);
                } else if (k == 1) {
                    int width = GameEngine.getTextWidth(GameEngine.getFont(), labelNames[k]);
                    GameScreen.stageManager.drawLabel(graphics, labelNames, k, GameScreen.offsetX + 240 - (width / 2), GameState.coords[k][1] + GameScreen.offsetY, true, 2);
                } else if (k == 3) {
                    int width = GameEngine.getTextWidth(GameEngine.getFont(), labelNames[k]);
                    GameScreen.stageManager.drawLabel(graphics, labelNames, k, GameScreen.offsetX + (width / 2) + 1, GameState.coords[k][1] + GameScreen.offsetY, true, 2);
                }
            }
        }
    }

    /**
     * discards[0] holds the count and tiles start at index 1, so at most 89 fit. Rows hold 9, 11,
     * 13, 15 and then the rest; each row starts 11 px further left and 19 px lower. base is the
     * count of earlier rows, so index 10 has base 9 and lands in column 0 of the second row.
     */
    private void drawDiscards(Graphics graphics) {
        int base = 0;
        for (int index = 1; index <= discards[0]; index++) {
            int px;
            int py;
            if (index <= 9) {
                px = 71;
                py = 102;
            } else if (index <= 20) {
                px = 60;
                py = 121;
                base = 9;
            } else if (index <= 33) {
                px = 49;
                py = 140;
                base = 20;
            } else if (index <= 48) {
                px = 38;
                py = 159;
                base = 33;
            } else {
                px = 27;
                py = 178;
                base = 48;
            }
            if (discards[index] < 10) {
                sprites[7].drawFrame(graphics, 0 + discards[index], GameScreen.offsetX + px + (((index - 1) - base) * 11), GameScreen.offsetY + py);
            } else if (discards[index] < 20) {
                sprites[7].drawFrame(graphics, 9 + (discards[index] - 10), GameScreen.offsetX + px + (((index - 1) - base) * 11), GameScreen.offsetY + py);
            } else if (discards[index] < 30) {
                sprites[7].drawFrame(graphics, 18 + (discards[index] - 20), GameScreen.offsetX + px + (((index - 1) - base) * 11), GameScreen.offsetY + py);
            } else if (discards[index] < 40) {
                sprites[7].drawFrame(graphics, 27 + (discards[index] - 30), GameScreen.offsetX + px + (((index - 1) - base) * 11), GameScreen.offsetY + py);
            } else if (discards[index] < 50) {
                sprites[7].drawFrame(graphics, 34 + (discards[index] - 40), GameScreen.offsetX + px + (((index - 1) - base) * 11), GameScreen.offsetY + py);
            }
        }
    }

    /**
     * Draws the tile's back first so the face frame overlays it. Flag 10 puts the back 20 px below
     * y; any other flag pins it to offsetY + 213 whatever y is. Codes map to frames by tens band,
     * so 23 draws frame 18 + 3 = 21 and codes of 50 or more draw only the back.
     */
    private static void drawTile(Graphics graphics, int tile, int x, int y, int flag) {
        if (flag != 10) {
            sprites[6].drawFrame(graphics, 47, x, GameScreen.offsetY + 213);
        } else {
            sprites[6].drawFrame(graphics, 46, x, y + 20);
        }
        if (tile == -1) {
            sprites[6].drawFrame(graphics, 42, x, y);
            return;
        }
        if (tile < 10) {
            sprites[6].drawFrame(graphics, tile + 0, x, y);
            return;
        }
        if (tile < 20) {
            sprites[6].drawFrame(graphics, 9 + (tile - 10), x, y);
            return;
        }
        if (tile < 30) {
            sprites[6].drawFrame(graphics, 18 + (tile - 20), x, y);
            return;
        }
        if (tile < 40) {
            sprites[6].drawFrame(graphics, 27 + (tile - 30), x, y);
            return;
        }
        if (tile < 50) {
            sprites[6].drawFrame(graphics, 34 + (tile - 40), x, y);
        }
    }

    /**
     * Same code-to-frame mapping as drawTile but from sheet 7 and with no back. -1, -10 and -11
     * all share frame 42, so marker values in the hand draw as one glyph.
     */
    private static void drawNumber(Graphics graphics, int value, int x, int y) {
        if (value == -1 || value == -11 || value == -10) {
            sprites[7].drawFrame(graphics, 42, x, y);
            return;
        }
        if (value < 10) {
            sprites[7].drawFrame(graphics, value + 0, x, y);
            return;
        }
        if (value < 20) {
            sprites[7].drawFrame(graphics, 9 + (value - 10), x, y);
            return;
        }
        if (value < 30) {
            sprites[7].drawFrame(graphics, 18 + (value - 20), x, y);
            return;
        }
        if (value < 40) {
            sprites[7].drawFrame(graphics, 27 + (value - 30), x, y);
            return;
        }
        if (value < 50) {
            sprites[7].drawFrame(graphics, 34 + (value - 40), x, y);
        }
    }

}
