/*
 * Shows voice-effect names as single-select grid items and tracks the choice in a boolean array
 * parallel to the names. The constructor marks the starting index. Each tap tells
 * EffectSelectListener the position, clears every flag, sets the tapped one and rebinds all rows
 * so the highlight moves. onBindViewHolder colours each row from the flag at its position.
 */
package com.mivivel.voice.business.floatwindow.RealTimeFloat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;

import java.util.List;

public class VoiceEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Same length as effectNames, with exactly one true entry after construction or after any tap.
     */
    public boolean[] selected;
    public List<String> effectNames;
    public EffectSelectListener listener;

    /**
     * effectNames must be non-null here, and selectedIndex must lie from 0 to size−1; otherwise
     * the array access throws.
     */
    public VoiceEffectAdapter(Context context, List<String> effectNames, int selectedIndex) {
        this.context = context;
        this.effectNames = effectNames;
        this.selected = new boolean[effectNames.size()];
        clearSelection();
        selected[selectedIndex] = true;
    }

    private void selectItem(int position, View view) {
        // The listener hears the position before the highlight moves.
        if (listener != null) {
            listener.onEffectSelected(position);
        }

        clearSelection();
        selected[position] = true;
        // A full rebind lets both the old and the new highlighted rows redraw.
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        for (int i = 0; i < effectNames.size(); i++) {
            selected[i] = false;
        }
    }

    public void setListener(EffectSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return effectNames == null ? 0 : effectNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EffectViewHolder effectHolder = (EffectViewHolder) holder;
        effectHolder.nameText.setTextColor(Color.parseColor(selected[position] ? "#FFFFFF" : "#666666"));
        effectHolder.nameText.setBackgroundResource(selected[position]
                ? R.drawable.bg_float_voice_effects_item_choosed
                : R.drawable.bg_float_voice_effects_item_normal);
        effectHolder.nameText.setText(effectNames.get(position));
        // The position captured here stays valid because every selection triggers a full rebind.
        effectHolder.nameText.setOnClickListener(view -> selectItem(position, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_float_voice_effects_choose, parent, false);
        return new EffectViewHolder(itemView);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public EffectViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_float_voice_effects_items);
        }
    }

    public interface EffectSelectListener {
        void onEffectSelected(int position);
    }

}
