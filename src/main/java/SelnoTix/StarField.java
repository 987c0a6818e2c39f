/*
 * Animates up to 40 sprite-sheet stars that appear near the top or left edge and drift down and to
 * the right. The stars live in parallel arrays indexed by slot, with x at positions[2i] and y at
 * positions[2i+1]. draw throttles updateStars to one step per 200 ms and then paints every active
 * slot.
 */
package SelnoTix;

import SelnoTix.engine.AnimatedSprite;
import SelnoTix.engine.ScreenManager;
import SelnoTix.engine.SpriteSheet;

import javax.microedition.lcdui.Graphics;

public final class StarField extends AnimatedSprite {
    private int frameCount = 0;
    private boolean[] active = new boolean[40];
    private int[] phase = new int[40];
    private int[] positions = new int[80];      // x,y pairs
    private int[] kind = new int[40];
    private long lastUpdateTime;

    /**
     * Each kind owns a block of five consecutive sheet frames, starting at 0, 5, 10 or 15.
     */
    private static final byte[] phaseOffsets = { 0, 5, 10, 15 };

    public StarField(SpriteSheet sheet) {
        super(sheet);
        updateStars(true);
    }

    /** Advance one animation step; may spawn new stars when 'spawn' is true. */
    private void updateStars(boolean spawn) {
        if (spawn) {
            frameCount = 0;
        }
        // The budget caps how many free slots this step fills; the lowest-index inactive slots are
        // taken first.
        int spawnBudget = spawn ? ScreenManager.randomInt(0, 2) : 0;
        for (int i = 0; i < 40; i++) {
            if (!active[i]) {
                if (spawnBudget > 0 && spawn) {
                    active[i] = true;
                    kind[i] = ScreenManager.randomInt(0, 4);
                    phase[i] = phaseOffsets[kind[i]] + ScreenManager.randomInt(0, 5);
                    // A random choice places the new star either in the band above topY, out to
                    // rightX, or in the strip left of leftX, down to bottomY.
                    if (ScreenManager.randomInt(0, 2) == 0) {
                        positions[i << 1] = ScreenManager.randomInt(0, ScreenLayout.rightX);
                        positions[(i << 1) + 1] = ScreenManager.randomInt(0, ScreenLayout.topY);
                    } else {
                        positions[i << 1] = ScreenManager.randomInt(0, ScreenLayout.leftX);
                        positions[(i << 1) + 1] = ScreenManager.randomInt(0, ScreenLayout.bottomY);
                    }
                    spawnBudget--;
                }
            } else {
                int base = phaseOffsets[kind[i]];
                // The phase cycles within the kind's block. For kind 2 (base 10), phase 14 becomes
                // 10 + (15 - 10) % 5 = 10.
                phase[i] = base + (phase[i] + 1 - base) % 5;
                positions[i << 1] += ScreenManager.randomInt(6, 12);
                positions[(i << 1) + 1] += ScreenManager.randomInt(6, 12);
                // Only y is tested, so a star is retired once it falls past the screen bottom even
                // if x already left on the right.
                if (positions[(i << 1) + 1] >= 0 + ScreenLayout.screenHeight) {
                    active[i] = false;
                }
            }
        }
    } // updateStars

    public final void draw(Graphics graphics) {
        if (System.currentTimeMillis() - lastUpdateTime > 200L) {
            // updateStars(true) resets frameCount to 0, so the pre-increment always reaches 1 here
            // and every update step may spawn stars.
            updateStars(++frameCount == 1);
            lastUpdateTime = System.currentTimeMillis();
        }
        // The clip spans the whole layout screen, so stars drawn at any position are not cut off
        // by a clip left over from earlier drawing.
        graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        for (int i = 0; i < 40; i++) {
            if (active[i]) {
                frames.drawFrame(graphics, phase[i], positions[i << 1], positions[(i << 1) + 1]);
            }
        }
    }
}
