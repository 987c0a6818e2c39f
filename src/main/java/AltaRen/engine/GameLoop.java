package AltaRen.engine;

import javax.microedition.lcdui.Graphics;

/*
 * Repaints the screen on its own thread at a fixed rate and draws the progress through a LoadingBar.
 */
public final class GameLoop extends SplashScreen implements Runnable
{
	/**
	 * The delay time between repaints.
	 */
	private int delayMs;

	/**
	 * The current progress frame and the last one.
	 */
	private int frame, maxFrames;

	/**
	 * volatile so the loop thread sees stop() set running to false.
	 */
	private volatile boolean running;

	private GameEngine owner;

	private LoadingBar listener;

	private Thread thread;

	public GameLoop(GameEngine owner, int frames, LoadingBar listener)
	{
		super(owner, 112);
		this.owner = owner;

		// Progress always spans 112 steps.
		this.maxFrames = 112;
		frame = 0;

		delayMs = 100;

		running = false;
		this.listener = listener;
	}

	public final void start()
	{
		try
		{
			//Reset the active frame
			frame = 0;

			//Create and start the animation thread
			running = true;
			thread = new Thread(this);
			thread.start();
		}
		catch (Exception e) {}
	}

	/**
	 * Blocks in 10 ms polls until run returns; it needs a prior start, because thread is null
	 * before that.
	 */
	public final void stop()
	{
		//Stop the thread
		running = false;

		//Continue looping until the thread has been fully destroyed
		while (thread.isAlive())
			GameEngine.sleep(10L);
	}

	public final void run()
	{
		while (running)
		{
			tick();
			if (listener != null) {}
		}

		// One last repaint with full progress after stopping.
		frame = maxFrames;
		tick();
	}

	private void tick()
	{
		long st = System.currentTimeMillis(), dt;
		GameEngine.repaintScreen();

		// Sleeps only the rest of delayMs: a 30 ms repaint sleeps 70 ms, and one of 100 ms or more
		// sleeps not at all.
		if (delayMs - (dt = System.currentTimeMillis() - st) <= 0)
			return;

		try
		{
			Thread.sleep(delayMs - dt);
		}
		catch (Exception e){}
	}

	public final void paint(Graphics g)
	{
		if (listener != null)
			listener.drawProgress(g, maxFrames, frame);
	}

	/**
	 * Ignored when not running, and capped at maxFrames.
	 */
	public final void advance()
	{
		if (!running)
			return;

		frame++;
		if (frame > maxFrames)
			frame = maxFrames;
	}
}
