package ZalriTro;

import javax.microedition.lcdui.Graphics;
import ZalriTro.a.GameEngine;
import ZalriTro.a.SoundPlayer;
import ZalriTro.a.SpriteSheet;

public final class GameScreen2 extends GameEngine {

    /* ---- Scoring ---- */
    private static void drawScore(Graphics g, int val, int x, int y, int type) {
        int[] d = new int[6];
        // Types 3 and 8 draw the magnitude. For type 3 the sign comes from the prefix frame drawn
        // before the digits.
        if (type == 3 || type == 8) val = -val;
        // Only types 0 and 1 fill d[5]. For every other type it stays 0, and digits above the
        // range of a type are dropped. For example, val = 12345 gives d[4..0] = 1, 2, 3, 4, 5.
        if (type <= 1) d[5] = val / 100000;
        d[4] = (val % 100000) / 10000;
        d[3] = (val % 10000) / 1000;
        d[2] = (val % 1000) / 100;
        d[1] = (val % 100) / 10;
        d[0] = val % 10;
        int slot = 0;
        if (type == 0) {
            for (int i = 5; i >= 0; i--) {
                // Digits are drawn from the most significant end, each 12 px to the right of the
                // one before.
                sprites[1].drawFrame(g, d[i],
                        GameScreen.offsetX + x + 12 * slot,
                        GameScreen.offsetY + y + 6);
                slot++;
            }
        } else if (type == 1) {
            // Types 1 to 3 draw a prefix frame at x and start the five digits 18 px to its right.
            sprites[4].drawFrame(g, 20, GameScreen.offsetX + x,
                    GameScreen.offsetY + 6 + y);
            for (int i = 4; i >= 0; i--) {
                sprites[1].drawFrame(g, d[i],
                        GameScreen.offsetX + x + 18 + 12 * slot,
                        GameScreen.offsetY + y + 6);
                slot++;
            }
        } else if (type == 2) {
            sprites[1].drawFrame(g, 20, GameScreen.offsetX + x,
                    GameScreen.offsetY + y + 6);
            for (int i = 4; i >= 0; i--) {
                // Adding 10 and 21 picks a second and a third digit set in the same sheet.
                sprites[1].drawFrame(g, d[i] + 10,
                        GameScreen.offsetX + x + 18 + 12 * slot,
                        GameScreen.offsetY + y + 6);
                slot++;
            }
        } else if (type == 3) {
            sprites[1].drawFrame(g, 31, GameScreen.offsetX + x,
                    GameScreen.offsetY + y + 6);
            for (int i = 4; i >= 0; i--) {
                sprites[1].drawFrame(g, d[i] + 21,
                        GameScreen.offsetX + x + 18 + 12 * slot,
                        GameScreen.offsetY + y + 6);
                slot++;
            }
        } else if (type == 4) {
            // Types 4 and 5 draw three and two digits with no 6 px vertical offset.
            for (int i = 2; i >= 0; i--) {
                sprites[1].drawFrame(g, d[i],
                        GameScreen.offsetX + x + 12 * slot,
                        GameScreen.offsetY + y);
                slot++;
            }
        } else if (type == 5) {
            for (int i = 1; i >= 0; i--) {
                sprites[1].drawFrame(g, d[i],
                        GameScreen.offsetX + x + 12 * slot,
                        GameScreen.offsetY + y);
                slot++;
            }
        }
    }

