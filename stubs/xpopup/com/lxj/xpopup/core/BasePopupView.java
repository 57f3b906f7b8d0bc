/*
 * Stand-in for XPopup (com.lxj.xpopup.core.BasePopupView), a popup library the registry does not
 * serve. Called members only: the popup inflates getImplLayoutId() into itself and shows in a
 * plain Dialog; dismiss() closes it.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {

    boolean dismissOnBackPressed = true;
    boolean dismissOnTouchOutside = true;
    boolean hasShadowBg = true;
    private Dialog dialog;
    private boolean created;
    private boolean inflated;
    com.lxj.xpopup.interfaces.SimpleCallback callback;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout inflated as the popup's content; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** The popup's width in pixels; 0 for the window's width. */
    protected int getPopupWidth() {
        return 0;
    }

    /** The inflated content, inflating it on first use. */
    public View getPopupContentView() {
        if (!inflated) {
            inflated = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    /** Called once, after the content is inflated and before the popup first shows. */
    protected void onCreate() {
    }

    /** The gravity of the popup in the window. */
    int gravity() {
        return android.view.Gravity.CENTER;
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            getPopupContentView();
            onCreate();
        }
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            dialog.setContentView(this);
            dialog.setCancelable(dismissOnBackPressed);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            dialog.setOnDismissListener(d -> {
                if (callback != null) callback.onDismiss(this);
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(gravity());
                window.setLayout(getPopupWidth() > 0 ? getPopupWidth() : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (!hasShadowBg) {
                    window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
}
