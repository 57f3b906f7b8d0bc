/*
 * Confirmation dialog with a single button that reports the tap through ClickListener. The click
 * handler is bound in onShow, and the tap closes the dialog only when a listener has been set;
 * without one the tap does nothing.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.view.View;

import com.mivivel.voice.R;

import per.goweii.anylayer.DialogLayer;

public class GoogleErrorDialog extends DialogLayer {

    public GoogleErrorDialog(Activity activity) {
        super(activity);
        contentView(R.layout.google_error_dialog);
    }

    public interface ClickListener {
        void onClickYes();
    }

    private ClickListener clickListener;

    @Override
    public void onShow() {
        super.onShow();
        getView(R.id.sure_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal sits inside the null check, so setClickListener must be called before
                // the button can close the dialog.
                if (clickListener != null) {
                    clickListener.onClickYes();
                    GoogleErrorDialog.this.dismiss();
                }
            }
        });
    }

    public void setClickListener (ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
