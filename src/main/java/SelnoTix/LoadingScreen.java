/*
 * Runs the startup sequence and then acts as a shared store of game state and drawing helpers for
 * other screens. nextScreen shows a notice, loads strings, audio clips, thirty sprite sheets and
 * the title images while a GameLoop paints a progress bar, then reads saved settings and waits for
 * a qualifying key before returning a MainMenu. paintContent shows the bar while loadingBar is set
 * and the blinking title once it is cleared. The static sprites, backgrounds and settings fields
 * are filled here and read by the static helpers, so callers must not draw before loading
 * completes.
 */
package SelnoTix;

import SelnoTix.a.AuthGate;
import SelnoTix.billing.PaymentManager;
import SelnoTix.engine.MusicPlayer;
import SelnoTix.engine.ProgressBar;
import SelnoTix.engine.ScreenManager;
import SelnoTix.engine.SpriteSheet;
import SelnoTix.engine.TileMap;
import SelnoTix.util.NetUtil;
import SelnoTix.util.SaveData;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends ScreenManager {
	public static PaymentManager display2;
	static int offsetX2;
	static int offsetY2;
	private static boolean initialized;
	public static boolean musicEnabled;
	public static boolean sfxEnabled;
	public static boolean vibrationEnabled;
	public static boolean soundEnabled;
	public static int progress;
	public static int stage;
	public static int[] selectionA;
	public static int[] selectionB;
	public static GameModel profile;
	public static int enabledCount;
	public static boolean loaded;
	static int spriteIndex;
	static int animFrame;
	private GameLoop loadingBar;
	private static Image tileImage;
	static Image[] backgrounds;
	private static Image backdrop;
	private Image titleImage;
	private Image enterPrompt;
	private int tickCount = 0;
	private int blinkCounter = 0;
	public static MusicPlayer[] midiClips;
	public static String[] strings;
	public static SpriteSheet[] sprites;
	private boolean finished3 = false;
	public static boolean fullVersion;
	
	
	/**
	 * Base names for sprite sheets; loadSprite maps a sheet index to a name here, so the order
	 * must stay in step with spriteTable and that mapping.
	 */
	private static String[] spriteNames = new String[]{
		"tl","pt","bdg","sl","dg","rk","tnpc_","tgameui","se","f","rt","pf","sp","smu","w","et","m","gmu","mu","selbg","na","plic","cup"
	};
	/**
	 * Frame sequence for drawFrameSprite, running forward and back so the animation loops without
	 * a jump.
	 */
	private static short[] frameOrder = new short[]{0,1,3,2,3,1};
	
	/**
	 * Frame rectangles per sheet, four shorts each, handed to SpriteSheet.fromTable under the same
	 * index rules as spriteNames; entry 6 is shared by sheets 6 to 13, and entry 7 is never passed
	 * to fromTable because sheet 14 is built from a TileMap instead.
	 */
	private static short[][][] spriteTable = new short[][][]{
		{
			{84,24,0,0},{84,24,84,0},{84,24,0,24},{84,24,84,24},{36,36,168,0}
		},
		{
			{24,24,0,0},{24,24,24,0},{24,24,48,0},{24,24,72,0}
		},
		{
			{12,12,0,0},{12,12,12,0},{12,12,24,0},{12,12,0,12},{12,12,12,12},{12,12,24,12},{12,12,0,24},
			{12,12,12,24},{12,12,24,24},{48,36,36,0},{18,12,84,12},{18,12,84,0}
		},
		{
			{72,24,0,0},{48,24,72,0},{48,12,120,0}
		},
		{
			{12,30,0,0},{12,30,12,0},{30,12,0,30}
		},
		{
			{12,24,0,0},{12,24,12,0},{12,24,24,0},{12,24,36,0},{12,24,48,0},{12,24,60,0},{12,24,72,0},
			{12,24,84,0},{12,24,96,0},{12,24,108,0},{12,24,120,0},{12,24,132,0},{24,24,0,24},{24,24,72,24},
			{24,24,96,24},{24,24,144,0},{24,24,168,0},{72,24,120,24},{24,24,48,24},{24,24,24,24}
		},
		{
			{96,144,0,0}
		},
		{
			{0,0,0,0}
		},
		{
			{192,72,0,0}
		},
		{
			{36,36,0,0},{36,36,36,0},{36,36,72,0},{36,36,108,0},{36,36,144,0},{36,36,180,0},{36,36,216,0},
			{36,36,0,36},{36,36,36,36},{36,36,72,36},{36,36,108,36},{36,36,144,36},{36,36,180,36},{36,36,216,36}
		},
		{
			{96,48,0,0},{168,48,96,0},{96,48,0,48},{192,48,96,48}
		},
		{
			{18,18,0,0},{18,18,0,18},{18,18,0,36},{18,18,0,54},{18,18,0,72},{18,18,18,0},{18,18,18,18},
			{18,18,18,36},{18,18,18,54},{18,18,18,72},{18,18,36,0},{18,18,36,18},{18,18,36,36},{18,18,36,54},
			{18,18,36,72},{18,18,54,0},{18,18,54,18},{18,18,54,36},{18,18,54,54},{18,18,54,72}
		},
		{
			{72,96,0,0},{72,60,72,0},{108,84,144,0},{108,84,252,0}
		},
		{
			{48,24,0,0},{72,24,48,0},{72,24,120,0}
		},
		{
			{12,12,0,0},{12,12,12,0},{12,12,24,0},{12,12,36,0},{12,12,48,0},{12,12,60,0},{12,12,72,0},
			{12,12,84,0},{12,12,96,0},{12,12,108,0},{12,12,120,0},{12,12,0,12},{12,12,12,12},{12,12,24,12},
			{12,12,36,12},{12,12,48,12},{12,12,60,12},{12,12,72,12},{12,12,84,12},{12,12,96,12},{12,12,108,12},
			{12,12,120,12},{12,12,0,24},{12,12,12,24},{12,12,24,24},{12,12,36,24},{12,12,48,24},{12,12,60,24},
			{12,12,72,24},{12,12,84,24},{12,12,96,24},{12,12,108,24},{12,12,120,24},{12,12,0,36},{12,12,12,36},
			{12,12,24,36},{12,12,36,36},{12,12,48,36},{12,12,60,36},{12,12,72,36},{12,12,84,36},{12,12,96,36},
			{12,12,108,36},{12,12,120,36},{12,12,0,48},{12,12,12,48},{12,12,24,48},{12,12,36,48},{12,12,48,48},
			{12,12,60,48},{12,12,72,48},{12,12,84,48},{12,12,96,48},{12,12,108,48},{12,12,120,48},{12,12,0,60},
			{12,12,12,60},{12,12,24,60},{12,12,36,60},{12,12,48,60},{12,12,60,60},{12,12,72,60},{12,12,84,60},
			{12,12,96,60},{12,12,108,60},{12,12,120,60},{12,12,0,72},{12,12,12,72},{12,12,24,72},{12,12,36,72},
			{12,12,48,72},{12,12,60,72},{12,12,72,72},{12,12,84,72},{12,12,96,72},{12,12,108,72},{12,12,120,72},
			{12,12,0,84},{12,12,12,84},{12,12,24,84},{12,12,36,84},{12,12,48,84},{12,12,60,84},{12,12,72,84},
			{12,12,84,84},{12,12,96,84},{12,12,108,84},{12,12,120,84},{12,12,0,96},{12,12,12,96},{12,12,24,96},
			{12,12,36,96},{12,12,48,96},{12,12,60,96},{12,12,72,96},{12,12,84,96},{12,12,96,96},{12,12,108,96},
			{12,12,120,96},{12,12,0,108},{12,12,12,108},{12,12,24,108},{12,12,36,108},{12,12,48,108},{12,12,60,108},
			{12,12,72,108},{12,12,84,108},{12,12,96,108},{12,12,108,108},{12,12,120,108},{12,12,60,144},{12,12,72,144},
			{60,24,0,120},{60,24,60,120},{60,24,0,144}
		},
		{
			{72,48,0,0},{72,24,72,0},{72,24,144,0},{72,24,72,24},{72,24,144,24}
		},
		{
			{54,36,0,0},{54,36,54,0},{72,36,108,0}
		},
		{
			{48,24,0,0},{48,24,0,24},{48,24,48,24},{48,24,96,24},{48,24,0,48},{48,24,48,48},{72,24,48,0},{72,24,96,48}
		},
		{
			{96,24,0,0},{96,24,0,24},{96,24,0,48},{96,24,0,72},{96,24,0,96},{96,24,0,120},{96,24,0,144},{96,24,0,168},
			{96,24,96,0},{96,24,96,24},{96,24,96,48},{96,24,96,72},{48,24,96,96},{48,24,144,96},{48,24,96,120},
			{48,24,144,120},{96,24,96,144},{96,24,96,168},{48,24,0,192},{48,24,48,192},{48,24,96,192},{48,24,144,192},
			{144,24,0,216},{24,24,144,216},{24,24,168,216},{48,24,0,240},{48,24,48,240},{96,24,96,240},{96,24,0,264}
		},
		{
			{264,132,0,0},{228,66,0,132},{60,60,0,198},{60,60,60,198},{18,48,120,198},{18,48,174,198},{12,258,264,0},
			{30,24,228,132},{30,24,228,156},{6,48,258,132}
		},
		{
			{108,36,0,180},{108,36,0,216},{108,36,0,108},{108,36,0,144},{108,36,0,0},{108,36,0,72},{108,36,0,36},
			{108,36,0,252},{108,30,0,288}
		},
		{
			{54,60,270,0},{54,60,324,0},{54,60,162,0},{54,60,216,0},{54,60,0,0},{54,60,108,0},{54,60,54,0},{54,60,378,0}
		},
		{
			{96,108,0,0},{96,108,96,0},{96,108,192,0},{96,108,288,0},{96,108,384,0},{96,108,480,0},{96,108,576,0},
			{96,108,672,0},{96,108,768,0},{96,108,864,0},{96,108,960,0}
		}
	};
	
	public LoadingScreen() {
	}
	
	/**
	 * Draws the loading bar while loading, otherwise the title with a blinking prompt.
	 */
	protected final void paintContent(Graphics g) {
		// While loading, only the progress bar is painted; nextScreen clears loadingBar to switch
		// to the title view.
		if(this.loadingBar != null) {
			this.loadingBar.paint(g);
			return;
		}
		if(this.tickCount % 3 == 0) {
			++this.blinkCounter;
		}

		// Centred by halving the spare space, e.g. a 240 wide screen and a 200 wide title give x =
		// 20.
		drawImage(g, this.titleImage, (screenWidth - this.titleImage.getWidth()) / 2,
			(screenHeight - this.titleImage.getHeight()) / 2);
		// tickCount advances once per pass of the wait loop, so the prompt shows for five ticks
		// and hides for five.
		if(this.tickCount % 10 <= 4) {
			drawImage(g, this.enterPrompt, (screenWidth - this.enterPrompt.getWidth()) / 2, screenHeight - this.enterPrompt.getHeight() - 3);
		}
	}

	/**
	 * Loads all resources, then waits on the title until a key is pressed.
	 */
	protected final ScreenManager nextScreen() {
		showMessage("Example Mobile 並不擁有此應用程式的著作權或智慧財產權。因此，對於本程式的任何一般使用者支援或功能，以及在本程式內所出現的資料，Example Mobile 恕不負責，同時 Example Mobile 亦無法為本程式提供任何保證。");
		NetUtil.loadSnsConfig();

		PaymentManager.display = display;
		display2 = new PaymentManager(300, 1, true, false);
		fullVersion = AuthGate.getSidState() == 1;

		// The loading bar GameLoop takes this screen, 130 and a LoadingBar; it paints until
		// stopped below.
		this.setDepth(-1);
		this.loadingBar = new GameLoop(this, 130, new LoadingBar());
		SaveData.load(200);
		// When isLimitReached returns false, nothing is loaded and null is returned as the next
		// screen.
		if(!isLimitReached()) {
			return null;
		} else {
			this.loadingBar.start();
			strings = SaveData.readStringList("str", this.loadingBar);
			midiClips = SaveData.loadImageSet("mid", this.loadingBar);
			sprites = new SpriteSheet[30];

			backgrounds = new Image[5];

			// Sheets load one at a time with a pause before each, and the bar is passed along so
			// each load can report progress.
			for(int i = 0; i < 30; ++i) {
				sleep(100);
				loadSprite(i, this.loadingBar);
			}

			tileImage = SaveData.loadImage("bd");
			this.titleImage = SaveData.loadImage("tit");
			this.enterPrompt = SaveData.loadImage("enter");
			backdrop = SaveData.loadImage("bg6");
			this.loadingBar.stop();

			setScreen(new SelnoTix.util.LoadingScreen());
			// Clearing the bar here makes paintContent switch from the progress bar to the title
			// and prompt.
			this.loadingBar = null;
			profile = GameModel.getInstance();
			// Settings must be read before enabledCount and the menu choice below use them.
			persist(false);
			// One bit per enabled option, from 0 to 15.
			enabledCount = (musicEnabled ? 1 : 0) + (sfxEnabled ? 2 : 0) + (vibrationEnabled ? 4 : 0) + (soundEnabled ? 8 : 0);
			if(!this.finished3) {
				// Polls input every 100 ms until a key code of -7, -6 or 48 to 57 or a choice of
				// 1, 2, 5, 6 or 8 arrives; clearResult stops one press from being seen twice.
				while(!this.finished3) {
					switch(resultCode) {
					case -7:
					case -6:
					case 48:
					case 49:
					case 50:
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
						this.finished3 = true;
					}

					switch(resultChoice) {
					case 1:
					case 2:
					case 5:
					case 6:
					case 8:
						this.finished3 = true;
					}

					clearResult();
					++this.tickCount;
					waitFrame(100);
				}

					// The menu is started in mode 5 when sound is on, otherwise in mode 0.
					if(soundEnabled) {
						return new MainMenu(5);
					} else {
						return new MainMenu(0);
					}
			} else {
				if(soundEnabled) {
					return new MainMenu(5);
				} else {
					return new MainMenu(0);
				}
			}
		}
	}

	/**
	 * Loads sprite sheet n, trying up to three times.
	 */
	public static void loadSprite(int n, ProgressBar p) {
		// Stops at the first success or after three tries; a sheet already loaded is skipped
		// entirely, and each try first requests garbage collection to free memory.
		for(int attempt = 0; attempt < 3 && sprites[n] == null; ++attempt) {
			System.gc();
			String name;
			// Index mapping: 0 to 5 use their own name, 6 to 13 share "tnpc_" plus 0 to 7, and 14
			// up use the entry seven places lower, e.g. 29 gives "cup".
			if(n >= 6) {
				if(n < 14) {
					name = spriteNames[6] + (n - 6);
				} else {
					name = spriteNames[n - 8 + 1];
				}
			} else {
				name = spriteNames[n];
			}

			try {
				// Sheet 14 is built from a TileMap with a separate frame source instead of a table
				// row.
				if(n != 14) {
					sprites[n] = SpriteSheet.fromTable(name,
						n >= 6 ? (n < 14 ? spriteTable[6] : spriteTable[n - 8 + 1]) : spriteTable[n], p);
				} else {
					sprites[n] = SpriteSheet.load(TileMap.load(name, p), "igameui", p);
				}
			} catch (Throwable ignored) {
			}
		}

	}

	/**
	 * Loads an in-game background at slot n.
	 */
	public static final void loadBackground(int n) {
		// The loop only acts when slot equals n, so an n outside 0 to 4 loads nothing; for n = 2
		// the image is "bg2".
		for(int slot = 0; slot < backgrounds.length; ++slot) {
			if(slot == n) {
				String name = "bg" + slot;

				for(int attempt = 0; attempt < 3; ++attempt) {
					// An already loaded slot returns at once, and a failed load is retried up to
					// three times.
					if(backgrounds[slot] != null) {
						return;
					}

					backgrounds[slot] = SaveData.loadImage(name);
				}
			}
		}
	}

	/**
	 * Clears all loaded in-game backgrounds to free memory.
	 */
	public static final void clearBackgrounds() {
		for(int i = 0; i < backgrounds.length; ++i) {
			// Dropping the references lets the images be collected; loadBackground reloads a slot
			// on demand.
			backgrounds[i] = null;
		}
	}

	/**
	 * Loads the NPC sprite sheets for the given ids.
	 */
	public static final void loadSprites(int[] ids) {
		// Each id must be 0 to 7; marking flags first means a duplicate id loads its sheet once.
		int[] flags = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

		int i;
		for(i = 0; i < ids.length; ++i) {
			flags[ids[i]] = 1;
		}

		for(i = 0; i < flags.length; ++i) {
			if(flags[i] == 1) {
				// Id i maps to NPC sheet i + 6, e.g. ids {2, 2, 5} load sheets 8 and 11, with no
				// progress bar.
				loadSprite(i + 6, (ProgressBar) null);
			}
		}

	}

	/**
	 * Reset default parameters for the game
	 * 
	 */
	private static void resetSettings() {
		// Marks the data as set up so a later read does not reset it again.
		initialized = true;
		musicEnabled = true;
		sfxEnabled = true;
		vibrationEnabled = true;
		soundEnabled = true;
		progress = 0;
		stage = 0;
	}
	
	/**
	 * Reads/Writes persistent data.
	 */
	public static void persist(boolean save) {
		DataInputStream in;
		int i;
		// Reads the record in the same order persist(true) writes it: five booleans, two ints,
		// then four ints for each selection array.
		if(!save) {
			in = null;

			try {
				in = SaveData.openReadStream(0);
				initialized = in.readBoolean();
				musicEnabled = in.readBoolean();
				sfxEnabled = in.readBoolean();
				vibrationEnabled = in.readBoolean();
				soundEnabled = in.readBoolean();
				progress = in.readInt();
				stage = in.readInt();
				
				for(i = 0; i < 4; ++i) {
					selectionA[i] = in.readInt();
				}
				
				for(i = 0; i < 4; ++i) {
					selectionB[i] = in.readInt();
				}
				
				// A stored false flag means no real save yet, so defaults replace what was read.
				if(!initialized) {
					resetSettings();
				}
			} catch (Exception e) {
				// On any read failure the defaults apply, but selectionA and selectionB keep
				// whatever values were read before it.
				resetSettings();
			} finally {
				try {
					// If the stream never opened, in is null and the exception from close is
					// caught by the empty handler.
					in.close();
				} catch (Exception e) {
				}

			}
		} else {
			DataOutputStream out = null;

			try {
				out = SaveData.openWriteStream(0);
				// Always writes true as the first flag, so a later read keeps these values instead
				// of resetting them.
				out.writeBoolean(true);
				out.writeBoolean(musicEnabled);
				out.writeBoolean(sfxEnabled);
				out.writeBoolean(vibrationEnabled);
				out.writeBoolean(soundEnabled);
				out.writeInt(progress);
				out.writeInt(stage);
				
				for(i = 0; i < 4; ++i) {
					out.writeInt(selectionA[i]);
				}

				for(i = 0; i < 4; ++i) {
					out.writeInt(selectionB[i]);
				}
			} catch (Exception e) {
				// A failed save shows entry 4 of the loaded strings, so strings must be loaded
				// before saving.
				showMessage(strings[4]);
			} finally {
				try {
					out.close();
				} catch (Exception e) {
				}

			}

		}
	}

	/**
	 * Toggles the sound option.
	 */
	public static final void toggleSound(int n) {
		soundEnabled = !soundEnabled;
		// The player is paused whenever sound is turned off and resumed when it is turned back on.
		MusicPlayer.setPaused(!soundEnabled);
	}

	/**
	 * Retrieves a byte array storing the digits of a number.
	 */
	public static final byte[] toDigits(int n, int max, boolean align) {
		// Slot 0 holds the count of filled slots; digits go from slot 1, least significant first,
		// and max must leave room for every digit plus any sign slot.
		int i = 0;
		int remaining = Math.abs(n);
		byte[] result = new byte[max];

		do {
			result[++i] = (byte) (remaining % 10);
			remaining /= 10;
		} while (remaining != 0);

		// align always adds a trailing slot (10 for non-negative, 11 for negative); otherwise only
		// a negative number gets the 11, e.g. n = -42 gives {3, 2, 4, 11}.
		if (align) {
			++i;
			if (n >= 0) {
				result[i] = 10;
			} else {
				result[i] = 11;
			}
		} else if (n < 0) {
			++i;
			result[i] = 11;
		}

		result[0] = (byte) i;
		return result;
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color) {
		clipToCanvas(g);
		setColor(g, 0);
		
		int i;
		// Indices 0 to 8 form a 3 by 3 grid, i % 3 giving the x step and i / 3 the y step;
		// skipping 4 skips the centre, e.g. i = 5 draws at (x + 1, y).
		for (i = 0; i < 9; ++i) {
			if (i != 4) {
				drawText(g, text, x - 1 + i % 3, y - 1 + i / 3);
			}
		}

		for (i = -1; i < 2; ++i) {
			for (int j = -1; j < 2; ++j) {
				if (i != 0 || j != 0) {
					drawText(g, text, x + i, y + i);
				}
			}
		}

		// The coloured text is drawn last so it sits on top of the outline copies.
		setColor(g, color);
		drawText(g, text, x, y);
	}

	public static void fillColorRect(Graphics g, int col, int x, int y, int w, int h) {
		clipToCanvas(g);
		setColor(g, col);
		g.fillRect(x, y, w, h);
	}

	public static void fillScreen(Graphics g, int col) {
		clipToCanvas(g);
		setColor(g, col);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	public static void drawFrame(Graphics g, boolean useX, boolean clipH, boolean useY, boolean clipW, int off) {
		// Tiles frame 4 of sheet 0 along the bottom edge, then fills the side strips left and
		// right of the centred 240 wide area, e.g. a 320 wide screen gives strips 0 to 40 and 280
		// to 320.
		drawSoftKey(g, 0, 4, offsetX2, screenHeight - sprites[0].getHeight(4), LoadingScreen.screenWidth, 0);
		fillColorRect(g, 0, 0, 0, offsetX2, screenHeight);
		fillColorRect(g, 0, offsetX2 + 240, 0, offsetX2, screenHeight);
	}

	/**
	 * Draws the backdrop for the game outside of the playing area.
	 */
	public static void drawBackdrop(Graphics g) {
		drawImage(g, backdrop, (screenWidth - backdrop.getWidth()) / 2, (screenHeight - backdrop.getHeight()) / 2);
	}

	/**
	 * Tiles a frame of the first sprite sheet over the given area.
	 */
	public static void drawSoftKey(Graphics g, int type, int frame, int startX, int startY, int endX, int endY) {
		int i = 0;
		int j = 0;
		// An end of 0 becomes start + 1, so that direction draws a single tile.
		if (endX == 0) {
			endX = startX + 1;
		}

		if (endY == 0) {
			endY = startY + 1;
		}

		// Steps by the frame's own width and height, which must be positive or the loops never
		// advance.
		while (startX + i < endX) {
			for (j = 0; startY + j < endY; j += sprites[0].getHeight(frame)) {
				sprites[0].drawFrame(g, frame, startX + i, startY + j);
			}

			i += sprites[0].getWidth(frame);
		}

	}

	/**
	 * Draws sprite n with the origin at (x,y) inside the box with dimensions (w,h).
	 */
	public static void drawSprite(Graphics g, int id, int x, int y, int w, int h) {
		// Sheet 14 is drawn through drawPanel with frame 38; every other sheet uses the general
		// drawFrame overload.
		if (id == 14) {
			drawPanel(g, sprites[id], 38, x, y, w, h);
		} else {
			drawFrame(g, sprites[id], x, y, w, h);
		}

	}

	public static void drawFrameSprite(Graphics g, int x, int y, boolean flipA, boolean flipB, int spacing, int frame) {
		// frame % 18 / 3 gives 0 to 5, holding each entry for three frames, e.g. frame 10 maps to
		// index 3, sheet frame 2.
		short frameID = frameOrder[frame % 18 / 3];
		if (flipA) {
			sprites[1].drawFrame(g, frameID, x, y);
		}

		if (flipB) {
			// The second copy is offset to the right by the height of frame 0 plus spacing.
			sprites[1].drawFrame(g, frameID, x + sprites[1].getHeight(0) + spacing, y);
		}

	}

	/**
	 * Tiles the backdrop for the game's title screen.
	 */
	public static void drawTiledBackground(Graphics g) {
		int w = tileImage.getWidth();
		int h = tileImage.getHeight();
		// One extra column and row cover a partial tile at the edge, e.g. a width of 240 with 50
		// wide tiles needs 5 columns.
		int cols = screenWidth / w + 1;
		int rows = screenHeight / h + 1;

		for (int col = 0; col < cols; ++col) {
			for (int row = 0; row < rows; ++row) {
				drawImage(g, tileImage, w * col, h * row);
			}
		}

	}
	
	static {
		// Offsets centre a 240 by 240 area on the screen and depend on screenWidth and
		// screenHeight being set when this class initialises.
		offsetX2 = (screenWidth - 240) / 2;
		offsetY2 = (screenHeight - 240) / 2;
		progress = 0;
		stage = 0;
		// Both selection arrays start at -1 until persist(false) reads the saved values.
		selectionA = new int[]{-1, -1, -1, -1};
		selectionB = new int[]{-1, -1, -1, -1};
		loaded = false;
		spriteIndex = 0;
		animFrame = 0;
	}
}
