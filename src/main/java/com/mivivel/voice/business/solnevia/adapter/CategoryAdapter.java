/*
 * Binds CategoryBean items as chips styled by each bean's select flag, and sends row taps to one
 * listener; changing the selection means updating the beans and refreshing the list.
 */
package com.mivivel.voice.business.solnevia.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;

public class CategoryAdapter extends BaseQuickAdapter<CategoryBean, BaseViewHolder> {

    public OnItemClickListener itemClickListener;

    public CategoryAdapter() {
        super(R.layout.item_category_layout);
    }

    @Override
    public void convert(BaseViewHolder holder, final CategoryBean item) {
        TextView titleTv = holder.getView(R.id.item_title_tv);
        titleTv.setText(item.getTitle());
        // Selected chips get the filled drawable and white text; unselected ones get the outlined
        // drawable with accent-colored text.
        titleTv.setBackgroundResource(item.isSelect() ? R.drawable.bg_47c5c1_5 : R.drawable.bg_fffff_47c5c1_5);
        titleTv.setTextColor(Color.parseColor(item.isSelect() ? "#FFFFFF" : "#47C5C1"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, not when it is bound, so it
                // reflects rows that moved after binding.
                itemClickListener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryBean categoryBean, int position);
    }

}
