/*
 * Shows call templates as rows with a title, a check mark on the selected position, and one
 * inflated child per segment. Each child holds the segment's text and a formatted pause label when
 * the pause is zero or more. A tap only reports the position and item to the listener. The
 * selection moves only when a caller calls setSelectedPos, which redraws every row.
 */
package com.mivivel.voice.business.simcall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.bean.CallTemplateBean;
import com.mivivel.voice.business.simcall.bean.CallTemplateSegmentBean;

import java.util.List;

public class CallContentTemplateAdapter extends RecyclerView.Adapter<CallContentTemplateAdapter.ViewHolder> {

    private final List<CallTemplateBean> mList;
    /**
     * Starts at 0, so the first template shows as checked before any selection is made.
     */
    private int mSelectedPos = 0;
    private OnTemplateSelectedListener mListener;

    public interface OnTemplateSelectedListener {
        void onSelected(int position, CallTemplateBean item);
    }

    public CallContentTemplateAdapter(List<CallTemplateBean> list) {
        this.mList = list;
    }

    public void setOnTemplateSelectedListener(OnTemplateSelectedListener listener) {
        this.mListener = listener;
    }

    public void setSelectedPos(int pos) {
        mSelectedPos = pos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sim_call_content_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CallTemplateBean item = mList.get(position);
        holder.tvTitle.setText(item.getTitle());

        // 勾选状态
        holder.ivCheck.setVisibility(position == mSelectedPos ? View.VISIBLE : View.GONE);

        // Holders are reused, so segment views from the last binding must be cleared or they would
        // pile up.
        holder.llSegmentContainer.removeAllViews();

        // 动态添加 Segment
        List<CallTemplateSegmentBean> segments = item.getSegmentList();
        // An empty segment list leaves the container empty; each segment gets its own freshly
        // inflated view.
        for (CallTemplateSegmentBean segment : segments) {
            View segmentView = LayoutInflater.from(holder.itemView.getContext())
                    .inflate(R.layout.item_sim_call_content_template_segment, holder.llSegmentContainer, false);

            TextView tvText = segmentView.findViewById(R.id.tv_text);
            TextView tvPause = segmentView.findViewById(R.id.tv_pause);

            tvText.setText(segment.getText());

            int pauseSeconds = segment.getPauseSeconds();
            // A negative pause hides the label, while 0 still shows it; for example, 3 is
            // formatted into sim_call_label_template_pause as 3.
            if (pauseSeconds < 0) {
                tvPause.setVisibility(View.GONE);
            } else {
                tvPause.setText(holder.itemView.getContext().getString(R.string.sim_call_label_template_pause, pauseSeconds));
                tvPause.setVisibility(View.VISIBLE);
            }

            holder.llSegmentContainer.addView(segmentView);
        }

        // The check mark does not move here; the listener must call setSelectedPos for that.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelected(position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList != null ? mList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivCheck;
        LinearLayout llSegmentContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivCheck = itemView.findViewById(R.id.iv_check);
            llSegmentContainer = itemView.findViewById(R.id.ll_segment_container);
        }
    }
}
