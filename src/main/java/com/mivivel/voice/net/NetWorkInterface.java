/*
 * Receives a raw result from NetWorkTask: the response text, or an error code with a message.
 */
package com.mivivel.voice.net;

public interface NetWorkInterface {
    void onSuccess(String data);
    void onFailed(int error, String message);
}
