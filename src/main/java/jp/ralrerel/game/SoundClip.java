/*
 * Plays short sounds through MediaPlayer objects shared by sound id: create sets the id, load
 * prepares the shared player for that id from a raw resource, and play, setVolume, setLooping and
 * pause act on that player.
 */
package jp.ralrerel.game;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

class SoundClip
{
    /**
     * One player per sound id, so ids must be 0-3, and loading a clip replaces the source of any
     * other clip with the same id.
     */
    private static MediaPlayer[] players = new MediaPlayer[4];
    private long lastPlayTime;
    MediaPlayer mediaPlayer;
    private boolean released;
    public int soundId;

    public static SoundClip create(int i)
    {
        SoundClip soundclip = new SoundClip();
        soundclip.soundId = i;
        return soundclip;
    }

    public void play()
    {
        if(!released && mediaPlayer != null && !BoeiU.noSound)
        {
            long l = System.currentTimeMillis();
            // Calls within 30 ms of the last start are dropped; otherwise playback rewinds to the
            // start.
            if(l - lastPlayTime < 30L)
                return;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            lastPlayTime = l;
        }
    }

    public void setLooping(boolean flag)
    {
        if(!released && mediaPlayer != null)
            mediaPlayer.setLooping(flag);
    }

    public void load(ResourceRef resourceref)
    {
        if(players[soundId] == null)
            players[soundId] = new MediaPlayer();
        mediaPlayer = players[soundId];
        if(mediaPlayer != null)
            mediaPlayer.reset();
        try
        {
            AssetFileDescriptor assetfiledescriptor = GameActivity.appContext.getResources().openRawResourceFd(resourceref.getResourceId());
            mediaPlayer.setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
            assetfiledescriptor.close();
            mediaPlayer.prepare();
        }
        catch(Exception exception)
        {
            Log.e("MyInfo", "Exception in setSound");
        }
        released = false;
    }

    public void setVolume(int i)
    {
        if(!released && mediaPlayer != null)
        {
            // Squares the 0-100 level with integer division: 50 gives 2500 / 100 = 25, so 0.25;
            // levels below 10 give 0.
            float f = (float)(i * i / 100) / 100F;
            mediaPlayer.setVolume(f, f);
        }
    }

    public void pause()
    {
        if(!released && mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            try
            {
                Thread.sleep(30L);
            }
            catch(Exception exception) { }
        }
    }
}
