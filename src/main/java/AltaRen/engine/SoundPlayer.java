/*
 * Wraps one media Player per resource and keeps a single static active slot: start stops and
 * deallocates the previous active player before playing, so one sound plays at a time. Static
 * flags gate playback. paused blocks start entirely. holdCount from hold and release suspends the
 * active sound and keeps its position. A loop count of 0 means an endless loop, and only such
 * sounds are restarted by setPaused, release and GameEngine.runFrame. Volume is a shared static
 * applied whenever a player gains a volume control.
 */
package AltaRen.engine;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import AltaRen.ui.PersistentStore;

/**
 * 音效播放器
 */
public final class SoundPlayer implements PlayerListener {

    /** 播放迴圈數設定(0為無限循環) */
    public int loopCount;
    /**
     * The MIME type currently used to build the player; createPlayer changes it when the first
     * attempt fails.
     */
    private String mimeType;
    private volatile Player player;
    private VolumeControl volumeControl;
    /** 音量 */
    private static int volume = 20;
    /** 資源名稱 */
    String resourceName;
    /** 暫停時保存的音效 */
    public static SoundPlayer saved;
    /** 目前播放的音效物件 */
    public static SoundPlayer active;
    /** 音效暫停? */
    private static boolean paused;
    /** 音效保留的次數 */
    private static int holdCount;
    /** 打開振動? */
    private static boolean vibrateEnabled = true;
    /** 是否允許恢復播放 */
    private static boolean resumeAllowed = false;

    /**
     * 建立音效播放器
     * 
     * @param resourceName
     *            資源名稱
     * @return SoundPlayer
     */
    public static SoundPlayer create(String resourceName) {
        return createPlayer(resourceName, null);
    }

