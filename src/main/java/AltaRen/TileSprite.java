/*
 * Draws one animated figure from a 15-row frame table picked by sID; each row holds {x offset, y
 * offset, tile, anchor}. draw maps the frame number onto the table and places the tile using
 * either the first or the second coordinate pair. For tiles 0 or 1 on the second pair, it also
 * draws tile+2 at the needShadow offset set in the constructor.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.TileSet;

final class TileSprite
{
	public TileSprite(TileSet s, int sID) {
		spriteSet = s;
		if (sID == 0){
			bodyFrames = bodyFrames0;
			dxShadow = 12;
			dyShadow = -72;
		}
		else{
			bodyFrames = bodyFrames1;
			dxShadow = -30;
			dyShadow = -78;
		}
	}
	
	
	public final void draw(Graphics g, int frameID, int dx, int dy, int dx2, int dy2) {
		// frameID must not be negative, and larger values wrap. Frame 18 reads row 3, {69, 136, 0,
		// 1}, which puts tile 0 at dx2 + 57 + offsetX, dy2 + 124 + offsetY, and tile 2 a further
		// 12 right and 72 up.
		int firstFrameID = frameID % bodyFrames.length;
		int _frameID = bodyFrames[firstFrameID][2];
		int xx = bodyFrames[firstFrameID][3] == 0 ? dx : dx2;
		int yy = bodyFrames[firstFrameID][3] == 0 ? dy : dy2;
		xx += -12 + GameScreen.offsetX + bodyFrames[firstFrameID][0];
		yy += -12 + GameScreen.offsetY + bodyFrames[firstFrameID][1];
		boolean needShadow = false;
		if (_frameID == 0 || _frameID == 1) {
			if (bodyFrames[firstFrameID][3] != 0)
				needShadow = true;
		}
		if (spriteSet != null) {
			// A tile of -1 marks an empty frame that draws nothing.
			if (_frameID != -1) {
				spriteSet.drawTile(g, _frameID, xx, yy);
				if (needShadow)
					spriteSet.drawTile(g, _frameID + 2, xx + dxShadow, yy + dyShadow);
			}
		}
	}
	
	
	private TileSet spriteSet;
	private int[][] bodyFrames;
    private int dxShadow, dyShadow;
    
    private static int[][] bodyFrames0 = { { 66, 126, 0, 0}, { 67, 129, 0, 0}, { 68, 133, 0, 0},
                                           { 69, 136, 0, 1}, { 61, 147, 0, 1}, { 54, 158, 0, 1},
                                           { 40, 180, 0, 1}, { 12, 224, 0, 1}, { -15, 268, 0, 1},
                                           { -43, 313, 0, 1}, { 6, 150, 4, 1}, { 18, 114, 5, 1},
                                           { 30, 96, 6, 1}, { 0, 0, -1, 1}, { 0, 0, -1, 1} };
    

 

     private static int[][] bodyFrames1 = { { 162, 132, 1, 0}, { 162, 132, 1, 0}, { 162, 132, 1, 0},
                                            { 161, 135, 1, 0}, { 160, 139, 1, 0}, { 159, 142, 1, 1},
                                            { 164, 153, 1, 1}, { 168, 164, 1, 1}, { 177, 186, 1, 1},
                                            { 194, 230, 1, 1}, { 212, 274, 1, 1}, { 230, 319, 1, 1},
                                            { 162, 174, 4, 1}, { 150, 138, 5, 1}, { 138, 120, 6, 1} };

}
