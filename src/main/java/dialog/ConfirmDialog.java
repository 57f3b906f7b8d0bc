/*
 * Shows a one-button dialog whose sure_shadow tap forwards to an OnConfirmListener and then closes
 * the dialog.
 */
package dialog;

import android.app.Activity;
import android.view.View;

import com.mivivel.voice.R;

public class ConfirmDialog extends per.goweii.anylayer.DialogLayer {

    public OnConfirmListener listener;

    public ConfirmDialog(Activity context) {
        super(context);
        contentView(R.layout.google_error_dialog);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The handler is attached in onShow because the view exists only once the layout is shown;
        // each show sets it again, replacing the earlier one.
        getView(R.id.sure_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing at all; dismiss() runs only after onConfirm
                // has been called.
                if (listener != null) {
                    listener.onConfirm();
                    dismiss();
                }
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