    /**
     * 建立音效播放器,先以MIDI格式建立,失敗時改用3GPP格式
     * 
     * @param resourceName
     *            資源名稱
     * @param type
     *            未使用
     * @return SoundPlayer
     */
    private static SoundPlayer createPlayer(String resourceName, String type) {
        // An object is always returned; if any step throws, player may stay null, which start and
        // stopActive check before use.
        SoundPlayer soundPlayer = new SoundPlayer();
        soundPlayer.mimeType = "audio/midi";
        try {
            InputStream in = null;
            try {
                soundPlayer.resourceName = resourceName;
                in = PersistentStore.openResource(resourceName);
                soundPlayer.player = Manager.createPlayer(in, soundPlayer.mimeType);
            } catch (MediaException e) {
                // The first stream is closed and the resource reopened, because the failed attempt
                // may have consumed it. Since mimeType is "audio/midi" at this point, the retry
                // uses "video/3gpp".
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                    }
                }
                if (soundPlayer.mimeType.equals("video/3gpp")) {
                    soundPlayer.mimeType = "audio/3gpp";
                } else {
                    soundPlayer.mimeType = "video/3gpp";
                }
                soundPlayer.resourceName = resourceName;
                soundPlayer.player = Manager.createPlayer(PersistentStore.openResource(resourceName), soundPlayer.mimeType);
            }
            // Realizing makes controls available; a player without a VolumeControl gets null, and
            // applyVolume then does nothing.
            soundPlayer.player.realize();
            try {
                soundPlayer.volumeControl = (VolumeControl) soundPlayer.player.getControl("javax.microedition.media.control.VolumeControl");
            } catch (Exception e) {
                soundPlayer.volumeControl = null;
            }
            soundPlayer.applyVolume();
            soundPlayer.player.addPlayerListener(soundPlayer);
        } catch (Throwable t) {
        }

        return soundPlayer;
    }

    /**
     * 啟動音效
     * 
     * @param loop
     *            播放次數
     */
    public final void start(int loop) {
        try {
            // While paused nothing plays, but the assignments after the try still make this the
            // active sound with its loop count, so setPaused(false) or release can start it later.
            if (!(paused)) {
                // The previous player is stopped and deallocated to free its media resources; if
                // this object was already active, its own player is deallocated and then
                // re-prefetched below.
                if (SoundPlayer.active != null) {
                    if (SoundPlayer.active.player != null) {
                        if (SoundPlayer.active.player.getState() == Player.STARTED) {
                            SoundPlayer.active.player.stop();
                        }
                        SoundPlayer.active.player.deallocate();
                    }
                }

                if (this.player != null) {
                    // A deallocated player drops back below PREFETCHED, so it is prefetched again
                    // and its volume control re-read.
                    if (this.player.getState() < Player.PREFETCHED) {
                        this.player.prefetch();
                        try {
                            this.volumeControl = (VolumeControl) this.player.getControl("javax.microedition.media.control.VolumeControl");
                        } catch (Exception e) {
                            this.volumeControl = null;
                        }
                        applyVolume();
                    }
                    // 0 becomes -1, MMAPI's endless loop; 3 plays three times.
                    this.player.setLoopCount(loop == 0 ? -1 : loop);
                    this.player.start();
                }
            }
        } catch (Throwable t) {
        }
        // Recorded even if playback failed, so stopActive can still clean up this player.
        SoundPlayer.active = this;
        this.loopCount = loop;
    }

    /**
     * 停止音效
     */
    public static void stopActive() {
        if (active != null) {
            try {
                if (active.player != null) {
                    if (active.player.getState() == Player.STARTED) {
                        active.player.stop();
                        // Rewinds only when no hold is in effect; under a hold the media time
                        // stays where playback stopped.
                        if (holdCount == 0) {
                            active.player.setMediaTime(0);// 恢復從頭播放
                        }
                    }
                    active.player.deallocate();
                }
            } catch (Throwable t) {
                // If stopping fails, the player reference is dropped.
                active.player = null;// GC
            }
            active = null;
        }
    }

    /**
     * 允許恢復播放(參數未使用)
     * 
     * @param enable
     */
    public static void enableResume(boolean enable) {
        // Once set, resumeAllowed stays true; nothing in this class resets it.
        resumeAllowed = true;
    }

    /**
     * 判斷音效是否暫停
     * 
     * @return boolean
     *         <ul>
     *         <li>true -> 暫停</li>
     *         <li>false -> 未暫停</li>
     *         </ul>
     */
    public static boolean isPaused() {
        return paused;
    }

    /**
     * 設定音效暫停
     * 
     * @param pause
     *            是否暫停
     */
    public static void setPaused(boolean pause) {
        // Repeating the same value does nothing. Under a hold only the flag changes. Pausing
        // deallocates the active player but keeps it as active; unpausing restarts it only for an
        // endless loop and only after enableResume.
        if (paused != pause) {
            paused = pause;
            if (holdCount == 0) {
                if (active != null) {
                    if (pause) {
                        try {
                            if (active.player != null) {
                                active.player.getState();
                                active.player.deallocate();
                            }
                        } catch (Throwable e) {
                        }
                    } else {
                        if (active.loopCount == 0 && resumeAllowed) {
                            active.start(active.loopCount);
                        }
                    }
                }
            }
        }
    }

    /**
     * 保留音效
     */
    public static void hold() {
        // stopActive clears active, so it is put back afterwards; release can then restart it.
        // Each hold needs a matching release before playback resumes.
        ++holdCount;
        if (active != null) {
            SoundPlayer temp = active;
            stopActive();
            active = temp;
        }
    }

    /**
     * 解除保留,必要時恢復循環音效
     */
    public static void release() {
        --holdCount;
        // Playback resumes only when the last hold is released, sound is not paused, and the
        // active sound loops endlessly.
        if (holdCount == 0) {
            if (!paused && active != null) {
                if (active.loopCount == 0) {
                    active.start(0);
                }
            }
        }
    }

    /**
     * 設定是否打開振動。
     * 
     * @param on
     *            是否打開
     */
    public static void setVibrate(boolean on) {
        vibrateEnabled = on;
    }

    /**
     * 啟動振動功能
     * 
     * @param milliseconds
     *            未使用
     */
    public static void vibrate(int milliseconds) {
        if (vibrateEnabled) {
            // Always vibrates for 1000 ms, whatever argument is passed.
            GameEngine.display.vibrate(1000);// 固定震動一秒
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    private void applyVolume() {
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
    }

    /**
     * 設定音量 ( 0~100 )。
     * 
     * @param volume
     *            音量大小
     */
    public static void setVolume(int volume) {
        // The level is stored for later players and applied now only if the active player is
        // STARTED (MMAPI's 400); others get it when start prefetches them.
        SoundPlayer.volume = volume;
        if (active != null) {
            if (active.player != null) {
                if (active.player.getState() == 400) {
                    active.applyVolume();
                }
            }
        }
    }

    /**
     * 唯一建構子
     */
    private SoundPlayer() {
    }
}
