/*
 * Binds each TutorialItem to a row inflated from item_get_tutorial, filling one image view and two
 * text views from the item's icon resource, title and content.
 */
package app.ui.tutorial;

import android.content.Context;

import com.mivivel.voice.R;

import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

public class TutorialAdapter extends RecyclerViewAdapter<TutorialItem> {

    public TutorialAdapter(final Context context) {
        super(context);
    }

    @Override
    public void bindView(final RecyclerViewHolder holder, final int position) {
        // getItem resolves the row from the list passed to setData; a null entry would fail on the
        // field reads below.
        final TutorialItem item = getItem(position);
        holder.setImageResource(R.id.iv_item_icon, item.iconRes);
        holder.setText(R.id.tv_item_title, item.title);
        holder.setText(R.id.tv_item_content, item.content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_get_tutorial;
    }
}
