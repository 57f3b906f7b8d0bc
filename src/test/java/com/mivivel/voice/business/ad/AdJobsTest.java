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
import com.mivivel.voice.business.ad.banner.BottomBannerAdController;
import com.mivivel.voice.business.ad.event.AdSessionResetEvent;
import com.mivivel.voice.business.main.MainActivity;

import com.mivivel.voice.base.BaseCallBack;
import com.mivivel.voice.net.NetWork;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    }

    /** J49: the daily free VIP ad does not fill, so the screen gives up and no free time is asked for. */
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

    /** J49 from the first-run entry: when the ad gives up, the user goes on to the main screen. */
    @Test
    public void firstRunFreeVipGoesOnToMain() {
        AppDriver app = new AppDriver();
        app.start(new Intent(AppDriver.app(), AdvertisingActivity.class).putExtra("free", true));
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 10000));
    }

    /** J50: the bottom banner asks for an ad, gets none, and its slot stays hidden, also after a session reset retry. */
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

    /** The server gives a day of VIP only for an ad record that shows a full watch. */
    @Test
    public void freeVipNeedsAFullWatch() {
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 30000));
        long now = System.currentTimeMillis();
        assertFalse(request(app, now - 5_000, now));
        NetWork.requestUserInfo(null);
        app.run(1000);
        assertFalse(AccountStore.isVip());
        assertTrue(request(app, now - 30_000, now));
        assertTrue(app.runUntil(AccountStore::isVip, 10000));
    }

    /** Asks for the free time of one watch through the app's AdManager; tells whether the server granted it. */
    private static boolean request(AppDriver app, long start, long end) {
        int before = AppDriver.server().calls.size();
        AdManager.getInstance().setStartTimeStamp(start);
        AdManager.getInstance().setEndTimeStamp(end);
        AtomicBoolean done = new AtomicBoolean();
        AdManager.getInstance().requestFreeVip(new BaseCallBack() {
            @Override
            public void onCallBack() {
                done.set(true);
            }
        });
        assertTrue(app.runUntil(done::get, 10000));
        app.run(500);
        return AppDriver.server().calls.subList(before, AppDriver.server().calls.size()).contains("/User/info");
    }
}
