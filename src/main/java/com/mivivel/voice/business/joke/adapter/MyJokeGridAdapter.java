/*
 * Shows saved jokes in a RecyclerView grid with a multi-select edit mode. setData fills the
 * adapter's own list, and each JokeBean is bound to a cached MyJokeViewHolder: the background
 * image through Glide, the like count, and a checkbox that is visible only in edit mode. Selection
 * lives in each bean's selected flag. Checkbox toggles, item taps, setData, setEditMode and
 * deleteSelectedJokes read or write that flag, and getSelectedCount tallies it. Selection changes
 * and taps outside edit mode go to OnJokeClickListener, and long presses go to an optional
 * OnJokeLongClickListener.
 */
package com.mivivel.voice.business.joke.adapter;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.joke.util.JokeUtils;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笑话网格适配器
 */
public class MyJokeGridAdapter extends RecyclerView.Adapter<MyJokeGridAdapter.MyJokeViewHolder> {
    
    private Context context;
    /**
     * The adapter owns this list, and setData copies elements into it rather than keeping the
     * caller's list, but the JokeBean objects are shared, so selection flags written here are
     * visible to anyone else holding them.
     */
    private List<JokeBean> jokeList;
    private boolean isEditMode;
    /**
     * Dereferenced without a null check in the checkbox and item click callbacks, so the
     * constructor must receive a non-null listener.
     */
    private OnJokeClickListener clickListener;
    private OnJokeLongClickListener longClickListener;
    
    public MyJokeGridAdapter(Context context, OnJokeClickListener clickListener) {
        this.context = context;
        this.jokeList = new ArrayList<>();
        this.clickListener = clickListener;
        this.isEditMode = false;
    }
    
    @Override
    public MyJokeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_joke_mine, parent, false);
        return new MyJokeViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(MyJokeViewHolder holder, int position) {
        // Runs on every rebind, so JokeUtils.calculateLikeCount is called again each time a row is
        // bound, before getUserLike is read for the label.
        JokeBean joke = jokeList.get(position);
        
        // 计算喜欢数量
        JokeUtils.calculateLikeCount(joke);
        
        // 设置笑话背景
        Glide.with(context)
                .load(joke.getSoundJokesBgId())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                .into(holder.ivJokeBg);
        
        // 设置喜欢数量
        holder.tvLikeCount.setText(String.valueOf(joke.getUserLike()));
        
        // 设置编辑模式
        holder.cbSelect.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // 先移除复用时遗留的监听，避免改动上一个条目的选中状态
        holder.cbSelect.setOnCheckedChangeListener(null);
        // The bean's flag, not the recycled view, decides the checkbox state; because the listener
        // is detached first, this only restores the view and fires no callback.
        holder.cbSelect.setChecked(joke.isSelected());
        
        // 勾选框点击事件
        holder.cbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            joke.setSelected(isChecked);
            // 通知外部数据变化
            clickListener.onSelectChanged();
        });
        
        // 整个Item点击事件
        holder.itemView.setOnClickListener(v -> {
            if (isEditMode) {
                // 编辑模式下，点击整个Item切换选中状态
                boolean newSelectedState = !joke.isSelected();
                joke.setSelected(newSelectedState);
                holder.cbSelect.setChecked(newSelectedState);
                // 通知外部数据变化
                clickListener.onSelectChanged();
            } else {
                clickListener.onJokeClick(position);
            }
        });
        
        // 长按事件
        holder.itemView.setOnLongClickListener(v -> {
            // Returning false when no listener is set leaves the long press unconsumed, so default
            // handling can continue.
            if (longClickListener != null) {
                longClickListener.onJokeLongClick(holder.getAdapterPosition());
                return true;
            }
            return false;
        });
    }
    
    @Override
    public int getItemCount() {
        return jokeList.size();
    }
    
    /**
     * Copies selection flags across by matching ids, but only in edit mode, so a refresh during
     * editing keeps the ticks. Example: old bean id 7 is selected and the new list holds a bean
     * with id 7, so that new bean becomes selected; new beans with no match keep their own flag.
     * With duplicate ids, the last matching old bean wins. A null list empties the adapter.
     */
    public void setData(List<JokeBean> jokes) {
        // 保持现有的选中状态
        if (isEditMode && jokes != null) {
            for (JokeBean oldJoke : jokeList) {
                for (JokeBean newJoke : jokes) {
                    if (oldJoke.getId() == newJoke.getId()) {
                        newJoke.setSelected(oldJoke.isSelected());
                    }
                }
            }
        }
        
        jokeList.clear();
        if (jokes != null) {
            jokeList.addAll(jokes);
        }
        notifyDataSetChanged();
    }
    
    public void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
        // Entering edit mode keeps existing flags and only leaving clears them; the full rebind
        // shows or hides every checkbox.
        if (!editMode) {
            // 退出编辑模式时清除所有选中状态
            for (JokeBean joke : jokeList) {
                joke.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnJokeLongClickListener(OnJokeLongClickListener listener) {
        this.longClickListener = listener;
    }
    
    public void deleteSelectedJokes() {
        // Walks from the end so that removing index i never shifts an unvisited item; going
        // forward over selected items at 0 and 1 would remove the first, slide the second into
        // index 0 and skip it.
        for (int i = jokeList.size() - 1; i >= 0; i--) {
            JokeBean joke = jokeList.get(i);
            if (joke.isSelected()) {
                // Each removed id goes to SolneViaSpUtils.removeMyJokeData before the in-memory
                // removal.
                SolneViaSpUtils.removeMyJokeData(joke.getId());
                jokeList.remove(i);
            }
        }
        
        // 重置所有选中状态
        for (JokeBean joke : jokeList) {
            joke.setSelected(false);
        }
        
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        for (JokeBean joke : jokeList) {
            if (joke.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Looks up the three child views once per inflated row, so binding needs no further
     * findViewById calls.
     */
    public static class MyJokeViewHolder extends RecyclerView.ViewHolder {
        ImageView ivJokeBg;
        TextView tvLikeCount;
        CheckBox cbSelect;
        
        public MyJokeViewHolder(View itemView) {
            super(itemView);
            ivJokeBg = itemView.findViewById(R.id.iv_joke_bg);
            tvLikeCount = itemView.findViewById(R.id.tv_like_count);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }

    public interface OnJokeLongClickListener {
        void onJokeLongClick(int position);
    }

    /**
     * onJokeClick fires only outside edit mode, and onSelectChanged fires after a checkbox or an
     * item tap changes a selection flag.
     */
    public interface OnJokeClickListener {
        void onJokeClick(int position);

        void onSelectChanged();
    }
}
