/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionCanceledEventArgs extends SpeechRecognitionEventArgs {
    private final CancellationReason reason;
    private final CancellationErrorCode errorCode;
    private final String errorDetails;

    SpeechRecognitionCanceledEventArgs(String sessionId, CancellationReason reason, CancellationErrorCode errorCode,
                                       String errorDetails) {
        super(sessionId, new SpeechRecognitionResult(ResultReason.Canceled, "", null, errorDetails));
        this.reason = reason;
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public CancellationReason getReason() {
        return reason;
    }

    public CancellationErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
