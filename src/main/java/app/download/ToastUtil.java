/*
 * Shows long toasts from any thread by posting them to a main-looper Handler held by a lazily
 * created, shared ToastManager.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivivel.voice.MainApplication;

public class ToastUtil {
    public static void show(String s) {
        ToastManager.getInstance().show(s, Toast.LENGTH_LONG);
    }

    /**
     * Toast管理器，用于在主线程执行显示Toast
     */
    public static class ToastManager {
        public static ToastManager instance;
        public final Handler handler;

        public ToastManager() {
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Double-checked under the class lock so concurrent first callers build one manager.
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
         * Returns immediately; the toast appears when the main thread runs the posted
         * ToastRunnable.
         */
        public void show(final String text, final int duration) {
            handler.post(new ToastRunnable(text, duration));
        }

        public class ToastRunnable implements Runnable {
            public final String text;
            /**
             * A Toast length constant; ToastUtil.show passes LENGTH_LONG.
             */
            public final int duration;

            public ToastRunnable(String text, int duration) {
                this.text = text;
                this.duration = duration;
            }

            @Override
            public void run() {
                Toast.makeText(MainApplication.getInstance(), text, duration).show();
            }
        }
    }
}
