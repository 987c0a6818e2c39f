/*
 * Drives one of three cooperating boss enemies. Each tick, update steps the body between levels 0
 * to 3, swings it vertically, picks and times attacks, raises damage stages as delayTicks falls,
 * and keeps seven FlashBar hit areas placed and enabled. Once a boss dies, isEnabled2 runs its
 * death sequence instead, and paintItem draws the body from the frame tables. The three instances
 * share the static instances array, filled in construction order, which countReady, the sync step
 * and the death check all read in full. Slot 1 coordinates the trio: it alone shows the entry
 * message and switches all three into fighting together.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.GameEngine;
import AltaRen.engine.TileSet;

public final class Boss extends WidgetGroup {

	/**
	 * Per level, a list of parts. Each part holds one or three frames of {index into items, tile,
	 * x offset, y offset}, placed relative to the level's base part at entry 0. paintItem cycles
	 * the three-frame parts by state % 3.
	 */
	private short[][][][] frames2;
	/**
	 * For each of six limbs, four animation frames. paintItem reads elements 1 to 3 as tile, x
	 * offset and y offset, and the damage overlays use frame 0 of limbs 0, 2 and 3 as anchor
	 * points.
	 */
	private static int[][][] frameOffsets = new int[][][] { { { 0, 13, 17, 22 }, { 0, 13, 16, 22 }, { 0, 13, 15, 22 }, { 0, 13, 14, 22 } },
															{ { 0, 14, 19, 22 }, { 0, 14, 21, 22 }, { 0, 14, 22, 22 }, { 0, 14, 23, 22 } },
															{ { 0, 15, 12, 105 }, { 0, 16, 12, 105 }, { 0, 17, 12, 105 }, { 0, 18, 9, 104 } },
															{ { 0, 15, 12, 123 }, { 0, 16, 12, 123 }, { 0, 17, 12, 123 }, { 0, 18, 9, 122 } },
															{ { 0, 19, 24, 105 }, { 0, 20, 26, 105 }, { 0, 21, 28, 105 }, { 0, 22, 29, 104 } },
															{ { 0, 19, 24, 123 }, { 0, 20, 26, 123 }, { 0, 21, 28, 123 }, { 0, 22, 29, 122 } } };

	/**
	 * limbAnimating per limb: 0 steps partFrame up to 3, 1 steps it down to 0, and 2 holds.
	 * partCount is how many animated parts paintItem draws at levels 0 to 2.
	 */
	private int[] limbAnimating, partCount, partFrame;
	/**
	 * Next free slot of instances. The constructor stores into that slot, so a fourth construction
	 * without resetInstanceCount would index past the three-slot array.
	 */
	private static byte instanceCount;
	/**
	 * This boss's slot in instances. It selects the entry height, the sprite pattern of attack
	 * kind 1 and the rotation of the damage marker cells.
	 */
	private final byte index2;
	private static Boss[] instances;
	/**
	 * Height per slot, relative to GameScreen2.frame, at which entering stops.
	 */
	private static final int[] levelOffsetY;
	/**
	 * Open intervals of Y relative to frame. Reaching one while swinging at level 0 starts an
	 * attack.
	 */
	private static final int[][] zoneRanges;

	/**
	 * Ticks spent at a level before moving on. Lowering from level L reads entry L-1 and raising
	 * reads entry L. The count must be exceeded, so 20 means 21 ticks.
	 */
	private static final byte[] dwellTicks;
	/**
	 * Cell numbers inside a 3 by 3 marker grid, picked in rotation by paintItem.
	 */
	private static final byte[] flagColors;
	/**
	 * timer is shared by the entry sync, the subState redraw and the death waits. phase drives
	 * isEnabled2, and stepTicks times the current attack.
	 */
	private int level, timer, phase, aimAngle, attackKind, levelTimer, stepTicks;
	/**
	 * state6: 0 entering, 1 waiting for sync, 2 fighting. moveMode 1 steps level toward 0 and 2
	 * toward 3. subState 1 swings, 2 waits to lower, 3 decides raise or lower, 4 attacks. stage 0
	 * to 3 counts damage, 4 is wrecked, 100 is inactive.
	 */
	private byte state6, moveMode, subState, stage, swingDir;

	/**
	 * Set in death phase 0 only when every instance has delayTicks at or below zero; only such a
	 * boss ends the fight.
	 */
	private boolean allDead;
	/**
	 * swing is a step counter and swingOffset its scaled Y offset from startY.
	 */
	private int swing, swingOffset;

	/**
	 * Must run before a new trio is built, so that slots start again at 0.
	 */
	public static void resetInstanceCount() {
		instanceCount = 0;
	}

	// Number of bosses that are still fighting and fully lowered.
	private static int countReady() {
		int count = 0;
		for (int i = 0; i < instances.length; i++) {
			// Counts the caller too, so a boss already at level 0 includes itself.
			if (instances[i].stage < 3 && instances[i].level == 0) {
				count++;
			}
		}
		return count;
	}

	static {
		instances = new Boss[3];
		levelOffsetY = new int[] { 24, 48, -12 };
		zoneRanges = new int[][] { { -24, -12 }, { 0, 6 }, { 18, 24 }, { 42, 48 }, { 66, 72 } };
		dwellTicks = new byte[] { 30, 30, 20 };
		flagColors = new byte[] { 1, 7, 3, 5 };
	}

	/**
	 * Starts at level 3 in raising mode with stage 100, so isEnabled reports false until
	 * setEnabled(true). The boss registers itself in its slot, and the seven FlashBar children are
	 * then placed by update and switched by updateLimbs.
	 */
	public Boss(final TileSet[] anImageSets, final DrawTarget aHost) {
		super(anImageSets, aHost);
		frames2 = new short[][][][] { { { { 0, 1, 0, 0 } }, { { 0, 4, 11, 0 }, { 1, 0, 12, 0 }, { 1, 6, 15, 0 } }, { { 0, 5, 13, 3 }, { 1, 1, 13, 3 }, { 1, 7, 13, 3 } }, { { 0, 6, -7, 5 }, { 1, 2, -8, 5 }, { 1, 8, -9, 4 } }, { { 0, 7, 22, 0 }, { 1, 3, 22, 0 }, { 1, 9, 22, 0 } }, { { 0, 8, 26, 3 }, { 1, 4, 26, 3 }, { 1, 10, 25, 3 } }, { { 0, 9, 28, 5 }, { 1, 5, 28, 5 }, { 1, 11, 27, 4 } }, { { 0, 10, 5, 54 } }, { { 0, 10, 5, 60 } }, { { 0, 10, 5, 66 } }, { { 0, 10, 5, 72 } }, { { 0, 10, 5, 78 } }, { { 0, 10, 5, 84 } }, { { 0, 10, 6, 90 } }, { { 0, 10, 6, 96 } }, { { 0, 10, 7, 102 } }, { { 0, 10, 7, 108 } }, { { 0, 10, 8, 114 } }, { { 0, 10, 8, 120 } }, { { 0, 10, 9, 126 } }, { { 0, 10, 9, 132 } }, { { 0, 11, 32, 54 } }, { { 0, 11, 32, 60 } }, { { 0, 11, 32, 66 } }, { { 0, 11, 32, 72 } }, { { 0, 11, 32, 78 } }, { { 0, 11, 31, 84 } }, { { 0, 11, 31, 90 } }, { { 0, 11, 30, 96 } }, { { 0, 11, 30, 102 } }, { { 0, 11, 29, 108 } }, { { 0, 11, 29, 114 } }, { { 0, 11, 28, 120 } }, { { 0, 11, 28, 126 } }, { { 0, 11, 27, 132 } }, { { 0, 12, 4, 113 }, { 1, 12, 4, 114 }, { 1, 13, 3, 115 } } }, { { { 0, 2, 14, 6 } }, { { 0, 5, 3, 0 }, { 1, 1, 3, 0 }, { 1, 7, 4, 0 } }, { { 0, 6, -17, 1 }, { 1, 2, -18, 1 }, { 1, 8, -18, 1 } }, { { 0, 8, 6, 0 }, { 1, 4, 6, 0 }, { 1, 10, 6, 0 } }, { { 0, 9, 8, 1 }, { 1, 5, 9, 1 }, { 1, 11, 8, 1 } } }, { { { 0, 3, 18, 39 } }, { { 0, 6, -18, 2 }, { 1, 2, -18, 2 }, { 1, 8, -20, 1 } }, { { 0, 9, 2, 2 }, { 1, 5, 2, 2 }, { 1, 11, 2, 1 } } }, { { { 0, 0, 0, 0 } } } };
		// All limbs start idle at frame 0.
		limbAnimating = new int[] { 2, 2, 2, 2, 2, 2 };
		partFrame = new int[] { 0, 0, 0, 0, 0, 0 };
		level = 3;
		moveMode = 2;
		swingDir = 1;
		stage = 100;
		index2 = instanceCount++;
		instances[index2] = this;
		partCount = new int[] { 6, 4, 2 };
		children2 = new FlashBar[7];
		children2[0] = new FlashBar(anImageSets[0], 6, 6);
		children2[1] = new FlashBar(anImageSets[0], 18, 138);
		children2[2] = new FlashBar(anImageSets[0], 6, 18);
		children2[3] = new FlashBar(anImageSets[0], 3, 10);
		children2[4] = new FlashBar(anImageSets[0], 10, 101);
		children2[5] = new FlashBar(anImageSets[0], 3, 37);
		children2[6] = new FlashBar(anImageSets[0], 3, 50);

	}

	/**
	 * False only when the base class reports disabled and stage is 100. During the death sequence
	 * stage is 4, so the boss still counts as enabled.
	 */
	public final boolean isEnabled() {
		if (!super.isEnabled() && this.stage == 100) {
			return false;
		}
		return true;
	}

	/**
	 * Turning on resets stage to 0, so damage stages start over. Turning off leaves stage
	 * unchanged.
	 */
	public final void setEnabled(final boolean b) {
		this.enabled = b;
		if (b) {
			this.stage = 0;
		}
	}

	/**
	 * Hit only at levels 0 and 1, the same levels at which updateLimbs enables hit areas.
	 */
	public final boolean isVulnerable() {
		if (this.isEnabled() && this.level <= 1) {
			return true;
		}
		return false;
	}

	// Enables only the hit areas that belong to the current level.
	private void updateLimbs() {
		// With no delayTicks left, every hit area goes dark at any level.
		if (delayTicks <= 0) {
			children2[0].setEnabled(false);
			children2[1].setEnabled(false);
			children2[2].setEnabled(false);
			children2[3].setEnabled(false);
			children2[4].setEnabled(false);
			children2[5].setEnabled(false);
			children2[6].setEnabled(false);
			return;
		}
		switch (level) {
		case 0: {
			children2[0].setEnabled(true);
			children2[1].setEnabled(true);
			children2[2].setEnabled(true);
			children2[3].setEnabled(false);
			children2[4].setEnabled(false);
			children2[5].setEnabled(false);
			children2[6].setEnabled(false);
			break;
		}
		case 1: {
			children2[0].setEnabled(false);
			children2[1].setEnabled(false);
			children2[2].setEnabled(false);
			children2[3].setEnabled(true);
			children2[4].setEnabled(true);
			children2[5].setEnabled(true);
			children2[6].setEnabled(false);
			break;
		}
		case 2: {
			children2[0].setEnabled(false);
			children2[1].setEnabled(false);
			children2[2].setEnabled(false);
			children2[3].setEnabled(false);
			children2[4].setEnabled(false);
			children2[5].setEnabled(false);
			children2[6].setEnabled(true);
			break;
		}
		case 3: {
			children2[0].setEnabled(false);
			children2[1].setEnabled(false);
			children2[2].setEnabled(false);
			children2[3].setEnabled(false);
			children2[4].setEnabled(false);
			children2[5].setEnabled(false);
			children2[6].setEnabled(false);
			break;
		}
		}
	}

	public final void update() {
		// state is the animation counter that paintItem reduces for frame choice.
		++state;
		// Level changes are frozen while an attack runs, so an attack finishes at the level where
		// it began.
		if (this.subState != 4) {
			switch (this.moveMode) {
			case 1: {
				if (this.level > 0) {
					// Lowering reads dwellTicks[level - 1]. From level 3 the limit is 20, so level
					// drops on the 21st tick, and updateLimbs runs after each change so the hit
					// areas match.
					if (++this.levelTimer > Boss.dwellTicks[this.level - 1]) {
						this.levelTimer = 0;
						--this.level;
						updateLimbs();
					}
					break;
				}
				break;
			}
			case 2: {
				if (this.level < 3) {
					// Raising reads dwellTicks[level]. From level 0 the limit is 30, so the change
					// comes on the 31st tick.
					if (++this.levelTimer > Boss.dwellTicks[this.level + 1 - 1]) {
						this.levelTimer = 0;
						++this.level;
						updateLimbs();
					}
					break;
				}
				break;
			}
			}
		}
		// Limbs move one frame per tick and stop at the end: opening from 0 reaches 3 after three
		// ticks, then limbAnimating returns to 2.
		for (int i = 0; i < this.limbAnimating.length; ++i) {
			switch (this.limbAnimating[i]) {
			case 0: {
				if (++this.partFrame[i] > 3) {
					this.partFrame[i] = 3;
					this.limbAnimating[i] = 2;
					break;
				}
				break;
			}
			case 1: {
				if (--this.partFrame[i] < 0) {
					this.partFrame[i] = 0;
					this.limbAnimating[i] = 2;
					break;
				}
				break;
			}
			}
		}
		// Wrecked or inactive bosses stop here, with no stage checks, hit-area moves or movement.
		if (this.stage >= 3) {
			return;
		}
		// The else-if chain advances at most one stage per tick. Stage 3 comes only at zero
		// delayTicks and calls updateLimbs, which turns every hit area off. Each step passes
		// getLevel plus 2000 or 5000 to setSpeed and attaches a panel at a body offset.
		if (delayTicks <= 0 && this.stage == 2) {
			this.stage = 3;
			updateLimbs();
			host.setSpeed(host.getLevel() + 5000);
			host.attachPanel(this.getX() + 12, this.getY() + 15, true, 1, true, null);
		} else if (delayTicks < 3000 && this.stage == 1) {
			this.stage = 2;
			host.setSpeed(host.getLevel() + 2000);
			host.attachPanel(this.getX() + 12, this.getY() + 96, true, 1, true, null);
		} else if (delayTicks < 6000 && this.stage == 0) {
			this.stage = 1;
			host.setSpeed(host.getLevel() + 2000);
			host.attachPanel(this.getX() + 12, this.getY() + 120, true, 1, true, null);
		}
		final Boss boss = this;
		// Hit areas follow the body every tick at fixed offsets.
		boss.children2[0].setPosition(super.getX() + 18, super.getY());
		boss.children2[1].setPosition(super.getX() + 12, super.getY() + 6);
		boss.children2[2].setPosition(super.getX() + 18, super.getY() + 144);
		boss.children2[3].setPosition(super.getX() + 19, super.getY() + 10);
		boss.children2[4].setPosition(super.getX() + 16, super.getY() + 20);
		boss.children2[5].setPosition(super.getX() + 19, super.getY() + 122);
		boss.children2[6].setPosition(super.getX() + 19, super.getY() + 42);
		switch (this.state6) {
		case 0: {
			// While entering, the body moves by host.getScore each tick until its relative Y
			// passes this slot's height. It then snaps to that height, and startY records it as
			// the swing origin.
			if (super.getY() - GameScreen2.frame <= Boss.levelOffsetY[this.index2]) {
				super.moveBy(0, this.host.getScore());
				break;
			}
			super.setPosition(this.getX(), Boss.levelOffsetY[this.index2] + GameScreen2.frame);
			this.startY = this.getY() - GameScreen2.frame;
			this.state6 = 1;
			// Only slot 1 shows the message and starts music, so the trio gets one of each.
			if (this.index2 == 1) {
				final MessageScreen messageScr = new MessageScreen(GameScreen.splitStrings(69), 5);
				messageScr.setParent((GameEngine) this.host);
				GameEngine.startEngine(messageScr);
				((GameScreen2) this.host).showCanvas();
				GameScreen.playMusic(5, 0);
				break;
			}
			break;
		}
		case 1: {
			// Slot 1 waits six ticks, then switches all three into fighting at once. The other
			// slots stay in state 1 until it does.
			if (this.index2 == 1) {
				if (++this.timer > 5) {
					for (int j = 0; j < Boss.instances.length; ++j) {
						Boss.instances[j].moveMode = 1;
						Boss.instances[j].state6 = 2;
						Boss.instances[j].subState = (byte) GameEngine.randomRange(1, 3);
						Boss.instances[j].turnCount = 1;
						Boss.instances[j].updateLimbs();
					}
					break;
				}
				break;
			}
			break;
		}
		case 2: {
			// Outside an attack, a new subState is drawn every 21 ticks. subState 2 is kept only
			// at level 3; otherwise it becomes swinging.
			if (this.subState != 4 && ++this.timer > 20) {
				this.timer = 0;
				this.subState = (byte) GameEngine.randomRange(1, 4);
				if (this.subState == 2 && this.level < 3) {
					this.subState = 1;
				}
			}
			switch (this.subState) {
			case 1: {
				int n;
				// One swing step per tick: swingDir 1 decreases swing and so decreases Y.
				if (this.swingDir == 1) {
					n = (this.swing = this.swing - 1);
				} else {
					n = (this.swing = this.swing + 1);
				}
				this.swing = n;
				// This works out to swing * 12 / 5, rounded toward zero. For example, swing -10
				// gives -240, then -120, then -24.
				this.swingOffset = (this.swing * 12 << 1) / 2 / 5;
				super.setPosition(this.getX(), this.startY + this.swingOffset + GameScreen2.frame);
				final int relY = this.getY() - GameScreen2.frame;
				// Reverse the vertical swing at the top and bottom limits.
				if (relY < -24) {
					super.setPosition(this.getX(), -24 + GameScreen2.frame);
					this.swingDir = 2;
				} else if (relY > 72) {
					super.setPosition(this.getX(), 72 + GameScreen2.frame);
					this.swingDir = 1;
				}
				// Attacks start only at level 0. The first interval that holds relY wins, and if
				// none holds it the boss keeps swinging.
				if (this.level < 1) {
					int zone = -1;
					for (int p = 0; p < Boss.zoneRanges.length; ++p) {
						if (relY > Boss.zoneRanges[p][0] && relY < Boss.zoneRanges[p][1]) {
							zone = p;
							break;
						}
					}
					// The attack depends on the zone reached and on the damage stage.
					switch (zone) {
					case 0:
					case 1: {
						switch (this.stage) {
						// Stage 3 never reaches here because update returns earlier, so stages 0
						// to 2 cover every case.
						case 0: {
							this.attackKind = 3;
							this.subState = 4;
							break;
						}
						case 1: {
							this.attackKind = 2;
							this.subState = 4;
							break;
						}
						case 2: {
							this.attackKind = 4;
							this.subState = 4;
							break;
						}
						}
						break;
					}
					case 2:
					case 3: {
						// Zones 2 and 3 use kind 2 until stage 2, then kind 4.
						switch (this.stage) {
						case 0:
						case 1: {
							this.attackKind = 2;
							this.subState = 4;
							break;
						}
						case 2: {
							this.attackKind = 4;
							this.subState = 4;
							break;
						}
						}
						break;
					}
					case 4: {
						// Zone 4 uses kind 1 until stage 2, then kind 4.
						switch (this.stage) {
						case 0:
						case 1: {
							this.attackKind = 1;
							this.subState = 4;
							break;
						}
						case 2: {
							this.attackKind = 4;
							this.subState = 4;
							break;
						}
						}
						break;
					}
					}
					break;
				}
				break;
			}
			case 2: {
				// Waits until no boss is both fighting and at level 0, then lowers this one and
				// resumes swinging.
				if (countReady() == 0) {
					this.moveMode = 1;
					this.subState = 1;
					break;
				}
				break;
			}
			case 3: {
				// Raises when at least one other fighting boss is also at level 0. A boss at level
				// 3 starts lowering instead.
				if (this.level == 0 && countReady() >= 2) {
					this.moveMode = 2;
					break;
				}
				if (this.level == 3) {
					this.moveMode = 1;
					break;
				}
				break;
			}
			case 4: {
				// Each kind is timed by stepTicks after its post-increment. The first tick opens
				// limbs, sprites come from tick 6, the limbs close later, and the counter resets
				// before swinging resumes.
				switch (this.attackKind) {
				case 1: {
					final Boss boss2 = this;
					boolean b = false;
					// Kind 1 opens limbs 0 and 1. Ticks 6 to 9 call drawSprite from one point: at
					// 0 and 180 degrees for slot 0, at 90 and 270 degrees for slot 2, and four
					// ways for slot 1. Tick 10 closes the limbs and tick 13 ends the attack.
					if (boss2.stepTicks++ == 0) {
						boss2.limbAnimating[0] = 0;
						boss2.limbAnimating[1] = 0;
						final int atX = boss2.getX() + 16;
						final int atY = boss2.getY() + 22;
						boss2.aimAngle = 180 + boss2.host.getPanel().angleTo(atX, atY);
					} else if (boss2.stepTicks <= 0 || boss2.stepTicks >= 6) {
						if (boss2.stepTicks < 10) {
							final int worldX = boss2.getX() + 16;
							final int worldY = boss2.getY() + 22;
							switch (boss2.index2) {
							case 0: {
								boss2.host.drawSprite(worldX, worldY, 10, 14, 180, 7);
								boss2.host.drawSprite(worldX, worldY, 10, 14, 0, 7);
								break;
							}
							case 1: {
								boss2.host.drawSprite(worldX, worldY, 10, 14, 0, 7);
								boss2.host.drawSprite(worldX, worldY, 10, 14, 90, 7);
								boss2.host.drawSprite(worldX, worldY, 10, 14, 180, 7);
								boss2.host.drawSprite(worldX, worldY, 10, 14, 270, 7);
								break;
							}
							case 2: {
								boss2.host.drawSprite(worldX, worldY, -10, 14, 90, 7);
								boss2.host.drawSprite(worldX, worldY, -10, 14, 270, 7);
								break;
							}
							}
						} else if (boss2.stepTicks == 10) {
							boss2.limbAnimating[0] = 1;
							boss2.limbAnimating[1] = 1;
						} else if (boss2.stepTicks > 12) {
							boss2.stepTicks = 0;
							b = true;
						}
					}
					if (b) {
						this.subState = 1;
						break;
					}
					break;
				}
				case 2: {
					final Boss boss3 = this;
					boolean b2 = false;
					// Kind 2 opens limbs 2 and 4. At ticks 6 and 7, four sprites leave two points
					// on each side, each aimed through angleTo with offsets of -6, -3, +3 and +6
					// degrees. Tick 8 closes the limbs and tick 11 ends the attack.
					if (boss3.stepTicks++ == 0) {
						boss3.limbAnimating[2] = 0;
						boss3.limbAnimating[4] = 0;
					} else if (boss3.stepTicks >= 6) {
						if (boss3.stepTicks >= 6 && boss3.stepTicks < 8) {
							int drawX = boss3.getX() + 12;
							int drawY = boss3.getY() + 106;
							boss3.host.drawSprite(drawX, drawY, 0, 10, 180 + boss3.host.getPanel().angleTo(drawX, drawY) - 6, 7);
							drawX = boss3.getX() + 12;
							drawY = boss3.getY() + 111;
							boss3.host.drawSprite(drawX, drawY, 0, 10, 180 + boss3.host.getPanel().angleTo(drawX, drawY) - 3, 7);
							drawX = boss3.getX() + 24;
							drawY = boss3.getY() + 106;
							boss3.host.drawSprite(drawX, drawY, 0, 10, 180 + boss3.host.getPanel().angleTo(drawX, drawY) + 3, 7);
							drawX = boss3.getX() + 24;
							drawY = boss3.getY() + 111;
							boss3.host.drawSprite(drawX, drawY, 0, 10, 180 + boss3.host.getPanel().angleTo(drawX, drawY) + 6, 7);
						} else if (boss3.stepTicks == 8) {
							boss3.limbAnimating[2] = 1;
							boss3.limbAnimating[4] = 1;
						} else if (boss3.stepTicks > 10) {
							boss3.stepTicks = 0;
							b2 = true;
						}
					}
					if (b2) {
						this.subState = 1;
						break;
					}
					break;
				}
				case 3: {
					final Boss boss4 = this;
					boolean b3 = false;
					// Kind 3 opens limbs 3 and 5. From tick 6 to 17, a volley of four aimed
					// sprites fires when (stepTicks - 6) % 3 is 0, that is at ticks 6, 9, 12 and
					// 15. Tick 18 closes the limbs and tick 21 ends the attack.
					if (boss4.stepTicks++ == 0) {
						boss4.limbAnimating[3] = 0;
						boss4.limbAnimating[5] = 0;
					} else if (boss4.stepTicks >= 6) {
						if (boss4.stepTicks >= 6 && boss4.stepTicks < 18) {
							if ((boss4.stepTicks - 6) % 3 == 0) {
								int drawX2 = boss4.getX() + 12;
								int drawY2 = boss4.getY() + 126;
								boss4.host.drawSprite(drawX2, drawY2, 0, 12, 180 + boss4.host.getPanel().angleTo(drawX2, drawY2), 7);
								drawX2 = boss4.getX() + 12;
								drawY2 = boss4.getY() + 131;
								boss4.host.drawSprite(drawX2, drawY2, 0, 12, 180 + boss4.host.getPanel().angleTo(drawX2, drawY2), 7);
								drawX2 = boss4.getX() + 24;
								drawY2 = boss4.getY() + 126;
								boss4.host.drawSprite(drawX2, drawY2, 0, 12, 180 + boss4.host.getPanel().angleTo(drawX2, drawY2), 7);
								drawX2 = boss4.getX() + 24;
								drawY2 = boss4.getY() + 131;
								boss4.host.drawSprite(drawX2, drawY2, 0, 12, 180 + boss4.host.getPanel().angleTo(drawX2, drawY2), 7);
							}
						} else if (boss4.stepTicks == 18) {
							boss4.limbAnimating[3] = 1;
							boss4.limbAnimating[5] = 1;
						} else if (boss4.stepTicks > 20) {
							boss4.stepTicks = 0;
							b3 = true;
						}
					}
					if (b3) {
						this.subState = 1;
						break;
					}
					break;
				}
				case 4: {
					final Boss boss5 = this;
					final int worldX2 = this.getX() + 16;
					final int worldY2 = boss5.getY() + 22;
					boolean b4 = false;
					// Kind 4 fixes aimAngle on its first tick, so the spread keeps that direction
					// afterwards.
					if (boss5.stepTicks++ == 0) {
						boss5.limbAnimating[0] = 0;
						boss5.limbAnimating[1] = 0;
						boss5.aimAngle = 180 + boss5.host.getPanel().angleTo(worldX2, worldY2);
					} else if (boss5.stepTicks <= 0 || boss5.stepTicks >= 6) {
						if (boss5.stepTicks < 10) {
							// (stepTicks - 10) % 2 is 0 at ticks 6 and 8, and -1 at ticks 7 and 9.
							// Each firing tick sends seven sprites: at the aim and at 15, 45 and
							// 75 degrees either side of it.
							if ((boss5.stepTicks - 10) % 2 == 0) {
								boss5.host.drawSprite(worldX2, worldY2, 0, 10, boss5.aimAngle - 75, 7);
								boss5.host.drawSprite(worldX2, worldY2, 0, 10, boss5.aimAngle - 45, 7);
								boss5.host.drawSprite(worldX2, worldY2, 0, 10, boss5.aimAngle - 15, 7);
								boss5.host.drawSprite(worldX2, worldY2, 0, 10, boss5.aimAngle + 15, 7);
								boss5.host.drawSprite(worldX2, worldY2, 0, 10, boss5.aimAngle + 45, 7);
								boss5.host.drawSprite(worldX2, worldY2, 0, 10, boss5.aimAngle + 75, 7);
								boss5.host.drawSprite(worldX2, worldY2, 0, 10, boss5.aimAngle, 7);
							}
						} else if (boss5.stepTicks == 10) {
							boss5.limbAnimating[0] = 1;
							boss5.limbAnimating[1] = 1;
						} else if (boss5.stepTicks > 12) {
							boss5.stepTicks = 0;
							b4 = true;
						}
					}
					if (b4) {
						this.subState = 1;
						break;
					}
					break;
				}
				}
				break;
			}
			}
			break;
		}
		}
	}

	// Steps the destruction sequence; returns true once it has finished and all bosses are dead.
	public final boolean isEnabled2() {
		// Called once per tick during death; each call runs one case and usually advances phase.
		switch (this.phase) {
		case 0: {
			this.timer = 0;
			// All three slots are checked, so a boss that dies while another still has delayTicks
			// keeps allDead false.
			boolean allDead = true;
			for (int i = 0; i < Boss.instances.length; ++i) {
				if (Boss.instances[i].delayTicks > 0) {
					allDead = false;
					break;
				}
			}
			this.allDead = allDead;
			if (allDead) {
				this.host.setPaused(false);
			}
			this.subState = 1;
			this.moveMode = 1;
			++this.phase;
			break;
		}
		case 1: {
			// Waits 21 calls before the attachPanel steps.
			if (++this.timer > 20) {
				this.timer = 0;
				++this.phase;
				break;
			}
			break;
		}
		case 2: {
			// Phases 2 to 8 attach panels at body offsets, one phase per call. Phase 5 also sets
			// stage 4, which switches paintItem to the wrecked overlay.
			this.host.attachPanel(this.getX() + 17, this.getY() + 41, false, 1, true, null);
			++this.phase;
			break;
		}
		case 3: {
			this.host.attachPanel(this.getX() + 28, this.getY() + 54, false, 1, true, null);
			++this.phase;
			break;
		}
		case 4: {
			this.host.attachPanel(this.getX() + 17, this.getY() + 70, false, 1, true, null);
			++this.phase;
			break;
		}
		case 5: {
			this.host.attachPanel(this.getX() + 6, this.getY() + 54, false, 1, true, null);
			this.stage = 4;
			++this.phase;
			break;
		}
		case 6: {
			this.host.attachPanel(this.getX() + 17, this.getY() + 17, false, 1, true, null);
			this.host.attachPanel(this.getX() + 17, this.getY() + 97, false, 1, true, null);
			this.host.attachPanel(this.getX() + 20, this.getY() + 104, false, -3, true, null);
			this.host.attachPanel(this.getX() + 12, this.getY() + 120, false, -3, true, null);
			++this.phase;
			break;
		}
		case 7: {
			this.host.attachPanel(this.getX() + 10, this.getY() + 97, false, -3, true, null);
			this.host.attachPanel(this.getX() + 21, this.getY() + 129, false, -3, true, null);
			++this.phase;
			break;
		}
		case 8: {
			this.host.attachPanel(this.getX() + 16, this.getY() + 26, false, -3, true, null);
			this.host.attachPanel(this.getX() + 16, this.getY() + 43, false, -3, true, null);
			++this.phase;
			break;
		}
		case 9: {
			// After 14 calls, a boss with allDead shows the closing message, starts music and sets
			// host mode 8; any other boss only advances.
			if (++this.timer >= 14) {
				this.timer = 0;
				if (this.allDead) {
					final MessageScreen messageScr2 = new MessageScreen(GameScreen.splitStrings(72));
					messageScr2.setParent((GameEngine) this.host);
					GameEngine.startEngine(messageScr2);
					((GameScreen2) this.host).showCanvas();
					GameScreen.playMusic(5, 0);
					this.host.setMode(8);
				}
				++this.phase;
				break;
			}
			break;
		}
		case 10: {
			// The host panel moves by minus timer squared over 2 per call. That gives 0, -2, -4
			// and -8 for timers 1 to 4, so it speeds up. Once its relative Y is -36 or less, it is
			// set to -36 at the boss's X and mode 2 is set.
			if (this.allDead) {
				++this.timer;
				if (this.host.getPanel().getY() - GameScreen2.frame > -36) {
					this.host.getPanel().moveBy(0, -(this.timer * this.timer) / 2);
					break;
				}
				this.host.getPanel().setPosition(super.getX(), -36 + GameScreen2.frame);
				this.host.setMode(2);
				this.timer = 0;
				++this.phase;
				break;
			} else {
				++this.phase;
				break;
			}
		}
		case 11: {
			// The body keeps moving until its relative Y passes 240. Stage 100 then makes
			// isEnabled depend on the base flag alone.
			if (this.getY() - GameScreen2.frame > 240) {
				this.stage = 100;
				++this.phase;
				break;
			}
			break;
		}
		}
		// Movement grows across the phases: score minus 2 (never below zero) through phase 7,
		// score minus 1 through phase 9, then the full score.
		if (this.phase <= 7) {
			super.moveBy(0, Math.max(this.host.getScore() - 2, 0));
		} else if (this.phase <= 9) {
			super.moveBy(0, Math.max(this.host.getScore() - 1, 0));
		} else {
			super.moveBy(0, this.host.getScore());
		}
		// Only an instance that saw allDead reports completion, from phase 11 on.
		if (this.allDead && this.phase >= 11) {
			return true;
		}
		return false;
	}

	// Draws the marker at the cell numbered cel of an nH x nV grid covering pW x pH.
	private void drawLimb(final Graphics g, final int anItem, final int pW, final int pH, final int nH, final int nV, final int cel, final int x, final int y) {
		final int panelWidth = pW / nH;
		final int panelHeight = pH / nV;
		int z = 0;
		// Cells count row by row. On a 3 by 3 grid over 12 by 12, each cell is 4 pixels, so cel 7
		// is row 2, column 1, drawn at x+4, y+8. A cel outside the grid draws nothing.
		loop2: for (int r = 0; r < nV; ++r) {
			for (int c = 0; c < nH; ++c) {
				if (cel == z++) {
					WidgetGroup.drawMarker(g, anItem, x + c * panelWidth, y + r * panelHeight);
					break loop2;
				}
			}
		}
	}

	public final void paintItem(final Graphics g) {
		// Without tile sets there is nothing to draw.
		if (this.items == null) {
			return;
		}
		final int drawX = GameScreen.offsetX + this.getX();
		// Screen position is world Y minus the scrolled frame, plus the screen offsets.
		final int drawY = GameScreen.offsetY + this.getY() - GameScreen2.frame;
		// Part positions are relative to this level's base part.
		final int partsX = drawX + this.frames2[this.level][0][0][2];
		final int partsY = drawY + this.frames2[this.level][0][0][3];
		// At level 0, before the wreck, 28 single-frame parts (entries 7 to 34) are drawn with a
		// vertical offset that alternates between 0 and 1 each tick.
		if (this.stage < 4 && this.level == 0) {
			final int beard = this.state % 2;
			for (int q = 0; q < 28; ++q) {
				this.items[this.frames2[this.level][q + 7][0][0]].drawTile(g, this.frames2[this.level][q + 7][0][1], partsX + this.frames2[this.level][q + 7][0][2], partsY + this.frames2[this.level][q + 7][0][3] + beard);
			}
		}
		// Above level 0, tile 0 of set 0 is drawn at the body origin.
		if (this.level != 0) {
			this.items[0].drawTile(g, 0, drawX, drawY);
		}
		// Level 3 has only a placeholder entry, so its base part is skipped.
		if (this.level != 3) {
			this.items[0].drawTile(g, this.frames2[this.level][0][0][1], partsX, partsY);
		}
		// The six limbs show only at level 0, each at its current partFrame of 0 to 3.
		if (this.level < 1) {
			for (int j = 0; j < this.partFrame.length; ++j) {
				this.items[0].drawTile(g, Boss.frameOffsets[j][this.partFrame[j]][1], drawX + Boss.frameOffsets[j][this.partFrame[j]][2], drawY + Boss.frameOffsets[j][this.partFrame[j]][3]);
			}
		}
		// Animated parts cycle three frames by state % 3, and partCount gives how many to draw.
		if (this.stage < 4) {
			if (this.level != 3) {
				final int anim = this.state % 3;
				for (int q = 0; q < this.partCount[this.level]; ++q) {
					this.items[this.frames2[this.level][q + 1][anim][0]].drawTile(g, this.frames2[this.level][q + 1][anim][1], partsX + this.frames2[this.level][q + 1][anim][2], partsY + this.frames2[this.level][q + 1][anim][3]);
				}
			}
			if (this.level == 0) {
				final int anim = this.state % 3;
				for (int q = 0; q < 1; ++q) {
					// Level 0 also draws its extra animated part at entry 35.
					this.items[this.frames2[this.level][35][anim][0]].drawTile(g, this.frames2[this.level][35][anim][1], partsX + this.frames2[this.level][35][anim][2], partsY + this.frames2[this.level][35][anim][3]);
				}
			}
		}
		// Damage effects accumulate: each stage also draws those of the lower stages.
		switch (this.stage) {
		case 4:
		case 100: {
			// Stages 4 and 100 add the wreck tile and six markers, then fall through to the stage
			// 3, 2 and 1 overlays.
			this.items[3].drawTile(g, 2, drawX + 4, drawY + 33);
			for (int i = 0; i < 6; ++i) {
				// For slot 0, i from 0 to 5 reads flagColors at 3, 0, 1, 2, 3 and 0, giving cells
				// 5, 1, 7, 3, 5 and 1. The % 9 keeps each cell inside the grid, and anItem
				// advances with state.
				this.drawLimb(g, this.state + i, 18, 18, 3, 3, Boss.flagColors[(this.index2 + 3 + i) % 4] % 9, drawX + 10, drawY + 39);
			}
		}
		case 3: {
			switch (this.level) {
			case 0:
			case 1: {
				// At levels 0 and 1 the overlay is a tile with three markers. At levels 2 and 3 a
				// two-frame tile alternates every four ticks near limb 0's first frame.
				this.items[2].drawTile(g, 4, drawX + 12, drawY + 15);
				for (int i = 0; i < 3; ++i) {
					this.drawLimb(g, this.state + i, 12, 12, 3, 3, Boss.flagColors[(this.index2 + 2 + i) % 4] % 9, drawX + 12, drawY + 15);
				}
				break;
			}
			case 2:
			case 3: {
				this.items[3].drawTile(g, 3 + this.state / 4 % 2, drawX + Boss.frameOffsets[0][0][2] - 6, drawY + Boss.frameOffsets[0][0][3] - 6);
				break;
			}
			}
		}
		case 2: {
			switch (this.level) {
			case 0:
			case 1: {
				// Anchored at limb 2's first frame, raised by 6 pixels.
				this.items[2].drawTile(g, 2, drawX + Boss.frameOffsets[2][0][2], drawY + Boss.frameOffsets[2][0][3] - 6);
				for (int i = 0; i < 3; ++i) {
					this.drawLimb(g, this.state + i, 12, 12, 3, 3, Boss.flagColors[(this.index2 + 1 + i) % 4] % 9, drawX + Boss.frameOffsets[2][0][2], drawY + Boss.frameOffsets[2][0][3] - 6);
				}
				break;
			}
			case 2:
			case 3: {
				this.items[3].drawTile(g, this.state / 4 % 2, drawX + Boss.frameOffsets[2][0][2], drawY + Boss.frameOffsets[2][0][3] - 6);
				break;
			}
			}
		}
		case 1: {
			switch (this.level) {
			case 0:
			case 1: {
				// Anchored at limb 3's first frame, raised by 6 pixels.
				this.items[2].drawTile(g, 2, drawX + Boss.frameOffsets[3][0][2], drawY + Boss.frameOffsets[3][0][3] - 6);
				for (int i = 0; i < 3; ++i) {
					this.drawLimb(g, this.state + i, 12, 12, 3, 3, Boss.flagColors[(this.index2 + i) % 4] % 9, drawX + Boss.frameOffsets[3][0][2], drawY + Boss.frameOffsets[3][0][3] - 6);
				}
				break;
			}
			case 2:
			case 3: {
				this.items[3].drawTile(g, this.state / 4 % 2, drawX + Boss.frameOffsets[3][0][2], drawY + Boss.frameOffsets[3][0][3] - 6);
				break;
			}
			}
			// Only this case breaks, so stage 0 draws no overlay.
			break;
		}
		}
	}
}
