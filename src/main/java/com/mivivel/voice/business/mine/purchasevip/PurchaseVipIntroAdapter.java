/*
 * Binds PurchaseVipIntroItem entries into item_vip_introduce rows: the base adapter inflates the
 * layout named by getLayoutId and calls bindView for each position, which sets the icon and the
 * title.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.voice.R;

import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

public class PurchaseVipIntroAdapter extends RecyclerViewAdapter<PurchaseVipIntroItem> {

    public PurchaseVipIntroAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        // The item at this adapter position supplies both the icon resource and the title text.
        PurchaseVipIntroItem item = getItem(position);
        holder.setImageResource(R.id.iv_introduce_icon, item.getIconRes());
        holder.setText(R.id.tv_introduce_title, item.getTitle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_introduce;
    }
}
