/*
 * Holds one shared cursor position in static fields; the package-private setters return the value
 * they store.
 */
package Prinoto.ui;

public final class CursorPosition {

    /**
     * 紀錄目前的游標位置
     */
    private static int cursorX;
    private static int cursorY;

    private CursorPosition() {
    }

    static int setCursorX(int x) {
        return cursorX = x;
    }

    static int setCursorY(int y) {
        return cursorY = y;
    }

    static int getCursorX() {
        return cursorX;
    }

    static int getCursorY() {
        return cursorY;
    }
}
