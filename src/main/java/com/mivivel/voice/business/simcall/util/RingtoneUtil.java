/*
 * Finds the first ringtone listed by the system RingtoneManager on a new background thread and
 * posts its title and URI to the listener on the main thread. When nothing is found or the query
 * throws, the listener still gets the app's default ringtone label with a null URI.
 */
package com.mivivel.voice.business.simcall.util;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.mivivel.voice.R;

/**
 * 默认铃声读取工具。
 */
public class RingtoneUtil {

    public interface OnDefaultRingtoneListener {
        void onResult(String ringtoneName, Uri ringtoneUri);
    }

    /**
     * 在后台线程读取系统第一首来电铃声，结果回调到主线程。
     */
    @android.annotation.SuppressLint("Range")
    public static void loadDefaultRingtoneAsync(final Context context, final OnDefaultRingtoneListener listener) {
        // With a null argument the method returns without calling the listener.
        if (context == null || listener == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            // The fallback label is set before the query, so every failure path still reports a
            // name.
            String name = context.getString(R.string.sim_call_remind_rington_default);
            Uri uri = null;
            Cursor cursor = null;
            try {
                RingtoneManager manager = new RingtoneManager(appContext);
                manager.setType(RingtoneManager.TYPE_RINGTONE);
                cursor = manager.getCursor();
                // Only the first row is used; its title comes from the cursor and its URI from
                // position 0, the same row.
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                    uri = manager.getRingtoneUri(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            final String ringtoneName = name;
            final Uri ringtoneUri = uri;
            // Posting to the main looper means the listener always runs on the main thread,
            // whichever thread made the call.
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(ringtoneName, ringtoneUri));
        }).start();
    }
}
