/*
 * Loads a tile map resource and draws the part of it that falls inside a window. load reads the
 * header and one tile id per cell, records where each tile id sits in the atlas, then loads the
 * atlas image under the same source name. draw scrolls by the inherited originX and originY and
 * stops at minX and minY, which it uses as the right and bottom edges.
 */
package SelnoTix.engine;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import SelnoTix.util.SaveData;

public final class TileMap extends Drawable {
   /**
    * Atlas pixel position of tile id i, indexed in draw by the id read from cells.
    */
   private int[] tileSrcX;
   private int[] tileSrcY;
   /**
    * Row-major tile ids, one per cell; 255 marks an empty cell.
    */
   private byte[] cells;
   private int tileWidth;
   private int tileHeight;
   private int columns;
   private int rows;
   Image atlas;

   public final void draw(Graphics g) {
      int startCol = this.originX / this.tileWidth;
      int startRow = this.originY / this.tileHeight;
      // Example: originX 40 with 16-pixel tiles starts at column 2 drawn from x -8, so the first
      // tile is partly off the left edge.
      int startX = -(this.originX % this.tileWidth);
      int startY = -(this.originY % this.tileHeight);
      int endX = this.minX;
      int endY = this.minY;
      // Division truncates toward zero, so a negative origin is corrected here: originX -20 gives
      // startCol -1 and startX 4, which become column 0 drawn at x 20.
      if (startCol < 0) {
         startX -= startCol * this.tileWidth;
         startCol = 0;
      }

      if (startRow < 0) {
         startY -= startRow * this.tileHeight;
         startRow = 0;
      }

      // Stops at the map's last column: with 10 columns, startCol 2, startX -8 and minX 176, endX
      // becomes 120.
      if (endX - startX > (this.columns - startCol) * this.tileWidth) {
         endX = startX + (this.columns - startCol) * this.tileWidth;
      }

      if (endY - startY > (this.rows - startRow) * this.tileHeight) {
         endY = startY + (this.rows - startRow) * this.tileHeight;
      }

      for(int row = startRow; startY < endY; startY += this.tileHeight) {
         int index = this.columns * row + startCol;

         for(int x = startX; x < endX; ++index) {
            int tile;
            // & 255 reads the byte as 0 to 255.
            if ((tile = this.cells[index] & 255) != 255) {
               g.drawRegion(this.atlas, this.tileSrcX[tile], this.tileSrcY[tile], this.tileWidth, this.tileHeight, 0, x + 0, startY + 0, 20);
            }

            x += this.tileWidth;
         }

         ++row;
      }

   }

   /**
    * Format: u8 tile width, u8 tile height, u16 columns, u16 rows, a UTF string (skipped), then a
    * flag. If the flag is set, one byte per cell follows and is kept. The stream is closed even
    * if reading fails.
    */
   public static TileMap load(String source, ProgressBar progress) throws IOException {
      DataInputStream stream = SaveData.openResource(source);
      TileMap map;
      int tileCount;

      try {
         DataInputStream in = stream;
         map = new TileMap();
         map.tileWidth = in.readUnsignedByte();
         map.tileHeight = in.readUnsignedByte();
         map.columns = in.readUnsignedShort();
         map.rows = in.readUnsignedShort();
         // stateFlags holds the atlas row width in pixels, tile width times columns.
         map.stateFlags = map.tileWidth * map.columns;
         in.readUTF();
         tileCount = map.columns * map.rows;
         if (stream.readBoolean()) {
            map.tileSrcX = new int[tileCount];
            map.tileSrcY = new int[tileCount];
            map.cells = new byte[tileCount];
            int srcX = 0;
            int srcY = 0;

            // tiles are laid out row by row in the atlas image
            for(int i = 0; i < tileCount; ++i) {
               map.cells[i] = stream.readByte();
               map.tileSrcX[i] = srcX;
               map.tileSrcY[i] = srcY;
               // Example: 16-pixel tiles and 10 columns make atlas rows 160 wide, so tile 10
               // starts at x 0, one tile height down.
               if ((srcX += map.tileWidth) >= map.stateFlags) {
                  srcX = 0;
                  srcY += map.tileHeight;
               }
            }
         }
      } finally {
         stream.close();
      }

      // The atlas is loaded only after the data stream is closed, under the same resource name.
      map.atlas = SaveData.loadImage(source);
      if (progress != null) {
         progress.advance();
      }

      return map;
   }
}
