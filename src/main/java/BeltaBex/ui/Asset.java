package BeltaBex.ui;

import java.util.Vector;

/**
 * Base class for loaded assets.
 */
public class Asset {

    /**
     * Pixel width of one full row of cells.
     */
    protected int frameSize;

    /**
     * Subclasses such as TileSheet set frameSize themselves after construction.
     */
    public Asset() {
        new Vector();
    }

}
