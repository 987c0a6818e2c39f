/*
 * Runs one match of a four-seat climbing card game: a loop in nextScreen advances a two-level
 * state machine, and paintContent draws whatever that state describes. The outer state `screen`
 * moves through setup (4/5), a trophy intro (6), a stage intro (7), play (8), results (9/10), then
 * either a fresh GameScreen (11) or the main menu (12). Inside play, `state3` steps through
 * dealing, meld selection, turn hand-off, scoring, special-meld effects and commit, and
 * `step`/`subStep`/`timer` count frames within each. Both methods share these counters plus the
 * hand, seat and bubble fields, so the loop must set them before the next repaint reads them. Key
 * results arrive through resultCode/resultChoice and are consumed once per loop pass.
 */
package SelnoTix;

import SelnoTix.engine.MusicPlayer;
import SelnoTix.engine.ProgressBar;
import SelnoTix.engine.ScreenManager;
import SelnoTix.util.SaveData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay screen handling rendering, user input and turn state
 * progression.
 */
public final class GameScreen extends ScreenManager {

	private StarField panel;// 資料面板
	/**
	 * Frame counter shared by several phases (trophy intro, stage intro, deal, effect, results);
	 * each phase zeroes it on entry and the paint code reads timer - 1 as the animation frame.
	 */
	private int timer = 0;
	/**
	 * Number of passes results step 2 waits: 15 when mode zero clears or ends the game, otherwise
	 * 10; paint also treats 15 as the signal to overlay the result banner.
	 */
	private int counter = 0;
	/**
	 * Ticks spent in meld selection, reset to 0 when a computer turn opens the menu and passed to
	 * drawFrameSprite to animate the selection frame.
	 */
	private int elapsed = 0;
	/**
	 * Set to 20 at the start of the special-meld effect and cleared in its final step; the banner
	 * blinks until frame waitFrames - 1.
	 */
	private int waitFrames = 0;// 等待畫格
	/**
	 * Passes since the speech-bubble sequence last advanced; advanceTurn moves to the next bubble
	 * when this reaches 12.
	 */
	private int cycleCounter = 0;
	/**
	 * Advanced in results steps 4 and 6 and used modulo 11 to cycle the scoreboard animation
	 * frame.
	 */
	private int frameCount = 0;
	private boolean pendingCheck = false;
	/**
	 * Set by a confirm key on the results screens and consumed by the step that waits for it; each
	 * consuming step clears it again.
	 */
	private boolean confirmed = false;// 確認
	/**
	 * When true, the results flow leaves the stage loop (upgrade list or main menu) instead of
	 * advancing to the next stage.
	 */
	private boolean forceAdvance = false;
	/**
	 * Row height for the wrapped name list; listHeight is derived from it.
	 */
	private int lineHeight = ScreenManager.getFontHeight(true);// 文字高度
	/**
	 * Lines of strings[7] wrapped to 168 pixels, filled only in the full version and drawn in
	 * results step 7.
	 */
	private String[] names;
	private int nameCount;
	/**
	 * The list box is 192 wide, leaving 12 px padding on each side of the 168-px wrap width.
	 */
	private int listWidth = 192;
	/**
	 * nameCount * lineHeight + 24, i.e. 12 px padding above and below; three 16-px lines give 72.
	 */
	private int listHeight;
	/**
	 * Replaced with the profile's createChoices result during setup; index is the seat, 0 being
	 * the seat whose portrait is drawn at hudPositions[0].
	 */
	private TileHand[] players = new TileHand[4];
	/**
	 * Records which results step (2, 3 or 4) ran last so the static paint in step 6 can redraw
	 * that final picture.
	 */
	private int subPhase = 0;
	// 1:新的一輪 2:有人出過牌 3:沒有人出過牌
	private int turnState = 0;
	/**
	 * Play sub-state inside screen 8: 1 deal, 2 meld menu, 3 hand-off, 4 round over, 5
	 * special-meld effect, 6 timed pause, 8 request commit, 9 apply commit.
	 */
	private int state3 = 0;
	private int currentPlayer;// 當前行動玩家
	/**
	 * Seat that acts next; nextPlayer advances it and state 3 copies it into currentPlayer.
	 */
	private int dealer;
	/**
	 * Seat of the last successful play; after three passes the round restarts with this seat.
	 */
	private int startPlayer;
	// 玩家放棄出牌次數(3次後重新開始一輪)
	private int passCount;
	// 出牌思考時間
	private int turnTimeout = 10;
	/**
	 * Counts loop passes in meld selection; every tenth pass turnTimeout drops by one.
	 */
	private int tickCounter = 0;
	/**
	 * Meld type of the most recent successful play; it decides which search chooseCards and the
	 * computer menu use to beat it.
	 */
	private int lastAction;
	private int[] pendingCards;// 本次出牌資訊
	/**
	 * Cards of the last successful play copied from profile.cards, zeroed on reset; searches are
	 * asked to beat this.
	 */
	private int[] handScores = { 0, 0, 0, 0, 0 };
	/**
	 * Seats that have played this round, most recent first, -1 for empty; painted back to front so
	 * the newest play lies on top.
	 */
	private int[] seatOrder = new int[4];
	/**
	 * Which meld types are offered in the menu, by type; slot 0 stands for passing.
	 */
	private boolean[] usedSlots = new boolean[8];
	/**
	 * Number of true entries in usedSlots, recounted each time the menu opens.
	 */
	private int playedCount = 0;
	/**
	 * Decremented each paused loop pass; set to 6 after a computer pass so the pass bubble stays
	 * visible for about six passes.
	 */
	private int pauseFrames = 0;
	/**
	 * How many seats show a speech bubble in the current sequence.
	 */
	private int choiceCount = 0;
	/**
	 * Bubble kind from deal, used as the first index into levelData; -1 means no bubble sequence
	 * is active.
	 */
	private short pendingAction = -1;
	/**
	 * Position in the bubble sequence; only the seat whose win_player equals it shows its bubble.
	 */
	private int passIndex = 0;
	/**
	 * Trophy frame for the intro, chosen from profile.stage / 10 in screen 6.
	 */
	private int trophyType = -1;
	private int screen;// 牌局畫面狀態
	private short step = 0;// 畫面第二狀態
	private int[] layoutOffsets = { 0, 3 };
	/**
	 * Y of the meld menu box, set to 48 during setup.
	 */
	private int offsetY3 = 0;
	/**
	 * Horizontal nudges for the meld menu label; offsets[2] is set to half of offsets[0] during
	 * setup.
	 */
	private int[] offsets = { 0, 0, 0 };
	private int[] widths = { 12, 12, 14 };
	/**
	 * Which rows on the results panels use the highlighted frames; set for the top two rows, or
	 * three when stage + 1 is 50.
	 */
	private boolean[] readyFlags = { false, false, false, false };
	/**
	 * Character type per seat; static so the values survive into the next GameScreen built for the
	 * following stage. Sprite 6 + type is that seat's portrait.
	 */
	private static int[] cardTypes = { -1, -1, -1, -1 };
	/**
	 * Second per-seat selection, kept alongside cardTypes and persisted with it.
	 */
	private static int[] savedTypes = { -1, -1, -1, -1 };
	/**
	 * Per-seat score digits from toDigits; paintPlayerStats reads index 0 as the digit count and
	 * the rest as digit frames.
	 */
	private byte[][] stats;
	private byte[][] labels;
	/**
	 * Steps within a play sub-state; setState resets it to 0.
	 */
	private int subStep = 0;
	/**
	 * Set when the select key is accepted in the meld menu; the next pass of state 2 commits the
	 * choice.
	 */
	private boolean doneFlag = false;
	/**
	 * Index into LoadingScreen.backgrounds copied from MainMenu.nextScene during setup.
	 */
	private int nextScene;
	/**
	 * Results background loaded as "bg5" when nextScreen starts.
	 */
	private Image background;

