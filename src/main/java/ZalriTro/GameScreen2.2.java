package ZalriTro;

import ZalriTro.engine.GameEngine;
import ZalriTro.engine.Image;
import ZalriTro.engine.Sound;

/**
 * Runs a four-seat tile game one hand at a time as a state machine on the static state5. States 0
 * to 10 drive offline play, and state 11 hands control to the network session loop at the bottom
 * of nextGame. Static fields carry over when nextGame returns a new GameScreen2; instance fields
 * start fresh with every hand.
 */
public final class GameScreen2 extends GameEngine {
    public static Sound[] sounds;
    public static String[] labels;
    public static Image[] sprites;
    static short state5 = 0;
    private int phase = 2;
    private int lastPhase = 0;
    /**
     * Slot 0 holds the tile count; the tiles sit at 1..144.
     */
    private int[] deck = new int[145];
    private int remaining;
    /**
     * Indexed [row][seat]. Row 16 holds the tile just drawn; rows 0..15 hold the seat's other
     * tiles.
     */
    private int[][] handTiles = new int[17][4];
    /**
     * Static, so it is shared across instances. Row 0 is each seat's flower count and rows 1..8
     * hold the flowers.
     */
    private static int[][] counters = new int[9][4];
    /**
     * Slot 0 is the discard count; discards are stored from index 1.
     */
    private int[] discards = new int[90];
    private int[] handSizes = new int[4];
    private boolean drawn;
    private boolean callReady;
    private boolean active2;
    private boolean canPlayThird;
    private boolean canClaim;
    private boolean finished4;
    private int calledTile;
    private int blockedColumn;
    private int currentSeat;
    private int flags;
    private int currentSeat2;
    private int tileLimit;
    private int claimPhase;
    private int countdown;
    private int claimSeat;
    private int claimTarget = -1;
    private int lastTile;
    private int[] candidates = new int[5];
    private int diceTotal = 0;
    private int offset = 0;
    private int[][] blockedFlags;
    /**
     * Static, indexed by seat. Column 1 becomes 1 once Ranker reports results[seat][1] and then
     * stays set; column 2 records results[seat][2].
     */
    static int[][] faceTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean delayPending;
    private int animFrame;
    private int[] callFlags;
    private int[] scores;
    private int[] scoreDeltas;
    private boolean forceEnd;
    private int resultTicks;
    private int[] ranks;
    private int bonusA;
    private int bonusB;
    private int dice1;
    private int dice2;
    private int dice3;
    /**
     * Index 1 selects the offline path and index 2 the number of rounds.
     */
    static int[] cardCounts = new int[3];
    private int[] rankOrder;
    private int[] tieBreak;
    private int[] displayValues;
    private int[] sortedPoints;
    private boolean actionVisible;
    private int focusTile;
    private int actionKind;
    private int animTicks;
    private int idleTicks;
    private int idleLimit;
    private boolean paused;
    private boolean allowDoubleRon;
    private boolean resultPending;
    private boolean freezeInput;
    /**
     * frame counts rounds played; a match ends when frame reaches maxRounds.
     */
    static int maxRounds = 8;
    static int frame = 0;
    /**
     * Level ladder; 99 leads to the closing state 3 and 98 back to the menu.
     */
    static int maxLevel = 6;
    static int extra = 0;
    static int[][] backup = new int[3][4];
    private static Ranker ruleSet;
    private boolean northRound;
    private static boolean playing;
    private int nextScreen;
    private int fadeOut;
    private static int[] lastDraw = {-1, -1, -1, -1};
    private static IntPair[] bots;
    private static boolean finished2;
    private int savedCursor;
    private int savedCursorPrev;
    private int savedIndex;
    private int savedIndexPrev;
    private int resetValue;
    private int countdownTimer;
    private int delayTicks;
    private int highlightTo;

