/*
 * MIDlet entry point: it registers itself with GameEngine, starts GameScreen only while the engine
 * state is 0, and maps start, pause and destroy to states 1, 2 and 0.
 */
import javax.microedition.midlet.MIDlet;

import core.GameEngine;

public class Joymaster extends MIDlet {
	// MIDlet lifecycle methods
	protected void startApp() {
		// Start the game
		if (GameEngine.getState() == 0)
			try {
				GameEngine.runScreens(new GameScreen());
			} catch (Exception e) {
			}

		GameEngine.setState(1);
	}

	protected void pauseApp() {
		GameEngine.setState(2);
	}

	protected void destroyApp(boolean uncond) {
		GameEngine.setState(0);
	}

	// Constructor
	public Joymaster() {
		GameEngine.init(this);
	}
}
