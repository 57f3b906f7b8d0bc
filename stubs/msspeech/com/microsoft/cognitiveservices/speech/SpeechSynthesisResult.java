/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public class SpeechSynthesisResult implements AutoCloseable {
    private final ResultReason reason;
    private final byte[] audioData;
    final String errorDetails;

    SpeechSynthesisResult(ResultReason reason, byte[] audioData, String errorDetails) {
        this.reason = reason;
        this.audioData = audioData;
        this.errorDetails = errorDetails;
    }

    public ResultReason getReason() {
        return reason;
    }

    /** The audio as a 16 kHz 16-bit mono WAV file. */
    public byte[] getAudioData() {
        return audioData;
    }

    @Override
    public void close() {
    }
}
