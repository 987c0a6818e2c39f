/*
 * Collects up to 8 characters from phone keypad presses, with multi-tap cycling, case toggling,
 * cursor moves, deletion and optional masking. handleKey is the single entry point: it decides
 * whether a press repeats the previous key within 600 ms, then either cycles the last character
 * through setChar or adds a new one with insertChar, while deleteChar removes one. buffer, length,
 * cursor and scrollOffset are shared by every editing method, and a character's buffer index is
 * scrollOffset plus its on-screen position. getDisplayText and getText read that state back,
 * masked or plain.
 */
package ZalriTro;

// Multi-tap keypad text editor.
public final class TextEditor {
    /**
     * Characters for each digit key, indexed by key code minus 48. The first press inserts from a
     * separate table, and repeats cycle through this row, so key 2 gives a, then b, c, 2 and back
     * to a.
     */
    private static final String[] KEYPAD_CHARS = {
            " 0",
            ".,?!1@'-_():/*%#+<>=",
            "abc2",
            "def3",
            "ghi4",
            "jkl5",
            "mno6",
            "pqrs7",
            "tuv8",
            "wxyz9"
    };
    private int maxLength;
    private int displayWidth;
    /**
     * One slot more than maxLength (8).
     */
    private char[] buffer;
    private int cursor;
    private int scrollOffset;
    private int length;
    /**
     * Key code and time of the previous press, used for the 600 ms multi-tap window and the 1500
     * ms reveal.
     */
    private int lastKey;
    private int multiTapIndex;
    private long lastKeyTime;
    /**
     * Set by markDirty while the text is shorter than maxLength; once the text is full, it lets a
     * quick repeat still replace the last character.
     */
    private boolean pendingReplace;
    private boolean upperCase;
    // Input mode; 1 is date entry (MM/DD/YYYY).
    private int mode = 0;
    // 1: masked entry, 2: masked entry with the last typed char briefly shown.
    private int state = 0;

    /**
     * Starts with room for 8 characters, a 15-character view, mode 5 and no masking, then loads
     * the given text.
     */
    public TextEditor(int x, int y, int width, int height, String text) {
        int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        maxLength = 8;
        displayWidth = 15;
        buffer = new char[9];
        length = 0;
        cursor = 0;
        scrollOffset = 0;
        int modeValue = 5;
        TextEditor self = this;
        self.mode = modeValue;
        int stateValue = 0;
        TextEditor self2 = this;
        self2.state = stateValue;
        setValue(text);
    }

    private void setValue(String value) {
        // Longer text is cut, e.g. "abcdefghij" loads as "abcdefgh" with the cursor after the last
        // character.
        length = cursor = Math.min(value.length(), maxLength);
        markDirty();
        scrollOffset = Math.max(0, cursor - displayWidth);
        for (int i = 0; i < cursor; i++) {
            buffer[i] = value.charAt(i);
        }
        if (state == 2) {
            state = 1;
        }
    }

    public final String getDisplayText() {
        int visible = Math.min(length - scrollOffset, displayWidth);
        // In masked states each character shows as '*', except that in state 2 the one just before
        // the cursor stays visible for 1500 ms after the last key.
        if (state == 1 || state == 2) {
            String s = "";
            for (int idx = scrollOffset; idx < visible; idx++) {
                int index = idx;
                TextEditor self = this;
                boolean revealCurrent = index == self.cursor - 1 &&
                        self.state == 2 &&
                        (int) (System.currentTimeMillis() - self.lastKeyTime) < 1500;
                if (revealCurrent) {
                    s += buffer[idx];
                } else {
                    s += "*";
                }
            }
            return s;
        }
        // Date mode shows a format hint while the text is empty.
        return mode == 1 && length == 0 ? "MM/DD/YYYY" :
                new String(buffer, scrollOffset, visible);
    }

    public final String getText() {
        return new String(buffer, 0, length);
    }

    public final int getCursor() {
        return cursor;
    }

    /**
     * True once 600 ms have passed since the last key, the same window after which a press no
     * longer counts as a multi-tap repeat.
     */
    public final boolean isTimedOut() {
        return (int) (System.currentTimeMillis() - lastKeyTime) >= 600;
    }

    private void markDirty() {
        if (length != maxLength) {
            pendingReplace = true;
        }
    }

