/*
 * Declares what a drawing and game-control target offers: sprite and polygon drawing, mode, speed
 * and pause setting, level and score queries, and attaching or fetching a ChaserSprite panel.
 */
package AltaRen;

public abstract interface DrawTarget
{

	public abstract void drawSprite(int i, int j, int k, int l, int i1, int j1);

	public abstract void drawPoly(int ai[], int ai1[], int i, int j);

	public abstract void setMode(int i);

	public abstract int getLevel();

	public abstract void setSpeed(int i);

	public abstract int getScore();

	public abstract void attachPanel(int i, int j, boolean flag, int k, boolean flag1, ChaserSprite binder);

	public abstract void setPaused(boolean flag);

	public abstract ChaserSprite getPanel();
}
