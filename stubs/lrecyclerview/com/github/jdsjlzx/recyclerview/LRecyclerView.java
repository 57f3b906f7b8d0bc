/*
 * Stand-in for com.github.jdsjlzx.recyclerview.LRecyclerView (github.com/jdsjlzx/LRecyclerView),
 * a library the registry does not serve: a RecyclerView that asks its OnLoadMoreListener for the
 * next page when a scroll ends on its last row, until refreshComplete() ends that load or setNoMore(true)
 * says the list is complete. refresh() runs the OnRefreshListener when pull-refresh is enabled.
 * The footer hints are kept and shown as the view's content description.
 */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean loadingData;
    private boolean noMore;
    private String loadingHint = "";
    private String noMoreHint = "";
    private String noNetWorkHint = "";

    public LRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A scroll that comes to rest on the last row asks for the next page.
                if (newState == SCROLL_STATE_IDLE
                        && !recyclerView.canScrollVertically(1) && !recyclerView.canScrollHorizontally(1)) {
                    loadMore();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        loadingHint = loading;
        noMoreHint = noMore;
        noNetWorkHint = noNetWork;
    }

    /** Runs the refresh listener, as a pull does. */
    public void refresh() {
        if (pullRefreshEnabled && refreshListener != null && !loadingData) {
            noMore = false;
            refreshListener.onRefresh();
        }
    }

    /** Asks for the next page, unless one is loading or there is no more. */
    public void loadMore() {
        if (loadMoreEnabled && loadMoreListener != null && !loadingData && !noMore) {
            loadingData = true;
            setContentDescription(loadingHint);
            loadMoreListener.onLoadMore();
        }
    }

    /** Ends the current refresh or load; pageSize is the size of the page just loaded. */
    public void refreshComplete(int pageSize) {
        loadingData = false;
        setContentDescription(null);
    }

    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        setContentDescription(noMore ? noMoreHint : null);
    }

    public boolean isNoMore() {
        return noMore;
    }
}
