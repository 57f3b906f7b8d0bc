/*
 * Wraps the system AudioManager for the music stream's volume, and reads an audio source's
 * duration on a background thread. getDurationAsync checks its arguments, then starts a thread
 * that runs fetchDuration. A found duration is posted to the main looper, while each failure
 * reaches onError on the thread where it was detected.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivivel.voice.base.BaseApplication;

import java.io.IOException;
import java.util.HashMap;

public class AudioUtils {

    public static AudioManager getAudioManager() {
        // Looked up anew on each call from the base application's context; volumes in this class
        // all refer to STREAM_MUSIC.
        return (AudioManager) BaseApplication.getInstance().getBaseContext().getSystemService(
                Context.AUDIO_SERVICE);
    }

    public static int getMaxVolume() {
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 回调接口
     */
    public interface DurationCallback {
        void onDuration(long durationInMillis);

        void onError(String errorMessage);
    }

    /**
     * 启动一个线程异步获取音频时长（毫秒）
     */
    public static void getDurationAsync(final Context context,
                                        final String audioUrl,
                                        final DurationCallback callback) {

        // Argument failures call onError at once on the caller's thread, before any thread starts;
        // callback itself must not be null.
        if (context == null || audioUrl == null || audioUrl.isEmpty()) {
            callback.onError("参数不能为空");
            return;
        }

        new Thread(() -> fetchDuration(audioUrl, callback)).start();
    }

    public static void notifyDuration(DurationCallback callback, long duration) {
        callback.onDuration(duration);
    }

    public static void fetchDuration(String audioUrl,
                                     DurationCallback callback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The URL or path is passed with an empty header map; an unusable source makes
            // setDataSource throw IllegalArgumentException, handled by the first catch.
            retriever.setDataSource(audioUrl, new HashMap<>());
            String durationStr = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing or empty duration value is reported through onError on this worker thread,
            // not the main one.
            if (durationStr != null && !durationStr.isEmpty()) {
                final long duration = Long.parseLong(durationStr);
                new Handler(Looper.getMainLooper()).post(
                        () -> notifyDuration(callback, duration));
            } else {
                callback.onError("无法提取音频时长");
            }
        } catch (IllegalArgumentException e) {
            callback.onError("音频地址无效或格式不支持：" + e.getMessage());
        } catch (Exception e) {
            callback.onError("获取时长失败：" + e.getMessage());
        } finally {
            // Release runs whether extraction succeeded or failed, and its IOException is ignored.
            try {
                retriever.release();
            } catch (IOException ignored) {}
        }
    }

    public static void setVolume(int volume, int showUi) {
        Log.d("AudioUtils", "set volume " + volume);
        // showUi is passed as the AudioManager flags argument, so 0 changes the volume without
        // showing anything.
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, showUi);
    }
}
