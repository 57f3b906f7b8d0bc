/*
 * Dialog for editing a name of at most 15 characters, prefilled from the constructor, which it
 * hands to a NameConfirmListener. onCreate binds the views and registers the dialog as both click
 * listener and text watcher before filling in the initial name, so the prefilled name goes through
 * the same length cap and counter as typed text. afterTextChanged enforces the cap and refreshes
 * the counter, and onClick checks the result and reports it.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.ToastUtils;

import java.util.Locale;
import com.blankj.utilcode.util.StringUtils;

public class AdjustmentNameDialog extends LoadingDialog implements View.OnClickListener,TextWatcher {

    public TextView cancelView;
    public TextView confirmView;
    public EditText inputView;
    public TextView countView;
    public NameConfirmListener listener;
    /**
     * Only placed into the field during onCreate; nothing shows it before then.
     */
    public String initialName;

    public AdjustmentNameDialog(Activity activity,String content) {
        super(activity);
        this.initialName = content;
    }

    public void setListener(NameConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener, every click closes the dialog, Done included, and the text is not
        // checked.
        if (listener == null) {
            dismiss();
            return;
        }

        if (id == R.id.tv_dialog_save_adjustment_done) {
            // An empty field keeps the dialog open so the user can type a name; text made only of
            // spaces counts as non-empty.
            if (inputView.getText().length() == 0) {
                ToastUtils.showMessage("You have not entered a name~");
                return;
            }
            listener.onConfirm(inputView.getText().toString());
        }
        // Reached by Done after a successful confirm and by Cancel, which never calls the
        // listener.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adjustment_effect);

        cancelView = (TextView) findViewById(R.id.tv_dialog_save_adjustment_cancel);
        confirmView = (TextView) findViewById(R.id.tv_dialog_save_adjustment_done);
        inputView = (EditText) findViewById(R.id.et_dialog_save_adjustment_edit);
        countView = (TextView) findViewById(R.id.tv_text_count);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The watcher is attached before the setText call below, so an initial name longer than 15
        // characters is trimmed and counted like typed text.
        inputView.addTextChangedListener(this);
        // Placeholder counter of 0 out of 15, replaced as soon as setText fires afterTextChanged.
        countView.setText(String.format(Locale.UK, StringUtils.getString(R.string.dialog_save_adjustment_input_count), 0, 15));
        inputView.setText(initialName, TextView.BufferType.EDITABLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Over 15 characters, removes the character before the cursor, i.e. the one just typed,
        // or the last one when the text was set in code and has no cursor. The delete re-enters
        // this callback, which refreshes the counter.
        if (s.length() > 0 && s.length() > 15) {
            // Each pass removes a single character. An 18-character name set in code shrinks to 15
            // over three re-entries, and the toast shows each time.
            int end = inputView.getSelectionEnd() > 0 ? inputView.getSelectionEnd() : s.length();
            s.delete(end - 1, end);
            ToastUtils.showMessage("Input exceeds length limit");
        }
        // Locale.UK fixes the digit format of the counter whatever the device locale.
        countView.setText(String.format(Locale.UK, StringUtils.getString(R.string.dialog_save_adjustment_input_count), s.length(), 15));
    }

    public interface NameConfirmListener {
        void onConfirm(String name);
    }
}
