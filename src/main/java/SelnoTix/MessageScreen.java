package SelnoTix;

import javax.microedition.lcdui.Graphics;

import SelnoTix.engine.ScreenManager;

/**
 * <B>MessageScreen</B> displays a scrollable message panel
 * to interact between the game and player.
 * <p>Methods provided by <B>MessageScreen</B>.
 * <ol>
 * <li><i><B>MessageScreen</B>(<BR>&#160;&#160;&#160;&#160;style)</i><BR>
 * Constructor of <B>MessageScreen</B> and with given style.<BR>
 * </li><li><i>setText(<BR>&#160;&#160;&#160;&#160;text, width,<BR>&#160;&#160;&#160;&#160;height, align)</i><BR>
 * Set the display text for the screen.<BR>
 * </li>
 * </ol>
 */

public final class MessageScreen extends ScreenManager {

	/**
	 * Style of the MessageScreen.
	 */
	private int style;

	/**
	 * Height of the box in 12-pixel units.
	 */
	private int rows;

	/**
	 * Width of the box in 12-pixel units.
	 */
	private int cols;

	/**
	 * Lines splitted from the given text.
	 */
	private String[] lines;

	/**
	 * Text alignment (1 is left-aligned, otherwise centered).
	 */
	private int align;

	/**
	 * Height of each line of text.
	 */
	private int lineHeight;

	/**
	 * Width and height of the box.
	 */
	private int boxWidth, boxHeight;

	/**
	 * Number of lines available for display.
	 */
	private int visibleLines;

	/**
	 * Top-most row to be displayed.
	 */
	private int firstLine;

	/**
	 * Whether the panel is shown.
	 */
	private boolean shown = false;

	/**
	 * Set to 1 to close the screen.
	 */
	private volatile int done;

	public MessageScreen(int style) {
		super();

		this.lineHeight = getFontHeight(true);
		// Lines per page; a line height of 18 gives 9.
		this.visibleLines = 174 / this.lineHeight;
		this.style = style;

		int textIndex = -1;

		this.cols = 16;

		// Any other style leaves rows at 0 and lines null until setText is called.
		switch(this.style) {
		case 0:
			this.rows = 17;
			textIndex = 1;
			this.align = 1;
			break;

		case 1:
			this.rows = 17;
			textIndex = 2;
			this.align = 2;
			break;

		case 2:
			this.rows = 17;
			textIndex = 3;
			this.align = 2;
			break;
		}

		if(textIndex != -1) {
			// Calculate dialog size
			this.boxWidth = 12 * this.cols;
			this.boxHeight = 12 * this.rows;
			// Word wrap the pre-loaded string to fit screen:
			String text = LoadingScreen.strings[textIndex];
			this.lines = wrapText(text, this.boxHeight - 36);
		}
	}

	/**
	 * Set the display text for the screen.
	 * @param text message to be displayed.
	 * @param width width of the box in 12-pixel units.
	 * @param height height of the box in 12-pixel units.
	 * @param alignment horizontal alignment of the text.
	 */
	public final void setText(String text, int width, int height, int alignment)
	{
		this.align = alignment;
		this.boxWidth = width * 12;
		this.boxHeight = height * 12;
		// Word wrap the pre-loaded string to fit screen:

		this.lines = wrapText(text, this.boxWidth - 36);
	}

	protected final void paintContent(Graphics canvas) {
		if(!this.shown) return;

		LoadingScreen.drawBackdrop(canvas);

		// Draw message box:
		LoadingScreen.drawSprite(canvas, 2, (this.screenWidth - this.boxWidth) / 2, LoadingScreen.offsetY2 + 24, this.boxWidth, this.boxHeight);

		// Draw text
		String[] str = this.lines;

		clipToCanvas(canvas);

		setColor(canvas, 0xFFFFFF);

		// Draws at most visibleLines lines starting at firstLine. Alignment 1 is left-aligned at
		// offsetX2 + 36; any other value centres on the screen width.
		for(int i = 0, y = LoadingScreen.offsetY2 + 36; i < this.visibleLines; i++, y += this.lineHeight)
			if(this.firstLine + i < str.length) drawText(canvas, str[this.firstLine + i], (this.align == 1) ? (LoadingScreen.offsetX2 + 36) : (ScreenManager.getScreenWidth() - getTextWidth(getFont(), str[this.firstLine + i])) / 2, y);

		// The up arrow shows when firstLine is above 0; the down arrow shows while lines remain
		// below the page.
		if(this.style != 2) {
			// Draw scroll pane arrows:
			if(this.firstLine != 0)
				LoadingScreen.sprites[2].drawFrame(canvas, 10, (this.screenWidth - this.boxWidth) / 2 + this.boxWidth - LoadingScreen.sprites[2].getWidth(10) - 6, LoadingScreen.offsetY2 + 24 + this.boxHeight - (LoadingScreen.sprites[2].getHeight(10) << 1) - 6);
			if(this.firstLine + this.visibleLines < this.lines.length)
				LoadingScreen.sprites[2].drawFrame(canvas, 11, (this.screenWidth - this.boxWidth) / 2 + this.boxWidth - LoadingScreen.sprites[2].getWidth(10) - 6, LoadingScreen.offsetY2 + 24 + this.boxHeight - LoadingScreen.sprites[2].getHeight(10) - 6);
		}
	}

	protected final ScreenManager nextScreen() {
		if(this.style != 2) {
			// Set the soft keys:
			setText("", LoadingScreen.strings[16]);
			setSoftKeys(-1, 1, 0xFFFFFF, 0, 6);
		}

		this.shown = true;
		this.firstLine = 0;
		this.done = 0;

		// Blocks the caller, checking input every 150 ms, until done becomes 1.
		while (this.done != 1) {
			waitFrame(150L);

			if((this.resultChoice != 0) || (this.resultCode != 0)) {
				// Style 2 closes on any input and has no soft keys or scroll arrows.
				if(this.style == 2) {
					return null;
				}

				if(this.resultCode == -7) {
					this.done = 1;

				} else {
					switch(this.resultChoice) {
					case 1:
					case 2:
						// Pages back one screen, not below 0; with 9 visible lines, 18 becomes 9.
						this.firstLine = (this.firstLine > this.visibleLines)
							? (this.firstLine - this.visibleLines)
								: 0;
						break;

							case 5:
							case 6:
								// Pages forward only while lines remain beyond the page. With 20
								// lines and 9 visible, it goes 0, 9, 18 and stays at 18.
								this.firstLine = ((this.firstLine + this.visibleLines) < this.lines.length)
									? (this.firstLine + this.visibleLines)
										: this.firstLine;
								break;

								case 8:
									this.done = 1;
									break;
					}
				}
				// Clears the input so the same key is not handled again on the next frame.
				clearResult();
			}
		}
		return null;
	}

}
