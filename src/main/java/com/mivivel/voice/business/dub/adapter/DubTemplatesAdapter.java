/*
 * Shows dub templates as a list of rounded images with titles and reports a tapped template with
 * its live adapter position to TemplateClickListener.
 */
package com.mivivel.voice.business.dub.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubTempBean;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class DubTemplatesAdapter extends BaseQuickAdapter<DubTempBean, BaseViewHolder> {
    public Context context;
    public TemplateClickListener listener;
    public interface TemplateClickListener {
        void onTemplateClick(DubTempBean bean, int position);
    }

    public DubTemplatesAdapter(Context context) {
        super(R.layout.item_dub_templates_layout);
        this.context = context;

    }

    @Override
    public void convert(BaseViewHolder holder, DubTempBean bean) {
        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        TextView tvTitle = holder.getView(R.id.tv_title);

        //设置头像
        Glide.with(context).load(bean.getImgUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).into(ivAvatar);

        //设置标题
        tvTitle.setText(bean.getTitle());

        //点击事件处理
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so taps before setListener are ignored and a
            // later listener takes effect without rebinding.
            if (listener == null) {
                return;
            }
            listener.onTemplateClick(bean, holder.getAdapterPosition());
        });
    }

    //设置选择模板监听器
    public void setListener(TemplateClickListener listener) {
        this.listener = listener;
    }

}
