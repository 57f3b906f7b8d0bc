/*
 * Sets up a continuous speech recognizer that detects the spoken language among ten fixed locales
 * and reports final text, session start and stop, and cancellation to one listener. The
 * constructor does all setup on the calling thread; if setup throws, the error goes to the
 * listener and recognizer stays null. startRecognition and stopRecognition queue their blocking
 * SDK calls in submission order on a single worker. release queues a stop, then queues closing of
 * the SDK objects, then shuts that worker. The isRecognizing flag is shared: the public methods
 * write it on the caller's thread, and SDK events and queued tasks write it through main-looper
 * posts.
 */
package com.mivivel.voice.business.solnevia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.mivivel.voice.utils.LocaleUtils;
import com.mivivel.voice.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps a Speech SDK continuous recognizer. SDK events arrive off the main thread, so every
 * listener call and every write to isRecognizing made off the caller's thread is posted to the
 * main looper. Start and stop block on a single worker thread, so the caller never waits for them.
 */
public class SpeechRecognizerWrapper {
    private static final int MAX_CHARACTERS = 300;
    private SpeechRecognizer recognizer;
    private SpeechConfig speechConfig;
    private AutoDetectSourceLanguageConfig autoDetectSourceLanguageConfig;
    private AudioConfig audioConfig;
    private Handler mainHandler;
    private RecognitionListener listener;
    private ExecutorService executorService;
    private Context context;
    private boolean isRecognizing = false;

    public interface RecognitionListener {
        void onRecognitionStarted();
        void onRecognitionStopped();
        void onRecognitionResult(String text);
        void onRecognitionError(String error);
    }

    public SpeechRecognizerWrapper(Context context, RecognitionListener listener) {
        this.context = context;
        this.listener = listener;
        // Bound to the main looper, so every posted callback runs on the UI thread whichever
        // thread built the wrapper.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // One worker thread keeps start, stop and close strictly in the order they were submitted.
        this.executorService = Executors.newSingleThreadExecutor();
        initSpeechRecognizer();
    }

    private void initSpeechRecognizer() {
        try {
            String subscriptionKey = SessionUtils.getSpeechKey();
            String serviceRegion = SessionUtils.getSpeechRegion();

            // Key and region are read from SessionUtils each time a wrapper is constructed.
            speechConfig = SpeechConfig.fromSubscription(subscriptionKey, serviceRegion);
            // 设置为从音频流中连续检测语言
            speechConfig.setProperty(PropertyId.SpeechServiceConnection_LanguageIdMode, "Continuous");

            LocaleUtils.getLanguageTag();
            // 配置语言识别列表
            List<SourceLanguageConfig> sourceLanguageConfigs = new ArrayList<>();
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("en-US"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("zh-CN"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("es-ES"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("fr-FR"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("de-DE"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("ja-JP"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("pt-PT"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("it-IT"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("ar-AE"));
            sourceLanguageConfigs.add(SourceLanguageConfig.fromLanguage("ko-KR"));
            // Only the auto-detect config built from this list is kept as a field; the individual
            // SourceLanguageConfig objects are closed straight after.
            autoDetectSourceLanguageConfig = AutoDetectSourceLanguageConfig.fromSourceLanguageConfigs(sourceLanguageConfigs);
            for (SourceLanguageConfig c : sourceLanguageConfigs) {
                c.close();
            }

            // 设置语音输入设备为默认麦克风
            audioConfig = AudioConfig.fromDefaultMicrophoneInput();

            // The three config objects stay in fields because release closes them after the
            // recognizer.
            recognizer = new SpeechRecognizer(speechConfig, autoDetectSourceLanguageConfig, audioConfig);

            // 添加识别事件监听器
            recognizer.recognized.addEventListener((s, e) -> {
                // Only results with reason RecognizedSpeech reach the listener; other reasons,
                // such as NoMatch, are dropped.
                if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                    String recognizedText = e.getResult().getText();

                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onRecognitionResult(recognizedText);
                        }
                    });
                }
            });

            // Each partial result posts an empty task, so intermediate text never reaches the
            // listener.
            recognizer.recognizing.addEventListener((s, e) -> {
                mainHandler.post(() -> {
                    // 中间识别结果不做处理
                });
            });

            // isRecognizing is set when startRecognition queues a start; this confirms it once
            // the session actually starts.
            recognizer.sessionStarted.addEventListener((s, e) -> {
                mainHandler.post(() -> {
                    isRecognizing = true;
                    if (listener != null) {
                        listener.onRecognitionStarted();
                    }
                });
            });

            // A stop made through stopRecognition also reports onRecognitionStopped after its
            // wait, so the listener may receive this callback from both paths.
            recognizer.sessionStopped.addEventListener((s, e) -> {
                mainHandler.post(() -> {
                    isRecognizing = false;
                    if (listener != null) {
                        listener.onRecognitionStopped();
                    }
                });
            });

            // Cancellation clears the flag so a new start is allowed, and passes the SDK's error
            // details to the listener.
            recognizer.canceled.addEventListener((s, e) -> {
                mainHandler.post(() -> {
                    isRecognizing = false;
                    if (listener != null) {
                        listener.onRecognitionError("识别取消: " + e.getErrorDetails());
                    }
                });
            });

        } catch (Exception ex) {
            showToast("初始化语音识别失败: " + ex.getMessage());
            ex.printStackTrace();
            // Fields assigned before the exception stay set, and release closes whichever of them
            // are non-null.
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onRecognitionError("初始化语音识别失败: " + ex.getMessage());
                }
            });
        }
    }

