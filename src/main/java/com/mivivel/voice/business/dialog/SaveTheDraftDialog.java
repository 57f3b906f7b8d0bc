/*
 * Asks for a draft name and returns it through ClickListener.onClickSave. On show, the field holds
 * the given default name, or one generated by the DubDraftManager singleton when that is empty,
 * and the whole name is selected. Input past 20 characters is cut back with a toast. Save trims
 * the text, rejects an empty name or one that isDraftNameValid refuses against all drafts, and
 * only then notifies and dismisses. A touch outside the focused field clears its focus and hides
 * the keyboard.
 */
package com.mivivel.voice.business.dialog;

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
import com.mivivel.voice.business.dub.utils.DubDraftManager;
import com.mivivel.voice.utils.ToastUtil;

import java.util.List;

import per.goweii.anylayer.DialogLayer;

/**
 * 存草稿对话框
 */
public class SaveTheDraftDialog extends DialogLayer {
    private Activity mActivity;
    private DubDraftManager draftManager;
    private EditText etFileName;
    private String defaultFileName;


    public interface ClickListener {
        void onClickSave(String fileName);
    }

    private ClickListener clickListener;

    public SaveTheDraftDialog(Activity activity, String defaultFileName) {
        super(activity);
        mActivity = activity;
        this.defaultFileName = defaultFileName;
        draftManager = DubDraftManager.getInstance();
        contentView(R.layout.dialog_save_the_draft_layout);
    }

    /**
     * 隐藏软件盘
     */
    private void hideSoftKeyboard(Context context, IBinder iBinder) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(iBinder, 0);
    }

    /**
     * 显示时回调
     */
    @Override
    public void onShow() {
        super.onShow();
        // Pan mode shifts the activity window so the focused field stays above the keyboard; the
        // mode is set on the host window and is not reset here.
        Window window = mActivity.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        etFileName = getView(R.id.etFileName);
        TextView btnSure = getView(R.id.btnSure);
        TextView btnCancel = getView(R.id.btnCancel);
        // The generated name is stored in defaultFileName, so a later show reuses it instead of
        // generating again.
        if (TextUtils.isEmpty(defaultFileName)) {
            defaultFileName = draftManager.generateDefaultDraftName();
        }
        etFileName.setText(defaultFileName);
        // Selects from 0 to the name length, e.g. 0..7 for a seven-character name, so the first
        // keystroke replaces the whole name.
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
                // Example: typing a 21st character at the end puts the cursor at 21, so delete(20,
                // 21) removes that character. The delete triggers this watcher again, which does
                // nothing because the length is back to 20.
                if (editable.toString().length() > 20) {
                    editable.delete(etFileName.getSelectionStart() - 1, etFileName.getSelectionEnd());
                    ToastUtil.show(mActivity.getString(R.string.Name_should_be));
                }
            }
        });

        btnSure.setOnClickListener(v -> {
            // Trimming first means a name of only spaces counts as empty, and surrounding spaces
            // are never passed on.
            String fileName = etFileName.getText().toString().trim();
            List<DubDraftBean> allDrafts = draftManager.getAllDrafts();
            if (TextUtils.isEmpty(fileName)) {
                ToastUtil.show(mActivity.getString(R.string.This_field_cannot));
                return;
            } else if (!draftManager.isDraftNameValid(fileName, allDrafts)) {
                ToastUtil.show(mActivity.getString(R.string.name_repeated));
                return;
            }
            // The listener is optional here; without one, Save still validates and then dismisses.
            if (clickListener != null) {
                clickListener.onClickSave(fileName);
            }
            dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
        });

        //判断点击非EditText区域时，把光标收回，并隐藏软键盘
        getView(R.id.dialog_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (etFileName.isFocused()) {
                        Rect outRect = new Rect();
                        etFileName.getGlobalVisibleRect(outRect);
                        if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            etFileName.clearFocus();
                            hideSoftKeyboard(mActivity, etFileName.getWindowToken());
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so views inside the dialog still
                // receive it.
                return false;
            }
        });
    }

    /**
     * 设置点击回调
     */
    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }
}
