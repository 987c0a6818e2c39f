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
				ScreenManager.setScreen(new LoadingScreen());}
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
