/*
 * Binds each favorite FloatListItem into a SimpleAdapter row, setting its title and choosing the
 * icon and redirect-marker visibility from isAnchor.
 */
package com.mivivel.voice.business.floatwindow;

import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;

import java.util.ArrayList;

public class FloatFavoriteAdapter extends SimpleAdapter<FloatListItem> {
    public FloatFavoriteAdapter(ArrayList<FloatListItem> list, int resourceId) {
        super(list, resourceId);
    }

    @Override
    public void bindView(ViewHolder holder, FloatListItem obj) {
        // The branch below unboxes isAnchor, so a null flag throws before any icon is set.
        holder.setText(R.id.tv_item_float_title, obj.title);
        // 重定向的声音包显示锚标志
        if (obj.isAnchor) {
            holder.setVisibility(R.id.iv_float_redirect, View.VISIBLE);
            holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_favorite_anchor_icon);
        } else {
            // Both branches set the marker and the icon, so a recycled row that last showed an
            // anchor item is fully reset.
            holder.setVisibility(R.id.iv_float_redirect, View.GONE);
            holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_favorite_highlight);
        }
    }
}
