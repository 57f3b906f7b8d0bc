/*
 * Binds CallContentBean items into swipeable rows that show a name, a radio mark for the selected
 * position and a play/pause icon for the playing position. Swiping a row reveals rename and delete
 * actions. Every click goes to an OnItemActionListener along with the position and item from
 * binding. The adapter itself holds only the two marked positions and the one row that is swiped
 * open. Opening a row closes the row tracked before it, so at most one menu stays open, and
 * closeAllMenus closes it from outside. The swipe edge is chosen by whether the app language is
 * Arabic.
 */
package com.mivivel.voice.business.simcall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.utils.LocaleUtils;

import java.util.List;

public class CallContentAdapter extends RecyclerView.Adapter<CallContentAdapter.ViewHolder> {
    /**
     * Kept as the caller passed it; a null list is treated as empty by getItemCount.
     */
    private final List<CallContentBean> mDataList;
    private OnItemActionListener mListener;
    /**
     * -1 marks no row; the same holds for mPlayingPos.
     */
    private int mSelectedPos = -1;
    private int mPlayingPos = -1;
    /**
     * Worked out once in the constructor, so a language change afterwards does not reach this
     * adapter.
     */
    private boolean isAr;
    /**
     * The row whose menu is open now, or null; set and cleared by the swipe listener.
     */
    private SwipeRevealLayout mLastOpenItem;

    public interface OnItemActionListener {
        void onItemSelected(int position, CallContentBean item);

        void onRename(int position, CallContentBean item);

        void onDelete(int position, CallContentBean item);

        void onPlayClick(int position, CallContentBean item);
    }

    public CallContentAdapter(List<CallContentBean> dataList) {
        mDataList = dataList;
        isAr = LocaleUtils.isLanguage(MainApplication.getInstance(), "ar");
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.mListener = listener;
    }

    /**
     * A full refresh is used so the row marked before is redrawn unmarked as well.
     */
    public void setSelectedPosition(int position) {
        mSelectedPos = position;
        notifyDataSetChanged();
    }

    public void setPlayingPosition(int position) {
        mPlayingPos = position;
        notifyDataSetChanged();
    }

    /**
     * Only the tracked row is closed, with animation, and the reference is then dropped.
     */
    public void closeAllMenus() {
        if (mLastOpenItem != null && mLastOpenItem.isOpened()) {
            mLastOpenItem.close(true);
            mLastOpenItem = null;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sim_call_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CallContentBean item = mDataList.get(position);
        holder.tvName.setText(item.getName());

        // 设置滑动方向
        if (isAr) {
            holder.swipeLayout.setDragEdge(1);
        } else {
            holder.swipeLayout.setDragEdge(2);
        }
        // 强制重置滑动状态：防止 RecyclerView 复用时，之前打开的 Item 又被带出来，或者新 Item 显示了一半
        if (holder.swipeLayout.isOpened()) {
            holder.swipeLayout.close(true);
        }
        // 监听滑动状态
        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override public void onSlide(SwipeRevealLayout view, float slideOffset) {}
            @Override
            public void onOpened(SwipeRevealLayout view) {
                // 如果已经有一个其他的项打开着，先关闭它
                if (mLastOpenItem != null && mLastOpenItem != holder.swipeLayout) {
                    mLastOpenItem.close(true);
                }
                mLastOpenItem = holder.swipeLayout;
            }
            @Override
            public void onClosed(SwipeRevealLayout view) {
                // 如果自己被关闭了，清空引用
                if (mLastOpenItem == holder.swipeLayout) {
                    mLastOpenItem = null;
                }
            }
        });

        holder.ivRadio.setImageResource(position == mSelectedPos ? R.drawable.ic_sim_call_radio_checked : R.drawable.ic_sim_call_radio_unchecked);
        holder.ivPlay.setImageResource(position == mPlayingPos ? R.drawable.ic_sim_call_pause : R.drawable.ic_sim_call_play);

        // The position is captured at bind time, so the listener gets the index as it was when
        // this row was last bound.
        holder.ivPlay.setOnClickListener(v -> {
            if (mListener != null) mListener.onPlayClick(position, item);
        });

        holder.llRename.setOnClickListener(v -> {
            if (mListener != null) mListener.onRename(position, item);
        });

        holder.llDelete.setOnClickListener(v -> {
            if (mListener != null) mListener.onDelete(position, item);
        });

        holder.llItemFront.setOnClickListener(v -> {
            // 如果菜单是打开的，点击 Item 应该是“关闭菜单”，而不是“选中”
            if (holder.swipeLayout.isOpened()) {
                holder.swipeLayout.close(true);
            } else {
                // 否则是正常的点击逻辑
                if (mListener != null) mListener.onItemSelected(position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SwipeRevealLayout swipeLayout;
        public ImageView ivRadio, ivPlay;
        public TextView tvName;
        public LinearLayout llItemFront, llRename, llDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root of item_sim_call_content must itself be a SwipeRevealLayout, or this cast
            // throws.
            swipeLayout = (SwipeRevealLayout) itemView;
            ivRadio = itemView.findViewById(R.id.iv_radio);
            tvName = itemView.findViewById(R.id.tv_name);
            ivPlay = itemView.findViewById(R.id.iv_play);
            llItemFront = itemView.findViewById(R.id.ll_item_front);
            llRename = itemView.findViewById(R.id.ll_rename);
            llDelete = itemView.findViewById(R.id.ll_delete);
        }
    }
}
