package com.mivivel.voice.common.task;

/**
 * Result of a TaskStatus, delivered on the main thread: the task's result, or the exception it
 * ended with.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    void onFailed(Exception e);
}
