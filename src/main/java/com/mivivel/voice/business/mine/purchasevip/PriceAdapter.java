/*
 * Shows purchasable membership plans as list rows with name, formatted original price, button
 * label and remark, colouring each row by its position.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;

public class PriceAdapter extends BaseQuickAdapter<PurchaseVipItem, BaseViewHolder> {

    public Context context;

    /**
     * Nine backgrounds made of three drawables repeated in a fixed order, so rows 0, 3 and 6 share
     * one look; only positions 0 to 8 are coloured.
     */
    public static final int[] backgroundRes = {
            R.drawable.bg_3dd597_3dd597_11,
            R.drawable.bg_63eaff_63eaff,
            R.drawable.bg_617bf7_617bf7,
            R.drawable.bg_3dd597_3dd597_11,
            R.drawable.bg_63eaff_63eaff,
            R.drawable.bg_617bf7_617bf7,
            R.drawable.bg_3dd597_3dd597_11,
            R.drawable.bg_63eaff_63eaff,
            R.drawable.bg_617bf7_617bf7
    };

    public PriceAdapter(Context context) {
        super(R.layout.item_vip_kind_new);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder helper, final PurchaseVipItem item) {

        TextView name_tv = helper.getView(R.id.name_tv);
        TextView show_price_tv = helper.getView(R.id.show_price_tv);
        TextView btn_tv = helper.getView(R.id.btn_tv);
        TextView tv_recharge_discount = helper.getView(R.id.tv_recharge_discount);
        final TextView week_fixation_tv = helper.getView(R.id.week_fixation_tv);
        final TextView masked_tv = helper.getView(R.id.masked_tv);
       // Type 2 plans show the two extra labels and any other type hides them; hiding explicitly
       // matters because row views are recycled.
       if (item.getType() == 2){
           week_fixation_tv.setVisibility(View.VISIBLE);
           masked_tv.setVisibility(View.VISIBLE);
       }else{
           week_fixation_tv.setVisibility(View.GONE);
           masked_tv.setVisibility(View.GONE);
       }
        final View rl = helper.getView(R.id.rl);

        name_tv.setText(item.getName());
        // Shows the original formatted price, not showPrice or formattedPrice.
        show_price_tv.setText(item.getOrigPriceFormattedPrice());
        btn_tv.setText(item.getButtonName());
        tv_recharge_discount.setText(item.getRemark());
        // Bounds check against the array: with 9 entries, position 8 passes and position 9 skips
        // the call.
        if (backgroundRes.length - 1 >= helper.getPosition()) {
            rl.setBackgroundResource(backgroundRes[helper.getPosition()]);
        }


    }
}
