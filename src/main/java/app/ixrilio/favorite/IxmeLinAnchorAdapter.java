/*
 * Fills one list row per favourite anchor item: the row's icon is loaded from the item's icon URL
 * with rounded corners, and two text views show its title and a formatted voice count.
 */
package app.ixrilio.favorite;

import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Locale;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class IxmeLinAnchorAdapter extends BaseListAdapter<IxmeLinAnchorItem> {
    public IxmeLinAnchorAdapter(ArrayList<IxmeLinAnchorItem> items, int layoutId) {
        super(items, layoutId);
    }

    @Override // com.mivivel.voice.base.BaseListAdapter
    public void convert(BaseListAdapter.ItemViewHolder holder, IxmeLinAnchorItem item) {
        // The 40 dp corner radius is converted to pixels for the current screen, so the rounding
        // scales with screen density.
        Glide.with(holder.findView(R.id.iv_voice_package_icon)).load(item.iconURL).apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40.0f)))).into((ImageView) holder.findView(R.id.iv_voice_package_icon));
        holder.setText(R.id.tv_voice_package_name, item.title);
        // The resource format string gets voiceNum as its argument, and Locale.UK fixes number
        // formatting whatever the device locale is.
        holder.setText(R.id.tv_voice_package_num, String.format(Locale.UK, StringUtils.getString(R.string.favorite_voice_count), Integer.valueOf(item.voiceNum)));
    }
}
