/*
 * Runs speech recognition on a local WAV file through the Azure Speech SDK, picking the language
 * automatically from a fixed list, and turns the outcome into a voice or no-voice verdict.
 * recognize checks the path on the caller's thread and queues doRecognize on one worker thread, so
 * jobs run one after another. doRecognize builds the native SDK objects, starts continuous
 * recognition, and blocks on a latch that the sessionStopped or canceled listener releases while
 * the recognized listener collects text. Results are posted to the main looper, so both callback
 * interfaces run on the UI thread.
 */
package com.mivivel.voice.business.videochange.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.mivivel.voice.utils.SessionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ASR 封装工具类
 * 核心职责：
 * 1. 纯人声判断
 * 2. 提供标准化的ASR识别能力（支持多语言自动识别）
 * <p>
 * 使用 Microsoft Azure Speech SDK 识别 WAV 音频文件。
 */
public class VideoASRUtils {

    private static final String TAG = "VideoASRUtils";

    // 使用主线程 Handler 回调到 UI
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final long START_TIMEOUT_SECONDS = 5L; // 启动超时时间
    private static final long STOP_TIMEOUT_SECONDS = 5L; // 停止超时时间
    /**
     * One job can hold the worker for roughly 5 + 90 + 5 seconds before its callback is posted,
     * and later jobs wait behind it.
     */
    private static final long RECOGNIZE_TIMEOUT_MS = 90000L; // 整体最长等待时间

    // 支持的语言列表（自动识别）
    private static final String[] SUPPORTED_LANGUAGES = new String[]{
            "en-US", "zh-CN", "es-ES", "fr-FR", "de-DE", "ja-JP", "pt-PT", "it-IT", "ar-AE", "ko-KR"
    };

