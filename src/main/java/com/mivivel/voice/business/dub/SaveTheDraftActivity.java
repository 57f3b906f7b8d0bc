/*
 * Shows a draft-naming screen. The initial name comes from the intent or, when absent, from the
 * draft manager's next default name, and input is held to 20 characters. Confirm requires a
 * non-empty trimmed name that isValidDraftName accepts for the current drafts, then posts a
 * SaveDraftEvent on the default EventBus and closes. A tap on the root outside the focused field
 * clears its focus and hides the keyboard.
 */
package com.mivivel.voice.business.dub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;

import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.utils.ToastUtils;

import java.util.List;

import app.dub2.DubDraftManager;
import com.mivivel.voice.business.dub.event.SaveDraftEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * 草稿重命名视图
 */
public class SaveTheDraftActivity extends AppCompatActivity {


    private String logTag = "测试SaveTheDraftActivity";
    /**
     * The same key is written by start and read in onCreate.
     */
    public static String draftNameExtra = "intent_extra_save_draft_name";
    private String draftName;//草稿名称
    private EditText nameEditText;
    private DubDraftManager draftManager;


    /**
     * Passing null or an empty name makes the screen fall back to the manager's default name.
     */
    public static void start(Activity activity, String draftName) {
        Intent intent = new Intent(activity, SaveTheDraftActivity.class);
        intent.putExtra(draftNameExtra, draftName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_the_draft);
        configureSoftInputMode();

        if (getIntent() != null) {
            // The serializable lookup only checks that the extra exists; the value itself is read
            // as a String.
            if (getIntent().getSerializableExtra(draftNameExtra) != null) {
                draftName = getIntent().getStringExtra(draftNameExtra);
            }
        }

        draftManager = DubDraftManager.getInstance();
        nameEditText = findViewById(R.id.etFileName);
        TextView sure = findViewById(R.id.btnSure);
        TextView cancel = findViewById(R.id.btnCancel);

        if (TextUtils.isEmpty(draftName)) {
            draftName = draftManager.nextDraftName();
        }

        nameEditText.setText(draftName);
        // The whole name is selected, so the first keystroke replaces it.
        nameEditText.setSelection(0, draftName.length());

        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing a 21st character with the cursor at 21 deletes the range 20
                // to 21, removing that character. The delete runs the watcher again, but length 20
                // passes.
                if (s.toString().length() > 20) {
                    s.delete(nameEditText.getSelectionStart() - 1, nameEditText.getSelectionEnd());
                    ToastUtils.showMessage(getString(R.string.Name_should_be));
                }
            }
        });

        sure.setOnClickListener(v -> {

            // The name is trimmed, so a name of only spaces counts as empty.
            String newDraftName = nameEditText.getText().toString().trim();
            // The drafts are fetched on every tap, so the repeat check uses the current list.
            List<DubDraftBean> drafts = draftManager.getDrafts();
            if (TextUtils.isEmpty(newDraftName)) {
                ToastUtils.showMessage(getString(R.string.This_field_cannot));
            } else if (!draftManager.isValidDraftName(newDraftName, drafts)) {
                ToastUtils.showMessage(getString(R.string.name_repeated));
            } else {
                // This screen stores nothing itself; the new name leaves only through
                // SaveDraftEvent.
                SaveDraftEvent n = new SaveDraftEvent(newDraftName);
                EventBus.getDefault().post(n);
                finish();

            }
        });
        cancel.setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.dialog_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 输入框有焦点且点击在其外部时，隐藏软键盘
                    if (nameEditText.isFocused()) {
                        // 获取输入框的屏幕坐标
                        Rect rect = new Rect();
                        nameEditText.getGlobalVisibleRect(rect);
                        // 判断触摸点是否在输入框的范围内
                        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            // 移除输入框的焦点
                            nameEditText.clearFocus();
                            // 隐藏软键盘
                            hideSoftInput(SaveTheDraftActivity.this, nameEditText.getWindowToken());
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so other views still receive it.
                return false;
            }

        });
    }


    private void hideSoftInput(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }


    private void configureSoftInputMode() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // ADJUST_PAN moves the window to keep the field visible instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

}
