/*
 * Shown after one of four generation jobs fails, chosen by an int extra. On creation it resets the
 * cached state of that job type and posts the matching event with 0 over EventBus, then offers a
 * back arrow and a button that both just close the screen. The button text differs only for a
 * failed clone.
 */
package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.Tools.event.TextSpeechEvent;
import com.mivivel.voice.business.dub.event.DubStateEvent;
import com.mivivel.voice.business.solnevia.event.CloneEvent;
import com.mivivel.voice.business.solnevia.event.SolneViaEvent;

import org.greenrobot.eventbus.EventBus;

import app.dub2.DubResultCache;
import voice.generation.VoiceStateCache;

/**
 * 生成失败页：魔性换声、文字转语音、AI配音或声音克隆生成失败后打开，返回即可重新生成
 */
public class FailureBackwardActivity extends BaseActivity {
    /**
     * These codes are put under INTENT_EXTRA_TYPE by launchFailureBackwardActivity and read back
     * in onCreate.
     */
    public static int MAGIC_VOICE_GENERATING = 10001;
    public static int TEXT_SPEECH_GENERATING = 10002;
    public static int DUB_GENERATING = 10003;
    public static int CLONE_GENERATING = 10004;
    public static String INTENT_EXTRA_TYPE = "intent_extra_type";

    private int curType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_failure_backward);
        // A missing extra falls back to the magic-voice case.
        curType = getIntent().getIntExtra(INTENT_EXTRA_TYPE, MAGIC_VOICE_GENERATING);
        // The failed job has been shown, so its job is reset and a new one can start.
        if (curType == CLONE_GENERATING) {
            VoiceStateCache.resetCloneInfo();
            EventBus.getDefault().post(new CloneEvent(0));
        } else if (curType == DUB_GENERATING) {
            DubResultCache.clearResult();
            EventBus.getDefault().post(new DubStateEvent(0));
        } else if (curType == MAGIC_VOICE_GENERATING) {
            VoiceStateCache.resetSolneViaInfo();
            EventBus.getDefault().post(new SolneViaEvent(0));
        } else {
            // This last branch covers TEXT_SPEECH_GENERATING and also any unrecognized code, which
            // therefore resets the text-to-speech state.
            VoiceStateCache.resetTextSpeechInfo();
            EventBus.getDefault().post(new TextSpeechEvent(0));
        }

        TitleBar actionBarEx = (TitleBar) findViewById(R.id.action_bar_ex);
        actionBarEx.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });
        TextView backwardTv = findViewById(R.id.backward_tv);
        // CLONE_GENERATING gets its own message; every other type shares the generic one.
        backwardTv.setText(curType == CLONE_GENERATING ? R.string.clone_generate_failed_backward
                : R.string.generate_failed_backward);
        backwardTv.setOnClickListener(v -> finish());
    }

    /**
     * Callers pass one of the four codes above; any other value ends up in the text-to-speech
     * branch of onCreate.
     */
    public static void launchFailureBackwardActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, FailureBackwardActivity.class);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        activity.startActivity(intent);
    }
}