	/**
	 * Paints one frame from the current screen and play state; nothing here changes game state
	 * except reading counters the loop maintains.
	 */
	protected final void paintContent(Graphics gfx) {
		paintBackdrop(gfx);
		// Screens below 4 are still in setup, so only the backdrop is shown.
		if (screen < 4) {
			return;
		}
		int screenX = 0;
		int screenY = 0;
		int slide = 0;
		// Any exception during painting is caught and dropped, so a missing sprite ends the frame
		// early rather than the game loop.
		try {
			// The trophy intro (6) and stage intro (7) draw their own layouts; every other screen
			// starts from the table.
			if (screen != 6 && screen != 7) {
				LoadingScreen.sprites[6 + cardTypes[0]].drawFrame(gfx, 0,
						LoadingScreen.offsetX2 + GameModel.hudPositions[0][0],
						GameModel.hudPositions[0][1]);
				// Deal animation: timer runs 0..13 twice, first while tiles are dealt in
				// profile.sequence order, then while seat 0's tiles appear in hand order.
				if (state3 == 1) {
					// 發牌動畫
					if (subStep > 0) {
						for (int m = 0; m < 4; m++) {
							for (int n = 0; n < 13; n++) {
								int frame = n;
								// Tiles up to timer are visible; during subStep 1 they take the
								// dealt frame from profile.sequence instead of their index.
								if (n <= timer) {
									if (subStep == 1) {
										frame = LoadingScreen.profile.sequence[n];
									}
								} else if (subStep == 1 || m == 0) {
									break;
								}
								players[m].drawTiles(gfx, frame, n);
							}
						}
					}
				} else {
					// seatOrder[3 - m] walks oldest to newest so the latest play is drawn last, on
					// top.
					for (int m = 0; m < 4; m++) {
						int id = seatOrder[3 - m];
						if (id >= 0) {
							// While the effect plays, the acting seat's play is left to the effect
							// drawing.
							if (state3 != 5
									|| (state3 == 5 && id != currentPlayer)) {
								players[id].drawHighlight(gfx);
							}
						}
					}
					// The meld menu is shown for the acting seat only while state3 is 2 and
					// isComputer() is true; all other seats draw their normal hand.
					for (int m = 0; m < 4; m++) {
						if (players[m].isComputer() && state3 == 2
								&& m == currentPlayer) {
							// 牌型選單
							int chosen = players[m].getMeldType();
							// Menu width is eight widths of sprite 2 frame 4 plus two of frame 0,
							// centred in the 240-px play area.
							int bestW = (LoadingScreen.sprites[2].getWidth(4) << 3)
									+ 2 * LoadingScreen.sprites[2].getWidth(0);
							int ox = LoadingScreen.offsetX2 + (240 - bestW) / 2;
							int oy = offsetY3;
							LoadingScreen.drawSprite(gfx, 2,
									(screenWidth - 144) / 2, offsetY3, 144, 36);
							oy = oy
									+ (36 - LoadingScreen.sprites[24].getHeight(0)) / 2;
							// k runs 1..8 so n runs 1..7 then 0, visiting slot 0 (pass) last.
							for (int k = 1; k <= 8; k++) {
								int n = k % 8;
								int rx = ox
										+ (bestW - LoadingScreen.sprites[24].getWidth(n)) / 2;
								// Only the slot matching the current meld type is drawn, and only
								// if that type is enabled.
								if (!usedSlots[n] || n != chosen) {
									continue;
								}
								LoadingScreen.drawFrameSprite(gfx,
										rx - LoadingScreen.sprites[1].getWidth(0),
										oy
												+ (LoadingScreen.sprites[24].getHeight(0) - LoadingScreen.sprites[1]
														.getHeight(0)) / 2,
										true,
										true,
										LoadingScreen.sprites[24].getWidth(n),
										elapsed);
								LoadingScreen.sprites[24].drawFrame(gfx, n,
										rx + offsets[0] + offsets[2], oy);
							}
							players[currentPlayer].drawSelected(gfx,
									players[m].getMeldType(), pendingCards);
						} else {
							players[m].draw(gfx);
						}
						// The turn marker is hidden while profile.active holds (the state 6
						// pause).
						if (m == currentPlayer && !LoadingScreen.profile.active) {
							if (m == 0) {
								// Seat 0 gets a single marker centred over its 96-px portrait; its
								// y drops by 24 when cardTypes[0] is 6, i.e. sprite 12.
								LoadingScreen.sprites[4].drawFrame(gfx, 2,
										LoadingScreen.offsetX2
												+ GameModel.hudPositions[m][0]
												+ (96 - LoadingScreen.sprites[4].getWidth(2)) / 2,
										6 + cardTypes[0] == 12 ? GameModel.hudPositions[m][1]
												- LoadingScreen.sprites[4].getHeight(2) + 42
												: GameModel.hudPositions[m][1]
														- LoadingScreen.sprites[4].getHeight(2) + 18);
							} else {
								// Seats 1-3 get two marker frames, 72 px apart, vertically centred
								// on an 84-px portrait slot.
								LoadingScreen.sprites[4].drawFrame(gfx, 0,
										(screenWidth - 240) / 2
												+ GameModel.hudPositions[m][0] + 12,
										GameModel.hudPositions[m][1]
												+ (84 - LoadingScreen.sprites[4]
														.getHeight(0)) / 2 + 12);
								LoadingScreen.sprites[4].drawFrame(gfx, 1,
										(screenWidth - 240) / 2
												+ GameModel.hudPositions[m][0]
												+ 72
												- LoadingScreen.sprites[4].getWidth(0)
												+ 12,
										GameModel.hudPositions[m][1]
												+ (84 - LoadingScreen.sprites[4]
														.getHeight(0)) / 2 + 12);
							}
						}
					}
					// Special-meld effect, drawn from frame timer - 1 once it passes 0.
					if (state3 == 5 && timer - 1 > 0) {
						// 出牌特效
						int frame = timer - 1;
						int meld = players[currentPlayer].getMeldType();
						int who = currentPlayer;
						int[] coords = { 0, 0, 0, 0 };
						// Frames 1-3 slide sprite 19 frame 0 in from the top right; frames 4-10
						// centre frame 1 at y 114, and 8-10 also drift up-left.
						switch (frame) {
						case 1:
						case 2:
						case 3:
							coords[0] = 240 - LoadingScreen.sprites[19].getWidth(0);
							coords[1] = 12;
							switch (frame) {
							case 1:
								coords[2] = -18;
								coords[3] = 18;
								break;
							case 2:
								coords[2] = -42;
								coords[3] = 42;
								break;
							case 3:
								coords[2] = -60;
								coords[3] = 60;
								break;
							}
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
							coords[0] = (240 - LoadingScreen.sprites[19].getWidth(1)) / 2;
							coords[1] = 114;
							switch (frame) {
							case 8:
							case 9:
							case 10:
								// Frame 9 gives -24 and frame 10 gives -48 on both axes, so the
								// effect slides diagonally out.
								coords[2] = -(frame - 8) * 24;
								coords[3] = coords[2];
								break;
							}
							break;
						}
						// Frames 1-3 show only the incoming piece; 4-10 add the centred effect; 11
						// and later show the meld banner.
						if (frame <= 3) {
							LoadingScreen.sprites[19].drawFrame(gfx, 0,
									LoadingScreen.offsetX2 + coords[0] + coords[2],
									LoadingScreen.offsetY2 + coords[1] + coords[3]);
						} else if (frame > 3 && frame < 11) {
							if (frame == 6 || frame == 7) {
								LoadingScreen.sprites[19].drawFrame(gfx,
										frame - 4,
										LoadingScreen.offsetX2
												+ coords[0]
												+ (LoadingScreen.sprites[19].getWidth(1) - LoadingScreen.sprites[19]
														.getWidth(frame - 4)) / 2
												+ coords[2],
										LoadingScreen.offsetY2
												+ coords[1]
												+ (LoadingScreen.sprites[19].getHeight(1) - LoadingScreen.sprites[19]
														.getHeight(frame - 4)) / 2
												+ coords[3] + 24);
							}
							// Before frame 8 the extra sprite 14 frame 32 is drawn; afterwards the
							// played cards are redrawn over the moving effect.
							if (frame < 8) {
								LoadingScreen.sprites[14].drawFrame(gfx, 32,
										LoadingScreen.offsetX2
												+ coords[0]
												+ players[who].youPos[0]
												+ (LoadingScreen.sprites[19].getWidth(1) - LoadingScreen.sprites[14]
														.getWidth(32)) / 2
												+ coords[2],
										LoadingScreen.offsetY2
												+ TileHand.TACTIC_SPACING[1]
												+ players[who].youPos[1]);
							} else {
								for (int m = 0; m < 4; m++) {
									int id = seatOrder[3 - m];
									if (id >= 0) {
										players[id].drawHighlight(gfx);
									}
								}
							}
							LoadingScreen.sprites[19].drawFrame(gfx, 1,
									LoadingScreen.offsetX2 + coords[0] + coords[2]
											+ players[who].youPos[0],
									LoadingScreen.offsetY2 + coords[1] + coords[3]
											+ players[who].youPos[1]);
						} else {
							// From frame 11 the table's plays are redrawn and the banner (sprite
							// 20, frame meld - 5) appears.
							for (int m = 0; m < 4; m++) {
								int id = seatOrder[3 - m];
								if (id >= 0) {
									players[id].drawHighlight(gfx);
								}
							}
							// Blinks on even frames below 16, then stays solid until waitFrames -
							// 1; with 20 that means frames 10..18 pass the check, 11..18 reach
							// here.
							if (frame < waitFrames - 1
									&& (frame >= 16 || frame % 2 == 0)) {
								LoadingScreen.sprites[20].drawFrame(gfx,
										meld - 5,
										LoadingScreen.offsetX2
												+ players[who].youPos[0]
												+ (240 - LoadingScreen.sprites[20]
														.getWidth(meld - 5)) / 2,
										LoadingScreen.offsetY2
												+ TileHand.TACTIC_SPACING[1]
												+ players[who].youPos[1]
												+ 24);
							}
						}
					}
					// A selection bubble shows for a seat whose meld type is 0: always when
					// isComputer() is false, and for isComputer() seats only while pauseFrames is
					// positive.
					if (players[currentPlayer].getMeldType() == 0
							&& ((players[currentPlayer].isComputer() && pauseFrames > 0) || !players[currentPlayer]
									.isComputer())) {
						paintChoice(gfx, currentPlayer,
								cardTypes[currentPlayer],
								(currentPlayer != 1) ? GameModel.hudPositions[currentPlayer][0]
										+ GameModel.offsetX[0 + 2 * currentPlayer]
										: GameModel.hudPositions[currentPlayer][0]
												+ GameModel.offsetX[0 + 2 * currentPlayer] + 24,
								(currentPlayer != 0 && currentPlayer != 2) ? GameModel.hudPositions[currentPlayer][1]
										+ GameModel.offsetX[1 + 2 * currentPlayer] + 12
										: GameModel.hudPositions[currentPlayer][1]
												+ GameModel.offsetX[1 + 2 * currentPlayer],
								true);
					}
				}
				// Draws the bubble for the seat currently up in the sequence started by deal.
				for (int m = 0; m < 4; m++) {
					if (players[m].win_player == passIndex) {
						paintChoice(gfx, m, players[m].sel,
								(m != 1) ? GameModel.hudPositions[m][0]
										+ GameModel.offsetX[0 + m * 2]
										: GameModel.hudPositions[m][0]
												+ GameModel.offsetX[0 + m * 2] + 24,
								(m != 0 && m != 2) ? GameModel.hudPositions[m][1]
										+ GameModel.offsetX[1 + m * 2] + 12
										: GameModel.hudPositions[m][1]
												+ GameModel.offsetX[1 + m * 2],
								false);
					}
				}
			}
			// Per-screen overlays drawn after the table.
			switch (screen) {
			// 入場演出
			case 6: {
				// Slide step per frame; with offsetX2 0 it is 40, so seat 0 at timer 3 sits at
				// -144 + 120 = -24 before clamping.
				int width = (LoadingScreen.offsetX2 + 240) / 6;
				LoadingScreen.fillColorRect(gfx, 3116429,
						LoadingScreen.offsetX2, 0, 240, screenHeight);
				// Frames 1-6 slide the four portraits in from the edges; later frames show them at
				// their targets.
				if (timer - 1 > 0 && timer - 1 < 7) {
					for (int m = 3; m >= 0; m--) {
						switch (m) {
						case 0:
						case 2:
							screenX = GameModel.offsetY[0 + m * 2];
							// Seat 0 comes down from -144, seat 2 rises from 240; each stops at
							// its target y.
							if (m == 0) {
								screenY = -144 + width * timer;
								if (screenY > GameModel.offsetY[1 + m * 2]) {
									screenY = GameModel.offsetY[1 + m * 2];
								}
							} else {
								screenY = 240 - width * timer;
								if (screenY < GameModel.offsetY[1 + m * 2]) {
									screenY = GameModel.offsetY[1 + m * 2];
								}
							}
							break;
						case 1:
						case 3:
							screenY = GameModel.offsetY[1 + m * 2];
							// Seat 1 enters from -96 on the left, seat 3 from 240 on the right;
							// each stops at its target x.
							if (m == 1) {
								screenX = -96 + width * timer;
								if (screenX > GameModel.offsetY[0 + m * 2]) {
									screenX = GameModel.offsetY[0 + m * 2];
								}
							} else {
								screenX = 240 - width * timer;
								if (screenX < GameModel.offsetY[0 + m * 2]) {
									screenX = GameModel.offsetY[0 + m * 2];
								}
							}
							break;
						}
						LoadingScreen.sprites[6 + cardTypes[m]].drawFrame(gfx, 0,
								LoadingScreen.offsetX2 + screenX,
								LoadingScreen.offsetY2 + screenY);
					}
				} else {
					for (int m = 3; m >= 0; m--) {
						LoadingScreen.sprites[6 + cardTypes[m]].drawFrame(gfx, 0,
								LoadingScreen.offsetX2
										+ GameModel.offsetY[0 + m * 2],
								LoadingScreen.offsetY2
										+ GameModel.offsetY[1 + m * 2]);
					}
					// Frames 8-12 blink the trophy on even frames; from 13 it stays.
					if (timer - 1 > 7 && timer - 1 < 13) {
						// 閃爍
						if ((timer - 1) % 2 == 0) {
							LoadingScreen.sprites[22].drawFrame(gfx, 0,
									(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2,
									(screenHeight - LoadingScreen.sprites[22].getHeight(0)
											- LoadingScreen.sprites[22].getHeight(1)) / 2);
							// Trophy type 4 is drawn with an extra frame beside it: frame 1 when
							// stage / 10 is 1, frame 2 otherwise.
							if (trophyType == 4) {
								if (LoadingScreen.profile.stage / 10 == 1) {
									LoadingScreen.sprites[22].drawFrame(gfx, 1,
											(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2 - 24 - 12,
											(screenHeight - LoadingScreen.sprites[22].getHeight(0)
													- LoadingScreen.sprites[22].getHeight(1)) / 2
													+ LoadingScreen.sprites[22].getHeight(0));
								} else {
									LoadingScreen.sprites[22].drawFrame(gfx, 2,
											(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2 - 24 - 12,
											(screenHeight - LoadingScreen.sprites[22].getHeight(0)
													- LoadingScreen.sprites[22].getHeight(1)) / 2
													+ LoadingScreen.sprites[22].getHeight(0));
								}
								LoadingScreen.sprites[22].drawFrame(gfx, trophyType,
										(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2 - 48
												+ LoadingScreen.sprites[22].getWidth(2) + 12,
										(screenHeight - LoadingScreen.sprites[22].getHeight(0)
												- LoadingScreen.sprites[22].getHeight(1)) / 2
												+ LoadingScreen.sprites[22].getHeight(0));
							} else {
								LoadingScreen.sprites[22].drawFrame(gfx, trophyType,
										(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2,
										(screenHeight - LoadingScreen.sprites[22].getHeight(0)
												- LoadingScreen.sprites[22].getHeight(1)) / 2
												+ LoadingScreen.sprites[22].getHeight(0));
							}
						}
					} else if (timer - 1 > 7) {
						LoadingScreen.sprites[22].drawFrame(gfx, 0,
								(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2,
								(screenHeight - LoadingScreen.sprites[22].getHeight(0)
										- LoadingScreen.sprites[22].getHeight(1)) / 2);
						if (trophyType == 4) {
							if (LoadingScreen.profile.stage / 10 == 1) {
								LoadingScreen.sprites[22].drawFrame(gfx, 1,
										(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2 - 24 - 12,
										(screenHeight - LoadingScreen.sprites[22].getHeight(0)
												- LoadingScreen.sprites[22].getHeight(1)) / 2
												+ LoadingScreen.sprites[22].getHeight(0));
							} else {
								LoadingScreen.sprites[22].drawFrame(gfx, 2,
										(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2 - 24 - 12,
										(screenHeight - LoadingScreen.sprites[22].getHeight(0)
												- LoadingScreen.sprites[22].getHeight(1)) / 2
												+ LoadingScreen.sprites[22].getHeight(0));
							}
							LoadingScreen.sprites[22].drawFrame(gfx, trophyType,
									(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2 - 48
											+ LoadingScreen.sprites[22].getWidth(2) + 12,
									(screenHeight - LoadingScreen.sprites[22].getHeight(0)
											- LoadingScreen.sprites[22].getHeight(1)) / 2
											+ LoadingScreen.sprites[22].getHeight(0));
						} else {
							LoadingScreen.sprites[22].drawFrame(gfx, trophyType,
									(screenWidth - LoadingScreen.sprites[22].getWidth(0)) / 2,
									(screenHeight - LoadingScreen.sprites[22].getHeight(0)
											- LoadingScreen.sprites[22].getHeight(1)) / 2
											+ LoadingScreen.sprites[22].getHeight(0));
						}
					}
				}
				// Black bars cover the area outside the 240-px play field on both sides.
				LoadingScreen.fillColorRect(gfx, 0, 0, 0,
						LoadingScreen.offsetX2, screenHeight);
				LoadingScreen.fillColorRect(gfx, 0, LoadingScreen.offsetX2 + 240,
						0, LoadingScreen.offsetX2, screenHeight);
				break;
			}
			case 7:
				switch (step) {
				// Step 0 waits for the saved profile, so nothing extra is painted.
				case 0:
					return;
				// 第幾局
				case 1: {
					int height = (48 - LoadingScreen.sprites[5].getHeight(12)) / 2 + 24;
					// Stage number shown is (stage + 1) mod 10, with 0 shown as 10: stage 9 shows
					// 10, stage 12 shows 3.
					int value = (LoadingScreen.profile.stage + 1) % 10 == 0 ? 10
							: (LoadingScreen.profile.stage + 1) % 10;
					// Two digits are centred in the 36-px slot when the number is 10.
					int scale = value / 10 > 0 ? 2 : 1;
					int innerX = (36 - LoadingScreen.sprites[5].getWidth(0)
							* scale) / 2;
					paintBackdrop(gfx);
					LoadingScreen.sprites[6 + cardTypes[0]].drawFrame(gfx, 0,
							LoadingScreen.offsetX2 + GameModel.hudPositions[0][0],
							GameModel.hudPositions[0][1]);
					LoadingScreen.drawSprite(gfx, 2, (screenWidth - 108) / 2,
							(screenHeight - 48) / 2 + 24, 108, 48);
					LoadingScreen.sprites[5].drawFrame(gfx, 12,
							(screenWidth - 108) / 2 + 12,
							(screenHeight - 48) / 2 + height);
					if (value / 10 > 0) {
						LoadingScreen.sprites[5].drawFrame(gfx, value / 10,
								(screenWidth - 108) / 2 + 12 + 24 + innerX,
								(screenHeight - 48) / 2 + height);
						LoadingScreen.sprites[5].drawFrame(gfx, value % 10,
								(screenWidth - 108) / 2 + 12 + 24 + innerX
										+ LoadingScreen.sprites[5].getWidth(0),
								(screenHeight - 48) / 2 + height);
					} else {
						LoadingScreen.sprites[5].drawFrame(gfx, value % 10,
								(screenWidth - 108) / 2 + 12 + 24 + innerX,
								(screenHeight - 48) / 2 + height);
					}
					LoadingScreen.sprites[5].drawFrame(gfx, 19,
							(screenWidth - 108) / 2 + 12 + 60,
							(screenHeight - 48) / 2 + height);
					return;
				}
				case 2:
					paintBackdrop(gfx);
					LoadingScreen.sprites[6 + cardTypes[0]].drawFrame(gfx, 0,
							LoadingScreen.offsetX2 + GameModel.hudPositions[0][0],
							GameModel.hudPositions[0][1]);
					break;
				}
				break;
			case 8:
				// State 6 shows a two-line message box sized up in 12-px units.
				if (state3 == 6) {
					// 兩行訊息框,寬高以12為單位
					int textWidth = getTextWidth(getFont(), LoadingScreen.strings[26]);
					int rowHeight = font.getHeight();
					// Example: text 100 px gives rx 8 and width 120; rows 16 px give ry (32 + 12)
					// / 12 = 3 and height 60.
					int rx = textWidth / 12;
					int ry = ((rowHeight << 1) + 12) / 12;
					int boxWidth = (rx + 2) * 12;
					int boxHeight = (ry + 2) * 12;
					LoadingScreen.drawSprite(gfx, 2, (screenWidth - boxWidth) / 2,
							(screenHeight - boxHeight) / 2, boxWidth, boxHeight);
					clipToCanvas(gfx);
					setColor(gfx, 0xffffff);
					drawText(gfx, LoadingScreen.strings[26], (screenWidth - boxWidth)
							/ 2 + (boxWidth - textWidth) / 2, (screenHeight - boxHeight)
							/ 2 + (boxHeight - ((rowHeight << 1) + 12)) / 2);
					drawText(gfx, LoadingScreen.strings[27], (screenWidth - boxWidth)
							/ 2 + (boxWidth - textWidth) / 2, (screenHeight - boxHeight)
							/ 2 + (boxHeight - ((rowHeight << 1) + 12)) / 2 + rowHeight + 12);
					break;
				}
				return;
			case 9:
			case 10:
				// Frames 7-15 drop the banner in: -96, -72, -48, -24, 0, -8, 0, -3, 0 gives a
				// small bounce.
				switch (timer - 1) {
				case 7:
					slide = -96;
					break;
				case 8:
					slide = -72;
					break;
				case 9:
					slide = -48;
					break;
				case 10:
					slide = -24;
					break;
				case 11:
				case 13:
				case 15:
					slide = 0;
					break;
				case 12:
					slide = -8;
					break;
				case 14:
					slide = -3;
					break;
				}
				switch (step) {
				case 2:
					paintPlayerStats(gfx);
					// counter is 15 only for a mode-zero clear or game over; the banner chooses
					// frame 1 when seat 0 ranked first, else 3.
					if (counter == 15 && timer - 1 > 5) {
						LoadingScreen.drawTiledBackground(gfx);
						if (timer - 1 > 6) {
							LoadingScreen.sprites[17].drawFrame(gfx,
									LoadingScreen.profile.ranking[0] == 0 ? 1 : 3,
									(screenWidth - LoadingScreen.sprites[17].getWidth(1)) / 2,
									(screenHeight - LoadingScreen.sprites[17].getHeight(1)) / 2
											+ slide);
						}
					}
					break;
				case 3:
					paintPlayerStats(gfx);
					// Panels appear one row per frame for the first four frames.
					paintPanels(gfx, timer - 1 <= 4 ? timer - 1 : 4);
					if (timer - 1 > 5) {
						paintPanels(gfx, 4);
						LoadingScreen.drawTiledBackground(gfx);
						if (timer - 1 > 6) {
							// Frame 0 when seat 0 is in the top two, otherwise 2.
							int id = 0;
							if (LoadingScreen.profile.ranking[0] == 0
									|| LoadingScreen.profile.ranking[1] == 0) {
								id = 0;
							} else {
								id = 2;
							}
							LoadingScreen.sprites[17].drawFrame(gfx, id,
									(screenWidth - LoadingScreen.sprites[17].getWidth(0)) / 2,
									(screenHeight - LoadingScreen.sprites[17].getHeight(0)) / 2
											+ slide);
						}
					}
					break;
				case 4:
					paintScoreboard(gfx);
					break;
				case 5:
					paintPlayerStats(gfx);
					break;
				case 6:
					// Step 6 redraws, without animation, the picture from the step recorded in
					// subPhase.
					switch (subPhase) {
					case 2:
						paintPlayerStats(gfx);
						if (counter == 15) {
							LoadingScreen.drawTiledBackground(gfx);
							LoadingScreen.sprites[17].drawFrame(gfx,
									LoadingScreen.profile.ranking[0] == 0 ? 1 : 3,
									(screenWidth - LoadingScreen.sprites[17].getWidth(1)) / 2,
									(screenHeight - LoadingScreen.sprites[17].getHeight(1)) / 2);
						}
						LoadingScreen.fillColorRect(gfx, 0, 0, 0,
								LoadingScreen.offsetX2, screenHeight);
						LoadingScreen.fillColorRect(gfx, 0,
								LoadingScreen.offsetX2 + 240, 0,
								LoadingScreen.offsetX2, screenHeight);
						return;
					case 3: {
						paintPlayerStats(gfx);
						paintPanels(gfx, 4);
						LoadingScreen.drawTiledBackground(gfx);
						int id = 0;
						if (LoadingScreen.profile.ranking[0] == 0
								|| LoadingScreen.profile.ranking[1] == 0) {
							id = 0;
						} else {
							id = 2;
						}
						LoadingScreen.sprites[17].drawFrame(gfx, id,
								(screenWidth - LoadingScreen.sprites[17].getWidth(0)) / 2,
								(screenHeight - LoadingScreen.sprites[17].getHeight(0)) / 2);
						LoadingScreen.fillColorRect(gfx, 0, 0, 0,
								LoadingScreen.offsetX2, screenHeight);
						LoadingScreen.fillColorRect(gfx, 0,
								LoadingScreen.offsetX2 + 240, 0,
								LoadingScreen.offsetX2, screenHeight);
						return;
					}
					case 4:
						paintScoreboard(gfx);
						LoadingScreen.fillColorRect(gfx, 0, 0, 0,
								LoadingScreen.offsetX2, screenHeight);
						LoadingScreen.fillColorRect(gfx, 0,
								LoadingScreen.offsetX2 + 240, 0,
								LoadingScreen.offsetX2, screenHeight);
						return;
					default:
						LoadingScreen.fillColorRect(gfx, 0, 0, 0,
								LoadingScreen.offsetX2, screenHeight);
						LoadingScreen.fillColorRect(gfx, 0,
								LoadingScreen.offsetX2 + 240, 0,
								LoadingScreen.offsetX2, screenHeight);
						return;
					}
				case 7:
					// The name list is shown only in the full version and only until the player
					// confirms.
					if (LoadingScreen.fullVersion && !confirmed) {
						paintPlayerStats(gfx);
						LoadingScreen.drawSprite(gfx, 2, (screenWidth - listWidth) / 2,
								screenHeight - 24 - listHeight, listWidth, listHeight);
						int listX = (screenWidth - listWidth) / 2;
						int listY = screenHeight - 24 - listHeight;
						clipToCanvas(gfx);
						setColor(gfx, 0xffffff);
						for (int m = 0; m < names.length; m++) {
							drawText(gfx, names[m], listX + 12, listY + 12 + m
									* lineHeight);
						}
					}
					break;
				}
				LoadingScreen.fillColorRect(gfx, 0, 0, 0, LoadingScreen.offsetX2,
						screenHeight);
				LoadingScreen.fillColorRect(gfx, 0, LoadingScreen.offsetX2 + 240, 0,
						LoadingScreen.offsetX2, screenHeight);
				return;
			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the scene image, the three opponent portraits, a tiled table and its borders, then
	 * blacks out the margins.
	 */
	private void paintBackdrop(Graphics gfx) {
		if (LoadingScreen.backgrounds[nextScene] == null) {
			return;
		}
		drawImage(gfx, LoadingScreen.backgrounds[nextScene],
				(screenWidth - LoadingScreen.backgrounds[nextScene].getWidth()) / 2,
				-24);

		// 其他三人
		for (int m = 1; m < 4; m++) {
			LoadingScreen.sprites[6 + cardTypes[m]].drawFrame(gfx, 0,
					(screenWidth - 240) / 2 + GameModel.hudPositions[m][0],
					GameModel.hudPositions[m][1]);
		}
		// Table rows and columns of 48x36 tiles; a 320x240 screen gives (320 - 138) / 36 + 2 = 7
		// rows and 240 / 48 + 1 = 6 columns.
		int roww = (screenHeight - 138) / 36 + 2;
		int rowh = screenWidth / 48 + 1;
		for (int m = 0; m < roww; m++) {
			for (int n = 0; n < rowh; n++) {
				LoadingScreen.sprites[2].drawFrame(gfx, 9, n * 48, 96 + m * 36);
			}
		}
		LoadingScreen.sprites[14].drawFrame(gfx, 30, (screenWidth - 264) / 2, 84);
		LoadingScreen.sprites[14].drawFrame(gfx, 31, (screenWidth - 264) / 2,
				screenHeight - LoadingScreen.sprites[14].getHeight(31));

		// 遮住左右
		LoadingScreen.fillColorRect(gfx, 0, 0, 0, LoadingScreen.offsetX2, screenHeight);
		LoadingScreen.fillColorRect(gfx, 0, LoadingScreen.offsetX2 + 240, 0,
				LoadingScreen.offsetX2, screenHeight);
	}

	/**
	 * One 60-px row per rank position, showing the ranked seat's portrait, rank number, score
	 * digits and energy digits.
	 */
	private void paintPlayerStats(Graphics gfx) {
		LoadingScreen.fillScreen(gfx, 0x0064c8);
		drawImage(gfx, background, (screenWidth - background.getWidth()) / 2,
				(screenHeight - background.getHeight()) / 2);
		for (int m = 0; m < 4; m++) {
			LoadingScreen.sprites[28].drawFrame(gfx,
					cardTypes[LoadingScreen.profile.ranking[m]],
					(screenWidth - 240) / 2, (screenHeight - 240) / 2 + 3 + m
							* 60);
			LoadingScreen.sprites[5].drawFrame(gfx, 12, LoadingScreen.offsetX2
					+ 72, LoadingScreen.offsetY2 + m * 60 + 6 + 3);
			LoadingScreen.sprites[5].drawFrame(gfx, 13
					+ LoadingScreen.profile.ranks[m], LoadingScreen.offsetX2 + 72
					+ 24, LoadingScreen.offsetY2 + m * 60 + 6 + 3);
			LoadingScreen.sprites[5].drawFrame(gfx, 18, LoadingScreen.offsetX2 + 72
					+ 48, LoadingScreen.offsetY2 + m * 60 + 6 + 3);
			// Digits are drawn right to left from x 226, one sprite width plus 2 px apart; index 0
			// of the row is the digit count.
			for (int n = 0; n < stats[LoadingScreen.profile.ranking[m]][0]; n++) {
				LoadingScreen.sprites[5].drawFrame(gfx,
						stats[LoadingScreen.profile.ranking[m]][n + 1],
						LoadingScreen.offsetX2 + 226
								- (LoadingScreen.sprites[5].getWidth(0) + 2)
								* (n + 1), LoadingScreen.offsetY2 + m * 60 + 9);
			}
			LoadingScreen.sprites[5].drawFrame(gfx, 17, LoadingScreen.offsetX2 + 72 + 12,
					LoadingScreen.offsetY2 + m * 60 + 6
							+ LoadingScreen.sprites[5].getHeight(12) + 3);
			for (int n = 0; n < labels[LoadingScreen.profile.ranking[m]][0]; n++) {
				LoadingScreen.sprites[5].drawFrame(gfx,
						labels[LoadingScreen.profile.ranking[m]][n + 1],
						LoadingScreen.offsetX2 + 226
								- (LoadingScreen.sprites[5].getWidth(0) + 2)
								* (n + 1), LoadingScreen.offsetY2 + m * 60 + 6
								+ LoadingScreen.sprites[5].getHeight(12) + 3);
			}
		}
	}

	/**
	 * Draws count result rows of panel and marker, using the highlighted frames for rows flagged
	 * in readyFlags.
	 */
	private void paintPanels(Graphics gfx, int count) {
		for (int m = 0; m < count; m++) {
			LoadingScreen.drawSprite(gfx, 14, LoadingScreen.offsetX2 + 72 + 12,
					LoadingScreen.offsetY2 + m * 60 + 1, 108, 48);
			LoadingScreen.sprites[14].drawFrame(gfx, 47, LoadingScreen.offsetX2 + 72 + 24,
					LoadingScreen.offsetY2 + m * 60 + 48 - 1);
			LoadingScreen.sprites[16].drawFrame(gfx, readyFlags[m] ? 12 : 10,
					LoadingScreen.offsetX2 + 72 + 18, LoadingScreen.offsetY2 + m * 60
							+ 1 + (48 - LoadingScreen.sprites[16].getHeight(9)) / 2);
			LoadingScreen.sprites[23].drawFrame(gfx, readyFlags[m] ? 0 : 1,
					LoadingScreen.offsetX2 + 72 + 60, LoadingScreen.offsetY2 + m * 60
							+ 1 + (48 - LoadingScreen.sprites[23].getHeight(1)) / 2);
		}
	}

	/**
	 * Celebration board: animated header, portraits of the top three ranks drawn third to first,
	 * then the star panel.
	 */
	private void paintScoreboard(Graphics gfx) {
		LoadingScreen.fillColorRect(gfx, 0xffffff, LoadingScreen.offsetX2, 0, 240,
				screenHeight);
		LoadingScreen.drawSoftKey(gfx, 0, 0, LoadingScreen.offsetX2, 0, 0,
				screenHeight);
		LoadingScreen.drawSoftKey(gfx, 0, 1, LoadingScreen.offsetX2
				+ (240 - LoadingScreen.sprites[0].getWidth(1)), 0, 0, screenHeight);
		LoadingScreen.sprites[29].drawFrame(gfx, frameCount % 11,
				(screenWidth - LoadingScreen.sprites[29].getWidth(0)) / 2, 6);
		LoadingScreen.drawFrame(gfx, true, true, false, false, 0);
		LoadingScreen.sprites[15].drawFrame(gfx, 0,
				(screenWidth - LoadingScreen.sprites[15].getWidth(0)) / 2,
				screenHeight - 12 - LoadingScreen.sprites[15].getHeight(0));
		for (int m = 2; m >= 0; m--) {
			LoadingScreen.sprites[6 + cardTypes[LoadingScreen.profile.ranking[m]]]
					.drawFrame(gfx, 0,
							GameModel.buttonCoords[0 + m * 2],
							GameModel.buttonCoords[1 + m * 2]);
		}
		panel.draw(gfx);
	}

	/**
	 * Speech bubble for seat area at posX/posY; selected draws a 120-px choice prompt, otherwise a
	 * 144-px bubble with the levelData text for pendingAction and anchor.
	 */
	private void paintChoice(Graphics gfx, int area, int anchor, int posX,
			int posY, boolean selected) {
		int offsetX = 0;
		int offsetY = 0;
		int width = 144;
		int frame = 47;
		// With no selection and no active bubble kind nothing is drawn.
		if (selected || pendingAction >= 0) {
			if (selected) {
				width = 120;
			}
			LoadingScreen.drawSprite(gfx, 14, posX, posY, width, 48);
			// 對話框尖角方向
			switch (area) {
			// Tail frames 47-50 point down, right, up and left for seats 0-3.
			case 0:
				offsetX = posX + 12;
				offsetY = posY + 48 - 2;
				break;
			case 1:
				frame = 48;
				offsetX = posX + width - 3;
				offsetY = posY + 24;
				break;
			case 2:
				frame = 49;
				offsetX = posX + 36;
				offsetY = posY - 12 + 1 + 2;
				break;
			case 3:
				frame = 50;
				offsetX = posX - 12 + 3;
				offsetY = posY + 24;
				break;
			}
			LoadingScreen.sprites[14].drawFrame(gfx, frame, offsetX, offsetY);

			if (selected) {
				LoadingScreen.sprites[23].drawFrame(gfx, 2,
						posX + (width - LoadingScreen.sprites[23].getWidth(2)) / 2,
						posY + (48 - LoadingScreen.sprites[23].getHeight(2)) / 2);
			} else {
				// levelData row layout read here: [0] icon frame, [1] glyph count, [2...] glyph
				// frames.
				LoadingScreen.sprites[16].drawFrame(gfx,
						GameModel.levelData[pendingAction][anchor][0],
						posX + 6,
						posY
								+ (48 - LoadingScreen.sprites[16].getHeight(0)) / 2);
				int per = 0;
				int cols = 0;
				int rows = 0;
				// Vertical centring: more than 8 glyphs uses two glyph rows; a first glyph of 112
				// or more is centred by its own height.
				if (GameModel.levelData[pendingAction][anchor][1] > 8
						|| GameModel.levelData[pendingAction][anchor][2] >= 112) {
					if (GameModel.levelData[pendingAction][anchor][2] >= 112) {
						per = (48 - LoadingScreen.sprites[21]
								.getHeight(GameModel.levelData[pendingAction][anchor][2])) / 2;
					} else {
						per = (48 - (LoadingScreen.sprites[21].getHeight(0) << 1)) / 2;
					}
				} else {
					per = (48 - LoadingScreen.sprites[21].getHeight(0)) / 2;
				}
				for (int m = 2; m < GameModel.levelData[pendingAction][anchor][1] + 2; m++) {
					LoadingScreen.sprites[21].drawFrame(gfx,
							GameModel.levelData[pendingAction][anchor][m],
							posX + 6 + 36 + rows,
							posY + per + cols);
					// After the glyph at index 9 (the eighth) the next glyph starts a new row.
					rows += LoadingScreen.sprites[21].getWidth(0);
					// 換行
					if (m == 9) {
						rows = 0;
						cols += LoadingScreen.sprites[21].getHeight(0);
					}
				}
			}
		}
	}

	/**
	 * Enters a play sub-state, clearing subStep and doneFlag; state 1 also resets the round, state
	 * 2 plays a sound, state 5 restarts timer.
	 */
	private void setState(short target) {
		state3 = target;
		subStep = 0;
		doneFlag = false;
		switch (state3) {
		case 1:
			reset(true);
			return;
		case 2:
			LoadingScreen.midiClips[4].play(1);
			return;
		case 3:
			return;
		case 4:
			return;
		case 5:
			timer = 0;
			return;
		}
		return;
	}

	/**
	 * 設定對話框: kind 為 0 或 2 時隨機挑選其他玩家, 否則只有當前玩家
	 */
	private void deal(short kind) {
		int address = 0;
		int[] order = { -1, -1, -1, -1 };
		pendingAction = kind;
		// Kinds 0 and 2 pick other seats at random; the loop retries any draw that equals
		// currentPlayer or repeats an earlier pick.
		if (pendingAction != 0 && pendingAction != 2) {
			choiceCount = 1;
			order[0] = currentPlayer;
		} else {
			choiceCount = randomInt(1, 4);
			for (int m = 0; m < choiceCount; m++) {
				address = randomInt(0, 4);
				order[m] = address;
				if (order[m] == currentPlayer) {
					m--;
				} else {
					for (int n = 0; n < m; n++) {
						if (order[n] == order[m]) {
							m--;
						}
					}
				}
			}
			// Restarting the countdown lets the timeout bubble fire again only after another ten
			// counts.
			turnTimeout = 10;
		}
		// Clears every seat's bubble before assigning new ones.
		for (int m = 0; m < 4; m++) {
			players[m].win_player = -1;
			players[m].sel = -1;
		}
		// sel is 8 when randomInt returns 0, otherwise the player's own card type. It
		// selects the levelData row paintChoice draws.
		for (int m = 0; m < choiceCount; m++) {
			address = randomInt(0, 3);
			players[order[m]].win_player = m;
			players[order[m]].sel = address == 0 ? 8
					: cardTypes[order[m]];
		}
		// passIndex 0 shows the bubble of the first picked player; it is the one whose win_player
		// is 0.
		passIndex = 0;
		return;
	}

	/**
	 * 每12格切換下一個對話框, 全部顯示完畢後清除
	 */
	private boolean advanceTurn() {
		// Each bubble lasts 12 passes; after the last one passIndex equals choiceCount so nothing
		// shows, and 12 passes later pendingAction returns to -1.
		if (cycleCounter == 12) {
			if (passIndex < choiceCount) {
				passIndex++;
			} else {
				pendingAction = -1;
			}
			cycleCounter = 0;
			return true;
		}
		return false;
	}

	/**
	 * Starts a new round: no passes, no meld to beat, no plays on the table; turnState 1 for the
	 * first round, 3 after three passes.
	 */
	private void reset(boolean init) {
		passCount = 0;
		for (int m = 0; m < handScores.length; m++) {
			handScores[m] = 0;
		}
		for (int m = 0; m < 4; m++) {
			seatOrder[m] = -1;
			players[m].clearState();
		}
		pendingAction = -1;
		turnState = init ? 1 : 3;
	}

	/**
	 * Moves dealer clockwise through 0-3; on the hard level, seats whose meld type is 0 are
	 * skipped and counted as passes.
	 */
	private void nextPlayer() {
		dealer++;
		if (dealer >= 4) {
			dealer = 0;
		}
		if (LoadingScreen.profile.isHardLevel()
				&& players[dealer].getMeldType() == 0) {
			passCount++;
			nextPlayer();
		}
		turnTimeout = 10;
		pendingAction = -1;
	}

	/**
	 * Fills pendingCards for meld kind: kind 0 is an empty hand, which commits as a pass.
	 */
	private void chooseCards(int kind) {
		if (kind == 0) {
			pendingCards = GameModel.newHand();
			return;
		}
		if (kind == lastAction) {// 同上家牌型
			pendingCards = players[currentPlayer].findMeld(kind, handScores,
					false, false, turnState == 1);
			return;
		}
		// Types 6 and 5 search against GameModel.scoreCounts rather than the last play, so they
		// can be offered even when they differ from lastAction.
		if (kind == 6) {
			pendingCards = players[currentPlayer].findMeld(kind,
					GameModel.scoreCounts, false, false,
					turnState == 1);
			return;
		}
		if (kind == 5) {
			pendingCards = players[currentPlayer].findMeld(kind,
					GameModel.scoreCounts, false, false,
					turnState == 1);
			return;
		}
		pendingCards = players[currentPlayer].findMeld(kind, handScores, false,
				false, turnState == 1);
		return;
	}

	/**
	 * If seat id holds a kind meld over type, enables that menu slot, sets the acting seat's meld
	 * type and stores the cards.
	 */
	private void playCard(int id, int kind, int[] type, int[] save) {
		if (kind > 0) {
			int[] largest = players[id].findMeld(kind, type, false, false, false);
			if (largest[0] >= 0) {
				usedSlots[kind] = true;
				players[currentPlayer].setMeldType(kind);
				pendingCards = largest;
			}
		}
	}

	/**
	 * Game loop for this screen; each pass advances state, handles one key result, then waits.
	 * Returns the next screen when state reaches 11 or 12.
	 */
	protected final ScreenManager nextScreen() {
		screen = 4;
		step = 0;
		nextScene = MainMenu.nextScene;
		background = SaveData.loadImage("bg5");
		clearResult();
		while (true) {
			boolean pause = false;
			int delay = 100;
			stateLoop: switch (screen) {
			case 4:
			case 5:
				// Setup runs once, then leaves for the trophy intro or the stage intro.
				panel = new StarField(LoadingScreen.sprites[18]);
				if (LoadingScreen.fullVersion) {
					names = wrapText(LoadingScreen.strings[7], 168);
					nameCount = names.length;
					listHeight = nameCount * lineHeight + 24;
				}
				// Sprites are loaded for the current characters before the seats are built from
				// them.
				LoadingScreen.loadSprites(cardTypes);
				players = LoadingScreen.profile.createChoices(cardTypes);
				offsetY3 = 48;// 出牌組合選單Y軸
				offsets[2] = offsets[0] / 2;
				LoadingScreen.profile.save();
				timer = 0;
				turnTimeout = 10;
				// Mode one shows the trophy intro at stages 0, 10, 20 and so on.
				if (LoadingScreen.profile.isModeOne()
						&& LoadingScreen.profile.stage % 10 == 0) {
					LoadingScreen.profile.updateScores(true, null);
					screen = 6;
					LoadingScreen.loadSprite(22, (ProgressBar) null);
				} else {
					screen = 7;
				}
				step = 0;
				break;
			case 6:
				// Stages 0-9 use trophy 1, 10-19 and 30-39 trophy 4, 20-29 trophy 2, 40-49 trophy
				// 3.
				switch (LoadingScreen.profile.stage / 10) {
				case 0:
					trophyType = 1;
					break;
				case 1:
				case 3:
					trophyType = 4;
					break;
				case 2:
					trophyType = 2;
					break;
				case 4:
					trophyType = 3;
					break;
				}
				// 15 passes, the first six slower (250) than the rest (200).
				if (timer < 15) {
					if (timer < 6) {
						delay = 250;
					} else {
						delay = 200;
					}
					timer++;
					pause = true;
				} else {
					screen = 7;
					step = 0;
					timer = 0;
				}
				break;
			case 7:
				switch (step) {
				case 0:
					// Dealing starts only after the profile reports it is saved.
					if (LoadingScreen.profile.isSaved()) {
						for (int m = 0; m < 4; m++) {
							players[m].reset();
						}
						LoadingScreen.profile.distribute(players);
						// Every seat holding the joker becomes the opener; if more than one did,
						// the highest index would win.
						for (int m = 0; m < 4; m++) {
							if (players[m].hasJoker()) {
								currentPlayer = m;
								dealer = m;
								startPlayer = m;
							}
							players[m].check6();
						}
						setState((short) 1);
						step++;
					}
					break;
				case 1:
					// Mode one keeps the stage number up for 15 passes; other modes skip it.
					if (LoadingScreen.profile.isModeOne()) {
						if (timer < 15) {
							timer++;
							pause = true;
						} else {
							step++;
							timer = 0;
						}
					} else {
						step++;
						timer = 0;
					}
					break;
				case 2:
					// Six more passes, then play begins with the in-game text and soft keys.
					if (timer <= 5) {
						timer++;
						pause = true;
					} else {
						screen = 8;
						step = 0;
						setText(LoadingScreen.strings[18], "");
						setSoftKeys(0, -1, 0xffffff, 0, 6);
					}
					break;
				}
				break;
			// 牌局
			case 8:
				// Play uses a fixed 100 delay and pauses every pass unless a branch clears it.
				delay = 100;
				pause = true;
				switch (state3) {
				// 發牌
				case 1:
					// subStep 0 and 2 zero timer for one pass; 1 and 3 count 13 passes each, then
					// the opener acts (via state 6 when profile.active).
					switch (subStep) {
					case 0:
						timer = 0;
						subStep++;
						break;
					case 1:
						LoadingScreen.midiClips[1].play(1);
						if (timer < 13) {
							timer++;
						} else {
							subStep++;
						}
						break;
					case 2:
						timer = 0;
						subStep++;
						break;
					case 3:
						if (timer < 13) {
							timer++;
						} else {
							if (LoadingScreen.profile.active) {
								setState((short) 6);
							} else {
								setState((short) 3);
							}
						}
						break;
					}
					break;
				// 玩家選牌
				case 2:
					// Meld menu tick: drives the countdown, the bubble sequence and the commit.
					elapsed += 1;
					tickCounter++;
					// Every ten passes turnTimeout drops; reaching 0 with sfxEnabled starts a
					// random bubble sequence.
					if (tickCounter % 10 == 0) {
						turnTimeout--;
						tickCounter = 0;
						if (turnTimeout == 0 && LoadingScreen.sfxEnabled) {
							deal((short) 0);
						}
					}
					if (pendingAction >= 0) {
						advanceTurn();
						cycleCounter++;
					}
					// One pass is skipped before a commit is accepted, so a key pressed on entry
					// does not commit at once.
					if (subStep < 1) {
						subStep++;
					} else {
						// A meld type of 0 commits as an empty hand, i.e. a pass.
						if (doneFlag) {
							if (players[currentPlayer].getMeldType() == 0) {
								pendingCards = GameModel.newHand();
							}
							setState((short) 8);
						}
					}
					break;
				// 輪到下一位
				case 3:
					// Waits five passes before handing the turn over.
					if (subStep < 5) {
						subStep++;
					} else {
						// Three passes in a row clear the table and give the turn back to the last
						// seat that played.
						if (passCount >= 3) {
							reset(false);
							dealer = startPlayer;
						}
						currentPlayer = dealer;
						// isComputer() seats get the meld menu; the slot flags are rebuilt from
						// scratch each turn.
						if (players[currentPlayer].isComputer()) {
							for (int m = 0; m < 8; m++) {
								usedSlots[m] = false;
							}
							// With a play on the table (turnState 2) the menu offers 6, 5, the
							// same type as the last play, and pass.
							if (turnState != 1 && turnState != 3) {
								players[currentPlayer].setMeldType(0);
								// Type 5 is tried only when the last play was neither 6 nor 5; the
								// last successful playCard decides the meld type shown first.
								if (lastAction != 6) {
									playCard(currentPlayer, 6,
											GameModel.scoreCounts,
											LoadingScreen.profile.cards);
									if (lastAction != 5) {
										playCard(currentPlayer, 5,
												GameModel.scoreCounts,
												LoadingScreen.profile.cards);
									}
								}
								playCard(currentPlayer, lastAction, handScores,
										LoadingScreen.profile.cards);
								usedSlots[0] = true;
							} else {
								// On an empty table every type 6 down to 1 is searched; the menu
								// opens on type 1 with the last search result.
								for (int m = 6; m > 0; m--) {
									LoadingScreen.profile.cards = players[currentPlayer]
											.findMeld(m, GameModel.scoreCounts,
													false, false,
													turnState == 1);
									if (LoadingScreen.profile.cards[0] >= 0) {
										usedSlots[m] = true;
									}
								}
								players[currentPlayer].setMeldType(1);
								pendingCards = LoadingScreen.profile.cards;
							}
							// Resets the menu animation and recounts the enabled slots.
							elapsed = 0;
							playedCount = 0;
							for (int m = 0; m < 8; m++) {
								if (usedSlots[m]) {
									playedCount++;
								}
							}
							setState((short) 2);
						} else {
							// Other seats pick their cards through chooseDiscard when isHuman() is
							// true and go straight to commit.
							if (players[currentPlayer].isHuman()) {
								pendingCards = players[currentPlayer].chooseDiscard(players, turnState, lastAction, handScores);
							}
							setState((short) 8);
						}
						// The hand-off pass waits longer (400) than play passes.
						delay = 400;
					}
					break;
				// 本局結束
				case 4:
					switch (step) {
					case 0:
						timer = 0;
						step++;
						break;
					case 1:
						// Ten passes after the round ends, a positive score for the winning seat
						// leads to screen 10, otherwise 9.
						if (timer < 10) {
							timer++;
						} else {
							if (players[currentPlayer].score > 0) {
								screen = 10;
							} else {
								screen = 9;
							}
							step = 0;
							timer = 0;
						}
						break;
					}
					break;
				// 大牌型特效
				case 5:
					// Special-meld effect: sfxEnabled controls the bubbles and musicEnabled the
					// animation; each may be skipped on its own.
					switch (step) {
					case 0:
						timer = 0;
						waitFrames = 20;
						if (LoadingScreen.sfxEnabled) {
							deal((short) 3);
						}
						step++;
						break;
					// Without music, timer jumps to waitFrames so paint shows no animation frames.
					case 1:
						if (LoadingScreen.sfxEnabled) {
							step++;
							if (!LoadingScreen.musicEnabled) {
								timer = waitFrames;
							}
						} else {
							if (LoadingScreen.musicEnabled) {
								step = 3;
							} else {
								step = 5;
							}
						}
						break;
					// Steps 2 and 4 wait for a bubble sequence to finish; step 2 then runs the
					// animation or, without music, the second bubble sequence.
					case 2:
					case 4:
						if (pendingAction < 0) {
							if (step == 4) {
								step = 5;
							} else {
								if (LoadingScreen.musicEnabled) {
									step++;
								} else {
									timer = waitFrames;
									step = 4;
									deal((short) 2);
								}
							}
						} else {
							advanceTurn();
							cycleCounter++;
						}
						break;
					// Runs the animation up to waitFrames, playing clip 5 at frame 6, then the
					// second bubbles if sfx is on.
					case 3:
						if (timer < waitFrames) {
							if (timer == 6) {
								LoadingScreen.midiClips[5].play(1);
							}
							timer++;
							pause = true;
						} else {
							if (LoadingScreen.sfxEnabled) {
								step++;
								deal((short) 2);
							} else {
								step = 5;
							}
						}
						break;
					// Clears the effect counters and hands the turn on.
					case 5:
						waitFrames = 0;
						timer = 0;
						step = 0;
						setState((short) 3);
						break;
					}
					break;
				case 6:
					// Thirty-pass pause, after which profile.active is cleared so the turn marker
					// shows again.
					if (timer < 30) {
						timer++;
					} else {
						timer = 0;
						LoadingScreen.profile.active = false;
						setState((short) 3);
					}
					break;
				// Marks the play as ready and commits it on the very next pass without waiting.
				case 8:
					LoadingScreen.profile.ready = true;
					setState((short) 9);
					pause = false;
					break;
				// 出牌結算
				case 9:
					// applyChoice leaves the committed cards in profile.cards; a negative first
					// entry means the seat passed.
					if (LoadingScreen.profile.ready) {
						LoadingScreen.profile.applyChoice(
								players[currentPlayer], pendingCards);
						if (LoadingScreen.profile.cards[0] < 0) {
							// 過牌
							if (players[currentPlayer].isComputer()) {
								players[currentPlayer].clearMeldType();
								pauseFrames = 6;
							}
							passCount++;
							setState((short) 3);
						} else {
							// A real play sets the meld to beat and turnState 2, and moves this
							// seat to the front of seatOrder.
							lastAction = players[currentPlayer].getMeldType();
							turnState = 2;
							for (int m = 0; m < 4; m++) {
								if (seatOrder[m] == currentPlayer) {
									seatOrder[m] = -1;
								}
							}
							// Shift: [2,1,-1,-1] with seat 1 playing becomes [2,-1,-1,-1], then
							// [-1,2,-1,-1], then [1,2,-1,-1].
							for (int m = 3; m > 0; m--) {
								if (seatOrder[m] == -1) {
									seatOrder[m] = seatOrder[m - 1];
									seatOrder[m - 1] = -1;
								}
							}
							seatOrder[0] = currentPlayer;
							// Cards left means play continues; types 5 and above first show the
							// special-meld effect.
							if (players[currentPlayer].getCount() > 0) {
								for (int m = 0; m < handScores.length; m++) {
									handScores[m] = LoadingScreen.profile.cards[m];
								}
								startPlayer = currentPlayer;
								passCount = 0;
								if (lastAction >= 5) {
									setState((short) 5);
								} else {
									setState((short) 3);
								}
							} else {
								// 出完牌,計算分數
								int temp = currentPlayer;
								int points = 0;
								int counted = 0;
								// counted is the number of seats still holding 13 cards; it is
								// passed to every loser's computeScore.
								for (int m = 0; m < 4; m++) {
									if (players[m].getCount() == 13) {
										counted++;
									}
								}
								for (int m = 0; m < 4; m++) {
									if (m != temp) {
										points += players[m]
												.computeScore(counted);
									}
								}
								// The emptied seat collects the sum of the other three seats'
								// scores.
								players[temp].addScore(points);
								LoadingScreen.profile.updateScores(false, players);
								setState((short) 4);
							}
						}
						// The turn moves on except when the round just ended.
						if (state3 != 4) {
							nextPlayer();
						}
						LoadingScreen.profile.ready = false;
						pause = true;
					} else {
						pause = false;
					}
					break;
				}
				break;
			// 成績展示
			case 9:
			case 10:
				switch (step) {
				case 0: {
					timer = 0;
					counter = 0;
					step++;
					LoadingScreen.profile.rankPlayers();
					// On stage 10, 20, ... (stage + 1 a multiple of 10) the top rows are flagged;
					// stage 50 flags three.
					if ((LoadingScreen.profile.stage + 1) % 10 == 0) {
						for (int m = 0; m < 4; m++) {
							if (m < (LoadingScreen.profile.stage + 1 == 50 ? 3
									: 2)) {
								readyFlags[m] = true;
							}
						}
					}
					// Score uses 6 digits and energy 7, converted for all four seats.
					stats = new byte[4][6];
					labels = new byte[4][7];
					for (int m = 0; m < 4; m++) {
						stats[m] = LoadingScreen.toDigits(players[m].score, 6, true);
						labels[m] = LoadingScreen.toDigits(
								LoadingScreen.profile.energies[m], 7, false);
					}
					boolean stageClear = false;
					// Mode zero: in the full version from stage 5 on the flow always leaves;
					// otherwise it leaves only on game over, which also shows the banner.
					if (LoadingScreen.profile.isModeZero()) {
						if (LoadingScreen.fullVersion
								&& LoadingScreen.profile.stage + 1 >= 5) {
							forceAdvance = true;
						} else {
							forceAdvance = LoadingScreen.profile.isGameOver();
							stageClear = forceAdvance;
						}
					}
					if (LoadingScreen.profile.isModeZero() && stageClear) {
						counter = 15;
					} else {
						counter = 10;
					}
					setText(LoadingScreen.strings[21], "");
					setSoftKeys(0, -1, 0xffffff, 0, 6);
					break stateLoop;
				}
				// Plays the results tune: clip 6 for screen 10, clip 2 for screen 9.
				case 1: {
					step++;
					MusicPlayer.stopCurrent();
					int id = 6;
					if (screen == 9) {
						id = 2;
					}
					LoadingScreen.midiClips[id].play(1);
					break stateLoop;
				}
				// After counter passes, mode zero and ordinary stages go to the confirm step;
				// every tenth stage waits at step 5 first.
				case 2:
					subPhase = 2;
					if (timer < counter) {
						timer++;
					} else {
						if (LoadingScreen.profile.isModeZero()) {
							step = 6;
						} else if ((LoadingScreen.profile.stage + 1) % 10 != 0) {
							if (LoadingScreen.fullVersion
									&& LoadingScreen.profile.stage + 1 >= 5) {
								forceAdvance = true;
							}
							step = 6;
						} else {
							step = 5;
						}
						timer = 0;
					}
					pause = true;
					break;
				// 16 passes of panel animation, the first five slower (300).
				case 3:
					subPhase = 3;
					if (timer < 16) {
						if (timer < 5) {
							delay = 300;
						}
						timer++;
						pause = true;
						break;
					}
					// On the last stage, seat 0 in the top three gets the celebration board;
					// otherwise the game ends with the clip 2 tune.
					if (LoadingScreen.profile.stage + 1 == 50) {
						if (LoadingScreen.profile.ranking[0] == 0
								|| LoadingScreen.profile.ranking[1] == 0
								|| LoadingScreen.profile.ranking[2] == 0) {
							step = 4;
							timer = 0;
							confirmed = false;
							LoadingScreen.midiClips[3].play(1);
						} else {
							MusicPlayer.stopCurrent();
							LoadingScreen.midiClips[2].play(1);
							forceAdvance = true;
							confirmed = false;
							step = 6;
						}
						break stateLoop;
					}
					step = 6;
					timer = 0;
					confirmed = false;
					break stateLoop;
				// 15 passes of celebration, then the flow leaves the stage loop.
				case 4:
					subPhase = 4;
					if (timer < 15) {
						timer++;
						pause = true;
					} else {
						forceAdvance = true;
						step = 6;
						timer = 0;
						confirmed = false;
					}
					frameCount++;
					break stateLoop;
				// On a confirm, shows the panels; seat 0 outside the top two (top three on stage
				// 50) ends the run.
				case 5:
					if (confirmed) {
						confirmed = false;
						if (LoadingScreen.profile.stage + 1 == 10) {
							step = 3;
						} else if (LoadingScreen.profile.stage + 1 == 30) {
							step = 3;
						} else if (LoadingScreen.profile.stage + 1 == 50) {
							step = 3;
							if (LoadingScreen.profile.ranking[0] != 0
									&& LoadingScreen.profile.ranking[1] != 0
									&& LoadingScreen.profile.ranking[2] != 0) {
								forceAdvance = true;
							}
						} else {
							step = 3;
							if (LoadingScreen.profile.ranking[0] != 0
									&& LoadingScreen.profile.ranking[1] != 0) {
								forceAdvance = true;
							}
						}
					} else {
						pause = true;
					}
					break stateLoop;
				// Waits for confirm, then either leaves or moves to the next stage.
				case 6:
					if (confirmed) {
						MusicPlayer.stopCurrent();
						if (forceAdvance) {
							if (LoadingScreen.fullVersion
									&& LoadingScreen.profile.stage + 1 >= 5) {
								timer = 0;
								step = 7;
								confirmed = false;
							} else {
								screen = 12;
								forceAdvance = false;
								step = 0;
							}
						} else {
							// Next stage; in mode one every tenth stage swaps characters, passing
							// true when seat 0 ranked in the top two.
							LoadingScreen.profile.stage++;
							if (LoadingScreen.profile.isModeOne()
									&& LoadingScreen.profile.stage % 10 == 0) {
								if (LoadingScreen.profile.ranking[0] != 0
										&& LoadingScreen.profile.ranking[1] != 0) {
									LoadingScreen.profile.exchangeCards(false,
											cardTypes, savedTypes);
								} else {
									LoadingScreen.profile.exchangeCards(true,
											cardTypes, savedTypes);
								}
								// Copies stage, characters and level into LoadingScreen and
								// persists them.
								LoadingScreen.stage = LoadingScreen.profile.stage;
								for (int m = 0; m < 4; m++) {
									LoadingScreen.selectionA[m] = cardTypes[m];
									LoadingScreen.selectionB[m] = savedTypes[m];
								}
								LoadingScreen.progress = LoadingScreen.profile.level;
								LoadingScreen.persist(true);
							}
							// Screen 11 builds a new GameScreen that keeps the static character
							// arrays.
							screen = 11;
							// 轉換正式版
							if (LoadingScreen.fullVersion && !SaveData.isUnlocked() && LoadingScreen.profile.stage + 1 >= 1) {
								ScreenManager.showMessage("玩得不過癮嗎?想和各大明星對戰嗎?只要90元轉換成正式版本，就可和各大明星下棋喔!(本遊戲僅收取一次費用)");
								if (LoadingScreen.display2.purchase(ScreenManager.display, ScreenManager.canvas, Integer.parseInt("001"), null)) {
									SaveData.unlock();
									ScreenManager.showMessage("轉換成功,請按確定後靜待20秒即可轉換為正式版");
									sleep(20000L);
								} else {
									ScreenManager.showMessage("轉換失敗");
									screen = 12;
								}
							}
						}
					} else {
						pause = true;
					}
					frameCount++;
					break stateLoop;
				// After confirm, shows the upgrade prompt; until then keeps waiting.
				case 7:
					if (confirmed) {
						showUpgradePrompt(1, null);
						break stateLoop;
					}
					pause = true;
					break;
				default:
					break stateLoop;
				}
				break;
			case 11:
				return new GameScreen(false, false);
			// Unloads character sprites and backgrounds before returning to the main menu.
			case 12:
				LoadingScreen.loadSprites(new int[0]);
				LoadingScreen.clearBackgrounds();
				return new MainMenu(0);
			default:
				break;
			}
			// Keys -6 and -7 open the pause menu during intro, play and hand-off screens, and
			// confirm on results screens.
			if (resultCode == -6 || resultCode == -7) {
				switch (screen) {
				case 6:
				case 7:
				case 8:
				case 11: {
					// 暫停選單
					MusicPlayer.stopCurrent();
					MainMenu mainScreen = new MainMenu(4);
					mainScreen.setParent(this);
					clearResult();
					setScreen(mainScreen);
					// Menu results 2 and 6 quit to the main menu; 6 also saves the current
					// characters.
					if (mainScreen.showCanvas() == 2
							|| mainScreen.showCanvas() == 6) {
						if (mainScreen.showCanvas() == 6) {
							for (int m = 0; m < 4; m++) {
								LoadingScreen.selectionA[m] = cardTypes[m];
								LoadingScreen.selectionB[m] = savedTypes[m];
							}
							LoadingScreen.persist(true);
						}
						screen = 12;
					}
					break;
				}
				case 9:
				case 10:
					confirmed = true;
					break;
				}
				clearResult();
			} else {
				// Other keys only matter in the meld menu and on results screens.
				switch (screen) {
				case 8:
					if (state3 == 2) {
						switch (resultChoice) {
						case 1:
						case 2:
						case 5:
						case 6:
						case 8:
							if (!doneFlag) {
								switch (resultChoice) {
								// Steps back through enabled types below the current one (0 counts
								// as 8); e.g. current 3 with slots 1 and 5 picks 1.
								case 1: {
									// 往前找可出的牌型
									int best = players[currentPlayer].getMeldType() == 0 ? 8
											: players[currentPlayer].getMeldType();
									int order;
									for (order = best - 1; order >= 1; order--) {
										if (usedSlots[order]) {
											players[currentPlayer].setMeldType(order);
											chooseCards(order);
											break;
										}
									}
									// If nothing lower is enabled, pass is chosen when allowed,
									// otherwise the highest enabled type above the current one.
									if (order <= 0) {
										if (usedSlots[0]) {
											players[currentPlayer].setMeldType(0);
											chooseCards(0);
										} else {
											for (int m = 7; m > best; m--) {
												if (usedSlots[m]) {
													players[currentPlayer].setMeldType(m);
													chooseCards(m);
													break;
												}
											}
										}
									}
									break;
								}
								// Keys 2 and 5 step within the current type through findMeldFrom,
								// keeping the old cards if no other set exists.
								case 2:
								case 5:
									if (players[currentPlayer].getMeldType() != 0) {
										int[] largest = players[currentPlayer].findMeldFrom(
												players[currentPlayer].getMeldType(),
												resultChoice, pendingCards, handScores,
												turnState == 1,
												players[currentPlayer].getMeldType() == lastAction);
										if (largest[0] >= 0) {
											pendingCards = largest;
										}
									}
									break;
								case 6: {
									// 往後找可出的牌型
									int end = 8 + players[currentPlayer].getMeldType();
									// Wraps forward: from 6 with slots 0 and 2 enabled, m = 7
									// fails and m = 8 gives idx 0, so pass is chosen.
									for (int m = players[currentPlayer].getMeldType() + 1; m < end; m++) {
										int idx = m % 8;
										if (usedSlots[idx]) {
											players[currentPlayer].setMeldType(idx);
											chooseCards(idx);
											break;
										}
									}
									break;
								}
								// The commit key is accepted only after the menu's first pass.
								case 8:
									if (subStep >= 1) {
										doneFlag = true;
									}
									break;
								}
							}
							break;
						}
					}
					break;
				// Any of keys 1, 2, 5, 6 or 8 confirms on the results screens.
				case 9:
				case 10:
					switch (resultChoice) {
					case 1:
					case 2:
					case 5:
					case 6:
					case 8:
						confirmed = true;
						break;
					}
					break;
				}
				clearResult();
			}
			// Returning to the menu skips the wait so the next pass returns at once.
			if (screen == 12) {
				pause = false;
			}
			// Paused passes also count down pauseFrames, which limits how long a pass bubble stays
			// visible.
			if (pause) {
				waitFrame(delay);
				pauseFrames--;
				continue;
			}
			sleep((long) delay);
		}
	}

	/**
	 * When shown in state 2, music stops and the loop receives -6 as if the pause key was pressed.
	 */
	protected final void onShow() {
		super.onShow();
		if (getState() == 2) {
			MusicPlayer.stopCurrent();
			resultCode = -6;
		}
	}

	/**
	 * store copies the chosen characters into the static arrays; re asks the profile for new ones,
	 * the second array only in mode one.
	 */
	public GameScreen(boolean store, boolean re) {
		System.gc();
		if (store) {
			for (int m = 0; m < 4; m++) {
				cardTypes[m] = LoadingScreen.selectionA[m];
				savedTypes[m] = LoadingScreen.selectionB[m];
			}
		}
		if (re) {
			cardTypes = LoadingScreen.profile.selectSlots(true);
			if (LoadingScreen.profile.isModeOne()) {
				savedTypes = LoadingScreen.profile.selectSlots(false);
			}
		}
	}

}
