/*
 * Feedback screen where the user picks a star rating from five stars and may type a note of up to
 * 200 characters. onCreate inflates the stars, wires the back and submit buttons, and leaves
 * submit disabled. After the first layout pass each star gets an equal share of the row width and
 * a click handler that sets currentSelectIndex and repaints the stars and the button. Submitting
 * thanks the user and closes the screen. A touch outside the focused text box hides the keyboard.
 */
package com.mivivel.voice.business.internetcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.utils.ToastUtil;

import java.util.Locale;

public class CommentPageActivity extends BaseActivity {
    private ImageView ivBack;
    LinearLayout evaluate_view;
    private EditText otherEt;
    private TextView submitBtn;
    private TextView inputCountTextView;
    /**
     * -1 means no star is chosen; 0 to 4 is the chosen star's index, so index 2 lights three
     * stars.
     */
    private int currentSelectIndex = -1;
    /**
     * The note's character limit, enforced in the text watcher and shown in the counter.
     */
    private int maxEditTextLength = 200;

    public static void startActivity(Activity activity){
        if(activity==null){
            return;
        }
        Intent intent = new Intent(activity, CommentPageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_page);
        initView();
        initStarRating();
        initListener();
        initSubmitBtnDefaultState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListener() {
        ivBack.setOnClickListener(v -> finish());
        submitBtn.setOnClickListener(v -> {
            // Guards against submitting with no star chosen and shows a prompt instead of thanking
            // the user.
            if(currentSelectIndex == -1){
                ToastUtil.show(getString(R.string.rating_star_first));
                return;
            }
            String remark = otherEt.getText().toString();

            ToastUtil.show(getString(R.string.Thank_you_for));
            finish();
        });
    }
    private void initView() {
		evaluate_view = findViewById(R.id.evaluate_view);
		ivBack = findViewById(R.id.ic_back_iv);
		submitBtn = findViewById(R.id.submit_btn);
		otherEt = findViewById(R.id.other_et);
		inputCountTextView = findViewById(R.id.tv_text_count);
		// The counter starts at 0 of 200; Locale.UK keeps the digits independent of the device
		// locale.
		inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count_300), 0, maxEditTextLength));

        initClick();
    }
    private void initClick() {
        otherEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    // When the text goes over the limit, deletes from one before the cursor to the
                    // selection end: typing a 201st character at the end removes that character
                    // and leaves 200.
                    if (s.length() > maxEditTextLength) {
                        s.delete(otherEt.getSelectionStart() - 1, otherEt.getSelectionEnd());
                        ToastUtil.show(getString(R.string.input_exceeds));
                    }
                }
                // The counter is updated after any trimming, so it shows the length that remains.
                inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count_300), s.length(), maxEditTextLength));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count){

            }
        });
    }

    private void initSubmitBtnDefaultState() {
        // Submit stays disabled until updateStarState enables it after a star is picked.
        submitBtn.setEnabled(false);
        submitBtn.setBackgroundResource(R.drawable.bg_submit_btn);
        submitBtn.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down events are checked; the event is always passed on to the normal
        // dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Compares the touch with the box's window bounds using strict comparisons, so an edge
            // counts as outside: for a box at left 10 and width 100, x = 50 is inside and x = 110
            // is outside.
            return !(ev.getX() > left) || !(ev.getX() < right) || !(ev.getY() > top) || !(ev.getY() < bottom);
        }
        return false;
    }
    private void HideSoftInput(IBinder token) {
        // A null window token means there is no window to hide a keyboard from, so nothing is
        // done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) (((Activity) CommentPageActivity.this).getSystemService(INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private void initStarRating() {
        for (int i = 0; i < 5; i++) {
            // Inflated without attaching so the item takes evaluate_view's layout params, then
            // added explicitly.
            View childView = LayoutInflater.from(this).inflate(R.layout.evaluate_start_item, evaluate_view, false);
            evaluate_view.addView(childView);
        }
        evaluate_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Widths are only known after layout, so sizing waits for the first global layout
                // and unregisters the listener so it runs once.
                evaluate_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Integer division splits the row evenly: a 1000 px row gives each of the five
                // stars 200 px, and any remainder is dropped.
                int width = evaluate_view.getWidth() / evaluate_view.getChildCount();
                for (int i = 0; i < evaluate_view.getChildCount(); i++) {
                    View childView = evaluate_view.getChildAt(i);

                    ImageView ivStar = childView.findViewById(R.id.star);

                    ViewGroup.LayoutParams childLayoutParams = childView.getLayoutParams();
                    childLayoutParams.width = width;
                    childView.setLayoutParams(childLayoutParams);

                    // A per-iteration copy of i is captured so each star's listener keeps its own
                    // index.
                    int selectIndex = i;
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentSelectIndex = selectIndex;
                            updateStarState();
                        }
                    });
                }
            }
        });
    }

    private void updateStarState() {
        for (int i = 0; i < evaluate_view.getChildCount(); i++) {
            View childView = evaluate_view.getChildAt(i);
            ImageView ivStar = childView.findViewById(R.id.star);
            // Stars up to and including the chosen index are filled and the rest are shown empty.
            if (i <= currentSelectIndex) {
                ivStar.setImageResource(R.drawable.feedback_stat_icon_select);
            } else {
                ivStar.setImageResource(R.drawable.feedback_stat_icon_no_select);
            }
        }

        // Any chosen star enables submit with white text; otherwise it is disabled with gray text.
        if(currentSelectIndex >= 0){
            // 设置颜色选中
            submitBtn.setEnabled(true);
            submitBtn.setTextColor(getResources().getColor(R.color.white));
        }else{
            submitBtn.setEnabled(false);
            submitBtn.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }
}
