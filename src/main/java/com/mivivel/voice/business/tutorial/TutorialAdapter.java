package com.mivivel.voice.business.tutorial;

import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import util.ResourceUtils;

public class TutorialAdapter extends SimpleAdapter<TutorialItem> {

    public TutorialAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bindView(SimpleAdapter.ViewHolder holder, TutorialItem itmes) {
        // The title is a string resource id resolved at bind time. isContentShow sets the open
        // state, as TutorialActivity's click does, so a reused row shows its own item's state.
        holder.setText(R.id.tv_item_tutorial_title, ResourceUtils.getString(itmes.getTitleId()));
        holder.setImageResource(R.id.iv_item_tutorial_content_image, itmes.getContentImageId());
        holder.setVisibility(R.id.ll_item_tutorial_content, itmes.isContentShow() ? View.VISIBLE : View.GONE);
        ImageView ibOpen = (ImageView) holder.getView(R.id.ib_item_tutorial_open);
        if (itmes.isContentShow()) {
            ibOpen.setScaleType(ImageView.ScaleType.MATRIX);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(itmes.isContentShow() ? 180f : 0f, ibOpen.getPivotX(), ibOpen.getPivotY());
        ibOpen.setImageMatrix(matrix);
    }
}
