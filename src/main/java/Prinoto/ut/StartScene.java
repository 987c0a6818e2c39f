/*
 * Plays an intro animation. nextScene loads a twelve-frame sprite sheet, centres it and steps a
 * frame counter fifty times through tick, while render draws from that counter and the phase.
 * Phase 0 moves a sprite along frameTable. From frame 29, phase 1 slides frame 0 in from the right
 * using stateOffsets, and from frame 44 phase 2 adds frames 7 to 11. A nonzero result jumps to the
 * last step, and nextScene returns null after it.
 */
package Prinoto.ut;

import Prinoto.ui.GameEngine;
import Prinoto.ui.SpriteSheet;

import javax.microedition.lcdui.Graphics;

/**
 * 遊戲開頭畫面 (發行商標誌)
 */
public final class StartScene extends GameEngine {

    /** 標誌精靈集 */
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
        {2, 66, 18}, {1, 48, 12}, {3, 36, 6},
        {1, 24, 12}, {2, 12, 18}, {1, 6, 12}, {2, -12, 18},
        {1, -12, 12}, {3, -12, 6}, {1, -12, 12}, {2, -12, 18},
        {1, -12, 0}, {1, -6, -18}, {3, 0, -30}, {1, 11, -12},
        {1, 11, 0},
    };

    /** 標題滑入時的位移 */
    private final static int stateOffsets[][] = {
        {162, 0}, {126, 0}, {84, 0}, {42, 0}, {18, 0}, {6, 0}, {0, 0},
    };

    /** 進度指標 */
    private int phase, frame;

    /**
     * 播放開頭動畫，結束後傳回 null; 任一按鍵跳到最後一步
     */
    protected final GameEngine nextScene() {
        setBackground(0xFFFFFF);
        sprite = SpriteSheet.loadFromArrays("j_loading.png", new short[][]{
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

        // Centres frame 0; on a 240-wide screen originX = (240 - 144) / 2 = 48.
        originX = (screenWidth - sprite.getWidth(0)) / 2;
        originY = (screenHeight - sprite.getHeight(0)) / 2;

        running = true;
        int index = 0, wait = 100;
        while (index < 50) {
            if (result != 0) {
                clearResult();
                // Setting both counters to 49 leaves one more pass, which takes the 2000 ms wait
                // and draws the clamped final picture.
                index = frame = 49;
                phase = 2;
            }
            // Steps wait 100 ms until frame 44 and 250 ms after it: 44 × 100 + 5 × 250 + 2000 =
            // 7650 ms when nothing skips.
            switch (frame) {
                case 29:
                    phase = 1;
                    break;
                case 44:
                    phase = 2;
                    wait = 250;
                    break;
            }
            if (index == 49) {
                wait = 2000;
            }
            tick(wait);
            ++frame;
            ++index;
        }
        running = false;
        // The sprite is released once the loop ends; render draws nothing after that because
        // running is false.
        sprite = null;
        return null;
    }

    protected final void render(Graphics g) {
        if (!running) {
            return;
        }
        // Later phases also draw the earlier phases' parts.
        switch (phase) {
            case 2:
                // Frame 44 draws sprite frame 7, and frame 48 onward stays on frame 11.
                int j = (frame - 44 > 4 ? 4 : frame - 44);
                sprite.drawFrame(g, j + 7, originX + 144, originY + 18);
            case 1:
                // Frame 29 draws at offset 162; from frame 35 the offset stays at 0.
                int i = (frame - 29 > stateOffsets.length - 1 ? stateOffsets.length - 1 : frame - 29);
                sprite.drawFrame(g, 0, originX + stateOffsets[i][0], originY + stateOffsets[i][1]);
            case 0:
                // frameTable has 45 rows, so k stops at row 44, {1, 11, 0}.
                int k = (frame > 44 ? 44 : frame);
                sprite.drawFrame(g, frameTable[k][0], originX + frameTable[k][1], originY + frameTable[k][2]);
        }
    }
}
