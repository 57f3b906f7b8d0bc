/*
 * Wraps the Microsoft Speech SDK for two blocking jobs: recognising one utterance from a WAV file,
 * and turning text into a WAV file through SSML. Both jobs read the subscription key and region
 * from preferences on every call and build a new SpeechConfig. The config and synthesizer live in
 * static fields. synthesisToFile calls closeSpeech to release the previous pair before creating
 * new ones. Both jobs return an empty string, not a result or an exception, when input is missing
 * or the SDK fails.
 */
package com.mivivel.voice.utils;

import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.AudioDataStream;
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.CancellationDetails;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisCancellationDetails;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.mivivel.voice.business.audio.AudioFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class SpeechSynthesis {
    /**
     * Created on the first getInstance call. All SDK state is static, so every instance would
     * share it anyway.
     */
    private static SpeechSynthesis instance = null;

    /**
     * Kept between calls so that closeSpeech can release the previous synthesizer and config
     * before the next synthesis.
     */
    private static com.microsoft.cognitiveservices.speech.SpeechSynthesizer speechSynthesizer = null;
    private static SpeechConfig speechConfig = null;
    private static String speechKey = "";
    private static String speechRegion = "";

    public static SpeechSynthesis getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesis();
        }
        return instance;
    }

    public String FileToText(String file) throws InterruptedException, ExecutionException {
        AudioConfig audioInput = null;
        SpeechRecognizer recognizer = null;
        try {
            File srcFile = new File(file);
            // A missing file returns "" before any SDK object is created.
            if (!srcFile.exists()) return "";
            // Credentials are reread on each call, so a changed key or region takes effect the
            // next time.
            speechKey = PreferencesUtil.getSpeechKey();
            speechRegion = PreferencesUtil.getSpeechRegion();
            speechConfig = SpeechConfig.fromSubscription(speechKey, speechRegion);

            // The recognizer auto-detects the spoken language, but only among these ten locales.
            List<SourceLanguageConfig> lanConfigs = new ArrayList<>();
            lanConfigs.add(SourceLanguageConfig.fromLanguage("en-US"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("zh-CN"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("es-ES"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("fr-FR"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("de-DE"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("ja-JP"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("pt-PT"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("it-IT"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("ar-AE"));
            lanConfigs.add(SourceLanguageConfig.fromLanguage("ko-KR"));

            AutoDetectSourceLanguageConfig autoDetectSourceLanguageConfig = AutoDetectSourceLanguageConfig.fromSourceLanguageConfigs(lanConfigs);

            // The input must be a WAV file readable at this path.
            audioInput = AudioConfig.fromWavFileInput(file);
            recognizer = new SpeechRecognizer(speechConfig, autoDetectSourceLanguageConfig, audioInput);
            // The recognizer has taken the language settings, so the configs are closed at once.
            autoDetectSourceLanguageConfig.close();
            for (SourceLanguageConfig c : lanConfigs) {
                c.close();
            }

            // recognizeOnceAsync stops after the first utterance, so only the first phrase of the
            // file is returned. get() blocks the calling thread until it is done.
            Future<SpeechRecognitionResult> future = recognizer.recognizeOnceAsync();
            SpeechRecognitionResult result = future.get();
            String word = result.getText();
            if (word == null) {
                word = "";
            }

            // The cancellation details are read but not used. Whatever text the result holds is
            // returned whatever the reason.
            if (result.getReason() == ResultReason.Canceled) {
                CancellationDetails cancellation = CancellationDetails.fromResult(result);
                cancellation.getReason();
            }
            result.close();
            return word;

        } catch (Exception e) {
            // Any exception, including one from future.get, yields "" here instead of propagating.
            return "";
        } finally {
            // The recognizer and audio input are closed on every path. speechConfig stays in the
            // static field until closeSpeech runs.
            if (recognizer != null) recognizer.close();
            if (audioInput != null) audioInput.close();
        }
    }

    /**
     * The fields still point to the closed objects afterwards. synthesisToFile replaces them right
     * after calling this.
     */
    public void closeSpeech() {
        if (speechSynthesizer != null) {
            speechSynthesizer.close();
        }
        if (speechConfig != null) {
            speechConfig.close();
        }
    }

    public String synthesisToFile(String voice, String text) throws InterruptedException, ExecutionException {
        speechKey = PreferencesUtil.getSpeechKey();
        speechRegion = PreferencesUtil.getSpeechRegion();
        // Missing credentials return "" before any existing SDK object is closed or replaced.
        if (TextUtils.isEmpty(speechKey) || TextUtils.isEmpty(speechRegion)) {
            return "";
        }

        if (TextUtils.isEmpty(text)) return "";
        closeSpeech();
        speechConfig = SpeechConfig.fromSubscription(speechKey, speechRegion);
        // The WAV output goes to a path supplied by AudioFileManager.
        String filePath = AudioFileManager.getRecodeFilePathWithExtension(AudioFileManager.getRecodeFile());
        try {
            // A null AudioConfig keeps the synthesized audio in the result instead of playing it,
            // so it can be saved below.
            speechSynthesizer = new SpeechSynthesizer(speechConfig, null);
            StringBuilder ssmlBuild = new StringBuilder();
            ssmlBuild.append("<speak version='1.0' xml:lang='en-US' xmlns='http://www.w3.org/2001/10/synthesis' xmlns:mstts='http://www.w3.org/2001/mstts'>");
            ssmlBuild.append(String.format("<voice name='%s'>", voice));
            ssmlBuild.append("<mstts:viseme type='redlips_front'/>");
            // text is inserted unescaped as SSML content, so characters such as < or & in it are
            // parsed as markup.
            ssmlBuild.append(text);
            ssmlBuild.append("</voice>");
            ssmlBuild.append("</speak>");
            // SpeakSsml blocks until synthesis finishes or is canceled.
            SpeechSynthesisResult speechSynthesisResult = speechSynthesizer.SpeakSsml(ssmlBuild.toString());
            if (speechSynthesisResult == null) return "";

            try {
                // Only a completed synthesis is saved, and the path is returned only if the file
                // exists after saving.
                if (speechSynthesisResult.getReason() == ResultReason.SynthesizingAudioCompleted) {
                    AudioDataStream stream = AudioDataStream.fromResult(speechSynthesisResult);
                    stream.saveToWavFile(filePath);
                    stream.close();
                    if (new File(filePath).exists()) return filePath;
                } else if (speechSynthesisResult.getReason() == ResultReason.Canceled) {
                    SpeechSynthesisCancellationDetails cancellation = SpeechSynthesisCancellationDetails.fromResult(speechSynthesisResult);
                    cancellation.getReason();
                }
            } finally {
                // The result is closed on every path out of the inner block, including the early
                // return.
                speechSynthesisResult.close();
            }
        } catch (Exception ex) {
        }

        // Reached after a cancellation, a missing file or a swallowed exception.
        return "";
    }

}
