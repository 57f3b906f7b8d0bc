package com.mivivel.voice.business.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.internetcall.activity.CallRechargeActivity;
import com.mivivel.voice.business.internetcall.activity.InternetCallActivity;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.soundboard.BestSaleActivity;
import com.mivivel.voice.business.soundboard.SoundBoardFragment;
import com.mivivel.voice.business.veldeLin.VeldeLinActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import account.AccountStore;
import membership.MembershipManager;
import com.singular.sdk.Singular;
import com.tendcloud.tenddata.TalkingDataSDK;
import server.ApiServer;
import server.PurchaseEndpoints;

/**
 * The purchase jobs from the app's start: plans come from the server, their prices from the Play
 * Billing stand-in, whose purchase flow always ends unpaid, so the user is told and stays unpaid.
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
        // the plans an earlier test's screens cached stay: a fresh start has none
        PurchaseVipCache.instance = null;
    }

    private static boolean called(String path) {
        return AppDriver.server().calls.contains(path);
    }

    /** The text of the latest toast (the app's toasts carry it in their own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** True once the user is told the payment did not go through. */
    static boolean toldUnpaid() {
        return AppDriver.app().getString(R.string.pay_error_text).equals(toast());
    }

    /** Every order the server made is still unpaid, and none was reported paid. */
    static void noPaidOrder() {
        PurchaseEndpoints.orders.values().forEach(o -> assertEquals("created", o.getString("state")));
        assertFalse(called("/order/googlepaynotify"));
        assertFalse(called("/order/googleSubscriptionPaynotify"));
        assertFalse(AccountStore.isVip());
    }

    /** The member page lists the server's plans at the store's prices; buying ends unpaid, and the user is told. */
    @Test
    public void memberPageListsStorePricesAndBuyingEndsUnpaid() {
        AppDriver app = AppDriver.started();
        assertTrue(app.runUntil(() -> app.find(UserSuperMembersActivity.class) != null, 10000));
        UserSuperMembersActivity page = app.find(UserSuperMembersActivity.class);
        assertTrue(app.runUntil(() -> AppDriver.visibleText(page).contains("$39.99/Year"), 10000));
        assertTrue(AppDriver.visibleText(page).contains("$4.99"));
        app.click(page.findViewById(R.id.pay_tv));
        assertTrue(app.runUntil(PurchaseJobsTest::toldUnpaid, 10000));
        assertEquals(1, PurchaseEndpoints.orders.size());
        noPaidOrder();
        assertTrue(MembershipManager.getInstance().isNonMember());
    }

    /** The pay-ahead page's free trial makes a server order, and the billing flow leaves it unpaid. */
    @Test
    public void veldeLinFreeTrialMakesAnOrderThatStaysUnpaid() {
        AppDriver app = AppDriver.started();
        Activity page = app.start(new Intent(AppDriver.app(), VeldeLinActivity.class));
        assertTrue(app.runUntil(() -> called("/config/rechargeitemNew"), 10000));
        app.run(500);
        app.click(page.findViewById(R.id.try_it_free));
        assertTrue(app.runUntil(() -> called("/order/unifiedorder"), 10000));
        app.run(1000);
        assertTrue(app.runUntil(PurchaseJobsTest::toldUnpaid, 10000));
        assertFalse(PurchaseEndpoints.orders.isEmpty());
        noPaidOrder();
    }

    /** The benefits tour's plan button leads to the member page. */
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

    /** When the server offers the promotion, a free user's member page from the start opens the offer at the store's intro and full price, counting down from three minutes. */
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
        TextView price = app.find(PromotionOneActivity.class).findViewById(R.id.show_price_tv);
        assertTrue(app.runUntil(() -> "$2.99".equals(price.getText().toString()), 10000));
        String offer = price.getContext().getString(R.string.week_days_free_trial, "$2.99", "$4.99");
        assertEquals(offer, ((TextView) app.find(PromotionOneActivity.class).findViewById(R.id.dis_remark_text)).getText().toString());
        assertTrue(AppDriver.visibleText(app.find(UserSuperMembersActivity.class)).contains(offer));
        assertFalse(AccountStore.isVip());
    }

    /** The paid pack's buy page shows both prices, and each unlock button ends unpaid with the user told. */
    @Test
    public void paidPackPageShowsPricesAndBothUnlocksEndUnpaid() throws Exception {
        // The board and the member page each put their plans in the one price cache, the last answer
        // winning, and the board asks for its plans only while the cache is empty: here the member
        // page answers once the board has asked, and the board's plans after the member page's.
        ApiServer.Handler offers = AppDriver.server().handler("/config/rechargeitem-scene");
        AppDriver.server().handle("/config/rechargeitem-scene", r -> {
            for (int i = 0; i < 200 && !called("/config/rechargeitemNew"); i++) {
                Thread.sleep(50);
            }
            return offers.handle(r);
        });
        ApiServer.Handler plans = AppDriver.server().handler("/config/rechargeitemNew");
        AppDriver.server().handle("/config/rechargeitemNew", r -> {
            for (int i = 0; i < 100 && PurchaseVipCache.getInstance().getItems() == null; i++) {
                Thread.sleep(50);
            }
            return plans.handle(r);
        });
        AppDriver app = new AppDriver();
        SoundBoardFragment board = (SoundBoardFragment) app.tab(app.toMain(), R.id.rb_voice_package, 3);
        RecyclerView packs = board.findViewById(R.id.sound_board_rv);
        // the board has the packs' prices from the store before a pack is tapped
        assertTrue(app.runUntil(() -> PurchaseVipCache.getInstance().getItemByProductionId("pack_farm_friends") != null, 10000));
        packs.measure(0, 0);
        packs.layout(0, 0, 1080, 4000);
        // the paid pack sorts after the free ones
        packs.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof BestSaleActivity, 10000));
        Activity page = app.top();
        TextView one = page.findViewById(R.id.unlock_one_tv);
        TextView all = page.findViewById(R.id.unlock_all_tv);
        assertEquals("$0.99 " + page.getString(R.string.Unlock_One), one.getText().toString());
        assertTrue(app.runUntil(() -> ("$4.99 " + page.getString(R.string.Unlock_ALL)).equals(all.getText().toString()), 10000));
        app.click(one);
        assertTrue(app.runUntil(PurchaseJobsTest::toldUnpaid, 10000));
        ShadowToast.reset();
        app.run(2000);
        app.click(all);
        assertTrue(app.runUntil(PurchaseJobsTest::toldUnpaid, 10000));
        assertEquals(2, PurchaseEndpoints.orders.size());
        noPaidOrder();
    }

    /** The call-minutes page shows its plan's store price; "recharge now" ends unpaid with the user told. */
    @Test
    public void callMinutesPageShowsPlanPriceAndEndsUnpaid() {
        AppDriver app = AppDriver.started();
        Activity pad = app.start(new Intent(AppDriver.app(), InternetCallActivity.class));
        app.click(pad.findViewById(R.id.tv_call_duration));
        assertTrue(app.runUntil(() -> app.top() instanceof CallRechargeActivity, 10000));
        Activity page = app.top();
        TextView price = page.findViewById(R.id.tv_plan_price);
        assertTrue(app.runUntil(() -> "$0.99".equals(price.getText().toString()), 10000));
        app.click(page.findViewById(R.id.btn_recharge_now));
        assertTrue(app.runUntil(PurchaseJobsTest::toldUnpaid, 10000));
        assertEquals(1, PurchaseEndpoints.orders.size());
        noPaidOrder();
    }

    /** The start and the member page report to the analytics SDKs (stand-ins record them). */
    @Test
    public void analyticsRecordTheMemberPage() {
        AppDriver app = AppDriver.started();
        assertTrue(app.runUntil(() -> app.find(UserSuperMembersActivity.class) != null, 10000));
        assertTrue(TalkingDataSDK.getRecordedEvents().stream().anyMatch(e -> e.startsWith("104001 ")));
        assertTrue(Singular.getRecordedEvents().stream().anyMatch(e -> e.startsWith("init ")));
    }
}
