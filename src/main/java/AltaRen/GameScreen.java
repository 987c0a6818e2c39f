/*
 * Boots the game and keeps the shared state that the other screens draw with. getNext runs once at
 * start-up: it shows a splash, then fills the music, sprite and string tables behind a loading
 * bar, then reads saved settings and hands over to a ShopScreen. After that, the static helpers
 * draw the frame, menu cursor, bars and digit strings around a centred 240×240 area whose corner
 * is offsetX/offsetY. loadLevel reads level grids and fills the quarter-turn table that
 * getCurveValue reads, so it must run before any curve lookup. syncSettings saves and restores
 * scores, stars and flags in store record 0.
 */
package AltaRen;

import AltaRen.billing.PaymentFlow;
import AltaRen.config.Authenticator;
import AltaRen.engine.GameEngine;
import AltaRen.engine.GameLoop;
import AltaRen.engine.LoadingBar;
import AltaRen.engine.SoundPlayer;
import AltaRen.engine.SplashScreen;
import AltaRen.engine.TileSet;
import AltaRen.ui.LoadingScreen;
import AltaRen.ui.PersistentStore;
import AltaRen.ui.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameEngine {
    /**
     * Volume step; playMusic multiplies it by GridMetrics.cellStep. It is saved as a single byte,
     * so it must stay within -128..127.
     */
    public static int level = GridMetrics.cellHalf;
    /**
     * Track index from the last playMusic call made with times 0, or -1 after any call with
     * another count.
     */
    public static int selectedItem = -1;
    public static boolean soundEnabled = true;
    /**
     * True only when Authenticator.getAuthState() returned 1 during start-up.
     */
    public static boolean isSpecialDevice;
    static boolean musicOn;
    static boolean vibrationOn;
    static boolean tutorialDone;
    static boolean introSeen;
    /**
     * Left edge of the centred 240-pixel-wide area: (screenWidth - 240) / 2, recomputed on each
     * resize.
     */
    static int offsetX;
    static int offsetY;
    public static String[] strings;
    public static PaymentFlow engine;
    /**
     * Five scores, saved and loaded in order alongside the matching row of stars.
     */
    public static int[] highScores = new int[5];
    private Image splashImage;
    public static TileSet[] sprites;
    /**
     * Five rows of three bytes each, written to store record 0 just before the score of the same
     * row.
     */
    public static byte[][] stars = new byte[5][3];
    private static boolean wideLayout;
    /**
     * barRight and barY are set only when wideLayout is true; otherwise they keep their last
     * values.
     */
    private static int barX;
    private static int barRight;
    private static int barY;
    private static final int SPRITE_COUNT = 20;
    /**
     * Pairs of resource names, one pair for each sprite index: the even entry is the colour image,
     * and the odd entry is an alpha mask or "-1" when there is none. Index n uses entries 2n and
     * 2n+1.
     */
    private static String[] imageNames = {
            "tma1", "-1",
            "tsk", "-1",
            "tmf", "-1",
            "tgp", "-1",
            "tge", "-1",
            "tcloud", "tcloud_alpha",
            "tgb", "tgb_alpha",
            "tgo", "-1",
            "tintro", "-1",
            "tface", "tface_alpha",
            "bonus", "bonus_alpha",
            "tnum", "-1",
            "tmb", "-1",
            "tma", "-1",
            "tpf", "-1",
            "tma2", "-1",
            "tgw", "-1",
            "tgs", "-1",
            "tmi", "-1",
            "tl", "-1"
    };
    /**
     * Cleared by the first stored boolean, so a record whose leading flag is false is replaced by
     * defaults.
     */
    private static boolean settingsLoaded;
    private GameLoop loadingScreen;
    private static TileSet titleSprite;
    /**
     * Vertical cursor steps for drawMenuItem, each scaled by 6 pixels; the length (9) also sets
     * getItemCount and showCanvas.
     */
    private static int[] cursorOffsets = new int[]{9, 7, 5, 3, 1, -2, -3, -2, -1};
    /**
     * One frame table for each sprite index, matching imageNames pair by pair (20 sets for
     * SPRITE_COUNT 20). Each frame is four shorts laid out as width, height, x, y: in the third
     * set, three 264-wide strips sit at y 0, 24 and 48, each starting where the previous one ends.
     */
    private static short[][][] spriteFrames = {
        {
            {54, 24, 150, 144},
            {54, 24, 150, 168},
            {216, 144, 0, 0},
            {150, 48, 0, 144}
        },
        {
            {48, 18, 0, 0},
            {48, 12, 0, 18},
            {48, 12, 0, 30},
            {48, 12, 0, 42},
            {48, 12, 0, 54},
            {48, 12, 0, 66}
        },
        {
            {264, 24, 0, 0},
            {264, 24, 0, 24},
            {264, 18, 0, 48},
            {12, 12, 264, 12},
            {12, 12, 276, 12},
            {12, 12, 288, 12},
            {12, 12, 264, 24},
            {12, 12, 276, 24},
            {12, 12, 288, 24},
            {12, 12, 264, 36},
            {12, 12, 276, 36},
            {12, 12, 288, 36},
            {6, 6, 264, 48},
            {6, 6, 270, 48},
            {6, 6, 276, 48},
            {6, 6, 264, 54},
            {6, 6, 270, 54},
            {6, 6, 276, 54},
            {6, 6, 264, 60},
            {6, 6, 270, 60},
            {6, 6, 276, 60},
            {12, 12, 264, 0},
            {12, 12, 276, 0},
            {12, 12, 288, 0},
            {12, 12, 282, 48}
        },
        {
            {31, 40, 0, 0},
            {24, 40, 36, 0},
            {18, 40, 66, 0},
            {24, 40, 84, 0},
            {18, 40, 114, 0},
            {3, 9, 96, 42},
            {3, 8, 102, 42},
            {11, 18, 84, 42},
            {4, 34, 132, 0},
            {12, 12, 12, 48},
            {12, 12, 24, 48},
            {12, 12, 36, 48},
            {12, 12, 48, 48},
            {12, 12, 60, 48},
            {12, 12, 72, 48},
            {6, 18, 114, 42},
            {6, 18, 6, 42},
            {6, 24, 108, 42},
            {12, 12, 96, 66},
            {12, 12, 108, 66},
            {12, 12, 120, 54},
            {12, 12, 120, 66},
            {16, 6, 6, 60},
            {6, 6, 132, 36},
            {13, 13, 78, 60},
            {6, 6, 132, 42},
            {6, 16, 0, 42},
            {6, 6, 132, 48},
            {13, 13, 24, 60},
            {6, 6, 132, 54},
            {16, 6, 6, 66},
            {6, 6, 132, 60},
            {13, 13, 42, 60},
            {6, 6, 132, 66},
            {6, 16, 0, 60},
            {6, 6, 132, 72},
            {13, 13, 60, 60},
            {6, 6, 126, 42},
            {12, 12, 96, 54}
        },
        {
            {24, 24, 90, 78},
            {18, 34, 90, 0},
            {29, 35, 114, 0},
            {19, 36, 144, 0},
            {19, 36, 90, 36},
            {13, 34, 114, 36},
            {24, 34, 132, 36},
            {24, 24, 114, 78},
            {24, 24, 138, 78},
            {84, 62, 0, 0},
            {84, 62, 0, 66},
            {30, 30, 90, 102},
            {30, 30, 120, 102},
            {24, 24, 66, 78},
            {24, 24, 42, 78},
            {24, 24, 18, 78}
        },
        {
            {126, 60, 0, 0},
            {66, 60, 126, 0},
            {102, 60, 192, 0}
        },
        {
            {12, 12, 12, 12},
            {12, 12, 12, 0},
            {24, 24, 24, 0},
            {24, 24, 48, 0},
            {24, 24, 12, 24},
            {12, 12, 72, 0},
            {12, 12, 72, 12},
            {12, 12, 72, 24},
            {12, 12, 72, 36},
            {5, 8, 36, 24},
            {5, 5, 48, 24},
            {6, 12, 42, 24},
            {5, 5, 60, 24},
            {5, 5, 48, 36},
            {5, 5, 60, 36},
            {6, 12, 84, 0},
            {12, 12, 36, 36},
            {12, 12, 0, 36},
            {12, 12, 0, 24},
            {12, 12, 0, 12},
            {12, 12, 0, 0}
        },
        {
            {12, 12, 108, 24},
            {12, 12, 0, 24},
            {12, 12, 12, 24},
            {12, 12, 24, 24},
            {12, 12, 36, 24},
            {12, 12, 48, 24},
            {12, 12, 60, 24},
            {12, 12, 72, 24},
            {12, 12, 84, 24},
            {12, 12, 96, 24},
            {24, 24, 0, 0},
            {24, 24, 24, 0},
            {24, 24, 48, 0},
            {24, 24, 72, 0},
            {24, 24, 96, 0},
            {24, 24, 120, 0},
            {24, 24, 144, 0},
            {24, 24, 168, 0},
            {12, 12, 120, 24},
            {12, 12, 132, 24},
            {24, 12, 144, 24},
            {12, 12, 120, 24},
            {12, 12, 132, 24}
        },
        {
            {264, 120, 0, 0},
            {30, 24, 0, 120},
            {42, 24, 30, 120},
            {42, 24, 72, 120},
            {48, 24, 114, 120},
            {78, 84, 264, 0},
            {42, 30, 264, 84},
            {60, 36, 306, 84},
            {36, 12, 342, 24},
            {6, 6, 342, 0},
            {6, 6, 342, 6},
            {6, 6, 342, 12},
            {6, 6, 342, 18},
            {12, 6, 348, 0}
        },
        {
            {42, 42, 0, 0},
            {42, 42, 42, 0},
            {42, 42, 84, 0},
            {42, 42, 126, 0}
        },
        {
            {18, 66, 0, 0},
            {18, 66, 18, 0},
            {18, 66, 36, 0},
            {18, 66, 54, 0},
            {6, 18, 90, 48},
            {12, 30, 72, 0},
            {12, 36, 72, 30},
            {18, 48, 84, 0}
        },
        {
            {12, 12, 108, 0},
            {12, 12, 0, 0},
            {12, 12, 12, 0},
            {12, 12, 24, 0},
            {12, 12, 36, 0},
            {12, 12, 48, 0},
            {12, 12, 60, 0},
            {12, 12, 72, 0},
            {12, 12, 84, 0},
            {12, 12, 96, 0}
        },
        {
            {264, 264, 0, 0}
        },
        {
            {60, 60, 0, 0}
        },
        {
            {54, 90, 0, 0},
            {54, 90, 54, 0}
        },
        {
            {30, 36, 0, 0},
            {30, 30, 0, 36},
            {60, 90, 30, 0},
            {42, 90, 90, 0},
            {108, 96, 132, 0},
            {108, 96, 240, 0},
            {108, 96, 348, 0}
        },
        {
            {180, 24, 0, 0},
            {120, 24, 0, 24},
            {180, 24, 0, 48},
            {180, 24, 0, 72},
            {120, 24, 0, 96},
            {180, 24, 0, 120},
            {24, 24, 120, 24},
            {24, 24, 144, 24},
            {24, 24, 120, 96},
            {24, 24, 144, 96}
        },
        {
            {1, 1, 0, 0},
            {24, 30, 72, 0},
            {24, 30, 96, 0},
            {18, 30, 120, 0},
            {18, 30, 72, 30},
            {24, 30, 90, 30},
            {24, 30, 114, 30},
            {1, 1, 0, 0},
            {1, 1, 0, 0},
            {72, 54, 0, 0},
            {1, 1, 0, 0},
            {1, 1, 0, 0},
            {1, 1, 0, 0},
            {30, 30, 0, 60},
            {24, 30, 30, 60},
            {18, 30, 54, 60},
            {24, 30, 72, 60},
            {18, 30, 96, 60},
            {1, 1, 0, 0},
            {1, 1, 0, 0},
            {1, 1, 0, 0}
        },
        {
            {96, 24, 0, 0},
            {96, 24, 0, 24},
            {96, 24, 0, 48},
            {96, 24, 96, 0},
            {96, 24, 96, 24},
            {96, 24, 96, 48},
            {96, 24, 96, 72},
            {96, 24, 96, 96},
            {96, 24, 96, 120},
            {96, 24, 96, 144},
            {48, 24, 0, 72},
            {48, 24, 0, 96},
            {48, 24, 48, 72},
            {48, 24, 48, 96},
            {18, 24, 0, 120},
            {18, 24, 18, 120},
            {18, 24, 36, 120},
            {18, 24, 54, 120},
            {18, 24, 72, 120},
            {48, 24, 0, 144},
            {96, 24, 0, 168}
        },
        {
            {18, 18, 0, 0},
            {18, 18, 18, 0},
            {18, 18, 36, 0},
            {18, 18, 54, 0},
            {18, 18, 72, 0},
            {18, 18, 90, 0},
            {18, 18, 108, 0},
            {18, 18, 126, 0},
            {18, 18, 144, 0},
            {18, 18, 0, 18},
            {18, 18, 18, 18},
            {18, 18, 36, 18},
            {18, 18, 54, 18},
            {18, 18, 72, 18},
            {18, 18, 90, 18},
            {18, 18, 108, 18},
            {18, 18, 126, 18},
            {18, 18, 144, 18},
            {18, 18, 0, 36},
            {18, 18, 18, 36},
            {18, 18, 36, 36},
            {18, 18, 54, 36},
            {18, 18, 72, 36},
            {18, 18, 90, 36},
            {18, 18, 108, 36},
            {18, 18, 126, 36},
            {48, 24, 0, 54},
            {48, 24, 48, 54},
            {48, 24, 96, 54}
        }
    };

    /**
     * Row 0 holds three values and every later row holds four; the table is package-visible and
     * only declared here.
     */
    static short[][] levelData = new short[][]{
            {0, 0, 0},
            {1, 360, 4, 50},
            {1, 360, 4, 50},
            {1, 360, 4, 50},
            {2, 170, 6, 10},
            {2, 170, 6, 10},
            {2, 170, 6, 10},
            {2, 170, 6, 10},
            {3, 100, 4, 10},
            {3, 100, 4, 10},
            {3, 100, 4, 10},
            {4, 100, 5, 10},
            {4, 100, 5, 10},
            {4, 100, 5, 10},
            {4, 100, 5, 10},
            {5, 200, 5, 20},
            {5, 200, 5, 20},
            {6, 100, 5, 10},
            {6, 100, 5, 10},
            {6, 100, 5, 10},
            {0, 300, 0, 30},
            {0, 300, 0, 30},
            {0, 30000, 5, 0},
            {1, 20000, 5, 0},
            {0, 13000, 4, 0},
            {0, 1000, 4, 0},
            {0, 90, 6, 10},
            {0, 180, 6, 20},
            {0, 180, 6, 30},
            {0, 300, 6, 40},
            {0, 300, 6, 50}
    };
    /**
     * Ninety rows of two signed bytes covering one quarter turn. It stays null until loadLevel
     * reads it, and clearCurveTable releases it.
     */
    private static byte[][] curveTable = null;

    /**
     * The splash is centred on the screen, and the loading bar, once it exists, is painted over
     * it.
     */
    protected final void onPaint(Graphics g) {
        if (this.splashImage != null) {
            drawImageAt(g, this.splashImage, (screenWidth - this.splashImage.getWidth()) / 2, (screenHeight - this.splashImage.getHeight()) / 2);
        }
        if (this.loadingScreen != null) {
            this.loadingScreen.paint(g);
        }
    }

    /**
     * Start-up sequence. It returns the first real screen, or null when isValid fails after the
     * payment flow is built. Strings are loaded before syncSettings, because a failed save reports
     * strings[6]. musicTracks and sprites must also be filled before any playMusic or draw helper
     * runs.
     */
    protected final GameEngine getNext() {
        GameEngine.showMessage("Northgate Mobile 並不擁有此應用程式的著作權或智慧財產權。因此，對於本程式的任何一般使用者支援或功能，以及在本程式內所出現的資料，Northgate Mobile 恕不負責，同時 Northgate Mobile 亦無法為本程式提供任何保證。");

        int i;
        SoundPlayer.enableResume(true);
        // Offsets must be known before anything is drawn.
        updateLayout();
        isSpecialDevice = Authenticator.getAuthState() == 1;
        setDepth(0xFFFFFF);

        this.splashImage = PersistentStore.loadImage("plg");
        this.repaintScreen();
        // The splash stays up for 1.5 seconds, then its image is dropped so onPaint stops drawing
        // it.
        this.sleep((long) 1500);
        this.splashImage = null;

        this.loadingScreen = new GameLoop(this, 112, new LoadingBar());

        // The store must be open before loadSettings and before any loadImage or loadItems call
        // below.
        PersistentStore.open(150);
        this.loadingScreen.loadSprite("lg", "遊戲初始化...");
        Utils.loadSettings();
        PaymentFlow.display = display;
        engine = new PaymentFlow(300, 8, true, false);
        // Stop here without loading resources when the engine reports it is no longer valid.
        if (!this.isValid()) {
            return null;
        }
        // The bar runs only while the tracks, sprites and strings are read, and is released
        // afterwards.
        this.loadingScreen.start();

        musicTracks = PersistentStore.loadItems("mid", this.loadingScreen);

        sprites = new TileSet[SPRITE_COUNT];
        // Each index retries up to three times inside loadSprite; one that still fails stays null.
        for (i = 0; i < SPRITE_COUNT; i++) {
            GameScreen.loadSprite(i, this.loadingScreen);
        }

        strings = PersistentStore.readStringList("str", this.loadingScreen);
        this.loadingScreen.stop();
        this.loadingScreen = null;

        this.startEngine(new LoadingScreen());

        // Read, not write: false pulls record 0 into the static fields, or falls back to defaults.
        GameScreen.syncSettings(false);
        ShopScreen.init();
        SoundPlayer.setVibrate(soundEnabled);

        // Two 264-wide title strips, 12 and 18 pixels tall, drawn by drawBackground above and
        // below the play frame.
        titleSprite = TileSet.createFromPath("tmf1.png", new short[][]{{264, 12, 0, 0}, {264, 18, 0, 12}}, null);
        return new ShopScreen(3);
    }

    /**
     * Filled once by getNext; playMusic indexes it directly, so an index outside the loaded list
     * throws.
     */
    private static SoundPlayer[] musicTracks;

    /**
     * A call with times 0 records index in selectedItem, and any other count resets it to -1. The
     * global volume is reapplied from level after each start.
     */
    public static void playMusic(int index, int times) {
        if (times == 0) {
            selectedItem = index;
        } else {
            selectedItem = -1;
        }
        musicTracks[index].start(times);
        SoundPlayer.setVolume(level * GridMetrics.cellStep);
    }

    /**
     * Defaults used when no valid record exists: zero stars, a descending score table from 10000
     * to 2000, all four flags off, sound on and the default level. settingsLoaded is set so a
     * later save marks the record valid.
     */
    private static void resetSettings() {
        settingsLoaded = true;
        stars = new byte[][]{{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
        highScores = new int[]{10000, 8000, 6000, 4000, 2000};
        GameScreen.musicOn = false;
        GameScreen.vibrationOn = false;
        GameScreen.tutorialDone = false;
        GameScreen.introSeen = false;
        level = GridMetrics.cellHalf;
        soundEnabled = true;
    }

    /**
     * The read and write branches must use the same field order, because the record has no keys.
     * Layout: valid flag, then five times (three star bytes and one int score), then four flags,
     * the level byte and the sound flag. Any read failure, including a missing record, resets to
     * defaults. A write failure shows strings[6].
     */
    public static void syncSettings(boolean toStore) {
        DataInputStream in = null;
        DataOutputStream out = null;
        int i;
        int j;
        if (!toStore) {
            try {
                in = PersistentStore.openReader(0);
                settingsLoaded = in.readBoolean();
                for (i = 0; i < 5; i++) {
                    for (j = 0; j < 3; j++) {
                        stars[i][j] = in.readByte();
                    }
                    highScores[i] = in.readInt();
                }
                musicOn = in.readBoolean();
                vibrationOn = in.readBoolean();
                tutorialDone = in.readBoolean();
                introSeen = in.readBoolean();
                GameScreen.level = in.readByte();
                soundEnabled = in.readBoolean();
                // A stored leading flag of false means the values just read are discarded in
                // favour of defaults.
                if (!settingsLoaded) {
                    resetSettings();
                }
            } catch (Exception e) {
                resetSettings();
            } finally {
                try {
                    // in may still be null here if openReader failed; the empty catch absorbs that
                    // as well as a close error.
                    in.close();
                } catch (Exception e) {
                }
            }
        } else {
            try {
                out = PersistentStore.openWriter(0);
                out.writeBoolean(true);
                for (i = 0; i < 5; i++) {
                    for (j = 0; j < 3; j++) {
                        out.writeByte(stars[i][j]);
                    }
                    out.writeInt(highScores[i]);
                }
                out.writeBoolean(musicOn);
                out.writeBoolean(vibrationOn);
                out.writeBoolean(tutorialDone);
                out.writeBoolean(introSeen);
                // Narrowed to a byte, matching readByte on load.
                out.writeByte((byte) GameScreen.level);
                out.writeBoolean(soundEnabled);
            } catch (Exception e2) {
                GameEngine.showMessage(strings[6]);
            } finally {
                try {
                    out.close();
                } catch (Exception e3) {
                }
            }
        }
    }

    /**
     * Up to three attempts, each preceded by a garbage collection to free memory. It returns as
     * soon as the slot is filled, and every loading error is swallowed, so a slot can end up null.
     * Without a mask, the image is handed to TileSet by name. With one, the colour image gets its
     * alpha from the mask before frames are cut.
     */
    public static void loadSprite(int index, SplashScreen screen) {
        for (int i = 0; i < 3; i++) {
            System.gc();
            if (sprites[index] == null) {
                try {
                    if (imageNames[(index << 1) + 1].equals("-1")) {
                        sprites[index] = TileSet.createFromPath(imageNames[index << 1], spriteFrames[index], screen);
                    } else {
                        Image spriteImage = PersistentStore.loadImage(imageNames[index << 1]);
                        Image alphaImage = PersistentStore.loadImage(imageNames[(index << 1) + 1]);
                        // Both images are read into full ARGB arrays; the mask must have at least
                        // as many pixels as the colour image.
                        int[] pixels = new int[(spriteImage.getHeight() * spriteImage.getWidth())];
                        int[] alpha = new int[(alphaImage.getHeight() * alphaImage.getWidth())];
                        spriteImage.getRGB(pixels, 0, spriteImage.getWidth(), 0, 0, spriteImage.getWidth(), spriteImage.getHeight());
                        alphaImage.getRGB(alpha, 0, alphaImage.getWidth(), 0, 0, alphaImage.getWidth(), alphaImage.getHeight());
                        int[] intSrc = alpha;
                        int[] intDest = pixels;
                        // The mask's low byte becomes the alpha channel of each colour pixel
                        for (int loopCnt = 0; loopCnt < intDest.length; loopCnt++) {
                            int tmp = intSrc[loopCnt] & 255;
                            int w2 = intDest[loopCnt] & 0xFFFFFF;
                            int[] iArr = intDest;
                            // Example: colour 0xFF123456 with mask pixel 0xFF808080 gives
                            // 0x80123456, a half-transparent pixel of the same colour.
                            iArr[loopCnt] = w2 + (tmp << 24);
                        }
                        // true keeps the alpha channel that was just built.
                        Image image = Image.createRGBImage(pixels, spriteImage.getWidth(), spriteImage.getHeight(), true);
                        sprites[index] = TileSet.createFromImage(image, spriteFrames[index], screen);
                    }
                } catch (Throwable th) {
                }
            } else {
                return;
            }
        }
    }

    /**
     * Fills colour index 0 around a 264-pixel-wide frame: the play area is 240 wide with 12 pixels
     * on each side, and 24 pixels tall above and below. The right band starts at offsetX + 252 and
     * has width offsetX - 12, which exactly reaches the screen edge since screenWidth = 2·offsetX
     * + 240. The frame strips of sprite 2 and the title strips are then drawn on top.
     */
    public static void drawBackground(Graphics g) {
        GameEngine.setClipToScreen(g);
        GameEngine.setColorIndex(g, 0);
        g.fillRect(0, 0, screenWidth, offsetY - 24);
        g.fillRect(0, (offsetY + 240) + 24, screenWidth, screenHeight - 264);
        g.fillRect(0, 0, offsetX - 12, screenHeight);
        g.fillRect((offsetX - 12) + 264, 0, offsetX - 12, screenHeight);
        sprites[2].drawTile(g, 0, offsetX - 12, offsetY - 24);
        sprites[2].drawTile(g, 1, offsetX - 12, offsetY + 240);
        titleSprite.drawTile(g, 0, offsetX - 12, (offsetY - 24) - 12);
        titleSprite.drawTile(g, 1, offsetX - 12, (offsetY + 240) + 24);
    }

    /**
     * Five more than the cursor step count, so 14 with the current table.
     */
    public static final int showCanvas() {
        return 5 + cursorOffsets.length;
    }

    public static final int getItemCount() {
        return cursorOffsets.length;
    }

    /**
     * dy is cursorOffsets[state] × 6, for example 54 pixels for state 0 and -12 for state 6. Any
     * state at or past the table length draws at the base row, offsetY + 174. Two sprite 14 tiles
     * are placed 210 pixels apart.
     */
    public static final void drawMenuItem(Graphics g, int state, boolean selected) {
        int dy = 0;
        if (state < cursorOffsets.length) {
            dy = cursorOffsets[state] * 6;
        }
        sprites[14].drawTile(g, 0, offsetX - 12, (offsetY + 174) + dy);
        sprites[14].drawTile(g, 1, offsetX + 198, (offsetY + 174) + dy);
    }

    /**
     * Directions 0 and 1 scale the height, and 2 and 3 scale the width. 0 keeps the bar flush with
     * the bottom, 2 with the right edge, and 1 and 3 grow from the top or left. With showBorder
     * false, the remaining part is drawn instead of the filled part. Example: h 60, total 100,
     * value 25, direction 0 gives dh 15 and dy = y + 45. When value reaches total, or direction is
     * outside 0..3, the whole rectangle is drawn.
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int w, int h, int total, int value, int direction, boolean showBorder) {
        int dx = x;
        int dy = y;
        int dw = w;
        int dh = h;
        if (value < total) {
            switch (direction) {
                case 0:
                case 1:
                    dh = (h * value) / total;
                    if (!showBorder) {
                        dh = h - dh;
                    }
                    if (direction == 0) {
                        dy = (y + h) - dh;
                        break;
                    }
                    break;
                case 2:
                case 3:
                    dw = (w * value) / total;
                    if (!showBorder) {
                        dw = w - dw;
                    }
                    if (direction == 2) {
                        dx = (x + w) - dw;
                        break;
                    }
                    break;
            }
        }
        GameEngine.drawTiledRegion(g, sprites[2], 3, dx, dy, dw, dh);
    }

    /**
     * Always uses sprite 7 starting at tile 0 with a background box.
     */
    public static final void drawNumber(Graphics g, byte[] digits, int x, int y, boolean arg0) {
        drawDigits(g, sprites[7], 0, digits, x, y, true);
    }

    /**
     * digits uses the toDigits layout: the count is in digits[0], then the least significant digit
     * first. Digit i is drawn i tile widths left of x, so the number ends at x and grows
     * leftwards. The background box spans every digit plus a 3-pixel margin. With three 12-pixel
     * digits, it starts 27 pixels left of x and is 42 wide.
     */
    public static final void drawDigits(Graphics g, TileSet tileSet, int tile, byte[] digits, int x, int y, boolean drawBg) {
        int i;
        if (drawBg) {
            int w = digits[0] * sprites[7].getTileWidth(0);
            GameEngine.drawTiledRegion(g, sprites[2], 12, (((offsetX + x) - 3) - w) + sprites[7].getTileWidth(0), (offsetY + y) - 3, w + 6, sprites[7].getTileHeight(0) + 6);
        }
        for (i = 0; i < digits[0]; i++) {
            tileSet.drawTile(g, digits[i + 1], (offsetX + x) - (tileSet.getTileWidth(0) * i), offsetY + y);
        }
    }

    /**
     * Digits come out least significant first, after a count in slot 0. Example: 305 with
     * digitCount 5 gives [5, 5, 0, 3, 0, 0] padded, or [3, 5, 0, 3, ...] unpadded. n = 0 still
     * yields one digit. digitCount must be at least the digit count of n, or the array index
     * overflows.
     */
    public static final byte[] toDigits(int n, int digitCount, boolean padded) {
        byte[] digits = new byte[(digitCount + 1)];
        int i = 0;
        int num = n;
        do {
            i++;
            digits[i] = (byte) (num % 10);
            num /= 10;
        } while (num != 0);
        if (padded) {
            digits[0] = (byte) digitCount;
            for (int j = i + 1; j < digitCount + 1; j++) {
                digits[j] = 0;
            }
        } else {
            digits[0] = (byte) i;
        }
        return digits;
    }

    public static final void clearCurveTable() {
        curveTable = null;
    }

    // The table holds one quarter turn; the other quadrants are rotations of it
    public static final int getCurveValue(int arg, int index) {
        // arg is expected in 0..359 and the table must already be loaded by loadLevel. From 90 up,
        // the pair (a, b) of the base row becomes (-b, a), then (-a, -b), then (b, -a). For
        // example, arg 100 reads row 10 rotated once.
        if (arg < 90) {
            return GameScreen.curveTable[arg][index];
        }
        if (arg < 180) {
            if (index == 0) {
                return -GameScreen.curveTable[arg - 90][1];
            }
            return GameScreen.curveTable[arg - 90][0];
        } else if (arg < 270) {
            return -GameScreen.curveTable[arg - 180][index];
        } else {
            if (index == 0) {
                return GameScreen.curveTable[arg - 270][1];
            }
            return -GameScreen.curveTable[arg - 270][0];
        }
    }

    /**
     * The resource starts with 90 × 2 curve bytes. Then come up to three blocks, each a row count,
     * a column count and that many shorts row by row. Blocks before levelNo are read and
     * discarded. For example, levelNo 2 reads block 1, then block 2, and stops. Any levelNo
     * outside 1..3 ends with the third block. The curve table is always rebuilt, since it is
     * nulled first.
     */
    public static final short[][] loadLevel(int levelNo) {
        try {
            short[][] data = null;
            curveTable = null;
            DataInputStream in = PersistentStore.openResource("lv_24");

            if (curveTable == null) {
                curveTable = new byte[90][2];
                int i = 0;
                while (i < curveTable.length) {
                    int j = 0;
                    while (j < curveTable[0].length) {
                        curveTable[i][j] = in.readByte();
                        j++;
                    }
                    i++;
                }
            }
            int i = 0;
            while (i < 3) {
                // Java evaluates the two sizes left to right, so the row count is read before the
                // column count.
                data = new short[in.readShort()][in.readShort()];
                int j = 0;
                while (j < data.length) {
                    int k = 0;
                    while (k < data[0].length) {
                        data[j][k] = in.readShort();
                        k++;
                    }
                    j++;
                }
                if (levelNo == i + 1) {
                    break;
                }
                i++;
            }
            // A failed close still returns the grid that was read.
            try {
                in.close();
                return data;
            } catch (Exception e) {
                return data;
            }
        } catch (Throwable t) {
            // Rethrows the original exception unchanged, checked ones included.
            throw sneakyThrow(t);
        }
    }

    /**
     * Draws only when the screen is tall enough for the bottom bar. A side marker appears for each
     * selection that is not -1, and mirrored swaps the two sides.
     */
    public static final void drawSelection(Graphics g, int selected1, int selected2) {
        if (wideLayout) {
            if (selected1 != -1) {
                sprites[1].drawTile(g, 0, mirrored ? 0 : barRight, barY);
            }
            if (selected2 != -1) {
                sprites[1].drawTile(g, 0, mirrored ? barRight : 0, barY);
            }
            GameEngine.drawTilePair(g, sprites[1], selected1, selected2, 0, barY + 3, barRight);
        }
    }

    protected final void onResize() {
        GameScreen.updateLayout();
    }

    public static void updateLayout() {
        // Wide means at least 36 spare pixels under a 240-pixel area, i.e. a screen 276 or more
        // tall. On 240×320, for example: barRight 192, barY 302, offsetX 0, offsetY 40.
        wideLayout = screenHeight - 36 >= 240;
        if (wideLayout) {
            barX = 0;
            barRight = screenWidth - 48;
            barY = screenHeight - 18;
        }
        offsetX = (screenWidth - 240) / 2;
        updateOffsetY();
    }

    public static void updateOffsetY() {
        offsetY = (screenHeight - 240) / 2;
    }

    /**
     * strings[id] holds a count as text, and the next count entries are copied. For example, "3"
     * at id 10 returns entries 11 to 13. A non-numeric entry throws NumberFormatException.
     */
    public static String[] splitStrings(int id) {
        int length = Integer.parseInt(strings[id].trim());
        String[] result = new String[length];

        int k = 0;
        while (k < result.length) {
            result[k] = strings[(id + 1) + k];
            k++;
        }
        return result;
    }

    // Lets checked I/O exceptions pass through without a throws clause
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
