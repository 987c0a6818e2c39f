/*
 * Runs the game's startup as the first engine screen and keeps the settings, high scores and
 * loaded assets that other screens read through static fields. nextScreen builds the billing and
 * menu objects and shows a loading animator, which render paints. It then reads the saved settings
 * with persistData and loads sprites, sounds and strings. Finally it hands off to an intro screen
 * and returns the first ChessScreen. persistData stores and restores the settings and score table
 * in record 0, falling back to the defaults that showCanvas sets.
 */
package BeltaBex;

import BeltaBex.billing.BillingManager;
import BeltaBex.config.AppConfig;
import BeltaBex.ui.GameEngine;
import BeltaBex.ui.LoadingAnimator;
import BeltaBex.ui.LoadingBar;
import BeltaBex.ui.SoundPlayer;
import BeltaBex.ui.SpriteAtlas;
import BeltaBex.ut.IntroScreen;
import BeltaBex.ut.NetUtil;
import BeltaBex.ut.SaveStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameMain extends GameEngine
{
    /**
     * Created in nextScreen with fixed arguments; null until then.
     */
    public static BillingManager engine;
    /**
     * Left edge of a centred 240-pixel-wide play area; negative on narrower screens.
     */
    static int offsetX;
    static int offsetY;
    static int headerHeight;
    static boolean initialized;
    static boolean sponsored;
    /**
     * Read from the first boolean of record 0; false there makes persistData reset everything to
     * defaults.
     */
    private static boolean hasSaved;
    /**
     * Passed to SoundPlayer.setMuted at the end of startup, so it must be loaded first.
     */
    public static boolean hintsEnabled;
    /**
     * Passed to SoundPlayer.setVibrateEnabled right after the saved settings are read.
     */
    public static boolean confirmEnabled;
    /**
     * Five high scores, each paired with the three ints in the same row of records.
     */
    public static int[] scores;
    public static int[][] records;
    /**
     * Non-null only during startup; render paints it, and nextScreen clears it once loading ends.
     */
    public static LoadingAnimator screen;
    public static SoundPlayer[] sounds;
    public static String[] strings;
    private static ChessScreen2 menu;

    static {
        // For example, a 176-pixel-wide screen gives (176 - 240) / 2 = -32, and a 240-pixel one
        // gives 0.
        GameMain.offsetX = (GameEngine.screenWidth - 240) / 2;
        GameMain.offsetY = (GameEngine.screenHeight - 240) / 2;
        // Two pixels of padding are added to the default font's line height.
        GameMain.headerHeight = GameEngine.defaultFont.getHeight() + 2;
        GameMain.initialized = false;
        GameMain.scores = new int[5];
        GameMain.records = new int[5][3];
    }

    /**
     * Draws nothing once nextScreen has set screen to null.
     */
    protected final void render(final Graphics graphics) {
        if (GameMain.screen != null) {
            GameMain.screen.paint(graphics);
        }
    }

    /**
     * The order matters: the saved settings are read before the sound flags are passed on, and the
     * animator runs only while the sprites, sounds and strings load.
     */
    protected final GameEngine nextScreen() {
        showMessage("Acme Mobile \u4e26\u4e0d\u64c1\u6709\u6b64\u61c9\u7528\u7a0b\u5f0f\u7684\u8457\u4f5c\u6b0a\u6216\u667a\u6167\u8ca1\u7522\u6b0a\u3002\u56e0\u6b64\uff0c\u5c0d\u65bc\u672c\u7a0b\u5f0f\u7684\u4efb\u4f55\u4e00\u822c\u4f7f\u7528\u8005\u652f\u63f4\u6216\u529f\u80fd\uff0c\u4ee5\u53ca\u5728\u672c\u7a0b\u5f0f\u5167\u6240\u51fa\u73fe\u7684\u8cc7\u6599\uff0cAcme Mobile \u6055\u4e0d\u8ca0\u8cac\uff0c\u540c\u6642 Acme Mobile \u4ea6\u7121\u6cd5\u70ba\u672c\u7a0b\u5f0f\u63d0\u4f9b\u4efb\u4f55\u4fdd\u8b49\u3002");
        NetUtil.loadGameItemTable();
        GameMain.engine = new BillingManager(300, 1, true, false);
        // Set only when the session state is exactly 1.
        GameMain.sponsored = (AppConfig.getSessionState() == 1);
        GameMain.menu = new ChessScreen2();
        GameMain.screen = new LoadingAnimator(this, 0x1F, new LoadingBar());
        SaveStore.load(150);
        GameMain.screen.setMessage("lg", "\u904a\u6232\u521d\u59cb\u5316...");
        // When isLowMemory() returns false, no next screen is returned and the settings, sprites,
        // sounds and strings are not loaded.
        if (!isLowMemory()) {
            return null;
        }
        // Fills hintsEnabled, confirmEnabled and the score tables from record 0, or with defaults.
        persistData(false);
        SoundPlayer.setVibrateEnabled(GameMain.confirmEnabled);
        GameMain.screen.start();
        // The atlas has 16 slots, but only slots 9, 13 and 14 are filled here.
        ChessScreen2.sprites = new SpriteAtlas[16];
        ChessScreen2.loadImage(9, GameMain.screen);
        ChessScreen2.loadImage(13, GameMain.screen);
        ChessScreen2.loadImage(14, GameMain.screen);
        GameMain.sounds = SaveStore.loadRecords("mid", GameMain.screen);
        GameMain.strings = SaveStore.readStrings("str", GameMain.screen);
        GameMain.screen.stop();
        // Cleared so render stops painting the loading animator.
        GameMain.screen = null;
        setScreen(new IntroScreen());
        SoundPlayer.setMuted(GameMain.hintsEnabled);
        return new ChessScreen((byte)0);
    }

    /**
     * Sets the defaults: hasSaved true, hints off, confirm on, scores falling by 2500 per rank
     * from 20000 (20000, 17500, 15000, 12500, 10000) and every record zero. These are only held in
     * memory; nothing writes them to storage here.
     */
    private static void showCanvas() {
        GameMain.hasSaved = true;
        GameMain.hintsEnabled = false;
        GameMain.confirmEnabled = true;
        for (int i = 0; i < 5; ++i) {
            GameMain.scores[i] = 20000 - i * 2500;
            for (int j = 0; j < 3; ++j) {
                GameMain.records[i][j] = 0;
            }
        }
    }

    // true writes the settings and scores to record 0, false reads them back.
    public static void persistData(final boolean b) {
        // The record is 83 bytes: three one-byte booleans (a marker that is always written as
        // true, then the two flags), then five rows of one score and three record ints, 5 × 16
        // bytes.
        if (b) {
            DataOutputStream openWriter = null;
            try {
                openWriter = SaveStore.openWriter(0);
                openWriter.writeBoolean(true);
                openWriter.writeBoolean(GameMain.hintsEnabled);
                openWriter.writeBoolean(GameMain.confirmEnabled);
                for (int i = 0; i < 5; ++i) {
                    openWriter.writeInt(GameMain.scores[i]);
                    for (int j = 0; j < 3; ++j) {
                        openWriter.writeInt(GameMain.records[i][j]);
                    }
                }
            }
            catch (Exception ex) {
                // A failed write leaves the in-memory values unchanged and only shows a message.
                showMessage("\u8cc7\u6599\u5132\u5b58\u932f\u8aa4");
            }
            finally {
                try {
                    // If openWriter never opened, the null close throws and the empty catch
                    // absorbs it.
                    openWriter.close();
                }
                catch (Exception ex2) {}
            }
        }
        else {
            DataInputStream openReader = null;
            try {
                openReader = SaveStore.openReader(0);
                GameMain.hasSaved = openReader.readBoolean();
                GameMain.hintsEnabled = openReader.readBoolean();
                GameMain.confirmEnabled = openReader.readBoolean();
                for (int j2 = 0; j2 < 5; ++j2) {
                    GameMain.scores[j2] = openReader.readInt();
                    for (int k = 0; k < 3; ++k) {
                        GameMain.records[j2][k] = openReader.readInt();
                    }
                }
                // A stored false marker throws away everything just read and puts the defaults
                // back.
                if (!GameMain.hasSaved) {
                    showCanvas();
                }
            }
            catch (Exception ex3) {
                // Any read failure, such as a missing or short record, resets every field,
                // including ones already read.
                showCanvas();
            }
            finally {
                try {
                    openReader.close();
                }
                catch (Exception ex4) {}
            }
        }
    }
}
