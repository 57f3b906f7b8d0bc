/*
 * A ViewGroup that stacks its children vertically and scrolls its own content between 0 and the
 * height of the first child, so the first child can be pushed off the top. onInterceptTouchEvent
 * decides whether a vertical drag belongs to this layout or to a scrollable child, and
 * onTouchEvent moves the content within that range. On release, a fling or snap animates to one
 * end through the Scroller and computeScroll. The pointer id, the down and last positions and the
 * drag flags are shared by both touch methods and onSecondaryPointerUp.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

public class ScrollLayout extends ViewGroup {

    public Scroller scroller;
    public VelocityTracker velocityTracker;

    /**
     * Set once this layout owns the current vertical drag. While it is true, intercept returns
     * true and onTouchEvent scrolls the content.
     */
    public boolean isBeingDragged;
    /**
     * Set when a move is mainly horizontal or is handed to a child. It stops interception until
     * the next ACTION_DOWN clears it.
     */
    public boolean unableToDrag;

    /**
     * -1 is the same value as INVALID_POINTER, meaning there is no active pointer.
     */
    public int activePointerId = -1;
    /**
     * The first child's measured height when there are two or more children, otherwise 0. The drag
     * and animation code keep scrollY between 0 and this value.
     */
    public int scrollHeight;  // 可以滚动的距离
    public int touchSlop; // 判定为滑动的最小距离
    public int maxFlingVelocity; // 最大滑动速度
    /**
     * MINIMUM_VELOCITY scaled by density; for example, 400 at density 2.0 is 800 px/s.
     */
    public int minFlingVelocity;

    /**
     * downX and downY hold the ACTION_DOWN position, and lastMotionX and lastMotionY are the
     * reference for the next move's delta.
     */
    public float downX;
    public float downY;
    public float lastMotionX;
    public float lastMotionY;

    public ScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        scroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        final float density = context.getResources().getDisplayMetrics().density;
        minFlingVelocity = (int) (MINIMUM_VELOCITY * density);
    }

    /**
     * True when the first child is partly or fully scrolled off the top.
     */
    public boolean isScrolledDown(){
        return getScrollY() > 0;
    }

    public int getScrollHeight(){
        return scrollHeight;
    }

    /**
     * 判断当前是否已位于滚动边界，不能再向该方向滚动
     */
    public boolean isAtScrollEdge(final int scrollDelta) {
        if (scrollHeight == 0) return false;
        final int currentYValue = getScrollY();
        if (currentYValue == 0) {
            return (scrollDelta > 0);
        }
        return (currentYValue == this.scrollHeight && scrollDelta < 0);
    }

    /**
     * Falls back to index 0 when the active pointer isn't in this event, for example after it was
     * reset to INVALID_POINTER.
     */
    public final int getValidPointerIndex(MotionEvent ev, int pointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, pointerId);
        return index != -1 ? index : 0;
    }

    /**
     * Returns true if the view or any child view under the touch point can be scrolled vertically by <code>dy</code>.
     *
     * @param view       The current view.
     * @param checkV     Whether the view itself should be checked, not only its children.
     * @param dy         Delta scrolled in pixels
     * @param scrollingX X coordinate of the active touch point
     * @param scrollingY Y coordinate of the active touch point
     * @return true if child views can be scrolled
     */
    public boolean canChildScroll(View view, boolean checkV, int dy, int scrollingX, int scrollingY) {
        // Checks children from last to first. The touch point is converted into each child's
        // coordinates by adding this view's scroll and subtracting the child's left and top, and
        // the search recurses only into the child under the point.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            final int scrollX = view.getScrollX();
            final int scrollY = view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (scrollingX + scrollX >= child.getLeft()
                        && scrollingX + scrollX < child.getRight()
                        && scrollingY + scrollY >= child.getTop()
                        && scrollingY + scrollY < child.getBottom()
                        && canChildScroll(child, true, dy,
                        scrollingX + scrollX - child.getLeft(),
                        scrollingY + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // Uses -dy because a finger moving down (positive dy) needs content that can scroll up.
        // With checkV false, as in the root call, only descendants are asked.
        return checkV && ViewCompat.canScrollVertically(view, -dy);
    }

    /**
     * Returns isBeingDragged, so events are taken from children only after this layout claims a
     * vertical drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                downX = event.getX();
                downY = event.getY();
                lastMotionX = downX;
                lastMotionY = downY;
                unableToDrag = false;
                // A down during a running fling or snap stops the animation and claims the gesture
                // at once, so catching the moving content keeps dragging it.
                if(!scroller.isFinished()){
                    scroller.abortAnimation();
                    isBeingDragged = true;
                } else {
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) return true;
                if (unableToDrag) return false;

                final int pointerIndexInner = getValidPointerIndex(event, activePointerId);
                final float x = MotionEventCompat.getX(event, pointerIndexInner);
                final float xDiff = Math.abs(x - lastMotionX);

                final float y = MotionEventCompat.getY(event, pointerIndexInner);
                final float dy = y - lastMotionY;
                final float yDiff = Math.abs(dy);
                final int iDiff = (int) dy;
                // If this layout is at its edge or a child under the finger can scroll that way,
                // the gesture goes to the child for the rest of the touch through unableToDrag.
                if (dy != 0 && (isAtScrollEdge(iDiff) || canChildScroll(this, false, iDiff, (int) x, (int) y))) {
                    lastMotionX = x;
                    lastMotionY = y;
                    unableToDrag = true;
                    return false;
                }

                // A move counts as horizontal when it passes the slop and is more than twice the
                // vertical distance. For example, with slop 16, xDiff 30 and yDiff 10 give 30 *
                // 0.5 = 15 > 10, so the layout gives up the gesture.
                if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
                    unableToDrag = true;
                } else if (yDiff > touchSlop) {
                    isBeingDragged = true;
                    requestParentDisallowIntercept(true);
                    // Moves the reference to the slop boundary so the content doesn't jump by the
                    // whole slop. For example, downY 100, slop 16 and a downward move give
                    // lastMotionY 116.
                    lastMotionY = dy > 0 ? downY + touchSlop : downY - touchSlop;
                    lastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                lastMotionX = MotionEventCompat.getX(event, pointerIndex);
                lastMotionY = MotionEventCompat.getY(event, pointerIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
            // A gesture that ends before a drag is claimed still settles the layout at the nearer
            // end.
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                snapToNearestEdge(getScrollY());
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                snapToNearestEdge(getScrollY());
                break;
        }
        return isBeingDragged;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // With fewer than two children nothing scrolls, so scrollHeight is 0.
        if(getChildCount() > 1){
            scrollHeight = getChildAt(0).getMeasuredHeight();
        } else {
            scrollHeight = 0;
        }
        // Each child is placed at its measured size below the previous one; right and bottom
        // padding are not applied.
        for (int i = 0; i < getChildCount(); i++) {
            View _view = getChildAt(i);
            int _height = _view.getMeasuredHeight();
            int _width = _view.getMeasuredWidth();
            _view.layout(paddingLeft, paddingTop, paddingLeft + _width, paddingTop + _height);
            paddingTop = paddingTop + _height;
        }
        // When the layout changes, a layout that was scrolled at all is moved fully to the end, so
        // a new scrollHeight doesn't leave it part-way.
        if(changed){
            scrollToEnd();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own size from the specs, then every child is measured with the
        // same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, ACTION_DOWN included, is added to a tracker that is created on demand.
        trackVelocity(event);

        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                downX = event.getX();
                downY = event.getY();
                lastMotionX = downX;
                lastMotionY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                final int index = getValidPointerIndex(event, activePointerId);
                final float x = MotionEventCompat.getX(event, index);
                final float y = MotionEventCompat.getY(event, index);
                float dy = y - lastMotionY;
                float yDiff = Math.abs(dy);

                // Handles moves that reach here without intercept claiming a drag, such as a touch
                // that started where no child handled it, by repeating the slop check.
                if (!isBeingDragged) {
                    if (yDiff > touchSlop) {
                        isBeingDragged = true;
                        requestParentDisallowIntercept(true);
                        lastMotionY = dy > 0 ? downY + touchSlop : downY - touchSlop;
                        lastMotionX = x;
                        dy = y - lastMotionY;
                    }

                    // The parent is asked to stop intercepting even before the slop is passed.
                    final ViewParent viewParent = getParent();
                    if (viewParent != null) {
                        viewParent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (isBeingDragged) {
                    int _dy = (int) dy;
                    // Dragging down by 10px reduces scrollY by 10. When a step would cross an end,
                    // scrollByIfAllowed clamps to that end and returns false, so scrollBy is
                    // skipped.
                    if (scrollByIfAllowed(_dy)) {
                        scrollBy(0, -_dy);
                    }
                    // The reference moves even when the step was clamped, so reversing direction
                    // responds straight away.
                    lastMotionY = y;
                    lastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in px per second, capped at maxFlingVelocity; a positive Y value
                // means the finger moved down.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                fling(velocityTracker.getYVelocity());
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                lastMotionY = MotionEventCompat.getY(event, pointerIndex);
                activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                // Re-reads the Y of whichever pointer is now active, so the next delta doesn't
                // jump.
                lastMotionY = MotionEventCompat.getY(event, getValidPointerIndex(event, activePointerId));
                break;
            }
        }

        return true;
    }

    /**
     * If the lifted pointer was the active one, the pointer at index 0 or 1, whichever was not
     * lifted, takes over, along with its position.
     */
    public final void onSecondaryPointerUp(MotionEvent event) {
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
            lastMotionX = MotionEventCompat.getX(event, newPointerIndex);
            lastMotionY = MotionEventCompat.getY(event, newPointerIndex);
        }
    }

    /**
     * Does nothing when already at either end; otherwise it ends at the end whose half the
     * position is in. For example, with scrollHeight 300, scrollY 160 scrolls +140 to 300 and
     * scrollY 100 scrolls -100 to 0. The duration uses zero velocity.
     */
    public final void snapToNearestEdge(int scrollY) {
        if (scrollY == 0 || scrollY == scrollHeight) return;

        if (scrollY >= (scrollHeight / 2)) {
            scroller.startScroll(0, scrollY, 0, scrollHeight - scrollY, computeScrollDuration(scrollHeight - scrollY, 0f));
        } else {
            scroller.startScroll(0, scrollY, 0, -scrollY, computeScrollDuration(scrollY, 0f));
        }

        invalidate();
    }

    /**
     * Animates scrollY back to 0, which shows the first child fully.
     */
    public void smoothScrollToTop(){
        final int scrollY = getScrollY();
        if(scrollY == 0) return;
        scroller.startScroll(0, scrollY, 0, -scrollY, computeScrollDuration(scrollY, 0));
        invalidate();
    }

    /**
     * Jumps straight to scrollHeight, without animation, only if the layout is already scrolled.
     */
    public final void scrollToEnd(){
        if(isScrolledDown()){
            scrollTo(0, scrollHeight);
        }
    }

    /**
     * Above minFlingVelocity, the direction picks the end: positive (finger down) animates to 0
     * and negative animates to scrollHeight. At or below it, the layout snaps to the nearer end.
     */
    public final void fling(float velocity) {
        final int scrollY = getScrollY();
        if (Math.abs(velocity) > minFlingVelocity) {
            if (velocity > 0) {
                if (scrollY > 0) {
                    scroller.startScroll(0, scrollY, 0, -scrollY, computeScrollDuration(scrollY, velocity));
                    invalidate();
                }
            } else if (scrollY < scrollHeight) {
                scroller.startScroll(0, scrollY, 0, scrollHeight - scrollY, computeScrollDuration(scrollHeight - scrollY, velocity));
                invalidate();
            }
        } else {
            snapToNearestEdge(scrollY);
        }
    }

    /**
     * With no velocity, the duration grows with the distance: height 1000 and dy 300 give (0.3 +
     * 1) * 200 = 260ms. With velocity, distanceInfluence(0.3) is about -0.094, so the distance is
     * about 453. At 5000 px/s this gives 4 * 91 = 364ms, and at 2000 px/s it gives 904ms, capped
     * to 600.
     */
    public final int computeScrollDuration(int dy, float velocity) {
        final int height = getHeight();
        final int halfHeight = height / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dy) / height);
        final float distance = halfHeight + halfHeight * distanceInfluence(distanceRatio);
        velocity = Math.abs(velocity);
        int duration;
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float range = (float) Math.abs(dy) / height;
            duration = (int) ((range + 1) * 200);
        }
        return Math.min(duration, MAX_SETTLE_DURATION);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Does nothing when the view has no parent.
     */
    public final void requestParentDisallowIntercept(boolean disallowIntercept) {
        final ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void computeScroll() {
        // Called as part of drawing. Each frame moves to the scroller's current position and posts
        // another invalidate until the animation ends, which is what drives snap and fling.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public final void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Clears the field, so the next trackVelocity obtains a fresh tracker.
     */
    public final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns true when scrolling by -dy stays within 0..scrollHeight. If the step would
     * overshoot, it scrolls to that end itself and returns false; already at the end, it returns
     * false without moving. For example, scrollY 5 with dy 10 gives 5 - 10 < 0, so it calls
     * scrollTo(0,0).
     */
    public final boolean scrollByIfAllowed(int dy) {
        final int mScrollY = getScrollY();
        if (dy > 0) {
            if (mScrollY <= 0) {
                return false;
            } else {
                if ((mScrollY - dy) >= 0) {
                    return true;
                } else {
                    scrollTo(0,0);
                    return false;
                }
            }
        } else {
            if (mScrollY >= scrollHeight) {
                return false;
            } else {
                if ((mScrollY - dy) <= scrollHeight){
                    return true;
                } else {
                    scrollTo(0, scrollHeight);
                    return false;
                }
            }
        }
    }

    /**
     * Odd around 0.5: a ratio of 0.5 gives 0, while 0 and 1 give about -0.233 and +0.233, so the
     * distance in computeScrollDuration varies by about 23% either way around half the height.
     */
    public final float distanceInfluence(float f) {
        return (float) Math.sin((float) ((f - 0.5f) * 0.4712389167638204));
    }

    private static final int INVALID_POINTER = -1;
    /**
     * In dp per second, converted to px in init.
     */
    private static final int MINIMUM_VELOCITY = 400;
    /**
     * Upper limit in milliseconds for any duration from computeScrollDuration.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    public interface OnScrollChangeListener{}

    public void setOnScrollChangeListener(OnScrollChangeListener listener){}

}
