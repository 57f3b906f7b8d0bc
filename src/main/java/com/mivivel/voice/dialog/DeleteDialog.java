/*
 * Asks the user to confirm a delete: the done button calls the listener's onClickDone and then
 * closes the dialog, while cancel only closes it. The back key cannot dismiss it.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class DeleteDialog extends LoadingDialog implements View.OnClickListener{

    private TextView tvCancel;
    private TextView tvDelete;
    private onDeleteListener listener;

    public DeleteDialog(Activity context, onDeleteListener listener) {
        super(context);
        this.listener = listener;
    }

    public DeleteDialog(Activity context, int theme) {
        super(context, theme);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        setCancelable(false);
        tvCancel = findViewById(R.id.tv_mine_voice_cancel);
        tvDelete = findViewById(R.id.tv_mine_voice_done);

        tvCancel.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Without a listener taps are ignored, and since the dialog is not cancelable it then
        // cannot be closed by the user.
        if (listener == null) {
            return;
        }
        int id = v.getId();

        if (id == R.id.tv_mine_voice_done) {
            listener.onClickDone();
        }

        // Runs for both buttons, after the callback in the done case.
        dismiss();
    }


    public interface onDeleteListener{
        void onClickDone();
    }
}
