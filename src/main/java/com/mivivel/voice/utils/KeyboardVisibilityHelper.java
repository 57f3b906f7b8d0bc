/*
 * Detects the soft keyboard by listening to global layout passes of the activity's content view.
 * On each pass it compares the root view height with the visible window frame, and a gap larger
 * than a fifth of the screen height counts as the keyboard being shown. The constructor registers
 * the listener immediately, so the owner must call removeLayoutListener to detach it, for example
 * when the activity is destroyed.
 */
package com.mivivel.voice.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityHelper {
    public View contentView;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public OnKeyboardVisibilityListener callback;

    public int keyboardThreshold;
    public int screenHeight;

    public KeyboardVisibilityHelper(Activity activity, OnKeyboardVisibilityListener callback) {
        this.contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        this.callback = callback;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // A 2400 px tall screen gives a 480 px threshold, so smaller gaps such as system bars read
        // as hidden.
        keyboardThreshold = screenHeight / 5;
        addLayoutListener();
    }

    public final void addLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                // h is the height hidden below the visible frame. The callback fires on every
                // layout pass, not only when the state changes, so it may receive the same values
                // repeatedly.
                int h = contentView.getRootView().getHeight() - (r.bottom - r.top);
                boolean isVisible = h > keyboardThreshold;
                if (callback != null) {
                    callback.onKeyboardVisibilityChanged(isVisible, h);
                }
            }


        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Does nothing when the view or listener is missing, and a second call removes nothing
     * further.
     */
    public void removeLayoutListener() {
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible, int height);
    }
}