    /* ---- Sounds ---- */
    public static SoundPlayer[] sounds;
    /* ---- State ---- */
    private int phase = 2;
    /* ---- Strings ---- */
    public static String[] labels;
    /* ---- Images ---- */
    public static SpriteSheet[] sprites;
    static short state5 = 0;
    private int[] handCounts = new int[4];
    private int[] deck = new int[145];
    private int remaining;
    private int[][] handTiles = new int[17][4];
    private static int[][] counters = new int[9][4];
    private int[] discardCounts = new int[17];
    private int[] discards = new int[90];
    private int[] handSizes = new int[4];
    private boolean callReady;
    private boolean drawn;
    private boolean active;
    private boolean canPlayThird;
    private boolean canClaim;
    private boolean finished4;
    private int blockedColumn;
    private int currentSeat;
    private int currentSeat2;
    private int tileLimit;
    private int claimPhase;
    private int countdown;
    private int claimSeat;
    private int[] candidates = new int[5];
    private int diceTotal = 0;
    private int offset = 0;
    private int[][] blockedFlags;
    static int[][] faceTable = {
            {0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private int[] callFlags;
    private int lockedCount;
    private int[] leftCounts;
    private int[] lastDeltas;
    private int drawIndex;
    private int bonusA;
    private int bonusB;
    private int dice1;
    private int dice2;
    private int dice3;
    static int[] cardCounts = new int[3];
    private boolean analysed;
    private int animTicks;
    static int frame = 0;
    static int[][] backup = new int[3][4];
    static int[][] groups = new int[3][4];
    private int nextScreen;
    private int fadeOut;
    private static int[] lastDraw = {-1, -1, -1, -1};
    private static IntPair[] bots;
    private static String[] labelNames;
    private int savedCursor;
    private int savedCursorPrev;
    private int savedIndex;
    private int savedIndexPrev;
    private int bonus;

    private void resetState() {
        // Only columns 1 and 2 of faceTable are cleared. The other columns keep the values copied
        // in by loadTiles or loadCatalog.
        for (int i = 0; i <= 3; i++)
            for (int j = 1; j <= 2; j++)
                faceTable[i][j] = 0;
        for (int i = 0; i <= 3; i++) {
            callFlags[i] = 0;
        }
        lockedCount = 0;
        drawIndex = 0;
        bonusA = 6;
        bonusB = 6;
    }

    protected final void onStateChange() {
        super.onStateChange();
        // Entering state 2 while state5 is 5 stops the playing sound and queues code -6.
        if (getState() == 2 && state5 == 5) {
            SoundPlayer.stopCurrent();
            pendingCode = -6;
        }
    }

    private static void tickEngine() {
        GameScreen.stageManager.step();
    }

    private void loadTiles() {
        IntPair[] svr =
                bots = GameScreen.stageManager.pickPairs(lastDraw);
        // Row i of faceTable becomes a copy of the unitTable row chosen by the second value of
        // pair i.
        for (int i = 0; i <= 3; i++)
            for (int j = 0; j <= 5; j++) {
                int off = svr[i].getSecond();
                faceTable[i][j] = GameScreen.unitTable[off][j];
            }
        loadNames();
        loadEngineState();
    }

    private void loadEngineState() {
        GameScreen.stageManager.fillHandCounts(handCounts);
        GameScreen.stageManager.fillHandTiles(handTiles);
        GameScreen.stageManager.fillCounters(counters);
        GameScreen.stageManager.fillHandSizes(handSizes);
        GameScreen.stageManager.fillBlocked(blockedFlags);
        GameScreen.stageManager.fillDiscardCounts(discardCounts);
        GameScreen.stageManager.fillLeftCounts(leftCounts);
        GameScreen.stageManager.fillLastDeltas(lastDeltas);
        // Multiplying before dividing makes this bonus * 10, for example 7 gives 70. The Prev
        // copies start equal, so no change is pending right after loading.
        savedIndex = savedCursor =
                GameScreen.stageManager.getBonus() * 1000 / 100;
        bonus = GameScreen.stageManager.getBonus();
        savedCursorPrev = savedCursor;
        savedIndexPrev = savedIndex;
    }

    private void initDeal() {
        // deck[0] holds the tile count. The tiles themselves sit in deck[1] to deck[144].
        deck[0] = 144;
        // four copies of each tile, coded as suit * 10 + rank
        for (int i = 0; i < 136; i++) {
            // Each group of four consecutive i gives one tile index t = i / 4 (0 to 33), coded as
            // suit t / 9 times ten plus rank t % 9. For example, i = 40 gives t = 10 and code 11,
            // and i = 135 gives t = 33 and code 36. The codes fill deck[1] to deck[136].
            deck[i + 1] = (i / 4 - i / 4 / 9 * 9) + i / 4 / 9 * 10;
        }
        // The last eight slots, deck[137] to deck[144], get the codes 40 to 47. These lie outside
        // the suit range produced above.
        for (int i = 137; i < 145; i++)
            deck[i] = i - 97;
        for (int i = 0; i < 4; i++) {
            handSizes[i] = 0;
            counters[0][i] = 0;
        }
        drawn = false;
        finished4 = false;
        canPlayThird = false;
        active = false;
        canClaim = false;
        callReady = false;
        discards[0] = 0;
        claimSeat = claimPhase = 0;
        countdown = 5;
        tileLimit = 16;
        candidates[0] = 0;
        currentSeat = blockedColumn = claimSeat = 0;
        if (GameScreen.stageManager.isReady()) {
            dice1 = GameEngine.nextRandom(0, 6);
            dice2 = GameEngine.nextRandom(0, 6);
            dice3 = GameEngine.nextRandom(0, 6);
            diceTotal = (dice1 + dice2 + dice3);
            // The three dice pick a starting seat, for example a total of 10 gives offset 1.
            offset = (diceTotal - 1) % 4;
            currentSeat2 = Pieces.count;
            fillColumns();
            initHands();
            GameScreen.stageManager.dealTiles(dice1, dice2, dice3, diceTotal,
                    offset, Pieces.count, currentSeat2, handTiles, counters, remaining);
        }
    }

    private void loadNames() {
        if (GameScreen.stageManager.isReady()) {
            // This branch writes into the existing labelNames array, so that array must already
            // have been created by an earlier call.
            for (int i = 0; i < 4; i++)
                labelNames[i] = GameScreen.stageManager.names[i];
        } else {
            labelNames = GameState.createLabels();
            for (int i = 0; i < 4; i++)
                labelNames[i] = GameScreen.stageManager.names[i];
        }
    }

    private void setPendingAction(int val) {
        nextScreen = val;
    }

    private void runAnimation() {
        // This blocks the caller. Starting from animTicks = 0, it calls tick(200L) 26 times before
        // animTicks wraps back to 0.
        analysed = true;
        while (analysed) {
            if (animTicks < 25)
                animTicks++;
            else {
                animTicks = 0;
                analysed = false;
            }
            tick(200L);
        }
    }

    private void loadCardCounts() {
        int[] values = Scores.getScores();
        for (int i = 0; i < 3; i++)
            cardCounts[i] = values[i];
    }

    private void loadKinds() {
        int[][] source = WheelScreen.getPairsA();
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                backup[i][j] = source[i][j];
    }

    private void loadGroups() {
        int[][] source = WheelScreen.getPairsB();
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                groups[i][j] = source[i][j];
    }

    private void loadCatalog() { // 加载卡牌目录
        int[][] catalog = WheelScreen.getTable();
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 6; j++)
                faceTable[i][j] = catalog[i][j];
    }

    private void evaluateDiscards2() {
        GameScreen.stageManager.reset();
        int cnt = 0;
        int[] buf = new int[4];
        boolean shouldNotify = true;
        buf[0] = -1;
        buf[1] = -1;
        buf[2] = -1;
        buf[3] = -1;
        // Candidates are queued in a fixed priority: claim first, then kong, pong and chow. A seat
        // that is already queued is not added again, so buf holds at most four distinct seats.
        int candidateA = findClaimSeat(1);
        int candidateB = findPongSeat(1);
        int candidateC = findKongSeat(1);
        int candidateD = findChowSeat(1);
        if (candidateA != -1) {
            if (bots[candidateA].getFirst() == 0) {
                GameScreen.stageManager.touchSlot(candidateA);
                GameScreen.stageManager.commit();
            }
            buf[0] = candidateA;
            cnt++;
        }
        // The claim candidate skips this check, but kong, pong and chow drop any seat whose
        // faceTable[seat][1] and callFlags[seat] are both 1.
        if (candidateC != -1) {
            boolean shouldAddKong = true;
            if (faceTable[candidateC][1] == 1 && callFlags[candidateC] == 1) {
                candidateC = -1;
            } else {
                // The scan runs up to cnt inclusive. That slot is still -1 and never matches a
                // seat.
                for (int j = 0; j <= cnt; j++) {
                    if (buf[j] == candidateC) {
                        shouldAddKong = false;
                    }
                }
                if (shouldAddKong) {
                    // For bots whose first value is 0, the action is applied and committed at
                    // once. Either way the seat is queued.
                    if (bots[candidateC].getFirst() == 0) {
                        GameScreen.stageManager.touchSlotB(candidateC);
                        GameScreen.stageManager.commit();
                        buf[cnt] = candidateC;
                        cnt++;
                    } else {
                        buf[cnt] = candidateC;
                        cnt++;
                    }
                }
            }
        }
        if (candidateB != -1) {
            boolean shouldAddPong = true;
            if (faceTable[candidateB][1] == 1 && callFlags[candidateB] == 1) {
                candidateB = -1;
            } else {
                for (int j = 0; j <= cnt; j++) {
                    if (buf[j] == candidateB) {
                        shouldAddPong = false;
                    }
                }
                if (shouldAddPong) {
                    if (bots[candidateB].getFirst() == 0) {
                        GameScreen.stageManager.touchSlotC(candidateB);
                        GameScreen.stageManager.commit();
                        buf[cnt] = candidateB;
                        cnt++;
                    } else {
                        buf[cnt] = candidateB;
                        cnt++;
                    }
                }
            }
        }
        if (candidateD != -1) {
            boolean shouldAddChow = true;
            if (faceTable[candidateD][1] == 1 && callFlags[candidateD] == 1) {
                candidateD = -1;
            } else {
                for (int j = 0; j <= cnt; j++) {
                    if (buf[j] == candidateD) {
                        shouldAddChow = false;
                    }
                }
                if (shouldAddChow) {
                    if (bots[candidateD].getFirst() == 0) {
                        GameScreen.stageManager.touchSlotD(candidateD);
                        GameScreen.stageManager.commit();
                        buf[cnt] = candidateD;
                        cnt++;
                    } else {
                        buf[cnt] = candidateD;
                        cnt++;
                    }
                }
            }
        }
        // When nobody can act on the discard, the turn passes to the seat after blockedColumn,
        // wrapping 3 to 0.
        if (candidateA == -1 && candidateB == -1 && candidateC == -1 && candidateD == -1) {
            currentSeat2 = (blockedColumn + 1) % 4;
            phase = 5;
        } else {
            for (int i = 0; i < cnt; i++) {
                if (buf[i] != -1) {
                    // Any queued seat whose first value is 1 clears shouldNotify, which selects
                    // phase 0 instead of 14.
                    if (bots[buf[i]].getFirst() == 1) {
                        GameScreen.stageManager.addMeld(true, false, 54, buf[i]);
                        shouldNotify = false;
                    } else if (bots[buf[i]].getFirst() == 2) {
                        GameScreen.stageManager.addMeld(false, true, 54, buf[i]);
                    }
                }
            }
            GameScreen.stageManager.setCount(cnt);
            if (shouldNotify) {
                GameScreen.stageManager.setPhase(14);
                fadeOut = 14;
            } else {
                GameScreen.stageManager.setPhase(0);
                fadeOut = 0;
            }
        }
    }

    private static void sleepBriefly() {
        sleep(500L);
    }

    protected final void onResize() {
        GameScreen.recalcLayout();
    }

}
