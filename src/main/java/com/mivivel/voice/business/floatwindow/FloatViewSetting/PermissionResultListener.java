/*
 * Handles the outcome of the overlay and audio permission request started from the float window
 * settings. When everything is granted, it turns the float window on and updates the settings
 * switch if that screen still exists. It then clears stored audio files, resets the recorder and
 * shows FloatService. When something is refused, the toast depends on whether the overlay
 * permission itself was granted.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.Manifest;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.mine.MineListAdapter;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.PermissionUtils;
import com.mivivel.voice.utils.ToastUtils;

import record.RecordManager;

import java.util.List;

/**
 * @Description 权限接口处理，用户拒绝并勾选永久拒绝，以及不勾选，等不同情况处理
 */

public class PermissionResultListener implements PermissionUtils.PermissionCallback{
       public final FloatPermissionDialogListener listener;

        public PermissionResultListener(FloatPermissionDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAllGranted() {
            // The status is saved before the switch and the service change, so it is set even when
            // the settings screen is gone.
            SessionUtils.setFloatWindowStatus(true);
            // This is the adapter of the most recently created settings screen, null once it is destroyed.
            MineListAdapter adapter = FloatViewSettingActivity.adapter;
            if (adapter != null) {
                adapter.updateSwitch(listener.holder,listener.item, true);
            }

            // The audio files are cleared and the recorder reset before the float window is shown.
            AudioFileManager.clearProcessFile();
            AudioFileManager.clearRecodeFile();
            AudioFileManager.clearMp3File();
            RecordManager.getInstance().reset();
            FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
            AnalyticsUtils.logEvent("2007002", "开启悬浮窗按钮");
            AnalyticsUtils.logEvent("2009001", "显示小悬浮窗次数");
        }

        @Override
        public void onDeniedPermissions(List<String> permission) {
            // With the overlay already allowed, SYSTEM_ALERT_WINDOW entries are removed from the
            // list in place. Stepping i back makes sure the element shifted into slot i is also
            // checked: [SYSTEM_ALERT_WINDOW, X] becomes [X] and still shows the toast, while
            // [SYSTEM_ALERT_WINDOW] alone becomes empty and shows nothing.
            if (PermissionUtils.isOverlayPermissionGranted()){
                for (int i = 0;i<permission.size();i++ ){
                    if (permission.get(i).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)){
                        permission.remove(i);
                        i--;
                    }
                }
                if (permission.size() > 0){
                    ToastUtils.showToastRes(R.string.toast_permission_need_tips);
                }
            }else{
                ToastUtils.showToastRes(R.string.mine_float_window_request_permission);
            }
        }

        @Override
        public void onNeverAskAgain(List<String> permission) {
            // No overlay entry is filtered out here, so any non-empty list shows the recording
            // permission toast.
            if (PermissionUtils.isOverlayPermissionGranted()){
                if (permission.size() > 0){
                    ToastUtils.showToastRes((R.string.mine_recode_request_permission));
                }
            }else{
                ToastUtils.showToastRes(R.string.mine_float_window_request_permission);
            }
        }
}
