package AltaRen.engine;

import javax.microedition.lcdui.Graphics;

/**
 * A SpriteGroup backed by a TileSet whose frames are driven by an
 * explicit order array. setIndex(i) shows frame order[i].
 */
public class Animator extends SpriteGroup
{
	/** The TileSet whose frames animate this widget. */
	protected TileSet frames;

	/** Frame mapping: order[index] is the actual tile to draw. */
	private int[] order;

	/** Current animation index. */
	private int index;

	@Override
	public void paintItem(Graphics g)
	{
		if (frames != null)
			frames.drawTile(g, order[index], posX, posY);
	}

	/** Returns the actual frame currently being drawn (order[index]). */
	public final int getCurrentFrame()
	{
		return order[index];
	}

	/** Called by setIndex(i); updates the size to that of tile order[i]. */
	protected void updateFrame(int i)
	{
		objWidth	= frames.getTileWidth(order[i]);
		objHeight	= frames.getTileHeight(order[i]);
	}

	/** Sets the current index to i and notifies updateFrame. */
	public final void setIndex(int i)
	{
		index = i;
		updateFrame(index);
	}

	/**
	 * order starts as the identity, so index i draws tile i. setIndex and getCurrentFrame need a
	 * non-null TileSet, because order stays null otherwise.
	 */
	public Animator(TileSet sprite)
	{
		this.frames = sprite;

		if (frames != null)
		{
			this.order = null;

			if (frames != null)
			{
				this.order = new int[frames.widths.length];

				for (int i = 0; i < order.length; i++)
					order[i] = i;
			}

			setIndex(0);
		}
		else order = null;
	}
}
