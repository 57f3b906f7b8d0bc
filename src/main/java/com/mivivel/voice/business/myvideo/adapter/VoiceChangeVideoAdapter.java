/*
 * Keeps the list of voice-changed videos and binds each one's cover, checkbox and share button. It
 * passes taps, long presses, share taps and checkbox changes to the listener given at
 * construction. Selection is a flag on the MyVideoItem objects themselves, so setEditMode,
 * setData, getSelectedCount and deleteSelectedJokes all read or write that one flag. Each change
 * to the list or mode ends with notifyDataSetChanged.
 */
package com.mivivel.voice.business.myvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.business.videochange.bean.MyVideoItem;
import com.mivivel.voice.business.videochange.utils.VideoStorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 变音视频列表适配器
 */
public class VoiceChangeVideoAdapter extends RecyclerView.Adapter<VoiceChangeVideoAdapter.VideoViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter: setData copies the given items into this list instead of keeping the
     * caller's list, so later changes to that list show only after another setData.
     */
    private final List<MyVideoItem> videoList;
    private final OnVideoItemClickListener clickListener;

    public interface OnVideoItemClickListener {
        /**
         * 长按
         */
        void onVideoLongClick(MyVideoItem item);

        /**
         * 点击，播放视频
         */
        void onVideoClick(MyVideoItem item);

        /**
         * 点击，分享视频
         */
        void onVideoShare(MyVideoItem item);

        /**
         * 选中状态改变
         */
        void onSelectChanged();
    }

    public VoiceChangeVideoAdapter(Context context, OnVideoItemClickListener clickListener) {
        this.context = context;
        this.videoList = new ArrayList<>();
        this.clickListener = clickListener;
        this.isEditMode = false;
    }

    /**
     * Decides whether checkboxes are shown and whether setData carries selections over to a new
     * list; it starts false.
     */
    private boolean isEditMode;

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
        // Entering edit mode keeps any existing selection. Only leaving it clears every item's
        // flag, so the next edit mode starts with nothing checked.
        if (!editMode) {
            // 退出编辑模式时，取消所有选择状态
            for (MyVideoItem item : videoList) {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置视频数据
     */
    public void setData(List<MyVideoItem> videoItems) {
        // 先将旧列表的选中状态赋予新列表
        if (isEditMode && videoItems != null) {
            // Items are matched by id because a reload hands in new objects: if the old item with
            // id A was checked and the new list holds id A again, the new A comes in checked.
            // Every old item is compared with every new one. Outside edit mode the new items keep
            // whatever flag they arrived with.
            for (MyVideoItem oldItem : videoList) {
                for (MyVideoItem newItem : videoItems) {
                    if (oldItem.getId().equals(newItem.getId())) {
                        newItem.setSelected(oldItem.isSelected());
                    }
                }
            }
        }

        // A null list counts as empty: the old items are still cleared and the grid shows nothing.
        videoList.clear();
        if (videoItems != null) {
            videoList.addAll(videoItems);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中的数量
     */
    public int getSelectedCount() {
        // A full pass over the list; the fragments call this on each checkbox change to learn
        // whether anything is still checked.
        int count = 0;
        for (MyVideoItem item : videoList) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }


    /**
     * 删除选中的视频
     */
    public void deleteSelectedJokes() {
        // 1. 从列表中删除选中的视频
        for (int i = videoList.size() - 1; i >= 0; i--) {
            // Walking from the end means remove(i) only shifts items already visited, so no
            // selected item is skipped. For example, with items 0 and 1 both selected, 1 is
            // removed first and 0 is still at index 0.
            MyVideoItem item = videoList.get(i);
            if (item.isSelected()) {
                // The stored video is deleted by id before its item leaves the list, with one
                // storage call for each selected item.
                VideoStorageManager.deleteVoiceChangeVideo(item.getId());
                videoList.remove(i);
            }
        }

        // 2. 取消选择状态
        for (MyVideoItem item : videoList) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // The listeners below capture this item, so each bind rewires them to whatever item now
        // sits at this position. The cover is the frame at 1,000,000 microseconds (one second in),
        // decoded by Glide from the file path.
        MyVideoItem item = videoList.get(position);

        // 加载视频封面
        Glide.with(holder.itemView.getContext())
                .load(item.getVideoPath())
                .frame(1000000L)
                .centerCrop()
                .into(holder.ivCover);


        // 点击播放
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onVideoClick(item);
            }
        });

        // 设置勾选框
        holder.cbSelect.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked. Otherwise a recycled holder would fire it
        // with this item's state, write that state into the item it was last bound to, and call
        // onSelectChanged.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(item.isSelected());
        holder.cbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setSelected(isChecked);
            if (clickListener != null) {
                clickListener.onSelectChanged();
            }
        });

        // 长按
        holder.itemView.setOnLongClickListener(v -> {
            if (clickListener != null) {
                clickListener.onVideoLongClick(item);
            }
            // Returning true consumes the long press, so no click, and so no playback, follows it.
            return true;
        });

        // 分享
        holder.tvShare.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onVideoShare(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        ImageView ivPlay;
        TextView tvShare;
        CheckBox cbSelect;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_video_cover);
            ivPlay = itemView.findViewById(R.id.iv_play);
            tvShare = itemView.findViewById(R.id.tv_share);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
