/*
 * A two-button confirmation dialog that reports a confirmed delete through an optional
 * OnDeleteListener, while cancel only closes it. The buttons are wired in onShow.
 */
package com.mivivel.voice.business.simcall.view;

import android.app.Activity;
import android.view.View;

import com.mivivel.voice.R;

public class DeleteConfirmDialog extends per.goweii.anylayer.DialogLayer {

    private OnDeleteListener listener;

    public DeleteConfirmDialog(Activity activity) {
        super(activity);
        this.contentView(R.layout.dialog_sim_call_contact_delete);
    }

    @Override
    public void onShow() {
        super.onShow();
        getView(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        getView(R.id.tv_confirm)
                .setOnClickListener(
                        v -> {
                            // Dismisses before notifying, so confirm closes the dialog even when
                            // no listener has been set.
                            dismiss();
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        });
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        void onConfirm();
    }
}
