/*
 * Pages through a fixed list of pre-built views. Each page's key object is the view itself:
 * instantiateItem adds that view to the container and returns it, and destroyItem removes it
 * again. A null list gives zero pages.
 */
package com.mivivel.voice.business.applicationinfo;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> viewLists; // 界面列表

    public ViewPagerAdapter(List<View> lists) {
        viewLists = lists;
    }

    @Override
    public int getCount() {
        if (viewLists != null) // 防止空界面，当界面为空时，设置viewpager的size为0
        {
            return viewLists.size();
        } else {
            return 0;
        }
    }

    /**
     * The identity check works because instantiateItem returns the view itself as the page key.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * The view to remove is looked up by position rather than through the passed object.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }
}
