/*
 * Runs one level of a 7-column by 8-row gem board, from loading the level through play to the
 * handoff to the next screen. The constructor reads the level, map, block and parameter resources,
 * lays out the cells and rerolls colours until a move exists. nextScene then loops once per tick:
 * it steps the numbered state, drains pending score into the counter, turns key results into
 * cursor moves or swaps, and returns a new screen only when the level is left. render draws from
 * the same fields, so each of its branches mirrors a state of nextScene. A successful swap cycles
 * through the clear, refill and rescan states until no line remains, then checks for moves before
 * waiting for input again; totalScore is static and carries across levels.
 */
package Prinoto;

import Prinoto.ui.GameEngine;
import Prinoto.ui.MusicPlayer;
import Prinoto.ui.NumberDisplay;
import Prinoto.ut.ResourceReader;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One level of the gem board. nextScene advances a state machine once per tick and render draws the
 * matching state. States: 0 waiting for input, 1 clearing, 2 refill, 3 scan for lines, 4 board
 * re-drop, 5 reward pickup, 7 and 8 swap animation, 9 time out, 10 move check, 11 cleared banner,
 * 12 leave, 13 start rings, 14 no moves, 15 title, 16 ending, 17 restart.
 */
public final class LevelScreen extends GameEngine {
    /**
     * Chapter number from select1, 1-based; the chapter's first stage index is 4 * (chapter - 1),
     * and the title draws it as digit frame 7 + chapter.
     */
    private int chapter;
    /**
     * Stage within the chapter, used by the per-stage rules: 1 colour sequence, 2 counting frame-0
     * gems, 3 gems cleared around a swap, 4 score threshold bonus.
     */
    private int stage;
    /**
     * 1-based map number once the constructor has run; map 1 gets no edge links or corner marks.
     */
    private int mapIndex;
    /**
     * Changed only by nextScene and startSwap; render reads it on every paint, so both must agree
     * on what each number means.
     */
    private int state;
    /**
     * Ticks counted while timerRunning is set. The level times out once it exceeds timeLimit, each
     * match lowers it through drainTimer, and the ending sequence reuses it as a plain frame
     * counter.
     */
    private int elapsed;
    /**
     * 0 or 1, set every five ticks in state 0 from elapsed % 10; picks the cursor frame and the
     * blinking time marker frame.
     */
    private int blinkFrame;
    /**
     * Step of the swap slide, 6 px each: startSwap sets 1 and state 7 redraws at steps 1 to 4
     * before committing at 5, so the largest drawn offset is 24 px, one cell pitch. A failed swap
     * redraws once at step 2.
     */
    private int swapStep;
    /**
     * Pixel position of the cursor's gem while it slides; otherX and otherY hold the target gem's.
     */
    private int movingX;
    private int movingY;
    private int otherX;
    private int otherY;
    /**
     * Direction of the running swap, one of the key codes 1, 2, 5 or 6 that updateSwapPositions
     * handles.
     */
    private int swapDirection;
    /**
     * Cursor cell, starting at (3,3); after a committed swap it moves to the target cell so it
     * follows the moved gem.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Swap partner cell; only set when it is present, not matched and of kind 5 or less.
     */
    private int targetX;
    private int targetY;
    /**
     * Number of present cells read from the map; state 14 draws the relic and treasure countdowns
     * from this range.
     */
    private int tileCount;
    /**
     * Level length in ticks, read as a short; the time bar scales elapsed against it into
     * barHeight pixels.
     */
    private int timeLimit;
    /**
     * Pixel height of the full time bar.
     */
    private int barHeight = 144;
    /**
     * Set to the tile count, doubled for a double-layer level. State 0 treats zero as the level
     * being cleared, and stage 4 compares it with stageCounter. No method of this class lowers it
     * after the constructor.
     */
    public int currentScore;
    private int colorCount;
    /**
     * Score shown on the counter, kept across levels because it is static; reset to 0 on time out
     * or quitting, and capped at 999999 on each pass.
     */
    public static int totalScore;
    /**
     * Points earned but not yet shown; each pass moves up to scoreStep of them into totalScore,
     * and clearing the level moves the rest at once.
     */
    private int pendingScore;
    /**
     * Amount moved into totalScore per pass, recomputed whenever points are added.
     */
    private int scoreStep;
    /**
     * Raised by 50 for each scan in state 3 that finds a line and lowered by 1 each pass, so quick
     * cascades score more; pendingScore adds a tenth of it, rounded up.
     */
    private int chainBonus;
    /**
     * Shared counter. Line scans and colour clears add one per gem marked for clearing, and
     * pendingScore scores on that. State 3 then replaces it with a random countdown that dropTile2
     * lowers per new gem, creating a special gem at zero when chain equals a configured value.
     */
    public int combo;
    /**
     * Cascade depth, starting at 1 and raised by each scan that finds a line. It resets to 1 after
     * a scan with none, once bestChain has taken its maximum. The banner shows it while it is
     * above 1.
     */
    private int chain = 1;
    /**
     * Cell picked at random among present cells. Unless inScene, it is marked with markReady3, and
     * arming a swap near it sets stage5Hint. The ending reuses hintY as the top of its scrolling
     * text.
     */
    private int hintX;
    private int hintY;
    /**
     * New gems left before dropTile2 creates a kind 3 gem (frame 38). It keeps falling below zero
     * after use, so it fires only once per setting.
     */
    private int relicCountdown;
    /**
     * New gems left before dropTile2 creates a kind 4 gem (frame 40). It is counted like
     * relicCountdown.
     */
    private int treasureCountdown;
    /**
     * Counts passes in state 1 and resets in state 3. It reveals the chain banner one piece per
     * step, with the newest piece drawn 12 px higher.
     */
    private int comboStep;
    /**
     * Left edges of the chain banner pieces, computed once in the constructor: the single* fields
     * lay out a one-digit chain, tensDigitX, onesDigitX and the double* fields a two-digit one.
     */
    private int singleDigitX;
    private int tensDigitX;
    private int onesDigitX;
    private int singleLabelX;
    private int doubleLabelX;
    private int singleSuffixX;
    private int doubleSuffixX;
    /**
     * Shared vertical position for banners, rings and the chain display, centred on the height of
     * frame 7 of animation 8.
     */
    private int bannerY;
    private int ringX;
    /**
     * Pixel position of a collected kind 3 gem while it falls to the bottom in state 5.
     */
    private int relicX;
    private int relicY;
    private int treasureX;
    private int treasureY;
    /**
     * Passes since landing, indexing bounceOffsets; values past 4 use the last offset.
     */
    private int relicBounce;
    private int treasureBounce;
    /**
     * -1 while no reward message shows. In state 5 it counts from 0 to 19 once both items finish
     * bouncing, then returns to -1.
     */
    private int messageTimer = -1;
    private int stageIndex;
    /**
     * Width of the reward box, rounded up to a multiple of 24 in the constructor.
     */
    private int messageWidth;
    /**
     * Height of the reward box, set in state 3 for two or three text lines; the ending reuses it
     * as the line spacing.
     */
    private int messageHeight;
    /**
     * -1 before any treasure. 5 means the stage item and selects the text at 49 + stageIndex;
     * other values index MainScreen.timers and the texts from 20.
     */
    private int rewardType = -1;
    /**
     * Frame counter of the banner and title animations; -1 means a banner is still dropping or
     * sliding in. For a restart the constructor sets 25, so state 15 skips the title text and only
     * waits for MainScreen.advanceCycle(false).
     */
    private int animFrame = -1;
    /**
     * Frame 20 when the whole chapter is done, otherwise 18; chosen in state 0.
     */
    private int bannerFrame;
    /**
     * Moves right 24 px per pass in state 11 until it reaches scrollPos.
     */
    private int bannerX;
    /**
     * Shared offset: in state 11 it is the centred banner x, and in the ending it is the remaining
     * scroll distance, lowered 2 px per pass.
     */
    private int scrollPos;
    /**
     * Top of a dropping banner in states 9 and 14; it starts just above the play area and falls 24
     * px per pass.
     */
    private int dropY;
    private int titleX;
    private int titleY;
    /**
     * Colour index that began the stage 1 colour sequence, or -1 when no sequence is running.
     */
    private int sequenceStart = -1;
    /**
     * Per-stage progress: the sequence length for stage 1, the count of cleared frame-0 gems for
     * stage 2, the score threshold for stage 4. In state 16 it holds the ending phase, -1 to -4.
     */
    private int stageCounter;
    /**
     * New gems left before dropTile2 places the stage 4 bonus gem; armed in state 1 and reset to 0
     * once a refill completes.
     */
    private int bonusCountdown;
    /**
     * Y offset, in units of 6 px, of each colour's marker in the stage 1 sequence display, indexed
     * by colour index.
     */
    private int[] sequenceOffsets = {15, 19, 22, 26, 29, 32, 36, 39};
    /**
     * Y offsets of a landing bounce, one per frame; frame indices past 4 are clamped to the last
     * entry, 0.
     */
    private int[] bounceOffsets = {0, -6, 0, -3, 0};
    /**
     * Soft key id returned by setSoftKeys in state 13, compared with each pass's result to open
     * the menu.
     */
    private int menuKey;
    /**
     * Highest chain of the level; stored into MainScreen.counters for the chapter when larger, on
     * time out and on clearing.
     */
    private int bestChain = 1;
    /**
     * Result of the last advanceTiles call; true once every cell has finished.
     */
    private boolean settledInStage;
    /**
     * True after key 8 arms the gem under the cursor; the next direction key then swaps instead of
     * moving.
     */
    private boolean swapMode;
    private boolean destoryBlock;
    /**
     * True while an armed gem is near the hint cell; render then blinks the time marker.
     */
    private boolean stage5Hint;
    /**
     * When set without inScene, state 3 collects kind 3 gems at rest and state 14 arms the relic
     * countdown; it also blocks stage5Hint.
     */
    public boolean gemHidden;
    /**
     * Set by dropTile2 when the stage 4 bonus gem appears. Like treasureFound, it stops the stage
     * rules, and it lets state 3 collect kind 4 gems.
     */
    public boolean bonusGemReady;
    /**
     * True if the stage's item state was already 2 or more, or once a kind 3 gem is collected.
     * While true the hint cell, title texts and relic countdown are left out.
     */
    private boolean inScene;
    /**
     * Set when a kind 4 gem is collected; stops the stage rules and treasure pickups for the rest
     * of the level.
     */
    private boolean treasureFound;
    /**
     * True when two items were collected in the same scan; the reward box then shows three lines.
     */
    private boolean twoRewards;
    private boolean relicShown;
    /**
     * render draws nothing while false. nextScene sets it on entry and clears it before leaving
     * the level or starting the ending.
     */
    private boolean active;
    /**
     * Falling marks an item as drawn and moving, Landed as having reached screenTop + 270; state 5
     * clears all four flags after the message.
     */
    private boolean relicFalling;
    private boolean relicLanded;
    private boolean treasureFalling;
    private boolean treasureLanded;
    /**
     * Set for stage 4 so the threshold check in state 1 runs at most once.
     */
    private boolean stage4Pending;
    /**
     * elapsed only counts while set; stopped during banners, pickups and the clear.
     */
    private boolean timerRunning;
    /**
     * Chooses the exit in state 12: true returns to StageSelectScreen, false to a ReelScreen.
     */
    private boolean exitGame;
    /**
     * Set by onEnter and handled at the top of the next pass of nextScene.
     */
    private boolean pauseRequested;
    /**
     * True when all four stages of the chapter hold item state 2. During the ending it first gates
     * the credits, and later state 12 passes its negation to the ReelScreen.
     */
    private boolean chapterComplete;
    /**
     * Cells indexed [x][y]; cell (x,y) is drawn at screenLeft + 48 + 24x, screenTop + 78 + 24y.
     * isSelected is used throughout to tell whether a cell is part of the board.
     */
    public Gem[][] grid = new Gem[7][8];
    /**
     * Six-digit counter showing totalScore, updated on every pass.
     */
    private NumberDisplay scoreDisplay;
    /**
     * Per-stage text at 29 + stageIndex, null when inScene; shown in the title and the reward box.
     */
    private String stageTitle;
    /**
     * Lines of the current ending text, wrapped by wrapText.
     */
    private String[] creditLines;
    /**
     * Static 1-based map number of the previous level; 0 makes the next level pick a random map.
     */
    private static int lastMap;
    /**
     * Chain values read from resource p. When combo counts down to 0 during a refill at one of
     * these chains, dropTile2 creates a special gem of kind 0, 1 or 2 respectively.
     */
    private int specialChain1;
    private int specialChain2;
    private int specialChain3;
    /**
     * Ticks subtracted from elapsed by drainTimer on each match, also read from p.
     */
    private int timePenalty;

