/*
 * Models one cell of a grid-based matching board, holding flags for selection, match shields,
 * hints and special kinds, and drawing its own overlays. The static board field links every cell
 * to a shared LevelScreen whose grid the sweep and corner logic read, and whose score and counters
 * advance() and propagate() change. A clear starts with startSettle() and stage -1. Repeated
 * advance() calls then step stage toward 4 and may run a three-step fragment burst. Sweeping cells
 * walk outward one cell per sweep() call and settle the cells they reach, and the paint methods
 * draw whatever the current flags and counters describe.
 */
package Prinoto;

import Prinoto.ui.FrameCursor;
import Prinoto.ui.GameEngine;
import Prinoto.ui.SpriteSheet;
import javax.microedition.lcdui.Graphics;

public final class Gem extends FrameCursor {
    private boolean selected, matched, hidden, animating, active, sweeping;
    private boolean leftOpen, rightOpen, upOpen, downOpen;
    private boolean leftBlocked, rightBlocked, upBlocked, downBlocked;
    private boolean hintHorizontal, hintVertical, ready3, ready4;
    /**
     * Cell kind: 6 is treated as empty, since propagate() ignores it and paint() draws no frame
     * for it when not animating. Kind 5 adds to board.combo when reached, kinds 0 to 2 stop a
     * sweep direction, and kinds 3 and 4 are set at stage 3 and are skipped by every sweep.
     */
    private int kind = 6;
    /**
     * stage counts the removal animation: propagate() resets it to -1, advance() raises it by one
     * per call, and 4 means idle, so a fresh gem starts idle. pending counts burst steps, with 3
     * meaning no burst, and distance is how many cells the sweep has reached.
     */
    private int variant, frame, stage = 4, pending = 3, distance;
    /**
     * stepping is true while advance() still has work; settled marks a cell already hit in this
     * clear, so propagate() will not restart it until clearSettled().
     */
    private boolean stepping, settled;
    // Three (x, y) steps per burst path, in units of 6 pixels
    private int[][] offsets = {
            {0, -1, -1, -5, -3, 7},
            {-1, 0, -3, -4, -6, 8},
            {-1, 1, -5, -3, -10, 9},
            {1, -1, 2, -5, 4, 7},
            {2, 0, 4, -4, 7, 8},
            {2, 1, 6, -3, 11, 9}
    };
    /**
     * Row indexes into offsets, one burst path per fragment; order is shuffled so the four
     * fragments take their sprite frames in a random order.
     */
    private int[] picks = new int[4];
    private int[] order = {0, 1, 2, 3};
    /**
     * Set through setLink() with direction codes 1, 2, 6 and 5, the same codes the sweep uses,
     * drawn as edge frames by paint() and combined in pairs by markCorners().
     */
    private boolean linkLeft, linkRight, linkUp, linkDown;
    private boolean cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft;
    /**
     * Shared by all gems; advance(), sweep(), propagate() and markCorners() dereference it without
     * a check, so it must be assigned before they run.
     */
    public static LevelScreen board;

    public Gem(SpriteSheet sheet, int column, int row) {
        super(sheet);
        setPosition(column, row);
        setIndex(42);
    }

