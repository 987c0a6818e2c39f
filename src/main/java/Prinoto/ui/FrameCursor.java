/*
 * Draws one frame of a SpriteSheet as a widget. setSheet builds frameOrder as the identity map 0
 * to n-1 and selects index 0. setIndex stores the index, and updateOffset sets originX and originY
 * to that frame's width and height.
 */
package Prinoto.ui;

import javax.microedition.lcdui.Graphics;

public class FrameCursor extends Widget {

    /**
     * 以spritesheet影格顯示的元件
     */
    protected SpriteSheet sheet;
    int frameIndex;
    private int[] frameOrder; // 索引對應到spritesheet裡的影格編號

    /**
     * 設定要秀出來的sprite
     *
     * @param sheet spritesheet
     */
    public final void setSheet(SpriteSheet sheet) {
        this.sheet = sheet;
        this.frameOrder = null;
        // A null sheet leaves frameOrder null and frameIndex unchanged.
        if (sheet != null) {
            frameOrder = new int[sheet.widths.length];
            for (int i = 0; i < frameOrder.length; i++) {
                frameOrder[i] = i;
            }
            setIndex(0);
        }
    }

    /**
     * 取得在spritesheet裡第幾張frame
     *
     * @return spritesheet裡的frameIndex
     */
    public final int getFrame() {
        // Needs a sheet: with none, frameOrder is null.
        return frameOrder[this.frameIndex];
    }

    protected void updateOffset(int sequence) {
        this.originX = this.sheet.getWidth(frameOrder[sequence]);
        this.originY = this.sheet.getHeight(frameOrder[sequence]);
    }

    public final void setIndex(int index) {
        updateOffset(this.frameIndex = index);
    }

    public void render(Graphics g) {
        if (sheet != null) {
            // The widget's width and height are passed as the drawing x and y.
            sheet.drawFrame(g, frameOrder[frameIndex], width, height);
        }
    }

    /**
     * 新增一FrameCursor物件
     *
     * @param sheet spritesheet
     */
    public FrameCursor(SpriteSheet sheet) {
        setSheet(sheet);
    }
}
