/*
 * Shows a modal loading dialog with an optional line of text that can be updated while it is open.
 * The layout is built in onCreate, and any text passed to showText before then is stored and
 * applied at that point.
 */
package com.mivivel.voice.business.Music.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivivel.voice.R;

import java.util.Objects;

public class MessageDialog extends Dialog {
    private String loadText;
    private TextView loadTextView;

    public MessageDialog(Context context) {
        super(context, R.style.bm_loadingDialog);
    }

    private void init() {
        // The back key dismisses it, but touches outside the dialog do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.custom_dialog_loading);
        this.loadTextView = (TextView) findViewById(R.id.tv_load_dialog);
        // Empty or null text hides the label instead of leaving a blank line.
        if (TextUtils.isEmpty(this.loadText)) {
            this.loadTextView.setVisibility(View.GONE);
        } else {
            this.loadTextView.setVisibility(View.VISIBLE);
            this.loadTextView.setText(this.loadText);
        }
        WindowManager.LayoutParams attributes = Objects.requireNonNull(getWindow()).getAttributes();
        // -2 is WRAP_CONTENT, so the window sizes itself to the layout.
        attributes.width = -2;
        attributes.height = -2;
        getWindow().setAttributes(attributes);
    }

    @Override // android.app.Dialog
    public void dismiss() {
        super.dismiss();
    }

    @Override // android.app.Dialog
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        init();
    }

    @Override // android.app.Dialog
    public void show() {
        super.show();
    }

    /**
     * Before onCreate the view is still null, so the text is only stored here and init shows it
     * later.
     */
    public void showText(String text) {
        this.loadText = text;
        if (this.loadTextView != null) {
            if (TextUtils.isEmpty(text)) {
                this.loadTextView.setVisibility(View.GONE);
                return;
            }
            this.loadTextView.setVisibility(View.VISIBLE);
            this.loadTextView.setText(text);
        }
    }
}
