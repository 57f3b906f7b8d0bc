/*
 * Shows a small draggable floating button in its own overlay window and uses it to open the full
 * control panel. onCreate sizes the button at 57 dp and places it near the bottom-right corner. A
 * start command without a "command" extra adds the button if it is not already attached, while
 * "show" makes the existing button visible again. Tapping the button starts FloatingAllWinService
 * and hides the button until the panel asks for it back.
 */
package com.mivivel.voice.business.floatwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.ScreenUtils;

import util.ResourceUtils;
import com.blankj.utilcode.util.SizeUtils;

public class FloatingButtonService extends Service {
    /**
     * Static and true only while the button is attached, so repeated start commands do not add a
     * second button.
     */
    public static boolean isShowing = false;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public Button floatButton;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // TOP|LEFT gravity makes x and y screen offsets from the top-left corner, which the drag
        // listener changes directly.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.width = SizeUtils.dp2px(57);
        layoutParams.height = SizeUtils.dp2px(57);

        // Example: on a 1080 px wide screen at density 3, x = 1080 − 180 = 900, leaving the 171 px
        // button 9 px from the right edge; y is likewise the screen height minus 450 px.
        layoutParams.x = ScreenUtils.getScreenWidth(getApplicationContext()) - ResourceUtils.dpToPx(60);
        layoutParams.y = ScreenUtils.getScreenHeight(getApplicationContext()) - ResourceUtils.dpToPx(150);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as a plain start, the same as a missing or empty command.
        String command = intent == null ? null : intent.getStringExtra("command");
        if (command == null || command.isEmpty()) {
            if (!isShowing) {
                addFloatButton();
            }
        } else if (command.equals("show")) {
            // Used by the panel's hide button; the button was set to GONE when the panel opened.
            floatButton.setVisibility(View.VISIBLE);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public final void addFloatButton() {
        boolean canAdd = false;

        //SYSTEM_ALERT_WINDOW权限判断
        if(Settings.canDrawOverlays(this)) {
            canAdd = true;
        }

        if (canAdd) {
            floatButton = new Button(getApplicationContext());
            floatButton.setBackgroundResource(R.drawable.float_window_origin);
            floatButton.setOnClickListener(this::showFloatingWindow);

            //添加显示到windowManager上
            windowManager.addView(floatButton, layoutParams);
            // isShowing is set only after addView succeeds, so a refused permission leaves it
            // false and a later start tries again.
            isShowing = true;

            floatButton.setOnTouchListener(new ButtonDragListener());
        }
    }


    private void showFloatingWindow(View view) {
        Log.e("button", "showFloatingWindow: ");
        // While the panel is up a tap does nothing and the button stays visible.
        if (FloatingAllWinService.isRunning) return;
        Intent intent = new Intent(getApplicationContext(), FloatingAllWinService.class);
        getApplicationContext().startService(intent);
        floatButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
        // floatButton stays null when overlay permission was never granted, and then there is
        // nothing to remove.
        if (floatButton != null) {
            windowManager.removeView(floatButton);
        }
        Log.e("Myservice", "onDestory");
    }

    /**
     * Moves the button by finger deltas and marks the gesture as a drag once it leaves the touch
     * slop around the press point, so a small jitter still counts as a tap.
     */
    public class ButtonDragListener implements View.OnTouchListener {
        public int lastRawX;
        public int lastRawY;
        private int downRawX;
        private int downRawY;
        private boolean dragged;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downRawX = lastRawX;
                    downRawY = lastRawY;
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // Example: with a slop of 24 px, a press at x 100 moved to x 130 is a drag;
                    // moved to x 110 it stays a tap.
                    if (Math.abs(rawX - downRawX) > slop || Math.abs(rawY - downRawY) > slop) {
                        dragged = true;
                    }
                    int dX = rawX - lastRawX;
                    int dY = rawY - lastRawY;

                    lastRawX = rawX;
                    lastRawY = rawY;

                    layoutParams.x += dX;
                    layoutParams.y += dY;

                    //更新悬浮球控件位置
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    // A drag ends as a cancel so the button does not also register a click.
                    if (dragged) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
            }
            // Returning false lets the Button handle the event, so a tap still reaches the click
            // listener unless ACTION_UP was rewritten to a cancel.
            return false;
        }


    }

}
