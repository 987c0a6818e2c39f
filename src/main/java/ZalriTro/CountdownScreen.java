/*
 * Runs a connection wait screen: nextGame drives either a hosting session (type 5) or a search
 * session (type 6) through a shared phase value, while paint shows the phase message, an optional
 * seconds count and a sliding bar. Each wait loop advances the bar with moveBar, sleeps through
 * tick and polls input, either through waitForInput or the same check written inline. setPhase
 * picks the message and decides whether the bar moves and whether seconds are shown. A successful
 * connection configures stageManager and gameState.currentState and returns a new GameScreen2;
 * otherwise control falls to a menu of retry and leave items read through getSelectedItem.
 */
package ZalriTro;

import ZalriTro.App.GameEngine;
import javax.microedition.lcdui.Graphics;

// Connection screen with a bouncing progress bar and a countdown message.
public final class CountdownScreen extends MenuScreen {
    /**
     * Maximum number of polling steps for the host wait loops; with a 200 ms step, 50 steps is 10
     * s and 600 steps is 120 s.
     */
    private int limit;
    private int stepDelay;
    /**
     * Milliseconds shown as whole seconds while showCountdown is set; it counts down while hosting
     * and counts up from zero while searching.
     */
    private int remainingMs;
    /**
     * Current step of the connection flow; setPhase maps phase n to messages[57 + n], and nextGame
     * treats 0 as the point where hosting or searching starts.
     */
    private int phase;
    private boolean barMoving;
    private boolean barForward = true;
    /**
     * Left edge of the slider inside the track, moved in 6-pixel steps between 0 and maxBarOffset.
     */
    private int barOffset = 0;
    private String message2 = null;
    private boolean showCountdown = false;
    private boolean answered = false;
    private static int counter = 0;
    private static int barY = 48;
    private static int barWidth = 180;
    /**
     * Layout on a 240-pixel-wide area: barX and messageX are (240 - 180) / 2 = 30, maxBarOffset is
     * 180 - 24 = 156 so the 24-pixel slider stays inside the track, and lineOffset is (120 - 48) /
     * 2 = 36.
     */
    private static int barX = (240 - barWidth) / 2;
    private static int maxBarOffset = barWidth - 24;
    private static int messageY = 120;
    private static int wrapWidth = 204;
    private static int messageX = (240 - barWidth) / 2;
    private static int lineOffset = (messageY - barY) / 2;
    private String[] wrappedLines;

    public CountdownScreen(int kind) {
        super(kind);
    }

    protected final void paint(Graphics g) {
        GameScreen.gameState.drawFrame(g, true);
        GameScreen.gameState.drawTitle(g, MenuScreen2.slotCodes[type]);
        int left = GameScreen.offsetX;
        int top = GameScreen.offsetY + barY;
        // Background band 96 pixels tall starting at barY, behind both the message and the bar.
        GameEngine.drawTiled(g, GameScreen.gameState.sprites[1], 15, left, top, 240, 96);
        int barLeft = GameScreen.offsetX + barX;
        int messageBaseY = GameScreen.offsetY + messageY;
        int barStart = barLeft;
        Graphics g2 = g;
        CountdownScreen self = this;
        String text = self.message2;
        if (self.showCountdown) {
            // Seconds are truncated, so 9800 ms shows as 9s.
            text = text + ":" + (self.remainingMs / 1000) + "s";
        }
        // Wrapping is redone on every paint because the appended seconds change the text.
        self.wrappedLines = wrapText(text, wrapWidth);
        int lineHeight;
        // Lines are stacked upward so the last one sits one line height above messageBaseY; a
        // single line is lifted by a further lineOffset plus half a line so it sits between the
        // band top and the bar.
        if (self.wrappedLines.length == 1) {
            lineHeight = lineOffset + GameEngine.getLineHeight(true) / 2;
        } else {
            lineHeight = GameEngine.getLineHeight(true);
        }
        for (int i = 0; i < self.wrappedLines.length; i++) {
            GameEngine.drawOutlinedText(g2,
                    self.wrappedLines[i],
                    GameScreen.offsetX + messageX,
                    messageBaseY - lineHeight * (self.wrappedLines.length - i),
                    0,
                    16777215);
        }
        // Track first, then the slider: a 12-pixel middle block at barOffset + 6 between two
        // 6-pixel end blocks, 24 pixels in all.
        g.setColor(0);
        g.fillRect(barStart, messageBaseY, barWidth, 12);
        g.setColor(16776960);
        g.fillRect(barStart + barOffset + 6, messageBaseY, 12, 12);
        g.setColor(12039936);
        g.fillRect(barStart + barOffset, messageBaseY, 6, 12);
        g.fillRect(barStart + barOffset + 18, messageBaseY, 6, 12);
        // Menu items scroll cyclically: row i shows itemIds[(i + scrollOffset) % itemCount] and is
        // highlighted when i equals cursor.
        for (int i = 0; i < visibleCount; i++) {
            int itemId = itemIds[(i + scrollOffset) % itemCount];
            GameScreen.gameState.drawItem(g, type, itemId, i, i == cursor, frameCount);
        }
        GameScreen.gameState.drawArrows(g, cursorX, cursorY, false, -1, -1, screenWidth, 0);
    }