    /**
     * Type 2 moves the cursor left and type 5 moves it right, except in mode 1 or when the key is
     * 52 or 54 respectively; every other press edits. Returns false for a multi-tap repeat and
     * true otherwise.
     */
    public final boolean handleKey(int type, int key) {
        int elapsed = (int) (System.currentTimeMillis() - lastKeyTime);
        // A press repeats when it is the same key within 600 ms, outside date mode, and not the 0
        // key in modes 2 and 5, where 0 inserts a new '0' on each press.
        boolean repeat = mode != 1 &&
                elapsed < 600 &&
                key == lastKey &&
                (key != 48 || mode != 5 && mode != 2);
        // Ends any reveal; setChar starts a new one if this press writes a character.
        if (state == 2) {
            state = 1;
        }
        if (mode == 1 || type != 2 || key == 52) {
            if (mode == 1 || type != 5 || key == 54) {
                // Key 35 flips the case of letters written from now on, and -8 deletes the
                // character before the cursor.
                if (key == 35) {
                    upperCase = !upperCase;
                } else if (key == -8) {
                    if (cursor > 0) {
                        deleteChar(cursor - 1);
                    }
                } else {
                    edit:
                    {
                        if (length >= maxLength) {
                            if (length != maxLength) {
                                break edit;
                            }
                            // When full, only a quick repeat of the same key may still cycle the last char.
                            if (pendingReplace && (key != lastKey ||
                                    (int) (System.currentTimeMillis() - lastKeyTime) > 600)) {
                                pendingReplace = false;
                            }
                            if (!pendingReplace) {
                                break edit;
                            }
                        }
                        String chars = "";
                        char ch = ' ';
                        // Repeat: the character before the cursor is replaced by the next entry in
                        // the key's row. For key 50 the presses give a, b, c, 2 and then a again,
                        // as multiTapIndex runs 1, 2, 3, then 4 modulo 4.
                        if (repeat && key >= 48 && key <= 57) {
                            if (key == 49) {
                                switch (mode) {
                                    case 0:
                                        chars = KEYPAD_CHARS[1];
                                        break;
                                    case 2:
                                        chars = ".1@-_+";
                                        break;
                                    case 5:
                                        chars = "1-_";
                                        break;
                                    case 6:
                                        chars = ".,?!1@'-_():/*%#+<>=\"$&;\\[]^`|{}~";
                                        break;
                                }
                            } else {
                                chars = KEYPAD_CHARS[key - 48];
                            }
                            setChar(chars.charAt(
                                    ++multiTapIndex % chars.length()),
                                    cursor - 1);
                        } else {
                            // A fresh press resets the cycle. Lowercase letter codes are inserted
                            // as they are, and digits map to the first character of their row,
                            // e.g. 5 gives 'j' and 0 gives a space; date mode, and the 0 key in
                            // modes 2 and 5, insert the digit itself.
                            multiTapIndex = 0;
                            if (cursor <= maxLength &&
                                    ((key >= 97 && key <= 122) ||
                                    key >= 48 && key <= 57)) {
                                if (key >= 97) {
                                    ch = (char) key;
                                } else if (key == 49) {
                                    switch (mode) {
                                        case 0:
                                            ch = KEYPAD_CHARS[1].charAt(0);
                                            break;
                                        case 1:
                                            ch = "0123456789".charAt(1);
                                            break;
                                        case 2:
                                            ch = ".1@-_+".charAt(0);
                                            break;
                                        case 5:
                                            ch = "1-_".charAt(0);
                                            break;
                                        case 6:
                                            ch = ".,?!1@'-_():/*%#+<>=\"$&;\\[]^`|{}~"
                                                    .charAt(0);
                                            break;
                                    }
                                } else if (mode == 1 ||
                                        mode == 5 && key == 48 ||
                                        mode == 2 && key == 48) {
                                    ch = "0123456789".charAt(key - 48);
                                } else {
                                    ch = " .adgjmptw".charAt(key - 48);
                                }
                                insertChar(ch, cursor);
                            }
                        }
                    }
                    // In date mode a '/' is added once the cursor reaches 2 or 5, so typing 1 then
                    // 2 gives "12/".
                    if (mode == 1 &&
                            (cursor == 2 || cursor == 5)) {
                        insertChar('/', cursor);
                    }
                }
            } else {
                // Right moves only while characters remain after the cursor, and scrolls the view
                // when the cursor would pass displayWidth.
                if (cursor + scrollOffset < length) {
                    cursor++;
                    if (cursor > displayWidth) {
                        cursor = displayWidth;
                        scrollOffset++;
                    }
                }
            }
        } else {
            // Left moves the cursor, or scrolls the view back when the cursor is already at the
            // left edge.
            if (cursor > 0) {
                cursor--;
            } else if (cursor == 0 && scrollOffset > 0) {
                scrollOffset--;
            }
        }
        lastKey = key;
        lastKeyTime = System.currentTimeMillis();
        return !repeat;
    }

    /**
     * Does nothing when the text is full or index is outside 0 to 7; otherwise it shifts the tail
     * right by one from scrollOffset + index, then writes the new character there.
     */
    private void insertChar(char ch, int index) {
        if (length >= maxLength) {
            return;
        }
        if (index < 0 || index >= maxLength) {
            return;
        }
        for (int pos = length; pos > scrollOffset + index; pos--) {
            buffer[pos] = buffer[pos - 1];
        }
        length++;
        cursor++;
        setChar(ch, index);
        if (cursor > displayWidth) {
            cursor = displayWidth;
            scrollOffset++;
        }
    }

    /**
     * Writes at scrollOffset + index and upper-cases a to z while upperCase is set, so 'b' becomes
     * 'B'; in masked state 1 it switches to state 2 so the new character is revealed.
     */
    private void setChar(char ch, int index) {
        if (index < 0 || index >= maxLength) {
            return;
        }
        char out = ch;
        TextEditor self = this;
        if (self.upperCase && out >= 'a' && out <= 'z') {
            out = (char) (65 + (out - 97));
        }
        buffer[scrollOffset + index] = out;
        if (state == 1) {
            state = 2;
        }
    }

    /**
     * Shifts the characters after scrollOffset + index left by one; the view scrolls back if it is
     * scrolled, otherwise the cursor steps left.
     */
    private void deleteChar(int index) {
        if (index < 0 || index >= maxLength) {
            return;
        }
        for (int i1 = scrollOffset + index; i1 < length - 1; i1++) {
            buffer[i1] = buffer[i1 + 1];
        }
        if (scrollOffset > 0) {
            scrollOffset--;
        } else {
            cursor--;
        }
        length--;
        markDirty();
        if (mode == 1 &&
                (cursor == 2 || cursor == 5)) {
            deleteChar(cursor);
        }
        if (state == 2) {
            state = 1;
        }
    }
}
