/*
 * A loading dialog that can't be cancelled and shows either the caller's text or a default loading
 * string. The label is set once in onCreate from the text given to the constructor.
 */
package com.mivivel.voice.business.simcall.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class SimCallLoadingDialog extends LoadingDialog {

    private Activity mActivity;
    private String text;

    public SimCallLoadingDialog(Activity mActivity, String text) {
        super(mActivity);
        this.mActivity = mActivity;
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sim_call_loading);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it, so the code that shows it must
        // dismiss it.
        setCancelable(false);

        TextView textView = (TextView) findViewById(R.id.tv_toast_text);

        // A null or empty text falls back to the default loading string.
        if (TextUtils.isEmpty(this.text)) {
            textView.setText(mActivity.getString(R.string.dialog_loading_text));
        } else {
            textView.setText(this.text);
        }
    }
}
