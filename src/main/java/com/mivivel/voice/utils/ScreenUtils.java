/*
 * Converts dp to pixels and measures a view before it has been laid out, using the screen's pixel
 * size as the bound. Both helpers get their values from the context's display metrics.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ScreenUtils {

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example:
        // density 2.75 and 10dp give 27.5+0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * A view with no layout params gets WRAP_CONTENT params set on it for good. MATCH_PARENT
     * becomes exactly the screen size, WRAP_CONTENT at most the screen size, and a fixed size
     * exactly that many pixels. The result is {measured width, measured height}.
     */
    public static int[] measureView(Context context, View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(p);
        }
        int childWidthSpec;
        if (p.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY);
        } else if (p.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST);
        } else {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(p.width, View.MeasureSpec.EXACTLY);
        }
        int childHeightSpec;
        if (p.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(context), View.MeasureSpec.EXACTLY);
        } else if (p.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(context), View.MeasureSpec.AT_MOST);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        }
        view.measure(childWidthSpec, childHeightSpec);

        int[] d = new int[2];
        d[0] = view.getMeasuredWidth();
        d[1] = view.getMeasuredHeight();

        return d;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        // widthPixels follows the current orientation, so width and height swap when the device
        // rotates.
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }
}
