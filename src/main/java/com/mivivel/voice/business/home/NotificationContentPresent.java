/*
 * Keeps one notification id in the private "notification" SharedPreferences file under a single
 * key. addItemToNotificationSet replaces whatever is stored there, and getNotificationList reads
 * it back, or returns null when nothing has been written.
 */
package com.mivivel.voice.business.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.voice.MainApplication;

public class NotificationContentPresent {
    private static final String NOTIFICATION_SET = "notification";

    private static final String NOTIFICATION_SET_KEY = "nsk";

    public static void addItemToNotificationSet(String id) {
        SharedPreferences notificationSet = MainApplication.getInstance().getSharedPreferences(NOTIFICATION_SET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationSet.edit();
        // Writing null removes the key before the new id is written. Both apply calls persist
        // asynchronously, and the value left under the key is id.
        editor.putString(NOTIFICATION_SET_KEY, null);
        editor.apply();
        editor.putString(NOTIFICATION_SET_KEY, id);
        editor.apply();
    }

    public static String getNotificationList() {
        SharedPreferences recordSet = MainApplication.getInstance().getSharedPreferences(NOTIFICATION_SET, Context.MODE_PRIVATE);
        return recordSet.getString(NOTIFICATION_SET_KEY, null);
    }
}
