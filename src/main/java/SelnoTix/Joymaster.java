package SelnoTix;

import javax.microedition.midlet.MIDlet;

import SelnoTix.engine.ScreenManager;

public class Joymaster extends MIDlet{
	public Joymaster()
	{
		ScreenManager.initialize(this);
	}
	
	protected void startApp() {
		// State 0 is set only by the constructor default and destroyApp, so the loading screen is
		// created on first start only; resuming from pause (state 2) keeps the current screen.
		if(ScreenManager.getState()==0)
		{
			try{
				ScreenManager.setScreen(new LoadingScreen());
				// Run on its own, nothing else ends the MIDlet when the screen chain finishes.
				new Thread() { public void run() { while(!ScreenManager.isFinished()) ScreenManager.sleep(100); notifyDestroyed(); } }.start();}
			catch(Exception e){}
		}
		ScreenManager.setState(1);
	}
	
	protected void pauseApp() {
		ScreenManager.setState(2);
	}

	protected void destroyApp(boolean arg0) {
		ScreenManager.setState(0);
	}

}
