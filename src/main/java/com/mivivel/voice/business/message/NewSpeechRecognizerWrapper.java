/*
 * Wraps a continuous speech recognizer with automatic language detection behind a start/stop API,
 * and passes its events to a listener on the main thread. Public calls only queue work on one
 * daemon thread. That thread builds the SDK objects lazily, starts or stops recognition and waits
 * on each with a timeout. SDK events arrive on SDK threads and are reposted through a main-looper
 * Handler. The isRecognizing flag is written from both the worker and the main thread and is read
 * by callers to skip redundant starts. A cancellation sets recognizerBroken so that the next start
 * rebuilds everything, and release() must be the last call because it shuts the executor and drops
 * the handler and listener.
 */
package com.mivivel.voice.business.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.mivivel.voice.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NewSpeechRecognizerWrapper {
    private static final String TAG = "NewSpeechRecognizerWrapper";
    private static final int MAX_CHARACTERS = 300;

    // 回调接口
    public interface NewRecognitionListener {
        /**
         * Every callback here is posted through mainHandler, so it runs on the main thread.
         * onRecognitionError can come from a missing key or region, from start or stop failures,
         * or from SDK cancellation.
         */
        void onRecognitionStarted();
        void onRecognitionResult(String text);
        void onRecognitionStopped();
        void onRecognitionError(String error);
    }

    // 核心资源
    private Context context;
    /**
     * These three SDK objects are owned together: they are created in initSpeechRecognizer and
     * closed and nulled as a set in releaseRecognizerResources.
     */
    private SpeechRecognizer recognizer;
    private SpeechConfig speechConfig;
    private AudioConfig audioConfig;

    // 状态管理变量
    private volatile boolean isRecognizing = false;
    /**
     * Set on the main thread when the SDK cancels. The next initSpeechRecognizer then closes the
     * cancelled recognizer and builds a new one instead of reusing it.
     */
    private volatile boolean recognizerBroken = false;

    /**
     * May be null; every callback site checks it before calling.
     */
    private NewRecognitionListener listener;
    private Handler mainHandler;
    private ExecutorService executorService;

    public NewSpeechRecognizerWrapper(Context context, NewRecognitionListener listener) {
        this.context = context.getApplicationContext(); // 避免内存泄漏
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());

        // 单线程处理识别任务，避免并发冲突
        this.executorService = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName("SpeechRecognizerThread");
            // As a daemon, this worker never keeps the process alive. Because there is only one
            // worker, start and stop tasks run strictly in the order they were submitted.
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * 初始化语音识别器（同步方法，需在子线程调用）
     */
    private synchronized void initSpeechRecognizer() {
        // 重置损坏的识别器状态
        if (recognizerBroken) {
            // Closes all three SDK objects, so the code below recreates them, microphone input
            // included.
            releaseRecognizerResources();
            recognizerBroken = false;
        }

        // 已初始化则直接返回
        if (recognizer != null) {
            // Returning here means registerRecognizerListeners runs only once per recognizer
            // instance, so its handlers are never added twice.
            return;
        }

        // 检查API密钥和区域配置
        String key = PreferencesUtil.getSpeechKey();
        String region = PreferencesUtil.getSpeechRegion();
        if (key == null || region == null) {
            // The recognizer stays null, so startRecognition also posts its own "init failed"
            // error after this one.
            notifyError("语音识别密钥/区域未配置");
            return;
        }

        try {
            // 1. 创建语音配置
            this.speechConfig = SpeechConfig.fromSubscription(key, region);
            // 配置连续语言识别模式
            speechConfig.setProperty(PropertyId.SpeechServiceConnection_LanguageIdMode, "Continuous");

            // 2. 配置自动语言检测（支持指定语言列表）
            List<SourceLanguageConfig> sourceLanguageConfigs = new ArrayList<>();
            // 添加支持的语言
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("en-US"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("zh-CN"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("es-ES"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("fr-FR"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("de-DE"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("ja-JP"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("pt-PT"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("it-IT"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("ar-AE")); // 阿拉伯语
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("ko-KR")); // 韩语

            // 自动语言检测配置
            AutoDetectSourceLanguageConfig autoDetectConfig =
                    AutoDetectSourceLanguageConfig.fromSourceLanguageConfigs(sourceLanguageConfigs);

            // 3. 配置音频输入（默认麦克风）
            if (this.audioConfig == null) {
                // After a release this is null, so a fresh default-microphone input is opened for
                // each rebuilt recognizer.
                this.audioConfig = AudioConfig.fromDefaultMicrophoneInput();
            }

            // 4. 创建识别器实例
            this.recognizer = new SpeechRecognizer(
                    speechConfig,
                    autoDetectConfig,
                    audioConfig
            );
            // 识别器已取得语言配置，随即关闭，避免每次初始化泄漏原生句柄
            autoDetectConfig.close();
            for (SourceLanguageConfig c : sourceLanguageConfigs) {
                c.close();
            }

            // 5. 注册识别结果回调
            registerRecognizerListeners();

        } catch (Exception e) {
            // Any partly built objects are closed, which leaves recognizer null for the caller's
            // check.
            notifyError("初始化语音识别失败: " + e.getMessage());
            e.printStackTrace();
            releaseRecognizerResources();
        }
    }

    /**
     * 通知主线程错误信息
     */
    private void notifyError(String errorMsg) {
        // Logging happens at once on the calling thread. The flag reset and the callback wait for
        // the main thread, so isRecognizing is cleared there as well.
        Log.e(TAG, errorMsg);
        mainHandler.post(() -> {
            isRecognizing = false;
            if (listener != null) {
                listener.onRecognitionError(errorMsg);
            }
        });
    }

    /**
     * 注册识别结果回调
     */
    private void registerRecognizerListeners() {
        // Called only right after a successful construction.
        if (recognizer == null) return;

        // 最终识别结果回调
        recognizer.recognized.addEventListener((s, e) -> {
            // Only RecognizedSpeech results are forwarded; other reasons are ignored. Text that is
            // empty after trim is dropped, so whitespace-only results never reach the listener.
            if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                String finalText = e.getResult().getText().trim();
                if (!finalText.isEmpty()) {
                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onRecognitionResult(finalText);
                        }
                    });
                }
            }
        });

        // 实时中间结果（仅记录日志）
        recognizer.recognizing.addEventListener((s, e) -> {
            String interimText = e.getResult().getText();
            Log.d(TAG, "实时中间片段:" + interimText);
        });

        // 识别会话开始
        recognizer.sessionStarted.addEventListener((s, e) -> {
            // isRecognizing turns true only here, when the session has actually started. Between
            // submitting a start and this event, the flag is still false.
            mainHandler.post(() -> {
                isRecognizing = true;
                Log.d(TAG, "语音识别会话已启动");
                if (listener != null) {
                    listener.onRecognitionStarted();
                }
            });
        });

        // 识别会话停止
        recognizer.sessionStopped.addEventListener((s, e) -> {
            mainHandler.post(() -> {
                isRecognizing = false;
                Log.d(TAG, "语音识别会话已停止");
                if (listener != null) {
                    listener.onRecognitionStopped();
                }
            });
        });

        // 识别取消/错误
        recognizer.canceled.addEventListener((s, e) -> {
            // The message is built on the SDK thread, but the state changes and the callback are
            // posted to the main thread.
            String cancelMsg = "识别取消: " + e.getErrorDetails() + " (Code: " + e.getErrorCode() + ")";
            Log.e(TAG, cancelMsg);
            mainHandler.post(() -> {
                isRecognizing = false;
                recognizerBroken = true;
                if (listener != null) {
                    listener.onRecognitionError(cancelMsg);
                }
            });
        });
    }

    /**
     * 彻底释放识别器资源
     */
    private synchronized void releaseRecognizerResources() {
        // The recognizer is closed before the configs it was built from. Each close has its own
        // try, so one failure does not skip the others. Because every field is nulled, repeated
        // calls do nothing.
        Log.d(TAG, "释放识别器资源");

        // 关闭识别器
        if (recognizer != null) {
            try {
                recognizer.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭识别器失败", e);
            }
            recognizer = null;
        }

        // 关闭音频配置
        if (audioConfig != null) {
            try {
                audioConfig.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭音频配置失败", e);
            }
            audioConfig = null;
        }

        // 关闭语音配置
        if (speechConfig != null) {
            try {
                speechConfig.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭语音配置失败", e);
            }
            speechConfig = null;
        }
    }

    /**
     * 同步停止识别（避免状态冲突）
     */
    private void stopRecognitionSync() {
        try {
            // The SDK is asked to stop only when a session is marked running. Otherwise control
            // goes straight to the finally block.
            if (recognizer != null && isRecognizing) {
                Log.d(TAG, "停止连续语音识别...");
                // 阻塞至停止完成（最多5秒）
                recognizer.stopContinuousRecognitionAsync().get(5, TimeUnit.SECONDS);
                Log.d(TAG, "连续语音识别已停止");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            notifyError("停止识别被中断: " + e.getMessage());
        } catch (ExecutionException e) {
            notifyError("停止识别执行失败: " + e.getCause().getMessage());
        } catch (TimeoutException e) {
            notifyError("停止识别超时（5秒）");
        } finally {
            // Runs on every path, timeouts and errors included, so the next start always builds a
            // new recognizer.
            isRecognizing = false;
            releaseRecognizerResources();
        }
    }

    /**
     * 对外暴露识别状态
     */
    public boolean isRecognizing() {
        return isRecognizing;
    }

    /**
     * 释放包装类所有资源
     */
    public void release() {
        Log.d(TAG, "彻底释放语音识别资源");
        // This only queues a stop task; the release on the next line runs at once on the caller's
        // thread.
        stopRecognition(); // 确保停止识别
        releaseRecognizerResources();

        // 关闭线程池
        if (executorService != null) {
            executorService.shutdown();
            try {
                // 等待线程池关闭（最多2秒）
                if (!executorService.awaitTermination(2, TimeUnit.SECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                Thread.currentThread().interrupt();
            }
            executorService = null;
        }
        // A start task that was still running when the executor was shut down may have
        // created new SDK objects, so they are closed here as well.
        releaseRecognizerResources();

        // 清空引用避免内存泄漏
        context = null;
        listener = null;
        // Any main-thread callback that is still pending after this point finds listener null and
        // calls nothing.
        mainHandler = null;
    }

    /**
     * 启动连续语音识别
     */
    public void startRecognition() {
        // This guard relies on the sessionStarted event. Two quick calls made before that event
        // can both pass it.
        if (isRecognizing) {
            Log.w(TAG, "识别已在运行中，无需重复启动");
            return;
        }

        // 提交任务到子线程
        executorService.submit(() -> {
            try {
                // 1. 同步停止上一轮识别（避免状态冲突）
                if (isRecognizing) {
                    stopRecognitionSync();
                }

                // 2. 初始化识别器
                initSpeechRecognizer();
                // initSpeechRecognizer reports failure only by leaving recognizer null, so this is
                // the single success check.
                if (recognizer == null) {
                    notifyError("识别器初始化失败，无法启动");
                    return;
                }

                // 3. 启动连续识别
                Log.d(TAG, "启动连续语音识别...");
                Future<Void> startFuture = recognizer.startContinuousRecognitionAsync();
                // This waits only for the start request to finish. The started and stopped
                // callbacks arrive separately through the session events.
                startFuture.get(3, TimeUnit.SECONDS); // 等待启动完成（最多3秒）

                Log.d(TAG, "连续语音识别启动成功");

            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                notifyError("启动识别被中断: " + e.getMessage());
            } catch (ExecutionException e) {
                notifyError("启动识别执行失败: " + e.getCause().getMessage());
                // A half-started recognizer is closed, so the next start rebuilds it from scratch.
                releaseRecognizerResources();
            } catch (TimeoutException e) {
                notifyError("启动识别超时（3秒）");
                releaseRecognizerResources();
            }
        });
    }

    /**
     * 停止连续语音识别
     */
    public void stopRecognition() {
        if (!isRecognizing) {
            Log.w(TAG, "识别未运行，无需停止");
            // A start task may still be pending on the executor, so its resources are
            // released after it has run.
            executorService.submit(this::stopRecognitionSync);
            // The listener is told recognition stopped even when nothing was running, which gives
            // callers one consistent signal.
            mainHandler.post(() -> {
                isRecognizing = false;
                if (listener != null) {
                    listener.onRecognitionStopped();
                }
            });
            return;
        }

        // 提交停止任务到子线程（避免阻塞UI）
        executorService.submit(this::stopRecognitionSync);
    }
}
