/*
 * Stand-in for the Baidu TTS SDK's error kinds (com.baidu.tts.f.n, an obfuscated SDK enum).
 */
package com.baidu.tts.f;

public enum n {
    MODEL_REQUEST_ERROR,
    MODEL_SERVER_ERROR
}
