/*
 * Waiting screen shown while a voice is generated. When the page is created, and on each
 * SolneViaEvent, it checks for a finished outcome: status 1 opens the result page and status 3
 * opens the failure page, and then this page closes itself. The isLauch flag makes that hand-off
 * happen at most once, even if the cached status and a later event both report an outcome.
 * Meanwhile it shows an animated drawable and a random wait number.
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
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.utils.TalkingDataUtils;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import voice.generation.VoiceStateCache;

import com.mivivel.voice.business.solnevia.event.SolneViaEvent;

public class SolneViaGeneratingActivity extends BaseActivity {
    /**
     * Set once a result or failure page has been opened; later calls to launchActivity then return
     * early.
     */
    private boolean isLauch = false;
    private ImageView gif_speech;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_magic_voice_generating);
        EventBus.getDefault().register(this);

        // Checks the cached status at once, so a generation that has already finished sends the
        // user straight to its outcome page. launchActivity finishes this page, though initView
        // below still runs.
        MVGeneratBean curMVGeneratBean = VoiceStateCache.getSolneViaInfo();
        if (curMVGeneratBean != null && curMVGeneratBean.getMvSoundListBean() != null && curMVGeneratBean.getMvSoundListBean().getStatus() == 3) {
            launchActivity(3);
        }
        if (curMVGeneratBean != null && curMVGeneratBean.getMvSoundListBean() != null && curMVGeneratBean.getMvSoundListBean().getStatus() == 1) {
            launchActivity(1);
        }

        initView();
        TalkingDataUtils.trackMemberEvent("10100011", "\u8fdb\u5165Magic Voice \u7b49\u5f85\u8bed\u97f3\u751f\u6210\u9875", "\u7528\u6237\u7b49\u5f85AI\u8bed\u97f3\u751f\u6210");
    }

    private void initView() {
        findViewById(R.id.ic_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.wait_num_tv);
        // The wait number is drawn again each time the page is created.
        textView.setText(getString(R.string.please_wait, ""+getRandomLuckNumber()));

        gif_speech = findViewById(R.id.gif_speech);
        // Loads the animated drawable at its original size, with Glide caching every variant on
        // disk.
        Glide.with(this).load(R.drawable.ai_text_to_speech)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(gif_speech);
    }

    public static void launchSolneViaGeneratingActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SolneViaGeneratingActivity.class));
    }

    /**
     * 随机生成等待数字
     */
    private int getRandomLuckNumber() {
        // nextInt(23) gives 0 to 22, and adding 1 shifts that to 1 to 23; for example 0 becomes 1
        // and 22 becomes 23.
        int chance = new Random().nextInt(23) + 1; // 1~23
        return chance;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSolneViaEvent(SolneViaEvent event) {
        // Ignores events once the page is closing, so no second outcome page opens after finish.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // States 2 and 0 are ignored here, so the page keeps waiting.
        if (event.getState() == 3) {
            //合成失败
            launchActivity(3);
        } else if (event.getState() == 1) {
            //合成成功
            launchActivity(1);
        }
    }

    private void launchActivity(int state) {
        if(isLauch) {
            return;
        }
        // Only 1 and 3 are passed in. Each sets isLauch before opening its page, and the page then
        // finishes.
        if (state == 1) {
            //合成成功
            isLauch = true;
            SolneViaResultActivity.launchSolneViaResultActivity( SolneViaGeneratingActivity.this, SolneViaResultActivity.MAGIC_VOICE_GENERATING);
        } else if (state == 3) {
            isLauch = true;
            FailureBackwardActivity.launchFailureBackwardActivity(SolneViaGeneratingActivity.this, FailureBackwardActivity.MAGIC_VOICE_GENERATING);
        }
        this.finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
