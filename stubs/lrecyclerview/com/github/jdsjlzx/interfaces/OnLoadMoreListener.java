/*
 * Stand-in for LRecyclerView's com.github.jdsjlzx.interfaces.OnLoadMoreListener (github.com/jdsjlzx/LRecyclerView),
 * a library the registry does not serve.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnLoadMoreListener {
    void onLoadMore();
}
