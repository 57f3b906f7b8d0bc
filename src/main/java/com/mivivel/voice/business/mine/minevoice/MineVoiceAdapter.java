/*
 * Binds each voice recording to a list row showing its 1-based serial, name, duration and a
 * horizontal icon strip, and routes play, delete, upload and send clicks to one
 * VoiceActionListener. Selection lives on the entries themselves: send toggles it, selectItem
 * selects by name across the whole list, and each rebind shows rl_sendnew only for selected
 * entries.
 */
package com.mivivel.voice.business.mine.minevoice;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseListAdapter;

import voice.mine.IconItem;
import voice.mine.VoiceEntry;

import java.util.ArrayList;
import java.util.List;

public class MineVoiceAdapter extends BaseListAdapter<VoiceEntry> {

    /**
     * Must also implement MineVoiceIconAdapter.IconAdapterListener, because convert casts it to
     * that type for the icon adapter; a null value passes the cast.
     */
    public VoiceActionListener listener;
    /**
     * Overwritten on every bind, so this and innerAdapter refer to the most recently bound row,
     * not to any one entry.
     */
    public RecyclerView recyclerView;
    public MineVoiceIconAdapter innerAdapter;
    public List<IconItem> subItems;

    public MineVoiceAdapter(ArrayList<VoiceEntry> items, int itemLayoutId, List<IconItem> subItems) {
        super(items, itemLayoutId);
        this.subItems = subItems;
    }

    @Override
    public void convert(ItemViewHolder holder, final VoiceEntry item) {
        // The position is looked up from the entry and captured for the delete callback; index 0
        // becomes serial "1.".
        final int position = indexOf(item);
        // Clears the checked flag on every bind, so updatePlayIcon shows the play image until
        // something sets it again.
        item.setChecked(false);
        String serial = String.valueOf(position + 1) + ".";
        holder.setText(R.id.tv_mine_voice_filename, item.getName());
        holder.setText(R.id.tv_mine_voice_duration, item.getDuration());
        holder.setText(R.id.tv_serial, serial);

        recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
        // A fresh layout manager and inner adapter are built per bind, since a LayoutManager can
        // be attached to only one RecyclerView.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        innerAdapter = new MineVoiceIconAdapter(subItems);
        innerAdapter.setActionListener((MineVoiceIconAdapter.IconAdapterListener)listener);

        recyclerView.setAdapter(innerAdapter);

        if (item.isSelected())
        {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendnew, View.VISIBLE);
        }
        else
        {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendnew, View.GONE);
        }

        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(holder, item);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(item, position);
            }
        });

        holder.setOnClickListener(R.id.ib_upload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUploadClick(item);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendClick(item);
                }
                // Send toggles selection: a selected entry is cleared and the list redrawn,
                // otherwise selectItem selects it and deselects the rest, so two taps select then
                // clear.
                if(item.isSelected())
                {
                    item.setSelected(false);
                    notifyDataSetChanged();
                }
                else
                {
                    selectItem(item);
                }

            }
        });
    }


    public void setListener(VoiceActionListener listener) {
        this.listener = listener;
    }

    public void updatePlayIcon(ItemViewHolder holder, VoiceEntry item) {
        if (item.isChecked()) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    /**
     * Marks every entry whose name equals the given one as selected and all others unselected,
     * then redraws everything. Because matching is by name, two entries both named "a" become
     * selected together, and a null name on the given item throws.
     */
    public void selectItem(VoiceEntry item)
    {
        ArrayList<VoiceEntry> items = getItems();
        for(int i=0;i<items.size();i++)
        {
            VoiceEntry vitem = items.get(i);
            if(item.getName().equals(vitem.getName()))
            {
                vitem.setSelected(true);
            }
            else
            {
                vitem.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
    public interface VoiceActionListener {
        void onPlayClick(ItemViewHolder holder, VoiceEntry item);

        void onUploadClick(VoiceEntry item);

        void onDeleteClick(VoiceEntry item, int pos);

        void onSendClick(VoiceEntry item);

        void deleteAPP(int pos);

        void onSendFile(String filePath);
    }

}
