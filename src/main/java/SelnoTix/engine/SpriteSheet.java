/*
 * Describes frames as rectangles on one image and draws a chosen frame with drawRegion. load reads
 * the rectangles from a binary resource and uses the TileMap's atlas image, while fromTable builds
 * them from a short table and loads its own image. Both factories advance an optional ProgressBar
 * once after the sheet is built.
 */
package SelnoTix.engine;

import SelnoTix.util.SaveData;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    private int[] srcX;
    private int[] srcY;
    int[] widths;
    int[] heights;
    private Image image;
    private int frameCursor = 0;

    public final int getWidth(int idx) {
        return this.widths[idx];
    }

    public final int getHeight(int idx) {
        return this.heights[idx];
    }

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        // Transform 0 draws the region unrotated, and anchor 20 is TOP | LEFT, so x and y are the
        // frame's top-left corner.
        g.drawRegion(this.image, this.srcX[frame], this.srcY[frame], this.widths[frame], this.heights[frame], 0, x, y, 20);
    }

    public static SpriteSheet load(TileMap map, String path, ProgressBar pb) throws IOException {
        SpriteSheet sheet = new SpriteSheet();
        DataInputStream dis = SaveData.openResource(path);
        sheet.image = map.atlas;
        try {
            // Header: x scale, y scale, one ignored byte, frame count
            int scaleX = dis.readUnsignedByte();
            int scaleY = dis.readUnsignedByte();
            dis.readUnsignedByte();
            int n = dis.readUnsignedByte();
            sheet.srcX = new int[n];
            sheet.srcY = new int[n];
            sheet.widths = new int[n];
            sheet.heights = new int[n];
            for (int i = 0; i < n; i++) {
                // Each record is four scaled bytes followed by a skipped short: with scaleX 8, a
                // stored x of 3 gives srcX 24.
                sheet.srcX[i] = dis.readUnsignedByte() * scaleX;
                sheet.srcY[i] = dis.readUnsignedByte() * scaleY;
                sheet.widths[i] = dis.readUnsignedByte() * scaleX;
                sheet.heights[i] = dis.readUnsignedByte() * scaleY;
                dis.readShort();
            }
        } finally {
            // The stream is closed even when a read fails; in that case the exception propagates
            // and the progress bar is not advanced.
            dis.close();
        }
        if (pb != null) {
            pb.advance();
        }
        return sheet;
    }

    // Each rect is { width, height, x, y }
    public static SpriteSheet fromTable(String imagePath, short[][] rects, ProgressBar pb) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.image = SaveData.loadImage(imagePath);
        sheet.srcX = new int[rects.length];
        sheet.srcY = new int[rects.length];
        sheet.widths = new int[rects.length];
        sheet.heights = new int[rects.length];
        for (int i = 0; i < rects.length; i++) {
            // Table columns are width, height, x, y, so they are read out of order into the x, y,
            // width and height arrays.
            sheet.srcX[i] = rects[i][2];
            sheet.srcY[i] = rects[i][3];
            sheet.widths[i] = rects[i][0];
            sheet.heights[i] = rects[i][1];
        }
        if (pb != null) {
            pb.advance();
        }
        return sheet;
    }

    /**
     * Leaves every array and the image null; only the two factories fill them.
     */
    protected SpriteSheet() {
    }
}
