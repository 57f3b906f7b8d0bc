/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public class AutoDetectSourceLanguageResult {
    private final String language;

    private AutoDetectSourceLanguageResult(String language) {
        this.language = language;
    }

    public static AutoDetectSourceLanguageResult fromResult(SpeechRecognitionResult result) {
        return new AutoDetectSourceLanguageResult(result.language);
    }

    public String getLanguage() {
        return language;
    }
}
