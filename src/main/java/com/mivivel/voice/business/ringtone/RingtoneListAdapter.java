/*
 * Feeds a RecyclerView with ringtone rows and can mix in native ad cards at positions chosen by
 * RingtoneAdSlotLayout. Adapter positions are turned back into list indices, so click callbacks
 * report the ringtone's index in items, not its row on screen. An AdCardBinder set from outside
 * fills the ad cards.
 */
package com.mivivel.voice.business.ringtone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.banner.NativeAdCardItemView;
import com.mivivel.voice.business.ad.listads.AdCardBinder;
import com.mivivel.voice.business.ringtone.bean.RingtoneBean;

import java.util.List;

public class RingtoneListAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(RingtoneBean item, int position);
        void onSetRingtoneClick(RingtoneBean item, int position);
        void onMoreClick(RingtoneBean item, int position);
    }

    private static final int TYPE_RINGTONE = 0;
    private static final int TYPE_AD_CARD = 1;

    /**
     * The given list is stored as is, and its size drives the ad slot layout.
     */
    private final List<RingtoneBean> items;
    private final OnItemClickListener listener;
    /**
     * Off by default, so the list shows only ringtones until setAdCardEnabled(true) is called.
     */
    private boolean adCardEnabled = false;
    private AdCardBinder adCardBinder;

    public RingtoneListAdapter(List<RingtoneBean> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad slots depend on the item count, so they move whenever the list size changes.
        if (adCardEnabled && RingtoneAdSlotLayout.isAdSlot(position, items.size())) {
            return TYPE_AD_CARD;
        }
        return TYPE_RINGTONE;
    }

    @Override
    public int getItemCount() {
        // Each enabled slot adds one row. For example, 10 ringtones with a slotCount of 2 give 12
        // rows.
        return items.size() + (adCardEnabled ? RingtoneAdSlotLayout.slotCount(items.size()) : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD_CARD) {
            return new AdCardViewHolder(inflater.inflate(R.layout.item_ringtone_ad_card, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.item_ringtone, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_AD_CARD) {
            // Without a binder the card row is left unfilled. The slot index tells the binder
            // which ad belongs in this card.
            if (adCardBinder != null) {
                adCardBinder.onBindAdCard(holder.itemView,
                        ((AdCardViewHolder) holder).adCard, RingtoneAdSlotLayout.slotIndexFor(position));
            }
            return;
        }
        ViewHolder vh = (ViewHolder) holder;
        // Turns the adapter position, which counts any ad rows before it, into an index into
        // items.
        int dataIndex = RingtoneAdSlotLayout.ringtoneIndexFor(position, items.size(), adCardEnabled);
        RingtoneBean item = items.get(dataIndex);
        vh.tvName.setText(item.getName());

        vh.tvPlayCount.setText(item.getPlayCountText());

        if (item.getCoverUrl() != null && !item.getCoverUrl().isEmpty()) {
            Glide.with(vh.itemView).load(item.getCoverUrl()).into(vh.ivCover);
        } else {
            // Clearing the image stops a recycled row from showing the cover of a previous item.
            vh.ivCover.setImageDrawable(null);
        }

        // Listeners are set again on every bind so that they capture this row's item and
        // dataIndex.
        vh.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item, dataIndex);
            }
        });

        vh.btnSet.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSetRingtoneClick(item, dataIndex);
            }
        });

        vh.btnMore.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClick(item, dataIndex);
            }
        });
    }

    public void setAdCardEnabled(boolean enabled) {
        // Skips the refresh when nothing changes. Otherwise every position may shift, so the whole
        // list is redrawn.
        if (adCardEnabled == enabled) return;
        this.adCardEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setAdCardBinder(AdCardBinder binder) {
        // Does not trigger a refresh; the binder is used on the next bind of an ad row.
        this.adCardBinder = binder;
    }

    public static class AdCardViewHolder extends RecyclerView.ViewHolder {
        final NativeAdCardItemView adCard;

        public AdCardViewHolder(View itemView) {
            super(itemView);
            adCard = itemView.findViewById(R.id.native_ad_card);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvName;
        TextView tvPlayCount;
        TextView btnSet;
        ImageView btnMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_ringtone_cover);
            tvName = itemView.findViewById(R.id.tv_ringtone_name);
            tvPlayCount = itemView.findViewById(R.id.tv_ringtone_play_count);
            btnSet = itemView.findViewById(R.id.btn_ringtone_set);
            btnMore = itemView.findViewById(R.id.iv_ringtone_more);
        }
    }
}
