/*
 * Ties the MIDlet lifecycle to GameEngine, mapping start, pause and destroy to engine states 1, 2
 * and 0. A start from state 0 also installs MainScreen and a watcher thread that polls every 200
 * ms until the engine reports exit, then calls notifyDestroyed().
 */
package Prinoto;

import Prinoto.ui.GameEngine;
import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet {
    protected void startApp() {
        if (GameEngine.getState() == 0)
            try {
                GameEngine.setScene(new MainScreen());
                // Standing alone, the MIDlet ends when the engine's scene chain ends.
                new Thread() {
                    public void run() {
                        while (!GameEngine.isExited()) {
                            GameEngine.sleep(200);
                        }
                        notifyDestroyed();
                    }
                }.start();
            } catch (Exception e) {
            }
        GameEngine.setState(1);
    }

    protected void pauseApp() {
        GameEngine.setState(2);
    }

    protected void destroyApp(boolean unconditional) {
        GameEngine.setState(0);
    }

    public Joymaster() {
        GameEngine.init(this);
    }
}
