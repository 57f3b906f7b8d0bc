/*
 * Shows a list of IxmeLinAnchorItem voice packs, each row with a round icon loaded by Glide, a
 * title and a formatted voice count, and reports row taps to the listener given to
 * setClickListener.
 */
package com.mivivel.voice.business.myvoice;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;

import app.glide.GlideRequestOptions;

import java.util.Locale;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.blankj.utilcode.util.StringUtils;

public class MemePackAdapter extends BaseQuickAdapter<IxmeLinAnchorItem, BaseViewHolder> {

    public OnPackClickListener clickListener;

    public MemePackAdapter() {
        super(R.layout.item_favorite_package);
    }

    @Override
    public void convert(BaseViewHolder helper, final IxmeLinAnchorItem item) {
        // Loads iconURL with a circle crop into the icon view, which also ties the request to that
        // view's lifecycle.
        Glide.with(helper.getView(R.id.iv_voice_package_icon))
                .load(item.iconURL)
                .apply(GlideRequestOptions.bitmapTransform(new CircleCrop()))
                .into((ImageView) helper.getView(R.id.iv_voice_package_icon));

        helper.setText(R.id.tv_voice_package_name, item.title);
        // Fills the favorite_voice_count template with voiceNum, formatting with the UK locale.
        helper.setText(R.id.tv_voice_package_num, String.format(Locale.UK, StringUtils.getString(R.string.favorite_voice_count), item.voiceNum));

        // setClickListener must be called before any tap, since the handler uses clickListener
        // without a null check.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time, so the position is the row's current
                // place rather than the one at bind time.
                clickListener.onItemClick(item, helper.getAdapterPosition());
            }
        });
    }

    public void setClickListener(OnPackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnPackClickListener {
        void onItemClick(IxmeLinAnchorItem item, int position);
    }

}
