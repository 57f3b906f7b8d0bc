/*
 * Stand-in for the streaming sound player library (sound.SoundManager, player.SMediaPlayer,
 * callback.SoundLoadCallback), not served to this build: loads a URL or file into
 * android.media.MediaPlayer and reports buffering, prepared, completion and errors.
 */
package sound;

import android.media.MediaPlayer;

import callback.SoundLoadCallback;
import player.SMediaPlayer;

public class SoundManager {
    private static SoundManager instance;

    private boolean looping;
    private boolean releaseOnComplete;
    private MediaPlayer current;

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public SoundManager setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    /** Streams are played as they come; nothing is cached here. */
    public SoundManager setCacheEnabled(boolean cacheEnabled) {
        return this;
    }

    public SoundManager setReleaseOnComplete(boolean releaseOnComplete) {
        this.releaseOnComplete = releaseOnComplete;
        return this;
    }

    public void load(String url, SoundLoadCallback callback) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        current = mediaPlayer;
        SMediaPlayer player = new SMediaPlayer(mediaPlayer);
        boolean release = releaseOnComplete;
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> callback.onProgress(player, percent));
            mediaPlayer.setOnPreparedListener(mp -> callback.onPrepared(player));
            mediaPlayer.setOnCompletionListener(mp -> {
                callback.onCompletion(player);
                if (release) {
                    mp.release();
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                callback.onError(new Exception("playback error " + what + "/" + extra));
                mp.release();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            mediaPlayer.release();
            callback.onError(e);
        }
    }

    /** Frees the player of the last load. */
    public void release() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
