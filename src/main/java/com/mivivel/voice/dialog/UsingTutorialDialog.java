/*
 * Shows a usage tutorial with a confirm button and, when opened for sharing, a toggleable "don't
 * show again" row. The toggle lives in memory and is written to preferences only when confirm is
 * pressed, after the caller's listener has run and just before the dialog closes.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.widget.button.RoundCornerButton;

/**
 * 使用教程弹窗
 */

public class UsingTutorialDialog extends LoadingDialog implements View.OnClickListener {
    private RoundCornerButton rcbDown;
    private RelativeLayout rlNotice;
    private ImageView ivSelectedStatus;
    /**
     * Each new instance starts unchecked, so an earlier stored choice is not reflected in the
     * icon.
     */
    private boolean isSelected = false;
    private OnClickListener onClickListener;
    /**
     * Only the isShare constructor can make this true. Otherwise the "don't show again" row is
     * hidden.
     */
    private boolean isShare;

    public UsingTutorialDialog(Activity activity) {
        super(activity);
    }

    public UsingTutorialDialog(Activity activityCurrent, int themeResId) {
        super(activityCurrent, themeResId);
    }

    public UsingTutorialDialog(Activity activityCurrent, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(activityCurrent, cancelable, cancelListener);
    }

    public UsingTutorialDialog(Activity activityCurrent, boolean isShare) {
        super(activityCurrent);
        this.isShare = isShare;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_using_tutorial);
        rcbDown = findViewById(R.id.rcb_dialog_down);
        rcbDown.setOnClickListener(this);
        rlNotice = findViewById(R.id.rl_no_longer_notice);
        rlNotice.setOnClickListener(this);
        ivSelectedStatus = findViewById(R.id.iv_dialog_selected);
        if (isShare) {
            rlNotice.setVisibility(View.VISIBLE);
        } else {
            rlNotice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rcb_dialog_down) {
            if (onClickListener != null) {
                onClickListener.onIKnowClick();
            }
            // Written on every confirm, so without a tap on the row the stored value becomes
            // false.
            PreferencesUtil.setUsingDialogSelectedStatus(isSelected);
            dismiss();
        } else if (v.getId() == R.id.rl_no_longer_notice) {
            // Each tap flips the flag and swaps the icon to match it.
            if (isSelected) {
                isSelected = false;
                ivSelectedStatus.setImageResource(R.drawable.dialog_using_tutorial_no_selected);
            } else {
                isSelected = true;
                ivSelectedStatus.setImageResource(R.drawable.dialog_using_tutorial_selected);
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Called on confirm, before the preference is saved and the dialog is dismissed.
     */
    public interface OnClickListener {
        void onIKnowClick();
    }
}
