package AltaRen.engine;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import AltaRen.ui.PersistentStore;

/**
 * Tile map drawn from a sheet image; pixels holds one tile index per cell, row by row. Only
 * loadPixels fills pixels.
 */
public final class TileSheet extends SpriteGroup
{
	/**
	 * Representing a placeholder for each sprite.
	 */
	private Placeholder[] cells;

	/**
	 * Image data for the sprite.
	 */
	private Image sheetImage;

	private byte[] pixels;

	/**
	 * Source x and y of each tile in the sheet image.
	 */
	private int[] srcX, srcY;

	/**
	 * Width (tileWidth) and height (tileHeight) of each tile.
	 *
	 * Number of columns and rows in the map.
	 */
	private int tileWidth, tileHeight, columns, rows;

	public final int getTileHeight()
	{
		return tileHeight;
	}

	public final int getRowCount()
	{
		return rows;
	}

	@Override
	public final void paintItem(Graphics g)
	{
		// / and % truncate toward zero. With viewX -20 and 16 px tiles, startCol -1 and offX 4
		// become startCol 0 and offX 20.
		int startCol = viewX / tileWidth;
		int startRow = viewY / tileHeight;

		int offX = -(viewX % tileWidth);
		int offY = -(viewY % tileHeight);

		int endX = viewWidth;
		int endY = viewHeight;

		if (startCol < 0)
		{
			offX -= startCol * tileWidth;
			startCol = 0;
		}

		if (startRow < 0)
		{
			offY -= startRow * tileHeight;
			startRow = 0;
		}

		// Stops at the last column; with 10 columns, startCol 8 and 16 px tiles, at most 32 px are
		// drawn.
		if (endX - offX > (columns - startCol) * tileWidth)
			endX = offX + (columns - startCol) * tileWidth;

		if (endY - offY > (rows - startRow) * tileHeight)
			endY = offY + (rows - startRow) * tileHeight;

		for (int y = offY, r = startRow; y < endY; y += tileHeight, r++)
			for (int x = offX, i = columns * r + startCol; x < endX; x += tileWidth, i++)
			{
				int tile;
				// & 0xFF reads the byte as 0..255; 0xFF marks an empty cell.
				if ((tile = pixels[i] & 0xFF) == 0xFF)
					continue;

				g.drawRegion(sheetImage, srcX[tile], srcY[tile], tileWidth, tileHeight, 0, posX + x, posY + y, Graphics.LEFT | Graphics.TOP);
			}
	}

	private static TileSheet readHeader(DataInputStream in) throws IOException
	{
		TileSheet sg = new TileSheet();

		// Header: unsigned byte tile width, unsigned byte tile height, unsigned short columns,
		// unsigned short rows.
		sg.tileWidth = in.readUnsignedByte();
		sg.tileHeight = in.readUnsignedByte();

		sg.columns = in.readUnsignedShort();
		sg.rows = in.readUnsignedShort();

		sg.objWidth = sg.tileWidth * sg.columns;
		sg.objHeight = sg.tileHeight * sg.rows;

		return sg;
	}

	public static TileSheet load(String path, SplashScreen pd) throws IOException
	{
		//Open the stream for the Sprite file
		DataInputStream in = PersistentStore.openResource(path);
		TileSheet sg = null;

		//Use a try/finally block so we know the stream will be closed again
		try
		{
			//Read the header in (tileWidth, tileHeight, rows and columns)
			sg = readHeader(in);

			//Skip a string that isn't used
			in.readUTF();

			//Create a placeholder for each sprite (defined by the number of rows and columns)
			int numSprites = sg.columns * sg.rows;

			//A flag tells whether the tile data follows
			if (in.readBoolean())
			{
				//Create the array of placeholders and source x and y coordinates
				sg.cells = new Placeholder[numSprites];
				sg.srcX = new int[numSprites];
				sg.srcY = new int[numSprites];

				//Loop through all the sprites
				for (int i = 0, x = 0, y = 0; i < numSprites; i++)
				{
					//Instantiate a new placeholder
					sg.cells[i] = new Placeholder();

					//Skip a byte, record the source position and step to the next tile's coordinates
					in.readUnsignedByte();
					sg.srcX[i] = x;
					sg.srcY[i] = y;
					// Source positions walk the sheet row by row, wrapping at objWidth. With 16 px
					// tiles and 4 columns, tile 5 sits at (16,16).
					if ((x += sg.tileWidth) >= sg.objWidth)
					{
						x = 0;
						y += sg.tileHeight;
					}
				}
			}
		}
		finally
		{
			in.close();
		}

		// The image is read from the same path after the stream is closed.
		sg.sheetImage = PersistentStore.loadImage(path);

		return sg;
	}

	/**
	 * Loads a tile map that shares the placeholders, image and source coordinates of an already loaded sheet.
	 */
	public static TileSheet loadPixels(TileSheet from, String path, SplashScreen pd) throws IOException
	{
		//Open the stream for the Sprite file
		DataInputStream in = PersistentStore.openResource(path);

		//Use a try/finally block so we know the stream will be closed again
		try
		{
			//Read the header in (tileWidth, tileHeight, rows and columns)
			TileSheet sg = readHeader(in);

			//Set the sprite image as well as the source x and y pixels obtained from the originally supplied sprite
			sg.cells = from.cells;
			// Shared by reference with from, so every map index must be below from's tile count.
			sg.sheetImage = from.sheetImage;
			sg.srcX = from.srcX;
			sg.srcY = from.srcY;

			//Read in the tile indices
			sg.pixels = new byte[sg.columns * sg.rows];
			// Throws EOFException if the file holds fewer than columns * rows bytes.
			in.readFully(sg.pixels);

			return sg;
		}
		finally
		{
			in.close();
		}
	}
}
