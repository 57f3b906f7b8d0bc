/*
 * Shows one favorited anchor item in a list row. Glide loads the item's icon with rounded corners,
 * and the row's text fields get the title and a formatted voice count.
 */
package com.mivivel.voice.business.favorite;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Locale;

public class FavoriteAdapter extends SimpleAdapter<IxmeLinAnchorItem> {
    public FavoriteAdapter(ArrayList<IxmeLinAnchorItem> data, int layoutRes) {
        super(data, layoutRes);
    }

    @Override
    public void bindView(ViewHolder holder, IxmeLinAnchorItem ixmeLinAnchorItem) {
        // The corner radius is 40dp, converted to pixels for the current screen density before it
        // is passed to the transform.
        Glide.with(holder.getView(R.id.iv_voice_package_icon)).load(ixmeLinAnchorItem.iconURL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40.0F)))).into((ImageView) holder.getView(R.id.iv_voice_package_icon));
        holder.setText(R.id.tv_voice_package_name, ixmeLinAnchorItem.title);
        // Locale.UK fixes how the number is formatted, whatever the device locale is.
        holder.setText(R.id.tv_voice_package_num, String.format(Locale.UK, StringUtils.getString(R.string.favorite_voice_count), ixmeLinAnchorItem.voiceNum));
    }
}
