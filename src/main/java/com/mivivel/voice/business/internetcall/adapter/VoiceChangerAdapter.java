/*
 * Lists voice effects with an icon, a title and a play/stop button, and forwards taps on the
 * button and the icon to an optional OnVoiceItemClickListener. The button image follows each
 * item's selected flag via updatePlayButtonStatus. The listener can call that method again with
 * the holder it receives, which refreshes a single row after the selection changes.
 */
package com.mivivel.voice.business.internetcall.adapter;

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
import com.mivivel.voice.business.effects.BaseVoiceEffectItem;

import java.util.List;

public class VoiceChangerAdapter extends RecyclerView.Adapter<VoiceChangerAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and as the Glide load scope.
     */
    private Context context;
    private List<BaseVoiceEffectItem> voiceEffectList;
    /**
     * Null until setOnVoiceItemClickListener is called. Taps are ignored while it is null.
     */
    private OnVoiceItemClickListener listener;

    public VoiceChangerAdapter(Context context, List<BaseVoiceEffectItem> voiceEffectList) {
        this.context = context;
        this.voiceEffectList = voiceEffectList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_voice_changer_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BaseVoiceEffectItem item = voiceEffectList.get(position);
        
        // Loads whatever getEffectsIconId returns into the avatar view through Glide.
        Glide.with(context).load(item.getEffectsIconId()).into(holder.ivAvatar);
        holder.tvName.setText(item.getTitle());
        updatePlayButtonStatus(holder, item);
        
        // Both click handlers capture the item and the adapter position as of this bind.
        holder.btnListen.setOnClickListener(v -> {
            if (listener != null) {
                // The holder is passed so the listener can redraw this row's button without a full
                // rebind.
                listener.onListenClick(item, position, holder);
            }
        });
        
        holder.ivAvatar.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAvatarClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return voiceEffectList.size();
    }

    public void setOnVoiceItemClickListener(OnVoiceItemClickListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        ImageView btnListen;
        TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            btnListen = itemView.findViewById(R.id.btn_listen);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnVoiceItemClickListener {
        void onListenClick(BaseVoiceEffectItem item, int position, ViewHolder holder);

        void onAvatarClick(BaseVoiceEffectItem item, int position);
    }

    /**
     * Selected items show the stop icon and others the play icon. The selection flag itself lives
     * on the item and is not changed here.
     */
    public void updatePlayButtonStatus(ViewHolder holder, BaseVoiceEffectItem item) {
        if (item.isSelected()) {
            holder.btnListen.setImageResource(R.drawable.voice_dialog_stop_icon);
        } else {
            holder.btnListen.setImageResource(R.drawable.voice_dialog_play_icon);
        }
    }
}
