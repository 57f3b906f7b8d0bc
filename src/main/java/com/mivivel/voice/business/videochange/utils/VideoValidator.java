/*
 * Checks a video in stages and reports exactly one outcome through the callback, always posted to
 * the main thread. The temporary audio path and its cache directory are prepared on the calling
 * thread. A single daemon worker then runs the format, duration and audio-track checks. Audio
 * extraction is started from the main thread, and its success leads to voice detection. A failure
 * at any step posts a TIP_* string and stops. Once extraction has been attempted, the temporary
 * audio file is deleted on a failed extraction or when no voice is found, but left in place on
 * success.
 */
package com.mivivel.voice.business.videochange.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频校验器
 *
 * <p>职责：
 * <ul>
 *   <li>校验视频格式（是否支持）</li>
 *   <li>校验视频时长（最长 60 秒）</li>
 *   <li>校验视频是否包含有效人声</li>
 *   <li>从合格视频中提取完整音频并返回本地路径</li>
 * </ul>
 *
 * <p>校验流程：
 * <pre>
 * 1. 格式校验（VideoFFmpegUtils.isVideoFormat）失败 → "unsupported"
 * 2. 时长校验（VideoFFmpegUtils.getDuration）解析失败 → "parse_failed"，> 60 秒 → "too_long"
 * 3. 音轨检测（VideoFFmpegUtils.hasAudioTrack）及人声检测（VideoASRUtils.detectVoice）无人声 → "no_voice"
 * 4. 全部通过 → onSuccess(视频文件路径, 音频文件路径)
 * </pre>
 */
public class VideoValidator {

    private static final String TAG = "VideoValidator";

    /** 最大视频时长（秒） */
    private static final int MAX_DURATION_SECONDS = 60;

    // ========== 提示类型常量 ==========

    /** 视频格式不支持 */
    public static final String TIP_FORMAT_UNSUPPORTED = "unsupported";

    /** 视频时长超过 60 秒 */
    public static final String TIP_TOO_LONG = "too_long";

    /** 视频不包含人声 */
    public static final String TIP_NO_VOICE = "no_voice";

    /** 时长解析失败（无法读取视频时长） */
    public static final String TIP_DURATION_PARSE_FAILED = "parse_failed";

    /** 临时音频文件目录名 */
    private static final String TEMP_AUDIO_DIR = "temp_audio";

