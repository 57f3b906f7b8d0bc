/*
 * Runs single-shot speech recognition from the default microphone, detecting either en-US or
 * zh-CN, and reports results and session changes to a RecognitionListener on the main thread. The
 * constructor builds the configs and the recognizer, then wires its session-started,
 * session-stopped and canceled events to update isRecognizing and call the listener.
 * startSingleRecognition queues one recognizeOnceAsync on the single executor and waits up to 30
 * seconds for it. stopRecognition asks the recognizer to stop from a fresh thread. release closes
 * the recognizer, then the three configs, then shuts the executor down, so a later start would be
 * rejected by the shut-down executor.
 */
package com.mivivel.voice.business.solnevia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageResult;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.mivivel.voice.utils.SessionUtils;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps one SpeechRecognizer on the default microphone. Recognitions run in order on one
 * background thread; a stop runs on its own thread, so it does not wait behind a recognition.
 * Listener callbacks are delivered on the main thread.
 */
public class SingleSpeechRecognizerWrapper {
    /**
     * Stays null if initSpeechRecognizer throws before construction; startSingleRecognition and
     * stopRecognition both check for that.
     */
    private SpeechRecognizer recognizer;
    private SpeechConfig speechConfig;
    private AudioConfig audioConfig;
    private AutoDetectSourceLanguageConfig autoDetectSourceLanguageConfig;

    private ExecutorService executorService;
    private Handler mainHandler;

    private RecognitionListener listener;
    /**
     * Written only inside main-thread posts (session events and a completed stop) and read by the
     * start and stop guards; it is set by the sessionStarted event, not when a task is queued.
     */
    private boolean isRecognizing = false;

    /**
     * Every method is invoked from the main looper through mainHandler; onRecognitionError
     * receives cancellations, timeouts and failures of both recognizing and stopping.
     */
    public interface RecognitionListener {
        void onRecognitionResult(String text, String language);
        void onRecognitionStarted();
        void onRecognitionStopped(String reason);
        void onRecognitionError(String error);
    }

    private void showToast(String msg){
    }

    private Context context;

    /**
     * The recognizer is built synchronously here, so the speech key and region are read from
     * SessionUtils at construction time.
     */
    public SingleSpeechRecognizerWrapper(Context context, RecognitionListener listener) {
        this.context = context;
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());

        // 创建单线程的ExecutorService确保所有操作顺序执行
        executorService = Executors.newSingleThreadExecutor();

