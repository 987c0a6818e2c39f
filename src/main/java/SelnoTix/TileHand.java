/*
 * Holds one seat's hand of up to 13 tiles, each an int of suit times 100 plus rank, with ranks 3
 * to 15, and works out which melds the hand can play. loadHand fills the hand and sorts it. check
 * lists every meld as arrays of indices into tiles, grouped by type (1 single, 2 pair, 3 straight,
 * 4 full house, 5 four of a kind plus one, 6 straight flush), and either sort or the split search
 * in check6 stores the working lists in handlist. chooseDiscard picks a meld from handlist against
 * the meld on the table and the opponents' tile counts, and discardTiles moves that meld out of
 * tiles into playTiles. Because meld arrays hold indices, any compaction of tiles must be followed
 * by rebuilding handlist, and sort does both in one step. The draw methods render the hand, a
 * selected meld and the last played meld, while computeScore(int) and addScore keep the running
 * totals.
 */
package SelnoTix;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import SelnoTix.engine.ScreenManager;

/**
 * There is one instance per seat: posIndex picks the screen layout, and player decides whether the
 * PLAY_TYPE strategy values are loaded.
 */
public final class TileHand
{
    /**
     * Number of tiles in a meld of each type index, where 7 covers a whole 13-tile hand. The last
     * of those entries in a meld array is the one that compare and SCORES are keyed on.
     */
    private static int[] MELD_TILE_COUNT = { 0, 1, 2, 5, 5, 5, 5, 13 };
    /**
     * Pixel offsets added in drawTile: this one for the frame at suit index plus 26,
     * HAND_TILE_OFFSET_2 for the rank frame.
     */
    private static int[] HAND_TILE_OFFSET_1 = { 2, 12 };
    private static int[] HAND_TILE_OFFSET_2 = { 2, -1 };
    /**
     * Hand anchor for each seat in screen pixels. Seat 0's y is read from ScreenManager once when
     * the class loads, as screen height minus 54.
     */
    private static final int[][] HAND_POSITIONS = { { 66, ScreenManager.getScreenHeight() - 60 + 6 } , { 171, 113 } , { 92, 101 } , { 12, 113 } };
    /**
     * Step added after each tile back on seats 1 to 3. The steps are summed, so the row bends;
     * after three tiles the offset is x +9, y -4 (-2, -1, -1). The thirteen entries cover a full
     * hand, and the last step is zero.
     */
    private static final int[][] HAND_POSITION_ADJUST = { { 3, -2 } , { 3, -1 } , { 3, -1 } , { 3, -1 } , { 3, 0 } , { 3, 0 } , { 3, 0 } , { 3, 0 } , { 3, 1 } , { 3, 1 } , { 3, 1 }
            , { 3, 2 } , { 0, 0 } };
    /**
     * Horizontal pitch of 11 pixels between tiles in a row; only index 0 is read.
     */
    private static final int[] TILE_SPACING = { 11, 0 };
    /**
     * Index 1 is the base y of the played-meld row in drawHighlight; index 0 is not read in this
     * class.
     */
    public static final int[] TACTIC_SPACING = { 77, 128 };
    /**
     * Strategy rows selected by the constructor's playType. For player 0, columns 0 to 2 become
     * tacticType, tactic22 and tactic23. tacticType 1 turns on the split search in check6 and the
     * extra rules in chooseDiscard; tactic22 picks the rule for answering a meld and tactic23 the
     * rule for leading.
     */
    private static int[][] PLAY_TYPE = {
            { 1, 1, 2, 2 } ,
            { 1, 1, 1, 2 } ,
            { 1, 1, 2, 2 } ,
            { 1, 1, 2, 2 } ,
            { 1, 2, 2, 2 } ,
            { 1, 2, 2, 2 } ,
            { 2, 3, 5, 1 } ,
            { 1, 1, 2, 2 } ,
    };
    /**
     * Points by rank, in column rank minus 3 for ranks 3 to 15. computeScore uses row 0 for single
     * tiles and rows 1 to 4 for five-tile melds of types 3, 4, 5 and 6, always keyed on the meld's
     * last tile. A straight ending in rank 9 reads SCORES[1][6] = 105, and a four of a kind is
     * always 500.
     */
    private static int[][] SCORES = {
            { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130 } ,
            { 0, 0, 45, 0, 75, 90, 105, 120, 135, 150, 165, 180, 195 } ,
            { 15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195 } ,
            { 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500 } ,
            { 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000 } ,
    };
    /**
     * Seat index 0 to 3. Seat 0 draws tile faces and the other seats draw frame 37 per tile; the
     * index also sets the layout and tells average which seat to skip.
     */
    private int posIndex;
    /**
     * Tile values of the hand, where 0 marks an empty slot. loadHand sorts them ascending by
     * compare, and check relies on that order to find equal ranks side by side.
     */
    private int[] tiles = new int[13];
    /**
     * Scratch buffer shared by arrangeHand (compaction) and drawSelected (raised-tile marks);
     * neither method keeps data in it between calls.
     */
    private int[] tmpHand = new int[13];
    private int tileCount = 0;
    /**
     * Tile values of the last meld this hand played, read by drawHighlight and by the rank-3 test
     * in computeScore(int).
     */
    private int[] playTiles = { 0, 0, 0, 0, 0 };
    /**
     * Strategy selectors taken from PLAY_TYPE. chooseDiscard rewrites all three once when an
     * opponent holds two tiles or fewer.
     */
    private int tacticType;
    private int tactic22;
    private int tactic23;
    /**
     * Type of the meld last chosen or played: -1 means none since clearState, 0 means passed, and
     * any other value is a MELD_TILE_COUNT index.
     */
    private int tempType;
    private int prevTempType;
    private int screenWidth;
    private int screenHeight;
    public int tileWidth;
    private int tileHeight;
    private int[] basePosition;
    public int[] tacticPos;
    private int[] prevTacticPos;
    public int[] youPos;
    /**
     * Rank buckets for check: entry rank minus 3 holds a one-element index array for every tile of
     * that rank, and these buckets are used to build straights.
     */
    private Vector[] sing;
    /**
     * Playable melds by type. Each Vector holds int arrays of indices into tiles,
     * MELD_TILE_COUNT[type] long; chooseDiscard and the findMeld methods search entries 1 to 6.
     */
    private Vector[] handlist;
    /**
     * Scratch for check, cleared on every call: vsTw holds four-index runs of one rank and listThK
     * holds three-index runs.
     */
    private Vector vsTw;
    private Vector listThK;
    private Vector[] dan;
    /**
     * Candidate five-tile melds for the first meld (chkTw) and the second meld (listTw) of a split
     * in check6.
     */
    private Vector chkTw;
    private Vector listTw;
    /**
     * Scratch type lists that check6 passes to check. Only entries 0 to 7 are allocated, which are
     * all that check touches.
     */
    private Vector[] prTw;
    /**
     * Buffers for check6. newJBh is the hand after the first candidate meld is removed and
     * secondHand the hand after the second. score5 is a copy of newJBh taken before the second
     * removal, so the second meld's indices can still be turned into tile values.
     */
    private int[] newJBh;
    private int[] secondHand;
    /**
     * Best average points per part found so far by check6; it is reset to 0 at the start of each
     * search.
     */
    private int score3;
    /**
     * Best split found by check6: compJBh holds the first meld's indices into tiles,
     * c_old_joker_hand the second meld's tile values, and prTile the leftover tile values.
     */
    private int[] compJBh;
    private int[] c_old_joker_hand;
    private int[] prTile;
    private int[] oldScore4;
    private int[] score5;
    /**
     * Types of the best split's first and second melds (0 when absent), read by check6 when it
     * rebuilds handlist.
     */
    private int endType;
    private int recProton;
    public int win_player;
    public int sel;
    private boolean joker;
    public int score;
    private int totalScore;
    private int totalScoreCount;
    /**
     * Number of pixels a selected tile is lifted in drawSelected; it is 12 with the fixed
     * 240-pixel layout.
     */
    private int yOffset;
    private int player;

