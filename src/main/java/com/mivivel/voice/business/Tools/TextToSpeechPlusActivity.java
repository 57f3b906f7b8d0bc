/*
 * Lets the user type up to 200 characters, pick one voice from a two-column grid and start a
 * text-to-speech job. If a job's state is already cached, the user is first sent to the matching
 * screen. onCreate builds a CelebrityManager, and initView then wires the views, the grid adapter
 * and initData, which fills the grid from the manager's first language code and preselects the
 * first voice. The chosen voice lives in curCelebrity and is sent with the text to VoiceGenerator
 * when generate is tapped. Touches outside a focused EditText hide the keyboard.
 */
package com.mivivel.voice.business.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.Tools.adapter.TimbreAdapter;
import com.mivivel.voice.business.solnevia.FailureBackwardActivity;
import com.mivivel.voice.business.solnevia.SolneViaResultActivity;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;

import app.voice.generate.VoiceGenerator;

import celebrity.CelebrityManager;

import org.greenrobot.eventbus.EventBus;

import com.mivivel.voice.business.Tools.event.TextSpeechEvent;

import com.mivivel.voice.business.solnevia.view.GridSpacingItemDecoration;

import voice.generation.VoiceStateCache;

import rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.blankj.utilcode.util.StringUtils;

public class TextToSpeechPlusActivity extends BaseActivity implements View.OnClickListener {

    private TextView inputCountTextView;
    private EditText synthesizeEditText;
    private TextView delete_tv_iv;
    private TitleBar action_bar_ex;
    private RecyclerView timbre_rv;
    /**
     * This list is replaced by the one returned for the first language code. While it is empty, no
     * voice is selected and curCelebrity stays null.
     */
    List<CelebrityAndCloneBean> celebrityList = new ArrayList<>();
    private TimbreAdapter timbreAdapter;
    private CelebrityAndCloneBean curCelebrity;
    /**
     * Created in onCreate before initView, because initData calls it right away.
     */
    protected CelebrityManager textToSpeechPlusPresenter;

