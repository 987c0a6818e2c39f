/*
 * Plays a four-seat tile game with seat 0 as the local player. nextGame loops on state5 and the
 * per-hand phase, waiting with tick and applying the last key through updateState, while paint
 * draws the same fields for the current state. Each seat's tiles form a column of handTiles: meld
 * rows below handSizes[seat], the concealed hand above, and the drawn or claimed tile in row 16.
 * Bots move through playTurn offline; online, moves go out as stageManager codes and take effect
 * when the session's numbered state is handled in phase 50. evaluateHand scores a win into types
 * and vals and moves the Config coins.
 */
package ZalriTro;

import javax.microedition.lcdui.Graphics;

import ZalriTro.App.GameEngine;
import ZalriTro.App.SoundPlayer;
import ZalriTro.App.SpriteSheet;
import ZalriTro.App.ProgressScreen;
import ZalriTro.ut.RecordStorage;

/**
 * Screen that paints the table for whichever state the static state5 holds. State lives mostly
 * in instance fields, but the seat setup, round count and bots are static and shared by every
 * instance.
 * <p>
 * 主游戏界面. Runs a four-seat tile game one hand at a time as a state machine on the static state5.
 * States 0 to 10 drive offline play, and state 11 hands control to the network session loop at the
 * bottom of nextGame. Static fields carry over when nextGame returns a new GameScreen2; instance
 * fields start fresh with every hand.
 */
public final class GameScreen2 extends GameEngine {
    /**
     * Loaded by loadMusic. Each cue uses a fixed index: for example 8 when the player discards, 6
     * when a ready declaration completes, 2 for a win during play, 1 for claims and announcements,
     * and 3 when a hand or a match begins.
     */
    public static SoundPlayer[] sounds;
    /**
     * Read by loadStrings. Entries 0 and 1 go to setTexts each time a hand's table is set up,
     * offline in state 5 and online in stage 8.
     */
    public static String[] labels;
    /**
     * Fifteen sheets allocated by initSprites. Each draw method reads fixed slots: for example 6
     * for full-size tiles, 7 for small tiles, 1 for digits, 8 for dice and 9 for the animated
     * screens of states 2 and 3.
     */
    public static SpriteSheet[] sprites;
	/**
	 * Ten portrait slots. Slot numbers are portrait indices taken from faceTable[seat][0], so a
	 * seat's sheet is pipSprites[faceTable[seat][0]]. loadTiles also fills slots 8 and 9, which
	 * drawMode, drawBackground and the breakdown use as sheets whose frame is the portrait index.
	 */
	public static SpriteSheet[] pipSprites;
    /**
     * Top-level state read by paint, nextGame and updateState. It is static, so it outlives each
     * GameScreen2. Values in use: 0 setup, 1 branch, 2 opening animation, 3 final ranking
     * animation, 5 offline hand, 6 win breakdown, 7 coin tally, 8 seat overview, 10 leave to a
     * menu and 11 online session.
     */
    static short state5 = 0;
    /**
     * Per-hand sub-state read by the inner loops of nextGame and by updateState. Values: 2 deal
     * animation, 5 turn play, 6 to 9 an option is open for the player, 11 the hand ends without a
     * winner, 12 a win is being shown, 13 leave for the next hand, and 50 online wait for the
     * session.
     */
    private int phase = 2;
	private int lastPhase = 0;
	/**
	 * Coin change per seat from the last evaluateHand. The winner's entry is positive, and
	 * drawTable picks the plus style for any positive entry.
	 */
	private int[] handCounts = new int[4];
	/**
	 * deck[0] holds how many tiles remain and deck[1..deck[0]] holds the tiles. The 145 slots are
	 * one count, 136 suit and honour tiles and 8 flowers. drawCard removes a random entry and
	 * closes the gap.
	 */
	private int[] deck = new int[145];
	/**
	 * Wall count shown on the board. fillColumns starts it 16 below deck[0] and every drawCard
	 * lowers both by one. A draw that begins with remaining at 1 flags the hand as drawn while
	 * deck[0] is 17. collectTriple also lowers it by one without drawing.
	 */
	private int remaining;
	/**
	 * Indexed [row][seat]. Rows 0..handSizes[seat]-1 hold melds in groups of three, where the
	 * markers -1, -10 and -11 mark groups that stand for four tiles. Rows handSizes[seat]..15 hold
	 * the concealed tiles and row 16 the seventeenth tile, either drawn or claimed. Online, stage
	 * 5 can replace the whole array with the session's table.
	 */
	private int[][] handTiles = new int[17][4];
	/**
	 * Flowers per seat. counters[0][seat] is how many the seat has set aside and
	 * counters[1..8][seat] are their codes 40 to 47. Because it is static, states 5 and 10 clear
	 * the counts explicitly. Online, the passive side takes over the session's array.
	 */
	private static int[][] counters = new int[9][4];
	private int handSize = 0;
	/**
	 * Winning hand laid out as groups, filled by evaluateHand and isCompleteHand. Meld tiles sit
	 * at their rows, concealed groups follow them and the pair sits in 15 and 16. findIndex and
	 * countMatches read this array when given column 5.
	 */
	private int[] discardCounts = new int[17];
	/**
	 * Discard pile. discards[0] is the count and discards[1..count] are the tiles in order. A
	 * claim takes the newest tile by lowering the count, so discards[discards[0]] is the tile
	 * every claim check reads.
	 */
	private int[] discards = new int[90];
	/**
	 * Number of meld rows per seat, a multiple of three. 15 means five groups, which leaves only
	 * the pair concealed.
	 */
	private int[] handSizes = new int[4];
	/**
	 * The five option flags match option numbers in updateState and drawOptions: callReady 0
	 * (chow), canPlayThird 1 (pong), active2 2 (kong), drawn 3 (ready) and canClaim 4 (win).
	 * Option 5 is pass. Confirming any option clears all five.
	 */
	private boolean callReady;
	private boolean drawn;
	private boolean active2;
	private boolean canPlayThird;
	private boolean canClaim;
	/**
	 * Set when a bot draws a flower. The next playTurn call only clears it and sets claimPhase 0,
	 * so the call after that draws the replacement.
	 */
	private boolean finished4;
	/**
	 * Pending bot claim that phase 5 carries out on its next pass: 1 pong, 2 kong on a discard, 3
	 * kong from the bot's own tiles and 4 chow. evaluateHand sets 5 when a seat other than 0 wins,
	 * which only plays the win sound. It is cleared after one use.
	 */
	private int calledTile;
	/**
	 * Seat whose discard is being claimed or that gave the winning tile, or -1 for a self-drawn
	 * win. playTurn sets it to the discarding seat. evaluateHand uses it to split the coins: only
	 * this seat pays on a discard win, and every seat pays when it is -1.
	 */
	private int blockedColumn;
	/**
	 * Winning seat once evaluateHand runs. The breakdown page and drawStack show this seat, and
	 * the state 7 tally compares it with Config.playerSeat.
	 */
	private int currentSeat;
	/**
	 * Pass counter of the deal animation. Phase 2 runs until it reaches 44 and, offline, calls
	 * initHands at 31.
	 */
	private int flags;
	/**
	 * Seat whose turn it is. playTurn and the player's discard move it on, and every claim sets it
	 * to the claiming seat.
	 */
	private int currentSeat2;
	/**
	 * Cursor row in the player's column, from handSizes[0] to 16, where 16 is the held tile. It is
	 * reset to 16 after each discard, so an automatic discard through pendingArg 8 takes the tile
	 * just drawn.
	 */
	private int tileLimit;
	/**
	 * 0 while the seat to move still needs a tile, from a draw or a claim. 1 while it holds 17
	 * tiles and must discard. Draws and claims set 1. Discards and kongs set 0, and after a kong
	 * the replacement is drawn.
	 */
	private int claimPhase;
	/**
	 * Selected option on the bar: 0 chow, 1 pong, 2 kong, 3 ready, 4 win, 5 pass. It is reset to 5
	 * after each choice, so pass is preselected.
	 */
	private int countdown;
	/**
	 * Seat that takes the pending bot claim in calledTile. It becomes -1 once the claim is carried
	 * out.
	 */
	private int claimSeat;
	/**
	 * Chow picker cursor. -1 means the picker is closed. Otherwise it is an index into candidates,
	 * and the chosen pair is candidates[claimTarget] and candidates[claimTarget + 1].
	 */
	private int claimTarget = -1;
	/**
	 * Tile under consideration: the newest discard for claim checks, or the held tile after a
	 * draw. drawOptions shows it in the centre, and evaluateHand compares it with triplets.
	 */
	private int lastTile;
	/**
	 * Chow picker choices. candidates[0] is the count and the rest are tiles in rising order.
	 * Example: discard 15 with 13, 14, 16 and 17 in hand gives {4, 13, 14, 16, 17}, so claimTarget
	 * 1 picks 13 and 14, 2 picks 14 and 16, and 3 picks 16 and 17.
	 */
	private int[] candidates = new int[5];
	/**
	 * Kong choices found by collectReadyGroups. readyTiles[0] is the count and the later entries
	 * are the tiles.
	 */
	private int[] readyTiles = new int[6];
	private int diceTotal = 0;
	/**
	 * offset = (diceTotal - 1) % 4, so dice 1, 3 and 4 give total 8 and offset 3. It shifts every
	 * seat's wind frame in drawMode and sets the seat wind and seat flower in evaluateHand.
	 */
	private int offset = 0;
	/**
	 * Per-payer amount from the last evaluateHand: fees plus the total points times costUnit.
	 */
	private int score;
	/**
	 * Number of entries in types and vals. The last entry holds the total; the entries before it
	 * are pattern lines.
	 */
	private int actionCount;
	/**
	 * Pattern code per breakdown line, drawn as a frame of sprites[12]. vals holds the matching
	 * points and, at the last index, the total.
	 */
	private int[] types = new int[20];
	private int[] vals = new int[20];
	/**
	 * Page of four lines in the state 6 breakdown. updateState keeps it inside the range that
	 * paint shows arrows for.
	 */
	private int scrollOffset = 0;
	/**
	 * Per seat: [0] is set when the player's ready declaration stands at the very first discard,
	 * and [1] when a seat with no melds is ready within the first eight discards. evaluateHand
	 * scores [0] with 16 points and [1] with 8.
	 */
	private int[][] blockedFlags;
    /**
     * Per seat, six columns: [0] is the portrait index used for pipSprites and the Assets tables,
     * [1] the ready flag, [2] a second flag set from ruleSet.results[seat][2], and [4] and [5] are
     * read by the bot claim rules. loadCatalog or online loadTiles overwrite all six. resetState
     * clears only [1] and [2].
     */
    static int[][] faceTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
	/**
	 * Tells state 7 to wait tick(1000L) once before the tally starts moving. It is set when state
	 * 6 hands over.
	 */
	private boolean delayPending;
	/**
	 * Frame counter shared by every animation. Most loops add one per pass and reset it when the
	 * state or phase changes.
	 */
	private int animFrame;
	/**
	 * Slide-in steps left for the option bar. drawOptions lowers it on each repaint, and
	 * updateState resets it to 5 after a choice.
	 */
	private int animTimer;
	/**
	 * Seats whose ready declaration is standing. Such a seat is not offered pong, kong or chow,
	 * and drawBoard and drawMode show a ready mark for it.
	 */
	private int[] callFlags;
	/**
	 * Page of the state 8 overview, 0 to 2. A key on page 2 returns to play and resets it.
	 */
	private int lockedCount;
	/**
	 * Coins per seat from before the hand, moved step by step in state 7 towards their new value.
	 */
	private int[] scores;
	/**
	 * Coin changes still to apply in state 7. Each entry is driven towards 0 while scores takes up
	 * the steps.
	 */
	private int[] scoreDeltas;
	/**
	 * Set in state 7 when the match ends. It switches the tally to the ranking and, online, to the
	 * final exit.
	 */
	private boolean forceEnd;
	/**
	 * Passes counted after forceEnd. bonusA, bonusB and the offline markers appear at fixed
	 * counts, and online drawTable blinks the name labels with it.
	 */
	private int resultTicks;
	private int[][] positions;
	/**
	 * Final places 1 to 3 per seat for the state 3 animation. Seat 0's entry also picks the
	 * closing tune there.
	 */
	private int[] ranks;
	/**
	 * Marker frames in GameScreen.caches[1] for first and second place, raised from 6 to 8 as
	 * resultTicks grows.
	 */
	private int bonusA;
	private int bonusB;
	private int dice1;
	private int dice2;
	private int dice3;
	/**
	 * Base coins per win and coins per point. These defaults apply online and in single games;
	 * offline series load both from GameScreen.costTable in evaluateHand. Example: 12 points give
	 * 1000 + 12 * 200 = 3400.
	 */
	private int fees;
	private int costUnit;
	/**
	 * Starting coins per seat written by publishScores. Offline series take the amount from
	 * costTable instead.
	 */
	private int roundId;
    /**
     * Static settings. [0] is the difficulty, used for the costTable row and the bots' win rolls.
     * [1] is 0 for a multi-round series and 1 for hands that are dealt again in the same instance.
     * [2] is the series length code read in state 1.
     */
    static int[] cardCounts = new int[3];
	/**
	 * Place given to each position of the sorted offline scores: the seat that matches sorted
	 * entry j gets rankOrder[j].
	 */
	private int[] rankOrder;
	/**
	 * Place numbers handed out online as the sorted scores are walked. Equal scores reuse the
	 * previous place.
	 */
	private int[] tieBreak;
	/**
	 * Final place per seat after forceEnd. drawTable and drawMarkers read it, and online the
	 * player's entry picks the stageManager offset.
	 */
	private int[] displayValues;
	private int[] sortedPoints;
	private boolean actionVisible;
	/**
	 * Seat slot where the action card is drawn. For the idle card it is a random slot from
	 * nextRandom(1, 4).
	 */
	private int focusTile;
	private int lastSeat;
	/**
	 * Card kind for drawCardFace: 0 chow, 1 pong, 2 kong on a discard, 3 ready, 4 win on a
	 * discard, 6 flowers, 7 kong from own tiles, 8 self-drawn win and 9 idle card.
	 */
	private int actionKind;
	/**
	 * Age of the action card, counted to 25 by the logic loops. drawCardFace jumps it to 26 from
	 * step 3 on, so the card is hidden on the next logic pass.
	 */
	private int animTicks;
	/**
	 * Passes the player has spent holding a tile. It is reset on each discard, so the idle card
	 * first appears after idleLimit passes of one turn.
	 */
	private int idleTicks;
	private int idleLimit;
	/**
	 * True between choosing ready and discarding. While set, the cursor stops only on tiles whose
	 * discard leaves a wait, and drawMeldRow lists those waits.
	 */
	private boolean paused;
	/**
	 * Wait lists by discard code 0..36, built by evaluateDiscards. [code][0] is the number of
	 * waits left after discarding that tile and [code][1..] are the winning tiles.
	 */
	private int[][] cellOccupied;
	/**
	 * Tile code being tested in evaluateDiscards. countWaitingTiles stores the waits under it.
	 */
	private int recordIndex;
	/**
	 * Set when the player's ready declaration completes. From then on the player's draws are
	 * checked only for a win and otherwise discarded automatically, several sounds and sleeps are
	 * skipped, and the breakdown counts the ready line for seat 0.
	 */
	private boolean allowDoubleRon;
	/**
	 * Lets the offline level update in state 7 run once per tally. evaluateHand and state 6 set it
	 * again.
	 */
	private boolean resultPending;
	/**
	 * True while pause() runs the tile-drop animation. paint then draws drawScores and hides the
	 * held tile.
	 */
	private boolean freezeInput;
    /**
     * Rounds in the series. The series ends when frame reaches this value or a seat runs out of
     * coins.
     */
    static int maxRounds = 8;
    /**
     * Completed rounds, raised by toSeat offline each time Config.playerSeat wraps past 3.
     */
    static int frame = 0;
    /**
     * Progress value kept across matches. It starts at 6, moves after each series in state 7, and
     * 98 or 99 ends the progression. State 2 also draws it as a frame.
     */
    static int maxLevel = 6;
    /**
     * Counts series the player finished outside the top two.
     */
    static int extra = 0;
    /**
     * Portrait rows copied from WheelScreen tables. updateSlots records portraits into backup and
     * groups, and restoreState copies one row back into seats 1 to 3 for the next series.
     */
    static int[][] backup = new int[3][4];
    static int[][] groups = new int[3][4];
    /**
     * Bot helper shared by every instance: init reads faceTable, analyse and pickDiscard fill
     * results, and record notes discards. Each constructor replaces it.
     */
    private static Ranker ruleSet;
	/**
	 * True for an online game. It is set from Checker.isOnline in the constructor and in state 0,
	 * and many branches choose their online path with it.
	 */
	private boolean northRound;
    /**
     * Keeps the online stage loop running. It is cleared when a hand ends or the session is left,
     * which hands control back to the switch on state5.
     */
    private static boolean playing;
	/**
	 * Online stage: 0 to 3 setup, 4 deal, 5 board transfer, 8 play, 16 leave, 18 wait for the next
	 * deal. paint uses it to choose what to show.
	 */
	private int nextScreen;
	/**
	 * Session state being handled in phase 50. It is kept until that case completes and is 0 when
	 * nothing is pending.
	 */
	private int fadeOut;
    /**
     * Values passed to createSlots to set up the online seats. The active side generates them and
     * the other side reads them from the session.
     */
    private static int[] lastDraw = {-1, -1, -1, -1};
    /**
     * Seat kinds from createSlots, read through getFirst(): 0 is a computer seat run by the active
     * side, 1 is this device's seat, whose tiles sit in column 0, and 2 is a seat played on
     * another device.
     */
    private static IntPair[] bots;
    private static String[] labelNames;
    /**
     * Set after the first online hand, so the next GameScreen2 skips the connection wait and
     * resumes at nextScreen 18.
     */
    private static boolean finished2;
	/**
	 * Turn timer reload value in ticks, from loadEngineState. savedCursorPrev counts down from it
	 * while this device's seat must discard, and reaching 0 discards the tile under the cursor.
	 */
	private int savedCursor;
	private int savedCursorPrev;
	/**
	 * Option timer reload value. savedIndexPrev counts down from it while an option is open online
	 * and passes the option at 0.
	 */
	private int savedIndex;
	private int savedIndexPrev;
	/**
	 * Passes before an online result screen moves on without a key.
	 */
	private int resetValue;
	private int countdownTimer;
	private int timerTicks;
	/**
	 * Online in-game menu is open. While it is, keys only close it or quit through it.
	 */
	private boolean inMenu;
	/**
	 * Arguments handed to gameState.drawArrows at the end of every paint.
	 */
	private int delayTicks;
	private int highlightTo;
    private static boolean initialized;
	private int drawIndex;
	private int lastAction;
    /**
     * Online limit from stageManager.getStatus(). drawHighScore shows the timer only while its
     * value is below this limit.
     */
    private int bonus;

	/**
	 * Value of phase while the deal animation runs. The field initializer and nextGame write the
	 * literal 2 for the same phase.
	 */
	public static final int PHASE_NORMAL_PLAY = 2;

	/**
	 * phase value for a hand that ends without a winner. drawCard, pushCardChecked and
	 * collectTriple set it.
	 */
	public static final int PHASE_SETTLEMENT = 11;

	private static final int BUFFER_SIZE = 145;
	/**
	 * Seat flowers counted for the last winner in evaluateHand.
	 */
	private int dCount = 0;
	private boolean killSound;

	static {
		int[] initialDraws = {-1, -1, -1, -1};
		// Runs once per class load, so bots and labelNames are shared by every GameScreen2 until
		// loadTiles or loadNames replaces them.
		bots = new IntPair[4];
		labelNames = new String[4];
		finished2 = false;
		initialized = false;
	}

	/**
	 * Resets per-hand display fields; the hand arrays come from the field initializers. ruleSet,
	 * cardCounts and the online flags are static, so each construction overwrites them for every
	 * earlier instance too.
	 */
	public GameScreen2() {
		int[] initialValues = {0, 0, 0};
		blockedFlags = new int[4][2];
		delayPending = false;
		animFrame = 0;
		animTimer = 5;
		callFlags = new int[]{0, 0, 0, 0};
		lockedCount = 0;
		scores = new int[5];
		scoreDeltas = new int[5];
		forceEnd = false;
		resultTicks = 0;
		// Marker coordinates relative to the origin, one row per seat. Seat 0 sits lowest at y
		// 231, and seats 1 to 3 start at 51 and step down by 60.
		positions = new int[][]{{192, 231}, {192, 51}, {192, 111}, {192, 171}};
		ranks = new int[]{0, 0, 0, 0};
		bonusA = 6;
		bonusB = 6;
		dice1 = 0;
		dice2 = 0;
		dice3 = 0;
		// Defaults kept online and in single games. In an offline series evaluateHand replaces
		// fees and costUnit from GameScreen.costTable.
		fees = 1000;
		costUnit = 200;
		roundId = 10000;
		rankOrder = new int[]{4, 3, 2, 1};
		tieBreak = new int[]{1, 2, 3, 4};
		displayValues = new int[4];
		sortedPoints = new int[4];
		actionVisible = false;
		focusTile = 0;
		lastSeat = 0;
		actionKind = 0;
		animTicks = 0;
		idleTicks = 1;
		idleLimit = 70;
		paused = false;
		cellOccupied = new int[37][10];
		recordIndex = 0;
		allowDoubleRon = false;
		resultPending = true;
		freezeInput = false;
		fadeOut = 0;
		// savedCursor and savedIndex have no initializer and are still 0 here, so both
		// countdowns start at 0.
		savedCursorPrev = savedCursor;
		savedIndexPrev = savedIndex;
		// 70 passes of the online result loops before they move on by themselves.
		resetValue = 70;
		countdownTimer = resetValue;
		delayTicks = -1;
		highlightTo = -1;
		// Static, so each new screen replaces the Ranker shared with any earlier instance.
		ruleSet = new Ranker();
		// The multiplayer branch returns early and never writes cardCounts[0]. Slot 0 keeps
		// whatever an earlier constructor left in the static array, and maxRounds stays 1
		// afterwards.
		if (Checker.isOnline()) {
			cardCounts[1] = 1;
			cardCounts[2] = 1;
			northRound = true;
			playing = true;
			maxRounds = 1;
			return;
		}
		// Every offline construction writes these values, including the new screen returned for
		// the next hand. cardCounts[2] 1 gives maxRounds 2 in state 1, and cardCounts[1] 0 sends
		// state 1 to the animation in state 2.
		cardCounts[0] = 1;
		cardCounts[1] = 0;
		cardCounts[2] = 1;
	}

