/*
 * Draws a talking mouth as a filled oval whose height swings between 15% and 100% of the view
 * while active. setMouthActive starts a repeating reversing ValueAnimator that writes openPhase
 * and invalidates, and onDraw turns openPhase into the oval's height. Turning it off, or detaching
 * from the window, cancels the animator and resets the phase.
 */
package com.mivivel.voice.business.pet.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.mivivel.voice.R;

/**
 * 说话嘴型：播放中显示一个开合往复的椭圆嘴，停止后隐藏。
 */
public final class PetMouthFlapView extends View {

    /** 一次开合周期 ms。 */
    private static final long FLAP_CYCLE_MS = 180L;
    /** 闭合时的高度占比（不完全闭上）。 */
    private static final float CLOSED_FRACTION = 0.15f;

    /**
     * Filled with the pet_home_danger color set in init.
     */
    private final Paint mouthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 开合进度 0-1。 */
    private float openPhase;
    @Nullable
    private ValueAnimator flapAnimator;

    public PetMouthFlapView(Context context) {
        super(context);
        init();
    }

    public PetMouthFlapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Hidden from construction, so the mouth only appears after setMouthActive(true).
        setVisibility(GONE); // 不说话时不显示
        mouthPaint.setStyle(Paint.Style.FILL);
        mouthPaint.setColor(getResources().getColor(R.color.pet_home_danger));
    }

    /** @param active true=开始开合并显示；false=停止并隐藏。 */
    public void setMouthActive(boolean active) {
        // A repeated true does not restart the cycle, because startFlap returns when an animator
        // already exists.
        if (active) {
            setVisibility(VISIBLE);
            startFlap();
        } else {
            stopFlap();
            setVisibility(GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the animator so it no longer invalidates a detached view.
        stopFlap();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth();
        // For a 40 px tall view: at phase 0 the oval is 6 px tall with top 17, and at phase 1 it
        // is the full 40 px. The width always fills the view.
        float h = getHeight() * (CLOSED_FRACTION + (1f - CLOSED_FRACTION) * openPhase);
        float top = (getHeight() - h) / 2f;
        canvas.drawOval(0f, top, w, top + h, mouthPaint);
    }

    private void startFlap() {
        if (flapAnimator != null) {
            return;
        }
        flapAnimator = ValueAnimator.ofFloat(0f, 1f);
        flapAnimator.setDuration(FLAP_CYCLE_MS);
        flapAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes one open-and-close take 360 ms, and the linear interpolator keeps the
        // motion even.
        flapAnimator.setRepeatMode(ValueAnimator.REVERSE);
        flapAnimator.setInterpolator(new LinearInterpolator());
        flapAnimator.addUpdateListener(animation -> {
            openPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        flapAnimator.start();
    }

    private void stopFlap() {
        if (flapAnimator != null) {
            flapAnimator.cancel();
            flapAnimator = null;
        }
        // Resetting the phase makes the next start begin from the nearly closed shape.
        openPhase = 0f;
    }
}
