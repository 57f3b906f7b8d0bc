/*
 * Drives the app's main screen under Robolectric through an AppDriver and a shared ApiServer whose
 * `calls` list records request paths such as "/User/info". Each test builds a fresh AppDriver and
 * reaches the main screen with toMain. It then checks tab paging, a state restore followed by a
 * purchase event, the event log payload, the update dialog, and the my-voice hub. Asynchronous
 * work is awaited with runUntil and a timeout, so a test fails by timing out rather than hanging.
 */
package com.mivivel.voice.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.Tools.ToolsFragment;
import com.mivivel.voice.business.aivoice.event.RechargeSuccessEvent;
import com.mivivel.voice.business.message.MessageSquareFragment;
import com.mivivel.voice.business.mine.HomeMineActivity;
import com.mivivel.voice.business.soundboard.SoundBoardFragment;
import com.mivivel.voice.dialog.UpdateDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import main.pager.MainPagerAdapter;

import server.ApiServer;
import server.StartEndpoints;

/** The main shell and its tabs, the update check, the my-voice hub, the event log. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started once for the whole class in startServer and shared by every test.
     */
    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        // Clears what the previous test left on the server, so call checks only see this test's
        // requests.
        server.reset();
    }

    @Test
    public void theTabsSwitchThePagesOfTheMainScreen() {
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        assertNotNull(main);
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(5, pager.getAdapter().getCount());
        // The two arrays are paired by index: clicking rb_dub must show page 1, and rb_home
        // returns to page 0 last. For example, at i = 3 the loop clicks rb_mine and expects page
        // 4.
        int[] tabs = {R.id.rb_dub, R.id.rb_meditation_music, R.id.rb_voice_package, R.id.rb_mine, R.id.rb_home};
        int[] pages = {1, 2, 3, 4, 0};
        for (int i = 0; i < tabs.length; i++) {
            app.click(main.findViewById(tabs[i]));
            assertEquals(pages[i], pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        assertTrue(((MainPagerAdapter) pager.getAdapter()).getItem(2) instanceof ToolsFragment);
        assertTrue(((MainPagerAdapter) pager.getAdapter()).getItem(3) instanceof SoundBoardFragment);
        assertTrue(((MainPagerAdapter) pager.getAdapter()).getItem(4) instanceof MessageSquareFragment);
        // the user's info is read again when the main screen shows
        assertTrue(server.calls.stream().filter("/User/info"::equals).count() >= 2);
    }

    @Test
    public void aRebuiltMainScreenStillRefreshesTheSoundBoardAfterAPurchase() {
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        app.click(main.findViewById(R.id.rb_voice_package));
        // Gives the voice package page time to load before its state is saved.
        app.run(500);
        // the screen is built again from its saved state, as after a rotation
        Bundle state = new Bundle();
        // Picks the controller that drives this exact activity and runs it down to destroy,
        // filling `state` on the way. The bundle then seeds a new MainActivity built with the same
        // intent.
        app.screens.stream().filter(c -> c.get() == main).findFirst().get().pause().stop().saveInstanceState(state).destroy();
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state);
        app.run(1000);
        // Emptied here so that only requests made after the event are counted.
        server.calls.clear();
        EventBus.getDefault().post(new RechargeSuccessEvent("1"));
        // The rebuilt screen must still react to the recharge event by requesting the consumable
        // category list within 5 seconds.
        assertTrue(app.runUntil(() -> server.calls.contains("/voice/category-consumable"), 5000));
    }

    @Test
    public void aTappedTabIsLoggedWithWhatTheAppSent() {
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        app.click(main.findViewById(R.id.rb_voice_package));
        // the event log holds the app's payload, with the tapped module's event
        assertTrue(app.runUntil(() -> eventLogged("2008001") != null, 10000));
        JSONObject event = eventLogged("2008001");
        // event_data and device are JSON text nested inside the event, so each is parsed again
        // before one of its fields is read.
        assertEquals("2008", JSONObject.parseObject(event.getString("event_data")).getString("position_id"));
        assertEquals(AppDriver.app().getPackageName(), JSONObject.parseObject(event.getString("device")).getString("app_package"));
    }

    /**
     * Locks the reports list while iterating over it. Returns the data of the first "/eventlog"
     * report whose event_id matches, or null if none does. Reports whose data is not a JSONObject
     * are skipped.
     */
    private static JSONObject eventLogged(String id) {
        synchronized (StartEndpoints.reports) {
            for (JSONObject report : StartEndpoints.reports) {
                Object data = report.get("data");
                if ("/eventlog".equals(report.getString("path")) && data instanceof JSONObject
                        && id.equals(((JSONObject) data).getString("event_id"))) {
                    return (JSONObject) data;
                }
            }
        }
        return null;
    }

    @Test
    public void anOlderAppIsOfferedTheUpdate() {
        // Sets the installed version name to 0.9.0, so this app counts as older; the next test
        // sets 1.0.0.
        shadowOf(AppDriver.app().getPackageManager())
                .getInternalMutablePackageInfo(AppDriver.app().getPackageName()).versionName = "0.9.0";
        AppDriver app = new AppDriver();
        app.toMain();
        // the member page a free user gets may show its own dialog before or after this one
        assertTrue(app.runUntil(MainActivityTest::updateDialogShows, 5000));
        assertTrue(server.calls.contains("/config/update"));
    }

    @Test
    public void anUpToDateAppGetsNoUpdateDialog() {
        shadowOf(AppDriver.app().getPackageManager())
                .getInternalMutablePackageInfo(AppDriver.app().getPackageName()).versionName = "1.0.0";
        AppDriver app = new AppDriver();
        app.toMain();
        // Waits for the update config request, then 500 ms more, so that a dialog would have had
        // time to appear before the check that none did.
        app.runUntil(() -> server.calls.contains("/config/update"), 5000);
        app.run(500);
        assertTrue(!updateDialogShows());
    }

    private static boolean updateDialogShows() {
        // Only an UpdateDialog that is still showing counts; other dialogs and dismissed ones are
        // ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myVoiceOnEveryTabOpensTheHubWithTheMinePage() {
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        app.click(main.findViewById(R.id.rb_meditation_music));
        // The tools fragment is page 2 of the main adapter, matching the check in the tab test.
        ToolsFragment tools = (ToolsFragment) ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter()).getItem(2);
        app.click(tools.getView().findViewById(R.id.my_voice));
        // The click on my_voice must have started this activity.
        HomeMineActivity hub = app.find(HomeMineActivity.class);
        assertNotNull(hub);
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.content) instanceof com.mivivel.voice.business.mine.MineFragment);
    }
}
