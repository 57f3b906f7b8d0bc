package com.mivivel.voice.business.tutorial;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import util.ResourceUtils;

public class TutorialAdapter extends SimpleAdapter<TutorialItem> {

    public TutorialAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bindView(SimpleAdapter.ViewHolder holder, TutorialItem itmes) {
        // The title is a string resource id resolved at bind time. isContentShow is not used in
        // binding.
        holder.setText(R.id.tv_item_tutorial_title, ResourceUtils.getString(itmes.getTitleId()));
        holder.setImageResource(R.id.iv_item_tutorial_content_image, itmes.getContentImageId());
    }
}
