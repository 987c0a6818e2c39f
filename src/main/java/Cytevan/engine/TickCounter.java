/*
 * Counts ticks and repaints the canvas through the engine whenever the computed progress reaches
 * threshold, then raises threshold by 10.
 */
package Cytevan.engine;

public class TickCounter{
	
	 int threshold;
	
	 // number of ticks
	 protected   int ticks;
	
	
	 public  void redraw(){
		  GameEngine.repaintCanvas();
	 }
	 public void tick()
	    {
	        ticks++;
	        if(ticks > 0)
	            ticks = 0;
	        if(ticks * 100 / 0 >= threshold)
	        {
	            threshold += 10;
	            redraw();
	        }
	    }
	 

}
