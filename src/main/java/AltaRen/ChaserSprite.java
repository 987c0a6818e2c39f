/*
 * Represents one moving sprite on a vertically scrolling playfield, storing its position in fixed
 * point with 8 fractional bits (pixels times 256). The kind field picks the behaviour: MODE_NORMAL
 * sprites follow a straight line recomputed from a start point each step, other kinds move
 * incrementally, and a gunship in mode 4 turns in steps and picks a directional frame from its
 * heading. Headings come from computeAngle, which searches the GameScreen.getCurveValue table for
 * the angle matching the offset to a target, and advance turns a heading back into motion through
 * the same table. Painting and the off-screen test subtract GameScreen2.frame from the vertical
 * position.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;

import AltaRen.engine.Animator;
import AltaRen.engine.TileSet;

class ChaserSprite extends Animator
{
	/**
	 * Frames 13 to 15 listed here are the same frames that isTargetable and isVulnerable treat
	 * specially.
	 */
	static final int[] WALK_ANIM_EXT = { 13,14,15,14 };
	/**
	 * These constants are compared with kind, not with the mode field, which is tested separately
	 * against 4 and 7.
	 */
	static final byte MODE_NORMAL = 0;
	static final byte MODE_FLY = 1;
	static final byte MODE_GUNSHIP = 7;
	
	public int hitPoints;
	public int stepCount;
	public int type;
	public int speed;
	public int mode;
	public int turnCount;
	public int delayTicks;
	public boolean active;
	protected boolean enabled;
	protected int startX;
	protected int startY;
	public byte kind;
	private int heading;
	private int hitOffsetX;		// how far the hit box reaches left of the sprite
	private int hitOffsetY;		// how far the hit box reaches above the sprite
	private int hitWidth;		// extra hit box width to the right of the sprite
	private int hitHeight;		// extra hit box height below the sprite
	/**
	 * Horizontal offsets for the extra tile drawn for sprites[10], indexed by GameScreen2.frame %
	 * 4, so that tile shifts through 6, 3, 3, 0 pixels in a four-frame cycle.
	 */
	private static final int[] bobOffsets = { 6, 3, 3, 0 };
	
	/**
	 * Parks the sprite at x -100, left of the visible area, until it is placed; index is the
	 * initial frame.
	 */
	public ChaserSprite(TileSet tiles, byte kind, int index)
	{
		super(tiles);
		this.kind = kind;
		setIndex(index);
		setPosition(-100, 0);
	}

	public void paintItem(Graphics g)
	{
		if(frames != null)
		{
			// Y subtracts GameScreen2.frame so sprites scroll with the playfield. The same counter
			// also drives the animation choices below.
			frames.drawTile(g, getCurrentFrame(), GameScreen.offsetX + (posX >> 8), GameScreen.offsetY + (posY >> 8) - GameScreen2.frame);
			// Sprites using tile set 10 get a second tile 66 pixels lower, cycling through tiles 4
			// to 7.
			if(frames == GameScreen.sprites[10])
			{
				frames.drawTile(g, 4 + GameScreen2.frame % 4, GameScreen.offsetX + (posX >> 8) + bobOffsets[GameScreen2.frame % 4], GameScreen.offsetY + (posY >> 8) + 66 - GameScreen2.frame);
			}

			if(kind == MODE_GUNSHIP)
			{
				// The extra tile from sprites[3] appears only in mode 7 and once GameScreen2.frame
				// has reached turnCount.
				if(mode == 7 && turnCount <= GameScreen2.frame)
				{
					GameScreen.sprites[3].drawTile(g, 8, GameScreen.offsetX + (posX >> 8) + 2, GameScreen.offsetY + (posY >> 8) - GameScreen2.frame + 18);
				}
			}
			else
			{
				int extraOffsetX;
				// Only MODE_FLY gets an extra tile; MODE_NORMAL and any other kind draw just the
				// main frame.
				if(kind != MODE_NORMAL)
				{
					if(kind == MODE_FLY)
					{
						extraOffsetX = 0;
						// Types 1 to 3 shift the extra tile 4 pixels left and types 15 and 16 six;
						// any other type leaves extraOffsetX at 0, so nothing extra is drawn.
						if(type == 1 || type == 2 || type == 3)
						{
							extraOffsetX = -4;
						}
						else if(type == 15 || type == 16)
						{
							extraOffsetX = -6;
						}

						if(extraOffsetX != 0)
						{
							// Alternates tiles 11 and 12 on even and odd frames.
							frames.drawTile(g, GameScreen2.frame % 2 == 0 ? 11 : 12, GameScreen.offsetX + (posX >> 8) + extraOffsetX, GameScreen.offsetY + (posY >> 8) - GameScreen2.frame + 7);
						}
					}
				}
			}
		}

	}

	/**
	 * Takes whole pixels and stores them shifted left by 8: (10, 5) becomes posX 2560 and posY
	 * 1280, and getX returns 10 again. Any sub-pixel remainder built up by advance is discarded.
	 */
	public final void setPosition(int x, int y)
	{
		posX = x << 8;
		posY = y << 8;
	}

	public final void moveBy(int dx, int dy)
	{
		posX += dx << 8;
		posY += dy << 8;
	}

	public final int getX()
	{
		return posX >> 8;
	}

	public final int getY()
	{
		return posY >> 8;
	}

	/**
	 * Set hit box (collision) extensions around the sprite
	 * @param offsetX how far the hit box reaches left of the sprite
	 * @param offsetY how far the hit box reaches above the sprite
	 * @param width extra width to the right of the sprite
	 * @param height extra height below the sprite
	 */
	public final void setHitBox(int offsetX, int offsetY, int width, int height)
	{
		hitOffsetX = offsetX;
		hitOffsetY = offsetY;
		hitWidth = width;
		hitHeight = height;
	}

	/** Return true if hit boxes intersect, false otherwise */
	public boolean collidesWith(ChaserSprite other)
	{
		int left1;
		int right1;
		int top1;
		int bottom1;
		int left2;
		int right2;
		int top2;
		int bottom2;
		
		// Edges are inclusive, hence the -1: two 16-pixel-wide sprites without extensions at x 0
		// and x 16 give right1 15 and left2 16 and do not touch, while at x 15 they collide.
		left1 = getX() - hitOffsetX;
		right1 = getX() + getObjWidth() + hitWidth - 1;
		top1 = getY() - hitOffsetY;
		bottom1 = getY() + getObjHeight() + hitHeight - 1;
		left2 = other.getX() - other.hitOffsetX;
		right2 = other.getX() + other.getObjWidth() + other.hitWidth - 1;
		top2 = other.getY() - other.hitOffsetY;
		bottom2 = other.getY() + other.getObjHeight() + other.hitHeight - 1;
		if(left2 <= right1 && right2 >= left1 && top2 <= bottom1 && bottom2 >= top1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		// Disabling also parks the sprite at x -100.
		if(!this.enabled)
		{
			setPosition(-100, 0);
		}
	}

	public boolean isTargetable()
	{
		// Frame 0 and frames 13 to 15 cannot be targeted even when enabled.
		if(isEnabled() && getCurrentFrame() != 0 && getCurrentFrame() != 13 && getCurrentFrame() != 14 && getCurrentFrame() != 15)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isVulnerable()
	{
		// && binds tighter than ||, so this reads: disabled, or type 20 or 21 while showing frame
		// 13, 14 or 15.
		if(!isEnabled() || (type == 20 || type == 21) && (getCurrentFrame() == 13 || getCurrentFrame() == 14 || getCurrentFrame() == 15))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public final boolean isOffScreen(int MARGIN, int TOP, int BOTTOM)
	{
		// The vertical test uses the screen position after subtracting GameScreen2.frame; the
		// visible area is taken as 240 pixels each way, widened by MARGIN horizontally and by TOP
		// above and BOTTOM below.
		if(posX >> 8 >= -getObjWidth() - MARGIN && posX >> 8 <= MARGIN + 240 && (posY >> 8) - GameScreen2.frame >= -getObjHeight() - TOP && (posY >> 8) - GameScreen2.frame <= BOTTOM + 240)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public final void setStartPosition(int x, int y)
	{
		// Records the fixed-point start and resets stepCount, so the MODE_NORMAL path in advance
		// measures its travel from here.
		startX = posX = x << 8;
		startY = posY = y << 8;
		stepCount = 0;
	}

	public final void advance()
	{
		// MODE_NORMAL recomputes the position from the start point and step count instead of
		// accumulating, so rounding does not build up; startY also moves down one pixel (256
		// units) per step. Example: speed 2, step 3 and a curve value of 50 give 2*256*3*50/100 =
		// 768, three pixels from the start.
		if(kind == MODE_NORMAL)
		{
			stepCount++;
			startY += 256;
			posX = startX + speed * 256 * stepCount * GameScreen.getCurveValue(heading, 0) / 100;
			posY = startY - speed * 256 * stepCount * GameScreen.getCurveValue(heading, 1) / 100;
		}
		else
		{
			// Other kinds add one step's displacement per call; Y is subtracted, so a positive
			// second curve value moves the sprite up.
			posX += speed * 256 * GameScreen.getCurveValue(heading, 0) / 100;
			posY -= speed * 256 * GameScreen.getCurveValue(heading, 1) / 100;
		}

	}

	/**
	 * Returns the current animation frame, not the mode field.
	 */
	public final int getMode()
	{
		return getCurrentFrame();
	}

	public final void setMode(int i)
	{
		setIndex(i);
	}

	public final int getWidth()
	{
		return getObjWidth();
	}

	public final int getHeight()
	{
		return getObjHeight();
	}

	public final void paint(Graphics g)
	{
		paintItem(g);
	}

	public final boolean isVisible()
	{
		return isVulnerable();
	}

	public final void setHeading(int angle)
	{
		applyHeading(angle);
	}

	public final void applyHeading(int angle)
	{
		// Only a gunship in mode 4 turns gradually; every other sprite takes the new heading at
		// once.
		if(kind == MODE_GUNSHIP && mode == 4)
		{
			// A negative turnCount snaps straight to the angle and selects the odd frame of each
			// pair below.
			if(turnCount < 0)
			{
				heading = angle;
			}
			else
			{
				if(turnCount == 0)
				{
					// While turnCount is 0, each call also nudges the gunship 3 pixels left.
					moveBy(-3, 0);
				}

				// turn in 45 degree steps towards the requested angle
				int current = heading;
				if(current != angle)
				{
					// Treating 0 as 360 lets the comparisons below turn the short way across 0.
					if(current == 0)
					{
						current += 360;
					}

					// A gap under 45 degrees leaves the heading unchanged. Example: heading 45
					// asked for 300 gives angle - current = 255 > 180, so current becomes 360 and
					// the modulo makes it 0, one 45 degree step toward 300 by way of 0.
					if(Math.abs(current - angle) >= 45)
					{
						if(current > angle)
						{
							if(current - angle <= 180)
							{
								current = current - 45;
							}
							else
							{
								current += 45;
							}
						}
						else if(angle - current > 180)
						{
							current = current + 315;
						}
						else
						{
							current += 45;
						}
					}
				}

				angle = current % 360;
				heading = angle;
			}

			// Eight 45 degree sectors centred on 0, 45, ..., 315 map to the frame pairs 22/23 up
			// to 36/37.
			if(heading > 337 || heading < 23)
			{
				setIndex(turnCount < 0 ? 23 : 22);
			}
			else if(heading > 22 && heading < 68)
			{
				setIndex(turnCount < 0 ? 25 : 24);
			}
			else if(heading > 67 && heading < 113)
			{
				setIndex(turnCount < 0 ? 27 : 26);
			}
			else if(heading > 112 && heading < 158)
			{
				setIndex(turnCount < 0 ? 29 : 28);
			}
			else if(heading > 157 && heading < 203)
			{
				setIndex(turnCount < 0 ? 31 : 30);
			}
			else if(heading > 202 && heading < 248)
			{
				setIndex(turnCount < 0 ? 33 : 32);
			}
			else if(heading > 247 && heading < 293)
			{
				setIndex(turnCount < 0 ? 35 : 34);
			}
			else if(heading > 292 && heading < 338)
			{
				setIndex(turnCount < 0 ? 37 : 36);
			}
		}
		else
		{
			heading = angle;
		}

	}

	public final void turnTowards(int targetX, int targetY)
	{
		applyHeading(computeAngle(targetX, targetY, 0));
	}

	public final int getHeading()
	{
		return heading;
	}

	public int distanceTo(ChaserSprite other)
	{
		// Squared pixel distance without a square root, enough for comparisons: offsets 3 and 4
		// give 25.
		return Math.abs(((posX >> 8) - (other.posX >> 8)) * ((posX >> 8) - (other.posX >> 8))) + Math.abs(((posY >> 8) - (other.posY >> 8)) * ((posY >> 8) - (other.posY >> 8)));
	}

	public final int angleTo(int targetX, int targetY)
	{
		return computeAngle(targetX, targetY, 0);
	}

	/**
	 * Compute the angle from the center of this sprite to the target (targetX, targetY)
	 * Recursive method: each call widens the matching tolerance [mode] by one,
	 * at 3 a coarse slope table is used instead
	 */
	private int computeAngle(int targetX, int targetY, int mode)
	{
		int centerX;
		int centerY;
		int dX;
		int dY;
		int p;
		int angle;
		
		// Level 3 is reached only after the exact search failed at tolerances 0 to 2; it compares
		// the horizontal to vertical offset ratio, times 100, with fixed thresholds. Here dX and
		// dY are centre minus target, so dX < -3 means the target lies to the right.
		if(mode == 3)
		{
			dX = (posX >> 8) + objWidth / 2 - targetX;
			dY = (posY >> 8) + objHeight / 2 - targetY;
			if(dX < -3)
			{
				if(dY >= -3)
				{
					// Target above and to the right: a small ratio means nearly straight up (90),
					// a large one nearly level (0). Example: dX -10, dY 20 give p 50, so 60. A
					// vertical offset within 3 pixels returns 0.
					if(dY > 3)
					{
						p = (-dX * 100 / dY);
						if(p < 20)
						{
							return 90;
						}
						else if(p < 65)
						{
							return 60;
						}
						else if(p < 130)
						{
							return 45;
						}
						else if(p < 220)
						{
							return 30;
						}
						else
						{
							return 0;
						}
					}
					
					return 0;
				}
				
				// Target below and to the right: both offsets are negative, so p is positive;
				// below 24 the code falls through to 270, straight down.
				p = (dX * 100 / dY);
				if(p >= 24)
				{
					if(p < 65)
					{
						return 300;
					}
					else if(p < 130)
					{
						return 315;
					}
					else if(p < 220)
					{
						return 330;
					}
					else
					{
						return 0;
					}
				}
			}
			else if(dX > 3)
			{
				// Mirror cases for a target to the left: 90 to 180 above, 180 when level, 180 to
				// 240 below.
				if(dY >= -3)
				{
					if(dY > 3)
					{
						p = (dX * 100 / dY);
						if(p < 24)
						{
							return 90;
						}
						else if(p < 65)
						{
							return 120;
						}
						else if(p < 130)
						{
							return 135;
						}
						else if(p < 220)
						{
							return 150;
						}
						else
						{
							return 180;
						}
					}
					
					return 180;
				}
				
				p = (-dX * 100 / dY);
				if(p >= 20)
				{
					if(p < 65)
					{
						return 240;
					}
					else if(p < 130)
					{
						return 225;
					}
					else if(p < 220)
					{
						return 210;
					}
					else
					{
						return 180;
					}
				}
			}
			else if(posY >> 8 > targetY)
			{
				return 90;
			}
			
			return 270;
		}
		else
		{
			centerX = (posX >> 8) + objWidth / 2;
			centerY = (posY >> 8) + objHeight / 2;
			/* A target straight above or below the center is handled without a search */
			if(centerX != targetX)
			{
				/* First angle of the half circle facing the target */
				p = targetX - centerX > 0 ? (271) : (91);
				/* sweep a 180 degree arc in the direction of target, i.e. right or left */
				for(angle = p; angle < p + 179; angle++)
				{
					// An angle matches when the horizontal offset times the table's slope (second
					// value over first, integer division) equals the vertical offset within mode
					// pixels either way; the first match wins. The sweep starts one past 270 or 90
					// and covers 179 angles, so it never tests exactly 90 or 270, which the
					// vertical branches handle.
					if((targetX - centerX) * GameScreen.getCurveValue(angle % 360, 1) / GameScreen.getCurveValue(angle % 360, 0) == centerY - targetY + mode 
					|| (targetX - centerX) * GameScreen.getCurveValue(angle % 360, 1) / GameScreen.getCurveValue(angle % 360, 0) == centerY - targetY - mode)
					{
						return angle % 360;
					}
				}

			}
			else if(centerY > targetY)
			{
				return 90;
			}
			else
			{
				return 270;
			}

			// No angle matched at this tolerance, so retry one wider; the slope table at 3 ends
			// the recursion, at most three levels down.
			return computeAngle(targetX, targetY, mode + 1);
		}
	}
}
