/*
 * Stand-in for LRecyclerView's com.github.jdsjlzx.interfaces.OnRefreshListener (github.com/jdsjlzx/LRecyclerView),
 * a library the registry does not serve.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnRefreshListener {
    void onRefresh();
}
