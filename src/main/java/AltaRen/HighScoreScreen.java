/*
 * Shows the five-row high-score table and, when the new score places, lets the player edit three
 * letters for its row. getNext loads sprites, inserts the score into the shared
 * GameScreen.highScores and GameScreen.stars tables, then loops one frame every 150 ms reading
 * eventCode and eventParam. onPaint draws the table from that shared state. Phase 0 means letter
 * entry is active; any other phase only shows the table until a key ends the screen. The running
 * flag keeps onPaint idle until rowNames and the tables are ready.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;

import AltaRen.engine.GameEngine;

public final class HighScoreScreen extends GameEngine
{
	private boolean running = false;

	private byte[][] rowNames;

	/**
	 * Starting letter values copied into the three slots of the new row; each slot stays in 0..25.
	 */
	private byte[] nameLetters = new byte[] {0, 0, 0};

	/**
	 * phase 0 is letter entry; selectedRow is the inserted row, or 5 when the score did not place;
	 * selectedCol stays in 0..2.
	 */
	private int phase, selectedRow, selectedCol, score;

	/**
	 * offsetY centres the letter tiles against sprite 7's tile height; frame counts loop
	 * iterations and drives the intro and the cursor blink.
	 */
	private int offsetY = 0, frame;

	private boolean visible = true;

	public HighScoreScreen(int newScore)
	{
		score = newScore;
		frame = 0;
	}

	protected final void onPaint(Graphics g)
	{
		if (!running)
			return;

		if (visible)
		{
			GameScreen.sprites[12].drawTile(g, 0, GameScreen.offsetX - 12, GameScreen.offsetY - 12);
			GameScreen.drawMenuItem(g, frame, true);

			if (frame > GameScreen.getItemCount())
				GameScreen.drawProgressBar(g, GameScreen.offsetX + 12, GameScreen.offsetY + 6, 216, 240, 5, frame - GameScreen.getItemCount(), 0, true);

			if (frame > GameScreen.showCanvas())
			{
				GameScreen.sprites[18].drawTile(g, 1, GameScreen.offsetX + 72, GameScreen.offsetY + 24);
				GameScreen.sprites[19].drawTile(g, 27, GameScreen.offsetX + 66, GameScreen.offsetY + 66);
				GameScreen.sprites[19].drawTile(g, 28, GameScreen.offsetX + 144, GameScreen.offsetY + 66);

				for (int j = 0; j < 5; j++)
				{
					int dy = 100 + j * 24;
					GameScreen.drawNumber(g, new byte[] {1, (byte)(j + 1)}, 36, dy, true);

					for (int i = 0; i < 3; i++)
					{
						int dx = 63 + i * 18;

						// Underlines the letter being edited, only during entry.
						if (phase == 0 && j == selectedRow && i == selectedCol)
						{
							GameEngine.setClipToScreen(g);
							GameEngine.setColorIndex(g, 0xFFFFFF);
							g.fillRect(GameScreen.offsetX + dx, GameScreen.offsetY + dy + offsetY + 18 + 1, 19, 2);
						}

						// Hides the edited letter on frames where frame % 3 == 1 (frames 4, 7,
						// 10...), which makes it blink.
						if (phase != 0 || j != selectedRow || i != selectedCol || frame % 3 != 1)
							GameScreen.sprites[19].drawTile(g, GameScreen.stars[j][i], GameScreen.offsetX + dx, GameScreen.offsetY + dy + offsetY);
					}

					GameScreen.drawNumber(g, rowNames[j], 192, dy, true);
				}
			}

			GameScreen.drawBackground(g);
		}
	}

	protected final void onDraw(Graphics g)
	{
		GameScreen.drawSelection(g, (phase == 0) ? 3 : -1, (phase == 0) ? -1 : 1);
	}

	private void setPhase(int newPhase)
	{
		// Leaving phase 0 saves the table through syncSettings(true); phase starts at 0, so the
		// first setPhase(1) in getNext also syncs.
		if (phase == 0)
			GameScreen.syncSettings(true);

		phase = newPhase;

		if (phase == 0)
			setTexts(GameScreen.strings[10], "");
		else setTexts("", GameScreen.strings[7]);
	}

	protected final GameEngine getNext()
	{
		GameScreen.loadSprite(12, null);
		GameScreen.loadSprite(18, null);
		GameScreen.loadSprite(7, null);
		GameScreen.loadSprite(19, null);

		offsetY = (GameScreen.sprites[7].getTileHeight(0) - GameScreen.sprites[19].getTileHeight(0)) / 2;
		GameScreen.loadSprite(14, null);

		frame = 0;
		setPhase(1);

		// Walks up while the score beats the stored one, then steps back one row. With scores
		// 900,700,500,300,100 and score 600, rows 4, 3 and 2 are passed and row 1 stops the walk,
		// so selectedRow becomes 2. A score equal to or below row 4 gives 5.
		selectedRow = 4;
		while (selectedRow >= 0 && score > GameScreen.highScores[selectedRow])
			selectedRow--;

		selectedRow++;

		if (selectedRow != 5)
		{
			// Shifts from the bottom up so each row is copied before it is overwritten; the old
			// row 4 is dropped.
			for (int i = 4; i > selectedRow; i--)
			{
				for (int j = 0; j < 3; j++)
					GameScreen.stars[i][j] = GameScreen.stars[i - 1][j];

				GameScreen.highScores[i] = GameScreen.highScores[i - 1];
			}

			for (int j = 0; j < 3; j++)
				GameScreen.stars[selectedRow][j] = nameLetters[j];

			GameScreen.highScores[selectedRow] = score;
			setPhase(0);
		}

		// Rebuilt after insertion so the painted digits include the new score.
		rowNames = new byte[5][6];

		for (int i = 0; i < 5; i++)
			rowNames[i] = GameScreen.toDigits(GameScreen.highScores[i], 6, true);

		clearEvent();

		running = true;
		int oldScore = score;
		GameScreen.playMusic(0, 0);
		setDepth(-1);

		while (true)
		{
			frame++;
			runFrame(150L);

			// Painting stays on during the intro frames and throughout entry; afterwards onPaint
			// draws nothing.
			if (frame <= GameScreen.showCanvas() + 1 || phase == 0)
				visible = true;
			else visible = false;

			if (phase == 0)
			{
				switch (eventCode)
				{
				case -6:
					setPhase(1);
					break;

				default:
					switch (eventParam)
					{
					case 8:
						setPhase(1);
						break;

					case 2:
						selectedCol -= (selectedCol == 0) ? 0 : 1;
						break;

					case 5:
						selectedCol += (selectedCol == 2) ? 0 : 1;
						break;

					case 1:
						// Adding 26 before the modulo wraps 0 back to 25 instead of going
						// negative.
						GameScreen.stars[selectedRow][selectedCol] = (byte)((GameScreen.stars[selectedRow][selectedCol] - 1 + 26) % 26);
						break;

					case 6:
						GameScreen.stars[selectedRow][selectedCol] = (byte)((GameScreen.stars[selectedRow][selectedCol] + 1) % 26);
						break;
					}
				}

				clearEvent();
			}
			else
			{
				// In the view phase, code -7 or param 8 ends the loop and getNext returns null.
				if (eventCode == -7 || eventParam == 8)
				{
					running = false;
					break;
				}
			}
		}

		return null;
	}

	protected final void onResize()
	{
		GameScreen.updateLayout();
	}
}
