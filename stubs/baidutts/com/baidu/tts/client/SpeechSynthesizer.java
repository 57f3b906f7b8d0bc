/*
 * Stand-in for the Baidu TTS SDK's synthesizer (com.baidu.tts.client.SpeechSynthesizer), which is not
 * served to this build and needs Baidu's cloud service. Only the members the app calls. It does the
 * work locally: the text becomes 16 kHz mono 16-bit PCM, one 100 ms tone per character (its pitch
 * taken from the character, raised by the speaker's register) and a pause per blank, so the audio's
 * length follows the text and each speaker has its own voice. The PCM
 * goes to the listener in chunks, as the SDK delivers it; speak() also plays it.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.charset.Charset;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_AUDIO_RATE = "rate";
    public static final String AUDIO_BITRATE_PCM = "pcm";
    public static final int SAMPLE_RATE = 16000;
    /** The service refuses texts over 1024 bytes in GBK. */
    public static final int MAX_TEXT_BYTES = 1024;
    public static final int ERROR_NOT_INIT = -1;
    public static final int ERROR_TEXT_EMPTY = -2;
    public static final int ERROR_TEXT_TOO_LONG = -3;
    public static final int ERROR_AUTH = -4;

    private static SpeechSynthesizer instance;

    private Context context;
    private String appId;
    private String apiKey;
    private String secretKey;
    private String speaker = "0";
    private SpeechSynthesizerListener listener;
    private boolean initialized;
    private int utterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public int setContext(Context context) {
        this.context = context;
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        if (PARAM_SPEAKER.equals(key)) {
            speaker = value;
        }
        return 0;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    /** Like the SDK, fails (non-zero) without a context or the app's credentials. */
    public synchronized int initTts(TtsMode mode) {
        initialized = context != null && !isEmpty(appId) && !isEmpty(apiKey) && !isEmpty(secretKey);
        return initialized ? 0 : ERROR_AUTH;
    }

    public int synthesize(String text) {
        return run(text, false);
    }

    public int speak(String text) {
        return run(text, true);
    }

    public void release() {
        initialized = false;
    }

    private int run(String text, boolean play) {
        String id = String.valueOf(utterance++);
        int error = check(text);
        if (error != 0) {
            if (listener != null) {
                listener.onError(id, new SpeechError(error, error == ERROR_NOT_INIT ? "engine not initialized"
                        : error == ERROR_TEXT_EMPTY ? "text is empty" : "text is too long"));
            }
            return error;
        }
        byte[] pcm = toPcm(text, speaker);
        if (listener != null) {
            listener.onSynthesizeStart(id);
            int chunk = SAMPLE_RATE; // half a second of 16-bit samples
            for (int off = 0; off < pcm.length; off += chunk) {
                byte[] part = new byte[Math.min(chunk, pcm.length - off)];
                System.arraycopy(pcm, off, part, 0, part.length);
                listener.onSynthesizeDataArrived(id, part, (off + part.length) * 100 / pcm.length, 0);
            }
            listener.onSynthesizeFinish(id);
        }
        if (play) {
            if (listener != null) {
                listener.onSpeechStart(id);
            }
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(pcm.length, 2), AudioTrack.MODE_STATIC);
            track.write(pcm, 0, pcm.length);
            track.play();
            if (listener != null) {
                listener.onSpeechProgressChanged(id, 100);
                listener.onSpeechFinish(id);
            }
        }
        return 0;
    }

    private int check(String text) {
        if (!initialized) {
            return ERROR_NOT_INIT;
        }
        if (text == null || text.trim().isEmpty()) {
            return ERROR_TEXT_EMPTY;
        }
        if (text.getBytes(Charset.forName("GBK")).length > MAX_TEXT_BYTES) {
            return ERROR_TEXT_TOO_LONG;
        }
        return 0;
    }

    /**
     * One 100 ms tone (pitch from the character, times the speaker's register: 1 to 1.875) and 20 ms
     * of quiet per character; a blank is 120 ms of quiet.
     */
    static byte[] toPcm(String text, String speaker) {
        double register = 1 + Math.floorMod(speaker.hashCode(), 8) / 8.0;
        int tone = SAMPLE_RATE / 10;
        int gap = SAMPLE_RATE / 50;
        short[] samples = new short[text.length() * (tone + gap)];
        int pos = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                double freq = (200 + (((c - 32) % 95 + 95) % 95) * 40) * register;
                for (int n = 0; n < tone; n++) {
                    double fade = Math.min(1, Math.min(n, tone - n) / 80.0);
                    samples[pos + n] = (short) (12000 * fade * Math.sin(2 * Math.PI * freq * n / SAMPLE_RATE));
                }
            }
            pos += tone + gap;
        }
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
