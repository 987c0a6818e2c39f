/*
 * Runs a background thread that repaints the whole game about every 100 ms while running. It
 * reports frame progress out of maxFrame to an optional LoadingScreen through drawProgress. start
 * resets the frame and launches the thread, and advance moves the frame forward only while
 * running. stop clears the running flag and blocks until the thread ends. After the loop ends, the
 * thread draws one final frame at full progress.
 */
package ZalriTro.App;

import javax.microedition.lcdui.Graphics;

public final class GameLoop extends ProgressScreen implements Runnable {
    private GameEngine   game2;
    private LoadingScreen loadingScreen;
    private Thread       thread;
    private volatile boolean running;
    private int maxFrame;
    private int frame;
    private int frameDelay;

    public GameLoop(GameEngine game, int maxFrame, LoadingScreen splash) {
        super(game, maxFrame);
        this.game2 = game;
        this.maxFrame = maxFrame;
        this.frame = 0;
        // Target frame period in milliseconds. waitFrame sleeps for whatever part of it the
        // repaint did not use.
        this.frameDelay = 100;
        this.running = false;
        LoadingScreen loadingScreen2 = splash;
        GameLoop gameLoop = this;
        this.loadingScreen = loadingScreen2;
    }

    public final void start() {
        try {
            this.frame = 0;
            this.running = true;
            this.thread = new Thread(this);
            this.thread.start();
        } catch (Exception e) {
        }
    }

    public final void stop() {
        // Clearing the flag ends run's loop, then the caller polls every 10 ms until the thread
        // has died. stop needs an earlier start, because it reads the thread field.
        this.running = false;
        while (this.thread.isAlive()) {
            GameEngine.sleep(10L);
        }
    }

    public final void run() {
        while (this.running) {
            waitFrame();
            if (this.loadingScreen != null) {
            }
        }
        // Pinning the frame at maxFrame before the last repaint makes the final picture show
        // complete progress.
        this.frame = this.maxFrame;
        waitFrame();
    }

    private void waitFrame() {
        long start = System.currentTimeMillis();
        GameEngine.repaintAll();
        long elapsed = System.currentTimeMillis() - start;
        // If the repaint took 30 ms, the thread sleeps 70 ms. If it took 100 ms or more, the
        // method returns at once without sleeping.
        if (this.frameDelay - elapsed <= 0L) {
            return;
        }
        try {
            Thread.sleep(this.frameDelay - elapsed);
        } catch (Exception e) {
        }
    }

    public final void drawProgress(Graphics g) {
        if (this.loadingScreen != null) {
            this.loadingScreen.draw(g, this.maxFrame, this.frame);
        }
    }

    public final void advance() {
        if (!this.running) {
            return;
        }
        // The frame is clamped, so a LoadingScreen never receives a value above its max.
        this.frame++;
        if (this.frame > this.maxFrame) {
            this.frame = this.maxFrame;
        }
    }
}
