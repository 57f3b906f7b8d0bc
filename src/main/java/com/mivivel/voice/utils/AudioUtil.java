/*
 * Reads and sets the music-stream volume through the system AudioManager, and looks up the
 * duration of remote audio off the main thread. The AudioManager is fetched from the application
 * context on every call. Each duration lookup starts its own thread, which owns a
 * MediaMetadataRetriever for its lifetime and reports back through OnDurationCallback.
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

public class AudioUtil {
    public static final int DEF_VOLUME = 7;
    private static final String TAG = "AudioUtils";

    /**
     * Upper bound of the volume index that setVolume accepts for STREAM_MUSIC.
     */
    public static int getMaxVolume() {
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private static AudioManager getAudioManager() {
        Context context = BaseApplication.getInstance().getBaseContext();
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * flags are passed straight to AudioManager; for example, 0 changes the volume silently and
     * FLAG_SHOW_UI shows the system volume panel.
     */
    public static void setVolume(int volume, int flags) {
        Log.d(TAG, "set volume " + volume);
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }

    /**
     * Only onSuccess is posted to the main thread. onError runs on the caller's thread for bad
     * parameters and on the worker thread otherwise.
     */
    public interface OnDurationCallback {
        void onSuccess(long durationMs);
        void onError(String error);
    }

    /**
     * 异步获取网络音频时长
     * @param context 不能为null
     * @param audioUrl 音频URL
     * @param callback 成功/失败回调（成功回调在主线程）
     */
    public static void getNetworkAudioDuration(
            Context context,
            String audioUrl,
            OnDurationCallback callback) {

        // 基础参数校验
        if (context == null || audioUrl == null || audioUrl.isEmpty()) {
            // Runs synchronously before any thread starts, so callback must be non-null; context
            // is only checked here and not used afterwards.
            callback.onError("参数不能为空");
            return;
        }

        // 开启子线程（避免主线程请求）
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // 初始化网络数据源（无特殊请求头）
                retriever.setDataSource(audioUrl, new HashMap<>());
                // 提取音频时长（单位：毫秒）
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                if (durationStr != null && !durationStr.isEmpty()) {
                    // A non-numeric value throws NumberFormatException, which the generic catch
                    // below turns into onError.
                    long durationMs = Long.parseLong(durationStr);
                    // 回调到主线程
                    new Handler(Looper.getMainLooper()).post(
                            () -> callback.onSuccess(durationMs)
                    );
                } else {
                    // Unlike onSuccess, this runs on the worker thread.
                    callback.onError("无法提取音频时长");
                }
            } catch (IllegalArgumentException e) {
                callback.onError("音频地址无效或格式不支持：" + e.getMessage());
            } catch (Exception e) {
                callback.onError("获取时长失败：" + e.getMessage());
            } finally {
                // 释放资源（必须调用）
                try {
                    retriever.release();
                } catch (IOException ignored) {}
            }
        }).start();

    }
}
