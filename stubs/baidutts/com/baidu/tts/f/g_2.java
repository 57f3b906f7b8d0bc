/*
 * Stand-in for the Baidu TTS SDK's response keys (com.baidu.tts.f.g_2, an obfuscated SDK enum);
 * a() gives the JSON key.
 */
package com.baidu.tts.f;

public enum g_2 {
    ERROR_NUMBER("err_no"),
    ERROR_MESSAGE("err_msg");

    private final String key;

    g_2(String key) {
        this.key = key;
    }

    public String a() {
        return key;
    }
}
