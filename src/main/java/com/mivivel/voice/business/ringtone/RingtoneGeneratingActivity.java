/*
 * Shows a waiting screen for the CREATE generation source: an animated drawable plus a queue count
 * that drops at random intervals. The count is saved back into RingtoneGenerationManager so a
 * later start continues from it. RingtoneGenerationEvents arrive through EventBus and route to the
 * result page or ErrorSimCallActivity. On creation the manager's current state is checked so an
 * outcome reached before registration is still handled. onDestroy stops the timer and unregisters.
 */
package com.mivivel.voice.business.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ringtone.domain.RingtoneGenerationStateMachine;
import com.mivivel.voice.business.ringtone.event.RingtoneGenerationEvent;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;

import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AI铃声生成中页（用户侧）。
 * 展示生成动画 + 排队人数动画。
 */
public class RingtoneGeneratingActivity extends BaseActivity {

    private TextView tvWait;
    private ImageView gif_speech;

    private int queueCount;
    /**
     * A main-looper handler runs the queue runnable on the UI thread, where it can update tvWait.
     */
    private final Handler queueHandler = new Handler(Looper.getMainLooper());
    private Runnable queueRunnable;
    private final Random random = new Random();

    /**
     * No extras are passed. Result data is read from the manager later.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RingtoneGeneratingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_ringtone_generating);

        TitleBar titleBar = (TitleBar) findViewById(R.id.action_bar_ex);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });

        tvWait = (TextView) findViewById(R.id.tv_generating_wait);
        // tvWait must be assigned first, because startQueueSimulation calls updateQueueUi straight
        // away.
        startQueueSimulation();
        // Registering before the state check catches later events. The check covers outcomes
        // posted earlier.
        EventBus.getDefault().register(this);

        // 冷启动兜底：检查当前状态，如果已经是成功/失败状态，立即处理
        RingtoneGenerationStateMachine.State currentState =
                RingtoneGenerationManager.getInstance().getState(RingtoneGenerationManager.Source.CREATE);
        // Finished states replay through onGenerationEvent: SUCCESS_SHOWN as 3 and FAIL_SHOWN as
        // 2, so they take the same path as live events. IDLE goes straight to the error page. Any
        // other state waits for an event.
        if (currentState == RingtoneGenerationStateMachine.State.SUCCESS_SHOWN) {
            onGenerationEvent(new RingtoneGenerationEvent(
                    3, RingtoneGenerationManager.Source.CREATE));
        } else if (currentState == RingtoneGenerationStateMachine.State.FAIL_SHOWN) {
            onGenerationEvent(new RingtoneGenerationEvent(
                    2, RingtoneGenerationManager.Source.CREATE));
        } else if (currentState == RingtoneGenerationStateMachine.State.IDLE) {
            // 直接跳转失败页
            ErrorSimCallActivity.launchActivity(this);
            finish();
        }

        gif_speech = findViewById(R.id.gif_speech);
        Glide.with(this)
                .load(R.drawable.ai_text_to_speech)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(gif_speech);
    }

    @Override
    public void onDestroy() {
        stopQueueSimulation();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Events run on the main thread, and events for other sources are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenerationEvent(RingtoneGenerationEvent event) {
        if (event.getSource() != RingtoneGenerationManager.Source.CREATE) return;
        // State 3 reads the audio and cover URLs from the manager, opens the result page and
        // finishes this page.
        if (event.getState() == 3) {
            // 成功：进入结果页
            RingtoneResultActivity.startActivity(this,
                    RingtoneGenerationManager.getInstance().getResultAudioUrl(RingtoneGenerationManager.Source.CREATE),
                    RingtoneGenerationManager.getInstance().getResultCoverUrl(RingtoneGenerationManager.Source.CREATE),
                    RingtoneGenerationManager.Source.CREATE);
            finish();
        } else if (event.getState() == 2) {
            // 失败：通知失败页已展示
            RingtoneGenerationManager.getInstance().notifyFailPageShown(RingtoneGenerationManager.Source.CREATE);
            ErrorSimCallActivity.launchActivity(this);
            finish();
        } else if (event.getState() == 5) {
            ErrorSimCallActivity.launchActivity(this);
            finish();
        }
    }

    private void startQueueSimulation() {
        // 新任务起始排队数 = 本次排队池继承的数值（不同任务之间数值继承衰减）
        // 继承数值 > 0 → 继续衰减；继承数值 ≤ 0 → 重新随机 8~22
        queueCount = RingtoneGenerationManager.getInstance().getQueueCount(RingtoneGenerationManager.Source.CREATE);
        // Values of zero or below start fresh at 8 + nextInt(15), which is 8 to 22. Otherwise the
        // inherited value drops by 1 or 2 but stays at least 1. For example, 10 becomes 8 or 9,
        // and 1 stays 1.
        if (queueCount <= 0) {
            queueCount = 8 + random.nextInt(15);   // 8~22 起始
        } else {
            int drop = 1 + random.nextInt(2);       // 1~2 个/跳（保守衰减）
            queueCount = Math.max(1, queueCount - drop);
        }
        // 立即写入排队池
        RingtoneGenerationManager.getInstance().setQueueCount(queueCount, RingtoneGenerationManager.Source.CREATE);
        updateQueueUi();

        // The runnable reschedules itself. Since the count never goes below 1, it stays at 1 once
        // reached.
        queueRunnable = new Runnable() {
            @Override
            public void run() {
                int drop = 1 + random.nextInt(2);   // 1~2 个/跳（保守衰减）
                queueCount = Math.max(1, queueCount - drop);
                RingtoneGenerationManager.getInstance().setQueueCount(queueCount, RingtoneGenerationManager.Source.CREATE);
                updateQueueUi();
                // The delay is 1500 + nextInt(3500), giving 1500 to 4999 ms.
                queueHandler.postDelayed(this, 1500 + random.nextInt(3500)); // 每 1.5~5 秒跳一次
            }
        };
        // The first drop comes 1000 ms after the initial display.
        queueHandler.postDelayed(queueRunnable, 1000);
    }

    /**
     * Nulling the runnable after removal makes a repeated call a no-op.
     */
    private void stopQueueSimulation() {
        if (queueRunnable != null) {
            queueHandler.removeCallbacks(queueRunnable);
            queueRunnable = null;
        }
    }

    private void updateQueueUi() {
        // Locale.UK keeps the formatted count in ASCII digits whatever the device locale is. The
        // count shows up only if the string resource holds a matching integer specifier.
        tvWait.setText(String.format(Locale.UK, getString(R.string.sim_call_content_add_status_tip), queueCount));
    }
}
