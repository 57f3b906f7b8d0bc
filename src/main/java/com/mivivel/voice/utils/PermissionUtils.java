/*
 * Checks and requests the microphone and draw-over-other-apps permissions. Checks use the
 * application's base context. There are two request paths. requestOverlayAndAudioPermission asks
 * for both through XXPermissions and maps its two callbacks onto PermissionCallback.
 * requestPermissions first drops the permissions already held, then asks RxPermissions for the
 * rest, gathers the results into one list and splits the refusals into denied and never-ask-again.
 * Either path reports through the caller's PermissionCallback, so it must handle every outcome.
 */
package com.mivivel.voice.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.provider.Settings;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.mivivel.voice.MainApplication;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;
import rxpermissions.RxPermissions;
import rxpermissions.PermissionResult;

public class PermissionUtils {

    /**
     * The second argument of canDrawOverlays is not read, so false here has no effect.
     */
    public static boolean isOverlayPermissionGranted(){
        Context context = MainApplication.getInstance().getBaseContext();
        return canDrawOverlays(context,false);
    }

    /**
     * 判断是否具有所需权限，无权限需要动态申请
     */
    public static boolean hasAllPermissions(RxPermissions rxPermissions) {
        // Returns true only when audio recording is granted and overlays are allowed, the second
        // checked through Settings.
        Context context = MainApplication.getInstance().getBaseContext();
        return rxPermissions.hasPermission(Manifest.permission.RECORD_AUDIO) &&
                canDrawOverlays(context,false);
    }

    public static boolean hasAudioPermission(RxPermissions rxPermissions) {
        return rxPermissions.hasPermission(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Checks if the app has permission to draw overlays.
     *
     * @return A boolean value whether the app has the permission.
     */
    @TargetApi(23)
    public static boolean canDrawOverlays(Context context, boolean allowhigherversions) {
        // allowhigherversions is ignored. The result comes straight from Settings.canDrawOverlays,
        // an API 23 method, and @TargetApi only silences lint for it.
        return Settings.canDrawOverlays(context);
    }

    public static void requestOverlayAndAudioPermission(final PermissionCallback callback, Context forwardWindow) {

        // SYSTEM_ALERT_WINDOW is not a normal runtime permission: the user grants it on a system
        // settings screen. Here it is asked for in the same call as RECORD_AUDIO.
        String[] viewAndAudioPermissionsList = {Manifest.permission.SYSTEM_ALERT_WINDOW,Manifest.permission.RECORD_AUDIO};

        // The passed context, not the application, is given to XXPermissions as the host of the
        // request.
        XXPermissions.with(forwardWindow)
                .permission(viewAndAudioPermissionsList)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onDenied(List<String> deniedList, boolean denied) {
                        // A permanent denial goes to onNeverAskAgain, any other denial to
                        // onDeniedPermissions.
                        if (denied) {
                            callback.onNeverAskAgain(deniedList);
                        } else {
                            callback.onDeniedPermissions(deniedList);
                        }
                    }

                    /**
                     * 是否授权
                     *
                     * @param granted     授权的
                     * @param allGranted  全部授权
                     */
                    @Override
                    public void onGranted(List<String> granted, boolean allGranted) {
                        // Only a full grant reaches onAllGranted. For a partial grant the refused
                        // names are reported through onDenied.
                        if (!allGranted) {
                            // A partial grant does nothing here, so the caller never gets
                            // onAllGranted for it.
                            return;
                        } else {
                            callback.onAllGranted();
                        }
                    }
                });
    }


    /**
     * With null or no permission names it returns at once and no callback fires.
     */
    public static void requestPermissions(final PermissionCallback callback, RxPermissions rxPermissions, RxErrorHandler rxErrorHandler, String... strings) {
        if (null == strings || 0 == strings.length) {
            return;
        }

        // Only permissions not already held are requested. If all are held, onAllGranted fires at
        // once with no prompt.
        List<String> lackedPermission = new ArrayList<>();
        for (String permission : strings) {
            if (!rxPermissions.hasPermission(permission)) {
                lackedPermission.add(permission);
            }
        }
        if (lackedPermission.isEmpty()) {
            callback.onAllGranted();
        } else {
            // Only the missing permissions are requested. The buffer below still uses the size of
            // the full original array.
            String[] requestPermissions = lackedPermission.toArray(new String[lackedPermission.size()]);

            // collect the results of all requested permissions into one list
            rxPermissions
                    .request(requestPermissions)
                    .buffer(strings.length)
                    .subscribe(new ErrorHandleSubscriber<List<PermissionResult>>(rxErrorHandler) {
                        @Override
                        public void onNext(List<PermissionResult> permissions) {
                            List<String> neverAskPermissions = new ArrayList<>();
                            List<String> deniedPermissions = new ArrayList<>();

                            for (PermissionResult permission : permissions) {
                                if (!permission.granted) {
                                    if (permission.neverAskAgain) {
                                        neverAskPermissions.add(permission.name);
                                    } else {
                                        deniedPermissions.add(permission.name);
                                    }
                                }
                            }
                            // With mixed results both failure callbacks can fire for one request.
                            // onAllGranted fires only when both lists are empty.
                            if (neverAskPermissions.size() > 0) {
                                Logger.tag("Permission").log("Request permissions failure");
                                callback.onNeverAskAgain(neverAskPermissions);
                            }
                            if (deniedPermissions.size() > 0) {
                                Logger.tag("Permission").log("Request permissions failure with ask never again");
                                callback.onDeniedPermissions(deniedPermissions);
                            }
                            if (0 == neverAskPermissions.size() && 0 == deniedPermissions.size()) {
                                Logger.tag("Permission").log("Request permissions success");
                                callback.onAllGranted();
                            }
                        }
                    });

        }
    }

    /**
     * Callers must handle all three outcomes. onAllGranted means every requested permission is held.
     */
    public interface PermissionCallback {
        /**
         * Gets the names the user refused but can still be asked for again.
         */
        void onDeniedPermissions(List<String> deniedPermissions);

        void onAllGranted();

        /**
         * Gets the names refused for good: results with neverAskAgain set, or an XXPermissions
         * denial whose flag is true.
         */
        void onNeverAskAgain(List<String> neverAskPermissions);
    }
}
