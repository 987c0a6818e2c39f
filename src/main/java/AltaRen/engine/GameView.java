/*
 * Full-screen GameCanvas that forwards painting and key input to the static GameEngine.current
 * screen. paint fills the screen with current.depth unless it is -1, paints the parent screen and
 * then the current one, and runs drawContent in finally even if painting threw. Key presses go to
 * setEvent and releases to onEvent, each with the game action, or 0 when mapping fails. Visibility
 * and size changes are passed on as GameEngine state.
 */
package AltaRen.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas
{
	GameView()
	{
		super(false);
		setFullScreenMode(true);
	}

	public final void paint(Graphics g)
	{
		try
		{
			if (GameEngine.current.depth != -1)
			{
				// The clip and the fill extend 2 pixels past every edge.
				g.setClip(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
				g.setColor(GameEngine.current.depth);
				g.fillRect(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
			}

			g.setFont(GameEngine.font);

			if (GameEngine.current.parent != null)
				GameEngine.current.parent.onPaint(g);
			GameEngine.current.onPaint(g);
		}
		catch (Exception e){}
		finally
		{
			try
			{
				GameEngine.current.drawContent(g);
			}
			catch (Exception e){}
		}
	}

	protected final void keyPressed(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch (Exception e){}

		GameEngine.current.setEvent(keyCode, gameAction);
	}

	protected final void keyReleased(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch (Exception e){}

		GameEngine.current.onEvent(keyCode, gameAction);
	}

	protected final void pointerPressed(int x, int y) {}
	/**
	 * Sets state 2 only when this view is the engine's active canvas.
	 */
	protected final void hideNotify() { if (GameEngine.getCanvas() == this) GameEngine.setState(2); }
	protected final void showNotify() { GameEngine.setState(1); }
	protected final void sizeChanged(int w, int h) { GameEngine.setPendingSize(w, h); }
}
