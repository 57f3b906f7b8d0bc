/*
 * Checks two call-minute presenters against the test server, with a user signed in before each
 * test. CallRechargePresent reads the minutes left, and CallRechargeDetailsPresent reads the
 * recharge records. Each request reports back through a callback that sets an AtomicBoolean, and
 * app.runUntil polls that flag, up to 10000, before the results are read.
 */
package com.mivivel.voice.business.internetcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivivel.voice.business.internetcall.model.CallRechargeDetailsPresent;
import com.mivivel.voice.business.internetcall.model.CallRechargePresent;
import com.mivivel.voice.business.main.AppDriver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import account.AccountStore;
import server.ApiServer;
import server.CallEndpoints;

/** Call minutes: the minutes left come from the server's VIP info, the records list what was granted. */
@RunWith(RobolectricTestRunner.class)
public class CallMinutesTest {

    /**
     * A new AppDriver for each test; loggedIn signs it in before the test runs.
     */
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void loggedIn() {
        app.signIn();
    }

    @Test
    public void minutesLeftFollowTheServer() {
        CallRechargePresent present = new CallRechargePresent();
        AtomicBoolean done = new AtomicBoolean();
        present.getPhoneVipInf(() -> done.set(true));
        assertTrue(app.runUntil(done::get, 10000));
        // A newly signed-in user on the test server has 1 minute.
        assertEquals(1, present.getPhoneVipTime());

        // Finds the server-side user behind the app's access token and gives them 30 minutes. The
        // second request must then report 30, so the value is read from the server each time.
        ApiServer.User user = ApiServer.get().userByToken(AccountStore.getAccessToken());
        CallEndpoints.minutes.put(user.userId, 30);
        // The flag is cleared so the second wait doesn't pass at once on the first reply's true.
        done.set(false);
        present.getPhoneVipInf(() -> done.set(true));
        assertTrue(app.runUntil(done::get, 10000));
        assertEquals(30, present.getPhoneVipTime());
    }

    @Test
    public void recordsListTheGrant() {
        CallRechargeDetailsPresent present = new CallRechargeDetailsPresent();
        AtomicBoolean done = new AtomicBoolean();
        present.requestNetPhoneRecord(() -> done.set(true));
        assertTrue(app.runUntil(done::get, 10000));
        // The records list holds the one grant, a "Recharge" of 1.
        assertEquals(1, present.getRecords().size());
        assertEquals("Recharge", present.getRecords().get(0).getTitle());
        assertEquals(1, present.getRecords().get(0).getConsumables());
    }

    @Test
    public void aReplyWithoutAListGivesNoRecords() {
        // Replaces the record endpoint with a reply that is an empty JSON object. The presenter
        // must still call back, and must leave an empty record list rather than null.
        ApiServer.get().handle("/netphone/record", r -> new com.alibaba.fastjson.JSONObject());
        CallRechargeDetailsPresent present = new CallRechargeDetailsPresent();
        AtomicBoolean done = new AtomicBoolean();
        present.requestNetPhoneRecord(() -> done.set(true));
        assertTrue(app.runUntil(done::get, 10000));
        assertEquals(0, present.getRecords().size());
    }
}
