package ZalriTro;

import javax.microedition.lcdui.Graphics;

import ZalriTro.engine.GameEngine;
import ZalriTro.engine.SoundPlayer;
import ZalriTro.engine.SpriteSheet;

/**
 * Screen that paints the table for whichever state the static gameStatus holds. State lives mostly
 * in instance fields, but the seat setup, round count and bots are static and shared by every
 * instance.
 */
public final class GameScreen2 extends GameEngine {
    public static SoundPlayer[] sounds;
    public static String[] labels;
    public static SpriteSheet[] sprites;
	public static SpriteSheet[] pipSprites;
    /**
     * Selects the branch in paint. Only 1, 2, 3, 5, 6, 7, 8 and 11 draw anything; any other value
     * paints just the soft keys.
     */
    static short gameStatus = 0;
    private int phase = 2;
	private int phaseStep = 0;
	private int[] roundScores = new int[4];
	private int[] wall = new int[145];
	private int wallIndex;
	private int[][] hands = new int[17][4];
	private static int[][] tileCounters = new int[9][4];
	private int handSize = 0;
	private int[] handBuffer = new int[17];
	private int[] discards = new int[90];
	private int[] seatFlags = new int[4];
	private boolean canChow;
	private boolean canPong;
	private boolean canKong;
	private boolean canReady;
	private boolean canWin;
	private boolean selfDrawn;
	private int trackTurn;
	private int winningTile;
	private int winnerSeat;
	private int dealerSeat;
	private int currentSeat;
	private int meldIndex;
	private int turnMode;
	private int drawCount;
	private int discardCount;
	private int claimSeat = -1;
	private int claimTile;
	private int[] claimOptions = new int[5];
	private int[] meldTiles = new int[6];
	private int roundIndex = 0;
	private int handIndex = 0;
	private int fanTotal;
	private int resultCount;
	private int[] resultTypes = new int[20];
	private int[] resultScores = new int[20];
	private int scrollOffset = 0;
	private int[][] seatPoints;
    /**
     * One row per seat 0..3. Column 0 is used as an index into pipSprites in the intro animations
     * and as a frame of pipSprites[8] and [9] on the win screen, so it must be valid for both.
     */
    static int[][] faceTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
	private boolean forceEnd;
	private int animFrame;
	private int animLength;
	private int[] seatMarks;
	private int markIndex;
	private int[] optionList;
	private int[] optionTiles;
	private boolean optionShown;
	private int resultSeat;
	private int[][] seatPositions;
	private int[] seatOrder;
	private int dieOne;
	private int dieTwo;
	private int tickCount;
	private int waitCount;
	private int idleCount;
	private int baseScore;
	private int fanScore;
	private int startingPoints;
    static int[] playerTypes = new int[3];
	private int[] descendingOrder;
	private int[] ascendingOrder;
	private int[] tempSeats;
	private int[] tempScores;
	private boolean showAction;
	private int actionSeat;
	private int lastSeat;
	private int actionType;
	private int actionTile;
	private int roundNumber;
	private int timeLimit;
	private boolean showMeld;
	private int[][] tileCombos;
	private int comboCount;
	private boolean paused;
	private boolean soundOn;
	private boolean showScores;
    /**
     * Static, so a value set by one constructor carries over to every later instance.
     */
    static int roundsTotal = 8;
    static int roundCounter = 0;
    static int diceFrame = 6;
    static int dealCounter = 0;
    static int[][] backup = new int[3][4];
    static int[][] groups = new int[3][4];
    private static TableLogic tableLogic;
	private boolean showNames;
    private static boolean multiplayer;
	private int nextScreen;
	private int screenTimer;
    private static int[] lastDraw = {-1, -1, -1, -1};
    private static Bot[] bots;
    private static String[] playerLabels;
    private static boolean drawHandsOnMenu;
	private int timerStart;
	private int timerLeft;
	private int claimTimerStart;
	private int claimTimerLeft;
	private int timerMax;
	private int timerValue;
	private int timerTicks;
	private boolean inMenu;
	private int leftSoftKey;
	private int rightSoftKey;
    private static boolean initialized;

