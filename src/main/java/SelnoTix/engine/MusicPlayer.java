/*
 * Plays music resources through the MIDP media API, keeping one Player per MusicPlayer and
 * tracking the one last played in the static field active. load builds a realized player from a
 * resource. play stops and deallocates the previous active player before starting its own, and
 * stopCurrent tears the active one down. hold and release keep a counter around interruptions:
 * hold stops the music but keeps active, and the last release restarts it if it was looping. While
 * paused is set, play starts nothing.
 */
package SelnoTix.engine;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import SelnoTix.util.SaveData;

public final class MusicPlayer implements PlayerListener {
   /**
    * Count given to the last play call; 0 means loop forever, and only such players are restarted
    * by release and by ScreenManager after a pause.
    */
   public int loopCount;
   String source;
   private String mimeType;
   public static MusicPlayer current;
   public static MusicPlayer active;
   private static boolean paused;
   /**
    * Number of hold calls not yet matched by release; while it is nonzero, stopCurrent keeps the
    * playback position and setPaused does not deallocate.
    */
   private static int holdCount;
   private static boolean ready = false;
   private volatile Player player;

   public static MusicPlayer load(String source) {
      return createPlayer(source, null);
   }

   /**
    * Any failure is swallowed, so the returned object can hold a null player; play and stopCurrent
    * check for that.
    */
   private static MusicPlayer createPlayer(String source, String fallback) {
      MusicPlayer player = new MusicPlayer();
      player.mimeType = "audio/midi";

      try {
         InputStream in = null;
         try {
            player.source = source;
            in = SaveData.openResource(source);
            player.player = Manager.createPlayer(in, player.mimeType);
         } catch (MediaException e) {
            if (in != null) {
               try {
                  in.close();
               } catch (Throwable t) {
               }
            }
            // retry with a 3GPP content type
            if (player.mimeType.equals("video/3gpp")) {
               player.mimeType = "audio/3gpp";
            } else {
               player.mimeType = "video/3gpp";
            }

            player.source = source;
            player.player = Manager.createPlayer(SaveData.openResource(source), player.mimeType);
         }

         player.player.realize();
         player.player.addPlayerListener(player);
      } catch (Throwable e) {
      }

      return player;
   }

   public final void playerUpdate(Player player, String event, Object data) {
   }

   public final void play(int count) {
      try {
         if (!paused) {
            if (active != null && active.player != null) {
               // 400 is Player.STARTED, so only a started player is stopped, but deallocate runs
               // in every state to free the previous player before this one starts.
               if (active.player.getState() == 400) {
                  active.player.stop();
               }

               active.player.deallocate();
            }

            if (this.player != null) {
               // States below 300 (Player.PREFETCHED) need prefetch before start.
               if (this.player.getState() < 300) {
                  this.player.prefetch();
               }

               // A count of 0 becomes -1, the media API's value for looping indefinitely.
               this.player.setLoopCount(count == 0 ? -1 : count);
               this.player.start();
            }
         }
      } catch (Throwable e) {
      }

      // active and loopCount are set even when paused or when starting fails, so release can still
      // restart this player later.
      active = this;
      this.loopCount = count;
   }

   public static void stopCurrent() {
      if (active != null) {
         try {
            if (active.player != null) {
               if (active.player.getState() == 400) {
                  active.player.stop();
                  if (holdCount == 0) {
                     // Rewinds only when no hold is outstanding, so held music keeps its position.
                     active.player.setMediaTime(0L);
                  }
               }

               active.player.deallocate();
            }
         } catch (Throwable e) {
            active.player = null;
         }

         active = null;
      }

   }

   public static void setPaused(boolean p) {
      if (paused != p) {
         paused = p;
         if (holdCount == 0 && active != null && p) {
            try {
               if (active.player != null) {
                  active.player.getState();
                  active.player.deallocate();
               }
            } catch (Throwable e) {
            }
         }
      }

   }

   public static void hold() {
      ++holdCount;
      if (active != null) {
         // stopCurrent clears active, so the reference is put back to let release find the player
         // again.
         MusicPlayer held = active;
         stopCurrent();
         active = held;
      }

   }

   public static void release() {
      --holdCount;
      // Example: after two hold calls, the first release leaves holdCount at 1 and does nothing;
      // the second brings it to 0 and restarts a looping active player unless paused.
      if (holdCount == 0 && !paused && active != null && active.loopCount == 0) {
         active.play(0);
      }

   }

   private MusicPlayer() {
   }
}
