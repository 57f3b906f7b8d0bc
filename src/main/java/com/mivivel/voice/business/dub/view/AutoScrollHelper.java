/*
 * Keeps a RecyclerView moving in a loop of small smooth scrolls on the main thread, and jumps back
 * near the ends so the list seems to scroll without end. The constructor takes the view's layout
 * manager and builds one self-repeating Runnable. startScroll clears any pending run and posts it,
 * and each run posts itself again after the interval until stopScroll removes it.
 */
package com.mivivel.voice.business.dub.view;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoScrollHelper {

    private RecyclerView recyclerView;
    private Handler handler;
    private Runnable scrollRunnable;
    private int scrollSpeed;  // 每次滚动的偏移值
    private int scrollInterval; // 两次滚动之间的间隔(毫秒)
    private boolean isScrollUp; // 滚动方向
    private LinearLayoutManager layoutManager;

    public AutoScrollHelper(RecyclerView recyclerView, int scrollSpeed, int scrollInterval, boolean isScrollUp) {
        this.recyclerView = recyclerView;
        this.scrollSpeed = scrollSpeed;
        this.scrollInterval = scrollInterval;
        this.isScrollUp = isScrollUp;
        // A main-looper Handler makes every scroll call run on the UI thread, whichever thread
        // calls startScroll.
        handler = new Handler(Looper.getMainLooper());
        //这一步必须要，如果是GridLayoutManager也是可以
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 初始化
        initRunnable();
    }

    private void initRunnable() {

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (isScrollUp) {// 向上滚动
                    // Once the first visible position reaches 1 or 0, the list jumps to itemCount
                    // - 2 (position 8 of 10 items) and keeps scrolling up from there.
                    if (layoutManager.findFirstVisibleItemPosition() <= 1) {
                        layoutManager.scrollToPosition(recyclerView.getAdapter().getItemCount() - 2);
                        recyclerView.scrollBy(0, 0);
                    } else {
                        recyclerView.smoothScrollBy(0, -scrollSpeed);
                    }
                } else {// 向下滚动
                    // When scrolling down, the last visible position reaching itemCount - 2 (8 of
                    // 10) sends the list back to position 1, which closes the loop.
                    if (layoutManager.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 2) {
                        layoutManager.scrollToPosition(1);
                        recyclerView.scrollBy(0, 0);
                    } else {
                        recyclerView.smoothScrollBy(0, scrollSpeed);
                    }
                }
                // The run posts itself again here, so the loop goes on until stopScroll removes
                // the callback.
                handler.postDelayed(this, scrollInterval);
            }
        };
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        // Removing any pending run first keeps repeated startScroll calls from running two loops
        // side by side.
        stopScroll();
        if (isScrollUp) {
            // An upward scroll starts from position 1 so there is room to move before the wrap
            // check fires.
            layoutManager.scrollToPosition(1);
        }
        handler.postDelayed(scrollRunnable, scrollInterval);
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        handler.removeCallbacks(scrollRunnable);
    }
}
