/*
 * Fills each grid cell from a HomeTabGridItem. The item's background drawable goes on the whole
 * cell view, and its icon, title and content go into the views with the matching ids. The list and
 * layout id go unchanged to SimpleAdapter.
 */
package com.mivivel.voice.business.home;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;

import java.util.ArrayList;

public class HomeTabGridAdapter  extends SimpleAdapter<HomeTabGridItem> {

    public HomeTabGridAdapter(ArrayList<HomeTabGridItem> list, int layoutId) {
        super(list, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, HomeTabGridItem item) {
        holder.getItemView().setBackgroundResource(item.getBgId());
        holder.setImageResource(R.id.iv_home_tab_icon, item.getIconId());
        holder.setText(R.id.tv_home_tab_title, item.getTitle());
        holder.setText(R.id.tv_home_tab_content, item.getContent());
    }
}
