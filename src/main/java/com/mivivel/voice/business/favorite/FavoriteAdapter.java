package com.mivivel.voice.business.favorite;

import a5.b0_2;

import android.widget.ImageView;

import com.blankj.utilcode.util.x_2;
import com.blankj.utilcode.util.y_2;
import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;

import j5.h_2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds a favorite anchor row: rounded icon, title, and a voice count formatted from a string
 * resource.
 */
public class FavoriteAdapter extends SimpleAdapter<IxmeLinAnchorItem> {
    public FavoriteAdapter(ArrayList<IxmeLinAnchorItem> data, int layoutRes) {
        super(data, layoutRes);
    }

    @Override
    public void bindView(ViewHolder holder, IxmeLinAnchorItem ixmeLinAnchorItem) {
        Glide.with(holder.getView(R.id.iv_voice_package_icon)).load(ixmeLinAnchorItem.iconURL)
                .apply(h_2.bitmapTransform(new b0_2(x_2.a(40.0F)))).into((ImageView) holder.getView(R.id.iv_voice_package_icon));
        holder.setText(R.id.tv_voice_package_name, ixmeLinAnchorItem.title);
        // Locale.UK keeps the count's number format the same whatever the device locale is.
        holder.setText(R.id.tv_voice_package_num, String.format(Locale.UK, y_2.b(R.string.favorite_voice_count), ixmeLinAnchorItem.voiceNum));
    }
}
