/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public class SourceLanguageConfig implements AutoCloseable {
    private final String language;

    private SourceLanguageConfig(String language) {
        this.language = language;
    }

    public static SourceLanguageConfig fromLanguage(String language) {
        return new SourceLanguageConfig(language);
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public void close() {
    }
}
