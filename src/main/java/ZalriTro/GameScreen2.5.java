package ZalriTro;

import javax.microedition.lcdui.Graphics;
import ZalriTro.engine.GameEngine;
import ZalriTro.engine.SoundPlayer;
import ZalriTro.engine.SpriteSheet;

public final class GameScreen2 extends GameEngine {

	public static final int PHASE_NORMAL_PLAY = 2;

	public static final int PHASE_SETTLEMENT = 11;

	private static final int BUFFER_SIZE = 145;

	public static SoundPlayer[] soundPlayers;

	public static String[] texts;

	public static SpriteSheet[] sprites;

	public static SpriteSheet[] pipSprites;

	static short state5 = 0;

	private int phase = PHASE_NORMAL_PLAY;

	/**
	 * deck[0] is the card count, and the cards occupy deck[1..deck[0]].
	 */
	private int[] deck = new int[BUFFER_SIZE];

	private int remaining;

	/**
	 * Indexed [slot][seat]. Slots 0..15 form the hand and slot 16 holds the extra tile. Slots
	 * below handSizes[seat] hold melds of three slots each.
	 */
	private int[][] handTiles = new int[17][4];

	private static int[][] counters = new int[9][4];

	/**
	 * discards[0] counts the pile. Tiles follow from index 1, newest last.
	 */
	private int[] discards = new int[90];

	private int[] handSizes = new int[4];

	private boolean callReady;

	private boolean active2;

	private boolean canPlayThird;

	private boolean canClaim;

	private int calledTile;

	private int blockedColumn;

	private int currentSeat2;

	private int claimPhase;

	private int countdown;

	private int lastTile;

	private int offset = 0;

	static int[][] faceTable = {
		{0, 0, 0, 0, 0, 0},
		{1, 0, 0, 0, 0, 0},
		{2, 0, 0, 0, 0, 0},
		{3, 0, 0, 0, 0, 0}
	};

	private int animFrame;

	private int animTimer;

	private int[] callFlags;

	private int lockedCount;

	private boolean allowDoubleRon;

	static int frame = 0;

	static int[][] backup = new int[3][4];

	private boolean northRound;

	private static String[] labelNames;

