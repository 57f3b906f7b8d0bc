/*
 * Shows a non-cancelable notice with optional custom text and a single close button; the button
 * dismisses the dialog and then calls onBackActivty on the listener if one was given.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.widget.button.RoundCornerButton;

public class InfringeDialog extends LoadingDialog {

    private RoundCornerButton rcbClose;
    private OnInfringeDialogListener listener;
    private TextView textView;
    private String tipsInfo;//Tips


    /**
     * Leaves the listener and text null, so the button only dismisses and the layout text stays.
     */
    public InfringeDialog(Activity context) {
        super(context);
    }

    public InfringeDialog(Activity activity, OnInfringeDialogListener listener, String content) {
        super(activity);
        this.listener = listener;
        // When null, onCreate leaves the layout's own text in place and does not even look up the
        // text view.
        this.tipsInfo = content;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_infringe);
        setCancelable(false);
        rcbClose = findViewById(R.id.rcb_dialog_infringe_button);
        if (tipsInfo != null) {
            textView = (TextView) findViewById(R.id.dialog_tips_info);
            textView.setText(tipsInfo);
        }
        rcbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs with the dialog already
                // closed.
                dismiss();
                if (listener != null) {
                    listener.onBackActivty();
                }
            }
        });


    }

    public interface OnInfringeDialogListener {
        void onBackActivty();
    }
}
