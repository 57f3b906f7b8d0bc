package com.mivivel.voice.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.voice.R;

import adapter.BaseAdapter2;
import adapter.BaseViewHolder2;

/**
 * Fills item_vip_introduce with each entry's icon resource and title, looked up by the position
 * the base adapter passes.
 */
public class PurchaseVipIntroAdapter extends BaseAdapter2<PurchaseVipIntroItem> {

    public PurchaseVipIntroAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(BaseViewHolder2 holder, int position) {
        PurchaseVipIntroItem item = getItem(position);
        holder.setImageResource(R.id.iv_introduce_icon, item.getIconRes());
        holder.setText(R.id.tv_introduce_title, item.getTitle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_introduce;
    }
}
