/*
 * Plays a scale pulse on a view and returns the running animator, so the caller can cancel it.
 */
package com.mivivel.voice.business.pet.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/** 横幅缩放脉冲，往返后停在原位。 */
public final class PetBannerAlertPulse {

    private static final int REPEAT_COUNT = 3;
    private static final long STEP_MS = 210L;

    private static final float PULSE_SCALE = 1.08f;

    private PetBannerAlertPulse() {}

    public static ObjectAnimator play(View view) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, PULSE_SCALE),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, PULSE_SCALE));
        anim.setDuration(STEP_MS);
        // Three repeats in reverse mode make four 210 ms passes (up, down, up, down), about 840 ms
        // in all, ending at scale 1. The repeat count must stay odd for the view to finish at its
        // original size.
        anim.setRepeatCount(REPEAT_COUNT);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        return anim;
    }
}
