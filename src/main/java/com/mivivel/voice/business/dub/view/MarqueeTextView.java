/*
 * Text view that reports itself as focused the whole time it is attached to a window, so its
 * marquee keeps scrolling without real focus. Once detached, it returns the view's real focus
 * state. The flag is set on detach and cleared on attach.
 */
package com.mivivel.voice.business.dub.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    /**
     * Written only by the attach and detach callbacks and markDetached, and read by isFocused.
     */
    public boolean detached = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void markDetached() {
        detached = true;
    }

    /**
     * Returns true while the view is attached. The flag is cleared again when the view is
     * reattached.
     */
    @Override
    public boolean isFocused() {
        // 未脱离窗口前始终视为获得焦点，使跑马灯持续滚动
        return detached ? super.isFocused() : true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared before the super call, so any isFocused query made during attachment already
        // sees the view as focused.
        detached = false;
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        markDetached();
        super.onDetachedFromWindow();
    }
}
