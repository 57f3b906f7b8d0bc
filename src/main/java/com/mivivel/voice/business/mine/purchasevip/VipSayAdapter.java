/*
 * Shows testimonial rows, each with an avatar image and a line of text, through the base recycler
 * adapter's layout and binding hooks.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

public class VipSayAdapter extends RecyclerViewAdapter<VipSayItem> {

    public VipSayAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_say;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, int position) {
        // Reads the item's public fields directly.
        VipSayItem item = getItem(position);
        viewHolder.setText(R.id.tv_vip_content, item.content);
        viewHolder.setImageResource(R.id.iv_vip_avatar, item.iconId);
    }
}