    /**
     * Sets up the layout for seat position, which must be 0 to 3. When player is 0 it also loads
     * the strategy row playType, which must then index PLAY_TYPE (0 to 7).
     */
    public TileHand(final int player, final int position, final int playType) {
        this.tempType = -1;
        this.prevTempType = -1;
        this.basePosition = new int[] { 0, 0 };
        this.tacticPos = new int[] { 0, 0 };
        this.prevTacticPos = new int[] { 0, 0 };
        this.youPos = new int[] { 0, 0 };
        this.sing = new Vector[13];
        this.handlist = new Vector[8];
        this.vsTw = new Vector();
        this.listThK = new Vector();
        this.dan = new Vector[8];
        this.chkTw = new Vector();
        this.listTw = new Vector();
        this.prTw = new Vector[13];
        this.newJBh = new int[13];
        this.secondHand = new int[13];
        this.score3 = 0;
        this.compJBh = new int[5];
        this.c_old_joker_hand = new int[5];
        this.prTile = new int[13];
        this.oldScore4 = new int[13];
        this.score5 = new int[13];
        this.endType = 0;
        this.recProton = 0;
        this.win_player = -1;
        this.sel = -1;
        this.joker = false;
        this.yOffset = 0;
        this.player = player;
        this.posIndex = position;
        // Only player 0 reads PLAY_TYPE. Every other player gets 0 for all three selectors, so
        // check6 falls back to a plain check and chooseDiscard skips the tacticType 1 rules.
        final boolean usesTactics = this.player == 0;
        this.tacticType = (usesTactics ? TileHand.PLAY_TYPE[playType][0] : 0);
        this.tactic22 = (usesTactics ? TileHand.PLAY_TYPE[playType][1] : 0);
        this.tactic23 = (usesTactics ? TileHand.PLAY_TYPE[playType][2] : 0);
        // The layout is fixed at 240 by 240 with 60 by 48 tiles, so the code below works with
        // topInset 15, bottomInset 7, gap 6 and yOffset 12.
        this.screenWidth = 240;
        this.screenHeight = 240;
        this.tileWidth = 60;
        this.tileHeight = 48;
        int topInset = 15;
        int bottomInset = 7;
        int gap = this.tileWidth / 10;
        this.yOffset = 12;
        if (this.screenWidth < 240) {
            if (this.screenWidth >= 160) {
                topInset = 23;
                bottomInset = 10;
            }
            else {
                int inset = 11;
                bottomInset = 2;
                gap = this.tileWidth / 4 + 1;
                this.yOffset = this.tileWidth / 4;
                if (this.screenHeight <= 116) {
                    inset = 0;
                    bottomInset = 0;
                    gap += 3;
                    this.yOffset--;
                }
                topInset = inset;
            }
        }
        // Vertical centre of the play area: (240 + 15 - 7) / 2 = 124.
        final int centerY = (this.screenHeight + topInset - bottomInset) / 2;
        switch (position) {
            case 0: {
                this.basePosition[0] = TileHand.HAND_POSITIONS[0][0];
                this.basePosition[1] = TileHand.HAND_POSITIONS[0][1];
                this.youPos[0] = -4;
                this.youPos[1] = 12;
                // Seat 0: tacticPos is (120, 124 - 6) = (120, 118).
                this.tacticPos[0] = this.screenWidth / 2;
                this.tacticPos[1] = centerY - gap;
                break;
            }
            case 1:
            case 2:
            case 3: {
                switch (position) {
                    case 1: {
                        this.youPos[0] = 12;
                        this.youPos[1] = 6;
                        // Seat 1: tacticPos x is 120 - 11 = 109 and y is 124 - 30 - 4 = 90.
                        this.tacticPos[0] = this.screenWidth / 2 - TileHand.TILE_SPACING[0];
                        this.tacticPos[1] = centerY - this.tileWidth / 2 - this.tileWidth / 15;
                        break;
                    }
                    case 2: {
                        this.youPos[0] = 4;
                        this.youPos[1] = -12;
                        // Seat 2: tacticPos x is 120 - 4 = 116 and y is 124 - 60 + 6 = 70.
                        this.tacticPos[0] = this.screenWidth / 2 - this.tileHeight / 10;
                        this.tacticPos[1] = centerY - this.tileWidth + gap;
                        break;
                    }
                    case 3: {
                        // (48 + 44) / 3 truncates to 30, so youPos for seat 3 is (-30, 0) and
                        // tacticPos is (131, 98).
                        this.youPos[0] = -(this.tileHeight + TileHand.TILE_SPACING[0] * 4) / 3;
                        this.tacticPos[0] = this.screenWidth / 2 + TileHand.TILE_SPACING[0];
                        this.tacticPos[1] = centerY - this.tileWidth / 2 + this.tileWidth / 15;
                        break;
                    }
                    default:
                        break;
                }
                this.basePosition[0] = TileHand.HAND_POSITIONS[position][0];
                this.basePosition[1] = TileHand.HAND_POSITIONS[position][1];
                break;
            }
            default:
                break;
        }
        this.prevTacticPos[1] = (this.prevTacticPos[0] = 0);
        // handlist, prTw and dan each get 8 lists, one per meld type index 0 to 7. prTw slots 8 to
        // 12 stay null, and check never touches them.
        for (int i = 0; i < 8; ++i) {
            this.handlist[i] = new Vector();
            this.prTw[i] = new Vector();
            this.dan[i] = new Vector();
        }
        // One bucket for each rank from 3 to 15.
        for (int i = 0; i < 13; ++i) {
            this.sing[i] = new Vector();
        }
    }
    
    public final boolean isHuman() {
        return this.player == 0;
    }
    
    public final boolean isComputer() {
        return this.player == 1;
    }
    
    /**
     * Call this before loadHand for a new deal, because loadHand adds 13 to tileCount instead of
     * setting it.
     */
    public final void reset() {
        this.tileCount = 0;
        this.score = 0;
        this.clearState();
    }
    
    /**
     * Forgets the played meld. With tempType and prevTempType at -1, drawHighlight draws nothing,
     * and sel and win_player go back to -1.
     */
    public final void clearState() {
        for (int i = 0; i < this.playTiles.length; ++i) {
            this.playTiles[i] = 0;
        }
        this.prevTempType = -1;
        this.tempType = -1;
        this.win_player = -1;
        this.sel = -1;
    }
    
    /**
     * Orders tiles by rank (value mod 100), then by suit (value / 100). 305 beats 204 on rank, and
     * 305 beats 205 on suit. It returns 1, 0 or -1 like a comparator, and only equal values give
     * 0.
     */
    private static int compare(final int a, final int b) {
        if (a % 100 > b % 100) {
            return 1;
        }
        if (a % 100 == b % 100) {
            if (a / 100 > b / 100) {
                return 1;
            }
            if (a / 100 == b / 100) {
                return 0;
            }
        }
        return -1;
    }
    
    public final boolean hasJoker() {
        return this.joker;
    }
    
    /**
     * Copies 13 tile values starting at array[n], sets joker if any of them is 103, and sorts them
     * ascending by compare.
     */
    public final void loadHand(final int[] array, final int n, final int n2) {
        for (int i = 0; i < 13; ++i) {
            this.tiles[i] = array[i + n];
            if (this.tiles[i] == 103) {
                this.joker = true;
            }
        }
        try {
            // selection sort by rank, then suit
            for (int j = 0; j < 13; ++j) {
                int n6 = j;
                for (int k = j + 1; k < 13; ++k) {
                    // Selection sort puts the smallest remaining tile in slot j. The strict -1
                    // test keeps the first of two equal values.
                    if (compare(this.tiles[k], this.tiles[n6]) == -1) {
                        n6 = k;
                    }
                }
                final int n7 = this.tiles[n6];
                this.tiles[n6] = this.tiles[j];
                this.tiles[j] = n7;
            }
        }
        catch (Exception exception) {}
        this.tileCount += 13;
    }
    
    /**
     * Moves the non-zero values to the front in their current order and zeroes the rest, so {0,
     * 305, 0, 407} becomes {305, 407, 0, 0}. Any index held in a meld array no longer points at
     * the same tile afterwards.
     */
    private void arrangeHand(final int[] array) {
        int n = 0;
        for (int n2 = 0; n2 < 13; ++n2) {
            if (array[n2] != 0) {
                this.tmpHand[n++] = array[n2];
                array[n2] = 0;
            }
        }
        for (int n3 = 0; n3 < n; ++n3) {
            array[n3] = this.tmpHand[n3];
        }
    }
    
    /**
     * Compaction renumbers tiles, so handlist is rebuilt right away with every meld in non-unique
     * mode. This replaces any split that check6 chose.
     */
    private void sort() {
        this.arrangeHand(this.tiles);
        this.check(this.tiles, this.tileCount, this.handlist, false);
    }
    
