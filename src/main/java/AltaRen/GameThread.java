/*
 * Runs a ShopScreen(2) parented to the given screen on its own thread, recording any exception
 * from construction or the engine and setting finished once run ends.
 */
package AltaRen;

import AltaRen.engine.GameEngine;

final class GameThread extends Thread
{
	ShopScreen screen;
	volatile Exception error;
	volatile boolean finished;

	GameThread(GameScreen2 owner)
	{
		try
		{
			screen = new ShopScreen(2);
			screen.setParent(owner);
		}
		catch(Exception ex)
		{
			error = ex;
		}

	}

	public final void run()
	{
		try
		{
			GameEngine.startEngine(screen);
		}
		catch(Exception ex)
		{
			error = ex;
		}
		finally
		{
			finished = true;
		}

	}
}
