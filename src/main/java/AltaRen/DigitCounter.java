/*
 * Shows a fixed number of digits, 3 by default, that flash briefly when they change. setValue
 * stores the new digits and restarts a flash count on each changed one, and tick counts those down
 * once per call. draw paints digit i at i tile widths left of x, so index 0 is the rightmost.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.TileSet;

final class DigitCounter
{
	private byte flashTimes[], figure[];

	private final int nFigure;


	DigitCounter()
	{
		this(3);
        
	}


	DigitCounter(int _nFigure)
    {
		nFigure = _nFigure;
		flashTimes = new byte[_nFigure];
		figure = new byte[_nFigure];
	}


	final void setValue(int newVal)
	{
		byte[] arr = GameScreen.toDigits(newVal, nFigure, true);
        
		for (int i = 0; i < nFigure; i++) {
			if (figure[i] != arr[i+1])
            {
				flashTimes[i] = 3;
				figure[i] = arr[i+1];
            }
        }

	}


	final void tick()
	{
		for (int i = 0; i < nFigure; i++)
        {
			flashTimes[i]--;
            if (flashTimes[i] < 0) {
				flashTimes[i] = 0;
            }
        }
	}


    final void draw(Graphics g, int x, int y)
    {
		for (int i = 0; i < figure.length; i++)
        {
			// A flash count of 3, 2, 1 shows tiles 22, 21, 22; at 0 the digit itself returns.
			if (flashTimes[i] > 0) 
			{
				TileSet spriteSet = GameScreen.sprites[7];		//numbers
				spriteSet.drawTile(g, 21 + flashTimes[i] % 2, GameScreen.offsetX + x - i * spriteSet.getTileWidth(0), GameScreen.offsetY + y);
			} 
			else
            {
				TileSet spriteSet = GameScreen.sprites[7];
				spriteSet.drawTile(g, figure[i], GameScreen.offsetX + x - i * spriteSet.getTileWidth(0), GameScreen.offsetY + y);
            }
        }
	}
}