    private VideoValidator() {
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * One worker thread, so validations run one at a time in submission order; being a daemon it
     * does not keep the JVM alive.
     */
    private static final ExecutorService VALIDATE_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "VideoValidator");
                t.setDaemon(true);
                return t;
            });

    /**
     * 校验视频
     *
     * @param context Context（用于生成缓存音频文件路径，推荐传入 Application context）
     * @param path    视频文件路径
     * @param cb      校验结果回调（在主线程执行）
     */
    public static void validate(Context context, String path, ValidateCallback cb) {
        // With no callback there is nowhere to report a result, so no work is started.
        if (cb == null) {
            Log.w(TAG, "validate: callback 为空，直接返回");
            return;
        }

        // 基础入参校验
        if (TextUtils.isEmpty(path)) {
            // An empty path and a null context are both reported as an unsupported format, still
            // through a posted callback, so even these early failures arrive later on the main
            // thread.
            notifyFailed(cb, TIP_FORMAT_UNSUPPORTED);
            return;
        }

        if (context == null) {
            notifyFailed(cb, TIP_FORMAT_UNSUPPORTED);
            return;
        }

        final Context finalContext = context;

        // 预先生成音频文件路径
        final String audioPath = generateTempAudioPath(finalContext, path);

        // 耗时校验操作放到后台线程执行
        VALIDATE_EXECUTOR.execute(() -> {
            // 步骤 1：格式校验
            if (!VideoFFmpegUtils.isVideoFormat(path)) {
                notifyFailed(cb, TIP_FORMAT_UNSUPPORTED);
                return;
            }

            // 步骤 2：时长校验
            int durationSeconds = VideoFFmpegUtils.getDuration(path);
            // Zero or a negative value means the duration could not be read.
            if (durationSeconds <= 0) {
                notifyFailed(cb, TIP_DURATION_PARSE_FAILED);
                return;
            }

            // Exactly 60 seconds passes; 61 is rejected as too long.
            if (durationSeconds > MAX_DURATION_SECONDS) {
                notifyFailed(cb, TIP_TOO_LONG);
                return;
            }

            // 步骤 2.5：先判断是否有音轨
            if (!VideoFFmpegUtils.hasAudioTrack(path)) {
                // Checked before extraction, so a video with no audio stream fails without
                // extracting anything.
                notifyFailed(cb, TIP_NO_VOICE);
                return;
            }

            // 步骤 3+4：在主线程发起音频提取，再进行人声检测
            MAIN_HANDLER.post(() -> extractAudioAndContinue(path, audioPath, cb));
        });
    }

    /**
     * 提取音频并继续人声检测
     */
    private static void extractAudioAndContinue(String videoPath, String audioPath,
                                                 ValidateCallback cb) {
        VideoFFmpegUtils.extractAudioTrack(videoPath, audioPath, new VideoFFmpegUtils.FFmpegCallback() {
            @Override
            public void onSuccess(String extractedAudioPath) {
                // Detection reads the path reported by the extraction, while cleanup and the
                // success result use the pre-generated audioPath.
                VideoASRUtils.detectVoice(extractedAudioPath, hasVoice -> {
                    if (!hasVoice) {
                        cleanTempAudio(audioPath);
                        notifyFailed(cb, TIP_NO_VOICE);
                        return;
                    }
                    notifySuccess(cb, videoPath, audioPath);
                });
            }

            @Override
            public void onFail(String errorMsg) {
                cleanTempAudio(audioPath);
                // Any extraction error is reported as an unsupported format rather than under a
                // separate tip.
                notifyFailed(cb, TIP_FORMAT_UNSUPPORTED);
            }
        });
    }

    /**
     * 清理临时音频文件
     */
    private static void cleanTempAudio(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        try {
            File file = new File(audioPath);
            // Deletes only an existing file; a failed delete or an exception is logged and
            // swallowed, so the failure callback still follows.
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "cleanTempAudio: 删除失败 " + audioPath);
            }
        } catch (Exception e) {
            Log.w(TAG, "cleanTempAudio: 异常", e);
        }
    }

    /**
     * 生成临时音频文件路径
     *
     * @param context   Context
     * @param videoPath 原始视频路径
     * @return 音频文件路径
     */
    private static String generateTempAudioPath(Context context, String videoPath) {
        // For "/x/clip.mp4" the base is "clip"; for "clip" (no dot) or ".hidden" (dot at index 0)
        // it stays "extracted_audio".
        String baseName = "extracted_audio";
        if (!TextUtils.isEmpty(videoPath)) {
            String fileName = new File(videoPath).getName();
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex > 0) {
                baseName = fileName.substring(0, dotIndex);
            }
        }

        File cacheDir = new File(context.getCacheDir(), TEMP_AUDIO_DIR);
        if (!cacheDir.exists()) {
            // The result of mkdirs is not checked.
            cacheDir.mkdirs();
        }

        // 使用时间戳避免重名
        long timestamp = System.currentTimeMillis();
        // Gives e.g. "<cache>/temp_audio/clip_<millis>.wav"; the timestamp separates repeated
        // validations of the same video name.
        File audioFile = new File(cacheDir, baseName + "_" + timestamp + ".wav");
        return audioFile.getAbsolutePath();
    }

    /**
     * 回调失败（主线程执行）
     */
    private static void notifyFailed(ValidateCallback cb, String tipType) {
        if (cb == null) {
            return;
        }
        // Posted even when already on the main thread, so the callback never runs inline inside
        // validate.
        MAIN_HANDLER.post(() -> cb.onFailed(tipType));
    }

    /**
     * 回调成功（主线程执行）
     */
    private static void notifySuccess(ValidateCallback cb, String videoPath, String audioPath) {
        if (cb == null) {
            return;
        }
        MAIN_HANDLER.post(() -> cb.onSuccess(videoPath, audioPath));
    }

    /**
     * 校验回调接口
     */
    public interface ValidateCallback {
        /**
         * 校验成功
         *
         * @param videoPath 原始视频文件路径
         * @param audioPath 提取的音频文件路径
         */
        void onSuccess(String videoPath, String audioPath);

        /**
         * 校验失败
         *
         * @param tipType 提示类型，对应 TIP_* 常量
         */
        void onFailed(String tipType);
    }
}
