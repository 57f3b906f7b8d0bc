/*
 * Shows a waiting screen while a voice clone is generated and moves on once the outcome is known.
 * onCreate registers with EventBus before it checks the cached status in VoiceStateCache, and
 * onDestroy unregisters, so CloneEvent updates arrive for the screen's whole lifetime. Both the
 * cache check and onCloneEvent go through launchActivity, whose one-shot flag lets only the first
 * result open a follow-up screen. The view shows a random wait number and an animated image loaded
 * through Glide at original size.
 */
package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.utils.TalkingDataUtils;

import com.mivivel.voice.business.solnevia.event.CloneEvent;
import voice.generation.VoiceStateCache;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Waiting screen for clone generation. It closes itself and opens the result screen on status 1 or
 * the failure screen on status 3. The status comes from the cached clone info at creation or from
 * a CloneEvent on the main thread.
 */
public class CloneGeneratingActivity extends BaseActivity {

    private ImageView gif_speech;

    /**
     * Set once a result screen has been opened; every later call to launchActivity returns
     * immediately.
     */
    private boolean isLauch = false;

    /**
     * nextInt(23) yields 0 to 22, so the result is 1 to 23; for example, 0 becomes 1.
     */
    private int getRandomLuckNumber(){
        return new Random().nextInt(23)+1;
    }
    private void initView() {
        findViewById(R.id.ic_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView wait_number = findViewById(R.id.wait_num_tv);
        wait_number.setText(getString(R.string.please_wait,""+getRandomLuckNumber()));
        gif_speech = findViewById(R.id.gif_speech);
        Glide.with(this)
                .load(R.drawable.ai_text_to_speech)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(gif_speech);
    }

    public static void launchCloneGeneratingActivity(Activity activity) {
        Intent intent = new Intent(activity, CloneGeneratingActivity.class);
        activity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_clone_generating);
        EventBus.getDefault().register(this);
        CloneGeneratBean cloneInfo = VoiceStateCache.getCloneInfo();
        // Status 3 is checked before status 1. If the cache already holds a result, the next
        // screen opens and this one finishes, though initView below still runs.
        if (cloneInfo != null && cloneInfo.getMvSoundListBean() != null
                && cloneInfo.getMvSoundListBean().getStatus() == 3) {
            launchActivity(3);
        }
        if (cloneInfo != null && cloneInfo.getMvSoundListBean() != null
                && cloneInfo.getMvSoundListBean().getStatus() == 1) {
            launchActivity(1);
        }
        initView();
        TalkingDataUtils.trackMemberEvent("109007", "进入Clone 生成页", "clone-用户等待AI语音生成");
    }


    private void launchActivity(int status) {
        // Ignoring calls after the first result stops a cached status and a later event from both
        // opening screens.
        if (isLauch) return;
        if (status == 1) {
            isLauch = true;
            CloneResultActivity.launchCloneResultActivity(CloneGeneratingActivity.this);
        } else if (status == 3) {
            isLauch = true;
            FailureBackwardActivity.launchFailureBackwardActivity(CloneGeneratingActivity.this, FailureBackwardActivity.CLONE_GENERATING);
        }
        // Finishing removes the waiting screen from the back stack.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloneEvent(CloneEvent event) {
        // Events that arrive while the screen is closing are dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (event.getStatus() == 3) {
            launchActivity(3);
        } else if (event.getStatus() == 1) {
            launchActivity(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so that EventBus keeps no reference to the destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }
}
