/*
 * Wraps a media Player for one sound resource and keeps one static current track shared across
 * instances. open loads the resource as MIDI, retries as 3GPP video when the player can't be
 * built, and then realizes it. play stops and frees whatever is current before starting this one,
 * and stopCurrent rewinds and frees it. The engine reads current and loops while pausing to decide
 * whether to resume.
 */
package Cytevan.engine;

import Cytevan.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {

    private volatile Player player; 
    public int loops; 
    private String locator, mimeType; 
    public static MidiPlayer current; 
    

    //1. 建立实例入口，要么audio类型，要么video类型
    public static MidiPlayer open(String s)
    {
        return create(s, null);
    }

    private static MidiPlayer create(String aType, String args)
    {
        MidiPlayer midiPlayer = new MidiPlayer();  
        midiPlayer.mimeType = "audio/midi";
        // Any failure, including a second MediaException or a missing resource, is swallowed, so
        // the returned object may hold a null player; play and stopCurrent check for that.
        try
        {  
            InputStream in = null;
            try
            {  
            	//2. 按当前格式加载资源并建立播放器
                midiPlayer.locator = aType;
                in = ResourceLoader.openResource(aType);
                midiPlayer.player = Manager.createPlayer(in, midiPlayer.mimeType);
            }
            catch(MediaException mediaexception)
            {  
                // The first stream is closed before a fresh one is opened for the retry.
                if(in != null)
                    try { in.close(); } catch(IOException ioexception) { }
            	//该格式建立失败，则再按另外一种格式建立
                if(midiPlayer.mimeType.equals("video/3gpp"))
                    midiPlayer.mimeType = "audio/3gpp";
                else
                	midiPlayer.mimeType = "video/3gpp";
                
                midiPlayer.locator = aType;
                midiPlayer.player = Manager.createPlayer(ResourceLoader.openResource(aType), midiPlayer.mimeType);
            }
            //3. 监听器
            midiPlayer.player.realize();
            midiPlayer.player.addPlayerListener(midiPlayer);
        }
        catch(Throwable throwable) { 
        }
        
        return midiPlayer; 
    }

    public final void playerUpdate(Player player1, String s, Object obj)
    { }

   
    public final void play(int i)
    {
        try
        {
            if(current != null &&
                current.player != null)
            {
                // State 400 is Player.STARTED, so only a playing track is stopped before it is
                // deallocated.
                if(current.player.getState() == 400)
                    current.player.stop();
                current.player.deallocate();
            }
            if(player != null)
            {
                // Below 300 (Player.PREFETCHED) the player is prefetched first so that it acquires
                // its resources.
                if(player.getState() < 300)
                    player.prefetch();
                // A count of 0 becomes -1, which loops forever; the engine resumes only such
                // tracks after a pause.
                player.setLoopCount(i == 0 ? -1 : i);
                player.start();
            }
        }
        catch(Throwable throwable) { }
        // current and loops are set even when starting failed.
        current = this;
        loops = i;
    }

    public static void stopCurrent()
    {
        if(current != null)
        {
            try
            {
                if(current.player != null)
                {
                    if(current.player.getState() == 400)
                    {
                        current.player.stop();
                        current.player.setMediaTime(0L);
                    }
                    current.player.deallocate();
                }
            }
            catch(Throwable throwable)
            {
                // On failure the player is dropped so that later calls skip it.
                current.player = null;
            }
            current = null;
        }
    }

    private MidiPlayer()
    {
    }

}
