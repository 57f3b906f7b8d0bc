/*
 * Stand-in for XPopup (com.lxj.xpopup.core.BottomPopupView): a BasePopupView shown at the bottom
 * of the window.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    int gravity() {
        return Gravity.BOTTOM;
    }
}
