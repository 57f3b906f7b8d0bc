/*
 * Handles the answer to the permission dialog opened from the float window settings. Agreeing
 * starts the overlay and audio permission request and passes this object to
 * PermissionResultListener, so the result can update the same switch row (holder and item).
 * Declining does nothing, and the switch stays as it was when the dialog opened.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.business.mine.MineListItem;
import com.mivivel.voice.utils.PermissionUtils;

import dialog.PermissionDialog;

/**
 * @Description dialog 权限弹窗监听，同意和不同意的处理
 */

public class FloatPermissionDialogListener implements PermissionDialog.OnPermissionListener{

    public final FloatViewSettingActivity activity;
    public final BaseListAdapter.ItemViewHolder holder;
    public final MineListItem item;

    public FloatPermissionDialogListener(FloatViewSettingActivity activity, BaseListAdapter.ItemViewHolder holder, MineListItem item) {
        this.activity = activity;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onYes() {
        PermissionUtils.requestOverlayAndAudioPermission(new PermissionResultListener(this),activity);
    }

    @Override
    public void onNo() {
    }
}
