/*
 * Shows a paged list of ringtone entries in a RecyclerView. refresh replaces the full list and
 * shows the first ten entries, loadNextPage appends up to ten more, and getItemCount counts only
 * the shown part. Binding a row sets its name, cover and play or pause icon, and connects its
 * buttons and swipe menu to the listener. All rows share the openSwipeLayout field, so opening,
 * touching or closing one row can close another. playingPosition indexes shownData, so refresh and
 * removeItem adjust it along with the lists, and setPlayingPosition redraws the old and the new
 * row.
 */
package com.mivivel.voice.business.myvoice.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.lihang.ShadowLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ringtone.bean.MyRingtoneBean;
import com.mivivel.voice.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的铃声列表适配器（RecyclerView分页，每页10条）
 * <p>
 * 每页展示 {@link #PAGE_SIZE} 条，调用 {@link #loadNextPage()} 追加下一页。
 * 内部维护全量数据 {@code allData} 和当前已展示数据 {@code shownData}。
 */
public class MyRingtoneAdapter extends RecyclerView.Adapter<MyRingtoneAdapter.ViewHolder> {

    /**
     * 每页条数
     */
    public static final int PAGE_SIZE = 10;

    /**
     * 点击回调接口
     */
    public interface OnMyRingtoneClickListener {
        /**
         * 试听按钮点击
         *
         * @param data     铃声数据
         * @param position 数据位置
         */
        void onPlayClick(MyRingtoneBean data, int position);

        /**
         * 分享按钮点击
         *
         * @param data     铃声数据
         * @param position 数据位置
         */
        void onShareClick(MyRingtoneBean data, int position);

        /**
         * 设置铃声按钮点击
         *
         * @param data     铃声数据
         * @param position 数据位置
         */
        void onSetRingtoneClick(MyRingtoneBean data, int position);

        /**
         * 编辑按钮点击（侧滑露出）
         *
         * @param data     铃声数据
         * @param position 数据位置
         */
        void onEdit(MyRingtoneBean data, int position);

        /**
         * 删除按钮点击（侧滑露出）
         *
         * @param data     铃声数据
         * @param position 数据位置
         */
        void onDelete(MyRingtoneBean data, int position);
    }

    /**
     * May be null; every click handler checks it before calling.
     */
    private final OnMyRingtoneClickListener listener;
    /**
     * 全量数据
     */
    private final List<MyRingtoneBean> allData = new ArrayList<>();
    /**
     * 当前已展示数据（分页加载的结果）
     */
    private final List<MyRingtoneBean> shownData = new ArrayList<>();
    /**
     * 当前正在播放/准备中的条目位置，-1 表示无
     */
    private int playingPosition = -1;


    /**
     * 是否为阿拉伯语（RTL）环境，决定侧滑方向
     */
    private Boolean isAr;
    /**
     * The swipe layout currently open, or null. All bound rows share it, so opening or touching
     * one row can close a different one.
     */
    private SwipeRevealLayout openSwipeLayout;


    public MyRingtoneAdapter(OnMyRingtoneClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Read once, from the parent's context, when the first holder is created, then reused.
        // Until then it is null, which onBindViewHolder treats as left-to-right through
        // Boolean.TRUE.equals.
        if (isAr == null) {
            isAr = LocaleUtils.isLanguage(parent.getContext(), "ar");
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_ringtone, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes shownData rather than allData, so entries past the loaded pages are
        // never bound.
        MyRingtoneBean data = shownData.get(position);

        holder.tvName.setText(data.getName());

        // 试听按钮：根据是否为正在播放的条目切换图标
        holder.btnPlay.setImageResource(position == playingPosition ? R.drawable.ic_ringtone_result_pause : R.drawable.ic_ringtone_result_play);

        // A null URL and an empty URL both show the default image, and a failed Glide load shows
        // the same image.
        if (data.getCoverUrl() != null && !data.getCoverUrl().isEmpty()) {
            Glide.with(holder.itemView)
                    .load(data.getCoverUrl())
                    .error(R.drawable.ic_ringtone_res_default)
                    .into(holder.ivCover);
        } else {
            holder.ivCover.setImageResource(R.drawable.ic_ringtone_res_default);
        }

        // data is captured at bind time, but the position is read from holder.getAdapterPosition()
        // at click time. It therefore follows inserts and removals made since binding, and can be
        // RecyclerView.NO_POSITION (-1) if the row has gone.
        holder.btnPlay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlayClick(data, holder.getAdapterPosition());
            }
        });

        holder.btnShare.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick(data, holder.getAdapterPosition());
            }
        });

        holder.btnSet.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSetRingtoneClick(data, holder.getAdapterPosition());
            }
        });

        // --- 方向处理 ---
        // 1. 设置 DragEdge：RTL 时侧滑菜单在左侧，否则在右侧
        holder.swipeLayout.setDragEdge(Boolean.TRUE.equals(isAr) ? SwipeRevealLayout.DRAG_EDGE_LEFT : SwipeRevealLayout.DRAG_EDGE_RIGHT);
        // A recycled holder starts closed, with the right-hand view shown again.
        holder.swipeLayout.close(false);
        // If the shared reference points at this recycled layout, it is dropped, so later rows do
        // not try to close a layout that now shows other data.
        if (openSwipeLayout == holder.swipeLayout) {
            openSwipeLayout = null;
        }
        // Cancelling a running fade first keeps its end action from hiding rightView again after
        // it is made visible here.
        holder.rightView.animate().cancel();
        holder.rightView.setVisibility(View.VISIBLE);
        holder.rightView.setAlpha(1f);


        // 2. 设置侧滑按钮点击事件
        holder.editView.setOnClickListener(v -> {
            // The menu closes with animation before the listener runs; onClosed then brings
            // rightView back.
            holder.swipeLayout.close(true);
            if (listener != null) {
                listener.onEdit(data, holder.getAdapterPosition());
            }
        });

        holder.deleteView.setOnClickListener(v -> {
            holder.swipeLayout.close(true);
            if (listener != null) {
                listener.onDelete(data, holder.getAdapterPosition());
            }
        });

        // 3. 处理多开冲突：同一时间只保留一个打开的侧滑
        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                // Opening this row closes any other open row, so at most one menu stays open
                // through this path.
                if (openSwipeLayout != null && openSwipeLayout != view) {
                    openSwipeLayout.close(true);
                }
                openSwipeLayout = view;
                // rightView fades out over 200 ms and is then set to GONE, so it no longer takes
                // space while the menu is open.
                holder.rightView.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(() -> {
                            holder.rightView.setVisibility(View.GONE);//彻底移除占位 (GONE)
                        })
                        .start();
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                if (openSwipeLayout == view) {
                    openSwipeLayout = null;
                }
                // Visibility is restored before the fade-in because the end of the opening fade
                // may have set it to GONE.
                holder.rightView.setVisibility(View.VISIBLE);
                holder.rightView.animate().alpha(1f).setDuration(200).start();
            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {
            }
        });

        // Touching any row closes a different open row straight away. Returning false leaves the
        // touch for the swipe layout to handle.
        holder.swipeLayout.setOnTouchListener((v, event) -> {
            if (openSwipeLayout != null && openSwipeLayout != holder.swipeLayout) {
                openSwipeLayout.close(true);
            }
            return false;
        });
    }

    /**
     * 关闭所有侧滑
     */
    public void closeAllSwipeLayout() {
        // The field is cleared here directly rather than waiting for the onClosed callback.
        if (openSwipeLayout != null) {
            openSwipeLayout.close(true);
            openSwipeLayout = null;
        }
    }

    @Override
    public int getItemCount() {
        return shownData.size();
    }

    /**
     * 是否还有更多数据可加载
     *
     * @return true=有更多数据
     */
    public boolean hasMore() {
        // True while some entries of allData are not yet shown.
        return shownData.size() < allData.size();
    }

    /**
     * 加载下一页数据（追加到列表末尾）
     *
     * @return true=成功加载了新数据
     */
    public boolean loadNextPage() {
        // Returns false without notifying once everything is shown, including when both lists are
        // empty.
        if (shownData.size() >= allData.size()) {
            return false;
        }
        // Example: with 25 entries and 20 shown, end is 25, start is 20 and count is 5, so rows 20
        // to 24 are inserted.
        int end = Math.min(shownData.size() + PAGE_SIZE, allData.size());
        int startPosition = shownData.size();
        int count = end - startPosition;
        shownData.addAll(allData.subList(startPosition, end));
        notifyItemRangeInserted(startPosition, count);
        return true;
    }

    /**
     * 刷新全量数据（从第一页重新加载）
     *
     * @param newList 新的全量数据源
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh(List<MyRingtoneBean> newList) {
        // newList is copied into allData, and null counts as an empty list.
        allData.clear();
        if (newList != null) {
            allData.addAll(newList);
        }
        shownData.clear();
        // Shows at most one page: 3 entries show all 3, and 25 entries show 10.
        int end = Math.min(PAGE_SIZE, allData.size());
        shownData.addAll(allData.subList(0, end));
        // Cleared because positions no longer refer to the old rows.
        playingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 从列表中移除一项，自动更新两个列表和 playingPosition。
     *
     * @param data 要移除的数据对象
     */
    public void removeItem(MyRingtoneBean data) {
        // indexOf uses equals. An item that is in allData but not yet shown leaves both lists
        // unchanged.
        int index = shownData.indexOf(data);
        if (index < 0) {
            return;
        }
        shownData.remove(index);
        allData.remove(data);
        // 调整 playingPosition
        if (playingPosition == index) {
            // Removing the playing row clears the playing mark.
            playingPosition = -1;
        } else if (playingPosition > index) {
            // Example: with 5 playing, removing row 2 gives 4, so the mark stays on the same
            // entry.
            playingPosition--;
        }
        notifyItemRemoved(index);
    }

    /**
     * 设置当前播放位置，负责刷新旧/新两条的UI
     *
     * @param newPos 新的播放位置，-1表示停止
     */
    public void setPlayingPosition(int newPos) {
        int oldPos = playingPosition;
        playingPosition = newPos;
        // Positions out of range, including -1, are skipped, so only rows that exist are redrawn.
        if (oldPos >= 0 && oldPos < shownData.size()) {
            notifyItemChanged(oldPos);
        }
        if (newPos >= 0 && newPos < shownData.size()) {
            notifyItemChanged(newPos);
        }
    }

    /**
     * 刷新指定数据项
     *
     * @param data 要刷新的数据
     */
    public void updateItem(MyRingtoneBean data) {
        // Only shown entries are redrawn; the match uses equals.
        int index = shownData.indexOf(data);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Looks up the row's views by id once, when the holder is created; onBindViewHolder only sets
     * their content and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SwipeRevealLayout swipeLayout;
        ShadowLayout editView;
        ShadowLayout deleteView;
        View rightView;
        ImageView ivCover;
        TextView tvName;
        ImageView btnPlay;
        ImageView btnShare;
        ImageView btnSet;

        /**
         * 构造方法,初始化控件
         *
         * @param itemView 控件的view
         */

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            editView = itemView.findViewById(R.id.edit_view);
            deleteView = itemView.findViewById(R.id.delete_view);
            rightView = itemView.findViewById(R.id.right_view);
            ivCover = itemView.findViewById(R.id.iv_my_ringtone_cover);
            tvName = itemView.findViewById(R.id.tv_my_ringtone_name);
            btnPlay = itemView.findViewById(R.id.btn_my_ringtone_play);
            btnShare = itemView.findViewById(R.id.btn_my_ringtone_share);
            btnSet = itemView.findViewById(R.id.btn_my_ringtone_set);

        }
    }
}
