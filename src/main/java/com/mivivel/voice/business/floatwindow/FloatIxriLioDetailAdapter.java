/*
 * Binds IxmeLinDetailItem entries into item_float_window rows, each showing the item's title and
 * the same highlight favorite icon; the base RecyclerViewAdapter supplies items through getItem
 * and asks getLayoutId for the row layout.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;

public class FloatIxriLioDetailAdapter extends RecyclerViewAdapter<IxmeLinDetailItem> {

    public FloatIxriLioDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_float_window;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        IxmeLinDetailItem item = getItem(position);
        // The icon does not depend on the item, unlike the anchor choice in FloatFavoriteAdapter.
        holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_favorite_highlight);
        holder.setText(R.id.tv_item_float_title, item.title);
    }
}
