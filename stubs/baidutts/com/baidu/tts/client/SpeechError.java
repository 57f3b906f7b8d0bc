/*
 * Stand-in for the Baidu TTS SDK's error object (com.baidu.tts.client.SpeechError), not served to this build.
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