    /**
     * This returns true only when input handling set result to 1 or 2. answered is then set, so
     * the caller treats the end of its wait as a user cancel rather than a timeout.
     */
    private boolean waitForInput() {
        if (pendingArg != 0 || pendingCode != 0) {
            handleInput();
            if (result == 1 || result == 2) {
                frameCount = 0;
                answered = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a state code from the host or loader to a phase. Codes 0, 8 and 9 leave the phase
     * alone; 1 and 3 switch to phase 4, and 4 and 7 to phase 5, only when not already there, so
     * repeated reports do not reset the display; 2 and 12 give phase 1, 5 and 6 give 6, and 10 and
     * 11 give 7.
     */
    private void applyAction(int action) {
        switch (action) {
            case 0:
                return;
            case 1:
            case 3:
                if (phase != 4) {
                    setPhase(4);
                    return;
                }
                break;
            case 2:
                setPhase(1);
                return;
            case 4:
            case 7:
                if (phase != 5) {
                    setPhase(5);
                    return;
                }
                break;
            case 5:
            case 6:
                setPhase(6);
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
            case 11:
                setPhase(7);
                return;
            case 12:
                setPhase(1);
                break;
        }
    }

    protected final GameEngine nextGame() {
        cursorY = 1;
        setTexts("", GameScreen.gameState.messages[51]);
        setPhase(0);
        resetCommand();
        // Each pass runs one session block and then reads the menu; the only ways out are
        // returning a GameScreen2 or, for item 35, a MenuScreen(4).
        while (true) {
            // Cleared so that an answer from the previous pass does not end the next wait at once.
            result = 0;
            session:
            {
                // Hosting starts only from phase 0; after a failure the phase is nonzero, so the
                // next pass drops to the input wait below until the user picks a menu item.
                if (type == 5 && phase == 0) {
                    if (GameScreen.gameState.host == null) {
                        GameScreen.gameState.host = new BtServer();
                    }
                    // Started with mode - 1, the same client count the second wait below waits
                    // for.
                    GameScreen.gameState.host.start6(GameScreen.gameState.mode - 1);
                    int count = 0;
                    // First wait: up to 50 steps of 200 ms while the host stays idle, with
                    // remainingMs running down from 10000 in step with the steps.
                    limit = 50;
                    stepDelay = 200;
                    remainingMs = 10000;
                    resetCommand();
                    while (GameScreen.gameState.host.isIdle()) {
                        count++;
                        if (count >= limit) {
                            break;
                        }
                        remainingMs -= stepDelay;
                        moveBar();
                        tick((long) stepDelay);
                        frameCount++;
                    }
                    if (GameScreen.gameState.host.isRunning()) {
                        int count2 = 0;
                        answered = false;
                        limit = 600;
                        stepDelay = 200;
                        remainingMs = 120000;
                        setPhase(2);
                        resetCommand();
                        // Waits until exactly mode - 1 clients have joined, for at most 600 steps
                        // (120000 ms), or until waitForInput reports an answer.
                        while (GameScreen.gameState.host.getClientCount() != GameScreen.gameState.mode - 1) {
                            count2++;
                            if (count2 >= limit || waitForInput()) {
                                break;
                            }
                            remainingMs -= stepDelay;
                            moveBar();
                            tick((long) stepDelay);
                            frameCount++;
                        }
                        if (answered) {
                            setPhase(9);
                            GameScreen.gameState.host.stop();
                            tick((long) stepDelay);
                        } else {
                            // A timeout with at least one client still starts a game; startGame
                            // receives 3 - clientCount, e.g. 2 with one client.
                            if (GameScreen.gameState.host.getClientCount() != 0) {
                                GameScreen.stageManager.startGame(3 - GameScreen.gameState.host.getClientCount());
                                GameScreen.stageManager.setActive(true);
                                GameScreen.gameState.currentState = GameScreen.gameState.host.getClients();
                                return new GameScreen2();
                            }
                            setPhase(8);
                            GameScreen.gameState.host.stop();
                            tick((long) stepDelay);
                        }
                    } else {
                        // The host did not reach the running state, so its state code picks the
                        // failure phase.
                        applyAction(GameScreen.gameState.host.getState());
                        tick((long) stepDelay);
                    }
                } else {
                    // Unless this is type 6 at phase 0, the screen only animates every 220 ms
                    // until input sets result to 1 or 2; that loop leaves only through break
                    // session, so the search below runs only for type 6 at phase 0.
                    if (type != 6 || phase != 0) {
                        while (true) {
                            if (pendingArg != 0 || pendingCode != 0) {
                                handleInput();
                                if (result == 1 || result == 2) {
                                    frameCount = 0;
                                    break session;
                                }
                            }
                            moveBar();
                            tick(220L);
                            frameCount++;
                        }
                    }
                    if (GameScreen.gameState.loader == null) {
                        GameScreen.gameState.loader = new BluetoothClient();
                    }
                    GameScreen.gameState.loader.startSearch();
                    resetCommand();
                    answered = false;
                    limit = 50;
                    stepDelay = 200;
                    // Search time counts up from zero, so the seconds shown are time elapsed.
                    remainingMs = 0;
                    // Polls the loader every 200 ms until it finishes or the user answers,
                    // updating the phase from its state on each step.
                    while (!GameScreen.gameState.loader.isFinished() && !waitForInput()) {
                        remainingMs += stepDelay;
                        moveBar();
                        applyAction(GameScreen.gameState.loader.getState());
                        tick((long) stepDelay);
                        frameCount++;
                    }
                    if (answered) {
                        setPhase(10);
                        tick((long) stepDelay);
                        GameScreen.gameState.loader.cancel();
                    } else {
                        if (GameScreen.gameState.loader.isConnected()) {
                            // Here startGame receives 4 - mode and the stage is marked inactive,
                            // unlike the hosting branch.
                            GameScreen.stageManager.startGame(4 - GameScreen.gameState.mode);
                            GameScreen.stageManager.setActive(false);
                            GameScreen.gameState.currentState = GameScreen.gameState.loader.getConnHelper();
                            return new GameScreen2();
                        }
                        applyAction(GameScreen.gameState.loader.getState());
                        tick((long) stepDelay);
                    }
                }
            }
            // Items 32, 33 and 36 go back to phase 0 with the single item 34; item 34 keeps the
            // phase and offers a retry item (36 when hosting, 33 otherwise) plus item 35, which
            // leaves for MenuScreen(4); any other selection just repeats the loop.
            switch (getSelectedItem()) {
                case 32:
                    setPhase(0);
                    itemIds = new int[] {34};
                    resetLayout();
                    cursorX = -1;
                    cursorY = 1;
                    setTexts("", GameScreen.gameState.messages[51]);
                    continue;
                case 33:
                    setPhase(0);
                    itemIds = new int[] {34};
                    resetLayout();
                    cursorX = -1;
                    cursorY = 1;
                    setTexts("", GameScreen.gameState.messages[51]);
                    continue;
                case 34:
                    if (type == 5) {
                        itemIds = new int[] {36, 35};
                    } else {
                        itemIds = new int[] {33, 35};
                    }
                    resetLayout();
                    cursorX = 0;
                    cursorY = -1;
                    setTexts(GameScreen.gameState.messages[50], "");
                    continue;
                case 35:
                    return new MenuScreen(4);
                case 36:
                    setPhase(0);
                    itemIds = new int[] {34};
                    resetLayout();
                    cursorX = -1;
                    cursorY = 1;
                    setTexts("", GameScreen.gameState.messages[51]);
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Each phase starts with the bar moving and no seconds; phases 0, 2, 4 and 5 also show
     * seconds, and the others stop the bar.
     */
    private void setPhase(int phase) {
        this.phase = phase;
        barMoving = true;
        showCountdown = false;
        switch (this.phase) {
            case 0:
                message2 = GameScreen.gameState.messages[57];
                showCountdown = true;
                return;
            case 1:
                message2 = GameScreen.gameState.messages[58];
                barMoving = false;
                return;
            case 2:
                message2 = GameScreen.gameState.messages[59];
                showCountdown = true;
                return;
            case 3:
                message2 = GameScreen.gameState.messages[60];
                barMoving = false;
                return;
            case 4:
                message2 = GameScreen.gameState.messages[61];
                showCountdown = true;
                return;
            case 5:
                message2 = GameScreen.gameState.messages[62];
                showCountdown = true;
                return;
            case 6:
                message2 = GameScreen.gameState.messages[63];
                barMoving = false;
                return;
            case 7:
                message2 = GameScreen.gameState.messages[64];
                barMoving = false;
                return;
            case 8:
                message2 = GameScreen.gameState.messages[65];
                barMoving = false;
                return;
            case 9:
                message2 = GameScreen.gameState.messages[66];
                barMoving = false;
                return;
            case 10:
                message2 = GameScreen.gameState.messages[67];
                barMoving = false;
                return;
        }
    }

    /**
     * Ping-pong motion: 6 pixels per call up to 156, one call to turn around, then back down to 0,
     * so a one-way sweep takes 26 moving calls. A stopped bar snaps back to 0 and also hides the
     * seconds.
     */
    private void moveBar() {
        if (!barMoving) {
            barOffset = 0;
            barForward = true;
            showCountdown = false;
            return;
        }
        if (barForward) {
            if (barOffset < maxBarOffset) {
                barOffset += 6;
            } else {
                barForward = false;
            }
        } else if (barOffset > 0) {
            barOffset -= 6;
        } else {
            barForward = true;
        }
    }
}
