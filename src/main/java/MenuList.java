/*
 * Shows a modal text box. The constructor wraps the text into 156-pixel lines and sizes a centred
 * box. getNextScreen runs its own loop, handling one key code per 100 ms tick until confirm, and
 * refresh then returns 1 or 2 (0 before confirming). Type 0 is scrollable text only, while type 1
 * adds a 30-pixel row with two buttons and a marker that toggles between them. The box geometry
 * and scroll offset are static, so building a menu changes them for every instance.
 */
import javax.microedition.lcdui.Graphics;

import core.GameEngine;

public final class MenuList extends GameEngine {
	private int result;
	private String[] items;
	private int type;
	private int frame;
	private int blinkPhase = 0;

	/**
	 * These are static; scrollOffset is reset to 0 whenever a new menu is built.
	 */
	private static int boxHeight;
	private static int boxY;
	private static int scrollOffset = 0;
	private int visibleRows = 0;
	private static int rowHeight = GameCatalog.lineHeightAlt + 2;
	private boolean running = true;

	public MenuList(int menuType, String text) {
		type = menuType;
		scrollOffset = 0;

		switch (type) {
			case 0:
				items = wrapText(text, 156);
				// Example: lineHeightAlt 20 gives rowHeight 22; three lines on a 320-high screen
				// pass 66 <= 236, giving boxHeight 78 (already a multiple of 6), boxY 121 and
				// visibleRows 3.
				if (items.length * rowHeight <= height - 84) {
					boxHeight = rowHeight * items.length + 12;
					boxHeight /= 6;
					boxHeight *= 6;
					boxY = (height - boxHeight) / 2;
					visibleRows = boxHeight / rowHeight;
				} else if (items.length * rowHeight > height - 84) {
					boxHeight = height - 84;
					boxHeight /= 6;
					boxHeight *= 6;
					boxY = (height - boxHeight) / 2;
					visibleRows = boxHeight / rowHeight;
				}
				return;
			case 1:
				items = wrapText(text, 156);
				if (items.length * rowHeight <= height - 114) {
					boxHeight = rowHeight * items.length + 12;
					boxHeight /= 6;
					boxHeight = boxHeight * 6 + 30;
					boxY = (height - boxHeight) / 2;
					visibleRows = (boxHeight - 30) / rowHeight;
				} else if (items.length * rowHeight > height - 114) {
					boxHeight = height - 114;
					boxHeight /= 6;
					boxHeight = boxHeight * 6 + 30;
					boxY = (height - boxHeight) / 2;
					visibleRows = (boxHeight - 30) / rowHeight;
				}
		}
	}

	protected final void drawScreen(Graphics g) {
		setClip(g);
		setColor(g, 0xffffff);
		g.fillRect(0, 0, width, height);
		GameScreen.frames[0].draw(g, 0, 0, 0);

		// Frames 0 to 3 grow the box from 24x18 to 168x36 as an opening animation, one step per
		// tick.
		if (frame < 4) {
			if (frame == 0)
				drawTiled(g, GameScreen.frames[1], 0, (width - 24) / 2, (height - 18) / 2, 24, 18);
			else if (frame == 1)
				drawTiled(g, GameScreen.frames[1], 0, (width - 84) / 2, (height - 18) / 2, 84, 18);
			else if (frame == 2)
				drawTiled(g, GameScreen.frames[1], 0, (width - 168) / 2, (height - 18) / 2, 168, 18);
			else if (frame == 3)
				drawTiled(g, GameScreen.frames[1], 0, (width - 168) / 2, (height - 36) / 2, 168, 36);
		} else {
			drawTiled(g, GameScreen.frames[1], 0, (width - 168) / 2, boxY, 168, boxHeight);
			setClip(g);
			setColor(g, 0x0);

			for (int j = 0; j < visibleRows; ++j)
				if (scrollOffset + j < items.length)
					drawText(g, items[scrollOffset + j], GameScreen.leftOffset + 36 + 6, boxY + 6 + j * rowHeight);

			if (type != 0) {
				if (type == 1) {
					GameScreen.frames[1].draw(g, 24, GameScreen.leftOffset + 72, boxY + boxHeight - 24);
					GameScreen.frames[1].draw(g, 25, GameScreen.leftOffset + 138, boxY + boxHeight - 24);
					GameScreen.frames[1].draw(g, 10, (blinkPhase == 0) ? (GameScreen.leftOffset + 60) : (GameScreen.leftOffset + 126), boxY + boxHeight - 18);
					// Scroll arrows show on two ticks of every four, so they blink.
					if (scrollOffset > 0 && (frame % 4 == 0 || (frame % 4) == 1))
						GameScreen.frames[1].draw(g, 21, GameScreen.leftOffset + 192, boxY);

					if (scrollOffset + visibleRows < items.length && (frame % 4 == 0 || (frame % 4) == 1))
						GameScreen.frames[1].draw(g, 22, GameScreen.leftOffset + 192, boxY + boxHeight - 12 - 30);
				}
			} else {
				if (scrollOffset > 0 && (frame % 4 == 0 || (frame % 4) == 1))
					GameScreen.frames[1].draw(g, 21, GameScreen.leftOffset + 192, boxY);

				if (scrollOffset + visibleRows < items.length && (frame % 4 == 0 || (frame % 4) == 1))
					GameScreen.frames[1].draw(g, 22, GameScreen.leftOffset + 192, boxY + boxHeight - 12);
			}
		}
	}

	public final int refresh() {
		return result;
	}

	protected final GameEngine getNextScreen() {
		while (running) {
			switch (pointerY) {
				case 8:      // confirm the highlighted choice
					running = false;
					if (blinkPhase == 0)
						result = 1;
					else
						result = 2;
					break;
				case 1:      // page up
					if (items.length > visibleRows)
						scrollOffset = (scrollOffset > visibleRows) ? (scrollOffset - visibleRows) : 0;
					break;
				case 6:      // page down
					if (items.length > visibleRows)
						scrollOffset = (scrollOffset + visibleRows < items.length) ? (scrollOffset + visibleRows) : scrollOffset;
					break;
				case 5:
				case 2:      // toggle between the two choices
					// Toggles for any type, so a type 0 box also returns 2 after an odd number of
					// toggles.
					blinkPhase = ++blinkPhase % 2;
			}

			clearPointer();
			tick(100L);
			++frame;
		}

		return null;
	}
}
