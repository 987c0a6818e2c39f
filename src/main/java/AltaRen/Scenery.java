/*
 * Scrolls three layers of background tiles: 18 puffs, 5 stars and 3 row items, each stored as {x,
 * y, extra}. The constructor spreads them down the screen. scroll moves every item down by dy, and
 * stars and rows also by their extra value; any item past y 240 is placed again above the top.
 * drawAll paints puffs first, then stars, then rows.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.GameEngine;
import AltaRen.engine.TileSet;

final class Scenery
{
	public Scenery(TileSet s)
	{
		auxType = new int[] { 2, 3 };
	
		spriteSet = s;

		puffs = new int[18][3];
		for (int i = 0; i < puffs.length; i++) {
			reset(i, true);
        }
    
		stars = new int[5][3];
		for (int i = 0; i < stars.length; i++) {
        	place(i, true);
        }
    
		rows = new int[3][3];
		for (int i = 0; i < rows.length; i++) {
            init(i, true);
        }
	
	}


	private void reset(int n, boolean startup)
	{
		// Puffs use three base columns, and at startup n/3 picks the row: puff 7 sits in column 1
		// at y -27 + 2*54 = 81.
		puffs[n][0] = puffBase[n % 3][0] + GameEngine.randomRange(-17, 17);
		if (startup)
			puffs[n][1] = puffBase[n % 3][1] + (n / 3) * 54;
		else
			puffs[n][1] = -66;
		puffs[n][2] = 1;
	}


	private void place(int n, boolean startup)
	{
		stars[n][0] = starPos[n % 3] + GameEngine.randomRange(-24, 24);
		// Stars start 60 apart, at y -90, -30, 30, 90 and 150. Their extra value of 1 makes them
		// fall one pixel per scroll faster than puffs.
		if (startup)
			stars[n][1] = -90 + n * 60;
		else
			stars[n][1] = -90;
		stars[n][2] = 1;
	}


	private void init(int n, boolean startup)
	{
		rows[n][0] = rowPos[GameEngine.randomRange(0, 3)] + GameEngine.randomRange(-24, 24);
        if (startup)
			rows[n][1] = GameEngine.randomRange(0, 20) * 12;
        else
			rows[n][1] = -120;

        // The row kind, 2 or 3, is also its extra fall speed per scroll.
        rows[n][2] = auxType[GameEngine.randomRange(0, auxType.length)];
	}


	public final void scroll(int dy)
	{
		for (int i = 0; i < puffs.length; i++)
        {
			puffs[i][1] += dy;
            if (puffs[i][1] > 240) {
				reset(i, false);
            }
        }
    
		for (int i = 0; i < stars.length; i++)
        {
			stars[i][1] += dy + stars[i][2];
            if (stars[i][1] > 240) {
				place(i, false);
            }
        }
    
		for (int i = 0; i < rows.length; i++)
        {
			rows[i][1] += dy + rows[i][2];
            if (rows[i][1] > 240) {
				init(i, false);
            }
        }
	
	}


	public final void drawAll(Graphics g, int x, int y)
	{
		if (spriteSet != null)
        {
			for (int i = 0; i < puffs.length; i++) {
				if (puffs[i][2] == 1) {
					spriteSet.drawTile(g, 2, x + puffs[i][0], y + puffs[i][1]);
                }
            }
        
			for (int i = 0; i < stars.length; i++) {
                spriteSet.drawTile(g, 1, x + stars[i][0], y + stars[i][1]);
            }
        	
			for (int i = 0; i < rows.length; i++) {
        		if (rows[i][2] == 2) {
        			spriteSet.drawTile(g, 0, x + rows[i][0], y + rows[i][1]);
                }
            }
        
			// Kind 3 rows are drawn in a second pass, so they land on top of kind 2 rows.
			for (int i = 0; i < rows.length; i++) {
                if (rows[i][2] == 3) {
                    spriteSet.drawTile(g, 0, x + rows[i][0], y + rows[i][1]);
                }
            }
        	
        }
	}
	
	private static int puffBase[][] = { { -16, -54 }, { 69, -27 }, { 154, -54 } };
    private static int starPos[] = { 7, 87, 167 };
    private static int rowPos[] = { -23, 57, 137 };
    private final int auxType[];
    
    private int puffs[][];
    private int rows[][];
    private int[][] stars;
    private TileSet spriteSet;

}
