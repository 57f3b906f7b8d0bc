/*
 * Shows a non-cancelable dialog asking for floating-window permission, with its cancel and
 * authorize buttons both handled by onClick. Authorize calls onToAuthorize and then dismisses; any
 * other tap only dismisses.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class ApplyFloatWindowPermissionDialog extends LoadingDialog implements View.OnClickListener {

    private TextView tvCancel;
    private TextView tvAuthorize;

    private onApplyFloatWindowListener listener;


    public ApplyFloatWindowPermissionDialog(Activity context, onApplyFloatWindowListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Leaves listener null, and onClick returns before dismissing when it is null, so neither
     * button closes a dialog built this way.
     */
    public ApplyFloatWindowPermissionDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (null == listener) {
            return;
        }

        // Only the authorize id reaches the callback; the cancel button falls through to the plain
        // dismiss below.
        if (id == R.id.tv_agreement_authorize) {
            listener.onToAuthorize();
            dismiss();
            return;

        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_floatwindow_permission);
        setCancelable(false);

        tvCancel = findViewById(R.id.tv_agreement_cancel);
        tvAuthorize = findViewById(R.id.tv_agreement_authorize);

        tvCancel.setOnClickListener(this);
        tvAuthorize.setOnClickListener(this);
    }


    public interface onApplyFloatWindowListener {
        void onToAuthorize();
    }

}
