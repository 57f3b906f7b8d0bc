/*
 * A dialog that asks for a file name and passes the trimmed name to a registered ClickListener
 * when the user saves. The constructor only stores the activity and the default name and sets the
 * layout. The views are looked up and wired in onShow, so etFileName stays null until the dialog
 * has been shown. The text field starts filled with the default name, fully selected, and is held
 * to 20 characters. A touch on the root view outside the focused field clears its focus and hides
 * the soft keyboard.
 */
package com.mivivel.voice.business.simcall.view;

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

public class ContentSaveFileDialog extends per.goweii.anylayer.DialogLayer {

    private Activity mActivity;
    private EditText etFileName;

    private ClickListener clickListener;
    private String defaultFileName;

    public ContentSaveFileDialog(Activity activity, String defaultFileName) {
        super(activity);
        this.mActivity = activity;
        this.defaultFileName = defaultFileName;
        this.contentView(R.layout.dialog_magic_voice_save_file);
    }

    /**
     * Hides the soft keyboard attached to the given window token, using the input method service
     * from the context.
     */
    private void hideSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    @Override
    public void onShow() {
        super.onShow();
        Window window = mActivity.getWindow();
        if (null != window) {
            // This changes the input mode of the hosting activity's window, not a separate dialog
            // window, so the window pans rather than resizes when the keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        etFileName = getView(R.id.etFileName);

        TextView tvSave = getView(R.id.btnSure);
        TextView tvClose = getView(R.id.btnCancel);
        etFileName.setText(defaultFileName);
        // defaultFileName must be non-null, or length() throws. Selecting the whole default name
        // lets the first keystroke replace it.
        etFileName.setSelection(0, defaultFileName.length());
        etFileName.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // This cuts from one character before the cursor to the selection end. For
                        // example, typing a 21st character at the end puts the cursor at 21, and
                        // deleting [20, 21) brings the length back to 20. The delete fires this
                        // watcher again, but with length 20 nothing more is removed.
                        if (editable.toString().length() > 20) {
                            editable.delete(
                                    etFileName.getSelectionStart() - 1,
                                    etFileName.getSelectionEnd());
                            ToastUtil.show(mActivity.getString(R.string.Name_should_be));
                        }
                    }
                });
        tvSave.setOnClickListener(
                v -> {
                    // Trimming makes a name of only spaces count as empty, so it is rejected with
                    // a toast and the dialog stays open.
                    String fileName = etFileName.getText().toString().trim();
                    if (fileName.isEmpty()) {
                        ToastUtil.show(mActivity.getString(R.string.This_field_cannot));
                    } else {
                        if (clickListener != null) {
                            clickListener.onClickSave(fileName);
                        }
                        // The dialog is dismissed only after a non-empty name, and only after the
                        // listener has received it.
                        dismiss();
                    }
                });

        tvClose.setOnClickListener(v -> dismiss());

        getView(R.id.dialog_root)
                .setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    if (etFileName.isFocused()) {
                                        Rect outRect = new Rect();
                                        etFileName.getGlobalVisibleRect(outRect);
                                        // Compares the raw touch point with the field's global
                                        // visible rectangle. A touch inside the field leaves focus
                                        // and the keyboard alone.
                                        if (!outRect.contains(
                                                (int) event.getRawX(), (int) event.getRawY())) {
                                            etFileName.clearFocus();
                                            hideSoftKeyboard(
                                                    mActivity, etFileName.getWindowToken());
                                        }
                                    }
                                }
                                // Returning false leaves the touch unconsumed, so normal touch
                                // handling still takes place.
                                return false;
                            }
                        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClickSave(String name);
    }
}
