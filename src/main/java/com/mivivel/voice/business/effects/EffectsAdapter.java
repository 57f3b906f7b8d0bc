/*
 * Binds a list of voice effects to rows showing name, icon and a selection mark, and turns row
 * taps into listener callbacks. The selected index is state shared by setSelectedPosition, the
 * click path and binding. Each change triggers a full rebind of all rows. Taps are passed on only
 * while the adapter is attached to a list, because the callback hands that list to the listener.
 */
package com.mivivel.voice.business.effects;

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

/**
 * 音效列表的适配器
 **/
public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.EffectViewHolder> implements View.OnClickListener {
    /**
     * getItemCount reads its size, so it must be non-null once the adapter is attached.
     */
    public List<VoiceEffect> effects;
    public Context context;
    /**
     * Overwritten on every onCreateViewHolder call, so it holds only the most recently inflated
     * row.
     */
    public View inflatedView = null;
    public OnEffectClickListener clickListener;
    /**
     * Set in onAttachedToRecyclerView and cleared on detach. While it is null, taps are dropped.
     */
    public RecyclerView recyclerView;
    /**
     * Starts at the first row. A value outside the list marks no row, because binding only checks
     * equality.
     */
    public int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The selected index is kept as it is, so the same index is marked in the new list.
     */
    public void setEffects(List<VoiceEffect> effects) {
        this.effects = effects;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public EffectsAdapter(Context context, List<VoiceEffect> effects, OnEffectClickListener listener) {
        this.context = context;
        this.clickListener = listener;
        this.effects = effects;
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.item_voice_effects, parent, false);
        return new EffectViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {

        VoiceEffect effect = effects.get(position);
        // Only the row whose index equals selectedPosition shows the selection mark.
        if (selectedPosition == position) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.color_3D3D3D));
        } else {
            holder.selectedView.setVisibility(View.GONE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.color_3D3D3D));
        }

        holder.titleView.setText(effect.getName());
        // Glide loads the drawable resource id into the icon asynchronously.
        Glide.with(context).load(effect.getIconRes()).into(holder.iconView);
        if (effect.isVipUsable()) {
            holder.vipView.setVisibility(View.GONE);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }
        // The lambda captures the position given to this bind. The full rebind after each change
        // refreshes it.
        holder.itemLayout.setOnClickListener(view -> dispatchItemClick(position, view));
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * The tapped index is stored before the listener is asked, so selectedPosition changes even if
     * the listener returns false. Only a true return rebinds the rows to move the mark. For
     * example, tapping row 3 while row 0 is marked sets the index to 3, but the mark moves on
     * screen only when onEffectClick returns true.
     */
    private void dispatchItemClick(int position, View view) {
        if (recyclerView != null && clickListener != null) {
            selectedPosition = position;
            if (clickListener.onEffectClick(recyclerView, view, position, effects.get(position))) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Return true to have the list redrawn with the new selection.
     */
    public interface OnEffectClickListener {
        boolean onEffectClick(RecyclerView recyclerView, View view, int position, VoiceEffect effect);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding can reuse them.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView titleView;
        public ImageView iconView;
        public View selectedView;
        public ImageView vipView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            titleView = itemView.findViewById(R.id.tv_voice_effects_title);
            iconView = itemView.findViewById(R.id.iv_voice_effects_icon);
            selectedView = itemView.findViewById(R.id.iv_voice_effects_selected);
            vipView = itemView.findViewById(R.id.vip_permission_effects);
        }
    }
}
