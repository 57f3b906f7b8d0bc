/*
 * Shows a three-button dialog. Save calls onClickSave, Leave calls onClickLeave, and Cancel only
 * closes it. While it is shown, the host activity's window is flagged not focusable. Each button
 * path clears that flag before dismissing, and all three buttons share one onClick handler that
 * tells them apart by view id.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivivel.voice.R;

import per.goweii.anylayer.DialogLayer;

/**
 * 保存到文案
 */
public class SaveToScriptsDialog extends DialogLayer implements View.OnClickListener {
    private Activity activity;

    public interface ClickListener {
        void onClickSave();

        void onClickLeave();
    }

    private ClickListener clickListener;

    public SaveToScriptsDialog(Activity activity) {
        super(activity);
        contentView(R.layout.dialog_save_to_scripts_layout);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnSure) {
            clickListener.onClickSave();
            restoreWindowFocus();
            dismiss();
        } else if (id == R.id.cancel_tv) {
            restoreWindowFocus();
            dismiss();
        } else if (id == R.id.leave_tv) {
            clickListener.onClickLeave();
            restoreWindowFocus();
            dismiss();
        }
    }

    /**
     * Clears only the flag that onShow sets, so the activity window can take focus again.
     */
    private void restoreWindowFocus() {
        Window window = activity.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        Window window = activity.getWindow();
        if (window != null) {
            // Passing the flag as both value and mask turns on FLAG_NOT_FOCUSABLE and leaves every
            // other window flag unchanged.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        TextView btnSure = getView(R.id.btnSure);
        TextView leaveTv = getView(R.id.leave_tv);
        TextView cancelTv = getView(R.id.cancel_tv);
        btnSure.setOnClickListener(this);
        leaveTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    /**
     * 设置点击回调
     */
    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }
}
