/*
 * Keeps frame rectangles into one Image and draws a chosen frame with drawRegion, untransformed
 * and anchored top left. load reads the rectangles from a binary file in tile units and borrows
 * the TileMap's tileset, so the map must be loaded first. loadFromArrays takes pixel values
 * directly and loads its own image.
 */
package Prinoto.ui;

import java.io.DataInputStream;
import java.io.IOException;

import Prinoto.ut.ResourceReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    /**
     * 一張圖片中切出的多個影格
     */
    private int[] srcX; // 所在圖片塊的x座標
    private int[] srcY; // 所在圖片塊的y座標
    int[] widths; // 影格寬
    int[] heights; // 影格高

    private Image image; // 圖片物件
    private int reserved = 0; // 未使用

    public final int getWidth(int index) {
        return widths[index];
    }

    public final int getHeight(int index) {
        return heights[index];
    }

    public final void drawFrame(Graphics g, int sprite, int x, int y) {
        g.drawRegion(image, srcX[sprite], srcY[sprite], widths[sprite], heights[sprite], 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 讀取並解析spr檔，形成SpriteSheet物件
     *
     * @param tileMap 提供圖片的地圖物件
     * @param path 檔案名
     * @param bar 讀取進度條, 可為null
     * @return SpriteSheet物件
     */
    public static SpriteSheet load(TileMap tileMap, String path, ProgressBar bar) throws IOException {
        SpriteSheet sheet = new SpriteSheet();
        DataInputStream stream = ResourceReader.open(path);
        // The sheet holds the same Image reference as the map.
        sheet.image = tileMap.tileset;
        try {
            // The header is four unsigned bytes; each frame then has four unsigned bytes in tile
            // units and a skipped short, so with tileWidth 8 a column byte of 3 gives srcX 24.
            int tileWidth = stream.readUnsignedByte(); // 格寬
            int tileHeight = stream.readUnsignedByte(); // 格高
            stream.readUnsignedByte(); // 不明
            // One byte, so at most 255 frames.
            int len = stream.readUnsignedByte(); // 影格的數量

            sheet.srcX = new int[len];
            sheet.srcY = new int[len];
            sheet.widths = new int[len];
            sheet.heights = new int[len];

            for (int i = 0; i < len; i++) {
                sheet.srcX[i] = tileWidth * stream.readUnsignedByte();
                sheet.srcY[i] = tileHeight * stream.readUnsignedByte();
                sheet.widths[i] = tileWidth * stream.readUnsignedByte();
                sheet.heights[i] = tileHeight * stream.readUnsignedByte();
                stream.readShort(); // 不明
            }
        } finally {
            // The stream closes even when a read fails; the bar advances only after a full read.
            stream.close();
        }

        if (bar != null) {
            bar.advance();
        }
        return sheet;
    }

    /**
     * 以陣列描述的影格資料建立SpriteSheet物件
     *
     * @param resourceName resource名
     * @param blueprint 每個影格的 {寬, 高, x, y}
     * @param bar 未使用
     * @return SpriteSheet物件
     */
    public static SpriteSheet loadFromArrays(String resourceName, short[][] blueprint, ProgressBar bar)	{
        SpriteSheet sheet = new SpriteSheet();
        sheet.image = ResourceReader.loadImage(resourceName);

        // 用陣列描述spr檔的內容, 初始化spr物件
        sheet.srcX = new int[blueprint.length];
        sheet.srcY = new int[blueprint.length];
        sheet.widths = new int[blueprint.length];
        sheet.heights = new int[blueprint.length];
        for (int i = 0; i < blueprint.length; i++) {
            // Each row is {width, height, x, y}, so elements 2 and 3 give the source position.
            sheet.srcX[i] = blueprint[i][2];
            sheet.srcY[i] = blueprint[i][3];
            sheet.widths[i] = blueprint[i][0];
            sheet.heights[i] = blueprint[i][1];
        }

        return sheet;
    }

    protected SpriteSheet() {
    }
}
