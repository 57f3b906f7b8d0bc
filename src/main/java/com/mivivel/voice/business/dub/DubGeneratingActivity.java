package com.mivivel.voice.business.dub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.o_2;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.solnevia.FailureBackwardActivity;

import fl.m_2;

import i5.h_2;

import java.util.Random;

import jl.b_2;

import org.greenrobot.eventbus.ThreadMode;

import r4.j_2;

import event.DubStateEvent;

import app.dub2.DubResultCache;

/**
 * Waiting screen while a dub is generated. It moves to the result screen on state 1 or the failure
 * screen on state 3. That state comes from the cached result at start or from a later state event.
 */
public class DubGeneratingActivity extends BaseActivity {

    private static final jl.a_2 log = b_2.i(DubGeneratingActivity.class);

    public static String INTENT_EXTRA_EXIST_TASK = "intent_extra_exist_task";
    /**
     * Set once a result screen is opened, so a cached state and an event cannot both launch one.
     */
    private boolean isLauch = false;
    private ImageView gif_speech;
    private boolean isExistTask = false;
    private int getRandomLuckNumber() {
        // nextInt(23) gives 0..22, so the shown number is 1..23.
        return new Random().nextInt(23) + 1;
    }

    private void initView() {
        findViewById(R.id.ic_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DubGeneratingActivity.this.finish();
            }
        });
        TextView mTitleTv = findViewById(R.id.wait_num_tv);
        mTitleTv.setText(getString(R.string.please_wait, "" + getRandomLuckNumber()));

        gif_speech = findViewById(R.id.gif_speech);
        h_2 options = new h_2().diskCacheStrategy
                (j_2.a);
        Glide.with(this)
                .load(R.drawable.ai_text_to_speech)
                .apply(options)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(gif_speech);

    }

    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, DubGeneratingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        o_2.t0(this).E();
        setContentView(R.layout.activity_magic_voice_generating);
        // The flag is read only when the extra is present; otherwise it stays false.
        if (getIntent()
                != null && getIntent().getSerializableExtra(INTENT_EXTRA_EXIST_TASK) != null) {
            isExistTask = getIntent().getBooleanExtra(DubGeneratingActivity.INTENT_EXTRA_EXIST_TASK, false);
        }
        if (!fl.c_2.c().j(this)) {
            fl.c_2.c().p(this);
        }
        initView();
        // With an existing task the screen only waits. Neither the cache nor events navigate away.
        if (isExistTask){
            return;
        }
        // Covers a result that was already final before this screen opened. Later changes arrive
        // through onDubSateEvent.
        DubResultBean solneViaResultCache = DubResultCache.getResult();
        if (solneViaResultCache != null
                && solneViaResultCache.getState() == 3) {
            launchActivity(3);
        }
        if (solneViaResultCache != null
                &&( solneViaResultCache.getState() == 1 )){
            launchActivity(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fl.c_2.c().r(this);
    }


    @m_2(threadMode = ThreadMode.MAIN)
    public void onDubSateEvent(DubStateEvent event) {
        if (isExistTask){
            return;
        }
        // Ignores events that arrive while the screen is finishing or destroyed. Only states 1 and
        // 3 navigate.
        if (!isFinishing() && !isDestroyed()) {
            if (event.getState() == 3) {
                launchActivity(event.getState());
            } else if (event.getState() == 1){
                launchActivity(event.getState());
            }
        }
    }

    public static void launchActivity(Activity activity, boolean isExitTask) {
        Intent intent = new Intent(activity, DubGeneratingActivity.class);
        intent.putExtra(INTENT_EXTRA_EXIST_TASK, isExitTask);
        activity.startActivity(intent);
    }

    /**
     * Callers pass only 1 or 3. Any call after the first is ignored, and the screen closes after
     * launching.
     */
    private void launchActivity(int state) {
        if (isLauch) {
            return;
        }
        if (state == 1) {
            isLauch = true;
            //跳转成功页面
            DubResultActivity.launch(this);
        } else if (state == 3) {
            isLauch = true;
            //跳转失败页面
            FailureBackwardActivity.launchFailureBackwardActivity(this, FailureBackwardActivity.DUB_GENERATING);
        }
        this.finish();
    }
}
