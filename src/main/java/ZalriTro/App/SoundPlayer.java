/*
 * Wraps MIDP media Players and keeps a single static active sound: play stops and deallocates the
 * previous active player before starting its own, and stopCurrent tears the active one down. A
 * hold counter lets hold and release bracket an interruption, resuming at count zero only sounds
 * that loop endlessly, while the paused flag suppresses starts and frees the active player.
 * GameEngine.tick reads current and source to rebuild an endless sound after its pause state. One
 * static volume level goes to each player's VolumeControl when one is available.
 */
package ZalriTro.App;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import ZalriTro.ut.RecordStorage;

public final class SoundPlayer implements PlayerListener
{
    /**
     * Loop count given to play; 0 means loop forever, which release and GameEngine.tick use to
     * decide whether to restart.
     */
    public int loops;
    private String mimeType;
    private volatile Player player;
    private VolumeControl volume;
    private static int volumeLevel;
    /**
     * Resource name kept so a new player can be built for the same sound later.
     */
    String source;
    public static SoundPlayer current;
    public static SoundPlayer active;
    private static boolean paused;
    /**
     * Nesting depth of hold calls; while nonzero, stopCurrent skips the rewind and release does
     * not restart.
     */
    private static int holdCount;
    private static boolean vibrateOn;
    private static boolean soundEnabled;
    
    static {
        // Initial level on VolumeControl's 0-100 scale.
        SoundPlayer.volumeLevel = 20;
        SoundPlayer.vibrateOn = true;
        SoundPlayer.soundEnabled = false;
    }
    
    public static SoundPlayer create(final String s) {
        return createPlayer(s, null);
    }
    
    /**
     * Tries audio/midi first; on MediaException the stream is closed and it retries as video/3gpp.
     * Any other failure is swallowed, so the result may hold a null player, which every caller
     * checks.
     */
    private static SoundPlayer createPlayer(final String s, final String s2) {
        final SoundPlayer soundPlayer = new SoundPlayer();
        soundPlayer.mimeType = "audio/midi";
        try {
            InputStream in = null;
            try {
                soundPlayer.source = s;
                in = RecordStorage.openResource(s);
                soundPlayer.player = Manager.createPlayer(in, soundPlayer.mimeType);
            }
            catch (MediaException ex) {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Throwable t) {}
                }
                if (soundPlayer.mimeType.equals("video/3gpp")) {
                    soundPlayer.mimeType = "audio/3gpp";
                }
                else {
                    soundPlayer.mimeType = "video/3gpp";
                }
                soundPlayer.source = s;
                soundPlayer.player = Manager.createPlayer(RecordStorage.openResource(s), soundPlayer.mimeType);
            }
            soundPlayer.player.realize();
            try {
                soundPlayer.volume = (VolumeControl)soundPlayer.player.getControl("javax.microedition.media.control.VolumeControl");
            }
            catch (Exception ex2) {
                soundPlayer.volume = null;
            }
            soundPlayer.applyVolume();
            soundPlayer.player.addPlayerListener(soundPlayer);
        }
        catch (Throwable t) {}
        return soundPlayer;
    }
    
    /**
     * Player states 400 and 300 are STARTED and PREFETCHED. Even when paused or when starting
     * fails, this becomes active with its loop count recorded, so release can restart it later.
     */
    public final void play(final int n) {
        try {
            if (!SoundPlayer.paused) {
                if (SoundPlayer.active != null && SoundPlayer.active.player != null) {
                    if (SoundPlayer.active.player.getState() == 400) {
                        SoundPlayer.active.player.stop();
                    }
                    SoundPlayer.active.player.deallocate();
                }
                if (this.player != null) {
                    if (this.player.getState() < 300) {
                        this.player.prefetch();
                        try {
                            this.volume = (VolumeControl)this.player.getControl("javax.microedition.media.control.VolumeControl");
                        }
                        catch (Exception ex) {
                            this.volume = null;
                        }
                        this.applyVolume();
                    }
                    // A loop count of 0 maps to -1, which Player treats as endless looping.
                    this.player.setLoopCount((n == 0) ? -1 : n);
                    this.player.start();
                }
            }
        }
        catch (Throwable t) {}
        SoundPlayer.active = this;
        this.loops = n;
    }
    
    /**
     * Rewinds to the start only when no hold is outstanding; on any error the player reference is
     * dropped, and active is always cleared.
     */
    public static void stopCurrent() {
        if (SoundPlayer.active == null) {
            return;
        }
        try {
            if (SoundPlayer.active.player != null) {
                if (SoundPlayer.active.player.getState() == 400) {
                    SoundPlayer.active.player.stop();
                    if (SoundPlayer.holdCount == 0) {
                        SoundPlayer.active.player.setMediaTime(0L);
                    }
                }
                SoundPlayer.active.player.deallocate();
            }
        }
        catch (Throwable t) {
            SoundPlayer.active.player = null;
        }
        SoundPlayer.active = null;
    }
    
    /**
     * Repeating the same value does nothing; pausing with no hold outstanding deallocates the
     * active player but keeps it active, and unpausing restarts nothing here.
     */
    public static void setPaused(final boolean paused) {
        if (SoundPlayer.paused == paused) {
            return;
        }
        SoundPlayer.paused = paused;
        if (SoundPlayer.holdCount != 0) {
            return;
        }
        if (SoundPlayer.active == null) {
            return;
        }
        if (!paused) {
            return;
        }
        try {
            if (SoundPlayer.active.player != null) {
                SoundPlayer.active.player.getState();
                SoundPlayer.active.player.deallocate();
            }
        }
        catch (Throwable t) {}
    }
    
    /** Stops playback but remembers the active sound so release() can resume it. */
    public static void hold() {
        ++SoundPlayer.holdCount;
        if (SoundPlayer.active != null) {
            final SoundPlayer active = SoundPlayer.active;
            stopCurrent();
            SoundPlayer.active = active;
        }
    }
    
    /**
     * Restarts the active sound only when the count returns to zero, sound is not paused, and the
     * sound loops endlessly.
     */
    public static void release() {
        --SoundPlayer.holdCount;
        if (SoundPlayer.holdCount != 0) {
            return;
        }
        if (SoundPlayer.paused) {
            return;
        }
        if (SoundPlayer.active == null) {
            return;
        }
        if (SoundPlayer.active.loops != 0) {
            return;
        }
        SoundPlayer.active.play(0);
    }
    
    public static void setVibrate(final boolean vibrateOn) {
        SoundPlayer.vibrateOn = vibrateOn;
    }
    
    /**
     * Vibrates for 1200 ms when vibration is on.
     */
    public static void vibrate(final int n) {
        if (SoundPlayer.vibrateOn) {
            GameEngine.display.vibrate(1200);
        }
    }
    
    public final void playerUpdate(final Player player, final String s, final Object o) {
    }
    
    private void applyVolume() {
        if (this.volume != null) {
            this.volume.setLevel(SoundPlayer.volumeLevel);
        }
    }
    
    /**
     * Applied immediately only to a started active player; other players receive the level when
     * created or prefetched.
     */
    public static void setVolumeLevel(final int volumeLevel) {
        SoundPlayer.volumeLevel = volumeLevel;
        if (SoundPlayer.active != null && SoundPlayer.active.player != null && SoundPlayer.active.player.getState() == 400) {
            SoundPlayer.active.applyVolume();
        }
    }
    
    /**
     * Instances come only from create.
     */
    private SoundPlayer() {
    }
}
