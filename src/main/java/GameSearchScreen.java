/*
 * Runs a catalog browsing screen. drawScreen paints a white background, the GameCatalog.settings
 * and GameCatalog.loader views and a bottom bar. getNextScreen polls input every 100 ms and raises
 * tickCount, which both views receive as their animation index. Screen changes slide out with
 * direction -1 and slide in with direction 1, and input is read only after 15 ticks of a slide-in.
 * Commands go through GameScreen.loader behind the GameScreen.worker overlay, and a fresh instance
 * then replaces this one. The loop consumes requests left in HelpScreen's static pendingMode (1 or
 * 2) and resets it to 0.
 */
import javax.microedition.lcdui.Graphics;

import core.GameEngine;
import web.EncodingHelper;

public final class GameSearchScreen extends GameEngine {

	private int leftKey;
	private int rightKey;
	private int busy;
	private int tickCount;
	/**
	 * 1 means slide-in and -1 means slide-out. Every change is pushed to both views so their
	 * offsets follow the same phase.
	 */
	private int direction;
	/**
	 * Loop mode: 1 stops all input handling for this instance, while the tick, command and cycling
	 * steps keep running.
	 */
	private int state8;
	/**
	 * Entry of the current page whose text and details are shown. It cycles through the page and
	 * restarts at 0 after a page change.
	 */
	private int selectedGame;
	/**
	 * Type and argument of the current page, captured when the confirm key is pressed and reused
	 * when the slide-out completes.
	 */
	private String actionType;
	private String actionArg;
	/**
	 * Set by a back step, so the post-slide block loads the level above instead of the stored
	 * action.
	 */
	private boolean connecting;
	/**
	 * Set by code 48 together with a TextScroller delay. Both are cleared as soon as no input is
	 * reported.
	 */
	private boolean pendingClose;

	/**
	 * Starts in the slide-in phase with tickCount 0, so each new instance animates the views in
	 * again before accepting input.
	 */
	public GameSearchScreen(final int mode) {
		this.selectedGame = 0;
		this.connecting = false;
		this.pendingClose = false;
		this.busy = 0;
		this.tickCount = 0;
		this.direction = 1;
		if (GameCatalog.settings != null) {
			GameCatalog.settings.setDirection(this.direction);
		}
	}

	protected final void drawScreen(final Graphics g) {
		GameEngine.setClip(g);
		GameEngine.setColor(g, 16777215);
		g.fillRect(0, 0, GameEngine.width, GameEngine.height);
		GameScreen.frames[0].draw(g, 0, 0, 0);

		if (GameCatalog.settings != null) {
			GameCatalog.settings.drawScreen(g);
			// The views get tickCount after they paint, so each frame shows the index set on the
			// previous pass.
			GameCatalog.settings.setSelection(this.tickCount);
		}
		if (GameCatalog.loader != null) {
			GameCatalog.loader.render(g);
			GameCatalog.loader.setPage(this.tickCount);
		}

		// Bottom bar: a tiled strip 24 px high, inset 6 px on each side, with frame 23 placed 48
		// px left of the right inset.
		GameEngine.drawTiled(g, GameScreen.frames[1], 0, 6,
				GameEngine.height - 18, GameEngine.width - 12, 24);
		GameScreen.frames[1].draw(g, 23, GameEngine.width - 12 - 48,
				GameEngine.height - 12 - 3);
	}