	static {
		int[] initialDraws = {-1, -1, -1, -1};
		bots = new Bot[4];
		playerLabels = new String[4];
		drawHandsOnMenu = false;
		initialized = false;
	}

	public GameScreen2() {
		int[] initialValues = {0, 0, 0};
		seatPoints = new int[4][2];
		forceEnd = false;
		animFrame = 0;
		animLength = 5;
		seatMarks = new int[]{0, 0, 0, 0};
		markIndex = 0;
		optionList = new int[5];
		optionTiles = new int[5];
		optionShown = false;
		resultSeat = 0;
		seatPositions = new int[][]{{192, 231}, {192, 51}, {192, 111}, {192, 171}};
		seatOrder = new int[]{0, 0, 0, 0};
		dieOne = 6;
		dieTwo = 6;
		tickCount = 0;
		waitCount = 0;
		idleCount = 0;
		baseScore = 1000;
		fanScore = 200;
		startingPoints = 10000;
		descendingOrder = new int[]{4, 3, 2, 1};
		ascendingOrder = new int[]{1, 2, 3, 4};
		tempSeats = new int[4];
		tempScores = new int[4];
		showAction = false;
		actionSeat = 0;
		lastSeat = 0;
		actionType = 0;
		actionTile = 0;
		roundNumber = 1;
		timeLimit = 70;
		showMeld = false;
		tileCombos = new int[37][10];
		comboCount = 0;
		paused = false;
		soundOn = true;
		showScores = false;
		screenTimer = 0;
		// timerStart and claimTimerStart have no initializer and are still 0 here, so both
		// countdowns start at 0.
		timerLeft = timerStart;
		claimTimerLeft = claimTimerStart;
		timerMax = 70;
		timerValue = timerMax;
		leftSoftKey = -1;
		rightSoftKey = -1;
		// Static, so each new screen replaces the TableLogic shared with any earlier instance.
		tableLogic = new TableLogic();
		// The multiplayer branch returns early and never writes playerTypes[0]. Slot 0 keeps
		// whatever an earlier constructor left in the static array, and roundsTotal stays 1
		// afterwards.
		if (Session.isMultiplayer()) {
			playerTypes[1] = 1;
			playerTypes[2] = 1;
			showNames = true;
			multiplayer = true;
			roundsTotal = 1;
			return;
		}
		playerTypes[0] = 1;
		playerTypes[1] = 0;
		playerTypes[2] = 1;
	}

