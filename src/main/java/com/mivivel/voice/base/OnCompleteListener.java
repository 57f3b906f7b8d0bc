/*
 * Callback whose single onFinish method signals completion without any data.
 */
package com.mivivel.voice.base;

public interface OnCompleteListener {
    void onFinish();

}
