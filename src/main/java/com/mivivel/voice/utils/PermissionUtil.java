/*
 * Asks for Android runtime permissions and reports each result through RequestPermission, which
 * separates success, plain denial and denial the system will not ask about again.
 * requestPermission is the shared path: it drops permissions already held, asks RxPermissions for
 * the rest and sorts the answers into those three outcomes. The fixed-permission helpers only
 * choose which names to pass. The overlay permission goes through XXPermissions instead, either
 * followed by the audio request or together with it. The isGranted checks read current state
 * without prompting.
 */
package com.mivivel.voice.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.mivivel.voice.MainApplication;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import rxpermissions.RxPermissions;
import rxpermissions.PermissionResult;

public class PermissionUtil {
    /**
     * One request can call both failure methods, each with its own list, but requestPermission
     * never mixes success with a failure.
     */
    public interface RequestPermission{
        //请求权限成功
        void onRequestPermissionSuccess();
        //拒绝请求权限
        void onRequestPermissionFailure(List<String> permissions);
        //拒绝请求权限，并且不在提醒
        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }


    /**
     * Throwing keeps even reflective instantiation from producing an object; all members are
     * static.
     */
    private PermissionUtil(){
        throw new IllegalStateException("you can't instantiate me!");
    }

    public static void callPhone(RequestPermission requestPermission,
                                 RxPermissions rxPermissions, RxErrorHandler rxErrorHandler ){
        requestPermission(requestPermission, rxPermissions, rxErrorHandler
                , android.Manifest.permission.CALL_PHONE);
    }

