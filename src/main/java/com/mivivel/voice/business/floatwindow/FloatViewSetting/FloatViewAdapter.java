/*
 * Fills one list cell of the floating window settings screen from a voice effect item: its icon
 * and title, a check mark shown only while the item is float-selected, and a VIP marker. Each
 * branch sets visibility explicitly, so the cell's state depends only on the current item.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.effects.BaseVoiceEffectItem;

import java.util.ArrayList;

/**
 * description: 悬浮窗口设置界面,显示的适配器
 */
public class FloatViewAdapter extends SimpleAdapter<BaseVoiceEffectItem>{

    @Override
    public void bindView(ViewHolder holder, BaseVoiceEffectItem obj) {
        holder.getItemView().getContext().getResources();

        holder.setImageResource(R.id.iv_voice_effects_icon, obj.getEffectsIconId());
        holder.setText(R.id.tv_voice_effects_title, obj.getTitle());

        //设置选中状态
        if (obj.isFloatSelected()) {
            holder.setVisibility(R.id.iv_selected_status,View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_selected_status,View.GONE);
        }

        //设置专业功能的显示
        if (obj.isNeedVipUnlocked() && AdManager.getInstance().isNeedShowAD()) {
            // Shown only when the item needs a VIP unlock and AdManager reports that ads should
            // show; if either is false the marker is GONE and takes no space.
            holder.setVisibility(R.id.iv_need_vip,View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_need_vip,View.GONE);
        }

    }

    public FloatViewAdapter(ArrayList<BaseVoiceEffectItem> data, int layoutId) {
        super(data, layoutId);
    }
}
