/*
 * Helps place an expanded floating window. getScreenSize reads the full display size. calcGravity
 * maps a point to a Gravity anchor according to which fraction of the screen the point lies in.
 * isLandscape reports the current orientation.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Gravity;
import android.view.WindowManager;

public final class FloatWindowExpandHelper {

    /**
     * Points within this fraction of a side count as near that side: below 0.25 or above 0.75.
     */
    private static final float EDGE_THRESHOLD = 0.25f;
    /**
     * The horizontal center band runs from this fraction to one minus it, 0.375 to 0.625.
     */
    private static final float CENTER_THRESHOLD = 0.375f;

    private FloatWindowExpandHelper() {

    }

    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // With no window manager both sizes are 0, which calcGravity answers with CENTER.
        if (windowManager == null) {
            return new int[]{0, 0};
        }

        int[] sizes = new int[2];
        Point point = new Point();
        // getRealSize reports the whole display, including areas taken by system bars.
        windowManager.getDefaultDisplay().getRealSize(point);
        sizes[0] = point.x;
        sizes[1] = point.y;
        return sizes;
    }

    public static int calcGravity(int screenWidth, int screenHeight, float x, float y) {
        // Guards the divisions below against zero or negative sizes.
        if (screenWidth <= 0 || screenHeight <= 0) {
            return Gravity.CENTER;
        }

        float percentX = x / screenWidth;
        float percentY = y / screenHeight;

        // Example on 1080x1920: x 100 and y 1800 give 0.09 and 0.94, left and bottom, so
        // LEFT|BOTTOM; x 540 and y 100 give 0.5 and 0.05, so CENTER_HORIZONTAL|TOP; x 300 and y
        // 100 give 0.28, in neither a side nor the center band, so CENTER.
        boolean isLeft = percentX < EDGE_THRESHOLD;
        boolean isRight = percentX > 1 - EDGE_THRESHOLD;
        boolean isTop = percentY < EDGE_THRESHOLD;
        boolean isBottom = percentY > 1 - EDGE_THRESHOLD;
        boolean isHorizontalCenter = percentX >= CENTER_THRESHOLD && percentX <= 1 - CENTER_THRESHOLD;
        boolean isVerticalCenter = percentY >= CENTER_THRESHOLD && percentY <= 1 - CENTER_THRESHOLD;

        // The side columns are tested before the top and bottom rows, so corners come from these
        // branches.
        if (isLeft) {
            if (isTop) {
                return Gravity.LEFT | Gravity.TOP;
            } else if (isBottom) {
                return Gravity.LEFT | Gravity.BOTTOM;
            } else {
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
        }

        if (isRight) {
            if (isTop) {
                return Gravity.RIGHT | Gravity.TOP;
            } else if (isBottom) {
                return Gravity.RIGHT | Gravity.BOTTOM;
            } else {
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            }
        }

        // Top or bottom points between 0.25 and 0.375 or between 0.625 and 0.75 across fall
        // through to CENTER.
        if (isTop && isHorizontalCenter) {
            return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }

        if (isBottom && isHorizontalCenter) {
            return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        return Gravity.CENTER;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
