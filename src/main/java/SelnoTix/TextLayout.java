/*
 * Measures how much of a string fits on one line from a start position and stores the break and
 * the leftover width in static fields. Because those fields are static, every instance shares
 * them. The constructor only resets scrollSpeed and keeps the host.
 */
package SelnoTix;

import SelnoTix.engine.ScreenManager;

public final class TextLayout {
    private ScreenManager host;

    public static int startIndex;
    public static int endIndex;
    public static int revealedWidth;
    public static int scrollSpeed;
    public static int textY;
    public static int textX;
    public static String text;
    public static int clipWidth;
    public static int clipLeft;

    public TextLayout(int idx, ScreenManager s) {
        // scrollSpeed is static, so constructing any instance resets it to 6 for all users of
        // these fields.
        scrollSpeed = 6;
        this.host = s;
    }

    public final void layoutText(String str, int startX, int y, int fontHeight) {
        text = str;
        clipWidth = startX + scrollSpeed;
        textY = fontHeight;
        revealedWidth = 0;
        TextLayout.textX = startX;
        final int origin = startX;

        // Find where the current line breaks and keep the remaining room
        // to the right edge.
	final int adjustedStartX = origin - clipWidth;
        endIndex = 0;
        startIndex = 0;
        // The loop runs up to text.length() inclusive, so endIndex becomes the full length when
        // every prefix fits. An empty string gives endIndex 0.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length()) {
                endIndex = i;
                break;
            }
            if (ScreenManager.getTextWidth(ScreenManager.getFont(), text.substring(startIndex, i + 1)) > adjustedStartX) {
                endIndex = i;
                break;
            }
        }
        // clipLeft is the room remaining after the prefix that fits, measured with the same font
        // as the loop.
        clipLeft = adjustedStartX - ScreenManager.getTextWidth(ScreenManager.getFont(), text.substring(startIndex, endIndex));
    } // layoutText(String, int, int, int)
}
