/*
 * Callback whose onFinish receives an int result code and a message string.
 */
package com.mivivel.voice.base;

public interface OnResultListener {
    void onFinish(int result, String msg);
}