    /**
     * Returns the index of the first live slot holding value n, or -1. check6 uses it to turn
     * stored tile values back into indices.
     */
    private int findTileIndex(final int n) {
        for (int i = 0; i < this.tileCount; ++i) {
            if (this.tiles[i] == n) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Builds handlist. Hands whose tacticType is not 1 take every meld. For tacticType 1 it tries
     * each way of taking up to two five-tile melds, scores each split as average points per part
     * (each leftover tile is one part), keeps the best through oldJBh, and then lists that split's
     * melds plus pairs and singles from the leftovers. The leftover lengths 13, 8 and 3 passed to
     * oldJBh count a 13-tile hand.
     */
    public final void check6() {
        if (this.tacticType != 1) {
            this.check(this.tiles, this.tileCount, this.handlist, false);
            return;
        }
        this.score3 = 0;
        // Unique mode keeps the candidate list short: one pair and one triple per rank, and one
        // mixed straight per rank window.
        this.check(this.tiles, this.tileCount, this.prTw, true);
        final int size = this.prTw[6].size();
        final int size2 = this.prTw[5].size();
        final int size3 = this.prTw[3].size();
        final int size4 = this.prTw[4].size();
        int n2;
        // First melds come only from the best type present: straight flushes if any, otherwise
        // four-of-a-kind melds, otherwise straights and full houses together. n2 is the number of
        // candidates.
        if (size > 0) {
            n2 = size;
        }
        else if (size2 > 0) {
            n2 = size2;
        }
        else {
            n2 = size3 + size4;
        }
        if (n2 == 0) {
            // With no five-tile meld at all, the whole hand counts as 13 singles summed over
            // SCORES row 0.
            final int restScore = computeScore(this.tiles, null, this.tileCount, 1, true);
            this.oldJBh(null, 0, 0, 0, null, 0, 0, 0, this.tiles, 13, restScore);
        }
        else {
            this.chkTw.removeAllElements();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    try {
                        this.chkTw.addElement(this.prTw[6].elementAt(i));
                    }
                    catch (Exception ex) {
                        break;
                    }
                }
            }
            else if (size2 > 0) {
                for (int j = 0; j < size2; ++j) {
                    try {
                        this.chkTw.addElement(this.prTw[5].elementAt(j));
                    }
                    catch (Exception ex2) {
                        break;
                    }
                }
            }
            else {
                for (int k = 0; k < size3; ++k) {
                    try {
                        this.chkTw.addElement(this.prTw[3].elementAt(k));
                    }
                    catch (Exception ex3) {
                        break;
                    }
                }
                for (int k = 0; k < size4; ++k) {
                    try {
                        this.chkTw.addElement(this.prTw[4].elementAt(k));
                    }
                    catch (Exception ex3) {
                        break;
                    }
                }
            }
            for (int l = 0; l < n2; ++l) {
                // newJBh starts as a copy of tiles, so the indices in chkTw, which were taken from
                // tiles, point at the right tiles until arrangeHand compacts the copy.
                inNew(this.tiles, 0, this.oldScore4, 0, this.tileCount);
                int count = inNew(this.tiles, 0, this.newJBh, 0, this.tileCount);
                int[] first;
                int firstType;
                int firstScore;
                try {
                    first = (int[])this.chkTw.elementAt(l);
                    firstType = getPlayType(l, size, size2, size3, n2);
                    firstScore = computeScore(this.newJBh, first, 5, firstType, true);
                }
                catch (Exception ex9) {
                    break;
                }
                // Removing the first meld and compacting changes the indices, so the remainder is
                // checked again. check clears prTw, but chkTw already holds its own references to
                // the candidate arrays.
                clearTiles(this.newJBh, first, 5);
                this.arrangeHand(this.newJBh);
                count -= 5;
                this.check(this.newJBh, count, this.prTw, true);
                final int size5 = this.prTw[6].size();
                final int size6 = this.prTw[5].size();
                final int size7 = this.prTw[3].size();
                final int size8 = this.prTw[4].size();
                // The second meld may be any five-tile type, listed in the order getPlayType
                // expects: 6, 5, 3, 4.
                final int n5 = size5 + size6 + size7 + size8;
                if (n5 != 0) {
                    this.listTw.removeAllElements();
                    for (int n6 = 0; n6 < size5; ++n6) {
                        try {
                            this.listTw.addElement(this.prTw[6].elementAt(n6));
                        }
                        catch (Exception ex4) {
                            break;
                        }
                    }
                    for (int n7 = 0; n7 < size6; ++n7) {
                        try {
                            this.listTw.addElement(this.prTw[5].elementAt(n7));
                        }
                        catch (Exception ex5) {
                            break;
                        }
                    }
                    for (int n8 = 0; n8 < size7; ++n8) {
                        try {
                            this.listTw.addElement(this.prTw[3].elementAt(n8));
                        }
                        catch (Exception ex6) {
                            break;
                        }
                    }
                    for (int n9 = 0; n9 < size8; ++n9) {
                        try {
                            this.listTw.addElement(this.prTw[4].elementAt(n9));
                        }
                        catch (Exception ex7) {
                            break;
                        }
                    }
                    for (int n10 = 0; n10 < n5; ++n10) {
                        // score5 keeps newJBh's layout because the second meld's indices point
                        // into it; oldJBh reads tile values through score5 after secondHand has
                        // been compacted.
                        inNew(this.newJBh, 0, this.score5, 0, this.tileCount);
                        int rest = inNew(this.newJBh, 0, this.secondHand, 0, count);
                        int[] second;
                        int secondType;
                        int secondScore;
                        try {
                            second = (int[])this.listTw.elementAt(n10);
                            secondType = getPlayType(n10, size5, size6, size7, n5);
                            secondScore = computeScore(this.secondHand, second, 5, secondType, true);
                        }
                        catch (Exception ex8) {
                            break;
                        }
                        clearTiles(this.secondHand, second, 5);
                        this.arrangeHand(this.secondHand);
                        rest -= 5;
                        // After two five-tile melds, three tiles of a 13-tile hand remain; they
                        // are scored as singles, and 3 is passed as the leftover length.
                        final int restScore = computeScore(this.secondHand, null, rest, 1, true);
                        this.oldJBh(first, 5, firstScore, firstType, second, 5, secondScore, secondType, this.secondHand, 3, restScore);
                    }
                }
                else {
                    // When no second meld fits, the eight leftover tiles are scored as singles.
                    final int restScore = computeScore(this.newJBh, null, count, 1, true);
                    this.oldJBh(first, 5, firstScore, firstType, null, 0, 0, 0, this.newJBh, 8, restScore);
                }
            }
        }
        // Rebuilds handlist from the best split: its first and second melds, then pairs and
        // singles taken from the leftover tiles.
        for (int i = 0; i < 8; ++i) {
            this.handlist[i].removeAllElements();
        }
        int remaining = 13;
        // compJBh already holds indices into tiles, because the first meld was found before any
        // compaction.
        if (this.endType > 0) {
            final int[] meld = new int[5];
            inNew(this.compJBh, 0, meld, 0, 5);
            this.handlist[this.endType].addElement(meld);
            remaining -= 5;
        }
        if (this.recProton > 0) {
            final int[] meld = new int[5];
            inNew(this.c_old_joker_hand, 0, meld, 0, 5);
            // The second meld was stored as tile values, so each value is mapped back to its first
            // index in tiles.
            for (int n12 = 0; n12 < 5; ++n12) {
                meld[n12] = this.findTileIndex(this.c_old_joker_hand[n12]);
            }
            this.handlist[this.recProton].addElement(meld);
            remaining -= 5;
        }
        // prTile holds leftover values, so the pair and single indices from check point into
        // prTile and are mapped to tiles with findTileIndex.
        this.check(this.prTile, remaining, this.prTw, true);
        final Enumeration pairs = this.prTw[2].elements();
        while (pairs.hasMoreElements()) {
            int[] pair;
            try {
                pair = (int[])pairs.nextElement();
            }
            catch (NoSuchElementException ex) {
                break;
            }
            final int[] array6 = { this.findTileIndex(this.prTile[pair[0]]), this.findTileIndex(this.prTile[pair[1]]) };
            this.handlist[2].addElement(array6);
            // Zeroing the paired tiles in prTile makes the singles loop below skip them. Unique
            // mode gave at most one pair per rank, so a third tile of that rank stays a single.
            clearTiles(this.prTile, pair, 2);
        }
        final Enumeration singles = this.prTw[1].elements();
        while (singles.hasMoreElements()) {
            int[] single;
            try {
                single = (int[])singles.nextElement();
            }
            catch (NoSuchElementException ex) {
                break;
            }
            if (this.prTile[single[0]] > 0) {
                final int[] array8 = { this.findTileIndex(this.prTile[single[0]]) };
                this.handlist[1].addElement(array8);
            }
        }
        final int size7 = this.handlist[4].size();
        final int size8 = this.handlist[5].size();
        // Counts the melds before any break-up, minus one; this count decides how far a rank-15
        // meld is broken up below. The sizes of types 4 and 5 are read first so that removals
        // inside the loops do not change the loop bounds.
        final int meldCount = this.handlist[1].size() + this.handlist[2].size() + this.handlist[3].size() + size7 + size8 + this.handlist[6].size() - 1;
        // break up one full house whose triple is made of 2s into smaller melds
        int n13 = 0;
        while (n13 < size7) {
            int[] meld;
            try {
                meld = (int[])this.handlist[4].elementAt(n13);
            }
            catch (Exception ex10) {
                break;
            }
            // meld[4] is the triple's last tile, so this tests the triple's rank.
            if (this.tiles[meld[4]] % 100 != 15) {
                ++n13;
                continue;
            }
            // With a count of 7 or more, the triple becomes three singles and the pair stays a
            // pair. With 4 to 6, the full house becomes the original pair, a pair from the triple,
            // and the triple's last tile as a single.
            if (meldCount >= 7) {
                this.handlist[4].removeElementAt(n13);
                for (int n16 = 0; n16 < 3; ++n16) {
                    final int[] n17 = { meld[n16 + 2] };
                    this.handlist[1].addElement(n17);
                }
                final int[] y16 = { meld[0], meld[1] };
                this.handlist[2].addElement(y16);
            }
            else if (meldCount >= 4) {
                this.handlist[4].removeElementAt(n13);
                final int[] n37 = { meld[4] };
                this.handlist[1].addElement(n37);
                for (int n38 = 0; n38 < 2; ++n38) {
                    final int[] y17 = { meld[n38 << 1], meld[(n38 << 1) + 1] };
                    this.handlist[2].addElement(y17);
                }
            }
            // Only the first full house whose triple has rank 15 is looked at. The loop ends there
            // even when a count below 4 leaves that meld unchanged.
            break;
        }
        // likewise for one four-of-a-kind of 2s
        int n30 = 0;
        while (n30 < size8) {
            int[] meld;
            try {
                meld = (int[])this.handlist[5].elementAt(n30);
            }
            catch (Exception ex19) {
                break;
            }
            // meld[0] is the kicker and meld[1] to meld[4] are the four of a kind, so meld[4]
            // gives the quad's rank.
            if (this.tiles[meld[4]] % 100 != 15) {
                ++n30;
                continue;
            }
            // With a count of 7 or more, all five tiles, kicker included, become singles. With 4
            // to 6, the kicker becomes a single and the quad becomes two pairs. Again only the
            // first rank-15 quad is handled.
            if (meldCount >= 7) {
                this.handlist[5].removeElementAt(n30);
                for (int n31 = 0; n31 < 5; ++n31) {
                    final int[] n32 = { meld[n31] };
                    this.handlist[1].addElement(n32);
                }
            }
            else if (meldCount >= 4) {
                this.handlist[5].removeElementAt(n30);
                final int[] n33 = { meld[0] };
                this.handlist[1].addElement(n33);
                for (int n34 = 0; n34 < 2; ++n34) {
                    final int[] y19 = { meld[(n34 << 1) + 1], meld[(n34 << 1) + 2] };
                    this.handlist[2].addElement(y19);
                }
            }
            break;
        }
        for (int n39 = 1; n39 < 8; ++n39) {
            final int n40 = TileHand.MELD_TILE_COUNT[n39];
            final int n41 = this.handlist[n39].size();
            for (int n42 = 0; n42 < n41; ++n42) {
                int[] array10;
                String str;
                try {
                    array10 = (int[])this.handlist[n39].elementAt(n42);
                    str = "";
                }
                catch (Exception ex20) {
                    break;
                }
                for (int n43 = 0; n43 < n40; ++n43) {
                    str = str + this.tiles[array10[n43]] + ",";
                }
            }
        }
    }
    
