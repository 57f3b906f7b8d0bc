/*
 * Stand-in for XPopup (com.lxj.xpopup.core.PositionPopupView): a BasePopupView shown at the top
 * of the window.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class PositionPopupView extends BasePopupView {

    public PositionPopupView(Context context) {
        super(context);
    }

    @Override
    int gravity() {
        return Gravity.TOP;
    }
}
