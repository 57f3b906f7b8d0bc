/*
 * Collects a "not satisfied" report for a generated voice and posts it as JSON to the server,
 * closing the page once the request succeeds. onCreate reads the feedback type from the launching
 * intent and loads the matching cached generation data from VoiceStateCache. A tap on send copies
 * the four checkbox states and the trimmed comment into fields. One of the builder methods then
 * turns those fields and the cached data into a SoundFeedbackBean. Because the builders read those
 * fields, they must run after the send handler has set them.
 */
package com.mivivel.voice.business.solnevia;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.bean.SoundFeedbackBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.ToastUtils;
import com.alibaba.fastjson.JSON;
import voice.generation.VoiceStateCache;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 反馈事项页面
 */

public class FeedbackMattersActivity extends BaseActivity {
    private EditText commentEditText;
    private TextView inputCountTextView;
    private TextView sendButton;
    private CheckBox checkbox1, checkbox2, checkbox3, checkbox4;
    private TitleBar action_bar_ex;
    /**
     * Each flag is 0 or 1. They are written only by the send handler and read by every builder
     * method.
     */
    private int isWrong1 = 0, isWrong2 = 0, isWrong3 = 0, isWrong4 = 0;
    /**
     * Trimmed comment text, copied into the bean's context field.
     */
    private String mQuestion = "";
    /**
     * The type codes for the four feedback sources. onCreate and the send handler compare curType
     * against the literal numbers, which equal these values.
     */
    public static int clone_feedback = 100001;      //复刻声音反馈
    public static int MAGIC_FEEDBACK = 100002;      //魔性换声反馈
    public static int DUB_FEEDBACK = 100003; //AI配音反馈
    public static int TEXT_AI = 100004; //文字转语音反馈

    /**
     * Stays 100001 (clone feedback) when the intent carries no type extra.
     */
    private int curType = 100001;
    public static String INTENT_EXTRA_TYPE = "intent_extra_type";
    /**
     * Filled in onCreate for type 100002 and for type 100004, so both types share this field and
     * getSolneViaNoSatisfy.
     */
    private MVGeneratBean mvGeneratBean;
    /**
     * Filled in onCreate only for type 100001.
     */
    private CloneGeneratBean cloneGeneratBean;

