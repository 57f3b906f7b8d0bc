/*
 * Shows a simulated waiting queue while an EASTER-source ringtone is generated, then moves to the
 * result or error page when RingtoneGenerationManager reports an outcome. A main-thread Handler
 * keeps reposting one Runnable that lowers a random queue number, from onCreate until onDestroy
 * removes it. Members only wait, and on entry the current task state is replayed through the
 * EventBus handler. Non-members see a VIP button; once onResume finds the account is VIP, the page
 * switches to member mode and submits the prompt from the intent.
 */
package com.mivivel.voice.business.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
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
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.payment.MemberPageRouter;
import com.mivivel.voice.business.ringtone.domain.RingtoneGenerationStateMachine;
import com.mivivel.voice.business.ringtone.event.RingtoneGenerationEvent;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;

import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 彩蛋铃声生成等待页。
 *
 * <p>非会员：展示排队模拟 + 「开通会员」按钮；开通后回到本页即提交生成。
 * <p>会员：展示排队计数；进入时检查当前任务状态，EventBus 收到成功 → 跳结果页，失败 → 跳错误页。
 *
 * <p>排队计数：会员初值 [5, 20]，非会员初值 [30, 100]；进页 1s 后开始，
 * 每 1.5-3.5s 随机递减 1-2，最小为 1。
 */
public class EasterEggGeneratingActivity extends BaseActivity {

    /**
     * Intent extra keys shared by startMember, startNonMember and onCreate.
     */
    private static final String EXTRA_MEMBER = "extra_member";
    private static final String EXTRA_PROMPT = "extra_prompt";

    /** 非会员初始排队范围 [30, 100]。 */
    private static final int NON_MEMBER_QUEUE_MIN = 30;
    /**
     * Span is the number of values in the range, passed to nextInt: 100 - 30 + 1 = 71, so rolls
     * land in 30..100 inclusive.
     */
    private static final int NON_MEMBER_QUEUE_SPAN = 100 - NON_MEMBER_QUEUE_MIN + 1;
    /** 会员初始排队范围 [5, 20]。 */
    private static final int MEMBER_QUEUE_MIN = 5;
    private static final int MEMBER_QUEUE_SPAN = 20 - MEMBER_QUEUE_MIN + 1;
    /** 每次递减 tick 间隔 1.5-3.5s 随机。 */
    private static final long QUEUE_DECREMENT_MIN_MS = 1500;
    /**
     * Added to the 1500 ms base through nextInt, giving delays from 1500 to 3499 ms.
     */
    private static final long QUEUE_DECREMENT_SPAN_MS = 2000;
    /** 首次 tick 在进页后 1s 发起。 */
    private static final long QUEUE_FIRST_DELAY_MS = 1000;

    private TextView tvWait;
    private TextView btnGenerate;
    private final Handler queueHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * The single self-reposting tick; null once stopQueueSimulation has run.
     */
    private Runnable queueRunnable;
    private int queueCount;
    /**
     * Limits the queue-shown analytics call to the first UI update of each page instance.
     */
    private boolean queueShownReported;

    /**
     * Starts from the intent extra and can only change from false to true, in onResume.
     */
    private boolean member;
    private String prompt;

    /** 按会员状态 roll 首值。 */
    public static int rollQueueCount(boolean isVip, Random random) {
        // Example: isVip true with nextInt(16) returning 0 gives 5, and returning 15 gives 20.
        return isVip
                ? MEMBER_QUEUE_MIN + random.nextInt(MEMBER_QUEUE_SPAN)
                : NON_MEMBER_QUEUE_MIN + random.nextInt(NON_MEMBER_QUEUE_SPAN);
    }

    /** 按当前值随机递减 1-2，最小为 1。 */
    public static int nextQueueCount(int current, Random random) {
        // dec is 1 or 2; for example, current 2 with dec 2 gives 0, clamped to 1, and every later
        // tick then stays at 1.
        int dec = 1 + random.nextInt(2);
        return Math.max(1, current - dec);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_easter_egg_generating);

        member = getIntent().getBooleanExtra(EXTRA_MEMBER, false);
        prompt = getIntent().getStringExtra(EXTRA_PROMPT);