    /**
     * newGame false means a restart and skips the title text; select1 is the chapter and select2
     * the stage, both 1-based and used to name the level resource.
     */
    public LevelScreen(boolean newGame, int select1, int select2) {
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                // Each cell gets its fixed screen position here; map data later only decides
                // presence and look.
                grid[x][y] = new Gem(MainScreen.animations[2], MainScreen.screenLeft + 48 + x * 24,
                        MainScreen.screenTop + (78 + y * 24));
            }
        }
        // Static back-reference for Gem; state 12 clears it when the level is left.
        Gem.board = this;
        // Four stages per chapter. For example, chapter 2 stage 3 gives index 6. This indexes
        // itemStates, itemFound and the per-stage texts.
        stageIndex = 4 * (select1 - 1) + (select2 - 1);
        // Rounds the width of a fixed measuring string up to whole 24 px units with one unit to
        // spare. (w / 24 + 1) << 2, times 6, equals (w / 24 + 1) * 24, so a width of 100 gives
        // 120.
        messageWidth = (smallFont.stringWidth("\u7528\u4f86\u7b97\u5b57\u4e32\u9577\u5ea6") / 24 + 1 << 2) * 6;
        // State 0 stores 2 for a clear made while inScene, so a later visit to that stage starts
        // with inScene set.
        inScene = MainScreen.itemStates[stageIndex] >= 2;
        try {
            // Level resource named lv plus the chapter and stage digits, e.g. lv23. It holds a
            // short time limit, a covered flag, a double-layer flag, a block count, a map count,
            // then eight colour counts, one per map.
            DataInputStream stream = ResourceReader.open("lv" + select1 + select2);
            timeLimit = stream.readShort();
            boolean covered = stream.readBoolean();
            boolean doubleLayer = stream.readBoolean();
            byte blockCount = stream.readByte();
            byte mapCount = stream.readByte();
            int[] colorCounts = new int[8];
            for (int i = 0; i < 8; i++) {
                colorCounts[i] = stream.readByte();
            }
            stream.close();
            // With lastMap set, maps cycle in order as lastMap % mapCount plus one, so with three
            // maps 1 goes to 2, 2 to 3 and 3 back to 1. After the increment mapIndex is 1-based,
            // which is why colorCounts is read at mapIndex - 1.
            mapIndex = randomInt(0, mapCount);
            if (lastMap != 0) {
                mapIndex = lastMap % mapCount;
            }
            lastMap = ++mapIndex;
            cursorY = 3;
            cursorX = 3;
            // The map resource holds two bytes per cell, presence then style, read row by row.
            DataInputStream mapStream = ResourceReader.open("m" + mapIndex);
            colorCount = colorCounts[mapIndex - 1];
            int tiles = 0;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 7; x++) {
                    byte present = mapStream.readByte();
                    byte style = mapStream.readByte();
                    // The tile count is the sum of the presence bytes.
                    tiles += present;
                    grid[x][y].reset(present, style, doubleLayer, covered);
                }
            }
            mapStream.close();
            // Double-layer levels need twice as many clears, so the counter starts at twice the
            // tile count.
            currentScore = tiles;
            if (doubleLayer) {
                currentScore += currentScore;
            }
            // Stage 4 threshold as a percentage of the starting counter: 40 with stats[4] of 25
            // gives 10.
            if (select2 == 4) {
                stage4Pending = true;
                stageCounter = currentScore * MainScreen.stats[4] / 100;
            }
            tileCount = tiles;
            // hintIndex counts down over present cells in column order, so a value of k picks the
            // k-th present cell, scanning column 0 top to bottom, then column 1, and so on.
            int hintIndex = randomInt(1, tiles + 1);
            for (int x = 0; x < 7; x++) {
                for (int y = 0; y < 8; y++) {
                    if (grid[x][y].isSelected()) {
                        if (--hintIndex == 0) {
                            hintX = x;
                            hintY = y;
                            if (!inScene) {
                                grid[x][y].markReady3();
                            }
                        }
                        // Marks each side of a present cell that faces the board edge or an absent
                        // cell, with codes 1 top, 6 bottom, 2 left, 5 right.
                        if (mapIndex != 1) {
                            if (y == 0 || !grid[x][y - 1].isSelected()) {
                                grid[x][y].setLink(1);
                            }
                            if (y == 7 || !grid[x][y + 1].isSelected()) {
                                grid[x][y].setLink(6);
                            }
                            if (x == 0 || !grid[x - 1][y].isSelected()) {
                                grid[x][y].setLink(2);
                            }
                            if (x == 6 || !grid[x + 1][y].isSelected()) {
                                grid[x][y].setLink(5);
                            }
                        }
                    }
                    // Clears any matched flag, so that afterwards only cells from the block list
                    // read below are matched.
                    if (grid[x][y].isMatched()) {
                        grid[x][y].setMatched(false);
                    }
                }
            }
            // Runs as a second pass, after every cell's edge links are set.
            if (mapIndex != 1) {
                for (int x = 0; x < 7; x++) {
                    for (int y = 0; y < 8; y++) {
                        if (grid[x][y].isSelected()) {
                            grid[x][y].markCorners(x, y);
                        }
                    }
                }
            }
            // Colours are assigned only once presence is known, since shuffleColors skips absent
            // cells.
            shuffleColors();
            // Each block byte is two decimal digits, column then row, both 1-based: 35 gives x 2,
            // y 4. Those cells are marked matched, which keeps them out of swaps, colour clears
            // and move checks.
            if (blockCount > 0) {
                DataInputStream blockStream = ResourceReader.open("b" + mapIndex);
                for (int i = 0; i < blockCount; i++) {
                    byte pos = blockStream.readByte();
                    int x = pos / 10 - 1;
                    int y = pos % 10 - 1;
                    grid[x][y].setMatched(true);
                }
                blockStream.close();
            }
            // Resource p serves every level: the three chain values that trigger special gems,
            // then the time penalty per match.
            DataInputStream paramStream = ResourceReader.open("p");
            specialChain1 = paramStream.readByte();
            specialChain2 = paramStream.readByte();
            specialChain3 = paramStream.readByte();
            timePenalty = paramStream.readByte();
            paramStream.close();
        } catch (Exception e) {
            // A read failure is only printed; the level carries on with whatever was loaded before
            // it.
            System.out.println(e.toString());
        }
        scoreDisplay = new NumberDisplay(MainScreen.animations[6], 6, MainScreen.screenLeft + 96,
                MainScreen.screenTop + 54);
        chapter = select1;
        stage = select2;
        combo = 0;
        // Rerolls all colours until hasMoves finds a move, so play never starts with a stuck
        // board.
        while (!hasMoves()) {
            shuffleColors();
        }
        // Start rings are centred on the width of frame 2.
        ringX = (screenWidth - MainScreen.animations[8].getWidth(2)) / 2;
        int comboWidth = MainScreen.animations[8].getWidth(7) + MainScreen.animations[8].getWidth(21)
                + MainScreen.animations[8].getWidth(22);
        // A one-digit chain banner (digit, frame 21, frame 22) is centred. For two digits the
        // start moves left by half a digit width, so the wider banner stays about centred.
        singleDigitX = (screenWidth - comboWidth) / 2;
        tensDigitX = singleDigitX - MainScreen.animations[8].getWidth(7) / 2;
        onesDigitX = tensDigitX + MainScreen.animations[8].getWidth(7);
        singleLabelX = singleDigitX + MainScreen.animations[8].getWidth(7);
        doubleLabelX = onesDigitX + MainScreen.animations[8].getWidth(7);
        singleSuffixX = singleLabelX + MainScreen.animations[8].getWidth(21);
        doubleSuffixX = doubleLabelX + MainScreen.animations[8].getWidth(21);
        bannerY = (screenHeight - MainScreen.animations[8].getHeight(7)) / 2;
        // The title strip is frame 24, a digit, frame 17 and another digit, centred as a whole.
        titleX = (screenWidth - MainScreen.animations[8].getWidth(24) - MainScreen.animations[8].getWidth(17)
                - (MainScreen.animations[8].getWidth(7) << 1)) / 2;
        // Without inScene, three font heights are reserved below the title for the two text lines
        // drawn under it.
        titleY = inScene ? bannerY : (screenHeight - MainScreen.animations[8].getHeight(7) - 3 * smallFont.getHeight()) / 2;
        stageTitle = inScene ? null : MainScreen.texts[29 + stageIndex];
        // A restart starts past the title frames.
        if (!newGame) {
            animFrame = 25;
        }
        // Every level opens in the title state.
        state = 15;
    }

    /**
     * Nothing is drawn until nextScene has started, or while a transition has cleared active.
     */
    protected final void render(Graphics g) {
        if (!active) {
            return;
        }
        // Ending screens use stageCounter as the phase; the board is not drawn.
        if (state == 16) {
            setColor(g, 0xffffff);
            // Credits are drawn first, so the picture, black bands and panel drawn after them hide
            // the parts of the lines outside the open areas.
            if (stageCounter == -2 && scrollPos > 0) {
                for (int i = 0; i < creditLines.length; i++) {
                    drawString(g, creditLines[i], MainScreen.screenLeft + 18, hintY + scrollPos + i * messageHeight);
                }
            }
            if (stageCounter == -1 || stageCounter == -2) {
                MainScreen.animations[1].drawFrame(g, 9, MainScreen.screenLeft, MainScreen.screenTop + 96);
                setClip(g);
                setColor(g, 0);
                g.fillRect(MainScreen.screenLeft, 0, 264, MainScreen.screenTop + 12);
                g.fillRect(MainScreen.screenLeft, MainScreen.screenTop + 78, 264, 18);
                g.fillRect(MainScreen.screenLeft, MainScreen.screenTop + 240, 264, screenHeight
                        - (MainScreen.screenTop + 240));
                drawImage(g, MainScreen.imgPanel, MainScreen.screenLeft + 18, MainScreen.screenTop + 72);
            }
            switch (stageCounter) {
                case -4:
                case -3:
                    setClip(g);
                    setColor(g, 0xffffff);
                    if (creditLines != null) {
                        for (int i = 0; i < creditLines.length; i++) {
                            // Phase -4 centres its single line vertically once the scroll has
                            // finished; otherwise lines sit at hintY + scrollPos, one line spacing
                            // apart.
                            drawString(g, creditLines[i], (screenWidth - smallFont.stringWidth(creditLines[i])) / 2,
                                    stageCounter == -4 && scrollPos <= 0 ? screenHeight / 2 - messageHeight / 2
                                            : hintY + scrollPos + i * messageHeight);
                        }
                    }
                    break;
                case -2:
                    if (stageCounter == -2 && scrollPos <= 0) {
                        int tileSize = MainScreen.animations[13].getHeight(0);
                        // For six passes the area is tiled with animation 13 at frame elapsed / 2,
                        // so frames 0, 1 and 2 show for two passes each. Afterwards the screen is
                        // filled with the last colour set, black.
                        if (elapsed < 6) {
                            for (int i = 0; i < 6; i++) {
                                for (int j = 0; j < 6; j++) {
                                    MainScreen.animations[13].drawFrame(g, elapsed / 2, MainScreen.screenLeft + i * tileSize,
                                            MainScreen.screenTop + j * tileSize);
                                }
                            }
                            break;
                        }
                        setClip(g);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                    }
                    break;
                default:
                    break;
            }
            // The right-side transition tiles stay up while chapterComplete is still set, before
            // the credits start.
            if (chapterComplete) {
                MainScreen.drawRightTiles(g);
            }
            return;
        }
        // The remaining-time bar starts below the consumed part. With timeLimit 600 and elapsed
        // 150, 144 * 150 / 600 = 36 px are consumed and 108 px are drawn; past the limit the
        // height is 0.
        setColor(g, 0x790000);
        g.fillRect(MainScreen.screenLeft + 222, MainScreen.screenTop + 90
                + (elapsed > timeLimit ? barHeight : barHeight * elapsed / timeLimit) + 18, 18,
                elapsed > timeLimit ? 0 : barHeight * (timeLimit - elapsed) / timeLimit);
        // The board frame is drawn after the bar, so it lies on top of it.
        MainScreen.animations[0].drawFrame(g, 0, MainScreen.screenLeft, MainScreen.screenTop);
        // Stage 1 shows the running colour sequence as stageCounter markers from sequenceStart,
        // wrapping by colorCount; start 2, length 3 and four colours draw colours 2, 3 and 0.
        if (stage == 1 && sequenceStart > -1) {
            for (int i = 0; i < stageCounter; i++) {
                int colorIndex = (sequenceStart + i) % colorCount;
                MainScreen.animations[0].drawFrame(g, colorIndex + 3, MainScreen.screenLeft + 18,
                        MainScreen.screenTop + sequenceOffsets[colorIndex] * 6);
            }
        }
        if (stage != 1) {
            MainScreen.animations[7].drawFrame(g, 0, MainScreen.screenLeft + 18, MainScreen.screenTop + 90);
        }
        // Marker at the consumed end of the time bar; it blinks with blinkFrame while stage5Hint
        // is set.
        if (stage5Hint) {
            MainScreen.animations[0].drawFrame(g, 1 + blinkFrame, MainScreen.screenLeft + 222, MainScreen.screenTop + 90
                    + (elapsed > timeLimit ? barHeight : barHeight * elapsed / timeLimit));
        } else {
            MainScreen.animations[0].drawFrame(g, 1, MainScreen.screenLeft + 222, MainScreen.screenTop + 90
                    + (elapsed > timeLimit ? barHeight : barHeight * elapsed / timeLimit));
        }
        scoreDisplay.render(g);
        // Corners are painted in a second pass, so no later cell paints over them.
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                grid[x][y].paint(g, elapsed);
            }
        }
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                grid[x][y].paintCorners(g);
            }
        }
        switch (state) {
            // A Gem's getWidth and getHeight serve as its pixel x and y; the cursor frame sits 12
            // px up and left of that point, with frame 2 marking swap mode.
            case 0:
                //等待玩家操作.
                MainScreen.animations[9].drawFrame(g, swapMode ? 2 : blinkFrame, grid[cursorX][cursorY].getWidth() - 12,
                        grid[cursorX][cursorY].getHeight() - 12);
                break;
            case 1:
            case 4:
                // During clearing and re-drop each cell draws its stage, pick and sweep layers.
                for (int x = 0; x < 7; x++) {
                    for (int y = 0; y < 8; y++) {
                        grid[x][y].paintStage(g);
                        grid[x][y].paintPicks(g);
                        grid[x][y].paintSweep(g);
                    }
                }
                for (int x = 0; x < 7; x++) {
                    for (int y = 0; y < 8; y++) {
                        grid[x][y].paintSweep(g);
                    }
                }
                break;
            case 5:
                // A falling item is drawn at its own y until it lands, then at the bounce offset
                // for its bounce count.
                if (relicFalling) {
                    MainScreen.animations[2].drawFrame(g, 38, relicX, relicLanded
                            ? relicY + (relicBounce > 4 ? bounceOffsets[4] : bounceOffsets[relicBounce]) : relicY);
                }
                if (treasureFalling) {
                    MainScreen.animations[2].drawFrame(g, 40, treasureX, treasureLanded
                            ? treasureY + (treasureBounce > 4 ? bounceOffsets[4] : bounceOffsets[treasureBounce])
                            : treasureY);
                }
                // Reward box centred in the 264 by 330 play area, using the sizes rounded in the
                // constructor and in state 3.
                if (messageTimer >= 0) {
                    setClip(g);
                    setColor(g, 0x352e2c);
                    g.fillRect(MainScreen.screenLeft + (264 - messageWidth) / 2,
                            MainScreen.screenTop + (330 - messageHeight) / 2, messageWidth, messageHeight);
                    MainScreen.drawFrame(g, MainScreen.screenLeft + (264 - messageWidth) / 2,
                            MainScreen.screenTop + (330 - messageHeight) / 2, messageWidth, messageHeight);
                    // The text block is centred vertically: a heading from texts[15], then the
                    // stage title, the reward name, or both when two items came in one scan.
                    int textY = (screenHeight - (twoRewards ? 3 * smallFont.getHeight() : 2 * smallFont.getHeight())) / 2;
                    setClip(g);
                    setColor(g, 0xffffff);
                    drawString(g, MainScreen.texts[15], (screenWidth - smallFont.stringWidth(MainScreen.texts[15])) / 2, textY);
                    if (twoRewards) {
                        drawString(g, stageTitle, (screenWidth - smallFont.stringWidth(stageTitle)) / 2,
                                textY + smallFont.getHeight());
                        // rewardType 5 names the stage item from the per-stage texts at 49 +
                        // stageIndex; other values take the text at 20 + rewardType.
                        drawString(g, MainScreen.texts[rewardType == 5 ? 49 + stageIndex : 20 + rewardType],
                                (screenWidth - smallFont.stringWidth(
                                        MainScreen.texts[rewardType == 5 ? 49 + stageIndex : 20 + rewardType])) / 2,
                                textY + 2 * smallFont.getHeight());
                        break;
                    }
                    if (relicShown) {
                        drawString(g, stageTitle, (screenWidth - smallFont.stringWidth(stageTitle)) / 2,
                                textY + smallFont.getHeight());
                        break;
                    }
                    drawString(g, MainScreen.texts[rewardType == 5 ? 49 + stageIndex : 20 + rewardType],
                            (screenWidth - smallFont.stringWidth(
                                    MainScreen.texts[rewardType == 5 ? 49 + stageIndex : 20 + rewardType])) / 2,
                            textY + smallFont.getHeight());
                }
                break;
            // The target gem is drawn first, then the cursor gem and its highlight, so the moving
            // gem stays on top.
            case 7:
            case 8:
                //交换中的两颗宝石.
                MainScreen.animations[2].drawFrame(g, grid[targetX][targetY].getFrame(), otherX, otherY);
                MainScreen.animations[2].drawFrame(g, grid[cursorX][cursorY].getFrame(), movingX, movingY);
                MainScreen.animations[9].drawFrame(g, 2, movingX - 12, movingY - 12);
                break;
            // While animFrame is -1 the banner is still dropping at dropY; after that it sits at
            // bannerY plus the bounce offset.
            case 9:
                //时间用完.
                MainScreen.animations[8].drawFrame(g, 19, (screenWidth - MainScreen.animations[8].getWidth(19)) / 2,
                        animFrame == -1 ? dropY : bannerY + (animFrame > 4 ? 0 : bounceOffsets[animFrame]));
                if (animFrame > 14) {
                    MainScreen.drawLeftTiles(g);
                }
                break;
            case 11:
                //全部消除后显示过关消息.
                MainScreen.animations[8].drawFrame(g, bannerFrame, bannerX, bannerY);
                if (animFrame > 14) {
                    MainScreen.drawLeftTiles(g);
                }
                break;
            case 13:
                // Outer ring pieces spread 12 px per frame, reaching 48 px by frame 4; inner ones
                // reach 24 px by frame 2.
                if (animFrame <= 14) {
                    MainScreen.animations[8].drawFrame(g, 0, ringX - (animFrame <= 4 ? 12 * animFrame : 48), bannerY);
                    MainScreen.animations[8].drawFrame(g, 4, ringX + (animFrame <= 4 ? 12 * animFrame : 48), bannerY);
                    MainScreen.animations[8].drawFrame(g, 1, ringX - (animFrame <= 2 ? 12 * animFrame : 24), bannerY);
                    MainScreen.animations[8].drawFrame(g, 3, ringX + (animFrame <= 2 ? 12 * animFrame : 24), bannerY);
                    MainScreen.animations[8].drawFrame(g, 2, ringX, bannerY);
                    break;
                }
                // After frame 14, pieces 5 and 6 close in from 48 px: (3 * animFrame - 53) * 6
                // gives -48 at 15, -30 at 16 and -12 at 17, and the offset stays at 12 px from
                // frame 18.
                MainScreen.animations[8].drawFrame(g, 5, animFrame >= 18 ? ringX - 12 : ringX + (3 * animFrame - 53) * 6,
                        bannerY);
                MainScreen.animations[8].drawFrame(g, 6, animFrame >= 18 ? ringX + 12 : ringX - (3 * animFrame - 53) * 6,
                        bannerY);
                break;
            case 14:
                //没有可走的步, 显示消息.
                MainScreen.animations[8].drawFrame(g, 23, (screenWidth - MainScreen.animations[8].getWidth(23)) / 2,
                        animFrame == -1 ? dropY : bannerY + (animFrame > 4 ? 0 : bounceOffsets[animFrame]));
                break;
            // For frames 0 to 24 the title strip is drawn on a black play area; the digits are
            // frames 7 + chapter and 7 + stage.
            case 15:
                //关卡标题.
                if (animFrame <= 24) {
                    setClip(g);
                    setColor(g, 0);
                    g.fillRect(MainScreen.screenLeft, MainScreen.screenTop, 264, 330);
                    MainScreen.animations[8].drawFrame(g, 24, titleX, titleY);
                    MainScreen.animations[8].drawFrame(g, 7 + chapter, titleX + MainScreen.animations[8].getWidth(24), titleY);
                    MainScreen.animations[8].drawFrame(g, 17, titleX + MainScreen.animations[8].getWidth(24)
                            + MainScreen.animations[8].getWidth(7), titleY);
                    MainScreen.animations[8].drawFrame(g, 7 + stage, titleX + MainScreen.animations[8].getWidth(24)
                            + MainScreen.animations[8].getWidth(7) + MainScreen.animations[8].getWidth(17), titleY);
                    if (!inScene) {
                        setClip(g);
                        setColor(g, 0xffffff);
                        // Typewriter reveal: texts[14] shows only its first character through
                        // frame 1.
                        drawString(g, animFrame <= 1 ? MainScreen.texts[14].substring(0, 1) : MainScreen.texts[14],
                                (screenWidth - smallFont.stringWidth(MainScreen.texts[14])) / 2,
                                titleY + MainScreen.animations[8].getHeight(7) + smallFont.getHeight());
                        // From frame 4 the stage title shows (animFrame - 2) / 2 characters, up to
                        // frame 4 + 2 * length; a 5-character title grows from 1 character at
                        // frame 4 and is whole from frame 12.
                        if (animFrame > 3) {
                            drawString(g, animFrame < 4 + (stageTitle.length() << 1)
                                            ? stageTitle.substring(0, (animFrame - 2) / 2) : stageTitle,
                                    (screenWidth - smallFont.stringWidth(stageTitle)) / 2,
                                    titleY + MainScreen.animations[8].getHeight(7) + 2 * smallFont.getHeight());
                        }
                    }
                    break;
                }
                // Past frame 24 the right-side transition tiles cover the board until state 13
                // starts.
                MainScreen.drawRightTiles(g);
                break;
            case 17:
                MainScreen.drawLeftTiles(g);
                break;
            default:
                break;
        }
        // Chain banner digits are frames 7 plus the digit, so chain 12 draws frames 8 and 9. Each
        // piece appears once comboStep passes its position, and the piece at position comboStep is
        // raised 12 px.
        if (chain > 9) {
            MainScreen.animations[8].drawFrame(g, 7 + chain / 10, tensDigitX, comboStep == 1 ? bannerY - 12 : bannerY);
            if (comboStep > 0) {
                MainScreen.animations[8].drawFrame(g, 7 + chain % 10, onesDigitX, comboStep == 2 ? bannerY - 12 : bannerY);
            }
            if (comboStep > 1) {
                MainScreen.animations[8].drawFrame(g, 21, doubleLabelX, comboStep == 3 ? bannerY - 12 : bannerY);
            }
            if (comboStep > 2) {
                MainScreen.animations[8].drawFrame(g, 22, doubleSuffixX, comboStep == 4 ? bannerY - 12 : bannerY);
            }
        } else if (chain > 1) {
            MainScreen.animations[8].drawFrame(g, 7 + chain, singleDigitX, comboStep == 1 ? bannerY - 12 : bannerY);
            if (comboStep > 0) {
                MainScreen.animations[8].drawFrame(g, 21, singleLabelX, comboStep == 2 ? bannerY - 12 : bannerY);
            }
            if (comboStep > 1) {
                MainScreen.animations[8].drawFrame(g, 22, singleSuffixX, comboStep == 3 ? bannerY - 12 : bannerY);
            }
        }
    }

    /**
     * Loops until a branch returns the next screen. Each pass handles a pause request, runs one
     * state step, updates the score counter, waits one tick, then applies that tick's key result.
     */
    protected final GameEngine nextScene() {
        active = true;
        while (true) {
            // Opens the pause menu as a nested scene; menu cell types 9 and 2 end the level, and 2
            // sends it back to stage select through exitGame.
            if (pauseRequested) {
                if (state != 16) {
                    ReelScreen menu;
                    setScene(menu = new ReelScreen(1, chapter, stage));
                    if (menu.currentCellType() == 9 || menu.currentCellType() == 2) {
                        active = false;
                        totalScore = 0;
                        exitGame = menu.currentCellType() == 2;
                        state = 12;
                    }
                }
                pauseRequested = false;
            }
            switch (state) {
                case 0:
                    //等待玩家操作.
                    if (currentScore == 0) {
                        // Reaching zero clears the level. The item state becomes 2 only if
                        // inScene, and the chapter is complete when all four of its stages hold 2;
                        // chapter 3, for example, checks indexes 8 to 11.
                        if (!inScene) {
                            MainScreen.itemStates[stageIndex] = 1;
                        } else {
                            MainScreen.itemStates[stageIndex] = 2;
                        }
                        int first = 4 * (chapter - 1);
                        chapterComplete = true;
                        for (int i = 0; i < 4; i++) {
                            if (MainScreen.itemStates[first + i] != 2) {
                                chapterComplete = false;
                                break;
                            }
                        }
                        if (chapterComplete) {
                            bannerFrame = 20;
                        } else {
                            bannerFrame = 18;
                        }
                        // The banner starts just off the left edge; scrollPos holds its centred x
                        // for state 11.
                        bannerX = MainScreen.screenLeft - MainScreen.animations[8].getWidth(bannerFrame);
                        scrollPos = (screenWidth - MainScreen.animations[8].getWidth(bannerFrame)) / 2;
                        // The remaining pending points are added at once, so the score is final
                        // before it is saved.
                        totalScore += pendingScore;
                        pendingScore = 0;
                        MainScreen.clips[1].start(1);
                        timerRunning = false;
                        state = 11;
                    } else if (elapsed > timeLimit) {
                        // On time out the best score and the chapter's best chain are stored when
                        // higher.
                        MainScreen.score = totalScore > MainScreen.score ? totalScore : MainScreen.score;
                        MainScreen.counters[chapter - 1] = bestChain > MainScreen.counters[chapter - 1]
                                ? (byte) bestChain : MainScreen.counters[chapter - 1];
                        dropY = MainScreen.screenTop - MainScreen.animations[8].getHeight(19);
                        state = 9;
                    } else if (elapsed % 10 == 0) {
                        // Blink phase: 0 from tick 0 of every ten, 1 from tick 5.
                        blinkFrame = 0;
                    } else if (elapsed % 10 == 5) {
                        blinkFrame = 1;
                    }
                    break;
                case 1:
                    // advanceTiles(true) runs every cell's clear animation and sweeps; the state
                    // holds until all of them report done.
                    comboStep++;
                    settledInStage = advanceTiles(true);
                    if (settledInStage) {
                        pendingScore();
                        destoryBlock = false;
                        // The stage 4 bonus check runs once, when the counter first drops to
                        // stageCounter. The bonus gem is armed only if that happens before
                        // stats[3] percent of the time, e.g. before tick 300 of 600 with 50.
                        if (stage == 4 && stage4Pending && !bonusGemReady && !treasureFound
                                && currentScore <= stageCounter) {
                            if (elapsed < timeLimit * MainScreen.stats[3] / 100) {
                                bonusCountdown = randomInt(1, combo + 1);
                            }
                            stage4Pending = false;
                        }
                        // Settled flags are cleared before refilling.
                        resetTiles();
                        state = 2;
                    }
                    break;
                case 2: {
                    boolean filled = true;
                    // Refill runs row by row from the top, pulling every present empty cell (kind
                    // 6) through dropTile2. The call comes before && filled so every cell is still
                    // processed after one fails.
                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 7; x++) {
                            if (grid[x][y].isSelected() && grid[x][y].getKind() == 6) {
                                filled = dropTile2(x, y) && filled;
                            }
                        }
                    }
                    // Only a complete refill resets the countdowns and combo and moves on to
                    // scanning.
                    if (filled) {
                        bonusCountdown = 0;
                        treasureCountdown = 0;
                        relicCountdown = 0;
                        combo = 0;
                        state = 3;
                    }
                    // dropTile2 deactivates every cell it writes, so a gem moved in this pass
                    // cannot be pulled again until this reactivation; gems fall one row per pass.
                    for (int x = 0; x < 7; x++) {
                        for (int y = 0; y < 8; y++) {
                            grid[x][y].setActive(true);
                        }
                    }
                    break;
                }
                case 3: {
                    timerRunning = true;
                    boolean matched = false;
                    comboStep = 0;
                    // Scans every column and row; the call comes before || matched so later lines
                    // are still scanned after a hit.
                    for (int x = 0; x < 7; x++) {
                        matched = collectLine2(true, x) || matched;
                    }
                    for (int y = 0; y < 8; y++) {
                        matched = collectLine2(false, y) || matched;
                    }
                    if (matched) {
                        // Each scan that finds a line deepens the chain and adds 50 to the
                        // decaying bonus.
                        chain++;
                        chainBonus += 50;
                        for (int x = 0; x < 7; x++) {
                            for (int y = 0; y < 8; y++) {
                                if (grid[x][y].isSettled()) {
                                    grid[x][y].setStage(0);
                                }
                            }
                        }
                        // A cascade match gives time back before scoring.
                        drainTimer();
                        pendingScore();
                        // combo becomes a random special-gem countdown drawn by randomInt(1, combo
                        // + 1) from the number of gems just cleared. It is redrawn until it
                        // differs from bonusCountdown, since dropTile2 lowers both per new gem.
                        do {
                            combo = randomInt(1, combo + 1);
                        } while (combo == bonusCountdown);
                        state = 1;
                        break;
                    }
                    // Item pickup runs only while the relic or treasure can still be found.
                    if (gemHidden && !inScene || bonusGemReady && !treasureFound) {
                        int found = 0;
                        for (int x = 0; x < 7; x++) {
                            for (int y = 0; y < 8; y++) {
                                if (grid[x][y].getKind() == 3 || grid[x][y].getKind() == 4) {
                                    //宝物落到底部时取得.
                                    if (y == 7 || !grid[x][y + 1].isSelected()) {
                                        // A kind 3 or kind 4 gem is collected once it rests on the
                                        // bottom row or above an absent cell; it is replaced by an
                                        // empty cell, which state 2 later refills.
                                        if (grid[x][y].getKind() == 3) {
                                            inScene = true;
                                            relicX = grid[x][y].getWidth();
                                            relicY = grid[x][y].getHeight();
                                            found++;
                                            relicShown = true;
                                            relicFalling = true;
                                        } else {
                                            treasureFound = true;
                                            treasureX = grid[x][y].getWidth();
                                            treasureY = grid[x][y].getHeight();
                                            found++;
                                            treasureFalling = true;
                                            // MainScreen.lives is the percent chance of the stage
                                            // item; otherwise one of MainScreen.timers grows by
                                            // one, capped at 999.
                                            if (randomInt(0, 100) < MainScreen.lives) {
                                                rewardType = 5;
                                                MainScreen.itemFound[stageIndex] = true;
                                            } else {
                                                rewardType = randomInt(0, 4);
                                                MainScreen.timers[rewardType]++;
                                                if (MainScreen.timers[rewardType] > 999) {
                                                    MainScreen.timers[rewardType] = 999;
                                                }
                                            }
                                        }
                                        grid[x][y].setKind(6, 42);
                                        timerRunning = false;
                                        state = 5;
                                    }
                                }
                            }
                        }
                        // The box height rounds the text height up to whole 24 px units with one
                        // unit spare, as messageWidth does.
                        if (found >= 2) {
                            twoRewards = true;
                            messageHeight = (3 * smallFont.getHeight() / 24 + 1 << 2) * 6;
                        } else {
                            messageHeight = (2 * smallFont.getHeight() / 24 + 1 << 2) * 6;
                        }
                    }
                    // No line was found, so the chain ends; bestChain takes its maximum before
                    // chain resets to 1.
                    bestChain = chain > bestChain ? chain : bestChain;
                    chain = 1;
                    if (state != 5) {
                        state = 10;
                    }
                    break;
                }
                case 4:
                    // Re-drop after a reshuffle runs the animation only, without sweeps.
                    settledInStage = advanceTiles(false);
                    if (settledInStage) {
                        resetTiles();
                        state = 2;
                    }
                    break;
                case 5:
                    // Items fall 6 px per pass. The equality test holds because a cell's y,
                    // screenTop + 78 + 24 * row, lies 192 - 24 * row above screenTop + 270, always
                    // a multiple of 6; from row 7 it takes 4 passes.
                    if (!relicLanded) {
                        if (relicFalling) {
                            relicY += 6;
                            if (relicY == MainScreen.screenTop + 270) {
                                relicLanded = true;
                            }
                        }
                    } else {
                        relicBounce++;
                    }
                    if (!treasureLanded) {
                        if (treasureFalling) {
                            treasureY += 6;
                            if (treasureY == MainScreen.screenTop + 270) {
                                treasureLanded = true;
                            }
                        }
                    } else {
                        treasureBounce++;
                    }
                    // Waits until each falling item has shown five bounce frames.
                    if (relicFalling && relicBounce <= 4 || treasureFalling && treasureBounce <= 4) {
                        break;
                    }
                    // The message shows for 20 passes, 0 to 19, with a sound on the first.
                    if (++messageTimer == 0) {
                        MainScreen.clips[5].start(1);
                    }
                    if (messageTimer >= 19) {
                        treasureLanded = false;
                        relicLanded = false;
                        treasureFalling = false;
                        relicFalling = false;
                        messageTimer = -1;
                        relicShown = false;
                        timerRunning = true;
                        state = 2;
                    }
                    break;
                case 7: {
                    if (swapStep <= 4) {
                        updateSwapPositions(swapDirection);
                        swapStep++;
                        break;
                    }
                    // After the slide the two gems' kind and frame are exchanged in the grid.
                    int kind = grid[cursorX][cursorY].getKind();
                    int color = grid[cursorX][cursorY].getFrame();
                    grid[cursorX][cursorY].setKind(grid[targetX][targetY].getKind(), grid[targetX][targetY].getFrame());
                    grid[targetX][targetY].setKind(kind, color);
                    // When both gems are of kind 3 or higher the swap must form a line. A vertical
                    // swap scans the column and both rows, a horizontal one the row and both
                    // columns.
                    if (grid[cursorX][cursorY].getKind() >= 3 && grid[targetX][targetY].getKind() >= 3) {
                        boolean matched = false;
                        if (cursorX == targetX) {
                            boolean found = collectLine2(true, cursorX);
                            found = collectLine2(false, cursorY) || found;
                            matched = collectLine2(false, targetY) || found;
                        } else if (cursorY == targetY) {
                            boolean found = collectLine2(false, cursorY);
                            found = collectLine2(true, cursorX) || found;
                            matched = collectLine2(true, targetX) || found;
                        }
                        if (matched) {
                            grid[cursorX][cursorY].setHidden(false);
                            grid[targetX][targetY].setHidden(false);
                            // Stage 1 rule: the colour of a cleared swapped gem must continue the
                            // sequence; if both swapped gems cleared, the sequence resets.
                            if (stage == 1 && !bonusGemReady && !treasureFound) {
                                if (grid[cursorX][cursorY].isSettled() && grid[targetX][targetY].isSettled()) {
                                    sequenceStart = -1;
                                    stageCounter = 0;
                                } else {
                                    boolean fromCursor = true;
                                    int matchedColor;
                                    if (grid[cursorX][cursorY].isSettled()) {
                                        matchedColor = grid[cursorX][cursorY].getFrame();
                                    } else {
                                        matchedColor = grid[targetX][targetY].getFrame();
                                        fromCursor = false;
                                    }
                                    if (sequenceStart == -1) {
                                        sequenceStart = matchedColor / 4;
                                        stageCounter = 1;
                                    } else {
                                        boolean complete = false;
                                        // Colours are stored as index * 4, so the expected frame
                                        // is ((sequenceStart + stageCounter) % colorCount) << 2;
                                        // start 1, length 2 and four colours expect frame 12.
                                        if (matchedColor == (sequenceStart + stageCounter) % colorCount << 2) {
                                            stageCounter++;
                                        } else {
                                            sequenceStart = -1;
                                            stageCounter = 0;
                                        }
                                        // Reaching stats[0] colours in a row grants the reward. A
                                        // cell marked ready3 passes it to a same-colour neighbour;
                                        // any other cell gets markReady4.
                                        if (stageCounter == MainScreen.stats[0]) {
                                            sequenceStart = -1;
                                            stageCounter = 0;
                                            complete = true;
                                        }
                                        if (complete) {
                                            if (fromCursor) {
                                                if (grid[cursorX][cursorY].isReady3()) {
                                                    triggerNeighbor(cursorX, cursorY);
                                                } else {
                                                    grid[cursorX][cursorY].markReady4();
                                                }
                                            } else if (grid[targetX][targetY].isReady3()) {
                                                triggerNeighbor(targetX, targetY);
                                            } else {
                                                grid[targetX][targetY].markReady4();
                                            }
                                        }
                                    }
                                }
                            }
                            // Counts the cleared swapped gem itself plus settled gems with stage 4
                            // or more along the four directions up to two cells away, at most 9.
                            boolean cursorSettled = grid[cursorX][cursorY].isSettled();
                            boolean targetSettled = grid[targetX][targetY].isSettled();
                            int cursorCount = 0;
                            int targetCount = 0;
                            for (int ring = 0; ring < 3; ring++) {
                                if (cursorSettled) {
                                    cursorCount += countChainRow(cursorX, cursorY, ring);
                                }
                                if (targetSettled) {
                                    targetCount += countChainRow(targetX, targetY, ring);
                                }
                            }
                            // Stage 2 counts cleared gems of colour frame 0 across swaps; when
                            // both swapped gems count, the target cell gets the reward.
                            if (stage == 2 && !bonusGemReady && !treasureFound) {
                                boolean fromCursor = true;
                                if (cursorSettled && grid[cursorX][cursorY].getFrame() == 0) {
                                    stageCounter++;
                                }
                                if (targetSettled && grid[targetX][targetY].getFrame() == 0) {
                                    fromCursor = false;
                                    stageCounter++;
                                }
                                if (stageCounter >= MainScreen.stats[1]) {
                                    if (fromCursor) {
                                        if (grid[cursorX][cursorY].isReady3()) {
                                            triggerNeighbor(cursorX, cursorY);
                                        } else {
                                            grid[cursorX][cursorY].markReady4();
                                        }
                                    } else if (grid[targetX][targetY].isReady3()) {
                                        triggerNeighbor(targetX, targetY);
                                    } else {
                                        grid[targetX][targetY].markReady4();
                                    }
                                }
                            }
                            // Stage 3 rewards a swap that clears at least stats[2] gems around one
                            // swapped gem, preferring the cursor cell.
                            if (stage == 3 && !bonusGemReady && !treasureFound) {
                                boolean done = false;
                                if (cursorCount >= MainScreen.stats[2]) {
                                    if (grid[cursorX][cursorY].isReady3()) {
                                        triggerNeighbor(cursorX, cursorY);
                                    } else {
                                        grid[cursorX][cursorY].markReady4();
                                    }
                                    done = true;
                                }
                                if (!done && targetCount >= MainScreen.stats[2]) {
                                    if (grid[targetX][targetY].isReady3()) {
                                        triggerNeighbor(targetX, targetY);
                                    } else {
                                        grid[targetX][targetY].markReady4();
                                    }
                                }
                            }
                            // The cursor follows the moved gem.
                            cursorX = targetX;
                            cursorY = targetY;
                            drainTimer();
                            pendingScore();
                            MainScreen.clips[3].start(1);
                            MusicPlayer.vibrate(500);
                            state = 1;
                            break;
                        }
                        //没有消除, 换回原位.
                        grid[targetX][targetY].setKind(grid[cursorX][cursorY].getKind(),
                                grid[cursorX][cursorY].getFrame());
                        // With no line the grid is restored, and the gems are drawn halfway back
                        // for one pass in state 8.
                        grid[cursorX][cursorY].setKind(kind, color);
                        swapStep = 2;
                        updateSwapPositions(swapDirection);
                        MainScreen.clips[6].start(1);
                        state = 8;
                        break;
                    }
                    // At least one swapped gem is special (kind 0 to 2), so the swap always counts
                    // and any stage 1 sequence breaks.
                    if (stage == 1) {
                        sequenceStart = -1;
                        stageCounter = 0;
                    }
                    grid[cursorX][cursorY].setHidden(false);
                    grid[targetX][targetY].setHidden(false);
                    int cursorKind = grid[cursorX][cursorY].getKind();
                    int targetKind = grid[targetX][targetY].getKind();
                    // A normal gem swapped with a special one still has its row and column
                    // scanned, and stage 2 and 3 progress is counted for it.
                    if (cursorKind == 5 || targetKind == 5) {
                        int x = cursorKind == 5 ? cursorX : targetX;
                        int y = cursorKind == 5 ? cursorY : targetY;
                        int count = 0;
                        collectLine2(true, x);
                        collectLine2(false, y);
                        boolean trigger = false;
                        for (int ring = 0; ring < 3; ring++) {
                            if (grid[x][y].isSettled()) {
                                count += countChainRow(x, y, ring);
                            }
                        }
                        if (!bonusGemReady && !treasureFound) {
                            switch (stage) {
                                case 2:
                                    if (grid[x][y].isSettled() && grid[x][y].getFrame() == 0) {
                                        stageCounter++;
                                    }
                                    if (stageCounter >= MainScreen.stats[1]) {
                                        trigger = true;
                                    }
                                    break;
                                case 3:
                                    if (count >= MainScreen.stats[2]) {
                                        trigger = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (trigger) {
                            if (grid[x][y].isReady3()) {
                                triggerNeighbor(x, y);
                            } else {
                                grid[x][y].markReady4();
                            }
                        }
                    }
                    // Kind 2 clears a whole colour: the partner's colour if the partner is a
                    // normal gem, otherwise the first present colour from a random start, once per
                    // kind 2 gem.
                    if (cursorKind == 2 && targetKind == 2) {
                        matchTiles(grid[cursorX][cursorY]);
                        matchTiles(grid[targetX][targetY]);
                    } else if (cursorKind == 2) {
                        if (targetKind == 5) {
                            clearWithColor(grid[cursorX][cursorY], grid[targetX][targetY].getFrame());
                        } else {
                            matchTiles(grid[cursorX][cursorY]);
                        }
                    } else if (targetKind == 2) {
                        if (cursorKind == 5) {
                            clearWithColor(grid[targetX][targetY], grid[cursorX][cursorY].getFrame());
                        } else {
                            matchTiles(grid[targetX][targetY]);
                        }
                    }
                    // Kinds 0 and 1 start clearing at once, with a sweep from step 0.
                    if (cursorKind <= 1) {
                        destoryBlock = true;
                        grid[cursorX][cursorY].startSettle();
                        grid[cursorX][cursorY].setStage(0);
                        grid[cursorX][cursorY].beginSweep(0);
                    }
                    if (targetKind <= 1) {
                        destoryBlock = true;
                        grid[targetX][targetY].startSettle();
                        grid[targetX][targetY].setStage(0);
                        grid[targetX][targetY].beginSweep(0);
                    }
                    cursorX = targetX;
                    cursorY = targetY;
                    // Special swaps also give time back.
                    drainTimer();
                    MusicPlayer.stop();
                    MainScreen.clips[4].start(1);
                    MusicPlayer.vibrate(500);
                    state = 1;
                    break;
                }
                case 8:
                    grid[cursorX][cursorY].setHidden(false);
                    grid[targetX][targetY].setHidden(false);
                    state = 0;
                    break;
                case 9:
                    //时间用完.
                    if (animFrame == -1) {
                        // The banner drops 24 px per pass until it reaches bannerY, then bounces.
                        dropY += 24;
                        if (dropY >= bannerY) {
                            animFrame = 0;
                        }
                    } else {
                        animFrame++;
                    }
                    // After frame 14 the level ends once MainScreen.advanceCycle(true) reports
                    // true.
                    if (animFrame > 14 && MainScreen.advanceCycle(true)) {
                        active = false;
                        totalScore = 0;
                        state = 12;
                    }
                    break;
                case 10:
                    // A board without moves stops the timer and drops the banner of state 14.
                    if (!hasMoves()) {
                        timerRunning = false;
                        dropY = MainScreen.screenTop - MainScreen.animations[8].getHeight(23);
                        state = 14;
                        break;
                    }
                    state = 0;
                    break;
                case 11:
                    // The banner slides until it reaches its centred x, then animates in place.
                    if (animFrame == -1) {
                        bannerX += 24;
                        if (bannerX >= scrollPos) {
                            bannerX = scrollPos;
                            animFrame = 0;
                        }
                    } else {
                        animFrame++;
                    }
                    if (animFrame > 14 && MainScreen.advanceCycle(true)) {
                        MainScreen.score = totalScore > MainScreen.score ? totalScore : MainScreen.score;
                        MainScreen.counters[chapter - 1] = bestChain > MainScreen.counters[chapter - 1]
                                ? (byte) bestChain : MainScreen.counters[chapter - 1];
                        boolean allCleared = true;
                        // Indexes 16 to 19 are the four stages of chapter 5.
                        for (int i = 16; i < 20; i++) {
                            if (MainScreen.itemStates[i] < 2) {
                                allCleared = false;
                                break;
                            }
                        }
                        // In a test-mode build in chapter 1 with loadFailed, if downloadClasses
                        // fails the player is asked to confirm a purchase. A successful purchase
                        // registers, saves, shows a message and waits with sleep(20000L) before
                        // returning to stage select; declining saves and returns.
                        if (chapter == 1 && MainScreen.isTestMode && MainScreen.loadFailed) {
                            if (!ResourceReader.downloadClasses()) {
                                if (confirm("\u73a9\u5f97\u4e0d\u904e\u766e\u55ce?\u60f3\u6311\u6230\u6240\u6709\u95dc\u5361\u55ce?\u53ea\u898170\u5143\u8f49\u63db\u6210\u6b63\u5f0f\u7248\u672c\uff0c\u5c31\u53ef\u6311\u6230\u5404\u500b\u95dc\u5361\u56c9!(\u672c\u904a\u6232\u50c5\u6536\u53d6\u4e00\u6b21\u8cbb\u7528)",
                                        true)) {
                                    if (MainScreen.canvasSettings.purchase(display, canvas, Integer.parseInt("001"), null)) {
                                        ResourceReader.register();
                                        MainScreen.loadFailed = false;
                                        MainScreen.saveLoadState(true);
                                        showMessage("\u767c\u9001\u6210\u529f, \u6309\u4e0b\u78ba\u5b9a\u5f8c\u8fd4\u56de\u904a\u6232\u756b\u9762, \u5728\u975c\u5f8520 \u79d2\u5f8c\u5c07\u79fb\u9664\u8a66\u73a9\u9650\u5236");
                                        sleep(20000L);
                                        return new StageSelectScreen(true, chapter, stage);
                                    }
                                    break;
                                }
                                MainScreen.saveLoadState(true);
                                return new StageSelectScreen(true, chapter, stage);
                            }
                            MainScreen.saveLoadState(true);
                            active = false;
                            lastMap = 0;
                            return new StageSelectScreen(true, chapter, stage);
                        }
                        // Finishing chapter 1 in a test-mode build sets the stage back to item
                        // state 1, saves, and calls openUrl with a message.
                        if (chapter == 1 && chapterComplete && MainScreen.isTestMode && !ResourceReader.downloadClasses()) {
                            MainScreen.itemStates[stageIndex] = 1;
                            MainScreen.saveLoadState(true);
                            openUrl(1, "\u611f\u8b1d\u60a8\u7684\u8a66\u73a9, \u60f3\u73a9\u6700\u5b8c\u6574\u7684\u904a\u6232, \u8acb\u6309\u78ba\u5b9a\u9375\u9023\u7d50\u4e0b\u8f09\u7db2\u9801.");
                            break;
                        }
                        // The ending runs when chapter 5 is first fully cleared; setting flagH
                        // makes later runs depend on clearing chapter 5 stage 4.
                        if (MainScreen.flagH && chapter == 5 && stage == 4 || allCleared && !MainScreen.flagH) {
                            MainScreen.flagH = true;
                            MainScreen.saveLoadState(true);
                            MainScreen.advanceCycle(false);
                            stageCounter = -1;
                            active = false;
                            MainScreen.clips[2].start(0);
                            state = 16;
                            break;
                        }
                        // Normal clear: save and return to stage select. lastMap is reset, so the
                        // next level picks a random map.
                        MainScreen.saveLoadState(true);
                        active = false;
                        lastMap = 0;
                        return new StageSelectScreen(true, chapter, stage);
                    }
                    break;
                case 12:
                    // Leaving the level drops the Gem back-reference and resets map cycling.
                    Gem.board = null;
                    lastMap = 0;
                    if (exitGame) {
                        return new StageSelectScreen(true, chapter, stage);
                    }
                    // Otherwise a ReelScreen is built and told whether the chapter is unfinished.
                    return new ReelScreen(0, !chapterComplete);
                case 13:
                    animFrame++;
                    // Rings run to frame 23, then the menu soft key is set and play starts.
                    if (animFrame == 23) {
                        menuKey = setSoftKeys(MainScreen.texts[7], " ");
                        animFrame = -1;
                        timerRunning = true;
                        state = 0;
                    }
                    break;
                case 14:
                    //没有可走的步, 重新落下宝石.
                    if (animFrame == -1) {
                        dropY += 24;
                        if (dropY >= bannerY) {
                            animFrame = 0;
                        }
                    } else {
                        animFrame++;
                    }
                    if (animFrame > 14) {
                        // Every present cell restarts its settle with stage -row, row 0 at 0 and
                        // row 7 at -7, staggering the re-drop by row.
                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 7; x++) {
                                if (grid[x][y].isSelected()) {
                                    grid[x][y].startSettle();
                                    grid[x][y].setStage(0 - y);
                                }
                            }
                        }
                        // New relic and treasure countdowns over the tile count, kept apart so
                        // both items cannot come from the same new gem.
                        if (gemHidden && !inScene) {
                            relicCountdown = randomInt(1, tileCount + 1);
                        }
                        if (bonusGemReady && !treasureFound) {
                            do {
                                treasureCountdown = randomInt(1, tileCount + 1);
                            } while (treasureCountdown == relicCountdown);
                        }
                        animFrame = -1;
                        state = 4;
                    }
                    break;
                case 15:
                    //关卡标题.
                    animFrame++;
                    // The title runs 25 frames, then waits for MainScreen.advanceCycle(false)
                    // before the rings.
                    if (animFrame > 24 && MainScreen.advanceCycle(false)) {
                        animFrame = 0;
                        state = 13;
                    }
                    break;
                case 16:
                    // First pass of the ending: sets the skip soft key and resumes drawing.
                    if (!active) {
                        setSoftKeys(MainScreen.texts[9], " ");
                        active = true;
                    }
                    // While chapterComplete is set, the credits wait for
                    // MainScreen.advanceCycle(false). Then texts[99], wrapped at 228 px, starts
                    // with its first line at y 78 and scrolls up 2 px per pass.
                    if (chapterComplete) {
                        if (MainScreen.advanceCycle(false)) {
                            chapterComplete = false;
                            stageCounter = -2;
                            messageHeight = smallFont.getHeight() + 3;
                            creditLines = wrapText(MainScreen.texts[99], 228);
                            scrollPos = messageHeight * creditLines.length + 66 + 2;
                            hintY = 78 - scrollPos;
                        }
                        break;
                    }
                    switch (stageCounter) {
                        case -4:
                            // The single line reaches the centre when scrollPos hits 0, then holds
                            // for 50 passes before leaving.
                            if (scrollPos > 0 && scrollPos - 2 <= 0) {
                                elapsed = 0;
                            }
                            scrollPos -= 2;
                            if (scrollPos <= 0 && elapsed >= 50) {
                                active = false;
                                chapterComplete = true;
                                MusicPlayer.stop();
                                state = 12;
                            }
                            break;
                        case -3:
                            // When the text has scrolled through, it is replaced by texts[10],
                            // which starts at the bottom edge and stops centred: scrollPos =
                            // screenHeight - (screenHeight / 2 - h / 2) makes hintY the centred y.
                            if (scrollPos > 0 && scrollPos - 2 <= 0) {
                                creditLines = null;
                                creditLines = new String[1];
                                creditLines[0] = MainScreen.texts[10];
                                scrollPos = screenHeight - (screenHeight / 2 - messageHeight / 2);
                                hintY = screenHeight - scrollPos;
                                stageCounter = -4;
                            }
                            scrollPos -= 2;
                            break;
                        case -2:
                            // Crossing zero restarts elapsed for the tile fade. After the fade,
                            // once elapsed / 2 is above 3, texts[100] wrapped to the screen width
                            // starts just below the bottom edge.
                            if (scrollPos > 0 && scrollPos - 2 <= 0) {
                                timerRunning = true;
                                elapsed = 0;
                            }
                            scrollPos -= 2;
                            if (scrollPos <= 0 && elapsed / 2 > 3) {
                                creditLines = null;
                                creditLines = wrapText(MainScreen.texts[100], screenWidth);
                                scrollPos = messageHeight * creditLines.length + screenHeight + 2;
                                hintY = screenHeight - scrollPos;
                                stageCounter = -3;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 17:
                    // Restart: after the left-side transition, a new LevelScreen with newGame
                    // false skips the title text.
                    if (MainScreen.advanceCycle(true)) {
                        active = false;
                        MainScreen.advanceCycle(false);
                        return new LevelScreen(false, chapter, stage);
                    }
                    break;
                default:
                    break;
            }
            //累加分数并显示.
            if (pendingScore > scoreStep) {
                totalScore += scoreStep;
                pendingScore -= scoreStep;
            } else if (pendingScore > 0) {
                totalScore += pendingScore;
                pendingScore = 0;
            }
            if (totalScore > 999999) {
                totalScore = 999999;
            }
            scoreDisplay.setNumber(totalScore, 0, 6, 0);
            // Paces the loop; elapsed and chainBonus then advance once per pass.
            tick(100L);
            chainBonus = chainBonus > 0 ? chainBonus - 1 : 0;
            if (timerRunning) {
                elapsed++;
            }
            // The menu soft key opens the pause menu only while waiting for input; during the
            // ending it skips to the exit.
            if (result == menuKey) {
                if (state == 0) {
                    ReelScreen menu;
                    setScene(menu = new ReelScreen(1, chapter, stage));
                    if (menu.currentCellType() == 9 || menu.currentCellType() == 2) {
                        active = false;
                        if (menu.currentCellType() == 9) {
                            chapterComplete = false;
                            totalScore = 0;
                        }
                        if (menu.currentCellType() == 2) {
                            exitGame = true;
                        }
                        state = 12;
                    }
                } else if (state == 16) {
                    active = false;
                    chapterComplete = true;
                    MusicPlayer.stop();
                    state = 12;
                }
            } else if (result == 48 && state == 0 && MainScreen.flagH) {
                // Result 48 while waiting restarts the level, only once flagH is set.
                state = 17;
            } else {
                switch (state) {
                    case 0:
                        // Moves only into present cells. In swap mode the neighbour must be
                        // unmatched and of kind 5 or less, which rules out empty cells, and
                        // startSwap runs instead of the move.
                        switch (resultArg) {
                            case 1:
                                //向上.
                                if (cursorY > 0 && grid[cursorX][cursorY - 1].isSelected()) {
                                    if (!swapMode) {
                                        cursorY--;
                                    } else if (!grid[cursorX][cursorY - 1].isMatched()
                                            && grid[cursorX][cursorY - 1].getKind() <= 5) {
                                        targetX = cursorX;
                                        targetY = cursorY - 1;
                                        startSwap(1);
                                    }
                                }
                                break;
                            case 2:
                                //向左.
                                if (cursorX > 0 && grid[cursorX - 1][cursorY].isSelected()) {
                                    if (!swapMode) {
                                        cursorX--;
                                    } else if (!grid[cursorX - 1][cursorY].isMatched()
                                            && grid[cursorX - 1][cursorY].getKind() <= 5) {
                                        targetX = cursorX - 1;
                                        targetY = cursorY;
                                        startSwap(2);
                                    }
                                }
                                break;
                            case 5:
                                //向右.
                                if (cursorX < 6 && grid[cursorX + 1][cursorY].isSelected()) {
                                    if (!swapMode) {
                                        cursorX++;
                                    } else if (!grid[cursorX + 1][cursorY].isMatched()
                                            && grid[cursorX + 1][cursorY].getKind() <= 5) {
                                        targetX = cursorX + 1;
                                        targetY = cursorY;
                                        startSwap(5);
                                    }
                                }
                                break;
                            case 6:
                                //向下.
                                if (cursorY < 7 && grid[cursorX][cursorY + 1].isSelected()) {
                                    if (!swapMode) {
                                        cursorY++;
                                    } else if (!grid[cursorX][cursorY + 1].isMatched()
                                            && grid[cursorX][cursorY + 1].getKind() <= 5) {
                                        targetX = cursorX;
                                        targetY = cursorY + 1;
                                        startSwap(6);
                                    }
                                }
                                break;
                            case 8:
                                //切换选择/交换模式.
                                if (!grid[cursorX][cursorY].isMatched() && grid[cursorX][cursorY].getKind() <= 5) {
                                    // Swap mode can only be armed on an unmatched gem of kind 5 or
                                    // less.
                                    swapMode = !swapMode;
                                    grid[cursorX][cursorY].setAnimating(swapMode);
                                    if (swapMode) {
                                        // Unless gemHidden or inScene, stage5Hint lights when the
                                        // armed gem lies in the 3 by 3 square around the hint cell
                                        // or two cells from it in a straight line. With the hint
                                        // at (3,4), cursor (3,6) qualifies but (4,6) does not.
                                        if (!gemHidden && !inScene && (cursorX >= hintX - 1 && cursorX <= hintX + 1
                                                && cursorY >= hintY - 1 && cursorY <= hintY + 1
                                                || cursorX == hintX && cursorY >= hintY - 2 && cursorY <= hintY + 2
                                                || cursorY == hintY && cursorX >= hintX - 2 && cursorX <= hintX + 2)) {
                                            stage5Hint = true;
                                        }
                                    } else {
                                        stage5Hint = false;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        // Key 8 skips the ending.
                        if (resultArg == 8) {
                            active = false;
                            chapterComplete = true;
                            MusicPlayer.stop();
                            state = 12;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Clearing the result makes each key act only once.
            clearResult();
        }
    }

    protected final void onEnter() {
        // Only sets a flag; the menu opens at the start of the next loop in nextScene.
        if (getState() == 2) {
            pauseRequested = true;
        }
    }

    /**
     * Gives back timePenalty ticks without going below zero: elapsed 100 with a penalty of 40
     * becomes 60, and elapsed 30 becomes 0.
     */
    private void drainTimer() {
        if (elapsed <= timePenalty) {
            elapsed = 0;
            return;
        }
        elapsed -= timePenalty;
    }

    /**
     * Adds (7 + combo) * chain plus a tenth of chainBonus, rounded up: combo 3, chain 2 and
     * chainBonus 100 add 10 * 2 + 10 = 30. scoreStep becomes twice pendingScore / 20 rounded up, 4
     * for 30, so the counter catches up in at most ten passes.
     */
    private void pendingScore() {
        int bonus = chainBonus % 10 == 0 ? chainBonus / 10 : chainBonus / 10 + 1;
        pendingScore += (10 + combo - 3) * chain + bonus;
        scoreStep = pendingScore % 20 == 0 ? pendingScore / 20 << 1 : pendingScore / 20 + 1 << 1;
    }

    /**
     * Hands a reward from (x, y) to the first settled, unmatched neighbour of the same colour,
     * checking up, down, left, then right; if none qualifies nothing is marked.
     */
    private void triggerNeighbor(int x, int y) {
        int color = grid[x][y].getFrame();
        if (y != 0 && grid[x][y - 1].isSettled() && !grid[x][y - 1].isMatched() && grid[x][y - 1].getFrame() == color) {
            grid[x][y - 1].markReady4();
            return;
        }
        if (y != 7 && grid[x][y + 1].isSettled() && !grid[x][y + 1].isMatched() && grid[x][y + 1].getFrame() == color) {
            grid[x][y + 1].markReady4();
            return;
        }
        if (x != 0 && grid[x - 1][y].isSettled() && !grid[x - 1][y].isMatched() && grid[x - 1][y].getFrame() == color) {
            grid[x - 1][y].markReady4();
            return;
        }
        if (x != 6 && grid[x + 1][y].isSettled() && !grid[x + 1][y].isMatched() && grid[x + 1][y].getFrame() == color) {
            grid[x + 1][y].markReady4();
        }
    }

    /**
     * Hides both real cells so render draws only the sliding copies, clears swap mode, and enters
     * state 7 at step 1.
     */
    private void startSwap(int direction) {
        swapMode = false;
        stage5Hint = false;
        swapStep = 1;
        grid[cursorX][cursorY].setAnimating(false);
        grid[cursorX][cursorY].setHidden(true);
        updateSwapPositions(direction);
        grid[targetX][targetY].setHidden(true);
        swapDirection = direction;
        state = 7;
    }

    /**
     * The cursor gem moves 6 px per step toward the key's direction and the target gem the same
     * distance the other way, both from their cell positions.
     */
    private void updateSwapPositions(int direction) {
        switch (direction) {
            case 1:
                movingX = grid[cursorX][cursorY].getWidth();
                movingY = grid[cursorX][cursorY].getHeight() - 6 * swapStep;
                otherX = grid[targetX][targetY].getWidth();
                otherY = grid[targetX][targetY].getHeight() + 6 * swapStep;
                break;
            case 2:
                movingX = grid[cursorX][cursorY].getWidth() - 6 * swapStep;
                movingY = grid[cursorX][cursorY].getHeight();
                otherX = grid[targetX][targetY].getWidth() + 6 * swapStep;
                otherY = grid[targetX][targetY].getHeight();
                break;
            case 5:
                movingX = grid[cursorX][cursorY].getWidth() + 6 * swapStep;
                movingY = grid[cursorX][cursorY].getHeight();
                otherX = grid[targetX][targetY].getWidth() - 6 * swapStep;
                otherY = grid[targetX][targetY].getHeight();
                break;
            case 6:
                movingX = grid[cursorX][cursorY].getWidth();
                movingY = grid[cursorX][cursorY].getHeight() + 6 * swapStep;
                otherX = grid[targetX][targetY].getWidth();
                otherY = grid[targetX][targetY].getHeight() - 6 * swapStep;
                break;
            default:
                break;
        }
    }

    /**
     * Ring 0 resets the centre's stage and counts it. Ring r counts each settled cell exactly r
     * cells away in a straight line whose stage is 4 or more, and sets that cell's stage to -r.
     */
    private int countChainRow(int x, int y, int ring) {
        int count = 0;
        if (ring == 0) {
            grid[x][y].setStage(0);
            count = 1;
        } else {
            if (y >= ring && grid[x][y - ring].isSettled() && grid[x][y - ring].getStage() >= 4) {
                grid[x][y - ring].setStage(-ring);
                count = 1;
            }
            if (y <= 7 - ring && grid[x][y + ring].isSettled() && grid[x][y + ring].getStage() >= 4) {
                grid[x][y + ring].setStage(-ring);
                count++;
            }
            if (x >= ring && grid[x - ring][y].isSettled() && grid[x - ring][y].getStage() >= 4) {
                grid[x - ring][y].setStage(-ring);
                count++;
            }
            if (x <= 6 - ring && grid[x + ring][y].isSettled() && grid[x + ring][y].getStage() >= 4) {
                grid[x + ring][y].setStage(-ring);
                count++;
            }
        }
        return count;
    }

    /**
     * Advances every cell first, with the call placed before && done so none is skipped, then runs
     * sweeps only when falling; returns true once all are finished.
     */
    private boolean advanceTiles(boolean falling) {
        boolean done = true;
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                done = grid[x][y].advance(falling) && done;
            }
        }
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                if (falling && grid[x][y].isSweeping()) {
                    done = grid[x][y].sweep(x, y) && done;
                }
            }
        }
        return done;
    }

    private void resetTiles() {
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                grid[x][y].clearSettled();
            }
        }
    }

    //从上方拉下宝石填补空位, 顶端则产生新宝石.
    private boolean dropTile2(int x, int y) {
        // Follows each cell's getVariant link to its feeder in the row above, copying the feeder's
        // gem down and stepping up to it; -1 marks a cell fed by a new gem. An empty or
        // already-moved feeder leaves the current cell empty and returns false.
        int sourceX;
        for (; (sourceX = grid[x][y].getVariant()) != -1; y--, x = sourceX) {
            if (grid[sourceX][y - 1].getKind() == 6 || !grid[sourceX][y - 1].isActive()) {
                grid[x][y].setKind(6, 42);
                return false;
            }
            grid[x][y].setKind(grid[sourceX][y - 1].getKind(), grid[sourceX][y - 1].getFrame());
            grid[x][y].setActive(false);
        }
        // Countdowns drop once per new gem; past zero they never match 0 again until reset.
        combo--;
        relicCountdown--;
        treasureCountdown--;
        bonusCountdown--;
        // When the special-gem countdown ends, the chain picks the gem: specialChain1 gives kind 0
        // (frame 32), specialChain2 kind 1 (34), specialChain3 kind 2 (36); otherwise a normal gem
        // of random colour. The item countdowns below override this choice.
        if (combo == 0 && chain == specialChain1) {
            grid[x][y].setKind(0, 32);
        } else if (combo == 0 && chain == specialChain2) {
            grid[x][y].setKind(1, 34);
        } else if (combo == 0 && chain == specialChain3) {
            grid[x][y].setKind(2, 36);
        } else {
            grid[x][y].setKind(5, 4 * randomInt(0, colorCount));
        }
        if (relicCountdown == 0) {
            grid[x][y].setKind(3, 38);
        }
        if (treasureCountdown == 0) {
            grid[x][y].setKind(4, 40);
        }
        if (stage == 4 && bonusCountdown == 0) {
            grid[x][y].setKind(4, 40);
            bonusGemReady = true;
        }
        // Deactivated so this refill pass cannot pull the new gem again.
        grid[x][y].setActive(false);
        return true;
    }

    /**
     * Clears the kind 2 gem itself and every present, unmatched gem with the given colour frame,
     * adding their count to combo.
     */
    private void clearWithColor(Gem gem, int color) {
        gem.startSettle();
        gem.setStage(0);
        combo += removeColor(color);
    }

    //消除随机一种颜色的全部宝石.
    public final void matchTiles(Gem gem) {
        // Starts one colour after a random index and tries each colour once, stopping at the first
        // that removes anything; with five colours and a start of 4 it tries 0, 1, 2, 3, 4.
        int colorIndex = randomInt(0, colorCount);
        int tries = 0;
        gem.startSettle();
        gem.setStage(0);
        int removed;
        do {
            tries++;
            colorIndex = (colorIndex + 1) % colorCount;
        } while ((removed = removeColor(colorIndex * 4)) == 0 && tries < colorCount);
        combo += removed;
    }

    /**
     * Only present, not yet settled, unmatched gems count, so no gem is counted twice.
     */
    private int removeColor(int color) {
        int count = 0;
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                if (grid[x][y].isSelected() && !grid[x][y].isSettled() && !grid[x][y].isMatched()
                        && grid[x][y].getFrame() == color) {
                    grid[x][y].startSettle();
                    grid[x][y].setStage(0);
                    count++;
                }
            }
        }
        return count;
    }

    //随机填色, 避免一开始就有三个相连.
    private void shuffleColors() {
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                if (grid[x][y].isSelected()) {
                    int color;
                    // A colour is redrawn while it equals both of the two cells above, or both of
                    // the two cells to the left; cells in the top-left 2 by 2 corner keep their
                    // first draw.
                    do {
                        color = 4 * randomInt(0, colorCount);
                    } while ((x > 1 || y > 1) && (x <= 1 && y > 1
                            ? color == grid[x][y - 1].getFrame() && color == grid[x][y - 2].getFrame()
                            : x > 1 && y <= 1
                            ? color == grid[x - 1][y].getFrame() && color == grid[x - 2][y].getFrame()
                            : color == grid[x][y - 1].getFrame() && color == grid[x][y - 2].getFrame()
                            || color == grid[x - 1][y].getFrame() && color == grid[x - 2][y].getFrame()));
                    grid[x][y].setKind(5, color);
                }
            }
        }
    }

    /**
     * Any unmatched special gem (kind 2 or less) counts as a move; otherwise three-cell windows
     * slide down each column and along each row.
     */
    private boolean hasMoves() {
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                if (grid[x][y].getKind() <= 2 && !grid[x][y].isMatched()) {
                    return true;
                }
            }
        }
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                int skip;
                if ((skip = checkMove(true, x, y)) == 0) {
                    return true;
                }
                // Skips windows containing an absent cell: a result of 3 starts the next window
                // past the absent third cell, 2 past the absent middle one.
                if (skip > 0) {
                    y += skip - 1;
                }
            }
        }
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 5; x++) {
                int skip;
                if ((skip = checkMove(false, x, y)) == 0) {
                    return true;
                }
                if (skip > 0) {
                    x += skip - 1;
                }
            }
        }
        return false;
    }

    //返回 0 表示有可走的步, 否则为要跳过的格数.
    private int checkMove(boolean vertical, int tile1, int tile2) {
        // Result 1 means no move here, and 2 or 3 mean the middle or last cell is absent. With the
        // first two cells equal, the partner may sit beside or beyond the third; with the ends
        // equal, beside the middle; with the last two equal, beside or before the first.
        int res = 1;
        if (vertical) {
            if (!grid[tile1][tile2 + 2].isSelected()) {
                res = 3;
            } else if (!grid[tile1][tile2 + 1].isSelected()) {
                res = 2;
            } else if (grid[tile1][tile2].isSelected()
                    && (grid[tile1][tile2].getFrame() == grid[tile1][tile2 + 1].getFrame()
                    || grid[tile1][tile2 + 1].getFrame() == grid[tile1][tile2 + 2].getFrame()
                    || grid[tile1][tile2].getFrame() == grid[tile1][tile2 + 2].getFrame())) {
                if (grid[tile1][tile2].getFrame() == grid[tile1][tile2 + 1].getFrame() && !grid[tile1][tile2 + 2].isMatched()) {
                    if (tile1 != 0 && !grid[tile1 - 1][tile2 + 2].isMatched()
                            && grid[tile1][tile2].getFrame() == grid[tile1 - 1][tile2 + 2].getFrame()) {
                        res = 0;
                    }
                    if (tile1 != 6 && !grid[tile1 + 1][tile2 + 2].isMatched()
                            && grid[tile1][tile2].getFrame() == grid[tile1 + 1][tile2 + 2].getFrame()) {
                        res = 0;
                    }
                    if (tile2 != 5 && !grid[tile1][tile2 + 3].isMatched()
                            && grid[tile1][tile2].getFrame() == grid[tile1][tile2 + 3].getFrame()) {
                        res = 0;
                    }
                } else if (grid[tile1][tile2].getFrame() == grid[tile1][tile2 + 2].getFrame() && !grid[tile1][tile2 + 1].isMatched()) {
                    if (tile1 != 0 && !grid[tile1 - 1][tile2 + 1].isMatched()
                            && grid[tile1][tile2].getFrame() == grid[tile1 - 1][tile2 + 1].getFrame()) {
                        res = 0;
                    }
                    if (tile1 != 6 && !grid[tile1 + 1][tile2 + 1].isMatched()
                            && grid[tile1][tile2].getFrame() == grid[tile1 + 1][tile2 + 1].getFrame()) {
                        res = 0;
                    }
                } else if (grid[tile1][tile2 + 1].getFrame() == grid[tile1][tile2 + 2].getFrame() && !grid[tile1][tile2].isMatched()) {
                    if (tile1 != 0 && !grid[tile1 - 1][tile2].isMatched()
                            && grid[tile1][tile2 + 1].getFrame() == grid[tile1 - 1][tile2].getFrame()) {
                        res = 0;
                    }
                    if (tile1 != 6 && !grid[tile1 + 1][tile2].isMatched()
                            && grid[tile1][tile2 + 1].getFrame() == grid[tile1 + 1][tile2].getFrame()) {
                        res = 0;
                    }
                    if (tile2 != 0 && !grid[tile1][tile2 - 1].isMatched()
                            && grid[tile1][tile2 + 1].getFrame() == grid[tile1][tile2 - 1].getFrame()) {
                        res = 0;
                    }
                }
            }
        } else if (!grid[tile1 + 2][tile2].isSelected()) {
            // The horizontal case mirrors the vertical one with rows and columns exchanged.
            res = 3;
        } else if (!grid[tile1 + 1][tile2].isSelected()) {
            res = 2;
        } else if (grid[tile1][tile2].isSelected()
                && (grid[tile1][tile2].getFrame() == grid[tile1 + 1][tile2].getFrame()
                || grid[tile1 + 1][tile2].getFrame() == grid[tile1 + 2][tile2].getFrame()
                || grid[tile1][tile2].getFrame() == grid[tile1 + 2][tile2].getFrame())) {
            if (grid[tile1][tile2].getFrame() == grid[tile1 + 1][tile2].getFrame() && !grid[tile1 + 2][tile2].isMatched()) {
                if (tile2 != 0 && !grid[tile1 + 2][tile2 - 1].isMatched()
                        && grid[tile1][tile2].getFrame() == grid[tile1 + 2][tile2 - 1].getFrame()) {
                    res = 0;
                }
                if (tile2 != 7 && !grid[tile1 + 2][tile2 + 1].isMatched()
                        && grid[tile1][tile2].getFrame() == grid[tile1 + 2][tile2 + 1].getFrame()) {
                    res = 0;
                }
                if (tile1 != 4 && !grid[tile1 + 3][tile2].isMatched()
                        && grid[tile1][tile2].getFrame() == grid[tile1 + 3][tile2].getFrame()) {
                    res = 0;
                }
            } else if (grid[tile1][tile2].getFrame() == grid[tile1 + 2][tile2].getFrame() && !grid[tile1 + 1][tile2].isMatched()) {
                if (tile2 != 0 && !grid[tile1 + 1][tile2 - 1].isMatched()
                        && grid[tile1][tile2].getFrame() == grid[tile1 + 1][tile2 - 1].getFrame()) {
                    res = 0;
                }
                if (tile2 != 7 && !grid[tile1 + 1][tile2 + 1].isMatched()
                        && grid[tile1][tile2].getFrame() == grid[tile1 + 1][tile2 + 1].getFrame()) {
                    res = 0;
                }
            } else if (grid[tile1 + 1][tile2].getFrame() == grid[tile1 + 2][tile2].getFrame() && !grid[tile1][tile2].isMatched()) {
                if (tile2 != 0 && !grid[tile1][tile2 - 1].isMatched()
                        && grid[tile1 + 1][tile2].getFrame() == grid[tile1][tile2 - 1].getFrame()) {
                    res = 0;
                }
                if (tile2 != 7 && !grid[tile1][tile2 + 1].isMatched()
                        && grid[tile1 + 1][tile2].getFrame() == grid[tile1][tile2 + 1].getFrame()) {
                    res = 0;
                }
                if (tile1 != 0 && !grid[tile1 - 1][tile2].isMatched()
                        && grid[tile1 + 1][tile2].getFrame() == grid[tile1 - 1][tile2].getFrame()) {
                    res = 0;
                }
            }
        }
        return res;
    }

    //标记一行中三个以上相连的同色宝石.
    private boolean collectLine2(boolean vertical, int place) {
        // Counts runs of equal frames among kind 5 gems. The third gem marks all three, each later
        // gem marks itself, and combo grows per newly settled gem; a run at positions 2 to 5 marks
        // 2 to 4 at position 4 and 5 at position 5.
        boolean found = false;
        int color = -1;
        int count = 1;
        int length;
        if (vertical) {
            length = 8;
        } else {
            length = 7;
        }
        for (int p = 0; p < length; p++) {
            Gem gem;
            if (vertical) {
                gem = grid[place][p];
            } else {
                gem = grid[p][place];
            }
            if (gem.getKind() == 5 && gem.getFrame() == color) {
                if (++count == 3) {
                    found = true;
                    for (int q = p; q >= p - 2; q--) {
                        if (vertical) {
                            if (!grid[place][q].isSettled()) {
                                grid[place][q].startSettle();
                                combo++;
                            }
                        } else if (!grid[q][place].isSettled()) {
                            grid[q][place].startSettle();
                            combo++;
                        }
                    }
                } else if (count > 3 && !gem.isSettled()) {
                    gem.startSettle();
                    combo++;
                }
            } else {
                // Any other gem, or a change of colour, starts a new run from this gem's frame.
                color = gem.getFrame();
                count = 1;
            }
        }
        return found;
    }
}