    /**
     * Attaches the listeners to the views looked up in initView, so it must run after initView or
     * these calls hit null fields.
     */
    private void initClick() {
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入内容
                if (s.length() > 0) {
                    // Caps the comment at 300 characters by deleting from one before the cursor to
                    // the selection end. For example, typing a 301st character at the end puts the
                    // cursor at 301 and removes range [300, 301). The delete re-enters this
                    // watcher, which then sees 300 characters and only updates the counter.
                    if (s.length() > 300) {
                        s.delete(commentEditText.getSelectionStart() - 1, commentEditText.getSelectionEnd());
                        ToastUtils.showMessage(getString(R.string.input_exceeds));
                    }
                }
                // Updates the counter from the current length and the fixed 300 limit. Locale.UK
                // keeps the digits the same in every device language.
                inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count_300), s.length(), 300));
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are cleared and then raised to 1 for each checked box on every tap
                // on send.
                isWrong1 = isWrong2 = isWrong3 = isWrong4 = 0;
                if (checkbox1.isChecked()) {
                    isWrong1 = 1;
                }

                if (checkbox2.isChecked()) {
                    isWrong2 = 1;
                }

                if (checkbox3.isChecked()) {
                    isWrong3 = 1;
                }

                if (checkbox4.isChecked()) {
                    isWrong4 = 1;
                }
                mQuestion = commentEditText.getText().toString().trim();
                // At least one box must be ticked. The flags were already reset above, but nothing
                // is sent here, so no request goes out with all four at 0.
                if (!checkbox1.isChecked() && !checkbox2.isChecked()
                        && !checkbox3.isChecked() && !checkbox4.isChecked()) {
                    ToastUtils.showMessage(getString(R.string.Select_at_least));
                    return;
                }
                // Chooses the builder by type. Types 100001 and 100002 also need their cached
                // bean, and type 100003 needs no cached data. If the required bean is null, the
                // tap does nothing and shows no message.
                if (curType == 100001 && cloneGeneratBean != null) {
                    SoundFeedbackBean soundFeedbackBean = getCloneNoSatisfy(cloneGeneratBean);
                    postFeedback(soundFeedbackBean);
                } else if (curType == 100002 && mvGeneratBean != null) {
                    SoundFeedbackBean soundFeedbackBean = getSolneViaNoSatisfy(mvGeneratBean);
                    postFeedback(soundFeedbackBean);
                } else if (curType == 100003) {
                    SoundFeedbackBean soundFeedbackBean = getDubVoiceNoSatisfy();
                    postFeedback(soundFeedbackBean);
                } else if (curType == 100004) {
                    if (mvGeneratBean != null) {
                        SoundFeedbackBean soundFeedbackBean = getSolneViaNoSatisfy(mvGeneratBean);
                        postFeedback(soundFeedbackBean);
                    }
                }
            }
        });
    }

    private void initView() {
        checkbox1 = findViewById(R.id.checkbox1);
        checkbox2 = findViewById(R.id.checkbox2);
        checkbox3 = findViewById(R.id.checkbox3);
        checkbox4 = findViewById(R.id.checkbox4);
        commentEditText = findViewById(R.id.commentEditText);
        sendButton = findViewById(R.id.sendButton);
        action_bar_ex = findViewById(R.id.action_bar_ex);

        inputCountTextView = findViewById(R.id.tv_text_count);
        // Shows 0 of 300 before anything has been typed.
        inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count_300), 0, 300));
    }

    /**
     * Runs before child views see the touch. On a finger-down outside a focused EditText, it hides
     * the keyboard and drops focus. The event is always passed on to super, so the touched view
     * still gets it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = this.getCurrentFocus();
            if (isHideInput(view, ev)) {
                HideSoftInput(view.getWindowToken());
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判定是否需要隐藏
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        // The instanceof test is false for null, so taps while no EditText has focus never hide
        // the keyboard. The bounds are strict, so a touch exactly on the edge counts as outside.
        // Example: a field at left 40, top 200, width 600, height 300 spans (40,200)-(640,500). A
        // touch at (100,550) is below it, so this returns true.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    private void HideSoftInput(IBinder token) {
        // Without a window token there is no window to hide the keyboard from, so the call is
        // skipped.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Builds the clone-type report. It reads both nested beans without null checks, so both must
     * be present in the cached clone data. Empty or null strings are sent as "". This is the only
     * builder that fills soundContext.
     */
    public SoundFeedbackBean getCloneNoSatisfy(CloneGeneratBean cloneGeneratBean) {
        MVSoundListBean mvSoundListBean = cloneGeneratBean.getMvSoundListBean();
        CelebrityAndCloneBean createCloneSoundModelBean = cloneGeneratBean.getCreateCloneSoundModelBean();
        SoundFeedbackBean soundFeedbackBean = new SoundFeedbackBean();
        String orgObsUrl = createCloneSoundModelBean.getSoundUrl();
        soundFeedbackBean.setOrgObsUrl(TextUtils.isEmpty(orgObsUrl) ? "" : orgObsUrl);
        String mSoundContext = cloneGeneratBean.getSoundContext();
        soundFeedbackBean.setSoundContext(TextUtils.isEmpty(mSoundContext) ? "" : mSoundContext);
        String mSoundUrl = mvSoundListBean.getSoundUrl();
        soundFeedbackBean.setSoundUrl(TextUtils.isEmpty(mSoundUrl) ? "" : mSoundUrl);
        String mSoundStyles = createCloneSoundModelBean.getStyle();
        soundFeedbackBean.setSoundStyles(TextUtils.isEmpty(mSoundStyles) ? "" : mSoundStyles);
        soundFeedbackBean.setSoundModelChannerId(mvSoundListBean.getId());
        // 0 marks the report as "not satisfied", and every builder here sets it that way.
        soundFeedbackBean.setIsSatisfy(0);
        soundFeedbackBean.setIsWrong1(isWrong1);
        soundFeedbackBean.setIsWrong2(isWrong2);
        soundFeedbackBean.setIsWrong3(isWrong3);
        soundFeedbackBean.setIsWrong4(isWrong4);
        soundFeedbackBean.setContext(mQuestion);
        return soundFeedbackBean;
    }

    /**
     * The base report holds only the flags, the comment and isSatisfy 0. It is sent as-is for
     * dubbing feedback and is the starting point of getSolneViaNoSatisfy.
     */
    public SoundFeedbackBean getDubVoiceNoSatisfy() {
        SoundFeedbackBean soundFeedbackBean = new SoundFeedbackBean();
        soundFeedbackBean.setIsSatisfy(0);
        soundFeedbackBean.setIsWrong1(isWrong1);
        soundFeedbackBean.setIsWrong2(isWrong2);
        soundFeedbackBean.setIsWrong3(isWrong3);
        soundFeedbackBean.setIsWrong4(isWrong4);
        soundFeedbackBean.setContext(mQuestion);
        return soundFeedbackBean;
    }

    /**
     * Takes the source recording's URL and style from the current celebrity or clone entry. The
     * generated result's URL and id come from the sound list entry.
     */
    public SoundFeedbackBean getSolneViaNoSatisfy(MVGeneratBean mvGeneratBean) {
        SoundFeedbackBean soundFeedbackBean = getDubVoiceNoSatisfy();
        // Each early return yields a bean with only the flags, comment and isSatisfy set, and the
        // caller still posts it.
        if (mvGeneratBean == null) {
            return soundFeedbackBean;
        }
        MVSoundListBean mvSoundListBean = mvGeneratBean.getMvSoundListBean();
        if (mvSoundListBean == null) {
            return soundFeedbackBean;
        }
        CelebrityAndCloneBean celebrityAndCloneBean = mvGeneratBean.getCurCelebrityAndClone();
        if (celebrityAndCloneBean == null) {
            return soundFeedbackBean;
        }
        String orgObsUrl = celebrityAndCloneBean.getSoundUrl();
        soundFeedbackBean.setOrgObsUrl(TextUtils.isEmpty(orgObsUrl) ? "" : orgObsUrl);
        String mSoundUrl = mvSoundListBean.getSoundUrl();
        soundFeedbackBean.setSoundUrl(TextUtils.isEmpty(mSoundUrl) ? "" : mSoundUrl);
        String mSoundStyles = celebrityAndCloneBean.getStyle();
        soundFeedbackBean.setSoundStyles(TextUtils.isEmpty(mSoundStyles) ? "" : mSoundStyles);
        soundFeedbackBean.setSoundModelChannerId(mvSoundListBean.getId());
        return soundFeedbackBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_feedback_matters);
        if (getIntent() != null) {
            // Integer extras are Serializable, so this checks only that some value is present.
            // getIntExtra still falls back to 100001 if that value is not an int.
            if (getIntent().getSerializableExtra(INTENT_EXTRA_TYPE) != null) {
                curType = getIntent().getIntExtra(INTENT_EXTRA_TYPE, 100001);
            }
        }
        // Type 100003 loads nothing, because its report carries only the flags and the comment.
        if (curType == 100001) {
            cloneGeneratBean = VoiceStateCache.getCloneInfo();
        } else if (curType == 100002) {
            mvGeneratBean = VoiceStateCache.getSolneViaInfo();
        } else if (curType == 100004) {
            mvGeneratBean = VoiceStateCache.getTextSpeechInfo();
        }
        // Views must be looked up before initClick attaches listeners to them.
        initView();
        initClick();
    }

    /**
     * The type should be one of the four codes. Any other value leaves the send handler with no
     * branch to run.
     */
    public static void launchFeedbackMattersActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, FeedbackMattersActivity.class);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    public void postFeedback(SoundFeedbackBean soundFeedbackBean) {
        // The map keys are the JSON field names sent to the server. fastjson serialises the map as
        // one JSON object, so the HashMap's order does not matter.
        Map<String, Object> map = new HashMap<>();
        map.put("isWrong1", soundFeedbackBean.getIsWrong1());
        map.put("isWrong2", soundFeedbackBean.getIsWrong2());
        map.put("isWrong3", soundFeedbackBean.getIsWrong3());
        map.put("isWrong4", soundFeedbackBean.getIsWrong4());
        map.put("context", soundFeedbackBean.getContext());
        map.put("orgObsUrl", soundFeedbackBean.getOrgObsUrl());
        map.put("soundContext", soundFeedbackBean.getSoundContext());
        map.put("soundUrl", soundFeedbackBean.getSoundUrl());
        map.put("soundStyles", soundFeedbackBean.getSoundStyles());
        map.put("soundModelChannerId", soundFeedbackBean.getSoundModelChannerId());
        map.put("isSatisfy", soundFeedbackBean.getIsSatisfy());

        // Thanks the user and closes the page on success. The failure callback is empty, so the
        // page stays open and send can be tapped again.
        NetWork.requestWithToken(NetWork.SOUNDMODEL_FEEDBACK, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseBean) {
                ToastUtils.showMessage(getString(R.string.Thank_you_for));
                finish();
            }

            @Override
            public void onFailed(Exception e) {
            }

        });
    }
}
