/*
 * Runs a full-screen picker where the player turns a ring of eight entries, reads each entry's
 * wrapped description in a pageable panel, and confirms one. The nextGame loop reads input and
 * advances a three-tick turn animation every 100 ms, while paint draws from the same cursor, tick
 * and scroll fields. Confirming offline fills the static selected, pairsA, pairsB and table arrays
 * for other screens to read through the getters. Confirming online resets the picks and stores the
 * cursor in the shared game state instead.
 */
package ZalriTro;

import ZalriTro.App.GameEngine;
import ZalriTro.App.SoundPlayer;
import javax.microedition.lcdui.Graphics;

// Carousel of eight entries for the player's pick; the other three picks are then drawn at random.
public final class WheelScreen extends GameEngine {
	private int moving;
	private static boolean busy = false;
	private static boolean roundOver = false;
	private static int tally = 0;
	private static int count = 0;
	private int turns;
	private int[] slots;
	private int cursor;
	private boolean scrolling;
	private int scrollIndex;
	private String currentText;
	private String[] lines;
	private String[] wrappedLines;
	private static int[] selected;
	private static int[][] pairsA;
	private static int[][] pairsB;
	private boolean multiplayer;
	private int tick;
	private static int[][] table = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0},
			{2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
	private boolean done;

	public WheelScreen() {
		this.moving = 0;
		this.turns = 0;
		this.slots = new int[3];
		this.cursor = 0;
		this.scrolling = false;
		this.scrollIndex = 0;
		this.done = false;
		// The online flag is read once here and picks both the slot values below and which screen
		// nextGame returns.
		this.multiplayer = Checker.isOnline();
		final int[] i = GameScreen2.cardCounts;
		for (int j = 0; j < 3; ++j) {
			this.slots[j] = i[j];
		}
		if (this.multiplayer) {
			this.slots[1] = 1;
			this.slots[2] = 1;
			// Online play resumes from the stored selection, so the ring opens on that entry.
			this.cursor = GameScreen.gameState.getSelection();
		} else {
			this.slots[0] = 1;
			this.slots[1] = 0;
			this.slots[2] = 1;
		}
		this.loadText();
	}

	@Override
	protected final void paint(final Graphics g) {
		try {
			// Copies the fields into locals so one frame is drawn from a single set of values.
			final int cursor = this.cursor;
			final int moving = this.moving;
			final boolean scrolling = this.scrolling;
			final int tick = this.tick;
			GameScreen2.sprites[10].drawFrame(g, 3, GameScreen.originX,
					GameScreen.originY);
			// Top of the 72-pixel text panel at the bottom of a 320-pixel-high layout.
			final int n = GameScreen.originY + 320 - 72;
			GameEngine.drawTiled(g, GameScreen2.sprites[5], 0,
					GameScreen.originX, n, 240, 72);
			if (this.scrollIndex != 0) {
				// Ticks advance every 100 ms, so the indicator shows for two ticks and hides for
				// two.
				if (tick % 4 == 0 || tick % 4 == 1) {
					GameScreen.caches[0].drawFrame(g, 12,
							GameScreen.originX + 216, n + 6);
				}
			} else if (tick % 4 == 0 || tick % 4 == 1) {
				GameScreen.caches[0].drawFrame(g, 13,
						GameScreen.originX + 216, n + 48);
			}
			GameEngine.setClip(g);
			GameEngine.setColor(g, 0);
			// Shows one page of 60 / titleHeight lines, starting at scrollIndex.
			for (int i = 0; i < 60 / GameScreen.titleHeight; ++i) {
				if (this.scrollIndex + i < this.lines.length) {
					GameEngine.drawText(g, this.lines[this.scrollIndex + i],
							GameScreen.originX + 12, n + 6 + i
									* GameScreen.titleHeight);
				}
			}
			if (!scrolling) {
				if (WheelScreen.selected[0] == -1) {
					GameScreen2.pipSprites[(cursor - 1 + 8) % 8].drawFrame(g,
							0, GameScreen.originX - 42, GameScreen.originY + 42);
					GameScreen2.pipSprites[cursor].drawFrame(g, 0,
							GameScreen.originX + 57, GameScreen.originY + 42);
					GameScreen2.pipSprites[(cursor + 1) % 8].drawFrame(g, 0,
							GameScreen.originX + 156, GameScreen.originY + 42);
				} else {
					// Once a pick exists it is left out of the ring. For example, cursor 3 with
					// selected[0] = 2 shows entry 1 on the left instead of 2.
					GameScreen2.pipSprites[(cursor - 1 + 8) % 8 != WheelScreen.selected[0] ? ((cursor - 1 + 8) % 8) : ((cursor - 2 + 8) % 8)]
							.drawFrame(g, 0, GameScreen.originX - 42,
									GameScreen.originY + 42);
					GameScreen2.pipSprites[cursor].drawFrame(g, 0,
							GameScreen.originX + 57, GameScreen.originY + 42);
					GameScreen2.pipSprites[(cursor + 1) % 8 != WheelScreen.selected[0] ? ((cursor + 1) % 8) : ((cursor + 2) % 8)]
							.drawFrame(g, 0, GameScreen.originX + 156,
									GameScreen.originY + 42);
				}
				GameScreen2.pipSprites[9].drawFrame(g, cursor,
						GameScreen.originX + 72, GameScreen.originY + 36 - 1);
				for (int k = 1; k <= 3; ++k) {
					// Marks the centred entry when it is one of the three drawn picks.
					if (WheelScreen.selected[k] == cursor) {
						GameScreen2.sprites[10].drawFrame(g, 0,
								GameScreen.originX + 144, GameScreen.originY + 36);
					}
				}
			} else if (moving == 1) {
				if (WheelScreen.selected[0] == -1) {
					// During a turn, tick runs from 0 to 3 and indexes the waypoint tables to
					// slide two entries between positions.
					GameScreen2.pipSprites[(cursor - 1 + 8) % 8].drawFrame(g,
							0, GameScreen.originX + GameScreen.waypoints[0][tick][0],
							GameScreen.originY + GameScreen.waypoints[0][tick][1]);
					GameScreen2.pipSprites[cursor].drawFrame(g, 0,
							GameScreen.originX + GameScreen.waypoints[1][tick][0],
							GameScreen.originY + GameScreen.waypoints[1][tick][1]);
				} else {
					GameScreen2.pipSprites[(cursor - 1 + 8) % 8 != WheelScreen.selected[0] ? ((cursor - 1 + 8) % 8) : ((cursor - 2 + 8) % 8)].drawFrame(g,
							0, GameScreen.originX + GameScreen.waypoints[0][tick][0],
							GameScreen.originY + GameScreen.waypoints[0][tick][1]);
					GameScreen2.pipSprites[cursor].drawFrame(g, 0,
							GameScreen.originX + GameScreen.waypoints[1][tick][0],
							GameScreen.originY + GameScreen.waypoints[1][tick][1]);
				}
			} else if (moving == -1) {
				if (WheelScreen.selected[0] == -1) {
					GameScreen2.pipSprites[cursor].drawFrame(g, 0,
							GameScreen.originX + GameScreen.waypoints[2][tick][0],
							GameScreen.originY + GameScreen.waypoints[2][tick][1]);
					GameScreen2.pipSprites[(cursor + 1) % 8].drawFrame(g, 0,
							GameScreen.originX + GameScreen.waypoints[3][tick][0],
							GameScreen.originY + GameScreen.waypoints[3][tick][1]);
				} else {
					GameScreen2.pipSprites[cursor].drawFrame(g, 0,
							GameScreen.originX + GameScreen.waypoints[2][tick][0],
							GameScreen.originY + GameScreen.waypoints[2][tick][1]);
					GameScreen2.pipSprites[(cursor + 1) % 8 != WheelScreen.selected[0] ? ((cursor + 1) % 8) : ((cursor + 2) % 8)].drawFrame(g,
							0, GameScreen.originX + GameScreen.waypoints[3][tick][0],
							GameScreen.originY + GameScreen.waypoints[3][tick][1]);
				}
			}
			// The tick / 2 % 2 * 6 term is 0 or 6 and changes every two ticks, so the two arrows
			// move apart and back.
			GameScreen2.sprites[10].drawFrame(g, 0,
					GameScreen.originX + 57 - tick / 2 % 2 * 6,
					GameScreen.originY + 180);
			GameScreen2.sprites[10].drawFrame(g, 1,
					GameScreen.originX + 153 + tick / 2 % 2 * 6,
					GameScreen.originY + 180);
		} catch (Exception ex) {
		}
	}

	private void loadText() {
		// Descriptions sit at label indexes 2 to 9 for cursor 0 to 7.
		this.currentText = GameScreen2.labels[2 + this.cursor];
		this.lines = GameEngine.wrapText(this.currentText, 192);
		this.wrappedLines = GameEngine.wrapText(this.currentText, 192);
	}

	@Override
	protected final GameEngine nextGame() {
		GameScreen2.sounds[7].play(0);
		while (!this.done) {
			// Finishes a turn after three ticks. The cursor only moves once the slide ends, which
			// keeps paint's neighbour lookup fixed during the animation.
			if (this.scrolling && this.tick >= 3) {
				this.scrolling = false;
				if (this.moving == 1) {
					// Command 5 sets moving to 1, which steps to the previous entry and skips the
					// player's pick the same way paint does.
					this.cursor = ((this.cursor - 1 + 8) % 8 != WheelScreen.selected[0] ? ((this.cursor - 1 + 8) % 8) : ((this.cursor - 2 + 8) % 8));
				} else if (this.moving == -1) {
					this.cursor = ((this.cursor + 1) % 8 != WheelScreen.selected[0] ? ((this.cursor + 1) % 8) : ((this.cursor + 2) % 8));
				}
				this.loadText();
			}
			this.tick(100L);
			++this.tick;
			switch (this.pendingArg) {
			case 8: {
				this.resetCommand();
				if (this.scrolling) {
					break;
				}
				if (!this.multiplayer) {
					// Entries are assumed to be 0 to 7, which matches the shuffled array below.
					WheelScreen.selected[0] = this.cursor;
					++this.turns;
					final int[] array = {0, 1, 2, 3, 4, 5, 6, 7};
					int index = 0;
					GameEngine.shuffle(array);
					// Fill the remaining picks from the shuffled order, skipping the player's own pick
					for (int i = 1; i <= 7; ++i) {
						// The player's pick appears exactly once in the permutation, so at most
						// one entry is skipped and index never passes 8. For example, with
						// {5,2,7,...} and pick 2, picks 1 and 2 become 5 and 7.
						if (i <= 3) {
							if (array[index] != WheelScreen.selected[0]) {
								WheelScreen.selected[i] = array[index];
							} else {
								++index;
								WheelScreen.selected[i] = array[index];
							}
							++index;
						} else if (this.slots[1] == 0) {
							if (array[index] != WheelScreen.selected[0]) {
								if (i == 4) {
									WheelScreen.pairsA[1][2] = array[index];
								} else if (i == 5) {
									WheelScreen.pairsA[1][3] = array[index];
								} else if (i == 6) {
									WheelScreen.pairsB[2][2] = array[index];
								} else if (i == 7) {
									WheelScreen.pairsB[2][3] = array[index];
								}
								++index;
							} else {
								++index;
								if (i == 4) {
									WheelScreen.pairsA[1][2] = array[index];
								} else if (i == 5) {
									WheelScreen.pairsA[1][3] = array[index];
								} else if (i == 6) {
									WheelScreen.pairsB[2][2] = array[index];
								} else if (i == 7) {
									WheelScreen.pairsB[2][3] = array[index];
								}
								++index;
							}
						}
					}
					// Each of the four rows copies six columns of unitTable for the matching pick,
					// which replaces the placeholder rows.
					for (int j = 0; j <= 3; ++j) {
						for (int k = 0; k <= 5; ++k) {
							WheelScreen.table[j][k] = GameScreen.unitTable[WheelScreen.selected[j]][k];
						}
					}
				} else {
					// Clears every pick back to -1 before the selection is synced, so the offline
					// fields above stay unset online.
					this.enter();
					WheelScreen.roundOver = false;
					WheelScreen.busy = false;
					GameScreen.gameState.setSelection(this.cursor);
					GameScreen.syncState(true, false);
				}
				this.tick = 0;
				SoundPlayer.stopCurrent();
				this.done = true;
				break;
			}
			case 1: {
				if (!this.scrolling) {
					// Pages back by one screenful and clamps at 0. For example, with 4 lines per
					// page, 6 goes to 2 and 3 goes to 0.
					this.scrollIndex = ((this.scrollIndex > 60
							/ GameScreen.titleHeight) ? (this.scrollIndex - 60
							/ GameScreen.titleHeight) : 0);
				}
				break;
			}
			case 6: {
				if (!this.scrolling) {
					// Moves forward only while a further page would start inside wrappedLines.
					// Otherwise it stays put, so the last page never scrolls past the end.
					this.scrollIndex = ((this.scrollIndex + 60
							/ GameScreen.titleHeight >= this.wrappedLines.length) ? this.scrollIndex
							: (this.scrollIndex + 60 / GameScreen.titleHeight));
				}
				break;
			}
			case 2: {
				if (!this.scrolling) {
					this.scrollIndex = 0;
					// Restarting tick at 0 starts the slide animation from its first waypoint.
					this.tick = 0;
					this.scrolling = true;
					this.moving = -1;
				}
				break;
			}
			case 5: {
				if (!this.scrolling) {
					this.scrollIndex = 0;
					this.tick = 0;
					this.scrolling = true;
					this.moving = 1;
				}
				break;
			}
			}
			// Clears the command after every pass, so a held or repeated key counts as one action
			// per tick.
			this.resetCommand();
		}
		SoundPlayer.stopCurrent();
		if (this.multiplayer) {
			// Online play returns to the menu, and offline play continues into the game screen.
			return new MenuScreen(4);
		}
		return new GameScreen2();
	}

	public final void enter() {
		WheelScreen.busy = false;
		WheelScreen.roundOver = false;
		WheelScreen.tally = 0;
		WheelScreen.count = 0;
		for (int i = 0; i <= 3; ++i) {
			WheelScreen.selected[i] = -1;
		}
	}

	/**
	 * Returns the shared array itself, so callers see the values written at confirmation.
	 */
	public static int[][] getPairsA() {
		return WheelScreen.pairsA;
	}

	public static int[][] getPairsB() {
		return WheelScreen.pairsB;
	}

	public static int[][] getTable() {
		return WheelScreen.table;
	}

	@Override
	protected final void onResize() {
		GameScreen.recalcLayout();
	}

	static {
		// A value of -1 means no pick yet; paint checks selected[0] against it to decide whether
		// to skip an entry.
		WheelScreen.selected = new int[] { -1, -1, -1, -1 };
		WheelScreen.pairsA = new int[3][4];
		WheelScreen.pairsB = new int[3][4];
	}
}
