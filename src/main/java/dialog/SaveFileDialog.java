/*
 * Collects a file name in a dialog and passes the trimmed result to an OnSaveListener. onShow pans
 * the window for the keyboard, prefills and selects the given name, caps input at 20 characters
 * and clears focus on taps outside the field; confirm rejects only an empty name, and cancel just
 * closes.
 */
package dialog;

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
import com.mivivel.voice.utils.ToastUtils;

public class SaveFileDialog extends per.goweii.anylayer.DialogLayer {

    public String defaultName;
    public Activity activity;
    public OnSaveListener listener;
    public EditText input;

    /**
     * defaultName must be non-null, since onShow calls length() on it with no fallback.
     */
    public SaveFileDialog(Activity activity, String defaultName) {
        super(activity);
        this.activity = activity;
        this.defaultName = defaultName;
        contentView(R.layout.dialog_magic_voice_save_file);
    }

    @Override
    public void onShow() {
        super.onShow();

        Window window = activity.getWindow();
        if (window != null) {
            // ADJUST_PAN keeps the focused field visible above the keyboard by moving the window
            // rather than resizing it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        input = getView(R.id.etFileName);

        TextView btnSure = getView(R.id.btnSure);
        TextView btnCancel = getView(R.id.btnCancel);
        input.setText(defaultName);
        // Selecting all of it lets the first keystroke replace the suggested name.
        input.setSelection(0, defaultName.length());
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // File names are limited to 20 characters
                if (s.toString().length() > 20) {
                    // Example: pasting up to 25 characters with the cursor at the end removes
                    // index 24; that edit re-triggers this watcher, which keeps trimming one
                    // character before the cursor until the length is 20.
                    s.delete(input.getSelectionStart() - 1, input.getSelectionEnd());
                    ToastUtils.showMessage(activity.getString(R.string.Name_should_be));
                }
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only btnSure and btnCancel are handled; other ids fall through.
                switch (v.getId()) {
                    case R.id.btnSure:
                        onSure(v);
                        break;
                    case R.id.btnCancel:
                        onCancel(v);
                        break;
                }
            }
        };

        btnSure.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        View dialogRoot = getView(R.id.dialog_root);
        dialogRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching outside the input removes its focus and hides the keyboard
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (input.isFocused()) {
                        Rect outRect = new Rect();
                        input.getGlobalVisibleRect(outRect);
                        // Only touches outside the field's visible rectangle clear focus and hide
                        // the keyboard.
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            input.clearFocus();
                            hideSoftInput(activity, input.getWindowToken());
                        }
                    }
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

    }

    private void onSure(View v) {
        String inputContent = this.input.getText().toString().trim();
        // Checked after trimming, so whitespace-only input is rejected; unlike the draft dialog,
        // no duplicate check is made.
        if (inputContent.isEmpty()) {
            ToastUtils.showMessage(activity.getString(R.string.This_field_cannot));
            return;
        }
        // dismiss() runs even with no listener, in which case the entered name is not passed anywhere.
        if (listener != null) {
            listener.onSave(inputContent);
        }
        dismiss();
    }

    private void onCancel(View v) {
        dismiss();
    }

    /**
     * Hides the keyboard attached to the given window token; the flags argument 0 asks for no
     * special behavior.
     */
    public final void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public interface OnSaveListener {
        void onSave(String fileName);
    }

}
