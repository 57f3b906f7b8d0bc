/*
 * Plays one audio URL at a time with Android MediaPlayer and keeps a SeekBar and a listener in
 * step with it. playAudio first stops any earlier player, then prepares the new one asynchronously
 * and starts it once it is ready. A main-thread Handler then reruns a runnable every 100 ms to
 * push the position to the bar and the listener, until playback pauses or stops. The player, the
 * prepared flag, the bar and the listener are shared fields, so each playAudio call replaces all
 * of them, and stopAudio and release reset them.
 */
package com.mivivel.voice.business.joke.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;

public class JokeAudioManager {
    private static final String TAG = "JokeAudioManager";
    /**
     * Created lazily by getInstance, which checks the field both outside and inside the class
     * lock.
     */
    private static JokeAudioManager instance;
    private MediaPlayer mediaPlayer;
    private boolean isPrepared;
    private SeekBar currentSeekBar;
    /**
     * The Handler is bound to the main looper, so the progress ticks touch the SeekBar on the UI
     * thread.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while the player is playing and a bar is attached.
            // Once any check fails the chain ends, and only startProgressUpdate begins it again.
            if (mediaPlayer != null && mediaPlayer.isPlaying() && currentSeekBar != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                currentSeekBar.setProgress(currentPosition);
                
                // 通知回调当前播放位置
                if (playListener != null) {
                    playListener.onProgressUpdate(currentPosition);
                }
                
                progressHandler.postDelayed(this, 100); // 每100ms更新一次进度
            }
        }
    };

    // 播放监听器
    private OnAudioPlayListener playListener;

    public interface OnAudioPlayListener {
        void onPlayComplete();
        void onProgressUpdate(int currentPosition);
    }

    private JokeAudioManager() {}

    public static JokeAudioManager getInstance() {
        if (instance == null) {
            synchronized (JokeAudioManager.class) {
                if (instance == null) {
                    instance = new JokeAudioManager();
                }
            }
        }
        return instance;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * True from playAudio until stopAudio or a failed setDataSource, whether the player is
     * preparing, playing, paused or finished.
     */
    public boolean isStart() {
        return mediaPlayer != null;
    }

    /**
     * Resuming waits for isPrepared, because MediaPlayer may not start before preparation ends. A
     * tap while preparing does nothing, and the prepared callback starts playback on its own.
     */
    public void pauseOrResume() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                stopProgressUpdate();
            } else if (isPrepared) {
                mediaPlayer.start();
                startProgressUpdate();
            }
        }
    }

    public void playAudio(String audioUrl, SeekBar seekBar, OnAudioPlayListener listener) {
        // 先停止当前的播放
        stopAudio();

        currentSeekBar = seekBar;
        playListener = listener;

        // 初始化MediaPlayer
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                isPrepared = true;
                mp.start();
                // The max is the duration in milliseconds, the same unit as getCurrentPosition, so
                // progress values map one to one onto playback time.
                currentSeekBar.setMax(mp.getDuration());
                startProgressUpdate();
            });

            // 播放完成监听
            mediaPlayer.setOnCompletionListener(mp -> {
                stopProgressUpdate();
                if (playListener != null) {
                    playListener.onPlayComplete();
                }
            });

            // 设置进度条变化监听
            currentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser check keeps setProgress calls from the runnable and from
                    // stopAudio from seeking back to the position that was just read.
                    if (fromUser && mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Ticks stop while the user drags, so the runnable does not move the thumb
                    // under their finger.
                    stopProgressUpdate();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        startProgressUpdate();
                    }
                }
            });
        } catch (IOException e) {
            // An IOException from setDataSource frees the player and reports onPlayComplete, so
            // callers treat the failure as the end of playback. The seek listener is never
            // attached in this case.
            Log.e(TAG, "播放音频失败: " + e.getMessage());
            mediaPlayer.release();
            mediaPlayer = null;
            if (playListener != null) {
                playListener.onPlayComplete();
            }
        }
    }

    private void startProgressUpdate() {
        progressHandler.postDelayed(progressRunnable, 100);
    }

    private void stopProgressUpdate() {
        progressHandler.removeCallbacks(progressRunnable);
    }

    /**
     * Unlike stopAudio, release also drops the listener and the SeekBar.
     * removeCallbacksAndMessages(null) clears everything queued on the handler.
     */
    public void release() {
        stopAudio();
        progressHandler.removeCallbacksAndMessages(null);
        playListener = null;
        currentSeekBar = null;
    }

    public void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // stopAudio keeps the bar and the listener, so the caller's SeekBar is reset to 0 but
        // stays referenced.
        isPrepared = false;
        stopProgressUpdate();
        
        // 重置进度条
        if (currentSeekBar != null) {
            currentSeekBar.setProgress(0);
        }
    }
}
