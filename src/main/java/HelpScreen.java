/*
 * Shows a two-row popup menu over a tiled background, grows it in over the first two ticks, and
 * lets the user move a cursor and confirm a row. getNextScreen polls input every 100 ms.
 * Confirming option 3 shows a fixed text screen and reopens the menu, option 4 calls exit(), and
 * code -7 closes the popup by returning null. GameSearchScreen reads the static fields back in its
 * own loop.
 */
import javax.microedition.lcdui.Graphics;

import core.GameEngine;

public final class HelpScreen extends GameEngine {

	private int leftKey;
	private int rightKey;
	private int currentOption;
	private int action;
	/**
	 * One option code per row. selectedRow picks the code that the switch after the input loop
	 * handles.
	 */
	private byte[] menuOptions;
	private int selectedRow;
	private int optionCount;
	private int cols;
	private int rows;
	private int ticks;
	private boolean visible;
	public static int pendingMode;
	public static String searchKeyword;
	public static String phoneNumber;

	public HelpScreen() {
		this.selectedRow = 0;
		this.ticks = 0;
		this.visible = false;
		this.menuOptions = new byte[] { 3, 4 };
		this.selectedRow = 0;
		this.optionCount = this.menuOptions.length;
		// Enough 18 px tiles to cover the screen, plus one for any remainder. Example: a width of
		// 176 gives 9 + 1 = 10 columns, or 180 px.
		this.cols = GameEngine.width / 18 + 1;
		this.rows = GameEngine.height / 18 + 1;
		this.ticks = 0;
	}

	protected final void drawScreen(final Graphics g) {
		// visible stays false until getNextScreen starts, so nothing is painted before input is
		// read.
		if (!this.visible) {
			return;
		}
		for (int i = 0; i < this.cols; ++i) {
			for (int j = 0; j < this.rows; ++j) {
				GameScreen.frames[1].draw(g, 13, 0 + i * 18, 0 + j * 18);
			}
		}
		// At ticks 0 and 1 a growing frame (18x30, then 36x60) is drawn at the lower right. From
		// tick 2 on the full popup appears.
		if (this.ticks < 2) {
			if (this.ticks == 0) {
				GameEngine.drawTiled(g, GameScreen.frames[1], 0,GameEngine.width - 6 - 18, GameEngine.height - 18- 30, 18, 30);
				return;
			}
			if (this.ticks == 1) {
				GameEngine.drawTiled(g, GameScreen.frames[1], 0,GameEngine.width - 6 - 36, GameEngine.height - 18- 60, 36, 60);
				return;
			}
		} else {
			GameEngine.drawTiled(g, GameScreen.frames[1], 0, 6,GameEngine.height - 18, GameEngine.width - 12, 24);
			GameScreen.frames[1].draw(g, 26, 6, GameEngine.height - 12 - 3);
			GameScreen.frames[1].draw(g, 23, GameEngine.width - 12 - 48,GameEngine.height - 12 - 3);
			GameEngine.drawTiled(g, GameScreen.frames[1], 0,GameEngine.width - 6 - 72, GameEngine.height - 18- 108 + 54, 72, 48);
			// Row images are 3 and 4 of frames[2]. The cursor, frame 10, moves down 18 px per
			// selectedRow.
			for (int row = 0; row < 2; ++row) {
				GameScreen.frames[2].draw(g, row + 3,GameEngine.width - 6 - 66, GameEngine.height - 18- 102 + row * 18 + 54);
			}
			GameScreen.frames[1].draw(g, 10,GameEngine.width - 6 - 66 - 3, GameEngine.height - 12 - 102+ 18 * this.selectedRow + 54);
		}
	}

	protected final GameEngine getNextScreen() {
		this.leftKey = setMessages(" ", " ");
		this.rightKey = (this.leftKey == -6) ? -7 : -6;
		this.visible = true;
		while (true) {
			this.action = 0;
			while (this.action != 1) {
				// Case for pointerX -6 when pointerY matches no case: the soft-key test sets
				// action 2, then the default branch sets 1, so -6 confirms. Code -7 leaves action
				// at 2 and closes the screen.
				if (pointerY != 0 || pointerX != 0) {
					if (pointerX == this.leftKey) {
						this.action = 2;
						clearPointer();
					} else if (pointerX == this.rightKey) {
						this.action = 2;
						clearPointer();
					}
					switch (pointerY) {
					case 5:
					case 6: {
						// Rows wrap both ways: with 2 options, 1 + 1 gives 0, and 0 - 1 + 2 gives
						// 1.
						this.selectedRow = ++this.selectedRow % this.optionCount;
						break;
					}
					case 1:
					case 2: {
						this.selectedRow = (--this.selectedRow + this.optionCount)% this.optionCount;
						break;
					}
					case 8: {
						this.action = 1;
						break;
					}
					default: {
						if (pointerX == -6) {
							this.action = 1;
						}
						break;
					}
					}
					clearPointer();
					if (this.action != 1) {
						if (this.action == 2) {
							return null;
						}
					}
				}
				tick(100L);
				++this.ticks;
			}
			// selectedRow stays at 0 or 1, so the code read here is 3 or 4.
			this.currentOption = this.menuOptions[this.selectedRow];
			switch (this.currentOption) {
			case 7:
			case 17: {
				break;
			}
			// Cases 0 to 3 show a MenuList and continue, which reopens the popup with the action
			// reset to 0.
			case 0: {
				HelpScreen.pendingMode = 0;
				GameScreen.menu = null;
				runScreens(GameScreen.menu = new MenuList(0,"\u975e\u9023\u7dda\u6a21\u5f0f\u4e0b\u7121\u67e5\u8a62\u904a\u6232\u529f\u80fd\uff01"));
				GameScreen.menu = null;
				continue;
			}
			case 1: {
				HelpScreen.pendingMode = 0;
				GameScreen.menu = null;
				runScreens(GameScreen.menu = new MenuList(0,"\u975e\u9023\u7dda\u6a21\u5f0f\u4e0b\u7121\u63a8\u85a6\u597d\u53cb\u529f\u80fd\uff01"));
				GameScreen.menu = null;
				continue;
			}
			case 2: {
				runScreens(new MenuList(0,"\u4e0a\u4e0b/28:*\u4e0a\u4e0b\u79fb\u52d5\u9078\u9805*\u5de6\u53f3/46:*\u9032\u5165\u4e0b\u4e00\u5c64\u6216\u662f\u9000\u56de\u4e0a\u4e00\u5c64*\u78ba\u5b9a\u9375/5:*\u9032\u5165\u4e0b\u4e00\u5c64\u6216\u662f\u4e0b\u8f09\u904a\u6232*\u53f3\u8edf\u9375:*\u529f\u80fd\u9078\u55ae*\u5de6\u8edf\u9375:*\u8fd4\u56de\u4e0a\u4e00\u5c64"));
				continue;
			}
			case 3: {
				runScreens(new MenuList(0,"\u670d\u52d9\u63d0\u4f9b\uff1a*\u7bc4\u4f8b\u516c\u53f8Sample Games Co.*\u5ba2\u670d\u5c08\u7dda\uff1a*(00)1234-5678*\u670d\u52d9\u6642\u9593\uff1a*\u4e0a\u73ed\u65e5AM10:00~PM07:00*\u670d\u52d9\u4fe1\u7bb1\uff1a*service@games.example*(c)2008 Sample Games Co.* All rights reserved."));
				continue;
			}
			case 4: {
				// exit() is called, and the method still ends by returning null.
				exit();
				break;
			}
			default: {
				return null;
			}
			}
			return null;
		}
	}

}
