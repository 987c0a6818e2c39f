/*
 * Runs the game's non-board screens: an animated intro (type 0), the top menu (1), submenus (2, 3,
 * 7, 12), scrolling text pages (4, 9, 10, 11), a high-score table (5) and a result screen (13).
 * The constructor releases and loads shared images held in static fields of ChessScreen2 for its
 * type, and fills menuItems with action codes. nextScreen polls keys every 100 ms and turns them
 * into cursorIndex, scrollOffset and phase, then acts on the chosen code. render draws from that
 * same state. runTest is cleared around image swaps so render draws nothing while shared images
 * are being replaced.
 */
package BeltaBex;

import BeltaBex.config.AppConfig;
import BeltaBex.ui.GameEngine;
import BeltaBex.ui.SoundPlayer;
import BeltaBex.ut.SaveStore;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro, menu, option, help and high-score screens.
 */
public final class ChessScreen extends GameEngine {
    /** Row of the high-score entry being edited. */
    public static int cursorRow;
    /**
     * Selects the layout in render and the key handling in nextScreen; it is fixed for the life of
     * the instance.
     */
    private byte screenType;
    /** 0 while running, 1 when a choice was confirmed, 2 when going back. */
    private int phase;
    /**
     * Index into menuItems on menu screens; on the high-score screen it is instead the letter
     * column being edited, kept in 0..2.
     */
    private int cursorIndex;
    /**
     * Index of the first displayLines entry shown on a text page; key handling keeps it between 0
     * and displayLines.length - pageSize.
     */
    private int scrollOffset;
    /** Counts loop passes; drives the intro animation and blinking. */
    private int frameTick;
    /**
     * The three intro images: slot 2 rises from the bottom, slot 0 slides in from the left and
     * slot 1 from the right.
     */
    private Image[] movesOut;
    /**
     * Cycles 0, 1, 2, 3, 0 through menu code 15, and picks frame 19 + variantIndex on the type 3
     * screen.
     */
    static int variantIndex;
    /**
     * Lines per text page. Each menu action that opens a text page sets it, and render overwrites
     * it with 168 / GameMain.headerHeight on every frame.
     */
    private static int pageSize;
    /**
     * Action codes for each menu row; nextScreen switches on menuItems[cursorIndex], and render
     * draws each code as a sprite frame.
     */
    private byte[] menuItems;
    /**
     * Wrapped lines for the current text page, shared by every instance because it is static.
     */
    private static String[] displayLines;
    /**
     * Five digit slots per high-score row, with -1 for blanked leading zeros; filled by showCanvas
     * before the type 5 screen opens.
     */
    private static int[][] columnIndexes = new int[5][5];
    /**
     * Stays false until nextScreen starts, so render draws nothing for a screen that has only been
     * constructed.
     */
    private boolean active;
    /**
     * render skips all drawing while this is false; the constructor and nextScreen clear it while
     * swapping images and set it again afterwards.
     */
    private boolean runTest;
    /**
     * Set only by menu code 9, after the game images have been released.
     */
    static boolean exitFlag;
    /**
     * Set by menu codes 16 and 17 before they return, and read and cleared by the code 0 branch
     * once the type 12 screen comes back.
     */
    private static boolean startFlag;

    /**
     * Prepares images and menu codes for the given type. The type switch handles loading, and the
     * if chain at the end picks the two setText strings. Types 4, 9, 10 and 11 also reload sprite
     * 1 there.
     */
    public ChessScreen(byte type) {
        cursorIndex = 0;
        scrollOffset = 0;
        frameTick = 0;
        this.movesOut = new Image[3];
        active = false;
        runTest = true;
        screenType = type;
        switch (screenType) {
            case 0: {
                // Intro pieces: two come from the odd indexes 1, 3, 5 and one from the even
                // indexes 0, 2, 4, each shuffled so the choice varies per run.
                int[] picks = {1, 3, 5};
                int[] others = {0, 2, 4};
                shuffle(picks);
                shuffle(others);
                // Loads only these three images into the second set (row 1 of pieceImages).
                loadImages(false, false, new int[]{others[0], picks[0], picks[1]});
                // Maps the loaded second-set images to the three animation slots in the same order
                // as the load list.
                this.movesOut[2] = ChessScreen2.pieceImages[1][others[0]];
                this.movesOut[0] = ChessScreen2.pieceImages[1][picks[0]];
                this.movesOut[1] = ChessScreen2.pieceImages[1][picks[1]];
                break;
            }
            // Drops the intro-only sprites 9, 13 and 14 and clears the second-set image fields;
            // with clear true, pieceImages is not rebuilt.
            case 1:
                ChessScreen2.sprites[9] = null;
                ChessScreen2.sprites[13] = null;
                ChessScreen2.sprites[14] = null;
                loadImages(true, false, new int[]{
                    0, 1, 2, 3, 4, 5});
                ChessScreen2.topBarImage = SaveStore.loadImage("tlbar");
                ChessScreen2.loadImage(0, GameMain.screen);
                ChessScreen2.loadImage(12, GameMain.screen);
                // Type 1 uses an empty first string here and at the end of the constructor;
                // nextScreen also ignores keyCode -6 on type 1.
                setText("", GameMain.strings[3]);
                menuItems = new byte[]{0, 1, 2, 5, 3, 6, 4};
                break;
            case 2:
                // runTest is off while sprite 0 is released and sprite 1 loaded, so render does
                // not draw with a half-swapped set.
                this.runTest = false;
                ChessScreen2.sprites[0] = null;
                ChessScreen2.loadImage(1, GameMain.screen);
                this.runTest = true;
                menuItems = new byte[]{10, 11, 12};
                break;
            case 3:
                this.runTest = false;
                ChessScreen2.sprites[0] = null;
                ChessScreen2.loadImage(1, GameMain.screen);
                this.runTest = true;
                // Without code 15 the type 3 screen has two rows, so its third row (variantIndex)
                // is neither drawn nor selectable.
                if (ChessScreen2.networkMode || ChessScreen2.loading) {
                    menuItems = new byte[]{13, 14};
                } else {
                    menuItems = new byte[]{13, 14, 15};
                }
                break;
            case 5:
                this.runTest = false;
                ChessScreen2.sprites[0] = null;
                ChessScreen2.loadImage(10, GameMain.screen);
                ChessScreen2.loadImage(6, GameMain.screen);
                this.runTest = true;
                break;
            case 7:
                this.runTest = false;
                // Type 7 releases the two first-set pick images and the board backgrounds; the
                // back path in nextScreen and menu code 8 load them again.
                ChessScreen2.pieceImages[0][ChessScreen2.firstPick] = null;
                ChessScreen2.pieceImages[0][ChessScreen2.secondPick] = null;
                ChessScreen2.backgroundImage = null;
                ChessScreen2.panelImage = null;
                ChessScreen2.gridImage = null;
                ChessScreen2.sprites[2] = null;
                ChessScreen2.topBarImage = SaveStore.loadImage("tlbar");
                ChessScreen2.loadImage(0, GameMain.screen);
                ChessScreen2.loadImage(12, GameMain.screen);
                this.runTest = true;
                menuItems = new byte[]{8, 2, 1, 9};
                GameMain.sounds[0].play(0);
                break;
            case 12:
                this.runTest = false;
                ChessScreen2.sprites[0] = null;
                ChessScreen2.loadImage(1, GameMain.screen);
                this.runTest = true;
                menuItems = new byte[]{16, 17};
                break;
            default:
                break;
        }
        // Text-page types get strings[0] and an empty second string. Every other type except 1,
        // including 0, 5 and 13, gets strings[0] and strings[3].
        if (type == 4 || type == 9 || type == 10 || type == 11) {
            this.runTest = false;
            ChessScreen2.sprites[0] = null;
            ChessScreen2.loadImage(1, GameMain.screen);
            this.runTest = true;
            setText(GameMain.strings[0], "");
        } else if (type == 1) {
            setText("", "");
        } else {
            setText(GameMain.strings[0], GameMain.strings[3]);
        }
    }

