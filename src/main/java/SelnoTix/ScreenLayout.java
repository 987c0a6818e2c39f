/*
 * Fixed coordinates for a 240-pixel square area shifted by the LoadingScreen offsets. The screen
 * size adds the offset on both sides, so an offset of 8 gives 256.
 */
package SelnoTix;

public final class ScreenLayout {
	static final int rightX = LoadingScreen.offsetX2 + 240 - 24;
	static final int leftX = LoadingScreen.offsetX2 + 24;
	static final int topY = LoadingScreen.offsetY2 + 24;
	static final int bottomY = LoadingScreen.offsetY2 + 180;

	static final int screenWidth = 240 + (LoadingScreen.offsetX2 << 1);
	static final int screenHeight = 240 + (LoadingScreen.offsetY2 << 1);

	private ScreenLayout() {
	}
} // class ScreenLayout
