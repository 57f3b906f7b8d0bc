package com.mivivel.voice.business.dub;

import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;

/** Test-side start of the dub, effects and synthesis tests: the app from its launcher to the main screen. */
public final class DubTestSupport {

    private DubTestSupport() {
    }

    public static AppDriver startToMain() {
        MagicTestSupport.mediaPlays();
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
