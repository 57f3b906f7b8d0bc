/*
 * Binds each CelebrityAndCloneBean into an item_text_to_speech_style row. The row background
 * reflects the bean's select flag, the title fills the text view, and Glide loads the image URL
 * into the avatar with rounded corners. A tap on the row is forwarded to the registered
 * ItemClickListener with the item and its position. setItemClickListener must be called before any
 * row is tapped, because the click handler calls the listener directly.
 */
package com.mivivel.voice.business.Tools.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;

import app.glide.GlideRequestOptions;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class TimbreAdapter extends BaseQuickAdapter<CelebrityAndCloneBean, BaseViewHolder> {

    public Context context;

    public ItemClickListener itemClickListener;

    public TimbreAdapter(Context context) {
        super(R.layout.item_text_to_speech_style);
        this.context=context;
    }

    @Override
    public void convert(final BaseViewHolder helper, final CelebrityAndCloneBean item) {

        TextView select_gender_sex_tv=helper.getView(R.id.select_gender_sex_tv);
        RelativeLayout item_rl=helper.getView(R.id.item_rl);
        ImageView head_iv=helper.getView(R.id.head_iv);

        // The flag is read at each bind, so changing it on a bean only shows once that row is
        // bound again.
        if(item.isSelect()){
            item_rl.setBackgroundResource(R.drawable.bg_dffcfb_4ae1dc_12);
        }else {
            item_rl.setBackgroundResource(R.drawable.bg_fffff_12);
        }

        select_gender_sex_tv.setText(item.getTitle());
        Glide.with(context)
                .load(item.getImgUrl())
                .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(100)))
                .into(head_iv);


        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row was bound, so it
                // follows the row if items have moved since.
                itemClickListener.onItemClick(item,helper.getAdapterPosition());
            }
        });

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped bean together with its current adapter position.
     */
    public interface ItemClickListener{
        void onItemClick(CelebrityAndCloneBean item, int position);
    }
}