    public static void externalStorage(RequestPermission requestPermission,
                                       RxPermissions rxPermissions, RxErrorHandler rxErrorHandler ){
        requestPermission(requestPermission, rxPermissions, rxErrorHandler
                , android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void launchCamera(RequestPermission requestPermission,
                                    RxPermissions rxPermissions, RxErrorHandler rxErrorHandler ){
        // Camera use is requested together with external storage writes, as one request.
        requestPermission(requestPermission, rxPermissions, rxErrorHandler, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                , android.Manifest.permission.CAMERA);
    }

    public static void readPhoneState(RequestPermission requestPermission,
                                      RxPermissions rxPermissions, RxErrorHandler rxErrorHandler ){
        requestPermission(requestPermission, rxPermissions, rxErrorHandler, android.Manifest.permission.READ_PHONE_STATE);
    }

    public static void sendSms(RequestPermission requestPermission,
                               RxPermissions rxPermissions, RxErrorHandler rxErrorHandler ){
        requestPermission(requestPermission, rxPermissions, rxErrorHandler
                , android.Manifest.permission.SEND_SMS);
    }

    public static boolean isGrantedRecord(RxPermissions rxPermissions ){
        return rxPermissions.hasPermission(
                android.Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isGrantedFloatPermission( ){
        return isHasFloatWindowPermission(MainApplication.getInstance().getBaseContext(),false);
    }


    /**
     * True only when audio recording is granted and overlays are allowed.
     */
    public static boolean isGrantedFloatWindow(RxPermissions rxPermissions ){
        return rxPermissions.hasPermission(
                android.Manifest.permission.RECORD_AUDIO)&&
                isHasFloatWindowPermission(MainApplication.getInstance().getBaseContext(),false);

    }

    /**
     * True only when both audio recording and external storage writes are granted.
     */
    public static boolean isGrantedExternalStorage(RxPermissions rxPermissions ){
        return rxPermissions.hasPermission(
                android.Manifest.permission.RECORD_AUDIO)&&
                rxPermissions.hasPermission(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }


    /**
     * Settings.canDrawOverlays exists from API 23, so callers must be on that level or later;
     * needTip does not affect the result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isHasFloatWindowPermission(Context context, boolean needTip) {
        return  Settings.canDrawOverlays(context);
    }

    public static void requestFloatWindow(RequestPermission requestPermission,
                                          RxPermissions rxPermissions, RxErrorHandler rxErrorHandler){
        // Runs in two steps: first the overlay permission through XXPermissions with the
        // application context, then audio recording through requestPermission.
        XXPermissions.with(MainApplication.getInstance().getBaseContext()).
                permission(android.Manifest.permission.SYSTEM_ALERT_WINDOW).
                request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // After the first step succeeds, the audio permission goes through
                        // the shared request path, which skips it if already granted.
                        requestPermission(requestPermission,rxPermissions,rxErrorHandler, android.Manifest.permission.RECORD_AUDIO);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Any overlay denial is reported as a plain failure, whatever the never
                        // flag says.
                        requestPermission.onRequestPermissionFailure(permissions);
                    }
                });
    }

    public static void requestFloatWindow(RequestPermission requestPermission, Context context){
        String[] permissions = new String[]{android.Manifest.permission.SYSTEM_ALERT_WINDOW, android.Manifest.permission.RECORD_AUDIO};
        // Both permissions are requested together against the caller's context.
        XXPermissions.with(context)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant is never success; the refused names are reported
                        // through onDenied.
                        if (!all) {
                            return;
                        }

                        requestPermission.onRequestPermissionSuccess();

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never marks a denial the system will not ask about again, which goes to
                        // the separate callback.
                        if (never) {
                            requestPermission.onRequestPermissionFailureWithAskNeverAgain(permissions);
                        } else {
                            requestPermission.onRequestPermissionFailure(permissions);
                        }
                    }

                });
    }

    public static void requestPermission(RequestPermission requestPermission,
                                          RxPermissions rxPermissions,
                                          RxErrorHandler rxErrorHandler,
                                          String... permissions) {
        // With no names, nothing is requested and no callback fires.
        if(permissions == null || permissions.length == 0) return;
        List<String> permissionRoll = new ArrayList<>();
        for(String permission : permissions){
            // Only permissions not yet held are requested: passing CAMERA and storage with storage
            // already granted asks for CAMERA alone.
            if(!rxPermissions.hasPermission(permission)){
                permissionRoll.add(permission);
            }
        }
        // When everything is held, success is reported at once without prompting.
        if(permissionRoll.isEmpty()){
            requestPermission.onRequestPermissionSuccess();
            return;
        }
        String[] unGrantedPermissions = permissionRoll.toArray(new String[permissionRoll.size()]);
        // buffer uses the original count, so with fewer ungranted names the single list is emitted
        // when the request stream completes; errors go to rxErrorHandler.
        rxPermissions.request(unGrantedPermissions).
                buffer(permissions.length).
                subscribe(new ErrorHandleSubscriber<List<PermissionResult>>(rxErrorHandler) {
                    @Override
                    public void onNext(List<PermissionResult> permissions) {
                        List<String> failureList = new ArrayList<>();
                        List<String> failureWithAskNeverAgainList = new ArrayList<>();
                        // Granted entries are skipped. The rest go to failureList, or to the
                        // never-ask-again list when the system will not ask again.
                        for (PermissionResult permission : permissions) {
                            if(!permission.granted){
                                if(!permission.neverAskAgain){
                                    failureList.add(permission.name);
                                }else{
                                    failureWithAskNeverAgainList.add(permission.name);
                                }
                            }
                        }
                        // Both failure callbacks can fire for one request, for example when one
                        // permission is refused and another is refused for good.
                        if (failureList.size() > 0){
                            requestPermission.onRequestPermissionFailure(failureList);
                        }
                        if (failureWithAskNeverAgainList.size() > 0){
                            requestPermission.onRequestPermissionFailureWithAskNeverAgain(failureWithAskNeverAgainList);
                        }
                        // Success needs every returned entry to be granted.
                        if (failureList.size() == 0 && failureWithAskNeverAgainList.size() == 0){
                            requestPermission.onRequestPermissionSuccess();
                        }
                    }
                });
    }

}
