package BeltaBex;

import BeltaBex.ui.GameEngine;

import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet
{
    public Joymaster() {
        GameEngine.init(this);
    }

    protected void startApp() {
        // Only a first start, or one after destroyApp, starts the engine. Resuming from pause just sets
        // state 1. Init failures are ignored.
        if (GameEngine.getState() == 0) {
            try {
                GameEngine.setScreen(new GameMain());
                // Standalone, nothing else ends the MIDlet once the engine's chain is over.
                new Thread() {
                    public void run() {
                        while (!GameEngine.isFinished()) {
                            GameEngine.sleep(100);
                        }
                        notifyDestroyed();
                    }
                }.start();
            }
            catch (Exception ex) {}
        }
        GameEngine.setState(1);
    }

    protected void pauseApp() {
        GameEngine.setState(2);
    }

    protected void destroyApp(final boolean b) {
        GameEngine.setState(0);
    }
}
