/*
 * Hosts one banner view inside an inflated content frame and can lay a still bitmap over it.
 * setBannerView replaces whatever the frame holds and forgets the snapshot view. The next
 * setSnapshot then builds a fresh ImageView, adds it after the banner, and the frame draws it on
 * top. clearSnapshot only hides the overlay, so a later setSnapshot can reuse it.
 */
package com.mivivel.voice.business.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivivel.voice.R;

/**
 * 广告位 Banner 的统一容器。
 *
 * 真组件放在 fl_banner_content 中；需要时可用 setSnapshot(bitmap) 以快照覆盖在真组件之上。
 */
public class BannerListItemView extends FrameLayout {
    private FrameLayout flContent;
    private ImageView   snapshotView;

    public BannerListItemView(Context context) {
        super(context);
        init();
    }

    public BannerListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_banner_list_item, this);
        // Every constructor runs init, so flContent is set before any public method can use it.
        flContent = (FrameLayout) findViewById(R.id.fl_banner_content);
    }

    /**
     * 调整内容容器的尺寸，尺寸未变化时不重新设置 LayoutParams。
     */
    public void adjustContentSize(int width, int height) {
        FrameLayout.LayoutParams lp = (LayoutParams) flContent.getLayoutParams();
        // Skipping setLayoutParams when the size is unchanged avoids requesting a new layout pass
        // on repeated calls with the same width and height.
        if (lp.width == width && lp.height == height) {
            return;
        }
        lp.width = width;
        lp.height = height;
        flContent.setLayoutParams(lp);
    }

    /** 隐藏快照 */
    public void clearSnapshot() {
        if (snapshotView != null) {
            snapshotView.setVisibility(GONE);
        }
    }

    /**
     * 设置 Banner 底层视图，会先清空容器及快照。
     * 传 null 只清空容器。
     */
    public void setBannerView(View realView) {
        flContent.removeAllViews();
        // removeAllViews has already taken the old snapshot out of the frame, so the reference is
        // dropped to make setSnapshot create and add a new one.
        snapshotView = null;
        if (realView == null) {
            return;
        }
        flContent.addView(realView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** 设置快照位图，让它覆盖在真组件之上 */
    public void setSnapshot(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The snapshot view is also rebuilt when it is no longer a child of flContent. Reusing it
        // then would put the bitmap on a view that is not in the frame.
        if (snapshotView == null || snapshotView.getParent() != flContent) {
            snapshotView = new ImageView(getContext());
            snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
            flContent.addView(snapshotView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        snapshotView.setImageBitmap(bitmap);
        snapshotView.setVisibility(VISIBLE);
    }
}
