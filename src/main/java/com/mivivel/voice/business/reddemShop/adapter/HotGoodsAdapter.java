package com.mivivel.voice.business.reddemShop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;

import com.mivivel.voice.business.reddemShop.bean.HotGoodsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows goods in the grid; only items still available forward redeem clicks to the listener.
 */
public class HotGoodsAdapter extends BaseQuickAdapter<HotGoodsBean, BaseViewHolder> {

    public Context context;

    public ItemClickListener itemClickListener;

    public HotGoodsAdapter(Context context) {
        super(R.layout.item_hot_goods_layout);
        this.context = context;
    }

    @Override
    public void convert(final BaseViewHolder helper, final HotGoodsBean item) {
        ImageView imageView = helper.getView(R.id.item_img_iv);
        TextView titleTv = helper.getView(R.id.item_title_tv);
        TextView goldNumTv = helper.getView(R.id.gold_num);
        TextView redeemNow = helper.getView(R.id.redeem_now);

        Glide.with(context).load(item.getIconImg()).into(imageView);

        titleTv.setText(getGoodsName(item.getTitleIndex()));
        goldNumTv.setText(item.getGoldNum() + "");

        redeemNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null) {
                    return;
                }

                if (item.isCheck()) {
                    // The position is read when the click happens, not when the row was bound, so
                    // it follows later changes to the list; it can be -1, which the activity's
                    // range check rejects.
                    itemClickListener.onItemRedeem(helper.getAdapterPosition(), item);
                }

            }
        });

        // The selected state follows availability, so the layout can style unavailable items
        // differently.
        redeemNow.setSelected(item.isCheck());


    }

    /**
     * The list order is the goodsType index: 0 weekly pass, 1 annual pass, 2 to 5 gift cards. The
     * strings are read once, when the adapter is built.
     */
    public List<String> goodsNames = new ArrayList<String>(){
      {
          add(MainApplication.getInstance().getString(R.string.VIP_Weekly_Pass));
          add(MainApplication.getInstance().getString(R.string.VIP_Annual_Pass));
          add(MainApplication.getInstance().getString(R.string.Amazon_Gift_Card));
          add(MainApplication.getInstance().getString(R.string.Steam_Gift_Card));
          add(MainApplication.getInstance().getString(R.string.Roblox_Gift_Cards));
          add(MainApplication.getInstance().getString(R.string.Netflix_Gift_Card));
      }
    };

    public final String getGoodsName(int goodsType) {

        // A goodsType outside 0 to 5 throws IndexOutOfBoundsException.
        return goodsNames.get(goodsType);
    }

    public void setItemClick(ItemClickListener listener) {

        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemRedeem(int position, HotGoodsBean item);
    }
}
