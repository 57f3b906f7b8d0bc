/*
 * Binds each MadeVoiceItem to a row of item_self_made_layout, showing its file name and sending
 * taps on the row's delete button to an optional listener set through setItemClick, which receives
 * the row's current adapter position and the item.
 */
package com.mivivel.voice.business.selfmade.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;

import com.mivivel.voice.business.selfmade.bean.MadeVoiceItem;

public class SelfMadeAdapter extends BaseQuickAdapter<MadeVoiceItem, BaseViewHolder> {
    public Context context;
    public ItemClickListener itemClickListener;

    public SelfMadeAdapter(Context context) {
        super(R.layout.item_self_made_layout);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder helper, MadeVoiceItem item) {
        TextView name_tv = (TextView) helper.getView(R.id.tv_audio_name);
        name_tv.setText(item.getFileName());

        helper.getView(R.id.btn_delete).setOnClickListener(v->dispatchDeleteClick(helper, item, v));

    }


    private void dispatchDeleteClick(BaseViewHolder helper, MadeVoiceItem item, View v){
        if (itemClickListener != null) {
            // The position is read when the tap happens, not when the row was bound, so it
            // reflects later insertions or removals; it can be RecyclerView.NO_POSITION if the row
            // is no longer attached.
            itemClickListener.onItemDelete(helper.getAdapterPosition(), item);
        }
    }

    public void setItemClick(ItemClickListener clickListener){
        itemClickListener = clickListener;
    }


    public interface ItemClickListener{
        void onItemDelete(int position, MadeVoiceItem item);
    }

}
