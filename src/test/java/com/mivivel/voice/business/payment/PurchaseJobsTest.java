package com.mivivel.voice.business.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.business.veldeLin.VeldeLinActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import account.AccountStore;
import membership.MembershipManager;
import com.singular.sdk.Singular;
import com.tendcloud.tenddata.TalkingDataSDK;
import server.ApiServer;
import server.PurchaseEndpoints;

/**
 * The purchase jobs from the app's start: plans come from the server, Play's billing service is
 * absent under Robolectric so the store answers BILLING_UNAVAILABLE, and the user stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void freshServer() {
        AppDriver.server().reset();
        // the last tap's time stays from an earlier test, on a clock that starts again each test
        ClickUtils.lastClickTime = 0;
    }

    private static boolean called(String path) {
        return AppDriver.server().calls.contains(path);
    }

    /** J39: the member page opens over the main screen for a non-VIP and ends on the billing error. */
    @Test
    public void memberPageLoadsPlansAndEndsUnpaid() {
        AppDriver app = AppDriver.started();
        assertTrue(app.runUntil(() -> app.find(UserSuperMembersActivity.class) != null, 10000));
        assertTrue(app.runUntil(() -> called("/config/rechargeitem-scene"), 10000));
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertFalse(AccountStore.isVip());
        assertTrue(MembershipManager.getInstance().isNonMember());
    }

    /** J3: the pay-ahead page's free trial makes a server order, and the billing flow leaves it unpaid. */
    @Test
    public void veldeLinFreeTrialMakesAnOrderThatStaysUnpaid() {
        AppDriver app = AppDriver.started();
        Activity page = app.start(new Intent(AppDriver.app(), VeldeLinActivity.class));
        assertTrue(app.runUntil(() -> called("/config/rechargeitemNew"), 10000));
        app.run(500);
        app.click(page.findViewById(R.id.try_it_free));
        assertTrue(app.runUntil(() -> called("/order/unifiedorder"), 10000));
        app.run(1000);
        assertFalse(PurchaseEndpoints.orders.isEmpty());
        PurchaseEndpoints.orders.values().forEach(o -> assertEquals("created", o.getString("state")));
        assertFalse(called("/order/googleSubscriptionPaynotify"));
        assertFalse(AccountStore.isVip());
    }

    /** J43: the benefits tour's plan button leads to the member page. */
    @Test
    public void benefitsMapLeadsToMemberPage() {
        AppDriver app = AppDriver.started();
        Activity map = app.start(new Intent(AppDriver.app(), UserAdvertisingMapActivity.class));
        // one panel at a time, from the first
        assertPanelShown(map, R.id.adv_map1_rl);
        app.click(map.findViewById(R.id.continue1_map_tv));
        assertPanelShown(map, R.id.adv_map2_rl);
        app.click(map.findViewById(R.id.continue2_map_tv));
        app.click(map.findViewById(R.id.continue3_map_tv));
        app.click(map.findViewById(R.id.continue4_map_tv));
        assertTrue(app.runUntil(() -> app.top() instanceof UserSuperMembersActivity, 10000));
    }

    private static void assertPanelShown(Activity map, int panel) {
        for (int id : new int[]{R.id.adv_map1_rl, R.id.adv_map2_rl, R.id.adv_map3_rl, R.id.adv_map4_rl}) {
            assertEquals(id == panel, map.findViewById(id).getVisibility() == android.view.View.VISIBLE);
        }
    }

    /** J42: when the server offers the promotion, a free user's member page from the start opens the offer, counting down from three minutes. */
    @Test
    public void promotionCountsDown() {
        ApiServer.Handler config = AppDriver.server().handler("/config/ConfigInfo");
        AppDriver.server().handle("/config/ConfigInfo", r -> {
            JSONObject answer = (JSONObject) config.handle(r);
            answer.put("ShowPromotionPage", 1);
            return answer;
        });
        AppDriver app = AppDriver.started();
        assertTrue(app.runUntil(() -> app.find(PromotionOneActivity.class) != null, 10000));
        app.run(1200);
        String shown = ((TextView) app.find(PromotionOneActivity.class).findViewById(R.id.tv_countdown)).getText().toString();
        assertTrue(shown, shown.matches("0[23]:[0-5][0-9]"));
        assertTrue(called("/config/rechargeitem-scene"));
        assertFalse(AccountStore.isVip());
    }

    /** J51: the start and the member page report to the analytics SDKs (stand-ins record them). */
    @Test
    public void analyticsRecordTheMemberPage() {
        AppDriver app = AppDriver.started();
        assertTrue(app.runUntil(() -> app.find(UserSuperMembersActivity.class) != null, 10000));
        assertTrue(TalkingDataSDK.getRecordedEvents().stream().anyMatch(e -> e.startsWith("104001 ")));
        assertTrue(Singular.getRecordedEvents().stream().anyMatch(e -> e.startsWith("init ")));
    }
}
