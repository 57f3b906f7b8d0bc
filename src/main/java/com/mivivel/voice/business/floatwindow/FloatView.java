/*
 * Shows a draggable floating icon: an image in an overlay window that follows the finger, snaps to
 * the nearer side edge on release, and on a tap hides itself and notifies a FloatWindowListener.
 * The owner must pass the WindowManager.LayoutParams through setParams and set the listener before
 * the user touches the icon, since dragging and snapping write into those params and a tap calls
 * the listener. show makes the icon visible again after a tap hid it.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.ScreenUtils;

public class FloatView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    public final String logTag = "FloatWindowView";
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public ImageView imageView;
    public FloatWindowListener listener;
    /**
     * downX/downY are the press point inside the image; rawX/rawY are the latest screen
     * coordinates; touchDownRawX/touchDownRawY keep the screen point of the press so a tap can be
     * told from a drag.
     */
    public float downX, downY, rawX, rawY;
    public float touchDownRawX, touchDownRawY;
    /**
     * While locked, onTouch consumes every event by returning true, so the window stays put and
     * the image's click never fires.
     */
    public boolean locked = false;
    public boolean showing = false;
    public int threshold = 100;

    public FloatView(Context context) {
        super(context);
        initView(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        View view = View.inflate(context, R.layout.view_float_window, null);
        imageView = view.findViewById(R.id.ib_float_main_image_button);
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(this);
        addView(view);
    }

    public void show() {
        imageView.setVisibility(View.VISIBLE);
    }

    public final void updatePosition() {
        // Subtracting the press offset keeps the same spot of the icon under the finger: with the
        // finger at screen x 300 and a press 20 px into the image, x becomes 280.
        layoutParams.x = (int)(rawX - downX);
        layoutParams.y = (int)(rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_float_main_image_button) {
            imageView.setVisibility(View.INVISIBLE);
            listener.onFloatClicked();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (locked) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                rawX = event.getRawX();
                rawY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // rawX/rawY are not refreshed on release, so this compares the last ACTION_MOVE
                // position with the press point; with no move they are equal and the touch counts
                // as a tap.
                if (!(Math.abs(touchDownRawX - rawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(touchDownRawY - rawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    // A drag ends as a cancel for the image, so no click follows it.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }

                int[] locations = new int[2];
                // The snap runs after a plain tap too; the image's on-screen left edge picks the
                // side.
                imageView.getLocationOnScreen(locations);
                int viewLeft = locations[0];
                int viewLeftPadding = imageView.getMeasuredWidth();
                int imageW = imageView.getWidth();
                int screenW = ScreenUtils.getScreenWidth(getContext());

                // With a 1080 px screen and a 120 px image the cut is 480: a left edge at 400 sets
                // x to 0, one at 600 sets x to 960, flush with the right edge.
                if(viewLeft < (screenW - imageW)/2){ //left
                    layoutParams.x = 0;
                }else{ //right
                    layoutParams.x = screenW - imageW;
                }
                // Raw y minus the touch's y inside the image is the image's top on screen, so the
                // height is kept.
                layoutParams.y = (int)(event.getRawY() - event.getY());
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }

        // Returning false lets the image handle the event itself, so an unchanged ACTION_UP yields
        // the click and a rewritten one cancels it.
        return false;
    }

    public void setFloatWindowListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    public void setIsShowing(boolean showing) {
        this.showing = showing;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    public interface FloatWindowListener {
        void onFloatClicked();
    }
}