    /**
     * Only index 1 makes the gem selected and therefore drawable; the two hint flags decide
     * whether advance() can start a fragment burst.
     */
    public final void reset(int index, int num, boolean horizontal, boolean vertical) {
        this.selected = (index == 1);
        this.variant = num;
        this.hintHorizontal = horizontal;
        this.hintVertical = vertical;
        this.active = true;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final int getVariant() {
        return variant;
    }

    /**
     * Codes 1 and 6 match the sweep's steps along the row index, 2 and 5 along the column index;
     * any other code sets nothing.
     */
    public final void setLink(int direction) {
        switch (direction) {
            case 1:
                linkLeft = true;
                return;
            case 2:
                linkUp = true;
                return;
            case 6:
                linkRight = true;
                return;
            case 5:
                linkDown = true;
                return;
        }
    }

    public final void markReady3() {
        ready3 = true;
    }

    public final boolean isReady3() {
        return ready3;
    }

    public final void markReady4() {
        ready4 = true;
    }

    public final void setActive(boolean value) {
        active = value;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setMatched(boolean value) {
        matched = value;
    }

    public final boolean isMatched() {
        return matched;
    }

    public final void setHidden(boolean value) {
        hidden = value;
    }

    public final void setAnimating(boolean value) {
        animating = value;
    }

    /**
     * propagate() also sets stage to -1 right after this, so the animation plays from its start.
     */
    public final void startSettle() {
        settled = true;
        stepping = true;
    }

    public final boolean isSettled() {
        return settled;
    }

    public final void clearSettled() {
        settled = false;
    }

    public final void setStage(int value) {
        stage = value;
    }

    public final int getStage() {
        return stage;
    }

    // Steps the removal animation; returns true once it has finished
    public final boolean advance(boolean bonus) {
        // Once stepping has stopped every call returns true at once, so callers can keep polling a
        // finished gem.
        if (!stepping)
            return true;
        // Trace from stage -1 with no burst: calls raise stage to 0, 1, 2 and 3, and the fifth
        // call reaches 4 and returns true because pending is still 3. With a burst started at
        // stage 2, pending runs 0, 1, 2, 3 across the third to sixth calls, so true comes one call
        // later.
        if (stage < 4)
            if (++stage == 2 && bonus && (hintHorizontal || hintVertical)) {
                if (!matched) {
                    // -1 lets the increment below bring pending to 0 in this same call, so
                    // paintPicks() shows the first step at once.
                    pending = -1;
                    GameEngine.shuffle(order);
                    // The retry loops keep the two fragments of each pair on different paths; the
                    // first pair draws from the lower range, the second from the upper one.
                    picks[0] = GameEngine.randomInt(0, 3);
                    do
                        picks[1] = GameEngine.randomInt(0, 3);
                    while (picks[0] == picks[1]);
                    picks[2] = GameEngine.randomInt(3, 6);
                    do
                        picks[3] = GameEngine.randomInt(3, 6);
                    while (picks[2] == picks[3]);
                    // Only one hint is spent per burst, the horizontal one first, so the vertical
                    // one stays set.
                    if (hintHorizontal)
                        hintHorizontal = false;
                    else
                        hintVertical = false;
                    board.currentScore--;
                }
            } else if (stage == 3) {
                // At stage 3 the cell's next kind is chosen. With bonus play a matched gem only
                // loses its match flag and keeps its kind, a ready3 gem with no hints left becomes
                // kind 3, and a ready4 gem becomes kind 4, each flag cleared and reported to the
                // board. Every other case, including all cells without bonus play, becomes kind 6.
                if (bonus && matched)
                    matched = false;
                else if (bonus && !hintHorizontal && !hintVertical && ready3) {
                    kind = 3;
                    setIndex(38);
                    ready3 = false;
                    board.gemHidden = true;
                } else if (bonus && ready4) {
                    kind = 4;
                    setIndex(40);
                    ready4 = false;
                    board.bonusGemReady = true;
                } else
                    kind = 6;
            } else if (stage >= 4 && pending >= 3) {
                stepping = false;
                return true;
            }
        // Runs on every call, even after stage has reached 4, so the burst finishes its three
        // steps after the stage count stops.
        if (pending < 3)
            if (++pending >= 3) {
                stepping = false;
                return true;
            }
        return false;
    }

    /**
     * sweep() adds one to distance before testing, so extra -1 spends the first step on distance
     * 0, the gem's own cell, while 0 reaches neighbours at once. Kind 1 opens all four directions;
     * other kinds open only codes 2 and 5.
     */
    public final void beginSweep(int extra) {
        distance = extra;
        if (kind == 1)
            rightOpen = leftOpen = true;
        downOpen = upOpen = true;
        sweeping = true;
    }

    public final boolean isSweeping() {
        return sweeping;
    }

    // Extends the sweep one cell further in every open direction
    public final boolean sweep(int column, int row) {
        // A direction advances while its next cell lies inside the 7 by 8 grid, is not matched, is
        // not kind 3 or 4 and the direction is not blocked; the first failure closes it. A
        // direction blocked by propagate() closes on the following call, so the beam ends on the
        // cell that stopped it.
        distance++;
        if (row - distance >= 0 && !board.grid[column][row - distance].matched && board.grid[column][row - distance].kind != 3 && board.grid[column][row - distance].kind != 4 && !leftBlocked) {
            if (leftOpen)
                propagate(board.grid[column][row - distance], 1);
        } else
            leftBlocked = leftOpen = false;
        if (row + distance < 8 && !board.grid[column][row + distance].matched && board.grid[column][row + distance].kind != 3 && board.grid[column][row + distance].kind != 4 && !rightBlocked) {
            if (rightOpen)
                propagate(board.grid[column][row + distance], 6);
        } else
            rightBlocked = rightOpen = false;
        if (column - distance >= 0 && !board.grid[column - distance][row].matched && board.grid[column - distance][row].kind != 3 && board.grid[column - distance][row].kind != 4 && !upBlocked) {
            if (upOpen)
                propagate(board.grid[column - distance][row], 2);
        } else
            upBlocked = upOpen = false;
        if (column + distance < 7 && !board.grid[column + distance][row].matched && board.grid[column + distance][row].kind != 3 && board.grid[column + distance][row].kind != 4 && !downBlocked) {
            if (downOpen)
                propagate(board.grid[column + distance][row], 5);
        } else
            downBlocked = downOpen = false;
        if (!leftOpen && !rightOpen && !upOpen && !downOpen) {
            sweeping = false;
            return true;
        }
        return false;
    }

    /**
     * Empty and already settled cells are left alone, so each cell is triggered at most once until
     * clearSettled().
     */
    private void propagate(Gem neighbour, int direction) {
        int type;
        if ((type = neighbour.kind) != 6 && !neighbour.settled) {
            neighbour.startSettle();
            neighbour.stage = -1;
            // Kind 5 only raises the board's combo; kinds 0 and 1 start their own sweep, one step
            // later when reached through code 6 or 5; kind 2 goes to board.matchTiles().
            if (type == 5)
                board.combo++;
            else if (type <= 1)
                neighbour.beginSweep(direction == 6 || direction == 5 ? -1 : 0);
            else if (type == 2)
                board.matchTiles(neighbour);
            // Kinds 0 to 2 stop this gem's beam in the direction that reached them, while kind 5
            // lets it run on.
            if (type <= 2)
                switch (direction) {
                    case 1:
                        leftBlocked = true;
                        return;
                    case 2:
                        upBlocked = true;
                        return;
                    case 6:
                        rightBlocked = true;
                        return;
                    case 5:
                        downBlocked = true;
                        return;
                }
        }
    }

    public final void setKind(int type, int index) {
        kind = type;
        setIndex(index);
    }

    public final int getKind() {
        return kind;
    }

    /**
     * Corners come from pairs of link flags, and, for cells off the outer ring, from two selected
     * orthogonal neighbours whose shared diagonal cell is unselected. The interior bound keeps
     * every ±1 index inside the 7 by 8 grid.
     */
    public final void markCorners(int column, int row) {
        if (linkUp && linkLeft)
            cornerTopLeft = true;
        if (linkLeft && linkDown)
            cornerTopRight = true;
        if (linkDown && linkRight)
            cornerBottomRight = true;
        if (linkRight && linkUp)
            cornerBottomLeft = true;
        if (column > 0 && column < 6 && row > 0 && row < 7) {
            if (board.grid[column][row - 1].selected && board.grid[column - 1][row].selected && !board.grid[column - 1][row - 1].selected)
                cornerTopLeft = true;
            if (board.grid[column][row - 1].selected && board.grid[column + 1][row].selected && !board.grid[column + 1][row - 1].selected)
                cornerTopRight = true;
            if (board.grid[column][row + 1].selected && board.grid[column + 1][row].selected && !board.grid[column + 1][row + 1].selected)
                cornerBottomRight = true;
            if (board.grid[column][row + 1].selected && board.grid[column - 1][row].selected && !board.grid[column - 1][row + 1].selected)
                cornerBottomLeft = true;
        }
    }

    /**
     * frame becomes 0 at ticks that are multiples of 10 and 1 at five past, holding in between:
     * ticks 10 to 14 use 0, 15 to 19 use 1.
     */
    public final void paint(Graphics canvas, int tick) {
        if (!selected)
            return;
        if (tick % 10 == 0)
            frame = 0;
        else if (tick % 10 == 5)
            frame = 1;
        if (hintHorizontal)
            sheet.drawFrame(canvas, 45, width, height);
        else if (hintVertical)
            sheet.drawFrame(canvas, 44, width, height);
        // While stepping, the base sprite shows only before stage 2. Otherwise, when animating,
        // kind 5 cycles four frames and other kinds draw their base sprite. When not animating,
        // kind 5 draws its base sprite and other kinds except 6 blink, both only unless hidden.
        if (stepping) {
            if (stage < 2) {
                super.render(canvas);
                if (matched)
                    sheet.drawFrame(canvas, 42 + frame, width, height);
            }
        } else {
            if (animating)
                if (kind == 5)
                    sheet.drawFrame(canvas, getFrame() + tick % 4, width, height);
                else
                    super.render(canvas);
            else if (kind == 5 && !hidden)
                super.render(canvas);
            else if (kind != 6 && !hidden)
                sheet.drawFrame(canvas, getFrame() + frame, width, height);
            if (matched)
                sheet.drawFrame(canvas, 42 + frame, width, height);
        }
        if (linkLeft)
            MainScreen.animations[4].drawFrame(canvas, 0, width, height - 6);
        if (linkRight)
            MainScreen.animations[4].drawFrame(canvas, 1, width, height + 24);
        if (linkUp)
            MainScreen.animations[4].drawFrame(canvas, 2, width - 6, height);
        if (linkDown)
            MainScreen.animations[4].drawFrame(canvas, 3, width + 24, height);
    }

    public final void paintStage(Graphics canvas) {
        // Only stages 0 to 3 have frames, 46 to 49; idle stage 4 and the reset value -1 draw
        // nothing.
        if (stage < 4 && stage >= 0)
            sheet.drawFrame(canvas, 46 + stage, width - 6, height - 6);
    }

    public final void paintPicks(Graphics canvas) {
        // Step pending reads entries 2*pending and 2*pending+1 of the fragment's row: for picks[i]
        // = 4 at pending 1 that is (4, -4), drawn 24 pixels forward on the first coordinate and 24
        // back on the second.
        if (pending < 3)
            for (int i = 0; i < 4; i++)
                MainScreen.animations[10].drawFrame(canvas, 4 + order[i], width + offsets[picks[i]][pending << 1] * 6, height + offsets[picks[i]][(pending << 1) + 1] * 6);
    }

    public final void paintSweep(Graphics canvas) {
        // Heads move 24 pixels per cell of distance, and the positive directions subtract 30 more:
        // at distance 2 the code-6 head is drawn at height+18 and the code-1 head at height-48.
        if (sweeping && distance > 0) {
            if (leftOpen)
                MainScreen.animations[10].drawFrame(canvas, 0, width - 6, height - distance * 24);
            if (rightOpen)
                MainScreen.animations[10].drawFrame(canvas, 1, width - 6, height + distance * 24 - 30);
            if (upOpen)
                MainScreen.animations[10].drawFrame(canvas, 2, width - distance * 24, height - 6);
            if (downOpen)
                MainScreen.animations[10].drawFrame(canvas, 3, width + distance * 24 - 30, height - 6);
        }
    }

    public final void paintCorners(Graphics canvas) {
        if (cornerTopLeft)
            MainScreen.animations[4].drawFrame(canvas, 4, width - 6, height - 6);
        if (cornerTopRight)
            MainScreen.animations[4].drawFrame(canvas, 4, width + 24, height - 6);
        if (cornerBottomRight)
            MainScreen.animations[4].drawFrame(canvas, 4, width + 24, height + 24);
        if (cornerBottomLeft)
            MainScreen.animations[4].drawFrame(canvas, 4, width - 6, height + 24);
    }
}
