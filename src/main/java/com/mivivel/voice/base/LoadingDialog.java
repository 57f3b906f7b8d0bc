/*
 * Dialog that uses the ProgressDialog style by default; its show skips activities that are
 * finishing and drops exceptions, and a static helper finds the foreground activity through
 * reflection on ActivityThread.
 */
package com.mivivel.voice.base;

import android.app.Activity;
import android.app.Dialog;
import android.util.ArrayMap;

import com.mivivel.voice.R;

import java.lang.reflect.Field;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity context) {

        // The default constructor applies the R.style.ProgressDialog theme.
        super(context, R.style.ProgressDialog);
    }

    public LoadingDialog(Activity context, int theme) {

        super(context, theme);
    }

    protected LoadingDialog(Activity context, boolean cancelable, OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);
    }

    // 通过反射取得当前未暂停的Activity
    public static Activity getCurrentActivity() {

        // Reads the private mActivities map of the current ActivityThread and returns the activity
        // of the first record whose paused flag is false; a reflection failure is printed and
        // yields null, as does finding no unpaused record.
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void show() {

        try {
            // Showing a dialog for an activity that is finishing is skipped, and an exception from
            // super.show is caught and dropped so the caller carries on.
            if (getContext() instanceof Activity) {
                if (((Activity) getContext()).isFinishing()) {
                    return;
                }
            }

            super.show();
        } catch (Exception e) {

        }
    }
}
