/*
 * Serves a fixed list of ready-made views as ViewPager pages. Each page's key object is the view
 * itself: it is added to the container when instantiated and removed when destroyed.
 */
package com.mivivel.voice.business.floatwindow;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class FloatRealTimeTabAdapter extends PagerAdapter {
    List<View>
            viewList;


    public FloatRealTimeTabAdapter(List<View> viewList) {
        this.viewList = viewList;

    }


    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity comparison works because instantiateItem returns the very view it added as the
        // page key.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removal looks the view up by position, so viewList must not change while the pager holds
        // pages.
        container.removeView(viewList.get(position));
    }
}
