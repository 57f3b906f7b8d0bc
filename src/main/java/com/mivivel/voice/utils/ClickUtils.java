/*
 * Debounces clicks with static state that every caller in the process shares: the time and id of
 * the last accepted click.
 */
package com.mivivel.voice.utils;

import android.util.Log;

public class ClickUtils {

    public static long clickInterval = 2000;

    public static long lastClickTime;

    public static int lastClickId = -1;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, clickInterval);
    }


    /**
     * Returns true only when the same id repeats within interval ms of the last accepted click.
     * With 2000 ms, clicks on one id at 0 and 1500 reject the second. A click at 2500, or one with
     * another id, is accepted and becomes the new reference. A rejected click does not move the
     * reference time.
     */
    public static boolean isFastDoubleClick(int id, long interval) {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastClickTime;
        if (lastClickId == id && lastClickTime > 0 && timeDiff < interval) {
            Log.v("onClick", "isFastDoubleClick短时间内按钮多次触发");
            return true;
        }
        lastClickTime = currentTime;
        lastClickId = id;
        return false;
    }
}
