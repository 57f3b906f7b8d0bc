/*
 * Shows a notice with one button that cannot be cancelled. A caller-supplied message can replace
 * the tip text, and the button tap is reported to an InfringeListener.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.widget.button.RoundCornerButton;

public class InfringeDialog extends LoadingDialog {

    public RoundCornerButton button;
    public TextView tipsTv;
    public InfringeListener listener;
    public String message;

    public InfringeDialog(Activity activity, InfringeListener listener, String message){
        super(activity);
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_infringe);
        setCancelable(false);

        button = findViewById(R.id.rcb_dialog_infringe_button);
        // A null message keeps the layout's own tip text, and tipsTv then stays null.
        if (message != null) {
            tipsTv = findViewById(R.id.dialog_tips_info);
            tipsTv.setText(message);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. The listener must be non-null,
                // or the tap throws.
                dismiss();
                listener.onConfirm();
            }
        });

    }

    public interface InfringeListener {
        void onConfirm();
    }
}
