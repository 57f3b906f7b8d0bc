/*
 * Stand-in for BannerViewPager (com.github.zhpanvip:BannerViewPager), which the registry does not
 * serve, under the library's names its caller (JapanMembersActivity) uses. A ViewPager2 shows one
 * page a data item, bound by the adapter; with auto play on, it turns the page every interval.
 * Members: setAdapter, setRevealWidth (px), setInterval (ms), setAutoPlay, setCanLoop,
 * setOffScreenPageLimit, setPageStyle, create(data) creates the pages, setPageTransformer,
 * startLoop() starts and stopLoop() stops the auto play.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends RelativeLayout {

    private final ViewPager2 viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T, ? extends BaseViewHolder> adapter;
    private long interval = 3000;
    private boolean autoPlay = true;
    private boolean canLoop = true;
    private boolean looping;
    private int pageStyle;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (looping && count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < count || canLoop) {
                    viewPager.setCurrentItem(next % count, true);
                    handler.postDelayed(this, interval);
                }
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T, ? extends BaseViewHolder> adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        return this;
    }

    /** The width of the neighbour pages left visible at each side. */
    public BannerViewPager<T> setRevealWidth(int revealWidth) {
        View inner = viewPager.getChildAt(0);
        if (inner instanceof RecyclerView) {
            inner.setPadding(revealWidth, 0, revealWidth, 0);
            ((RecyclerView) inner).setClipToPadding(false);
        }
        return this;
    }

    public BannerViewPager<T> setInterval(int intervalMillis) {
        this.interval = intervalMillis;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setOffScreenPageLimit(int offscreenPageLimit) {
        viewPager.setOffscreenPageLimit(Math.max(1, offscreenPageLimit));
        return this;
    }

    /** The page style (the library's PageStyle: 8 shows the neighbour pages scaled down). */
    public BannerViewPager<T> setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
        return this;
    }

    /** Creates the pages from the data, then starts the auto play when it is on. */
    public void create(List<? extends T> data) {
        if (adapter != null) {
            adapter.setData(data);
        }
        startLoop();
    }

    public BannerViewPager<T> setPageTransformer(ViewPager2.PageTransformer transformer) {
        viewPager.setPageTransformer(transformer);
        return this;
    }

    public void startLoop() {
        if (autoPlay && !looping) {
            looping = true;
            handler.postDelayed(turnPage, interval);
        }
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(turnPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
