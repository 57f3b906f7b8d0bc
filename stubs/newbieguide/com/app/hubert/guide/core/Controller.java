/*
 * Stand-in for NewbieGuide's com.app.hubert.guide.core.Controller: lays the current page's layout
 * over the activity's content, moves between pages and removes the guide. A label is shown once
 * unless alwaysShow is set (the count is kept in SharedPreferences, as the library does).
 */
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {
    private final Builder builder;
    private View current;
    private int index = -1;

    Controller(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        SharedPreferences sp = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        if (!builder.alwaysShow && sp.getInt(builder.label, 0) >= 1) {
            return;
        }
        sp.edit().putInt(builder.label, sp.getInt(builder.label, 0) + 1).apply();
        showPage(0);
    }

    public void showPage(int position) {
        removeCurrent();
        if (position < 0 || position >= builder.pages.size()) {
            return;
        }
        index = position;
        GuidePage page = builder.pages.get(position);
        // The layer is only tinted with the page's color; no highlight is cut out of it or drawn,
        // unlike the library.
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        FrameLayout layer = new FrameLayout(builder.activity);
        layer.setBackgroundColor(page.getBackgroundColor());
        if (page.getLayoutRes() != 0) {
            LayoutInflater.from(builder.activity).inflate(page.getLayoutRes(), layer, true);
        }
        layer.setClickable(true);
        if (page.isEverywhereCancelable()) {
            layer.setOnClickListener(v -> showPage(index + 1));
        }
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layer.requestApplyInsets();
        current = layer;
        if (page.getOnLayoutInflatedListener() != null) {
            page.getOnLayoutInflatedListener().onLayoutInflated(layer, this);
        }
    }

    public void remove() {
        removeCurrent();
        index = -1;
    }

    private void removeCurrent() {
        if (current != null && current.getParent() instanceof ViewGroup) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        current = null;
    }
}
