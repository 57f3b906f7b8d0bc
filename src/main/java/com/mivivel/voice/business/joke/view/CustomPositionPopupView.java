/*
 * Supplies the XPopup position popup that CategoryFilterPopup shows. It inflates
 * dialog_joke_category_filter and sets the width to the full screen, leaving creation to the base
 * class.
 */
package com.mivivel.voice.business.joke.view;

import android.content.Context;

import com.lxj.xpopup.core.PositionPopupView;
import com.mivivel.voice.R;
import com.blankj.utilcode.util.ScreenUtils;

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
        return ScreenUtils.getScreenWidth();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
