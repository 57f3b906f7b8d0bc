/*
 * Binds SoundStyleBean rows in a voice picker list. Each bean's select flag decides the state
 * icon, background image, remark color and listen-button background. Each bind sets the selected
 * and unselected looks explicitly, so recycled views never keep a stale look. Two tap targets, the
 * listen button and the background image, forward the bean and its current adapter position to a
 * VoiceSelectListener. Changing the selection takes the listener updating the flags and the
 * adapter rebinding the rows.
 */
package com.mivivel.voice.business.aivoice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.net.bean.SoundStyleBean;

/**
 * Description: AI配音Adapter
 */
public class AiSelectVoiceAdapter extends BaseQuickAdapter<SoundStyleBean,
        BaseViewHolder>{

    public VoiceSelectListener listener;
    public Context context;

    public interface VoiceSelectListener{
        void onItemSelected(SoundStyleBean data, int position);

        void onListenClicked(SoundStyleBean data, int position);
    }

    /**
     * Must be called before the first tap, since the click handlers call listener without a null
     * check.
     */
    public void setClickListener(VoiceSelectListener listener){
        this.listener = listener;
    }

    public AiSelectVoiceAdapter(Context context){
        super(R.layout.item_select_voice);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, SoundStyleBean bean) {

      int position = holder.getAdapterPosition();

      ImageView select_voice_bg_iv = holder.getView(R.id.select_voice_bg_iv);
      ImageView voice_sex_iv = holder.getView(R.id.voice_sex_iv);
      ImageView select_state_iv = holder.getView(R.id.select_state_iv);
      TextView listen_to_tv = holder.getView(R.id.listen_to_tv);

      TextView remark_tv = holder.getView(R.id.remark_tv);
      remark_tv.setText(bean.getRemark());

      if (bean.isSelect()){
          select_state_iv.setImageResource(R.drawable.select_voice_listen_yse_icon);
      }else {
          select_state_iv.setImageResource(R.drawable.select_voice_listen_no_icon);
      }

      // Glide loads the bean's image URL into the small voice icon on every bind, replacing any
      // image left from a recycled row.
      Glide.with(context).load(bean.getImgUrl()).into(voice_sex_iv);



        if (bean.isSelect()) {
            select_voice_bg_iv.setImageResource(R.drawable.select_voice_sex_man_bg);
            remark_tv.setTextColor(Color.parseColor("#E5F2FF"));
            listen_to_tv.setBackgroundResource(R.drawable.bg_fff_fff_5);
        } else {
            select_voice_bg_iv.setImageResource(R.drawable.bg_fffff_12);
            remark_tv.setTextColor(Color.parseColor("#444447"));
            listen_to_tv.setBackgroundResource(R.drawable.bg_77b285_5);
        }

        listen_to_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows rows that moved after binding;
                // it can be RecyclerView.NO_POSITION (-1) while the item is being removed.
                listener.onListenClicked(bean, holder.getAdapterPosition());
            }
        });

        select_voice_bg_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(bean,holder.getAdapterPosition());
            }
        });


    }
}
