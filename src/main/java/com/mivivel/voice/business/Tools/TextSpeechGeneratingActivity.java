/*
 * Shows a waiting screen while a text-to-speech job runs, then moves to the result or failure
 * screen once the job's status is known. On creation it checks the status cached in
 * VoiceStateCache. After that it listens on the default EventBus for TextSpeechEvent updates.
 * Status 1 opens the result screen, status 3 opens the failure screen, and any other status keeps
 * the user waiting. Both routes go through launchActivity, whose isLauch flag allows only one
 * hand-off.
 */
package com.mivivel.voice.business.Tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.solnevia.FailureBackwardActivity;
import com.mivivel.voice.business.solnevia.SolneViaResultActivity;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import com.bumptech.glide.request.RequestOptions;

import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.mivivel.voice.business.Tools.event.TextSpeechEvent;

import voice.generation.VoiceStateCache;

public class TextSpeechGeneratingActivity extends BaseActivity {
    private ImageView gif_speech;
    private boolean isLauch = false;
    public static void launchTextSpeechGeneratingActivity(Activity activity) {
        Intent intent = new Intent(activity, TextSpeechGeneratingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_speech_generating);

        // Registration happens before the cache check, so later status updates reach
        // onTextSpeechEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // If the cached status is already 1 or 3, launchActivity calls finish here, but initView
        // still runs below on the finishing activity.
        MVGeneratBean bean = VoiceStateCache.getTextSpeechInfo();
        if (null != bean && null != bean.getMvSoundListBean() && bean.getMvSoundListBean().getStatus() == 3) {
            launchActivity(3);
        }
        if (null != bean && null != bean.getMvSoundListBean() && bean.getMvSoundListBean().getStatus() == 1) {
            launchActivity(1);
        }
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private int getRandomLuckNumber() {
        Random r = new Random();
        // nextInt(23) yields 0 to 22, so the wait number shown ranges from 1 to 23.
        return r.nextInt(23) + 1;
    }

    private void initView() {
        findViewById(R.id.ic_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView wait_num_tv = (TextView) findViewById(R.id.wait_num_tv);
        wait_num_tv.setText(getString(R.string.please_wait, "" + getRandomLuckNumber()));
        gif_speech = (ImageView) findViewById(R.id.gif_speech);
        Glide.with(this)
                .load(R.drawable.ai_text_to_speech)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(gif_speech);
    }
    private void launchActivity(int status) {
        // isLauch is set only when a screen is actually launched, while finish runs for any
        // status; callers here pass only 1 or 3.
        if (isLauch) {
            return;
        }
        if (status == 1) {
            isLauch = true;
            SolneViaResultActivity.launchSolneViaResultActivity(this,SolneViaResultActivity.TEXT_SPEECH_GENERATING);
        }else if (status == 3) {
            isLauch = true;
            FailureBackwardActivity.launchFailureBackwardActivity(this, FailureBackwardActivity.TEXT_SPEECH_GENERATING);
        }
        finish();
    }

    //接收文字转语音生成状态的EventBus事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextSpeechEvent(TextSpeechEvent event) {
        // A bus event can still arrive while the activity is finishing or already destroyed, and
        // such events are dropped here.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (event.getStatus() == 3) {
            launchActivity(3);
        }else if (event.getStatus() == 1) {
            launchActivity(1);
        }
    }
}
