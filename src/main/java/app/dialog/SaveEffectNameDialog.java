/*
 * Dialog that asks for the name to save an effect under and passes it to a NameSaveListener. The
 * text watcher replaces the field's text whenever StringUtil.filterSpace would change it, and
 * trims input past 15 characters. onClick closes the dialog on the close or No control and reports
 * non-empty text on Yes. Confirming does not dismiss the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.StringUtil;

public class SaveEffectNameDialog extends LoadingDialog implements View.OnClickListener{

    /**
     * Used to read the length-limit message in the watcher.
     */
    public Activity activity;
    public ImageView closeView;
    public EditText nameView;
    public TextView noView;
    public TextView yesView;

    public NameSaveListener listener;

    public SaveEffectNameDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setListener(NameSaveListener listener) {
        this.listener = listener;
    }

    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
           String filtered = StringUtil.filterSpace(charSequence.toString());
            if (!filtered.equals(charSequence.toString())) {
                // The cursor goes to the filtered length of the text up to the end of this edit,
                // so it stays after what was just typed instead of jumping to the end.
                int cursor = StringUtil.filterSpace(charSequence.subSequence(0, start + count).toString()).length();
                // setText fires this watcher again, this time with the filtered text.
                nameView.setText(filtered);
                nameView.setSelection(cursor);
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 15) {
                // With a collapsed cursor this removes the single character just before it, which
                // is the one just typed.
                editable.delete(nameView.getSelectionStart() - 1, nameView.getSelectionEnd());
                ToastUtils.showMessage(activity.getString(R.string.The_name_should));
            }
        }
    };

    @Override
    public void onClick(View view) {
        // With no listener, every click is ignored, close and No included.
        if (view == null || listener == null) {
            return;
        }

        int id = view.getId();

        if (id == R.id.iv_close || id == R.id.tv_no) {
            this.dismiss();
        } else if (id == R.id.tv_yes) {
            String content = nameView.getText().toString();
            // Empty text shows a toast and keeps the dialog open.
            if (content.length() == 0) {
                ToastUtils.showToastRes(R.string.toast_length_equls_zero);
                return;
            }
            // Nothing on this path dismisses the dialog; it stays open after the listener returns.
            listener.onConfirm(content);
        }
    }

    public interface NameSaveListener{
        /**
         * 确认要保存的名称
         */
        void onConfirm(String content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_effect_name);
        closeView = (ImageView) findViewById(R.id.iv_close);
        nameView = (EditText) findViewById(R.id.et_name);
        noView = (TextView) findViewById(R.id.tv_no);
        yesView = (TextView) findViewById(R.id.tv_yes);

        closeView.setOnClickListener(this::onClick);
        // Attached right after the views are bound, so every edit goes through the filter and the
        // cap.
        nameView.addTextChangedListener(nameWatcher);
        noView.setOnClickListener(this::onClick);
        yesView.setOnClickListener(this::onClick);
    }
}
