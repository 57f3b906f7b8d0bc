/*
 * Custom view that draws a cloud of five overlapping circles with three dots inside. Each circle
 * is filled and then stroked in turn, so later circles paint over the outlines of earlier ones
 * where they overlap. setProcessing shows the view and starts a reversing linear animator that
 * writes dotsPhase and invalidates on every frame; onDraw reads that phase to lift and fade the
 * dots. Hiding the view or detaching it from the window cancels and drops the animator.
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
 * 思考云：处理中显示由若干圆叠成的云朵（填充 + 描边），云内三个圆点随动画往复上浮并渐显。
 */
public final class PetThinkCloudView extends View {

    /** 云朵中心相对宽高的比例。 */
    private static final float CLOUD_CENTER_X = 0.50f;
    /**
     * Example: in a 200x400 view the cloud centre is at (100, 52).
     */
    private static final float CLOUD_CENTER_Y = 0.130f;
    /** 云朵基准半径相对短边的比例。 */
    private static final float CLOUD_RADIUS_FRACTION = 0.075f;
    /** 思考点往复周期 ms。 */
    private static final long DOTS_CYCLE_MS = 1_000L;
    /** 思考点最大上浮距离 px。 */
    private static final int DOT_LIFT_PX = 6;

    private final Paint cloudFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cloudStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 思考点动画进度 0-1（线性往复），三点共用。 */
    private float dotsPhase;
    @Nullable
    private ValueAnimator dotsAnimator;

    public PetThinkCloudView(Context context) {
        super(context);
        init();
    }

    public PetThinkCloudView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(GONE); // 非处理中不显示
        cloudFill.setStyle(Paint.Style.FILL);
        cloudFill.setColor(getResources().getColor(R.color.pet_home_cloud_fill));
        cloudStroke.setStyle(Paint.Style.STROKE);
        cloudStroke.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f); // 1.5dp 描线
        cloudStroke.setColor(getResources().getColor(R.color.pet_home_cloud_border));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.pet_home_accent));
    }

    /** @param processing true=处理中显示思考云；false=隐藏。 */
    public void setProcessing(boolean processing) {
        // The view becomes visible before the animation starts, and when hiding, the animation is
        // cancelled before the view goes GONE.
        if (processing) {
            setVisibility(VISIBLE);
            startDots();
        } else {
            stopDots();
            setVisibility(GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Detaching cancels the animator so it stops invalidating an off-screen view; a later
        // setProcessing(true) builds a new one.
        stopDots();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Example: a 200x400 view gives size 200, radius 15, centre (100, 52), spreadX 17.25 and
        // riseY 3.75. The left circle then sits at (82.75, 55.75) with radius 10.5.
        float size = Math.min(getWidth(), getHeight());
        float radius = size * CLOUD_RADIUS_FRACTION;
        float centerX = getWidth() * CLOUD_CENTER_X;
        float centerY = getHeight() * CLOUD_CENTER_Y;
        float spreadX = radius * 1.15f;
        float riseY = radius * 0.25f;
        drawCloudCircle(canvas, centerX - spreadX, centerY + riseY, radius * 0.7f); // 左
        drawCloudCircle(canvas, centerX - spreadX * 0.55f, centerY - radius * 0.35f, radius * 0.85f); // 左上
        drawCloudCircle(canvas, centerX + spreadX * 0.55f, centerY - radius * 0.35f, radius * 0.85f); // 右上
        drawCloudCircle(canvas, centerX + spreadX, centerY + riseY, radius * 0.7f); // 右
        drawCloudCircle(canvas, centerX - spreadX * 1.45f, centerY + radius * 0.9f, radius * 0.32f); // 左下小圆
        // 三点同步上浮并渐显
        float lift = dotsPhase * DOT_LIFT_PX;
        // All three dots share one phase, so they rise and fade together. At phase 0 alpha is
        // round(0.35*255)=89 and lift is 0; at phase 1 alpha is 255 and lift is 6 px.
        for (int index = 0; index < 3; index++) {
            dotPaint.setAlpha(Math.round((0.35f + 0.65f * dotsPhase) * 255));
            // index-1 gives offsets of -1, 0 and 1 times 0.62 radius; with radius 15 the dots are
            // 9.3 px apart.
            float dotX = centerX + (index - 1) * radius * 0.62f;
            canvas.drawCircle(dotX, centerY - lift, radius * 0.16f, dotPaint);
        }
        dotPaint.setAlpha(255);
    }

    private void drawCloudCircle(Canvas canvas, float centerX, float centerY, float radius) {
        canvas.drawCircle(centerX, centerY, radius, cloudFill);
        canvas.drawCircle(centerX, centerY, radius, cloudStroke);
    }

    private void startDots() {
        // A running animator is kept, so repeated show calls neither stack animators nor restart
        // the cycle.
        if (dotsAnimator != null && dotsAnimator.isRunning()) {
            return;
        }
        dotsAnimator = ValueAnimator.ofFloat(0f, 1f);
        dotsAnimator.setDuration(DOTS_CYCLE_MS);
        dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotsAnimator.setRepeatMode(ValueAnimator.REVERSE); // 0→1→0 往复
        dotsAnimator.setInterpolator(new LinearInterpolator());
        dotsAnimator.addUpdateListener(animation -> {
            // Each frame stores the phase and redraws. One 1000 ms pass goes from 0 to 1 and the
            // next goes back to 0.
            dotsPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        dotsAnimator.start();
    }

    private void stopDots() {
        if (dotsAnimator != null) {
            // Cancel, then drop the reference, so startDots always builds a fresh animator.
            dotsAnimator.cancel();
            dotsAnimator = null;
        }
    }
}
