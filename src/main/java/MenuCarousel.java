/*
 * Draws a rotating vertical stack of SlotTable pages on the left and a bottom panel with back and
 * forward arrows and a scrolling label for the current page. setSelection and setDirection pick
 * offsets from four 15-step tables, so the stack and panel slide in (1) or out (-1). handleKey
 * rotates the stack by one page through step, which blocks for three 100 ms ticks and then moves
 * GameCatalog.currentPage. Each rotation is followed, over later paints, by a blink of the current
 * item, after which isFinished returns true until setIdle clears it. selectGame pushes one entry's
 * text and details to TextScroller and GameCatalog.loader.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameEngine;

final class MenuCarousel extends GameEngine {
	/**
	 * Pages in rotation order. GameCatalog.currentPage indexes this array, and stack slot i shows
	 * page (currentPage + i) modulo its length.
	 */
	SlotTable[] games;
	private int gameCount;
	private int topY;
	private int carouselHeight;
	private int cursorOffset;
	private int itemWidth;
	/**
	 * Rotation step: 0 to 3 while step runs, then counted on by drawScreen up to 7, where the
	 * blink begins.
	 */
	private int slideStep;
	/**
	 * 1 is a forward rotation, -1 a backward one, 0 means at rest, and 5 holds during and after
	 * the blink.
	 */
	private int slideDirection;
	private boolean animating;
	/**
	 * Set when the blink completes and cleared only by setIdle.
	 */
	private boolean finished;
	/**
	 * Blink frame: 0 to 4 index blinkPattern, and 5 ends the blink.
	 */
	private int frameCount;
	private Image thumbImage;
	private Image panelImage;
	/**
	 * Slide tick from setSelection. Values 0 to 14 read the tables; larger values keep the last
	 * offsets and drive the arrow blink.
	 */
	private int pendingIndex;
	private int direction;
	/**
	 * Horizontal shift of the stack (leftOffset) and of the bottom panel (rightOffset). Both are
	 * always 0 or negative.
	 */
	private int leftOffset;
	private int rightOffset;
	private ScrollingText2 scroller;
	private static int[] dxLeftTable;
	private static int[] dxRightTable;
	private static int[] dyLeftTable;
	private static int[] dyRightTable;
	/**
	 * Per-step vertical shifts during a rotation: offsetsA for the pages behind, offsetsB for the
	 * two front items.
	 */
	private int[] offsetsA;
	private int[] offsetsB;
	/**
	 * Frames shown for the current item over the five blink paints.
	 */
	private int[] blinkPattern;

	public MenuCarousel(final SlotTable[] games) {
		this.cursorOffset = 0;
		this.itemWidth = 0;
		this.slideStep = 0;
		this.slideDirection = 0;
		this.finished = false;
		this.frameCount = 0;
		this.pendingIndex = 0;
		this.direction = 1;
		this.leftOffset = 0;
		this.rightOffset = 0;
		this.offsetsA = new int[] { 12, 24, 30, 0 };
		this.offsetsB = new int[] { 12, 24, 36, 0 };
		this.blinkPattern = new int[] { 0, 1, 2, 1, 0 };
		this.games = games;
		this.gameCount = this.games.length;
		// Each page beyond two raises the stack top by 30 px. Example: height 208 with 3 pages
		// gives 208 - 162 - 30 = 16. Negative results clamp to -6, and counts outside 2 to 20
		// leave it at 0.
		if (this.gameCount >= 2 && this.gameCount <= 20) {
			this.topY = GameEngine.height - 162 - 30 * (this.gameCount - 2);
			if (this.topY < 0) {
				this.topY = -6;
			}
		}
		// Both branches give height - topY - 60, so the column ends 60 px above the bottom.
		if (this.topY >= 0) {
			this.carouselHeight = GameEngine.height - this.topY - 60;
		} else {
			this.carouselHeight = GameEngine.height + 6 - 60;
		}
		// Text lines taller than 30 px get a 36 px item and panel height; otherwise 30 px is used.
		if (GameCatalog.lineHeightAlt <= 30) {
			this.itemWidth = 30;
		} else {
			this.itemWidth = 36;
		}
		// The column and panel backgrounds are tiled into images once here, so each paint needs
		// only one drawImage for each.
		this.thumbImage = Image.createImage(36, this.carouselHeight);
		final Graphics graphics = this.thumbImage.getGraphics();
		GameEngine.drawTiled(graphics, GameScreen.frames[1], 0, 0, 0, 36,this.carouselHeight);
		if (this.itemWidth <= 30) {
			this.panelImage = Image.createImage(GameEngine.width - 12, 30);
		} else {
			this.panelImage = Image.createImage(GameEngine.width - 12, 36);
		}
		final Graphics graphics2 = this.panelImage.getGraphics();
		if (this.itemWidth <= 30) {
			GameEngine.drawTiled(graphics2, GameScreen.frames[1], 0, 0, 0, GameEngine.width - 12, 30);
		} else {
			GameEngine.drawTiled(graphics2, GameScreen.frames[1], 0, 0, 0, GameEngine.width - 12, 36);
		}
		this.pendingIndex = 0;
		this.direction = 1;
		this.leftOffset = 0;
		this.rightOffset = 0;
		this.scroller = new ScrollingText2(6);
		this.scroller.setText(this.games[GameCatalog.currentPage].label,36, GameEngine.width - 36, GameCatalog.lineHeightAlt);
	}

	public final void setSelection(final int pendingIndex) {
		this.pendingIndex = pendingIndex;
	}

	public final void setDirection(final int direction) {
		this.direction = direction;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final void setIdle(final boolean finished) {
		this.finished = finished;
	}

	protected final void drawScreen(final Graphics g) {
		// Sliding in: index 0 puts the stack 48 px left and the panel 300 px left. By index 5 the
		// stack is at 0 and the panel is 180 px left, and index 14 brings both to 0. Sliding out,
		// the panel leaves from index 1 and the stack stays put until index 10.
		if (this.pendingIndex < 15) {
			if (this.direction == 1) {
				this.leftOffset = -MenuCarousel.dxLeftTable[this.pendingIndex];
				this.rightOffset = -MenuCarousel.dyLeftTable[this.pendingIndex];
			} else if (this.direction == -1) {
				this.leftOffset = -MenuCarousel.dxRightTable[this.pendingIndex];
				this.rightOffset = -MenuCarousel.dyRightTable[this.pendingIndex];
			}
		}
		// The fifth blink paint ends the rotation, and finished turns true for the caller.
		if (this.frameCount >= 5) {
			this.frameCount = 0;
			this.animating = false;
			this.finished = true;
		}
		GameEngine.setClip(g);
		if (this.direction == 1 || this.direction == -1) {
			if (this.thumbImage != null) {
				g.drawImage(this.thumbImage, this.leftOffset + 6, this.topY,20);
			}
			// While sliding in, the panel stays hidden for ticks 0 to 4 and the stack moves in
			// alone.
			if ((this.direction == 1 && this.pendingIndex > 4)|| this.direction == -1) {
				if (this.itemWidth <= 30) {
					if (this.panelImage != null) {
						g.drawImage(this.panelImage, this.rightOffset + 6, GameEngine.height - 48 - 3, 20);
					}
				} else if (this.panelImage != null) {
					g.drawImage(this.panelImage, this.rightOffset + 6, GameEngine.height - 54, 20);
				}
				// As pendingIndex keeps rising, index mod 6 in 0 to 2 switches the arrow frames
				// every three ticks. The back arrow blinks only below the top level.
				if ((this.pendingIndex % 6 == 0 || this.pendingIndex % 6 == 1 || this.pendingIndex % 6 == 2)&& GameCatalog.selectedLevel > 0) {
					GameScreen.frames[1].draw(g, 28,this.rightOffset + 9 + 36, GameEngine.height - 3 - 42);
				} else {
					GameScreen.frames[1].draw(g, 14, this.rightOffset + 9,GameEngine.height - 3 - 42);
				}
				if (GameCatalog.settings.getCurrentType().equals("AP")) {
					// On an AP page the forward arrow blinks while selectedLevel is below
					// scores[pageCount]. DO and URL pages get fixed icons.
					if ((this.pendingIndex % 6 == 0 || this.pendingIndex % 6 == 1 || this.pendingIndex % 6 == 2)&& GameCatalog.selectedLevel < GameCatalog.scores[GameCatalog.pageCount]) {
						GameScreen.frames[1].draw(g, 29, GameEngine.width - 24+ this.rightOffset, GameEngine.height - 3 - 42);
					} else {
						GameScreen.frames[1].draw(g, 15, GameEngine.width - 24+ this.rightOffset, GameEngine.height - 3 - 42);
					}
				} else if (GameCatalog.settings.getCurrentType().equals("DO")) {
					GameScreen.frames[1].draw(g, 30, GameEngine.width - 30 + this.rightOffset, GameEngine.height - 3 - 42);
				} else if (GameCatalog.settings.getCurrentType().equals("URL")) {
					GameScreen.frames[1].draw(g, 12, GameEngine.width- 30 + this.rightOffset, GameEngine.height - 3 - 42);
				}
				GameEngine.setClip(g);
				GameEngine.setColor(g, 0);
				// The label starts 36 px into the panel and is centred in a 48 px band. Example:
				// lineHeightAlt 16 gives a downward offset of 16.
				this.scroller.paintScroll(g, this.rightOffset + 36,GameEngine.height - 60 + (48 - GameCatalog.lineHeightAlt) / 2);
			}
			int slideOffsetA = 0;
			int slideOffsetB = 0;
			// Offsets exist only for steps 0 to 2. From step 3 on they stay 0 and the items are at
			// rest.
			if (this.slideDirection == 1) {
				if (this.slideStep < 3) {
					slideOffsetA = this.offsetsA[this.slideStep];
					slideOffsetB = this.offsetsB[this.slideStep];
				}
			} else if (this.slideDirection == -1 && this.slideStep < 3) {
				slideOffsetA = -this.offsetsA[this.slideStep];
				slideOffsetB = -this.offsetsB[this.slideStep];
			}
			// Pages behind the front two are stacked upward 36 px apart. During a backward
			// rotation the last of them is skipped.
			for (int i = 2; i < this.gameCount; ++i) {
				if (this.slideDirection != -1 || i != this.gameCount - 1) {
					this.games[(GameCatalog.currentPage + i)
							% this.gameCount].selected.draw(g, 2,this.leftOffset + 3, GameEngine.height - 174 - 36 * (i - 2) - 3 + slideOffsetA);
				}
			}
			if (this.slideDirection != 5) {
				GameScreen.frames[4].draw(g, 0, this.leftOffset + 3,GameEngine.height - 96 - 3);
			}
			// The next page is drawn with frame 2, and moving forward it uses frame 2 - slideStep.
			if (this.slideDirection == 0 || this.slideDirection == 5) {
				this.games[(GameCatalog.currentPage + 1) % this.gameCount].selected.draw(g, 2,this.leftOffset + 3, GameEngine.height - 138 - 3 + slideOffsetA);
			} else if (this.slideDirection == 1) {
				if (this.slideStep <= 2) {
					this.games[(GameCatalog.currentPage + 1)% this.gameCount].selected.draw(g,2 - this.slideStep, this.leftOffset + 3, GameEngine.height - 138 - 3 + slideOffsetB);
				}
			} else if (this.slideDirection == -1 && this.slideStep <= 2) {
				this.games[(GameCatalog.currentPage + 1)% this.gameCount].selected.draw(g, 2,this.leftOffset + 3, GameEngine.height - 138 - 3 + slideOffsetA);
			}
			// The current page uses frame 0 at rest, frame slideStep while moving back, and
			// blinkPattern during the blink.
			if (this.slideDirection == 0) {
				this.games[GameCatalog.currentPage].selected.draw(g, 0,this.leftOffset + 3, GameEngine.height - 96 - 3);
			} else if (this.slideDirection == -1) {
				if (this.slideStep <= 2) {
					this.games[GameCatalog.currentPage].selected.draw(g, this.slideStep, this.leftOffset + 3, GameEngine.height - 96 - 3+ slideOffsetB);
				}
			} else if (this.slideDirection == 5 && this.frameCount <= 4) {
				GameScreen.frames[4].draw(g, this.blinkPattern[this.frameCount], this.leftOffset + 3, GameEngine.height - 96- 3);
				this.games[GameCatalog.currentPage].selected.draw(g,this.blinkPattern[this.frameCount], this.leftOffset + 3, GameEngine.height - 96 - 3 + slideOffsetB);
			}
		}
		// After step returns with slideStep 3, paints raise it to 4, 5, 6 and then 7. From 7 on
		// each paint also raises frameCount, and the paint after it reaches 5 ends the blink.
		if (this.animating && this.slideStep >= 3) {
			++this.slideStep;
			if (this.slideStep >= 7) {
				this.slideDirection = 5;
				++this.frameCount;
			}
		}
	}

	/**
	 * Key 1 moves back one page and key 6 moves forward. animating stays false while step blocks,
	 * so drawScreen counts on only after the move. Any Throwable is printed and not rethrown.
	 */
	public final void handleKey(final int key) {
		try {
			switch (key) {
			case 1: {
				this.animating = false;
				this.slideStep = 0;
				this.frameCount = 0;
				this.step(-1);
				this.animating = true;
				break;
			}
			case 6: {
				this.animating = false;
				this.slideStep = 0;
				this.frameCount = 0;
				this.step(1);
				this.animating = true;
				break;
			}
			case 2: {
				break;
			}
			}
		} catch (Throwable t) {
			System.gc();
			System.out.println(new StringBuffer().append(" setKeyValue exception= ").append(t.toString()).toString());
			System.gc();
		}
	}

	/**
	 * Runs on the caller's thread for three 100 ms ticks, advancing slideStep to 3, then wraps
	 * currentPage. Example: with 4 pages, going back from 0 gives (0 - 1 + 4) % 4 = 3. At the top
	 * level the new page is also stored in pageCount.
	 */
	private void step(final int delta) {
		switch (delta) {
		case 1: {
			this.slideDirection = 1;
			for (int i = 0; i < 3; ++i) {
				tick(100L);
				++this.slideStep;
			}
			this.slideDirection = 0;
			GameCatalog.currentPage = (GameCatalog.currentPage + 1) % this.gameCount;
			if (GameCatalog.selectedLevel == 0) {
				GameCatalog.pageCount = GameCatalog.currentPage;
			}
			this.scroller.setText(this.games[GameCatalog.currentPage].label,36, GameEngine.width - 36,GameCatalog.lineHeightAlt);
			break;
		}
		case -1: {
			this.slideDirection = -1;
			for (int j = 0; j < 3; ++j) {
				tick(100L);
				++this.slideStep;
			}
			this.slideDirection = 0;
			GameCatalog.currentPage = (GameCatalog.currentPage - 1 + this.gameCount)% this.gameCount;
			if (GameCatalog.selectedLevel == 0) {
				GameCatalog.pageCount = GameCatalog.currentPage;
			}
			this.scroller.setText(this.games[GameCatalog.currentPage].label,36, GameEngine.width - 36,GameCatalog.lineHeightAlt);
			break;
		}
		}
	}

	/**
	 * index is an entry of the current page. Its keys text, wrapped to width - 66 px, goes to
	 * TextScroller, and its entries, names and counts values go to the loader.
	 */
	public final void selectGame(final int index) {
		if (this.games != null) {
			TextScroller.setLines(1, 0,GameEngine.wrapText(this.games[GameCatalog.currentPage].keys[index],GameEngine.width - 66));
			if (GameCatalog.loader != null) {
				GameCatalog.loader.setIcon(this.games[GameCatalog.currentPage].entries[index]);
				GameCatalog.loader.setMessage(this.games[GameCatalog.currentPage].names[index]);
				GameCatalog.loader.setDetail(this.games[GameCatalog.currentPage].counts[index]);
			}
		}
	}

	/**
	 * The type code that callers compare with AP, DO and URL comes from the page's title field.
	 */
	public final String getCurrentType() {
		return this.games[GameCatalog.currentPage].title;
	}

	public final String getCurrentTitle() {
		return this.games[GameCatalog.currentPage].url;
	}

	public final int getFirstInfo(final int index) {
		return this.games[GameCatalog.currentPage].offsets[0];
	}

	static {
		// Four 15-entry slide tables indexed by pendingIndex: the dx tables move the stack and the
		// dy tables move the panel. The Left tables are used for sliding in and the Right tables
		// for sliding out.
		MenuCarousel.dxLeftTable = new int[] { 48, 36, 24, 12, 6, 0, 0, 0, 0,0, 0, 0, 0, 0, 0 };
		MenuCarousel.dxRightTable = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,6, 12, 24, 48, 90 };
		MenuCarousel.dyLeftTable = new int[] { 300, 300, 300, 300, 300,180, 162, 144, 126, 108, 90, 72, 54, 36, 0 };
		MenuCarousel.dyRightTable = new int[] { 0, 36, 54, 72, 90, 108,126, 144, 162, 180, 240, 240, 240, 240, 240 };
	}
}
