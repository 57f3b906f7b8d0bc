/*
 * Shows a report dialog with five checkboxes and Cancel and Submit buttons, and sends nothing
 * anywhere. Submit with no box checked shows a prompt and keeps the dialog open; otherwise it
 * shows a thank-you toast and closes.
 */
package com.mivivel.voice.business.joke.view;

import android.app.Activity;
import android.widget.CheckBox;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.ToastUtil;

import per.goweii.anylayer.DialogLayer;

public class JokeReportDialog extends DialogLayer {

    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;

    public JokeReportDialog(Activity host) {
        super(host);
    }

    {
        // The instance initializer runs during construction, right after super(host), so the
        // content layout is set before the dialog can be shown.
        contentView(R.layout.dialog_joke_report);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Views are looked up again on every show, so the checkbox fields stay null until the
        // first show.
        checkBox1 = getView(R.id.checkbox1);
        checkBox2 = getView(R.id.checkbox2);
        checkBox3 = getView(R.id.checkbox3);
        checkBox4 = getView(R.id.checkbox4);
        checkBox5 = getView(R.id.checkbox5);

        getView(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        getView(R.id.submit_report_tv).setOnClickListener(v -> {
            // At least one of the five boxes must be checked before the dialog will close through
            // Submit.
            if (!checkBox1.isChecked() && !checkBox2.isChecked() && !checkBox3.isChecked() && !checkBox4.isChecked() && !checkBox5.isChecked()) {
                ToastUtil.show(v.getContext().getString(R.string.Select_at_least));
                return;
            }

            ToastUtil.show(v.getContext().getString(R.string.Thank_you_for));
            dismiss();
        });
    }
}
