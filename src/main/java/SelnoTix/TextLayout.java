package SelnoTix;

import SelnoTix.d.ScreenManager;

public final class TextLayout {
    private ScreenManager host;

    public static int lineStart;
    public static int lineEnd;
    public static int lineCursor;
    public static int padding;
    public static int lineHeight;
    public static int startX;
    public static String text;
    public static int rightEdge;
    public static int remainder;

    public TextLayout(int idx, ScreenManager s) {
        padding = 6;
        this.host = s;
    }

    public final void layoutText(String str, int startX, int y, int fontHeight) {
        text = str;
        rightEdge = startX + padding;
        lineHeight = fontHeight;
        lineCursor = 0;
        TextLayout.startX = startX;
        final int origin = startX;

        // Find where the current line breaks and keep the remaining room
        // to the right edge.
	final int adjustedStartX = origin - rightEdge;
        lineEnd = 0;
        lineStart = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length()) {
                lineEnd = i;
                break;
            }
            if (ScreenManager.getTextWidth(ScreenManager.getFont(), text.substring(lineStart, i + 1)) > adjustedStartX) {
                lineEnd = i;
                break;
            }
        }
        remainder = adjustedStartX - ScreenManager.getTextWidth(ScreenManager.getFont(), text.substring(lineStart, lineEnd));
    } // layoutText(String, int, int, int)
}