	private static void drawCursors(Graphics graphics, int ms) {
		int x = 0;
		int y = 0;
		// ms steps through a bounce of +2, 0, -1, 0 units of 6 pixels. Values 0-3 move the first
		// cursor and 4-7 the second. The second cursor is only drawn from ms 3 on. Both x and y
		// are vertical offsets.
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
		// The last tile is shown when claimPhase is 0 or countdown is 4.
		if (this.claimPhase == 0 || this.countdown == 4) {
			GameScreen2.sprites[5].drawFrame(graphics, 14, GameScreen.offsetX + 84, GameScreen.offsetY + 84);
			GameScreen2.drawTile(graphics, this.lastTile, GameScreen.centerX,
					GameScreen.centerY, 10);
		}
		int count = 0;
		int[][] opts = {
			{0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0}
		};
		// opts[0] holds each option's id, which is also its normal frame, and opts[1] holds its
		// highlighted frame (id + 6). Options are listed in id order.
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
		// Option 3 is offered only when faceTable[0][1] is 1, seat 0 holds the turn, claimPhase is
		// 1 and allowDoubleRon is false. The empty branch skips it otherwise.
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
		int baseY = GameScreen.offsetY + 156;
		// The panel slides in. animTimer drops by one per repaint, and each remaining step offsets
		// the panel by 6*(count+2) pixels, e.g. 24 for two options.
		if (this.animTimer > 0) {
			this.animTimer--;
		}
		int shift;
		// The panel starts 24 pixels further left per extra option (90, 66, 42 or 18 past
		// offsetX+78), with one frame-13 middle piece per option beyond the first. A count of 0
		// draws no panel.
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
					// This is the right-end button: frame 11 when countdown is 5, frame 5
					// otherwise.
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

	private void fillColumns() {
		// remaining is kept 16 below deck[0], and drawCard lowers both by one. With a full
		// 144-card deck it starts at 128 and is 64 after the 64 cards below are dealt.
		this.remaining = this.deck[0] - 16;
		for (int col = 1; col < 4; col++) {
			for (int row = 0; row < 16; row++) {
				this.handTiles[row][col] = this.drawCard();
			}
		}
		// Seat 0 is dealt last, after 16 cards each to seats 1..3.
		for (int row = 0; row < 16; row++) {
			this.handTiles[row][0] = this.drawCard();
		}
	}

	private void pushCard(int seat) {
		// discards[0] is the pile size, so this is the newest discard. Decrementing discards[0] at
		// the end removes it from the pile.
		this.lastTile = this.discards[this.discards[0]];
		int j = this.handSizes[seat];
		while (j < 16) {
			if (this.handTiles[j][seat] != this.lastTile) {
				j++;
				continue;
			}
			// Each found copy trades places with the tile in the target meld slot. The target slot
			// is overwritten with lastTile afterwards, which completes the swap.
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
		// The tile displaced from the third meld slot moves to slot 16, so after claiming a set of
		// three the seat holds 17 tiles; claimPhase 1 marks that a discard is owed.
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
		// An open four-of-a-kind uses three slots: tile, -10, tile. Renderers draw the slot before
		// a -10 twice, stacked 5 pixels apart.
		this.handTiles[this.handSizes[seat] + 1][seat] = -10;
		this.handSizes[seat] = this.handSizes[seat] + 3;
		this.sortColumn(seat, this.handSizes[seat], 15);
		this.claimPhase = 0;
		// -10 marks an open four-of-a-kind and -11 a concealed one. Four such markers in this
		// seat's meld slots take priority over the hasBonusSets check.
		if (this.countMatches(seat, -10, 0, this.handSizes[seat]) + this.countMatches(seat, -11, 0,
				this.handSizes[seat]) == 4) {
			// currentSeat2 is read here, before it is reassigned at the end, so blockedColumn gets
			// the seat that held the turn before this claim.
			this.blockedColumn = this.currentSeat2;
		} else if (this.hasBonusSets()) {
			Match.drawCount++;
			Match.gameCount++;
			this.phase = PHASE_SETTLEMENT;
			this.animFrame = 0;
		}
		int[] arrn2 = this.discards;
		arrn2[0] = arrn2[0] - 1;
		this.currentSeat2 = seat;
	}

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
				// The fourth copy is replaced by the slot-16 tile, so the concealed part shrinks
				// by one to make room for the meld.
				this.handTiles[k][seat] = this.handTiles[16][seat];
				break;
			}
			// A concealed set of four is stored as -1, tile, -11. The -1 is drawn face down.
			this.handTiles[this.handSizes[seat]][seat] = -1;
			this.handTiles[this.handSizes[seat] + 1][seat] = tile;
			this.handTiles[this.handSizes[seat] + 2][seat] = -11;
			this.handSizes[seat] = this.handSizes[seat] + 3;
		} else {
			// With no four concealed copies, it looks for a meld of three equal slots whose tile
			// has exactly one copy still concealed, and promotes that meld.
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
				// Marks the slot one past the index findIndex reports with -10, then refills the
				// concealed copy's slot from slot 16.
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
		this.sortColumn(seat, this.handSizes[seat], 15);
		this.claimPhase = 0;
		// Each four-of-a-kind lowers remaining by one without touching the deck, so from then on
		// remaining runs more than 16 below deck[0].
		this.remaining--;
		if (this.countMatches(seat, -10, 0, this.handSizes[seat]) + this.countMatches(seat, -11, 0,
				this.handSizes[seat]) == 4) {
			this.blockedColumn = -1;
		} else if (this.hasBonusSets()) {
			Match.drawCount++;
			Match.gameCount++;
			this.phase = PHASE_SETTLEMENT;
			this.animFrame = 0;
		}
	}

	private int drawCard() {
		// Running low only flags a drawn game. The card is still taken and returned, so the caller
		// carries on this frame.
		if (this.remaining <= 1) {
			Match.drawCount++;
			Match.gameCount++;
			this.phase = PHASE_SETTLEMENT;
			this.animFrame = 0;
			this.claimPhase = 0;
		}
		// Slot 0 of deck holds the card count, so the pick is shifted by one into the card slots.
		int pos = GameEngine.nextRandom(0, this.deck[0]) + 1;
		int card = this.deck[pos];
		int[] arrn = this.deck;
		arrn[0] = arrn[0] - 1;
		this.remaining--;
		// Closes the gap by shifting later cards down. It reads one slot past the new count, which
		// the 145-slot buffer (count plus 144 cards) leaves room for.
		for (int k = pos; k <= this.deck[0]; k++) {
			this.deck[k] = this.deck[k + 1];
		}
		return card;
	}

