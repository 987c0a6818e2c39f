/*
 * Wraps one MMAPI Player per resource. The static current field holds the last started instance:
 * start stops and deallocates the old current before playing, and stop deallocates it and clears
 * current. suspend and resume nest through suspendDepth. suspend keeps the current reference so
 * resume can restart music that loops forever. The suspended flag stops start from playing
 * anything.
 */
package Prinoto.ui;

import Prinoto.ut.ResourceReader;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener
{
	/** 播放次數，0 表示無限循環。 */
	public int loopCount;
    public static MusicPlayer current;

    private String mimeType;
    private volatile Player player;

	private String locator;
	
	/** 目前是否為暫停模式 */
	private static boolean suspended;
	/** 暫停深度 */
	private static int suspendDepth;
	/** 開啟震動功能*/
	private static boolean vibrateEnabled = true;
	private static boolean first_set_midi = false;
	
	 /** 
	 * Creates a midi <code>MusicPlayer</code>.
     */
    public static MusicPlayer play(String fileName) {
    	return create(fileName, null);
    }
    
    /** 
	 * Creates a <code>MusicPlayer</code>; falls back to 3gpp if midi is not supported.
	 * 
	 * @param fileName
	 *            the resource to be played
	 * @param mediaType
	 *            not used
	 */
    private static MusicPlayer create(String fileName, String mediaType) {
    	// Tries audio/midi first. If that raises a MediaException, the stream is closed and the
    	// resource is opened again with a 3gpp type. Any other failure is swallowed and may leave
    	// player null, so every use checks it.
    	MusicPlayer midiplayer = new MusicPlayer();
    	
    	midiplayer.mimeType = "audio/midi";
    	try{
    		InputStream stream = null;
    		try {
    			midiplayer.locator = fileName;
    			stream = ResourceReader.open(fileName);
    			midiplayer.player = Manager.createPlayer
    			(stream, midiplayer.mimeType);
    		} catch (MediaException e) {
    			try { if (stream != null) stream.close(); } catch (Throwable t) {}
    			// With the type set to audio/midi above, the fallback chosen here is video/3gpp.
    			if (midiplayer.mimeType.equals("video/3gpp")){
    				midiplayer.mimeType = "audio/3gpp";
    			}
    			else {
    				midiplayer.mimeType = "video/3gpp";
    			}
    			midiplayer.locator = fileName;
    			midiplayer.player = Manager.createPlayer
    			(ResourceReader.open(fileName), midiplayer.mimeType);
    		}
    		midiplayer.player.realize();
    		midiplayer.player.addPlayerListener(midiplayer);
    	}catch(Throwable e){}
    	return midiplayer;
    }

    /**
     * Starts playing.
     * 
     * @param count
     *            if 0 then forever, else count times
     */
	public final void start(int count) {
		try {
			// While suspended nothing plays, but this instance still becomes current and records
			// its loop count.
			if( !suspended ) {
				if( current != null && current.player != null ) {
					if( current.player.getState() == Player.STARTED ) {
						current.player.stop();
					}
					current.player.deallocate();
				}
			
				// 播放前先預取資源
				if (player != null) {
					// Prefetches only when the player is below PREFETCHED, so an already
					// prefetched player is not prepared again.
					if (player.getState() < Player.PREFETCHED) {
						player.prefetch();
					}

					// A count of 0 becomes -1, which MMAPI treats as endless looping. A count of 3
					// plays three times.
					player.setLoopCount(count == 0 ? -1 : count);
					player.start();
				}
			}
		}catch( Throwable e ) {
		}
		current = this;
		loopCount = count;
	}
	
	public final void playerUpdate(Player arg0, String arg1, Object arg2) {
	}

	/**
	 * Stops the instrument.
	 */
	public static void stop() {
		if (current != null) {
			try {
				if (current.player != null) {
					if (current.player.getState() == Player.STARTED) {
						current.player.stop();
						// Rewinds to the start only outside a suspend. Inside one, the position is
						// left as it is.
						if (suspendDepth == 0) {
							current.player.setMediaTime(0); // 下次播放時從頭開始
						}
					}
					current.player
							.deallocate();
				}
			}catch( Throwable e ) {
				// After a failure the broken player is dropped, so later calls skip it.
				current.player=null;
			}
			current = null;
		}
	}
	
	public static void setSuspended(boolean yes) {
		if (suspended != yes) {
			suspended = yes;
			// Turning suspension on at depth 0 releases the current player's resources but keeps
			// current.
			if (suspendDepth == 0 && current != null) {
				if (yes) {
					try {
						if (current.player != null) {
							current.player.getState();
							current.player.deallocate();
						}
					} catch (Throwable e) {
					}
				}
			}
		}
	}
	
	public static void suspend() {
		++suspendDepth;
		if (current != null) {
			final MusicPlayer existing = current;
			// stop clears current, so the saved reference is put back for resume to use.
			stop();
			current = existing;
		}
	}
	
	public static void resume() {
		// Restarts only when the depth returns to 0. After two suspends, one resume leaves depth 1
		// and nothing plays. Suspension must be off and the current music must loop forever.
		if (--suspendDepth == 0 && !suspended && current != null && current.loopCount == 0) {
			current.start(0);
		}
	}

	public static void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}
	
	public static void vibrate(int duration) {
		if (vibrateEnabled) {
			GameEngine.display.vibrate(duration);
		}
	}

	private MusicPlayer() {
	}
}
