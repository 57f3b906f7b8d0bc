/*
 * Dialog that asks for a file name. It pre-fills a default name fully selected, caps the name at
 * 20 characters, and returns the trimmed text through ClickListener on save. onShow sets the
 * activity window to pan for the soft keyboard and wires the save and cancel buttons. It also puts
 * a touch listener on the root that drops focus and hides the keyboard when the user taps outside
 * the text field.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.ToastUtil;

import per.goweii.anylayer.DialogLayer;

/**
 * 保存文件弹窗，给用户一个保存为文件名的选项
 */
public class SolneViaSaveFileDialog extends DialogLayer {
    private EditText etFileName;
    private Activity mActivity;
    private String defaultFileName;

    public interface ClickListener {
        void onClickSave( String fileName);
    }

    private ClickListener clickListener;

    /**
     * defaultFileName must not be null, because onShow reads its length to select it.
     */
    public SolneViaSaveFileDialog(Activity activity, String defaultFileName) {
        super(activity);
        mActivity = activity;
        this.defaultFileName = defaultFileName;
        contentView(R.layout.dialog_magic_voice_save_file);
    }

    @Override
    public void onShow() {
        super.onShow();

        Window window = mActivity.getWindow();
        if(null != window){
            // Pan mode shifts the window so the focused field stays above the keyboard rather than
            // resizing the layout. It is set on the activity window, and nothing here resets it
            // when the dialog closes.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        etFileName = getView(R.id.etFileName);
        TextView btnSure = getView(R.id.btnSure);
        TextView btnCancel = getView(R.id.btnCancel);


        etFileName.setText(defaultFileName);
        // Selecting the whole default name lets the first keystroke replace it.
        etFileName.setSelection(0, defaultFileName.length());

        etFileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When an edit pushes the length past 20, the range from one before the cursor to
                // the selection end is removed. For example, typing a 21st character at the end
                // puts the cursor at 21, so range 20 to 21 is deleted, trimming back to 20. The
                // delete triggers this watcher again, which then sees 20 characters and does
                // nothing.
                if (editable.toString().length() > 20) {
                    editable.delete(etFileName.getSelectionStart() -1 , etFileName.getSelectionEnd());
                    ToastUtil.show(mActivity.getString(R.string.Name_should_be));
                }
            }
        });

        btnSure.setOnClickListener((view)->{
            // The text is trimmed, so a name of only spaces counts as empty and is rejected with a
            // toast, leaving the dialog open.
            String _fileName = etFileName.getText().toString().trim();
            if(_fileName.isEmpty()){
                ToastUtil.show(mActivity.getString(R.string.This_field_cannot));
                return;
            }

            // The dialog dismisses after save even when no listener is set; the name then goes
            // nowhere.
            if(null != clickListener){
                clickListener.onClickSave(_fileName);
            }
            dismiss();
        });

        btnCancel.setOnClickListener((view)->{
            dismiss();
        });

        View dialogRoot = getView(R.id.dialog_root);
        // Only an ACTION_DOWN outside the focused field's on-screen rectangle clears focus. Raw
        // coordinates are used because getGlobalVisibleRect gives screen coordinates.
        dialogRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // 获取输入框当前的location位置
                    if (etFileName.isFocused()) {
                        Rect outRect = new Rect();
                        etFileName.getGlobalVisibleRect(outRect);
                        if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            etFileName.clearFocus();
                            //失去焦点的同时，关闭软键盘
                            hideSoftKeyboard(mActivity, etFileName.getWindowToken());
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the touched views still handle
                // it normally.
                return false;
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void hideSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard to be hidden with no extra conditions; the token ties the
        // request to the field's window.
        imm.hideSoftInputFromWindow(windowToken,0);
    }
}
