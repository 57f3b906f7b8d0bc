/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public class SpeechSynthesisCancellationDetails {
    private final String errorDetails;

    private SpeechSynthesisCancellationDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public static SpeechSynthesisCancellationDetails fromResult(SpeechSynthesisResult result) {
        return new SpeechSynthesisCancellationDetails(result.errorDetails);
    }

    public CancellationReason getReason() {
        return CancellationReason.Error;
    }

    public CancellationErrorCode getErrorCode() {
        return CancellationErrorCode.BadRequest;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
