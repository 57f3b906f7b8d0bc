package com.mivivel.voice.base;

/**
 * Called once when a piece of work is done.
 */
public interface BaseCallBack {

    void onCallBack();
}
