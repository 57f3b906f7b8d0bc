/*
 * Binds meditation music entries into rows of item_meditation_music, showing each entry's icon,
 * name and play time, and passes row taps on to a listener set through setListener. Each call to
 * convert loads the icon through Glide and puts a new click handler on the row.
 */
package com.mivivel.voice.business.Music.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.net.bean.MeditationMusicBean;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MeditationMusicAdapter extends BaseQuickAdapter<MeditationMusicBean,BaseViewHolder> {
    public Context context;
    public ItemClickListener listener;

    public MeditationMusicAdapter(Context context) {
        super(R.layout.item_meditation_music);
        this.context = context;
    }

    @Override
    public void convert(final BaseViewHolder holder, final MeditationMusicBean bean) {
        ImageView ivIcon = holder.getView(R.id.item_icon);
        TextView tvTitle = holder.getView(R.id.title_tv);
        TextView tvPlayTime = holder.getView(R.id.play_time_tv);
        Glide.with(context)
                .load(bean.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(ivIcon);
        tvTitle.setText(bean.getName());
        tvPlayTime.setText(bean.getPlayTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so it follows later inserts and
                // removals. setListener must have been called before any tap, because listener is
                // used here without a null check.
                listener.onItemClick(bean, holder.getAdapterPosition());
            }
        });
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(MeditationMusicBean bean, int position);
    }
}
