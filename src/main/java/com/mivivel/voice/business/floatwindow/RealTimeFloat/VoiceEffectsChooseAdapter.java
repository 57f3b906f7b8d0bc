/*
 * Shows effect names as tappable rows. A tap reports the tapped index to the registered listener,
 * then moves the selected flag to that row and redraws every row, which clears the old highlight.
 * Selected rows get white text on the chosen background, and the others get grey text on the
 * normal background.
 */
package com.mivivel.voice.business.floatwindow.RealTimeFloat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;

import java.util.List;

/**
 * Single-choice list of effect names. selectedFlags keeps one selected flag per name, and at most one flag is
 * true.
 */
public class VoiceEffectsChooseAdapter extends RecyclerView.Adapter {
    private List<String> list;
    private Context context;
    private onEffectsSelectListener onEffectsSelectListener;
    private boolean[] selectedFlags;

    /**
     * The list must be non-null, and selectedIndex must lie between 0 and list.size() - 1, or the
     * flag write throws. The flag array keeps the size the list had at this point.
     */
    public VoiceEffectsChooseAdapter(Context context, List<String> list, int selectedIndex) {
        this.context = context;
        this.list = list;
        selectedFlags = new boolean[list.size()];
        clearBg();
        selectedFlags[selectedIndex] = true;
    }

    private void clearBg() {
        for (int i = 0; i < list.size(); i++) {
            selectedFlags[i]=false;
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        ViewHolder holder = (ViewHolder) holder1;
        holder.name.setTextColor(selectedFlags[position] ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
        holder.name.setBackgroundResource(selectedFlags[position] ? R.drawable.bg_float_voice_effects_item_choosed : R.drawable.bg_float_voice_effects_item_normal);
        holder.name.setText(list.get(position));
        // The listener is told before the flags change, and it is called even when the tapped row
        // is already selected.
        holder.name.setOnClickListener(view -> {
            if (onEffectsSelectListener != null) {
                onEffectsSelectListener.onSelect(position);
            }
            // Clearing first keeps at most one flag true. notifyDataSetChanged redraws all rows
            // because the index of the old selection is not kept separately.
            clearBg();
            selectedFlags[position] = true;
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_float_voice_effects_choose, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setOnEffectsSelectListener(onEffectsSelectListener onEffectsSelectListener) {
        this.onEffectsSelectListener = onEffectsSelectListener;
    }

    public interface onEffectsSelectListener {
        void onSelect(int index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_float_voice_effects_items);
        }
    }
}
