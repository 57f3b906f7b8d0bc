package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *
 * Guide to open permission Dialog
 */

public class PermissionTutorialDialog extends LoadingDialog implements View.OnClickListener {

    private TextView tvOpen;
    /**
     * Static, so the last listener given to any instance serves every instance. The one-argument
     * constructor keeps whatever was set before.
     */
    public static OnOpenPermissionListener listener;
    private ImageView ivClose;

    public PermissionTutorialDialog(Activity context) {
        super(context);
    }

    public PermissionTutorialDialog(Activity context, OnOpenPermissionListener listener) {
        super(context);
        PermissionTutorialDialog.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_tutorial);
        setCancelable(false);
        tvOpen = findViewById(R.id.tv_dialog_permission_open);
        tvOpen.setOnClickListener(this);
        ivClose = findViewById(R.id.dialog_permission_tutorial_close);
        ivClose.setOnClickListener(this);
    }


    /**
     * Only the open button calls the listener, and it needs one set. Every click dismisses,
     * including close.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == tvOpen.getId()) {
            listener.onClickOpenPermission();

        }

        dismiss();
    }

    public interface OnOpenPermissionListener {
        void onClickOpenPermission();
    }


    /**
     * Returns the first activity, in ArrayMap order, whose record is not paused. It reads private
     * ActivityThread fields by reflection. Returns null if none qualifies or reflection fails, so
     * callers must handle null.
     */
    public static Activity getActivity() {
        try {
            //1.Get ActivityThread class object
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            //Get the static method currentActivityThread through the class object of ActivityThread
            // 2.Get the currentActivityThread method
            Method activityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            //Since this method is a static method, there is no need to pass instance parameters, and null can be passed directly
            // 3.Get the ActivityThread instance by the ActivityThread class
            Object activityThread = activityThreadMethod.invoke(null);
            //4.Get the mActivities field in the ActivityThread class
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            //Set private fields to allow access
            activitiesField.setAccessible(true);
            //Get mActivities variable, which is an ArrayMap type
            ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);
            //5.Traverse, get the corresponding ActivityRecord
            for (Object o : activities.values()) {
                //6.Get ActivityRecord class
                Class activityRecordClass = o.getClass();
                //7.Get the paused variable inside the ActivityRecord class
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                //8.Determine whether the Activity is in the paused state,
                //If it is not paused, then get the activity object inside the ActivityRecord class
                if (!pausedField.getBoolean(o)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    //get Activity class
                    return (Activity) activityField.get(o);
                }
            }

        } catch (Exception e) {
            // These lookups sit outside any per-record catch. A record lacking "paused" ends the
            // whole search with null, even if a later record would match.
            e.printStackTrace();
        }

        // Also reached when every activity is paused or none exist.
        return null;
    }

}
