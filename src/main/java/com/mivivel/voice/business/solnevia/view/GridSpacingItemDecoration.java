/*
 * Adds item offsets to a grid so every item has the full spacing below it, the first row also has
 * it above, and columns are separated by exactly the spacing with no outer side margin. The
 * horizontal share is split so each column gives up the same width.
 */
package com.mivivel.voice.business.solnevia.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing){
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    /**
     * Spacing from a dimension resource; the span count is taken from the grid it decorates.
     */
    public GridSpacingItemDecoration(Context context, int spacingRes) {
        this(0, context.getResources().getDimensionPixelSize(spacingRes));
    }

    @Override
    public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
        // A span count of 0, as set by the resource constructor, falls back to the
        // GridLayoutManager's count, or to 1 for any other layout manager.
        int spanCount = this.spanCount > 0 ? this.spanCount : parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int column = parent.getChildAdapterPosition(view) % spanCount;
        // 判断布局方向，如果是从右往左布局，就调整左右的偏移量
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // In RTL the index is mirrored, so column 0 sits on the right.
            column = spanCount - 1 - column;
        }
        // Example with 3 spans and a spacing of 30: column 0 gets left 0 and right 20, column 1
        // gets 10 and 10, column 2 gets 20 and 0, which gives 30 between neighbours and each
        // column 20 narrower.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Adapter positions below the span count are the first row, so only that row gets top
        // spacing.
        if (parent.getChildAdapterPosition(view) < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
