/*
 * Records microphone audio as PCM to a new path from PetVoiceAudioStore, and hands back a WAV file
 * once AudioRecorder reports that conversion is done. A caller runs start, then stop, which waits
 * for the conversion callback or a five-second timeout, whichever comes first. pendingStop and
 * stopDelivered make sure the StopListener gets exactly one result. The callback and the timeout
 * both run through the main-looper handler, so they are ordered against each other.
 */
package com.mivivel.voice.business.pet.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivivel.voice.widget.recode.AudioRecorder;

/**
 * AudioRecorder（PCM）→ WAV。
 */
public final class PetVoiceRecorder implements PetVoiceController.Recorder {

    /**
     * After stopRecord, this is how long to wait for the WAV callback before the stop is reported
     * as failed.
     */
    private static final long FINALIZE_TIMEOUT_MS = 5000L;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioRecorder recorder;
    private String pcmPath;
    /**
     * This is set by stop and cleared once a result is delivered or discard runs, so a null value
     * means no caller is waiting.
     */
    private StopListener pendingStop;
    /**
     * This guards against a second delivery when the WAV callback and the timeout both fire.
     */
    private boolean stopDelivered;

    public PetVoiceRecorder(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public boolean start() {
        releaseCurrent();
        pcmPath = PetVoiceAudioStore.newRecordingPath(appContext);
        recorder = new AudioRecorder();
        // The conversion callback is reposted onto the main handler, so onWavReady runs on the
        // same thread and queue as the timeout.
        recorder.setListener(wavPath -> mainHandler.post(() -> onWavReady(wavPath)));
        recorder.createDefaultAudio(pcmPath);
        // Any status other than 1 after createDefaultAudio counts as a failed start. The recorder
        // is cancelled and pcmPath is cleared before false is returned.
        if (recorder.getRecordStatus() != 1) {
            releaseCurrent();
            return false;
        }
        recorder.startRecord();
        return true;
    }

    @Override
    public void stop(StopListener listener) {
        pendingStop = listener;
        stopDelivered = false;
        // Calling stop without a successful start reports failure at once, with no timeout
        // scheduled.
        if (recorder == null) {
            deliverStopFailure();
            return;
        }
        recorder.stopRecord();
        // This is the failure fallback. onWavReady cancels it through removeCallbacksAndMessages
        // when the WAV arrives first.
        mainHandler.postDelayed(this::deliverStopFailureIfPending, FINALIZE_TIMEOUT_MS);
    }

    @Override
    public void discard() {
        if (pendingStop != null) {
            pendingStop = null;
            // Removing every callback drops the pending timeout and any queued onWavReady post.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // The path is captured first because releaseCurrent sets pcmPath to null.
        String path = pcmPath;
        releaseCurrent();
        if (path != null) {
            PetVoiceAudioStore.deleteAudioFile(path);
            PetVoiceAudioStore.deleteAudioFile(PetVoiceAudioStore.wavTwinPath(path));
        }
    }

    private void onWavReady(String wavPath) {
        // A WAV that arrives with no stop pending, or after the timeout already reported failure,
        // is deleted rather than delivered.
        if (pendingStop == null || stopDelivered) {
            PetVoiceAudioStore.deleteAudioFile(wavPath);
            return;
        }
        stopDelivered = true;
        mainHandler.removeCallbacksAndMessages(null);
        StopListener listener = pendingStop;
        pendingStop = null;
        // Only the PCM source is deleted here. The recorder object stays until the next start or
        // discard releases it.
        PetVoiceAudioStore.deleteAudioFile(pcmPath);
        listener.onRecordingReady(wavPath);
    }

    private void deliverStopFailureIfPending() {
        if (pendingStop != null && !stopDelivered) {
            deliverStopFailure();
        }
    }

    private void deliverStopFailure() {
        if (pendingStop == null || stopDelivered) {
            return;
        }
        stopDelivered = true;
        StopListener listener = pendingStop;
        pendingStop = null;
        // The path is captured before releaseCurrent clears it, so both the PCM file and its WAV
        // twin can still be deleted.
        String path = pcmPath;
        releaseCurrent();
        if (path != null) {
            PetVoiceAudioStore.deleteAudioFile(path);
            PetVoiceAudioStore.deleteAudioFile(PetVoiceAudioStore.wavTwinPath(path));
        }
        listener.onRecordingFailed();
    }

    private void releaseCurrent() {
        if (recorder != null) {
            recorder.cancel();
            recorder = null;
        }
        pcmPath = null;
    }
}
