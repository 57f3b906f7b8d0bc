/*
 * Binds PurchaseVipSayItem entries into item_vip_say rows; bindView reads the item's public fields
 * directly, putting content in the text view and avatarRes in the avatar image.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.voice.R;

import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

public class PurchaseVipSayAdapter extends RecyclerViewAdapter<PurchaseVipSayItem> {

    public PurchaseVipSayAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        PurchaseVipSayItem item = getItem(position);
        holder.setText(R.id.tv_vip_content, item.content);
        holder.setImageResource(R.id.iv_vip_avatar, item.avatarRes);
    }

    @Override
    public int getLayoutId() {
        // The layout the base adapter inflates for each row.
        return R.layout.item_vip_say;
    }
}
