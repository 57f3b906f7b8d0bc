/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionResult implements AutoCloseable {
    private final ResultReason reason;
    private final String text;
    final String language;
    final String errorDetails;

    SpeechRecognitionResult(ResultReason reason, String text, String language, String errorDetails) {
        this.reason = reason;
        this.text = text;
        this.language = language;
        this.errorDetails = errorDetails;
    }

    public ResultReason getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }

    @Override
    public void close() {
    }
}
