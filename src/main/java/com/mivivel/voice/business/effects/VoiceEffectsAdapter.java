/*
 * Binds a list of effect items into RecyclerView cells, tracks one selected position and reports
 * taps to an OnVoiceEffectListener. The RecyclerView reference is taken in
 * onAttachedToRecyclerView and cleared on detach, and taps are ignored while it or the listener is
 * null. On a tap the position is recorded as selected before the listener runs, and the whole list
 * is redrawn only when the listener returns true.
 */
package com.mivivel.voice.business.effects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;

import java.util.List;

public class VoiceEffectsAdapter extends RecyclerView.Adapter<VoiceEffectsAdapter.GridViewHolder> implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Context context;
    private List<BaseVoiceEffectItem> effectItems;
    /**
     * Index into effectItems of the highlighted cell. It starts at 0, so the first item shows the
     * mask until something changes it, and it is never range-checked.
     */
    private int selectItemPosition = 0;
    OnVoiceEffectListener listener;
    private View view;

    public VoiceEffectsAdapter(Context context, List<BaseVoiceEffectItem> effectItems, OnVoiceEffectListener listener) {
        this.context = context;
        this.listener = listener;
        this.effectItems = effectItems;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void resetDataItems(List<BaseVoiceEffectItem> effectItems) {
        this.effectItems = effectItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // effectItems must be non-null here and in onBindViewHolder.
        return effectItems.size();
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item;
        TextView title;
        ImageView icon;
        View selectedMask;
        ImageView vipTag;

        public GridViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.rl_item);
            title = itemView.findViewById(R.id.tv_voice_effects_title);
            icon = itemView.findViewById(R.id.iv_voice_effects_icon);
            selectedMask = itemView.findViewById(R.id.iv_voice_effects_selected);
            vipTag = itemView.findViewById(R.id.vip_permission_effects);
        }
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holds the most recently inflated cell. Each call overwrites it.
        view = LayoutInflater.from(context).inflate(R.layout.item_voice_effects, parent, false);
        return new GridViewHolder(view);

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, final int position) {
        BaseVoiceEffectItem effectItem = effectItems.get(position);
        // The title color is the same in both branches, so only the mask shows which cell is
        // selected.
        if (selectItemPosition == position ) {
            holder.selectedMask.setVisibility(View.VISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_3D3D3D));
        } else {
            holder.selectedMask.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_3D3D3D));
        }
        holder.title.setText(effectItem.getTitle());
        Glide.with(context).load(effectItem.getEffectsIconId()).into(holder.icon);
        if (effectItem.isNeedVipUnlocked()) {  // 两种情况都隐藏VIP标记
            holder.vipTag.setVisibility(View.GONE);
        } else {
            holder.vipTag.setVisibility(View.GONE);
        }

        // The lambda uses the position it was bound with. Example: tapping cell 3 while 0 is
        // selected sets the field to 3 first. If the listener then returns false, nothing is
        // redrawn and cell 0 keeps its mask until the next bind.
        holder.item.setOnClickListener(view -> {
            if (recyclerView != null &&  listener!= null) {
                selectItemPosition = position;
                if (listener.onChildClick(recyclerView, view, position, effectItems.get(position))) {
                    notifyDataSetChanged();
                }

            }
        });

    }

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectItemPosition(int selectItemPosition) {
        this.selectItemPosition = selectItemPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returning true accepts the tap and redraws all cells. Returning false leaves the screen
     * unchanged even though the selected position has already moved.
     */
    public interface OnVoiceEffectListener {
        boolean onChildClick(RecyclerView recyclerView, View view, int position, BaseVoiceEffectItem voiceEffectItem);
    }
}
