package ZalriTro;

import javax.microedition.lcdui.Graphics;
import ZalriTro.engine.GameEngine;
import ZalriTro.engine.SoundPlayer;
import ZalriTro.engine.SpriteSheet;

public final class GameScreen2 extends GameEngine
{

    public static SoundPlayer[] sounds;
    public static String[] texts;
    public static SpriteSheet[] sprites;
    private int phase = 2;
    private int remaining;
    private boolean canPlayThird;
    private boolean canClaim;
    private boolean active2;
    private int[] handCounts = new int[4];
    /**
     * handTiles[row][seat]: rows 0..15 are a seat's hand and row 16 its newly drawn tile. Rows
     * below handSizes[seat] are kept out of sorting.
     */
    private int[][] handTiles = new int[17][4];
    private static int[][] counters = new int[9][4];
    private boolean finished4;
    private int[] discardCounts = new int[17];
    /**
     * discards[0] is the count and entries start at index 1, so at most 89 discards fit.
     */
    private int[] discards = new int[90];
    private int[] handSizes = new int[4];
    private int currentSeat2;
    private int claimPhase;
    private int claimSeat;
    private int[][] blockedFlags;
    private boolean callReady;
    private boolean drawn;
    private int lastTile;
    private int blockedColumn;
    /**
     * One row per seat. Column 0 holds the value that updateSlots and restoreState move around;
     * columns 1, 2 and 5 are flags tested against 1.
     */
    static int[][] faceTable = {
        {
            0, 0, 0, 0, 0, 0
        }, {
            1, 0, 0, 0, 0, 0
        }, {
            2, 0, 0, 0, 0, 0
        }, {
            3, 0, 0, 0, 0, 0
        }
    };
    static int[] cardCounts = new int[3];
    private int bonusA;
    private int bonusB;
    static int maxLevel = 6;
    static int extra = 0;
    static int[][] backup = new int[3][4];
    static int[][] groups = new int[3][4];
    private static String[] labelNames;
    private static Hit ruleSet;
    static int frame = 0;
    private int[][] positions;
    private boolean forceEnd;
    private int[] callFlags;
    private int[] displayValues;
    private int lastSeat;
    private boolean analysed;
    private int focusTile;
    private int actionKind;
    private int calledTile;
    private int[] leftCounts;
    private int[] lastDeltas;
    private int animFrame;
    private int animTicks;
    private boolean allowDoubleRon;
    private boolean northRound;
    private int position;

