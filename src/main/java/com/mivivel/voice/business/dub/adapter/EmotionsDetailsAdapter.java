/*
 * Lists EmotionsDetailsBean titles and passes a tapped item and its live adapter position to
 * EmotionsClickListener, if one is set.
 */
package com.mivivel.voice.business.dub.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.EmotionsDetailsBean;

public class EmotionsDetailsAdapter extends BaseQuickAdapter<EmotionsDetailsBean, BaseViewHolder> {
    public EmotionsClickListener listener;

    public interface EmotionsClickListener {
        void onItemClick(EmotionsDetailsBean emotions, int position);
    }

    public EmotionsDetailsAdapter() {
        super(R.layout.item_emotion_categories_details_layout);
    }

    @Override
    public void convert(BaseViewHolder holder, EmotionsDetailsBean bean) {
        TextView tvItemTitle = holder.getView(R.id.item_title_tv);

        //设置标题
        tvItemTitle.setText(bean.getTitle());

        // 点击事件处理
        holder.itemView.setOnClickListener(v -> {
            // Nothing happens on tap until setListener is called; the position is read when the
            // tap happens.
            if (listener != null ) {
                listener.onItemClick(bean, holder.getAdapterPosition());
            }
        });
    }

    //设置点击监听器
    public void setListener(EmotionsClickListener listener) {
        this.listener = listener;
    }


}