    /**
     * True from the moment a start is queued, before any session exists, and until a stop, cancel
     * or start failure clears it.
     */
    public boolean isRecognizing() {
        return isRecognizing;
    }

    /**
     * Does nothing once started. Otherwise it queues a start, and the outcome arrives
     * through the listener.
     */
    public void startRecognition() {
        if (isRecognizing) {
            return;
        }
        // Set before queueing, so a second call made before the session starts returns above
        // instead of queueing another start.
        isRecognizing = true;

        executorService.submit(() -> {
            try {
                // 启动连续识别
                recognizer.startContinuousRecognitionAsync().get();
            } catch (Exception ex) {
                mainHandler.post(() -> {
                    showToast("启动识别失败: " + ex.getMessage());
                    // Clearing the flag lets a later call retry the start.
                    isRecognizing = false;
                    if (listener != null) {
                        listener.onRecognitionError("启动识别失败: " + ex.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Does nothing unless started. The stop waits at most 5 seconds on the worker
     * thread.
     */
    public void stopRecognition() {
        // The flag is set as soon as a start is queued, so a stop called right after a start
        // passes this check and is queued behind it.
        if (!isRecognizing) {
            return;
        }

        executorService.submit(() -> {
            // When setup failed and recognizer is null, the task does nothing and the flag is left
            // unchanged.
            if (recognizer != null) {
                Future<Void> task = recognizer.stopContinuousRecognitionAsync();
                try {
                    // 等待停止识别完成
                    task.get(5, TimeUnit.SECONDS); // 5秒超时
                    mainHandler.post(() -> {
                        isRecognizing = false;
                        if (listener != null) {
                            listener.onRecognitionStopped();
                        }
                    });
                } catch (InterruptedException e) {
                    // Restores the interrupt status that get() consumed before the worker moves
                    // on.
                    Thread.currentThread().interrupt();
                    mainHandler.post(() -> {
                        showToast("停止识别被中断");
                        if (listener != null) {
                            listener.onRecognitionError("停止识别被中断");
                        }
                    });
                } catch (ExecutionException e) {
                    mainHandler.post(() -> {
                        // The message comes from the cause, which is the exception raised inside
                        // the asynchronous stop.
                        showToast("停止识别失败: " + e.getCause().getMessage());
                        if (listener != null) {
                            listener.onRecognitionError("停止识别失败: " + e.getCause().getMessage());
                        }
                    });
                } catch (TimeoutException e) {
                    mainHandler.post(() -> {
                        showToast("停止识别超时");
                        if (listener != null) {
                            listener.onRecognitionError("停止识别超时");
                        }
                    });
                }
            }
        });
    }

    public void release() {
        // A second release returns here, because the first call already requested shutdown.
        if (executorService.isShutdown()) {
            return;
        }
        // This only queues the stop. The close below is queued after it on the same worker.
        stopRecognition();
        // The recognizer is closed first, then the configs it was built from.
        executorService.submit(() -> {
            try {
                if (recognizer != null) {
                    recognizer.close();
                }
                if (audioConfig != null) {
                    audioConfig.close();
                }
                if (autoDetectSourceLanguageConfig != null) {
                    autoDetectSourceLanguageConfig.close();
                }
                if (speechConfig != null) {
                    speechConfig.close();
                }
            } catch (Exception e) {
                showToast("释放语音识别器失败: " + e.getMessage());
                e.printStackTrace();
            }
        });
        // shutdown still runs the stop and close already queued. Later submits from
        // startRecognition or stopRecognition are rejected by the executor and throw.
        executorService.shutdown();
    }

    /**
     * Overrides the flag without touching the SDK: true makes startRecognition return early, and
     * false makes stopRecognition return early.
     */
    public void setRecognizing(boolean recognizing) {
        this.isRecognizing = recognizing;
    }

    private void showToast(String message) {
    }
}
