package AltaRen;

import javax.microedition.midlet.MIDlet;
import AltaRen.engine.GameEngine;

/**
 * Lifecycle states are passed to the engine as 0 (destroyed or never started), 1 (running) and 2
 * (paused).
 */
public class Joymaster  extends MIDlet {

    private boolean ended;

    protected void startApp() {
        // The engine starts only from state 0, so resuming after a pause keeps the running screen.
        // A failed start is ignored and the state still becomes 1.
        if (GameEngine.getState() == 0)
            try{
                GameEngine.startEngine(new GameScreen());
                // Standalone, the MIDlet ends with the engine's chain (the portal waits on it instead).
                new Thread() { public void run() { while (!GameEngine.isFinished()) GameEngine.sleep(200); if (!ended) notifyDestroyed(); } }.start();
            }
            catch (Exception e) {}
        GameEngine.setState(1);
    }

    protected void pauseApp() {
        GameEngine.setState(2);
    }

    protected void destroyApp(boolean unconditional) {
        ended = true;
        GameEngine.setState(0);
    }

    public Joymaster () {
        // hand this midlet to the engine
        GameEngine.init(this);
    }
}
