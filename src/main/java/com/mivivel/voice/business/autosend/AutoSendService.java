/*
 * Service that, when started with extras holding a file path and a voice id, watches active audio
 * recordings and plays that file once a recording with the microphone source appears. The
 * recording callback is built once per instance and registered on every start. It unregisters
 * itself when it fires, and onDestroy unregisters it too. The static playAllowed flag gates
 * playback: disablePlayback clears it and the next onStartCommand sets it again.
 */
package com.mivivel.voice.business.autosend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioPlayer;

import java.util.List;

public class AutoSendService extends Service {
    public static boolean running = true;
    /**
     * Static, so it is shared across instances and can be cleared before the service exists;
     * onStartCommand resets it to true.
     */
    public static boolean playAllowed = true;

    public final AudioManager audioManager = (AudioManager) BaseApplication.getInstance()
            .getBaseContext()
            .getSystemService(Context.AUDIO_SERVICE);
    public AudioManager.AudioRecordingCallback recordingCallback = null;
    public String filePath;
    public AudioManager.OnAudioFocusChangeListener focusListener = null;
    public int voiceId;
    public final Handler handler = new Handler();
    public int elapsedSeconds = 0;
    public AudioPlayer audioPlayer;
    /**
     * Each run adds one to elapsedSeconds. On the run that takes it to 181, it removes its own
     * pending posts from handler, resets the count and unregisters the recording callback.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;

            if (elapsedSeconds > 180) {
                Log.d("AutoSendService", "超时");
                handler.removeCallbacks(this);
                elapsedSeconds = 0;
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (recordingCallback != null) {
            audioManager.unregisterAudioRecordingCallback(recordingCallback);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset before the extras are checked, so even a start without extras re-enables playback.
        playAllowed = true;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing key gives a null path here and voice id 0 on the next line.
                this.filePath = (String) bundle.get("filepath");
                this.voiceId = bundle.getInt("voiceId");
                running = true;
                registerRecordingCallback();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The callback is created only on the first call; later calls register the same object again.
     */
    public final void registerRecordingCallback() {
        if (recordingCallback == null) {
            recordingCallback = new AudioManager.AudioRecordingCallback() {
                @Override
                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                    super.onRecordingConfigChanged(configs);
                    int configLength = configs.size();
                    if (configLength != 0) {
                        for (int i = 0; i < configLength; i++) {
                            AudioRecordingConfiguration config = configs.get(i);
                            // Only a recording whose client source is MIC triggers playback. Other
                            // sources are skipped, and the first match ends the scan.
                            if (config.getClientAudioSource() == MediaRecorder.AudioSource.MIC) {
                                // Unregistering first means later configuration changes cannot
                                // replay the file until the next start registers the callback
                                // again.
                                audioManager.unregisterAudioRecordingCallback(this);
                                Log.e("AutoSendService", "onRecordingConfigChanged: " + voiceId);
                                playAudioFromService(AutoSendService.this);
                                break;
                            }
                        }
                    }
                }
            };
        }

        audioManager.registerAudioRecordingCallback(recordingCallback, null);
    }

    private static void playAudioFromService(AutoSendService autoSendService) {
        autoSendService.playAudio();
    }

    /**
     * The player and its listener are created once per service instance and reused. Completion
     * resets elapsedSeconds and sets timeoutRunnable to null.
     */
    public final void playAudio() {
        if (!playAllowed) {
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted(boolean success) {
                    elapsedSeconds = 0;
                    timeoutRunnable = null;
                }
            });
        }
        audioPlayer.play(filePath);
    }

    public static void disablePlayback() {
        playAllowed = false;
    }
}
