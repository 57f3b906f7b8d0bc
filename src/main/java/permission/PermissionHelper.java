/*
 * Static helpers for permission requests. One builds a bridge action name scoped to the app's
 * package, and createRequest wraps an Activity in ki.a_2 and returns a PermissionRequestFactory
 * around it.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import di.h_2;
import di.k_2;

public class PermissionHelper {
    /**
     * Create bridge action name.
     *
     * @param context context.
     * @param extra   extra.
     * @return action name.
     */
    public static String getBridgeActionName(Context context, String extra) {
        // For package pkg and extra "cam", the result is pkg.andpermission.bridge.cam; a null or
        // empty extra drops the dot suffix entirely.
        String actionName = "." + extra;
        if (TextUtils.isEmpty(extra))
            actionName = "";
        return context.getPackageName() + ".andpermission.bridge" + actionName;
    }

    public static final k_2 bridgeFactory = new h_2();

    public static fi.a_2 createRequest(Activity activity) {
        return new PermissionRequestFactory(new ki.a_2(activity));
    }
}
