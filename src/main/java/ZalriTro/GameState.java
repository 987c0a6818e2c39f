/*
 * Keeps the data a multiplayer round shares between phones and converts it to messages and back.
 * Outgoing data is turned into strings and handed to a GameCommandQueue through sendValue,
 * sendValues and sendFields, which all end in sendRows. Incoming field arrays are parsed by the
 * load methods, which map the sender's seat numbers onto the local view through rotateIndex and
 * the shift set by loadState. The lobby rows, per-seat tables and log are plain arrays in which
 * row 0 or slot 0 often holds a count. stateId, lastSeq and sharedTable are static, so every
 * instance sees the same values, and a connection from createConnection must exist before anything
 * is sent.
 */
package ZalriTro;

import javax.microedition.lcdui.Graphics;

import ZalriTro.App.GameEngine;
import ZalriTro.App.SoundPlayer;

public final class GameState {
    /**
     * Protocol codes handed to sendRows: each is the command id passed to enqueueCmd and, on the
     * proxy path, the single character put in front of the joined text.
     */
    private static final int MSG_CODE_AVAILABLE_SET_FROM_HUMAN_COLORS = 13;
    private static final int MSG_FINISH_FORFEIT = 17;
    private static final int MSG_FILL_BOARD = 51;
    private static final int MSG_SET_BONUS_TIME = 65;
    private static final int MSG_ENTER_LOBBY = 100;

    /**
     * Static, so setState and setGameStage on any instance change the stage every instance reports
     * through getState.
     */
    private static int stateId;
    private static GameState instance;

