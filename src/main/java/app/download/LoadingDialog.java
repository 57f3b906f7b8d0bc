/*
 * A loading dialog that shows an optional message in a fixed layout and sizes its window to wrap
 * its content. The message may be set before or after the dialog is created: setMessage stores it
 * and updates the view once it exists, and setupView applies the stored value when onCreate runs.
 */
package app.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivivel.voice.R;

import java.util.Objects;

public class LoadingDialog extends Dialog {

    public String      message;
    public TextView    messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.bm_loadingDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    public final void setupView() {

        // The back key cancels the dialog; touches outside it do not.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.custom_dialog_loading);

        messageView = findViewById(R.id.tv_load_dialog);
        // A null or empty message hides the text view instead of showing a blank line.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        // requireNonNull throws if the dialog has no window.
        WindowManager.LayoutParams params = Objects.requireNonNull(this.getWindow()).getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate the view is null, so the message is only stored and applied later by
        // setupView.
        if (messageView != null) {
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }
}
