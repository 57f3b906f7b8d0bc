/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 */
package com.microsoft.cognitiveservices.speech;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioDataStream implements AutoCloseable {
    private final byte[] wav;

    private AudioDataStream(byte[] wav) {
        this.wav = wav;
    }

    public static AudioDataStream fromResult(SpeechSynthesisResult result) {
        return new AudioDataStream(result.getAudioData());
    }

    public void saveToWavFile(String fileName) {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(wav);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
    }
}
