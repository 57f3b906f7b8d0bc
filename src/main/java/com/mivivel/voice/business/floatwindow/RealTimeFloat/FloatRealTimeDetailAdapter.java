/*
 * Renders each IxmeLinDetailItem as one row that shows only its title. The RecyclerViewAdapter
 * base supplies the item list, holder creation and getItem. This subclass only names the row
 * layout and fills its one text view.
 */
package com.mivivel.voice.business.floatwindow.RealTimeFloat;

import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;

public class FloatRealTimeDetailAdapter extends RecyclerViewAdapter<IxmeLinDetailItem> {

    public FloatRealTimeDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        IxmeLinDetailItem item = getItem(position);
        holder.setText(R.id.tv_float_voice_name, item.title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_float_voice_package_detail_list;
    }

}
