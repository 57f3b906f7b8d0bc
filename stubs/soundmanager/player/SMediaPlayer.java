/*
 * Stand-in for the streaming sound player library (sound.SoundManager, player.SMediaPlayer,
 * callback.SoundLoadCallback), not served to this build: a player over android.media.MediaPlayer.
 */
package player;

import android.media.MediaPlayer;

public class SMediaPlayer {
    private final MediaPlayer mediaPlayer;

    public SMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void start() {
        mediaPlayer.start();
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Stops playback and frees the player. */
    public void reset() {
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException ignored) {
            // already released
        }
        mediaPlayer.release();
    }
}
