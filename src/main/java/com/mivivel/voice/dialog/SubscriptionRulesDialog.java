/*
 * Shows a rules dialog that cannot be cancelled, so the knew_tv view is the only way to close it.
 * Tapping that view dismisses the dialog first and then calls onClickDone if a listener was passed
 * in.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class SubscriptionRulesDialog extends LoadingDialog {
    private TextView knew_tv;
    private onDeleteListener listener;

    public SubscriptionRulesDialog(Activity context, onDeleteListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sub_rule);
        setCancelable(false);
        knew_tv = (TextView)findViewById(R.id.knew_tv);

        knew_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClickDone();
                }
            }
        });
    }

    public interface onDeleteListener {
        void onClickDone();
    }
}
