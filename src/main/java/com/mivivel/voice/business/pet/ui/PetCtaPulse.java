package com.mivivel.voice.business.pet.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * CTA 缩放脉冲动画：1.0 ↔ 1.05 往返，重复 5 次（reverse），约 2.1 秒后回到原大小。
 */
public final class PetCtaPulse {

    private static final int REPEAT_COUNT = 5;
    private static final long STEP_MS = 350L;

    private static final float PULSE_SCALE = 1.05f;

    private PetCtaPulse() {}

    public static void play(View view) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, PULSE_SCALE),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, PULSE_SCALE));
        anim.setDuration(STEP_MS);
        // 5 repeats mean 6 runs of 350 ms. An even number of runs ends at scale 1, so the repeat
        // count must stay odd.
        anim.setRepeatCount(REPEAT_COUNT);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }
}
