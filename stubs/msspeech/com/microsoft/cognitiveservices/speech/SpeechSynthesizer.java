/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls. Synthesis is done
 * here (ToneCodec): the text of the SSML becomes a WAV whose length follows the text.
 */
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechSynthesizer implements AutoCloseable {
    private static final Pattern VOICE = Pattern.compile("<voice\\s+name\\s*=\\s*['\"]([^'\"]*)['\"]");

    public SpeechSynthesizer(SpeechConfig speechConfig, AudioConfig audioConfig) {
        if (speechConfig == null) {
            throw new IllegalArgumentException("speechConfig cannot be null");
        }
    }

    public SpeechSynthesisResult SpeakText(String text) {
        return speak(text == null ? "" : text);
    }

    public SpeechSynthesisResult SpeakSsml(String ssml) {
        Matcher voice = VOICE.matcher(ssml == null ? "" : ssml);
        if (voice.find() && voice.group(1).trim().isEmpty()) {
            return new SpeechSynthesisResult(ResultReason.Canceled, new byte[0], "voice name is empty");
        }
        String text = (ssml == null ? "" : ssml).replaceAll("<[^>]*>", "")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
        return speak(text);
    }

    private SpeechSynthesisResult speak(String text) {
        if (text.trim().isEmpty()) {
            return new SpeechSynthesisResult(ResultReason.Canceled, new byte[0], "text is empty");
        }
        return new SpeechSynthesisResult(ResultReason.SynthesizingAudioCompleted,
                ToneCodec.toWav(ToneCodec.encode(text.trim()), ToneCodec.SAMPLE_RATE), null);
    }

    @Override
    public void close() {
    }
}
