package BeltaBex.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Repaints the screen on its own thread at a fixed rate and draws the progress through a
 * LoadingBar.
 */
public final class LoadingAnimator extends LoadingView implements Runnable {

    private int delayMs;

    /** The current progress step and the last one. */
    private int count, max;

    /** volatile so the loop thread sees stop() set running to false. */
    private volatile boolean running;

    private LoadingBar bar;

    private Thread thread;

    public LoadingAnimator(GameEngine owner, int max, LoadingBar bar) {
        super(owner);
        this.max = max;
        count = 0;
        delayMs = 100;
        running = false;
        this.bar = bar;
    }

    public final void start() {
        count = 0;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Blocks until run returns; needs a prior start.
     */
    public final void stop() {
        running = false;
        while (thread.isAlive()) {
            GameEngine.sleep(10L);
        }
    }

    public final void run() {
        while (running) {
            repaint();
        }
        // One last repaint with full progress after stopping.
        count = max;
        repaint();
    }

    private void repaint() {
        long st = System.currentTimeMillis();
        GameEngine.flushScreen();
        long dt = System.currentTimeMillis() - st;
        if (delayMs - dt > 0) {
            GameEngine.sleep(delayMs - dt);
        }
    }

    public final void paint(Graphics g) {
        if (bar != null) {
            bar.drawProgress(g, max, count);
        }
        super.paint(g);
    }

    /**
     * Ignored when not running, and capped at max.
     */
    public final void advance() {
        if (!running) {
            return;
        }
        count++;
        if (count > max) {
            count = max;
        }
    }
}
