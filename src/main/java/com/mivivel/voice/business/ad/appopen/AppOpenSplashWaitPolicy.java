/*
 * Timing rules for how long a splash screen may keep waiting for an app-open ad beyond its own
 * time: up to 3,000 ms normally or 8,000 ms on first open, checked every 250 ms. Waiting stops
 * once an ad is available, the load has failed, or the cap is reached.
 */
package com.mivivel.voice.business.ad.appopen;

public final class AppOpenSplashWaitPolicy {
    public static final long MAX_EXTRA_WAIT_MILLIS = 3000L;

    public static final long FIRST_OPEN_MAX_EXTRA_WAIT_MILLIS = 8000L;
    /**
     * Only a constant here; this class does no polling itself.
     */
    public static final long POLL_INTERVAL_MILLIS = 250L;

    private AppOpenSplashWaitPolicy() {
    }

    public static long maxExtraWaitMillis(boolean isFirstOpen) {
        return isFirstOpen ? FIRST_OPEN_MAX_EXTRA_WAIT_MILLIS : MAX_EXTRA_WAIT_MILLIS;
    }

    public static boolean shouldStopWaiting(boolean adAvailable, boolean loadFailed, long elapsedMillis,
                                            long maxExtraWaitMillis) {
        // Example with a 3,000 ms cap: at 2,750 ms with no ad and no failure it keeps waiting; at
        // 3,000 ms it stops, since the comparison is inclusive.
        return adAvailable || loadFailed || elapsedMillis >= maxExtraWaitMillis;
    }
}
