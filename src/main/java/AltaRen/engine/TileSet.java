package AltaRen.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import AltaRen.ui.PersistentStore;

/**
 * Tile群組<br>
 * <b>注意:請勿直接new一個實體,請使用靜態方法製作這個物件</b>
 */
public final class TileSet {

    /**Tile所在的x軸位置陣列,再繪圖時使用*/
    private int[] srcX;
    /**Tile所在的y軸位置陣列,再繪圖時使用*/
    private int[] srcY;
    /**Tile的寬度*/
    int[] widths;
    /**Tile的高度*/
    int[] heights;
    /**Tile的Image*/
    private Image image;
    /**未使用的欄位*/
    private int baseIndex = 0;

    /**
     * 傳回指定Tile的寬度
     * @param index 指定Tile
     * @return int
     */
    public final int getTileWidth(int index) {
        return widths[index];
    }

    /**
     * 傳回指定Tile的高度
     * @param index 指定Tile
     * @return int
     */
    public final int getTileHeight(int index) {
        return heights[index];
    }

    /**
     * 繪製Tile到指定Graphics上
     * @param g 指定Graphics
     * @param index 指定Tile
     * @param x 繪製位置X軸
     * @param y 繪製位置Y軸
     */
    public final void drawTile(Graphics g, int index, int x, int y) {
        // Drawn with no transform, anchored top-left; index must be below the layout length used
        // at creation.
        g.drawRegion(image, srcX[index], srcY[index], widths[index], heights[index], 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 自行設定Tile來源路徑來產生一個Tile。
     * 
     * @param path
     *            Tile圖片路徑
     * @param layout
     *            自定義資料(寬度,座標)
     * @return TileSet 回傳一個TileSet.
     */
    public static TileSet createFromPath(String path, short[][] layout, SplashScreen splash) {
        TileSet instance = new TileSet();
        // The image is loaded from path before the layout is applied.
        instance.image = PersistentStore.loadImage(path);
        return init(instance, layout, splash);
    }

    /**
     * 自行設定指定的Image物件來產生一個Tile。
     * 
     * @param image
     *            Tile圖片Image
     * @param layout
     *            自定義資料(寬度,座標)
     * @return TileSet 回傳一個TileSet.
     */
    public static TileSet createFromImage(Image image, short[][] layout, SplashScreen splash) {
        TileSet instance = new TileSet();
        instance.image = image;
        return init(instance, layout, splash);
    }

    protected TileSet() {
    }

    /**
     * 初始化Tile資料內容,主要用來計算與自訂義來源圖像切割長寬與座標
     * @param instance 指定TileSet 實體
     * @param layout 想要切割的來源佈局資料(寬度,高度,基準x,基準y)
     * @param splash 指定SplashScreen
     * @return instance
     */
    private static TileSet init(TileSet instance, short[][] layout, SplashScreen splash) {
        // Each layout row is {width, height, srcX, srcY}, in that order, and needs at least 4
        // entries. An empty layout gives a set with no tiles.
        instance.srcX = new int[layout.length];
        instance.srcY = new int[layout.length];
        instance.widths = new int[layout.length];
        instance.heights = new int[layout.length];
        for (int i = 0; i < layout.length; ++i) {
            instance.srcX[i] = layout[i][2];
            instance.srcY[i] = layout[i][3];
            instance.widths[i] = layout[i][0];
            instance.heights[i] = layout[i][1];
        }
        if (splash != null) {
            // The splash advances one step per TileSet built.
            splash.advance();
        }
        return instance;
    }
}
