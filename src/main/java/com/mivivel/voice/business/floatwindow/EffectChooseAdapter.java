/*
 * Backs a RecyclerView of voice effects in which one row at a time shows a selected mark. A
 * boolean array parallel to the list holds the marks, and the constructor marks the first entry.
 * Tapping a row reports that effect to the registered listener, moves the mark to that row and
 * redraws every row. A tap that comes less than 200 ms after the previous one is ignored.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.VoiceEffect;

import java.util.List;

public class EffectChooseAdapter extends RecyclerView.Adapter {
    public long lastClickTime = 0;// 上次点击时间，200毫秒内的连续点击不触发回调
    public List<VoiceEffect> effects;
    public Context context;
    /**
     * Sized from the list length at construction, so the list is expected to keep that length
     * while the adapter is in use.
     */
    public boolean[] selectedFlags;

    public EffectChooseAdapter(Context context, List<VoiceEffect> effects) {
        this.context = context;
        this.effects = effects;
        selectedFlags = new boolean[effects.size()];
        clearSelection();
        // After clearing, index 0 becomes the initial selection, so the list must hold at least
        // one effect.
        selectedFlags[0] = true;
    }

    // item点击回调
    public OnEffectSelectedListener handleItemClick;

    public void setOnEffectSelectedListener(OnEffectSelectedListener listener) {
        this.handleItemClick = listener;
    }

    @Override
    public int getItemCount() {
        return effects == null ? 0 : effects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((EffectViewHolder) holder).nameView.setText(effects.get(position).getName());
        holder.itemView.setOnClickListener(view -> onEffectClick(position, view));
        int w = selectedFlags[position] ? View.VISIBLE : View.GONE;
        ((EffectViewHolder) holder).selectedView.setVisibility(w);
        ((EffectViewHolder) holder).iconView.setImageResource(effects.get(position).getIconRes());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_float_real_effects_choose, parent, false);
        return new EffectViewHolder(v);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ImageView selectedView;
        public TextView nameView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_voice_effects_icon);
            selectedView = itemView.findViewById(R.id.iv_voice_effects_selected);
            nameView = itemView.findViewById(R.id.tv_float_voice_effects_items);
        }
    }

    private void onEffectClick(int position, View view) {
        long timeMillis = System.currentTimeMillis();
        if (timeMillis - lastClickTime >= 200) {//只有间隔不少于200毫秒才回调
            // The listener is told before the mark moves, so during the callback the flags still
            // show the previous choice.
            if (this.handleItemClick != null) {
                handleItemClick.onEffectSelected(effects.get(position));
            }
            clearSelection();
            selectedFlags[position] = true;
            // A full redraw is used because two rows change at once, the old selected row and the
            // new one.
            notifyDataSetChanged();
        }
        // This is written on every tap, accepted or not, so a steady run of taps under 200 ms
        // apart keeps being ignored: taps at 1000, 1150 and 1300 ms fire only the first one.
        lastClickTime = timeMillis;
    }

    public final void clearSelection() {
        for (int i = 0; i < effects.size(); i++) {
            selectedFlags[i] = false;
        }
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(VoiceEffect effect);
    }
}
