/*
 * Stand-in for the Baidu TTS SDK's com.baidu.tts.aop.tts.TtsError: an error kind with its code,
 * message and cause.
 */
package com.baidu.tts.aop.tts;

import com.baidu.tts.f.n;

public class TtsError {
    private final n kind;
    private final int code;
    private final String message;
    private final Throwable cause;

    public TtsError(n kind, int code, String message, Throwable cause) {
        this.kind = kind;
        this.code = code;
        this.message = message;
        this.cause = cause;
    }
}
