/*
 * Only one MediaPlayer is held at a time. Each play releases it, builds a new one, prepares it
 * synchronously and starts it, so play blocks until the source is ready. Completion, errors,
 * failed setup and stop() all report through onCompleted, while release() and a new play drop the
 * old player without telling the listener.
 */
package com.mivivel.voice.business.audio;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one file or URL at a time through MediaPlayer. A new play drops the previous one silently;
 * the listener hears onStart when playback begins and onCompleted(true) when it runs to its end
 * (onCompleted(false) when it fails or stop() ends it).
 */
public class AudioPlayer {

    private MediaPlayer mediaPlayer;
    private OnAudioPlayerListener playerListener;

    public interface OnAudioPlayerListener {
        void onStart();

        void onCompleted(boolean isSuccess);
    }

    public void setPlayerListener(OnAudioPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void play(String path) {
        // The old player is released without onCompleted, so a listener never hears the end of a
        // sound that was replaced.
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(mp -> {
                if (playerListener != null) {
                    playerListener.onCompleted(true);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                if (playerListener != null) {
                    playerListener.onCompleted(false);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also invoke
                // the completion listener and report success after the failure.
                return true;
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            // onStart fires only after prepare and start both succeeded.
            if (playerListener != null) {
                playerListener.onStart();
            }
        } catch (Exception e) {
            Log.e("AudioPlayer", "play failed: " + path, e);
            // After a failure the field is null again, so isPlaying, getDuration and the others
            // report the idle values.
            release();
            if (playerListener != null) {
                playerListener.onCompleted(false);
            }
        }
    }

    /** The session id of the current player, 0 when none is playing. */
    public int getMediaPlayerId() {
        // The field is an audio session id, and the method reads 0 when there is no player.
        return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();
    }

    public boolean isPlaying() {
        // isPlaying can throw when the player is in a state that does not allow it; that case
        // counts as not playing.
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void start() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * The listener hears onCompleted(false) only if a player existed; stopping when idle reports
     * nothing.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            release();
            if (playerListener != null) {
                playerListener.onCompleted(false);
            }
        }
    }

    /**
     * Frees the player silently; unlike stop, no listener call is made.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
