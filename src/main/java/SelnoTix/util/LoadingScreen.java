/*
 * Runs a timed loading animation. nextScreen loads the sprite sheets, then steps a frame counter
 * fifty times with waits in between, and paintContent draws from that counter. The phase picks how
 * many layers are drawn: the fall-through switch makes phase 2 draw its layer and then those of
 * phases 1 and 0. A pending key result skips straight to the final frame.
 */
package SelnoTix.util;

import SelnoTix.engine.ScreenManager;
import SelnoTix.engine.SpriteSheet;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends ScreenManager {
	
	private SpriteSheet sprites;
	private SpriteSheet smallSprites;
	private int originX;
	private int originY;
	private boolean ready;
	private byte flags = 0;
	
	/**
	 * Each row is {sprite index, x offset, y offset} from the origin for frames 0 to 44; later
	 * frames reuse the last row.
	 */
	private static final int[][] ANIMATION_FRAMES = {
		{1, -60, -12},
		{1, -42, -6},
		{1, -24, 6},
		{2, -6, 18},
		{1, 0, 12},
		{3, 6, 6},
		{1, 12, 12},
		{2, 18, 18},
		{1, 24, 12},
		{3, 30, 6},
		{1, 36, 12},
		{2, 42, 18},
		{1, 48, 12},
		{3, 54, 6},
		{1, 60, 12},
		{2, 66, 18},
		{1, 66, 12},
		{3, 66, 6},
		{1, 66, 12},
		{2, 66, 18},
		{4, 60, 12},
		{5, 54, 6},
		{6, 48, -6},
		{6, 54, 0},
		{6, 48, -6},
		{6, 54, 0},
		{6, 48, -6},
		{5, 54, 6},
		{4, 60, 12},
		{2, 66, 18},
		{1, 48, 12},
		{3, 36, 6},
		{1, 24, 12},
		{2, 12, 18},
		{1, 6, 12},
		{2, -12, 18},
		{1, -12, 12},
		{3, -12, 6},
		{1, -12, 12},
		{2, -12, 18},
		{1, -12, 0},
		{1, -6, -18},
		{3, 0, -30},
		{1, 11, -12},
		{1, 11, 0}
	};
	/**
	 * Offsets for sprite 0 during phase 1, indexed by frame minus 29 and held at the last row, so
	 * from frame 35 on it sits at the origin.
	 */
	private static final int[][] PIECE_OFFSETS = {
		{162, 0},
		{126, 0},
		{84, 0},
		{42, 0},
		{18, 0},
		{6, 0},
		{0, 0}
	};
	private int phase;
	private int frame;
	
	protected final ScreenManager nextScreen() {
		super.setDepth(0xffffff);
		// create loading sprite sheet
		this.sprites = SpriteSheet.fromTable("j_loading.png", new short[][] { { 144, 30, 0, 0 }, { 6, 6, 144, 0 }, { 6, 6, 150, 0 },
																			 { 6, 6, 156, 0 },  { 6, 12, 144, 6 },
																			 { 12, 12, 144, 18 },  { 12, 24, 156, 6  },
																			 { 18, 6, 0, 36  }, { 18, 6, 18, 36  }, { 18, 6, 36, 36  },
																			 { 18, 6, 54, 36  },  { 18, 6, 72, 36  }				}, null);
		// find the origin point
		this.originX = (screenWidth - this.sprites.getWidth(0)) / 2;
		// Centres the first sprite; a 240-wide screen with the 144-wide sprite gives originX 48.
		this.originY = (screenHeight - this.sprites.getHeight(0)) / 2;
		
		if ((this.flags & 1) > 0) {
			this.smallSprites = SpriteSheet.fromTable("j_loading_sc.png", new short[][] { { 78, 18, 0, 0  }, { 78, 18, 0, 18  }, { 78, 18, 0, 36 },
																						  { 78, 18, 0, 54  }, { 78, 18, 0, 72  }						}, null);
		}
		
		int n = 100;	
		
		this.ready = true;
		for (int i = 0; i < 50; ++i) {
			// A pending key result jumps to the last iteration with phase 2, so the loop ends
			// after one long wait.
			if (resultCode != 0) {
				clearResult();
				this.frame = 49;
				i = 49;
				this.phase = 2;
			}
			switch (this.frame) {
				case 29:
					this.phase = 1;
				break;
				case 44:
					n = 250;
					this.phase = 2;
				break;
			}
			// The last step waits 2000 instead of 100 or 250, holding the final picture.
			if (i == 49) {
				n = 2000;
			}
			waitFrame(n);
			++this.frame;
		}
		this.ready = false;
		this.sprites = null;
		return null;
	}
	
	public LoadingScreen() {
		this.flags = 0;
	}
	
	protected final void paintContent(Graphics g) {
		if (!this.ready) {
			return;
		}
		
		// later phases also draw everything of the earlier ones
		switch (this.phase) {
			case 2: {
				int n = this.frame-44;
				// Sprites 7 to 11 form five frames; n is capped at 4, so from frame 48 on the last
				// one stays.
				if (n > 4) {
					n = 4;
				}
				this.sprites.drawFrame(g, 7+n, this.originX + 144, this.originY + 18);
				if ((this.flags & 1) > 0) {
					this.smallSprites.drawFrame(g, n, this.originX + 66, this.originY + 30);
				}
			}
			case 1: {
				int n = this.frame-29;
				if (n > PIECE_OFFSETS.length-1) {
					n = PIECE_OFFSETS.length-1;
				}
				this.sprites.drawFrame(g, 0, this.originX + PIECE_OFFSETS[n][0], this.originY + PIECE_OFFSETS[n][1]);
			}
			case 0: {
				int n = this.frame;
				if (n > 44) {
					n = 44;
				}
				this.sprites.drawFrame(g, ANIMATION_FRAMES[n][0], this.originX + ANIMATION_FRAMES[n][1], this.originY + ANIMATION_FRAMES[n][2]);
				break;
			}
		}
	}
}
