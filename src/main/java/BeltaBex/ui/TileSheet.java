package BeltaBex.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import BeltaBex.ut.SaveStore;

public final class TileSheet extends Asset {

    /**
     * Create a tile sheet based on an image name.
     * @param resName name of resource
     * @param loadingView loading view reference for progress
     * @return TileSheet instance
     * @throws IOException in case of read error
     */
    public static TileSheet create(String resName, LoadingView loadingView) throws IOException {
        // Layout: cell width and height (unsigned bytes), columns and rows (unsigned shorts), a
        // UTF string that is skipped, a flag, then one byte per cell if the flag is set. frameSize
        // is one row in pixels: 16-pixel cells × 10 columns = 160.
        TileSheet tileSheet;

        DataInputStream dis = SaveStore.openResource(resName);
        try {
            tileSheet = new TileSheet();
            tileSheet.cellWidth = dis.readUnsignedByte();
            tileSheet.cellHeight = dis.readUnsignedByte();
            tileSheet.columns = dis.readUnsignedShort();
            tileSheet.rows = dis.readUnsignedShort();
            tileSheet.frameSize = tileSheet.cellWidth * tileSheet.columns;

            dis.readUTF();

            final int numCells = tileSheet.columns * tileSheet.rows;
            final boolean useCellData = dis.readBoolean();

            // When the flag is false, cellX and cellY stay null.
            if (useCellData) {
                tileSheet.cellX = new int[numCells];
                tileSheet.cellY = new int[numCells];

                int x = 0, y = 0;

                for (int i = 0; i < numCells; ++i) {
                    // The per-cell byte only advances the stream. Positions are laid out row by
                    // row, so with 16x16 cells and 10 columns, cell 12 is at (32, 16).
                    dis.readUnsignedByte();
                    tileSheet.cellX[i] = x;
                    tileSheet.cellY[i] = y;
                    x += tileSheet.cellWidth;
                    // A new row starts once x reaches the row width.
                    if (x >= tileSheet.frameSize) {
                        x = 0;
                        y += tileSheet.cellHeight;
                    }
                }
            }

        } finally {
            dis.close();
        }
        // The image is loaded under the same resource name, after the data stream is closed.
        tileSheet.image = SaveStore.loadImage(resName);

        if (loadingView != null) {
            loadingView.advance();
        }
        return tileSheet;
    }

    /**
     * Source x-position in the image for each cell.
     */
    private int[] cellX;

    /**
     * Source y-position in the image for each cell.
     */
    private int[] cellY;

    /**
     * Width of a cell.
     */
    private int cellWidth;

    /**
     * Height of a cell.
     */
    private int cellHeight;

    /**
     * Number of columns in the asset.
     */
    private int columns;

    /**
     * Number of rows in the asset.
     */
    private int rows;

    /**
     * Handle to the image in the asset.
     */
    Image image;
}
