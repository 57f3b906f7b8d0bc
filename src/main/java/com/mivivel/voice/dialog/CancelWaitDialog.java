/*
 * Shows a non-cancelable two-button dialog: sure_btn calls onClickSure and cancel_btn calls
 * onClickCancel on the listener from the constructor, each followed by dismiss.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class CancelWaitDialog extends LoadingDialog {
    private onSureListener listener;
    private TextView sure_btn;
    private TextView cancel_btn;

    public CancelWaitDialog(Activity activity,onSureListener listener) {
        super(activity);
        this.listener=listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancle_wait);
        setCancelable(false);
        sure_btn = findViewById(R.id.sure_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        // The callback runs before dismiss, and the listener is used without a null check, so the
        // constructor must receive a non-null one.
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSure();
               dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickCancel();
               dismiss();
            }
        });
    }

    public interface onSureListener{
        void onClickSure();
        void onClickCancel();
    }
}
