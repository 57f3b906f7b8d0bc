/*
 * Report dialog with three checkboxes that act like radio buttons, plus a close icon and a submit
 * button. onShow gives all three checkboxes one shared listener that clears them and re-checks the
 * tapped one, so at most one stays checked. Submit shows a warning toast when nothing is checked;
 * otherwise it shows a thank-you toast and closes.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.ToastUtil;

import per.goweii.anylayer.DialogLayer;

public class ReasonforReportDialog extends DialogLayer {
    private Activity activity;
    /**
     * Package-private fields assigned in onShow and read by the shared listener, the submit check
     * and uncheckAllCheckBoxes.
     */
    CheckBox cbCopyright;
    CheckBox cbInappropriate;
    CheckBox cbSpam;


    public ReasonforReportDialog(Activity activity) {
        super(activity);
        contentView(R.layout.reason_for_report_dialog);
        this.activity = activity;
    }
    @Override
    public void onShow() {
        super.onShow();
        cbCopyright = getView(R.id.checkbox1);
        cbInappropriate = getView(R.id.checkbox2);
        cbSpam = getView(R.id.checkbox3);
        TextView submitButton = getView(R.id.submit_report_tv);
        ImageView closeBtn = getView(R.id.close_iv);

        // 设置复选框的点击事件，使其互斥
        View.OnClickListener checkBoxOnClickListener = v -> {
            // A CheckBox toggles itself before its click listener runs, so tapping the checked box
            // would otherwise uncheck it. Clearing all and forcing true keeps it checked, so the
            // choice can be changed but not emptied.
            CheckBox clickedCheckBox = (CheckBox) v;
            uncheckAllCheckBoxes();
            clickedCheckBox.setChecked(true);
        };

        // 将点击事件监听器分配给每个复选框
        cbCopyright.setOnClickListener(checkBoxOnClickListener);
        cbInappropriate.setOnClickListener(checkBoxOnClickListener);
        cbSpam.setOnClickListener(checkBoxOnClickListener);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置提交按钮点击事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At least one box must be checked to submit; because the boxes exclude each
                // other, exactly one is checked on success.
                if (!cbCopyright.isChecked() && !cbInappropriate.isChecked() && !cbSpam.isChecked()) {
                    // 提示用户至少选择一项
                    ToastUtil.show(activity.getString(R.string.Select_at_least));
                } else {
                    // 提示提交成功并关闭弹窗
                    ToastUtil.show(activity.getString(R.string.Thank_you_for));
                    dismiss();
                }
            }
        });
    }

    // 取消所有复选框的选中状态
    private void uncheckAllCheckBoxes() {
        // Called only from the checkbox listener, just before the tapped box is re-checked.
        cbCopyright.setChecked(false);
        cbInappropriate.setChecked(false);
        cbSpam.setChecked(false);
    }
}