    /**
     * The constructor leaves slots and rows null and only this method allocates them, so
     * clearSlots, startGame, setState(1), addRow and generateCode need an instance obtained here.
     */
    static final GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
            instance.slots = new int[8];
            instance.rows = new String[4][];
        }
        return instance;
    }

    private boolean active;
    /**
     * Lobby entries, one per player, with slot 0 for the local player: generateCode reads [k][0]
     * as the recipient id, [k][1] as a label and [k][2] as an integer value, and loadState
     * compares rows[0][0] with incoming data.
     */
    private String[][] rows;
    /**
     * Index of the last filled lobby row; addRow pre-increments it, so the first added entry goes
     * to rows[1].
     */
    private int rowIndex;
    public GameCommandQueue connection;
    private int roundCounter;
    private int mode;
    /**
     * Seat offset taken from loadState's data[8]; rotateIndex, createSlots, loadBoard and the
     * rotate helpers use it to put the local player at index 0.
     */
    public int shift;
    public String[] colors = new String[4];
    private int[] values = new int[4];
    public boolean pending;
    public boolean ready;
    private int status;
    private long timestamp;
    private int[] slots;
    public static final int[][] coords = new int[][]{{0, 0},
    {210, 120},
    {120, 84},
    {24, 120}};
    private int[] scores;
    private int total;
    private int[][] table;
    /**
     * Static 9x4 table shared by all instances: row 0 holds a per-column count and rows 1 to 8
     * hold the entries loadRow appends to each column.
     */
    private static int[][] sharedTable = new int[9][4];
    private int[] weights;
    /**
     * Slot 0 counts the entries held in slots 1 to 89; resetLog empties it by zeroing the count.
     */
    private int[] log;
    private int[] buffer;
    private int turn;
    private int selected;
    private int bonusScore;
    private int count;
    private int[][] history;
    private int[] left;
    private int[] right;
    private int[][] connectPairs;
    private int[] visitedPairs;
    private int codeA;
    private int codeB;
    private int codeC;
    public int timeLimit;
    private int[] slotIndices;
    private int delay;
    private static int lastSeq = 0;
    private int cursor;
    private int offset;
    /**
     * Identity table, so indexOf(colorIndex, v) returns v for 0 to 7 and -1 otherwise; a -1 makes
     * the labels lookup throw ArrayIndexOutOfBoundsException.
     */
    private static int[] colorIndex = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    private int direction;
    private int pinA;
    private int pinB;
    private int pinC;
    private int pinD;
    private int moves;
    private int updates;
    private String[] labels;
    private int[] slotDirections;

    /**
     * Keeps the current direction unless the new one belongs to the next seat
     * after the current turn, or to the seat after that.
     */
    public final void pickDirection(int id) {
        // Trace with turn 0: from -1 any id is taken; direction 3 then id 2 gives 2; then id 1
        // gives 1; after that nothing replaces it, because 1 is the seat right after the turn.
        direction = direction == -1 ? id : (direction == ((this.turn + 1) % 4) ? direction : (id == ((this.turn + 1) % 4) ? id
                : (direction != ((this.turn + 2) % 4) && id == ((this.turn + 2) % 4) ? id : direction)));
    }

    public final void setPinA(int val) {
        pinA = val;
    }

    public final void setPinB(int val) {
        pinB = val;
    }

    public final void setPinC(int val) {
        pinC = val;
    }

    public final void setPinD(int val) {
        pinD = val;
    }

    public final void setMoves(int val) {
        moves = val;
    }

    public final void incrementUpdates() {
        updates++;
    }

    public final int getDirection() {
        return direction;
    }

    public final int getPinA() {
        return pinA;
    }

    public final int getPinB() {
        return pinB;
    }

    public final int getPinC() {
        return pinC;
    }

    public final int getPinD() {
        return pinD;
    }

    public final int getMoves() {
        return moves;
    }

    public final int getUpdates() {
        return updates;
    }

    public final void reset() {
        // -1 marks each value as unset; pickDirection relies on it to accept the first id
        // unconditionally.
        direction = pinA = pinB = pinC = pinD = -1;
        moves = updates = 0;
    }

    /**
     * values[1] picks the target (4 direction, 2 pinA, 1 pinB, 0 pinC) and values[0] is the value
     * stored; any other target, 3 included, changes nothing but still counts as an update. Both
     * fields must parse as int or NumberFormatException is thrown before anything changes.
     */
    public final void applyCommand(String[] values) {
        int commandType = Integer.parseInt(values[0]);
        int targetIndex = Integer.parseInt(values[1]);
        if (targetIndex == 4) {
            pickDirection(commandType);
        } else if (targetIndex == 2) {
            setPinA(commandType);
        } else if (targetIndex == 1) {
            setPinB(commandType);
        } else if (targetIndex == 0) {
            setPinC(commandType);
        }
        incrementUpdates();
    }

    public GameState() {
        this.scores = new int[4];
        this.table = new int[17][4];
        this.weights = new int[17];
        this.log = new int[90];
        this.buffer = new int[4];
        this.bonusScore = 0;
        this.count = 0;
        this.history = new int[4][2];
        this.left = new int[5];
        this.right = new int[5];
        this.connectPairs = new int[][]{{9, 31}, {9, 1}, {9, 10}, {9, 19}};
        this.visitedPairs = new int[]{0, 0, 0, 0};
        this.codeA = 0;
        this.codeB = 0;
        this.codeC = 0;
        this.timeLimit = 10000;
        this.slotIndices = new int[]{26, 25, 24, 23};
        this.delay = 0;
        this.cursor = 0;
        this.offset = 0;
        direction = pinA = pinB = pinC = pinD = -1;
        moves = updates = 0;
        // A new array holding the eight entries 10 to 17 of GameScreen2.labels as they are at
        // construction; generateCode and loadState index it through colorIndex.
        this.labels = new String[]{
            GameScreen2.labels[10], GameScreen2.labels[11], GameScreen2.labels[12],
            GameScreen2.labels[13], GameScreen2.labels[14], GameScreen2.labels[15],
            GameScreen2.labels[16], GameScreen2.labels[17]
        };
        this.slotDirections = new int[]{0, 1, 7, 2, 6, 3, 5, 4};
    }

    public final void resetIndices() {
        this.shift = 0;
        this.rowIndex = 0;
    }

    private static boolean isSeat(int index) {
        return index >= 0 && index < 4;
    }

    /**
     * Linear scan returning the first matching position, or -1 when the value is absent or the
     * array is empty.
     */
    private static int indexOf(int[] items, int value) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Online, the connection is also touched, so the connection must already exist in that case.
     */
    public final void resetLog() {
        this.log[0] = 0;
        if (Checker.isOnline()) {
            this.connection.touch();
        }
    }

    public final void clearSlots() {
        for (int i = 0; i < 8; i++) {
            this.slots[i] = -1;
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /** Converts a seat index into the local player's view when playing online. */
    public final int rotateIndex(int index) {
        if (Checker.isOnline()) {
            return (index + (4 - this.shift)) % 4;
        }
        return index;
    }

    /**
     * Builds the four seat values and sends every human player the same labels and values, each
     * with its own seat number. With mode 4 all four come from the lobby. With mode 3 the fourth
     * is random. Otherwise two humans take seats 0 and 2 and seats 1 and 3 are random.
     */
    public final int[] generateCode() {
        int[] code;
        if (GameScreen.gameState.mode != 4) {
            if (GameScreen.gameState.mode == 3) {
                code = new int[4];
                code[0] = Integer.parseInt(this.rows[0][2]);
                code[1] = Integer.parseInt(this.rows[1][2]);
                code[2] = Integer.parseInt(this.rows[2][2]);
                code[3] = -1;
                boolean duplicate;
                // Redraws until code[3] differs from the three player values, so all four are
                // distinct as long as the players' values already are.
                do {
                    code[3] = GameEngine.nextRandom(0, 8);
                    duplicate = false;
                    for (int i = 0; i < 3; i++) {
                        if (code[i] == code[3]) {
                            duplicate = true;
                            break;
                        }
                    }
                } while (duplicate);
                // Five rows are sent: the four labels, the four values, the recipient's seat, the
                // recipient's lobby id and the level. The fields land at positions 8, 9 and 10,
                // which is where loadState reads shift, id and status. Seat 0 goes out on the
                // proxy path only and the other seats on the message path only.
                this.sendRows(true, false, MSG_CODE_AVAILABLE_SET_FROM_HUMAN_COLORS, new String[][]{
                        new String[]{this.rows[0][1], this.rows[1][1], this.rows[2][1], this.labels[GameState.indexOf(colorIndex, code[3])]}, GameState.toStrings(code),
                        new String[]{"0"}, new String[]{this.rows[0][0]}, new String[]{new StringBuffer().append("").append(MenuScreen2.getLevel()).toString()}});
                this.sendRows(false, true, MSG_CODE_AVAILABLE_SET_FROM_HUMAN_COLORS, new String[][]{
                        new String[]{this.rows[0][1], this.rows[1][1], this.rows[2][1], this.labels[GameState.indexOf(colorIndex, code[3])]}, GameState.toStrings(code),
                        new String[]{"1"}, new String[]{this.rows[1][0]}, new String[]{new StringBuffer().append("").append(MenuScreen2.getLevel()).toString()}});
                this.sendRows(false, true, MSG_CODE_AVAILABLE_SET_FROM_HUMAN_COLORS, new String[][]{
                        new String[]{this.rows[0][1], this.rows[1][1], this.rows[2][1], this.labels[GameState.indexOf(colorIndex, code[3])]}, GameState.toStrings(code),
                        new String[]{"2"}, new String[]{this.rows[2][0]}, new String[]{new StringBuffer().append("").append(MenuScreen2.getLevel()).toString()}});
                return code;
            }
            // Slots 2 and 3 are filled with random values distinct from the two player values and
            // from each other, because filledCount advances only on a unique draw. Example:
            // players 3 and 5, draws 5 (rejected), 0, 0 (rejected), 7 give [3, 5, 0, 7].
            int[] memberCount = new int[4];
            memberCount[0] = Integer.parseInt(this.rows[0][2]);
            memberCount[1] = Integer.parseInt(this.rows[1][2]);
            memberCount[2] = -1;
            memberCount[3] = -1;
            int filledCount = 2;
            boolean duplicate;
            do {
                int value = GameEngine.nextRandom(0, 8);
                duplicate = false;
                for (int i = 0; i < filledCount; i++) {
                    if (memberCount[i] == value) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    memberCount[filledCount++] = value;
                }
            } while (filledCount != 4);
            // The values are interleaved so the humans sit at seats 0 and 2; the example [3, 5, 0,
            // 7] becomes [3, 0, 5, 7].
            code = new int[4];
            code[0] = Integer.parseInt(this.rows[0][2]);
            code[1] = memberCount[2];
            code[2] = Integer.parseInt(this.rows[1][2]);
            code[3] = memberCount[3];
            this.sendRows(true, false, MSG_CODE_AVAILABLE_SET_FROM_HUMAN_COLORS, new String[][]{
                    new String[]{this.rows[0][1], this.labels[GameState.indexOf(colorIndex, code[1])], this.rows[1][1], this.labels[GameState.indexOf(colorIndex, code[3])]},
                    GameState.toStrings(code), new String[]{"0"}, new String[]{this.rows[0][0]}, new String[]{
                        new StringBuffer().append("").append(MenuScreen2.getLevel()).toString()}});
            // The second human is sent seat "2" to match the interleaving above.
            this.sendRows(false, true, MSG_CODE_AVAILABLE_SET_FROM_HUMAN_COLORS, new String[][]{
                    new String[]{this.rows[0][1], this.labels[GameState.indexOf(colorIndex, code[1])], this.rows[1][1], this.labels[GameState.indexOf(colorIndex, code[3])]},
                    GameState.toStrings(code), new String[]{"2"}, new String[]{this.rows[1][0]}, new String[]{
                        new StringBuffer().append("").append(MenuScreen2.getLevel()).toString()}});
            return code;
        }
        code = new int[4];
        code[0] = Integer.parseInt(this.rows[0][2]);
        code[1] = Integer.parseInt(this.rows[1][2]);
        code[2] = Integer.parseInt(this.rows[2][2]);
        code[3] = Integer.parseInt(this.rows[3][2]);
        this.sendRows(true, false, MSG_CODE_AVAILABLE_SET_FROM_HUMAN_COLORS, new String[][]{
                new String[]{this.rows[0][1], this.rows[1][1], this.rows[2][1], this.rows[3][1]},
                GameState.toStrings(code), new String[]{"0"}, new String[]{this.rows[0][0]}, new String[]{
                    new StringBuffer().append("").append(MenuScreen2.getLevel()).toString()}});
        // Seats 1 to mode - 1 get the message path; seat 0 was already served through the proxy
        // path above.
        for (int j = 1; j < GameScreen.gameState.mode; j++) {
            this.sendRows(false, true, MSG_CODE_AVAILABLE_SET_FROM_HUMAN_COLORS, new String[][]{
                    new String[]{this.rows[0][1], this.rows[1][1], this.rows[2][1], this.rows[3][1]},
                    GameState.toStrings(code), new String[]{new StringBuffer().append("").append(j).toString()},
                    new String[]{this.rows[j][0]}, new String[]{
                        new StringBuffer().append("").append(MenuScreen2.getLevel()).toString()}});
        }
        return code;
    }

    /**
     * The mode read from GameScreen.gameState takes precedence over this instance's mode. In the
     * default branch, seat 0 gets 1 and the seat picked by shift gets 0, so shift 0 gives {1, 2,
     * 2, 0}. pool must hold at least four entries.
     */
    public final IntPair[] createSlots(int[] pool) {
        int[] distribution;
        if (GameScreen.gameState.mode == 4) {
            distribution = new int[]{1, 2, 2, 2};
        } else if (this.mode == 4) {
            distribution = new int[]{0, 0, 0, 0};
        } else if (this.mode == 3) {
            distribution = new int[]{active ? 1 : 0, 0, active ? 0 : 2, 0};
        } else if (this.mode == 2) {
            distribution = new int[]{1, 0, 2, 0};
        } else {
            distribution = new int[]{1, this.shift == 2 ? 0 : 2, this.shift == 1 ? 0 : 2, this.shift == 0 ? 0 : 2};
        }
        IntPair[] result = new IntPair[4];
        for (int i = 0; i < 4; i++) {
            result[i] = new IntPair(distribution[i], i, pool[i]);
        }
        return result;
    }

    public final void setCursor(int index) {
        // Negative indexes are clamped to 0; there is no upper bound.
        if (index < 0) {
            this.cursor = 0;
            return;
        }
        this.cursor = index;
    }

    public final void setOffset(int value) {
        this.offset = value;
    }

    public final void resetCursor() {
        this.cursor = 0;
        this.offset = 0;
    }

    /**
     * This setter and the ones below it store the caller's array itself, so the caller's later
     * writes show here; while inactive the new array is silently ignored.
     */
    public final void setScores(int[] scores) {
        if (this.active) {
            this.scores = scores;
        }
    }

    public final void setTable(int[][] table) {
        if (this.active) {
            this.table = table;
        }
    }

    public final void setSharedTable(int[][] table) {
        if (this.active) {
            // Replaces the static table for every instance, not just this one.
            sharedTable = table;
        }
    }

    public final void setBuffer(int[] buffer) {
        if (this.active) {
            this.buffer = buffer;
        }
    }

    public final void setHistory(int[][] history) {
        if (this.active) {
            this.history = history;
        }
    }

    public final void setWeights(int[] weights) {
        if (this.active) {
            this.weights = weights;
        }
    }

    public final void setLeft(int[] left) {
        if (this.active) {
            this.left = left;
        }
    }

    public final void setRight(int[] right) {
        if (this.active) {
            this.right = right;
        }
    }

    public final void setSelected(int index) {
        // The index is taken in the sender's numbering and stored in local numbering.
        this.selected = this.rotateIndex(index);
    }

    public final int getSelected() {
        return this.selected;
    }

    public final int getCount() {
        return this.count;
    }

    public final int[][] getTable() {
        return this.table;
    }

    public final int[][] getSharedTable() {
        return sharedTable;
    }

    public final int getTotal() {
        return this.total;
    }

    public final int[] getCodes() {
        // Returns a fresh array on each call; loadBoard fills these four fields from row 0 of a
        // board.
        return new int[]{codeA, codeB, codeC, bonusScore};
    }

    public final int getTurn() {
        return this.turn;
    }

    public final int getDelay() {
        return this.delay;
    }

    /**
     * Resets the lobby position and empties all eight slots to -1, which needs slots allocated by
     * getInstance.
     */
    public final void startGame(int mode) {
        this.mode = mode;
        this.shift = 0;
        this.rowIndex = 0;
        this.clearSlots();
        SoundPlayer.stopCurrent();
    }

    public final void createConnection() {
        this.connection = new GameCommandQueue();
    }

    /** Waits up to 20 seconds for the connection to leave its initial state. */
    public final boolean waitForConnection() {
        long startTime = System.currentTimeMillis();
        while (true) {
            GameCommandQueue connection_;
            // The timeout is checked before each sleep, so the wait can last up to one sleep
            // longer than 20 seconds.
            if ((connection_ = this.connection).state != 0 || System.currentTimeMillis() - startTime >= 20000L) {
                if ((connection_ = this.connection).state == 1) {
                    return true;
                }
                break;
            }
            GameEngine.sleep(200L);
        }
        return false;
    }

    public final void closeConnection() {
        this.connection.stop();
    }

    public final void markStart() {
        timestamp = System.currentTimeMillis();
    }

    /**
     * Turns the start time into whole elapsed seconds in the same field, so it must follow
     * markStart exactly once. Example: start 1000000 ms, now 1065500 ms gives 65, with the
     * fraction truncated.
     */
    public final void markElapsed() {
        timestamp = (System.currentTimeMillis() - timestamp) / 1000;
    }

    public final void setStatus(int value) {
        this.status = value;
    }

    public final int getStatus() {
        return this.status;
    }

    /**
     * Only states 1 and 15 act. All others only record the number.
     */
    public final void setState(int state) {
        stateId = state;
        switch (state) {
            case 0: {
            }
            break;
            case 1: {
                // Enters the lobby: rows[0] is rebuilt for the local player and announced on the
                // message path only, then the method returns.
                GameScreen.stageManager.timestamp = System.currentTimeMillis();
                rows[0] = new String[]{GameScreen.gameState.getStateName(), GameScreen.gameState.getPlayerName(), new StringBuffer().append("").append(GameScreen.gameState.getSelection()).toString()};
                sendFields(false, true, MSG_ENTER_LOBBY, rows[0]);
                return;
            }
            case 2: {
            }
            break;
            case 3: {
            }
            break;
            case 4: {
            }
            break;
            case 5: {
            }
            break;
            case 6: {
            }
            break;
            case 7: {
            }
            break;
            case 8: {
            }
            break;
            case 9: {
            }
            break;
            case 10: {
            }
            break;
            case 11: {
            }
            break;
            case 12: {
            }
            break;
            case 13: {
            }
            break;
            case 14: {
            }
            break;
            case 15: {
                // The counter grows on each call to state 15. Once it reaches the mode and the
                // stage manager is active, the bonus message goes out on both paths and the thread
                // sleeps a second. With mode 3 this happens on the third call and every later one
                // until resetRoundCounter.
                roundCounter++;
                if (roundCounter >= GameScreen.gameState.mode && GameScreen.stageManager.active) {
                    sendValue(true, true, MSG_SET_BONUS_TIME, 0);
                    GameEngine.sleep(1000L);
                    break;
                }
            }
            break;
            case 16: {
            }
            break;
            case 17: {
            }
        }
    }

    /** A game stage from the other phone: only the stage changes, none of setState's lobby actions run. */
    public final void setGameStage(int state) {
        stateId = state;
    }

    public final void setLastSeq(int seq) {
        lastSeq = seq;
    }

    public final int getLastSeq() {
        return lastSeq;
    }

    public final int getState() {
        return stateId;
    }

    public final void resetRoundCounter() {
        this.roundCounter = 0;
    }

    public final void onAck(String[] values) {
        // From state 1 up, a non-numeric first field throws NumberFormatException and setState(16)
        // is not reached. Otherwise the state becomes 16, which setState takes no action on.
        if (stateId >= 1) {
            Integer.parseInt(values[0]);
        }
        setState(16);
    }

    public final void finishTurn(boolean forfeit) {
        // A forfeit is only announced on both paths. Otherwise the stage manager's cursor is set
        // to Config.score0 minus its timeLimit.
        if (forfeit) {
            sendValue(true, true, MSG_FINISH_FORFEIT, 0);
            return;
        }
        GameScreen.stageManager.setCursor(Config.score0 - GameScreen.stageManager.timeLimit);
    }

    public final void addRow(String[] oldData) {
        // rows holds four entries, so at most three rows can follow rows[0] before an
        // ArrayIndexOutOfBoundsException. When the last expected player arrives (rowIndex == mode
        // - 1, e.g. the second add with mode 3) the stage manager moves to state 2.
        rows[++this.rowIndex] = oldData;
        if (this.rowIndex == GameScreen.gameState.mode - 1) {
            GameScreen.stageManager.setState(2);
        }
        pending = false;
    }

    public final void loadState(String[] data) {
        // Accepts only data addressed to this player's lobby id. Fields 0 to 3 are labels, 4 to 7
        // values, 8 the shift and 10 the status. Data for another player only clears pending.
        if (data[9].equals(rows[0][0])) {
            for (int i = 0; i < 4; i++) {
                this.colors[i] = data[i];
            }
            for (int j = 4; j < 8; j++) {
                this.values[j - 4] = Integer.parseInt(data[j]);
            }
            // With mode 2, seats 1 and 3 hold generated values, so their labels are rebuilt from
            // the local label list.
            if (GameScreen.gameState.mode == 2) {
                this.colors[1] = this.labels[indexOf(colorIndex, this.values[1])];
                this.colors[3] = this.labels[indexOf(colorIndex, this.values[3])];
            }
            this.shift = Integer.parseInt(data[8]);
            // Rotating left by the shift puts this player's own seat at index 0. Example shift 2:
            // [a, b, c, d] becomes [c, d, a, b].
            GameState.rotate(this.values, this.shift);
            GameState.rotate(this.colors, this.shift);
            this.setStatus(Integer.parseInt(data[10]));
            GameScreen.stageManager.setState(3);
            return;
        }
        this.pending = false;
    }

    public final int[] getValues() {
        return this.values;
    }

    public static String[] createLabels() {
        return new String[4];
    }

    public final boolean canSend() {
        // Reduces to !pending || ready: sending is refused only while a request is pending and not
        // yet ready.
        return !(this.pending && (!this.pending || !this.ready));
    }

    public final void sendValue(boolean sendProxy, boolean sendMessage, int protocol, int value) {
        this.sendValues(sendProxy, sendMessage, protocol, new int[]{value});
    }

    public final void sendValues(boolean sendProxy, boolean sendMessage, int protocol, int[] values) {
        this.sendFields(sendProxy, sendMessage, protocol, GameState.toStrings(values));
    }

    public final void sendFields(boolean sendProxy, boolean sendMessage, int protocol, String[] fields) {
        this.sendRows(sendProxy, sendMessage, protocol, new String[][]{fields});
    }

    /**
     * Nothing is sent when both flags are false. The message path passes the protocol separately,
     * while the proxy path prefixes it as one char to the same joined text. connection must be
     * non-null.
     */
    private void sendRows(boolean sendProxy, boolean sendMessage, int protocol, String[][] rows) {
        if (sendMessage) {
            this.connection.enqueueCmd(protocol, GameCommandQueue.joinWithAt(rows));
        }
        if (sendProxy) {
            this.connection.enqueueMsg(new StringBuffer().append((char) protocol).append(GameCommandQueue.joinWithAt(rows)).toString());
        }
    }

    /**
     * Decimal form of each value, in order; an empty array gives an empty array.
     */
    private static String[] toStrings(int[] items) {
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = new StringBuffer().append("").append(items[i]).toString();
        }
        return result;
    }

    /** Draws the selected text centred on x, in white over a black box. */
    public final void drawLabel(Graphics g, String[] texts, int value, int x, int y, boolean bold, int align) {
        String value_ = texts[value];
        int align_ = 2;
        boolean bold_ = true;
        int y_ = y;
        int x_ = x;
        int value__ = 0;
        int text = 16777215;
        String texts_ = value_;
        Graphics g_ = g;
        GameEngine.setClip(g);
        int stringWidth = GameEngine.getTextWidth(GameEngine.getFont(), texts_);
        // The x choice covers left (0), right (1) and centred (anything else), and align_ is fixed
        // at 2. Example: width 40 at x 120 starts the text at 100.
        int textX = align_ == 0 ? x_ : (align_ == 1 ? x_ - stringWidth : x_ - stringWidth / 2);
        if (bold_) {
            GameEngine.setColor(g_, 0);
            // The box reaches 2 pixels beyond the text on every side, so it is 4 wider than the
            // text and 4 taller than one line.
            g_.fillRect(textX - 2, y_ - 2, stringWidth + 4, GameEngine.getLineHeight(false) + 4);
        }
        GameEngine.setColor(g_, text);
        GameEngine.drawText(g_, texts_, textX, y_);
    }

    /** Packs the board into 28 rows of 4 values and sends it. */
    public final void fillBoard(int bonusScore, int nextUrn, int turn, int selected, int currentCount, int unit, int size, int[][] recent, int[][] shared, int total) {
        // Layout: row 0 the four header values, row 1 four more, rows 2 to 18 the recent table and
        // rows 19 to 27 the shared table. recent may have at most 17 rows and shared at most 9,
        // each at most 4 wide. Unused cells stay 0.
        int[][] messages = new int[28][4];
        messages[0][0] = bonusScore;
        messages[0][1] = nextUrn;
        messages[0][2] = turn;
        messages[0][3] = selected;
        messages[1][0] = currentCount;
        messages[1][1] = unit;
        messages[1][2] = size;
        messages[1][3] = total;
        for (int i = 2; i < recent.length + 2; i++) {
            for (int j = 0; j < recent[0].length; j++) {
                messages[i][j] = recent[i - 2][j];
            }
        }
        for (int i = 19; i < shared.length + 19; i++) {
            for (int j = 0; j < shared[0].length; j++) {
                messages[i][j] = shared[i - 19][j];
            }
        }
        String[][] newRows = new String[messages.length][messages[0].length];
        for (int k = 0; k < messages.length; k++) {
            for (int l = 0; l < messages[0].length; l++) {
                newRows[k][l] = new StringBuffer().append("").append(messages[k][l]).toString();
            }
        }
        // Sent on both paths as 28 rows of 4 decimal fields, the layout loadBoard reads back.
        this.sendRows(true, true, MSG_FILL_BOARD, newRows);
    }

    /** Unpacks a board sent by fillBoard. */
    public final void loadBoard(String[] messages) {
        // Reads 112 fields in row-major order, so messages needs at least 112 numeric entries. The
        // header rows map to codeA, codeB, codeC, bonusScore, then count, Config.playerSeat,
        // selected and total.
        int[][] flatValues = new int[28][4];
        int i = 0;
        for (int j = 0; j < flatValues.length; j++) {
            for (int k = 0; k < flatValues[0].length; k++) {
                flatValues[j][k] = Integer.parseInt(messages[i]);
                i += 1;
            }
        }
        codeA = flatValues[0][0];
        codeB = flatValues[0][1];
        codeC = flatValues[0][2];
        bonusScore = flatValues[0][3];
        count = flatValues[1][0];
        Config.playerSeat = flatValues[1][1];
        selected = flatValues[1][2];
        total = flatValues[1][3];

        // Copies into the existing arrays rather than replacing them. table has 17 rows and
        // sharedTable 9, matching fillBoard's rows 2 to 18 and 19 to 27.
        for (int i1 = 2; i1 < this.table.length + 2; i1++) {
            for (int j1 = 0; j1 < table[0].length; j1++) {
                table[i1 - 2][j1] = flatValues[i1][j1];
            }
        }
        for (int i1 = 19; i1 < sharedTable.length + 19; i1++) {
            for (int j1 = 0; j1 < sharedTable[0].length; j1++) {
                sharedTable[i1 - 19][j1] = flatValues[i1][j1];
            }
        }
        // The sender's board is in the sender's seat order. On an inactive phone the columns are
        // rotated by the shift and the seat index remapped, matching what rotateIndex does for
        // single messages.
        if (!this.active) {
            this.table = GameState.rotateRows(this.table, this.shift);
            sharedTable = GameState.rotateRows(sharedTable, this.shift);
            Config.playerSeat = rotateIndex(Config.playerSeat);
            this.selected = Config.playerSeat;
        }
    }

    public final void loadSelection(String[] data) {
        // data[0] is a seat in the sender's numbering; after rotation, an index outside 0 to 3
        // drops the whole message.
        int seat = this.rotateIndex(Integer.parseInt(data[0]));
        if (!GameState.isSeat(seat)) {
            return;
        }
        this.selected = seat;
        // Row 16 of table holds one value per seat, which getRowValue reads for the selected seat.
        this.table[16][this.selected] = Integer.parseInt(data[1]);
        this.total = Integer.parseInt(data[2]);
    }

    public final int getRowValue() {
        return this.table[16][this.selected];
    }

    public final void loadTurn(String[] data) {
        // The turn is updated even when the log is full and the value is dropped.
        this.turn = this.rotateIndex(Integer.parseInt(data[1]));
        // Appends only while a slot is free: log[0] + 1 must stay below 90, so at most 89 entries
        // are held.
        if (log[0] < 0 || log[0] + 1 >= log.length) {
            return;
        }
        log[0] += 1;
        log[log[0]] = Integer.parseInt(data[2]);
    }

    public final int getLastLog() {
        // With an empty log this returns log[0] itself, i.e. 0.
        return log[log[0]];
    }

    public final void loadRow(String[] board) {
        int seat = this.rotateIndex(Integer.parseInt(board[0]));
        if (!GameState.isSeat(seat)) {
            return;
        }
        // Each column holds at most 8 entries in rows 1 to 8. A full column drops the message
        // without changing turn or total. Example: count 3 writes row 4.
        int next = sharedTable[0][seat] + 1;
        if (next < 1 || next >= sharedTable.length) {
            return;
        }
        this.turn = seat;
        sharedTable[0][this.turn] += 1;
        sharedTable[sharedTable[0][this.turn]][this.turn] = Integer.parseInt(board[1]);
        this.total = Integer.parseInt(board[2]);
    }

    /**
     * Needs 18 fields: the seat, then the 17 row values for that seat's column.
     */
    public final void loadTable(String[] values) {
        int seat = this.rotateIndex(Integer.parseInt(values[0]));
        if (!GameState.isSeat(seat)) {
            return;
        }
        this.selected = seat;
        for (int j = 0; j < 17; j++) {
            this.table[j][this.selected] = Integer.parseInt(values[j + 1]);
        }
    }

    public final void applyDelay(String[] data) {
        // The seat is checked after rotation. setSelected then rotates the raw value itself, so
        // the stored seat matches the checked one.
        if (!GameState.isSeat(this.rotateIndex(Integer.parseInt(data[0])))) {
            return;
        }
        this.setSelected(Integer.parseInt(data[0]));
        this.delay = Integer.parseInt(data[1]);
    }

    /**
     * Rotates left in place, with index i taking old index (i + offset) mod length. Example offset
     * 1: [a, b, c, d] becomes [b, c, d, a]. An offset of 0 or below leaves the array as it was.
     */
    private static void rotate(int[] items, int offset) {
        int[] copy = new int[items.length];
        System.arraycopy(items, 0, copy, 0, copy.length);
        if (offset > 0) {
            for (int i = 0; i < copy.length; i++) {
                items[i] = copy[(i + offset) % copy.length];
            }
        }
    }

    private static void rotate(String[] items, int offset) {
        String[] copy = new String[items.length];
        System.arraycopy(items, 0, copy, 0, copy.length);
        if (offset > 0) {
            for (int i = 0; i < copy.length; i++) {
                items[i] = copy[(i + offset) % copy.length];
            }
        }
    }

    /** Shifts the columns of the table left by offset, in place. */
    private static int[][] rotateRows(int[][] items, int offset) {
        // The full copy is taken first so the writes below never read cells already overwritten. A
        // negative offset gives a negative column index and throws, and an offset of 0 leaves the
        // table unchanged.
        int[][] copy = new int[items.length][items[0].length];
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < items[0].length; j++) {
                copy[i][j] = items[i][j];
            }
        }
        // Old column s moves to column s - offset mod width. Example offset 1 with 4 columns:
        // column 0 gets old column 1 and column 3 gets old column 0.
        for (int j = 0; j < items[0].length; j++) {
            for (int i = 0; i < items.length; i++) {
                items[i][j] = copy[i][(j + offset) % items[0].length];
            }
        }
        return items;
    }
}
