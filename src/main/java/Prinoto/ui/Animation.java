/*
 * Runs a repaint loop on its own thread. start resets frame to 0 and launches run, which repaints
 * the whole canvas about every delay milliseconds until stop clears running. The frame moves
 * forward only through advance, and draw passes frameCount and frame to the painter. After the
 * loop ends, run sets frame to frameCount and repaints once more, so the last picture shows a full
 * count.
 */
package Prinoto.ui;

import javax.microedition.lcdui.Graphics;

public final class Animation extends ProgressBar implements Runnable {
	
	private GameEngine owner;

	/** 動畫影格數 */
	private int frameCount;
	
	/** 目前影格數 */
	private int frame;

	/** 繪圖元件 */
	private LoadingIndicator painter;

	/** 延遲時間 */
	private int delay;
	
	/** 執行緒 */
	private Thread thread;
	
    /** 表示程式在執行 */
	private volatile boolean running;

	public Animation(GameEngine h, int frameCount, LoadingIndicator painter) {
		super(h, 0x98);
		
		this.owner = h;
		this.frameCount = frameCount;
		frame = 0;
		// Target gap between two repaints, in milliseconds.
		delay = 100;
		running = false;

		this.painter = painter ;
	}
	
	/** Starts this animation */
	public final void start() {
		try {
			frame = 0;
			running = true;
			thread = new Thread( this );
			thread.start();
			}catch (Exception e) {
		}
	}

	/** Stops this animation */
	public final void stop() {
	    running = false;
	    // Uses the thread created by start, and polls every 10 ms so that the final repaint in run
	    // has happened before stop returns.
	    while (thread.isAlive()) {
	    	GameEngine.sleep(10);
	    }
	}
	
	/*
	 * Changes the frames.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		while (running) {
			throttledRepaint();
			if( painter != null ) {
			}
		}
		frame = frameCount;
		throttledRepaint();
	}
	/**
	 * Sleeps for whatever part of delay the repaint left over. With delay 100 and a 30 ms repaint
	 * it sleeps 70 ms. A repaint of 100 ms or more skips the sleep.
	 */
	private void throttledRepaint() {
		long timer = System.currentTimeMillis();
		GameEngine.repaintCanvas();
		timer = System.currentTimeMillis() - timer;
		if ((delay - timer) <= 0)
			return;
		try{
            Thread.sleep(delay - timer);
		}catch (Exception e) { }
	}
	
	/** Draws this animation. */
	public final void draw(Graphics g) {
		if( painter != null) {
			painter.drawProgress(g, frameCount, frame);
		}
	} 

	public final void advance() {
		// Calls made before start or after stop leave frame unchanged.
		if (!running)
			return;

		// Clamped so frame never passes frameCount: with a count of 10, a frame of 10 stays 10.
		if (++frame > frameCount)
			frame = frameCount;
	}
}
