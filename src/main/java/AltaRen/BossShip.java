/*
 * Runs a multi-part boss: update() takes it through a descent, a pause, then a drifting attack
 * loop whose phase field branches into timed special attacks. A separate stage field, advanced by
 * falling delayTicks thresholds, decides which of the thirteen FlashBar hit areas are enabled and
 * which damage tiles and markers paintItem draws. While stage is below 4, update() re-anchors the
 * FlashBars to the ship before the phase logic moves it, so collidesWith tests positions from the
 * previous call's movement. isEnabled2 is a separate per-call sequence that settles the ship,
 * attaches bursts of panels, shows a message, lifts the host's panel off screen and sinks the
 * ship. Vertical positions are compared after subtracting GameScreen2.frame, so all y limits are
 * relative to the scrolled view.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.GameEngine;
import AltaRen.engine.TileSet;

final class BossShip extends WidgetGroup
{
    private static int unusedBase = 0;
    /**
     * Side exhaust frames start at tile 1; with frameCount 6 they span tiles 1 to 6, which puts
     * turretFrame on tile 7.
     */
    private static int frameOffset = unusedBase + 1;
    private static int frameCount = 6;
    private static int turretFrame = frameOffset + frameCount;
    private static int frameStep = 3;
    /**
     * Attachment points for the eight side tiles drawn while stage is below 5; paintItem shifts
     * each x by -18.
     */
    private short[][] sideOffsets = {
        {35, 51}, {53, 46}, {70, 42}, {87, 38},
        {142, 38}, {159, 42}, {176, 46}, {194, 51}
    };
    /**
     * Points for the four turret tiles, drawn in every stage and also shifted by -18 in x.
     */
    private short[][] centerOffsets = {
        {77, 82}, {93, 78}, {149, 78}, {166, 82}
    };
    /**
     * Movement state in update(): 0 descends, 1 pauses, 2 drifts and fires, and 4, 5, 6 and 7 are
     * timed attacks that each return to 2.
     */
    private int phase;
    private int timer;
    private int anchorX;
    private int anchorY;
    private int swayX;
    private int swayY;
    /**
     * swayDirX 1 drifts right and any other value left; swayDirY 2 drifts up and any other value,
     * including the initial 0, drifts down, with clamping setting 3.
     */
    private int swayDirX;
    private int swayDirY;
    private boolean chainToggle;
    private int subCounter;
    /**
     * Damage stage 0 to 6; setStage maps it onto the FlashBar enabled flags and paintItem onto the
     * tiles drawn.
     */
    private byte stage;
    private int animTick;
    private int introStep;
    /**
     * Four rows of three (x, y) jitter pairs, x from randomRange(0, 6) and y from randomRange(0,
     * 12), added to marker positions in paintItem.
     */
    private int[][] aimTable;
    private int aimAngle;
    /**
     * Step counter shared by phases 4 to 7; each resets it to 0 before handing back to phase 2.
     */
    private int counter;

    /**
     * Builds the thirteen FlashBar hit areas from the first tile set, fills aimTable with random
     * jitter, and ends in stage 6 so every FlashBar starts disabled until setEnabled(true) moves
     * to stage 0.
     */
    public BossShip(TileSet[] tileSets, DrawTarget target)
    {
        super(tileSets, target);
        byte[] bytesA = {-4, -2, -1, 0};
        byte[] bytesB = {0, 0, 0, 0};
        phase = 0;
        stage = 0;
        aimTable = new int[4][6];
        // Each FlashBar is moved to a fixed offset from the ship in update(); index 12 is the only
        // one enabled in stages 1 to 3.
        children2 = new FlashBar[13];
        children2[0] = new FlashBar(tileSets[0], 30, 12);
        children2[1] = new FlashBar(tileSets[0], 30, 36);
        children2[2] = new FlashBar(tileSets[0], 48, 36);
        children2[3] = new FlashBar(tileSets[0], 48, 36);
        children2[4] = new FlashBar(tileSets[0], 30, 36);
        children2[5] = new FlashBar(tileSets[0], 30, 12);
        children2[6] = new FlashBar(tileSets[0], 18, 30);
        children2[7] = new FlashBar(tileSets[0], 6, 18);
        children2[8] = new FlashBar(tileSets[0], 18, 24);
        children2[9] = new FlashBar(tileSets[0], 12, 18);
        children2[10] = new FlashBar(tileSets[0], 12, 18);
        children2[11] = new FlashBar(tileSets[0], 30, 36);
        children2[12] = new FlashBar(tileSets[0], 18, 30);
        // Even columns take an x jitter and odd columns the matching y jitter, giving each row
        // three pairs for the three markers paintItem draws per row.
        for (int i = 0; i < aimTable.length; i++)
        {
            for (int j = 0; j < 6; j += 2)
            {
                aimTable[i][j] = GameEngine.randomRange(0, 6);
                aimTable[i][j + 1] = GameEngine.randomRange(0, 12);
            }
        }
        setStage((byte) 6);
    }

    /**
     * Draws the hull, animated exhaust, turrets and stage-dependent damage tiles and markers at
     * screen coordinates, and advances the shared state counter once per paint.
     */
    public final void paintItem(Graphics g)
    {
        if (frames == null)
        {
            return;
        }
        // getY() is in scrolled world space, so subtracting GameScreen2.frame gives the on-screen
        // y.
        int x = GameScreen.offsetX + getX();
        int y = GameScreen.offsetY + getY() - GameScreen2.frame;
        state++;
        items[3].drawTile(g, 0, x + 24 / 2, y + 48 / 2);
        frames.drawTile(g, 0, x, y);
        // Two phases three frames apart make neighbouring side tiles flicker out of step, changing
        // every second paint; e.g. state 10 gives phaseA 5 and phaseB 2, so tiles 6 and 3.
        int phaseA = state / 2 % frameCount;
        int phaseB = (phaseA + frameStep) % frameCount;
        if (stage < 5)
        {
            for (int i = 0; i < sideOffsets.length; i++)
            {
                frames.drawTile(g, frameOffset + (i % 2 == 0 ? phaseA : phaseB), x + sideOffsets[i][0] - 18, y + sideOffsets[i][1]);
            }
        }
        for (int i = 0; i < centerOffsets.length; i++)
        {
            frames.drawTile(g, turretFrame, x + centerOffsets[i][0] - 18, y + centerOffsets[i][1]);
        }
        // Stage 0 shows intact parts from frames tiles 8 to 10; every later stage swaps in
        // items[1] tiles at the same three spots.
        switch (stage)
        {
            default:
                break;
            case 0:
                frames.drawTile(g, 8, x + 78, y + 120);
                frames.drawTile(g, 9, x - 18, y + 72);
                frames.drawTile(g, 10, x + 150, y + 72);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                items[1].drawTile(g, 2, x + 78, y + 120);
                items[1].drawTile(g, 0, x - 18, y + 72);
                items[1].drawTile(g, 1, x + 150, y + 72);
                break;
        }
        // The central damage tile steps through items[2] tiles 1, 2 and 3 as stage goes 2, 3, then
        // 4 to 6.
        switch (stage)
        {
            default:
                break;
            case 2:
                items[2].drawTile(g, 1, x + 96, y + 61);
                break;
            case 3:
                items[2].drawTile(g, 2, x + 96, y + 61);
                break;
            case 4:
            case 5:
            case 6:
                items[2].drawTile(g, 3, x + 96, y + 61);
                break;
        }
        // Stage 0 and any value outside 1 to 6 return here, skipping all markers; stage 1 only
        // gets the common markers at the end.
        switch (stage)
        {
            default:
                return;
            case 1:
                break;
            // Stages 5 and 6 add three wreck tiles with jittered markers plus a row along the
            // wings, then fall through to also draw the stage 2 to 4 markers.
            case 5:
            case 6:
                items[2].drawTile(g, 4, x + 96, y + 22);
                for (int i = 0; i < 6; i += 2)
                {
                    // Marker x is x + 96 + jitter + 6*(i/2) - 6, so the three markers sit at x+90,
                    // x+96 and x+102 before jitter, and animTick + i staggers their animation.
                    drawMarker(g, animTick + i, x + 96 + aimTable[0][i] + (i / 2) * 6 - 6, y + 22 + aimTable[0][i + 1]);
                }
                items[2].drawTile(g, 4, x + 96, y + 34);
                for (int i = 0; i < 6; i += 2)
                {
                    drawMarker(g, animTick + i, x + 96 + aimTable[1][i] + (i / 2) * 6 - 6, y + 34 + aimTable[1][i + 1]);
                }
                drawMarker(g, animTick, x + 17, y + 46);
                drawMarker(g, animTick + 1, x + 23, y + 46);
                drawMarker(g, animTick + 2, x + 35, y + 41);
                drawMarker(g, animTick, x + 41, y + 41);
                drawMarker(g, animTick + 1, x + 52, y + 38);
                drawMarker(g, animTick + 2, x + 58, y + 37);
                drawMarker(g, animTick, x + 69, y + 34);
                drawMarker(g, animTick + 1, x + 75, y + 34);
                drawMarker(g, animTick + 2, x + 124, y + 34);
                drawMarker(g, animTick, x + 130, y + 34);
                drawMarker(g, animTick + 1, x + 141, y + 38);
                drawMarker(g, animTick + 2, x + 147, y + 38);
                drawMarker(g, animTick, x + 158, y + 41);
                drawMarker(g, animTick + 1, x + 164, y + 41);
                drawMarker(g, animTick + 2, x + 176, y + 46);
                drawMarker(g, animTick, x + 182, y + 46);
                items[2].drawTile(g, 4, x + 96, y + 92);
                for (int i = 0; i < 6; i += 2)
                {
                    drawMarker(g, animTick + i, x + 96 + aimTable[3][i] + (i / 2) * 6 - 6, y + 92 + aimTable[3][i + 1]);
                }
            case 2:
            case 3:
            case 4:
            {
                // These markers take x jitter from row 0 and y jitter from row 3 of aimTable.
                for (int i = 0; i < 6; i += 2)
                {
                    drawMarker(g, animTick + i, x + 96 + aimTable[0][i] + (i / 2) * 6 - 6, y + 61 + aimTable[3][i + 1]);
                }
                break;
            }
        }
        // Markers drawn for every stage from 1 to 6.
        drawMarker(g, animTick, x - 5, y + 83);
        drawMarker(g, animTick + 1, x + 20, y + 78);
        drawMarker(g, animTick + 2, x + 39, y + 73);
        drawMarker(g, animTick, x + 162, y + 73);
        drawMarker(g, animTick + 1, x + 179, y + 78);
        drawMarker(g, animTick + 2, x + 205, y + 83);
        drawMarker(g, animTick + 1, x + 94, y + 128);
        drawMarker(g, animTick + 2, x + 110, y + 124);
        drawMarker(g, animTick, x + 101, y + 125);
    }

    /**
     * Reports whether the given sprite touches one of the ship's hit areas, depending on whether
     * it is the host's panel and on the stage.
     */
    public final boolean collidesWith(ChaserSprite panel)
    {
        // Against the host's own panel every FlashBar counts, enabled or not, in any stage.
        if (panel == host.getPanel())
        {
            for (int i = 0; i < children2.length; i++)
            {
                if (children2[i].collidesWith(panel))
                {
                    return true;
                }
            }
        }
        switch (stage)
        {
            default:
                return false;
            // Stage 0 tests enabled FlashBars, then with no break falls through to also test
            // indices 11 and 12.
            case 0:
            {
                for (int i = 0; i < children2.length; i++)
                {
                    if (children2[i].isEnabled() && children2[i].collidesWith(panel))
                    {
                        return true;
                    }
                }
            }
            // Stages 1 to 3 test only FlashBars 11 and 12, ignoring their enabled flag; from stage
            // 4 up, other sprites never collide.
            case 1:
            case 2:
            case 3:
            {
                for (int i = 11; i < children2.length; i++)
                {
                    if (children2[i].collidesWith(panel))
                    {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Stores the stage and sets the FlashBar enabled flags for it; values outside 0 to 6 only
     * update the field.
     */
    private void setStage(byte newStage)
    {
        BossShip self = this;
        self.stage = newStage;
        switch (stage)
        {
            default:
                return;
            // Stage 0 enables FlashBars 0 to 11 and disables 12, since the flag is i < 12.
            case 0:
            {
                for (int i = 0; i < self.children2.length; i++)
                {
                    int j = i;
                    boolean flag = i < children2.length - 1;
                    self.children2[j].setEnabled(flag);
                }
                return;
            }
            // Stages 1 to 3 enable only index 12, the sole index above 11.
            case 1:
            case 2:
            case 3:
            {
                for (int i = 0; i < self.children2.length; i++)
                {
                    int j = i;
                    boolean flag = i > children2.length - 2;
                    self.children2[j].setEnabled(flag);
                }
                return;
            }
            // Stages 4 to 6 disable every FlashBar.
            case 4:
            case 5:
            case 6:
            {
                for (int i = 0; i < self.children2.length; i++)
                {
                    self.children2[i].setEnabled(false);
                }
                return;
            }
        }
    }

    /**
     * Runs one step of the sequence per call, keyed on introStep, and returns true once introStep
     * reaches 11, that is from the call finishing step 10 onward, while later calls keep sinking
     * the ship.
     */
    public final boolean isEnabled2()
    {
        boolean done = false;
        int i;
        switch (introStep)
        {
            default:
                break;
            // Step 0 resets the timer and unpauses the host before anything moves.
            case 0:
                timer = 0;
                host.setPaused(false);
                introStep++;
                break;
            case 1:
                // glide back to the resting position before exploding
                done = true;
                i = 1;
                // Moves 1 pixel per call toward x 12, snapping once within one pixel; e.g. x 15
                // steps to 14, then 13, and 13 snaps to 12.
                if (super.getX() - 12 > 1)
                {
                    super.moveBy(-i, 0);
                    done = false;
                }
                else if (super.getX() - 12 < -1)
                {
                    super.moveBy(i, 0);
                    done = false;
                }
                else
                {
                    super.setPosition(12, super.getY());
                }
                // Same approach for on-screen y with target 12; introStep advances only on a call
                // where neither axis moved.
                if (super.getY() - GameScreen2.frame - 12 > 1)
                {
                    super.moveBy(0, -i);
                    done = false;
                }
                else if (super.getY() - GameScreen2.frame - 12 < -1)
                {
                    super.moveBy(0, i);
                    done = false;
                }
                else
                {
                    super.setPosition(super.getX(), 12 + GameScreen2.frame);
                }
                if (done)
                {
                    introStep++;
                }
                break;
            // Steps 2 to 8 each attach one batch of panels, at points spreading farther from the
            // centre on successive calls.
            case 2:
                host.attachPanel(getX() + 99, getY() + 32, false, 1, true, null);
                host.attachPanel(getX() + 89, getY() + 44, false, 1, true, null);
                host.attachPanel(getX() + 109, getY() + 44, false, 1, true, null);
                host.attachPanel(getX() + 99, getY() + 59, false, 1, true, null);
                introStep++;
                break;
            case 3:
                host.attachPanel(getX() + 99, getY() + 16, false, 1, true, null);
                host.attachPanel(getX() + 75, getY() + 56, false, 1, true, null);
                host.attachPanel(getX() + 126, getY() + 56, false, 1, true, null);
                host.attachPanel(getX() + 99, getY() + 72, false, 1, true, null);
                introStep++;
                break;
            case 4:
                host.attachPanel(getX() + 99, getY() + 4, false, 1, true, null);
                host.attachPanel(getX() + 61, getY() + 60, false, 1, true, null);
                host.attachPanel(getX() + 142, getY() + 60, false, 1, true, null);
                host.attachPanel(getX() + 98, getY() + 87, false, 1, true, null);
                introStep++;
                break;
            case 5:
                host.attachPanel(getX() + 45, getY() + 66, false, 1, true, null);
                host.attachPanel(getX() + 155, getY() + 66, false, 1, true, null);
                introStep++;
                break;
            case 6:
                host.attachPanel(getX() + 37, getY() + 68, false, 1, true, null);
                host.attachPanel(getX() + 170, getY() + 68, false, 1, true, null);
                host.attachPanel(getX() + 99, getY() + 109, false, 1, true, null);
                introStep++;
                break;
            case 7:
                host.attachPanel(getX() + 13, getY() + 74, false, 1, true, null);
                host.attachPanel(getX() + 192, getY() + 74, false, 1, true, null);
                host.attachPanel(getX() + 99, getY() + 108, false, 1, true, null);
                introStep++;
                break;
            case 8:
                host.attachPanel(getX() - 10, getY() + 80, false, 1, true, null);
                host.attachPanel(getX() + 212, getY() + 80, false, 1, true, null);
                // The last batch also switches to stage 5, disabling all FlashBars and drawing the
                // wreck tiles and markers.
                setStage((byte) 5);
                introStep++;
                break;
            // Waits until timer exceeds 14, the 15th call, then shows message 54 and puts the host
            // in mode 8.
            case 9:
                timer++;
                if (timer > 14)
                {
                    timer = 0;
                    MessageScreen scr = new MessageScreen(GameScreen.splitStrings(54));
                    scr.setParent((GameEngine) host);
                    GameEngine.startEngine(scr);
                    ((GameScreen2) host).showCanvas();
                    host.setMode(8);
                    introStep++;
                }
                break;
            case 10:
                timer++;
                if (host.getPanel().getY() - GameScreen2.frame > -36)
                {
                    // The host panel climbs timer*timer/2 per call, so 0, 2, 4, 8, 12 pixels on
                    // calls 1 to 5, while the ship drops 8; once the panel's on-screen y is -36 or
                    // less it is pinned there at the ship's x and the host goes to mode 2.
                    host.getPanel().moveBy(0, -timer * timer / 2);
                    super.moveBy(0, 8);
                }
                else
                {
                    host.getPanel().setPosition(super.getX(), -36 + GameScreen2.frame);
                    host.setMode(2);
                    timer = 0;
                    introStep++;
                }
                break;
            // Sinks the ship 2 per call until its on-screen y passes 240, then sets stage 6
            // directly, without setStage, and moves to step 12, which no case handles.
            case 11:
                if (getY() - GameScreen2.frame > 240)
                {
                    stage = 6;
                    introStep++;
                }
                else
                {
                    super.moveBy(0, 2);
                }
        }
        if (introStep >= 11)
        {
            return true;
        }
        return false;
    }

    /**
     * Reports false only when the base flag is off and stage is 6; in any other stage the ship
     * counts as enabled whatever the base flag.
     */
    public final boolean isEnabled()
    {
        if (!super.isEnabled() && stage == 6)
        {
            return false;
        }
        return true;
    }

    /**
     * Enabling resets the stage to 0, which enables FlashBars 0 to 11; disabling leaves the stage
     * unchanged.
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (enabled)
        {
            setStage((byte) 0);
        }
    }

    /**
     * Per-call logic: advances the damage stage from delayTicks, re-anchors the FlashBars, then
     * runs the current movement phase.
     */
    public final void update()
    {
        int i;
        // animTick, which staggers markers in paintItem, only runs once stage has left 0.
        if (stage > 0)
        {
            animTick++;
        }
        // From stage 4 on, the ship freezes here: no stage changes, FlashBar moves or attacks.
        if (stage >= 4)
        {
            return;
        }
        // The else-if chain advances at most one stage per call; e.g. stage 0 with delayTicks 5999
        // moves to 1, and reaching 2 needs a later call with delayTicks below 4000.
        if (delayTicks <= 0 && stage == 3)
        {
            setStage((byte) 4);
            host.setSpeed(host.getLevel() + 4000);
        }
        else if (delayTicks < 2000 && stage == 2)
        {
            setStage((byte) 3);
        }
        else if (delayTicks < 4000 && stage == 1)
        {
            setStage((byte) 2);
        }
        else if (delayTicks < 6000 && stage == 0)
        {
            // Crossing 6000 attaches ten panels, three with the third argument true, and raises
            // host speed to level + 3000; stage 4 later sets level + 4000.
            host.attachPanel(getX() + 45, getY() + 66, false, 1, true, null);
            host.attachPanel(getX() + 155, getY() + 66, false, 1, true, null);
            host.attachPanel(getX() + 37, getY() + 68, false, 1, true, null);
            host.attachPanel(getX() + 170, getY() + 68, false, 1, true, null);
            host.attachPanel(getX() - 10, getY() + 80, false, 1, true, null);
            host.attachPanel(getX() + 212, getY() + 80, false, 1, true, null);
            host.attachPanel(getX() + 78, getY() + 120, true, 1, true, null);
            host.attachPanel(getX() + 78, getY() + 132, true, 1, true, null);
            host.attachPanel(getX() + 102, getY() + 120, true, 1, true, null);
            host.attachPanel(getX() + 102, getY() + 132, false, 1, true, null);
            setStage((byte) 1);
            host.setSpeed(host.getLevel() + 3000);
        }
        // Hit areas are placed before this call's phase movement, so they trail the ship by one
        // call.
        children2[0].setPosition(super.getX() - 12, super.getY() + 78);
        children2[1].setPosition(super.getX() + 18, super.getY() + 48);
        children2[2].setPosition(super.getX() + 48, super.getY() + 42);
        children2[3].setPosition(super.getX() + 114, super.getY() + 42);
        children2[4].setPosition(super.getX() + 162, super.getY() + 48);
        children2[5].setPosition(super.getX() + 192, super.getY() + 78);
        children2[6].setPosition(super.getX() + 96, super.getY() + 72);
        children2[7].setPosition(super.getX() + 102, super.getY() + 102);
        children2[8].setPosition(super.getX() + 96, super.getY() + 120);
        children2[9].setPosition(super.getX() + 84, super.getY() + 132);
        children2[10].setPosition(super.getX() + 114, super.getY() + 132);
        children2[11].setPosition(super.getX() + 90, super.getY() + 6);
        children2[12].setPosition(super.getX() + 96, super.getY() + 42);

        switch (phase)
        {
            default:
                return;
            // Phase 0 descends until on-screen y passes 12, snaps back to 12, shows message 49 and
            // starts the pause.
            case 0:
            {
                if (super.getY() - GameScreen2.frame > 12)
                {
                    super.setPosition(super.getX(), 12 + GameScreen2.frame);
                    MessageScreen scr = new MessageScreen(GameScreen.splitStrings(49), 4);
                    scr.setParent((GameEngine) host);
                    GameEngine.startEngine(scr);
                    ((GameScreen2) host).showCanvas();
                    phase = 1;
                }
                else
                {
                    // The descent step is whatever host.getScore() returns on this call.
                    i = host.getScore();
                    super.moveBy(0, i);
                }
                return;
            }
            // Phase 1 waits until timer exceeds 10, then records the current spot as the sway
            // anchor and enters phase 2.
            case 1:
            {
                timer++;
                if (timer > 10)
                {
                    timer = 0;
                    anchorX = getX();
                    anchorY = getY() - GameScreen2.frame;
                    // Parity of the clock picks the first horizontal drift direction.
                    swayDirX = System.currentTimeMillis() % 2L == 0L ? 0 : 1;
                    turnCount = 1;
                    phase = 2;
                    return;
                }
                break;
            }
            // Phase 2 sways around the anchor, fires on a schedule and jumps to special attacks in
            // certain x bands; timer counts calls and is tested before it increments at the end.
            case 2:
            {
                // Sway updates every third call; offset is swayX*12/24, so swayX 5 gives 2 and -5
                // gives -2, as integer division truncates toward zero.
                if (timer % 3 == 0)
                {
                    swayX = swayDirX == 1 ? swayX + 1 : swayX - 1;
                    int offX = swayX * 12 / 24;
                    swayY = swayDirY == 2 ? swayY - 1 : swayY + 1;
                    int offY = swayY * 12 / 24;
                    super.setPosition(anchorX + offX, anchorY + offY + GameScreen2.frame);
                    // x is clamped to -54..96 and on-screen y to -12..36, and hitting an edge
                    // turns that axis's drift back inward.
                    if (getX() < -54)
                    {
                        swayDirX = 1;
                        super.setPosition(-54, super.getY());
                    }
                    else if (getX() > 96)
                    {
                        swayDirX = 0;
                        super.setPosition(96, super.getY());
                    }
                    if (getY() - GameScreen2.frame < -12)
                    {
                        swayDirY = 3;
                        super.setPosition(super.getX(), -12 + GameScreen2.frame);
                    }
                    else if (getY() - GameScreen2.frame > 36)
                    {
                        swayDirY = 2;
                        super.setPosition(super.getX(), 36 + GameScreen2.frame);
                    }
                }
                // Every 120 calls there is a chance to reverse horizontal drift, and every 30
                // calls vertical drift, each when randomRange(0, 4) returns 0.
                if (timer % 120 == 0 && GameEngine.randomRange(0, 4) == 0)
                {
                    if (swayDirX == 1)
                    {
                        swayDirX = 0;
                    }
                    else
                    {
                        swayDirX = 1;
                    }
                }
                if (timer % (6 * 5) == 0 && GameEngine.randomRange(0, 4) == 0)
                {
                    if (swayDirY == 2)
                    {
                        swayDirY = 3;
                    }
                    else
                    {
                        swayDirY = 2;
                    }
                }
                // Fires during the first half of each 144-call cycle, every 12th call; e.g. timer
                // 60 gives 60/12%12 = 5 and fires, while timer 84 gives 7 and does not.
                if (timer / 12 % 12 < 6)
                {
                    if (timer % (12) == 0)
                    {
                        int laserX = getX() + 62;
                        int laserY = getY() + 89;
                        // Outer guns aim at the host's panel using 180 plus its angle to the
                        // muzzle; the two inner guns fire at a fixed 270.
                        host.drawSprite(laserX, laserY, 0, 12, 180 + host.getPanel().angleTo(laserX, laserY), 7);
                        laserX = getX() + 78;
                        laserY = getY() + 85;
                        host.drawSprite(laserX, laserY, 0, 12, 270, 7);
                        laserX = getX() + 134;
                        laserY = getY() + 85;
                        host.drawSprite(laserX, laserY, 0, 12, 270, 7);
                        laserX = getX() + 151;
                        laserY = getY() + 89;
                        host.drawSprite(laserX, laserY, 0, 12, 180 + host.getPanel().angleTo(laserX, laserY), 7);
                    }
                }
                // Checked every 10 calls on bands 5 pixels wide: x 13 to 17 gives phase 4, bands 1
                // and 3 give phase 6, and bands 0 and 4 or no band keep drifting.
                if (timer % 10 == 0)
                {
                    // the horizontal band the ship is in picks the special attack
                    int x = getX();
                    byte oldChildIndex = -1;
                    if (x > -54 && x < -48)
                    {
                        oldChildIndex = 0;
                    }
                    else if (x > -24 && x < -18)
                    {
                        oldChildIndex = 1;
                    }
                    else if (x > 12 && x < 18)
                    {
                        oldChildIndex = 2;
                    }
                    else if (x > 54 && x < 60)
                    {
                        oldChildIndex = 3;
                    }
                    else if (x > 90 && x < 96)
                    {
                        oldChildIndex = 4;
                    }
                    switch (oldChildIndex)
                    {
                        default:
                            break;
                        case 1:
                        case 3:
                            phase = 6;
                            break;
                        case 2:
                            phase = 4;
                            break;
                    }
                }
                timer++;
                return;
            }
            // Phase 4 fires four sprites at 0, 90, 180 and 270 degrees from x+105, y+32 on each of
            // six calls, then returns to phase 2 on the seventh.
            case 4:
            {
                if (counter++ < 6)
                {
                    int burstX = getX() + 37 + 8 + 60;
                    int burstY = getY() + 26 + 6;
                    host.drawSprite(burstX, burstY, 7, 7 * 2, 0, 7);
                    host.drawSprite(burstX, burstY + 5, 7, 7 * 2, 90, 7);
                    host.drawSprite(burstX, burstY + 10, 7, 7 * 2, 180, 7);
                    host.drawSprite(burstX, burstY + 14, 7, 7 * 2, 270, 7);
                    return;
                }
                counter = 0;
                phase = 2;
                return;
            }
            // Phase 5 fires five volleys with all four guns aimed at the host's panel, then
            // returns to phase 2 on the sixth call.
            case 5:
            {
                if (counter++ < 5)
                {
                    int laserX = getX() + 62;
                    int laserY = getY() + 89;
                    host.drawSprite(laserX, laserY, 0, 12, 180 + host.getPanel().angleTo(laserX, laserY), 7);
                    laserX = getX() + 78;
                    laserY = getY() + 85;
                    host.drawSprite(laserX, laserY, 0, 12, 180 + host.getPanel().angleTo(laserX, laserY), 7);
                    laserX = getX() + 134;
                    laserY = getY() + 85;
                    host.drawSprite(laserX, laserY, 0, 12, 180 + host.getPanel().angleTo(laserX, laserY), 7);
                    laserX = getX() + 151;
                    laserY = getY() + 89;
                    host.drawSprite(laserX, laserY, 0, 12, 180 + host.getPanel().angleTo(laserX, laserY), 7);
                    return;
                }
                counter = 0;
                phase = 2;
                return;
            }
            // Phase 6 fixes an aim angle on its first call, then over counter values 2 to 15 fires
            // a fan on each even value and a single aimed shot on multiples of 4, going back to
            // phase 2 when counter reaches 16.
            case 6:
            {
                if (counter++ == 0)
                {
                    int laserX = getX() + 102;
                    int laserY = getY() + 103;
                    aimAngle = 180 + host.getPanel().angleTo(laserX, laserY);
                    return;
                }
                else if (counter < 16)
                {
                    if (counter % 2 == 0)
                    {
                        int laserX = getX() + 102;
                        int laserY = getY() + 103;
                        // Fans alternate between four shots 50 degrees apart and six shots 30
                        // degrees apart, both spanning aimAngle ±75, giving seven fans at counter
                        // 2, 4, ..., 14.
                        if (chainToggle)
                        {
                            int[] coords = {laserX, laserY, laserX, laserY, laserX, laserY, laserX, laserY};
                            int[] angles = {aimAngle - 75, aimAngle - 25, aimAngle + 25, aimAngle + 75};
                            host.drawPoly(coords, angles, 12, 6);
                        }
                        else
                        {
                            int[] coords = {laserX, laserY, laserX, laserY, laserX, laserY, laserX, laserY, laserX, laserY, laserX, laserY};
                            int[] angles = {aimAngle - 75, aimAngle - 45, aimAngle - 15, aimAngle + 15, aimAngle + 45, aimAngle + 75};
                            host.drawPoly(coords, angles, 12, 6);
                        }
                        chainToggle = !chainToggle;
                    }
                    if (counter % 4 == 0)
                    {
                        // This shot starts at posX, posY rather than at the fan's origin.
                        host.drawSprite(posX, posY, 0, 12, aimAngle, 7);
                        return;
                    }
                    break;
                }
                counter = 0;
                phase = 2;
                return;
            }
            // Phase 7 nudges down 6, waits six calls, dives 12 per call to on-screen y 120, holds
            // for eleven calls, climbs 12 per call back to 12, then returns to phase 2.
            case 7:
            {
                switch (counter)
                {
                    default:
                        return;
                    case 0:
                        super.moveBy(0, 6);
                        counter = 1;
                        return;
                    case 1:
                    {
                        if (subCounter++ >= 5)
                        {
                            counter = 2;
                            subCounter = 0;
                            return;
                        }
                        return;
                    }
                    case 2:
                    {
                        // An overshoot is snapped back, so the dive ends exactly at on-screen y
                        // 120.
                        if (super.getY() - GameScreen2.frame < 120)
                        {
                            super.moveBy(0, 12);
                        }
                        else
                        {
                            super.setPosition(getX(), 120 + GameScreen2.frame);
                            counter = 3;
                        }
                        return;
                    }
                    case 3:
                    {
                        if (subCounter++ < 10)
                        {
                            return;
                        }
                        subCounter = 0;
                        counter = 4;
                        return;
                    }
                    case 4:
                    {
                        i = super.getY() - GameScreen2.frame;
                        if (i > 12)
                        {
                            super.moveBy(0, -12);
                        }
                        else
                        {
                            super.setPosition(getX(), 12 + GameScreen2.frame);
                            counter = 5;
                        }
                        return;
                    }
                    case 5:
                    {
                        counter = 0;
                        phase = 2;
                        return;
                    }
                }
            }
        }
    }
}
