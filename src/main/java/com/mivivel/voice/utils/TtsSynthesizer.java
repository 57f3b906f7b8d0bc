/*
 * Turns SSML body text into a WAV file through the speech SDK, reading the subscription key and
 * region from SessionUtils on every call. The SpeechConfig and SpeechSynthesizer live in static
 * fields shared by the one instance. Each synthesizeToFile call closes the pair left by the
 * previous call through release, then builds a new pair, so the latest pair stays open until the
 * next call or an explicit release. Missing input and failures inside the synthesis step come back
 * as an empty string instead of a path.
 */
package com.mivivel.voice.utils;

import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.AudioDataStream;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisCancellationDetails;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.mivivel.voice.business.audio.AudioFileManager;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * TTS语音合成工具类
 */
public class TtsSynthesizer {


    /**
     * Created lazily by getInstance.
     */
    public static TtsSynthesizer instance = null;

    /**
     * Static, so every caller shares them; they are replaced on each synthesis and closed by
     * release.
     */
    public static SpeechConfig speechConfig = null;
    public static SpeechSynthesizer synthesizer = null;

    public static String subscriptionKey = null;
    public static String region = null;

    public static TtsSynthesizer getInstance() {
        if (instance == null) {
            instance = new TtsSynthesizer();
        }
        return instance;
    }

    /**
     * Closes the synthesizer before the config it was built from; the fields keep their references
     * afterwards.
     */
    public void release() {
        if (synthesizer != null) {
            synthesizer.close();
        }
        if (speechConfig != null) {
            speechConfig.close();
        }
    }

    /**
     * 合成语音到wav文件
     *
     * @param voiceId   合成音色ID
     * @param washedTts SSML正文
     * @return wav文件路径，失败时返回空字符串
     */
    public String synthesizeToFile(String voiceId, String washedTts) throws InterruptedException, ExecutionException {
        // The credentials are read again on every call, so a changed key or region takes effect on
        // the next synthesis. If either is empty, the method returns "" before the previous
        // synthesizer is released.
        subscriptionKey = SessionUtils.getSpeechKey();
        region = SessionUtils.getSpeechRegion();
        if (TextUtils.isEmpty(subscriptionKey) || TextUtils.isEmpty(region)) {
            return "";
        }
        if (TextUtils.isEmpty(washedTts)) {
            return "";
        }
        // Closes the previous call's pair before new ones are assigned over the static fields.
        release();
        speechConfig = SpeechConfig.fromSubscription(subscriptionKey, region);
        String filePath = AudioFileManager.getRecodeFilePathWithExtension(AudioFileManager.getRecodeFile());
        SpeechSynthesisResult speechSynthesisResult = null;
        AudioDataStream stream = null;
        try {
            // With a null audio config the result is not played, and the audio is kept in the
            // result for the stream below.
            synthesizer = new SpeechSynthesizer(speechConfig, null);
            String language = "en-US";
            // washedTts is inserted as raw markup and voiceId is placed inside the name attribute,
            // so both must already be valid at those positions; the language is always en-US.
            String ssmlText =
            "<speak version='1.0' xml:lang='" + language + "' " +
            "xmlns='http://www.w3.org/2001/10/synthesis' " +
            "xmlns:mstts='http://www.w3.org/2001/mstts'>" +
            String.format("<voice name='%s'>", voiceId) +
            "<mstts:viseme type='redlips_front'/>" +
            washedTts +
            "</voice>" +
            "</speak>";
            speechSynthesisResult = synthesizer.SpeakSsml(ssmlText);
            if (null == speechSynthesisResult) {
                return "";
            }
            // The file is written only for a completed synthesis, and its path is returned only if
            // the file exists afterwards.
            if (speechSynthesisResult.getReason() == ResultReason.SynthesizingAudioCompleted) {
                stream = AudioDataStream.fromResult(speechSynthesisResult);
                stream.saveToWavFile(filePath);
                File file = new File(filePath);
                if (file.exists()) {
                    return filePath;
                } else {
                    return "";
                }
            } else if (speechSynthesisResult.getReason() == ResultReason.Canceled) {
                SpeechSynthesisCancellationDetails cancellation = SpeechSynthesisCancellationDetails.fromResult(speechSynthesisResult);
                CancellationReason reason = cancellation.getReason();
            }
        } catch (Exception ex) {
            return "";
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (speechSynthesisResult != null) {
                speechSynthesisResult.close();
            }
        }
        // Reached for a canceled result or any other reason that is not a completed synthesis.
        return "";
    }

}