	/**
	 * Every branch breaks instead of returning, so the soft keys at the end are drawn for every
	 * state. Cases 1, 5, 6, 7 and 11 swallow exceptions so that a drawing failure still reaches
	 * that last call. Cases 2, 3 and 8 have no such guard.
	 */
	protected final void paint(Graphics graphics) {
		switch (GameScreen2.gameStatus) {
			case 1:
				try {
					drawScorePanel(graphics, Layout.panelX, Layout.panelY);
					drawFrame(graphics);
					GameScreen.stageManager.paint(graphics);
					break;
				} catch (Exception e) {
					break;
				}
			case 2:
				{
					int currentDice = diceFrame;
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
					// Each of the four portraits moves in from its start x once animFrame reaches
					// its start frame (0, 7, 12, 14). It reads its x from its own table at
					// animFrame minus that start, then holds the last entry used. jumpOffsets
					// needs 9 entries, heights 10, fallOffsets 6 and rowWidths 5.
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
						fourthX = GameScreen.rowWidths[animFrame - 14];
					} else if (animFrame > 18) {
						fourthX = GameScreen.rowWidths[4];
					}
					sprites[9].drawFrame(target, 19, GameScreen.offsetX + firstX + 27, GameScreen.offsetY + 126);
					pipSprites[faceTable[0][0]].drawFrame(target, 0, GameScreen.offsetX + firstX, GameScreen.originY - 12);
					sprites[9].drawFrame(target, 19, GameScreen.offsetX + secondX + 27, GameScreen.offsetY + 126);
					pipSprites[faceTable[1][0]].drawFrame(target, 0, GameScreen.offsetX + secondX, GameScreen.originY - 12);
					sprites[9].drawFrame(target, 19, GameScreen.offsetX + thirdX + 27, GameScreen.offsetY + 216);
					pipSprites[faceTable[2][0]].drawFrame(target, 0, GameScreen.offsetX + thirdX, GameScreen.originY + 78);
					sprites[9].drawFrame(target, 19, GameScreen.offsetX + fourthX + 27, GameScreen.offsetY + 216);
					pipSprites[faceTable[3][0]].drawFrame(target, 0, GameScreen.offsetX + fourthX, GameScreen.originY + 78);
					// At frame 17 sprite frame 4 appears. From 18 to 24 it is replaced by frame 5,
					// pushed 6 px down on odd frames so it bobs. After 24 it stays still.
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
					int[] seatOrder = this.seatOrder;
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
					// The reveal happens in three passes: order value 1 at frame 13, 2 at frame 25
					// and 3 at frame 34. Each `break` leaves the seat loop, so only the first seat
					// holding that value is marked. A seat whose order is 0 or 4 is never marked.
					// The raised portrait (-6 px) shows only on the reveal frame and two frames
					// later.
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
					for (int row = 0; row <= 6; row++) {
						sprites[9].drawFrame(target, 18, GameScreen.originX, GameScreen.originY + row * 36);
					}
					sprites[9].drawFrame(target, 19, GameScreen.originX + 36 + 6, GameScreen.originY + 120);
					sprites[9].drawFrame(target, 19, GameScreen.originX + 126, GameScreen.originY + 120);
					sprites[9].drawFrame(target, 19, GameScreen.originX + 6, GameScreen.originY + 210);
					sprites[9].drawFrame(target, 19, GameScreen.originX + 162, GameScreen.originY + 210);
					// Before frame 11 the highlight visits one seat per frame in the order 0, 2,
					// 1, 3. The positions match the marked highlights drawn below, which sit 1 px
					// further left.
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
					// For each seat the order of drawing matters: highlight, then portrait, then
					// badge. Changing it hides the portrait or the badge.
					if (seat0Marked != 0) {
						sprites[9].drawFrame(target, 12, GameScreen.offsetX + 36 - 1, GameScreen.offsetY - 24);
						sprites[9].drawFrame(target, 13, GameScreen.offsetX + 36 - 1, GameScreen.offsetY + 60);
					}
					pipSprites[faceTable[0][0]].drawFrame(target, 0, GameScreen.originX + 18, GameScreen.originY + yOffsets[0] - 12);
					if (seat0Marked != 0) {
						sprites[9].drawFrame(target, 0, GameScreen.offsetX + 18, GameScreen.offsetY + 90);
						// The seat's order value doubles as the sprite frame number for its badge,
						// so values 1..3 must be valid frames of sprites[9].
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
					drawScorePanel(graphics, Layout.panelX, Layout.panelY);
					drawSlotTiles(graphics, this.animFrame);
					drawFrame(graphics);
					if (phase == 2) {
						drawStage(graphics, this.animFrame);
						break;
					}
					drawDiscards(graphics);
					drawBoard(graphics);
					// In phase 12 only the win card can show. Otherwise the first true flag in
					// this chain wins: scores, action card, meld row, indicator, then claim
					// options.
					if (phase == 12) {
						if (showAction) {
							// A winningTile of -1 selects card type 8 instead of 4.
							if (winningTile != -1) {
								drawCardFace(graphics, 4, winnerSeat, actionTile);
							} else {
								drawCardFace(graphics, 8, winnerSeat, actionTile);
							}
						}
					} else if (showScores) {
						drawScores(graphics, this.animFrame);
					} else if (showAction) {
						drawCardFace(graphics, actionType, actionSeat, actionTile);
					} else if (showMeld) {
						drawMeldRow(graphics, meldIndex);
					} else if (phase == 11) {
						drawIndicator(graphics, this.animFrame);
					} else if (canKong || canWin || canReady || canChow || canPong) {
						drawOptions(graphics);
					}
					// Painting also updates lastSeat, so it holds the seat current at the last
					// repaint while trackTurn is set.
					if (trackTurn != 0) {
						lastSeat = currentSeat;
					}
					GameEngine.setClip(graphics);
					// 16711680 is 0xFF0000, pure red.
					GameEngine.setColor(graphics, 16711680);
					break;
				} catch (Exception e) {
					break;
				}
			case 6:
				try {
					GameScreen.stageManager.paintPanel(graphics, true);
					GameScreen.stageManager.stageSheets[5].drawFrame(graphics, 4, GameScreen.offsetX, GameScreen.offsetY);
					for (int row = 0; row < 3; row++) {
						GameScreen.stageManager.stageSheets[5].drawFrame(graphics, 5, GameScreen.offsetX, GameScreen.offsetY + 12 + row * 12);
					}
					GameScreen.stageManager.stageSheets[5].drawFrame(graphics, 6, GameScreen.offsetX, GameScreen.offsetY + 48);
					pipSprites[8].drawFrame(graphics, faceTable[winnerSeat][0], GameScreen.offsetX, GameScreen.offsetY);
					if (!showNames) {
						pipSprites[9].drawFrame(graphics, faceTable[winnerSeat][0], GameScreen.offsetX + 48, GameScreen.offsetY + 6);
					} else {
						GameScreen.textRenderer.drawText(graphics, playerLabels, winnerSeat, GameScreen.offsetX + 90, GameScreen.offsetY + 6, true, 2);
					}
					drawStack(graphics, winnerSeat, -24, 0);
					// Results are paged four at a time: page << 2 is the first index shown.
					// Entries 0..resultCount-2 are itemized lines, and entry resultCount-1 is the
					// total shown below the rule. For example, resultCount 7 gives six lines. Page
					// 0 shows 0..3 and page 1 shows 4..5.
					int page = this.scrollOffset;
					Graphics target = graphics;
					GameScreen2 self = this;
					GameScreen.stageManager.stageSheets[5].drawFrame(target, 4, GameScreen.offsetX, GameScreen.offsetY + 60);
					for (int row = 0; row < 13; row++) {
						GameScreen.stageManager.stageSheets[5].drawFrame(target, 5, GameScreen.offsetX, GameScreen.offsetY + 60 + 12 + row * 12);
					}
					GameScreen.stageManager.stageSheets[5].drawFrame(target, 6, GameScreen.offsetX, GameScreen.offsetY + 168);
					if (page << 2 <= self.resultCount - 2) {
						sprites[12].drawFrame(target, self.resultTypes[page << 2], GameScreen.offsetX + 24, GameScreen.offsetY + 72 - 3);
						sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 72 - 3);
						drawNumber2(target, self.resultScores[page << 2], 132, 69);
					}
					if ((page << 2) + 1 <= self.resultCount - 2) {
						sprites[12].drawFrame(target, self.resultTypes[(page << 2) + 1], GameScreen.offsetX + 24, GameScreen.offsetY + 102 - 3);
						sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 102 - 3);
						drawNumber2(target, self.resultScores[(page << 2) + 1], 132, 99);
					}
					if ((page << 2) + 2 <= self.resultCount - 2) {
						sprites[12].drawFrame(target, self.resultTypes[(page << 2) + 2], GameScreen.offsetX + 24, GameScreen.offsetY + 132 - 3);
						sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 132 - 3);
						drawNumber2(target, self.resultScores[(page << 2) + 2], 132, 129);
					}
					if ((page << 2) + 3 <= self.resultCount - 2) {
						sprites[12].drawFrame(target, self.resultTypes[(page << 2) + 3], GameScreen.offsetX + 24, GameScreen.offsetY + 162 - 3);
						sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 162 - 3);
						drawNumber2(target, self.resultScores[(page << 2) + 3], 132, 159);
					}
					// 16777215 is 0xFFFFFF, white.
					setColor(target, 16777215);
					target.fillRect(GameScreen.offsetX + 24, GameScreen.offsetY + 192, 192, 3);
					sprites[12].drawFrame(target, 0, GameScreen.offsetX + 24, GameScreen.offsetY + 204 - 3);
					sprites[12].drawFrame(target, 35, GameScreen.offsetX + 174, GameScreen.offsetY + 204 - 3);
					drawNumber2(target, self.resultScores[self.resultCount - 1], 132, 201);
					// The up arrow shows on any page after the first. The down arrow shows while
					// an item exists at the next page's first index. With resultCount 7, page 0
					// shows it because 5 >= 4, and page 1 does not because 5 < 8.
					if (this.scrollOffset >= 1) {
						GameScreen.caches[0].drawFrame(graphics, 12, GameScreen.offsetX + 210, GameScreen.offsetY + 72);
					}
					if (resultCount - 2 >= 4 * (this.scrollOffset + 1)) {
						GameScreen.caches[0].drawFrame(graphics, 13, GameScreen.offsetX + 210, GameScreen.offsetY + 168);
					}
					break;
				} catch (Exception e) {
					System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
					break;
				}
			case 7:
				// Without names the result table is always drawn from seat 0's side. With names it
				// uses resultSeat.
				if (!showNames) {
					try {
						drawTable(graphics, 0);
						break;
					} catch (Exception e) {
						System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception" + e.toString());
						break;
					}
				}
				try {
					drawTable(graphics, resultSeat);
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
					// nextScreen 0..4 draws the panel, adding hands only when drawHandsOnMenu is
					// set. 5 and 18 always add hands. 8 redraws the full table. Any other value
					// leaves only the menu and soft keys.
					if (nextScreen != 0 && nextScreen != 1 && nextScreen != 2 && nextScreen != 3 && nextScreen != 4) {
						if (nextScreen != 5 && nextScreen != 18) {
							if (nextScreen == 8) {
								try {
									drawScorePanel(graphics, Layout.panelX, Layout.panelY);
									drawSlotTiles(graphics, this.animFrame);
									drawFrame(graphics);
									if (phase == 2) {
										drawStage(graphics, this.animFrame);
									} else {
										drawDiscards(graphics);
										drawBoard(graphics);
										// The countdown appears on the local seat's own turn
										// (turnMode 1, seat 0) or while a claim is pending. It
										// uses the claim timer when any claim option is open.
										// Dividing by 10 truncates, so 7009 becomes 700.
										if (turnMode == 1 && currentSeat == 0 || claimSeat != -1) {
											if (!canChow && !canWin && !canReady && !canKong && !canPong) {
												drawHighScore(graphics, timerLeft * 100 / 1000);
											} else {
												drawHighScore(graphics, claimTimerLeft * 100 / 1000);
											}
										}
										if (canChow || canWin || canReady || canKong || canPong) {
											drawHighScore(graphics, claimTimerLeft * 100 / 1000);
										}
										if (phase == 12) {
											if (showAction) {
												if (winningTile != -1) {
													drawCardFace(graphics, 4, winnerSeat, actionTile);
												} else {
													drawCardFace(graphics, 8, winnerSeat, actionTile);
												}
											}
										} else if (showScores) {
											drawScores(graphics, this.animFrame);
										} else if (showAction) {
											drawCardFace(graphics, actionType, actionSeat, actionTile);
										} else if (showMeld) {
											drawMeldRow(graphics, meldIndex);
										} else if (phase == 11) {
											drawIndicator(graphics, this.animFrame);
										} else if (canKong || canWin || canReady || canChow || canPong) {
											drawOptions(graphics);
											drawHighScore(graphics, timerLeft * 100 / 1000);
										}
										if (trackTurn != 0) {
											lastSeat = currentSeat;
										}
										GameEngine.setClip(graphics);
										GameEngine.setColor(graphics, 16711680);
									}
								} catch (Exception e) {
								}
							}
						} else {
							drawScorePanel(graphics, Layout.panelX, Layout.panelY);
							drawSlotTiles(graphics, this.animFrame);
							drawFrame(graphics);
							GameScreen.stageManager.paint(graphics);
						}
					} else {
						drawScorePanel(graphics, Layout.panelX, Layout.panelY);
						if (drawHandsOnMenu) {
							drawSlotTiles(graphics, this.animFrame);
						}
						drawFrame(graphics);
						GameScreen.stageManager.paint(graphics);
					}
					// The menu is painted last so it covers whatever the nextScreen branch drew.
					if (inMenu) {
						GameScreen.stageManager.menu.paint(graphics);
					}
					break;
				} catch (Exception e) {
					break;
				}
			default:
				break;
		}
		GameScreen.stageManager.paintSoftKeys(graphics, leftSoftKey, rightSoftKey, false, -1, -1, screenWidth, 0);
	}
}
