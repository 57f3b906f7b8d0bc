/*
 * Handles a Message, with optional showLoading and hideLoading hooks that default to doing
 * nothing.
 */
package com.mivivel.voice.base;


public interface LoadingMessageHandler {

    void handleMessage(Message message);

    /**
     * 默认方法，全局接口
     */
    default void showLoading() {

    }

    /**
     * 默认方法，全局接口
     */
    default void hideLoading() {

    }
}
