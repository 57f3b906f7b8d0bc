package com.mivivel.voice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.mivivel.voice.business.ad.AdSessionPolicy;
import com.mivivel.voice.business.ad.AdSessionReset;
import com.mivivel.voice.business.ad.AdSlotCloseRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The event bus joins: the session reset that AdSessionReset posts when the app comes back to the
 * foreground reaches AdSlotCloseRegistry's handler through the one EventBus. A plain Application
 * hosts it: the two classes need none of the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventJoinTest {

    @Test
    public void sessionResetReachesTheClosedSlotRegistry() {
        AdSlotCloseRegistry.ensureRegistered();
        AdSessionReset.ensureRegistered(RuntimeEnvironment.getApplication());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AdSlotCloseRegistry.markClosed(AdSlotCloseRegistry.PLACEMENT_HOME_GRID, 3);

        // The app goes to the background and stays there past the threshold.
        screen.pause().stop();
        AdSessionReset.getSessionPolicy().markBackgrounded(
                AdSessionReset.currentSeconds() - AdSessionPolicy.CLEAR_THRESHOLD_SECONDS);
        assertTrue(AdSlotCloseRegistry.isClosed(AdSlotCloseRegistry.PLACEMENT_HOME_GRID, 3));

        screen.start();

        assertFalse(AdSlotCloseRegistry.isClosed(AdSlotCloseRegistry.PLACEMENT_HOME_GRID, 3));
    }
}