	protected final GameEngine getNextScreen() {
		// setMessages returns the code of one soft key, and the other member of the pair -6/-7
		// becomes rightKey. Example: leftKey -7 gives rightKey -6.
		this.leftKey = setMessages(" ", " ");
		this.rightKey = (this.leftKey == -6) ? -7 : -6;
		if (GameCatalog.settings != null) {
			GameCatalog.settings.setDirection(this.direction);
		}
		if (GameCatalog.loader != null) {
			GameCatalog.loader.setDirection(this.direction);
		}
		this.state8 = 0;
		while (true) {
			if (this.state8 != 1) {
				// With no key or pointer reported, a delay held by code 48 is released here.
				if (pointerY == 0 && pointerX == 0) {
					if (this.pendingClose) {
						this.pendingClose = false;
						TextScroller.clearDelay();
					}
				} else {
					// input is only accepted once the slide-in animation is over
					handleInput: {
						// tickCount rises by one per 100 ms tick, so input opens at tickCount 15,
						// about 1.5 s after the slide-in starts.
						if (this.direction == 1 && this.tickCount > 14) {
							if (pointerX == -6 || pointerX == -7) {
								if (pointerX == this.rightKey) {
									// The help screen runs inside runScreens. Breaking out of the
									// block skips the key switch below for this input.
									final HelpScreen helpScreen = new HelpScreen();
									helpScreen.setSubScreen(this);
									runScreens(helpScreen);
									break handleInput;
								}
								// Back works only below the top level. Setting connecting makes
								// the post-slide block load slotNames of the decremented level,
								// and going from level 1 to 0 also resets pageCount.
								if (pointerX == this.leftKey
										&& GameCatalog.selectedLevel > 0) {
									this.connecting = true;
									this.direction = -1;
									this.tickCount = 0;
									GameCatalog.settings.setDirection(this.direction);
									GameCatalog.settings.setSelection(this.tickCount);
									GameCatalog.loader.setDirection(this.direction);
									GameCatalog.loader.setPage(this.tickCount);
									if (--GameCatalog.selectedLevel == 0) {
										GameCatalog.pageCount = 0;
									}
								}
								clearPointer();
							}
							if (this.busy == 0) {
								// Codes 1 and 6 rotate the settings view. Each restarts the entry
								// cycle at 0 and resets the text timer.
								switch (pointerY) {
								case 1:
								case 6: {
									TextScroller.timer = 0;
									this.selectedGame = 0;
									GameCatalog.settings.handleKey(pointerY);
									TextScroller.finished = false;
									break;
								}
								// Same back step as the left soft key.
								case 2: {
									if (GameCatalog.selectedLevel > 0) {
										this.connecting = true;
										this.direction = -1;
										this.tickCount = 0;
										GameCatalog.settings.setDirection(this.direction);
										GameCatalog.settings.setSelection(this.tickCount);
										GameCatalog.loader.setDirection(this.direction);
										GameCatalog.loader.setPage(this.tickCount);
										if (--GameCatalog.selectedLevel == 0) {
											GameCatalog.pageCount = 0;
										}
									}
									clearPointer();
									break;
								}
								case 5:
								case 8: {
									this.actionType = GameCatalog.settings.getCurrentType();
									this.actionArg = GameCatalog.settings.getCurrentTitle();
									// AP only starts the slide-out, and its command runs once
									// tickCount passes 14 with direction -1. DO and URL commands
									// run at once, with no animation.
									if (this.actionType.equals("AP")) {
										this.tickCount = 0;
										this.direction = -1;
										if (GameCatalog.settings != null) {
											GameCatalog.settings.setDirection(this.direction);
											GameCatalog.settings.setSelection(this.tickCount);
										}
										if (GameCatalog.loader != null) {
											GameCatalog.loader.setDirection(this.direction);
											GameCatalog.loader.setPage(this.tickCount);
										}
									} else if (this.actionType.equals("DO")) {
										GameScreen.loader.handleCommand(this.actionType,this.actionArg);
									} else if (this.actionType.equals("URL")) {
										GameScreen.loader.handleCommand(this.actionType,this.actionArg);
									}
									clearPointer();
									break;
								}
								case 12:
								case 48: {
									break;
								}
								default: {
									// When no other case matches, pointerX -6 switches the loop to
									// mode 1, and 48 arms pendingClose with a TextScroller delay
									// of 5.
									if (pointerX == -6) {
										this.state8 = 1;
										break;
									}
									if (pointerX == 48) {
										this.pendingClose = true;
										TextScroller.setDelay(5);
									}
									break;
								}
								}
							}
						}
					}
					deferRelease();
					if (this.state8 != 1 && this.state8 == 2) {
						return null;
					}
				}
			}
			// slide-out finished: run the pending command and rebuild the screen
			if (this.direction == -1 && this.tickCount > 14) {
				setOverlay(GameScreen.worker);
				new Thread(GameScreen.worker).start();
				if (this.connecting) {
					// selectedLevel was already decremented by the back step. Example: going back
					// from level 2 loads slotNames[1].
					GameScreen.loader.handleCommand("AP", GameCatalog.slotNames[GameCatalog.selectedLevel]);
					this.connecting = false;
				} else {
					// This uses the actionType/actionArg stored when the key was pressed. A sub-menu
					// is one level deeper, so "back" can return to slotNames of the level above.
					if (this.actionArg.startsWith("ap_goto_")) ++GameCatalog.selectedLevel;
					GameScreen.loader.handleCommand(this.actionType,this.actionArg);
				}
				// The overlay stays up for 500 ms. The new instance, created with tickCount 0 and
				// direction 1, then slides the views back in.
				sleep(500L);
				this.tickCount = 0;
				this.direction = 1;
				GameCatalog.settings.setSelection(this.tickCount);
				GameCatalog.loader.setPage(this.tickCount);
				GameCatalog.loader.setDirection(this.direction);
				GameScreen.worker.stop(0);
				setOverlay(null);
				return new GameSearchScreen(0);
			}
			if (HelpScreen.pendingMode != 0) {
				// Mode 1 searches one level deeper. The request carries the keyword encoded as
				// UTF8 plus GameScreen.token.
				if (HelpScreen.pendingMode == 1) {
					setOverlay(GameScreen.worker);
					new Thread(GameScreen.worker).start();
					++GameCatalog.selectedLevel;
					GameScreen.loader
							.handleCommand(
									"SELECT",
									"http://games.example/vibodp/?fn=searchgame&currpage=1&rowsperpage=15&keyword="+ EncodingHelper.encodeUrl(HelpScreen.searchKeyword,"UTF8") + "&ua=" + GameScreen.token);

					// If refresh() returns false, the screen is rebuilt at the new level. If it
					// returns true, getErrorMessage() is shown in a MenuList and the level
					// increment is undone.
					if (!GameScreen.loader.refresh()) {
						HelpScreen.pendingMode = 0;
						sleep(500L);
						this.tickCount = 0;
						this.direction = 1;
						GameCatalog.settings.setSelection(this.tickCount);
						GameCatalog.loader.setPage(this.tickCount);
						GameCatalog.loader.setDirection(this.direction);
						GameScreen.worker.stop(0);
						setOverlay(null);
						return new GameSearchScreen(0);
					}
					HelpScreen.pendingMode = 0;
					sleep(1000L);
					GameScreen.worker.stop(0);
					setOverlay(null);
					GameScreen.menu = null;
					runScreens(GameScreen.menu = new MenuList(0, GameScreen.loader.getErrorMessage()));
					GameScreen.menu = null;
					GameCatalog.selectedLevel--;
				} else if (HelpScreen.pendingMode == 2) {
					setOverlay(GameScreen.worker);
					new Thread(GameScreen.worker).start();
					GameScreen.loader
							.handleCommand(
									"SEND_MESSAGE_FOR_FRIEND",
									"http://games.example/vibodp/?fn=wapush&tel="
											+ HelpScreen.phoneNumber);
					sleep(500L);
					GameScreen.worker.stop(0);
					setOverlay(null);
					if (!GameScreen.loader.isLoading()) {
						GameScreen.menu = null;
						runScreens(GameScreen.menu = new MenuList(0, GameScreen.loader.getErrorMessage()));
						GameScreen.menu = null;
					}
					// Resetting pendingMode makes each request run once.
					HelpScreen.pendingMode = 0;
				}
			}
			tick(100L);
			++this.tickCount;
			// Once settings reports finished, the entry index restarts at 0 for the current page.
			// setIdle(false) clears the flag so this runs once per finish, and continue skips the
			// cycling step for that tick.
			if (GameCatalog.settings != null
					&& GameCatalog.settings.isFinished()
					&& GameCatalog.gameState != null) {
				this.selectedGame = 0;
				GameCatalog.settings.selectGame(this.selectedGame);
				TextScroller.timer = 0;
				GameCatalog.settings.setIdle(false);
				continue;
			}
			// cycle to the next entry of the page once its text has been shown
			if (TextScroller.finished
					&& GameCatalog.settings.games[GameCatalog.currentPage].size > 1) {
				// Example: with a page size of 3 the index goes 0, 1, 2, 0. Pages with one entry
				// never cycle.
				this.selectedGame = (this.selectedGame + 1)
						% GameCatalog.settings.games[GameCatalog.currentPage].size;
				GameCatalog.settings.selectGame(this.selectedGame);
				TextScroller.timer = 0;
				GameCatalog.settings.setIdle(false);
				TextScroller.finished = false;
			}
		}
	}

}
