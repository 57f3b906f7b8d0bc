/*
 * Gives every sound item zero offsets on all four sides, so the list lays items out with no added
 * spacing.
 */
package com.mivivel.voice.business.soundboard.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SoundSpacingItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0,0,0,0);
    }
}
