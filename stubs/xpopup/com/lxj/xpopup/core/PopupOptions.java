/*
 * Part of the XPopup stand-in: carries the Builder's options into a popup (package access).
 */
package com.lxj.xpopup.core;

public final class PopupOptions {

    private PopupOptions() {
    }

    public static void apply(BasePopupView popup, Boolean backPressed, Boolean touchOutside, Boolean shadow) {
        if (backPressed != null) popup.dismissOnBackPressed = backPressed;
        if (touchOutside != null) popup.dismissOnTouchOutside = touchOutside;
        if (shadow != null) popup.hasShadowBg = shadow;
    }

    public static void callback(BasePopupView popup, com.lxj.xpopup.interfaces.SimpleCallback callback) {
        popup.callback = callback;
    }
}
