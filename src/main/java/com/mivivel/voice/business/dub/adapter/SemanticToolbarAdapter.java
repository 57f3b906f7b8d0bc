/*
 * Shows toolbar entries by title and sends each row click to an OnItemSelectedListener.
 */
package com.mivivel.voice.business.dub.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.SemanticToolbarBean;

public class SemanticToolbarAdapter extends BaseQuickAdapter<SemanticToolbarBean, BaseViewHolder> {

    public interface OnItemSelectedListener {

        void onItemSelected(SemanticToolbarBean item, int position);
    }

    public OnItemSelectedListener listener;

    public SemanticToolbarAdapter() {
        super(R.layout.item_semantic_toolbar_layout);
    }

    @Override
    public void convert(BaseViewHolder holder, SemanticToolbarBean item) {
        TextView titleTv = holder.getView(R.id.item_title_tv);
        View lineView = holder.getView(R.id.line_view);
        titleTv.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> notifyItemSelected(item, holder, v));
        holder.getAdapterPosition();
    }

    /**
     * The position comes from the holder at click time, not bind time, so it reflects rows
     * inserted or removed since binding. With no listener set the click does nothing.
     */
    private void notifyItemSelected(SemanticToolbarBean item, BaseViewHolder holder, View view) {
        if(listener != null) {
            listener.onItemSelected(item, holder.getAdapterPosition());
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