    private MVGeneratBean curMVGeneratBean;

    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initClick() {
        delete_tv_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synthesizeEditText.setText("");
            }
        });
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });
        synthesizeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Edits made inside afterTextChanged re-enter this callback, so each pass
                    // removes one character before the cursor until the length is back to 200,
                    // with a toast each time. For example, typing a 201st character at the end
                    // leaves the cursor at 201, and the range 200 to 201 is deleted.
                    if (s.length() > 200) {
                        s.delete(synthesizeEditText.getSelectionStart() - 1,
                                synthesizeEditText.getSelectionEnd());
                        ToastUtils.showMessage(getString(R.string.input_exceeds));
                    }
                }
                // The counter updates on every change, including the trims above. Locale.UK keeps
                // the number format the same whatever the device language.
                inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), s.length(), 200));
            }
        });
    }

    private void initData() {
        // The grid is filled only inside the callback given to newSoundStyle. The adapter must
        // already exist by then, which initView ensures by calling initTimbreAdapter first.
        textToSpeechPlusPresenter.newSoundStyle(() -> {
            String[] codes = textToSpeechPlusPresenter.getLanguageCodes();
            if (null != codes && codes.length > 0) {
                celebrityList = textToSpeechPlusPresenter.getCelebritiesByLanguage(codes[0]);
            }
            // The first voice is marked in both the bean and curCelebrity, so the grid highlight
            // and the voice used for generation match from the start.
            if (null != timbreAdapter && null != celebrityList && celebrityList.size() > 0) {
                celebrityList.get(0).setSelect(true);
                curCelebrity = celebrityList.get(0);
                timbreAdapter.setNewData(celebrityList);
            }
        });
    }

    private void initTimbreAdapter() {
        //设置两列的网格
        timbreAdapter = new TimbreAdapter(this);
        timbre_rv.setLayoutManager(new GridLayoutManager(this, 2));
        timbre_rv.addItemDecoration(new GridSpacingItemDecoration(this, R.dimen.dp_10));
        timbre_rv.setAdapter(timbreAdapter);
        timbreAdapter.setItemClickListener(new TimbreAdapter.ItemClickListener() {

            @Override
            public void onItemClick(com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean mimicBean, int position) {
                // The item is read back from the adapter by position instead of from the callback
                // argument. The loop then leaves exactly one entry selected before the whole grid
                // is redrawn.
                curCelebrity = timbreAdapter.getData().get(position);
                for (int i = 0; i < timbreAdapter.getData().size(); i++) {
                    if (i == position) {
                        timbreAdapter.getData().get(position).setSelect(true);
                    } else {
                        timbreAdapter.getData().get(i).setSelect(false);
                    }
                }
                timbreAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        synthesizeEditText = (EditText) findViewById(R.id.et_edit);
        inputCountTextView = (TextView) findViewById(R.id.tv_text_count);
        delete_tv_iv = (TextView) findViewById(R.id.delete_tv_iv);
        action_bar_ex = (TitleBar) findViewById(R.id.action_bar_ex);
        timbre_rv = (RecyclerView) findViewById(R.id.timbre_rv);
        findViewById(R.id.generate_ll).setOnClickListener(this);
        // Shows 0 of 200 before any input, since the watcher only updates the counter after a
        // change.
        inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), 0, 200));
        initClick();
        initTimbreAdapter();
        initData();
    }

    public static void launchTextToSpeechPlusActivity(Activity activity) {
        Intent intent = new Intent(activity, TextToSpeechPlusActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle, edges included. For example, an EditText at left 20 with width 300 has
     * right 320, so a touch at x 320 returns true. Any other focused view, or no focus at all,
     * gives false.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //点击软键盘外的区域，隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down is checked, and the event still goes on to super, so the tapped view
        // receives the touch as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.generate_ll) {
            // Non-VIP users go to the payment screen before the text is even checked.
            if (!AccountStore.isVip()) {
                PaymentGeneratingActivity.launchPaymentGeneratingActivity(this);
                return;
            }
            String text = synthesizeEditText.getText().toString();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showMessage(getString(R.string.please_enter_text));
                return;
            }
            // Opens the waiting screen, posts a status 2 event, requests the job with the current
            // text and voice, then closes this screen. If no voice was loaded, curCelebrity is
            // passed as null.
            TextSpeechGeneratingActivity.launchTextSpeechGeneratingActivity(this);
            EventBus.getDefault().post(new TextSpeechEvent(2));
            VoiceGenerator.getInstance().requestSoundChange(text, curCelebrity);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech_plus);
        textToSpeechPlusPresenter = new CelebrityManager(this, new RxPermissions(this));
        initView();
        curMVGeneratBean = VoiceStateCache.getTextSpeechInfo();
        // A cached job state sends the user away. Status 2 opens the waiting screen and status 1
        // the result screen, and both close this one. Status 3 opens the failure screen but leaves
        // this screen in place. initView has already run by this point, so initData starts in
        // every case.
        if (null != curMVGeneratBean && null != curMVGeneratBean.getMvSoundListBean() && curMVGeneratBean.getMvSoundListBean().getStatus() == 2) {
            TextSpeechGeneratingActivity.launchTextSpeechGeneratingActivity(this);
            finish();
        }
        if (null != curMVGeneratBean && null != curMVGeneratBean.getMvSoundListBean() && curMVGeneratBean.getMvSoundListBean().getStatus() == 3) {
            FailureBackwardActivity.launchFailureBackwardActivity(this, FailureBackwardActivity.TEXT_SPEECH_GENERATING);
        }
        if (null != curMVGeneratBean && null != curMVGeneratBean.getMvSoundListBean() && curMVGeneratBean.getMvSoundListBean().getStatus() == 1) {
            SolneViaResultActivity.launchSolneViaResultActivity(this, SolneViaResultActivity.TEXT_SPEECH_GENERATING);
            finish();
        }
    }
}
