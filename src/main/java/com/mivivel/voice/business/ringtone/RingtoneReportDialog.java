/*
 * Shows a report dialog with four toggleable reasons and a free-text box capped at 300 characters,
 * with a live character count. onCreate fills checkViews and checked in the same order as the
 * reason ids, so index i in either list refers to reason i. onClick maps a reason click to that
 * index and toggles it. Submitting collects the selected indexes and rejects the report when there
 * is neither a reason nor non-blank text. Otherwise it passes the indexes to reportToServer,
 * thanks the user and dismisses.
 */
package com.mivivel.voice.business.ringtone;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 铃声举报弹窗。
 * 支持多选举报原因，并可输入补充说明。
 */
public class RingtoneReportDialog extends LoadingDialog implements View.OnClickListener {

    private static final int INPUT_MAX_LENGTH = 300;

    /**
     * Parallel to checked: both lists must keep the same size and order, because toggleReason and
     * submitReport index them together.
     */
    private final List<ImageView> checkViews = new ArrayList<>();
    private final List<Boolean> checked = new ArrayList<>();

    private EditText etInput;
    private TextView tvCharCount;

    public RingtoneReportDialog(Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_ringtone_report);
        setCancelable(true);

        // ADJUST_RESIZE shrinks the window while the soft keyboard is open, so the input and the
        // buttons below it stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        int[] reasonIds = {
                R.id.tv_report_reason_1,
                R.id.tv_report_reason_2,
                R.id.tv_report_reason_3,
                R.id.tv_report_reason_4,
        };
        int[] checkIds = {
                R.id.iv_report_check_1,
                R.id.iv_report_check_2,
                R.id.iv_report_check_3,
                R.id.iv_report_check_4,
        };
        // reasonIds and checkIds must have the same length and order. Each reason starts
        // unchecked, matching the initial icon state.
        for (int i = 0; i < reasonIds.length; i++) {
            findViewById(reasonIds[i]).setOnClickListener(this);
            checkViews.add((ImageView) findViewById(checkIds[i]));
            checked.add(false);
        }

        findViewById(R.id.tv_report_submit).setOnClickListener(this);
        findViewById(R.id.tv_report_cancel).setOnClickListener(this);

        etInput = findViewById(R.id.et_ringtone_report_input);
        // LengthFilter blocks input beyond 300 characters, so the length shown by updateCharCount
        // never exceeds INPUT_MAX_LENGTH.
        etInput.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(INPUT_MAX_LENGTH)});
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCharCount();
            }
        });
        tvCharCount = findViewById(R.id.tv_ringtone_report_char_count);
        // Called once here because the watcher fires only on later edits. Without this call, the
        // counter would show no text until the first keystroke.
        updateCharCount();
    }

    private void updateCharCount() {
        int len = etInput.getText().length();
        // Locale.US keeps the digits ASCII on any device locale. The format receives the current
        // length first, then the limit.
        tvCharCount.setText(String.format(Locale.US,
                getContext().getString(R.string.ringtone_char_count_format),
                len, INPUT_MAX_LENGTH));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 marks a click that is not on a reason, so only indexes 0 to 3 reach toggleReason.
        int reasonIndex = -1;
        if (id == R.id.tv_report_reason_1) {
            reasonIndex = 0;
        } else if (id == R.id.tv_report_reason_2) {
            reasonIndex = 1;
        } else if (id == R.id.tv_report_reason_3) {
            reasonIndex = 2;
        } else if (id == R.id.tv_report_reason_4) {
            reasonIndex = 3;
        }
        if (reasonIndex >= 0) {
            toggleReason(reasonIndex);
        } else if (id == R.id.tv_report_submit) {
            submitReport();
        } else if (id == R.id.tv_report_cancel) {
            dismiss();
        }
    }

    /**
     * Flips one flag and sets the icon to the new state. For example, an unchecked index 2 becomes
     * true and shows ic_ringtone_check_on.
     */
    private void toggleReason(int index) {
        boolean isChecked = checked.get(index);
        checked.set(index, !isChecked);
        checkViews.get(index).setImageResource(
                !isChecked ? R.drawable.ic_ringtone_check_on : R.drawable.ic_ringtone_check_off);
    }

    private void submitReport() {
        List<Integer> reasons = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                reasons.add(i);
            }
        }

        // Trimmed so that whitespace-only text counts as empty.
        String input = etInput.getText().toString().trim();
        boolean isEmpty = input.isEmpty();

        // 空状态拦截：既没选原因也没输入
        if (reasons.isEmpty() && isEmpty) {
            ToastUtil.show(R.string.ringtone_report_empty_hint);
            return;
        }

        // Only the reason indexes are passed on. The typed text is used here only for the
        // emptiness check.
        reportToServer(reasons);

        ToastUtil.show(R.string.Thank_you_for);
        dismiss();
    }

    /**
     * 上报举报原因（暂未实现）。
     *
     * @param reasons 选中的原因序号列表（0~3），未选则为空列表
     */
    private void reportToServer(List<Integer> reasons) {
    }
}
