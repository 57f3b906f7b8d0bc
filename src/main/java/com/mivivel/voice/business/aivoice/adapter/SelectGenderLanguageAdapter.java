/*
 * Binds SoundLanBean rows for a language or gender picker. A selected bean gets a highlighted
 * background and title color, and an unselected one gets the plain pair. Both branches always run,
 * so recycled views are fully reset. A tap anywhere on the row reports the bean and its current
 * adapter position to the LanguageSelectListener. Updating the flags and rebinding is left to that
 * listener.
 */
package com.mivivel.voice.business.aivoice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.net.bean.SoundLanBean;

/**
 * Description: AI配音Adapter
 */
public class SelectGenderLanguageAdapter extends BaseQuickAdapter<SoundLanBean,
        BaseViewHolder> {

    public LanguageSelectListener listener;
    public Context context;

    public interface LanguageSelectListener {
        void onLanguageSelected(SoundLanBean data, int position);
    }

    /**
     * Set this before rows can be tapped; the row handler calls listener directly.
     */
    public void setClickListener(LanguageSelectListener listener) {
        this.listener = listener;
    }

    public SelectGenderLanguageAdapter(Context context) {
        super(R.layout.item_text_to_speech_select_gender);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, SoundLanBean bean) {

        ImageView item_img_url_iv = holder.getView(R.id.item_img_url_iv);
        TextView title_tv = holder.getView(R.id.title_tv);
        RelativeLayout sound_lan_rl = holder.getView(R.id.sound_lan_rl);

        if (bean.isSelect()) {
            sound_lan_rl.setBackgroundResource(R.drawable.bg_363558_8032ff_12);
            title_tv.setTextColor(Color.parseColor("#8062FF"));
        } else {
            sound_lan_rl.setBackgroundResource(R.drawable.bg_26253e_12);
            title_tv.setTextColor(Color.parseColor("#FEFEFF"));
        }

        title_tv.setText(bean.getTitle());

        Glide.with(context).load(bean.getImgUrl()).into(item_img_url_iv);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is evaluated at tap time, keeping the index right after
                // inserts or removals; it is -1 if the row is no longer bound.
                listener.onLanguageSelected(bean, holder.getAdapterPosition());
            }
        });


    }
}
