/*
 * Shows a list of sound styles from which exactly one row, or none, can be selected. The adapter
 * stores the selected row's position. A click moves the selection, rebinds the old and new rows so
 * their highlight updates, and passes the clicked bean to an optional listener. Loading new data
 * clears the selection.
 */
package com.mivivel.voice.business.videochange.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.net.bean.SoundStyleBean;

import java.util.ArrayList;
import java.util.List;

public class VoiceSelectAdapter extends RecyclerView.Adapter<VoiceSelectAdapter.VoiceViewHolder> {

    private final List<SoundStyleBean> voiceList = new ArrayList<>();
    /**
     * -1 means nothing is selected, both at start and after each setData.
     */
    private int selectedPosition = -1;

    public interface OnVoiceSelectedListener {
        void onSelected(SoundStyleBean item);
    }

    private OnVoiceSelectedListener listener;

    public void setData(List<SoundStyleBean> data) {
        voiceList.clear();
        if (data != null) {
            voiceList.addAll(data);
        }
        // Cleared because the old index could point to a different item, or past the end, in the
        // new list.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setOnVoiceSelectedListener(OnVoiceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_voice_select, parent, false);
        return new VoiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder holder, int position) {
        SoundStyleBean item = voiceList.get(position);
        boolean selected = position == selectedPosition;
        
        // The click handler is built at bind time, so it reports the item bound to this row at
        // that moment.
        holder.bind(item, selected, v -> {
            int oldPosition = selectedPosition;
            // Reads the holder's current adapter position at click time rather than the bind-time
            // position, which may have gone stale after list changes.
            selectedPosition = holder.getAdapterPosition();
            // Example: with row 2 selected, a click on row 5 rebinds row 2 without its highlight
            // and row 5 with it; on the first click there is no old row to refresh.
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return voiceList.size();
    }

    public static class VoiceViewHolder extends RecyclerView.ViewHolder {
        final View itemRoot;
        final ImageView ivAvatar;
        final TextView tvName;
        final TextView tvRemark;
        final ImageView ivSelected;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_voice_root);
            ivAvatar = itemView.findViewById(R.id.iv_voice_avatar);
            tvName = itemView.findViewById(R.id.tv_voice_name);
            tvRemark = itemView.findViewById(R.id.tv_voice_remark);
            ivSelected = itemView.findViewById(R.id.iv_voice_selected);
        }

        public void bind(SoundStyleBean item, boolean selected, View.OnClickListener listener) {
            tvName.setText(item.getTitle());
            String style = item.getStyle();
            // A null or empty style shows no remark: the text is cleared and the view is removed
            // from the layout.
            tvRemark.setText(TextUtils.isEmpty(style) ? "" : style);
            tvRemark.setVisibility(TextUtils.isEmpty(style) ? View.GONE : View.VISIBLE);
            // The avatar is loaded through Glide on each bind, so a recycled row gets the current
            // item's image.
            Glide.with(itemView.getContext()).load(item.getImgUrl()).into(ivAvatar);

            // setSelected drives any selected-state drawables on the row, and the check icon
            // appears only on the selected row.
            itemRoot.setSelected(selected);
            ivSelected.setVisibility(selected ? View.VISIBLE : View.GONE);

            itemRoot.setOnClickListener(listener);
        }
    }
}
