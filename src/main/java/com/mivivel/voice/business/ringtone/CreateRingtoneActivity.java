/*
 * Builds the prompt-entry screen for ringtone creation and routes the generate tap by the
 * CREATE-source state held in RingtoneGenerationManager. Typing, picking a sample chip, clearing
 * the field and applying a preset all change the EditText. Its TextWatcher then redraws the
 * character counter and the button label and alpha. Sample chips come from a prompt pool fetched
 * asynchronously and are redrawn on refresh taps. The page listens on EventBus from onCreate to
 * onDestroy, so CREATE state changes made meanwhile refresh the button or open the result page.
 */
package com.mivivel.voice.business.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.payment.MemberPageRouter;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.business.ringtone.data.RingtoneRepository;
import com.mivivel.voice.business.ringtone.domain.RingtoneGenerationStateMachine;
import com.mivivel.voice.business.ringtone.domain.RingtonePaywallDecision;
import com.mivivel.voice.business.ringtone.domain.RingtonePromptValidator;
import com.mivivel.voice.business.ringtone.domain.RingtoneStyleSampler;
import com.mivivel.voice.business.ringtone.event.RingtoneGenerationEvent;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创建铃声页。
 *
 * <p>输入铃声描述后点生成：
 * - 生成中 → 忽略点击
 * - 失败 → 跳错误页
 * - 成功 → 跳结果页
 * - 否则按会员状态与配置决定直接生成、假等待或开通会员
 */
public class CreateRingtoneActivity extends BaseActivity {

    /**
     * Intent extra keys written by startActivity and read in onCreate and applyPresetPrompt; both
     * sides must use these constants.
     */
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_PRESET_PROMPT = "preset_prompt";

    private EditText etPrompt;
    private TextView tvCharCount;
    private ImageView tvClear;
    private TextView btnGenerate;

    /** 每次抽取的示例条数。 */
    private static final int STYLE_SAMPLE_COUNT = 3;
    /** 示例文案池。整个 Activity 生命周期内不刷新。 */
    private List<String> stylePool = new java.util.ArrayList<>();
    /**
     * One Random per page, so repeated refresh taps draw from a single sequence.
     */
    private final Random styleRandom = new Random();
    /**
     * Holds the three sample views in layout order; resampleStyles fills them by index, so this
     * list's size, not STYLE_SAMPLE_COUNT, bounds its loop.
     */
    private final List<TextView> styleViews = new java.util.ArrayList<>();

