/*
 * Shows clone entries as rounded avatars with titles, plus per-row delete and edit icons while the
 * shared editMode flag is set. enterEditMode and exitEditMode flip that flag and rebind every row
 * through notifyDataSetChanged, so convert redraws the icon visibility from the flag. Icon taps go
 * to one OnCloneActionListener with the row's adapter position read at tap time. Leaving edit mode
 * also clears each bean's select flag.
 */
package com.mivivel.voice.business.solnevia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;

import app.glide.GlideRequestOptions;

import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class CloneAdapter extends BaseQuickAdapter<CelebrityAndCloneBean, BaseViewHolder> {

    public OnCloneActionListener listener;
    public Context context;
    /**
     * convert reads this on every bind, so change it through enterEditMode or exitEditMode, which
     * also rebind the rows.
     */
    public boolean editMode = false;

    public CloneAdapter(Context context) {
        super(R.layout.item_all_clone_layout);
        this.context = context;
    }


    @Override
    public void convert(BaseViewHolder holder, final CelebrityAndCloneBean item) {
        ImageView deleteIv = holder.getView(R.id.ic_clone_delete);
        ImageView avatarIv = holder.getView(R.id.iv_avatar);
        TextView titleTv = holder.getView(R.id.ic_title_tv);
        ImageView editIv = holder.getView(R.id.ic_clone_edit);
        titleTv.setText(item.getTitle());
        // RoundedCorners takes its radius in pixels, so with 200 any avatar up to 400 pixels on a
        // side is drawn fully round.
        Glide.with(context)
                .load(item.getImgUrl())
                .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(200)))
                .into(avatarIv);
        // Both icons follow the same rule, so they always appear and disappear together.
        deleteIv.setVisibility(editMode ? View.VISIBLE : View.GONE);
        editIv.setVisibility(editMode ? View.VISIBLE : View.GONE);

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(holder.getAdapterPosition(), item);
            }
        });
        editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(holder.getAdapterPosition(), item);
            }
        });

    }

    public void setListener(OnCloneActionListener listener) {
        this.listener = listener;
    }

    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }


    public void exitEditMode() {
        editMode = false;
        // Clears the select flag on every bean before the full rebind, so no row stays marked once
        // edit mode ends.
        List<CelebrityAndCloneBean> items = getData();
        for (CelebrityAndCloneBean item : items) {
            item.setSelect(false);
        }
        notifyDataSetChanged();
    }

    public interface OnCloneActionListener {
        void onDelete(int position, CelebrityAndCloneBean bean);

        void onEdit(int position, CelebrityAndCloneBean bean);
    }
}
