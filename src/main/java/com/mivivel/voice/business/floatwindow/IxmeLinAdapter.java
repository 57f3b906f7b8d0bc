/*
 * Backs the float window's voice list, which shows either local voice entries or voice pack items
 * depending on showingEffects. Each row has a name, a duration, a play/stop button and a send
 * button. A boolean array parallel to the current list marks the row that shows the stop icon. A
 * play tap reports the item to the matching listener, records it as selectedPosition and moves the
 * mark; a send tap only forwards the item. resetSelection rebuilds the array from the current list
 * size, and the methods that replace the items or move the mark call it.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;

import voice.mine.VoiceEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IxmeLinAdapter extends RecyclerView.Adapter {
    /**
     * Selects the list every method uses: true for effectItems, false for packItems. The first
     * constructor leaves it true and the second sets it from its flag.
     */
    public boolean showingEffects = true;
    public Context context;
    public List<VoiceEntry> effectItems;
    public List<IxmeLinDetailItem> packItems;
    public boolean[] selectedFlags;
    /**
     * Position of the last play tap, or -1 when there is none. The next tap is compared with it to
     * tell the listener whether the same row was tapped again.
     */
    public int selectedPosition = -1;

    // item点击回调
    public OnIxmeLinItemListener packListener;
    public OnEffectItemListener effectListener;

    public IxmeLinAdapter(Context context, List<VoiceEntry> effectItems) {
        this.context = context;
        this.effectItems = effectItems;
        this.selectedFlags = new boolean[effectItems.size()];
        resetSelection();
    }

    public IxmeLinAdapter(Context context, List<IxmeLinDetailItem> packItems, boolean selected) {
        this.context = context;
        this.packItems = packItems;
        this.showingEffects = selected;
        this.selectedFlags = new boolean[packItems.size()];
        resetSelection();
    }

    /**
     * Only forgets the last tapped position; the stop marks stay until refresh or the next tap.
     */
    public void clearSelection() {
        this.selectedPosition = -1;
    }

    public void refresh() {
        resetSelection();
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the list given to the constructor in place, so any caller holding
     * that list sees the new items. The flag array is then rebuilt to the new size.
     */
    public void setPackItems(ArrayList<IxmeLinDetailItem> packItems) {
        this.packItems.clear();
        this.packItems.addAll(packItems);
        resetSelection();
        notifyDataSetChanged();
    }

    public void setPackListener(OnIxmeLinItemListener listener) {
        this.packListener = listener;
    }

    public void setEffectListener(OnEffectItemListener listener) {
        this.effectListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the mode selects, or 0 when that list is null.
        return this.showingEffects ? effectItems == null ? 0 : effectItems.size() : packItems == null ? 0 : packItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String name;
        String duration;
        if (this.showingEffects) {
            name = effectItems.get(position).getName();
            duration = effectItems.get(position).getDuration();
        } else {
            name = packItems.get(position).title;
            // Pack items hold an int play time that goes through formatPlayTime, while local
            // entries already provide a duration string.
            duration = formatPlayTime(packItems.get(position).playTime);
        }

        ((IxmeLinViewHolder) holder).nameView.setText(name);
        ((IxmeLinViewHolder) holder).durationView.setText(duration);

        // A marked row shows the stop icon and the other rows show the play icon.
        int playRes = selectedFlags[position] ? R.drawable.ic_voice_float_detail_stop : R.drawable.ic_voice_float_detail_play;
        ((IxmeLinViewHolder) holder).playButton.setImageResource(playRes);
        ((IxmeLinViewHolder) holder).playButton.setOnClickListener(view -> handleItemClick(position, view));
        ((IxmeLinViewHolder) holder).sendButton.setOnClickListener(view -> handleSendClick(position, view));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_float_my_voice_list, parent, false);
        return new IxmeLinViewHolder(v);
    }

    public class IxmeLinViewHolder extends RecyclerView.ViewHolder {
        public ImageView playButton;
        public RoundCornerButton sendButton;
        public TextView nameView;
        public TextView durationView;

        public IxmeLinViewHolder(View itemView) {
            super(itemView);
            playButton = itemView.findViewById(R.id.iv_play_btn);
            sendButton = itemView.findViewById(R.id.btn_send);
            nameView = itemView.findViewById(R.id.tv_voice_name);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Fills the voice_package_play_time resource with the time formatted by TimeFormatUtils, using
     * Locale.UK.
     */
    public final String formatPlayTime(int time) {
        return String.format(Locale.UK, StringUtils.getString(R.string.voice_package_play_time), TimeFormatUtils.formatDuration(time));
    }

    private void handleItemClick(int position, View view) {
        if (this.showingEffects) {
            if (this.effectListener != null) {
                // The flag is computed before selectedPosition changes. Tapping row 2 twice gives
                // false and then true, and after clearSelection the next tap gives false again.
                effectListener.onLocalItemSelected(effectItems.get(position), selectedPosition == position);
            }
        } else {
            if (this.packListener != null) {
                packListener.onPackItemSelected(packItems.get(position), selectedPosition == position);
            }
        }
        // The mark moves to the tapped row even when the same row is tapped again, so the stop
        // icon stays on it.
        selectedPosition = position;
        resetSelection();
        selectedFlags[position] = true;
        notifyDataSetChanged();
    }

    private void handleSendClick(int position, View view) {
        if (this.showingEffects) {
            if (this.effectListener != null) {
                effectListener.onLocalItemSend(effectItems.get(position));
            }
        } else {
            if (this.packListener != null) {
                packListener.onPackItemSend(packItems.get(position));
            }
        }
    }

    public final void resetSelection() {
        // A fresh array is allocated from the current list size, which keeps it the same length as
        // the list after the list is replaced.
        this.selectedFlags = new boolean[this.showingEffects ? effectItems.size() : packItems.size()];
        for (int i = 0; i < (this.showingEffects ? effectItems.size() : packItems.size()); i++) {
            selectedFlags[i] = false;
        }
    }

    public interface OnIxmeLinItemListener {
        void onPackItemSelected(IxmeLinDetailItem item, boolean alreayDownloaded);

        void onPackItemSend(IxmeLinDetailItem item);
    }

    public interface OnEffectItemListener {
        void onLocalItemSelected(VoiceEntry item, boolean alreayDownloaded);

        void onLocalItemSend(VoiceEntry item);
    }
}
