/*
 * Boots the game: getNextScreen shows a notice and runs a loading screen. It then fills the static
 * state other screens read: seven sprite sheets in frames, the string table, the GameCatalog text
 * scroller and the network loader. Finally it hands control to a GameSearchScreen. persist stores
 * or restores five settings in record 0, and its write path reports failure with strings[55], so
 * getNextScreen must have loaded the string table first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import core.GameEngine;
import core.ProgressTracker;
import core.SpriteSheet;
import util.LoadingScreen;
import util.RecordStorage;

public final class GameScreen extends GameEngine {

	public static int index = 0;
	/**
	 * Horizontal shift that centres a 240-pixel-wide layout: width 320 gives 40, and a narrower
	 * screen makes it negative.
	 */
	public static final int leftOffset = (width - 240) / 2;
	public static SpriteSheet[] frames;
	private ProgressTracker scroller;
	private static String[] strings;
	public static TimerPanel worker;
	public static PacketHandler loader;
	public static String playerName;
	public static String alias;
	public static String token;
	public static boolean soundEnabled;
	public static MenuList menu;
	public static boolean configLoaded = false;
	public static boolean updatePending;
	private static boolean hasSavedGame = false;

	static {
		font.getHeight();
	}

	protected final GameEngine getNextScreen() {
		showError("Brightwave 並不擁有此應用程式的著作權或智慧財" +
				"產權。因此，對於本程式的任何一般使用者支援或功能，" +
				"以及在本程式內所出現的資料，Brightwave 恕不負" +
				"責，同時 Brightwave 亦無法為本程式提供任何保證。");

		runScreens(new LoadingScreen());
		setBackground(0xffffff);


		scroller = new ProgressTracker(this, 7);
		RecordStorage.initStore(150);
		RecordStorage.loadItems("mid", null);


		// Kept in a static field because persist reads strings[55] when a save fails.
		strings = RecordStorage.readStringArray("str", null);

		frames = new SpriteSheet[7];
		for (int idx = 0; idx < frames.length; ++idx) {
			SpriteSheet[] holder = frames;
			String name = SpriteData.layerNames[idx];
			short[][] rects = SpriteData.frameData[idx];
			ProgressTracker tracker = scroller;
			int x = idx;
			SpriteSheet[] set = holder;
			int i = 0;

			// Up to three attempts per sheet, collecting garbage before each one
			while (i < 3)
				if (set[x] == null) {
					System.gc();
					try {
						// Any Throwable, out-of-memory included, is swallowed; after three failed
						// attempts the slot stays null.
						set[x] = SpriteSheet.fromResource(name, rects, tracker);
					} catch (Throwable e) {
						System.gc();
					}
					++i;
				} else
					break;


		}
		this.scroller = null;
		persist(false);
		soundEnabled = false;

		// Rounds lineHeightAlt up to the step 18, 24 or 30 (20 gives 24); at 30 or more it is 0.
		int divisor = (GameCatalog.lineHeightAlt < 18) ? 18 : ((GameCatalog.lineHeightAlt < 24) ? 24 : ((GameCatalog.lineHeightAlt < 30) ? 30 : 0));


		GameCatalog.gameState = null;
		GameCatalog.gameState = new TextScroller(2, GameCatalog.lineHeight, width - 66, height - divisor - 144 - GameCatalog.lineHeightAlt, 54, divisor + 90 + GameCatalog.lineHeightAlt + 1 + 2 + 6);


		loader = new PacketHandler(false);
		setOverlay(worker = new TimerPanel());

		(new Thread(worker)).start();


		loader.startGame();
		sleep(500);

		worker.stop(0);
		setOverlay((GameEngine) null);


		return new GameSearchScreen(0);
	}

	// Writes the settings to the record store when save is true, otherwise reads them.
	public static void persist(boolean save) {
		if (save) {

			DataOutputStream dos = null;
			try {
				dos = RecordStorage.openWriter(0);

				// Fields are written in the order the read branch reads them; changing one side
				// alone breaks loading.
				dos.writeBoolean(configLoaded);


				dos.writeUTF(playerName);
				dos.writeBoolean(hasSavedGame);
				dos.writeUTF(token);
				dos.writeUTF(alias);

			} catch (Exception e2) {
				GameEngine.showError(strings[55]);
			} finally {


				try {
					dos.close();
				} catch (Exception e) {
				}
			}

		} else {
			DataInputStream dis = null;
			try {
				dis = RecordStorage.openReader(0);


				// Any read failure is ignored, so fields read before it keep their new values and
				// the rest keep their old ones.
				configLoaded = dis.readBoolean();


				playerName = dis.readUTF();
				hasSavedGame = dis.readBoolean();
				token = dis.readUTF();
				alias = dis.readUTF();
			} catch (Exception e) {
			} finally {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}

		}
	}



	protected final void drawScreen(Graphics g) {

	}
}
