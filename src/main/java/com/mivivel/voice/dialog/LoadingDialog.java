/*
 * Builds a blocking loading indicator on the dialog_toast layout, filled with the loading string
 * and closed by neither the back key nor outside touches, so the caller has to dismiss it.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mivivel.voice.R;

/**
 *
 * Loading
 */

public class LoadingDialog extends com.mivivel.voice.base.LoadingDialog{
    private Activity mActivity;

    public LoadingDialog(Activity context) {
        super(context);
        mActivity = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_toast);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        TextView textView = findViewById(R.id.tv_toast_text);
        textView.setText(mActivity.getString(R.string.dialog_loading_text));
    }

}
