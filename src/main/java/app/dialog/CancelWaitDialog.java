/*
 * Asks the user to confirm or cancel in a two-button dialog that cannot be cancelled, reports the
 * choice to a ConfirmListener, and then closes itself.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class CancelWaitDialog extends LoadingDialog{
    public ConfirmListener listener;
    public TextView sureBtn;
    public TextView cancelBtn;

    public CancelWaitDialog(Activity activity, ConfirmListener listener){
        super(activity);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancle_wait);
        // The back key does nothing, so the two buttons are the only way out.
        setCancelable(false);

        sureBtn = findViewById(R.id.sure_btn);
        cancelBtn = findViewById(R.id.cancel_btn);

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be given to the
                // constructor. The dialog is dismissed only after the callback returns.
                listener.onConfirm();
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });

    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
