package BeltaBex.ut;

import javax.microedition.lcdui.Graphics;

import BeltaBex.ui.GameEngine;
import BeltaBex.ui.SpriteAtlas;

/**
 * Publisher intro: the j_loading animation, 50 steps; a key skips to the last frame.
 */
public final class IntroScreen extends GameEngine {
    private SpriteAtlas sprite;
    private int offsetX, offsetY;
    private boolean running;

    /**
     * Each row is {frame, x, y}, with x and y relative to offsetX/offsetY; one row per step from
     * 0 to 44, and later steps keep showing row 44.
     */
    private static final int[][] keyframes = new int[][]{
        {1, -60, -12}, {1, -42, -6}, {1, -24, 6}, {2, -6, 18}, {1, 0, 12},
        {3, 6, 6}, {1, 12, 12}, {2, 18, 18}, {1, 24, 12}, {3, 30, 6},
        {1, 36, 12}, {2, 42, 18}, {1, 48, 12}, {3, 54, 6}, {1, 60, 12},
        {2, 66, 18}, {1, 66, 12}, {3, 66, 6}, {1, 66, 12}, {2, 66, 18},
        {4, 60, 12}, {5, 54, 6}, {6, 48, -6}, {6, 54, 0}, {6, 48, -6},
        {6, 54, 0}, {6, 48, -6}, {5, 54, 6}, {4, 60, 12}, {2, 66, 18},
        {1, 48, 12}, {3, 36, 6}, {1, 24, 12}, {2, 12, 18}, {1, 6, 12},
        {2, -12, 18}, {1, -12, 12}, {3, -12, 6}, {1, -12, 12}, {2, -12, 18},
        {1, -12, 0}, {1, -6, -18}, {3, 0, -30}, {1, 11, -12}, {1, 11, 0}
    };

    /** Frame 0 slides in from x+162 to x+0 during steps 29 to 35. */
    private static final int[][] stageOffsets = new int[][]{
        {162, 0}, {126, 0}, {84, 0}, {42, 0}, {18, 0}, {6, 0}, {0, 0}
    };

    private int phase, frame;

    public IntroScreen() {
    }

    protected final GameEngine nextScreen() {
        setBackground(0xFFFFFF);
        sprite = SpriteAtlas.create("j_loading.png", new short[][]{
            {144, 30, 0, 0}, {6, 6, 144, 0}, {6, 6, 150, 0}, {6, 6, 156, 0},
            {6, 12, 144, 6}, {12, 12, 144, 18}, {12, 24, 156, 6}, {18, 6, 0, 36},
            {18, 6, 18, 36}, {18, 6, 36, 36}, {18, 6, 54, 36}, {18, 6, 72, 36}
        }, null);
        // Centres frame 0, which is 144x30.
        offsetX = (screenWidth - sprite.getFrameWidth(0)) / 2;
        offsetY = (screenHeight - sprite.getFrameHeight(0)) / 2;
        running = true;
        int delay = 100;
        // 50 steps of about 100 ms; steps from 44 on take 250 ms and the last is held 2000 ms.
        for (int i = 0; i < 50; i++) {
            if (keyCode != 0) {
                clearKeyState();
                i = 49;
                frame = 49;
                phase = 2;
            }
            switch (frame) {
                case 29: phase = 1; break;
                case 44: delay = 250; phase = 2; break;
            }
            if (i == 49) delay = 2000;
            tick(delay);
            frame++;
        }
        running = false;
        sprite = null;
        return null;
    }

    protected final void render(Graphics g) {
        if (!running) return;
        int idx;
        // later phases fall through so the earlier layers are drawn as well
        switch (phase) {
            case 2:
                idx = frame - 44 > 4 ? 4 : frame - 44;
                sprite.drawFrame(g, idx + 7, offsetX + 144, offsetY + 18);
            case 1:
                idx = frame - 29 > stageOffsets.length - 1 ? stageOffsets.length - 1 : frame - 29;
                sprite.drawFrame(g, 0, offsetX + stageOffsets[idx][0], offsetY + stageOffsets[idx][1]);
            case 0:
                idx = frame > 44 ? 44 : frame;
                sprite.drawFrame(g, keyframes[idx][0], offsetX + keyframes[idx][1], offsetY + keyframes[idx][2]);
        }
    }
}
