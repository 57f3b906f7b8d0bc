package com.mivivel.voice.utils;

import android.text.TextUtils;

/**
 * When the first-open appinit report may be sent: as soon as Singular's device id is known, or
 * once the longest wait has passed, so the report never waits for ever.
 */
public class FirstOpenAppinitPolicy {
    /** The longest wait for the device id, in milliseconds. */
    public static final long MAX_WAIT_MS = 10_000L;

    public static boolean shouldSendNow(String sdid, long elapsedMs) {
        return !TextUtils.isEmpty(sdid) || elapsedMs >= MAX_WAIT_MS;
    }
}
