/*
 * Shows toasts through one shared Toast object, so a new message replaces the text and duration of
 * the one already showing instead of queueing another. Calls from any thread end up in doShow on
 * the main thread, the only place the shared Toast is created or changed. Empty messages are
 * ignored, and nothing is shown while the application instance is unavailable.
 */
package com.mivivel.voice.business.videochange.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivivel.voice.MainApplication;

/**
 * 视频变声 Toast 工具类
 *
 * <p>复用同一个 Toast 实例，多次调用时后一次覆盖前一次的内容。
 * 支持子线程调用，会自动调度到主线程执行。
 */
public class VideoToastUtil {

    private VideoToastUtil() {
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Created lazily with the application context on the first display; later calls reuse it.
     */
    private static Toast sToast;

    /**
     * 显示短时长 Toast
     */
    public static void show(String message) {
        showInternal(message, Toast.LENGTH_SHORT);
    }

    /**
     * 兼容带 Context 的调用形式，Context 参数被忽略
     */
    public static void show(Context context, String message) {
        show(message);
    }

    /**
     * 显示长时长 Toast
     */
    public static void showLong(String message) {
        showInternal(message, Toast.LENGTH_LONG);
    }

    private static void showInternal(String message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Toast work needs a Looper thread, so background callers are posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doShow(message, duration);
        } else {
            MAIN_HANDLER.post(() -> doShow(message, duration));
        }
    }

    private static void doShow(String message, int duration) {
        Context appContext = getApplicationContext();
        if (appContext == null) {
            return;
        }

        // The first call creates the Toast; later calls update its text and duration and show it
        // again, replacing the current message.
        if (sToast == null) {
            sToast = Toast.makeText(appContext, message, duration);
        } else {
            sToast.setText(message);
            sToast.setDuration(duration);
        }
        sToast.show();
    }

    private static Context getApplicationContext() {
        Context app = MainApplication.getInstance();
        // Returns null before the application instance exists, which makes doShow skip the
        // display.
        if (app == null) {
            return null;
        }
        return app.getApplicationContext();
    }
}
