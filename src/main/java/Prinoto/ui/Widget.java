package Prinoto.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Widget
{
	/**
	 * Unbounded limits are Integer.MAX_VALUE.
	 */
	protected int x;
	protected int y;
	protected int limitX;
	protected int limitY;
	
	protected int width;
	protected int height;
	protected int originX;
	protected int originY;

	/** Constructs a Widget with unlimited bounds. */
	public Widget() {
		new Vector<Widget>();
		x = 0;
		y = 0;
		limitX = Integer.MAX_VALUE;
		limitY = Integer.MAX_VALUE;
	}

	/**
	 * The position is stored in width and height. Subclass render code reads the position from
	 * those fields.
	 */
	public final void setPosition(int x, int y) {
		width = x;
		height = y;
	}

	/**
	 * Returns object width.
	 * 
	 * @return object width
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Returns object height.
	 * 
	 * @return object height
	 */
	public final int getHeight() {
		return height;
	}

	/** Draws the widget. */
	public void render(Graphics g) {
	}
}
