/*
 * Demo screen that turns microphone speech into text with the Azure Speech SDK. The start button
 * runs startSpeechRecognition on a new thread. That method builds a recognizer that detects
 * English, Chinese or Spanish, attaches event listeners and starts continuous recognition.
 * Recognized phrases are appended to the text box on the UI thread until a length limit is
 * reached. The canceled and session-stopped events release doneSemaphore, and the worker thread
 * waits on it. stopSpeechRecognition stops and closes the shared recognizer field; it runs before
 * each new start, when the limit is hit and in onDestroy.
 */
package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MainDemoActivity extends BaseActivity {

    /**
     * Read once when the class loads. Later changes in SessionUtils are not seen until the process
     * restarts.
     */
    private static final String speechKey = SessionUtils.getSpeechKey();
    private static final String speechRegion = SessionUtils.getSpeechRegion();

    private EditText resultEditText;
    private Button startButton;
    private SpeechRecognizer recognizer;
    private Semaphore doneSemaphore;
    /**
     * The limit is compared with character lengths of the text box content, not with counts of
     * words.
     */
    private static final int MAX_WORD_COUNT = 100;

    public static void launchMainDemoActivity(Activity activity) {
        Intent intent = new Intent(activity, MainDemoActivity.class);
        activity.startActivity(intent);
    }

    public MainDemoActivity() {
        // The semaphore starts with zero permits, so tryAcquire waits until a canceled or
        // session-stopped event releases one. It is created once per activity, so permits released
        // in one run stay available to later runs.
        this.doneSemaphore = new Semaphore(0);
    }


    private void startSpeechRecognition() {
        try {
            SpeechConfig config = SpeechConfig.fromSubscription(speechKey, speechRegion);

            // Continuous mode lets the service detect the language again during the session,
            // choosing from the three candidates below, instead of fixing it once at the start.
            config.setProperty("SpeechServiceConnection_LanguageIdMode", "Continuous");

            List<SourceLanguageConfig> lst = new ArrayList<>();
            lst.add(SourceLanguageConfig.fromLanguage("en-US"));
            lst.add(SourceLanguageConfig.fromLanguage("zh-CN"));
            lst.add(SourceLanguageConfig.fromLanguage("es-MX"));

            AutoDetectSourceLanguageConfig autoDetectSourceLanguageConfig = AutoDetectSourceLanguageConfig.fromSourceLanguageConfigs(lst);

            // 使用默认音频输入
            AudioConfig audioConfig = AudioConfig.fromDefaultMicrophoneInput();
            // Any earlier recognizer is stopped and closed before the field is replaced, so a
            // second tap on start does not leave the old one open.
            stopSpeechRecognition();
            recognizer = new SpeechRecognizer(config, autoDetectSourceLanguageConfig, audioConfig);
            // The recognizer has taken the language settings, so the configs are closed at once.
            autoDetectSourceLanguageConfig.close();
            for (SourceLanguageConfig c : lst) {
                c.close();
            }

            recognizer.recognized.addEventListener((sender, args) -> {
                // Only final RecognizedSpeech results are used; other result reasons are ignored.
                if (args.getResult().getReason() == ResultReason.RecognizedSpeech) {
                    String recognizedText = args.getResult().getText();
                    // Listeners fire on SDK threads, so the view is touched only through
                    // runOnUiThread.
                    runOnUiThread(() -> {
                        // Example: with 95 characters shown and a 5-character phrase, 100 ≤ 100
                        // and the phrase is appended with a trailing space, which makes 101
                        // characters. A 6-character phrase instead stops recognition and is not
                        // shown.
                        if (resultEditText.getText().toString().length() + recognizedText.length() <= MAX_WORD_COUNT) {
                            resultEditText.append(recognizedText + " ");
                        } else {
                            stopSpeechRecognition();
                        }
                    });
                }
            });

            recognizer.canceled.addEventListener((sender, args) -> {
                final String cancellationDetails = "CANCELED: Reason = " + args.getReason();
                Log.e("SpeechRecognition", cancellationDetails);

                if (args.getReason() == CancellationReason.Error) {
                    Log.e("SpeechRecognition", "CANCELED: ErrorCode = " + args.getErrorCode());
                    Log.e("SpeechRecognition", "CANCELED: ErrorDetails = " + args.getErrorDetails());
                    Log.e("SpeechRecognition", "CANCELED: Did you update the subscription info?");
                }
                // Waking the waiting worker thread on cancellation lets startSpeechRecognition
                // return before its 30-second timeout.
                doneSemaphore.release();
            });

            recognizer.sessionStarted.addEventListener((sender, args) -> {
                Log.e("SpeechRecognition", "Session started event.");
            });

            recognizer.sessionStopped.addEventListener((sender, args) -> {
                Log.e("SpeechRecognition", "Session stopped event.");
                doneSemaphore.release();
            });

            Log.e("SpeechRecognition", "Starting continuous recognition... please wait");
            // get() blocks the worker thread until the start completes. A failed start arrives
            // here as an ExecutionException.
            recognizer.startContinuousRecognitionAsync().get();

            // Returns after a release or after 30 seconds, whichever comes first. The result is
            // not checked, and returning does not stop recognition.
            doneSemaphore.tryAcquire(30, TimeUnit.SECONDS);

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // Only a start failure closes the recognizer and shows a toast. An interruption is
            // only printed.
            if (e instanceof ExecutionException) {
                if (recognizer != null) {
                    recognizer.close();
                    recognizer = null;
                }
                runOnUiThread(() -> Toast.makeText(MainDemoActivity.this, "Speech recognition failed to start", Toast.LENGTH_SHORT).show());
            }
        }
    }

    private void stopSpeechRecognition() {
        try {
            // Null when recognition was never started or has already been stopped.
            if (recognizer != null) {
                recognizer.stopContinuousRecognitionAsync().get();
                recognizer.close();
                recognizer = null;
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_demo);

        resultEditText = findViewById(R.id.resultEditText);
        startButton = findViewById(R.id.startButton);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start runs on a separate thread because it blocks on get() and then on the
                // semaphore for up to 30 seconds.
                new Thread(() -> startSpeechRecognition()).start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Recognition is stopped before the base class finishes destroying the activity.
        stopSpeechRecognition();
        super.onDestroy();
    }

}
