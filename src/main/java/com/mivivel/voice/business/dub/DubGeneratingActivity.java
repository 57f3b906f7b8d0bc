/*
 * A waiting screen shown while a dub is generated. It shows a random wait number and an animated
 * image, then moves on to DubResultActivity on state 1 or to FailureBackwardActivity on state 3.
 * The state is read once from DubResultCache at start and afterwards arrives as DubStateEvent over
 * EventBus. The isLauch flag makes sure only one of these navigations happens. When started with
 * the exist-task flag true, the screen only waits and never navigates on its own.
 */
package com.mivivel.voice.business.dub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.solnevia.FailureBackwardActivity;

import org.greenrobot.eventbus.Subscribe;

import com.bumptech.glide.request.RequestOptions;

import java.util.Random;

import logging.Logger;

import org.greenrobot.eventbus.ThreadMode;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.mivivel.voice.business.dub.event.DubStateEvent;

import app.dub2.DubResultCache;
import org.greenrobot.eventbus.EventBus;

public class DubGeneratingActivity extends BaseActivity {

    private static final Logger log = Logger.getLogger(DubGeneratingActivity.class);

    public static String INTENT_EXTRA_EXIST_TASK = "intent_extra_exist_task";
    private boolean isLauch = false;
    private ImageView gif_speech;
    private boolean isExistTask = false;
    /**
     * nextInt(23) gives 0 to 22, so the shown number runs from 1 to 23; a draw of 0 shows 1, and a
     * draw of 22 shows 23.
     */
    private int getRandomLuckNumber() {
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
        RequestOptions options = new RequestOptions().diskCacheStrategy
                (DiskCacheStrategy.ALL);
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
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_magic_voice_generating);
        // The boolean extra is boxed when present, so a null check tells whether it was passed. An
        // absent flag leaves isExistTask false.
        if (getIntent()
                != null && getIntent().getSerializableExtra(INTENT_EXTRA_EXIST_TASK) != null) {
            isExistTask = getIntent().getBooleanExtra(DubGeneratingActivity.INTENT_EXTRA_EXIST_TASK, false);
        }
        // The guard avoids registering twice, which EventBus rejects with an exception.
        // Registration happens before the cache check so events from then on are received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        // When an existing task is flagged, the cache is not checked and onDubSateEvent also
        // returns early.
        if (isExistTask){
            return;
        }
        DubResultBean solneViaResultCache = DubResultCache.getResult();
        // A result that is already cached as failed (3) or succeeded (1) is acted on at once. For
        // any other state, including no cached result, the screen waits for events.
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
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSateEvent(DubStateEvent event) {
        if (isExistTask){
            return;
        }
        // Events that arrive while finishing or after destruction are dropped. States other than 1
        // and 3 are ignored.
        if (!isFinishing() && !isDestroyed()) {
            if (event.getState() == 3) {
                launchActivity(event.getState());
            } else if (event.getState() == 1){
                launchActivity(event.getState());
            }
        }
    }

    /**
     * Stores the caller's flag under INTENT_EXTRA_EXIST_TASK, which onCreate reads back into
     * isExistTask.
     */
    public static void launchActivity(Activity activity, boolean isExitTask) {
        Intent intent = new Intent(activity, DubGeneratingActivity.class);
        intent.putExtra(INTENT_EXTRA_EXIST_TASK, isExitTask);
        activity.startActivity(intent);
    }

    /**
     * isLauch is set before navigating, so a later event or cache hit returns early. finish() runs
     * whenever the guard passes; every caller shown passes only 1 or 3.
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