    // keeps the split of the hand whose average meld score is the best so far
    private void oldJBh(final int[] first, final int firstLength, final int firstScore, final int firstType, final int[] second, final int secondLength, final int secondScore, final int secondType, final int[] rest, final int restLength, final int restScore) {
        // parts counts each leftover tile plus one for each meld present. A straight flush worth
        // 5000, a straight ending in rank 9 worth 105, and three leftovers of ranks 3, 4 and 5 (10
        // + 20 + 30) give (5000 + 105 + 60) / 5 = 1033.
        int parts = restLength;
        if (firstLength > 0) {
            ++parts;
        }
        if (secondLength > 0) {
            ++parts;
        }
        final int average = (firstScore + secondScore + restScore) / parts;
        // The strict comparison keeps the earliest split on a tie. A better split records both
        // types and copies the meld and leftover arrays.
        if (average > this.score3) {
            this.endType = firstType;
            this.recProton = secondType;
            for (int i = 0; i < secondLength; ++i) {
                // second holds indices into newJBh's layout, kept in score5, so this stores tile
                // values that survive later compaction.
                this.c_old_joker_hand[i] = this.score5[second[i]];
            }
            inNew(first, 0, this.compJBh, 0, firstLength);
            inNew(rest, 0, this.prTile, 0, restLength);
            this.score3 = average;
        }
    }
    
    /**
     * Sets array to 0 at each of the first n indices listed in array2.
     */
    private static void clearTiles(final int[] array, final int[] array2, final int n) {
        String string = "";
        for (int i = 0; i < n; ++i) {
            string = string + array[array2[i]] + ",";
            array[array2[i]] = 0;
        }
    }
    
    /**
     * Copies the first n3 entries of array into the same positions of array2 and returns n3.
     */
    private static int inNew(final int[] array, final int n, final int[] array2, final int n2, final int n3) {
        for (int i = 0; i < n3; ++i) {
            array2[i] = array[i];
        }
        return n3;
    }
    
    /**
     * Returns points for a meld or a run of tiles. For n == 5 the type picks the SCORES row and
     * only the rank of the last listed tile counts. Otherwise, with an index array, b sums row 0
     * over all n tiles or, when false, takes only the last tile; with array2 null, the first n
     * values of array are summed directly, so they must be non-zero. A pair of rank 7 scores 50
     * with b false and 100 with b true.
     */
    private static int computeScore(final int[] array, final int[] array2, final int n, final int n2, final boolean b) {
        int row = 0;
        int total = 0;
        if (n == 5) {
            switch (n2) {
                case 3:
                    row = 1;
                    break;
                case 4:
                    row = 2;
                    break;
                case 5:
                    row = 3;
                    break;
                case 6:
                    row = 4;
                    break;
                default:
                    break;
            }
            // A straight whose last tile has rank 9 reads SCORES[1][6] = 105; a full house whose
            // triple has rank 6 reads SCORES[2][3] = 60.
            total = TileHand.SCORES[row][array[array2[n - 1]] % 100 - 3];
        }
        else if (array2 != null) {
            if (b) {
                for (int i = 0; i < n; ++i) {
                    total += TileHand.SCORES[0][array[array2[i]] % 100 - 3];
                }
            }
            else {
                total = 0 + TileHand.SCORES[0][array[array2[n - 1]] % 100 - 3];
            }
        }
        else {
            for (int i = 0; i < n; ++i) {
                total += TileHand.SCORES[0][array[i] % 100 - 3];
            }
        }
        return total;
    }
    
    /**
     * Maps a position in a combined candidate list back to its type. The list holds n2 straight
     * flushes, then n3 four-of-a-kind melds, then n4 straights, then full houses up to n5. With n2
     * = 1, n3 = 0, n4 = 2 and n5 = 4, position 0 gives 6, positions 1 and 2 give 3, and position 3
     * gives 4.
     */
    private static int getPlayType(final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6;
        if (n < n2) {
            n6 = 6;
        }
        else if (n < n2 + n3) {
            n6 = 5;
        }
        else if (n < n2 + n3 + n4) {
            n6 = 3;
        }
        else if (n < n5) {
            n6 = 4;
        }
        else {
            n6 = 1;
        }
        return n6;
    }
    
