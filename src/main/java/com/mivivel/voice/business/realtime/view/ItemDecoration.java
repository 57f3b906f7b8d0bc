/*
 * Draws a solid-colour strip above each RecyclerView row except the adapter's first item, spanning
 * the row's width minus its horizontal padding. The colour and height are resolved once in the
 * constructor and reused on every onDraw pass.
 */
package com.mivivel.voice.business.realtime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {


    private Paint mPaint = new Paint();

    private float mDividerHeight;


    /**
     * color must be text Color.parseColor accepts, such as "#E5E5E5"; bottom is a dimension
     * resource id, not a pixel count.
     */
    public ItemDecoration(Context context, String color, int bottom) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor(color));
        mDividerHeight = context.getResources().getDimensionPixelSize(bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            // no divider above the first item
            if (parent.getChildAdapterPosition(view) == 0) {
                continue;
            }
            int left = view.getPaddingLeft();
            int right = view.getWidth() - view.getPaddingRight();
            // Since getItemOffsets is not overridden, no gap is reserved, so the strip is painted
            // over the bottom of the row above.
            float top = view.getTop() - mDividerHeight;
            float bottom = view.getTop();
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

}
