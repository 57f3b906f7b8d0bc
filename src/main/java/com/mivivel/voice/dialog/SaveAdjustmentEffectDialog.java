/*
 * Lets the user name and save an adjustment effect: an EditText prefilled with the default name is
 * watched by this class, which keeps the text at 15 characters or fewer and updates a counter, and
 * the save button hands the text to onClickSave. afterTextChanged needs etName and tvTextCount, so
 * the watcher is attached only after both are found in onCreate.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.ToastUtil;

import java.util.Locale;
import com.blankj.utilcode.util.StringUtils;

public class SaveAdjustmentEffectDialog extends LoadingDialog implements View.OnClickListener, TextWatcher{
    private String defaultName; // default name
    private TextView tvCancel;
    private TextView tvSave;
    private TextView tvTextCount;
    private EditText etName;
    private OnSaveAdjustmentEffectsListener listener;


    public SaveAdjustmentEffectDialog(Activity context, String defaultName) {
        super(context);
        this.defaultName = defaultName;
    }

    public SaveAdjustmentEffectDialog(Activity context, int theme, String defaultName) {
        super(context, theme);
        this.defaultName = defaultName;
    }

    public void setListener(OnSaveAdjustmentEffectsListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Editing s inside afterTextChanged calls this method again. Each pass removes one
        // character before the cursor, or the last character when the cursor is at the start,
        // until the length is 15. Example: typing a 16th character at
        // the end deletes index 15 to 16, leaving 15. A toast shows on each pass.
        if (s.length() > 0 && s.length() > 15) {
            //获取光标所在位置
            int selectEndIndex = etName.getSelectionStart();
            //删除多余输入的字（不会显示出来）
            //输入时,选择最后一位，然后删除
            if (selectEndIndex <= 0) {
                s.delete(s.length() - 1, s.length());
            } else {
                // With no selection getSelectionEnd equals the start, so only the character before
                // the cursor goes; with a selection, the selected span and the one character
                // before it are removed.
                s.delete(selectEndIndex - 1, etName.getSelectionEnd());
            }

            ToastUtil.show("Input exceeds length limit");
        }


        // Fills the count string with the current length and the fixed limit 15, using Locale.UK
        // so the digits do not vary with the device locale.
        tvTextCount.setText(String.format(Locale.UK, StringUtils.getString(R.string.dialog_save_adjustment_input_count), s.length(), 15));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Without a listener any tap, save included, just closes the dialog.
        if (listener == null) {
            dismiss();
            return;
        }

        if (id == R.id.tv_dialog_save_adjustment_done) {
            // An empty name keeps the dialog open with a toast instead of saving.
            if (etName.getText().length() == 0){
                ToastUtil.show("You have not entered a name~");
                return;
            }

            listener.onClickSave(etName.getText().toString());

        }

        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adjustment_effect);

        tvCancel = findViewById(R.id.tv_dialog_save_adjustment_cancel);
        tvSave = findViewById(R.id.tv_dialog_save_adjustment_done);
        etName = findViewById(R.id.et_dialog_save_adjustment_edit);
        tvTextCount = findViewById(R.id.tv_text_count);

        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etName.addTextChangedListener(this);

        // Initial count of 0 out of 15, replaced as soon as the default name is set below.
        tvTextCount.setText(String.format(Locale.UK, StringUtils.getString(R.string.dialog_save_adjustment_input_count), 0, 15));

        // Set after the watcher is attached, so afterTextChanged runs for the default name,
        // updating the counter and applying the 15-character limit to it.
        etName.setText(defaultName, TextView.BufferType.EDITABLE);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    public interface OnSaveAdjustmentEffectsListener {
        void onClickSave(String name);

    }
}