    /**
     * Lists every meld in array[0..count-1] into lists by type, as index arrays. array must be
     * sorted by rank so that equal ranks sit together. In unique mode it keeps only the first pair
     * and triple per rank, one mixed straight per rank window, and kickers that are the first tile
     * of their rank and not 103; otherwise it keeps every combination.
     */
    private void check(final int[] array, final int count, final Vector[] lists, final boolean unique) {
        int lastPairRank = 0;
        int lastTripleRank = 0;
        for (int i = 0; i < 8; ++i) {
            lists[i].removeAllElements();
        }
        this.vsTw.removeAllElements();
        this.listThK.removeAllElements();
        // pairs, triples and quads of equal rank
        for (int i = 0; i < count - 1; ++i) {
            // j advances while the rank stays equal, so each i is paired with every later tile of
            // its rank.
            final int rank = array[i] % 100;
            for (int j = i + 1; j < count && rank == array[j] % 100; ++j) {
                final int[] pair = { i, j };
                if (unique) {
                    // lastPairRank starts at 0, which no tile rank (3 to 15) matches, so the first
                    // pair of each rank is kept.
                    if (rank != lastPairRank) {
                        lists[2].addElement(pair);
                        lastPairRank = rank;
                    }
                }
                else {
                    lists[2].addElement(pair);
                }
                if (j + 1 < count && rank == array[j + 1] % 100) {
                    final int[] triple = { i, j, j + 1 };
                    if (unique) {
                        if (rank != lastTripleRank) {
                            this.listThK.addElement(triple);
                            lastTripleRank = rank;
                        }
                    }
                    else {
                        this.listThK.addElement(triple);
                    }
                    // Quads come only from four consecutive slots starting at i, and only when at
                    // least five tiles are counted, so that a slot is left for a kicker.
                    if (j + 2 < count && rank == array[j + 2] % 100 && count >= 5) {
                        final int[] quad = { i, j, j + 1, j + 2 };
                        this.vsTw.addElement(quad);
                    }
                }
            }
        }
        // full houses
        final int tripleCount = this.listThK.size();
        final int pairCount = lists[2].size();
        for (int t = 0; t < tripleCount; ++t) {
            int[] triple;
            try {
                triple = (int[])this.listThK.elementAt(t);
            }
            catch (Exception ex) {
                break;
            }
            for (int p = 0; p < pairCount; ++p) {
                int[] pair;
                try {
                    pair = (int[])lists[2].elementAt(p);
                }
                catch (Exception ex) {
                    break;
                }
                // A triple and a pair of the same rank cannot form a full house. The triple goes
                // last, so index 4 holds a tile of the triple's rank.
                if (array[triple[0]] % 100 != array[pair[0]] % 100) {
                    final int[] house = { pair[0], pair[1], triple[0], triple[1], triple[2] };
                    lists[4].addElement(house);
                }
            }
        }
        for (int i = 0; i < 13; ++i) {
            this.sing[i].removeAllElements();
        }
        // Values here must be non-zero, because rank minus 3 indexes sing.
        for (int i = 0; i < count; ++i) {
            final int rank = array[i] % 100;
            final int[] index = { i };
            this.sing[rank - 3].addElement(index);
        }
        // straights and straight flushes
        final int[] ranks = new int[5];
        final int[] sizes = new int[5];
        final int[] pos = new int[5];
        final int[][] picked = new int[5][1];
        // Ten rank windows over the buckets: s = 0 uses ranks 14, 15, 3, 4, 5; s = 9 uses 3, 4, 5,
        // 6, 15; s = 1 to 8 use ranks s + 2 to s + 6, so s = 3 gives 5 to 9. The fifth bucket
        // supplies the meld's last tile.
        for (int s = 0; s < 10; ++s) {
            if (s == 0) {
                ranks[0] = 11;
                ranks[1] = 12;
                ranks[2] = 0;
                ranks[3] = 1;
                ranks[4] = 2;
            }
            else if (s == 9) {
                ranks[0] = 0;
                ranks[1] = 1;
                ranks[2] = 2;
                ranks[3] = 3;
                ranks[4] = 12;
            }
            else {
                ranks[0] = s - 1;
                ranks[1] = s;
                ranks[2] = s + 1;
                ranks[3] = s + 2;
                ranks[4] = s + 3;
            }
            int k;
            // Any empty bucket leaves k below 5, and the window is skipped.
            for (k = 0; k < 5; ++k) {
                sizes[k] = this.sing[ranks[k]].size();
                if (sizes[k] <= 0) {
                    break;
                }
            }
            if (k >= 5) {
                // Takes every combination of one tile per bucket; with two tiles in each of two
                // buckets that is 4 straights.
                for (pos[0] = 0; pos[0] < sizes[0]; ++pos[0]) {
                    picked[0][0] = ((int[])this.sing[ranks[0]].elementAt(pos[0]))[0];
                    final int suit = array[picked[0][0]] / 100;
                    for (pos[1] = 0; pos[1] < sizes[1]; ++pos[1]) {
                        picked[1][0] = ((int[])this.sing[ranks[1]].elementAt(pos[1]))[0];
                        for (pos[2] = 0; pos[2] < sizes[2]; ++pos[2]) {
                            picked[2][0] = ((int[])this.sing[ranks[2]].elementAt(pos[2]))[0];
                            for (pos[3] = 0; pos[3] < sizes[3]; ++pos[3]) {
                                picked[3][0] = ((int[])this.sing[ranks[3]].elementAt(pos[3]))[0];
                                for (pos[4] = 0; pos[4] < sizes[4]; ++pos[4]) {
                                    picked[4][0] = ((int[])this.sing[ranks[4]].elementAt(pos[4]))[0];
                                    final int[] straight = new int[5];
                                    boolean sameSuit = true;
                                    for (int q = 0; q < 5; ++q) {
                                        straight[q] = picked[q][0];
                                        if (sameSuit && q > 0 && suit != array[straight[q]] / 100) {
                                            sameSuit = false;
                                        }
                                    }
                                    // If all five tiles share the first tile's suit, the meld is a
                                    // straight flush and is always kept. A mixed straight is kept
                                    // in unique mode only for the combination that uses the first
                                    // tile of buckets one to four and the last tile of the fifth.
                                    if (sameSuit) {
                                        lists[6].addElement(straight);
                                    }
                                    else if (!unique || (pos[0] == 0 && pos[1] == 0 && pos[2] == 0 && pos[3] == 0
                                            && pos[4] == sizes[4] - 1)) {
                                        lists[3].addElement(straight);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every counted tile is also a single.
        for (int i = 0; i < count; ++i) {
            final int[] single = { i };
            lists[1].addElement(single);
        }
        // four of a kind plus one kicker
        final int quadCount = this.vsTw.size();
        for (int q = 0; q < quadCount; ++q) {
            int[] quad;
            try {
                quad = (int[])this.vsTw.elementAt(q);
            }
            catch (Exception ex) {
                return;
            }
            for (int k = 0; k < count; ++k) {
                // The kicker must lie outside the four quad slots. Unique mode also rejects value
                // 103 and any tile whose rank equals the tile before it, leaving one kicker per
                // rank.
                if ((k < quad[0] || k > quad[3])
                        && (!unique || (array[k] != 103 && (k <= 0 || array[k] % 100 != array[k - 1] % 100)))) {
                    final int[] four = { k, quad[0], quad[1], quad[2], quad[3] };
                    lists[5].addElement(four);
                }
            }
        }
    }
    
    public final void draw(final Graphics graphics) {
        this.drawTiles(graphics, -1, -1);
    }
    
    /**
     * With n >= 0 it draws one tile: on seat 0 the face of tiles[n] at column n2, on other seats
     * one frame 37 at the offset reached after n2 adjustment steps. With n < 0 it draws the whole
     * hand, and on seat 0 any zero tiles leave blank gaps.
     */
    public final void drawTiles(final Graphics graphics, final int n, final int n2) {
        int n3 = this.basePosition[0];
        int n4 = this.basePosition[1];
        if (this.posIndex == 0) {
            if (n >= 0) {
                final int n5 = n3 + TileHand.TILE_SPACING[0] * n2;
                drawTile(graphics, this.tiles[n], n5, n4);
            }
            else {
                this.drawRow(graphics, this.tiles, 0, this.tileCount, n3, n4, TileHand.TILE_SPACING[0]);
            }
        }
        else if (n >= 0) {
            // Sums the first n2 steps of HAND_POSITION_ADJUST; n2 = 2 moves by (6, -3).
            for (int i = 1; i <= n2; ++i) {
                n3 += TileHand.HAND_POSITION_ADJUST[i - 1][0];
                n4 += TileHand.HAND_POSITION_ADJUST[i - 1][1];
            }
            LoadingScreen.sprites[14].drawFrame(graphics, 37, LoadingScreen.offsetX2 + n3, n4);
        }
        else {
            int n6 = n3;
            int n7 = n4;
            for (int j = 0; j < this.tileCount; ++j) {
                LoadingScreen.sprites[14].drawFrame(graphics, 37, LoadingScreen.offsetX2 + n6, n7);
                n6 += TileHand.HAND_POSITION_ADJUST[j][0];
                n7 += TileHand.HAND_POSITION_ADJUST[j][1];
            }
        }
    }
    
    /**
     * Zero values are skipped but still advance x, so removed tiles leave gaps in the row.
     */
    private void drawRow(final Graphics graphics, final int[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6 = n3;
        for (int i = 0; i < n2; ++i) {
            if (array[i + n] != 0) {
                drawTile(graphics, array[i + n], n6, n4);
            }
            n6 += n5;
        }
    }
    
    /**
     * Splits n into suit index n/100 - 1 and rank frame n%100 - 1. Ranks 14 and 15 wrap to frames
     * 0 and 1, and ranks 3 to 13 land on frames 2 to 12. The rank frame comes from the second set
     * of 13 unless the suit index is 0 or 3.
     */
    private static void drawTile(final Graphics graphics, final int n, final int n2, final int n3) {
        final int n4 = n / 100 - 1;
        int i = n % 100 - 1;
        if (i == 13) {
            i = 0;
        }
        else if (i == 14) {
            i = 1;
        }
        LoadingScreen.sprites[14].drawFrame(graphics, 32, LoadingScreen.offsetX2 + n2, n3);
        LoadingScreen.sprites[14].drawFrame(graphics, n4 + 33, LoadingScreen.offsetX2 + n2 + 6, n3 + 18);
        LoadingScreen.sprites[14].drawFrame(graphics, n4 + 26, LoadingScreen.offsetX2 + n2 + TileHand.HAND_TILE_OFFSET_1[0], n3 + TileHand.HAND_TILE_OFFSET_1[1]);
        LoadingScreen.sprites[14].drawFrame(graphics, i + ((n4 + 26 == 26 || n4 + 26 == 29) ? 0 : 13), LoadingScreen.offsetX2 + n2 + TileHand.HAND_TILE_OFFSET_2[0], n3 + TileHand.HAND_TILE_OFFSET_2[1]);
    }
    
    /**
     * Draws playTiles, the last meld played, in a centred row near the seat. A pass (tempType 0)
     * keeps showing the previous meld, while -1 draws nothing.
     */
    public final void drawHighlight(final Graphics graphics) {
        int type = this.tempType;
        if (type == 0 && this.prevTempType >= 0) {
            type = this.prevTempType;
        }
        this.prevTempType = type;
        if (type == 0) {
            return;
        }
        final int n = (type > 0) ? TileHand.MELD_TILE_COUNT[type] : 0;
        int n2 = TileHand.TACTIC_SPACING[1];
        // Row width is 11 pixels for each tile after the first, plus 48. Five tiles give 92, so x
        // starts at (240 - 92) / 2 = 74; seat 0 then shifts x to 70 and y to 128 + 12 = 140, plus
        // offsetY2.
        final int width = TileHand.TILE_SPACING[0] * (n - 1) + this.tileHeight;
        int n3 = (240 - width) / 2;
        switch (this.posIndex) {
            case 0: {
                n3 -= 4;
                n2 += 12;
                break;
            }
            case 1: {
                n3 += 12;
                n2 += 6;
                break;
            }
            case 2: {
                n3 += 4;
                n2 -= 12;
                break;
            }
            case 3: {
                n3 -= width / 3;
                break;
            }
            default:
                break;
        }
        this.drawRow(graphics, this.playTiles, 0, n, n3, LoadingScreen.offsetY2 + n2, TileHand.TILE_SPACING[0]);
    }
    
    /**
     * With n <= 0 it draws the plain hand. Otherwise the MELD_TILE_COUNT[n] indices in array are
     * drawn lifted by yOffset, and a selection whose first index is negative draws nothing.
     */
    public final void drawSelected(final Graphics graphics, final int n, final int[] array) {
        final int n2 = this.basePosition[0];
        final int n3 = this.basePosition[1];
        if (n <= 0) {
            this.drawTiles(graphics, -1, -1);
            return;
        }
        if (array[0] < 0) {
            return;
        }
        final int n4 = TileHand.MELD_TILE_COUNT[n];
        for (int i = 0; i < this.tileCount; ++i) {
            this.tmpHand[i] = 0;
        }
        for (int j = 0; j < n4; ++j) {
            this.tmpHand[array[j]] = 1;
        }
        int n5 = n2;
        for (int k = 0; k < this.tileCount; ++k) {
            drawTile(graphics, this.tiles[k], n5, (this.tmpHand[k] > 0) ? (n3 - this.yOffset) : n3);
            n5 += TileHand.TILE_SPACING[0];
        }
    }
    
    /**
     * Walks handlist[n] from the front and returns the first meld whose last tile beats array's
     * last entry (a tile value) under compare. b skips melds whose last tile has rank 15. b2
     * removes from handlist each meld that passes those tests, before b3 checks it for the 103
     * tile. When nothing qualifies it returns GameModel.newHand(), which chooseDiscard reads as
     * none by its negative first entry.
     */
    public final int[] findMeld(final int n, final int[] array, final boolean b, final boolean b2, final boolean b3) {
        if (n > 0) {
            final Enumeration elements = this.handlist[n].elements();
            final int n2 = TileHand.MELD_TILE_COUNT[n];
            final int n3 = array[n2 - 1];
            while (elements.hasMoreElements()) {
                int[] array2;
                try {
                    array2 = (int[])elements.nextElement();
                }
                catch (NoSuchElementException ex) {
                    break;
                }
                if ((b && this.tiles[array2[n2 - 1]] % 100 == 15) || compare(this.tiles[array2[n2 - 1]], n3) != 1) {
                    continue;
                }
                if (b2) {
                    this.handlist[n].removeElement(array2);
                }
                if (b3 && !this.hasMeldTile(array2, n)) {
                    continue;
                }
                return array2;
            }
        }
        return GameModel.newHand();
    }
    
    /**
     * Applies the same rank tests as findMeld, without the removal and 103 options, but scans
     * handlist[n] from the back.
     */
    private int[] findMeldReverse(final int n, final int[] array, final boolean b) {
        if (n > 0) {
            final int size = this.handlist[n].size();
            if (size > 0) {
                final int n2 = TileHand.MELD_TILE_COUNT[n];
                final int n3 = array[n2 - 1];
                for (int i = size - 1; i >= 0; --i) {
                    int[] elementAt;
                    try {
                        elementAt = (int[])this.handlist[n].elementAt(i);
                    }
                    catch (Exception ex) {
                        break;
                    }
                    if ((b && this.tiles[elementAt[n2 - 1]] % 100 == 15) || compare(this.tiles[elementAt[n2 - 1]], n3) != 1) {
                        continue;
                    }
                    return elementAt;
                }
            }
        }
        return GameModel.newHand();
    }
    
    /**
     * Returns true when array holds a real selection for type n: its first entry, and also its
     * second for types above 1, is a non-negative index.
     */
    private static boolean isSetComplete(final int n, final int[] array) {
        if (n > 0) {
            if (n == 1) {
                if (array[0] >= 0) {
                    return true;
                }
            }
            else if (array[0] >= 0 && array[1] >= 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Steps from the meld currently selected in handlist[n] to the next one that beats the key
     * and, when b is set, holds the 103 tile; the key is array2 when b2 is set, else
     * GameModel.scoreCounts. n2 of 5 searches later entries, and with nothing selected it offers
     * only the first entry. n2 of 2 searches earlier entries and needs a selection. indexOf
     * matches array by reference, so an array not in the list starts the forward search at 0.
     */
    public final int[] findMeldFrom(final int n, final int n2, final int[] array, final int[] array2, final boolean b, final boolean b2) {
        final int[] array3 = b2 ? array2 : GameModel.scoreCounts;
        if (n > 0) {
            final int n3 = TileHand.MELD_TILE_COUNT[n];
            final int size = this.handlist[n].size();
            if (n2 == 5) {
                if (isSetComplete(n, array)) {
                    for (int i = this.handlist[n].indexOf(array) + 1; i < size; ++i) {
                        final int[] array4 = (int[])this.handlist[n].elementAt(i);
                        if (compare(this.tiles[array4[n3 - 1]], array3[n3 - 1]) == 1 && (!b || this.hasMeldTile(array4, n))) {
                            return array4;
                        }
                    }
                }
                else if (size > 0) {
                    final int[] array5 = (int[])this.handlist[n].firstElement();
                    if (compare(this.tiles[array5[n3 - 1]], array3[n3 - 1]) == 1) {
                        return array5;
                    }
                }
            }
            else if (n2 == 2 && isSetComplete(n, array)) {
                for (int j = this.handlist[n].indexOf(array) - 1; j >= 0; --j) {
                    final int[] array6 = (int[])this.handlist[n].elementAt(j);
                    if (compare(this.tiles[array6[n3 - 1]], array3[n3 - 1]) == 1 && (!b || this.hasMeldTile(array6, n))) {
                        return array6;
                    }
                }
            }
        }
        return GameModel.newHand();
    }
    
    /**
     * Looks at the three other seats, assuming four seats in total. With b set it returns their
     * integer mean tile count, so 10, 4 and 7 give 7; without b it returns the smallest count,
     * capped at 14.
     */
    private int average(final TileHand[] array, final boolean b) {
        int n = 14;
        int n2 = 0;
        for (int i = 0; i < 4; ++i) {
            if (i != this.posIndex) {
                if (b) {
                    n = array[i].tileCount;
                }
                else if (array[i].tileCount < n) {
                    n = array[i].tileCount;
                }
                n2 += n;
            }
        }
        if (b) {
            return n2 / 3;
        }
        return n;
    }
    
    /**
     * array holds indices into tiles of a type-n meld. The values move into the returned hand and
     * into playTiles, and their slots in tiles become 0. tempType records n, so n of 0 marks a
     * pass and plays nothing.
     */
    public final int[] discardTiles(final int n, final int[] array) {
        final int[] newHand = GameModel.newHand();
        this.tempType = n;
        if (n > 0) {
            final int n2 = TileHand.MELD_TILE_COUNT[n];
            for (int i = 0; i < n2; ++i) {
                newHand[i] = this.tiles[array[i]];
                this.playTiles[i] = this.tiles[array[i]];
                this.tiles[array[i]] = 0;
            }
            // For straights and straight flushes whose last tile has rank 15, that tile is rotated
            // to the front of playTiles for display, so ranks 3, 4, 5, 6, 15 show as 15, 3, 4, 5,
            // 6. The returned hand keeps the original order.
            if ((n == 3 || n == 6) && this.playTiles[4] % 100 == 15) {
                final int n3 = this.playTiles[4];
                this.playTiles[4] = this.playTiles[3];
                this.playTiles[3] = this.playTiles[2];
                this.playTiles[2] = this.playTiles[1];
                this.playTiles[1] = this.playTiles[0];
                this.playTiles[0] = n3;
            }
            this.tileCount -= n2;
            if (this.tileCount > 0) {
                // Hands not on tactic 1 compact tiles and rebuild handlist. Tactic-1 hands keep
                // their check6 split instead: tiles are not compacted, so the other stored indices
                // stay valid, and only the played meld is dropped, by reference or else by equal
                // contents.
                if (this.tacticType != 1) {
                    this.sort();
                }
                else if (!this.handlist[n].removeElement(array)) {
                    final Enumeration elements = this.handlist[n].elements();
                    while (elements.hasMoreElements()) {
                        final int[] array2 = (int[])elements.nextElement();
                        boolean b = false;
                        if (array2.length == array.length) {
                            b = true;
                            for (int j = 0; j < array.length; ++j) {
                                if (array2[j] != array[j]) {
                                    b = false;
                                    break;
                                }
                            }
                        }
                        if (b) {
                            this.handlist[n].removeElement(array2);
                        }
                    }
                }
            }
        }
        return newHand;
    }
    
    /**
     * Chooses the meld indices to play and returns an array whose first entry is negative for a
     * pass. When n is 1 or 3, bestMeldSearch decides without regard to n2 and array2, and n of 1
     * makes it accept only melds holding the 103 tile. Otherwise the hand must beat array2, a
     * type-n2 meld of tile values. tempType ends up as the chosen type, or 0 on a pass.
     */
    public final int[] chooseDiscard(final TileHand[] players, final int n, final int n2, final int[] array2) {
        final int[][] array3 = new int[1][];
        int type = n2;
        int n4 = 99;
        int[] result = { -1, 0, 0, 0, 0 };
        int n5;
        // Urgency is 2 when some opponent holds at most 2 tiles. Otherwise it is 1 when this hand
        // holds at least 5 more tiles than the opponents' average (12 against 10, 4 and 7 gives 12
        // - 7 = 5), and -1 in all other cases.
        if (this.average(players, false) <= 2) {
            n5 = 2;
        }
        else {
            n5 = (this.tileCount - this.average(players, true) >= 5) ? 1 : -1;
        }
        final int n6 = n5;
        // A tactic-1 hand switches for good to tactic 2 with leading rule 5 and rebuilds handlist
        // with every meld. n4 then stays 99, so the lead uses that rule.
        if (this.tacticType == 1 && n6 == 2) {
            this.tacticType = 2;
            this.tactic22 = 2;
            this.tactic23 = 5;
            this.sort();
        }
        else {
            // Number of melds left in the plan; two or fewer sends the lead to the lowest-scoring
            // search below.
            n4 = this.handlist[1].size() + this.handlist[2].size() + this.handlist[3].size() + this.handlist[4].size() + this.handlist[5].size() + this.handlist[6].size();
        }
        chosen: {
            if (n != 1 && n != 3) {
                // A hand that passed keeps passing while tempType stays 0, until clearState or
                // setMeldType changes it.
                if (this.tempType == 0) {
                    result[0] = -1;
                }
                else if (n6 == 1) {
                    // Urgent answers try a straight flush first, then a four of a kind, then the
                    // table's own type, each taken from the back of its list.
                    type = this.tryMeld(n2, array2, 2, true, array3);
                    result = array3[0];
                }
                else if (n6 == 2) {
                    type = this.tryMeld(n2, array2, 2, true, array3);
                    result = array3[0];
                }
                else {
                    if (this.tactic22 != 3 && result[0] < 0) {
                        boolean splitPairs = false;
                        // Tactic-1 hands facing a single or a pair may break up their rank-15
                        // holdings. n9 counts the other melds, leaving out rank-15 singles and
                        // pairs, and avg is their average points divided by 10. With two rank-15
                        // tiles, the hand splits when n9 is at most 2, or 3 with avg at least 5,
                        // or 4 with avg at least 7.
                        if (this.tacticType == 1 && (n2 == 1 || n2 == 2)) {
                            final int n9 = this.countRemaining(-1, true, false);
                            final int avg = this.countRemaining(-1, true, true);
                            switch (this.countPairs()) {
                                case 1:
                                    if (((n9 <= 3 && avg >= 9) || (n9 <= 2 && avg >= 7) || n9 <= 1) && n2 == 1) {
                                        splitPairs = true;
                                    }
                                    break;
                                case 2:
                                    if (n9 <= 1 || n9 <= 2 || (n9 <= 3 && avg >= 5) || (n9 <= 4 && avg >= 7)) {
                                        splitPairs = true;
                                    }
                                    break;
                                case 3:
                                    if (n9 <= 3 || (n9 <= 5 && avg >= 5)) {
                                        splitPairs = true;
                                    }
                                    break;
                                case 4:
                                    if (n9 <= 4 || (n9 <= 6 && avg >= 3)) {
                                        splitPairs = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (splitPairs) {
                            if (n2 == 1) {
                                // First tries any single that beats the table, rank 15 included.
                                // Failing that, it takes out of handlist a pair whose last tile
                                // beats the table's single, adds the pair's two tiles as singles,
                                // and tries again.
                                result = this.findMeld(1, array2, false, false, false);
                                if (result[0] < 0) {
                                    final int[] array4 = { array2[0], array2[0] };
                                    result = this.findMeld(2, array4, false, true, false);
                                    if (result[0] >= 0) {
                                        // break the pair into two singles
                                        for (int k = 0; k < 2; ++k) {
                                            final int[] single = { result[k] };
                                            this.handlist[1].addElement(single);
                                        }
                                        result = this.findMeld(1, array2, false, false, false);
                                    }
                                }
                                // Either way the choice ends here; if no meld was found, the
                                // result is a pass.
                                break chosen;
                            }
                            if (n2 == 2) {
                                result = this.findMeld(2, array2, false, false, false);
                            }
                            break chosen;
                        }
                        boolean playFour = false;
                        // A four of a kind is played early when few other melds are left: at most
                        // 3 others averaging at least 9 (90 points), at most 2 averaging at least
                        // 7, or exactly one other. The key is array2 only when the table is also
                        // type 5.
                        if (this.tacticType == 1 && n2 != 6 && this.handlist[5].size() > 0) {
                            final int n13 = this.countRemaining(5, false, false);
                            final int avg2 = this.countRemaining(5, false, true);
                            if (n13 <= 3 && avg2 >= 9) {
                                playFour = true;
                            }
                            else if (n13 <= 2 && avg2 >= 7) {
                                playFour = true;
                            }
                            else if (n13 == 1) {
                                playFour = true;
                            }
                        }
                        if (playFour) {
                            result = this.findMeld(5, (n2 == 5) ? array2 : GameModel.scoreCounts, false, false, false);
                            if (result[0] >= 0) {
                                type = 5;
                                break chosen;
                            }
                        }
                        boolean playFlush = false;
                        // The same rule applies to straight flushes, with array2 as the key only
                        // against type 6.
                        if (this.tacticType == 1 && this.handlist[6].size() > 0) {
                            final int n17 = this.countRemaining(6, false, false);
                            final int avg3 = this.countRemaining(6, false, true);
                            if (n17 <= 3 && avg3 >= 9) {
                                playFlush = true;
                            }
                            else if (n17 <= 2 && avg3 >= 7) {
                                playFlush = true;
                            }
                            else if (n17 == 1) {
                                playFlush = true;
                            }
                        }
                        if (playFlush) {
                            result = this.findMeld(6, (n2 == 6) ? array2 : GameModel.scoreCounts, false, false, false);
                            if (result[0] >= 0) {
                                type = 6;
                                break chosen;
                            }
                        }
                    }
                    // Otherwise tactic22 decides. 1 takes the first same-type meld that beats the
                    // table and 2 takes the last; both skip melds ending in rank 15 and only work
                    // for types below 5. 3 answers like the urgent case.
                    switch (this.tactic22) {
                        case 1: {
                            type = this.tryMeld(n2, array2, 1, false, array3);
                            result = array3[0];
                            break;
                        }
                        case 2: {
                            type = this.tryMeld(n2, array2, 2, false, array3);
                            result = array3[0];
                            break;
                        }
                        case 3: {
                            type = this.tryMeld(n2, array2, 3, true, array3);
                            result = array3[0];
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            else {
                // When leading with two or fewer melds left, the lowest-scoring usable meld is
                // chosen, and the scan from type 6 down stops at type 3 or 2 once something is
                // found. tactic23 values 1 to 5 set bestMeldSearch's first-or-last, early-stop and
                // lowest-or-highest choices.
                if (n4 <= 2) {
                    type = this.bestMeldSearch(1, 1, 1, true, n == 1, array3);
                }
                else {
                    switch (this.tactic23) {
                        case 1: {
                            type = this.bestMeldSearch(1, 2, 1, false, n == 1, array3);
                            break;
                        }
                        case 2: {
                            type = this.bestMeldSearch(1, 1, 1, false, n == 1, array3);
                            break;
                        }
                        case 3: {
                            type = this.bestMeldSearch(2, 2, 1, false, n == 1, array3);
                            break;
                        }
                        case 4: {
                            type = this.bestMeldSearch(2, 1, 2, false, n == 1, array3);
                            break;
                        }
                        case 5: {
                            type = this.bestMeldSearch(-1, 1, 1, true, n == 1, array3);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Tactic-1 hands that still have nothing lead the last usable meld in type order
                // straight, full house, pair, single, four of a kind, straight flush, each checked
                // against GameModel.scoreCounts.
                if (array3[0][0] < 0 && this.tacticType == 1) {
                    final int[] array5 = { 3, 4, 2, 1, 5, 6 };
                    for (int i = 0; i < array5.length; ++i) {
                        array3[0] = this.findMeldReverse(array5[i], GameModel.scoreCounts, false);
                        if (array3[0][0] >= 0) {
                            break;
                        }
                    }
                }
                if (array3[0][0] >= 0) {
                    result = array3[0];
                }
            }
        }
        // A negative first index is a pass and sets tempType to 0, which the answering branch then
        // reads as keep passing.
        if (result[0] < 0) {
            this.tempType = 0;
        }
        else {
            this.tempType = type;
        }
        return result;
    }
    
    /**
     * Fills array2[0] with a meld and returns its type, or stores GameModel.newHand() and returns
     * 0. With b set it tries a straight flush, then a four of a kind, then type n, all from the
     * back. Otherwise n2 = 2 searches type n from the back and n2 = 1 from the front, both
     * skipping rank-15 endings and only for n below 5. Any other n2 takes type n from the front,
     * then a four of a kind when n is below 5, or a straight flush when n is 5.
     */
    private int tryMeld(final int n, final int[] array, final int n2, final boolean b, final int[][] array2) {
        if (b) {
            final int[] findMeld = this.findMeldReverse(6, (n == 6) ? array : GameModel.scoreCounts, false);
            if (findMeld[0] >= 0) {
                array2[0] = findMeld;
                return 6;
            }
            if (n < 6) {
                final int[] findMeld2 = this.findMeldReverse(5, (n == 5) ? array : GameModel.scoreCounts, false);
                if (findMeld2[0] >= 0) {
                    array2[0] = findMeld2;
                    return 5;
                }
                final int[] findMeld3 = this.findMeldReverse(n, array, false);
                if (findMeld3[0] >= 0) {
                    array2[0] = findMeld3;
                    return n;
                }
            }
        }
        else if (n2 == 2) {
            if (n < 5) {
                final int[] findMeld4 = this.findMeldReverse(n, array, true);
                if (findMeld4[0] >= 0) {
                    array2[0] = findMeld4;
                    return n;
                }
            }
        }
        else if (n2 == 1) {
            if (n < 5) {
                final int[] findMeld5 = this.findMeld(n, array, true, false, false);
                if (findMeld5[0] >= 0) {
                    array2[0] = findMeld5;
                    return n;
                }
            }
        }
        else {
            final int[] findMeld6 = this.findMeld(n, array, false, false, false);
            if (findMeld6[0] >= 0) {
                array2[0] = findMeld6;
                return n;
            }
            if (n < 5) {
                final int[] findMeld7 = this.findMeld(5, GameModel.scoreCounts, false, false, false);
                if (findMeld7[0] >= 0) {
                    array2[0] = findMeld7;
                    return 5;
                }
            }
            else if (n < 6) {
                final int[] findMeld8 = this.findMeld(6, GameModel.scoreCounts, false, false, false);
                if (findMeld8[0] >= 0) {
                    array2[0] = findMeld8;
                    return 6;
                }
            }
        }
        array2[0] = GameModel.newHand();
        return 0;
    }
    
    // counts 2s held as singles (1 each) or pairs (2 each)
    private int countPairs() {
        int n = 0;
        for (int i = 1; i <= 2; ++i) {
            final Enumeration elements = this.handlist[i].elements();
            while (elements.hasMoreElements()) {
                try {
                    final int[] array = (int[])elements.nextElement();
                    if (this.tiles[array[0]] % 100 == 15) {
                        if (i == 2) {
                            n += 2;
                        }
                        else {
                            ++n;
                        }
                    }
                }
                catch (NoSuchElementException ex) {
                    break;
                }
            }
        }
        return n;
    }
    
    /**
     * Counts the melds in types 1 to 6 other than type n; with b set, singles and pairs of rank 15
     * are left out. With b2 set it returns their mean points divided by 10 instead, scoring each
     * meld by its last tile (or by the type's SCORES row for five tiles), and 0 when none remain.
     */
    private int countRemaining(final int n, final boolean b, final boolean b2) {
        int n2 = 0;
        int n3 = 0;
        for (int i = 1; i <= 6; ++i) {
            if (i != n) {
                n3 += this.handlist[i].size();
                if (b2 || b) {
                    final Enumeration elements = this.handlist[i].elements();
                    while (elements.hasMoreElements()) {
                        int[] array;
                        try {
                            array = (int[])elements.nextElement();
                            if (b && (i == 1 || i == 2) && this.tiles[array[0]] % 100 == 15) {
                                --n3;
                                continue;
                            }
                        }
                        catch (NoSuchElementException ex) {
                            break;
                        }
                        if (b2) {
                            n2 += computeScore(this.tiles, array, TileHand.MELD_TILE_COUNT[i], i, false);
                        }
                    }
                }
            }
        }
        if (!b2) {
            return n3;
        }
        if (n3 == 0) {
            return 0;
        }
        // A single of rank 3 (10), a pair of rank 7 (50) and a straight ending in rank 9 (105)
        // give 165 / 3 = 55, which becomes 5.
        return n2 / n3 / 10;
    }
    
    /**
     * Scores one type for bestMeldSearch. It picks the first (n2 == 1) or the last usable meld of
     * type n and compares its points with the best so far, n3: higher wins when n4 == 2, lower
     * wins otherwise. A winning meld is stored in array[0] and its points returned; otherwise it
     * returns 0.
     */
    private int tryMeldCount(final int n, final int n2, final int n3, final int n4, final boolean b, final boolean b2, final int[][] array) {
        int n5 = 0;
        int n6 = 0;
        boolean found = false;
        GameModel.newHand();
        int[] best = GameModel.newHand();
        // For types 5 and 6, a tactic-1 hand outside b mode never leads them, and b2 mode needs at
        // least one meld of that type holding the 103 tile.
        if (((this.tacticType == 1 && !b) || b2) && (n == 5 || n == 6)) {
            if (!b2) {
                return 0;
            }
            final Enumeration elements = this.handlist[n].elements();
            while (elements.hasMoreElements()) {
                int[] meld;
                try {
                    meld = (int[])elements.nextElement();
                }
                catch (NoSuchElementException ex) {
                    break;
                }
                if (this.hasMeldTile(meld, n)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return 0;
            }
        }
        final Enumeration elements2 = this.handlist[n].elements();
        final int n7 = TileHand.MELD_TILE_COUNT[n];
        while (elements2.hasMoreElements()) {
            int[] array3;
            try {
                array3 = (int[])elements2.nextElement();
            }
            catch (NoSuchElementException ex2) {
                break;
            }
            // b2 keeps only melds with the 103 tile; otherwise tactic-1 hands outside b mode skip
            // melds ending in rank 15.
            if (b2 ? !this.hasMeldTile(array3, n) : (this.tacticType == 1 && !b && this.tiles[array3[n7 - 1]] % 100 == 15)) {
                continue;
            }
            best = array3;
            n5 = computeScore(this.tiles, array3, TileHand.MELD_TILE_COUNT[n], n, false);
            if (n2 == 1) {
                break;
            }
        }
        // A meld worth 0 points counts as none found.
        if (n5 == 0) {
            return 0;
        }
        boolean b3;
        if (n4 == 2) {
            b3 = (n5 > n3);
        }
        else {
            b3 = (n5 < n3);
        }
        if (b3) {
            n6 = n5;
            array[0] = best;
        }
        return n6;
    }
    
    /**
     * Scans types 6 down to 1 and keeps the meld whose points win under n3 (2 means highest,
     * otherwise lowest) against the best so far; n is passed on as the first-or-last choice. When
     * n2 is 1 it stops after type 3, or after type 2, once any meld has been kept. In lowest mode
     * a straight flush at 5000 gives way to a four of a kind at 500, a full house at 60 and a
     * straight at 45, and the scan stops on the straight.
     */
    private int bestMeldSearch(final int n, final int n2, final int n3, final boolean b, final boolean b2, final int[][] array) {
        int n4 = (n3 == 2) ? 0 : 9999;
        final int[][] array2 = new int[1][];
        int n5 = 0;
        array2[0] = GameModel.newHand();
        for (int i = 6; i >= 1; --i) {
            final int tryMeldCount = this.tryMeldCount(i, n, n4, n3, b, b2, array2);
            if (tryMeldCount > 0) {
                n4 = tryMeldCount;
                n5 = i;
            }
            if (i == 3 ? (n2 == 1 && array2[0][0] >= 0)
                    : i == 2 ? (n2 == 1 && array2[0][0] >= 0) : (i == 1 && n2 == 1 && array2[0][0] >= 0)) {
                break;
            }
        }
        array[0] = array2[0];
        return n5;
    }
    
    /**
     * Marks this hand as passed; drawHighlight keeps showing its last meld.
     */
    public final void clearMeldType() {
        this.tempType = 0;
    }
    
    /**
     * Computes this hand's negative score as tileCount doubled once per condition met. The
     * conditions are: 9 or more tiles left, and each held rank-15 tile. On the hard level they
     * also include a full 13 tiles, a four of a kind or a straight flush in handlist, n of 3 or
     * more, and a rank-3 tile in the last played meld. With 10 tiles and one rank-15 tile on the
     * normal level the value doubles twice, so score becomes -40 and 40 is returned.
     */
    public final int computeScore(final int n) {
        int n2 = 0;
        int n3 = 1;
        if (this.tileCount >= 9) {
            ++n2;
        }
        for (int i = 0; i < this.tiles.length; ++i) {
            if (this.tiles[i] % 100 == 15) {
                ++n2;
            }
        }
        if (LoadingScreen.profile.isHardLevel()) {
            if (this.tileCount == 13) {
                ++n2;
            }
            if (this.handlist[5].size() > 0) {
                ++n2;
            }
            if (this.handlist[6].size() > 0) {
                ++n2;
            }
            if (n >= 3) {
                ++n2;
            }
            for (int j = 0; j < this.playTiles.length; ++j) {
                if (this.playTiles[j] % 100 == 3) {
                    ++n2;
                    break;
                }
            }
        }
        for (int k = 0; k < n2; ++k) {
            n3 <<= 1;
        }
        // score and totalScore take the negative value. totalScoreCount is not advanced here,
        // unlike in addScore.
        final int value = 1 * -this.tileCount * n3;
        this.score = value;
        this.totalScore += this.score;
        return -value;
    }
    
    /**
     * Records a round score and counts it toward totalScoreCount.
     */
    public final void addScore(final int n) {
        this.score = n;
        this.totalScore += this.score;
        ++this.totalScoreCount;
    }
    
    /**
     * Returns true when any tile of the type-n meld has value 103 (suit part 1, rank 3).
     */
    private boolean hasMeldTile(final int[] array, final int n) {
        for (int n2 = TileHand.MELD_TILE_COUNT[n], i = 0; i < n2; ++i) {
            if (this.tiles[array[i]] / 100 == 1 && this.tiles[array[i]] % 100 == 3) {
                return true;
            }
        }
        return false;
    }
    
    public final int getCount() {
        return this.tileCount;
    }
    
    public final int getMeldType() {
        return this.tempType;
    }
    
    /**
     * Sets tempType directly: 0 marks a pass, -1 marks nothing played, and any other value is a
     * meld type.
     */
    public final void setMeldType(final int temp) {
        this.tempType = temp;
    }
}
