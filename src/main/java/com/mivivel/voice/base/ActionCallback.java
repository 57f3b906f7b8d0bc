/*
 * Single-method callback that runs an action with no arguments or result.
 */
package com.mivivel.voice.base;

public interface ActionCallback {

    void onAction();
}