        TitleBar title = findViewById(R.id.action_bar_ex);
        title.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });

        tvWait = findViewById(R.id.tv_generating_wait);
        btnGenerate = findViewById(R.id.btn_easter_generate);
        // Members get no button; for non-members it opens the VIP page, and onResume handles the
        // return.
        btnGenerate.setVisibility(member ? View.GONE : View.VISIBLE);
        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtoneAnalytics.easterPaywallBlocked();
                MemberPageRouter.launchFromVipClick(EasterEggGeneratingActivity.this, "铃声");
            }
        });

        // The first count is drawn and shown at once, before the first delayed tick.
        startQueueSimulation();

        // Registered before the member check, so outcomes posted later still arrive, while the
        // check covers outcomes reached before this page opened.
        EventBus.getDefault().register(this);
        if (member) {
            checkTaskStateOnEnter();
        }
        ImageView gif_speech = findViewById(R.id.gif_speech);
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

    /** 会员进入时查询当前任务状态。*/
    private void checkTaskStateOnEnter() {
        RingtoneGenerationStateMachine.State current =
                RingtoneGenerationManager.getInstance().getState(RingtoneGenerationManager.Source.EASTER);
        // Outcomes already reached are replayed as events with state 3 for SUCCESS_SHOWN and 2 for
        // FAIL_SHOWN, so the result and error paths stay in onGenerationEvent; any other non-IDLE
        // state does nothing here and waits for an event.
        if (current == RingtoneGenerationStateMachine.State.SUCCESS_SHOWN) {
            onGenerationEvent(new RingtoneGenerationEvent(3, RingtoneGenerationManager.Source.EASTER));
        } else if (current == RingtoneGenerationStateMachine.State.FAIL_SHOWN) {
            onGenerationEvent(new RingtoneGenerationEvent(2, RingtoneGenerationManager.Source.EASTER));
        } else if (current == RingtoneGenerationStateMachine.State.IDLE) {
            // IDLE 表示没有进行中的任务 → 跳错误页并关闭本页
            ErrorSimCallActivity.launchActivity(this);
            // Finishing inside onCreate still leads to onDestroy, which stops the queue and
            // unregisters from EventBus.
            finish();
        }
    }

    private void startQueueSimulation() {
        queueCount = rollQueueCount(member, random);
        updateQueueUi();
        queueRunnable = new Runnable() {
            @Override
            public void run() {
                queueCount = nextQueueCount(queueCount, random);
                updateQueueUi();
                // The runnable reposts itself through the field with a fresh random delay;
                // removeCallbacks in stopQueueSimulation breaks the chain.
                queueHandler.postDelayed(queueRunnable,
                        QUEUE_DECREMENT_MIN_MS + random.nextInt((int) QUEUE_DECREMENT_SPAN_MS));
            }
        };
        queueHandler.postDelayed(queueRunnable, QUEUE_FIRST_DELAY_MS);
    }

    private void stopQueueSimulation() {
        if (queueRunnable != null) {
            // Drops any pending tick, so the main-looper Handler holds no Runnable referring to
            // this page after destroy.
            queueHandler.removeCallbacks(queueRunnable);
            queueRunnable = null;
        }
    }

    private void updateQueueUi() {
        if (!queueShownReported) {
            queueShownReported = true;
            RingtoneAnalytics.easterQueueShown();
        }
        // Locale.UK fixes how the count is formatted, whatever the device language.
        tvWait.setText(String.format(Locale.UK,
                getString(R.string.ringtone_easter_generating_queue), queueCount));
    }

    /** 提交彩蛋铃声生成；prompt 为空时静默返回不提交。*/
    private void submitWithPrompt() {
        // Pages opened with startMember carry no prompt, so a submission only happens for
        // startNonMember launches with a non-empty prompt.
        if (TextUtils.isEmpty(prompt)) {
            return;
        }
        RingtoneGenerationManager.getInstance().submit(prompt, RingtoneGenerationManager.Source.EASTER,
                new RingtoneGenerationManager.SubmitCallback() {
                    @Override
                    public void onSubmitted() {
                        RingtoneAnalytics.easterSubmit();
                    }

                    @Override
                    public void onSubmitFailed() {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从付费页返回后 VIP 状态可能已变化 → 立即切会员视图 + 提交 prompt
        if (!member && AccountManager.isVip()) {
            member = true;
            btnGenerate.setVisibility(View.GONE);
            submitWithPrompt();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenerationEvent(RingtoneGenerationEvent event) {
        if (event.getSource() != RingtoneGenerationManager.Source.EASTER) {
            return;
        }
        // Each handled outcome opens the next page and finishes this one; unlike the create page
        // there is no foreground check, so it navigates even while paused.
        if (event.getState() == 3) {
            RingtoneAnalytics.easterGenerateSuccess();
            RingtoneResultActivity.startActivity(this,
                    RingtoneGenerationManager.getInstance().getResultAudioUrl(RingtoneGenerationManager.Source.EASTER),
                    RingtoneGenerationManager.getInstance().getResultCoverUrl(RingtoneGenerationManager.Source.EASTER),
                    RingtoneGenerationManager.Source.EASTER);
            finish();
        } else if (event.getState() == 2) {
            RingtoneAnalytics.easterGenerateFail();
            RingtoneGenerationManager.getInstance().notifyFailPageShown(RingtoneGenerationManager.Source.EASTER);
            ErrorSimCallActivity.launchActivity(this);
            finish();
        } else if (event.getState() == 5) {
            RingtoneAnalytics.easterGenerateFail();
            ErrorSimCallActivity.launchActivity(this);
            finish();
        }
    }

    /**
     * Member mode with no prompt: the page only shows an EASTER task already held by the manager,
     * and an IDLE state sends the user to the error page.
     */
    public static void startMember(Context context) {
        context.startActivity(new Intent(context, EasterEggGeneratingActivity.class)
                .putExtra(EXTRA_MEMBER, true));
    }

    /**
     * Non-member mode; the prompt is held until the account turns VIP and is then submitted from
     * onResume.
     */
    public static void startNonMember(Context context, String prompt) {
        context.startActivity(new Intent(context, EasterEggGeneratingActivity.class)
                .putExtra(EXTRA_MEMBER, false)
                .putExtra(EXTRA_PROMPT, prompt));
    }
}
