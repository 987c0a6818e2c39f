package AltaRen.engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 用來管理遊戲精靈群的物件,功能是可以控制多個子精靈的位置資訊與呼叫繪圖等.
 */
public class SpriteGroup {
    /**存放子精靈的集合*/
    private Vector children = new Vector();
    /**可視範圍位置與大小的定義*/
    protected int viewX, viewY, viewWidth, viewHeight;
    /**精靈群本身位置與大小的定義*/
    protected int posX, posY,objWidth,objHeight;
    /**控制精靈群是否可視的flag*/
    private boolean visible;

    /**
     * 建立精靈群,可視範圍預設為不受限制
     */
    public SpriteGroup() {
    	visible = true;
        // An unbounded viewport keeps every child through the culling test.
        setViewport(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * 新增子精靈或子精靈群
     * @param o 可以是已存在SpriteGroup Instance 或繼承此物件的子類別物件(當作一個精靈)或一個新的SpriteGroup Instance.
     */
    public final void add(SpriteGroup o) {
        children.addElement(o);
    }

    /**
     * 移除子精靈或子精靈群
     * @param o 已存在於此管理群的子精靈或子精靈群.
     */
    public final void remove(SpriteGroup o) {
        children.removeElement(o);
    }

    /**
     * 於指定Graphics繪圖物件上繪製所有子精靈或子精靈群<br>
     * 繪圖座標會扣除可視範圍位移,只繪製落在可視範圍內的子精靈,先呼叫其paintItem()再遞迴繪製其子精靈<br>
     * @param g 指定的Graphics物件
     * @param ax 指定繪圖原始X軸
     * @param ay 指定繪圖原始Y軸
     */
    public final void paintChildren(Graphics g, int ax, int ay) {
        // Children are drawn from the last added to the first, so earlier-added ones end up on
        // top. Each child is drawn only if its box overlaps the viewport, with touching edges
        // counted.
        if (children.size() > 0) {
            int x = ax - viewX;
            int y = ay - viewY;
            // The viewport offset is applied as a translation and undone afterwards, leaving the
            // caller's Graphics unchanged.
            g.translate(x, y);
            SpriteGroup sg;
            for (int i = children.size(); --i >= 0;) {
            	sg=(SpriteGroup)children.elementAt(i);
                if (sg.visible && sg.posX < viewX + viewWidth && sg.posY < viewY + viewHeight) {
                    if (sg.posX + sg.objWidth >= viewX && sg.posY + sg.objHeight >= viewY) {
                    	sg.paintItem(g);
                    	// A child's own children use the child's position as their origin and the
                    	// child's own viewport.
                    	sg.paintChildren(g, sg.posX, sg.posY);
                    }
                }
            }
            g.translate(-x, -y);
        }
    }

    /**
     * 設定可視範圍的位置與大小 
     * @param viewportX 可視範圍X軸開始位置
     * @param viewportY 可視範圍Y軸開始位置
     * @param viewportWidth 可視範圍X軸方向
     * @param viewportHeight 可視範圍Y軸方向
     */
    public final void setViewport(int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        viewX = viewportX;
        viewY = viewportY;
        viewWidth = viewportWidth;
        viewHeight = viewportHeight;
    }

    /**
     * 取得這個定義的寬度
     * @return objWidth
     */
    public final int getObjWidth(){
    	return objWidth;
    }
    
    /**
     * 取得這個定義的高度
     * @return objHeight
     */
    public final int getObjHeight(){
    	return objHeight;
    }
    
    /**
     * 繪製實際圖像,供子類別覆寫
     * @param g 指定的Graphics物件
     */
    public void paintItem(Graphics g){}
}