    /**
     * Seats are drawn top to bottom as 1, 2, 3, 0 at y 12, 72, 132 and 192, 60 px apart, so seat 0
     * is the bottom row.
     */
    private void drawTable(Graphics g, int tick)
    {
        GameScreen.gameState.drawState(g, true);
        drawBackground(g);
        drawScore(g, leftCounts[1], 66, 12, 0);
        drawScore(g, leftCounts[2], 66, 72, 0);
        drawScore(g, leftCounts[3], 66, 132, 0);
        drawScore(g, leftCounts[0], 66, 192, 0);
        // A delta is shown only when nonzero. Its style is 2 while the seat's handCounts entry is
        // above zero, else 3.
        if (lastDeltas[1] != 0)
        {
            drawScore(g, lastDeltas[1], 144, 12, handCounts[1] > 0 ? 2 : 3);
        }
        if (lastDeltas[2] != 0)
        {
            drawScore(g, lastDeltas[2], 144, 72, handCounts[2] > 0 ? 2 : 3);
        }
        if (lastDeltas[3] != 0)
        {
            drawScore(g, lastDeltas[3], 144, 132, handCounts[3] > 0 ? 2 : 3);
        }
        if (lastDeltas[0] != 0)
        {
            drawScore(g, lastDeltas[0], 144, 192, handCounts[0] > 0 ? 2 : 3);
        }
        // Each row gets three frames 24 px apart: frame 0, the seat's displayValues entry, then
        // frame 5.
        if (forceEnd)
        {
            GameScreen.caches[1].drawFrame(g, 0, GameScreen.offsetX + 162,  GameScreen.offsetY + 12);
            GameScreen.caches[1].drawFrame(g, displayValues[1], GameScreen.offsetX + 186, GameScreen.offsetY + 12);
            GameScreen.caches[1].drawFrame(g, 5, GameScreen.offsetX + 210, GameScreen.offsetY + 12);
            GameScreen.caches[1].drawFrame(g, 0, GameScreen.offsetX + 162, GameScreen.offsetY + 72);
            GameScreen.caches[1].drawFrame(g, displayValues[2], GameScreen.offsetX + 186, GameScreen.offsetY + 72);
            GameScreen.caches[1].drawFrame(g, 5, GameScreen.offsetX + 210, GameScreen.offsetY + 72);
            GameScreen.caches[1].drawFrame(g, 0, GameScreen.offsetX + 162, GameScreen.offsetY + 132);
            GameScreen.caches[1].drawFrame(g, displayValues[3], GameScreen.offsetX + 186, GameScreen.offsetY + 132);
            GameScreen.caches[1].drawFrame(g, 5, GameScreen.offsetX + 210, GameScreen.offsetY + 132);
            GameScreen.caches[1].drawFrame(g, 0, GameScreen.offsetX + 162, GameScreen.offsetY + 192);
            GameScreen.caches[1].drawFrame(g, displayValues[0], GameScreen.offsetX + 186, GameScreen.offsetY + 192);
            GameScreen.caches[1].drawFrame(g, 5, GameScreen.offsetX + 210, GameScreen.offsetY + 192);
            if (!northRound)
            {
                if (cardCounts[1] == 1)
                {
                    drawMarkers(g, displayValues);
                }
                if ((maxLevel == 7) || (maxLevel == 8) || (maxLevel == 9) || (maxLevel == 10))
                {
                    drawMarkers(g, displayValues);
                }
            }
            else
            {
                // Labels blink: shown for half of every ten ticks
                if (tick % 10 < 5)
                {
                    GameScreen.stageManager.drawLabel(g, labelNames, 1, GameScreen.offsetX + 90, GameScreen.offsetY + 12, true, 2);
                    GameScreen.stageManager.drawLabel(g, labelNames, 2, GameScreen.offsetX + 90, GameScreen.offsetY + 72, true, 2);
                    GameScreen.stageManager.drawLabel(g, labelNames, 3, GameScreen.offsetX + 90, GameScreen.offsetY + 132, true, 2);
                    GameScreen.stageManager.drawLabel(g, labelNames, 0, GameScreen.offsetX + 90, GameScreen.offsetY + 192, true, 2);
                }
                drawMarkers(g, displayValues);
            }
        }
    }

    /**
     * Mark 1 always uses bonusA, and mark 2 uses bonusB only from position 4. Further overlays
     * start at positions 10 and 14, so raising position only adds layers.
     */
    private void drawMarkers(Graphics g, int[] marks)
    {
        if (!northRound)
        {
            for (int i = 0; i < 4; i++)
            {
                if (marks[i] == 1)
                {
                    GameScreen.caches[1].drawFrame(g, bonusA, GameScreen.originX + positions[i][0], GameScreen.originY + positions[i][1]);
                }
            }
            if (position >= 4)
            {
                for (int j = 0; j < 4; j++)
                {
                    if (marks[j] == 2)
                    {
                        GameScreen.caches[1].drawFrame(g, bonusB, GameScreen.originX + positions[j][0], GameScreen.originY + positions[j][1]);
                    }
                }
            }
            if (position >= 10)
            {
                // Ten frames 36 px apart cover y offsets 0 to 324.
                for (int k = 0; k <= 9; k++)
                {
                    sprites[9].drawFrame(g, 18, GameScreen.originX, GameScreen.originY + k * 36);
                }
            }
            // The result frame depends on whether seat 0 is marked 1 or 2 and on cardCounts[1]. A
            // marked seat 0 with cardCounts[1] other than 0 or 1 draws nothing.
            if (position >= 14)
            {
                if ((marks[0] == 1) || (marks[0] == 2))
                {
                    if (cardCounts[1] == 0)
                    {
                        GameScreen.caches[1].drawFrame(g, 9, GameScreen.offsetX + 72, GameScreen.offsetY + 96);
                    }
                    else if (cardCounts[1] == 1)
                    {
                        GameScreen.caches[2].drawFrame(g, 0, GameScreen.offsetX + 48, GameScreen.offsetY + 96);
                    }
                }
                else if (cardCounts[1] == 0)
                {
                    GameScreen.caches[1].drawFrame(g, 10, GameScreen.offsetX + 72, GameScreen.offsetY + 96);
                }
                else
                {
                    GameScreen.caches[2].drawFrame(g, 1, GameScreen.offsetX + 48, GameScreen.offsetY + 96);
                }
            }
        }
    }

