package BeltaBex.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import BeltaBex.ut.SaveStore;

/**
 * Asset class representing a sprite atlas. Each frame is a region of a shared image
 * described by its x, y, width and height.
 */
public final class SpriteAtlas {

    /**
     * Get the width of a frame.
     * @param frame index in the atlas of the frame's width
     * @return width of an atlas frame
     */
    public final int getFrameWidth(int frame) {
        return srcWidth[frame];
    }

    /**
     * Get the height of the first frame in the atlas.
     * @param frame not used; the first frame's height is always returned
     * @return height of the first atlas frame
     */
    public final int getFrameHeight(int frame) {
        return srcHeight[0];
    }

    /**
     * Draw a frame in the atlas.
     * @param g graphics object
     * @param frame index of the sprite frame
     * @param x x value of the position to draw frame
     * @param y y value of the position to draw frame
     */
    public final void drawFrame(Graphics g, int frame, int x, int y) {
        g.drawRegion(image, srcX[frame], srcY[frame], srcWidth[frame], srcHeight[frame],
                Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Create a sprite atlas instance.
     * @param tileSheet tile sheet reference that contains the image data
     * @param resName name of resource
     * @param loadingView loading view reference for progress
     * @return a sprite atlas instance
     * @throws IOException in case of read error
     */
    public static SpriteAtlas create(TileSheet tileSheet, String resName, LoadingView loadingView) throws IOException {
        // Header is tile width, tile height, one skipped byte and a sprite count, all unsigned
        // bytes. Each sprite record holds x, y, width and height in tile units, then a short. With
        // 8x8 tiles, the record 2,1,3,1 gives x 16, y 8, width 24, height 8.
        SpriteAtlas spriteAtlas = new SpriteAtlas();

        DataInputStream dis = SaveStore.openResource(resName);
        // The atlas draws from the tile sheet's image and does not load an image of its own.
        spriteAtlas.image = tileSheet.image;

        try {
            int tileW = dis.readUnsignedByte();
            int tileH = dis.readUnsignedByte();
            // This byte is read only so the sprite count is taken from the next byte.
            dis.readUnsignedByte();

            // The count is one unsigned byte, so an atlas holds at most 255 sprites.
            int spriteCount = dis.readUnsignedByte();

            spriteAtlas.srcX = new int[spriteCount];
            spriteAtlas.srcY = new int[spriteCount];
            spriteAtlas.srcWidth = new int[spriteCount];
            spriteAtlas.srcHeight = new int[spriteCount];

            for (int i = 0; i < spriteCount; ++i) {
                spriteAtlas.srcX[i] = tileW * dis.readUnsignedByte();
                spriteAtlas.srcY[i] = tileH * dis.readUnsignedByte();
                spriteAtlas.srcWidth[i] = tileW * dis.readUnsignedByte();
                spriteAtlas.srcHeight[i] = tileH * dis.readUnsignedByte();
                // The trailing short is not used, but it must be read so the next record starts at
                // the right byte.
                dis.readShort();
            }

        } finally {
            // The stream is closed even when a read fails partway; the IOException still reaches
            // the caller.
            dis.close();
        }

        if (loadingView != null) {
            loadingView.advance();
        }
        return spriteAtlas;
    }

    /**
     * Each atlasData row is ordered width, height, x, y in pixels, not tile units, and needs at
     * least four entries.
     */
    public static SpriteAtlas create(String imageName, short[][] atlasData, LoadingView loadingView) {
        SpriteAtlas spriteAtlas = new SpriteAtlas();

        spriteAtlas.image = SaveStore.loadImage(imageName);
        // this variant never reports loading progress
        LoadingView noProgress = null;

        spriteAtlas.srcX = new int[atlasData.length];
        spriteAtlas.srcY = new int[atlasData.length];
        spriteAtlas.srcWidth = new int[atlasData.length];
        spriteAtlas.srcHeight = new int[atlasData.length];

        for (int i = 0; i < atlasData.length; ++i) {
            spriteAtlas.srcX[i] = atlasData[i][2];
            spriteAtlas.srcY[i] = atlasData[i][3];
            spriteAtlas.srcWidth[i] = atlasData[i][0];
            spriteAtlas.srcHeight[i] = atlasData[i][1];
        }

        if (noProgress != null) {
            noProgress.advance();
        }
        return spriteAtlas;
    }

    private int[] srcX;
    private int[] srcY;
    private int[] srcWidth;
    private int[] srcHeight;
    private Image image;
    private int counter = 0;

    protected SpriteAtlas() {

    }
}
