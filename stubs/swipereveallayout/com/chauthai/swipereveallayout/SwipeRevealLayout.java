/*
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout), which the
 * registry does not serve: a row whose main view (the last child) slides aside on a horizontal
 * swipe to reveal the view behind it (the first child), from the chosen drag edge.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    public static final int DRAG_EDGE_LEFT = 1;
    public static final int DRAG_EDGE_RIGHT = 1 << 1;

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private int dragEdge = DRAG_EDGE_LEFT;
    private SwipeListener swipeListener;
    private boolean opened;
    private float downX;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEdge(int dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * The animation flag is ignored by both open and close: the main view jumps into place at
     * once, whereas the library slides it over when the flag is true.
     */
    public void open(boolean animation) {
        move(true);
    }

    public void close(boolean animation) {
        move(false);
    }

    private void move(boolean open) {
        View main = getChildAt(getChildCount() - 1);
        View behind = getChildCount() > 1 ? getChildAt(0) : null;
        if (main != null) {
            int distance = behind == null ? 0 : behind.getWidth();
            main.setTranslationX(open ? (dragEdge == DRAG_EDGE_LEFT ? distance : -distance) : 0);
        }
        boolean changed = opened != open;
        opened = open;
        if (swipeListener != null) {
            // onSlide gets only 0 or 1 here, once per open or close, whereas the library reports
            // each offset while the view is dragged.
            swipeListener.onSlide(this, open ? 1f : 0f);
            if (changed) {
                if (open) {
                    swipeListener.onOpened(this);
                } else {
                    swipeListener.onClosed(this);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 24;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > 24) {
                boolean towardOpen = dragEdge == DRAG_EDGE_LEFT ? dx > 0 : dx < 0;
                move(towardOpen);
            }
        }
        return true;
    }
}
