package Cytevan;

import Cytevan.engine.GameEngine;

import javax.microedition.midlet.MIDlet;

/**
 * Lifecycle calls only set the engine state: 1 runs, 2 pauses and 0 stops the frame loop.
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
