/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

import java.util.ArrayList;
import java.util.List;

public class AutoDetectSourceLanguageConfig implements AutoCloseable {
    final List<String> languages;

    private AutoDetectSourceLanguageConfig(List<String> languages) {
        this.languages = languages;
    }

    public static AutoDetectSourceLanguageConfig fromLanguages(List<String> languages) {
        if (languages == null || languages.isEmpty()) {
            throw new IllegalArgumentException("languages cannot be empty");
        }
        return new AutoDetectSourceLanguageConfig(new ArrayList<>(languages));
    }

    public static AutoDetectSourceLanguageConfig fromSourceLanguageConfigs(List<SourceLanguageConfig> configs) {
        List<String> languages = new ArrayList<>();
        for (SourceLanguageConfig config : configs) {
            languages.add(config.getLanguage());
        }
        return fromLanguages(languages);
    }

    @Override
    public void close() {
    }
}
