/*
 * Wraps work as a Runnable. run calls execute and routes any thrown Exception to onFailed, while
 * success is reported only when the subclass calls handleCallback itself. Delivery happens inline
 * on the main thread, or is posted there through one lazily made Handler shared by all tasks.
 */
package com.mivivel.voice.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A unit of background work run by task.TaskExecutor: subclasses do the work in execute() and
 * report through handleCallback/handleException, which hand the result to the callback on the
 * main thread.
 */
public abstract class TaskStatus implements Runnable {

    private static Handler mainHandler;

    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public TaskCallback getCallback() {
        return callback;
    }

    public abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            handleException(e);
        }
    }

    protected void handleCallback(Object result) {
        handleCallback(result, null);
    }

    protected void handleException(Exception e) {
        handleCallback(null, e);
    }

    @SuppressWarnings("unchecked")
    protected void handleCallback(final Object result, final Exception e) {
        // Read once, so a callback changed or cleared after this point does not affect this
        // delivery; with none set, the result is dropped.
        final TaskCallback cb = callback;
        if (cb == null) {
            return;
        }
        Runnable deliver = () -> {
            // An exception wins: a non-null e always goes to onFailed, even when a result was
            // passed too.
            if (e != null) {
                cb.onFailed(e);
            } else {
                cb.onSuccess(result);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            synchronized (TaskStatus.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(deliver);
        }
    }
}
