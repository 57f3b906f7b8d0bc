/*
 * Fills each row of the item_get_tutorial layout from the GetTutorialItem at that adapter
 * position, setting its icon, title and content; the base adapter holds the list and creates the
 * holders.
 */
package com.mivivel.voice.business.main.gettutorial;

import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

public class GetTutorialAdapter extends RecyclerViewAdapter<GetTutorialItem> {

    public GetTutorialAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_get_tutorial;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        // The item comes from the list the base adapter was given, so position must lie within
        // that list.
        GetTutorialItem item = getItem(position);
        holder.setImageResource(R.id.iv_item_icon, item.iconId);
        holder.setText(R.id.tv_item_title, item.title);
        holder.setText(R.id.tv_item_content, item.content);
    }
}
