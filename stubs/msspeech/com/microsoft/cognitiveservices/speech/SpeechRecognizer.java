/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls. Recognition runs
 * on the recognizer's own thread, as in the SDK, over the audio of its AudioConfig (the microphone
 * through android.media.AudioRecord, or a WAV file); the text comes from that audio (ToneCodec).
 */
package com.microsoft.cognitiveservices.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SpeechRecognizer implements AutoCloseable {
    /** A microphone session that hears nothing for this long ends with no match. */
    private static final long INITIAL_SILENCE_MS = 5000;
    private static final long MAX_ONCE_MS = 15000;

    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionCanceledEventArgs> canceled = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStarted = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStopped = new EventHandlerImpl<>();

    private final AudioConfig audioConfig;
    private final String language;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SpeechRecognizer");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean running;
    private volatile Future<?> session;

    public SpeechRecognizer(SpeechConfig speechConfig, AutoDetectSourceLanguageConfig autoDetect,
                            AudioConfig audioConfig) {
        if (speechConfig == null) {
            throw new IllegalArgumentException("speechConfig cannot be null");
        }
        this.audioConfig = audioConfig == null ? AudioConfig.fromDefaultMicrophoneInput() : audioConfig;
        List<String> languages = autoDetect == null ? null : autoDetect.languages;
        // The speechConfig is only checked for null, and the reported language is always the first
        // auto-detect candidate (else en-US), whereas the SDK uses the config to reach the service
        // and detects which candidate is actually spoken.
        this.language = languages == null || languages.isEmpty() ? "en-US" : languages.get(0);
    }

    public SpeechRecognizer(SpeechConfig speechConfig, AudioConfig audioConfig) {
        this(speechConfig, null, audioConfig);
    }

    public Future<Void> startContinuousRecognitionAsync() {
        running = true;
        String sessionId = UUID.randomUUID().toString();
        session = worker.submit(() -> {
            sessionStarted.fireEvent(this, new SessionEventArgs(sessionId));
            listen(sessionId, false);
            sessionStopped.fireEvent(this, new SessionEventArgs(sessionId));
            return null;
        });
        // Unlike the SDK, whose future completes once recognition has started, this one is already
        // complete on return, possibly before sessionStarted has fired.
        return CompletableFuture.completedFuture(null);
    }

    public Future<Void> stopContinuousRecognitionAsync() {
        running = false;
        Future<?> current = session;
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (current != null) {
                    current.get();
                }
            } catch (Exception ignored) {
                // the session reports its own failure through canceled
            }
            return null;
        });
    }

    public Future<SpeechRecognitionResult> recognizeOnceAsync() {
        running = true;
        String sessionId = UUID.randomUUID().toString();
        return worker.submit(() -> {
            sessionStarted.fireEvent(this, new SessionEventArgs(sessionId));
            SpeechRecognitionResult result = listen(sessionId, true);
            sessionStopped.fireEvent(this, new SessionEventArgs(sessionId));
            running = false;
            return result;
        });
    }

    @Override
    public void close() {
        running = false;
        worker.shutdown();
    }

    /** Reads the input until it ends, the session is stopped, or (once) the first utterance ends. */
    private SpeechRecognitionResult listen(String sessionId, boolean once) {
        SpeechRecognitionResult[] first = new SpeechRecognitionResult[1];
        int[] rate = {ToneCodec.SAMPLE_RATE};
        short[] fileSamples = null;
        if (audioConfig.getWavFile() != null) {
            try {
                fileSamples = ToneCodec.readWav(audioConfig.getWavFile(), rate);
            } catch (Exception e) {
                return cancel(sessionId, e.getMessage());
            }
        }
        // Only tones made by ToneCodec.encode come back as their text; real speech is not
        // transcribed as the SDK would, but read by pitch into whatever characters those pitches
        // give.
        ToneCodec.Decoder decoder = new ToneCodec.Decoder(rate[0], new ToneCodec.Listener() {
            @Override
            public void onPartial(String text) {
                recognizing.fireEvent(SpeechRecognizer.this, new SpeechRecognitionEventArgs(sessionId,
                        new SpeechRecognitionResult(ResultReason.RecognizingSpeech, text, language, null)));
            }

            @Override
            public void onUtterance(String text) {
                SpeechRecognitionResult result = new SpeechRecognitionResult(ResultReason.RecognizedSpeech, text,
                        language, null);
                if (first[0] == null) {
                    first[0] = result;
                }
                recognized.fireEvent(SpeechRecognizer.this, new SpeechRecognitionEventArgs(sessionId, result));
            }
        });
        if (fileSamples != null) {
            int step = rate[0] / 10;
            for (int off = 0; off < fileSamples.length && running && !(once && first[0] != null); off += step) {
                short[] part = new short[Math.min(step, fileSamples.length - off)];
                System.arraycopy(fileSamples, off, part, 0, part.length);
                decoder.feed(part, part.length);
            }
            if (first[0] == null || !once) {
                decoder.finish();
            }
            if (!once) {
                canceled.fireEvent(this, new SpeechRecognitionCanceledEventArgs(sessionId, CancellationReason.EndOfStream,
                        CancellationErrorCode.NoError, ""));
            }
        } else if (!readMicrophone(decoder, once, first)) {
            return cancel(sessionId, "The microphone could not be opened");
        }
        return first[0] != null ? first[0]
                : new SpeechRecognitionResult(ResultReason.NoMatch, "", language, null);
    }

    private boolean readMicrophone(ToneCodec.Decoder decoder, boolean once, SpeechRecognitionResult[] first) {
        int rate = ToneCodec.SAMPLE_RATE;
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), rate / 5);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            record.startRecording();
        } catch (RuntimeException e) {
            return false;
        }
        short[] buf = new short[rate / 10];
        long start = System.nanoTime();
        long samples = 0;
        try {
            while (running && !(once && first[0] != null)) {
                int n = record.read(buf, 0, buf.length);
                if (n > 0) {
                    decoder.feed(buf, n);
                    samples += n;
                }
                long heardMs = samples * 1000 / rate;
                if (once && (heardMs >= MAX_ONCE_MS || (heardMs >= INITIAL_SILENCE_MS && !decoder.hasSpeech()))) {
                    break;
                }
                // the microphone gives audio in real time: don't run ahead of it
                long ahead = heardMs - (System.nanoTime() - start) / 1_000_000;
                if (ahead > 0 || n <= 0) {
                    Thread.sleep(Math.max(ahead, 10));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            record.stop();
            record.release();
        }
        if (first[0] == null || !once) {
            decoder.finish();
        }
        return true;
    }

    private SpeechRecognitionResult cancel(String sessionId, String details) {
        canceled.fireEvent(this, new SpeechRecognitionCanceledEventArgs(sessionId, CancellationReason.Error,
                CancellationErrorCode.RuntimeError, details));
        return new SpeechRecognitionResult(ResultReason.Canceled, "", language, details);
    }
}
