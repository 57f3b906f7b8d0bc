/*
 * Collects a draft name in a dialog and hands it to a listener after validating it. onShow sets
 * the window to pan for the keyboard, prefills the field with the given name or one from
 * DubDraftManager, caps the length at 20 characters and hides the keyboard on taps outside the
 * field. Save rejects an empty trimmed name and any name isValidDraftName refuses, and cancel just
 * closes.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.utils.ToastUtils;

import app.dub2.DubDraftManager;

import java.util.List;

public class SaveDraftDialog extends per.goweii.anylayer.DialogLayer {

    public String defaultName;
    public Activity activity;
    public OnDraftSaveListener listener;
    public EditText input;
    public DubDraftManager draftManager;

    public SaveDraftDialog(Activity activity, String defaultName) {
        super(activity);
        this.activity = activity;
        this.defaultName = defaultName;
        // The shared DubDraftManager instance is taken once here and used both for the default
        // name and for validation.
        draftManager = DubDraftManager.getInstance();
        contentView(R.layout.dialog_save_the_draft_layout);
    }

    @Override
    public void onShow() {
        super.onShow();

        Window window = activity.getWindow();
        if (window != null) {
            // ADJUST_PAN moves the activity window so the focused field stays visible above the
            // keyboard instead of resizing the layout.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        input = getView(R.id.etFileName);

        TextView btnSure = getView(R.id.btnSure);
        TextView btnCancel = getView(R.id.btnCancel);
        if (TextUtils.isEmpty(defaultName)) {
            // The generated name is stored back into defaultName, so a later show of the same
            // dialog reuses it instead of generating another.
            defaultName = draftManager.nextDraftName();
        }
        input.setText(defaultName);
        // Selecting the whole text means the first keystroke replaces the prefilled name.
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
                // Draft names are limited to 20 characters
                if (s.toString().length() > 20) {
                    // Removes from one before the cursor up to the selection end. Example: typing
                    // a 21st character at the end leaves the cursor at 21, so the range 20 to 21,
                    // the new character, is removed.
                    s.delete(input.getSelectionStart() - 1, input.getSelectionEnd());
                    ToastUtils.showMessage(activity.getString(R.string.Name_should_be));
                }
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids other than btnSure and btnCancel are ignored.
                switch (v.getId()) {
                    case R.id.btnSure:
                        onSave(v);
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
                        // The touch is compared against the field's visible rectangle; only
                        // touches outside it clear focus.
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            input.clearFocus();
                            hideSoftInput(activity, input.getWindowToken());
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the touch still reaches normal
                // handling.
                return false;
            }
        });

    }

    private void onSave(View v) {
        // Trimming means a name of only spaces counts as empty, and "  a  " is saved as "a".
        String inputContent = this.input.getText().toString().trim();
        List<DubDraftBean> drafts = draftManager.getDrafts();
        if (TextUtils.isEmpty(inputContent)) {
            ToastUtils.showMessage(activity.getString(R.string.This_field_cannot));
            return;
        }
        // isValidDraftName receives the current drafts list along with the trimmed name; a refusal
        // shows the repeated-name message and keeps the dialog open.
        if (!draftManager.isValidDraftName(inputContent, drafts)) {
            ToastUtils.showMessage(activity.getString(R.string.name_repeated));
            return;
        }
        // dismiss() is reached only for a non-empty name that isValidDraftName accepts, whether or not a
        // listener is set.
        if (null != listener) {
            listener.onSaved(inputContent);
        }
        dismiss();
    }

    private void onCancel(View v) {
        dismiss();
    }

    public final void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public void setListener(OnDraftSaveListener listener) {
        this.listener = listener;
    }

    public interface OnDraftSaveListener {
        void onSaved(String fileName);
    }

}
