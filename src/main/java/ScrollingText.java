/*
 * Scrolls one line of text as a marquee. setText places a string just beyond the right edge, and
 * each draw moves it 6 pixels left, keeping startIndex to endIndex as the characters between
 * leftBound and the right edge. Once only the last character is left, the text restarts. If items
 * is set, the next string is taken in sequence (mode 0) or through the shuffled order array (mode
 * 1). Callers set items, order, positionX, startX, positionY and mode directly.
 */
import javax.microedition.lcdui.Graphics;

import ZalriTro.ConnectionManager;
import core.GameEngine;

public final class ScrollingText extends GameEngine {
	private static int padding;

	public ScrollingText(int count) {
		padding = 6;
	}

	private int startIndex;
	private int endIndex;
	private int leftBound;
	private int textX;
	public int anchorX;
	private int maxWidth;
	private int remainder;
	private String text;

	public int[] order;
	private int itemIndex;
	public String[] items;
	public int positionX;
	public int startX;
	public int positionY;

	public int mode;

	public final void setText(String text, int x, int right, int y) {
		this.text = text;
		textX = right + padding;
		anchorX = y;
		leftBound = x;

		maxWidth = right - x;
		// Width still free for characters; starts negative because the text enters from beyond the right edge
		int allowed = maxWidth - (right + padding - x);

		startIndex = 0;
		endIndex = 0;

		for (int at = 0; at <= this.text.length(); ++at)
			if (at == this.text.length() || font.stringWidth(this.text.substring(startIndex, at + 1)) > allowed) {
				endIndex = at;
				break;
			}

		// Since allowed is -6, no character fits at first and remainder is -6; the first draw
		// raises it to 0, and the second lets in characters up to 6 pixels wide.
		remainder = allowed - font.stringWidth(this.text.substring(startIndex, endIndex));
	}

	public final void draw(Graphics g) {
		try {
			textX -= padding;
			remainder += padding;

			while (endIndex != text.length())
				if (remainder >= font.stringWidth(text.substring(endIndex, endIndex + 1))) {
					remainder -= font.stringWidth(text.substring(endIndex, endIndex + 1));
					++endIndex;
				} else
					break;


			// Leading characters that crossed leftBound are dropped, each moving textX right by
			// its own width.
			while (textX < leftBound) {
				if (startIndex + 1 == text.length()) {
					startIndex = 0;
					endIndex = 1;
					remainder = 0;
					textX = -font.stringWidth(text.substring(startIndex, endIndex)) + leftBound + maxWidth;

					if (items != null) {
						int type = mode;
						ScrollingText instance = this;
						ConnectionManager.assertTrue(items != null, "changeString error str ==null ");
						ConnectionManager.assertTrue(instance.order != null, "changeString error Random_arrayIndex ==null ");
						if (type == 0) {
							instance.itemIndex = ++instance.itemIndex % instance.items.length;
							instance.setText(instance.items[instance.itemIndex], instance.startX, instance.positionX, instance.positionY);
						} else if (type == 1) {
							int oldIndex = instance.order[instance.itemIndex++];
							if (instance.itemIndex >= instance.items.length) {
								int lastidx = oldIndex;
								shuffle(instance.order);
								// Avoid showing the same text twice in a row
								while (instance.order.length > 1 && lastidx == instance.order[0]) {

									shuffle(instance.order);
								}

								// itemIndex equals items.length here, so this sets it to 0: with 3
								// items, after order[2] the reshuffled order is shown from its
								// start.
								instance.itemIndex = instance.itemIndex % instance.items.length;
							}

							instance.setText(instance.items[instance.order[instance.itemIndex]], instance.startX, instance.positionX, instance.positionY);
						}

					}
					break;

				} else {
					textX += font.stringWidth(text.substring(startIndex, startIndex + 1));
					++startIndex;
				}
			}

			if (text != null) {
				setColor(g, 0x0);
				drawText(g, text.substring(startIndex, endIndex), textX, anchorX);
			}


		} catch (Exception e) {
			System.out.println("scrollingtest Exception ==>> " + e);
		}
	}
}
