package SelnoTix;

import javax.microedition.lcdui.Graphics;

import SelnoTix.engine.ProgressBar;
import SelnoTix.engine.ScreenManager;

/**
 * <B>GameLoop</B> is used as a progress bar.
 * <p>Methods provided by <B>ProgressBar</B>.
 * <ol>
 * <li><i><B>ProgressBar</B>(<BR>&#160;&#160;&#160;&#160;ScreenManager,<BR>&#160;&#160;&#160;&#160;maxProgress)</i><BR>
 * Constructor to create progress bar with given maximum progress.<BR>
 * </li>
 * <li><i>advance()</i><BR>
 * Advance 1 step in progress bar.
 * </li>
 * </ol>
 * @see SelnoTix.LoadingBar
 */
public final class GameLoop extends ProgressBar implements Runnable {

	/**
	 * Progress bar thread.
	 */
	private Thread thread;

	/**
	 * Running state.
	 */
	private volatile boolean running;

	/**
	 * Screen manager owning this progress bar.
	 */
	private ScreenManager manager;
	
	/**
	 * Maximum progress.
	 */
	private int maxProgress;

	/**
	 * Repainting sleeping time interval.
	 */
	private int frameDelay;
	
	/**
	 * Total progress.
	 */
	private int progress;
	
	/**
	 * Component that draws this <B>GameLoop</B>.
	 */
	private LoadingBar renderer;
	
	/**
	 * <B>GameLoop</B> representing progress bar component.
	 * @param owner ScreenManager displaying this <B>GameLoop</B>.
	 * @param index index of the <B>GameLoop</B>.
	 * @param canvas LoadingBar that draws the progress.
	 */
	public GameLoop(ScreenManager owner, int index, LoadingBar canvas) {
		// maxProgress must match the 130 passed to the superclass.
		super(owner, 130);
		this.manager = owner;
		this.maxProgress = 130;
		this.progress = 0;
		this.renderer = canvas;
		this.frameDelay = 100;
		this.running = false;
	}

	/**
	 * Start running in this progress bar.
	 */
	public final void start() {
		try {
			progress = 0;

			// Set before the thread starts so the loop in run() does not exit at once.
			running = true;	

			thread = new Thread(this);

			thread.start();
			
		} catch (Exception e) { }

	}
	
	/**
	 * Stop this progress bar.
	 */
	public final void stop() {
		running = false;
		
		// Blocks, polling every 10 ms, until run() has finished its final full-bar repaint.
		while (thread.isAlive()) {
			ScreenManager.sleep(10L);
		}
	}

	/**
	 * Main body of the thread.
	 */
	public final void run() {

		while (running) {

			tick();

			if (renderer != null){
			}
		}

		// After the loop ends, force the bar to full and repaint once more, so the last frame
		// drawn always shows maxProgress.
		progress = maxProgress;
		tick();
	}

	private void tick() {  
		long s0 = System.currentTimeMillis();
		
		ScreenManager.repaintCanvas();

		long s1 = System.currentTimeMillis();

		// Sleep only for what is left of the frame delay: a repaint taking 30 ms gives a 70 ms
		// sleep, and one taking 100 ms or more gives no sleep.
		if (frameDelay - (s1 - s0) <= 0) return;

		try {
			Thread.sleep(frameDelay - (s1 - s0));
		} catch (Exception e) { }

	}

	/**
	 * Paint the progress bar.
	 * @param graphic <B>Graphics</B> object for painting progress bar.
	 */
	public final void paint(Graphics graphic) {

		if (renderer != null) {
			renderer.drawProgress(graphic, maxProgress, progress);
		}
		
	}

	/**
	 * Update the state of GameLoop.
	 */
	public final void advance() {

		// Ignored while stopped; progress is capped, so a 131st call still leaves 130.
		if (!running) return;

		progress++;

		if (progress > maxProgress) {
			progress = maxProgress;
		}

	}

}
