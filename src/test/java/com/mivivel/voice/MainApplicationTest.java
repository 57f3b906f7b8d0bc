/*
 * Runs with the manifest's application and checks two things. Every static accessor of
 * MainApplication returns the one running instance. Its activity count also rises when an activity
 * is set up and falls back once that activity is paused and stopped.
 */
package com.mivivel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The application named in the manifest starts, and follows the started activities. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void theManifestsApplicationStartsAndIsReachable() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());
        assertSame(app, MainApplication.getApp());
        assertSame(app, MainApplication.getContext());
        assertNotNull(MainApplication.BASE_DIR);
        assertEquals("Voice Changer", MainApplication.getAppContext().getString(R.string.app_name));
    }

    @Test
    public void startedActivitiesAreCounted() {
        MainApplication app = MainApplication.getInstance();
        // The count is compared with its own earlier value, so the test does not depend on it
        // starting at zero.
        int before = app.getActivityCount();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(before + 1, app.getActivityCount());
        // Pausing and stopping, without destroying, is enough to take the count back down. The
        // count therefore follows started activities, not created ones.
        controller.pause().stop();
        assertEquals(before, app.getActivityCount());
    }
}
