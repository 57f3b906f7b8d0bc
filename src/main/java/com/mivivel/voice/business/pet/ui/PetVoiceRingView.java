/*
 * View that draws a recording ring. While recording it paints a full soft-coloured track and, on
 * top, a progress arc from 12 o'clock whose sweep is 360 degrees times the clamped progress.
 * Callers push state through setRecordingProgress, which stores both values and asks for a redraw.
 * onDraw draws nothing while not recording.
 */
package com.mivivel.voice.business.pet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivivel.voice.R;

/**
 * 语音进度环：录音时绘制进度弧。
 *
 * <p>底弧 = 浅危险色全圈；进度弧 = 危险色从 12 点顺时针按进度走满 360°。
 */
public final class PetVoiceRingView extends View {

    /** 描线宽度 dp。 */
    private static final int STROKE_DP = 4;
    /** 弧线内缩 dp。 */
    private static final int INSET_DP = 3;
    /** 起始角度：270° 即 12 点方向。 */
    private static final float START_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /** 当前进度 0.0~1.0。 */
    private float progress;
    /** 是否处于录制中（未录制时不绘制任何弧线）。 */
    private boolean recording;

    public PetVoiceRingView(Context context) {
        super(context);
        init();
    }

    public PetVoiceRingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts dp to whole pixels by rounding; for example, 4 dp at density 2.75 gives 11 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void init() {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(dp(STROKE_DP));
        // Round caps give both ends of the progress arc a rounded tip.
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(getResources().getColor(R.color.pet_home_danger_soft));

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dp(STROKE_DP));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.pet_home_danger));
    }

    /** 刷新进度环；进度被限制在 0.0~1.0。 */
    public void setRecordingProgress(float value, boolean recording) {
        // Example: 1.3 is stored as 1 and -0.2 as 0. Passing recording false hides the ring on the
        // next draw whatever the progress.
        this.progress = Math.max(0f, Math.min(1f, value));
        this.recording = recording;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!recording) {
            return; // 未录制不绘制弧线
        }
        // The 3 dp inset is more than half the 4 dp stroke, so the stroke stays inside the bounds.
        // For example, a 100x100 px view at density 2 gets a 6 px inset and an arc box from (6,6)
        // to (94,94).
        int inset = dp(INSET_DP);
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // 底弧：全圈
        canvas.drawArc(arcRect, 0f, 360f, false, trackPaint);
        // 进度弧：从 12 点顺时针行进
        if (progress > 0f) {
            // Example: progress 0.25 sweeps 90 degrees from 270, ending at 3 o'clock.
            canvas.drawArc(arcRect, START_ANGLE, 360f * progress, false, arcPaint);
        }
    }
}
