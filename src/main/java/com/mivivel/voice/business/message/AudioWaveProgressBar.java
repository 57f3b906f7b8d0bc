/*
 * Draws a row of 60 rounded bars, centered vertically and horizontally, and colors them by a 0–1
 * playback progress so they read as a waveform progress bar. init converts the dp sizes to pixels,
 * builds both paints and fills barScales. onDraw then lays the bars out from those sizes and the
 * resolved layout direction. In RTL the played part fills from the right. setProgress clamps the
 * value and requests a redraw.
 */
package com.mivivel.voice.business.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频波形进度条
 */
public class AudioWaveProgressBar extends View {
    public Paint progressPaint;
    public Paint backgroundPaint;
    public float progress = 0.0f; // 0.0 到 1.0
    /**
     * Height of each bar as a fraction of maxBarHeight; onDraw reads at most the first 60 entries,
     * so a shorter list draws fewer bars and an empty one draws nothing.
     */
    public List<Float> barScales = new ArrayList<>();
    public float density;
    public float barWidth;
    public float barSpacing;
    public float maxBarHeight;
    public float edgePadding; // 边缘padding
    public int progressColor;
    public int backgroundColor;

    // 默认的波形高度数据（11个柱子，循环使用）
    public static final float[] WAVE_HEIGHTS = {0.4f, 0.6f, 1.0f, 0.6f, 1.0f, 0.6f, 0.4f, 0.6f, 1.0f, 0.6f, 0.4f};

    public AudioWaveProgressBar(Context context) {
        super(context);
        init();
    }

    public AudioWaveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioWaveProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // Sizes below are dp values scaled to pixels; with density 2, bars are 4px wide with 6px
        // gaps and at most 30px tall.
        density = getContext().getResources().getDisplayMetrics().density;
        barWidth = 2 * density; // 每个波形柱的宽度
        barSpacing = 3 * density; // 波形柱之间的间距
        maxBarHeight = 15 * density; // 最大波形高度
        edgePadding = 2 * density; // 边缘padding

        // 颜色设置
        progressColor = Color.parseColor("#139BD1"); // 已播放部分颜色
        backgroundColor = Color.parseColor("#FFFFFF"); // 未播放部分颜色

        // 初始化画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setDither(true); // 启用抖动

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setDither(true); // 启用抖动

        // 初始化波形数据
        resetBarScales();

        // 设置最小尺寸
        int minHeight = (int)(maxBarHeight + 20); // 增加一些额外高度
        // The extra 20 is added in raw pixels, not scaled by density.
        setMinimumHeight(minHeight);
    }

    public final void resetBarScales() {
        barScales.clear();
        // The same bar count of 60 is hard-coded in onDraw and onMeasure; all three must change
        // together.
        int barCount = 60;
        for (int i = 0; i < barCount; i++) {
            // 循环使用默认波形高度
            float scale = WAVE_HEIGHTS[i % WAVE_HEIGHTS.length];
            barScales.add(scale);
        }
    }

    // 获取当前布局方向的辅助方法
    private int getCurrentLayoutDirection() {
        // 使用系统默认的布局方向判断
        return getLayoutDirection();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until barScales has entries.
        if (canvas == null || barScales.isEmpty()) {
            return;
        }

        // 判断是否为RTL布局，使用默认方法
        int layoutDirection = getCurrentLayoutDirection();
        // Uses the resolved direction, so it follows either setLayoutDirectionManual or the
        // inherited layout direction.
        boolean isRtl = layoutDirection == android.util.LayoutDirection.RTL;

        // 计算绘制区域
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Horizontal padding and both edge paddings are removed from the width; vertical space
        // only sets the center line.
        int contentWidth = getWidth() - paddingLeft - paddingRight - (int)(edgePadding * 2);
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // 计算中心线
        float centerY = paddingTop + contentHeight / 2f;

        // 计算每个波形柱的位置
        int barCount = 60;
        // With density 2 this is 4*60 + 6*59 = 594px.
        float totalWidth = barWidth * barCount + barSpacing * (barCount - 1);
        // Centers the bar row in the content area; if the view is narrower than totalWidth, startX
        // moves left and the outer bars are cut off.
        float startX = paddingLeft + edgePadding + (contentWidth - totalWidth) / 2f;

        // 计算进度线的位置
        float progressWidth = totalWidth * (isRtl ? (1.0f - progress) : progress);
        // In RTL the boundary is mirrored: progress 0.25 puts it at 75% of the row, so the right
        // quarter counts as played.
        float progressX = startX + progressWidth;

        // 绘制每个波形柱
        for (int i = 0; i < barCount && i < barScales.size(); i++) {
            float x = startX + i * (barWidth + barSpacing);
            float scale = barScales.get(i);
            float barHeight = maxBarHeight * scale;

            // 确保最小高度
            if (barHeight < 1) barHeight = 1;

            // Bars are vertically symmetric around centerY.
            float top = centerY - barHeight / 2;
            float bottom = centerY + barHeight / 2;

            // 创建圆角矩形
            RectF rect = new RectF(x, top, x + barWidth, bottom);

            // 根据位置选择画笔
            Paint paint;
            // A bar is chosen by its left edge. With totalWidth 594 and progress 0.5 the boundary
            // is startX+297. In LTR, bars 0–29 (x up to startX+290) get progressPaint. In RTL,
            // bars 30–59 (x from startX+300) do.
            if (isRtl) {
                // RTL模式：从右到左播放，右侧是已播放部分，左侧是未播放部分
                if (x > progressX) {
                    paint = progressPaint; // 右侧部分：已播放部分，使用进度颜色
                } else {
                    paint = backgroundPaint; // 左侧部分：未播放部分，使用背景颜色
                }
            } else {
                // LTR模式：从左到右绘制，左侧是已播放部分
                if (x < progressX) {
                    paint = progressPaint; // 已播放部分
                } else {
                    paint = backgroundPaint; // 未播放部分
                }
            }

            // 绘制圆角矩形
            canvas.drawRoundRect(rect, barWidth / 2f, barWidth / 2f, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算所需的尺寸
        int barCount = 60;
        // Desired width is the bar row plus both edge paddings and view padding (602px plus
        // padding at density 2); height is only maxBarHeight plus vertical padding.
        int width = (int) (barWidth * barCount + barSpacing * (barCount - 1) +
                          edgePadding * 2 + getPaddingLeft() + getPaddingRight());
        int height = (int) (maxBarHeight + getPaddingTop() + getPaddingBottom());

        // resolveSize lets an exact or smaller parent constraint override the desired size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                           resolveSize(height, heightMeasureSpec));
    }

    // 手动设置布局方向的方法
    public void setLayoutDirectionManual(boolean isRtl) {
        // invalidate redraws at once with the mirrored coloring.
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        invalidate();
    }

    /**
     * 设置播放进度
     * @param progress 0.0 到 1.0 之间的值
     */
    public void setProgress(float progress) {
        // Out-of-range values are pinned, so 1.3 becomes 1 and -0.2 becomes 0; postInvalidate lets
        // callers report progress from a playback thread.
        this.progress = Math.max(0, Math.min(1, progress));
        // 请求重绘（可在非主线程调用）
        postInvalidate();
    }
}