    /** 单线程执行器，串行处理识别任务 */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread does not keep the process alive when idle, and because there is only one
        // thread, jobs run strictly in submission order.
        Thread t = new Thread(r, "VideoASRThread");
        t.setDaemon(true);
        return t;
    });

    private VideoASRUtils() {
    }

    /**
     * 构建自动检测语言配置
     * 包含所有支持的语言
     *
     * @return AutoDetectSourceLanguageConfig
     */
    private static AutoDetectSourceLanguageConfig buildAutoDetectConfig() {
        // Each language tag is wrapped in a SourceLanguageConfig and the list is combined into one
        // auto-detect config. The per-language objects are closed in finally whether or not the
        // build succeeds, and the caller must close the returned config (doRecognize does this in
        // its finally).
        List<SourceLanguageConfig> languageConfigs = new ArrayList<>();
        for (String lang : SUPPORTED_LANGUAGES) {
            languageConfigs.add(SourceLanguageConfig.fromLanguage(lang));
        }
        try {
            return AutoDetectSourceLanguageConfig.fromSourceLanguageConfigs(languageConfigs);
        } finally {
            for (SourceLanguageConfig c : languageConfigs) {
                closeQuietly(c);
            }
        }
    }

    /** 关闭资源并忽略异常 */
    private static void closeQuietly(AutoCloseable c) {
        // Accepting null lets cleanup run over objects that were never created when setup stopped
        // early.
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            Log.w(TAG, "关闭资源异常（已忽略）", e);
        }
    }

    /**
     * 检测音频文件是否为纯人声
     * 使用 ASR 识别结果判断：
     * - 如果返回非空识别文本，判定为纯人声
     * - 如果无结果或报错，判定为非纯人声
     *
     * @param audioFilePath 音频文件路径
     * @param callback      检测结果回调（true=纯人声，false=非纯人声）
     */
    public static void detectVoice(String audioFilePath, VoiceDetectCallback callback) {
        // 调用 recognize 方法，判断是否有识别结果
        recognize(audioFilePath, new ASRCallback() {
            @Override
            public void onResult(String recognizedText) {
                // Any text with a non-whitespace character counts as voice. doRecognize delivers
                // an empty string when nothing was recognized and no error was set, and that gives
                // false.
                if (callback == null) return;
                // 识别到文本即判定为纯人声
                boolean isPureVoice = !TextUtils.isEmpty(recognizedText) && !recognizedText.trim().isEmpty();
                callback.onResult(isPureVoice);
            }

            @Override
            public void onError(String error) {
                // 识别报错，判定为非纯人声
                if (callback == null) return;
                // Every error path, including a missing file, a missing key or region, or a
                // timeout with no text, is reported as not voice rather than as an error.
                callback.onResult(false);
            }
        });
    }

    /**
     * 实际阻塞识别逻辑（在工作线程中执行）
     * 使用 Azure Speech SDK 识别音频
     * 支持多语言自动识别
     *
     * @param audioFilePath 音频文件路径
     * @param callback      识别结果回调
     */
    private static void doRecognize(String audioFilePath, ASRCallback callback) {
        // StringBuffer synchronizes appends, because the recognized listener may run on SDK
        // threads while this worker reads the text once the latch opens.
        final StringBuffer sb = new StringBuffer();
        // The count is one, so whichever of sessionStopped or canceled fires first releases the
        // wait, and any later countDown does nothing.
        final CountDownLatch latch = new CountDownLatch(1);
        // Holds the most recent error from this method or the canceled listener; a later set
        // replaces an earlier one, so a timeout overwrites a cancel reason.
        final AtomicReference<String> errorRef = new AtomicReference<>();
        SpeechConfig speechConfig = null; // 语音配置属于原生资源，需在方法内关闭

        SpeechRecognizer recognizer = null;
        AudioConfig audioConfig = null;
        AutoDetectSourceLanguageConfig autoDetectConfig = null;

        try {
            // 从 SessionUtils 获取密钥和区域
            String speechKey = SessionUtils.getSpeechKey();
            String speechRegion = SessionUtils.getSpeechRegion();

            // Without a key or region the latch opens at once, so the await below returns
            // immediately and the SDK is never touched.
            if (TextUtils.isEmpty(speechKey) || TextUtils.isEmpty(speechRegion)) {
                errorRef.set("ASR 密钥/区域未配置");
                latch.countDown();
            } else {
                speechConfig = SpeechConfig.fromSubscription(speechKey, speechRegion);
                // 配置语言识别模式为连续识别（支持多语言自动切换）
                speechConfig.setProperty(PropertyId.SpeechServiceConnection_LanguageIdMode, "Continuous");
                // 从音频文件创建 AudioConfig
                audioConfig = AudioConfig.fromWavFileInput(audioFilePath);

                // 创建 SpeechRecognizer，使用自动检测语言配置
                autoDetectConfig = buildAutoDetectConfig();
                // Listeners are attached before the start call so that events from the file are
                // not missed.
                recognizer = new SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig);
                // 注册回调
                registerListeners(recognizer, sb, errorRef, latch);

                // 启动连续识别
                recognizer.startContinuousRecognitionAsync().get(START_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
            // 等待识别结束（通过 sessionStopped 或 canceled 事件）
            if (!latch.await(RECOGNIZE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                // This fires only if neither end event arrives within 90 s. Text gathered so far
                // is still returned below, because text takes priority over errors.
                errorRef.set("ASR 识别超时");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so later code on this worker thread
            // can still see it.
            Thread.currentThread().interrupt();
            errorRef.set("ASR 识别被中断: " + e.getMessage());
        } catch (ExecutionException e) {
            // The start future wraps failures in ExecutionException, and the underlying cause
            // carries the useful message.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            errorRef.set("ASR 识别执行失败: " + cause.getMessage());
        } catch (TimeoutException e) {
            errorRef.set("ASR 启动超时");
        } catch (Exception e) {
            errorRef.set("ASR 识别异常: " + e.getMessage());
            Log.e(TAG, "doRecognize 异常", e);
        } finally {
            // 停止识别并清理原生资源
            stopRecognizerQuietly(recognizer);
            // Stop runs before close so the session ends before the native objects are released.
            // Each step tolerates null for objects that were never created.
            closeQuietly(recognizer);
            closeQuietly(audioConfig);
            closeQuietly(autoDetectConfig);
            closeQuietly(speechConfig);
        }

        // 回调结果
        String err = errorRef.get();
        // Each segment was appended with a trailing space, which this trim removes: "Hello." and
        // "World." become "Hello. World.".
        String result = sb.toString().trim();
        // Any recognized text wins over a recorded error, so partial text followed by a cancel or
        // timeout still goes to onResult. Only an empty result with an error goes to onError, and
        // empty with no error gives onResult("").
        if (!TextUtils.isEmpty(result)) {
            notifyResult(callback, result);
        } else if (err != null) {
            notifyError(callback, err);
        } else {
            // 返回空结果
            notifyResult(callback, result);
        }
    }

    /** 通知错误到主线程 */
    private static void notifyError(ASRCallback callback, String error) {
        if (callback == null) return;
        MAIN_HANDLER.post(() -> callback.onError(error));
    }

    /** 通知成功结果到主线程 */
    private static void notifyResult(ASRCallback callback, String result) {
        if (callback == null) return;
        MAIN_HANDLER.post(() -> callback.onResult(result));
    }

    /**
     * 识别音频文件中的文本内容（标准能力）
     *
     * @param audioFilePath 本地音频文件路径
     * @param callback      识别结果回调
     */
    public static void recognize(String audioFilePath, ASRCallback callback) {
        if (callback == null) {
            Log.w(TAG, "recognize: callback 为空，直接返回");
            return;
        }
        // The existence check runs on the caller's thread when the job is submitted, and this
        // failure is posted without using the worker.
        if (TextUtils.isEmpty(audioFilePath) || !new File(audioFilePath).exists()) {
            notifyError(callback, "音频文件不存在：" + audioFilePath);
            return;
        }
        EXECUTOR.execute(() -> doRecognize(audioFilePath, callback));
    }

    /** 注册识别事件监听器 */
    private static void registerListeners(SpeechRecognizer recognizer, StringBuffer sb, AtomicReference<String> errorRef, CountDownLatch latch) {
        // 识别结果回调
        recognizer.recognized.addEventListener((s, e) -> {
            // Only RecognizedSpeech results are kept; results with any other reason add nothing.
            if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                String text = e.getResult().getText();
                if (!TextUtils.isEmpty(text) && !text.trim().isEmpty()) {
                    sb.append(text.trim()).append(" ");
                }
            }
        });

        // 会话停止（最终结束信号）
        recognizer.sessionStopped.addEventListener((s, e) -> {
            Log.d(TAG, "sessionStopped，识别会话结束");
            latch.countDown();
        });

        // 取消回调（包含错误细节）
        recognizer.canceled.addEventListener((s, e) -> {
            String details = e.getErrorDetails();
            Log.e(TAG, "识别取消: " + details + " (Code: " + e.getErrorCode() + ")");
            // EndOfStream is the normal end of reading the file, so it only releases the latch.
            // Any other reason records an error, which is used only if no text was collected.
            if (e.getReason() != CancellationReason.EndOfStream) {
                errorRef.set("ASR 识别取消: " + details);
            }
            latch.countDown();
        });
    }

    /** 静默停止识别器 */
    private static void stopRecognizerQuietly(SpeechRecognizer recognizer) {
        if (recognizer == null) return;
        try {
            // A stop failure or timeout is logged and does not change the reported result.
            recognizer.stopContinuousRecognitionAsync().get(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "停止识别器异常（已忽略）", e);
        }
    }

    /**
     * 语音检测回调接口
     * 用于返回是否是纯人声
     */
    public interface VoiceDetectCallback {
        /**
         * 检测完成回调
         *
         * @param isPureVoice true=纯人声，false=非纯人声
         */
        void onResult(boolean isPureVoice);
    }

    /**
     * ASR 识别结果回调接口
     * 用于返回文本识别结果
     */
    public interface ASRCallback {
        /**
         * 识别成功回调
         *
         * @param recognizedText 识别出的文本
         */
        void onResult(String recognizedText);

        /**
         * 识别失败回调
         *
         * @param error 错误信息
         */
        void onError(String error);
    }
}
