/*
 * Binds FloatListItem rows in a SimpleAdapter-built list. Each row shows the item's title, and its
 * detail icon is shown or hidden by the item's isAnchor flag.
 */
package com.mivivel.voice.business.floatwindow.RealTimeFloat;

import android.view.View;

import androidx.annotation.LayoutRes;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.floatwindow.FloatListItem;

import java.util.ArrayList;

public class FloatRealTimeFavoriteAdapter extends SimpleAdapter<FloatListItem> {

    @Override
    public void bindView(ViewHolder holder, FloatListItem item) {
        holder.setText(R.id.tv_float_voice_name, item.title);
        // Both branches set the visibility explicitly because a recycled row view keeps the icon
        // state of whatever item it showed before.
        if (item.isAnchor) {
            holder.setVisibility(R.id.iv_float_detail, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_float_detail, View.GONE);
        }
    }

    public FloatRealTimeFavoriteAdapter(ArrayList<FloatListItem> data, @LayoutRes int itemLayoutResId) {
        super(data, itemLayoutResId);
    }
}
