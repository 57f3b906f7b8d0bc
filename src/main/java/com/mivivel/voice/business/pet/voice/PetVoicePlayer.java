/*
 * Plays one file at a time with MediaPlayer. play stops and releases any current player, then
 * prepares the new one asynchronously and starts it once ready. Completion and errors go to the
 * listener captured for that play, posted to the main looper. stop clears that listener first, so
 * a stopped or replaced playback reports nothing.
 */
package com.mivivel.voice.business.pet.voice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * 音频播放：文件路径 → MediaPlayer。
 * 单路播放（再次 play 先停旧）、完成回调、异常走 onPlayFailed。
 */
public final class PetVoicePlayer implements PetVoiceController.Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Listener activeListener;

    @Override
    public void play(String audioPath, Listener listener) {
        // Stopping first releases the previous player and drops its listener before the new one is
        // stored.
        stop();
        activeListener = listener;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(audioPath);
            mp.setOnPreparedListener(MediaPlayer::start);
            mp.setOnCompletionListener(m -> notifyCompleted());
            mp.setOnErrorListener((m, what, extra) -> {
                notifyFailed();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true; // 已消费错误
            });
            mp.prepareAsync();
            player = mp;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            mp.release();
            notifyFailed();
        }
    }

    @Override
    public void stop() {
        activeListener = null;
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                // stop throws if the player never reached a prepared state; the exception is
                // ignored because release follows either way.
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }

    private void notifyCompleted() {
        // The listener is read once, so a stop that happens at the same moment cannot make the
        // post target null.
        Listener l = activeListener;
        if (l != null) {
            mainHandler.post(l::onPlayCompleted);
        }
    }

    private void notifyFailed() {
        Listener l = activeListener;
        if (l != null) {
            mainHandler.post(l::onPlayFailed);
        }
    }
}
