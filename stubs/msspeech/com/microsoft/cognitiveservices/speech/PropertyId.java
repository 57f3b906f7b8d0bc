/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

public enum PropertyId {
    SpeechServiceConnection_Key,
    SpeechServiceConnection_Region,
    SpeechServiceConnection_LanguageIdMode,
    SpeechServiceConnection_AutoDetectSourceLanguageResult
}
