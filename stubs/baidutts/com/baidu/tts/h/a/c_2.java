/*
 * Stand-in for the Baidu TTS SDK's error factory (com.baidu.tts.h.a.c_2, an obfuscated SDK class):
 * a() is the shared instance, a(kind, code, message[, cause]) makes the TtsError.
 */
package com.baidu.tts.h.a;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.f.n;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    public TtsError a(n kind, int code, String message, Throwable cause) {
        return new TtsError(kind, code, message, cause);
    }

    public TtsError a(n kind, int code, String message) {
        return new TtsError(kind, code, message, null);
    }
}
