/*
 * Covers the welcome guide reached by launching the app with a server config override. Each test
 * starts from a reset server and an empty ConfigItem. The config endpoint is wrapped so its
 * default answer carries videoOrPicture set to 2. The tests then walk the three pages to the
 * member page, or skip straight to the main screen.
 */
package com.mivivel.voice.business.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The three-image welcome guide, reached from the splash when the config says so. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Shared by all tests; reset() restores its handlers before each one.
     */
    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        server.reset();
        // An empty ConfigItem means nothing from a previous test's config is seen before the
        // launch fetches it again.
        ConfigInfo.getInstance().setConfigItem(new ConfigItem());
        // The default handler is captured before the override, so the wrapper can delegate to it
        // instead of calling itself.
        ApiServer.Handler config = server.handler("/config/ConfigInfo");
        server.handle("/config/ConfigInfo", r -> {
            // Every other field comes from the default answer; only videoOrPicture is changed.
            JSONObject item = (JSONObject) config.handle(r);
            item.put("videoOrPicture", 2);
            return item;
        });
    }

    private WelcomeActivity welcome(AppDriver app) {
        app.launch();
        // Waits up to 20000 for the guide; it then runs 500 more for it to settle, and may return
        // null if the guide never opened.
        app.runUntil(() -> app.find(WelcomeActivity.class) != null, 20000);
        app.run(500);
        return app.find(WelcomeActivity.class);
    }

    @Test
    public void thePagesFollowEachOtherAndStartOpensTheMemberPage() {
        AppDriver app = new AppDriver();
        WelcomeActivity welcome = welcome(app);
        assertNotNull(welcome);
        app.click(welcome.findViewById(R.id.ib_next_01));
        assertEquals(View.GONE, welcome.findViewById(R.id.rl_welcome_01).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_welcome_02).getVisibility());
        app.click(welcome.findViewById(R.id.ib_next_02));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_welcome_03).getVisibility());
        // The screen count before the start tap shows that the member page was pushed as a new
        // screen.
        int before = app.screens.size();
        app.click(welcome.findViewById(R.id.ib_start_welcome));
        assertTrue(app.top() instanceof UserSuperMembersActivity);
        assertTrue(app.screens.size() > before);
    }

    @Test
    public void skipGoesToTheMainScreen() {
        AppDriver app = new AppDriver();
        WelcomeActivity welcome = welcome(app);
        app.click(welcome.findViewById(R.id.iv_close_ahead_page));
        assertNotNull(app.find(MainActivity.class));
        // Skipping opens the main screen and finishes the guide, so it is not left in the back
        // stack.
        assertTrue(welcome.isFinishing());
    }
}
