/*
 * Shows template stories: content text, an avatar loaded with Glide, a title, and a character
 * count against a cap of 300. textLength is one field shared by the whole adapter and is
 * overwritten on every bind. It therefore holds only the count of the most recently bound row.
 */
package com.mivivel.voice.business.dub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;

import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class TemplateStoriesAdapter extends BaseQuickAdapter<DubTempDetailBean, BaseViewHolder> {

    public Context context;
    public int textLength= 0;


    public TemplateStoriesAdapter(Context context) {
        super(R.layout.item_template_stories_layout);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, DubTempDetailBean item) {
        TextView storiesTv = holder.getView(R.id.stories_tv);
        ImageView avatarIv = holder.getView(R.id.iv_avatar);
        TextView titleTv = holder.getView(R.id.tv_title);
        TextView textLengthTv = holder.getView(R.id.tv_text_length);

        storiesTv.setText(item.getContent());
        // RoundedCorners takes a pixel radius, so 200 rounds the corners of the loaded bitmap
        // heavily.
        Glide.with(context).load(item.getAvatar())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                .into(avatarIv);
        titleTv.setText(item.getTitle());
        // Null or empty content gives a count of 0. Otherwise the length of the text as set on the
        // TextView is used, counted in UTF-16 chars.
        if (!TextUtils.isEmpty(item.getContent())) {
            textLength = storiesTv.getText().toString().length();
        } else {
            textLength = 0;
        }
        // The format string receives the count and 300. For example, 42 characters of content pass
        // 42 and 300.
        textLengthTv.setText(String.format(Locale.UK,StringUtils.getString(R.string.text_speech_input_count),textLength,300));
    }
}