    /**
     * Ten frames 24 px apart at y 162 span x offsets 0 to 216 from originX.
     */
    private static void drawBackground2(Graphics g)
    {
        GameScreen.gameState.fillBackground(g, 5060719);
        sprites[9].drawFrame(g, 11, GameScreen.originX, GameScreen.originY);
        sprites[9].drawFrame(g, 16, GameScreen.originX, GameScreen.originY + 138);
        for (int i = 0; i < 10; i++)
        {
            sprites[9].drawFrame(g, 17, GameScreen.originX + i * 24, GameScreen.originY + 162);
        }
    }

    /**
     * Kinds 0 to 4 use frames 6 to 10, kind 7 frame 8 and kind 8 frame 14. Kinds 6 and 8 shift 12
     * px left. Kind 9 skips the spawn-point frame. From step 3 on, animTicks is set to 26.
     */
    private void drawCardFace(Graphics g, int kind, int slot, int step)
    {
        int offset = 0;

        if ((step <= 3) && (kind != 9))
        {
            sprites[2].drawFrame(g, 16, GameScreen.offsetX + GameScreen.spawnPoints[slot][0], GameScreen.offsetY + GameScreen.spawnPoints[slot][1]);
        }
        if ((kind == 6) || (kind == 8))
        {
            offset = -12;
            if (kind == 6)
            {
                sprites[2].drawFrame(g, 15, GameScreen.offsetX + GameScreen.exitPoints[slot][0] - 12, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
            else if (animTicks <= 3)
            {
                sprites[2].drawFrame(g, 14, GameScreen.offsetX + GameScreen.exitPoints[slot][0] - 12, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
        }
        if (step <= 3)
        {
            if (kind == 0)
            {
                sprites[2].drawFrame(g, kind + 6, GameScreen.offsetX + GameScreen.exitPoints[slot][0] + offset, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
            else if (kind == 1)
            {
                sprites[2].drawFrame(g, kind + 6, GameScreen.offsetX + GameScreen.exitPoints[slot][0] + offset, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
            else if (kind == 2)
            {
                sprites[2].drawFrame(g, kind + 6, GameScreen.offsetX + GameScreen.exitPoints[slot][0] + offset, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
            else if (kind == 3)
            {
                sprites[2].drawFrame(g, kind + 6, GameScreen.offsetX + GameScreen.exitPoints[slot][0] + offset, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
            else if (kind == 4)
            {
                sprites[2].drawFrame(g, kind + 6, GameScreen.offsetX + GameScreen.exitPoints[slot][0] + offset, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
            else if (kind == 7)
            {
                sprites[2].drawFrame(g, kind + 1, GameScreen.offsetX + GameScreen.exitPoints[slot][0] + offset, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
            else if (kind == 8)
            {
                sprites[2].drawFrame(g, 14, GameScreen.offsetX + GameScreen.exitPoints[slot][0] + offset, GameScreen.offsetY + GameScreen.exitPoints[slot][1]);
            }
        }
        if ((northRound) && (step >= 3))
        {
            animTicks = 26;
        }
        if (step >= 3)
        {
            animTicks = 26;
        }
    }

    /**
     * Only indices 0..11 draw anything. The middle piece is seat 0's drawn tile from row 16.
     */
    private void drawScores(Graphics g, int index)
    {
        if (index < 12)
        {
            sprites[11].drawFrame(g, 5, GameScreen.offsetX + GameScreen.spriteFrames[0][index][0], GameScreen.offsetY + GameScreen.spriteFrames[0][index][1]);
            drawTile(g, handTiles[16][0], GameScreen.offsetX + GameScreen.spriteFrames[1][index][0], GameScreen.offsetY + GameScreen.spriteFrames[1][index][1], 0);
            sprites[11].drawFrame(g, 6, GameScreen.offsetX + GameScreen.spriteFrames[2][index][0], GameScreen.offsetY + GameScreen.spriteFrames[2][index][1]);
        }
    }

    /**
     * Fourteen steps of 100 ms, about 1.4 s, leaving animFrame at 14.
     */
    private void pause()
    {
        animFrame = 0;
        for (int i = 0; i <= 13; i++)
        {
            delay(100L);
            animFrame += 1;
        }
    }

    /**
     * Copies seats' faceTable column-0 values into backup and groups slots chosen by maxLevel and
     * by each seat's role. Seat 0 always goes to slot 0 of the target row.
     */
    private static void updateSlots(boolean primary, int[] roles)
    {
        if (primary)
        {
            if (maxLevel == 6)
            {
                backup[1][0] = faceTable[0][0];
                // There is no break here, so if several seats have role 1 or 2 the last one wins.
                // The other levels keep the first match.
                for (int k = 1; k <= 3; k++)
                {
                    if ((roles[k] == 1) || (roles[k] == 2))
                    {
                        backup[1][1] = faceTable[k][0];
                    }
                    else if (roles[k] == 25)
                    {
                        groups[2][0] = faceTable[k][0];
                    }
                    else if (roles[k] == 26)
                    {
                        groups[2][1] = faceTable[k][0];
                    }
                }
            }
            else if (maxLevel == 7)
            {
                backup[0][0] = faceTable[0][0];
                for (int j = 1; j <= 3; j++)
                {
                    if ((roles[j] == 1) || (roles[j] == 2))
                    {
                        backup[0][1] = faceTable[j][0];
                        break;
                    }
                }
                backup[0][2] = groups[2][2];
                backup[0][3] = groups[2][3];
            }
            else if (maxLevel == 9)
            {
                groups[1][0] = faceTable[0][0];
                for (int i2 = 1; i2 <= 3; i2++)
                {
                    if ((roles[i2] == 1) || (roles[i2] == 2))
                    {
                        groups[1][1] = faceTable[i2][0];
                        break;
                    }
                }
                groups[1][2] = backup[1][2];
                groups[1][3] = backup[1][3];
            }
            else if (maxLevel == 10)
            {
                backup[0][0] = faceTable[0][0];
                for (int i1 = 1; i1 <= 3; i1++)
                {
                    if ((roles[i1] == 1) || (roles[i1] == 2))
                    {
                        backup[0][1] = faceTable[i1][0];
                        break;
                    }
                }
            }
        }
        else if (maxLevel == 6)
        {
            groups[2][0] = faceTable[0][0];
            for (int m = 1; m <= 3; m++)
            {
                if (roles[m] == 1)
                {
                    backup[0][2] = faceTable[m][0];
                }
                else if (roles[m] == 2)
                {
                    backup[0][3] = faceTable[m][0];
                }
                else if ((roles[m] == 3) || (roles[m] == 4))
                {
                    groups[2][1] = faceTable[m][0];
                }
            }
        }
        else if (maxLevel == 7)
        {
            groups[1][0] = faceTable[0][0];
            for (int n = 1; n <= 3; n++)
            {
                if (roles[n] == 1)
                {
                    backup[0][2] = faceTable[n][0];
                }
                else if (roles[n] == 2)
                {
                    backup[0][3] = faceTable[n][0];
                }
                if ((roles[n] == 3) || (roles[n] == 4))
                {
                    groups[1][1] = faceTable[n][0];
                }
            }
            groups[1][2] = groups[2][2];
            groups[1][3] = groups[2][3];
        }
    }

    /**
     * At levels 7 to 10, seats 1..3 take their column-0 value back from backup[1], backup[0],
     * groups[2] or groups[1] in that order. Seat 0 and all other levels are left untouched.
     */
    private static void restoreState()
    {
        int i;
        if (maxLevel == 7)
        {
            for (i = 1; i <= 3; i++)
            {
                faceTable[i][0] = backup[1][i];
            }
        }
        else if (maxLevel == 8)
        {
            for (i = 1; i <= 3; i++)
            {
                faceTable[i][0] = backup[0][i];
            }
        }
        else if (maxLevel == 9)
        {
            for (i = 1; i <= 3; i++)
            {
                faceTable[i][0] = groups[2][i];
            }
        }
        else if (maxLevel == 10)
        {
            for (i = 1; i <= 3; i++)
            {
                faceTable[i][0] = groups[1][i];
            }
        }
    }

    /**
     * Covers rows startRow..16 inclusive, so the drawn tile in row 16 is sorted in too.
     */
    private void sortColumnFrom(int col, int startRow)
    {
        sortColumn(col, startRow, 16);
    }

    // Sorts rows startRow..endRow of one seat's column in ascending order
    private void sortColumn(int col, int startRow, int endRow)
    {
        // endRow is inclusive. Every pair is compared, so rows 0..16 cost 136 comparisons.
        for (int i = startRow; i < endRow; i++)
        {
            for (int j = i + 1; j < endRow + 1; j++)
            {
                if (handTiles[i][col] > handTiles[j][col])
                {
                    int k = handTiles[i][col];
                    handTiles[i][col] = handTiles[j][col];
                    handTiles[j][col] = k;
                }
            }
        }
    }

    /**
     * Column 5 searches discardCounts instead of a hand column. Returns the first matching row in
     * from..to inclusive, or -1.
     */
    private int findIndex(int column, int value, int from, int to)
    {
        if (column == 5)
        {
            for (int i = from; i <= to; i++)
            {
                if (discardCounts[i] == value)
                {
                    return i;
                }
            }
        }
        else
        {
            for (int j = from; j <= to; j++)
            {
                if (handTiles[j][column] == value)
                {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Same column rule as findIndex; a column outside 0..5 counts zero.
     */
    private int countMatches(int column, int value, int from, int to)
    {
        int i = 0;
        if (column == 5)
        {
            for (int j = from; j <= to; j++)
            {
                if (discardCounts[j] == value)
                {
                    i++;
                }
            }
        }
        else if ((column < 5) && (column >= 0))
        {
            for (int k = from; k <= to; k++)
            {
                if (handTiles[k][column] == value)
                {
                    i++;
                }
            }
        }
        return i;
    }

    private void playTurn()
    {
        if (finished4)
        {
            finished4 = false;
            claimPhase = 0;
            return;
        }
        if (claimPhase == 0)
        {
            claimPhase = 1;
            handTiles[16][currentSeat2] = drawCard();
            lastTile = handTiles[16][currentSeat2];
            // Tiles above 39 go into counters instead of the hand. finished4 makes the next call
            // only reset claimPhase, so the same seat draws again.
            if (handTiles[16][currentSeat2] > 39)
            {
                counters[0][currentSeat2] += 1;
                // counters[0][seat] is the count and rows 1..8 hold the tiles, so a seat can keep
                // at most eight. The eighth one goes straight to evaluateHand.
                counters[counters[0][currentSeat2]][currentSeat2] = handTiles[16][currentSeat2];
                finished4 = true;
                if (counters[0][currentSeat2] == 8)
                {
                    evaluateHand(currentSeat2);
                    blockedColumn = -1;
                }
                else if (checkSpecialWin())
                {
                    evaluateHand(currentSeat2);
                }
                if (remaining == 0)
                {
                    phase = 11;
                    animFrame = 0;
                    return;
                }
            }
        }
        else if (canWinNow())
        {
            // cardCounts[0] sets how readily a ready win is taken: at 0 and 1 only on a random
            // roll, at any other value always. A declined win leaves claimPhase at 1, so the next
            // call rolls again instead of discarding.
            if (cardCounts[0] == 0)
            {
                if (GameEngine.random(0, 6) == 0)
                {
                    evaluateHand(currentSeat2);
                    blockedColumn = -1;
                    return;
                }
            }
            else if (cardCounts[0] == 1)
            {
                if (GameEngine.random(0, 3) == 0)
                {
                    evaluateHand(currentSeat2);
                    blockedColumn = -1;
                }
                return;
            }
            else
            {
                evaluateHand(currentSeat2);
                blockedColumn = -1;
            }
        }
        else if (hasWinningGroup())
        {
            calledTile = 3;
        }
        else
        {
            // With allowDoubleRon set, the pauses and the call sound are skipped.
            if (!allowDoubleRon)
            {
                sleep(500L);
            }
            lastTile = handTiles[16][currentSeat2];
            int tileIndex = -1;
            // A seat with its column-1 flag set skips pickDiscard, so tileIndex stays -1 and it
            // always throws back the tile it just drew.
            if (faceTable[currentSeat2][1] != 1)
            {
                sortColumn(currentSeat2, handSizes[currentSeat2], 16);
                tileIndex = ruleSet.pickDiscard(currentSeat2, handTiles, handSizes);
                if (ruleSet.scores[currentSeat2][1] == 1)
                {
                    faceTable[currentSeat2][1] = 1;
                }
                else if (ruleSet.scores[currentSeat2][2] == 1)
                {
                    faceTable[currentSeat2][2] = 1;
                }
            }
            if (tileIndex < 0)
            {
                tileIndex = 16;
            }
            ruleSet.record(currentSeat2, handTiles[tileIndex][currentSeat2]);
            discards[0] += 1;
            discards[discards[0]] = handTiles[tileIndex][currentSeat2];
            // The drawn tile from row 16 fills the emptied slot. When row 16 itself was chosen,
            // this writes the tile onto itself.
            handTiles[tileIndex][currentSeat2] = handTiles[16][currentSeat2];
            claimPhase = 0;
            // Only rows handSizes[seat] through 15 are re-sorted here; row 16 is left as it is.
            sortColumn(currentSeat2, handSizes[currentSeat2], 15);
            // The column-1 flag is kept only if the seat has at least one waiting tile; otherwise
            // it is cleared here. callFlags makes the call happen once per seat.
            if ((faceTable[currentSeat2][1] == 1) && (callFlags[currentSeat2] == 0))
            {
                int waitCount = countWaitingTiles(currentSeat2);
                if (waitCount >= 1)
                {
                    callFlags[currentSeat2] = 1;
                    focusTile = currentSeat2;
                    analysed = true;
                    actionKind = 3;
                    if (!allowDoubleRon)
                    {
                        sounds[1].play(1);
                        sleep(500L);
                    }
                }
                else
                {
                    faceTable[currentSeat2][1] = 0;
                }
            }
            lastSeat = currentSeat2;
            blockedColumn = currentSeat2;
            int nextSeat = findDiscardClaim();
            boolean chowAvailable = false;
            // Outside a north round seat 0 never gets this automatic win roll, while in a north
            // round every claiming seat does. For example, nextSeat 2 passes the first test in any
            // round, but nextSeat 0 passes only the second.
            if (((nextSeat != -1) && (nextSeat != 0)) || ((nextSeat != -1) && (nextSeat != 2) && (northRound)))
            {
                if ((faceTable[nextSeat][5] == 1) && (faceTable[nextSeat][1] == 1))
                {
                    // A seat with both flags wins here only with fewer than six waiting tiles.
                    // Exactly five wins on an even roll; fewer follow the cardCounts[0] rule.
                    if (countWaitingTiles(nextSeat) < 6)
                    {
                        if (countWaitingTiles(nextSeat) == 5)
                        {
                            if (GameEngine.random(0, 10) % 2 == 0)
                            {
                                evaluateHand(nextSeat);
                            }
                        }
                        else if (cardCounts[0] == 0)
                        {
                            if (GameEngine.random(0, 6) == 0)
                            {
                                evaluateHand(nextSeat);
                            }
                        }
                        else if (cardCounts[0] == 1)
                        {
                            if (GameEngine.random(0, 3) == 0)
                            {
                                evaluateHand(nextSeat);
                            }
                        }
                        else
                        {
                            evaluateHand(nextSeat);
                        }
                    }
                }
                else if (GameEngine.random(0, 6) == 0)
                {
                    evaluateHand(nextSeat);
                }
            }
            // Once phase is 12, no pong, kong or chow is offered for this discard.
            if (phase == 12)
            {
                return;
            }
            // Both offers are asked before either is acted on. Chow is checked only when no pong
            // is open, or for seats 1 and 3 while canPlayThird is set.
            boolean ponAvailable = offerPong(nextSeat);
            boolean kongAvailable = offerKong(nextSeat);
            if (((currentSeat2 == 3) && (canPlayThird)) || ((currentSeat2 == 1) && (canPlayThird)) || (!ponAvailable))
            {
                chowAvailable = checkChowOffer();
            }
            // Any pending claim or flag leaves currentSeat2 unchanged, so the turn does not pass
            // yet.
            if ((callReady) || (active2) || (canPlayThird) || (canClaim) || (drawn))
            {
                return;
            }
            if (ponAvailable)
            {
                return;
            }
            if (kongAvailable)
            {
                return;
            }
            if (chowAvailable)
            {
                return;
            }
            // Nobody claims the discard: the turn passes to the next seat
            currentSeat2 = ++currentSeat2 % 4;
            claimSeat = -1;
            claimPhase = 0;
            return;
        }
    }

    /**
     * Same draw and discard flow as playTurn, but each step is also posted through
     * stageManager.postEvent. A ready win is always taken, with no random roll.
     */
    private void playTurnLogged()
    {
        if (finished4)
        {
            finished4 = false;
            claimPhase = 0;
            return;
        }
        if (claimPhase == 0)
        {
            claimPhase = 1;
            handTiles[16][currentSeat2] = drawCard();
            lastTile = handTiles[16][currentSeat2];
            if (handTiles[16][currentSeat2] > 39)
            {
                counters[0][currentSeat2] += 1;
                counters[counters[0][currentSeat2]][currentSeat2] = handTiles[16][currentSeat2];
                GameScreen.stageManager.postEvent(false, true, 52, new int[] {currentSeat2, handTiles[16][currentSeat2], this.remaining});
                sleep(200L);
                finished4 = true;
                if (counters[0][currentSeat2] == 8)
                {
                    evaluateHand(currentSeat2);
                    blockedColumn = -1;
                    GameScreen.stageManager.postEvent(false, true, 60, new int[] {currentSeat2, 4});
                }
                else if (checkSpecialWin())
                {
                    evaluateHand(currentSeat2);
                    GameScreen.stageManager.postEvent(false, true, 60, new int[] {currentSeat2, 4});
                }
                if (remaining == 0)
                {
                    phase = 11;
                    animFrame = 0;
                    return;
                }
            }
            else
            {
                GameScreen.stageManager.postEvent(false, true, 53, new int[] {currentSeat2, handTiles[16][currentSeat2], this.remaining});
                sleep(200L);
            }
        }
        else
        {
            if (canWinNow())
            {
                evaluateHand(currentSeat2);
                blockedColumn = -1;
                GameScreen.stageManager.postEvent(false, true, 60, new int[] {currentSeat2, 8});
                return;
            }
            if (hasWinningGroup())
            {
                calledTile = 3;
            }
            else
            {
                if (!allowDoubleRon)
                {
                    sleep(500L);
                }
                lastTile = handTiles[16][currentSeat2];
                int tileIndex = -1;
                if (faceTable[currentSeat2][1] != 1)
                {
                    sortColumn(currentSeat2, handSizes[currentSeat2], 16);
                    tileIndex = ruleSet.pickDiscard(currentSeat2, handTiles, handSizes);
                    if (ruleSet.scores[currentSeat2][1] == 1)
                    {
                        faceTable[currentSeat2][1] = 1;
                    }
                    else if (ruleSet.scores[currentSeat2][2] == 1)
                    {
                        faceTable[currentSeat2][2] = 1;
                    }
                }
                if (tileIndex < 0)
                {
                    tileIndex = 16;
                }
                ruleSet.record(currentSeat2, handTiles[tileIndex][currentSeat2]);
                if ((faceTable[currentSeat2][1] == 1) && (callFlags[currentSeat2] == 0))
                {
                    int waitCount = countWaitingTiles(currentSeat2);
                    if (waitCount >= 1)
                    {
                        callFlags[currentSeat2] = 1;
                        focusTile = currentSeat2;
                        analysed = true;
                        actionKind = 3;
                        if (!allowDoubleRon)
                        {
                            sounds[1].play(1);
                            sleep(500L);
                        }
                        if (northRound)
                        {
                            GameScreen.stageManager.postEvent(false, true, 62, currentSeat2);
                            // Only within the first eight discards can a blocked flag be set.
                            // Column 0 goes to the home seat on the very first discard; otherwise
                            // column 1 goes to the current seat, unless its column 0 is already
                            // set.
                            if (discards[0] <= 8)
                            {
                                if ((handSizes[Pieces.homeSeat] == 0) && (discards[0] == 1) && (faceTable[Pieces.homeSeat][1] == 1))
                                {
                                    blockedFlags[Pieces.homeSeat][0] = 1;
                                }
                                else if ((handSizes[currentSeat2] == 0) && (faceTable[currentSeat2][1] == 1) && (blockedFlags[currentSeat2][0] != 1))
                                {
                                    blockedFlags[currentSeat2][1] = 1;
                                }
                            }
                        }
                    }
                    else
                    {
                        faceTable[currentSeat2][1] = 0;
                    }
                }
                // The chosen tile is not written into discards or the hand here. In a north round
                // it is posted as event 61 and phase moves to 50.
                if (northRound)
                {
                    GameScreen.stageManager.postEvent(true, true, 61, new int[] {1, currentSeat2, handTiles[tileIndex][currentSeat2]});
                    phase = 50;
                }
            }
        }
    }

}
