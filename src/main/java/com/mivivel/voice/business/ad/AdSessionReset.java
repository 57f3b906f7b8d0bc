/*
 * Counts how many of the app's activities are started and turns the moment the count moves from
 * zero to one into a possible ad-session reset. ensureRegistered must be given the Application
 * once; later calls return at once. Each start asks the shared AdSessionPolicy, with the current
 * time in whole seconds, whether the closed set should be cleared, and if so posts an
 * AdSessionResetEvent on the default EventBus. Each stop lowers the count, and reaching zero
 * records the background time with the same policy.
 */
package com.mivivel.voice.business.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mivivel.voice.business.ad.event.AdSessionResetEvent;

import org.greenrobot.eventbus.EventBus;

public final class AdSessionReset {
    private static final AdSessionPolicy SESSION_POLICY = new AdSessionPolicy();
    /**
     * Set before the callbacks are registered, so a second ensureRegistered call does nothing and
     * each start or stop is counted by one listener only.
     */
    private static boolean registered;
    /**
     * Number of activities between onActivityStarted and onActivityStopped, kept at zero or above
     * by the clamp in onActivityStopped.
     */
    private static int startedCount;

    private AdSessionReset() {}

    public static AdSessionPolicy getSessionPolicy() {
        return SESSION_POLICY;
    }

    public static int getStartedCount() {
        return startedCount;
    }

    public static void setStartedCount(int startedCount) {
        AdSessionReset.startedCount = startedCount;
    }

    /**
     * Integer division truncates, so 12,999 ms becomes 12 s; the policy only ever sees whole
     * seconds.
     */
    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static void ensureRegistered(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) {
                AdSessionReset.setStartedCount(AdSessionReset.getStartedCount() + 1);
                // Only the move from 0 to 1 can trigger a reset; starting a second activity makes
                // the count 2 and returns here.
                if (AdSessionReset.getStartedCount() != 1) return;
                if (AdSessionReset.getSessionPolicy().shouldClearClosedSet(AdSessionReset.currentSeconds())) {
                    EventBus.getDefault().post(new AdSessionResetEvent());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) {
                AdSessionReset.setStartedCount(AdSessionReset.getStartedCount() - 1);
                // Clamping to 0 keeps a stop without a matching start from leaving a negative
                // count, which would stop the next start from reaching exactly 1.
                if (AdSessionReset.getStartedCount() <= 0) {
                    AdSessionReset.setStartedCount(0);
                    AdSessionReset.getSessionPolicy().markBackgrounded(AdSessionReset.currentSeconds());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }
}
