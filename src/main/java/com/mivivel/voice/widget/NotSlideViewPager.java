/*
 * A ViewPager whose touch handlers never call the ViewPager versions, so swiping never changes
 * pages and only code can switch them.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NotSlideViewPager extends ViewPager {
    // 为true时拦截并消费触摸事件；无论取值如何，都不能滑动翻页
    public boolean noScroll = false;

    public NotSlideViewPager(Context context) {
        super(context);
    }

    public NotSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否拦截并消费触摸事件
     * @param b 布尔值
     */
    public void setNoScroll(boolean b) {
        this.noScroll = b;
    }

    /**
     * 是否拦截滑动事件
     * @return 返回是否拦截滑动事件，true拦截，false不拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When false, touches pass through to the page's children, and any the children don't
        // handle go back to the parent instead of being used here.
        return noScroll;
    }

    /**
     * 是否消费触摸事件
     * @return true消费，false不消费
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return noScroll;
    }
}
