/*
 * Wraps one media Player per loaded sound and tracks a single static current sound for the whole
 * program. play stops and frees whatever is current before starting its own player. stopCurrent,
 * pushCurrent and resume let GameEngine silence the current sound while paused or while a browser
 * opens, then restart it; pauseDepth counts nested pushes. Muting blocks new playback and frees
 * the current player. Loading errors are swallowed, so a sound can hold a null player, which the
 * playback code checks.
 */
package BeltaBex.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import BeltaBex.ut.SaveStore;

public final class SoundPlayer implements PlayerListener {

    private String mimeType;
    private String soundPath;
    private volatile Player player;
    /**
     * Flag from the last play call; 0 means loop forever, and only such sounds are restarted by
     * resume and GameEngine.tick.
     */
    public int loopCount;

    public static SoundPlayer load(String name) {
        return createPlayer(name, null);
    }

    /**
     * Tries audio/midi first; on MediaException it closes that stream, reopens the resource and
     * tries video/3gpp. Any other failure returns the sound with whatever player was set, possibly
     * null.
     */
    private static SoundPlayer createPlayer(String fileName, String someString) {

        SoundPlayer sound = new SoundPlayer();
        sound.mimeType = "audio/midi";

        try {
            InputStream firstStream = null;
            try {
                sound.soundPath = fileName;
                firstStream = SaveStore.openResource(fileName);
                sound.player = Manager.createPlayer(firstStream,
                        sound.mimeType);
            } catch (MediaException ex) {
                if (firstStream != null) {
                    try { firstStream.close(); } catch (IOException ignore) { }
                }
                if (sound.mimeType.equals("video/3gpp")) {
                    sound.mimeType = "audio/3gpp";
                } else {
                    sound.mimeType = "video/3gpp";
                }
                sound.soundPath = fileName;
                sound.player = Manager.createPlayer(SaveStore.openResource(fileName),
                        sound.mimeType);
            }
            // Realized at load time so play only has to prefetch.
            sound.player.realize();
            sound.player.addPlayerListener(sound);
        } catch (Throwable ex) {
            // Ignore...
        }
        return sound;
    }

    public final void play(int loopFlag) {
        try {
            if (!muted) {
                // The previous current sound, which may be this one, is stopped and deallocated
                // first.
                if ((current != null) && (current.player != null)) {
                    if (current.player.getState() == Player.STARTED) {
                        current.player.stop();
                    }
                    current.player.deallocate();
                }
                if (player != null) {
                    if (player.getState() < Player.PREFETCHED) {
                        player.prefetch();
                    }
                    // 0 becomes -1, looping without end; 3 plays the sound three times.
                    player.setLoopCount((loopFlag == 0) ? -1 : loopFlag);
                    player.start();
                }
            }
        } catch (Throwable ignore) {
        }

        // Set even when muted or when starting failed, so later calls still act on this sound.
        current = this;
        loopCount = loopFlag;
    }

    public static void stopCurrent() {
        if (current == null) { return; }

        try {
            if (current.player != null) {
                if (current.player.getState() == Player.STARTED) {
                    current.player.stop();
                    // Rewinds only outside a push, leaving a pushed sound's position alone.
                    if (pauseDepth == 0) { current.player.setMediaTime(0); }
                }
                current.player.deallocate();
            }
        } catch (Throwable e) {
            // A failing player is dropped so later calls skip it.
            current.player = null;
        }

        current = null;
    }

    /**
     * Acts only on a change. Muting frees the current player unless a push has already stopped it;
     * unmuting restarts nothing.
     */
    public static void setMuted(boolean toggle) {
        if (muted != toggle) {
            muted = toggle;
            if ((pauseDepth == 0)
                    && (current != null)
                    && toggle) {
                try {
                    if (current.player != null) {
                        current.player.getState();
                        current.player.deallocate();
                    }
                } catch (Throwable ignore) {
                }
            }
        }
    }

    public static void pushCurrent() {
        // Raised before stopCurrent so that call skips the rewind; current is restored afterwards
        // so resume knows what to restart.
        pauseDepth++;
        if (current != null) {
            SoundPlayer saved = current;
            stopCurrent();
            current = saved;
        }
    }


    public static void resume() {
        // Only the resume matching the outermost push restarts anything; two pushes need two
        // resumes.
        if (--pauseDepth == 0) {
            if (!muted) {
                if (current != null) {
                    if (current.loopCount == 0) {
                        current.play(0);
                    }
                }
            }
        }
    }

    /**
     * Registered in createPlayer; player events are ignored.
     */
    public final void playerUpdate(Player p, String event, Object eventData) {
    }

    private static boolean muted;
    private static int pauseDepth;
    public static SoundPlayer current;


    /* *********************************************************************
    Vibration
    ********************************************************************* */

    private static boolean vibrateEnabled = true;

    public static void setVibrateEnabled(boolean booleanIn) {
        vibrateEnabled = booleanIn;
    }

    public static void vibrate(int valueIn) {
        // The argument is not used; each enabled call vibrates for 100 ms.
        if (vibrateEnabled) {
            GameEngine.display.vibrate(100);
        }
    }

    private static boolean stopped = false;

    private SoundPlayer() {
    }

}
