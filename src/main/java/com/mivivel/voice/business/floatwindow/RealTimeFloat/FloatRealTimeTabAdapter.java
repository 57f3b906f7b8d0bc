/*
 * Pages a fixed list of already-built views through a ViewPager. Each page's key object is the
 * view itself. The view is added to the container when the pager asks for its position and removed
 * when the pager discards it.
 */
package com.mivivel.voice.business.floatwindow.RealTimeFloat;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class FloatRealTimeTabAdapter extends PagerAdapter {

    List<View> viewList;
    public FloatRealTimeTabAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A plain identity check is enough because instantiateItem returns the page view as its
        // own key.
        return view == object;
    }

    /**
     * A view can be added only while it has no parent, so a position must be destroyed before the
     * same view is instantiated again.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //将view添加到container中
        container.addView(viewList.get(position));
        //将view返回
        return viewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //将view从container中移除
        container.removeView(viewList.get(position));
    }
}
