/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public class CancellationDetails {
    private final CancellationReason reason;
    private final String errorDetails;

    private CancellationDetails(CancellationReason reason, String errorDetails) {
        this.reason = reason;
        this.errorDetails = errorDetails;
    }

    public static CancellationDetails fromResult(SpeechRecognitionResult result) {
        return new CancellationDetails(result.errorDetails == null ? CancellationReason.EndOfStream
                : CancellationReason.Error, result.errorDetails);
    }

    public CancellationReason getReason() {
        return reason;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
