/*
 * Draws the characters of a string resource as a right-aligned row, each letter rising and fading
 * by its own phase. The letters either animate on a one-second repeating loop or stay frozen at
 * time zero. setFloating controls visibility and starts or stops the loop. onDraw derives each
 * letter's position and alpha from the time since the loop began.
 */
package com.mivivel.voice.business.pet.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.behavior.PetZzzSpec;

/**
 * zzz 逐字上浮。
 * 字母以 1s 循环逐字上浮并淡出；preview 模式静止展示。
 */
public final class PetZzzView extends View {

    private static final float TEXT_SIZE_SP = 12f; // 用 SP 跟随系统
    private static final float STEP_DP = 7f;       // 逐字间距(dp)
    private static final float RISE_DP = 10f;      // 上浮幅度(dp)
    /**
     * Spaces are dropped in init, so only visible characters take a slot in the row.
     */
    private static final char[] FILTER = {' '};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At most eight characters are kept; longer text is cut off by the loop bound in init.
     */
    private final char[] letters = new char[8]; // 可发射字(已滤空格)
    private int letterCount;
    private ValueAnimator loop;
    private long startTime;

    public PetZzzView(Context context) { super(context); init(); }
    public PetZzzView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    private void init() {
        // The view starts hidden until setFloating shows it.
        setVisibility(GONE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(getResources().getColor(R.color.pet_home_fg_secondary));
        String text = getResources().getString(R.string.pet_home_zzz);
        letterCount = 0;
        for (int i = 0; i < text.length() && letterCount < letters.length; i++) {
            char c = text.charAt(i);
            if (c != FILTER[0]) letters[letterCount++] = c;
        }
    }

    /** 显示/隐藏浮动 zzz。preview=true 时静止展示,不播动画。 */
    public void setFloating(boolean visible, boolean preview) {
        // Cancelling any earlier loop first keeps repeated calls from running two animators at
        // once.
        if (loop != null) { loop.cancel(); loop = null; }
        if (!visible) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (preview) {
            // A negative start time makes onDraw use zero elapsed time, so every letter is drawn
            // at its phase for time zero.
            startTime = -1;
            invalidate();
            return;
        }
        // The animated value is never read; the loop only triggers a redraw on each frame, while
        // position comes from wall-clock time in onDraw.
        loop = ValueAnimator.ofInt(0, 1);
        loop.setDuration(1000L);
        loop.setRepeatCount(ValueAnimator.INFINITE);
        loop.setInterpolator(PetAnim.LINEAR);
        loop.addUpdateListener(animator -> invalidate());
        startTime = System.currentTimeMillis();
        loop.start();
    }

    @Override
    public void onDetachedFromWindow() {
        if (loop != null) loop.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float step = STEP_DP * getResources().getDisplayMetrics().density;
        float rise = RISE_DP * getResources().getDisplayMetrics().density;
        float totalW = step * letterCount;
        // Example: three letters with a 14px step (7dp at density 2) in a 100px view start at
        // x=58, then 72 and 86.
        float startX = getWidth() - totalW;        // 整体右对齐贴右缘
        float baseY = getHeight() * 0.5f;

        long elapsed = startTime < 0 ? 0 : System.currentTimeMillis() - startTime;

        for (int i = 0; i < letterCount; i++) {
            float p = PetZzzSpec.phaseFraction(elapsed, i);
            float offset = -rise * p;                       // 上浮
            // Example: p=0.5 gives 255*0.75=191.25, rounded to 191, and half the rise, 5dp; at p=1
            // the alpha would be 0 but is held at 8.
            int alpha = Math.max(8, Math.round(255f * (1f - p * p))); // 二次曲线淡出
            paint.setAlpha(alpha);
            canvas.drawText(letters, i, 1, startX + step * i, baseY + offset, paint);
        }
        // Restores full opacity so the shared paint does not carry the last letter's alpha into
        // other drawing.
        paint.setAlpha(255);
    }
}