    /** 生成按钮禁用态透明度。 */
    private static final float GENERATE_DISABLED_ALPHA = 0.4f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_create_ringtone);

        TitleBar title = findViewById(R.id.action_bar_ex);
        title.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });

        // Order matters: initView adds the TextWatcher before applyPresetPrompt calls setText, so
        // a preset updates counter and button through the watcher; the explicit
        // updateGenerateButton covers the no-preset case where the watcher never fires.
        initView();
        initStyleSamples();
        applyPresetPrompt();
        updateGenerateButton();
        // Registration comes after the views are bound, since onGenerationEvent calls
        // updateGenerateButton, which uses btnGenerate.
        EventBus.getDefault().register(this);
        RingtoneAnalytics.enterCreatePage(getIntent().getStringExtra(EXTRA_FROM));
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate and runs before super.onDestroy, so no further
        // events reach this page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 拉取示例文案池，拿到后抽样填充示例位。
     */
    private void initStyleSamples() {
        RingtoneRepository.fetchPromptSamples(new RingtoneRepository.DataCallback<List<String>>() {
            @Override
            public void onResult(List<String> pool) {
                // A null result keeps the current pool and leaves the chips as they are.
                if (pool == null) {
                    return;
                }
                stylePool = pool;
                resampleStyles();
            }
        });
    }

    private void initView() {
        etPrompt = findViewById(R.id.et_ringtone_prompt);
        tvCharCount = findViewById(R.id.tv_ringtone_char_count);
        tvClear = findViewById(R.id.tv_ringtone_prompt_clear);
        btnGenerate = findViewById(R.id.btn_ringtone_generate);

        // 最多 200 字
        etPrompt.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(200)
        });
        // TextView also runs its input filters inside setText, so the 200-character cap trims
        // preset and chip text too; the watcher fires for those programmatic changes as well as
        // for typing.
        etPrompt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCharCount();
                updateGenerateButton();
            }
        });
        styleViews.add(findViewById(R.id.tv_ringtone_style_0));
        styleViews.add(findViewById(R.id.tv_ringtone_style_1));
        styleViews.add(findViewById(R.id.tv_ringtone_style_2));
        for (TextView styleTv : styleViews) {
            styleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the whole prompt with the chip's text; the TextWatcher then updates
                    // count and button.
                    etPrompt.setText(((TextView) v).getText().toString());
                }
            });
        }
        findViewById(R.id.iv_ringtone_style_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draws a fresh sample from the pool already held; it does not fetch again.
                resampleStyles();
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPrompt.setText("");
            }
        });
        btnGenerate.setOnClickListener(generateClickListener);

        // Draws the counter for the initial empty field; later updates come from the TextWatcher.
        updateCharCount();
    }

    private final View.OnClickListener generateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onGenerateClick();
        }
    };

    private void onGenerateClick() {
        // State is checked before input validation, so while a CREATE task is generating, failed
        // or succeeded, a tap is handled by that state even if the field is empty.
        RingtoneGenerationStateMachine.State state = RingtoneGenerationManager.getInstance()
                .getState(RingtoneGenerationManager.Source.CREATE);
        if (state == RingtoneGenerationStateMachine.State.GENERATING) {
            // 生成中忽略点击，进度已在按钮上显示
            return;
        }
        // Tells the manager the failure page is being shown before opening it, then returns
        // without starting a new generation.
        if (state == RingtoneGenerationStateMachine.State.FAIL_SHOWN) {
            RingtoneGenerationManager.getInstance().notifyFailPageShown(
                    RingtoneGenerationManager.Source.CREATE);
            Intent intent = new Intent(this, ErrorSimCallActivity.class);
            startActivity(intent);
            return;
        }
        if (state == RingtoneGenerationStateMachine.State.SUCCESS_SHOWN) {
            // 已生成成功，点击跳到结果页
            RingtoneResultActivity.startActivity(this,
                    RingtoneGenerationManager.getInstance().getResultAudioUrl(RingtoneGenerationManager.Source.CREATE),
                    RingtoneGenerationManager.getInstance().getResultCoverUrl(RingtoneGenerationManager.Source.CREATE),
                    RingtoneGenerationManager.Source.CREATE);
            return;
        }

        // Reached only when the state is none of GENERATING, FAIL_SHOWN or SUCCESS_SHOWN.
        String prompt = etPrompt.getText().toString();
        if (!RingtonePromptValidator.isValid(prompt)) {
            // The dimmed button still receives clicks, so this check is what stops an invalid
            // prompt from being submitted.
            ToastUtil.show(R.string.ringtone_prompt_tip);
            return;
        }

        // The action depends on VIP status, the fake-waiting config switch and the trigger; only
        // FAKE_WAITING and GO_VIP return early, and any other action falls through to a real
        // submission.
        RingtonePaywallDecision.Action action = RingtonePaywallDecision.decide(
                AccountManager.isVip(),
                ConfigInfo.getInstance().getRingtoneFakeWaitingSwitch(),
                RingtonePaywallDecision.Trigger.ONE_CLICK_GENERATE);

        if (action == RingtonePaywallDecision.Action.FAKE_WAITING) {
            RingtoneAnalytics.fakeWaitingTriggered();
            PaymentGeneratingActivity.launchPaymentGeneratingActivity(this);
            return;
        }
        if (action == RingtonePaywallDecision.Action.GO_VIP) {
            RingtoneAnalytics.paywallBlocked("one_click_generate");
            MemberPageRouter.launchFromVipClick(this, "铃声");
            return;
        }

        // The progress page opens and this page is finished before submit; finish only schedules
        // destruction, so submit still runs with the prompt read above.
        RingtoneGeneratingActivity.startActivity(this);
        finish();

        RingtoneGenerationManager.getInstance().submit(prompt, RingtoneGenerationManager.Source.CREATE, null);
    }

    /**
     * 从 stylePool 中随机抽 3 条填入示例位，多余的示例位隐藏。
     */
    private void resampleStyles() {
        // Chips beyond the number of picks are hidden; for example, two picks leave chips 0 and 1
        // visible with new text and chip 2 GONE.
        List<String> picks = RingtoneStyleSampler.sample(stylePool, STYLE_SAMPLE_COUNT, styleRandom);
        for (int i = 0; i < styleViews.size(); i++) {
            if (i < picks.size()) {
                styleViews.get(i).setText(picks.get(i));
                styleViews.get(i).setVisibility(View.VISIBLE);
            } else {
                styleViews.get(i).setVisibility(View.GONE);
            }
        }
    }

    private void applyPresetPrompt() {
        String presetPrompt = getIntent().getStringExtra(EXTRA_PRESET_PROMPT);
        // A null or empty extra leaves the field empty, so the page opens with no prompt.
        if (presetPrompt != null && !presetPrompt.isEmpty()) {
            etPrompt.setText(presetPrompt);
        }
    }

    private void updateCharCount() {
        // Locale.US keeps the digits ASCII whatever the device language; the 200 here must match
        // the LengthFilter cap in initView, e.g. 12 typed characters show 12 against 200 in the
        // resource's format.
        tvCharCount.setText(String.format(Locale.US,
                getString(R.string.ringtone_char_count_format),
                etPrompt.getText().length(),
                200));
    }

    /** 按生成态 + 输入内容切按钮文案 / 禁用态。*/
    private void updateGenerateButton() {
        RingtoneGenerationStateMachine.State state = RingtoneGenerationManager.getInstance()
                .getState(RingtoneGenerationManager.Source.CREATE);
        // FAIL_SHOWN shares the generating label; the failure surfaces only when the button is
        // tapped and onGenerateClick opens the error page.
        boolean generating = state == RingtoneGenerationStateMachine.State.GENERATING
                || state == RingtoneGenerationStateMachine.State.FAIL_SHOWN;
        if (generating) {
            btnGenerate.setText(R.string.ringtone_create_generating);
        } else if (state == RingtoneGenerationStateMachine.State.SUCCESS_SHOWN) {
            btnGenerate.setText(R.string.ringtone_create_success);
        } else {
            btnGenerate.setText(R.string.ringtone_create_generate);
        }

        // Validity changes only the alpha, 1 or 0.4, not setEnabled, so taps still reach
        // onGenerateClick.
        boolean enabled = RingtonePromptValidator.isValid(etPrompt.getText().toString());
        btnGenerate.setAlpha(enabled ? 1f : GENERATE_DISABLED_ALPHA);
    }

    /**
     * presetPrompt and from may be null; applyPresetPrompt ignores a null or empty preset and from
     * goes to analytics as given.
     */
    public static void startActivity(Context ctx, String presetPrompt, String from) {
        Intent intent = new Intent(ctx, CreateRingtoneActivity.class);
        intent.putExtra(EXTRA_PRESET_PROMPT, presetPrompt);
        intent.putExtra(EXTRA_FROM, from);
        ctx.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenerationEvent(RingtoneGenerationEvent event) {
        // Events for other sources, such as EASTER, are ignored here.
        if (event.getSource() != RingtoneGenerationManager.Source.CREATE) {
            return;
        }
        // State 3 navigates only while RESUMED, so a success that arrives while another page
        // covers this one opens nothing; this branch does not redraw the button, and the success
        // label appears on the next updateGenerateButton call, such as after a text change.
        if (event.getState() == 3) {
            // 成功 → 页面在前台时跳结果页
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                RingtoneResultActivity.startActivity(this,
                        RingtoneGenerationManager.getInstance().getResultAudioUrl(RingtoneGenerationManager.Source.CREATE),
                        RingtoneGenerationManager.getInstance().getResultCoverUrl(RingtoneGenerationManager.Source.CREATE),
                        RingtoneGenerationManager.Source.CREATE);
            }
        } else {
            // 其他状态变化都刷一次按钮文案/禁用态
            updateGenerateButton();
        }
    }
}