    /**
     * Draws nothing until nextScreen has set active, and nothing while runTest is off. Type 0
     * draws the intro frame from frameTick. All other types share a frame, body, optional overlay
     * and top bar, with the body chosen by screenType.
     */
    protected final void render(Graphics g) {
        if (!active) {
            return;
        }
        if (runTest) {
            switch (this.screenType) {
                case 0: {
                    GameEngine.setColorRgb(g, 141, 122, 107);
                    // Intro background fills a 240 by 240 area from the screen offset; the sprite
                    // 9 and 13 borders are laid over it.
                    g.fillRect(GameMain.offsetX, GameMain.offsetY, 240, 240);
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 2; j++) {
                            // Four corner frames 0..3 in a 2 by 2 grid, columns 132 px apart and
                            // rows at y 180 and 216.
                            ChessScreen2.sprites[9].drawFrame(g, (i << 1) + j, GameMain.offsetX - 12 + (j * 132), GameMain.offsetY + 180 + (i * 36));
                        }
                    }
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 6; j++) {
                            // Left and right side strips: frame 4 or 6 repeated six times at 42 px
                            // steps, then end frame 5 or 7 at y 228.
                            ChessScreen2.sprites[13].drawFrame(g, 4 + (i << 1), GameMain.offsetX - 12 + (i * 240), GameMain.offsetY - 24 + (j * 42));
                        }
                        ChessScreen2.sprites[13].drawFrame(g, 5 + (i << 1), GameMain.offsetX - 12 + (i * 240), GameMain.offsetY + 228);
                    }
                    for (int i = 0; i < 2; i++) {
                        ChessScreen2.sprites[13].drawFrame(g, i, GameMain.offsetX - 12 + (i * 204), GameMain.offsetY + 6);
                    }
                    for (int i = 0; i < 9; i++) {
                        ChessScreen2.sprites[13].drawFrame(g, 2, GameMain.offsetX - 18 + (i * 30), GameMain.offsetY - 12);
                    }
                    GameEngine.clipScreen(g);
                    // Slot 0 slides from the left for frameTick 10..12 at 40 px per tick (x offset
                    // -56 at 10, +24 at 12), then rests at +12.
                    if (9 < this.frameTick) {
                        GameEngine.drawImage(g, this.movesOut[0], GameMain.offsetX - 96 + (this.frameTick > 12 ? 108 : (this.frameTick - 9) * 40), GameMain.offsetY + 78);
                    }
                    if (9 < this.frameTick) {
                        // Slot 1 slides from the right at 32 px per tick: x offset 208 at tick 10,
                        // 144 at tick 12, then it rests at 156.
                        GameEngine.drawImage(g, this.movesOut[1], GameMain.offsetX + (this.frameTick > 12 ? 156 : 240 - ((this.frameTick - 9) << 5)), GameMain.offsetY + 78);
                    }
                    if (4 < this.frameTick) {
                        // Slot 2 rises first, from tick 5: y offset 208 at tick 5, 112 at tick 8,
                        // then it rests at 120.
                        GameEngine.drawImage(g, this.movesOut[2], GameMain.offsetX + 78, GameMain.offsetY + (this.frameTick > 8 ? 120 : 240 - ((this.frameTick - 4) << 5)));
                    }
                    // Frame 1 blinks in five-tick halves once frameTick passes 14: shown for
                    // 15..19, hidden for 20..24, and so on. Keys on the intro are accepted from
                    // the same tick.
                    if (14 < this.frameTick && (this.frameTick / 5) % 2 == 1) {
                        ChessScreen2.sprites[14].drawFrame(g, 1, GameMain.offsetX + 36, GameMain.offsetY + 216);
                    }
                    if (this.frameTick > 0) {
                        // The title frame drops 30 px per tick from offset -108: -78 at tick 1,
                        // +12 at tick 4, then it sits at offsetY.
                        ChessScreen2.sprites[14].drawFrame(g, 0, GameMain.offsetX + 30, this.frameTick > 4 ? GameMain.offsetY : GameMain.offsetY - 108 + (this.frameTick * 30));
                    }
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    // Shared frame for all non-intro screens: background box, a row of seven frame
                    // 27 tiles at y 144, and two side columns of frame 0.
                    GameEngine.setColorRgb(g, 141, 122, 107);
                    g.fillRect(GameMain.offsetX - 12 + 48, GameMain.offsetY, 168, 144);
                    for (int i = 0; i < 7; i++) {
                        ChessScreen2.sprites[12].drawFrame(g, 27, GameMain.offsetX + 36 + (i * 24), GameMain.offsetY + 240 - 96);
                    }
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 4; j++) {
                            ChessScreen2.sprites[12].drawFrame(g, 0, GameMain.offsetX - 12 + (i * 216), GameMain.offsetY - 12 + (j * 66));
                        }
                    }
                    if (this.screenType == 13) {
                        ChessScreen2.sprites[3].drawFrame(g, 4, GameMain.offsetX + 42, GameMain.offsetY + 42);
                        // The combo count is shown only when timeLimit is positive. It is split
                        // into tens and ones, and a zero tens digit becomes -1 so it is skipped.
                        // For example, 7 becomes {-1, 7}, and only the 7 is drawn, at x 108.
                        if (ChessScreen2.timeLimit > 0) {
                            int drawn = 0;
                            int[] comboDigits = new int[2];
                            comboDigits[0] = ChessScreen2.comboCount / 10;
                            comboDigits[1] = ChessScreen2.comboCount - (comboDigits[0] * 10);
                            if (comboDigits[0] == 0) {
                                comboDigits[0] = -1;
                            }
                            GameEngine.clipScreen(g);
                            GameEngine.drawImage(g, ChessScreen2.scrollbarImage, GameMain.offsetX + 36, GameMain.offsetY + 66 + 3);
                            ChessScreen2.sprites[10].drawFrame(g, 42, GameMain.offsetX + 96, GameMain.offsetY + 72 + 3);
                            for (int i = 0; i < 2; i++) {
                                if (comboDigits[i] != -1) {
                                    ChessScreen2.sprites[10].drawFrame(g, 5 + comboDigits[i], GameMain.offsetX + 108 + (drawn * 12), GameMain.offsetY + 72);
                                    drawn++;
                                }
                            }
                        }
                        // Cell positions are in 6 px units: {9, 16} places the first count at x
                        // 54, y 96. The two columns are 14 units (84 px) apart.
                        int[][] countCells = {
                            {9, 16},
                            {23, 16},
                            {9, 21},
                            {23, 21},
                            {9, 26},
                            {23, 26},
                            {9, 31}};
                        for (int i = 0; i < 7; i++) {
                            // Each of the seven rows draws an icon frame (37, or 41 when
                            // playerColors[0] is "b"), the piece frame (base 0 or 7, plus the
                            // row), frame 42, and pieceCounts[i] as a single digit frame 5 +
                            // count.
                            ChessScreen2.sprites[2].drawFrame(g, 37 + (ChessScreen2.playerColors[0] == "b" ? 4 : 0), GameMain.offsetX + (countCells[i][0] * 6), GameMain.offsetY + (countCells[i][1] * 6));
                            ChessScreen2.sprites[2].drawFrame(g, (ChessScreen2.playerColors[0] == "b" ? 0 : 7) + i, GameMain.offsetX + (countCells[i][0] * 6) + 6, GameMain.offsetY + (countCells[i][1] * 6));
                            ChessScreen2.sprites[10].drawFrame(g, 42, GameMain.offsetX + (countCells[i][0] * 6) + 30, GameMain.offsetY + (countCells[i][1] * 6) + 6);
                            ChessScreen2.sprites[10].drawFrame(g, 5 + ChessScreen2.pieceCounts[i], GameMain.offsetX + (countCells[i][0] * 6) + 42, GameMain.offsetY + (countCells[i][1] * 6) + 3);
                        }
                        // Net score is target plus sum minus bonus, drawn as 0 when negative. For
                        // example, 100 + 40 - 30 gives 110.
                        int netScore = ChessScreen2.scoreTarget + ChessScreen2.sumScore - ChessScreen2.bonusScore;
                        int[][] digits = new int[4][5];
                        int[] values = {
                            ChessScreen2.scoreTarget,
                            ChessScreen2.bonusScore,
                            ChessScreen2.sumScore,
                            netScore < 0 ? 0 : netScore};
                        int[][] scoreCells = {
                            {24, 8},
                            {24, 12},
                            {23, 31},
                            {15, 36}};
                        // Rows 0..2 get a label frame (43 for the bonus row, 44 otherwise) 12 px
                        // left of their first visible digit. Row 3 starts out true, so it never
                        // gets one.
                        boolean[] labelDrawn = {false, false, false, true};
                        for (int i = 0; i < 4; i++) {
                            // The bonus row is skipped when timeLimit is 0. For example, 350
                            // splits to {-1, -1, 3, 5, 0}, so digits sit at columns 2..4 and the
                            // label lands one column before the 3.
                            if (ChessScreen2.timeLimit != 0 || i != 1) {
                                splitDigits(values[i], digits[i]);
                                for (int j = 0; j < 5; j++) {
                                    if (digits[i][j] == -1) {
                                        continue;
                                    }
                                    ChessScreen2.sprites[10].drawFrame(g, 5 + digits[i][j], GameMain.offsetX + scoreCells[i][0] * 6 + (j * 12), GameMain.offsetY + scoreCells[i][1] * 6 + (i == 2 ? 3 : 0));
                                    if (!labelDrawn[i]) {
                                        ChessScreen2.sprites[10].drawFrame(g, i == 1 ? 43 : 44, GameMain.offsetX + scoreCells[i][0] * 6 + (j * 12) - 12, GameMain.offsetY + scoreCells[i][1] * 6 + 6 + (i == 2 ? 0 : -3));
                                        labelDrawn[i] = true;
                                    }
                                }
                            }
                        }
                    } else if (this.screenType == 9 || this.screenType == 10 || this.screenType == 11 || this.screenType == 4) {
                        // Scroll track of 16 frames, 12 px apart from y 30, with end caps 31 at
                        // the top and 32 at y 210.
                        for (int i = 0; i < 16; i++) {
                            ChessScreen2.sprites[12].drawFrame(g, i == 0 ? 1 : (i == 15 ? 3 : 2), GameMain.offsetX + 204, GameMain.offsetY + 30 + (i * 12));
                        }
                        ChessScreen2.sprites[12].drawFrame(g, 31, GameMain.offsetX + 204, GameMain.offsetY + 30);
                        ChessScreen2.sprites[12].drawFrame(g, 32, GameMain.offsetX + 204, GameMain.offsetY + 210);
                        // A thumb appears only when the text is longer than a page. Its length is
                        // 168 * pageSize / lines, drawn in 6 px pieces rounded up. With 10 of 30
                        // lines, the thumb is 56 px in 10 pieces, and it starts at 42 +
                        // scrollOffset * 112 / 21.
                        if (displayLines.length > pageSize) {
                            int thumb = (168 * pageSize) / displayLines.length;
                            int thumbParts = (168 * pageSize) / (displayLines.length * 6) + ((((168 * pageSize) / displayLines.length) % 6) == 0 ? 0 : 1);
                            for (int i = 0; i < thumbParts; i++) {
                                ChessScreen2.sprites[12].drawFrame(g, i == 0 ? 1 : (i == thumbParts - 1 ? 3 : 2), GameMain.offsetX + 204, GameMain.offsetY + 42 + (this.scrollOffset * (168 - thumb) / (displayLines.length - pageSize + 1)) + (i * 6));
                            }
                        }
                        for (int i = 0; i < 10; i++) {
                            ChessScreen2.sprites[12].drawFrame(g, i == 0 ? 21 : (i == 9 ? 23 : 22), GameMain.offsetX + (i * 24), GameMain.offsetY + 222);
                        }
                        ChessScreen2.sprites[12].drawFrame(g, 30, GameMain.offsetX + 162, GameMain.offsetY + 222);
                        ChessScreen2.drawTiled(g, 12, 7, GameMain.offsetX + 36, GameMain.offsetY + 30, 12, 14, 16);
                        GameEngine.setColor(g, 0);
                        GameEngine.clipScreen(g);
                        // pageSize is reset here from the font height on every frame, replacing
                        // the value set when the page was opened, so key scrolling uses the last
                        // rendered page size.
                        int linesPerPage = 168 / GameMain.headerHeight;
                        int[][] offsets = {
                            {18, 3},
                            {18, -6}};
                        int textTop = 48;
                        int visible = linesPerPage;
                        Graphics target = g;
                        ChessScreen screen = this;
                        pageSize = visible;
                        for (int i = 0; i < ChessScreen.pageSize; i++) {
                            // Lines past the end are skipped, so a short last page or a text
                            // shorter than a page leaves blank rows. Each line is centred by its
                            // own width at row step headerHeight, starting at y 48.
                            if (screen.scrollOffset + i < ChessScreen.displayLines.length) {
                                GameEngine.drawString(target, ChessScreen.displayLines[screen.scrollOffset + i], (GameEngine.getScreenWidth() - GameEngine.stringWidth(GameEngine.getDefaultFont(), ChessScreen.displayLines[screen.scrollOffset + i])) / 2, GameMain.offsetY + textTop + i * GameMain.headerHeight);
                            }
                        }
                    } else if (this.screenType == 5) {
                        for (int i = 0; i < 2; i++) {
                            ChessScreen2.sprites[10].drawFrame(g, i + 3, GameMain.offsetX + (i * 216), GameMain.offsetY + 72);
                        }
                        for (int i = 0; i < 3; i++) {
                            ChessScreen2.sprites[10].drawFrame(g, i, GameMain.offsetX + 36 + (i * 48), GameMain.offsetY + 30);
                        }
                        for (int i = 0; i < 5; i++) {
                            // Each of the five rows shows a rank frame at x 54, three letter
                            // frames 15 + records value at x 90, and up to five score digits from
                            // columnIndexes at x 138.
                            ChessScreen2.sprites[10].drawFrame(g, i + 6, GameMain.offsetX + 54, GameMain.offsetY + 54 + (i * 18));
                            for (int j = 0; j < 3; j++) {
                                // the letter being edited blinks
                                if (!ChessScreen2.scoreSaved || i != cursorRow || j != this.cursorIndex || this.frameTick % 6 / 3 != 0) {
                                    ChessScreen2.sprites[10].drawFrame(g, 15 + GameMain.records[i][j], GameMain.offsetX + 90 + (j * 12), GameMain.offsetY + 54 + (i * 18));
                                }
                            }
                            for (int j = 0; j < 5; j++) {
                                if (columnIndexes[i][j] != -1) {
                                    ChessScreen2.sprites[10].drawFrame(g, 5 + columnIndexes[i][j], GameMain.offsetX + 138 + (j * 12), GameMain.offsetY + 54 + (i * 18));
                                }
                            }
                        }
                        for (int i = 0; i < 10; i++) {
                            ChessScreen2.sprites[12].drawFrame(g, i == 0 ? 21 : (i == 9 ? 23 : 22), GameMain.offsetX + (i * 24), GameMain.offsetY + 222);
                        }
                        // Frame 30 in the bottom bar is left out while a name is being edited.
                        if (!ChessScreen2.scoreSaved) {
                            ChessScreen2.sprites[12].drawFrame(g, 30, GameMain.offsetX + 162, GameMain.offsetY + 222);
                        }
                    } else {
                        // Menu screens get a bottom bar of frames 18..20 with frames 28 and 29 on
                        // it. The tiled box grows by two tiles per menu item.
                        for (int i = 0; i < 10; i++) {
                            ChessScreen2.sprites[12].drawFrame(g, i == 0 ? 18 : (i == 9 ? 20 : 19), GameMain.offsetX + (i * 24), GameMain.offsetY + 216);
                        }
                        ChessScreen2.sprites[12].drawFrame(g, 28, GameMain.offsetX + 18, GameMain.offsetY + 216);
                        ChessScreen2.sprites[12].drawFrame(g, 29, GameMain.offsetX + 90, GameMain.offsetY + 216);
                        // Submenus box their rows from y 48, matching the lowered row start of 60
                        // used below; the other branch starts the box at offsetY + 24.
                        if (this.screenType == 3 || this.screenType == 2 || this.screenType == 7
                                || this.screenType == 12) {
                            ChessScreen2.sprites[12].drawFrame(g, 30, GameMain.offsetX + 162, GameMain.offsetY + 216);
                            ChessScreen2.drawTiled(g, 12, 7, GameMain.offsetX + 60, GameMain.offsetY + 48, 12, 10, 2 + (2 * menuItems.length));
                        } else {
                            ChessScreen2.drawTiled(g, 12, 7, GameMain.offsetX + 54, GameMain.offsetY + (this.screenType == 2 ? 8 : 4) * 6, 12, 11, 2 + (2 * menuItems.length));
                        }
                    }
                    if (ChessScreen2.gameOver) {
                        // Result overlay, drawn when gameOver is set. Its frame 11 marker moves 48
                        // px right when soundOn is false, and the direction keys in nextScreen
                        // toggle soundOn while this overlay is up.
                        ChessScreen2.drawTiled(g, 6, 0, GameMain.offsetX + 48, GameMain.offsetY + 84, 12, 12, 4);
                        for (int i = 0; i < 2; i++) {
                            ChessScreen2.sprites[6].drawFrame(g, i + 9, GameMain.offsetX + 84 + (i * 48), GameMain.offsetY + 108);
                        }
                        ChessScreen2.sprites[6].drawFrame(g, 12, GameMain.offsetX + 72, GameMain.offsetY + 84);
                        ChessScreen2.sprites[6].drawFrame(g, 11, GameMain.offsetX + 102 + ((ChessScreen2.soundOn ? 0 : 1) * 48), GameMain.offsetY + 120);
                    }
                    // Title frame per screenType, indexed 0..13. Types 1 and 7 take it from sprite
                    // 0, the rest from sprite 1, and type 5 uses sprite 10 frame 41 instead.
                    int[] titles = {
                        0, 7, 9, 8, 13, 0, 0, 10, 0, 10, 11, 12, 14, 23};
                    if (this.screenType == 1 || this.screenType == 7 || this.screenType == 3
                            || this.screenType == 2 || this.screenType == 12) {
                        Graphics target = g;
                        ChessScreen screen = this;
                        // Submenu rows start at y 60 and top-menu rows at y 36, each row 24 px
                        // lower than the last.
                        int lowered = (this.screenType == 3 || screen.screenType == 2 || screen.screenType == 7 || screen.screenType == 12) ? 1 : 0;
                        for (int i = 0; i < screen.menuItems.length; i++) {
                            if (i == screen.cursorIndex) {
                                for (int j = 0; j < 2; j++) {
                                    int markerColumn;
                                    if (screen.screenType == 2) {
                                        markerColumn = 12;
                                    } else {
                                        markerColumn = 9;
                                    }
                                    int markerSpan;
                                    if (screen.screenType == 2) {
                                        markerSpan = 12;
                                    } else {
                                        markerSpan = 18;
                                    }
                                    // The selected row gets frames 16 and 17 either side. On type
                                    // 2 they sit at x 72 and 144; on the other types at x 54 and
                                    // 162.
                                    ChessScreen2.sprites[12].drawFrame(target, 16 + j, GameMain.offsetX + (markerColumn * 6) + (j * (markerSpan * 6)), GameMain.offsetY + (((lowered != 0) ? 10 : 6) * 6) + (i * 24));
                                }
                            }
                            // Submenus take labels from sprite 1 at frame code - 10, so code 10 is
                            // frame 0. Types 1 and 7 use sprite 0 with the code as the frame.
                            // Labels start at x 96 on type 2, 84 on type 3 and 72 otherwise.
                            ChessScreen2.sprites[(screen.screenType == 3 || screen.screenType == 2 || screen.screenType == 12) ? 1 : 0].drawFrame(target, (screen.screenType == 3 || screen.screenType == 2 || screen.screenType == 12) ? (screen.menuItems[i] - 10) : screen.menuItems[i], GameMain.offsetX + (((screen.screenType == 2) ? 16 : ((screen.screenType == 3) ? 14 : 12)) * 6),
                                    GameMain.offsetY + (((lowered != 0) ? 10 : 6) * 6) + (i * 24));
                            if (screen.screenType == 3) {
                                int index;
                                if (i == 0) {
                                    // Each type 3 row shows its current setting beside the label:
                                    // hintsEnabled picks frame 15 or 16, confirmEnabled 18 or 17,
                                    // and the third row frame 19 + variantIndex.
                                    index = (GameMain.hintsEnabled ? 15 : 16);
                                } else if (i == 1) {
                                    index = (GameMain.confirmEnabled ? 18 : 17);
                                } else {
                                    index = 19 + ChessScreen.variantIndex;
                                }
                                ChessScreen2.sprites[1].drawFrame(target, index, GameMain.offsetX + 132, GameMain.offsetY + 60 + (i * 24));
                            }
                        }
                    }
                    GameEngine.clipScreen(g);
                    // The top bar and title are drawn last, after the clip reset, so they cover
                    // anything that scrolled under the top edge.
                    GameEngine.drawImage(g, ChessScreen2.topBarImage, GameMain.offsetX, GameMain.offsetY);
                    if (this.screenType == 5) {
                        ChessScreen2.sprites[10].drawFrame(g, 41, GameMain.offsetX + 90, GameMain.offsetY);
                    } else {
                        ChessScreen2.sprites[(this.screenType == 1 || this.screenType == 7) ? 0 : 1].drawFrame(g, titles[this.screenType], GameMain.offsetX + (((this.screenType == 9 || this.screenType == 10 || this.screenType == 11 || this.screenType == 4) ? 13 : 12) * 6), GameMain.offsetY);
                    }
                    break;
                }
                default:
                    break;
            }
            ChessScreen2.drawFrame(g);
        }
    }

    /**
     * Runs the screen until it exits and returns what should follow: a new ChessScreen or
     * ChessScreen2, or null to go back. Each outer pass resets phase and polls keys every 100 ms
     * until phase is 1, returning early when it becomes 2. Sub-screens opened from a menu run
     * through GameEngine.setScreen; afterwards their images are swapped back and polling resumes
     * here.
     */
    protected final GameEngine nextScreen() {
        if (this.screenType == 0) {
            GameMain.sounds[0].play(0);
        }
        this.active = true;
        // Key state is cleared on entry so a press left over from the previous screen is not taken
        // as input.
        clearKeyState();
        while (true) {
            this.phase = 0;
            while (this.phase != 1) {
                if (this.phase == 2) {
                    // Backing out of type 7 reloads the board images its constructor released, the
                    // same set menu code 8 loads, before returning null.
                    if (this.screenType == 7) {
                        this.runTest = false;
                        ChessScreen2.topBarImage = null;
                        ChessScreen2.sprites[0] = null;
                        ChessScreen2.sprites[12] = null;
                        loadImages(false, true, new int[]{ChessScreen2.firstPick, ChessScreen2.secondPick});
                        ChessScreen2.backgroundImage = SaveStore.loadImage("bg");
                        ChessScreen2.panelImage = SaveStore.loadImage("bg1");
                        ChessScreen2.gridImage = SaveStore.loadImage("grid");
                        ChessScreen2.scrollbarImage = SaveStore.loadImage("sbt");
                        ChessScreen2.loadImage(4, GameMain.screen);
                        ChessScreen2.loadImage(12, GameMain.screen);
                        ChessScreen2.loadImage(2, GameMain.screen);
                        this.runTest = true;
                    }
                    return null;
                }
                if (this.keyAction != 0 || this.keyCode != 0) {
                    if (screenType == 0) {
                        // On the intro, a key counts only after frameTick passes 14, about the
                        // point the last piece has settled; earlier presses are discarded.
                        if (14 < frameTick) {
                            phase = 1;
                        }
                        clearKeyState();
                    } else if (screenType == 13 && !ChessScreen2.gameOver) {
                        phase = 1;
                        clearKeyState();
                    } else {
                        if (keyCode == -7) {
                            // keyCode -7 confirms only on types 1, 3, 12 and 13 (with its
                            // overlay). The listed types ignore it and rely on keyAction 8
                            // instead.
                            if (screenType != 4 && screenType != 2 && screenType != 9 && screenType != 10 && screenType != 11 && screenType != 7 && screenType != 5) {
                                phase = 1;
                            }
                        } else if (keyCode == -6) {
                            // keyCode -6 goes back everywhere except types 1 and 13, and resets
                            // scrollOffset so the next text page opens at its top.
                            if (screenType != 1 && screenType != 13) {
                                phase = 2;
                                scrollOffset = 0;
                            }
                        } else {
                            switch (keyAction) {
                                case 1: {
                                    if (screenType == 5) {
                                        if (ChessScreen2.scoreSaved) {
                                            // Letter step down wraps through 26 values: 0 becomes
                                            // (-1 + 26) % 26 = 25.
                                            GameMain.records[cursorRow][cursorIndex] = (--GameMain.records[cursorRow][cursorIndex] + 26) % 26;
                                        } else if (ChessScreen2.gameOver) {
                                            ChessScreen2.soundOn = !ChessScreen2.soundOn;
                                        }
                                    } else if (screenType == 13 && ChessScreen2.gameOver) {
                                        ChessScreen2.soundOn = !ChessScreen2.soundOn;
                                    } else if (screenType != 4 && screenType != 9 && screenType != 10 && screenType != 11) {
                                        // Up wraps: with three items, cursorIndex 0 becomes 2.
                                        cursorIndex = (byte) (((cursorIndex - 1) >= 0) ? (cursorIndex - 1) : (menuItems.length - 1));
                                    } else {
                                        scrollOffset = ((scrollOffset > 0) ? (scrollOffset - 1) : 0);
                                    }
                                    break;
                                }
                                case 2: {
                                    if (screenType == 5) {
                                        if (ChessScreen2.scoreSaved) {
                                            // While editing, left and right move between the three
                                            // letter columns and stop at 0 and 2.
                                            cursorIndex -= ((cursorIndex == 0) ? 0 : 1);
                                        } else if (ChessScreen2.gameOver) {
                                            ChessScreen2.soundOn = !ChessScreen2.soundOn;
                                        }
                                    } else if (screenType == 13 && ChessScreen2.gameOver) {
                                        ChessScreen2.soundOn = !ChessScreen2.soundOn;
                                    } else if (screenType != 4 && screenType != 9 && screenType != 10 && screenType != 11) {
                                        cursorIndex = (byte) (((cursorIndex - 1) >= 0) ? (cursorIndex - 1) : (menuItems.length - 1));
                                    } else {
                                        // keyAction 2 pages up by pageSize and stops at 0.
                                        scrollOffset = ((scrollOffset > pageSize) ? (scrollOffset - pageSize) : 0);
                                    }
                                    break;
                                }
                                case 5: {
                                    if (screenType == 5) {
                                        if (ChessScreen2.scoreSaved) {
                                            cursorIndex += ((cursorIndex == 2) ? 0 : 1);
                                        } else if (ChessScreen2.gameOver) {
                                            ChessScreen2.soundOn = !ChessScreen2.soundOn;
                                        }
                                    } else if (screenType == 13 && ChessScreen2.gameOver) {
                                        ChessScreen2.soundOn = !ChessScreen2.soundOn;
                                    } else if (screenType != 4 && screenType != 9 && screenType != 10 && screenType != 11) {
                                        cursorIndex = (byte) (((cursorIndex + 1) >= menuItems.length) ? 0 : (cursorIndex + 1));
                                    } else {
                                        // A page down stops at displayLines.length - pageSize, so
                                        // the last page stays full.
                                        scrollOffset = (scrollOffset + pageSize < ChessScreen.displayLines.length - pageSize) ? (scrollOffset + pageSize) : Math.max(scrollOffset, ChessScreen.displayLines.length - pageSize);
                                    }
                                    break;
                                }
                                case 6: {
                                    if (screenType == 5) {
                                        if (ChessScreen2.scoreSaved) {
                                            // Letter step up wraps: 25 becomes 0.
                                            GameMain.records[cursorRow][cursorIndex] = ++GameMain.records[cursorRow][cursorIndex] % 26;
                                        } else if (ChessScreen2.gameOver) {
                                            ChessScreen2.soundOn = !ChessScreen2.soundOn;
                                        }
                                    } else if (screenType == 13 && ChessScreen2.gameOver) {
                                        ChessScreen2.soundOn = !ChessScreen2.soundOn;
                                    } else if (screenType != 4 && screenType != 9 && screenType != 10 && screenType != 11) {
                                        cursorIndex = (byte) (((cursorIndex + 1) >= menuItems.length) ? 0 : (cursorIndex + 1));
                                    } else {
                                        // One line down, stopping at displayLines.length -
                                        // pageSize (20 for 30 lines and a page of 10). A text
                                        // shorter than a page does not move.
                                        scrollOffset = ((scrollOffset + 1 < displayLines.length - pageSize + 1) ? (scrollOffset + 1) : scrollOffset);
                                    }
                                    break;
                                }
                                case 8: {
                                    // keyAction 8 backs out of text pages and of a high-score
                                    // table that is only being viewed; everywhere else it
                                    // confirms.
                                    if (screenType == 4 || screenType == 9 || screenType == 10 || screenType == 11 || (screenType == 5 && !ChessScreen2.scoreSaved && !ChessScreen2.gameOver)) {
                                        phase = 2;
                                    } else {
                                        phase = 1;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        if (screenType == 4 || screenType == 9 || screenType == 10 || screenType == 11) {
                            endKeyHold();
                        } else {
                            clearKeyState();
                        }
                    }
                }
                // frameTick advances once per 100 ms pass. The intro timing and the blinking above
                // count in these ticks.
                tick(100L);
                ++frameTick;
            }
            switch (screenType) {
                case 0: {
                    // Confirming the intro replaces it with the top menu screen.
                    return new ChessScreen((byte) 1);
                }
                case 5: {
                    // High-score flow: the first confirm after editing saves the data, ends
                    // editing and shows the overlay, then the break leads back to polling because
                    // gameOver now blocks the menu dispatch. The next confirm clears gameOver,
                    // drops sprite 6 and returns null.
                    if (ChessScreen2.scoreSaved) {
                        GameMain.persistData(true);
                        ChessScreen2.scoreSaved = false;
                        ChessScreen2.gameOver = true;
                        ChessScreen2.loadImage(6, GameMain.screen);
                        setText("", GameMain.strings[3]);
                        break;
                    }
                    if (ChessScreen2.gameOver) {
                        ChessScreen2.gameOver = false;
                        ChessScreen2.sprites[6] = null;
                        return null;
                    }
                    return null;
                }
                case 13: {
                    // Result flow: the first confirm loads and shows the overlay and keeps
                    // polling; a confirm with the overlay up, or with scoreSaved set, returns
                    // null.
                    if (ChessScreen2.scoreSaved) {
                        return null;
                    }
                    if (ChessScreen2.gameOver) {
                        return null;
                    }
                    ChessScreen2.gameOver = true;
                    ChessScreen2.loadImage(6, GameMain.screen);
                    setText("", GameMain.strings[3]);
                    break;
                }
                default:
                    break;
            }
            // Menu codes are dispatched only from menu screens; result and high-score confirms
            // were handled above.
            if (!ChessScreen2.scoreSaved && !ChessScreen2.gameOver && screenType != 13) {
                switch (menuItems[cursorIndex]) {
                    case 0: {
                        // Code 0 opens the type 12 screen. If code 16 or 17 set startFlag there,
                        // it loads the first image set and game sprites and returns a new
                        // ChessScreen2; otherwise it restores sprite 0 and keeps polling.
                        GameEngine.setScreen(new ChessScreen((byte) 12));
                        if (startFlag) {
                            this.runTest = false;
                            ChessScreen2.sprites[1] = null;
                            loadImages(false, true, new int[]{0, 1, 2, 3, 4, 5, 6});
                            ChessScreen2.loadImage(15, GameMain.screen);
                            ChessScreen2.loadImage(11, GameMain.screen);
                            startFlag = false;
                            // A fixed message is shown before the game starts whenever sponsored
                            // is set and SaveStore reports not finished.
                            if (GameMain.sponsored && !SaveStore.isFinished()) {
                                GameEngine.showMessage("試玩版僅能選擇一位角色對戰,而且只能下30步棋");
                            }
                            return new ChessScreen2();
                        }
                        ChessScreen2.sprites[1] = null;
                        ChessScreen2.loadImage(0, GameMain.screen);
                        continue;
                    }
                    case 1: {
                        GameEngine.setScreen(new ChessScreen((byte) 2));
                        ChessScreen2.sprites[1] = null;
                        ChessScreen2.loadImage(0, GameMain.screen);
                        continue;
                    }
                    case 2: {
                        GameEngine.setScreen(new ChessScreen((byte) 3));
                        ChessScreen2.sprites[1] = null;
                        ChessScreen2.loadImage(0, GameMain.screen);
                        continue;
                    }
                    case 3: {
                        // The digit table must be filled before the type 5 screen is built, since
                        // render reads columnIndexes directly.
                        ChessScreen.showCanvas();
                        GameEngine.setScreen(new ChessScreen((byte) 5));
                        ChessScreen2.sprites[1] = null;
                        ChessScreen2.loadImage(0, GameMain.screen);
                        continue;
                    }
                    case 4: {
                        // Code 4 breaks out to the final return null without opening anything.
                        break;
                    }
                    case 5: {
                        // Text pages wrap a string to width 144. pageSize here is only a first
                        // value until the page's first render replaces it.
                        ChessScreen.displayLines = GameEngine.wrapText(GameMain.strings[8], 144);
                        ChessScreen.pageSize = ChessScreen.displayLines.length / GameMain.headerHeight;
                        GameEngine.setScreen(new ChessScreen((byte) 4));
                        ChessScreen2.sprites[1] = null;
                        ChessScreen2.loadImage(0, GameMain.screen);
                        continue;
                    }
                    case 6: {
                        // Opens the address stored under AppConfig key 4 and stays on this menu.
                        GameEngine.openUrl(AppConfig.getValue(4), null);
                        continue;
                    }
                    case 8: {
                        // Code 8 reloads the board images released by the type 7 constructor, then
                        // ends with return null, the same loading the back path performs.
                        this.runTest = false;
                        ChessScreen2.topBarImage = null;
                        ChessScreen2.sprites[0] = null;
                        ChessScreen2.sprites[12] = null;
                        loadImages(false, true, new int[]{
                            ChessScreen2.firstPick, ChessScreen2.secondPick});
                        ChessScreen2.backgroundImage = SaveStore.loadImage("bg");
                        ChessScreen2.panelImage = SaveStore.loadImage("bg1");
                        ChessScreen2.gridImage = SaveStore.loadImage("grid");
                        ChessScreen2.scrollbarImage = SaveStore.loadImage("sbt");
                        ChessScreen2.loadImage(4, GameMain.screen);
                        ChessScreen2.loadImage(12, GameMain.screen);
                        ChessScreen2.loadImage(2, GameMain.screen);
                        this.runTest = true;
                        break;
                    }
                    case 9: {
                        // Code 9 releases the game images, sets exitFlag and returns null.
                        ChessScreen2.pieceImages[0][ChessScreen2.firstPick] = null;
                        ChessScreen2.pieceImages[0][ChessScreen2.secondPick] = null;
                        ChessScreen2.backgroundImage = null;
                        ChessScreen2.panelImage = null;
                        ChessScreen2.gridImage = null;
                        ChessScreen2.sprites[2] = null;
                        ChessScreen.exitFlag = true;
                        return null;
                    }
                    case 10: {
                        ChessScreen.displayLines = GameEngine.wrapText(GameMain.strings[5], 144);
                        ChessScreen.pageSize = ChessScreen.displayLines.length / GameMain.headerHeight;
                        GameEngine.setScreen(new ChessScreen((byte) 9));
                        continue;
                    }
                    case 11: {
                        ChessScreen.displayLines = GameEngine.wrapText(GameMain.strings[6], 144);
                        ChessScreen.pageSize = ChessScreen.displayLines.length / GameMain.headerHeight;
                        GameEngine.setScreen(new ChessScreen((byte) 10));
                        continue;
                    }
                    case 12: {
                        ChessScreen.displayLines = GameEngine.wrapText(GameMain.strings[7], 144);
                        ChessScreen.pageSize = ChessScreen.displayLines.length / GameMain.headerHeight;
                        GameEngine.setScreen(new ChessScreen((byte) 11));
                        continue;
                    }
                    case 13: {
                        // The assignment passes the new hintsEnabled value to setMuted; the choice
                        // is persisted and sound 0 is played straight away.
                        SoundPlayer.setMuted(GameMain.hintsEnabled = !GameMain.hintsEnabled);
                        GameMain.persistData(true);
                        GameMain.sounds[0].play(0);
                        continue;
                    }
                    case 14: {
                        // Same pattern for confirmEnabled and vibration, persisted at once.
                        SoundPlayer.setVibrateEnabled(GameMain.confirmEnabled = !GameMain.confirmEnabled);
                        GameMain.persistData(true);
                        continue;
                    }
                    case 15: {
                        // Not persisted here; it only cycles the in-memory value.
                        ChessScreen.variantIndex = ((ChessScreen.variantIndex >= 3) ? 0 : (ChessScreen.variantIndex + 1));
                        continue;
                    }
                    case 16: {
                        // Returns from the type 12 screen with startFlag set; the code 0 branch
                        // that opened it then starts the game.
                        ChessScreen2.networkMode = false;
                        startFlag = true;
                        return null;
                    }
                    case 17: {
                        // When sponsored is set and not yet finished, the game starts only after
                        // both confirms and purchaseItem succeed. An exception from markFinished
                        // is caught, and the flow still persists, shows the message, waits 20
                        // seconds and starts in network mode.
                        if (GameMain.sponsored && !SaveStore.isFinished()) {
                            // Short-circuit order: purchaseItem runs only after both confirms pass.
                            // Integer.parseInt("001") is 1.
                            if (GameEngine.confirm(Messages.textFriend, true) && GameEngine.confirm(Messages.textConfirm, true) && GameMain.engine.purchaseItem(GameEngine.display, GameEngine.canvas, Integer.parseInt("001"), null)) {
                                try {
                                    SaveStore.markFinished();
                                } catch (Exception ex) {
                                }
                                GameMain.persistData(true);
                                GameEngine.showMessage("發送成功, 按下確定後返回遊戲畫面, 在靜待20 秒後將移除試玩限制");
                                GameEngine.sleep(20000L);
                                ChessScreen2.networkMode = true;
                                startFlag = true;
                                return null;
                            }
                            // When a confirm is declined or the purchase fails, the player stays on this
                            // menu.
                            continue;
                        }
                        // When the condition above does not hold, code 17 starts in network mode
                        // at once.
                        ChessScreen2.networkMode = true;
                        startFlag = true;
                        return null;
                    }
                    default:
                        // Unknown codes, and code 3 while a score flow is active, keep polling on
                        // this screen.
                        continue;
                }
                // Reached after codes 4 and 8 break out of the switch.
                return null;
            }
        }
    }

    /**
     * Converts each of the first five entries of GameMain.scores into digit slots in
     * columnIndexes, with leading zeros blanked.
     */
    static void showCanvas() {
        for (int i = 0; i < 5; i++) {
            int temp = GameMain.scores[i];
            ChessScreen.splitDigits(temp, ChessScreen.columnIndexes[i]);
        }
    }

    /** Splits a score into five digits; leading zeros become -1. */
    private static void splitDigits(int score, int[] digit) {
        // Works by subtracting the higher place values step by step. For example, 4072 gives 0, 4,
        // 0, 7, 2, which becomes {-1, 4, 0, 7, 2}; the inner 0 stays because blanking stops at the
        // first non-zero digit. The last digit is never blanked, so 0 shows as a single 0.
        digit[0] = score / 10000;
        digit[1] = (score - (digit[0] * 10000)) / 1000;
        digit[2] = (score - (digit[0] * 10000) - (digit[1] * 1000)) / 100;
        digit[3] = (score - (digit[0] * 10000) - (digit[1] * 1000) - (digit[2] * 100)) / 10;
        digit[4] = score - (digit[0] * 10000) - (digit[1] * 1000) - (digit[2] * 100) - (digit[3] * 10);
        for (int i = 0; i < 4 && digit[i] == 0; i++) {
            digit[i] = -1;
        }
    }

    /**
     * For each index 0..5, sets the first-set or second-set image field, loading it by name or
     * setting it to null when clear is true; other indexes are ignored. When loading, pieceImages
     * is rebuilt from all twelve fields, so slots not in this call keep whatever those fields
     * currently hold, null included.
     */
    static void loadImages(boolean clear, boolean firstSet, int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            switch (indexes[i]) {
                case 0: {
                    if (firstSet) {
                        ChessScreen2.dialogImage = (clear ? null : SaveStore.loadImage("cg0"));
                        break;
                    }
                    ChessScreen2.iconImage = (clear ? null : SaveStore.loadImage("cg1"));
                    break;
                }
                case 1: {
                    if (firstSet) {
                        ChessScreen2.fontImage = (clear ? null : SaveStore.loadImage("ze0"));
                        break;
                    }
                    ChessScreen2.menuImage = (clear ? null : SaveStore.loadImage("ze1"));
                    break;
                }
                case 2: {
                    if (firstSet) {
                        ChessScreen2.cursorImage = (clear ? null : SaveStore.loadImage("st0"));
                        break;
                    }
                    ChessScreen2.boardImage = (clear ? null : SaveStore.loadImage("st1"));
                    break;
                }
                case 3: {
                    if (firstSet) {
                        ChessScreen2.shadowImage = (clear ? null : SaveStore.loadImage("cb0"));
                        break;
                    }
                    ChessScreen2.frameImage = (clear ? null : SaveStore.loadImage("cb1"));
                    break;
                }
                case 4: {
                    if (firstSet) {
                        ChessScreen2.buttonImage = (clear ? null : SaveStore.loadImage("ll0"));
                        break;
                    }
                    ChessScreen2.highlightImage = (clear ? null : SaveStore.loadImage("ll1"));
                    break;
                }
                case 5: {
                    if (firstSet) {
                        ChessScreen2.effectImage = (clear ? null : SaveStore.loadImage("cz0"));
                        break;
                    }
                    ChessScreen2.mageImage = (clear ? null : SaveStore.loadImage("cz1"));
                    break;
                }
                default:
                    break;
            }
        }
        // pieceImages is rebuilt only when loading. Row 0 holds the first set and row 1 the second,
        // indexed 0..5.
        if (!clear) {
            ChessScreen2.pieceImages = new Image[][]{
                {
                    ChessScreen2.dialogImage, ChessScreen2.fontImage, ChessScreen2.cursorImage, ChessScreen2.shadowImage,
                    ChessScreen2.buttonImage, ChessScreen2.effectImage
                }, {
                    ChessScreen2.iconImage, ChessScreen2.menuImage, ChessScreen2.boardImage, ChessScreen2.frameImage,
                    ChessScreen2.highlightImage, ChessScreen2.mageImage
                }
            };
        }
    }

}
