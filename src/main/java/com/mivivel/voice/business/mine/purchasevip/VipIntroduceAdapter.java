/*
 * Shows VIP feature rows, each with an icon and a title, by filling the base adapter's layout and
 * binding hooks. updateItems swaps in a new data list and redraws every row.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;

public class VipIntroduceAdapter extends RecyclerViewAdapter<PurchaseVipIntroItem> {

    public VipIntroduceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_introduce;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, int position) {
        PurchaseVipIntroItem item = getItem(position);
        viewHolder.setImageResource(R.id.iv_introduce_icon, item.getIconRes());
        viewHolder.setText(R.id.tv_introduce_title, item.getTitle());
    }

    public void updateItems(ArrayList<PurchaseVipIntroItem> items) {
        setDataList(items);
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }
}
