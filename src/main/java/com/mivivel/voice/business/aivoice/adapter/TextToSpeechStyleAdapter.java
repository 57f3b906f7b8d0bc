/*
 * Binds SoundStyleBean items for a voice-style picker. Each cell shows a highlight background when
 * the bean is selected, a Male or Female label taken from soundSex, and an avatar loaded with
 * Glide. A tap on the cell passes the bean and an index to the StyleSelectListener, which is
 * expected to update the selection flags and refresh the list. The listener must be set before the
 * first tap.
 */
package com.mivivel.voice.business.aivoice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.net.bean.SoundStyleBean;

/**
 * Description: AI配音Adapter
 */
public class TextToSpeechStyleAdapter extends BaseQuickAdapter<SoundStyleBean,
        BaseViewHolder> {

    public StyleSelectListener listener;
    public Context context;

    public interface StyleSelectListener {
        void onStyleSelected(SoundStyleBean data, int position);
    }

    public void setClickListener(StyleSelectListener listener) {
        this.listener = listener;
    }

    public TextToSpeechStyleAdapter(Context context) {
        super(R.layout.item_text_to_speech_style);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, SoundStyleBean bean) {

        // Read once per bind. Unlike the other adapters here, the click handler below reuses this
        // value, so if rows shift without a rebind the reported index is the old one.
        int position = holder.getAdapterPosition();

        TextView select_gender_sex_tv = holder.getView(R.id.select_gender_sex_tv);
        RelativeLayout item_rl = holder.getView(R.id.item_rl);
        ImageView head_iv = holder.getView(R.id.head_iv);

        // Both branches set a background, so a recycled cell never keeps the previous item's
        // highlight.
        if (bean.isSelect()) {
            item_rl.setBackgroundResource(R.drawable.bg_363558_8032ff_12);
        } else {
            item_rl.setBackgroundResource(R.drawable.bg_26253e_12);
        }

        // Only soundSex 1 (Male) and 2 (Female) set the label. Any other value clears the text on
        // this recycled view.
        if (bean.getSoundSex() == 1) {
            select_gender_sex_tv.setText(context.getString(R.string.Male));
        } else if (bean.getSoundSex() == 2) {
            select_gender_sex_tv.setText(context.getString(R.string.Female));
        } else {
            select_gender_sex_tv.setText("");
        }

        // Reloads the avatar on every bind so a recycled cell drops the previous item's image.
        Glide.with(context).load(bean.getImgUrl()).into(head_iv);

        // Reports the position captured at bind time
        item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStyleSelected(bean, position);
            }
        });
    }
}
