/*
 * Binds VoiceEffect entries into grid cells that show an icon, a name and a check icon when the
 * entry's locked flag is set; the float-window lists use that flag as their selection marker. Taps
 * are forwarded, with the row's current adapter position, to the listener given to setOnItemClick;
 * the adapter itself changes no state.
 */
package com.mivivel.voice.business.floatwindow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.VoiceEffect;

/**
 * 音色特效适配器
 */
public class VoiceEffectAdapter extends BaseQuickAdapter<VoiceEffect, BaseViewHolder> {

    public OnItemClickListener itemClickListener;

    public VoiceEffectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder holder, VoiceEffect effect) {
        // 使用findViewById代替BaseViewHolder的getView
        ImageView voiceImage = holder.itemView.findViewById(R.id.voice_effect_icon);
        ImageView selectIcon = holder.itemView.findViewById(R.id.select_icon);
        TextView name = holder.itemView.findViewById(R.id.voice_title);
        voiceImage.setImageResource(effect.getIconRes());
        name.setText(effect.getName());

        if(effect.isLocked()){
            selectIcon.setVisibility(View.VISIBLE);
        }else{
            selectIcon.setVisibility(View.GONE);
        }
        // The click listener is rebound on every bind, so it always refers to the effect currently
        // shown in this row.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, effect, v));
    }

    /**
     * setOnItemClick must be called before any tap, because the listener is used without a null
     * check. getAdapterPosition returns the row's current position, or -1 (NO_POSITION) while the
     * row is being removed.
     */
    private void onItemClicked(BaseViewHolder holder, VoiceEffect effect, View v) {
        itemClickListener.onItemClick(holder.getAdapterPosition(), effect);
    }

    public void setOnItemClick(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, VoiceEffect effect);
    }

}
