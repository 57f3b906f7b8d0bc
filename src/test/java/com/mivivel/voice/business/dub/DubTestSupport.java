package com.mivivel.voice.business.dub;

import android.app.Activity;

import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Test-side start of the dub, effects and synthesis tests: the app from its launcher to the main screen. */
public final class DubTestSupport {

    private DubTestSupport() {
    }

    public static AppDriver startToMain() {
        // Frames wait for the looper's clock: the member page's endless auto-scroll would else run within one idle().
        ShadowChoreographer.setPaused(true);
        AppDriver app = new AppDriver();
        app.launch();
        app.runUntil(() -> app.find(MainActivity.class) != null, 30000);
        // the start's own user-info answers land before a test sets the paid state
        app.run(2000);
        MainActivity main = app.find(MainActivity.class);
        // closes what shows over the main screen; a page that opens another on back is left after a few tries
        for (int i = 0; i < 3 && app.top() != main && app.top() != null; i++) {
            app.back();
        }
        return app;
    }

    /** Ends the test's screens, so that none of them still hears the app's events in the next test. */
    public static void close(AppDriver app) {
        for (int i = app.screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = app.screens.get(i);
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }
}
