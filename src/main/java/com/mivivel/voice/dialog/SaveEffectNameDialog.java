/*
 * Shows a dialog that asks for a name and passes it to a listener. The name field's text watcher
 * strips what StringUtil.filterSpace removes as the user types, and limits the name to 15
 * characters. onCreate binds the views and routes the close, no and yes buttons to onClick. Close
 * and no dismiss the dialog. Yes passes a non-empty name to onYes without dismissing. Clicks are
 * ignored until setListener has been called.
 */
package com.mivivel.voice.dialog;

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
import com.mivivel.voice.utils.StringUtil;
import com.mivivel.voice.utils.ToastUtil;

public class SaveEffectNameDialog extends LoadingDialog implements View.OnClickListener {

    private ImageView ivClose;
    private EditText etName;
    private TextView tvNo;
    private TextView tvYes;
    /**
     * Set only through setListener; while it is null, onClick returns before handling any button.
     */
    private onFavoriteNameListener listener;
    private Activity context;

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Compares the whole text with its filtered form, so the text is rewritten only when
            // filtering changes it. The setText call fires this watcher again, and that pass stops
            // here because the text now matches its filtered form.
            String filterString = StringUtil.filterSpace(s.toString());
            if (!filterString.equals(s.toString())) {
                // Filters just the text up to the end of the current edit, so the cursor stays
                // right after the edited characters. For example, if filtering drops one character
                // before that point, the cursor moves back by one.
                int cursor = StringUtil.filterSpace(s.subSequence(0, start + count).toString()).length();
                etName.setText(filterString);
                etName.setSelection(cursor);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Over 15 characters, the character before the cursor is deleted. Typing a 16th
            // character at the end gives delete(15, 16), which removes it again.
            if (s.toString().length() > 15) {
                s.delete(etName.getSelectionStart() - 1,
                        etName.getSelectionEnd());
                ToastUtil.show(context.getString(R.string.The_name_should));
            }
        }
    };



    public SaveEffectNameDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // An unset listener makes even close and no do nothing.
        if (this.listener == null)return;
        int id = v.getId();
        if (id == R.id.iv_close || id == R.id.tv_no) {
            this.dismiss();
        }else if (id == R.id.tv_yes) {
            String name = etName.getText().toString();
            // An empty name keeps the dialog open and only shows a toast.
            if (name.length() == 0) {
                ToastUtil.show(R.string.toast_length_equls_zero);
                return;
            }
            listener.onYes(name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_effect_name);
        ivClose = findViewById(R.id.iv_close);
        etName = findViewById(R.id.et_name);
        tvNo = findViewById(R.id.tv_no);
        tvYes = findViewById(R.id.tv_yes);

        ivClose.setOnClickListener(this::onClick);
        etName.addTextChangedListener(nameWatcher);
        tvNo.setOnClickListener(this::onClick);
        tvYes.setOnClickListener(this::onClick);
    }

    public void setListener(onFavoriteNameListener listener) {
        this.listener = listener;
    }

    public interface onFavoriteNameListener {
        void onYes(String name);
    }
}
