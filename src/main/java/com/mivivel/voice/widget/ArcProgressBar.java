/*
 * Draws one round-capped stroked arc that starts at the top and sweeps clockwise in proportion to
 * progress, where 0 draws nothing and 100 draws a full ring. The bounds are set in onSizeChanged
 * and are inset by half the stroke, so the stroke stays inside the view.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressBar extends View {
    public Paint paint;
    public RectF arcBounds;
    /**
     * initPaint copies this into the paint at construction, so later changes affect only the inset
     * in onSizeChanged.
     */
    public int strokeWidth = 20; // 进度条宽度
    public int progress = 100; // 当前进度

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FF4100")); // 设置进度条颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Example: progress 25 gives 360 * 0.25 = 90 degrees, drawn from -90 (top) to 0 (right).
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 计算扫过的角度
        float sweepAngle = 360 * (progress / 100f);

        // 绘制进度条
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: with stroke 20 and a 200x200 view, the bounds are 10..190 on both axes.
        int padding = strokeWidth / 2;
        arcBounds = new RectF(padding, padding, w - padding, h - padding);
    }

    /**
     * 设置进度
     *
     * @param progress 进度值，限制在0到100之间
     */
    public void setProgress(int progress) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0, then triggers a redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate(); // 重绘视图
    }
}
