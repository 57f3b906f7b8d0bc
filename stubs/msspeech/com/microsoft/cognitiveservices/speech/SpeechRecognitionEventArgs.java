/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionEventArgs extends SessionEventArgs {
    private final SpeechRecognitionResult result;

    SpeechRecognitionEventArgs(String sessionId, SpeechRecognitionResult result) {
        super(sessionId);
        this.result = result;
    }

    public SpeechRecognitionResult getResult() {
        return result;
    }
}
