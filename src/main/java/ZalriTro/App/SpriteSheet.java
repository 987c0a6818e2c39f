/*
 * Cuts frames out of one image loaded through RecordStorage. load turns each short row into a
 * frame's source rectangle and advances an optional progress screen once. drawFrame then copies
 * that region untransformed, anchored at its top-left corner.
 */
package ZalriTro.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ZalriTro.ut.RecordStorage;

public final class SpriteSheet {
    private int[] srcX;
    private int[] srcY;
    int[] widths;
    int[] heights;
    private Image image;
    private int spare = 0;

    public final int getWidth(int frame) {
        int f = 0 + frame;
        SpriteSheet self = this;
        return this.widths[f];
    }

    public final int getHeight(int frame) {
        int f = 0 + frame;
        SpriteSheet self = this;
        return this.heights[f];
    }

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        // The frame index must lie inside the table. Transform 0 is no rotation or mirroring, and
        // anchor 20 is TOP|LEFT.
        g.drawRegion(this.image, this.srcX[frame], this.srcY[frame],
                     this.widths[frame], this.heights[frame], 0, x, y, 20);
    }

    public static SpriteSheet load(String name, short[][] frames,
                                   ProgressScreen progress) {
        SpriteSheet sheet;
        (sheet = new SpriteSheet()).image = RecordStorage.loadImage(name);
        ProgressScreen p = progress;
        short[][] fr = frames;
        SpriteSheet s = sheet;
        sheet.srcX = new int[fr.length];
        s.srcY = new int[fr.length];
        s.widths = new int[fr.length];
        s.heights = new int[fr.length];
        // Each row is read as width, height, source x and source y. For example, {16, 24, 32, 0}
        // is a 16x24 region starting at (32, 0), so every row needs at least four entries.
        for (int i = 0; i < fr.length; i++) {
            s.srcX[i] = fr[i][2];
            s.srcY[i] = fr[i][3];
            s.widths[i] = fr[i][0];
            s.heights[i] = fr[i][1];
        }
        // The progress screen is advanced once per sheet, after the image and the frame table are
        // both ready.
        if (p != null) {
            p.advance();
        }
        return s;
    }

    protected SpriteSheet() {
    }
}
