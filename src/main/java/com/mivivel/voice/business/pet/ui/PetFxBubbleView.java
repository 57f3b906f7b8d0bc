/*
 * Draws a one-shot reaction: a rounded text bubble that grows, rises and fades, plus a row of
 * outlined circles that start one after another and float up while fading. show sets the text and
 * circle count and runs one linear animator from 0 to 1. Each frame stores the value in phase and
 * invalidates, and onDraw derives every position, size and alpha from phase alone. The total
 * length is the bubble's 700 ms plus 130 ms for each circle after the first, and the view hides
 * itself when the animator ends.
 */
package com.mivivel.voice.business.pet.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.mivivel.voice.R;

/** 互动气泡 + 圆圈粒子：气泡缩放、上移并淡出，粒子依次上升淡出。 */
public final class PetFxBubbleView extends View {

    private static final long BUBBLE_MS = 700;
    private static final long STAR_STAGGER_MS = 130;
    private static final long STAR_LIFETIME_MS = 700;

    private static final float BUBBLE_RISE_IN_DP = 8;
    private static final float BUBBLE_RISE_OUT_DP = -12;
    private static final float STAR_SIZE_DP = 7;

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubbleRect = new RectF();

    private String text = "";
    private int starCount;
    private float phase; // 0..1，气泡+最后一颗星跑完
    private ValueAnimator anim;

    public PetFxBubbleView(Context context) {
        super(context);
        init();
    }

    public PetFxBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(GONE);
        bubblePaint.setColor(0xFFFFFFFF);
        bubblePaint.setAlpha(238);
        textPaint.setColor(getResources().getColor(R.color.pet_home_fg));
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        starPaint.setColor(getResources().getColor(R.color.pet_home_note_rose));
        starPaint.setStrokeWidth(1.4f * getResources().getDisplayMetrics().density);
        starPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDetachedFromWindow() {
        if (anim != null) {
            // Cancelling fires the end listener, so a detached view is left GONE.
            anim.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // This must match the animator duration set in show, so that phase * totalMs converts back
        // to elapsed milliseconds. With 3 circles, the total is 700 + 2 * 130 = 960 ms.
        float totalMs = BUBBLE_MS + STAR_STAGGER_MS * Math.max(0, starCount - 1);
        // The bubble runs during the first 700 ms and then stays at bubbleT 1. At phase 0.5 of 960
        // ms, bubbleT is 480 / 700, about 0.69.
        float bubbleT = Math.min(1f, phase * totalMs / BUBBLE_MS);
        float cx = getWidth() / 2f;
        float cy = getHeight() * 0.30f;
        float rise = (PetAnim.lerp(BUBBLE_RISE_IN_DP, BUBBLE_RISE_OUT_DP, bubbleT)) * density;
        // Scale overshoots from 0.8 to 1.05 over the first 40% of the bubble's time, then settles
        // to 0.96.
        float scale = bubbleT < 0.4f
                ? PetAnim.lerp(0.8f, 1.05f, bubbleT / 0.4f)
                : PetAnim.lerp(1.05f, 0.96f, (bubbleT - 0.4f) / 0.6f);
        // Alpha holds at 1 until 80% of the bubble's time, then falls linearly to 0 at the end.
        float alpha = bubbleT < 0.8f ? 1f : 1f - (bubbleT - 0.8f) / 0.2f;

        bubblePaint.setAlpha(Math.round(238 * alpha));
        textPaint.setAlpha(Math.round(255 * alpha));
        float halfTextW = textPaint.measureText(text) / 2f;
        // The half-width is the larger of 24 dp and half the text width plus 10 dp, then scaled.
        // Because the corner radius equals the half-height, the ends are round.
        float w = Math.max(24 * density, halfTextW + 10 * density) * scale;
        float h = 14 * density * scale;
        bubbleRect.set(cx - w, cy - h + rise, cx + w, cy + h + rise);
        canvas.drawRoundRect(bubbleRect, h, h, bubblePaint);
        // Lowering the baseline by a third of the text size places the text near the bubble's
        // vertical middle.
        canvas.drawText(text, cx, cy + rise + textPaint.getTextSize() / 3f, textPaint);

        for (int i = 0; i < starCount; i++) {
            // Each circle starts 130 ms after the one before and lives 700 ms, so the last circle
            // ends exactly when phase reaches 1. With 3 circles, circle 2 starts at 260 ms and
            // ends at 960 ms.
            float starStart = (STAR_STAGGER_MS * i) / totalMs;
            if (phase < starStart) {
                continue;
            }
            float t = ((phase - starStart) * totalMs) / STAR_LIFETIME_MS;
            if (t > 1f) {
                continue;
            }
            starPaint.setAlpha(Math.round(255 * (1f - t)));
            // Circles are spread 16 dp apart around cx: with 3 circles the offsets are -16, 0 and
            // +16 dp.
            float sx = cx + (i - (starCount - 1) / 2f) * 16f * density;
            // Each circle starts 10 dp below cy, rises 28 dp and shrinks to 70% of its radius as t
            // goes to 1.
            float sy = cy + 10 * density + (-28f * density) * t;
            float sz = STAR_SIZE_DP * density * (1f - t * 0.3f);
            canvas.drawCircle(sx, sy, sz, starPaint);
        }
    }

    public void show(String text, int starCount) {
        this.text = text;
        this.starCount = starCount;
        if (anim != null) {
            // Cancelling fires the old end listener, which hides the view: show it after that.
            anim.cancel();
        }
        setVisibility(VISIBLE);
        anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(BUBBLE_MS + STAR_STAGGER_MS * Math.max(0, starCount - 1));
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                setVisibility(GONE);
            }
        });
        anim.start();
    }
}
