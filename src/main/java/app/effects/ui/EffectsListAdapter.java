/*
 * Binds one VoiceEffect per list row: its icon and title, a selection mark shown only when the
 * effect is flagged downloaded, and a VIP badge shown only when the effect is VIP-usable and
 * MembershipManager reports that VIP is needed. Each branch sets visibility explicitly to VISIBLE
 * or GONE, so a holder bound to an earlier item keeps no stale mark.
 */
package app.effects.ui;

import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.business.effects.VoiceEffect;

import membership.MembershipManager;

import java.util.ArrayList;

public class EffectsListAdapter extends BaseListAdapter<VoiceEffect> {
    public EffectsListAdapter(ArrayList<VoiceEffect> items, int layoutResId) {
        super(items, layoutResId);
    }

    @Override
    public void convert(ItemViewHolder holder, VoiceEffect item) {
        holder.setImageResource(R.id.iv_voice_effects_icon, item.getIconRes());
        holder.setText(R.id.tv_voice_effects_title, item.getName());

        holder.getConvertView().getContext().getResources();
        if (item.isDownloaded()) {
            holder.setVisibility(R.id.iv_selected_status, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_selected_status, View.GONE);
        }

        if (item.isVipUsable() && MembershipManager.getInstance().needVip()) {
            holder.setVisibility(R.id.iv_need_vip, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_need_vip, View.GONE);
        }
    }
}
