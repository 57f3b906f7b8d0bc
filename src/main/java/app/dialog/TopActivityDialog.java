/*
 * Base for dialogs that look up the foreground activity instead of holding one. getCurrentActivity
 * reads the framework's internal ActivityThread by reflection and walks the records in its
 * mActivities map. It returns the activity of the first record whose paused flag is false. It
 * returns null when no record qualifies or when any reflective step throws.
 */
package app.dialog;

import android.app.Activity;
import android.util.ArrayMap;
import android.view.View;

import com.mivivel.voice.base.LoadingDialog;

import java.lang.reflect.Field;

public abstract class TopActivityDialog extends LoadingDialog implements View.OnClickListener {
    /**
     * @desc : 通过反射从 ActivityThread 中查找第一个未暂停的 Activity
     */
    public static Activity getCurrentActivity(){
            try {
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);
                // Values are visited in the map's own order, so when several records are unpaused,
                // the one returned depends on that order.
                ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);
                for (Object activityRecord : activities.values()) {
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a field that does not exist on the running platform, is
                // only printed and ends in the null return below.
                e.printStackTrace();
            }
            return null;

    }

    protected TopActivityDialog() {
        super(null);
    }
}