	private void drawMode(Graphics graphics) {
		GameScreen.gameState.draw(graphics, true);
		GameScreen2.drawBackground(graphics);
		// lockedCount selects the page: 0 shows seats with markers, 1 shows hands and counters, 2
		// shows scores.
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
				GameScreen.stageManager.drawText(graphics, labelNames, 1,
						GameScreen.offsetX + 90,
						GameScreen.offsetY + 12, true, 2);
				GameScreen.stageManager.drawText(graphics, labelNames, 2,
						GameScreen.offsetX + 90,
						GameScreen.offsetY + 72, true, 2);
				GameScreen.stageManager.drawText(graphics, labelNames, 3,
						GameScreen.offsetX + 90,
						GameScreen.offsetY + 132, true, 2);
				GameScreen.stageManager.drawText(graphics, labelNames, 0,
						GameScreen.offsetX + 90,
						GameScreen.offsetY + 192, true, 2);
			}
			// Rows from the top are seats 1, 2, 3, 0. (offset + seat + 4 - dealer) % 4 picks each
			// seat's frame, and the +4 keeps the sum non-negative for dealer 0..3. For example,
			// offset 0, dealer 2, seat 1 gives 3, so frame 13.
			sprites[4].drawFrame(graphics,
					10 + (offset + 5 - Match.dealer) % 4,
							GameScreen.offsetX + 78, GameScreen.offsetY + 30 + 3);
			sprites[4].drawFrame(graphics,
					10 + (offset + 6 - Match.dealer) % 4,
							GameScreen.offsetX + 78, GameScreen.offsetY + 90 + 3);
			sprites[4].drawFrame(graphics,
					10 + (offset + 7 - Match.dealer) % 4,
							GameScreen.offsetX + 78, GameScreen.offsetY + 150 + 3);
			sprites[4].drawFrame(graphics,
					10 + (offset + 4 - Match.dealer) % 4,
							GameScreen.offsetX + 78, GameScreen.offsetY + 210 + 3);
			switch (Match.dealer) {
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
			switch (!this.northRound ? this.offset : GameScreen.stageManager.mapIndex(this.offset)) {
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
				// counters[0][seat] holds how many values follow in counters[1..][seat]. With 9
				// rows that is at most 8.
				for (int k = 1; k <= GameScreen2.counters[0][seat]; k++) {
					GameScreen2.drawNumber(graphics,
							GameScreen2.counters[k][seat],
									GameScreen.offsetX + 150 + (k - 1) * 11,
									GameScreen.offsetY + 12 + (seat - 1) * 6 * 10);
				}
				// Slots below handSizes[seat] are melds and the rest are concealed. Slot k is
				// drawn at x = 60 + (k-1)*11.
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
			GameScreen2.drawScore(graphics, Match.scoreSeat1, 60, 12, 1);
			GameScreen2.drawScore(graphics, Match.scoreSeat2, 60, 72, 1);
			GameScreen2.drawScore(graphics, Match.scoreSeat3, 60, 132, 1);
			GameScreen2.drawScore(graphics, Match.scoreSeat0, 60, 192, 1);
		}
	}

	private static void drawBackground(Graphics graphics) {
		int[] order = {1, 2, 3, 0};
		for (int seat = 0; seat < 4; seat++) {
			GameScreen.gameState.sheets[5].drawFrame(graphics, 4,
					GameScreen.offsetX,
					GameScreen.offsetY + seat * 60);
			for (int k = 0; k < 3; k++) {
				GameScreen.gameState.sheets[5].drawFrame(graphics, 5,
						GameScreen.offsetX,
						GameScreen.offsetY + seat * 60 + 12 + k * 12);
			}
			GameScreen.gameState.sheets[5].drawFrame(graphics, 6,
					GameScreen.offsetX,
					GameScreen.offsetY + seat * 60 + 48);
			pipSprites[8].drawFrame(graphics, faceTable[order[seat]][0],
					GameScreen.offsetX,
					GameScreen.offsetY + seat * 60);
		}
	}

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
			// Slot 16, the extra tile, is drawn 5 pixels further right to set it apart from the
			// hand.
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
			// In the north round, phase 50 leaves slot 16 undrawn.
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

	private static void drawNumber2(Graphics graphics, int number, int unused, int y) {
		// The tens digit is drawn only from 10 up. The ones digit sits 15 pixels to its right.
		if (number >= 10) {
			GameScreen2.sprites[1].drawFrame(graphics, number / 10,
					GameScreen.offsetX + 132, GameScreen.offsetY + y);
		}
		GameScreen2.sprites[1].drawFrame(graphics, number % 10,
				GameScreen.offsetX + 132 + 15, GameScreen.offsetY + y);
	}

}
