package AltaRen.engine;

import javax.microedition.lcdui.Graphics;

public class SplashScreen {
	
	// color values for the light animation
	private static final short[][] arcColors = {
		// r, g, b
		{ 14, 114, 211 }, 
		{ 18, 49, 87 }, 
		{ 18, 49, 87 },
		{ 32, 86, 153 }, 
		{ 32, 86, 153 }, 
		{ 45, 121, 215 }
	};
	// size (diameter of the arc) of the light animation
	private static final short[] arcSizes = { 78, 84, 68, 80, 76, 72 };
	// Y position of the light animation arc
	private static final short[] arcOffsetsY = { 66, 72, 66, 70, 68, 66 };
	// tick limit
	private int tickLimit;
	// period of light animation arcs in frames
	private int period;
	// sprite frames width, height and X,Y
	private static short[][] frameTable = { 
		{ 168, 36, 0, 0 }, 		// splash screen
		{ 168, 24, 0, 36 }, 	// loading bar
		{ 6, 12, 168, 0 } 		// progress point
	};
	// duration of splash screen in tick
	protected int duration;
	// elapsed
	private int elapsed;
	// tick count
	protected int tickCount;
	// loading bar progress, 0 to 81 points
	// 1 point for each 2 pixel of loading bar
	protected int progress = 0;
	// progress target value
	private int targetProgress;
	// light animation of arcs in frames
	private int phase;
	// frame period has been reached
	private boolean wrapped;
	// screen refresh
	protected GameEngine screen;

	// screen position X,Y of the light animation
	private int originX;
	private int originY;
	
	// skip splash screen if requested
	private static boolean skipRequested;
	
	protected volatile String message;
	// loaded sprite
	private volatile TileSet sprite;

	public final void refreshScreen() {
		
			GameEngine.repaintScreen();
	}
	
	public void paint(Graphics g) {
		if (sprite != null) {
			// Once two points are drawn, the bar area is not cleared, so earlier points stay on
			// screen and only the newest is drawn.
			if (progress >= 2 && !skipRequested) {
				GameEngine.setClipToScreen(g);
				GameEngine.setColorIndex(g, 0);
				g.fillRect(0, 0, GameEngine.screenWidth, originY + 126);
			} else {
				GameEngine.setClipToScreen(g);
				GameEngine.setColorIndex(g, 0);
				g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			}
			for (int i = 0; i < 6; i++) {
				// Colour fades linearly toward black as phase runs from 0 to period. For example,
				// red 14 at phase 12 gives 14 - 168/25 = 8.
				GameEngine.setColorRgb(g, arcColors[i][0] - (phase * arcColors[i][0]) / period, arcColors[i][1] - (phase * arcColors[i][1]) / period, arcColors[i][2] - (phase * arcColors[i][2]) / period);
				// Diameter grows from 10 to 10 plus the arc size; X moves left by half the growth,
				// so the centre stays at originX + 88.
				g.drawArc(originX + 83 - (phase * arcSizes[i]) / period / 2, originY + 88 - (phase * arcOffsetsY[i]) / period, 10 + (phase * arcSizes[i]) / period, 10 + (phase * arcSizes[i]) / period, 0, 360);
				// Trailing rings appear only once the leading ring has got a third (or two thirds)
				// ahead, or after the first wrap, so none start mid-cycle.
				if (wrapped || phase > period / 3) {
					// The second ring trails the first by a third of a period; adding period keeps
					// the modulo non-negative. For example, with period 25 and phase 3: (3 - 8 +
					// 25) % 25 = 20.
					int p = (phase - period / 3 + period) % period;
					GameEngine.setColorRgb(g, arcColors[i][0] - (p * arcColors[i][0]) / period, arcColors[i][1] - (p * arcColors[i][1]) / period, arcColors[i][2] - (p * arcColors[i][2]) / period);
					g.drawArc(originX + 83 - (p * arcSizes[i]) / period / 2, originY + 88 - (p * arcOffsetsY[i]) / period, 10 + (p * arcSizes[i]) / period, 10 + (p * arcSizes[i]) / period, 0, 360);
					if (wrapped || phase > (2 * period) / 3) {
						p = (p - period / 3 + period) % period;
						GameEngine.setColorRgb(g, arcColors[i][0] - (p * arcColors[i][0]) / period, arcColors[i][1] - (p * arcColors[i][1]) / period, arcColors[i][2] - (p * arcColors[i][2]) / period);
						g.drawArc(originX + 83 - (p * arcSizes[i]) / period / 2, originY + 88 - (p * arcOffsetsY[i]) / period, 10 + (p * arcSizes[i]) / period, 10 + (p * arcSizes[i]) / period, 0, 360);
					}
				}
			}
			sprite.drawTile(g, 0, originX + 36, originY + 90);
			if (progress < 2 || skipRequested)
				sprite.drawTile(g, 1, originX + 36, originY + 126);
			// Normally only point progress-1 is drawn; a skip request redraws all points once,
			// then clears itself.
			for (int i = skipRequested ? 0 : progress - 1; i < progress; i++)
				sprite.drawTile(g, 2, originX + 36 + 3 + (i << 1), originY + 126 + 1);
			if (skipRequested) {
				skipRequested = false;
			}
		}
		if (message != null) {
			GameEngine.setClipToScreen(g);
			GameEngine.setColorIndex(g, 0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			GameEngine.setColorIndex(g, 16777215);
			GameEngine.drawTextAt(g, message, (GameEngine.screenWidth - GameEngine.getStringWidth(GameEngine.getFont(), message)) / 2, (GameEngine.screenHeight - GameEngine.getFont().getHeight()) / 2);
		}
	}
	
	public void advance() {
		elapsed++;
		if (elapsed > duration) {
			elapsed = duration;
		}
		// Scales elapsed to 0..81, so duration must be non-zero. For example, elapsed 20 of 40
		// gives 40.
		targetProgress = (elapsed * 81) / duration;
		while (progress < targetProgress) {
			if (++tickCount > tickLimit) {
				tickCount = tickLimit;
			}
			// Progress is held back by tickCount; reaching tickLimit jumps to 81, which ends the
			// loop.
			if ((tickCount * 81) / tickLimit >= progress) {
				if (tickCount == tickLimit) {
					progress = 81;
				} else {
					progress++;				
				}
			}
			// Phase steps every fourth tick and wraps at period.
			if (tickCount % 4 == 0 && ++phase == period) {
				phase = 0;
				if (!wrapped) {
					wrapped = true;				
				}
			}
			GameEngine.runFrame(10L);
		}
	}

	public final void loadSprite(String spriteImg, String screenText) {
		if (spriteImg != null) {
			message = screenText;
			GameEngine.runFrame(100L);
			try {
				sprite = TileSet.createFromPath(spriteImg, frameTable, null);
			} catch (Exception e) {
			}
			message = null;
			targetProgress = progress = 0;
			// Keeps only the remaining time for the next load, unless the duration is already used
			// up.
			duration = duration > elapsed ? duration - elapsed : duration;
			elapsed = tickCount = 0;
		}
		GameEngine.runFrame(100L);
	}
	
	// skip splash screen has been requested

	public static void requestSkip(boolean isRequested) {
		skipRequested = isRequested;
	}
	
	// constructor
	public SplashScreen(GameEngine s, int d) {
		screen = s;
		duration = d;
		screen.setDepth(-1);
		originX = (GameEngine.screenWidth - 240) / 2;
		originY = (GameEngine.screenHeight - 240) / 2;
		tickLimit = 250;
		period = 25;
	}
}
