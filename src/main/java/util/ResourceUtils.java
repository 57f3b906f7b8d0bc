/*
 * Turns resource ids into strings and dp or sp sizes into whole pixels, using the application
 * context's resources and display metrics. It also inflates layouts with no parent view.
 */
package util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.mivivel.voice.MainApplication;

/**
 * Strings and sizes read from the app's resources.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return MainApplication.getContext().getString(resId);
    }

    public static int dp2px(float dp) {
        // applyDimension scales by the display density, and adding 0.5 before the int cast rounds
        // positive results to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5
        // = 5 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                MainApplication.getContext().getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int sp2px(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                MainApplication.getContext().getResources().getDisplayMetrics()) + 0.5f);
    }

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
