/*
 * Asks for confirmation in a dialog that cannot be cancelled. The done button calls
 * DeleteListener.onConfirm, and either button then closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class DeleteDialog extends LoadingDialog implements View.OnClickListener{

    public TextView cancelTv;
    public TextView doneTv;
    public DeleteListener listener;

    public DeleteDialog(Activity activity,DeleteListener listener){
        super(activity);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        setCancelable(false);

        cancelTv = findViewById(R.id.tv_mine_voice_cancel);
        doneTv = findViewById(R.id.tv_mine_voice_done);

        cancelTv.setOnClickListener(this);
        doneTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returning here skips the dismiss below, so a dialog built with a null listener can never
        // be closed by its buttons.
        if (listener == null) return;
        switch (v.getId()){
            case R.id.tv_mine_voice_cancel:
                // Cancel has no callback; it falls through to the shared dismiss.
                break;

            case R.id.tv_mine_voice_done:
                listener.onConfirm();
                break;

            default:
                break;
        }
        // This runs after every handled tap, so onConfirm executes while the dialog is still
        // showing.
        dismiss();
    }

    public interface DeleteListener{
        void onConfirm();
    }


}