	/**
	 * Draws the current state5 from fields that nextGame and updateState keep up to date. Most
	 * cases catch drawing exceptions and break, so a partly drawn frame still gets the drawArrows
	 * overlay at the end.
	 */
	protected final void paint(Graphics graphics) {
		switch (GameScreen2.state5) {
			case 1:
				try {
					drawScorePanel(graphics, Config.roundWind, Config.playerSeat);
					drawFrame(graphics);
					GameScreen.gameState.drawMessage(graphics);
					break;
				} catch (Exception e) {
					break;
				}
			case 2:
				{
					// maxLevel doubles as the frame drawn at the bottom, so the picture matches
					// the series progress.
					int currentDice = maxLevel;
					int animFrame = this.animFrame;
					int frame = currentDice;
					Graphics target = graphics;
					GameScreen2 self = this;
					drawBackground2(target);
					sprites[9].drawFrame(target, frame, GameScreen.originX + 72, GameScreen.originY + 246);
					short firstX = -126;
					short secondX = 264;
					short thirdX = -126;
					short fourthX = 264;
					// Four portraits slide in one after another. Each x position is read from a
					// GameScreen table while animFrame lies in that portrait's window, and then
					// holds the table's last entry. Example: animFrame 10 puts the first at
					// jumpOffsets[8] and the second at heights[3], and leaves the last two at
					// their start positions -126 and 264.
					if (animFrame <= 8) {
						firstX = GameScreen.jumpOffsets[animFrame];
					} else if (animFrame > 8) {
						firstX = GameScreen.jumpOffsets[8];
					}
					if (animFrame >= 7 && animFrame <= 16) {
						secondX = GameScreen.heights[animFrame - 7];
					} else if (animFrame > 16) {
						secondX = GameScreen.heights[8];
					}
					if (animFrame >= 12 && animFrame <= 17) {
						thirdX = GameScreen.fallOffsets[animFrame - 12];
					} else if (animFrame > 17) {
						thirdX = GameScreen.fallOffsets[5];
					}
					if (animFrame >= 14 && animFrame <= 18) {
						fourthX = GameScreen.fallHeights[animFrame - 14];
					} else if (animFrame > 18) {
						fourthX = GameScreen.fallHeights[4];
					}
					sprites[9].drawFrame(target, 19, GameScreen.offsetX + firstX + 27, GameScreen.offsetY + 126);
					pipSprites[faceTable[0][0]].drawFrame(target, 0, GameScreen.offsetX + firstX, GameScreen.originY - 12);
					sprites[9].drawFrame(target, 19, GameScreen.offsetX + secondX + 27, GameScreen.offsetY + 126);
					pipSprites[faceTable[1][0]].drawFrame(target, 0, GameScreen.offsetX + secondX, GameScreen.originY - 12);
					sprites[9].drawFrame(target, 19, GameScreen.offsetX + thirdX + 27, GameScreen.offsetY + 216);
					pipSprites[faceTable[2][0]].drawFrame(target, 0, GameScreen.offsetX + thirdX, GameScreen.originY + 78);
					sprites[9].drawFrame(target, 19, GameScreen.offsetX + fourthX + 27, GameScreen.offsetY + 216);
					pipSprites[faceTable[3][0]].drawFrame(target, 0, GameScreen.offsetX + fourthX, GameScreen.originY + 78);
					// A banner appears at frame 17. From 18 to 24 it uses frame 5 and drops 6
					// pixels on odd frames, then it stays put.
					if (animFrame == 17) {
						sprites[9].drawFrame(target, 4, GameScreen.originX + 84, GameScreen.originY + 180);
						break;
					}
					if (animFrame > 17 && animFrame <= 24) {
						sprites[9].drawFrame(target, 5, GameScreen.originX + 84, GameScreen.originY + (animFrame % 2 == 0 ? 0 : 6) + 180);
						break;
					}
					if (animFrame > 24) {
						sprites[9].drawFrame(target, 5, GameScreen.originX + 84, GameScreen.originY + 180);
					}
					break;
				}
			case 3:
				{
					int[] seatOrder = this.ranks;
					int animFrame = this.animFrame;
					int[] order = seatOrder;
					Graphics target = graphics;
					GameScreen2 self = this;
					int seat0Marked = 0;
					int seat1Marked = 0;
					int seat2Marked = 0;
					int seat3Marked = 0;
					// a newly marked seat's portrait is raised on alternate frames
					int[] yOffsets = {0, 0, 0, 0};
					// Places are revealed one at a time: the seat with rank 1 is marked from frame
					// 13, rank 2 from 25 and rank 3 from 34. Each newly marked portrait is raised
					// 6 pixels on its reveal frame and two frames later, and each loop stops at
					// the first seat holding that rank.
					if (animFrame >= 13) {
						for (int seat = 0; seat <= 3; seat++) {
							if (order[seat] == 1) {
								if (seat == 0) {
									seat0Marked = 1;
									if (animFrame != 13 && animFrame != 15) {
										break;
									}
									yOffsets[0] = -6;
									break;
								}
								if (seat == 1) {
									seat1Marked = 1;
									if (animFrame != 13 && animFrame != 15) {
										break;
									}
									yOffsets[1] = -6;
									break;
								}
								if (seat == 2) {
									seat2Marked = 1;
									if (animFrame != 13 && animFrame != 15) {
										break;
									}
									yOffsets[2] = -6;
									break;
								}
								seat3Marked = 1;
								if (animFrame != 13 && animFrame != 15) {
									break;
								}
								yOffsets[3] = -6;
								break;
							}
						}
					}
					if (animFrame >= 25) {
						for (int seat = 0; seat <= 3; seat++) {
							if (order[seat] == 2) {
								if (seat == 0) {
									seat0Marked = 1;
									if (animFrame != 25 && animFrame != 27) {
										break;
									}
									yOffsets[seat] = -6;
									break;
								}
								if (seat == 1) {
									seat1Marked = 1;
									if (animFrame != 25 && animFrame != 27) {
										break;
									}
									yOffsets[seat] = -6;
									break;
								}
								if (seat == 2) {
									seat2Marked = 1;
									if (animFrame != 25 && animFrame != 27) {
										break;
									}
									yOffsets[seat] = -6;
									break;
								}
								if (seat == 3) {
									seat3Marked = 1;
									if (animFrame != 25 && animFrame != 27) {
										break;
									}
									yOffsets[seat] = -6;
									break;
								}
							}
						}
					}
					if (animFrame >= 34) {
						for (int seat = 0; seat <= 3; seat++) {
							if (order[seat] == 3) {
								if (seat == 0) {
									seat0Marked = 1;
									if (animFrame != 34 && animFrame != 36) {
										break;
									}
									yOffsets[seat] = -6;
									break;
								}
								if (seat == 1) {
									seat1Marked = 1;
									if (animFrame != 34 && animFrame != 36) {
										break;
									}
									yOffsets[seat] = -6;
									break;
								}
								if (seat == 2) {
									seat2Marked = 1;
									if (animFrame != 34 && animFrame != 36) {
										break;
									}
									yOffsets[seat] = -6;
									break;
								}
								if (seat == 3) {
									seat3Marked = 1;
									if (animFrame != 34 && animFrame != 36) {
										break;
									}
									yOffsets[seat] = -6;
									break;
								}
							}
						}
					}
					drawBackground2(target);
					// Background column of seven tiles 36 pixels apart, then the four seat frames.
					for (int row = 0; row <= 6; row++) {
						sprites[9].drawFrame(target, 18, GameScreen.originX, GameScreen.originY + row * 36);
					}
					sprites[9].drawFrame(target, 19, GameScreen.originX + 36 + 6, GameScreen.originY + 120);
					sprites[9].drawFrame(target, 19, GameScreen.originX + 126, GameScreen.originY + 120);
					sprites[9].drawFrame(target, 19, GameScreen.originX + 6, GameScreen.originY + 210);
					sprites[9].drawFrame(target, 19, GameScreen.originX + 162, GameScreen.originY + 210);
					// Before frame 11 the highlight cycles round the four seat positions, one per
					// frame, in the order animFrame % 4 gives.
					if (animFrame < 11) {
						if (animFrame % 4 == 0) {
							sprites[9].drawFrame(target, 12, GameScreen.offsetX + 36, GameScreen.offsetY - 24);
							sprites[9].drawFrame(target, 13, GameScreen.offsetX + 36, GameScreen.offsetY + 60);
						} else if (animFrame % 4 == 1) {
							sprites[9].drawFrame(target, 12, GameScreen.offsetX, GameScreen.offsetY + 66);
							sprites[9].drawFrame(target, 13, GameScreen.offsetX, GameScreen.offsetY + 150);
						} else if (animFrame % 4 == 2) {
							sprites[9].drawFrame(target, 14, GameScreen.offsetX + 162, GameScreen.offsetY - 24);
							sprites[9].drawFrame(target, 15, GameScreen.offsetX + 126, GameScreen.offsetY + 60);
						} else if (animFrame % 4 == 3) {
							sprites[9].drawFrame(target, 14, GameScreen.offsetX + 198, GameScreen.offsetY + 66);
							sprites[9].drawFrame(target, 15, GameScreen.offsetX + 162, GameScreen.offsetY + 150);
						}
					}
					// A marked seat keeps its highlight, drawn one pixel left of the cycling copy,
					// and also shows its place as frame order[seat] of sprites[9].
					if (seat0Marked != 0) {
						sprites[9].drawFrame(target, 12, GameScreen.offsetX + 36 - 1, GameScreen.offsetY - 24);
						sprites[9].drawFrame(target, 13, GameScreen.offsetX + 36 - 1, GameScreen.offsetY + 60);
					}
					pipSprites[faceTable[0][0]].drawFrame(target, 0, GameScreen.originX + 18, GameScreen.originY + yOffsets[0] - 12);
					if (seat0Marked != 0) {
						sprites[9].drawFrame(target, 0, GameScreen.offsetX + 18, GameScreen.offsetY + 90);
						sprites[9].drawFrame(target, order[0], GameScreen.offsetX + 60, GameScreen.offsetY + 84);
					}
					if (seat1Marked != 0) {
						sprites[9].drawFrame(target, 14, GameScreen.offsetX + 162 - 1, GameScreen.offsetY - 24);
						sprites[9].drawFrame(target, 15, GameScreen.offsetX + 126 - 1, GameScreen.offsetY + 60);
					}
					pipSprites[faceTable[1][0]].drawFrame(target, 0, GameScreen.originX + 108, GameScreen.originY + yOffsets[1] - 12);
					if (seat1Marked != 0) {
						sprites[9].drawFrame(target, 0, GameScreen.offsetX + 108, GameScreen.offsetY + 90);
						sprites[9].drawFrame(target, order[1], GameScreen.offsetX + 150, GameScreen.offsetY + 84);
					}
					if (seat2Marked != 0) {
						sprites[9].drawFrame(target, 12, GameScreen.offsetX - 1, GameScreen.offsetY + 66);
						sprites[9].drawFrame(target, 13, GameScreen.offsetX - 1, GameScreen.offsetY + 150);
					}
					pipSprites[faceTable[2][0]].drawFrame(target, 0, GameScreen.originX - 30, GameScreen.originY + yOffsets[2] + 78);
					if (seat2Marked != 0) {
						sprites[9].drawFrame(target, 0, GameScreen.offsetX - 12, GameScreen.offsetY + 180);
						sprites[9].drawFrame(target, order[2], GameScreen.offsetX + 30, GameScreen.offsetY + 174);
					}
					if (seat3Marked != 0) {
						sprites[9].drawFrame(target, 14, GameScreen.offsetX + 198 - 1, GameScreen.offsetY + 66);
						sprites[9].drawFrame(target, 15, GameScreen.offsetX + 162 - 1, GameScreen.offsetY + 150);
					}
					pipSprites[faceTable[3][0]].drawFrame(target, 0, GameScreen.originX + 144, GameScreen.originY + yOffsets[3] + 78);
					if (seat3Marked != 0) {
						sprites[9].drawFrame(target, 0, GameScreen.offsetX + 138, GameScreen.offsetY + 180);
						sprites[9].drawFrame(target, order[3], GameScreen.offsetX + 180, GameScreen.offsetY + 174);
					}
					break;
				}
			case 5:
				try {
					// Phase 2 is the deal, so only the deal animation is drawn. Later phases add
					// discards and the board plus one overlay chosen in priority order: win card,
					// tile drop, action card, ready wait list, drawn-hand animation, then the
					// option bar.
					drawScorePanel(graphics, Config.roundWind, Config.playerSeat);
					drawSlotTiles(graphics, this.animFrame);
					drawFrame(graphics);
					if (phase == 2) {
						drawStage(graphics, this.animFrame);
						break;
					}
					drawDiscards(graphics);
					drawBoard(graphics);
					if (phase == 12) {
						if (actionVisible) {
							// A blockedColumn of -1 selects card type 8 instead of 4.
							if (blockedColumn != -1) {
								drawCardFace(graphics, 4, currentSeat, animTicks);
							} else {
								drawCardFace(graphics, 8, currentSeat, animTicks);
							}
						}
					} else if (freezeInput) {
						drawScores(graphics, this.animFrame);
					} else if (actionVisible) {
						drawCardFace(graphics, actionKind, focusTile, animTicks);
					} else if (paused) {
						drawMeldRow(graphics, tileLimit);
					} else if (phase == 11) {
						drawCursors(graphics, this.animFrame);
					} else if (active2 || canClaim || canPlayThird || callReady || drawn) {
						drawOptions(graphics);
					}
					// Painting also updates lastSeat, so it holds the seat current at the last
					// repaint while calledTile is set.
					if (calledTile != 0) {
						lastSeat = currentSeat2;
					}
					GameEngine.setClip(graphics);
					GameEngine.setColor(graphics, 16711680);
					break;
				} catch (Exception e) {
					break;
				}
			case 6:
				try {
					// Win breakdown: the winner's portrait, a second portrait frame offline or the
					// winner's name online, and the winner's flowers, melds and hand through
					// drawStack 24 pixels above its usual row.
					GameScreen.gameState.drawFrame(graphics, true);
					GameScreen.gameState.sprites[5].drawFrame(graphics, 4, GameScreen.offsetX, GameScreen.offsetY);
					for (int row = 0; row < 3; row++) {
						GameScreen.gameState.sprites[5].drawFrame(graphics, 5, GameScreen.offsetX, GameScreen.offsetY + 12 + row * 12);
					}
					GameScreen.gameState.sprites[5].drawFrame(graphics, 6, GameScreen.offsetX, GameScreen.offsetY + 48);
					pipSprites[8].drawFrame(graphics, faceTable[currentSeat][0], GameScreen.offsetX, GameScreen.offsetY);
					if (!northRound) {
						pipSprites[9].drawFrame(graphics, faceTable[currentSeat][0], GameScreen.offsetX + 48, GameScreen.offsetY + 6);
					} else {
						GameScreen.stageManager.drawLabel(graphics, labelNames, currentSeat, GameScreen.offsetX + 90, GameScreen.offsetY + 6, true, 2);
					}
					drawStack(graphics, currentSeat, -24, 0);
					// Results are paged four at a time: page << 2 is the first index shown.
					// Entries 0..actionCount-2 are itemized lines, and entry actionCount-1 is the
					// total shown below the rule. For example, actionCount 7 gives six lines. Page
					// 0 shows 0..3 and page 1 shows 4..5.
					int page = this.scrollOffset;
					Graphics target = graphics;
					GameScreen2 self = this;
					GameScreen.gameState.sprites[5].drawFrame(target, 4, GameScreen.offsetX, GameScreen.offsetY + 60);
					for (int row = 0; row < 13; row++) {
						GameScreen.gameState.sprites[5].drawFrame(target, 5, GameScreen.offsetX, GameScreen.offsetY + 60 + 12 + row * 12);
					}
					GameScreen.gameState.sprites[5].drawFrame(target, 6, GameScreen.offsetX, GameScreen.offsetY + 168);
					if (page << 2 <= self.actionCount - 2) {
						sprites[12].drawFrame(target, self.types[page << 2], GameScreen.offsetX + 24, GameScreen.offsetY + 72 - 3);
						sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 72 - 3);
						drawNumber2(target, self.vals[page << 2], 132, 69);
					}
					if ((page << 2) + 1 <= self.actionCount - 2) {
						sprites[12].drawFrame(target, self.types[(page << 2) + 1], GameScreen.offsetX + 24, GameScreen.offsetY + 102 - 3);
						sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 102 - 3);
						drawNumber2(target, self.vals[(page << 2) + 1], 132, 99);
					}
					if ((page << 2) + 2 <= self.actionCount - 2) {
						sprites[12].drawFrame(target, self.types[(page << 2) + 2], GameScreen.offsetX + 24, GameScreen.offsetY + 132 - 3);
						sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 132 - 3);
						drawNumber2(target, self.vals[(page << 2) + 2], 132, 129);
					}
					if ((page << 2) + 3 <= self.actionCount - 2) {
						sprites[12].drawFrame(target, self.types[(page << 2) + 3], GameScreen.offsetX + 24, GameScreen.offsetY + 162 - 3);
						sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 162 - 3);
						drawNumber2(target, self.vals[(page << 2) + 3], 132, 159);
					}
					setColor(target, 16777215);
					target.fillRect(GameScreen.offsetX + 24, GameScreen.offsetY + 192, 192, 3);
					sprites[12].drawFrame(target, 0, GameScreen.offsetX + 24, GameScreen.offsetY + 204 - 3);
					sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 204 - 3);
					drawNumber2(target, self.vals[self.actionCount - 1], 132, 201);
					// The up arrow shows on any page after the first. The down arrow shows while
					// an item exists at the next page's first index. With actionCount 7, page 0
					// shows it because 5 >= 4, and page 1 does not because 5 < 8.
					if (this.scrollOffset >= 1) {
						GameScreen.caches[0].drawFrame(graphics, 12, GameScreen.offsetX + 210, GameScreen.offsetY + 72);
					}
					if (actionCount - 2 >= 4 * (this.scrollOffset + 1)) {
						GameScreen.caches[0].drawFrame(graphics, 13, GameScreen.offsetX + 210, GameScreen.offsetY + 168);
					}
					break;
				} catch (Exception e) {
					System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
					break;
				}
			case 7:
				// Without names the result table is always drawn from seat 0's side. With names it
				// uses resultTicks.
				if (!northRound) {
					try {
						drawTable(graphics, 0);
						break;
					} catch (Exception e) {
						System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception" + e.toString());
						break;
					}
				}
				try {
					drawTable(graphics, resultTicks);
					break;
				} catch (Exception e) {
					System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
					break;
				}
			case 8:
				drawMode(graphics);
				break;
			case 11:
				try {
					// nextScreen 0..4 draws the panel, adding hands only when finished2 is
					// set. 5 and 18 always add hands. 8 redraws the full table. Any other value
					// leaves only the menu and soft keys.
					if (nextScreen != 0 && nextScreen != 1 && nextScreen != 2 && nextScreen != 3 && nextScreen != 4) {
						if (nextScreen != 5 && nextScreen != 18) {
							if (nextScreen == 8) {
								try {
									drawScorePanel(graphics, Config.roundWind, Config.playerSeat);
									drawSlotTiles(graphics, this.animFrame);
									drawFrame(graphics);
									if (phase == 2) {
										drawStage(graphics, this.animFrame);
									} else {
										drawDiscards(graphics);
										drawBoard(graphics);
										// The countdown appears on the local seat's own turn
										// (claimPhase 1, seat 0) or while a claim is pending. It
										// uses the claim timer when any claim option is open.
										// Dividing by 10 truncates, so 7009 becomes 700.
										if (claimPhase == 1 && currentSeat2 == 0 || claimTarget != -1) {
											if (!callReady && !canClaim && !canPlayThird && !active2 && !drawn) {
												drawHighScore(graphics, savedCursorPrev * 100 / 1000);
											} else {
												drawHighScore(graphics, savedIndexPrev * 100 / 1000);
											}
										}
										if (callReady || canClaim || canPlayThird || active2 || drawn) {
											drawHighScore(graphics, savedIndexPrev * 100 / 1000);
										}
										if (phase == 12) {
											if (actionVisible) {
												if (blockedColumn != -1) {
													drawCardFace(graphics, 4, currentSeat, animTicks);
												} else {
													drawCardFace(graphics, 8, currentSeat, animTicks);
												}
											}
										} else if (freezeInput) {
											drawScores(graphics, this.animFrame);
										} else if (actionVisible) {
											drawCardFace(graphics, actionKind, focusTile, animTicks);
										} else if (paused) {
											drawMeldRow(graphics, tileLimit);
										} else if (phase == 11) {
											drawCursors(graphics, this.animFrame);
										} else if (active2 || canClaim || canPlayThird || callReady || drawn) {
											drawOptions(graphics);
											drawHighScore(graphics, savedCursorPrev * 100 / 1000);
										}
										if (calledTile != 0) {
											lastSeat = currentSeat2;
										}
										GameEngine.setClip(graphics);
										GameEngine.setColor(graphics, 16711680);
									}
								} catch (Exception e) {
								}
							}
						} else {
							drawScorePanel(graphics, Config.roundWind, Config.playerSeat);
							drawSlotTiles(graphics, this.animFrame);
							drawFrame(graphics);
							GameScreen.gameState.drawMessage(graphics);
						}
					} else {
						drawScorePanel(graphics, Config.roundWind, Config.playerSeat);
						if (finished2) {
							drawSlotTiles(graphics, this.animFrame);
						}
						drawFrame(graphics);
						GameScreen.gameState.drawMessage(graphics);
					}
					if (inMenu) {
						GameScreen.gameState.slotList.paint(graphics);
					}
					break;
				} catch (Exception e) {
					break;
				}
			default:
				break;
		}
		// The overlay runs for every state, including states the switch leaves blank.
		GameScreen.gameState.drawArrows(graphics, delayTicks, highlightTo, false, -1, -1, screenWidth, 0);
	}

    /**
     * Runs the whole game on the calling thread. Each state5 case loops with tick until it changes
     * state or returns the next screen. A returned GameScreen2 starts the next hand with fresh
     * instance fields, and a returned MenuScreen leaves the game. State 11 leaves the switch with
     * break and runs the network section that follows it.
     */
    protected final GameEngine nextGame() {
        mainLoop:
        while (true) {
            switch (state5) {
                case 0:
                    // Reads the settings, records whether the session is online and gives every
                    // seat the starting coins before state 1 branches.
                    loadCardCounts();
                    northRound = Checker.isOnline();
                    publishScores();
                    state5 = 1;
                    continue;
                case 1:
                    {
                        animFrame = 0;
                        phase = 2;
                        if (!northRound) {
                            if (cardCounts[1] == 0) {
                                SoundPlayer.stopCurrent();
                                state5 = 2;
                                animFrame = 0;
                                phase = 2;
                                // cardCounts[2] picks the series length: 0, 1, 2 and 3 give 1, 2,
                                // 4 and 8 rounds. Any other value keeps the previous maxRounds.
                                if (cardCounts[2] == 0) {
                                    maxRounds = 1;
                                } else if (cardCounts[2] == 1) {
                                    maxRounds = 2;
                                } else if (cardCounts[2] == 2) {
                                    maxRounds = 4;
                                } else if (cardCounts[2] == 3) {
                                    maxRounds = 8;
                                }
                                // loadKinds and loadGroups copy WheelScreen's tables into backup
                                // and groups, which updateSlots and restoreState use between
                                // series.
                                loadKinds();
                                loadGroups();
                            } else if (cardCounts[1] == 1) {
                                SoundPlayer.stopCurrent();
                                state5 = 5;
                                animFrame = 0;
                                phase = 2;
                                GameScreen2.sounds[3].play(0);
                            }
                            // Both offline branches reload the four seats' faceTable rows, hand
                            // them to ruleSet and load those seats' portrait sheets before the
                            // next pass.
                            loadCatalog();
                            ruleSet.init(faceTable);
                            loadTiles(faceTable, 2, null);
                            continue;
                        }
                        // Online, all nine portraits are loaded (mode 3) because the seat setup is
                        // not known yet. The session is then started and control goes to state 11.
                        GameScreen2.sounds[3].play(0);
                        tick(100L);
                        loadCatalog();
                        ruleSet.init(faceTable);
                        loadTiles(faceTable, 3, null);
                        state5 = 11;
                        GameScreen.stageManager.startGame(GameScreen.gameState.mode);
                        GameScreen.stageManager.createConnection();
                        tickEngine();
                        continue;
                    }
                case 2:
                    // Opening animation. A key before frame 23 jumps ahead to frame 25; a key at
                    // frame 23 or later starts the hand in state 5. Example: a key at frame 5
                    // jumps to 25, and a second key starts play. Only pendingArg is checked here.
                    loadTiles(faceTable, 2, null);
                    GameScreen2.sounds[2].play(0);
                    resetCommand();
                    while (true) {
                        tick(100L);
                        animFrame++;
                        if (GameEngine.pendingArg != 0) {
                            if (animFrame < 23) {
                                animFrame = 25;
                                resetCommand();
                                continue;
                            }
                            animFrame = 0;
                            state5 = 5;
                            GameScreen2.sounds[3].play(0);
                            continue mainLoop;
                        }
                    }
                case 3:
                    SoundPlayer.stopCurrent();
                    // Closing tune: sounds[3] when the player placed first or second, sounds[4]
                    // otherwise.
                    if (ranks[0] != 1 && ranks[0] != 2) {
                        sounds[4].play(1);
                        sleepBriefly();
                    } else {
                        sounds[3].play(1);
                        sleepBriefly();
                    }
                    resetCommand();
                    // The loop needs both conditions: more than 50 frames and a pending key.
                    do {
                        tick(100L);
                        animFrame++;
                    } while (animFrame <= 50 || GameEngine.pendingArg == 0);
                    SoundPlayer.stopCurrent();
                    state5 = 0;
                    resetState();
                    state5 = 10;
                    GameScreen2.sounds[1].play(0);
                    break;
                case 5:
                    {
                        // Sets up a fresh offline hand: three dice are rolled, the 144-tile deck
                        // is rebuilt, every flag and count of the last hand is cleared, and each
                        // seat is dealt 16 tiles by fillColumns.
                        SoundPlayer.stopCurrent();
                        delayTicks = 6;
                        highlightTo = 7;
                        GameScreen.loadStage(3, null);
                        setTexts(labels[0], labels[1]);
                        dice1 = GameEngine.nextRandom(0, 6);
                        dice2 = GameEngine.nextRandom(0, 6);
                        dice3 = GameEngine.nextRandom(0, 6);
                        diceTotal = dice1 + dice2 + dice3;
                        offset = (diceTotal - 1) % 4;
                        deck[0] = 144;
                        for (int i = 0; i < 136; i++) {
                            // i / 4 is the tile kind 0..33 with four copies each; kind / 9 gives
                            // the suit and kind % 9 the rank. Example: i = 100 gives kind 25, suit
                            // 2, rank 7 and code 27. Kinds 27 to 33 give the honour codes 30 to
                            // 36.
                            deck[i + 1] = i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9);
                        }
                        // flower tiles take the codes 40..47
                        for (int i = 137; i < 145; i++) {
                            deck[i] = i - 97;
                        }
                        // Flower counts are static, so they are cleared here for the new deal.
                        for (int i = 0; i < 4; i++) {
                            handSizes[i] = 0;
                            counters[0][i] = 0;
                        }
                        drawn = false;
                        finished4 = false;
                        canPlayThird = false;
                        active2 = false;
                        canClaim = false;
                        callReady = false;
                        claimSeat = 0;
                        claimPhase = 0;
                        discards[0] = 0;
                        // countdown 5 preselects pass, and tileLimit 16 puts the cursor on the
                        // held tile.
                        countdown = 5;
                        tileLimit = 16;
                        // The turn starts at Config.playerSeat, the seat that toSeat moves on
                        // after each hand a different seat wins.
                        currentSeat2 = Config.playerSeat;
                        candidates[0] = 0;
                        currentSeat = 0;
                        blockedColumn = 0;
                        claimSeat = 0;
                        fillColumns();
                        // Inner loop for one hand. Each pass runs the current phase once and then
                        // lets updateState apply any key. It ends when state5 becomes 10, breaks
                        // out for the breakdown when state5 becomes 6, and phase 13 returns the
                        // next screen.
                        do {
                            switch (phase) {
                                case 1:
                                    {
                                        // Phase 1 only waits; updateState keeps flags at 0 while
                                        // it lasts.
                                        tick(400L);
                                        break;
                                    }
                                case 2:
                                    {
                                        // Deal animation over 44 passes with short pauses at four
                                        // fixed frames. At pass 31 initHands swaps flowers out of
                                        // the dealt hands, so drawStage shows the corrected tiles
                                        // for the rest of the animation.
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
                                    // Order of work each pass: finish any action card, then carry
                                    // out a pending bot claim, then let a bot seat play, and only
                                    // when seat 0 is to move does it draw for the player.
                                    if (actionVisible) {
                                        if (animTicks < 25) {
                                            animTicks++;
                                        } else {
                                            animTicks = 0;
                                            actionVisible = false;
                                        }
                                    } else if (calledTile != 0) {
                                        // A win by another seat stops the music and plays the win
                                        // sound, with vibration when musicOn is set. Other claims
                                        // play sounds[1] unless the player's turns are automatic.
                                        if (calledTile == 5) {
                                            SoundPlayer.stopCurrent();
                                            sounds[2].play(1);
                                            sleepBriefly();
                                            if (GameScreen.musicOn) {
                                                SoundPlayer.vibrate(1200);
                                            }
                                        } else {
                                            if (!allowDoubleRon) {
                                                sounds[1].play(1);
                                            }
                                            sleepBriefly();
                                        }
                                        tick(400L);
                                        // Each claim moves the turn to the claiming seat, builds
                                        // the meld and shows the matching card: 1 pushCard with
                                        // card 1, 2 pushCardChecked with card 2, 3 collectTriple
                                        // for the current seat with card 7, and 4 formSequence
                                        // with card 0.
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
                                        // Cleared after one use, so each claim runs once.
                                        calledTile = 0;
                                    } else if (currentSeat2 != 0) {
                                        // Seats 1 to 3 are bots offline. playTurn makes one move
                                        // per call, so a draw and its discard take two passes.
                                        playTurn();
                                    } else if (claimPhase == 0) {
                                        // The player draws once per turn. claimPhase becomes 1, so
                                        // later passes wait for the discard key instead of drawing
                                        // again.
                                        claimPhase = 1;
                                        handTiles[16][0] = drawCard();
                                        // A code above 39 is a flower. It joins seat 0's flower
                                        // list and claimPhase drops back to 0, so the next pass
                                        // draws a replacement. The eighth flower wins at once, and
                                        // checkSpecialWin covers seven flowers against one.
                                        if (handTiles[16][0] > 39) {
                                            counters[0][0]++;
                                            counters[counters[0][0]][0] = handTiles[16][0];
                                            claimPhase = 0;
                                            if (counters[0][0] == 8) {
                                                evaluateHand(0);
                                                blockedColumn = -1;
                                            } else if (checkSpecialWin()) {
                                                evaluateHand(currentSeat);
                                            }
                                            if (remaining == 0) {
                                                phase = 11;
                                                animFrame = 0;
                                            }
                                        }
                                        lastTile = handTiles[16][currentSeat2];
                                        // After the ready declaration the hand may not change:
                                        // pause() plays the drop animation and, unless the tile
                                        // wins, pendingArg 8 makes updateState discard it straight
                                        // away, because tileLimit is still 16.
                                        if (allowDoubleRon) {
                                            freezeInput = true;
                                            pause();
                                            freezeInput = false;
                                            canClaim = canWinNow();
                                            if (!canClaim) {
                                                pendingArg = 8;
                                            }
                                        } else {
                                            // Otherwise the player's options are computed: kong
                                            // from four copies or an added tile, win from the full
                                            // hand, and ready from ruleSet's analysis, where
                                            // results[1] sets the ready flag and results[2] the
                                            // flag in column 2.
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
                                                drawn = true;
                                            }
                                        }
                                        // Any open option switches to phase 7, where the default
                                        // branch only animates until updateState handles the
                                        // choice.
                                        if (active2 || canClaim || drawn) {
                                            phase = 7;
                                        }
                                    }
                                    // While the player holds a tile idleTicks counts passes, and
                                    // every idleLimit passes a random action card appears unless
                                    // ready selection is open.
                                    if (currentSeat2 == 0 && claimPhase == 1) {
                                        idleTicks++;
                                    }
                                    animFrame++;
                                    if (currentSeat2 == 0 && claimPhase == 1 && idleTicks % idleLimit == 0 && !paused) {
                                        actionKind = 9;
                                        focusTile = GameEngine.nextRandom(1, 4);
                                        actionVisible = true;
                                    }
                                    // Within the first eight discards, ready flags become the
                                    // markers evaluateHand scores. The player's ready flag at the
                                    // very first discard sets blockedFlags[seat][0]; otherwise any
                                    // seat with no melds and a ready flag, not already marked,
                                    // gets blockedFlags[seat][1].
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
                                    // The tick is skipped once state5 is 10, so leaving does not
                                    // wait another pass.
                                    if (state5 != 10) {
                                        tick(100L);
                                    }
                                    break;
                                case 11:
                                    // The hand ended without a winner: the table stays up until a
                                    // key or code arrives, the action card is hidden after ten
                                    // frames, and phase 13 returns a new screen for the next hand.
                                    SoundPlayer.stopCurrent();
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
                                case 13:
                                    // Config.playerSeat is not moved on after a drawn hand, since
                                    // toSeat is not called here.
                                    resetState();
                                    return new GameScreen2();
                                case 15:
                                    break;
                                default:
                                    {
                                        // Option phases 6 to 9 and the win phase 12 only animate
                                        // here. updateState acts on the choice or, in phase 12,
                                        // moves to state 6 once the card has gone.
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
                            // A win sets state5 to 6 in updateState after its card finishes; the
                            // loop exits and the outer switch shows the breakdown.
                            if (state5 == 6) {
                                break;
                            }
                            // updateState runs after every phase pass, so keys are applied at the
                            // loop rate.
                            updateState();
                        } while (state5 != 10);
                        continue;
                    }
                case 6:
                    {
                        // Waits for updateState to page the breakdown or move on to state 7.
                        if (!northRound) {
                            tick(100L);
                            updateState();
                            continue;
                        }
                        // Online, once resetValue passes have gone by, pendingArg 8 is set, the
                        // value that moves state 6 on to 7.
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
                    // Offline coin tally, run until every change has been applied and a key
                    // arrives.
                    if (!northRound) {
                        if (delayPending) {
                            tick(1000L);
                            delayPending = false;
                        }
                        // move the shown scores towards their targets step by step
                        for (int i = 0; i <= 4; i++) {
                            // Each pass moves by the largest step that fits. Example: a change of
                            // 3300 goes 1000, 1000, 1000, 100, 100, 100 over six passes. The shown
                            // coins never go below 0.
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
                        // Once seats 0 to 3 are settled, the match ends when a seat other than
                        // Config.playerSeat won while that seat is 3 in the last round of a
                        // series, or when any Config score is 0 or less.
                        if (scoreDeltas[0] == 0 && scoreDeltas[1] == 0 && scoreDeltas[2] == 0 && scoreDeltas[3] == 0) {
                            if (currentSeat != Config.playerSeat && Config.playerSeat == 3 && frame == maxRounds - 1 && cardCounts[1] == 0
                                    || Config.score0 <= 0 || Config.score1 <= 0 || Config.score2 <= 0 || Config.score3 <= 0) {
                                forceEnd = true;
                            }
                            if (forceEnd) {
                                // Places offline: scores are copied, sorted by Ranker.sort, and
                                // the seat that matches sorted entry j takes rankOrder[j]. The
                                // matched entry becomes -1, so two seats with equal coins take
                                // different places.
                                for (int i = 0; i < 4; i++) {
                                    sortedPoints[i] = displayValues[i] = scores[i];
                                }
                                sortedPoints = Ranker.sort(sortedPoints, 0, 3);
                                for (int i = 0; i < 4; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        if (displayValues[i] == sortedPoints[j]) {
                                            displayValues[i] = rankOrder[j];
                                            sortedPoints[j] = -1;
                                            break;
                                        }
                                    }
                                }
                                // ranks keeps places 1 to 3 for the state 3 animation; a seat in
                                // place 4 keeps its earlier entry.
                                for (int i = 0; i <= 3; i++) {
                                    if (displayValues[i] == 1) {
                                        ranks[i] = 1;
                                    } else if (displayValues[i] == 2) {
                                        ranks[i] = 2;
                                    } else if (displayValues[i] == 3) {
                                        ranks[i] = 3;
                                    }
                                }
                                // Once per tally in a series, maxLevel moves along a fixed path. A
                                // finish outside the top two goes 6→9, 7→10, 8→99 and 9 or 10→98;
                                // a top-two finish goes 6→7, 7→8, 8→99, 10→8 and 9→10. updateSlots
                                // records the portraits first, using the old maxLevel.
                                if (cardCounts[1] == 0 && resultPending) {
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
                                // resultTicks steps the marker frames: bonusA goes 6, 7 and 8 over
                                // the first three passes, then bonusB goes 6 and 7, and from pass
                                // 6 both are 8. Pass 5 leaves both as they were.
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
                            // A key ends the tally: ready flags are cleared, toSeat runs if a seat
                            // other than Config.playerSeat won, and a seat without coins forces
                            // frame to maxRounds, so the series ends.
                            if (pendingArg != 0 || pendingCode != 0) {
                                SoundPlayer.stopCurrent();
                                resetState();
                                state5 = 5;
                                if (currentSeat != Config.playerSeat) {
                                    toSeat();
                                }
                                if (Config.score0 <= 0 || Config.score1 <= 0 || Config.score2 <= 0 || Config.score3 <= 0) {
                                    frame = maxRounds;
                                }
                                // In a series, another round returns a new GameScreen2. At the
                                // end, maxLevel 99 plays the ranking animation in state 3, 98
                                // leaves through state 10, and any other level restores portraits,
                                // resets the coins and restarts at state 2.
                                if (cardCounts[1] == 0) {
                                    if (frame < maxRounds) {
                                        GameScreen2.sounds[3].play(0);
                                        return new GameScreen2();
                                    }
                                    if (maxLevel == 99) {
                                        animFrame = 0;
                                        state5 = 3;
                                        GameScreen2.sounds[5].play(0);
                                    } else {
                                        if (maxLevel != 98) {
                                            restoreState();
                                            publishScores();
                                            Config.progress = 0;
                                            frame = 0;
                                            state5 = 2;
                                            GameScreen2.sounds[3].play(0);
                                            return new GameScreen2();
                                        }
                                        resetState();
                                        state5 = 10;
                                        GameScreen2.sounds[1].play(0);
                                    }
                                } else {
                                    phase = 2;
                                    animFrame = 0;
                                    flags = 0;
                                }
                            }
                        }
                        tick(100L);
                        continue;
                    }
                    // Online tally: same stepping as offline, but countdownTimer also presses on
                    // after resetValue passes, and the places below allow ties.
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
                        countdownTimer--;
                        if (countdownTimer <= 0) {
                            countdownTimer = resetValue;
                            pendingArg = 8;
                        }
                        // This is the same end test as offline, except that the player's seat
                        // comes from GameScreen.stageManager.rotateIndex.
                        if (currentSeat != Config.playerSeat && GameScreen.stageManager.rotateIndex(Config.playerSeat) == 3 && frame == maxRounds - 1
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
                            // Example: sorted scores 5000, 5000, 3000, 2000. ranking[1] copies
                            // place 1 from ranking[0]; at index 2 place rises to 1, giving
                            // tieBreak[1] = 2; index 3 gets tieBreak[2] = 3.
                            int place = 0;
                            for (int j = 0; j < 4; j++) {
                                ranking[j][0] = sortedPoints[j];
                            }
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
                        // Without forceEnd any key continues. After forceEnd only pendingCode -7
                        // leaves, so the automatic pendingArg 8 cannot skip the final table.
                        if (!forceEnd && (pendingArg != 0 || pendingCode != 0) || forceEnd && pendingCode == -7) {
                            SoundPlayer.stopCurrent();
                            resetState();
                            state5 = 5;
                            if (currentSeat != Config.playerSeat) {
                                toSeat();
                            }
                            if (Config.score0 <= 0 || Config.score1 <= 0 || Config.score2 <= 0 || Config.score3 <= 0) {
                                frame = maxRounds;
                            }
                            // Every seat still has coins: the next online hand starts through
                            // state 11 with nextScreen 18, after code 16 tells the session.
                            if (!forceEnd && Config.score0 > 0 && Config.score1 > 0 && Config.score2 > 0 && Config.score3 > 0) {
                                GameScreen2.sounds[3].play(0);
                                resetState();
                                GameScreen.stageManager.resetRoundCounter();
                                GameScreen.stageManager.sendValue(GameScreen.stageManager.isActive(), !GameScreen.stageManager.isActive(), 16, GameScreen.stageManager.shift);
                                GameScreen.stageManager.ready = true;
                                nextScreen = 18;
                                finished2 = true;
                                state5 = 11;
                                return new GameScreen2();
                            }
                            // The match is over: stageManager gets an offset from the player's
                            // place (1→6, 2→3, 3→2, 26→1) and a cursor from coins minus timeLimit,
                            // and state 10 then closes the session.
                            countdownTimer = resetValue;
                            GameScreen.stageManager.resetCursor();
                            if (displayValues[0] == 1) {
                                GameScreen.stageManager.setOffset(6);
                            } else if (displayValues[0] == 2) {
                                GameScreen.stageManager.setOffset(3);
                            } else if (displayValues[0] == 3) {
                                GameScreen.stageManager.setOffset(2);
                            } else if (displayValues[0] == 26) {
                                GameScreen.stageManager.setOffset(1);
                            }
                            GameScreen.stageManager.setCursor(Config.score0 - GameScreen.stageManager.timeLimit);
                            GameScreen.stageManager.markElapsed();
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
                        // Seat overview: updateState pages it with lockedCount and then returns to
                        // play. Both branches do the same.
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
                    // Clears portrait sheets, progress and flower counts. Online it also closes
                    // the connection and resets stageManager before the menu is chosen.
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
                        GameScreen.stageManager.closeConnection();
                        finished2 = false;
                        GameScreen.stageManager.setState(0);
                        GameScreen.stageManager.pending = false;
                        maxLevel = 6;
                        frame = 0;
                        state5 = 0;
                        resetState();
                        for (int i = 0; i < 4; i++) {
                            counters[0][i] = 0;
                        }
                    }
                    // An online match returns to MenuScreen(4), unless the session was
                    // aborted, which returns to MenuScreen(0).
                    if (northRound) {
                        if (GameScreen.gameState.isDone()) {
                            return new MenuScreen(0);
                        }
                        return new MenuScreen(4);
                    }
                    return new MenuScreen(0);
                case 11:
                    break;
                default:
                    continue;
            }
            // network game: follow the session's stages until it ends
            if (!finished2) {
                GameScreen.stageManager.connection.dispatchMsg();
                // A ready connection makes the session's current state the stage; otherwise stage
                // 16 leaves.
                if (GameScreen.stageManager.waitForConnection()) {
                    setPendingAction(GameScreen.stageManager.getState());
                    playing = true;
                    GameScreen.stageManager.connection.touch();
                } else {
                    setPendingAction(16);
                }
            } else {
                GameScreen.stageManager.connection.dispatchMsg();
                nextScreen = 18;
            }
            // Runs while playing is set. Each pass handles nextScreen once, then checks for a
            // finished game or a dropped connection (status 1, 2 or 3) before it ticks.
            while (playing) {
                switch (nextScreen) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // Stages 0 to 3 follow the session's state and move nextScreen forward
                        // only once per step. At state 2 the active side generates the seat codes;
                        // at state 3 the seats are built from lastDraw and every seat gets
                        // timeLimit coins before stage 4.
                        if (nextScreen != 1 && GameScreen.stageManager.getState() == 1) {
                            GameScreen.stageManager.ready = true;
                            setPendingAction(1);
                        }
                        if (nextScreen != 2 && GameScreen.stageManager.getState() == 2) {
                            if (GameScreen.stageManager.isActive()) {
                                lastDraw = GameScreen.stageManager.generateCode();
                                sleep(500L);
                            }
                            GameScreen.stageManager.ready = true;
                            setPendingAction(2);
                        }
                        if (nextScreen != 3 && GameScreen.stageManager.getState() == 3) {
                            lastDraw = GameScreen.stageManager.getValues();
                            GameScreen.stageManager.ready = true;
                            loadTiles();
                            Config.score0 = GameScreen.stageManager.timeLimit;
                            Config.score1 = GameScreen.stageManager.timeLimit;
                            Config.score2 = GameScreen.stageManager.timeLimit;
                            Config.score3 = GameScreen.stageManager.timeLimit;
                            setPendingAction(4);
                        }
                        break;
                    // Stage 4: a hand after the first hands the shared arrays to stageManager
                    // again; initDeal then deals on the active side and stage 5 waits for the
                    // board.
                    case 4:
                        if (finished2) {
                            loadEngineState();
                        }
                        initDeal();
                        setPendingAction(5);
                        if (finished2) {
                            GameScreen.stageManager.pending = false;
                        }
                        break;
                    case 5:
                        // Stage 5: when session state 8 arrives, the passive side copies dice,
                        // turn, hands, flowers and wall count from the session; the active side
                        // already holds them from initDeal.
                        if (nextScreen != 8 && GameScreen.stageManager.getState() == 8) {
                            if (!GameScreen.stageManager.isActive()) {
                                loadNames();
                                int[] dice = GameScreen.stageManager.getCodes();
                                dice1 = dice[0];
                                dice2 = dice[1];
                                dice3 = dice[2];
                                diceTotal = dice[3];
                                currentSeat2 = GameScreen.stageManager.getSelected();
                                offset = GameScreen.stageManager.getCount();
                                handTiles = GameScreen.stageManager.getTable();
                                counters = GameScreen.stageManager.getSharedTable();
                                remaining = GameScreen.stageManager.getTotal();
                            }
                            setPendingAction(8);
                        }
                        break;
                    case 8:
                        // Stage 8 runs one online hand until the session state becomes 16, a win
                        // or exit changes state5, or the connection fails.
                        SoundPlayer.stopCurrent();
                        delayTicks = 6;
                        highlightTo = 7;
                        GameScreen.loadStage(3, null);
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
                                    // Online deal animation: the same 44 passes as offline but
                                    // without initHands, which the active side already ran in
                                    // initDeal.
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
                                    // Online phase 5 checks in order: action card, pending bot
                                    // claim, then the kind of the seat to move as given by bots.
                                    if (actionVisible) {
                                        if (animTicks < 25) {
                                            animTicks++;
                                        } else {
                                            animTicks = 0;
                                            actionVisible = false;
                                        }
                                    } else if (calledTile != 0) {
                                        if (calledTile == 5) {
                                            SoundPlayer.stopCurrent();
                                            sounds[2].play(1);
                                            sleepBriefly();
                                            if (GameScreen.musicOn) {
                                                SoundPlayer.vibrate(1200);
                                            }
                                        } else {
                                            if (!allowDoubleRon) {
                                                sounds[1].play(1);
                                            }
                                            sleepBriefly();
                                        }
                                        tick(400L);
                                        // Each bot claim is sent to the other side: 56 after a
                                        // pong, 57 after a kong on a discard and 55 after a chow
                                        // with the whole column. A kong from the bot's own tiles
                                        // is only announced with 58, and phase 50 waits for the
                                        // session to report it back.
                                        switch (calledTile) {
                                            case 1:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                pushCard(currentSeat2);
                                                actionKind = 1;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                GameScreen.stageManager.sendValue(false, true, 56, currentSeat2);
                                                sleep(200L);
                                                break;
                                            case 2:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                pushCardChecked(currentSeat2);
                                                actionKind = 2;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                GameScreen.stageManager.sendValue(false, true, 57, currentSeat2);
                                                sleep(200L);
                                                break;
                                            case 3:
                                                GameScreen.stageManager.sendValue(true, true, 58, currentSeat2);
                                                phase = 50;
                                                break;
                                            case 4:
                                                currentSeat2 = claimSeat;
                                                claimSeat = -1;
                                                formSequence(currentSeat2);
                                                actionKind = 0;
                                                focusTile = currentSeat2;
                                                actionVisible = true;
                                                GameScreen.stageManager.sendValues(false, true, 55,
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
                                        if (GameScreen.stageManager.isActive()) {
                                            playTurnLogged();
                                        } else {
                                            phase = 50;
                                        }
                                    } else if (bots[currentSeat2].getFirst() == 1 && claimPhase == 0) {
                                        if (GameScreen.stageManager.isActive()) {
                                            claimPhase = 1;
                                            handTiles[16][0] = drawCard();
                                            if (handTiles[16][0] > 39) {
                                                counters[0][0]++;
                                                counters[counters[0][0]][0] = handTiles[16][0];
                                                GameScreen.stageManager.sendValues(false, true, 52, new int[]{currentSeat2, handTiles[16][currentSeat2], remaining});
                                                sleep(100L);
                                                claimPhase = 0;
                                                if (counters[0][0] == 8) {
                                                    evaluateHand(0);
                                                    blockedColumn = -1;
                                                    GameScreen.stageManager.sendValues(false, true, 60, new int[]{0, 4});
                                                } else if (checkSpecialWin()) {
                                                    evaluateHand(currentSeat);
                                                    GameScreen.stageManager.sendValues(false, true, 60, new int[]{currentSeat, 4});
                                                }
                                                if (remaining == 0) {
                                                    phase = 11;
                                                    animFrame = 0;
                                                }
                                            } else {
                                                GameScreen.stageManager.sendValues(false, true, 53, new int[]{currentSeat2, handTiles[16][currentSeat2], remaining});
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
                                                        drawn = true;
                                                    }
                                                }
                                                if (active2 || canClaim || drawn) {
                                                    phase = 7;
                                                }
                                            }
                                        } else {
                                            phase = 50;
                                        }
                                    } else if (bots[currentSeat2].getFirst() == 1 && claimPhase == 1 && !GameScreen.stageManager.isActive()) {
                                        savedCursorPrev--;
                                        if (savedCursorPrev <= 0) {
                                            if (state5 != 8) {
                                                savedCursorPrev = savedCursor;
                                                pendingArg = 8;
                                            } else {
                                                beginTurn();
                                                pendingArg = 8;
                                            }
                                        }
                                    } else if (bots[currentSeat2].getFirst() == 2 && claimPhase == 0) {
                                        if (GameScreen.stageManager.isActive()) {
                                            claimPhase = 1;
                                            handTiles[16][currentSeat2] = drawCard();
                                            if (handTiles[16][currentSeat2] > 39) {
                                                counters[0][currentSeat2]++;
                                                counters[counters[0][currentSeat2]][currentSeat2] = handTiles[16][currentSeat2];
                                                GameScreen.stageManager.sendValues(false, true, 52, new int[]{currentSeat2, handTiles[16][currentSeat2], remaining});
                                                sleep(200L);
                                                claimPhase = 0;
                                                if (counters[0][currentSeat2] == 8) {
                                                    evaluateHand(currentSeat2);
                                                    blockedColumn = -1;
                                                    GameScreen.stageManager.sendValues(false, true, 60, new int[]{currentSeat2, 4});
                                                } else if (checkSpecialWin()) {
                                                    evaluateHand(currentSeat);
                                                    GameScreen.stageManager.sendValues(false, true, 60, new int[]{currentSeat, 4});
                                                }
                                                if (remaining == 0) {
                                                    phase = 11;
                                                    animFrame = 0;
                                                }
                                            } else {
                                                GameScreen.stageManager.sendValues(false, true, 53, new int[]{currentSeat2, handTiles[16][currentSeat2], remaining});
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
                                    // The same countdown runs on the active side while this
                                    // device's seat holds a tile, and on either side while the
                                    // chow picker is open.
                                    if (GameScreen.stageManager.isActive() && bots[currentSeat2].getFirst() == 1 && claimPhase == 1 || claimTarget != -1) {
                                        savedCursorPrev--;
                                        if (savedCursorPrev <= 0) {
                                            if (state5 != 8) {
                                                savedCursorPrev = savedCursor;
                                                pendingArg = 8;
                                            } else {
                                                beginTurn();
                                                pendingArg = 8;
                                            }
                                        }
                                    }
                                    if (state5 != 10 && playing) {
                                        tick(100L);
                                    }
                                    break;
                                case 11:
                                    // The active side reports the drawn hand with code 66, and the
                                    // passive side counts it in Config.drawnGames. animFrame
                                    // starts at 150 online.
                                    if (GameScreen.stageManager.isActive()) {
                                        GameScreen.stageManager.sendValue(false, true, 66, 0);
                                    } else {
                                        Config.drawnGames++;
                                    }
                                    SoundPlayer.stopCurrent();
                                    animFrame = 0;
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
                                case 13:
                                    // Resets shared state, sends code 16 and hands over to a new
                                    // GameScreen2 in state 11 with nextScreen 18.
                                    resetState();
                                    GameScreen.stageManager.resetRoundCounter();
                                    GameScreen.stageManager.sendValue(GameScreen.stageManager.isActive(), !GameScreen.stageManager.isActive(), 16, GameScreen.stageManager.shift);
                                    GameScreen.stageManager.ready = true;
                                    GameScreen.stageManager.pending = false;
                                    GameScreen.stageManager.setState(0);
                                    fadeOut = 0;
                                    nextScreen = 18;
                                    finished2 = true;
                                    state5 = 11;
                                    return new GameScreen2();
                                case 15:
                                    break;
                                case 50:
                                    // handle the next event sent by the session
                                    if (fadeOut == 0 && GameScreen.stageManager.getState() != 0) {
                                        fadeOut = GameScreen.stageManager.getState();
                                    }
                                    // fadeOut latches the session state, so a case can run over
                                    // several passes; each case that finishes clears both the
                                    // latch and the session state with setState(0).
                                    switch (fadeOut) {
                                        // Session state 1: a seat drew, and its tile and the wall
                                        // count arrive. For this device's seat on the active side
                                        // play returns to phase 5. On the passive side the options
                                        // are computed as offline and any open one moves to phase
                                        // 7. Other seats stay in phase 50.
                                        case 1:
                                            currentSeat2 = GameScreen.stageManager.getSelected();
                                            handTiles[16][currentSeat2] = GameScreen.stageManager.getRowValue();
                                            remaining = GameScreen.stageManager.getTotal();
                                            claimPhase = 1;
                                            GameScreen.stageManager.setState(0);
                                            fadeOut = 0;
                                            if (GameScreen.stageManager.isActive() && currentSeat2 == 0) {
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
                                                        drawn = true;
                                                    }
                                                }
                                                if (!active2 && !canClaim && !drawn) {
                                                    break;
                                                }
                                                phase = 7;
                                            }
                                            break;
                                        // Session state 2: a discard from seat getTurn(). The tile
                                        // is appended and, if it is in that seat's column,
                                        // replaced by the held tile before the column is
                                        // re-sorted. The active side then ends an empty wall with
                                        // code 66 or sorts out claims with evaluateDiscards2.
                                        case 2:
                                            {
                                                blockedColumn = GameScreen.stageManager.getTurn();
                                                discards[0]++;
                                                discards[discards[0]] = GameScreen.stageManager.getLastLog();
                                                claimPhase = 0;
                                                if (findIndex(blockedColumn, discards[discards[0]], handSizes[blockedColumn], 16) != -1) {
                                                    handTiles[findIndex(blockedColumn, discards[discards[0]], handSizes[blockedColumn], 16)][blockedColumn] = handTiles[16][blockedColumn];
                                                    sortColumn(blockedColumn, handSizes[blockedColumn], 15);
                                                }
                                                claimPhase = 0;
                                                GameScreen.stageManager.setState(0);
                                                fadeOut = 0;
                                                if (GameScreen.stageManager.isActive()) {
                                                    if (remaining == 0) {
                                                        GameScreen.stageManager.sendValue(true, true, 66, 0);
                                                        phase = 50;
                                                        animFrame = 0;
                                                        break;
                                                    }
                                                    evaluateDiscards2();
                                                }
                                                break;
                                            }
                                        // Session state 4 only updates the wall count.
                                        case 4:
                                            remaining = GameScreen.stageManager.getTotal();
                                            GameScreen.stageManager.setState(0);
                                            fadeOut = 0;
                                            break;
                                        // Session state 5: a kong from seat getSelected()'s own
                                        // tiles. If collectTriple ends the hand, the active side
                                        // keeps phase 11; the passive side turns it back into 50
                                        // and waits for session state 13.
                                        case 5:
                                            {
                                                int seat = GameScreen.stageManager.getSelected();
                                                collectTriple(seat);
                                                actionKind = 7;
                                                focusTile = seat;
                                                runAnimation();
                                                if (phase == 11) {
                                                    animFrame = 0;
                                                }
                                                GameScreen.stageManager.setState(0);
                                                fadeOut = 0;
                                                if (GameScreen.stageManager.isActive()) {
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
                                        // Session state 6: a kong on the discard, handled with the
                                        // same phase rules as state 5.
                                        case 6:
                                            {
                                                int seat = GameScreen.stageManager.getSelected();
                                                pushCardChecked(seat);
                                                actionKind = 7;
                                                focusTile = seat;
                                                runAnimation();
                                                if (phase == 11) {
                                                    animFrame = 0;
                                                }
                                                GameScreen.stageManager.setState(0);
                                                fadeOut = 0;
                                                if (GameScreen.stageManager.isActive()) {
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
                                        // Session state 7: this device checks its own claims on
                                        // the newest discard. A win comes first; unless seat 0 has
                                        // a standing ready declaration, pong, kong and chow offers
                                        // set the option flags.
                                        case 7:
                                            {
                                                findClaimSeat(0);
                                                if (callFlags[0] != 1 || faceTable[0][1] != 1) {
                                                    findPongSeat(0);
                                                    findKongSeat(0);
                                                    findChowSeat(0);
                                                }
                                                GameScreen.stageManager.setState(0);
                                                fadeOut = 0;
                                                break;
                                            }
                                        // Session state 8: a pong by seat getSelected(). If the
                                        // seat to move is this device's seat, its kong and ready
                                        // options are recomputed and play returns to phase 5.
                                        case 8:
                                            {
                                                int seat = GameScreen.stageManager.getSelected();
                                                pushCard(seat);
                                                actionKind = 1;
                                                focusTile = seat;
                                                runAnimation();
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
                                                        drawn = true;
                                                    }
                                                    phase = 5;
                                                }
                                                GameScreen.stageManager.setState(0);
                                                fadeOut = 0;
                                                if (GameScreen.stageManager.isActive()) {
                                                    phase = 5;
                                                }
                                                break;
                                            }
                                        // Session state 9: a chow by seat getSelected(). Only the
                                        // meld count, the discard pile and the turn change here.
                                        case 9:
                                            currentSeat2 = GameScreen.stageManager.getSelected();
                                            handSizes[currentSeat2] += 3;
                                            discards[0]--;
                                            claimPhase = 1;
                                            actionKind = 0;
                                            focusTile = currentSeat2;
                                            runAnimation();
                                            GameScreen.stageManager.setState(0);
                                            fadeOut = 0;
                                            break;
                                        // Session state 10: nobody claimed, so the turn passes to
                                        // the seat after the discarder; blockedColumn 3 gives seat
                                        // 0.
                                        case 10:
                                            currentSeat2 = (blockedColumn + 1) % 4;
                                            phase = 5;
                                            GameScreen.stageManager.setState(0);
                                            fadeOut = 0;
                                            break;
                                        case 11:
                                            {
                                                int seat = GameScreen.stageManager.getSelected();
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
                                                runAnimation();
                                                GameScreen.stageManager.setState(0);
                                                fadeOut = 0;
                                                break;
                                            }
                                        case 12:
                                            {
                                                int seat = GameScreen.stageManager.getSelected();
                                                currentSeat = seat;
                                                actionKind = GameScreen.stageManager.getDelay();
                                                focusTile = seat;
                                                evaluateHand(seat);
                                                GameScreen.stageManager.setState(0);
                                                fadeOut = 0;
                                                break;
                                            }
                                        case 13:
                                            phase = 11;
                                            GameScreen.stageManager.setState(0);
                                            fadeOut = 0;
                                            break;
                                        // Precedence: a win is sent with 60, then getPinA with 57,
                                        // getPinB with 56 and getPinC with 68; with no claim the
                                        // turn passes on. Until every answer is counted the state
                                        // stays 14 and is checked again on the next pass.
                                        case 14:
                                            // once every answer is in, the strongest claim wins
                                            if (GameScreen.stageManager.getUpdates() >= GameScreen.stageManager.getMoves()) {
                                                if (GameScreen.stageManager.getDirection() != -1) {
                                                    GameScreen.stageManager.sendValues(true, true, 60, new int[]{GameScreen.stageManager.getDirection(), 4});
                                                } else if (GameScreen.stageManager.getPinA() != -1) {
                                                    GameScreen.stageManager.sendValue(true, true, 57, GameScreen.stageManager.getPinA());
                                                } else if (GameScreen.stageManager.getPinB() != -1) {
                                                    GameScreen.stageManager.sendValue(true, true, 56, GameScreen.stageManager.getPinB());
                                                } else if (GameScreen.stageManager.getPinC() != -1) {
                                                    GameScreen.stageManager.sendValue(true, true, 68, GameScreen.stageManager.getPinC());
                                                } else {
                                                    currentSeat2 = (blockedColumn + 1) % 4;
                                                    phase = 5;
                                                }
                                                GameScreen.stageManager.setState(0);
                                                fadeOut = 0;
                                            }
                                            GameScreen.stageManager.pending = false;
                                            break;
                                        // Session state 15 offers a chow to the seat after the
                                        // discarder. A computer seat claims through calledTile 4
                                        // on the active side. This device's seat builds the chow
                                        // with claimChow or opens the picker in phase 8 when
                                        // several shapes fit.
                                        case 15:
                                            {
                                                int baseSeat = (GameScreen.stageManager.getSelected() + GameScreen.stageManager.shift) % 4;
                                                if (bots[baseSeat].getFirst() == 0) {
                                                    if (GameScreen.stageManager.isActive()) {
                                                        calledTile = 4;
                                                        claimSeat = (currentSeat2 + 1) % 4;
                                                        phase = 5;
                                                        GameScreen.stageManager.setState(0);
                                                        fadeOut = 0;
                                                        break;
                                                    }
                                                    GameScreen.stageManager.setState(0);
                                                    fadeOut = 0;
                                                    break;
                                                }
                                                if (bots[baseSeat].getFirst() == 1) {
                                                    currentSeat2 = baseSeat;
                                                    sleepBriefly();
                                                    claimChow(currentSeat2);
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
                                                        runAnimation();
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
                                                            drawn = true;
                                                            tick(100L);
                                                        }
                                                    }
                                                    GameScreen.stageManager.setState(0);
                                                    fadeOut = 0;
                                                    break;
                                                }
                                                if (bots[baseSeat].getFirst() == 2) {
                                                    GameScreen.stageManager.setState(0);
                                                    fadeOut = 0;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // A finished game clears the session state and leaves phase 50
                                    // without ticking.
                                    if (GameScreen.gameState.isDone()) {
                                        GameScreen.stageManager.setState(0);
                                        fadeOut = 0;
                                        break;
                                    }
                                    // While the connection status is not 1, 2 or 3, phase 50 keeps
                                    // animating and ticking. With one of those statuses the state
                                    // is cleared and the checks after the loop report the loss.
                                    if (GameScreen.stageManager.connection.getStatus() != 2 && GameScreen.stageManager.connection.getStatus() != 1 && GameScreen.stageManager.connection.getStatus() != 3) {
                                        if (fadeOut == 0 && GameScreen.stageManager.getState() == 0) {
                                            GameScreen.stageManager.pending = false;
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
                                    GameScreen.stageManager.setState(0);
                                    fadeOut = 0;
                                    break;
                                // Same wait as phase 11, without the report.
                                case 51:
                                    SoundPlayer.stopCurrent();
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
                                // Option phases online: savedIndexPrev counts down while an option
                                // is open, and at 0 countdown returns to 5 and pendingArg 8
                                // confirms it, so an unanswered offer is passed.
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
                                        if (callReady || canClaim || canPlayThird || active2 || drawn) {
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
                            // A win (state 6) or exit (state 10) ends the hand loop before
                            // updateState runs again.
                            if (state5 == 6 || state5 == 10) {
                                break;
                            }
                            updateState();
                            if (GameScreen.gameState.isDone() || GameScreen.stageManager.connection.getStatus() == 2 || GameScreen.stageManager.connection.getStatus() == 1 || GameScreen.stageManager.connection.getStatus() == 3) {
                                break;
                            }
                            GameScreen.stageManager.connection.dispatchMsg();
                        } while (GameScreen.stageManager.getState() != 16);
                        // playing false ends the stage loop, so the outer switch picks up state5:
                        // 6 after a win, 10 after leaving.
                        playing = false;
                        break;
                    // Stage 16 passes the exit to the session.
                    case 16:
                        GameScreen.stageManager.setState(16);
                        break;
                    // Stage 18 waits for session state 4 to start the next deal.
                    case 18:
                        if (nextScreen != 4 && GameScreen.stageManager.getState() == 4) {
                            setPendingAction(4);
                        }
                        break;
                    default:
                        break;
                }
                // A finished game loads message list 43, sets stage 16 and leaves through state
                // 10.
                if (GameScreen.gameState.isDone()) {
                    GameScreen.gameState.loadList(GameScreen.gameState.messages[43], this);
                    setPendingAction(16);
                    GameScreen.stageManager.ready = true;
                    state5 = 10;
                    break;
                }
                // With the connection up, messages are dispatched on each pass. Session state 16
                // from the other side loads message list 69 and leaves.
                if (GameScreen.stageManager.connection.getStatus() != 2 && GameScreen.stageManager.connection.getStatus() != 1 && GameScreen.stageManager.connection.getStatus() != 3) {
                    GameScreen.stageManager.connection.dispatchMsg();
                    if (GameScreen.stageManager.getState() == 16 && state5 != 10) {
                        GameScreen.gameState.loadList(GameScreen.gameState.messages[69], this);
                        GameScreen.stageManager.setActive(false);
                        setPendingAction(16);
                        GameScreen.stageManager.ready = true;
                        state5 = 10;
                        break;
                    }
                    if (state5 != 10 && !GameScreen.gameState.isDone() && GameScreen.stageManager.connection.getStatus() != 2 && GameScreen.stageManager.connection.getStatus() != 1
                            && GameScreen.stageManager.connection.getStatus() != 3 && playing) {
                        tick(100L);
                    }
                    updateState();
                    continue;
                }
                // A dropped connection loads message list 42 for status 1 and 43 for status 2 or
                // 3, then leaves through state 10.
                switch (GameScreen.stageManager.connection.getStatus()) {
                    case 1:
                        GameScreen.gameState.loadList(GameScreen.gameState.messages[42], this);
                        break;
                    case 2:
                        GameScreen.gameState.loadList(GameScreen.gameState.messages[43], this);
                        break;
                    case 3:
                        GameScreen.gameState.loadList(GameScreen.gameState.messages[43], this);
                        break;
                    default:
                        break;
                }
                GameScreen.stageManager.setActive(false);
                setPendingAction(16);
                GameScreen.stageManager.ready = true;
                state5 = 10;
                break;
            }
        }
    }

	/**
	 * A key is taken once; left pending it would repeat every frame (the cursor runs on). The soft
	 * keys wait for the pause menu or state 8, which take them.
	 */
	private static void takeKey() {
		if (pendingCode != -6 && pendingCode != -7) {
			resetCommand();
		}
	}

	/** 按键处理: 暂停菜单、出牌、吃碰杠听胡选项, 联机时把动作发给对方. */
	private void updateState() {
		// The loop body runs once, unless the pause-menu path sets pendingArg 8 and continues,
		// which replays the key checks for that automatic discard.
		while (true) {
			// Online with the in-game menu open, keys other than the soft keys only repaint.
			if (state5 != 8 && northRound && inMenu && pendingCode != -6 && pendingCode != -7) {
				repaintAll();
				return;
			}
			if (northRound) {
				// In the overview each key turns a page. The third key returns to play (state 5
				// offline, 11 online), and for a ready player who cannot win it discards the held
				// tile at once.
				if (state5 == 8 && !inMenu) {
					if (pendingArg != 0 || pendingCode != 0) {
						if (lockedCount < 2) {
							lockedCount++;
						} else {
							state5 = 5;
							if (northRound) {
								state5 = 11;
							}
							lockedCount = 0;
							if (!canClaim && allowDoubleRon) {
								pendingArg = 8;
								updateState();
							}
							delayTicks = 6;
						}
					}
					repaintAll();
				}
			} else if (state5 == 8) {
				if (pendingArg != 0 || pendingCode != 0) {
					if (lockedCount < 2) {
						lockedCount++;
					} else {
						beginTurn();
						delayTicks = 6;
					}
				}
				repaintAll();
			}
			// Only the soft keys -6 and -7 reach the switch below; other codes go straight to the
			// state handling.
			if (GameEngine.pendingCode != -6 && GameEngine.pendingCode != -7) {
				break;
			}
			switch (state5) {
				case 5:
					if (GameEngine.pendingCode == -6 && phase == 5) { // 左键: 暂停菜单
						GameScreen.loadStage(1, null);
						SoundPlayer.stopCurrent();
						// The pause menu runs through switchTo. Selected item 2 quits to state 10;
						// anything else reloads the game stage and resumes.
						MenuScreen f1 = new MenuScreen(1);
						repaintAll();
						GameEngine.switchTo(f1);
						if (f1.getSelectedItem() == 2) {
							state5 = 10;
							return;
						}
						GameScreen.loadStage(3, null);
						// A ready player hears sounds[6] again on resuming. With automatic turns,
						// a held tile that does not win is discarded at once.
						if (callFlags[0] == 1) {
							sounds[6].play(0);
							sleep(500L);
						}
						if (!canClaim && allowDoubleRon) {
							pendingArg = 8;
							continue;
						}
						return;
					}
					// -7 opens the overview, but only while the player holds a tile with no chow
					// or pong offer open.
					if (GameEngine.pendingCode == -7 && phase == 5 && !callReady && !canPlayThird && claimPhase == 1
							&& currentSeat2 == 0) {
						state5 = 8;
						delayTicks = -1;
					}
					repaintAll();
					break;
				case 11:
					if (GameEngine.pendingCode != -6 && GameEngine.pendingCode != -7) {
						break;
					}
					if (GameEngine.pendingCode == -6) {
						// Online, -6 with the menu open quits to state 10. Without the menu open,
						// it opens the menu only for the listed nextScreen values.
						if (inMenu) {
							GameScreen.stageManager.finishTurn(true);
							GameScreen.gameState.slotList.setText(GameScreen.gameState.messages[68]);
							tick(5000L);
							inMenu = false;
							GameScreen.gameState.slotList.setNext((GameEngine) null);
							nextScreen = 16;
							GameScreen.stageManager.setActive(false);
							GameScreen.stageManager.pending = true;
							state5 = 10;
							playing = false;
						} else if (!inMenu && (nextScreen == 8 || nextScreen == 0 || nextScreen == 1 || nextScreen == 2
								|| nextScreen == 3 || nextScreen == 18)) {
							inMenu = true;
							GameScreen.gameState.slotList.setText(GameScreen.gameState.messages[40]);
							GameScreen.gameState.slotList.setNext(this);
						}
					} else if (!inMenu && GameEngine.pendingCode == -7 && (phase == 5 || phase == 50)) {
						if (!callReady && !canPlayThird && claimPhase == 1 && currentSeat2 == 0) {
							state5 = 8;
							delayTicks = -1;
						} else if (phase == 50) {
							state5 = 8;
							delayTicks = -1;
						}
					} else if (inMenu && GameEngine.pendingCode == -7) {
						inMenu = false;
					}
					repaintAll();
					break;
				default:
					break;
			}
			break;
		}
		switch (state5) {
			case 0:
				return;
			case 1:
				return;
			case 5:
				// Offline play. Phase 12 waits for the win card to finish and then shows the
				// breakdown in state 6; phase 1 keeps the deal counter at 0. With no option open,
				// keys move the cursor or discard; otherwise they drive the option bar.
				if (phase != 11) {
					if (phase == 12) {
						if (!actionVisible) {
							tick(1000L);
							GameScreen.loadStage(4, null);
							state5 = 6;
							sounds[5].play(0);
						}
					} else if (phase == 1) {
						flags = 0;
					} else if (!callReady && !canClaim && !canPlayThird && !active2 && !drawn) {
						if (!freezeInput) {
							if (phase == 5) {
								if (currentSeat2 == 0 && claimPhase == 1) {
									// pendingArg 2 and 5 move the cursor through rows
									// handSizes[0]..16 and wrap at both ends: with handSizes[0] 3
									// and tileLimit 3, moving down lands on 16. During ready
									// selection the cursor skips tiles whose cellOccupied count is
									// 0, trying at most 17 steps.
									switch (pendingArg) {
										case 2:
											if (paused) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
												break;
											}
											tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
											break;
										case 5:
											if (paused) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit < 16 ? tileLimit + 1 : handSizes[0];
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
												break;
											}
											tileLimit = tileLimit < 16 ? tileLimit + 1 : handSizes[0];
											break;
										case 8: {
											// 出牌
											if (!allowDoubleRon) {
												SoundPlayer.stopCurrent();
												sounds[8].play(1);
												sleep(500L);
											}
											// The discarded tile is appended to discards, the held
											// tile in row 16 takes its row, and rows up to 15 are
											// sorted again.
											idleTicks = 0;
											discards[0]++;
											discards[discards[0]] = handTiles[tileLimit][0];
											lastAction = 1;
											// A pending ready declaration completes with this
											// discard: callFlags[0] is set, the ready card shows,
											// and from now on allowDoubleRon makes the player's
											// turns automatic.
											if (paused) {
												paused = false;
												allowDoubleRon = true;
												callFlags[0] = 1;
												animTicks = 0;
												actionVisible = true;
												actionKind = 3;
												SoundPlayer.stopCurrent();
												sounds[6].play(0);
												sleep(500L);
											}
											ruleSet.record(currentSeat2, handTiles[tileLimit][currentSeat2]);
											handTiles[tileLimit][0] = handTiles[16][0];
											claimPhase = 0;
											sortColumn(0, handSizes[0], 15);
											// A ready flag without a standing declaration is
											// dropped when no unseen winning tile remains
											// (countWaitingTiles below 1).
											if (faceTable[currentSeat2][1] == 1 && !allowDoubleRon && countWaitingTiles(currentSeat2) < 1) {
												faceTable[currentSeat2][1] = 0;
											}
											tileLimit = 16;
											// 电脑按难度决定是否胡这张弃牌
											int claimant;
											if ((claimant = findDiscardClaim()) != -1) {
												// A ready bot with faceTable column 5 set wins only
												// when its unseen-wait score is below 6: at exactly
												// 5 on an even nextRandom(0, 10); otherwise by
												// difficulty, where 0 needs nextRandom(0, 6) to give
												// 0, 1 needs nextRandom(0, 3) to give 0, and other
												// levels always win. Other claimants use only the
												// difficulty rolls.
												if (faceTable[claimant][5] == 1 && faceTable[claimant][1] == 1) {
													if (countWaitingTiles(claimant) < 6) {
														if (countWaitingTiles(claimant) == 5) {
															if (nextRandom(0, 10) % 2 == 0) {
																evaluateHand(claimant);
															}
														} else if (cardCounts[0] == 0) {
															if (nextRandom(0, 6) == 0) {
																evaluateHand(claimant);
															}
														} else if (cardCounts[0] != 1) {
															evaluateHand(claimant);
														} else if (nextRandom(0, 3) == 0) {
															evaluateHand(claimant);
														}
													}
												} else if (cardCounts[0] == 0 ? nextRandom(0, 6) == 0
														: cardCounts[0] != 1 || nextRandom(0, 3) == 0) {
													evaluateHand(claimant);
												}
											}
											// If no win ended the hand and no kong, pong or chow
											// is offered, the turn passes to seat 1. offerKong is
											// tried first, and a true result skips the later
											// checks.
											if (phase != 12 && !offerKong(-1) && !offerPong(-1) && !checkChowOffer()) {
												currentSeat2++;
											}
											break;
										}
										default:
											break;
									}
								}
							} else if (claimTarget != -1) {
								// 选择吃牌组合
								if (pendingArg == 2) {
									// claimTarget stays within 1..candidates[0]-1, so claimTarget
									// + 1 always names the second tile.
									claimTarget = claimTarget == 1 ? 1 : claimTarget - 1;
								} else if (pendingArg == 5) {
									claimTarget = claimTarget == candidates[0] - 1 ? claimTarget : claimTarget + 1;
								} else if (pendingArg == 8) {
									// Confirming moves the two chosen tiles to the front of the
									// concealed rows and writes candidate, discard, candidate into
									// the three rows from handSizes[0]. The tile pushed out of row
									// handSizes[0]+2 becomes the held tile in row 16, the discard
									// leaves the pile, and the player must discard next.
									int discard = discards[discards[0]];
									for (int row = handSizes[0]; row < 16; row++) {
										if (handTiles[row][0] == candidates[claimTarget]) {
											handTiles[row][0] = handTiles[handSizes[0]][0];
											break;
										}
									}
									for (int row = handSizes[0] + 1; row < 16; row++) {
										if (handTiles[row][0] == candidates[claimTarget + 1]) {
											handTiles[row][0] = handTiles[handSizes[0] + 1][0];
											break;
										}
									}
									handTiles[16][0] = handTiles[handSizes[0] + 2][0];
									handTiles[handSizes[0]][0] = candidates[claimTarget];
									handTiles[handSizes[0] + 1][0] = discard;
									handTiles[handSizes[0] + 2][0] = candidates[claimTarget + 1];
									handSizes[0] += 3;
									discards[0]--;
									claimPhase = 1;
									currentSeat2 = 0;
									claimTarget = -1;
									candidates[0] = 0;
									phase = 5;
									sortColumn(0, handSizes[0], 16);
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
										drawn = true;
										tick(100L);
									}
								}
							}
						}
					} else {
						// 杠碰吃胡等选项: 0=吃, 1=碰, 2=杠, 3=听, 4=胡, 5=过
						switch (pendingArg) {
							// Moving down skips options that are not open: from 5 it tries 4 if
							// canClaim, then 3, 2, 1 and 0, and wraps back to 5. Example: with
							// only canPlayThird open, down from 5 lands on 1, and down again wraps
							// to 5.
							case 2:
								countdown--;
								if (countdown < 0) {
									countdown = 5;
								}
								if (countdown == 4 && !canClaim) {
									countdown--;
								}
								if (countdown == 3 && !drawn) {
									countdown--;
								}
								if (countdown == 2 && !active2) {
									countdown--;
								}
								if (countdown == 1 && !canPlayThird) {
									countdown--;
								}
								if (countdown == 0 && !callReady) {
									countdown = 5;
								}
								break;
							// Moving up is the mirror image: from 5 it wraps to 0 and skips
							// forward past closed options up to 4, then to 5.
							case 5:
								countdown++;
								if (countdown > 5) {
									countdown = 0;
								}
								if (countdown == 0 && !callReady) {
									countdown++;
								}
								if (countdown == 1 && !canPlayThird) {
									countdown++;
								}
								if (countdown == 2 && !active2) {
									countdown++;
								}
								if (countdown == 3 && !drawn) {
									countdown++;
								}
								if (countdown == 4 && !canClaim) {
									countdown = 5;
								}
								break;
							// Confirming first clears every option flag, which hides the bar, then
							// acts on countdown. A card shows for every choice except pass (5) and
							// ready (3).
							case 8:
								animTicks = 0;
								if (countdown != 5 && countdown != 3) {
									actionVisible = true;
								}
								drawn = false;
								active2 = false;
								callReady = false;
								canPlayThird = false;
								canClaim = false;
								if (countdown == 0) {
									sounds[1].play(1);
									sleep(500L);
									boolean chow = true;
									int discard;
									// 检查弃牌能否与手牌组成顺子
									if ((discard = discards[discards[0]]) < 30) {
										boolean merge1 = false;
										boolean merge2 = false;
										boolean merge3 = false;
										boolean merge4 = false;
										for (int row3 = handSizes[0]; row3 < 16; row3++) {
											int tile = handTiles[row3][0];
											if (discard % 10 > 1 && discard - tile == 2) {
												merge1 = true;
											}
											if (discard % 10 > 0 && discard - tile == 1) {
												merge2 = true;
											}
											if (discard % 10 < 8 && tile - discard == 1) {
												merge3 = true;
											}
											if (discard % 10 < 7 && tile - discard == 2) {
												merge4 = true;
											}
										}
										// When only the low shape fits the chow is built at once.
										// When a higher shape fits as well, candidates keeps the
										// choices and claimTarget 1 opens the picker instead.
										if (merge1 && merge2) {
											if (!merge3) {
												takeMeldTiles(0, discard - 2, discard - 1);
												handTiles[handSizes[0]][0] = discard - 2;
												handTiles[handSizes[0] + 1][0] = discard - 1;
												handTiles[handSizes[0] + 2][0] = discard;
											} else {
												candidates[0] = 3;
												candidates[1] = discard - 2;
												candidates[2] = discard - 1;
												candidates[3] = discard + 1;
												if (merge4) {
													candidates[0]++;
													candidates[4] = discard + 2;
												}
												chow = false;
											}
										} else if (merge2 && merge3) {
											if (!merge4) {
												takeMeldTiles(0, discard - 1, discard + 1);
												handTiles[handSizes[0]][0] = discard - 1;
												handTiles[handSizes[0] + 1][0] = discard;
												handTiles[handSizes[0] + 2][0] = discard + 1;
											} else {
												candidates[0] = 3;
												candidates[1] = discard - 1;
												candidates[2] = discard + 1;
												candidates[3] = discard + 2;
												chow = false;
											}
										} else if (merge3 && merge4) {
											takeMeldTiles(0, discard + 1, discard + 2);
											handTiles[handSizes[0]][0] = discard;
											handTiles[handSizes[0] + 1][0] = discard + 1;
											handTiles[handSizes[0] + 2][0] = discard + 2;
										}
									}
									// A chow built here adds three meld rows and leaves the player
									// holding a tile. The picker path leaves this to the confirm
									// key.
									if (chow) {
										handSizes[0] += 3;
										sortColumnFrom(0, handSizes[0]);
										claimPhase = 1;
										discards[0]--;
										currentSeat2 = 0;
										phase = 5;
									}
									if (candidates[0] != 0) {
										claimTarget = 1;
									} else {
										claimTarget = -1;
									}
									actionKind = 0;
									// After a finished chow, ruleSet checks whether the new hand
									// is ready and, if so, opens the ready option.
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
											drawn = true;
											tick(100L);
										}
									}
								} else {
									// Pass before a draw hands the turn to the next seat. Pass
									// while holding a tile only returns to phase 5.
									if (countdown == 5 && claimPhase == 0) {
										currentSeat2 = currentSeat2 >= 3 ? 0 : currentSeat2 + 1;
									} else {
										if (countdown != 3 && countdown != 5 && countdown != 4) {
											sounds[1].play(1);
											sleep(500L);
										}
										// Option 1 pongs the discard. Option 2 kongs the discard
										// before a draw or declares a kong from the hand after
										// one. Option 3 starts ready selection: wait lists are
										// built for every possible discard and the cursor moves to
										// the first tile that has one.
										if (countdown == 1) {
											pushCard(0);
											actionKind = 1;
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
												drawn = true;
												tick(100L);
											}
										} else if (countdown == 2 && claimPhase == 0) {
											pushCardChecked(0);
											actionKind = 2;
										} else if (countdown == 2 && claimPhase == 1) {
											collectTriple(0);
											actionKind = 7;
										} else if (countdown == 3 && claimPhase == 1) {
											paused = true;
											evaluateDiscards();
											if (cellOccupied[handTiles[tileLimit][0]][0] == 0) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
											}
										}
									}
									if (phase != 11) {
										phase = 5;
									}
									// Option 4 wins: actionKind 8 for a self-drawn tile and 4 for
									// a discard, both scored by evaluateHand(0).
									if (countdown == 4) {
										SoundPlayer.stopCurrent();
										sounds[2].play(1);
										sleep(500L);
										if (GameScreen.musicOn) {
											SoundPlayer.vibrate(1200);
										}
										if (claimPhase == 1) {
											actionKind = 8;
										} else {
											actionKind = 4;
										}
										evaluateHand(0);
									}
								}
								// Pass is preselected and the bar slides in again for the next
								// offer.
								countdown = 5;
								animTimer = 5;
								break;
							default:
								break;
						}
					}
				}
				// A key other than a soft key is taken once, and the frame is repainted with the
				// new state.
				takeKey();
				repaintAll();
				return;
			case 6:
				// pendingArg 1 and 6 page the breakdown within the range paint shows arrows for. 8
				// moves to the coin tally, with a one-second pause before it.
				switch (GameEngine.pendingArg) {
					case 1:
						if (scrollOffset >= 1) {
							scrollOffset--;
						}
						break;
					case 6:
						if (actionCount - 2 >= 4 * (scrollOffset + 1)) {
							scrollOffset++;
						}
						break;
					case 8:
						if (northRound) {
							countdownTimer = resetValue;
						}
						scrollOffset = 0;
						drawIndex = 0;
						state5 = 7;
						resultPending = true;
						delayPending = true;
						break;
					default:
						break;
				}
				takeKey();
				repaintAll();
				break;
			case 11:
				// 联机模式: 动作发送给对方
				if ((phase == 5 || phase == 50) && pendingCode == 42 || pendingCode == 35) {
					// The condition groups as (phase 5 or 50 with code 42) or code 35, so code 35
					// toggles sound in any phase.
					GameScreen.toggleSound();
					repaintAll();
				}
				// Online play uses the same cursor and option handling as offline, except that
				// moves are sent to the session instead of changing the table directly.
				if (phase != 11) {
					if (phase == 12) {
						if (!actionVisible) {
							tick(1000L);
							GameScreen.loadStage(4, null);
							state5 = 6;
							sounds[5].play(0);
							sleep(500L);
						}
					} else if (phase == 1) {
						flags = 0;
					} else if (!callReady && !canClaim && !canPlayThird && !active2 && !drawn) {
						if (!freezeInput) {
							if (phase == 5) {
								if (currentSeat2 == 0 && claimPhase == 1) {
									switch (pendingArg) {
										case 2:
											if (paused) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
												break;
											}
											tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
											break;
										case 5:
											if (paused) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit < 16 ? tileLimit + 1 : handSizes[0];
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
												break;
											}
											tileLimit = tileLimit < 16 ? tileLimit + 1 : handSizes[0];
											break;
										case 8:
											// An online discard is only sent: code 61 carries this
											// side's flag, the shift and the tile. Phase 50 waits
											// for the session to return it as state 2, where the
											// tile actually leaves the hand.
											savedCursorPrev = savedCursor;
											if (!allowDoubleRon) {
												SoundPlayer.stopCurrent();
												sounds[8].play(1);
												sleep(500L);
											}
											idleTicks = 0;
											GameScreen.stageManager.sendValues(GameScreen.stageManager.isActive(), true, 61,
													new int[] { GameScreen.stageManager.isActive() ? 1 : 0,
															GameScreen.stageManager.shift, handTiles[tileLimit][0] });
											lastAction = 1;
											if (paused) {
												paused = false;
												allowDoubleRon = true;
												callFlags[0] = 1;
												animTicks = 0;
												actionVisible = true;
												actionKind = 3;
												SoundPlayer.stopCurrent();
												sounds[6].play(0);
												sleep(500L);
											}
											ruleSet.record(currentSeat2, handTiles[tileLimit][currentSeat2]);
											if (faceTable[currentSeat2][1] == 1 && !allowDoubleRon && countWaitingTiles(currentSeat2) < 1) {
												faceTable[currentSeat2][1] = 0;
											}
											tileLimit = 16;
											phase = 50;
											break;
										default:
											break;
									}
								}
							} else if (claimTarget != -1) {
								if (pendingArg == 2) {
									claimTarget = claimTarget == 1 ? 1 : claimTarget - 1;
								} else if (pendingArg == 5) {
									claimTarget = claimTarget == candidates[0] - 1 ? claimTarget : claimTarget + 1;
								} else if (pendingArg == 8) {
									// Same chow assembly as offline, followed by code 55 with the
									// whole column so the other side can copy it, and the chow
									// card played synchronously.
									int discard = discards[discards[0]];
									for (int row = handSizes[0]; row < 16; row++) {
										if (handTiles[row][0] == candidates[claimTarget]) {
											handTiles[row][0] = handTiles[handSizes[0]][0];
											break;
										}
									}
									for (int row = handSizes[0] + 1; row < 16; row++) {
										if (handTiles[row][0] == candidates[claimTarget + 1]) {
											handTiles[row][0] = handTiles[handSizes[0] + 1][0];
											break;
										}
									}
									handTiles[16][0] = handTiles[handSizes[0] + 2][0];
									handTiles[handSizes[0]][0] = candidates[claimTarget];
									handTiles[handSizes[0] + 1][0] = discard;
									handTiles[handSizes[0] + 2][0] = candidates[claimTarget + 1];
									handSizes[0] += 3;
									discards[0]--;
									claimPhase = 1;
									currentSeat2 = 0;
									GameScreen.stageManager.sendValues(false, true, 55,
											new int[] { GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift,
													handTiles[0][0], handTiles[1][0], handTiles[2][0], handTiles[3][0],
													handTiles[4][0], handTiles[5][0], handTiles[6][0], handTiles[7][0],
													handTiles[8][0], handTiles[9][0], handTiles[10][0], handTiles[11][0],
													handTiles[12][0], handTiles[13][0], handTiles[14][0], handTiles[15][0],
													handTiles[16][0] });
									claimTarget = -1;
									candidates[0] = 0;
									phase = 5;
									sortColumn(0, handSizes[0], 16);
									ruleSet.reset(currentSeat2);
									ruleSet.analyse(currentSeat2, handTiles, handSizes);
									if (faceTable[currentSeat2][1] != 1) {
										active2 = collectReadyGroups();
										if (ruleSet.results[currentSeat2][1] == 1) {
											faceTable[currentSeat2][1] = 1;
										} else if (ruleSet.results[currentSeat2][2] == 1) {
											faceTable[currentSeat2][2] = 1;
										}
									}
									if (faceTable[currentSeat2][1] == 1) {
										drawn = true;
										tick(100L);
									}
									animTicks = 0;
									actionKind = 0;
									sounds[1].play(1);
									sleep(500L);
									runAnimation();
								}
							}
						}
					} else {
						switch (pendingArg) {
							case 2:
								countdown--;
								if (countdown < 0) {
									countdown = 5;
								}
								if (countdown == 4 && !canClaim) {
									countdown--;
								}
								if (countdown == 3 && !drawn) {
									countdown--;
								}
								if (countdown == 2 && !active2) {
									countdown--;
								}
								if (countdown == 1 && !canPlayThird) {
									countdown--;
								}
								if (countdown == 0 && !callReady) {
									countdown = 5;
								}
								break;
							case 5:
								countdown++;
								if (countdown > 5) {
									countdown = 0;
								}
								if (countdown == 0 && !callReady) {
									countdown++;
								}
								if (countdown == 1 && !canPlayThird) {
									countdown++;
								}
								if (countdown == 2 && !active2) {
									countdown++;
								}
								if (countdown == 3 && !drawn) {
									countdown++;
								}
								if (countdown == 4 && !canClaim) {
									countdown = 5;
								}
								break;
							case 8: {
								// Claims on a discard are sent with code 67 and the option number,
								// and the active side enters state 14 itself to collect the
								// answers. Actions on one's own tile go out directly: 58 for a
								// kong, 62 for ready and 60 for a win.
								savedCursorPrev = savedCursor;
								savedIndexPrev = savedIndex;
								boolean wasDrawn = drawn;
								drawn = false;
								active2 = false;
								callReady = false;
								canPlayThird = false;
								canClaim = false;
								if (countdown == 0) {
									GameScreen.stageManager.sendValues(GameScreen.stageManager.isActive(),
											!GameScreen.stageManager.isActive(), 67,
											new int[] { GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift, 0 });
									phase = 50;
									if (GameScreen.stageManager.isActive()) {
										GameScreen.stageManager.setState(14);
										fadeOut = 14;
									}
								} else {
									if (countdown == 5 && claimPhase == 0) {
										GameScreen.stageManager.sendValues(GameScreen.stageManager.isActive(),
												!GameScreen.stageManager.isActive(), 67,
												new int[] { GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift, 5 });
										phase = 50;
										if (GameScreen.stageManager.isActive()) {
											GameScreen.stageManager.setState(14);
											fadeOut = 14;
										}
									} else if (countdown == 5 && claimPhase == 1 && wasDrawn) {
										callFlags[0] = 0;
										faceTable[0][1] = 0;
										ruleSet.reset(0);
									} else {
										if (countdown != 3 && countdown != 5 && countdown != 4) {
											sounds[1].play(1);
											sleep(500L);
										}
										if (countdown == 1) {
											GameScreen.stageManager.sendValues(GameScreen.stageManager.isActive(),
													!GameScreen.stageManager.isActive(), 67,
													new int[] { GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift, 1 });
											phase = 50;
											if (GameScreen.stageManager.isActive()) {
												GameScreen.stageManager.setState(14);
												fadeOut = 14;
											}
										} else if (countdown == 2 && claimPhase == 0) {
											GameScreen.stageManager.sendValues(GameScreen.stageManager.isActive(),
													!GameScreen.stageManager.isActive(), 67,
													new int[] { GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift, 2 });
											phase = 50;
											if (GameScreen.stageManager.isActive()) {
												GameScreen.stageManager.setState(14);
												fadeOut = 14;
											}
										} else if (countdown == 2 && claimPhase == 1) {
											GameScreen.stageManager.sendValue(true, true, 58,
													GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift);
											phase = 50;
										} else if (countdown == 3 && claimPhase == 1) {
											paused = true;
											evaluateDiscards();
											if (cellOccupied[handTiles[tileLimit][0]][0] == 0) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
											}
											if (discards[0] <= 8) {
												if (discards[0] == 1 && faceTable[Config.playerSeat][1] == 1) {
													blockedFlags[Config.playerSeat][0] = 1;
												} else if (handSizes[currentSeat2] == 0 && faceTable[currentSeat2][1] == 1
														&& blockedFlags[currentSeat2][0] != 1) {
													blockedFlags[currentSeat2][1] = 1;
												}
											}
											GameScreen.stageManager.sendValue(false, true, 62,
													GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift);
											phase = 5;
										}
									}
									if (countdown == 5 && claimPhase == 1) {
										phase = 5;
									}
									if (countdown == 4 && claimPhase == 1) {
										SoundPlayer.stopCurrent();
										sounds[2].play(1);
										sleep(500L);
										if (GameScreen.musicOn) {
											SoundPlayer.vibrate(1200);
										}
										if (claimPhase == 1) {
											actionKind = 8;
										} else {
											actionKind = 4;
										}
										evaluateHand(0);
										GameScreen.stageManager.sendValues(false, true, 60,
												new int[] { GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift, actionKind });
									}
									if (countdown == 4 && claimPhase == 0) {
										GameScreen.stageManager.sendValues(GameScreen.stageManager.isActive(),
												!GameScreen.stageManager.isActive(), 67,
												new int[] { GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift, 4 });
										phase = 50;
										if (GameScreen.stageManager.isActive()) {
											GameScreen.stageManager.setState(14);
											fadeOut = 14;
										}
									}
								}
								countdown = 5;
								animTimer = 5;
								break;
							}
							default:
								break;
						}
					}
				}
				takeKey();
				repaintAll();
				return;
			default:
				break;
		}
	}

    /**
     * Leaves the overview and returns to play. For a ready player who cannot win, it feeds
     * pendingArg 8 back through updateState, so the held tile is discarded at once.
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

    public final void initSprites() {
        sprites = new SpriteSheet[15];
        pipSprites = new SpriteSheet[10];
    }

    /**
     * Reloads portrait sheets into pipSprites: mode 1 for seat 0 only, 2 for the four seats'
     * faceTable[k][0], 3 for all of 0 to 8. Slots 8 and 9 are reloaded last in every mode. Every
     * slot is emptied first, so any slot a mode does not load stays null.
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

    public final void loadMusic(ProgressScreen progress) {
        sounds = RecordStorage.loadItems("mid", progress);
    }

    public final void loadStrings(ProgressScreen progress) {
        labels = RecordStorage.readStrings("strc", progress);
    }

    /**
     * Portraits of seats 3, 2 and 1 along the top. Each also shows its second frame, moved by
     * GameScreen.yPositions, on passes where tick % 30 equals a fresh nextRandom(0, 30).
     */
    private static void drawSlotTiles(Graphics graphics, int tick) {
        int phase = tick % 30;
        pipSprites[faceTable[3][0]].drawFrame(graphics, 0, GameScreen.originX - 42, GameScreen.originY + 6);
        if (phase == GameEngine.nextRandom(0, 30)) {
            pipSprites[faceTable[3][0]].drawFrame(graphics, 1, GameScreen.originX - 42, GameScreen.originY + 6 + GameScreen.yPositions[faceTable[3][0]]);
        }
        pipSprites[faceTable[2][0]].drawFrame(graphics, 0, GameScreen.originX + 54, GameScreen.originY - 18);
        if (phase == GameEngine.nextRandom(0, 30)) {
            pipSprites[faceTable[2][0]].drawFrame(graphics, 1, GameScreen.originX + 54, GameScreen.originY - 18 + GameScreen.yPositions[faceTable[2][0]]);
        }
        pipSprites[faceTable[1][0]].drawFrame(graphics, 0, GameScreen.originX + 156, GameScreen.originY + 6);
        if (phase == GameEngine.nextRandom(0, 30)) {
            pipSprites[faceTable[1][0]].drawFrame(graphics, 1, GameScreen.originX + 156, GameScreen.originY + 6 + GameScreen.yPositions[faceTable[1][0]]);
        }
    }

    /**
     * The argument is a row of the player's column (tileLimit), not a seat. It lists that tile's
     * waits from cellOccupied, and the start offset falls 14 pixels per extra wait to keep the row
     * centred: three waits give offset 56 and tiles at x + 84, 112 and 140.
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
     * left and right select frames 10 + value of sprites[4]; callers pass Config.roundWind and
     * Config.playerSeat.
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

    /**
     * The player's melds run along the rail with 6 extra pixels before each group of three. A -1,
     * tile, -11 group shows covered tiles with the tile stacked on the middle one, and a tile,
     * -10, tile group stacks a copy on its middle row.
     */
    private void drawBoard(Graphics graphics) {
        int shift = 6;
        if (callFlags[0] == 1) {
            for (int j = 0; j < 3; j++) {
                sprites[2].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 26 : 25, GameScreen.offsetX + j * 84, GameScreen.offsetY + 198 - 4);
            }
        }
        for (int j = 0; j < handSizes[0]; j++) {
            if (j != 0 && j % 3 == 0) {
                shift += 6;
            }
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
        // Concealed rows are 14 pixels apart. The cursor and the two chow picker tiles blink
        // between frames 44 and 45 every two frames, and each picker tile is marked only at its
        // first match.
        for (int k = handSizes[0]; k < 16; k++) {
            drawTile(graphics, handTiles[k][0], GameScreen.offsetX + (k * 14), GameScreen.offsetY + 218, 0);
            if (tileLimit == k && currentSeat2 == 0 && claimPhase == 1) {
                sprites[6].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 45 : 44, GameScreen.offsetX + (k * 14), GameScreen.offsetY + 213);
            }
            if (claimTarget > 0 && pendingA != 0 && candidates[claimTarget] == handTiles[k][0]) {
                sprites[6].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 45 : 44, GameScreen.offsetX + (k * 14), GameScreen.offsetY + 213);
                pendingA = 0;
            } else if (claimTarget > 0 && pendingB != 0 && candidates[claimTarget + 1] == handTiles[k][0]) {
                sprites[6].drawFrame(graphics, animFrame % 4 != 0 && animFrame % 4 != 1 ? 45 : 44, GameScreen.offsetX + (k * 14), GameScreen.offsetY + 213);
                pendingB = 0;
            }
        }
        // The held tile is drawn apart at x 226, and only on the player's own turn outside the
        // drop animation.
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
        // The wall count is clamped at 0 and drawn as tens and ones frames, so 47 draws frames 4
        // and 7.
        int tens;
        int ones;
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
     * Draws score as two digits only while it is below bonus and below 99. Callers pass tick
     * counts divided by 10, so 150 ticks show as 15.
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
     * melds = (handSizes + 1) / 3, so 6 rows give 2 groups. A group containing -1 or -10 gets its
     * own frame; any other group gets the plain one. Seats 1, 2 and 3 each lay the groups along
     * their own side of the table.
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
     * Deal animation by frame. Three dice travel along GameScreen.trackPoints and then rest
     * showing dice1 to dice3 until frame 20. From frame 21 every seat's row grows by four tiles
     * every three frames up to 16. From 31 to 42 each seat with flowers shows card 6 in its own
     * window of three frames, with a sound on the first frame.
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
        // Online, the other seats' names stay on screen until frame 30. Seat 1 is right-aligned,
        // seat 3 left-aligned and seat 2 centred at x 120.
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
     * Discards lie in rows of 9, 11, 13 and 15 tiles plus a last row, each row starting 11 pixels
     * further left and 19 lower. Discard 12 is the third in row two, at x 60 + 2 * 11. Codes map
     * to frames in blocks of nine per suit: 27 is frame 25, honour 33 is frame 30, and flower 41
     * is frame 35.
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
     * Draws a tile face over a base frame. With flag 10 the base goes 20 pixels below y; with any
     * other flag it goes at the rail height offsetY + 213 whatever y is. The code-to-frame mapping
     * is the same as in drawDiscards, on sprites[6], and -1 draws the covered frame 42.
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
     * Small-tile version on sprites[7]. All three markers, -1, -10 and -11, draw the same frame
     * 42.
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

	/**
	 * ms is a frame counter. The first sprite bobs over frames 0 to 2, moving 6 pixels per step,
	 * and a second sprite appears from frame 3 and bobs over 4 to 6; from frame 7 on both rest.
	 */
	private static void drawCursors(Graphics graphics, int ms) {
		int x = 0;
		int y = 0;
		if (ms == 0) {
			x = 2;
		} else if (ms == 1) {
			x = 0;
		} else if (ms == 2) {
			x = -1;
		} else if (ms == 3) {
			x = 0;
			y = 0;
		} else if (ms == 4) {
			y = 2;
		} else if (ms == 5) {
			y = 0;
		} else if (ms == 6) {
			y = -1;
		} else if (ms == 7) {
			y = 0;
		}
		GameScreen2.sprites[2].drawFrame(graphics, 27, GameScreen.offsetX + 72, GameScreen.offsetY + 96 + x * 6);
		if (ms >= 3) {
			GameScreen2.sprites[2].drawFrame(graphics, 28, GameScreen.offsetX + 120, GameScreen.offsetY + 96 + y * 6);
		}
	}

	private void drawOptions(Graphics graphics) {
		// The offered tile is shown in the centre for discard offers (claimPhase 0) and while win
		// is selected.
		if (this.claimPhase == 0 || this.countdown == 4) {
			GameScreen2.sprites[5].drawFrame(graphics, 14, GameScreen.offsetX + 84, GameScreen.offsetY + 84);
			GameScreen2.drawTile(graphics, this.lastTile, GameScreen.centerX,
					GameScreen.centerY, 10);
		}
		// Open options are listed in fixed order, chow, pong, kong, ready, win, as frame n
		// normally and n + 6 when selected. Ready is listed for the player holding a ready hand
		// before the turns are automatic.
		int count = 0;
		int[][] opts = {
			{0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0}
		};
		if (this.callReady) {
			opts[0][0] = 0;
			opts[1][0] = 6;
			count++;
		}
		if (this.canPlayThird) {
			opts[0][count] = 1;
			opts[1][count] = 7;
			count++;
		}
		if (this.active2) {
			opts[0][count] = 2;
			opts[1][count] = 8;
			count++;
		}
		if (GameScreen2.faceTable[0][1] != 1
				|| this.currentSeat2 != 0
				|| this.claimPhase != 1
				|| this.allowDoubleRon) {
		} else {
			opts[0][count] = 3;
			opts[1][count] = 9;
			count++;
		}
		if (this.canClaim) {
			opts[0][count] = 4;
			opts[1][count] = 10;
			count++;
		}
		// animTimer slides the bar in from the right. With two options the shift is 24 *
		// animTimer, so 96 pixels on the first repaint and 0 from the fifth. Each layout puts a
		// pass button right of the options, drawn as frame 11 when selected.
		int baseY = GameScreen.offsetY + 156;
		if (this.animTimer > 0) {
			this.animTimer--;
		}
		int shift;
		if (count != 1) {
			if (count != 2) {
				if (count != 3) {
					if (count != 4) {
						return;
					}
					shift = 36 * this.animTimer;
					GameScreen2.sprites[2].drawFrame(graphics, 12,
							GameScreen.offsetX + 78 + 18 + shift, baseY);
					for (int k = 0; k <= 2; k++) {
						GameScreen2.sprites[2].drawFrame(graphics, 13,
								GameScreen.offsetX + 78 + 78
										+ k * 24 + 18
										+ shift, baseY);
					}
					GameScreen2.sprites[2].drawFrame(graphics,
							this.countdown == 5 ? 11 : 5,
							GameScreen.offsetX + 78 + 72 + 36 + 18
									+ shift, baseY + 6);
					for (int k = 0; k < count; k++) {
						GameScreen2.sprites[2].drawFrame(graphics,
								this.countdown == opts[0][k] ? opts[1][k] : opts[0][k],
										GameScreen.offsetX + 78 + 12 + k * 24 + 18 + shift, baseY + 6);
					}
				} else {
					shift = 30 * this.animTimer;
					GameScreen2.sprites[2].drawFrame(graphics, 12,
							GameScreen.offsetX + 78 + 42 + shift, baseY);
					for (int k = 0; k <= 1; k++) {
						GameScreen2.sprites[2].drawFrame(graphics, 13,
								GameScreen.offsetX + 78 + 78
										+ k * 24 + 42
										+ shift, baseY);
					}
					GameScreen2.sprites[2].drawFrame(graphics,
							this.countdown == 5 ? 11 : 5,
							GameScreen.offsetX + 78 + 48 + 36 + 42
									+ shift, baseY + 6);
					for (int k = 0; k < count; k++) {
						GameScreen2.sprites[2].drawFrame(graphics,
								this.countdown == opts[0][k] ? opts[1][k] : opts[0][k],
										GameScreen.offsetX + 78 + 12 + k * 24 + 42 + shift, baseY + 6);
					}
				}
			} else {
				shift = 24 * this.animTimer;
				GameScreen2.sprites[2].drawFrame(graphics, 12,
						GameScreen.offsetX + 78 + 66 + shift, baseY);
				GameScreen2.sprites[2].drawFrame(graphics, 13,
						GameScreen.offsetX + 78 + 78
								+ 66 + shift,
								baseY);
				GameScreen2.sprites[2].drawFrame(graphics,
						this.countdown == 5 ? 11 : 5,
						GameScreen.offsetX + 78 + 24 + 36
								+ 66 + shift,
								baseY + 6);
				for (int k = 0; k < count; k++) {
					GameScreen2.sprites[2].drawFrame(graphics,
							this.countdown == opts[0][k] ? opts[1][k] : opts[0][k],
									GameScreen.offsetX + 78 + 12 + k * 24 + 66 + shift, baseY + 6);
				}
			}
		} else {
			shift = 18 * this.animTimer;
			GameScreen2.sprites[2].drawFrame(graphics, 12, GameScreen.offsetX + 78 + 90 + shift,
					baseY);
			GameScreen2.sprites[2].drawFrame(graphics, this.countdown == 5 ? 11 : 5, GameScreen.offsetX + 78 + 36 + 90 + shift, baseY + 6);
			GameScreen2.sprites[2].drawFrame(graphics, this.countdown == opts[0][count - 1] ? opts[1][count - 1] : opts[0][count - 1], GameScreen.offsetX + 78 + 12 + 90 + shift,
					baseY + 6);
		}
	}

	/**
	 * Deals 16 tiles to seats 1 to 3 and then to seat 0. remaining starts at deck[0] - 16, so with
	 * 144 tiles the wall shows 64 once the 64 dealt tiles are drawn.
	 */
	private void fillColumns() {
		this.remaining = this.deck[0] - 16;
		for (int col = 1; col < 4; col++) {
			for (int row = 0; row < 16; row++) {
				this.handTiles[row][col] = this.drawCard();
			}
		}
		for (int row = 0; row < 16; row++) {
			this.handTiles[row][0] = this.drawCard();
		}
	}

	/**
	 * Pong: two copies of the discard are swapped into rows handSizes and handSizes+1, the tile in
	 * handSizes+2 moves to row 16, and the three rows become the meld. The rows from the new
	 * handSizes to 16 are then sorted, so the seat holds 17 tiles and must discard.
	 */
	private void pushCard(int seat) {
		this.lastTile = this.discards[this.discards[0]];
		int j = this.handSizes[seat];
		while (j < 16) {
			if (this.handTiles[j][seat] != this.lastTile) {
				j++;
				continue;
			}
			this.handTiles[j][seat] = this.handTiles[this.handSizes[seat]][seat];
			break;
		}
		int j2 = this.handSizes[seat] + 1;
		while (j2 < 16) {
			if (this.handTiles[j2][seat] != this.lastTile) {
				j2++;
				continue;
			}
			this.handTiles[j2][seat] = this.handTiles[this.handSizes[seat] + 1][seat];
			break;
		}
		this.handTiles[16][seat] = this.handTiles[this.handSizes[seat] + 2][seat];
		int[] first = this.handTiles[this.handSizes[seat]];
		int[] second = this.handTiles[this.handSizes[seat] + 1];
		int[] third = this.handTiles[this.handSizes[seat] + 2];
		int value = this.lastTile;
		third[seat] = value;
		second[seat] = value;
		first[seat] = value;
		this.handSizes[seat] = this.handSizes[seat] + 3;
		this.sortColumn(seat, this.handSizes[seat], 16);
		this.claimPhase = 1;
		int[] arrn = this.discards;
		arrn[0] = arrn[0] - 1;
		this.currentSeat2 = seat;
	}

	/**
	 * Kong on a discard: three copies are gathered as in pushCard and the meld becomes tile, -10,
	 * tile, so three rows stand for four tiles and no tile is pushed out. The seat goes back to
	 * drawing (claimPhase 0) for a replacement. Four markers at this seat set blockedColumn to the
	 * discarder; otherwise four marker groups at the table end the hand as drawn.
	 */
	private void pushCardChecked(int seat) {
		this.lastTile = this.discards[this.discards[0]];
		int j = this.handSizes[seat];
		while (j <= 15) {
			if (this.handTiles[j][seat] != this.lastTile) {
				j++;
				continue;
			}
			this.handTiles[j][seat] = this.handTiles[this.handSizes[seat]][seat];
			break;
		}
		int j2 = this.handSizes[seat] + 1;
		while (j2 <= 15) {
			if (this.handTiles[j2][seat] != this.lastTile) {
				j2++;
				continue;
			}
			this.handTiles[j2][seat] = this.handTiles[this.handSizes[seat] + 1][seat];
			break;
		}
		int j3 = this.handSizes[seat] + 2;
		while (j3 <= 15) {
			if (this.handTiles[j3][seat] != this.lastTile) {
				j3++;
				continue;
			}
			this.handTiles[j3][seat] = this.handTiles[this.handSizes[seat] + 2][seat];
			break;
		}
		int[] arrn = this.handTiles[this.handSizes[seat]];
		this.handTiles[this.handSizes[seat] + 2][seat] = this.lastTile;
		arrn[seat] = this.lastTile;
		this.handTiles[this.handSizes[seat] + 1][seat] = -10;
		this.handSizes[seat] = this.handSizes[seat] + 3;
		this.sortColumn(seat, this.handSizes[seat], 15);
		this.claimPhase = 0;
		if (this.countMatches(seat, -10, 0, this.handSizes[seat]) + this.countMatches(seat, -11, 0,
				this.handSizes[seat]) == 4) {
			this.blockedColumn = this.currentSeat2;
		} else if (this.hasBonusSets()) {
			Config.drawnGames++;
			Config.handsPlayed++;
			this.phase = PHASE_SETTLEMENT;
			this.animFrame = 0;
		}
		int[] arrn2 = this.discards;
		arrn2[0] = arrn2[0] - 1;
		this.currentSeat2 = seat;
	}

	/**
	 * Kong from the seat's own tiles. First it looks for four copies among the concealed rows and
	 * row 16; they become a -1, tile, -11 group, and the copy that was not swapped in takes row
	 * 16's tile. Otherwise a meld triplet whose fourth copy is held gets -10 in its middle row,
	 * and that copy is replaced by row 16.
	 */
	private void collectTriple(int seat) {
		int tile = -1;
		boolean found = false;
		for (int k = this.handSizes[seat]; k < 14; k++) {
			if (this.countMatches(seat, this.handTiles[k][seat], this.handSizes[seat], 16) != 4) {
				continue;
			}
			tile = this.handTiles[k][seat];
			found = true;
			break;
		}
		if (found) {
			for (int k = this.handSizes[seat]; k < 16; k++) {
				if (this.handTiles[k][seat] != tile) {
					continue;
				}
				this.handTiles[k][seat] = this.handTiles[this.handSizes[seat]][seat];
				break;
			}
			for (int k = this.handSizes[seat] + 1; k < 16; k++) {
				if (this.handTiles[k][seat] != tile) {
					continue;
				}
				this.handTiles[k][seat] = this.handTiles[this.handSizes[seat] + 1][seat];
				break;
			}
			for (int k = this.handSizes[seat] + 2; k < 16; k++) {
				if (this.handTiles[k][seat] != tile) {
					continue;
				}
				this.handTiles[k][seat] = this.handTiles[this.handSizes[seat] + 2][seat];
				break;
			}
			for (int k = this.handSizes[seat] + 3; k < 16; k++) {
				if (this.handTiles[k][seat] != tile) {
					continue;
				}
				this.handTiles[k][seat] = this.handTiles[16][seat];
				break;
			}
			this.handTiles[this.handSizes[seat]][seat] = -1;
			this.handTiles[this.handSizes[seat] + 1][seat] = tile;
			this.handTiles[this.handSizes[seat] + 2][seat] = -11;
			this.handSizes[seat] = this.handSizes[seat] + 3;
		} else {
			for (int k = 0; k <= this.handSizes[seat]; k += 3) {
				if (this.handTiles[k][seat] != this.handTiles[k + 1][seat] || this.handTiles[k][seat] != this.handTiles[k + 2][seat]
						|| this.countMatches(seat, this.handTiles[k][seat], this.handSizes[seat],
								16) != 1) {
					continue;
				}
				tile = this.handTiles[k][seat];
				found = true;
				break;
			}
			if (found) {
				this.handTiles[this.findIndex(seat, tile, 0, this.handSizes[seat] - 2) + 1][seat] = -10;
				for (int k = this.handSizes[seat]; k <= 15; k++) {
					if (this.handTiles[k][seat] != tile) {
						continue;
					}
					this.handTiles[k][seat] = this.handTiles[16][seat];
					break;
				}
			}
		}
		// The seat then draws a replacement (claimPhase 0). Four marker groups at this seat set
		// blockedColumn -1; four at the table end the hand as drawn.
		this.sortColumn(seat, this.handSizes[seat], 15);
		this.claimPhase = 0;
		this.remaining--;
		if (this.countMatches(seat, -10, 0, this.handSizes[seat]) + this.countMatches(seat, -11, 0,
				this.handSizes[seat]) == 4) {
			this.blockedColumn = -1;
		} else if (this.hasBonusSets()) {
			Config.drawnGames++;
			Config.handsPlayed++;
			this.phase = PHASE_SETTLEMENT;
			this.animFrame = 0;
		}
	}

	/**
	 * Removes a random entry from deck[1..deck[0]] and shifts the rest down, lowering deck[0] and
	 * remaining by one. When remaining is already 1 or less, the hand is flagged as drawn (phase
	 * 11, Config counters raised), but the tile is still returned.
	 */
	private int drawCard() {
		if (this.remaining <= 1) {
			Config.drawnGames++;
			Config.handsPlayed++;
			this.phase = PHASE_SETTLEMENT;
			this.animFrame = 0;
			this.claimPhase = 0;
		}
		int pos = GameEngine.nextRandom(0, this.deck[0]) + 1;
		int card = this.deck[pos];
		int[] arrn = this.deck;
		arrn[0] = arrn[0] - 1;
		this.remaining--;
		for (int k = pos; k <= this.deck[0]; k++) {
			this.deck[k] = this.deck[k + 1];
		}
		return card;
	}

	/**
	 * Three pages by lockedCount. Page 0 shows seats with winds and markers, page 1 flowers, ready
	 * marks and the tiles of seats 1 to 3 plus the player's row, page 2 every seat's coins. Rows
	 * go seat 1, 2 and 3 at y 0, 60 and 120 and seat 0 at 180.
	 */
	private void drawMode(Graphics graphics) {
		GameScreen.gameState.drawFrame(graphics, true);
		GameScreen2.drawBackground(graphics);
		if (this.lockedCount == 0) {
			if (!this.northRound) {
				pipSprites[9].drawFrame(graphics, faceTable[1][0],
						GameScreen.offsetX + 60, GameScreen.offsetY);
				pipSprites[9].drawFrame(graphics, faceTable[2][0],
						GameScreen.offsetX + 60, GameScreen.offsetY + 60);
				pipSprites[9].drawFrame(graphics, faceTable[3][0],
						GameScreen.offsetX + 60, GameScreen.offsetY + 120);
				pipSprites[9].drawFrame(graphics, faceTable[0][0],
						GameScreen.offsetX + 60, GameScreen.offsetY + 180);
			} else {
				GameScreen.stageManager.drawLabel(graphics, labelNames, 1,
						GameScreen.offsetX + 90,
						GameScreen.offsetY + 12, true, 2);
				GameScreen.stageManager.drawLabel(graphics, labelNames, 2,
						GameScreen.offsetX + 90,
						GameScreen.offsetY + 72, true, 2);
				GameScreen.stageManager.drawLabel(graphics, labelNames, 3,
						GameScreen.offsetX + 90,
						GameScreen.offsetY + 132, true, 2);
				GameScreen.stageManager.drawLabel(graphics, labelNames, 0,
						GameScreen.offsetX + 90,
						GameScreen.offsetY + 192, true, 2);
			}
			// Wind frame per row: seat 1 gets 10 + (offset + 5 - playerSeat) % 4. Example: offset
			// 2 and playerSeat 0 give seat 1 frame 13 and seat 0 frame 12.
			sprites[4].drawFrame(graphics,
					10 + (offset + 5 - Config.playerSeat) % 4,
							GameScreen.offsetX + 78, GameScreen.offsetY + 30 + 3);
			sprites[4].drawFrame(graphics,
					10 + (offset + 6 - Config.playerSeat) % 4,
							GameScreen.offsetX + 78, GameScreen.offsetY + 90 + 3);
			sprites[4].drawFrame(graphics,
					10 + (offset + 7 - Config.playerSeat) % 4,
							GameScreen.offsetX + 78, GameScreen.offsetY + 150 + 3);
			sprites[4].drawFrame(graphics,
					10 + (offset + 4 - Config.playerSeat) % 4,
							GameScreen.offsetX + 78, GameScreen.offsetY + 210 + 3);
			switch (Config.playerSeat) {
			case 0:
				sprites[4].drawFrame(graphics, 16,
						GameScreen.offsetX + 102,
						GameScreen.offsetY + 210);
				break;
			case 1:
				sprites[4].drawFrame(graphics, 16,
						GameScreen.offsetX + 102,
						GameScreen.offsetY + 30);
				break;
			case 2:
				sprites[4].drawFrame(graphics, 16,
						GameScreen.offsetX + 102,
						GameScreen.offsetY + 90);
				break;
			case 3:
				sprites[4].drawFrame(graphics, 16,
						GameScreen.offsetX + 102,
						GameScreen.offsetY + 150);
				break;
			}
			// Frame 17 marks the seat given by offset, mapped through rotateIndex online.
			switch (!this.northRound ? this.offset : GameScreen.stageManager.rotateIndex(this.offset)) {
			case 0:
				sprites[4].drawFrame(graphics, 17,
						GameScreen.offsetX + 126,
						GameScreen.offsetY + 210 + 3);
				break;
			case 1:
				sprites[4].drawFrame(graphics, 17,
						GameScreen.offsetX + 126,
						GameScreen.offsetY + 30 + 3);
				break;
			case 2:
				sprites[4].drawFrame(graphics, 17,
						GameScreen.offsetX + 126,
						GameScreen.offsetY + 90 + 3);
				break;
			case 3:
				sprites[4].drawFrame(graphics, 17,
						GameScreen.offsetX + 126,
						GameScreen.offsetY + 150 + 3);
				break;
			}
		} else if (this.lockedCount == 1) {
			if (this.callFlags[1] == 1) {
				sprites[4].drawFrame(graphics, 18,
						GameScreen.offsetX + 192,
						GameScreen.offsetY + 30);
			}
			if (this.callFlags[2] == 1) {
				sprites[4].drawFrame(graphics, 18,
						GameScreen.offsetX + 192,
						GameScreen.offsetY + 90);
			}
			if (this.callFlags[3] == 1) {
				sprites[4].drawFrame(graphics, 18,
						GameScreen.offsetX + 192,
						GameScreen.offsetY + 150);
			}
			if (this.callFlags[0] == 1) {
				sprites[4].drawFrame(graphics, 18,
						GameScreen.offsetX + 192,
						GameScreen.offsetY + 210);
			}
			for (int seat = 1; seat < 4; seat++) {
				for (int k = 1; k <= GameScreen2.counters[0][seat]; k++) {
					GameScreen2.drawNumber(graphics,
							GameScreen2.counters[k][seat],
									GameScreen.offsetX + 150 + (k - 1) * 11,
									GameScreen.offsetY + 12 + (seat - 1) * 6 * 10);
				}
				for (int k = 0; k < this.handSizes[seat]; k++) {
					if (k != 0 && this.handTiles[k - 1][seat] == -1) {
						GameScreen2.drawNumber(graphics, -1,
								GameScreen.offsetX + 60 + (k - 1) * 11,
								GameScreen.offsetY + 60 - 19
										+ (seat - 1) * 6 * 10);
						GameScreen2.drawNumber(graphics, -1,
								GameScreen.offsetX + 60 + (k - 1) * 11,
								GameScreen.offsetY - 5
										+ 60 - 19 + (seat - 1) * 6 * 10);
						continue;
					}
					if (this.handTiles[k][seat] == -10) {
						GameScreen2.drawNumber(graphics,
								this.handTiles[k - 1][seat],
										GameScreen.offsetX + 60 + (k - 1) * 11,
										GameScreen.offsetY + 60 - 19 + (seat - 1) * 6 * 10);
						GameScreen2.drawNumber(graphics,
								this.handTiles[k - 1][seat],
										GameScreen.offsetX + 60 + (k - 1) * 11,
										GameScreen.offsetY - 5 + 60 - 19 + (seat - 1) * 6 * 10);
						continue;
					}
					GameScreen2.drawNumber(graphics,
							this.handTiles[k][seat],
									GameScreen.offsetX + 60 + (k - 1) * 11,
									GameScreen.offsetY + 60 - 19 + (seat - 1) * 6 * 10);
				}
				for (int k = this.handSizes[seat]; k < 16; k++) {
					GameScreen2.drawNumber(graphics, -1,
							GameScreen.offsetX + 60 + (k - 1) * 11,
							GameScreen.offsetY + 60 - 19 + (seat - 1) * 6 * 10);
				}
			}
			this.drawStack(graphics, 0, 162, 0);
		} else if (this.lockedCount == 2) {
			GameScreen2.drawScore(graphics, Config.score1, 60, 12, 1);
			GameScreen2.drawScore(graphics, Config.score2, 60, 72, 1);
			GameScreen2.drawScore(graphics, Config.score3, 60, 132, 1);
			GameScreen2.drawScore(graphics, Config.score0, 60, 192, 1);
		}
	}

	/**
	 * Four panels with seats in order 1, 2, 3, 0 from top to bottom, matching the rows of drawMode
	 * and drawTable.
	 */
	private static void drawBackground(Graphics graphics) {
		int[] order = {1, 2, 3, 0};
		for (int seat = 0; seat < 4; seat++) {
			GameScreen.gameState.sprites[5].drawFrame(graphics, 4,
					GameScreen.offsetX,
					GameScreen.offsetY + seat * 60);
			for (int k = 0; k < 3; k++) {
				GameScreen.gameState.sprites[5].drawFrame(graphics, 5,
						GameScreen.offsetX,
						GameScreen.offsetY + seat * 60 + 12 + k * 12);
			}
			GameScreen.gameState.sprites[5].drawFrame(graphics, 6,
					GameScreen.offsetX,
					GameScreen.offsetY + seat * 60 + 48);
			pipSprites[8].drawFrame(graphics, faceTable[order[seat]][0],
					GameScreen.offsetX,
					GameScreen.offsetY + seat * 60);
		}
	}

	/**
	 * Lists one seat's flowers from x 150, its melds from x 54 with the same stacking as
	 * drawBoard, and its concealed tiles from x 60, with row 16 set 5 pixels apart. Online in
	 * phase 50, row 16 is left out.
	 */
	private void drawStack(Graphics graphics, int seat, int y, int unused) {
		for (int k = 1; k <= GameScreen2.counters[0][seat]; k++) {
			GameScreen2.drawNumber(graphics, GameScreen2.counters[k][seat],
					GameScreen.offsetX + 150 + (k - 1) * 11,
					GameScreen.offsetY + y + 30 - 1);
		}
		for (int k = 0; k < this.handSizes[seat]; k++) {
			if (k != 0 && this.handTiles[k - 1][seat] == -1) {
				GameScreen2.drawNumber(graphics, -1,
						GameScreen.offsetX + 54 + (k - 1) * 11,
						GameScreen.offsetY + y + 78 - 19);
				GameScreen2.drawNumber(graphics,
						this.handTiles[k][seat],
								GameScreen.offsetX + 54 + (k - 1) * 11,
								GameScreen.offsetY - 5 + y + 78 - 19);
				continue;
			}
			if (this.handTiles[k][seat] == -10) {
				GameScreen2.drawNumber(graphics,
						this.handTiles[k - 1][seat],
								GameScreen.offsetX + 54 + (k - 1) * 11,
								GameScreen.offsetY + y + 78 - 19);
				GameScreen2.drawNumber(graphics,
						this.handTiles[k - 1][seat],
								GameScreen.offsetX + 54 + (k - 1) * 11,
								GameScreen.offsetY - 5 + y + 78 - 19);
				continue;
			}
			GameScreen2.drawNumber(graphics,
					this.handTiles[k][seat],
					GameScreen.offsetX + 54 + (k - 1) * 11,
					GameScreen.offsetY + y + 78 - 19);
		}
		if (!this.northRound) {
			for (int k = this.handSizes[seat]; k < 17; k++) {
				if (k < 16) {
					GameScreen2.drawNumber(graphics,
							this.handTiles[k][seat],
									GameScreen.offsetX + 60 + (k - 1) * 11,
									GameScreen.offsetY + y + 78 - 19);
				} else {
					GameScreen2.drawNumber(graphics,
							this.handTiles[k][seat],
									GameScreen.offsetX + 60 + (k - 1) * 11 + 5,
									GameScreen.offsetY + y + 78 - 19);
				}
			}
		} else {
			int limit = this.phase == 50 ? 16 : 17;
			for (int k = this.handSizes[seat]; k < limit; k++) {
				if (k < 16) {
					GameScreen2.drawNumber(graphics,
							this.handTiles[k][seat],
									GameScreen.offsetX + 60 + (k - 1) * 11,
									GameScreen.offsetY + y + 78 - 19);
				} else {
					GameScreen2.drawNumber(graphics,
							this.handTiles[k][seat],
									GameScreen.offsetX + 60 + (k - 1) * 11 + 5,
									GameScreen.offsetY + y + 78 - 19);
				}
			}
		}
		if (this.callFlags[seat] == 1) {
			sprites[4].drawFrame(graphics, 18,
					GameScreen.offsetX + 192,
					GameScreen.offsetY + y + 30 + 18);
		}
		if (this.phase == 14 || state5 == 6) {
			if (this.callFlags[seat] == 1) {
				sprites[4].drawFrame(graphics, 18,
						GameScreen.offsetX + 192,
						GameScreen.offsetY + y + 30 + 18);
			}
		}
	}

	/**
	 * Draws number / 10 and number % 10 as frames of sprites[1] at x 132 and 147; below 10 only
	 * the ones frame is drawn.
	 */
	private static void drawNumber2(Graphics graphics, int number, int unused, int y) {
		if (number >= 10) {
			GameScreen2.sprites[1].drawFrame(graphics, number / 10,
					GameScreen.offsetX + 132, GameScreen.offsetY + y);
		}
		GameScreen2.sprites[1].drawFrame(graphics, number % 10,
				GameScreen.offsetX + 132 + 15, GameScreen.offsetY + y);
	}

    /**
     * Coin table for state 7: each seat's coins, the pending change beside them in plus style (2)
     * for a positive handCounts entry and minus style (3) otherwise, and after forceEnd each
     * seat's place framed by frames 0 and 5.
     */
    private void drawTable(Graphics g, int tick)
    {
        GameScreen.gameState.drawFrame(g, true);
        drawBackground(g);
        drawScore(g, scores[1], 66, 12, 0);
        drawScore(g, scores[2], 66, 72, 0);
        drawScore(g, scores[3], 66, 132, 0);
        drawScore(g, scores[0], 66, 192, 0);
        if (scoreDeltas[1] != 0)
        {
            drawScore(g, scoreDeltas[1], 144, 12, handCounts[1] > 0 ? 2 : 3);
        }
        if (scoreDeltas[2] != 0)
        {
            drawScore(g, scoreDeltas[2], 144, 72, handCounts[2] > 0 ? 2 : 3);
        }
        if (scoreDeltas[3] != 0)
        {
            drawScore(g, scoreDeltas[3], 144, 132, handCounts[3] > 0 ? 2 : 3);
        }
        if (scoreDeltas[0] != 0)
        {
            drawScore(g, scoreDeltas[0], 144, 192, handCounts[0] > 0 ? 2 : 3);
        }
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
     * Offline only. Seats in first place get the bonusA marker; seats in second place get bonusB
     * from resultTicks 4. From 10 a cover strip is drawn, and from 14 a banner chosen by whether
     * seat 0 placed first or second and by cardCounts[1].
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
            if (resultTicks >= 4)
            {
                for (int j = 0; j < 4; j++)
                {
                    if (marks[j] == 2)
                    {
                        GameScreen.caches[1].drawFrame(g, bonusB, GameScreen.originX + positions[j][0], GameScreen.originY + positions[j][1]);
                    }
                }
            }
            if (resultTicks >= 10)
            {
                for (int k = 0; k <= 9; k++)
                {
                    sprites[9].drawFrame(g, 18, GameScreen.originX, GameScreen.originY + k * 36);
                }
            }
            if (resultTicks >= 14)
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

    private static void drawBackground2(Graphics g)
    {
        GameScreen.gameState.drawBackground(g, 5060719);
        sprites[9].drawFrame(g, 11, GameScreen.originX, GameScreen.originY);
        sprites[9].drawFrame(g, 16, GameScreen.originX, GameScreen.originY + 138);
        for (int i = 0; i < 10; i++)
        {
            sprites[9].drawFrame(g, 17, GameScreen.originX + i * 24, GameScreen.originY + 162);
        }
    }

    /**
     * Action card for kind at seat slot. While step is 3 or less, a base frame goes at spawnPoints
     * and the kind's frame at exitPoints: kinds 0 to 4 use kind + 6, 7 uses 8 and 8 uses 14, while
     * 6 and 8 move 12 pixels left with an extra frame. From step 3 on, animTicks is forced to 26
     * so the logic loops hide the card on their next pass.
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
     * Drop animation while freezeInput is set. For the first 12 frames two sprites and the held
     * tile follow the GameScreen.spriteFrames paths.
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
     * Blocks for 14 sleeps of 100 while advancing animFrame, so paint plays drawScores. Callers
     * set freezeInput around the call.
     */
    private void pause()
    {
        animFrame = 0;
        for (int i = 0; i <= 13; i++)
        {
            sleep(100L);
            animFrame += 1;
        }
    }

    /**
     * Records faceTable portraits into backup and groups according to the current maxLevel and
     * whether the player placed in the top two (primary). restoreState later copies one of these
     * rows into seats 1 to 3.
     */
    private static void updateSlots(boolean primary, int[] roles)
    {
        if (primary)
        {
            if (maxLevel == 6)
            {
                backup[1][0] = faceTable[0][0];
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
     * Seats 1 to 3 take portraits from the row that matches the new maxLevel: 7 backup[1], 8
     * backup[0], 9 groups[2], 10 groups[1]. Those are the rows updateSlots filled on the step that
     * led to each level.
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

    private void sortColumnFrom(int col, int startRow)
    {
        sortColumn(col, startRow, 16);
    }

    // Sorts rows startRow..endRow of one seat's column in ascending order
    private void sortColumn(int col, int startRow, int endRow)
    {
        // Rows startRow..endRow are included. With endRow 15 row 16 stays out, and with 16 it
        // joins. The markers -1, -10 and -11 would sort before every tile, which is why callers
        // start at handSizes.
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
     * Column 5 searches discardCounts, the winning-hand groups, instead of a seat column. Bounds
     * are inclusive, and -1 means the value is absent.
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
     * Inclusive range. Column 5 counts in discardCounts, and any column outside 0..4 counts 0.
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

    /**
     * One bot step per call. After a flower it only clears finished4, so the next call draws
     * again. With claimPhase 0 it draws. While holding a tile it may win, declare a kong from its
     * own tiles through calledTile 3, or discard the tile ruleSet.pickDiscard chooses and then let
     * the other seats win or claim.
     */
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
            if (handTiles[16][currentSeat2] > 39)
            {
                counters[0][currentSeat2] += 1;
                counters[counters[0][currentSeat2]][currentSeat2] = handTiles[16][currentSeat2];
                finished4 = true;
                if (counters[0][currentSeat2] == 8)
                {
                    evaluateHand(currentSeat2);
                    blockedColumn = -1;
                }
                else if (checkSpecialWin())
                {
                    evaluateHand(currentSeat);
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
            // Win rolls by difficulty: 0 needs nextRandom(0, 6) to give 0, 1 needs nextRandom(0,
            // 3) to give 0, and other levels always win. A failed roll does nothing this call, so
            // the same check repeats on the next pass.
            if (cardCounts[0] == 0)
            {
                if (GameEngine.nextRandom(0, 6) == 0)
                {
                    evaluateHand(currentSeat2);
                    blockedColumn = -1;
                    return;
                }
            }
            else if (cardCounts[0] == 1)
            {
                if (GameEngine.nextRandom(0, 3) == 0)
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
            if (!allowDoubleRon)
            {
                sleep(500L);
            }
            lastTile = handTiles[16][currentSeat2];
            int tileIndex = -1;
            if (faceTable[currentSeat2][1] != 1)
            {
                // A ready bot keeps its hand and discards the held tile in row 16; other bots sort
                // and ask pickDiscard, which also reports ready results.
                sortColumn(currentSeat2, handSizes[currentSeat2], 16);
                tileIndex = ruleSet.pickDiscard(currentSeat2, handTiles, handSizes);
                if (ruleSet.results[currentSeat2][1] == 1)
                {
                    faceTable[currentSeat2][1] = 1;
                }
                else if (ruleSet.results[currentSeat2][2] == 1)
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
            handTiles[tileIndex][currentSeat2] = handTiles[16][currentSeat2];
            claimPhase = 0;
            sortColumn(currentSeat2, handSizes[currentSeat2], 15);
            // A bot flagged ready announces it once, provided a winning tile is still unseen;
            // otherwise the flag is dropped.
            if ((faceTable[currentSeat2][1] == 1) && (callFlags[currentSeat2] == 0))
            {
                int waitCount = countWaitingTiles(currentSeat2);
                if (waitCount >= 1)
                {
                    callFlags[currentSeat2] = 1;
                    focusTile = currentSeat2;
                    actionVisible = true;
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
            // Offline, a claim by seat 0 is left to the player through canClaim, which
            // findDiscardClaim has already set. Other claimants go through the same win rules as
            // in updateState.
            if (((nextSeat != -1) && (nextSeat != 0)) || ((nextSeat != -1) && (nextSeat != 2) && (northRound)))
            {
                if ((faceTable[nextSeat][5] == 1) && (faceTable[nextSeat][1] == 1))
                {
                    if (countWaitingTiles(nextSeat) < 6)
                    {
                        if (countWaitingTiles(nextSeat) == 5)
                        {
                            if (GameEngine.nextRandom(0, 10) % 2 == 0)
                            {
                                evaluateHand(nextSeat);
                            }
                        }
                        else if (cardCounts[0] == 0)
                        {
                            if (GameEngine.nextRandom(0, 6) == 0)
                            {
                                evaluateHand(nextSeat);
                            }
                        }
                        else if (cardCounts[0] == 1)
                        {
                            if (GameEngine.nextRandom(0, 3) == 0)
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
                else if (GameEngine.nextRandom(0, 6) == 0)
                {
                    evaluateHand(nextSeat);
                }
            }
            if (phase == 12)
            {
                return;
            }
            // Pong is checked before kong. Chow is checked when no pong was offered, or when the
            // player was offered a pong after seat 1 or 3 discarded.
            boolean ponAvailable = offerPong(nextSeat);
            boolean kongAvailable = offerKong(nextSeat);
            if (((currentSeat2 == 3) && (canPlayThird)) || ((currentSeat2 == 1) && (canPlayThird)) || (!ponAvailable))
            {
                chowAvailable = checkChowOffer();
            }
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
     * stageManager.sendValue. A ready win is always taken, with no random roll.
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
                // Flowers are reported with code 52 and ordinary draws with 53; both carry seat,
                // tile and wall count.
                GameScreen.stageManager.sendValues(false, true, 52, new int[] {currentSeat2, handTiles[16][currentSeat2], this.remaining});
                sleep(200L);
                finished4 = true;
                if (counters[0][currentSeat2] == 8)
                {
                    evaluateHand(currentSeat2);
                    blockedColumn = -1;
                    GameScreen.stageManager.sendValues(false, true, 60, new int[] {currentSeat2, 4});
                }
                else if (checkSpecialWin())
                {
                    evaluateHand(currentSeat);
                    GameScreen.stageManager.sendValues(false, true, 60, new int[] {currentSeat, 4});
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
                GameScreen.stageManager.sendValues(false, true, 53, new int[] {currentSeat2, handTiles[16][currentSeat2], this.remaining});
                sleep(200L);
            }
        }
        else
        {
            if (canWinNow())
            {
                evaluateHand(currentSeat2);
                blockedColumn = -1;
                GameScreen.stageManager.sendValues(false, true, 60, new int[] {currentSeat2, 8});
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
                    if (ruleSet.results[currentSeat2][1] == 1)
                    {
                        faceTable[currentSeat2][1] = 1;
                    }
                    else if (ruleSet.results[currentSeat2][2] == 1)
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
                        actionVisible = true;
                        actionKind = 3;
                        if (!allowDoubleRon)
                        {
                            sounds[1].play(1);
                            sleep(500L);
                        }
                        // Online, the ready declaration goes out with code 62 and the early-ready
                        // markers are set here, because online phase 5 has no marker pass.
                        if (northRound)
                        {
                            GameScreen.stageManager.sendValue(false, true, 62, currentSeat2);
                            if (discards[0] <= 8)
                            {
                                if ((handSizes[Config.playerSeat] == 0) && (discards[0] == 1) && (faceTable[Config.playerSeat][1] == 1))
                                {
                                    blockedFlags[Config.playerSeat][0] = 1;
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
                // The discard is not applied here. Code 61 sends it to the session, and the tile
                // leaves the hand when session state 2 comes back in phase 50.
                if (northRound)
                {
                    GameScreen.stageManager.sendValues(true, true, 61, new int[] {1, currentSeat2, handTiles[tileIndex][currentSeat2]});
                    phase = 50;
                }
            }
        }
    }

	/**
	 * Scores a win for player and moves the coins. types and vals are filled with pattern codes
	 * and points, the total is appended, and then each seat's change is computed. The column is
	 * saved in khand and restored at the end, because isCompleteHand rearranges it while filling
	 * discardCounts.
	 */
	private void evaluateHand(int player)
	{
		int khand [] = new int[17];
		int k;
		int m;
		int a;

		// A win by any seat other than 0 is announced through calledTile 5 in phase 5.
		if( player != 0 )
		calledTile=5;

		phase = 12;
		resultPending=true;
		// A win on a discard (claimPhase 0) puts the discard in row 16; a self-drawn win sets
		// blockedColumn to -1.
		if( claimPhase==0 )
		{
			handTiles[16][player]=discards[discards[0]];
			lastTile=handTiles[16][player];
		}
		else
		{
			blockedColumn=-1;
		}

		for( k=0; k < 17; k++ ) {khand[k]=handTiles[k][player]; }

		currentSeat=player;
		currentSeat2=player;
		claimPhase=1;

		// discardCounts receives the meld rows with markers resolved: -11 takes the tile before
		// it, and -1 and -10 the tile after. A -1, 27, -11 meld becomes 27, 27, 27.
		for( a = 0; a < handSizes[currentSeat]; a++ ){discardCounts[a]= ( handTiles[ a ][currentSeat] != -1 ) && ( handTiles[ a ][currentSeat] != -10) ? ((handTiles[a][currentSeat]==-11)?handTiles[a-1][currentSeat]:handTiles[a][currentSeat]): handTiles[a+1][currentSeat];}
		// isCompleteHand fills discardCounts from handSizes on with the concealed groups and puts
		// the pair in 15 and 16.
		isCompleteHand(currentSeat,handSizes[currentSeat],false);

		//-------------------------------------------------------------------------------------
		// Scoring patterns
		//-------------------------------------------------------------------------------------

		actionCount=0;
		// The special endings score 8 and skip every other pattern: eight flowers (type 5), seven
		// flowers while another seat has one (4), or four marker groups (10).
		if( (counters[0][currentSeat] == 8) )
		{ types[actionCount]=5; 	vals[actionCount++]=8; }else
		if( (counters[0][currentSeat] == 7) && (  (counters[0][0] == 1 ) || (counters[0][1] == 1 ) || (counters[0][2] == 1 ) || (counters[0][3] == 1 )) )
		{ types[actionCount]=4; vals[actionCount++]=8; }else
		if( ( countMatches(currentSeat,-10,0,handSizes[currentSeat])+ countMatches(currentSeat,-11,0,handSizes[currentSeat])) == 4 ) { types[actionCount]=10;  vals[actionCount++]=8; }else
		{
			int hlFu=0;

			// 24 points when the winner is Config.playerSeat, no discard has been made and no seat
			// has a meld.
			hlFu=( ((currentSeat==Config.playerSeat) && (discards[0]<=0) && (handSizes[0]<=0)&& (handSizes[1]<=0)&& (handSizes[2]<=0)&& (handSizes[3]<=0)) ) ?1:0;
			if( hlFu != 0) { types[actionCount]=1; 	vals[actionCount++]=24; }

			// The early-ready markers score 16 or 8. Otherwise a ready declaration scores 1 (type
			// 27): for bots through faceTable, for the player through allowDoubleRon.
			if( blockedFlags[currentSeat][0]==1 ) { types[actionCount]=3;  vals[actionCount++]=16;} else
			if( blockedFlags[currentSeat][1]==1 ) { types[actionCount]=6; vals[actionCount++]=8; } else
			if (currentSeat != 0)
			{
				if( faceTable[currentSeat][1]==1) { types[actionCount]=27;  vals[actionCount++]=1; }
			} else
			{ if(allowDoubleRon) { types[actionCount]=27;  vals[actionCount++]=1; } }

			// winds
			if( countMatches(5,30,0,16) == 3 && countMatches(5,31,0,16) == 3 && countMatches(5,32,0,16) == 3 && countMatches(5,33,0,16) == 3 ) { types[actionCount]=2; vals[actionCount++]=16;} else
			if( findIndex(5,30,0,16) != -1 && findIndex(5,31,0,16) != -1 && findIndex(5,32,0,16) != -1 && findIndex(5,33,0,16) != -1 ) { types[actionCount]=7;  vals[actionCount++]=8; }
			// dragons
			boolean cFound3=((countMatches(5,34,0,16) == 3 && countMatches(5,35,0,16) == 3 && countMatches(5,36,0,16) == 3));
			if( cFound3) { types[actionCount]=8; 	vals[actionCount++]=8; } else
			{
				// All three dragon triplets score 8; at least one of each of 34, 35 and 36 scores
				// 4; otherwise each dragon triplet scores 1 under type 28.
				cFound3 = (countMatches(5,34,0,16) != 0 && countMatches(5,35,0,16) != 0 && countMatches(5,36,0,16) != 0);
				if( cFound3 ) { types[actionCount]=14; 	vals[actionCount++]=4; } else
				{
					int nn=0;
					if (countMatches(5,34,0,16)==3) nn++;
					if (countMatches(5,35,0,16)==3) nn++;
					if (countMatches(5,36,0,16)==3) nn++;

					if(nn>0) {types[actionCount]=28;  vals[actionCount++]=nn; }
				}
			}

			// triplets
			m=0;
			// m counts concealed triplets: groups from handSizes on made of three equal tiles,
			// except one completed by a discarded tile, plus each -11 marker. 5 triplets score 8,
			// 4 score 5 and 3 score 2.
			for(  a = handSizes[currentSeat]; a < 15; a+=3 ) if( discardCounts[a] == discardCounts[a+1]) if( discardCounts[a] == discardCounts[a+2] ) { if(( blockedColumn==-1) || ( lastTile != discardCounts[a])) m+=1; }
			for( a = 0; a < handSizes[currentSeat]; a++ ) {if( handTiles[a][currentSeat] == -11 ) m+=1; }
			if( m == 5 ) { types[actionCount]=9; 	vals[actionCount++]=8;  } else
			{
				if( m == 4 )  { types[actionCount]=12;  vals[actionCount++]=5;  } else
				if( m == 3 )  { types[actionCount]=20;  vals[actionCount++]=2;  }

				// every group is a triplet
				boolean allTriplets=true;
				for(  a = 0; a < 15; a+=3 ) if( discardCounts[a] != discardCounts[a+1] || discardCounts[a] != discardCounts[a+2] ) { allTriplets=false; break; }
				if( allTriplets ) { types[actionCount]=15; 	vals[actionCount++]=4;  }
			}

			// one suit only
			if( ((discardCounts[0]/10) != 3) && ( discardCounts[1] / 10 == discardCounts[0] / 10 ) && ( discardCounts[3] / 10 == discardCounts[0] / 10  ) && ( discardCounts[5] / 10 == discardCounts[0] / 10  ) && ( discardCounts[7] / 10 == discardCounts[0] / 10  ) &&
					( discardCounts[9] / 10 == discardCounts[0] / 10 ) && ( discardCounts[11] / 10 == discardCounts[0] / 10 ) && ( discardCounts[13] / 10 == discardCounts[0] / 10 ) && ( discardCounts[15] / 10 == discardCounts[0] / 10  ))
			{ types[actionCount]=11; 	vals[actionCount++]=8; }else
			{
				// one suit plus honours
				int iTmp=-1;
				// Mixed suit: iTmp takes the suit of the last suited tile, and any tile of another
				// suit that is not an honour cancels it.
				for(k=0; k < 17; k++ ) if(discardCounts[k] < 30)if(discardCounts[k] >=0) iTmp=discardCounts[k]/10;
				if(iTmp != -1 )
				{
					for(k=0; k < 17; k++ ) if(((discardCounts[k]/10)!=iTmp)&&((discardCounts[k]/10)!=3)) { iTmp = -1; break; }
				}
				if( iTmp != -1 ) { types[actionCount]=13; vals[actionCount++]=4; 	}
			}

			// every group holds three different suit tiles
			boolean iFound=true;
			for(  a = 0; a < 15; a+=3)
			{
				if( !(discardCounts[a] < 30) || !(discardCounts[a+1] < 30) || !(discardCounts[a+2] < 30) || (discardCounts[a] == discardCounts[a+1]) || (discardCounts[a] == discardCounts[a+2]) || (discardCounts[a+1] == discardCounts[a+2]))
				{ iFound=false; break; }
			}
			if( iFound )  { types[actionCount]=21;  vals[actionCount++]=2;   }

			// Winning on the last wall tile adds 1.
			if( remaining == 0 ) { types[actionCount]=24;  vals[actionCount++]=1; }

			// handSizes 15 means five meld groups: self-drawn scores 1 (type 18) and on a discard
			// 2 (type 17).
			if( handSizes[currentSeat] == 15 )
			{
				 if( blockedColumn==-1) { types[actionCount]=18;  vals[actionCount++]=1; }
				 else
				 {types[actionCount]=17;  vals[actionCount++]=2; }
			}

			// No melds, or only -11 groups, scores 2 self-drawn (type 16) or 1 otherwise (31); any
			// other self-drawn win gets 1 (32).
			if( (isPureTriplets()) && (blockedColumn == -1)) { types[actionCount]=16;  vals[actionCount++]=2; } else
			if((isPureTriplets())) { types[actionCount]=31;  vals[actionCount++]=1; } else
			if(blockedColumn==-1) { types[actionCount]=32;  vals[actionCount++]=1; }

			// flowers that belong to the own seat
			int seatFlowers=0;
			// Example: offset 2, winner 1 and playerSeat 0 give (2 + 4 + 1 - 0) % 4 + 40 = 43, so
			// flowers 43 and 47 count.
			int seatFlower=(offset + 4 + currentSeat - Config.playerSeat)%4 + 40;
			for( k=0; k < counters[0][currentSeat]; k++ )
			{
				if( seatFlower == counters[k+1][currentSeat] ) seatFlowers++; else
				if( seatFlower+4 == counters[k+1][currentSeat] ) seatFlowers++;
			}
			dCount=seatFlowers;
			if( seatFlowers > 0 ) { types[actionCount]=29;  vals[actionCount++]=dCount; }

			if( dCount > 0 )
			{
				boolean [] hasFlower = new boolean[8];
				for( k=0; k < counters[0][currentSeat]; k++ )
				{
					if( counters[k+1][currentSeat] >= 40 && counters[k+1][currentSeat] <= 47 ) hasFlower[counters[k+1][currentSeat]-40]=true;
				}
				// a complete set of four flowers
				if( (hasFlower[0] && hasFlower[1] && hasFlower[2] && hasFlower[3]) || (hasFlower[4] && hasFlower[5] && hasFlower[6] && hasFlower[7]) )
				{
					// Holding all of 40 to 43 or all of 44 to 47 takes one point from the
					// seat-flower line, or removes the line when it was worth 1, and adds type 19
					// worth 1.
					if( dCount>1 ) { vals[actionCount - 1]--; } else { actionCount--; }
					types[actionCount]=19; vals[actionCount++]=1;
				}
			}

			// A hand involving Config.playerSeat, as winner or discarder, adds type 33 worth 2 *
			// Config.dealerStreak + 1 and raises the streak; a streak of 2 gives 5.
			if( (currentSeat == Config.playerSeat) || (blockedColumn == Config.playerSeat) )
			{
				if( Config.dealerStreak == 0 )
				{
					types[actionCount]=33;  vals[actionCount++]=1;
				}
				else
				{
					types[actionCount]=33;
					vals[actionCount++]=(Config.dealerStreak<<1)+1;
				}
				Config.dealerStreak+=1;

			}

			// A triplet of the round wind, 30 + Config.roundWind, adds 1, and a triplet of the
			// seat wind, 30 + pWind, adds another; when both are the same tile both lines appear.
			// Offline, offset 3 and seat 2 give pWind 1, tile 31.
			int sWind=30+Config.roundWind;

			if( countMatches( 5, sWind, 0, 16 ) == 3 ) { types[actionCount]=30;  vals[actionCount++]=1; }

			int pWind=(this.northRound?
			(this.offset + ((GameScreen.stageManager.isActive()) ? (currentSeat%4) : ((currentSeat+GameScreen.stageManager.shift)%4))):
			(this.offset +  (currentSeat %4)))%4;

			boolean orWind=countMatches(5,30+pWind,0,16) == 3;

			if( orWind ) { types[actionCount]=30;  vals[actionCount++]=1; }
		}

		// The total goes after the lines, at index actionCount-1. With no pattern a single type 34
		// line worth 0 is written and m stays 0.
		m=0;
		if( actionCount == 0 ) {	 types[actionCount]=34; vals[actionCount++]=0; } else
		{ for( k=0; k < actionCount; k++ ) m+=vals[k]; vals[actionCount++]=m; }

		//==============================
		// Score
		//==============================
		if( cardCounts[1] == 0 )
		{
			this.fees=GameScreen.costTable[cardCounts[0]][1];
			this.costUnit=GameScreen.costTable[cardCounts[0]][2];
		}
		score=fees;
		score+=m*this.costUnit;

		// Self-drawn: the winner gets three times score and every other seat pays score. On a
		// discard only the discarder pays. A self-drawn win by another seat adds costUnit * (2 *
		// dealerStreak + 1) for the winner and charges the same extra to Config.playerSeat, so the
		// changes add up to 0.
		for( k=0; k < 4; k++ )
		{
			if( k == currentSeat)
			{
				this.handCounts[k]=blockedColumn == -1?score*3:score;
				if( (blockedColumn==-1) && ( currentSeat != Config.playerSeat )) this.handCounts[k] += this.costUnit * ((Config.dealerStreak<<1)+1);
			}
			else
			{
				if( (blockedColumn != -1) && (blockedColumn != k )) this.handCounts[k]=0; else
				{
					this.handCounts[k] = -score;
					if(( blockedColumn == -1 ) && ( k == Config.playerSeat )) this.handCounts[k] -= this.costUnit * ((Config.dealerStreak<<1)+1);
				}
			}
		}

		// scores keeps the coins from before this hand, and scoreDeltas keeps the changes applied to them.
		this.scores[0]=Config.score0;
		this.scores[1]=Config.score1;
		this.scores[2]=Config.score2;
		this.scores[3]=Config.score3;

		this.scoreDeltas[0]=handCounts[0];
		this.scoreDeltas[1]=handCounts[1];
		this.scoreDeltas[2]=handCounts[2];
		this.scoreDeltas[3]=handCounts[3];

		// coins

		Config.score0+=handCounts[0];
		Config.score1+=handCounts[1];
		Config.score2+=handCounts[2];
		Config.score3+=handCounts[3];

		// Config coins are clamped at 0 after the changes are applied; the state 7 end check tests
		// those clamped values.
		if( Config.score0 < 0 )  Config.score0=0;
		if( Config.score1 < 0 ) Config.score1=0;
		if( Config.score2 < 0 ) Config.score2=0;
		if( Config.score3 < 0 ) Config.score3=0;

		// Statistics: best total for the player, hands played, player wins, self-drawn player
		// wins, and hands where seat 0's discard was claimed.
		if( ( player == 0 ) && ( m > Config.bestHand)) Config.bestHand=m;
		Config.handsPlayed++;
		if( currentSeat == 0 ) { Config.playerWins++; if( blockedColumn==-1 ) Config.playerSelfDrawn++; } else { if( blockedColumn==0 ) Config.playerDealIns++; } // win/lose

	    for( k=0; k < 17; k++ ) handTiles[k][player] = khand[k];
	}


	//----------------

	  private void toSeat()
	  {
			 // Moves Config.playerSeat on and resets the streak. Offline, wrapping past seat 3
			 // moves the round wind on, with 3 wrapping to 0, and counts a round in frame.
			 if( !northRound )
			 {
					 Config.playerSeat+=1;
					 Config.dealerStreak=0;
			     Config.seatRotation=(Config.seatRotation+1)%4;

					if( Config.playerSeat >= 4 )
					{
						Config.playerSeat=0; Config.roundWind=Config.roundWind>=3?0:Config.roundWind+1;
						frame+=1;
					}

			 }
			 else
			 {
			 		Config.playerSeat=(++Config.playerSeat)%4;
				 	Config.dealerStreak=0;
			     Config.seatRotation=(Config.seatRotation+1)%4;
			 }
	  }

	//----------------

	private void formSequence(int seat)
	{

		int cTrow=discards[discards[0]];
		boolean hasPcChows=false;
		boolean hasTurnChow=false;
		int shtK=handSizes[seat];

		for( int k= shtK; k < 16; k++ )
		{
			if( (cTrow % 10 > 1) && (cTrow - handTiles[k][seat] == 2) ) hasPcChows=true;
			if( (cTrow % 10 > 0) && (cTrow - handTiles[k][seat] == 1) ) hasTurnChow=true;
		}

		if( hasTurnChow )
		{
			if( hasPcChows )
				{ 	// chow
					for( int k= handSizes[seat]; k < 16; k++ )
					{
						if( handTiles[k][seat] == cTrow - 2) { handTiles[k][seat] = handTiles[handSizes[seat]][seat]; break; }
					}

					for( int k= handSizes[seat]+1; k < 16; k++ )
					{
						if( handTiles[k][seat] == cTrow - 1 ) { handTiles[k][seat] = handTiles[handSizes[seat]+1][seat]; break; }
					}
					handTiles[16][seat] = handTiles[handSizes[seat]+2][seat];
					handTiles[handSizes[seat]][seat]=cTrow-2;
					handTiles[handSizes[seat]+1][seat]=cTrow;
					handTiles[handSizes[seat]+2][seat]=cTrow-1;
					handSizes[seat]+=3;
				}
				else
				{
					for( int k= handSizes[seat]; k < 16; k++ )
					{
						if( handTiles[k][seat] == cTrow - 1 ) { handTiles[k][seat] = handTiles[handSizes[seat]][seat]; break; }
					}

					for( int k= handSizes[seat]+1; k < 16; k++ )
					{
						if( handTiles[k][seat] == cTrow + 1 ) { handTiles[k][seat] = handTiles[handSizes[seat]+1][seat]; break; }
					}
					handTiles[16][seat] = handTiles[handSizes[seat]+2][seat];
					handTiles[handSizes[seat]][seat]=cTrow-1;
					handTiles[handSizes[seat]+1][seat]=cTrow;
					handTiles[handSizes[seat]+2][seat]=cTrow+1;
					handSizes[seat]+=3;
				}
			} else
			{
				// Chow
				for( int k= handSizes[seat]; k < 16; k++ )
				{
					if( handTiles[k][seat] == cTrow + 1 ) { handTiles[k][seat] = handTiles[handSizes[seat]][seat]; break; }
				}

				for( int k= handSizes[seat]+1; k < 16; k++ )
				{
					if( handTiles[k][seat] == cTrow + 2 ) { handTiles[k][seat] = handTiles[handSizes[seat]+1][seat]; break; }
				}
				handTiles[16][seat] = handTiles[handSizes[seat]+2][seat];
				handTiles[handSizes[seat]][seat]=cTrow+1;
				handTiles[handSizes[seat]+1][seat]=cTrow;
				handTiles[handSizes[seat]+2][seat]=cTrow+2;
				handSizes[seat]+=3;
			}

			sortColumn(seat,handSizes[seat],16);
			claimPhase=1;
			discards[0]-=1;
			currentSeat2=seat;
	}

	private void claimChow(int seat) {
		int done = 1;
		int tile;
		if ((tile = discards[discards[0]]) < 30) {
			int hasLow2 = 0;
			int hasLow1 = 0;
			int hasHigh1 = 0;
			int hasHigh2 = 0;
			for (int pos = handSizes[seat]; pos < 16; pos++) {
				int other = handTiles[pos][seat];
				if (tile % 10 > 1 && tile - other == 2) {
					hasLow2 = 1;
				}
				if (tile % 10 > 0 && tile - other == 1) {
					hasLow1 = 1;
				}
				if (tile % 10 < 8 && other - tile == 1) {
					hasHigh1 = 1;
				}
				if (tile % 10 < 7 && other - tile == 2) {
					hasHigh2 = 1;
				}
			}
			if ((hasLow2 & hasLow1) != 0) {
				if (hasHigh1 == 0) {
					takeMeldTiles(seat, tile - 2, tile - 1);
					handTiles[handSizes[seat]][seat] = tile - 2;
					handTiles[handSizes[seat] + 1][seat] = tile - 1;
					handTiles[handSizes[seat] + 2][seat] = tile;
				} else {
					// more than one chow is possible: keep the choices and wait
					candidates[0] = 3;
					candidates[1] = tile - 2;
					candidates[2] = tile - 1;
					candidates[3] = tile + 1;
					if (hasHigh2 != 0) {
						candidates[0]++;
						candidates[4] = tile + 2;
					}
					done = 0;
				}
			} else if ((hasLow1 & hasHigh1) != 0) {
				if (hasHigh2 == 0) {
					takeMeldTiles(seat, tile - 1, tile + 1);
					handTiles[handSizes[seat]][seat] = tile - 1;
					handTiles[handSizes[seat] + 1][seat] = tile;
					handTiles[handSizes[seat] + 2][seat] = tile + 1;
				} else {
					candidates[0] = 3;
					candidates[1] = tile - 1;
					candidates[2] = tile + 1;
					candidates[3] = tile + 2;
					done = 0;
				}
			} else if ((hasHigh1 & hasHigh2) != 0) {
				takeMeldTiles(seat, tile + 1, tile + 2);
				handTiles[handSizes[seat]][seat] = tile;
				handTiles[handSizes[seat] + 1][seat] = tile + 1;
				handTiles[handSizes[seat] + 2][seat] = tile + 2;
			}
		}
		if (done != 0) {
			handSizes[seat] += 3;
			sortColumnFrom(seat, handSizes[seat]);
			claimPhase = 1;
			discards[0]--;
			currentSeat2 = seat;
			phase = 5;
			GameScreen.stageManager.sendValues(false, true, 55,
					new int[]{GameScreen.stageManager.isActive() ? 0 : GameScreen.stageManager.shift, handTiles[0][0], handTiles[1][0], handTiles[2][0], handTiles[3][0], handTiles[4][0], handTiles[5][0],
					handTiles[6][0], handTiles[7][0], handTiles[8][0], handTiles[9][0], handTiles[10][0], handTiles[11][0], handTiles[12][0], handTiles[13][0],
					handTiles[14][0], handTiles[15][0], handTiles[16][0]});
			if (faceTable[currentSeat2][1] != 1) {
				active2 = collectReadyGroups();
				if (ruleSet.results[currentSeat2][1] == 1) {
					faceTable[currentSeat2][1] = 1;
				} else if (ruleSet.results[currentSeat2][2] == 1) {
					faceTable[currentSeat2][2] = 1;
				}
			}
			if (faceTable[currentSeat2][1] == 1) {
				drawn = true;
				tick(100L);
			}
		}
	}

	// Shifts the open part of the hand up by one and moves the two given tiles next to it.
	private void takeMeldTiles(int seat, int first, int second) {
		for (int pos = 16; pos > handSizes[seat]; pos--) {
			handTiles[pos][seat] = handTiles[pos - 1][seat];
		}
		for (int pos = handSizes[seat] + 1; pos < 17; pos++) {
			if (handTiles[pos][seat] == first) {
				handTiles[pos][seat] = handTiles[handSizes[seat] + 1][seat];
				pos = 100;
			}
		}
		for (int pos = handSizes[seat] + 2; pos < 17; pos++) {
			if (handTiles[pos][seat] == second) {
				handTiles[pos][seat] = handTiles[handSizes[seat] + 2][seat];
				pos = 100;
			}
		}
	}

	// Moves every tile above 39 out of the hands and draws replacements until none is left.
	private void initHands() {
		int done;
		do {
			done = 1;
			for (int seat = 0; seat < 4; seat++) {
				for (int pos = 0; pos < 16; pos++) {
					if (handTiles[pos][seat] > 39) {
						counters[0][seat]++;
						counters[counters[0][seat]][seat] = handTiles[pos][seat];
						handTiles[pos][seat] = drawCard();
						done = 0;
					}
				}
			}
		} while (done == 0);
		sortColumn(0, 0, 15);
		sortColumn(1, 0, 15);
		sortColumn(2, 0, 15);
		sortColumn(3, 0, 15);
	}

	private boolean offerPong(int forced) {
		int callSeat = -1;
		lastTile = discards[discards[0]];
		for (int seat = 0; seat <= 3; seat++) {
			if (seat != currentSeat2 && countMatches(seat, lastTile, handSizes[seat], 15) == 2) {
				callSeat = seat;
				break;
			}
		}
		// If the chosen seat has callFlags set, no pong is offered to any seat.
		if (callSeat != -1 && callFlags[callSeat] == 1) {
			return false;
		}
		if (callSeat == 0) {
			phase = 6;
			canPlayThird = true;
			return true;
		}
		if (!canClaim && callSeat != -1 && forced == -1) {
			if (handSizes[callSeat] == 0 && faceTable[callSeat][2] == 1 && faceTable[callSeat][4] == 1) {
				return false;
			}
			calledTile = 1;
			claimSeat = callSeat;
			return true;
		}
		return false;
	}

	private boolean offerKong(int forced) {
		if (remaining == 0) {
			return false;
		}
		int callSeat = -1;
		lastTile = discards[discards[0]];
		for (int seat = 0; seat <= 3; seat++) {
			if (seat != currentSeat2 && countMatches(seat, lastTile, handSizes[seat], 15) == 3) {
				callSeat = seat;
			}
		}
		if (callSeat != -1 && callFlags[callSeat] == 1) {
			return false;
		}
		if (callSeat == 0) {
			phase = 7;
			active2 = true;
			canPlayThird = true;
			return true;
		}
		if (!canClaim && callSeat != -1 && forced == -1) {
			if (handSizes[callSeat] == 0 && faceTable[callSeat][2] == 1 && faceTable[callSeat][4] == 1) {
				return false;
			}
			calledTile = 2;
			claimSeat = callSeat;
			return true;
		}
		return false;
	}

	private int findKongSeat(int check) {
		int callSeat = -1;
		if (remaining == 0) {
			return -1;
		}
		lastTile = discards[discards[0]];
		for (int seat = 0; seat <= 3; seat++) {
			if (seat != currentSeat2 && countMatches(seat, lastTile, handSizes[seat], 15) == 3) {
				callSeat = seat;
			}
		}
		if (callSeat == -1) {
			return callSeat;
		}
		if (check != 0) {
			return callSeat;
		}
		if (bots[callSeat].getFirst() == 1) {
			phase = 7;
			active2 = true;
			canPlayThird = true;
			return callSeat;
		}
		return callSeat;
	}

	private int findPongSeat(int check) {
		int callSeat = -1;
		lastTile = discards[discards[0]];
		for (int seat = 0; seat <= 3; seat++) {
			if (seat != currentSeat2 && countMatches(seat, lastTile, handSizes[seat], 15) == 2) {
				callSeat = seat;
				break;
			}
		}
		if (callSeat == -1) {
			return callSeat;
		}
		if (check != 0) {
			return callSeat;
		}
		if (bots[callSeat].getFirst() == 1) {
			phase = 6;
			canPlayThird = true;
			return callSeat;
		}
		return callSeat;
	}

	private int findChowSeat(int check) {
		int tile;
		if ((tile = discards[discards[0]]) >= 30) {
			return -1;
		}
		int callSeat = currentSeat2 >= 3 ? 0 : currentSeat2 + 1;
		int hasLow2 = 0;
		int hasLow1 = 0;
		int hasHigh1 = 0;
		int hasHigh2 = 0;
		for (int pos = handSizes[callSeat]; pos < 16; pos++) {
			int other = handTiles[pos][callSeat];
			if (tile % 10 > 1 && tile - other == 2) {
				hasLow2 = 1;
			}
			if (tile % 10 > 0 && tile - other == 1) {
				hasLow1 = 1;
			}
			if (tile % 10 < 8 && other - tile == 1) {
				hasHigh1 = 1;
			}
			if (tile % 10 < 7 && other - tile == 2) {
				hasHigh2 = 1;
			}
		}
		if ((hasLow2 & hasLow1) == 0 && (hasLow1 & hasHigh1) == 0 && (hasHigh1 & hasHigh2) == 0) {
			return -1;
		}
		if (check != 0) {
			return callSeat;
		}
		if (bots[callSeat].getFirst() == 1) {
			phase = 8;
			callReady = true;
			return callSeat;
		}
		return callSeat;
	}

	private int findClaimSeat(int check) {
		lastTile = discards[discards[0]];
		if (check != 0) {
			if (currentSeat2 != 0 && canWinWith(0, lastTile)) {
				return 0;
			}
			if (currentSeat2 != 1 && canWinWith(1, lastTile)) {
				return 1;
			}
			if (currentSeat2 != 2 && canWinWith(2, lastTile)) {
				return 2;
			}
			if (currentSeat2 != 3 && canWinWith(3, lastTile)) {
				return 3;
			}
		} else if (currentSeat2 != 0 && canWinWith(0, lastTile)) {
			phase = 9;
			canClaim = true;
			return 0;
		}
		return -1;
	}

	private int findDiscardClaim() {
		canClaim = false;
		lastTile = discards[discards[0]];
		if (currentSeat2 != 0 && canWinWith(0, lastTile)) {
			phase = 9;
			canClaim = true;
			return 0;
		}
		if (currentSeat2 != 1 && canWinWith(1, lastTile)) {
			return 1;
		}
		if (currentSeat2 != 2 && canWinWith(2, lastTile)) {
			return 2;
		}
		if (currentSeat2 != 3 && canWinWith(3, lastTile)) {
			return 3;
		}
		return -1;
	}

	// Tests the hand with the given tile in the last slot and restores the hand afterwards.
	private boolean canWinWith(int player, int tile) {
		handTiles[16][player] = tile;
		int[] saved = new int[17];
		for (int pos = 0; pos <= 16; pos++) {
			saved[pos] = handTiles[pos][player];
		}
		boolean complete = isCompleteHand(player, handSizes[player], false);
		for (int pos = 0; pos <= 16; pos++) {
			handTiles[pos][player] = saved[pos];
		}
		return complete;
	}

	private boolean collectReadyGroups() {
		if (remaining == 0) {
			return false;
		}
		readyTiles[0] = 0;
		boolean found = false;
		for (int pos = handSizes[currentSeat2]; pos <= 14; pos++) {
			if (countMatches(currentSeat2, handTiles[pos][currentSeat2], pos, 16) == 4) {
				found = true;
				readyTiles[0]++;
				readyTiles[readyTiles[0]] = handTiles[pos][currentSeat2];
			}
		}
		for (int pos = 0; pos < handSizes[currentSeat2]; pos += 3) {
			if (handTiles[pos][currentSeat2] == handTiles[pos + 1][currentSeat2] && handTiles[pos][currentSeat2] == handTiles[pos + 2][currentSeat2] && countMatches(currentSeat2, handTiles[pos][currentSeat2], handSizes[currentSeat2], 16) == 1) {
				found = true;
				readyTiles[0]++;
				readyTiles[readyTiles[0]] = handTiles[pos][currentSeat2];
			}
		}
		return found;
	}

	private boolean hasWinningGroup() {
		if (remaining == 0) {
			return false;
		}
		for (int pos = handSizes[currentSeat2]; pos <= 14; pos++) {
			if (countMatches(currentSeat2, handTiles[pos][currentSeat2], handSizes[currentSeat2], 16) == 4) {
				return true;
			}
		}
		for (int pos = 0; pos < handSizes[currentSeat2]; pos += 3) {
			if (handTiles[pos][currentSeat2] == handTiles[pos + 1][currentSeat2] && handTiles[pos][currentSeat2] == handTiles[pos + 2][currentSeat2] && countMatches(currentSeat2, handTiles[pos][currentSeat2], handSizes[currentSeat2], 16) == 1) {
				return true;
			}
		}
		return false;
	}

	private boolean canWinNow() {
		int[] saved = new int[17];
		for (int pos = 0; pos <= 16; pos++) {
			saved[pos] = handTiles[pos][currentSeat2];
		}
		boolean complete = isCompleteHand(currentSeat2, handSizes[currentSeat2], false);
		for (int pos = 0; pos <= 16; pos++) {
			handTiles[pos][currentSeat2] = saved[pos];
		}
		return complete;
	}

	private boolean checkChowOffer() {
		int tile;
		if ((tile = discards[discards[0]]) >= 30) {
			return false;
		}
		int chowSeat = currentSeat2 >= 3 ? 0 : currentSeat2 + 1;
		int hasLow2 = 0;
		int hasLow1 = 0;
		int hasHigh1 = 0;
		int hasHigh2 = 0;
		int hasSameTile = 0;
		for (int pos = handSizes[chowSeat]; pos < 16; pos++) {
			int other = handTiles[pos][chowSeat];
			if (tile % 10 > 1 && tile - other == 2) {
				hasLow2 = 1;
			}
			if (tile % 10 > 0 && tile - other == 1) {
				hasLow1 = 1;
			}
			if (tile % 10 < 8 && other - tile == 1) {
				hasHigh1 = 1;
			}
			if (tile % 10 < 7 && other - tile == 2) {
				hasHigh2 = 1;
			}
			if (tile == other) {
				hasSameTile = 1;
			}
		}
		if ((hasLow2 & hasLow1) != 0 || (hasLow1 & hasHigh1) != 0 || (hasHigh1 & hasHigh2) != 0) {
			if (currentSeat2 == 3) {
				if (allowDoubleRon) {
					return false;
				}
				phase = 8;
				callReady = true;
				return true;
			}
			if (hasSameTile == 0) {
				if (currentSeat2 != 3 && faceTable[(currentSeat2 + 1) % 4][2] == 1 && faceTable[(currentSeat2 + 1) % 4][4] == 1) {
					return false;
				}
				if (callFlags[(currentSeat2 + 1) % 4] == 1) {
					return false;
				}
				calledTile = 4;
				claimSeat = currentSeat2 + 1;
				return true;
			}
		}
		return false;
	}

	// A seat with seven set-aside tiles while another seat holds exactly one.
	private boolean checkSpecialWin() {
		for (int seat = 0; seat < 4; seat++) {
			if (counters[0][seat] == 7) {
				for (int other = 0; other < 4; other++) {
					if (counters[0][other] == 1) {
						currentSeat = seat;
						blockedColumn = 0;
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean hasBonusSets() {
		int count = 0;
		for (int seat = 0; seat < 4; seat++) {
			count += countMatches(seat, -10, 0, handSizes[seat]) + countMatches(seat, -11, 0, handSizes[seat]);
		}
		if (count >= 4) {
			return true;
		}
		return false;
	}

	// Recursively splits the hand from start into a pair, triplets and runs, recording the groups in discardCounts.
	private boolean isCompleteHand(int seat, int start, boolean pairTaken) {
		if (counters[0][seat] == 8) {
			return true;
		}
		if (counters[0][seat] == 7 && (counters[0][0] == 1 || counters[0][1] == 1 || counters[0][2] == 1 || counters[0][3] == 1)) {
			return true;
		}
		if (countMatches(seat, -10, 0, handSizes[seat]) + countMatches(seat, -11, 0, handSizes[seat]) == 4) {
			return true;
		}
		sortColumnFrom(seat, start);
		if (!pairTaken && handTiles[start][seat] == handTiles[start + 1][seat] && (start + 2 == 17 || isCompleteHand(seat, start + 2, true))) {
			discardCounts[15] = handTiles[start][seat];
			discardCounts[16] = handTiles[start][seat];
			return true;
		}
		if (start < 15 && handTiles[start][seat] == handTiles[start + 1][seat] && handTiles[start][seat] == handTiles[start + 2][seat]) {
			if (start == 14) {
				int tile = handTiles[start][seat];
				discardCounts[12] = discardCounts[13] = discardCounts[14] = tile;
				return true;
			}
			if (isCompleteHand(seat, start + 3, pairTaken)) {
				if (pairTaken) {
					int tile = handTiles[start][seat];
					discardCounts[start - 2] = discardCounts[start - 1] = discardCounts[start] = tile;
				} else {
					int tile = handTiles[start][seat];
					discardCounts[start] = discardCounts[start + 1] = discardCounts[start + 2] = tile;
				}
				return true;
			}
		}
		if (handTiles[start][seat] < 30) {
			int secondPos = findIndex(seat, handTiles[start][seat] + 1, start + 1, 16);
			int thirdPos = findIndex(seat, handTiles[start][seat] + 2, start + 1, 16);
			if (secondPos != -1 && thirdPos != -1) {
				if (start == 14) {
					discardCounts[12] = handTiles[start][seat];
					discardCounts[13] = handTiles[start][seat] + 1;
					discardCounts[14] = handTiles[start][seat] + 2;
					return true;
				}
				handTiles[secondPos][seat] = handTiles[start + 1][seat];
				handTiles[start + 1][seat] = handTiles[start][seat] + 1;
				handTiles[thirdPos][seat] = handTiles[start + 2][seat];
				handTiles[start + 2][seat] = handTiles[start][seat] + 2;
				if (isCompleteHand(seat, start + 3, pairTaken)) {
					if (pairTaken) {
						discardCounts[start - 2] = handTiles[start][seat];
						discardCounts[start - 1] = handTiles[start][seat] + 1;
						discardCounts[start] = handTiles[start][seat] + 2;
					} else {
						discardCounts[start] = handTiles[start][seat];
						discardCounts[start + 1] = handTiles[start][seat] + 1;
						discardCounts[start + 2] = handTiles[start][seat] + 2;
					}
					return true;
				}
			}
		}
		return false;
	}

	// Finds the tiles that complete the hand and scores them by how many copies are still unseen.
	private int countWaitingTiles(int seat) {
		int[] waits = new int[15];
		int waitCount = 0;
		int score = 0;
		int[] nearTiles = new int[43];
		int nearCount = 0;
		for (int tile = 0; tile < 37; tile++) {
			if (tile % 10 < 9) {
				for (int pos = handSizes[seat]; pos < 16; pos++) {
					if (handTiles[pos][seat] + 1 == tile || handTiles[pos][seat] == tile || handTiles[pos][seat] - 1 == tile) {
						nearTiles[nearCount] = tile;
						nearCount++;
						break;
					}
				}
			}
		}
		int[] saved = new int[17];
		for (int pos = 0; pos < 17; pos++) {
			saved[pos] = handTiles[pos][seat];
		}
		for (int n = 0; n < nearCount; n++) {
			for (int pos = 0; pos < 17; pos++) {
				handTiles[pos][seat] = saved[pos];
			}
			handTiles[16][seat] = nearTiles[n];
			if (isCompleteHand(seat, handSizes[seat], false)) {
				waits[waitCount] = nearTiles[n];
				waitCount++;
			}
		}
		for (int pos = 0; pos < 17; pos++) {
			handTiles[pos][seat] = saved[pos];
		}
		if (paused && cellOccupied[recordIndex][0] == 0) {
			for (int n = 0; n < waitCount; n++) {
				cellOccupied[recordIndex][n + 1] = waits[n];
				cellOccupied[recordIndex][0]++;
			}
		}
		for (int n = 0; n < waitCount; n++) {
			score = score + 4 - Ranker.countOf(discards, waits[n], 1, discards[0]) - Ranker.countOf(saved, waits[n], 0, 16);
		}
		return score;
	}

	// Tries every possible discard of seat 0 and evaluates the resulting hand.
	private void evaluateDiscards() {
		int[] saved = new int[17];
		for (int pos = 0; pos < 17; pos++) {
			saved[pos] = handTiles[pos][0];
		}
		for (int pos = handSizes[0]; pos < 17; pos++) {
			for (int other = 0; other < 17; other++) {
				handTiles[other][0] = saved[other];
			}
			recordIndex = handTiles[pos][0];
			handTiles[pos][0] = handTiles[16][0];
			sortColumn(0, handSizes[0], 15);
			countWaitingTiles(0);
		}
		for (int pos = 0; pos < 17; pos++) {
			handTiles[pos][0] = saved[pos];
		}
	}

	private boolean isPureTriplets() {
		if (handSizes[currentSeat] == 0) {
			return true;
		}
		int count = 0;
		for (int pos = 0; pos <= handSizes[currentSeat]; pos++) {
			if (handTiles[pos][currentSeat] == -11) {
				count++;
			}
		}
		if (count * 3 == handSizes[currentSeat]) {
			return true;
		}
		return false;
	}

	private void publishScores() {
		if (cardCounts[1] == 0) {
			this.roundId = GameScreen.costTable[cardCounts[0]][0];
		}
		int roundId = this.roundId;
		Config.score3 = Config.score2 = Config.score1 = Config.score0 = roundId;
		Config.roundWind = 0;
		Config.dealerStreak = 0;
		Config.playerSeat = 0;
	}

    /* ---- Scoring ---- */
    private static void drawScore(Graphics g, int val, int x, int y, int type) {
        int[] d = new int[6];
        if (type == 3 || type == 8) val = -val;
        if (type <= 1) d[5] = val / 100000;
        d[4] = (val % 100000) / 10000;
        d[3] = (val % 10000) / 1000;
        d[2] = (val % 1000) / 100;
        d[1] = (val % 100) / 10;
        d[0] = val % 10;
        int slot = 0;
        if (type == 0) {
            for (int i = 5; i >= 0; i--) {
                sprites[1].drawFrame(g, d[i],
                        GameScreen.offsetX + x + 12 * slot,
                        GameScreen.offsetY + y + 6);
                slot++;
            }
        } else if (type == 1) {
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

    private void resetState() {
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
        if (getState() == 2 && state5 == 5) {
            SoundPlayer.stopCurrent();
            pendingCode = -6;
        }
    }

    private static void tickEngine() {
        GameScreen.stageManager.connection.dispatchMsg();
    }

    private void loadTiles() {
        IntPair[] svr =
                bots = GameScreen.stageManager.createSlots(lastDraw);
        for (int i = 0; i <= 3; i++)
            for (int j = 0; j <= 5; j++) {
                int off = svr[i].getSecond();
                faceTable[i][j] = GameScreen.unitTable[off][j];
            }
        loadNames();
        loadEngineState();
    }

    private void loadEngineState() {
        GameScreen.stageManager.setScores(handCounts);
        GameScreen.stageManager.setTable(handTiles);
        GameScreen.stageManager.setSharedTable(counters);
        GameScreen.stageManager.setBuffer(handSizes);
        GameScreen.stageManager.setHistory(blockedFlags);
        GameScreen.stageManager.setWeights(discardCounts);
        GameScreen.stageManager.setLeft(scores);
        GameScreen.stageManager.setRight(scoreDeltas);
        savedIndex = savedCursor =
                GameScreen.stageManager.getStatus() * 1000 / 100;
        bonus = GameScreen.stageManager.getStatus();
        savedCursorPrev = savedCursor;
        savedIndexPrev = savedIndex;
    }

    private void initDeal() {
        deck[0] = 144;
        // four copies of each tile, coded as suit * 10 + rank
        for (int i = 0; i < 136; i++) {
            deck[i + 1] = (i / 4 - i / 4 / 9 * 9) + i / 4 / 9 * 10;
        }
        for (int i = 137; i < 145; i++)
            deck[i] = i - 97;
        for (int i = 0; i < 4; i++) {
            handSizes[i] = 0;
            counters[0][i] = 0;
        }
        drawn = false;
        finished4 = false;
        canPlayThird = false;
        active2 = false;
        canClaim = false;
        callReady = false;
        discards[0] = 0;
        claimSeat = claimPhase = 0;
        countdown = 5;
        tileLimit = 16;
        candidates[0] = 0;
        currentSeat = blockedColumn = claimSeat = 0;
        if (GameScreen.stageManager.isActive()) {
            dice1 = GameEngine.nextRandom(0, 6);
            dice2 = GameEngine.nextRandom(0, 6);
            dice3 = GameEngine.nextRandom(0, 6);
            diceTotal = (dice1 + dice2 + dice3);
            offset = (diceTotal - 1) % 4;
            currentSeat2 = Config.playerSeat;
            fillColumns();
            initHands();
            GameScreen.stageManager.fillBoard(dice1, dice2, dice3, diceTotal,
                    offset, Config.playerSeat, currentSeat2, handTiles, counters, remaining);
        }
    }

    private void loadNames() {
        if (GameScreen.stageManager.isActive()) {
            for (int i = 0; i < 4; i++)
                labelNames[i] = GameScreen.stageManager.colors[i];
        } else {
            labelNames = GameState.createLabels();
            for (int i = 0; i < 4; i++)
                labelNames[i] = GameScreen.stageManager.colors[i];
        }
    }

    private void setPendingAction(int val) {
        nextScreen = val;
    }

    private void runAnimation() {
        actionVisible = true;
        while (actionVisible) {
            if (animTicks < 25)
                animTicks++;
            else {
                animTicks = 0;
                actionVisible = false;
            }
            tick(200L);
        }
    }

    private void loadCardCounts() {
        int[] values = GameScreen2.cardCounts;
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
        int candidateA = findClaimSeat(1);
        int candidateB = findPongSeat(1);
        int candidateC = findKongSeat(1);
        int candidateD = findChowSeat(1);
        if (candidateA != -1) {
            if (bots[candidateA].getFirst() == 0) {
                GameScreen.stageManager.pickDirection(candidateA);
                GameScreen.stageManager.incrementUpdates();
            }
            buf[0] = candidateA;
            cnt++;
        }
        if (candidateC != -1) {
            boolean shouldAddKong = true;
            if (faceTable[candidateC][1] == 1 && callFlags[candidateC] == 1) {
                candidateC = -1;
            } else {
                for (int j = 0; j <= cnt; j++) {
                    if (buf[j] == candidateC) {
                        shouldAddKong = false;
                    }
                }
                if (shouldAddKong) {
                    if (bots[candidateC].getFirst() == 0) {
                        GameScreen.stageManager.setPinA(candidateC);
                        GameScreen.stageManager.incrementUpdates();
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
                        GameScreen.stageManager.setPinB(candidateB);
                        GameScreen.stageManager.incrementUpdates();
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
                        GameScreen.stageManager.setPinC(candidateD);
                        GameScreen.stageManager.incrementUpdates();
                        buf[cnt] = candidateD;
                        cnt++;
                    } else {
                        buf[cnt] = candidateD;
                        cnt++;
                    }
                }
            }
        }
        if (candidateA == -1 && candidateB == -1 && candidateC == -1 && candidateD == -1) {
            currentSeat2 = (blockedColumn + 1) % 4;
            phase = 5;
        } else {
            for (int i = 0; i < cnt; i++) {
                if (buf[i] != -1) {
                    if (bots[buf[i]].getFirst() == 1) {
                        GameScreen.stageManager.sendValue(true, false, 54, buf[i]);
                        shouldNotify = false;
                    } else if (bots[buf[i]].getFirst() == 2) {
                        GameScreen.stageManager.sendValue(false, true, 54, buf[i]);
                    }
                }
            }
            GameScreen.stageManager.setMoves(cnt);
            if (shouldNotify) {
                GameScreen.stageManager.setState(14);
                fadeOut = 14;
            } else {
                GameScreen.stageManager.setState(0);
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

