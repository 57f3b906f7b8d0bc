/*
 * Decides whether the closed set should be cleared after at least 120 seconds backgrounded.
 */
package com.mivivel.voice.business.ad;

public final class AdSessionPolicy {
    public static final long CLEAR_THRESHOLD_SECONDS = 120L;
    private boolean backgrounded;
    private long backgroundedAtSeconds;

    public void markBackgrounded(long nowSeconds) {
        backgrounded = true;
        backgroundedAtSeconds = nowSeconds;
    }

    public boolean shouldClearClosedSet(long nowSeconds) {
        if (!backgrounded) return false;
        // Backgrounded at 1000, now 1120 gives true; 1119 gives false.
        return nowSeconds - backgroundedAtSeconds >= CLEAR_THRESHOLD_SECONDS;
    }
}
