// Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads): the served artifact is an empty shell.
// Plain stand-in: no ad ever fills; every load ends in onAdFailedToLoad with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Answers a load on the main thread after the caller returns, as the SDK does. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