    /**
     * Runs until the screen is left and returns the next engine screen. Returning a new
     * GameScreen2 continues the match with the current static state.
     */
    protected final GameEngine nextGame() {
        mainLoop:
        while (true) {
            switch (state5) {
                case 0:
                    loadCardCounts();
                    northRound = Checker.isOnline();
                    publishScores();
                    state5 = 1;
                    continue;
                case 1:
                    {
                        animFrame = 0;
                        phase = 2;
                        // Offline, cardCounts[1] picks the path. 0 loads kinds and rules and plays
                        // the intro in state 2; 1 goes straight to the deal in state 5.
                        if (!northRound) {
                            if (cardCounts[1] == 0) {
                                Sound.stopCurrent();
                                state5 = 2;
                                animFrame = 0;
                                phase = 2;
                                // cardCounts[2] values 0, 1, 2, 3 give 1, 2, 4, 8 rounds; any
                                // other value keeps the previous maxRounds.
                                if (cardCounts[2] == 0) {
                                    maxRounds = 1;
                                } else if (cardCounts[2] == 1) {
                                    maxRounds = 2;
                                } else if (cardCounts[2] == 2) {
                                    maxRounds = 4;
                                } else if (cardCounts[2] == 3) {
                                    maxRounds = 8;
                                }
                                loadKinds();
                                loadRules();
                            } else if (cardCounts[1] == 1) {
                                Sound.stopCurrent();
                                state5 = 5;
                                animFrame = 0;
                                phase = 2;
                                App.playMusic(3, null);
                            }
                            loadCatalog();
                            ruleSet.init(faceTable);
                            loadTiles(faceTable, 2, null);
                            continue;
                        }
                        App.playMusic(3, null);
                        tick(100L);
                        loadCatalog();
                        ruleSet.init(faceTable);
                        loadTiles(faceTable, 3, null);
                        // Online play enters state 11, which breaks out of this switch into the
                        // network loop below.
                        state5 = 11;
                        App.net.resetSession();
                        App.net.startSession();
                        tickEngine();
                        continue;
                    }
                case 2:
                    loadTiles(faceTable, 2, null);
                    App.playMusic(2, null);
                    resetCommand();
                    while (true) {
                        tick(100L);
                        animFrame++;
                        if (GameEngine.pendingArg != 0) {
                            // Input before frame 23 only fast-forwards to frame 25 and consumes
                            // the command. The frame is then already past 23, so the next input
                            // starts the deal.
                            if (animFrame < 23) {
                                animFrame = 25;
                                resetCommand();
                                continue;
                            }
                            animFrame = 0;
                            state5 = 5;
                            App.playMusic(3, null);
                            continue mainLoop;
                        }
                    }
                case 3:
                    Sound.stopCurrent();
                    // Places 1 and 2 play sounds[3]; any other place plays sounds[4].
                    if (ranks[0] != 1 && ranks[0] != 2) {
                        sounds[4].play(1);
                        sleepBriefly();
                    } else {
                        sounds[3].play(1);
                        sleepBriefly();
                    }
                    resetCommand();
                    do {
                        tick(100L);
                        animFrame++;
                    } while (animFrame <= 50 || GameEngine.pendingArg == 0);
                    Sound.stopCurrent();
                    // resetState runs while state5 is 0. break rather than continue takes this
                    // state through the network section before state 10 returns to the menu.
                    state5 = 0;
                    resetState();
                    state5 = 10;
                    App.playMusic(1, null);
                    break;
                case 5:
                    {
                        Sound.stopCurrent();
                        delayTicks = 6;
                        highlightTo = 7;
                        setTexts(labels[0], labels[1]);
                        dice1 = GameEngine.nextRandom(0, 6);
                        dice2 = GameEngine.nextRandom(0, 6);
                        dice3 = GameEngine.nextRandom(0, 6);
                        diceTotal = dice1 + dice2 + dice3;
                        // Example: a dice total of 10 gives offset 1 and a total of 4 gives 3.
                        offset = (diceTotal - 1) % 4;
                        // deck[0] holds the tile count: 136 coded tiles at deck[1..136] plus 8
                        // flowers at deck[137..144] make 144, so the array needs 145 slots.
                        deck[0] = 144;
                        for (int i = 0; i < 136; i++) {
                            // Four copies of each of 34 faces. k = i / 4 runs 0..33, and the code
                            // is (k / 9) * 10 + k % 9, so the groups fill 0..8, 10..18, 20..28 and
                            // 30..36. For i = 40, k = 10 gives 11; for i = 135, k = 33 gives 36.
                            // No code ends in 9 and none reaches 40.
                            deck[i + 1] = i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9);
                        }
                        // flower tiles take the codes 40..47
                        for (int i = 137; i < 145; i++) {
                            deck[i] = i - 97;
                        }
                        for (int i = 0; i < 4; i++) {
                            handSizes[i] = 0;
                            counters[0][i] = 0;
                        }
                        callReady = false;
                        finished4 = false;
                        canPlayThird = false;
                        active2 = false;
                        canClaim = false;
                        drawn = false;
                        claimSeat = 0;
                        claimPhase = 0;
                        discards[0] = 0;
                        countdown = 5;
                        tileLimit = 16;
                        currentSeat2 = Config.playerSeat;
                        candidates[0] = 0;
                        currentSeat = 0;
                        blockedColumn = 0;
                        claimSeat = 0;
                        fillColumns();
                        // Each pass runs one phase step and then updateState. The loop ends when
                        // state5 becomes 10, or at 6 without calling updateState.
                        do {
                            switch (phase) {
                                case 1:
                                    {
                                        tick(400L);
                                        break;
                                    }
                                case 2:
                                    {
                                        // Dealing animation: flags counts one per pass up to 44,
                                        // hands are dealt at 31, and phase 5 begins after 44.
                                        // Short pauses fall at frames 20, 24, 27 and 30. flags
                                        // starts at 0 in every new instance.
                                        if (flags < 44) {
                                            if (animFrame == 20 || animFrame == 24 || animFrame == 27 || animFrame == 30) {
                                                sleepBriefly();
                                            }
                                            flags++;
                                            if (flags == 31) {
                                                initHands();
                                            }
                                        } else {
                                            phase = 5;
                                            animFrame = 0;
                                        }
                                        animFrame++;
                                        tick(100L);
                                        break;
                                    }
                                case 3:
                                    {
                                        tick(100L);
                                        break;
                                    }
                                case 5:
                                    if (actionVisible) {
                                        if (animTicks < 25) {
                                            animTicks++;
                                        } else {
                                            animTicks = 0;
                                            actionVisible = false;
                                        }
                                    } else if (calledTile != 0) {
                                        // Call 5 plays the win sound and vibrates for 1200 when
                                        // vibration is on. Other calls play sounds[1] unless
                                        // allowDoubleRon is set.
                                        if (calledTile == 5) {
                                            Sound.stopCurrent();
                                            sounds[2].play(1);
                                            sleepBriefly();
                                            if (App.vibrationOn) {
                                                Sound.vibrate(1200);
                                            }
                                        } else {
                                            if (!allowDoubleRon) {
                                                sounds[1].play(1);
                                            }
                                            sleepBriefly();
                                        }
                                        tick(400L);
                                        // Calls 1, 2 and 4 pass the turn to claimSeat and set
                                        // claimSeat to -1 so it cannot be reused. Call 3 stays
                                        // with the current seat. Clearing calledTile afterwards
                                        // makes each call run once.
                                        switch (calledTile) {
                                            case 1:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                pushCard(currentSeat2);
                                                actionKind = 1;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                break;
                                            case 2:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                pushCardChecked(currentSeat2);
                                                actionKind = 2;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                break;
                                            case 3:
                                                collectTriple(currentSeat2);
                                                actionKind = 7;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                break;
                                            case 4:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                formSequence(currentSeat2);
                                                actionKind = 0;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                break;
                                            default:
                                                break;
                                        }
                                        calledTile = 0;
                                    } else if (currentSeat2 != 0) {
                                        playTurn();
                                    } else if (claimPhase == 0) {
                                        claimPhase = 1;
                                        handTiles[16][0] = drawCard();
                                        // Any code above 39 is a flower. It goes into seat 0's
                                        // counters column, and claimPhase returns to 0 so seat 0
                                        // draws a replacement on the next pass instead of
                                        // discarding.
                                        if (handTiles[16][0] > 39) {
                                            // counters[0][seat] is that seat's flower count and
                                            // rows 1..8 hold its flowers in draw order. With 9
                                            // rows, eight flowers is the most one seat can hold.
                                            counters[0][0]++;
                                            counters[counters[0][0]][0] = handTiles[16][0];
                                            claimPhase = 0;
                                            // The eighth flower ends the hand through
                                            // evaluateHand(0); blockedColumn -1 records that no
                                            // seat discarded.
                                            if (counters[0][0] == 8) {
                                                evaluateHand(0);
                                                blockedColumn = -1;
                                            } else if (checkSpecialWin()) {
                                                evaluateHand(0);
                                            }
                                            // If the wall empties on a flower draw, phase 11 ends
                                            // the hand.
                                            if (remaining == 0) {
                                                phase = 11;
                                                animFrame = 0;
                                            }
                                        }
                                        // currentSeat2 is 0 in this branch, so lastTile is seat
                                        // 0's drawn tile, even when that tile was a flower.
                                        lastTile = handTiles[16][currentSeat2];
                                        // With allowDoubleRon, the screen pauses with input frozen
                                        // and only a win is checked. If no win is possible,
                                        // command 8 is issued so play moves on without the player.
                                        if (allowDoubleRon) {
                                            freezeInput = true;
                                            pause();
                                            freezeInput = false;
                                            canClaim = canWinNow();
                                            if (!canClaim) {
                                                pendingArg = 8;
                                            }
                                        } else {
                                            active2 = collectReadyGroups();
                                            canClaim = canWinNow();
                                            // faceTable[seat][1] sticks once set: the Ranker
                                            // analysis is skipped for that seat afterwards.
                                            // results[seat][1] takes precedence over
                                            // results[seat][2]; only one of the two flags is set
                                            // per analysis.
                                            if (faceTable[currentSeat2][1] != 1) {
                                                ruleSet.reset(currentSeat2);
                                                ruleSet.analyse(currentSeat2, handTiles, handSizes);
                                                if (ruleSet.results[currentSeat2][1] == 1) {
                                                    faceTable[currentSeat2][1] = 1;
                                                } else if (ruleSet.results[currentSeat2][2] == 1) {
                                                    faceTable[currentSeat2][2] = 1;
                                                }
                                            }
                                            if (faceTable[currentSeat2][1] == 1) {
                                                callReady = true;
                                            }
                                        }
                                        // Any offered action moves to phase 7, which only the
                                        // default branch handles: it animates and waits for the
                                        // player's command.
                                        if (active2 || canClaim || callReady) {
                                            phase = 7;
                                        }
                                    }
                                    if (currentSeat2 == 0 && claimPhase == 1) {
                                        idleTicks++;
                                    }
                                    animFrame++;
                                    // idleLimit must be non-zero, or the modulo throws
                                    // ArithmeticException. While seat 0 waits to discard, every
                                    // idleLimit passes show hint actionKind 9 on a random
                                    // focusTile unless paused. idleTicks is not cleared here.
                                    if (currentSeat2 == 0 && claimPhase == 1 && idleTicks % idleLimit == 0 && !paused) {
                                        actionKind = 9;
                                        focusTile = GameEngine.nextRandom(1, 4);
                                        actionVisible = true;
                                    }
                                    // Only during the first 8 discards. At exactly one discard,
                                    // with the local player's flag set, column 0 of that player's
                                    // blockedFlags is marked. Otherwise, each seat with handSizes
                                    // 0 and its flag set gets column 1, unless column 0 is already
                                    // marked.
                                    if (discards[0] <= 8) {
                                        if (discards[0] == 1 && faceTable[Config.playerSeat][1] == 1) {
                                            blockedFlags[Config.playerSeat][0] = 1;
                                        } else {
                                            for (int i = 0; i <= 3; i++) {
                                                if (handSizes[i] == 0 && faceTable[i][1] == 1 && blockedFlags[i][0] != 1) {
                                                    blockedFlags[i][1] = 1;
                                                }
                                            }
                                        }
                                    }
                                    if (state5 != 10) {
                                        tick(100L);
                                    }
                                    break;
                                case 11:
                                    Sound.stopCurrent();
                                    animFrame = 0;
                                    resetCommand();
                                    do {
                                        tick(100L);
                                        animFrame++;
                                        // The action banner is hidden after 10 passes; the loop
                                        // ends on any command.
                                        if (actionVisible && animFrame > 10) {
                                            actionVisible = false;
                                        }
                                    } while (pendingArg == 0 && pendingCode == 0);
                                    phase = 13;
                                    break;
                                case 13:
                                    resetState();
                                    // The new instance keeps the static fields (state5, frame,
                                    // maxLevel, faceTable, counters). state5 is still 5, so it
                                    // deals the next hand.
                                    return new GameScreen2();
                                case 15:
                                    break;
                                default:
                                    {
                                        animFrame++;
                                        if (actionVisible) {
                                            if (animTicks < 25) {
                                                animTicks++;
                                            } else {
                                                animTicks = 0;
                                                actionVisible = false;
                                            }
                                        }
                                        tick(100L);
                                        break;
                                    }
                            }
                            // State 6 leaves without updateState; the outer loop then runs case 6.
                            if (state5 == 6) {
                                break;
                            }
                            updateState();
                        } while (state5 != 10);
                        continue;
                    }
                case 6:
                    {
                        if (!northRound) {
                            tick(100L);
                            updateState();
                            continue;
                        }
                        // Only online play counts down; at zero it reloads from resetValue and
                        // issues command 8.
                        countdownTimer--;
                        if (countdownTimer <= 0) {
                            countdownTimer = resetValue;
                            pendingArg = 8;
                        }
                        tick(100L);
                        updateState();
                        continue;
                    }
                case 7:
                    if (!northRound) {
                        if (delayPending) {
                            tick(1000L);
                            delayPending = false;
                        }
                        // move the shown scores towards their targets step by step
                        for (int i = 0; i <= 4; i++) {
                            // Each pass moves a score by the largest step of 10000, 1000 or 100
                            // that fits its remaining delta. Example: a delta of 12300 settles in
                            // six passes, as 10000, 1000, 1000, 100, 100, 100. The loop covers
                            // indices 0..4, so scores and scoreDeltas need five entries, but only
                            // the first four decide when settling is done.
                            if (scoreDeltas[i] < 0) {
                                if (scoreDeltas[i] <= -10000) {
                                    scoreDeltas[i] += 10000;
                                    scores[i] -= 10000;
                                } else if (scoreDeltas[i] <= -1000) {
                                    scoreDeltas[i] += 1000;
                                    scores[i] -= 1000;
                                } else if (scoreDeltas[i] <= -100) {
                                    scoreDeltas[i] += 100;
                                    scores[i] -= 100;
                                }
                            } else if (scoreDeltas[i] >= 10000) {
                                scoreDeltas[i] -= 10000;
                                scores[i] += 10000;
                            } else if (scoreDeltas[i] >= 1000) {
                                scoreDeltas[i] -= 1000;
                                scores[i] += 1000;
                            } else if (scoreDeltas[i] >= 100) {
                                scoreDeltas[i] -= 100;
                                scores[i] += 100;
                            }
                            // The shown score is clamped at zero even while its delta keeps
                            // moving.
                            if (scores[i] < 0) {
                                scores[i] = 0;
                            }
                        }
                        if (scoreDeltas[0] == 0 && scoreDeltas[1] == 0 && scoreDeltas[2] == 0 && scoreDeltas[3] == 0) {
                            // && binds tighter than ||. The match is forced to end either when the
                            // whole first conjunction holds (currentSeat is not the player's seat,
                            // the player sits in seat 3, this is the last of maxRounds, and
                            // cardCounts[1] is 0) or when any Config score is at or below zero.
                            if (currentSeat != Config.playerSeat && Config.playerSeat == 3 && frame == maxRounds - 1 && cardCounts[1] == 0
                                    || Config.score0 <= 0 || Config.score1 <= 0 || Config.score2 <= 0 || Config.score3 <= 0) {
                                forceEnd = true;
                            }
                            if (forceEnd) {
                                for (int i = 0; i < 4; i++) {
                                    sortedPoints[i] = displayValues[i] = scores[i];
                                }
                                // After sorting, each seat's score is replaced by the rankOrder
                                // entry at the position of its first unused match.
                                sortedPoints = Ranker.sort(sortedPoints, 0, 3);
                                for (int i = 0; i < 4; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        if (displayValues[i] == sortedPoints[j]) {
                                            displayValues[i] = rankOrder[j];
                                            // Marking a matched entry -1 makes two equal scores
                                            // take two successive rankOrder places. Shown scores
                                            // are clamped at zero, so -1 never matches a real
                                            // score. Example: scores 300, 100, 300, 200 give the
                                            // two 300s different rankOrder entries.
                                            sortedPoints[j] = -1;
                                            break;
                                        }
                                    }
                                }
                                for (int i = 0; i <= 3; i++) {
                                    // Only places 1..3 rewrite ranks; any other value leaves that
                                    // seat's entry unchanged.
                                    if (displayValues[i] == 1) {
                                        ranks[i] = 1;
                                    } else if (displayValues[i] == 2) {
                                        ranks[i] = 2;
                                    } else if (displayValues[i] == 3) {
                                        ranks[i] = 3;
                                    }
                                }
                                // resultPending limits the level step to once per result, although
                                // this block repeats on every settled pass.
                                if (cardCounts[1] == 0 && resultPending) {
                                    // A finish outside the first two places follows the ladder
                                    // 6→9, 7→10, 8→99, 9→98, 10→98 and increases extra. Other
                                    // levels are left unchanged.
                                    if (displayValues[0] != 1 && displayValues[0] != 2) {
                                        updateSlots(false, displayValues);
                                        extra++;
                                        if (maxLevel == 6) {
                                            maxLevel = 9;
                                        } else if (maxLevel == 7) {
                                            maxLevel = 10;
                                        } else if (maxLevel == 8) {
                                            maxLevel = 99;
                                        } else if (maxLevel == 9) {
                                            maxLevel = 98;
                                        } else if (maxLevel == 10) {
                                            maxLevel = 98;
                                        }
                                    } else {
                                        // A first or second place follows the ladder 6→7, 7→8,
                                        // 8→99, 9→10, 10→8.
                                        updateSlots(true, displayValues);
                                        if (maxLevel == 6) {
                                            maxLevel = 7;
                                        } else if (maxLevel == 7) {
                                            maxLevel = 8;
                                        } else if (maxLevel == 8) {
                                            maxLevel = 99;
                                        } else if (maxLevel == 10) {
                                            maxLevel = 8;
                                        } else if (maxLevel == 9) {
                                            maxLevel = 10;
                                        }
                                    }
                                    Config.drawnGames = 0;
                                    resultPending = false;
                                }
                                // The result banners appear in stages as resultTicks grows by one
                                // per pass: 0→6, 1→7, 2→8, 3→8 and 6, 4→8 and 7, 6 and above→8 and
                                // 8. A count of exactly 5 matches no branch, so the values from 4
                                // remain.
                                if (resultTicks < 1) {
                                    bonusA = 6;
                                } else if (resultTicks < 2) {
                                    bonusA = 7;
                                } else if (resultTicks < 3) {
                                    bonusA = 8;
                                } else if (resultTicks < 4) {
                                    bonusA = 8;
                                    bonusB = 6;
                                } else if (resultTicks < 5) {
                                    bonusA = 8;
                                    bonusB = 7;
                                } else if (resultTicks >= 6) {
                                    bonusA = 8;
                                    bonusB = 8;
                                }
                                resultTicks++;
                            }
                            // Input after the scores settle leaves the result screen. state5 is
                            // static and is set to 5 before any new GameScreen2 is returned, so
                            // the new instance starts at the deal.
                            if (pendingArg != 0 || pendingCode != 0) {
                                Sound.stopCurrent();
                                resetState();
                                state5 = 5;
                                if (currentSeat != Config.playerSeat) {
                                    advanceTurn();
                                }
                                // Setting frame to maxRounds makes the frame < maxRounds test
                                // below fail, so a seat at or below zero ends the match.
                                if (Config.score0 <= 0 || Config.score1 <= 0 || Config.score2 <= 0 || Config.score3 <= 0) {
                                    frame = maxRounds;
                                }
                                // Outside cardCounts[1] mode 0, state5 stays 5 and the next loop
                                // pass deals again in this same instance.
                                if (cardCounts[1] == 0) {
                                    if (frame < maxRounds) {
                                        App.playMusic(3, null);
                                        return new GameScreen2();
                                    }
                                    // Level 99 goes to the closing state 3 with its own music;
                                    // level 98 returns to the menu through state 10.
                                    if (maxLevel == 99) {
                                        animFrame = 0;
                                        state5 = 3;
                                        App.playMusic(5, null);
                                    } else {
                                        // Any other level restores the saved state and restarts
                                        // the ladder at frame 0. state5 2 makes the new instance
                                        // replay the intro.
                                        if (maxLevel != 98) {
                                            restoreState();
                                            publishScores();
                                            Config.progress = 0;
                                            frame = 0;
                                            state5 = 2;
                                            App.playMusic(3, null);
                                            return new GameScreen2();
                                        }
                                        resetState();
                                        state5 = 10;
                                        App.playMusic(1, null);
                                    }
                                }
                            }
                        }
                        tick(100L);
                        continue;
                    }
                    if (delayPending) {
                        tick(1000L);
                        delayPending = false;
                    }
                    for (int i = 0; i <= 4; i++) {
                        if (scoreDeltas[i] < 0) {
                            if (scoreDeltas[i] <= -10000) {
                                scoreDeltas[i] += 10000;
                                scores[i] -= 10000;
                            } else if (scoreDeltas[i] <= -1000) {
                                scoreDeltas[i] += 1000;
                                scores[i] -= 1000;
                            } else if (scoreDeltas[i] <= -100) {
                                scoreDeltas[i] += 100;
                                scores[i] -= 100;
                            }
                        } else if (scoreDeltas[i] >= 10000) {
                            scoreDeltas[i] -= 10000;
                            scores[i] += 10000;
                        } else if (scoreDeltas[i] >= 1000) {
                            scoreDeltas[i] -= 1000;
                            scores[i] += 1000;
                        } else if (scoreDeltas[i] >= 100) {
                            scoreDeltas[i] -= 100;
                            scores[i] += 100;
                        }
                        if (scores[i] < 0) {
                            scores[i] = 0;
                        }
                    }
                    if (scoreDeltas[0] == 0 && scoreDeltas[1] == 0 && scoreDeltas[2] == 0 && scoreDeltas[3] == 0) {
                        // Online, a settled score screen counts countdownTimer down. At zero it
                        // reloads from resetValue and issues command 8, so the screen advances
                        // without input.
                        countdownTimer--;
                        if (countdownTimer <= 0) {
                            countdownTimer = resetValue;
                            pendingArg = 8;
                        }
                        // This is the same end test as offline, except that the player's seat
                        // comes from App.net.seatPosition.
                        if (currentSeat != Config.playerSeat && App.net.seatPosition(Config.playerSeat) == 3 && frame == maxRounds - 1
                                || Config.score0 <= 0 || Config.score1 <= 0 || Config.score2 <= 0 || Config.score3 <= 0) {
                            forceEnd = true;
                            delayTicks = -1;
                            highlightTo = 3;
                        }
                        if (forceEnd) {
                            for (int i = 0; i < 4; i++) {
                                sortedPoints[i] = displayValues[i] = scores[i];
                            }
                            sortedPoints = Ranker.sortRanked(sortedPoints, 0, 3);
                            // equal scores share a place
                            int[][] ranking = new int[4][2];
                            int place = 0;
                            for (int j = 0; j < 4; j++) {
                                ranking[j][0] = sortedPoints[j];
                            }
                            // Example: sorted scores 300, 300, 200, 100 give places tieBreak[0],
                            // tieBreak[0], tieBreak[1], tieBreak[2]. place only advances when a
                            // score differs from the one before it. Slot 1 uses tieBreak[1]
                            // directly, which equals tieBreak[place] because place is 1 at that
                            // point.
                            ranking[0][1] = tieBreak[0];
                            if (ranking[0][0] == ranking[1][0]) {
                                ranking[1][1] = ranking[0][1];
                            } else {
                                place++;
                                ranking[1][1] = tieBreak[1];
                            }
                            if (ranking[1][0] == ranking[2][0]) {
                                ranking[2][1] = ranking[1][1];
                            } else {
                                place++;
                                ranking[2][1] = tieBreak[place];
                            }
                            if (ranking[2][0] == ranking[3][0]) {
                                ranking[3][1] = ranking[2][1];
                            } else {
                                place++;
                                ranking[3][1] = tieBreak[place];
                            }
                            // Unlike the offline mapping, no entry is marked as used, so seats
                            // with equal scores receive the same place.
                            for (int j = 0; j < 4; j++) {
                                for (int k = 0; k < 4; k++) {
                                    if (displayValues[j] == ranking[k][0]) {
                                        displayValues[j] = ranking[k][1];
                                        break;
                                    }
                                }
                            }
                            resultTicks++;
                        }
                        // Without forceEnd any input continues. With forceEnd, only pendingCode -7
                        // leaves the result screen.
                        if (!forceEnd && (pendingArg != 0 || pendingCode != 0) || forceEnd && pendingCode == -7) {
                            Sound.stopCurrent();
                            resetState();
                            state5 = 5;
                            if (currentSeat != Config.playerSeat) {
                                advanceTurn();
                            }
                            if (Config.score0 <= 0 || Config.score1 <= 0 || Config.score2 <= 0 || Config.score3 <= 0) {
                                frame = maxRounds;
                            }
                            // A hand that ended normally with every score positive returns to the
                            // session. state5 11 and finished2 make the new instance go straight
                            // to the network loop, where it waits for stage 4.
                            if (!forceEnd && Config.score0 > 0 && Config.score1 > 0 && Config.score2 > 0 && Config.score3 > 0) {
                                App.playMusic(3, null);
                                resetState();
                                App.net.prepareRestart();
                                App.net.send(App.net.isHost(), !App.net.isHost(), 16, App.net.localSeat);
                                App.net.changed = true;
                                nextScreen = 18;
                                finished2 = true;
                                state5 = 11;
                                return new GameScreen2();
                            }
                            // The match is over: its result is reported before returning to the
                            // menu.
                            countdownTimer = resetValue;
                            App.net.beginReport();
                            // Place 1 reports 6, place 2 reports 3, place 3 reports 2 and value 26
                            // reports 1. Any other value reports no place.
                            if (displayValues[0] == 1) {
                                App.net.reportPlace(6);
                            } else if (displayValues[0] == 2) {
                                App.net.reportPlace(3);
                            } else if (displayValues[0] == 3) {
                                App.net.reportPlace(2);
                            } else if (displayValues[0] == 26) {
                                App.net.reportPlace(1);
                            }
                            // The reported score is the change from the starting score: 28000
                            // after starting at 25000 reports 3000.
                            App.net.reportScore(Config.score0 - App.net.startScore);
                            App.net.submitReport();
                            state5 = 0;
                            resetState();
                            state5 = 10;
                        }
                    }
                    if (state5 != 10) {
                        tick(100L);
                    }
                    continue;
                case 8:
                    {
                        if (!northRound) {
                            tick(100L);
                            updateState();
                            continue;
                        }
                        tick(100L);
                        updateState();
                        continue;
                    }
                case 10:
                    // Leaving to the menu resets the ladder to level 6 and frame 0, and clears
                    // every seat's flower count so the next match starts clean.
                    if (!northRound) {
                        clearTiles(-1);
                        maxLevel = 6;
                        frame = 0;
                        state5 = 0;
                        resetState();
                        for (int i = 0; i < 4; i++) {
                            counters[0][i] = 0;
                        }
                    } else {
                        clearTiles(-1);
                        App.net.disconnect();
                        finished2 = false;
                        App.net.setState(0);
                        App.net.busy = false;
                        maxLevel = 6;
                        frame = 0;
                        state5 = 0;
                        resetState();
                        for (int i = 0; i < 4; i++) {
                            counters[0][i] = 0;
                        }
                    }
                    // An online match returns to MainMenuScreen(4), unless the session was
                    // aborted, which returns to MainMenuScreen(0).
                    if (northRound) {
                        if (App.manager.isAborted()) {
                            return new MainMenuScreen(0);
                        }
                        return new MainMenuScreen(4);
                    }
                    return new MainMenuScreen(0);
                // States 3 and 11 are the only ones that leave this switch with break and so reach
                // the network section; all others continue or return.
                case 11:
                    break;
                default:
                    continue;
            }
            // network game: follow the session's stages until it ends
            if (!finished2) {
                App.net.refresh();
                // When connected, the session's current stage becomes nextScreen and the loop
                // below runs. Otherwise stage 16 is set.
                if (App.net.isConnected()) {
                    setNetStage(App.net.stage());
                    playing = true;
                    App.net.acknowledge();
                } else {
                    setNetStage(16);
                }
            } else {
                App.net.refresh();
                nextScreen = 18;
            }
            while (playing) {
                switch (nextScreen) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // Each stage check fires only on a change: the session reports stage X
                        // while nextScreen is not yet X.
                        if (nextScreen != 1 && App.net.stage() == 1) {
                            App.net.changed = true;
                            setNetStage(1);
                        }
                        if (nextScreen != 2 && App.net.stage() == 2) {
                            // Only the host reads the player list, then waits 500 before moving
                            // on.
                            if (App.net.isHost()) {
                                lastDraw = App.net.readPlayers();
                                sleep(500L);
                            }
                            App.net.changed = true;
                            setNetStage(2);
                        }
                        if (nextScreen != 3 && App.net.stage() == 3) {
                            lastDraw = App.net.readSettings();
                            App.net.changed = true;
                            applySeatSetup();
                            // All four seats start from the session's starting score.
                            Config.score0 = App.net.startScore;
                            Config.score1 = App.net.startScore;
                            Config.score2 = App.net.startScore;
                            Config.score3 = App.net.startScore;
                            setNetStage(4);
                        }
                        break;
                    case 4:
                        // Returning after a finished hand reloads the engine state before dealing;
                        // busy is released after the deal.
                        if (finished2) {
                            loadEngineState();
                        }
                        initDeal();
                        setNetStage(5);
                        if (finished2) {
                            App.net.busy = false;
                        }
                        break;
                    case 5:
                        // The non-host copies the dealt state from the host, which already has it
                        // from initDeal. counters is static, so the shared flower table is
                        // replaced.
                        if (nextScreen != 8 && App.net.stage() == 8) {
                            if (!App.net.isHost()) {
                                loadNames();
                                int[] dice = App.net.readDice();
                                dice1 = dice[0];
                                dice2 = dice[1];
                                dice3 = dice[2];
                                diceTotal = dice[3];
                                currentSeat2 = App.net.readSeat();
                                offset = App.net.readOffset();
                                handTiles = App.net.readHands();
                                counters = App.net.readFlowers();
                                remaining = App.net.readRemaining();
                            }
                            setNetStage(8);
                        }
                        break;
                    case 8:
                        Sound.stopCurrent();
                        delayTicks = 6;
                        highlightTo = 7;
                        setTexts(labels[0], labels[1]);
                        do {
                            if (lastPhase != phase) {
                                lastPhase = phase;
                            }
                            switch (phase) {
                                case 1:
                                    if (playing) {
                                        tick(400L);
                                    }
                                    break;
                                case 2:
                                    if (flags < 44) {
                                        if (animFrame == 20 || animFrame == 24 || animFrame == 27 || animFrame == 30) {
                                            sleepBriefly();
                                        }
                                        flags++;
                                    } else {
                                        phase = 5;
                                        animFrame = 0;
                                    }
                                    animFrame++;
                                    if (playing) {
                                        tick(100L);
                                    }
                                    break;
                                case 3:
                                    if (playing) {
                                        tick(100L);
                                    }
                                    break;
                                case 5:
                                    if (actionVisible) {
                                        if (animTicks < 25) {
                                            animTicks++;
                                        } else {
                                            animTicks = 0;
                                            actionVisible = false;
                                        }
                                    } else if (calledTile != 0) {
                                        if (calledTile == 5) {
                                            Sound.stopCurrent();
                                            sounds[2].play(1);
                                            sleepBriefly();
                                            if (App.vibrationOn) {
                                                Sound.vibrate(1200);
                                            }
                                        } else {
                                            if (!allowDoubleRon) {
                                                sounds[1].play(1);
                                            }
                                            sleepBriefly();
                                        }
                                        tick(400L);
                                        switch (calledTile) {
                                            case 1:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                pushCard(currentSeat2);
                                                actionKind = 1;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                App.net.send(false, true, 56, currentSeat2);
                                                sleep(200L);
                                                break;
                                            case 2:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                pushCardChecked(currentSeat2);
                                                actionKind = 2;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                App.net.send(false, true, 57, currentSeat2);
                                                sleep(200L);
                                                break;
                                            case 3:
                                                App.net.send(true, true, 58, currentSeat2);
                                                phase = 50;
                                                break;
                                            case 4:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                formSequence(currentSeat2);
                                                actionKind = 0;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                // The message carries the seat followed by all 17
                                                // rows of that seat's column, 18 values in all.
                                                App.net.sendValues(false, true, 55,
                                                        new int[]{currentSeat2, handTiles[0][currentSeat2], handTiles[1][currentSeat2],
                                                        handTiles[2][currentSeat2], handTiles[3][currentSeat2], handTiles[4][currentSeat2],
                                                        handTiles[5][currentSeat2], handTiles[6][currentSeat2], handTiles[7][currentSeat2],
                                                        handTiles[8][currentSeat2], handTiles[9][currentSeat2], handTiles[10][currentSeat2],
                                                        handTiles[11][currentSeat2], handTiles[12][currentSeat2], handTiles[13][currentSeat2],
                                                        handTiles[14][currentSeat2], handTiles[15][currentSeat2], handTiles[16][currentSeat2]});
                                                sleep(200L);
                                                break;
                                            default:
                                                break;
                                        }
                                        calledTile = 0;
                                    } else if (bots[currentSeat2].getFirst() == 0) {
                                        if (App.net.isHost()) {
                                            playTurnLogged();
                                        } else {
                                            phase = 50;
                                        }
                                    } else if (bots[currentSeat2].getFirst() == 1 && claimPhase == 0) {
                                        if (App.net.isHost()) {
                                            claimPhase = 1;
                                            handTiles[16][0] = drawCard();
                                            // A flower is sent as message 52 and a normal draw as
                                            // 53, each carrying seat, tile and remaining. After a
                                            // flower, claimPhase 0 makes the same seat draw again.
                                            if (handTiles[16][0] > 39) {
                                                counters[0][0]++;
                                                counters[counters[0][0]][0] = handTiles[16][0];
                                                App.net.sendValues(false, true, 52, new int[]{currentSeat2, handTiles[16][currentSeat2], remaining});
                                                sleep(100L);
                                                claimPhase = 0;
                                                if (counters[0][0] == 8) {
                                                    evaluateHand(0);
                                                    blockedColumn = -1;
                                                    App.net.sendValues(false, true, 60, new int[]{0, 4});
                                                } else if (checkSpecialWin()) {
                                                    evaluateHand(0);
                                                    App.net.sendValues(false, true, 60, new int[]{0, 4});
                                                }
                                                if (remaining == 0) {
                                                    phase = 11;
                                                    animFrame = 0;
                                                }
                                            } else {
                                                App.net.sendValues(false, true, 53, new int[]{currentSeat2, handTiles[16][currentSeat2], remaining});
                                                sleep(200L);
                                                lastTile = handTiles[16][currentSeat2];
                                                if (allowDoubleRon) {
                                                    freezeInput = true;
                                                    pause();
                                                    freezeInput = false;
                                                    canClaim = canWinNow();
                                                    if (!canClaim) {
                                                        pendingArg = 8;
                                                    }
                                                } else {
                                                    active2 = collectReadyGroups();
                                                    canClaim = canWinNow();
                                                    if (faceTable[currentSeat2][1] != 1) {
                                                        ruleSet.reset(currentSeat2);
                                                        ruleSet.analyse(currentSeat2, handTiles, handSizes);
                                                        if (ruleSet.results[currentSeat2][1] == 1) {
                                                            faceTable[currentSeat2][1] = 1;
                                                        } else if (ruleSet.results[currentSeat2][2] == 1) {
                                                            faceTable[currentSeat2][2] = 1;
                                                        }
                                                    }
                                                    if (faceTable[currentSeat2][1] == 1) {
                                                        callReady = true;
                                                    }
                                                }
                                                if (active2 || canClaim || callReady) {
                                                    phase = 7;
                                                }
                                            }
                                        } else {
                                            phase = 50;
                                        }
                                    } else if (bots[currentSeat2].getFirst() == 1 && claimPhase == 1 && !App.net.isHost()) {
                                        // On a non-host, savedCursorPrev counts down while a draw
                                        // waits for a discard. At zero in any state other than 8
                                        // it reloads from savedCursor and issues command 8; in
                                        // state 8 timeoutTurn runs instead.
                                        savedCursorPrev--;
                                        if (savedCursorPrev <= 0) {
                                            if (state5 != 8) {
                                                savedCursorPrev = savedCursor;
                                                pendingArg = 8;
                                            } else {
                                                timeoutTurn();
                                                pendingArg = 8;
                                            }
                                        }
                                    } else if (bots[currentSeat2].getFirst() == 2 && claimPhase == 0) {
                                        if (App.net.isHost()) {
                                            claimPhase = 1;
                                            handTiles[16][currentSeat2] = drawCard();
                                            if (handTiles[16][currentSeat2] > 39) {
                                                counters[0][currentSeat2]++;
                                                counters[counters[0][currentSeat2]][currentSeat2] = handTiles[16][currentSeat2];
                                                App.net.sendValues(false, true, 52, new int[]{currentSeat2, handTiles[16][currentSeat2], remaining});
                                                sleep(200L);
                                                claimPhase = 0;
                                                if (counters[0][currentSeat2] == 8) {
                                                    evaluateHand(currentSeat2);
                                                    blockedColumn = -1;
                                                    App.net.sendValues(false, true, 60, new int[]{currentSeat2, 4});
                                                } else if (checkSpecialWin()) {
                                                    evaluateHand(currentSeat2);
                                                    App.net.sendValues(false, true, 60, new int[]{currentSeat2, 4});
                                                }
                                                if (remaining == 0) {
                                                    phase = 11;
                                                    animFrame = 0;
                                                }
                                            } else {
                                                App.net.sendValues(false, true, 53, new int[]{currentSeat2, handTiles[16][currentSeat2], remaining});
                                                sleep(200L);
                                                phase = 50;
                                            }
                                        } else {
                                            phase = 50;
                                        }
                                    } else if (bots[currentSeat2].getFirst() == 2 && claimPhase == 1) {
                                        phase = 50;
                                    }
                                    animFrame++;
                                    // && binds tighter than ||: the same countdown runs on the
                                    // host during a draw and on any device while claimTarget is
                                    // not -1.
                                    if (App.net.isHost() && bots[currentSeat2].getFirst() == 1 && claimPhase == 1 || claimTarget != -1) {
                                        savedCursorPrev--;
                                        if (savedCursorPrev <= 0) {
                                            if (state5 != 8) {
                                                savedCursorPrev = savedCursor;
                                                pendingArg = 8;
                                            } else {
                                                timeoutTurn();
                                                pendingArg = 8;
                                            }
                                        }
                                    }
                                    if (state5 != 10 && playing) {
                                        tick(100L);
                                    }
                                    break;
                                case 11:
                                    // The host announces the ended hand with message 66; other
                                    // devices count it in Config.drawnGames.
                                    if (App.net.isHost()) {
                                        App.net.send(false, true, 66, 0);
                                    } else {
                                        Config.drawnGames++;
                                    }
                                    Sound.stopCurrent();
                                    animFrame = 0;
                                    // Online, the frame starts at 150, so the banner check below
                                    // clears the banner on the first pass.
                                    if (northRound) {
                                        animFrame = 150;
                                    }
                                    resetCommand();
                                    do {
                                        tick(100L);
                                        animFrame++;
                                        if (actionVisible && animFrame > 10) {
                                            actionVisible = false;
                                        }
                                    } while (pendingArg == 0 && pendingCode == 0);
                                    phase = 13;
                                    break;
                                // The hand restarts through the session: message 16 with the local
                                // seat, then stage 18 with finished2 set, so the new instance
                                // waits for stage 4.
                                case 13:
                                    resetState();
                                    App.net.prepareRestart();
                                    App.net.send(App.net.isHost(), !App.net.isHost(), 16, App.net.localSeat);
                                    App.net.changed = true;
                                    App.net.busy = false;
                                    App.net.setEvent(0);
                                    fadeOut = 0;
                                    nextScreen = 18;
                                    finished2 = true;
                                    state5 = 11;
                                    return new GameScreen2();
                                case 15:
                                    break;
                                case 50:
                                    // handle the next event sent by the session
                                    if (fadeOut == 0 && App.net.pendingEvent() != 0) {
                                        fadeOut = App.net.pendingEvent();
                                    }
                                    switch (fadeOut) {
                                        case 1:
                                            currentSeat2 = App.net.readSeat();
                                            handTiles[16][currentSeat2] = App.net.readDrawnTile();
                                            remaining = App.net.readRemaining();
                                            claimPhase = 1;
                                            App.net.setEvent(0);
                                            fadeOut = 0;
                                            // The host checked its own seat-0 draw when it made
                                            // it, so only other devices run the seat-0 checks
                                            // here.
                                            if (App.net.isHost() && currentSeat2 == 0) {
                                                phase = 5;
                                                break;
                                            }
                                            if (currentSeat2 == 0) {
                                                phase = 5;
                                                lastTile = handTiles[16][currentSeat2];
                                                if (allowDoubleRon) {
                                                    freezeInput = true;
                                                    pause();
                                                    freezeInput = false;
                                                    canClaim = canWinNow();
                                                    if (!canClaim) {
                                                        pendingArg = 8;
                                                    }
                                                } else {
                                                    active2 = collectReadyGroups();
                                                    canClaim = canWinNow();
                                                    if (faceTable[currentSeat2][1] != 1) {
                                                        ruleSet.reset(currentSeat2);
                                                        ruleSet.analyse(currentSeat2, handTiles, handSizes);
                                                        if (ruleSet.results[currentSeat2][1] == 1) {
                                                            faceTable[currentSeat2][1] = 1;
                                                        } else if (ruleSet.results[currentSeat2][2] == 1) {
                                                            faceTable[currentSeat2][2] = 1;
                                                        }
                                                    }
                                                    if (faceTable[currentSeat2][1] == 1) {
                                                        callReady = true;
                                                    }
                                                }
                                                if (!active2 && !canClaim && !callReady) {
                                                    break;
                                                }
                                                phase = 7;
                                            }
                                            break;
                                        case 2:
                                            {
                                                blockedColumn = App.net.readDiscardSeat();
                                                discards[0]++;
                                                discards[discards[0]] = App.net.readDiscardTile();
                                                claimPhase = 0;
                                                // The discarded tile is looked up among the seat's
                                                // held tiles. If found, the drawn tile in row 16
                                                // takes its slot and the column is re-sorted. If not
                                                // found, the hand is left as it is.
                                                if (findIndex(blockedColumn, discards[discards[0]], handSizes[blockedColumn], 16) != -1) {
                                                    handTiles[findIndex(blockedColumn, discards[discards[0]], handSizes[blockedColumn], 16)][blockedColumn] = handTiles[16][blockedColumn];
                                                    sortColumn(blockedColumn, handSizes[blockedColumn], 15);
                                                }
                                                claimPhase = 0;
                                                App.net.setEvent(0);
                                                fadeOut = 0;
                                                // On an empty wall the host ends the hand with
                                                // message 66 instead of evaluating claims.
                                                if (App.net.isHost()) {
                                                    if (remaining == 0) {
                                                        App.net.send(true, true, 66, 0);
                                                        phase = 50;
                                                        animFrame = 0;
                                                        break;
                                                    }
                                                    evaluateDiscards2();
                                                }
                                                break;
                                            }
                                        case 4:
                                            remaining = App.net.readRemaining();
                                            App.net.setEvent(0);
                                            fadeOut = 0;
                                            break;
                                        case 5:
                                            {
                                                int seat = App.net.readSeat();
                                                collectTriple(seat);
                                                actionKind = 7;
                                                focusTile = seat;
                                                announceAction();
                                                // Phase 11 means the action ended the hand. The host
                                                // otherwise resumes phase 5; a non-host goes back to
                                                // waiting for events.
                                                if (phase == 11) {
                                                    animFrame = 0;
                                                }
                                                App.net.setEvent(0);
                                                fadeOut = 0;
                                                if (App.net.isHost()) {
                                                    if (phase != 11) {
                                                        phase = 5;
                                                    }
                                                    break;
                                                }
                                                if (phase == 11) {
                                                    phase = 50;
                                                }
                                                break;
                                            }
                                        case 6:
                                            {
                                                int seat = App.net.readSeat();
                                                pushCardChecked(seat);
                                                actionKind = 7;
                                                focusTile = seat;
                                                announceAction();
                                                if (phase == 11) {
                                                    animFrame = 0;
                                                }
                                                App.net.setEvent(0);
                                                fadeOut = 0;
                                                if (App.net.isHost()) {
                                                    if (phase != 11) {
                                                        phase = 5;
                                                    }
                                                    break;
                                                }
                                                if (phase == 11) {
                                                    phase = 50;
                                                }
                                                break;
                                            }
                                        case 7:
                                            {
                                                findClaimSeat(0);
                                                // Seat 0 is checked for a win claim first. The pong,
                                                // kong and chow searches are skipped only when both
                                                // callFlags[0] and faceTable[0][1] are 1.
                                                if (callFlags[0] != 1 || faceTable[0][1] != 1) {
                                                    findPongSeat(0);
                                                    findKongSeat(0);
                                                    findChowSeat(0);
                                                }
                                                App.net.setEvent(0);
                                                fadeOut = 0;
                                                break;
                                            }
                                        case 8:
                                            {
                                                int seat = App.net.readSeat();
                                                pushCard(seat);
                                                actionKind = 1;
                                                focusTile = seat;
                                                announceAction();
                                                // After a claim, a kind-1 seat repeats the sticky
                                                // faceTable check and returns to phase 5.
                                                if (bots[currentSeat2].getFirst() == 1) {
                                                    if (faceTable[currentSeat2][1] != 1) {
                                                        active2 = collectReadyGroups();
                                                        ruleSet.reset(currentSeat2);
                                                        ruleSet.analyse(currentSeat2, handTiles, handSizes);
                                                        if (ruleSet.results[currentSeat2][1] == 1) {
                                                            faceTable[currentSeat2][1] = 1;
                                                        } else if (ruleSet.results[currentSeat2][2] == 1) {
                                                            faceTable[currentSeat2][2] = 1;
                                                        }
                                                    }
                                                    if (faceTable[currentSeat2][1] == 1) {
                                                        callReady = true;
                                                    }
                                                    phase = 5;
                                                }
                                                App.net.setEvent(0);
                                                fadeOut = 0;
                                                if (App.net.isHost()) {
                                                    phase = 5;
                                                }
                                                break;
                                            }
                                        case 9:
                                            currentSeat2 = App.net.readSeat();
                                            // A claimed set adds three tiles to the claimer's
                                            // count and takes the discard back off the pile. The
                                            // claimer must then discard, so claimPhase is set to
                                            // 1.
                                            handSizes[currentSeat2] += 3;
                                            discards[0]--;
                                            claimPhase = 1;
                                            actionKind = 0;
                                            focusTile = currentSeat2;
                                            announceAction();
                                            App.net.setEvent(0);
                                            fadeOut = 0;
                                            break;
                                        case 10:
                                            // No claim was made, so the turn passes to the seat
                                            // after the discarder.
                                            currentSeat2 = (blockedColumn + 1) % 4;
                                            phase = 5;
                                            break;
                                        case 11:
                                            {
                                                int seat = App.net.readSeat();
                                                // Within the first 8 discards this follows the
                                                // offline blockedFlags rule, but only for the
                                                // announcing seat and the local player.
                                                callFlags[seat] = 1;
                                                faceTable[seat][1] = 1;
                                                if (discards[0] <= 8) {
                                                    if (handSizes[Config.playerSeat] == 0 && discards[0] == 1 && faceTable[Config.playerSeat][1] == 1) {
                                                        blockedFlags[Config.playerSeat][0] = 1;
                                                    } else if (handSizes[seat] == 0 && faceTable[seat][1] == 1 && blockedFlags[seat][0] != 1) {
                                                        blockedFlags[seat][1] = 1;
                                                    }
                                                }
                                                actionKind = 3;
                                                focusTile = seat;
                                                announceAction();
                                                App.net.setEvent(0);
                                                fadeOut = 0;
                                                break;
                                            }
                                        case 12:
                                            {
                                                int seat = App.net.readSeat();
                                                currentSeat = seat;
                                                actionKind = App.net.readActionKind();
                                                focusTile = seat;
                                                evaluateHand(seat);
                                                App.net.setEvent(0);
                                                fadeOut = 0;
                                                break;
                                            }
                                        case 13:
                                            phase = 11;
                                            App.net.setEvent(0);
                                            fadeOut = 0;
                                            break;
                                        case 14:
                                            // once every answer is in, the strongest claim wins
                                            if (App.net.responseCount() >= App.net.expectedResponses()) {
                                                if (App.net.winClaimant() != -1) {
                                                    App.net.sendValues(true, true, 60, new int[]{App.net.winClaimant(), 4});
                                                } else if (App.net.secondClaimant() != -1) {
                                                    App.net.send(true, true, 57, App.net.secondClaimant());
                                                } else if (App.net.firstClaimant() != -1) {
                                                    App.net.send(true, true, 56, App.net.firstClaimant());
                                                } else if (App.net.lastClaimant() != -1) {
                                                    App.net.send(true, true, 68, App.net.lastClaimant());
                                                } else {
                                                    currentSeat2 = (blockedColumn + 1) % 4;
                                                    phase = 5;
                                                }
                                                App.net.setEvent(0);
                                                fadeOut = 0;
                                            }
                                            // busy is released on every pass through event 14,
                                            // whether or not it resolved.
                                            App.net.busy = false;
                                            break;
                                        case 15:
                                            {
                                                // This converts the sender-relative seat to a local
                                                // index: eventSeat 3 with localSeat 2 gives seat 1.
                                                int baseSeat = (App.net.eventSeat() + App.net.localSeat) % 4;
                                                if (bots[baseSeat].getFirst() == 0) {
                                                    if (App.net.isHost()) {
                                                        // For a kind-0 seat, the host applies call 4 for the
                                                        // seat after the current one in phase 5.
                                                        calledTile = 4;
                                                        claimSeat = (currentSeat2 + 1) % 4;
                                                        phase = 5;
                                                        App.net.setEvent(0);
                                                        fadeOut = 0;
                                                        break;
                                                    }
                                                    App.net.setEvent(0);
                                                    fadeOut = 0;
                                                    break;
                                                }
                                                if (bots[baseSeat].getFirst() == 1) {
                                                    currentSeat2 = baseSeat;
                                                    sleepBriefly();
                                                    formSequence2(currentSeat2);
                                                    // candidates[0] holds the number of options
                                                    // formSequence2 found. Any option opens phase 8 to
                                                    // choose one; none announces the call at once and
                                                    // returns to phase 5.
                                                    if (candidates[0] != 0) {
                                                        claimTarget = 1;
                                                        focusTile = currentSeat2;
                                                        phase = 8;
                                                    } else {
                                                        claimTarget = -1;
                                                        sounds[1].play(1);
                                                        sleepBriefly();
                                                        phase = 5;
                                                        focusTile = currentSeat2;
                                                        actionKind = 0;
                                                        announceAction();
                                                    }
                                                    actionKind = 0;
                                                    if (claimTarget == -1) {
                                                        ruleSet.reset(currentSeat2);
                                                        ruleSet.analyse(currentSeat2, handTiles, handSizes);
                                                        if (faceTable[currentSeat2][1] != 1) {
                                                            if (ruleSet.results[currentSeat2][1] == 1) {
                                                                faceTable[currentSeat2][1] = 1;
                                                            } else if (ruleSet.results[currentSeat2][2] == 1) {
                                                                faceTable[currentSeat2][2] = 1;
                                                            }
                                                        }
                                                        if (faceTable[currentSeat2][1] == 1) {
                                                            callReady = true;
                                                            tick(100L);
                                                        }
                                                    }
                                                    App.net.setEvent(0);
                                                    fadeOut = 0;
                                                    break;
                                                }
                                                if (bots[baseSeat].getFirst() == 2) {
                                                    App.net.setEvent(0);
                                                    fadeOut = 0;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // An abort drops the current event and leaves phase handling;
                                    // the failure handling below then runs.
                                    if (App.manager.isAborted()) {
                                        App.net.setEvent(0);
                                        fadeOut = 0;
                                        break;
                                    }
                                    // Link statuses 1, 2 and 3 are the failure states handled
                                    // after the loop. busy is released only on a healthy link with
                                    // no event queued.
                                    if (App.net.link.status() != 2 && App.net.link.status() != 1 && App.net.link.status() != 3) {
                                        if (fadeOut == 0 && App.net.pendingEvent() == 0) {
                                            App.net.busy = false;
                                        }
                                        animFrame++;
                                        if (actionVisible) {
                                            if (animTicks < 25) {
                                                animTicks++;
                                            } else {
                                                animTicks = 0;
                                                actionVisible = false;
                                            }
                                        }
                                        if (playing) {
                                            tick(100L);
                                        }
                                        break;
                                    }
                                    App.net.setEvent(0);
                                    fadeOut = 0;
                                    break;
                                case 51:
                                    Sound.stopCurrent();
                                    animFrame = 0;
                                    resetCommand();
                                    do {
                                        tick(100L);
                                        animFrame++;
                                        if (actionVisible && animFrame > 10) {
                                            actionVisible = false;
                                        }
                                    } while (pendingArg == 0 && pendingCode == 0);
                                    phase = 13;
                                    break;
                                default:
                                    {
                                        animFrame++;
                                        if (actionVisible) {
                                            if (animTicks < 25) {
                                                animTicks++;
                                            } else {
                                                animTicks = 0;
                                                actionVisible = false;
                                            }
                                        }
                                        // While any action is offered, savedIndexPrev counts down.
                                        // At zero it reloads, resets countdown to 5 and issues
                                        // command 8 so the turn moves on.
                                        if (drawn || canClaim || canPlayThird || active2 || callReady) {
                                            savedIndexPrev--;
                                            if (savedIndexPrev <= 0) {
                                                savedIndexPrev = savedIndex;
                                                countdown = 5;
                                                pendingArg = 8;
                                            }
                                        }
                                        tick(100L);
                                        break;
                                    }
                            }
                            if (state5 == 6 || state5 == 10) {
                                break;
                            }
                            updateState();
                            // The hand loop ends on an abort, on a link failure, or when the
                            // session reaches stage 16.
                            if (App.manager.isAborted() || App.net.link.status() == 2 || App.net.link.status() == 1 || App.net.link.status() == 3) {
                                break;
                            }
                            if (App.net.hasMessage()) {
                                App.net.link.flush();
                            }
                        } while (App.net.stage() != 16);
                        // Clearing playing ends the outer network loop after this pass.
                        playing = false;
                        break;
                    case 16:
                        App.net.setState(16);
                        break;
                    case 18:
                        // Stage 18 waits until the session reaches stage 4 before the next hand is
                        // dealt.
                        if (nextScreen != 4 && App.net.stage() == 4) {
                            setNetStage(4);
                        }
                        break;
                    default:
                        break;
                }
                // An abort shows the disconnect text, ends the session at stage 16 and leaves
                // through state 10.
                if (App.manager.isAborted()) {
                    App.manager.showMessage(Messages.disconnectText(), this);
                    setNetStage(16);
                    App.net.changed = true;
                    state5 = 10;
                    break;
                }
                if (App.net.link.status() != 2 && App.net.link.status() != 1 && App.net.link.status() != 3) {
                    if (App.net.hasMessage()) {
                        App.net.link.flush();
                    }
                    // When the session reaches stage 16 while play is still running, texts[69] is
                    // shown once and play leaves through state 10.
                    if (App.net.stage() == 16 && state5 != 10) {
                        App.manager.showMessage(App.manager.texts[69], this);
                        App.net.setActive(false);
                        setNetStage(16);
                        App.net.changed = true;
                        state5 = 10;
                        break;
                    }
                    if (state5 != 10 && !App.manager.isAborted() && App.net.link.status() != 2 && App.net.link.status() != 1
                            && App.net.link.status() != 3 && playing) {
                        tick(100L);
                    }
                    updateState();
                    continue;
                }
                // Link failures 1, 2 and 3 each show their own message before the session is
                // closed.
                switch (App.net.link.status()) {
                    case 1:
                        App.manager.showMessage(App.manager.texts[42], this);
                        break;
                    case 2:
                        App.manager.showMessage(Messages.disconnectText(), this);
                        break;
                    case 3:
                        App.manager.showMessage(App.manager.texts[43], this);
                        break;
                    default:
                        break;
                }
                App.net.setActive(false);
                setNetStage(16);
                App.net.changed = true;
                state5 = 10;
                break;
            }
        }
    }
}
