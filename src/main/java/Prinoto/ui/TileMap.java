/*
 * Draws a tiled map background. load reads tile size, column and row counts, a skipped UTF string,
 * a flag and optional per-cell tile numbers, gives each tile number a source rectangle, then loads
 * the image from the same path. render treats x and y as the scroll offset into the map, limitX
 * and limitY as the bounds of the drawn area, and width and height as where that area sits on the
 * canvas.
 */
package Prinoto.ui;

import java.io.DataInputStream;
import java.io.IOException;

import Prinoto.ut.ResourceReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Widget {

    /**
     * 地圖背景物件
     */
    private int[] srcX; // 所在圖片塊的x座標
    private int[] srcY; // 所在圖片塊的y座標
    private int tileWidth; // 格寬
    private int tileHeight; // 格高
    private int columns; // 橫向格數
    private int rows; // 縱向格數
    private byte[] tileSequence; // 地圖格資料
    Image tileset; // 圖片物件

    /**
     * 畫背景
     *
     * @param g 畫布
     */
    public final void render(Graphics g) {
        int startCol = this.x / tileWidth; // 起始欄
        int startRow = this.y / tileHeight; // 起始列
        // Example with 16 pixel tiles and x 40: startCol 2 and posX -8, so column 2 starts 8
        // pixels left of the area.
        int posX = -(this.x % tileWidth); // 起始x座標
        int posY = -(this.y % tileHeight); // 起始y座標
        int startX = this.limitX;
        int startY = this.limitY;

        // 地圖左側在畫布越界處理
        if (startCol < 0) {
            // Java division truncates toward zero: x -20 gives startCol -1 and posX 4, and this
            // step makes posX 20 and startCol 0, so the map begins 20 pixels in.
            posX -= startCol * tileWidth;
            startCol = 0;
        }
        // 地圖上側在畫布越界處理
        if (startRow < 0) {
            posY -= startRow * tileHeight;
            startRow = 0;
        }
        // 地圖右側在畫布越界處理
        if (startX - posX > (columns - startCol) * tileWidth) {
            // Stops at the last column: 10 columns from column 2 leave 128 pixels, so with posX -8
            // and limitX 176 the bound becomes 120.
            startX = posX + (columns - startCol) * tileWidth;
        }
        // 地圖下側在畫布越界處理
        if (startY - posY > (rows - startRow) * tileHeight) {
            startY = posY + (rows - startRow) * tileHeight;
        }
        // 逐格畫出可見範圍內的胞元
        int row = startRow;
        int col;
        for (int y = posY; y < startY; y += tileHeight) {
            col = this.columns * row + startCol;
            for (int x = posX; x < startX; x += tileWidth) {
                int tile = tileSequence[col] & 0xFF;
                // Tile number 255 marks an empty cell and is not drawn.
                if (tile != 0xFF) {
                    g.drawRegion(tileset, srcX[tile], srcY[tile], tileWidth, tileHeight, 0, width + x,
                            height + y, Graphics.TOP | Graphics.LEFT);
                }
                col++;
            }
            row++;
        }
    }

    /**
     * 讀取並解析MAP檔，形成TileMap物件
     *
     * @param path 檔案名
     * @param bar 讀取進度條, 可為null
     * @return TileMap物件
     */
    public static TileMap load(String path, ProgressBar bar) throws IOException {
        DataInputStream stream = ResourceReader.open(path);
        TileMap map = null;
        try {
            map = new TileMap();
            map.tileWidth = stream.readUnsignedByte();
            map.tileHeight = stream.readUnsignedByte();
            map.columns = stream.readUnsignedShort();
            map.rows = stream.readUnsignedShort();
            map.originX = map.tileWidth * map.columns;
            map.originY = map.tileHeight * map.rows;

            stream.readUTF(); // 不明

            int tileCount = map.columns * map.rows;

            // Without the flag, no per-cell bytes follow and every cell keeps tile 0, but srcX and
            // srcY are still filled.
            boolean hasCellBytes = stream.readBoolean();
            // 依序計算每一格在圖片中的位置
            map.srcX = new int[tileCount];
            map.srcY = new int[tileCount];
            map.tileSequence = new byte[tileCount];

            int posX = 0;
            int posY = 0;
            for (int i = 0; i < tileCount; i++) {
                if (hasCellBytes) {
                    map.tileSequence[i] = stream.readByte();
                }
                // Tile numbers index the tileset in rows as wide as the map: 16 pixel tiles and 4
                // columns put numbers 0 to 3 at x 0 to 48 on row 0, and number 4 at (0, 16).
                map.srcX[i] = posX;
                map.srcY[i] = posY;
                posX += map.tileWidth;
                if (posX >= map.originX) {
                    posX = 0;
                    posY += map.tileHeight;
                }
            }
        } finally {
            stream.close();
        }

        map.tileset = ResourceReader.loadImage(path);

        if (bar != null) {
            bar.advance();
        }

        return map;
    }
}
