package app.audio;

import android.media.MediaPlayer;
import android.util.Log;

import com.mivivel.voice.business.audio.AudioPlayer;

/**
 * The float panel's player: a voice alone, or a voice with a background sound played beside it
 * once. The listener is the AudioPlayer one, heard for the voice; stopAll() stops both.
 */
public class SoundPlayer extends AudioPlayer {

    private MediaPlayer backgroundPlayer;

    public void playMusic(String path) {
        stopBackground();
        play(path);
    }

    public void playMusicWithSound(String voicePath, String soundPath) {
        // play() releases what played before, the background too: start it after.
        play(voicePath);
        if (!isPlaying()) {
            return;
        }
        try {
            backgroundPlayer = new MediaPlayer();
            backgroundPlayer.setDataSource(soundPath);
            backgroundPlayer.prepare();
            backgroundPlayer.start();
        } catch (Exception e) {
            Log.e("SoundPlayer", "background failed: " + soundPath, e);
            stopBackground();
        }
    }

    public void stopAll() {
        stopBackground();
        stop();
    }

    @Override
    public void release() {
        stopBackground();
        super.release();
    }

    private void stopBackground() {
        if (backgroundPlayer != null) {
            try {
                backgroundPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }
}
