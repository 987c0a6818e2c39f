/*
 * Plays a scripted result scene: a panel and a sliding figure are animated frame by frame in
 * getNext, optional messages are paged through two ScrollBox boxes, and the screen then returns
 * null. The constructor stores the stage, which picks one of two scripts, and parses the message
 * lines; getNext advances step, counter and the position fields each frame while onPaint reads the
 * same fields to draw. Event -6 or a change to state 2 sets exitRequested, which opens a
 * ShopScreen(2) from inside the loop; its result 6 or 7 ends this screen early with a new
 * ShopScreen(0).
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;

import AltaRen.engine.GameEngine;
import AltaRen.engine.SplashScreen;

public final class ResultScreen extends GameEngine
{
	/**
	 * Stays false until the first frame of getNext has run, so onPaint draws nothing before step 0
	 * has placed the panel.
	 */
	private boolean started = false;
	private int stage;
	private int step;
	private static int panelWidth;
	private static final int[][] FW = {{202, 4}, {191, 19}, {167, 54}, {152, 54}, {140, 54}, {130, 54}, {120, 54}, {113, 54}, {105, 54}, {98, 54}, {90, 54}, {83, 54}, {76, 54}, {68, 54}, {61, 54}, {56, 54}, {50, 54}, {45, 54}, {41, 54}, {36, 54}, {31, 54}, {27, 54}, {23, 54}, {20, 54}, {17, 54}, {14, 54}, {8, 54}, {6, 54}, {4, 54}};
	private static final int[][] GK = {{38, 4}, {58, 17}, {60, 54}, {67, 54}, {75, 54}, {82, 54}, {90, 54}, {98, 54}, {104, 54}, {112, 54}, {120, 54}, {124, 54}, {130, 54}, {135, 54}, {139, 54}, {144, 54}, {149, 54}, {153, 54}, {157, 54}, {160, 54}, {163, 54}, {166, 54}, {177, 54}, {179, 54}, {181, 54}};
	/**
	 * Frame counter driving the blinking dots, wrapped to 0 once it passes 100000.
	 */
	private int tick;
	private int counter;
	private int panelX;
	private int panelY;
	private int slideX;
	private int slideY;
	/**
	 * Offset added to tile 9 of the figure, kept between 0 and 3; pulse positions tile 13 and has
	 * the same range.
	 */
	private int frameIndex;
	private int pulse;
	private ScrollBox titleBox;
	private ScrollBox bodyBox;
	/**
	 * Parallel arrays built from the constructor lines: the text, and the number passed to
	 * setIcon.
	 */
	private String[] messages;
	private int[] messageValues;
	private int messageIndex;
	private boolean exitRequested;
	private static int borderHeight;

	ResultScreen(int mode, String[] lines)
	{
		stage = mode;
		initDimensions();
		if(lines != null)
		{
			messages = new String[lines.length];
			messageValues = new int[lines.length];

			for(int i = 0; i < lines.length; ++i)
			{
				// Each line is expected as "number&text"; the part before '&' goes through
				// Integer.parseInt, which throws NumberFormatException if it is not an integer.
				String[] parts = GameEngine.splitString(lines[i], '&');
				messageValues[i] = Integer.parseInt(parts[0]);
				messages[i] = parts[1];
			}
		}

	}

	protected final void onStateChanged()
	{
		// State 2 does not leave directly; the getNext loop sees exitRequested on its next pass
		// and opens the shop.
		if(getState() == 2)
		{
			exitRequested = true;
		}

	}

	protected final void onPaint(Graphics g)
	{
		if(!started)
			return;
		
		if(GameScreen.sprites[8] != null)
		{
			g.translate(GameScreen.offsetX, GameScreen.offsetY + borderHeight);
			GameScreen.sprites[8].drawTile(g, 0, -12, -12);
			// Each decorative tile flickers on its own, shown on roughly 10 or 20 percent of
			// paints.
			if(randomRange(0, 100) < 10)
			{
				GameScreen.sprites[8].drawTile(g, 1, 0, 24);
			}

			if(randomRange(0, 100) < 20)
			{
				GameScreen.sprites[8].drawTile(g, 2, 36, -6);
			}

			if(randomRange(0, 100) < 20)
			{
				GameScreen.sprites[8].drawTile(g, 3, 72, 18);
			}

			if(randomRange(0, 100) < 10)
			{
				GameScreen.sprites[8].drawTile(g, 4, 168, -6);
			}

			// Translations add up: everything below is relative to the screen offset, the border
			// height and the panel position until undone near the end.
			g.translate(panelX, panelY);
			GameScreen.sprites[8].drawTile(g, 6, 0, 54);
			g.fillRect(42, 54, 138, 30);
			GameScreen.sprites[8].drawTile(g, 5, 180, 0);
			g.fillRect(258, 54, 54, 30);
			GameScreen.sprites[8].drawTile(g, 7, 312, 48);
			int savedColor = g.getColor();
			g.setColor(252159);

			int leftIndex;
			for(leftIndex = 0; leftIndex < 2; ++leftIndex)
			{
				// The first two points of each table blink together on even ticks.
				if(tick % 2 == 0)
				{
					g.fillRect(FW[leftIndex][0] - 1, FW[leftIndex][1] - 1, 2, 2);
				}
			}

			for(int rightIndex = 0; rightIndex < 2; ++rightIndex)
			{
				if(tick % 2 == 0)
				{
					g.fillRect(GK[rightIndex][0] - 1 + 42 + 138, GK[rightIndex][1] - 1, 2, 2);
				}
			}

			for(; leftIndex < 26; ++leftIndex)
			{
				// A ring walks along points 2 to 25 of the first table, one per tick over a
				// 24-tick cycle, only from step 3 on; tick 30 gives 30 % 24 = 6 and rings point 8.
				// The loop below does the same for points 2 to 21 of the second table over 20
				// ticks while step is 2 or less.
				if(step >= 3 && tick % 24 == leftIndex - 2)
				{
					g.setColor(65280);
					g.drawArc(FW[leftIndex][0] - 2, FW[leftIndex][1] - 2, 4, 4, 0, 360);
				}
				else
				{
					g.setColor(15099904);
				}

				g.fillRect(FW[leftIndex][0] - 1, FW[leftIndex][1] - 2, 2, 2);
			}

			for(int rightIndex = 2; rightIndex < 22; ++rightIndex)
			{
				if(step <= 2 && tick % 20 + 2 == rightIndex)
				{
					g.setColor(65280);
					g.drawArc(GK[rightIndex][0] - 2 + 42 + 138, GK[rightIndex][1] - 2, 4, 4, 0, 360);
				}
				else
				{
					g.setColor(15099904);
				}

				g.fillRect(GK[rightIndex][0] - 1 + 42 + 138, GK[rightIndex][1], 2, 2);
			}

			int leftBlink = 0;

			while(leftIndex < FW.length)
			{
				// The remaining points alternate between two colours, each out of phase with its
				// neighbour.
				g.setColor((tick + leftBlink) % 2 == 0 ? 10816799 : 16711712);
				g.fillRect(FW[leftIndex][0] - 1, FW[leftIndex][1] - 1, 2, 2);
				++leftIndex;
				++leftBlink;
			}

			int rightIndex = 22;

			int rightBlink;
			for(rightBlink = 0; rightIndex < 25; ++rightBlink)
			{
				g.setColor((tick + rightBlink) % 2 == 0 ? 10816799 : 16711712);
				g.fillRect(GK[rightIndex][0] - 1 + 42 + 138, GK[rightIndex][1] - 1, 2, 2);
				++rightIndex;
			}

			g.setColor(savedColor);
			g.translate(slideX, slideY);
			if(pulse > 0)
			{
				// At pulse 3 tile 13 sits at x 36; each step lower moves it 5 pixels left.
				GameScreen.sprites[8].drawTile(g, 13, 36 + 5 * (pulse - 3), 6);
			}

			GameScreen.sprites[8].drawTile(g, 8, 0, 0);
			GameScreen.sprites[8].drawTile(g, 9 + frameIndex, 6, 0);
			// Undoes the slide and panel shifts, then the horizontal screen offset, leaving only
			// the vertical offset for the 18-pixel bar at y 102.
			g.translate(-slideX, -slideY);
			g.translate(-panelX, -panelY);
			g.translate(-GameScreen.offsetX, 0);
			int barColor = g.getColor();
			setColorIndex(g, 2503223);
			g.fillRect(0, 102, screenWidth, 18);
			setColorIndex(g, barColor);
			// Back at the starting origin; the two fills cover borderHeight rows from offsetY and
			// from offsetY + 240.
			g.translate(0, -(GameScreen.offsetY + borderHeight));
			g.fillRect(0, GameScreen.offsetY, screenWidth, borderHeight);
			g.fillRect(0, GameScreen.offsetY + 240, screenWidth, borderHeight);
			if(titleBox != null)
			{
				titleBox.paint(g);
			}

			if(bodyBox != null)
			{
				bodyBox.paint(g);
			}
		}

		GameScreen.drawBackground(g);
	}

	protected final void onDraw(Graphics g)
	{
		GameScreen.drawSelection(g, 4, 2);
	}

	protected final GameEngine getNext()
	{
		GameScreen.loadSprite(8, (SplashScreen)null);
		setTexts(GameScreen.strings[8], GameScreen.strings[11]);

		// Each pass is one frame; the loop ends on event -7 or when a script step returns null.
		while(eventCode != -7)
		{
			if(eventCode == -6)
			{
				exitRequested = true;
			}

			if(exitRequested)
			{
				exitRequested = false;
				ShopScreen shop;
				(shop = new ShopScreen(2)).setParent(this);
				startEngine(shop);
				// The shop's result decides: 6 shows a high score screen first, both 6 and 7 end
				// this screen with a new ShopScreen(0), and anything else resumes the scene.
				switch(shop.showCanvas())
				{
					case 6:
						startEngine(new HighScoreScreen(0));
						started = false;
						return new ShopScreen(0);
					case 7:
						started = false;
						return new ShopScreen(0);
					default:
				}
			}

			switch(stage)
			{
				case 0:
					switch(step)
					{
						case 0:
							// Stage 0: the panel enters from x 240 moving 10 pixels per frame,
							// reaching 30 after 21 frames, where it is clamped.
							panelX = panelWidth;
							panelY = 102 - GameScreen.sprites[8].getTileHeight(5);
							slideX = 144;
							slideY = 42;
							++step;
							break;
						case 1:
							if(panelX > 30)
							{
								panelX -= 10;
							}
							else
							{
								panelX = 30;
								// Without messages the message step is skipped.
								if(messages != null)
								{
									showCanvas();
									++step;
								}
								else
								{
									step = 3;
								}
							}
							break;
						case 2:
							if(advanceMessages())
							{
								++step;
							}
							break;
						case 3:
							// counter++ compares before incrementing: four frames (0 to 3) raise
							// frameIndex to its cap of 3, the next six (counter then 5 to 10)
							// raise pulse to 3, and the frame after that resets counter and moves
							// on.
							if(counter++ <= 3)
							{
								if(++frameIndex > 3)
								{
									frameIndex = 3;
								}
							}
							else if(counter <= 10)
							{
								if(++pulse > 3)
								{
									pulse = 3;
								}
							}
							else
							{
								counter = 0;
								++step;
							}
							break;
						case 4:
							++counter;
							// Accelerating exit: each frame the figure moves 2*counter pixels left
							// and counter*counter/50 up until slideX + 36 reaches -100.
							if(slideX + 36 > -100)
							{
								slideX -= counter << 1;
								slideY -= counter * counter / 50;
							}
							else
							{
								counter = 0;
								++step;
							}
							break;
						case 5:
							return null;
						default:
					}
					break;
				case 1:
					switch(step)
					{
						case 0:
							// Stage 1: the panel is parked off the left edge at -180 and the
							// figure starts at (412, -58).
							panelX = -180;
							panelY = 102 - GameScreen.sprites[8].getTileHeight(5);
							slideX = 412;
							slideY = -58;
							pulse = 3;
							frameIndex = 3;
							++step;
							break;
						case 1:
							// Eases the figure toward (258, 42): y closes a third of the gap and x
							// a fifth, each at least 1 pixel, snapping once within 2. Example: y
							// -58 gains 100 / 3 = 33 to reach -25; x 412 moves (258 - 412) / 5 =
							// -30 to 382.
							boolean settled = true;
							if(42 - slideY > 2)
							{
								settled = false;
								int stepY = Math.max(1, (42 - slideY) / 3);
								slideY += stepY;
							}
							else
							{
								slideY = 42;
							}

							if(slideX - 258 > 2)
							{
								settled = false;
								slideX += Math.min(-1, (258 - slideX) / 5);
							}
							else
							{
								slideX = 258;
							}

							if(settled)
							{
								++step;
							}
							break;
						case 2:
							// Reverse of stage 0: pulse falls from 3 to 0 while counter runs 1 to
							// 3, frameIndex from 3 to 0 over 4 to 7, then the messages start or
							// are skipped.
							if(++counter <= 3)
							{
								if(--pulse < 0)
								{
									pulse = 0;
								}
							}
							else if(counter <= 7)
							{
								if(--frameIndex < 0)
								{
									frameIndex = 0;
								}
							}
							else
							{
								counter = 0;
								if(messages != null)
								{
									showCanvas();
									++step;
								}
								else
								{
									step = 4;
								}
							}
							break;
						case 3:
							if(advanceMessages())
							{
								++step;
							}
							break;
						case 4:
							return null;
						default:
					}
				default:
			}

			if(++tick > 100000)
			{
				tick = 0;
			}

			// started flips after the first frame, so the scene appears only once step 0 has set
			// the positions.
			this.runFrame(100L);
			if(!started)
			{
				started = true;
			}
		}

		return null;
	}

	private void showCanvas()
	{
		// Requires at least one message, since messages[0] is read. The title box is created once
		// near the top and the empty body box 186 pixels lower; later calls reuse them.
		messageIndex = 0;
		if(titleBox == null)
		{
			titleBox = new ScrollBox((byte)1, GameScreen.offsetX + 12, GameScreen.offsetY + 6, 216, 48, messages[messageIndex], 9, (byte)3);
		}
		else
		{
			titleBox.setText(messages[messageIndex]);
			titleBox.setIcon(messageValues[messageIndex]);
		}

		if(bodyBox == null)
		{
			bodyBox = new ScrollBox((byte)2, GameScreen.offsetX + 12, GameScreen.offsetY + 186, 216, 48, "", 9, (byte)2);
		}

		titleBox.start();
	}

	private boolean advanceMessages()
	{
		// Finished once every message has been shown and both boxes report finished.
		if(messageIndex >= messages.length && bodyBox.isFinished() && titleBox.isFinished())
		{
			return true;
		}
		else
		{
			titleBox.tick();
			bodyBox.tick();
			// Even message indices belong to the title box and odd ones to the body box, so inputs
			// 1 and 6 scroll whichever box holds the current message.
			switch(eventParam)
			{
				case 1:
					if(messageIndex % 2 == 0)
					{
						titleBox.scrollUp();
					}
					else
					{
						bodyBox.scrollUp();
					}
					break;
				case 6:
					if(messageIndex % 2 == 0)
					{
						titleBox.scrollDown();
					}
					else
					{
						bodyBox.scrollDown();
					}
					break;
				case 8:
					// Input 8 pages the current box; when it has nothing left it is restarted and
					// the next message goes into the other box, so messages alternate between the
					// two.
					if(titleBox.isArrowVisible() || bodyBox.isArrowVisible())
					{
						if(messageIndex % 2 == 0)
						{
							if(titleBox.canScrollDown())
							{
								titleBox.scrollDown();
							}
							else
							{
								titleBox.restart(false);
								++messageIndex;
								if(messageIndex < messages.length)
								{
									bodyBox.setText(messages[messageIndex]);
									bodyBox.setIcon(messageValues[messageIndex]);
									bodyBox.start();
								}
							}
						}
						else if(bodyBox.canScrollDown())
						{
							bodyBox.scrollDown();
						}
						else
						{
							bodyBox.restart(false);
							++messageIndex;
							if(messageIndex < messages.length)
							{
								titleBox.setText(messages[messageIndex]);
								titleBox.setIcon(messageValues[messageIndex]);
								titleBox.start();
							}
						}
					}
				default:
			}

			// Clearing the event each frame makes one input act only once.
			clearEvent();
			return false;
		}
	}

	protected final void onResize()
	{
		GameScreen.updateLayout();
		initDimensions();
	}

	/**
	 * Fixed values whatever the screen size; onResize calls this after GameScreen.updateLayout.
	 */
	private static void initDimensions()
	{
		panelWidth = 240;
		borderHeight = 60;
	}
}
