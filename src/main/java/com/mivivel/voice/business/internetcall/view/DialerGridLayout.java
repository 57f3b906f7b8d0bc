/*
 * Draws 0.5dp grey grid lines between cells, on top of the GridLayout's children. Each line is
 * placed from a child's edge, picked by index. Vertical lines use the children of the first row,
 * and horizontal lines use the first child of each later row. The lines match the cells only while
 * children fill the grid in order, row by row.
 */
package com.mivivel.voice.business.internetcall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

public class DialerGridLayout extends GridLayout {
    private final Paint dividerPaint;
    private final int dividerColor = 0xFFD8D8D8;
    private final float dividerWidthDp = 0.5f;

    public DialerGridLayout(Context context) {
        this(context, null);
    }

    public DialerGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(dp2px(dividerWidthDp));
        setWillNotDraw(false);
    }

    private int dp2px(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 0.5dp at density 3 gives 1.5 + 0.5 = 2px, and
        // at density 1 it gives 1px.
        return (int) (dp * density + 0.5f);
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        int columnCount = getColumnCount();
        if (childCount == 0 || columnCount == 0) return;
        // Ten children in 3 columns give ceil(3.33) = 4 rows, so three horizontal lines are drawn.
        int rowCount = (int) Math.ceil(childCount / (float) columnCount);
        // Half the stroke width, so each line is centred just before the child's edge. A 2px
        // stroke gives an offset of 1.0.
        float offset = dp2px(dividerWidthDp) / 2f;
        // 绘制竖向分割线
        for (int c = 1; c < columnCount; c++) {
            int index = c;
            // With fewer children than columns, getChildAt returns null and that line is skipped.
            View view = getChildAt(index);
            if (view != null) {
                float x = view.getLeft() - offset;
                canvas.drawLine(x, 0, x, getHeight(), dividerPaint);
            }
        }
        // 绘制横向分割线
        for (int r = 1; r < rowCount; r++) {
            int index = r * columnCount;
            View view = getChildAt(index);
            if (view != null) {
                float y = view.getTop() - offset;
                canvas.drawLine(0, y, getWidth(), y, dividerPaint);
            }
        }

    }
}
