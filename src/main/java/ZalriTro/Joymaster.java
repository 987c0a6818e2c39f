package ZalriTro;

import javax.microedition.midlet.MIDlet;

import ZalriTro.engine.GameEngine;

public class Joymaster extends MIDlet {
	protected void startApp() {
		// A new GameScreen is created only from state 0. A resume from state 2 keeps the current
		// screen.
		if (GameEngine.getState() == 0) {
			try {
				GameEngine.switchTo(new GameScreen());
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
		GameEngine.start4(this);
	}

}
