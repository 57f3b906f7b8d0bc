/*
 * Posts runnables to a handler on the main looper, so ad callbacks and poll rounds run on the UI
 * thread.
 */
package com.mivivel.voice.business.ad.listads;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadAdCallbacks {

    /**
     * Built at class load; getMainLooper works from any thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadAdCallbacks() {
    }

    public static void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        MAIN_HANDLER.postDelayed(task, delayMs);
    }
}
