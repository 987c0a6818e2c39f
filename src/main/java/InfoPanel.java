/*
 * Draws a sliding information panel. A header strip holds a rotating hint line, and the body holds
 * a message, a divider row, an icon, two sprite frames and, for pages above 9, the shared
 * GameCatalog text scroller. The constructor prerenders the tiled header and body backgrounds
 * once, so render only copies them. setPage and setDirection pick a vertical offset from two
 * tables, which makes successive pages slide into place. setIcon must be called before render,
 * because drawBody draws the icon on every frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameEngine;
import core.SpriteSheet;

final class InfoPanel extends GameEngine {
	private int page;
	private int direction;

	private static boolean debug = true;
	private ScrollingText hintScroller;
	private ScrollingText messageScroller;
	private int messageX;
	private int headerHeight;
	private int drawY;
	private Image background2;
	private Image header;
	/**
	 * Indexed by page: with direction 1 the panel starts 360 pixels up and comes to rest at page
	 * 6; with direction -1 it rises further each page, to 600 at page 9.
	 */
	private static int[] upOffsets = {360, 300, 240, 180, 120, 60, 0, 0, 0, 0},
			downOffsets = {0, 60, 120, 180, 240, 300, 360, 420, 480, 600};
	private String message;
	private SpriteSheet icon;
	private int detailIndex;


	public InfoPanel() {
		page = 0;
		direction = 1;
		hintScroller = new ScrollingText(6);

		messageScroller = new ScrollingText(6);
		headerHeight = (GameCatalog.lineHeightAlt < 18) ? 18 : ((GameCatalog.lineHeightAlt < 24) ? 24 : ((GameCatalog.lineHeightAlt < 30) ? 30 : 36));

		hintScroller.items = GameCatalog.promoTexts;
		hintScroller.positionX = width - 12;
		hintScroller.startX = 12;
		hintScroller.positionY = (headerHeight - GameCatalog.lineHeightAlt) / 2;
		hintScroller.mode = 1;
		hintScroller.order = new int[hintScroller.items.length];

		for (int i = 0; i < hintScroller.items.length; i++)
			hintScroller.order[i] = i;


		shuffle(hintScroller.order);
		hintScroller.setText(hintScroller.items[hintScroller.order[0]], 12, hintScroller.positionX, hintScroller.positionY);

		background2 = Image.createImage(width - 54, height - headerHeight - 60 - 6);
		drawTiled(background2.getGraphics(), GameScreen.frames[1], 0, 0, 0, width - 54, height - headerHeight - 60 - 6);


		header = Image.createImage(width - 12, headerHeight);
		drawTiled(header.getGraphics(), GameScreen.frames[1], 0, 0, 0, width - 12, headerHeight);


		page = 0;
		direction = 1;
	}

	public final void setPage(int pageNum) {
		page = pageNum;
	}

	public final void setDirection(int dir) {
		direction = dir;
	}

	public final void render(Graphics g) {
		// Pages 10 and up draw at offset 0; any direction other than 1 or -1, or direction -1 past
		// page 9, draws nothing.
		if (page < 10 && direction == 1)
			drawY = -upOffsets[page];
		else if (page < 10 && direction == -1)
			drawY = -downOffsets[page];
		else
			drawY = 0;

		try {
			if (direction == 1) {
				drawHeader(g, drawY);
				drawBody(g, drawY);
			} else if (direction == -1)
				if (page < 10) {
					drawHeader(g, drawY);
					drawBody(g, drawY);
				}
		} catch (Throwable e) {
			if (debug) {
				System.gc();
				System.out.println(" showinformation exception= " + e.toString());
			}

			System.gc();
		}


	}

	private void drawHeader(Graphics g, int offsetY) {
		int headerX = 6;
		int headerY = 6;

		if (header != null)
			g.drawImage(header, headerX, headerY + offsetY, Graphics.TOP | Graphics.LEFT);


		hintScroller.anchorX = headerY + offsetY + (headerHeight - GameCatalog.lineHeightAlt) / 2;
		hintScroller.draw(g);
	}

	private void drawBody(Graphics g, int offsetY) {
		int bodyX = 48;
		int headerY = 6;


		if (background2 != null)
			g.drawImage(background2, bodyX, headerY + headerHeight + 6 + offsetY, Graphics.TOP | Graphics.LEFT);

		GameScreen.frames[1].draw(g, 16, 6 + bodyX, headerY + headerHeight + 6 + 6 + offsetY);


		// Tiles sit 6 pixels apart: with width 240 the loop stops at tileX 26 (156 >= 156), so the
		// last tile is at x 216, just before the end cap at 222.
		for (int tileX = 0; tileX < 50; tileX++) {
			GameScreen.frames[1].draw(g, 17, 6 + 6 + bodyX + tileX * 6, headerY + headerHeight + 6 + 6 + offsetY);
			if (tileX * 6 >= width - (6 + 6 + bodyX) - 24)
				break;
		}
		GameScreen.frames[1].draw(g, 18, width - 6 - 12, headerY + headerHeight + 6 + 6 + offsetY);

		// A message too wide for the panel scrolls, but only once the panel has come to rest
		if (messageX != -1)
			drawText(g, message, messageX, headerY + headerHeight + 12 + 6 + offsetY);
		else if (offsetY == 0)
			messageScroller.draw(g);

		if (page > 9) {
			if (GameCatalog.gameState != null)
				GameCatalog.gameState.paint(g);

			setClip(g);

			setColor(g, 0xffffff);
			g.fillRect(6 + bodyX, headerHeight + 90 + GameCatalog.lineHeightAlt - GameCatalog.lineHeight + 6, width - 66, GameCatalog.lineHeight);
		}


		icon.draw(g, 0, 6 + 6 + bodyX, headerHeight + 24 + 6 + GameCatalog.lineHeightAlt + offsetY);

		GameScreen.frames[3].draw(g, 9, 126, headerHeight + 6 + 24 + GameCatalog.lineHeightAlt + 1 + offsetY + 12);
		GameScreen.frames[3].draw(g, detailIndex, 126, headerHeight + 6 + 24 + GameCatalog.lineHeightAlt + 1 + offsetY + 30);
	}

	public final void setIcon(SpriteSheet sprite) {
		icon = sprite;
	}

	public final void setMessage(String msg) {
		message = msg;
		// Too wide for the body: messageX -1 hands the text to the scroller running from x 60 to
		// width - 18.
		if (width - 66 < stringWidth(GameCatalog.defaultFont, msg) && messageScroller != null) {
			messageX = -1;
			messageScroller.setText(msg, 6 + 6 + 48, width - 6 - 12, 6 + headerHeight + 12 + 6);
		} else
			messageX = (width - 54 - stringWidth(GameCatalog.defaultFont, msg)) / 2 + 48;
	}

	public final void setDetail(int frameIndex) {
		detailIndex = frameIndex;
	}
}
