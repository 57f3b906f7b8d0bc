/*
 * Shows a non-cancelable confirmation dialog with a title and message, which closes when either of
 * its two buttons is tapped.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class ConfirmDialog extends LoadingDialog implements View.OnClickListener {

    /**
     * These fields are read once in onCreate, so changing them after the dialog is created does
     * not update the shown text.
     */
    public String title;
    public String message;

    public ConfirmDialog(Activity activity, String title, String message, ConfirmLayout.ConfirmListener listener) {
        super(activity);
        this.title = title;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_confirm);
        // Back presses and outside taps cannot close the dialog, so its buttons are the only way
        // out.
        setCancelable(false);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvMessage = findViewById(R.id.tv_message);
        tvTitle.setText(title);
        tvMessage.setText(message);
        findViewById(R.id.tv_dialog_favorite_done).setOnClickListener(this);
        findViewById(R.id.tv_dialog_favorite_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
