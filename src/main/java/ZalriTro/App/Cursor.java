/*
 * Holds one shared cursor position in static fields. Each setter returns the value it stores, so a
 * call can sit inside a larger expression.
 */
package ZalriTro.App;

public final class Cursor {
    private static int cursorX;
    private static int cursorY;

    private Cursor() {
    }

    static int setCursorX(int v) {
        cursorX = v;
        return v;
    }

    static int setCursorY(int v) {
        cursorY = v;
        return v;
    }

    static int getCursorX() {
        return cursorX;
    }

    static int getCursorY() {
        return cursorY;
    }
}
