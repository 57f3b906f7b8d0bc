/*
 * Draws a centred row of circleCount dots: the one at currentIndex is white and 1.5 times larger,
 * and the rest are grey. It redraws on page selection only, so the highlight jumps between dots
 * rather than sliding.
 */
package com.mivivel.voice.business.videochange.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * 圆点指示器：当前页的圆点放大显示
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int circleCount;
    private int currentIndex;

    public ScaleCircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setCircleCount(int count) {
        circleCount = count;
        // Keeps the highlight in range when the count shrinks. For example, index 4 with a new
        // count of 3 falls back to 0.
        if (currentIndex >= count) {
            currentIndex = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes come from dp, so at density 2 the radius is 6px and the gap 16px. Three dots then
        // span 3*12 + 2*16 = 68px. max() keeps the gap term at 0 for an empty row. The width uses
        // the normal radius only, so the larger selected dot grows around its own centre.
        float width = circleCount * radius * 2 + Math.max(circleCount - 1, 0) * spacing;
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == currentIndex ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, i == currentIndex ? radius * 1.5f : radius, paint);
            x += radius * 2 + spacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
        invalidate();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
