/*
 * Gives static access to one lazily created main-thread Handler, for posting work to the UI thread
 * now or after a delay, and to a cached thread pool for background work.
 */
package com.mivivel.voice.business.Music.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomHandler {
    static Handler mHandler;
    static ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Synchronized so that concurrent first calls build only one Handler.
     */
    public synchronized static Handler getInstance() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static void post(Runnable runnable) {
        getInstance().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        getInstance().postDelayed(runnable, delay);
    }

    public static void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

}
