/*
 * Draws a waiting indicator centred on a white screen: frame 20 of the sprite sheet, with a row of
 * six frame-9 cells and a frame-10 marker below it. run calls GameEngine.tick(200L) and advances a
 * counter until stop clears running. drawScreen maps the counter through bounceTable, so the
 * marker moves from cell 0 to 5 and back over ten steps.
 */
import core.GameEngine;

import javax.microedition.lcdui.Graphics;

/**
 * 定时器精灵
 */


final class TimerPanel  extends GameEngine{

	private int bounceTable[] ={ 0,1,2,3,4,5,4,3,2,1 } ;
	
	private int x ;
	private int y ;
	
	private int i;
	private int running = 0;
	
	
	  public final void stop(int i1)
	    {
	        running = 0;
	    }
	    	    
	protected final void drawScreen(Graphics g)
	{
	      
	        GameEngine.setClip(g);

	        GameEngine.setColor(g, 0xFFFFFF);
	        g.fillRect(0, 0, width, height);

	        GameScreen.frames[1].draw(g, 20, x, y);
	        for(int k = 0; k < 6; k++)
	            GameScreen.frames[1].draw(g, 9, x + 3 + k * 12, y + 18);

	        // For example, i=7 gives bounceTable[7]=3, which places the marker at x+39.
	        GameScreen.frames[1].draw(g, 10, x + 3 + 12 * bounceTable[i % 10], y + 18);
	    }


	 public final void run()
	    {
	        running = 1;
	        i = 0;
	        try
	        {
	            do
	            {
	                GameEngine.tick(200L);
	                i++;
	            } while(running == 1);
	        }
	        catch(Throwable throwable) { }
	    }
	 public TimerPanel()
	    {
	        x = (width - GameScreen.frames[1].getFrameWidth(20)) / 2;
	        y = (height - GameScreen.frames[1].getFrameHeight(20)) / 2 - 12;
	    }
}
