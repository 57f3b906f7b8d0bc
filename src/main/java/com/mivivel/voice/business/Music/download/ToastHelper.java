/*
 * Shows toasts from any thread by posting them to a main-looper Handler held by a lazily created
 * singleton. The plain variants use the default toast placement and the custom variants center the
 * toast on screen; the helpers differ only in duration and placement. Toasts are built with the
 * application instance as context rather than an activity.
 */
package com.mivivel.voice.business.Music.download;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.mivivel.voice.MainApplication;

public class ToastHelper {
    public static void showShortToast(String text) {
        ToastManager.getInstance().postToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        ToastManager.getInstance().postToast(text, Toast.LENGTH_LONG);
    }

    public static void showLongCustomToast(String text) {
        ToastManager.getInstance().postCustomToast(text, Toast.LENGTH_LONG);
    }

    public static void showShortCustomToast(String text) {
        ToastManager.getInstance().postCustomToast(text, Toast.LENGTH_SHORT);

    }

    public static class ToastManager {
        private static ToastManager instance;
        private final Handler handler;

        private ToastManager() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Double-checked locking on the class stops concurrent first calls from creating two
         * managers.
         */
        public static ToastManager getInstance() {
            if (instance == null) {
                synchronized (ToastManager.class) {
                    if (instance == null) {
                        instance = new ToastManager();
                    }
                }
            }
            return instance;
        }

        /**
         * Returns at once; the toast is built and shown when the main thread runs the Runnable.
         */
        public void postToast(String text, int duration) {
            handler.post(new ToastRunnable(this, text, duration));
        }

        public void postCustomToast(String text, int duration) {
            handler.post(new CenteredToastRunnable(this, text, duration));
        }

        /**
         * Holds the text and duration until the main thread runs it.
         */
        public class ToastRunnable implements Runnable {
            final String text;
            final int duration;

            public ToastRunnable(ToastManager toastManager, String text, int duration) {
                this.text = text;
                this.duration = duration;
            }

            @Override
            public void run() {
                Toast.makeText(MainApplication.getInstance(), this.text, this.duration).show();
            }
        }

        /**
         * Same as ToastRunnable, but centers the toast with no offset.
         */
        public class CenteredToastRunnable implements Runnable {
            final String text;
            final int duration;

            public CenteredToastRunnable(ToastManager toastManager, String text, int duration) {
                this.text = text;
                this.duration = duration;
            }

            @Override
            public void run() {
                Toast toast = Toast.makeText(MainApplication.getInstance(), this.text, this.duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
