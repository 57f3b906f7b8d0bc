/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 * An audio input: the default microphone (read through android.media.AudioRecord) or a WAV file.
 */
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig implements AutoCloseable {
    /** The WAV file to read, or null for the default microphone. */
    private final String wavFile;

    private AudioConfig(String wavFile) {
        this.wavFile = wavFile;
    }

    public static AudioConfig fromDefaultMicrophoneInput() {
        return new AudioConfig(null);
    }

    public static AudioConfig fromWavFileInput(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            throw new IllegalArgumentException("fileName cannot be null or empty");
        }
        return new AudioConfig(fileName);
    }

    public String getWavFile() {
        return wavFile;
    }

    @Override
    public void close() {
    }
}
