/*
 * Shows each CategoryBean as a title tab whose look follows its select flag, and passes taps to a
 * single listener.
 */
package com.mivivel.voice.business.myvoice.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;

public class MyVoiceTitleAdapter extends BaseQuickAdapter<CategoryBean, BaseViewHolder> {

    /**
     * The click handler calls this without a null check, so setListener must be called before any
     * row can be tapped.
     */
    public OnItemClickListener listener;

    public MyVoiceTitleAdapter() {
        super(R.layout.item_my_voice_title_layout);
    }

    @Override
    public void convert(BaseViewHolder helper, final CategoryBean item) {
        TextView titleTv = helper.getView(R.id.item_title_tv);
        View lineView = helper.getView(R.id.line_view);

        // A selected item gets bold text in one fixed color and a visible underline. Any other
        // item gets normal text in a second color, and its line is GONE so it takes no space.
        titleTv.setText(item.getTitle());
        if (item.isSelect()) {
            titleTv.setTypeface(null, Typeface.BOLD);
            titleTv.setTextColor(Color.parseColor("#13161A"));
        } else {
            titleTv.setTypeface(null, Typeface.NORMAL);
            titleTv.setTextColor(Color.parseColor("#687A78"));
        }
        lineView.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays current after items are added or removed.
                listener.onItemClick(item, helper.getAdapterPosition());
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(CategoryBean item, int position);
    }
}