        // 初始化识别器
        initSpeechRecognizer();
    }

    /**
     * Any exception while building the configs or the recognizer is caught and printed, leaving
     * the later fields null; release and the start and stop methods check for those nulls.
     */
    private void initSpeechRecognizer() {
        String speechKey = SessionUtils.getSpeechKey();
        String speechRegion = SessionUtils.getSpeechRegion();

        try {
            speechConfig = SpeechConfig.fromSubscription(speechKey, speechRegion);

            // Detection is limited to these two locales, and the detected one is what
            // onRecognitionResult receives as its language.
            autoDetectSourceLanguageConfig = AutoDetectSourceLanguageConfig.fromLanguages(
                    Arrays.asList("en-US", "zh-CN")
            );
            audioConfig = AudioConfig.fromDefaultMicrophoneInput();
            recognizer = new SpeechRecognizer(speechConfig, autoDetectSourceLanguageConfig, audioConfig);

            // 设置识别器的事件监听器，确保在主线程中回调
            recognizer.sessionStarted.addEventListener((s, e) -> {
                // 在主线程中运行UI回调
                mainHandler.post(() -> {
                    // The flag changes inside the posted runnable, so every write to it happens on
                    // the main thread in the same order as the listener callbacks.
                    isRecognizing = true;
                    if (listener != null) {
                        listener.onRecognitionStarted();
                    }
                });
            });

            recognizer.sessionStopped.addEventListener((s, e) -> {
                // 在主线程中运行UI回调
                mainHandler.post(() -> {
                    isRecognizing = false;
                    if (listener != null) {
                        listener.onRecognitionStopped("设置识别结束回调");
                    }
                });
            });

            recognizer.canceled.addEventListener((s, e) -> {
                // 在主线程中运行UI回调
                mainHandler.post(() -> {
                    // A cancellation also clears the flag, so a later start is allowed; the SDK's
                    // error details are appended to the message.
                    isRecognizing = false;
                    if (listener != null) {
                        listener.onRecognitionError("识别取消: " + e.getErrorDetails());
                    }
                });
            });

        } catch (Exception e) {
            showToast("初始化语音识别失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isRecognizing() {
        return isRecognizing;
    }

    /**
     * Each resource is closed in its own try, so a failure in one still lets the others and the
     * executor shutdown go ahead; the recognizer is closed before the configs it was built from.
     */
    public void release() {
        if (recognizer != null) {
            try {
                // 关闭识别器
                recognizer.close();
            } catch (Exception e) {
                showToast("释放语音识别器失败: " + e.getMessage());
                e.printStackTrace();
            }

        }

        if (speechConfig != null) {
            try {
                // 关闭语音配置
                speechConfig.close();
            } catch (Exception e) {
                showToast("释放语音配置失败: " + e.getMessage());
                e.printStackTrace();
            }

        }

        if (autoDetectSourceLanguageConfig != null) {
            try {
                // 关闭自动检测语言配置
                autoDetectSourceLanguageConfig.close();
            } catch (Exception e) {
                showToast("释放自动检测语言配置失败: " + e.getMessage());
                e.printStackTrace();
            }

        }

        if (audioConfig != null) {
            try {
                // 关闭音频配置
                audioConfig.close();
            } catch (Exception e) {
                showToast("释放音频配置失败: " + e.getMessage());
                e.printStackTrace();
            }

        }

        // 关闭线程池
        executorService.shutdown();
    }

    /**
     * 使用单次识别模式
     */
    public void startSingleRecognition() {
        // Because the flag is set by the sessionStarted event, it is still false for a task that
        // has been queued but whose session has not begun.
        if (isRecognizing) {
            return;
        }

        // Tasks run one at a time on the executor thread, so a second start waits until the
        // previous recognition returns or times out.
        executorService.submit(() -> {
            if (recognizer == null) {
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onRecognitionError("语音识别器未初始化");
                    }
                });
                return;
            }
            try {
                // recognizeOnceAsync ends after one utterance, and get blocks this executor thread
                // for at most 30 seconds.
                Future<SpeechRecognitionResult> task = recognizer.recognizeOnceAsync();
                SpeechRecognitionResult result = task.get(30, TimeUnit.SECONDS);

                // Only RecognizedSpeech produces a callback; any other result reason, such as no
                // match, returns without notifying the listener from this task.
                if (result.getReason() == ResultReason.RecognizedSpeech) {
                    // The language comes from the result's auto-detect property, giving one of the
                    // two configured locales.
                    AutoDetectSourceLanguageResult detectLanguage = AutoDetectSourceLanguageResult.fromResult(result);
                    String detectedLanguage = detectLanguage.getLanguage();
                    String recognizedText = result.getText();

                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onRecognitionResult(recognizedText, detectedLanguage);
                        }
                    });
                }
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the executor thread see the interruption after
                // this task returns.
                Thread.currentThread().interrupt(); // 恢复中断状态

                mainHandler.post(() -> {
                    showToast("识别被中断");
                    if (listener != null) {
                        listener.onRecognitionError("识别被中断");
                    }
                });
            } catch (ExecutionException e) {
                // The SDK failure is carried as the cause of the ExecutionException, so the
                // message is taken from the cause.
                mainHandler.post(() -> {
                    showToast("识别失败: " + e.getCause().getMessage());
                    if (listener != null) {
                        listener.onRecognitionError("识别失败: " + e.getCause().getMessage());
                    }
                });
            } catch (TimeoutException e) {
                mainHandler.post(() -> {
                    showToast("识别超时");
                    if (listener != null) {
                        listener.onRecognitionError("识别超时");
                    }
                });
            }
        });
    }

    /**
     * Returns immediately when no session is marked active.
     */
    public void stopRecognition() {
        if (!isRecognizing) {
            return;
        }

        // A separate thread is used so the stop does not queue behind a recognition blocked in get
        // on the executor thread.
        new Thread(() -> {
            if (recognizer != null) {
                try {
                    // This also ends a single recognition. The recognizing flag is cleared only
                    // after the stop completes within 5 seconds. A timeout or failure leaves it set.
                    Future<Void> task = recognizer.stopContinuousRecognitionAsync();
                    task.get(5, TimeUnit.SECONDS); // 等待识别完全停止

                    // 回到主线程更新UI和状态
                    mainHandler.post(() -> {
                        // The flag is cleared on the main thread, which keeps every write to it
                        // there.
                        isRecognizing = false;
                        if (listener != null) {
                            listener.onRecognitionStopped("停止识别11");
                        }
                    });
                } catch (InterruptedException e) {
                    // The interrupt is restored on this thread, which ends right after posting the
                    // error.
                    Thread.currentThread().interrupt();

                    mainHandler.post(() -> {
                        showToast("停止识别被中断");
                        if (listener != null) {
                            listener.onRecognitionError("停止识别被中断");
                        }
                    });
                } catch (ExecutionException e) {
                    mainHandler.post(() -> {
                        showToast("停止识别失败: " + e.getCause().getMessage());
                        if (listener != null) {
                            listener.onRecognitionError("停止识别失败: " + e.getCause().getMessage());
                        }
                    });
                } catch (TimeoutException e) {
                    // Because the flag stays true after a timeout, a later stopRecognition call
                    // goes ahead again instead of returning early.
                    mainHandler.post(() -> {
                        showToast("停止识别超时");
                        if (listener != null) {
                            listener.onRecognitionError("停止识别超时");
                        }
                    });
                }
            }
        }).start();
    }
}
