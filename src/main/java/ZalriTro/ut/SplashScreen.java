/*
 * Plays a fixed 50-step splash animation in nextGame and draws its current state in paint.
 * nextGame loads the sprite sheet and centres the origin on frame 0. It then advances frame and
 * index once per tick, switching phase at frames 29 and 44. paint uses phase and frame to draw the
 * character path, the sliding title and the closing frames. A pending command jumps straight to
 * the final long pause.
 */
package ZalriTro.ut;

import ZalriTro.App.GameEngine;
import ZalriTro.App.SpriteSheet;

import javax.microedition.lcdui.Graphics;

/**
 * 遊戲開頭畫面
 */
public final class SplashScreen extends GameEngine {

    /** 各種載入狀態精靈集 */
    private SpriteSheet sprite;

    /** 繪圖書寫起點 */
    private int originX, originY;

    /** 動畫執行中旗標 */
    private boolean running;

    /** 角色移動軌跡：{影格, x 位移, y 位移} */
    private final static int frameTable[][] = {
        {1, -60, -12}, {1, -42, -6}, {1, -24, 6}, {2, -6, 18},
        {1, 0, 12}, {3, 6, 6}, {1, 12, 12}, {2, 18, 18}, {1, 24, 12},
        {3, 30, 6}, {1, 36, 12}, {2, 42, 18}, {1, 48, 12}, {3, 54, 6},
        {1, 60, 12}, {2, 66, 18}, {1, 66, 12}, {3, 66, 6}, {1, 66, 12},
        {2, 66, 18}, {4, 60, 12}, {5, 54, 6}, {6, 48, -6}, {6, 54, 0},
        {6, 48, -6}, {6, 54, 0}, {6, 48, -6}, {5, 54, 6}, {4, 60, 12}, 
        {2, 66, 18},{1, 48, 12}, {3, 36, 6},
        {1, 24, 12}, {2, 12, 18}, {1, 6, 12}, {2, -12, 18},
        {1, -12, 12}, {3, -12, 6}, {1, -12, 12}, {2, -12, 18},
        {1, -12, 0}, {1, -6, -18}, {3, 0, -30}, {1, 11, -12},
        {1, 11, 0},
    };

    /** 遊戲標題滑入時的位移 */
    private final static int stateOffsets[][] = {
        {162, 0}, {126, 0}, {84, 0}, {42, 0}, {18, 0}, {6, 0}, {0, 0},
    };

    /** 進度指標 */
    private int phase, frame;

    /**
     * Bit 1 turns on loading and drawing of the second sheet, scSprite.
     */
    private byte flags = 0;
    private SpriteSheet scSprite;

    /**
     * 建構 SplashScreen object。
     */
    public SplashScreen() {
        this((byte) 0);
    } // constructor

    private SplashScreen(byte mode) {
    }

    /**
     * 播放開頭動畫，結束後傳回 null
     */
    protected final GameEngine nextGame() {
        super.setDepth(16777215);
        // 遊戲大標題
        sprite = SpriteSheet.load("j_loading.png", new short[][]{
            {144, 30, 0, 0},
            {6, 6, 144, 0},
            {6, 6, 150, 0},
            {6, 6, 156, 0},
            {6, 12, 144, 6},
            {12, 12, 144, 18},
            {12, 24, 156, 6},
            {18, 6, 0, 36},
            {18, 6, 18, 36},
            {18, 6, 36, 36},
            {18, 6, 54, 36},
            {18, 6, 72, 36},}, null);

        // 確認繪圖處理起點
        originX = (screenWidth - sprite.getWidth(0)) / 2;
        // Frame 0 is centred on screen; every other frame is placed relative to this origin.
        originY = (screenHeight - sprite.getHeight(0)) / 2;

        if ((flags & 1) > 0) {
            this.scSprite = SpriteSheet.load("j_loading_sc.png",
                    new short[][]{
                        {78, 18, 0, 0},
                        {78, 18, 0, 18},
                        {78, 18, 0, 36},
                        {78, 18, 0, 54},
                        {78, 18, 0, 72},
                    }, null);
        }

        // 開始動畫
        running = true;

        // 初始化繪圖幀數 Wait
        int index = 0,
                wait = 100;

        // index runs from 0 to 49, 50 ticks in all; frame stays equal to index unless a command
        // forces both to 49.
        while (index < 50) {
            // A pending command is cleared and the animation jumps to its last step in the closing
            // phase, so only the 2-second pause remains.
            if (pendingCode != 0) {
                resetCommand();
                index = frame = 49;
                phase = 2;
            }

            // 切換進度
            switch (frame) {
                case 29:
                    // 開始遊戲標題滑入
                    phase = 1;
                    break;
                case 44:
                    // 開始結尾動畫
                    phase = 2;
                    // Closing steps run at 250 ms instead of 100 ms.
                    wait = 250;
                    break;
            }

            // 到達結束部份暫停更久一點
            if (index == 49) {
                wait = 2000;
            }
            // With no command, the waits passed here add up to 44 × 100 + 5 × 250 + 2000 = 7650
            // ms.
            tick(wait);

            // 繪圖畫面幀數
            ++frame;
            ++index;
        }

        // 結束繪圖
        running = false;

        // 釋放資源
        this.sprite = null;
        return null;
    } // nextGame()

    protected final void paint(Graphics g) {
        // Nothing is drawn before nextGame sets running or after it finishes.
        if (!running) {
            return;
        }

        // 開始繪圖畫面，較後的階段也會繪出較前階段的內容
        switch (phase) {
            case 2:
                // j is frame minus 44, capped at 4. At frame 46 it is 2, which draws sprite frame
                // 9 and scSprite frame 2.
                int j = (frame - 44 > 4 ? 4 : frame - 44);
                sprite.drawFrame(g, j + 7, originX + 144, originY + 18);

                if ((flags & 1) > 0) {
                    this.scSprite.drawFrame(g, j, originX + 66, originY + 30);
                }

            case 1:
                // 遊戲標題滑入
                int i = (frame - 29 > stateOffsets.length - 1 ? stateOffsets.length - 1 : frame - 29);
                sprite.drawFrame(g, 0, originX + stateOffsets[i][0], originY + stateOffsets[i][1]);
            case 0:
                // 角色移動軌跡
                int k = (frame > 44 ? 44 : frame);
                sprite.drawFrame(g, frameTable[k][0], originX + frameTable[k][1], originY + frameTable[k][2]);
        }
    } // paint()
} // class SplashScreen
