/*
 * A ChaserSprite drawn as a plain filled rectangle of the given size. It has a zero hit box, does
 * nothing per frame, and is targetable whenever it is enabled.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.GameEngine;
import AltaRen.engine.TileSet;

public final class FlashBar extends ChaserSprite
{
	public FlashBar(TileSet s, int ww, int hh)
	{
	    super(s, (byte)0, 0);
		super.setEnabled(true);
		super.setPosition(0, 0);
		super.setHitBox(0, 0, 0, 0);

		objWidth = ww;
		objHeight = hh;
	}


	protected final void updateFrame(int frameDelta)
	{
    }


	public final boolean isTargetable()
	{
		return super.isEnabled();
	}


    public final void paintItem(Graphics g)
	{
		if (!super.isEnabled()) {
			return;
        }
		GameEngine.setColorIndex(g, 0x00ffffff);
		// Subtracting GameScreen2.frame from y makes the rectangle scroll with the screen.
		g.fillRect(GameScreen.offsetX + getX(), GameScreen.offsetY + getY() - GameScreen2.frame, objWidth, objHeight);

	}
}
