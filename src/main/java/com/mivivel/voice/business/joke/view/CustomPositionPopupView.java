package com.mivivel.voice.business.joke.view;

import android.content.Context;

import com.blankj.utilcode.util.w_2;
import com.lxj.xpopup.core.PositionPopupView;
import com.mivivel.voice.R;

public class CustomPositionPopupView extends PositionPopupView {
    public CustomPositionPopupView(Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_joke_category_filter;
    }

    @Override
    public int getPopupWidth() {
        return w_2.b();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
