package com.mivivel.voice.business.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivivel.voice.base.BaseCallBack;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.net.NetWork;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import account.AccountStore;

/** The ad session policy and the free VIP the server grants for a watched ad. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void freshServer() {
        AppDriver.server().reset();
    }

    /** Closed ad slots come back only after the app spent two minutes in the background. */
    @Test
    public void sessionResetsAfterTwoMinutesInBackground() {
        AdSessionPolicy policy = new AdSessionPolicy();
        assertFalse(policy.shouldClearClosedSet(1_000));
        policy.markBackgrounded(1_000);
        assertFalse(policy.shouldClearClosedSet(1_000 + AdSessionPolicy.CLEAR_THRESHOLD_SECONDS - 1));
        assertTrue(policy.shouldClearClosedSet(1_000 + AdSessionPolicy.CLEAR_THRESHOLD_SECONDS));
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
