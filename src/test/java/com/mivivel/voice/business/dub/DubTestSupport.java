package com.mivivel.voice.business.dub;

import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.utils.ClickUtils;

import org.robolectric.shadows.ShadowChoreographer;

/** Test-side start of the dub, effects and synthesis tests: the app from its launcher to the main screen. */
public final class DubTestSupport {

    private DubTestSupport() {
    }

    public static AppDriver startToMain() {
        MagicTestSupport.mediaPlays();
        // Frames wait for the looper's clock: the member page's endless auto-scroll would else run within one idle().
        ShadowChoreographer.setPaused(true);
        // each test's clock starts anew: a tap time kept from an earlier test would count as a double tap
        ClickUtils.lastClickTime = 0;
        AppDriver app = new AppDriver();
        app.launch();
        app.runUntil(() -> app.find(MainActivity.class) != null, 30000);
        MainActivity main = app.find(MainActivity.class);
        while (app.top() != main && app.top() != null) {
            app.back();
        }
        return app;
    }
}
