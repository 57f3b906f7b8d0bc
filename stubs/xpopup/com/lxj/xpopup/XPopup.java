/*
 * Stand-in for XPopup (com.lxj.xpopup.XPopup): the Builder that sets a popup's dismiss and shadow
 * options and hands the popup back to show.
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupOptions;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class XPopup {

    public static class Builder {
        private Boolean dismissOnBackPressed;
        private Boolean dismissOnTouchOutside;
        private Boolean hasShadowBg;
        private SimpleCallback callback;

        public Builder(Context context) {
        }

        public Builder dismissOnBackPressed(Boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        public Builder hasShadowBg(Boolean value) {
            hasShadowBg = value;
            return this;
        }

        /** The stand-in keeps a dismissed popup for its next show either way. */
        public Builder isDestroyOnDismiss(boolean value) {
            return this;
        }

        /** The stand-in's Dialog shows without animation. */
        public Builder popupAnimation(PopupAnimation animation) {
            return this;
        }

        public Builder setPopupCallback(SimpleCallback value) {
            callback = value;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            PopupOptions.apply(popup, dismissOnBackPressed, dismissOnTouchOutside, hasShadowBg);
            PopupOptions.callback(popup, callback);
            return popup;
        }
    }
}
