package com.mivivel.voice.business.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.ad.appopen.AppOpenAdManager;
import com.mivivel.voice.business.ad.banner.BottomBannerAdController;
import com.mivivel.voice.business.ad.event.AdSessionResetEvent;
import com.mivivel.voice.business.main.MainActivity;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.atomic.AtomicBoolean;

import account.AccountStore;
import main.pager.AdvertisingActivity;

/** The ad jobs: no ad ever fills here, so each ad screen takes its no-fill branch; the free VIP rule. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void freshServer() {
        AppDriver.server().reset();
        // Frames wait for the looper's clock: the member page's endless auto-scroll would else run within one idle().
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resetAdWatch() {
        AdManager.getInstance().setStartTimeStamp(0);
        AdManager.getInstance().setEndTimeStamp(0);
    }

    /** The daily free VIP ad does not fill, so the screen gives up and no free time is asked for. */
    @Test
    public void freeVipAdFinishesUnfilledAndGrantsNothing() {
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 30000));
        Activity screen = app.start(new Intent(AppDriver.app(), AdvertisingActivity.class)
                .putExtra("des", "free VIP").putExtra("pos", "3007"));
        assertTrue(app.runUntil(screen::isFinishing, 5000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(AppDriver.server().calls.contains("/user/AdFreeTime"));
        assertFalse(AccountStore.isVip());
    }

    /** The daily free VIP ad from the first-run entry: when the ad gives up, the user goes on to the main screen. */
    @Test
    public void firstRunFreeVipGoesOnToMain() {
        AppDriver app = new AppDriver();
        app.start(new Intent(AppDriver.app(), AdvertisingActivity.class).putExtra("free", true));
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 10000));
    }

    /** The bottom banner asks for an ad, gets none, and its slot stays hidden, also after a session reset retry. */
    @Test
    public void bottomBannerStaysHiddenWithoutFill() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setVisibility(View.GONE);
        host.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        BottomBannerAdController banner = new BottomBannerAdController(host, container, "unit", "9001", "9002", "test");
        banner.start();
        shadowOf(Looper.getMainLooper()).idle();
        banner.onHostVisibilityChanged(true);
        assertEquals(View.GONE, container.getVisibility());
        EventBus.getDefault().post(new AdSessionResetEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        banner.destroy();
    }

    /**
     * The app-open ad, switched on by the server's config. Nothing in the app asks for it yet; a
     * session reset over a resumed screen and a show request find no ad: nothing shows, the caller goes on.
     */
    @Test
    public void appOpenAdShowsNothingAndTheAppGoesOn() {
        server.ApiServer.Handler config = AppDriver.server().handler("/config/ConfigInfo");
        AppDriver.server().handle("/config/ConfigInfo", r -> {
            com.alibaba.fastjson.JSONObject answer = (com.alibaba.fastjson.JSONObject) config.handle(r);
            answer.put("appOpenAdSwitch", 1);
            return answer;
        });
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        assertTrue(AppOpenAdManager.isGateOpen());

        AppOpenAdManager.ensureSubscribed();
        EventBus.getDefault().post(new AdSessionResetEvent());
        AtomicBoolean goesOn = new AtomicBoolean();
        AppOpenAdManager.show(main, () -> goesOn.set(true));
        app.run(300);
        assertTrue(goesOn.get());
        assertTrue(AppOpenAdManager.didLastLoadFail());
        assertFalse(AppOpenAdManager.isShowing());
        assertEquals(main, app.top());
    }

    /** The server can't verify an ad watch: the free VIP time is refused, the caller is still told, no VIP. */
    @Test
    public void freeVipTimeIsRefused() {
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 30000));
        AtomicBoolean done = new AtomicBoolean();
        AdManager.getInstance().setEndTimeStamp(System.currentTimeMillis());
        AdManager.getInstance().requestFreeVip(() -> done.set(true));
        assertTrue(app.runUntil(done::get, 10000));
        assertTrue(AppDriver.server().calls.contains("/user/AdFreeTime"));
        assertFalse(AccountStore.isVip());
    }
}
