/*
 * Stand-in for XPopup (com.lxj.xpopup.interfaces.SimpleCallback): told when a popup is dismissed.
 */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {

    public void onDismiss(BasePopupView popupView) {
    }
}
