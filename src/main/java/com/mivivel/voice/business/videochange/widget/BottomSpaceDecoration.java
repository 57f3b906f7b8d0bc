/*
 * Adds a bottom offset of spaceHeight, in pixels, only to the item at the last adapter position;
 * every other item gets no extra offset.
 */
package com.mivivel.voice.business.videochange.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表底部留白装饰
 *
 * <p>在 RecyclerView 最后一项下方留出指定高度。
 */
public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int spaceHeight;

    public BottomSpaceDecoration(int spaceHeight) {
        this.spaceHeight = spaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        // With 10 items only position 9 matches, so the space appears once, below the final item.
        if (position == itemCount - 1) {
            outRect.bottom = spaceHeight;
        }
    }
}
