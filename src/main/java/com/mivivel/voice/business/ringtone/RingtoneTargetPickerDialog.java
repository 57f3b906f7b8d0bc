/*
 * Shows a cancellable list dialog of four set-targets and passes the tapped row index unchanged to
 * the listener. The order of the items array therefore defines the target numbers: phone 0,
 * message 1, alarm 2, contact 3. SetRingtoneManager compares these numbers against its TARGET_*
 * constants. The cancel listener must be set before show(), because it is read only while the
 * dialog is being built.
 */
package com.mivivel.voice.business.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mivivel.voice.R;

/**
 * 设置目标选择弹窗。
 * <p>
 * 在用户执行"设为铃声"时弹出，供选择设置目标类型。
 * 选取后通过 {@link OnTargetSelectedListener} 回调给调用方：
 * 权限申请、系统设置写入等后续流程由调用方串联，本弹窗只负责展示与回传。
 * <p>
 * 回传的选项下标依次为手机铃声、短信通知、闹钟、联系人，与
 * {@link SetRingtoneManager} 中的 TARGET_* 常量一致。
 * <p>
 * 使用示例：
 * <pre>
 * new RingtoneTargetPickerDialog(activity, target -> {
 *     switch (target) {
 *         case SetRingtoneManager.TARGET_PHONE: break;
 *         case SetRingtoneManager.TARGET_MESSAGE: break;
 *         case SetRingtoneManager.TARGET_ALARM: break;
 *         default: break;
 *     }
 * }).show();
 * </pre>
 *
 */
public class RingtoneTargetPickerDialog {

    public interface OnTargetSelectedListener {
        void onTargetSelected(int target);
    }

    private final Activity activity;
    private final OnTargetSelectedListener listener;
    /**
     * Optional; when setOnCancelListener is never called this stays null and cancelling the dialog
     * notifies nobody.
     */
    private DialogInterface.OnCancelListener cancelListener;

    public RingtoneTargetPickerDialog(Activity activity, OnTargetSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void show() {
        // A finishing Activity cannot host a new window, so the call returns without showing
        // anything and without invoking either listener.
        if (activity.isFinishing()) {
            return;
        }

        // Reordering these entries changes the index each choice reports, so they must stay in
        // TARGET_* order.
        String[] items = {
                activity.getString(R.string.ringtone_target_phone),
                activity.getString(R.string.ringtone_target_message),
                activity.getString(R.string.ringtone_target_alarm),
                activity.getString(R.string.ringtone_target_contact)
        };

        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Tapping an item dismisses the list dialog without cancelling it, so
                            // the cancel listener does not fire after a selection.
                            listener.onTargetSelected(which);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() sends the Cancel button through the same
                        // OnCancelListener as Back and outside taps, so every way of declining is
                        // reported the same way.
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(cancelListener)
                .show();
    }
}
