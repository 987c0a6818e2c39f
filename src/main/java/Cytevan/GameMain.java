package Cytevan;

import Cytevan.engine.GameEngine;

import javax.microedition.midlet.MIDlet;

/**
 * Lifecycle calls set the engine state: 1 runs, 2 pauses and 0 stops the frame loop. The first
 * startApp also starts the first screen and the thread that ends the MIDlet when the engine ends.
 */
public class GameMain extends MIDlet
{

    public GameMain()
    {
        GameEngine.init(this);
        new RecordStorage();
    }

    public void startApp()
    {
        // The engine starts only from state 0, so resuming after a pause keeps the running screen.
        // Run on its own, the suite ends when the engine's first screen returns.
        if (GameEngine.getState() == 0)
            try {
                GameEngine.setScreen(new DefenceScreen());
                new Thread() {
                    public void run() {
                        while (!GameEngine.isReady())
                            GameEngine.sleep(100L);
                        notifyDestroyed();
                    }
                }.start();
            } catch (Exception e) {}
        GameEngine.setState(1);
    }

    public void pauseApp()
    {
        GameEngine.setState(2);
    }

    public void destroyApp(boolean flag)
    {
        GameEngine.setState(0);
    }
}
