/*
 * Lists ringtone names with a radio icon that is checked only on the row whose position equals
 * selectedIndex. setList and setSelectedIndex each replace their value and refresh the whole list.
 * A tap only reports its position and item to the listener; it does not move the check, so the
 * caller must call setSelectedIndex for that.
 */
package com.mivivel.voice.business.simcall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.bean.RingtoneItem;

import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder> {

    private List<RingtoneItem> list;
    private OnItemClickListener listener;
    /**
     * -1 means no row is checked; an index past the end also checks no row.
     */
    private int selectedIndex = -1;

    public interface OnItemClickListener {
        void onItemClick(int position, RingtoneItem item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setList(List<RingtoneItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sim_call_ringtone, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only reached when getItemCount is above zero, so list is non-null here.
        RingtoneItem item = list.get(position);
        holder.tvName.setText(item.getName());

        // Set radio button image
        if (position == selectedIndex) {
            holder.ivRadio.setBackgroundResource(R.drawable.ic_sim_call_radio_checked);
        } else {
            holder.ivRadio.setBackgroundResource(R.drawable.ic_sim_call_radio_unchecked);
        }

        // Captures the position from bind time; both setters refresh every row, so the position is
        // current after those calls.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, before setList has been called, counts as empty.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivRadio;
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivRadio = itemView.findViewById(R.id.iv_radio);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
