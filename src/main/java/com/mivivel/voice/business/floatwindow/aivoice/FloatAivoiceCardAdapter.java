/*
 * Lists voice cards with an avatar, a title, an optional tag icon and a play button. It tracks one
 * selected row and one playing row by index into its own copy of the data. A row tap moves the
 * selection and reports the voice through onVoiceSelected. A tap on the listen area only reports
 * through onVoiceListen. The play icon follows playingPosition, which changes only through
 * setPlayingPosition or setData. Lookups by voice compare getId values, and -1 in either index
 * means no row.
 */
package com.mivivel.voice.business.floatwindow.aivoice;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;

import app.glide.GlideRequestOptions;

import java.util.ArrayList;
import java.util.List;

public class FloatAivoiceCardAdapter extends RecyclerView.Adapter<FloatAivoiceCardAdapter.ViewHolder> {


    /**
     * This is the adapter's own copy, filled by setData, so later changes to the caller's list do
     * not reach the adapter.
     */
    private final List<CelebrityAndCloneBean> voiceList = new ArrayList<>();
    private OnVoiceCardListener listener;
    private int selectedPosition = -1;
    private int playingPosition = -1;
    private final Context context;

    public FloatAivoiceCardAdapter(Context context){
        // The application context keeps the adapter from holding an Activity. Glide requests made
        // with it follow the application lifecycle rather than a screen's.
        this.context = context.getApplicationContext();
    }

    public void setListener(OnVoiceCardListener listener) {
        this.listener = listener;
    }

    /**
     * Null leaves the list empty. Both indexes reset because the old positions would point at
     * different voices in the new data.
     */
    public void setData(List<CelebrityAndCloneBean> list) {
        voiceList.clear();
        if (list != null) {
            voiceList.addAll(list);
        }
        // 重置状态
        selectedPosition = -1;
        playingPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelected(CelebrityAndCloneBean voice) {
        if (voice == null) {
            selectedPosition = -1;
            notifyDataSetChanged();
            return;
        }

        // An id that is not in the list leaves the previous selection in place and skips the
        // redraw.
        for (int i = 0; i < voiceList.size(); i++) {
            if (voice.getId() == voiceList.get(i).getId()) {
                selectedPosition = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Only the old and new rows are refreshed. Moving from 3 to 5 redraws rows 3 and 5. Setting 3
     * again redraws row 3 once. Passing -1 after 3 redraws just row 3, so its pause icon turns
     * back to play.
     */
    public void setPlayingPosition(int position){
        int lastPosition = playingPosition;
        playingPosition = position;

        if (lastPosition >= 0 && lastPosition != playingPosition) {
            notifyItemChanged(lastPosition);
        }
        if (playingPosition >= 0) {
            notifyItemChanged(playingPosition);
        }
    }

    /**
     * Returns the first index whose id matches, or -1 for null or no match.
     */
    public int findPosition(CelebrityAndCloneBean voice) {
        if (voice == null) {
            return -1;
        }

        for (int i = 0; i < voiceList.size(); i++) {
            if (voiceList.get(i).getId() == voice.getId()) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_float_aivoice_voice_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CelebrityAndCloneBean voice = voiceList.get(position);
        // The header is hidden on every row this adapter binds.
        holder.headerLayout.setVisibility(View.GONE);
        holder.name.setText(voice.getTitle());

        // 显示标签
        if (voice.getTagType() == 1) {
            // tagType 1 shows the trend icon and 2 the new icon, both together with the hot
            // marker. Any other value hides both, so recycled rows drop their old tags.
            holder.hot.setVisibility(View.VISIBLE);
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setImageResource(R.drawable.ic_trend);
        } else if (voice.getTagType() == 2) {
            holder.hot.setVisibility(View.VISIBLE);
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setImageResource(R.drawable.ic_new);
        } else {
            holder.hot.setVisibility(View.GONE);
            holder.tag.setVisibility(View.GONE);
        }

        // The placeholder shows until the image loads, and RoundedCorners(100) rounds the image
        // with a radius of 100 pixels.
        Glide.with(context)
                .load(voice.getImgUrl())
                .placeholder(R.drawable.bg_avatar_circle)
                .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(100)))
                .into(holder.avatar);

        // 选中状态
        boolean isSelected = position == selectedPosition;
        holder.name.setTextColor(
                isSelected
                        ? context.getResources().getColor(R.color.float_aivoice_primary)
                        : context.getResources().getColor(R.color.float_aivoice_text_primary)
        );

        holder.itemView.setOnClickListener(v -> {
            // Without a listener the tap changes nothing, not even the highlight.
            if (listener == null) {
                return;
            }
            // The holder's current adapter position is read at click time, because the bound
            // position can go stale after inserts or removals. A value of -1, or an index past the
            // end of the list, is ignored.
            int pos = holder.getAdapterPosition();
            if (pos < 0 || pos >= voiceList.size()) {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = pos;
            // For example, with row 2 selected, tapping row 5 redraws rows 2 and 5, then passes
            // item 5 to the listener.
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selectedPosition);
            listener.onVoiceSelected(voiceList.get(selectedPosition));
        });

        // 播放状态
        boolean isPlaying = position == playingPosition;
        holder.ibPlay.setImageResource(isPlaying
                ? R.drawable.ic_float_aivoice_pause
                : R.drawable.ic_play_magic_voice);

        // Listening does not touch playingPosition here; the icon changes only after
        // setPlayingPosition is called.
        holder.listenArea.setOnClickListener(v -> {
            if (listener != null) {
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < voiceList.size()) {
                    listener.onVoiceListen(voiceList.get(pos));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return voiceList.size();
    }

    /**
     * 声音卡片点击监听
     */
    public interface OnVoiceCardListener {
        void onVoiceListen(CelebrityAndCloneBean voice);
        void onVoiceSelected(CelebrityAndCloneBean voice);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        ImageView avatar;
        ImageView tag;
        ImageView hot;
        TextView name;
        View listenArea;
        ImageView ibPlay;
        View headerLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            tag = itemView.findViewById(R.id.tag_iv);
            hot = itemView.findViewById(R.id.ic_hot_iv);
            name = itemView.findViewById(R.id.tv_title);
            listenArea = itemView.findViewById(R.id.shadow_listening);
            ibPlay = itemView.findViewById(R.id.ib_play);
            headerLayout = itemView.findViewById(R.id.header_layout);
        }
    }
}
