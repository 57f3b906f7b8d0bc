/*
 * Renders one list row per item. convert runs each time a row is bound: it reuses the single
 * cornerTransform built in the constructor for every Glide icon load and wires a new click handler
 * on every bind. The badge's visibility depends on the item and on the ConfigInfo singleton, and
 * both are read at bind time. A later config change therefore shows only on rows bound after it.
 */
package com.mivivel.voice.business.soundboard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.data.ConfigInfo;

import com.mivivel.voice.widget.RoundCornersTransform;
import com.blankj.utilcode.util.SizeUtils;

/**
 * Binds each IxmeLinAnchorItem to item_sound_board_layout. It shows the title, an icon with
 * rounded top corners, and a price badge gated by the remote soundboard-pay flag.
 */
public class SoundBoardAdapter extends BaseQuickAdapter<IxmeLinAnchorItem, BaseViewHolder> {
    public Context context;
    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public SoundBoardAdapter(Context context) {
        super(R.layout.item_sound_board_layout);
        this.context = context;
        // The 8 dp radius is converted to pixels once, and the same transform instance is shared
        // by every row's image load.
        cornerTransform = new RoundCornersTransform(context, SizeUtils.dp2px(8.0F));
        // 只保留上方两个圆角
        cornerTransform.setNeedCorner(true , true , false , false);
    }

    public RoundCornersTransform cornerTransform;
    @Override
    public void convert(BaseViewHolder holder, IxmeLinAnchorItem item) {
        TextView tvUnlock = holder.getView(R.id.iv_anchor_lock);
        TextView tvTitle = holder.getView(R.id.tv_title);
        // The listener field and holder.getAdapterPosition() are both read at tap time, not at
        // bind time. The reported position therefore follows later inserts and removals, and
        // setOnItemClickListener must have been called before a row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(item, holder.getAdapterPosition());
            }
        });
        // With the flag at 1, an item whose isPay is true shows the badge and one whose isPay is
        // false hides it. Any other flag value hides it for every item.
        if ( ConfigInfo.getInstance().getSoundboardPay() == 1 ){
        tvUnlock.setVisibility(item.isPay ? View.VISIBLE : View.GONE);}else {
            tvUnlock.setVisibility(View.GONE);
        }
        tvTitle.setText(item.title);
        Glide.with(holder.getView(R.id.iv_icon))
                .load(item.iconURL)
                .transform(cornerTransform).into((ImageView)holder.getView(R.id.iv_icon));
        // The price text is set even when the badge is hidden, so it is already current if the
        // flag later turns on and the row is rebound.
        tvUnlock.setText(item.showPrice);
    }

    public interface OnItemClickListener {
        void onItemClick(IxmeLinAnchorItem item, int position);
    }
}
