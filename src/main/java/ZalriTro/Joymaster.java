/*
 * Connects the MIDlet lifecycle to GameEngine by setting state 1 on start, 2 on pause and 0 on
 * destroy. When startApp finds state 0, it switches to GameScreen and starts a thread that calls
 * notifyDestroyed once the engine reports it has finished.
 */
package ZalriTro;

import javax.microedition.midlet.MIDlet;

import ZalriTro.App.GameEngine;

public class Joymaster extends MIDlet {
	protected void startApp() {
		if (GameEngine.getState() == 0) {
			try {
				GameEngine.switchTo(new GameScreen());
				// Standalone, the MIDlet ends when the engine's chain ends.
				new Thread() {
					public void run() {
						while (!GameEngine.isFinished()) {
							GameEngine.sleep(200L);
						}
						notifyDestroyed();
					}
				}.start();
			} catch (Exception e) {
			}

		}
		GameEngine.setState(1);
	}

	protected void pauseApp() {
		GameEngine.setState(2);
	}

	protected void destroyApp(boolean un) {
		GameEngine.setState(0);
	}

	public Joymaster() {
		GameEngine.init(this);
	}

}
