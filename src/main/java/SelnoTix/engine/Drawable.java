/*
 * Holds a drawing origin and a minimum corner that starts at Integer.MAX_VALUE; its draw method
 * paints nothing.
 */
package SelnoTix.engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Drawable {

	protected int originX;
	protected int originY;
	protected int minX;
	protected int minY;
	protected int stateFlags;
	
	public Drawable() {
		this.originY = 0;
		this.originX = 0;
		this.minY = Integer.MAX_VALUE;
		this.minX = Integer.MAX_VALUE;
		new Vector();
	}
	
	public void draw(Graphics g) {
		
	}
}
