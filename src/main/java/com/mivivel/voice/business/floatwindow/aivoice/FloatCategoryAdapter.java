/*
 * Binds category titles into the floating AI voice window's list, showing the selected category in
 * dark text with an underline and the others in light grey without one. Taps are passed on to an
 * optional ItemClick listener.
 */
package com.mivivel.voice.business.floatwindow.aivoice;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;

public class FloatCategoryAdapter extends BaseQuickAdapter<CategoryBean, BaseViewHolder> {

    private ItemClick itemClick;

    @Override
    public void convert(BaseViewHolder holder, CategoryBean item) {
        TextView itemTitleTv = holder.getView(R.id.item_title_tv);
        View underline = holder.getView(R.id.item_underline);
        itemTitleTv.setText(item.getTitle());
        // The adapter never changes isSelect itself; the listener has to update the beans and
        // refresh the list before the highlight moves.
        boolean select = item.isSelect();
        itemTitleTv.setTextColor(select ? Color.parseColor("#333333") : Color.parseColor("#CBCBCB"));
        underline.setVisibility(select ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            if (itemClick != null) {
                // The position is read when the tap happens, not at bind time, so it stays correct
                // after items shift; RecyclerView reports NO_POSITION (-1) for an item that is
                // being removed.
                itemClick.onClick(item, holder.getAdapterPosition());
            }
        });
    }

    public FloatCategoryAdapter() {
        super(R.layout.item_float_aivoice_category);
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void onClick(CategoryBean item, int position);
    }
}
