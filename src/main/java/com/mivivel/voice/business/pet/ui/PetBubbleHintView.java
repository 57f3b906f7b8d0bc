/*
 * Shows one short hint bubble at a time, at the top centre of this overlay, and removes it on a
 * timer. show asks GuideFrequencyPolicy whether the touchpoint may show a bubble and records the
 * showing before presenting. showNow skips that gate and only checks that the layer is not
 * showing. present replaces any current bubble, slides the new one in and posts dismissTask on the
 * main handler, and fadeOutAndRemove then fades that view and removes it. The bubbleView field and
 * the single dismissTask keep one bubble and one pending dismissal alive.
 */
package com.mivivel.voice.business.pet.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.bean.GuideFrequencyState;
import com.mivivel.voice.business.pet.domain.GuideFrequencyPolicy;
import com.mivivel.voice.business.pet.domain.GuideTouchpoint;
import com.mivivel.voice.business.pet.domain.PetAction;

/**
 * 频控气泡浮层：轻提示气泡，Layer 显示期间不展示
 * ({@link GuideFrequencyState}.isLayerShowing)。
 * 页内单气泡替换：新气泡即刻替换旧气泡，不排队。
 */
public class PetBubbleHintView extends FrameLayout {

    /** 入场 240ms；入场开始 2600ms 后开始 150ms 淡出。 */
    public static final long DURATION_IN_MS = 240;
    /**
     * The hold is counted from when the bubble is added, so the whole appearance lasts about 2600
     * + 150 = 2750 ms.
     */
    public static final long DURATION_HOLD_MS = 2600;
    public static final long DURATION_OUT_MS = 150;

    private static final float ENTER_TRANSLATION_DP = 8;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so that removeCallbacks can cancel exactly the pending
     * dismissal.
     */
    private final Runnable dismissTask = this::fadeOutAndRemove;

    private TextView bubbleView;

    public PetBubbleHintView(Context context) {
        super(context);
    }

    public PetBubbleHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetBubbleHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops any pending dismissal so it never runs against a detached view.
        // The bubble itself goes too, as no timer is left to remove it after a reattach.
        mainHandler.removeCallbacksAndMessages(null);
        removeCurrentBubble();
        super.onDetachedFromWindow();
    }

    /**
     * 尝试展示气泡：频控放行后记录展示并渲染。
     */
    public void show(GuideTouchpoint point, PetAction centerAction, CharSequence copy) {
        GuideFrequencyState state = GuideFrequencyState.currentSession();
        if (!GuideFrequencyPolicy.canShowBubble(state, point, centerAction)) {
            return;
        }
        // The showing is recorded only after the policy allows it and before rendering, so a
        // refused call leaves the frequency state untouched.
        GuideFrequencyPolicy.onBubbleShown(state, point, centerAction);
        present(copy);
    }

    /**
     * 不问频控直接展示；Layer 显示期间丢弃。
     */
    public void showNow(CharSequence copy) {
        GuideFrequencyState state = GuideFrequencyState.currentSession();
        // Only the layer check applies here, and the call is not counted in the frequency state.
        if (state.isLayerShowing()) {
            return;
        }
        present(copy);
    }

    /**
     * 清旧气泡 → 挂新文案 → 缓动入场 + 定时撤销。
     */
    private void present(CharSequence copy) {
        // This also cancels the old bubble's dismissal, so the new bubble gets a full hold time
        // instead of inheriting what was left.
        removeCurrentBubble();
        TextView bubble = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.pet_bubble_hint, this, false);
        bubble.setText(copy);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(bubble, params);
        bubbleView = bubble;

        // Converts dp to pixels: at density 3 the bubble starts 24 px above its final place and
        // slides down.
        float enterOffset = ENTER_TRANSLATION_DP
                * getResources().getDisplayMetrics().density;
        TranslateAnimation enter = new TranslateAnimation(0f, 0f, -enterOffset, 0f);
        enter.setDuration(DURATION_IN_MS);
        bubble.startAnimation(enter);

        mainHandler.postDelayed(dismissTask, DURATION_HOLD_MS);
    }

    private void removeCurrentBubble() {
        mainHandler.removeCallbacks(dismissTask);
        if (bubbleView != null) {
            removeView(bubbleView);
            bubbleView = null;
        }
    }

    /**
     * Runs on the main looper after the hold. A null bubbleView means the bubble was already
     * removed, so nothing is faded.
     */
    private void fadeOutAndRemove() {
        final TextView bubble = bubbleView;
        if (bubble == null) {
            return;
        }
        // 淡出退场：空位移动画只提供时长与结束回调，透明度由 animate() 过渡。
        Animation exit = new TranslateAnimation(0f, 0f, 0f, 0f);
        exit.setDuration(DURATION_OUT_MS);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bubble.animate().alpha(0f).setDuration(DURATION_OUT_MS).start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 若期间已 present 新气泡，bubbleView 已不是本实例——只移除本实例视图。
                removeView(bubble);
                if (bubbleView == bubble) {
                    bubbleView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bubble.startAnimation(exit);
    }
}
