/*
 * Draws a filled circle with the first letter of some text centred on it in white. The circle
 * colour is picked at random from four presets once, when the drawable is built. Nothing is drawn
 * until setLetter has been called.
 */
package com.mivivel.voice.business.message;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.util.Random;

public class LetterCircleDrawable extends Drawable {
    private final int[] PRESET_COLORS = {
            Color.parseColor("#FF9DC6"),
            Color.parseColor("#FF9E4E"),
            Color.parseColor("#24E451"),
            Color.parseColor("#C197FF"),
    };


    private final Paint bgPaint = new Paint();
    private final TextPaint textPaint;
    private final Random random; // 随机数生成器
    private String letter;

    public LetterCircleDrawable() {
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);

        // 初始化随机数生成器
        random = new Random();
        // Only the constructor calls this, so an instance keeps the same colour for its whole
        // life.
        setRandomPresetColor(); // 初始随机颜色

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void setRandomPresetColor() {
        // 随机选择一个颜色
        int randomIndex = random.nextInt(PRESET_COLORS.length);
        // 应用颜色
        bgPaint.setColor(PRESET_COLORS[randomIndex]);
    }

    @Override
    public void draw(Canvas canvas) {
        if (letter == null) return;

        Rect bounds = getBounds();
        int cx = bounds.centerX();
        int cy = bounds.centerY();
        // Uses half the shorter side, so bounds of 100 by 60 give a radius of 30 and the circle
        // touches the short edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;

        // 绘制圆形背景
        canvas.drawCircle(cx, cy, radius, bgPaint);

        // 绘制字母（自适应大小）
        textPaint.setTextSize(radius * 0.8f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // fm.top is negative and fm.bottom positive, so subtracting their mean from cy centres the
        // font's full height box on the circle's centre.
        float baseline = cy - (fm.top + fm.bottom) / 2f;
        canvas.drawText(letter, cx, baseline, textPaint);
    }

    /**
     * Applies to both paints so the circle and the letter fade together.
     */
    @Override public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }
    @Override public void setColorFilter(ColorFilter cf) {
        bgPaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }
    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT; // 支持透明通道
    }

    /**
     * Null or empty text shows "?"; otherwise only the first UTF-16 unit is kept and upper-cased.
     * invalidateSelf asks the host to redraw with the new letter.
     */
    public void setLetter(String text) {
        this.letter = (text == null || text.isEmpty())
                ? "?"
                : text.substring(0, 1).toUpperCase();
        invalidateSelf();
    }
}
