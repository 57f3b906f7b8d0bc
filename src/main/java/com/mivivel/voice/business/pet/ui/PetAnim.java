/*
 * Shared easing curves and small interpolation helpers for the pet animations. keyframe maps a
 * sub-range of the overall fraction onto lerp, and triangle turns a 0..1 fraction into a rise and
 * fall. Together they let one animator value drive several staged properties.
 */
package com.mivivel.voice.business.pet.ui;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * 宠物动效的共享数学：无状态插值函数与共享插值器，不碰视图状态。
 */
public final class PetAnim {

    private PetAnim() {}

    /** 共享插值器。 */
    public static final Interpolator EASE_STANDARD = new PathInterpolator(0.2f, 0f, 0f, 1f);
    public static final Interpolator EASE_DECEL = new PathInterpolator(0.05f, 0.7f, 0.1f, 1f);
    public static final Interpolator EASE_ACCEL = new PathInterpolator(0.3f, 0f, 0.8f, 0.15f);
    public static final Interpolator LINEAR = new LinearInterpolator();

    /** 标准缓动 ease-standard:(0.2,0,0,1)。 */
    public static float easeStandard(float fraction) {
        return EASE_STANDARD.getInterpolation(fraction);
    }

    /** 线性插值:fraction=0→start,=1→end,无夹紧。 */
    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    /** 单段关键帧:fraction ≤ start 取 from,≥ end 取 to,之间线性插值。 */
    public static float keyframe(float fraction, float start, float end,
                                 float from, float to) {
        if (fraction <= start) {
            return from;
        }
        if (fraction >= end) {
            return to;
        }
        // Example: fraction 0.5 with start 0.4, end 0.6, from 0 and to 10 gives a local fraction
        // of 0.5 and a value of 5. When start equals end, one of the checks above always returns
        // first, so the division is never reached.
        return lerp(from, to, (fraction - start) / (end - start));
    }

    /** 三角波 0→1→0(fraction 0.5 处取峰)。 */
    public static float triangle(float fraction) {
        // Fraction 0.25 gives 0.5, and so does 0.75. Inputs outside 0..1 are not clamped.
        return fraction < 0.5f ? fraction * 2f : 2f - fraction * 2f;
    }
}
