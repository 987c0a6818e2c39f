/*
 * Wraps one MMAPI Player per sound resource and keeps the one last played in current, so starting
 * a sound stops and deallocates the previous one. open never throws: if both creation attempts
 * fail, player stays null, and play and stopCurrent skip it. GameEngine.tick reads playState to
 * decide whether to restart music after a pause.
 */
package core;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import util.RecordStorage;

public final class SoundPlayer implements PlayerListener {
    private String mimeType;
   public static SoundPlayer current;
    public int playState;
    private String locator;
    private volatile Player player;

   public static SoundPlayer create(String path) {
      return open(path, (String)null);
   }

    private static SoundPlayer open(String path, String type) {
      SoundPlayer sound = new SoundPlayer();
      sound.mimeType = "audio/midi";

      try {
         InputStream in = null;
         try {
            sound.locator = path;
            in = RecordStorage.openResource(path);
            sound.player = Manager.createPlayer(in, sound.mimeType);
         } catch (MediaException e) {
            if (in != null) {
               try {
                  in.close();
               } catch (Throwable t) {
               }
            }
            // mimeType is still "audio/midi" here, so the retry uses "video/3gpp" on a freshly
            // opened stream.
            if (sound.mimeType.equals("video/3gpp")) {
               sound.mimeType = "audio/3gpp";
            } else {
               sound.mimeType = "video/3gpp";
            }

            sound.locator = path;
            sound.player = Manager.createPlayer(RecordStorage.openResource(path), sound.mimeType);
         }

         sound.player.realize();
         sound.player.addPlayerListener(sound);
      } catch (Throwable e) {
      }

      return sound;
   }

   public final void play(int mode) {
      try {
         if (current != null && current.player != null) {
            // 400 is Player.STARTED.
            if (current.player.getState() == 400) {
               current.player.stop();
            }

            current.player.deallocate();
         }

         if (this.player != null) {
            // Below 300, which is Player.PREFETCHED, the player is prefetched before it starts.
            if (this.player.getState() < 300) {
               this.player.prefetch();
            }

            // A loop count of -1 repeats the sound until it is stopped.
            this.player.setLoopCount(-1);
            this.player.start();
         }
      } catch (Throwable e) {
      }

      // current and playState are set even when starting the player failed.
      current = this;
      this.playState = 0;
   }

   public final void playerUpdate(Player source, String event, Object data) {
   }

   /**
    * Rewinds a started player before deallocating it; if that fails, the player is dropped, and
    * current is cleared in every case.
    */
   public static void stopCurrent() {
      if (current != null) {
         try {
            if (current.player != null) {
               if (current.player.getState() == 400) {
                  current.player.stop();
                  current.player.setMediaTime(0L);
               }

               current.player.deallocate();
            }
         } catch (Throwable e) {
            current.player = null;
         }

         current = null;
      }

   }

    private SoundPlayer() {}
}
