/*
 * Binds each UsingTutorialItem row by turning its title string resource id into the text of the
 * row's title view.
 */
package com.mivivel.voice.business.usingtutorial;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import util.ResourceUtils;

public class UsingTutorialAdapter extends SimpleAdapter<UsingTutorialItem> {

    public UsingTutorialAdapter(int mLayoutId) {
        super(mLayoutId);
    }

    @Override
    public void bindView(SimpleAdapter.ViewHolder holder, UsingTutorialItem usingTutorialItem) {
        holder.setText(R.id.tv_using_tutorial_Title, ResourceUtils.getString(usingTutorialItem.getTitleId()));
    }
}
