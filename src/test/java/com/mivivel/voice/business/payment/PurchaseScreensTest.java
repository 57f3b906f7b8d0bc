package com.mivivel.voice.business.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import account.AccountStore;
import server.ApiServer;
import server.PurchaseEndpoints;

/** The queue page and the other purchase screens, each opened by its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void freshServer() {
        AppDriver.server().reset();
    }

    /** The queue page shows its waiting counts, and "speed up" leads to the member page. */
    @Test
    public void queuePageShowsCountsAndLeadsToMembers() {
        AppDriver app = AppDriver.started();
        Activity queue = app.start(new Intent(AppDriver.app(), PaymentGeneratingActivity.class));
        app.run(500);
        int total = Integer.parseInt(((TextView) queue.findViewById(R.id.total_queue_text)).getText().toString());
        int vip = Integer.parseInt(((TextView) queue.findViewById(R.id.vip_queue_text)).getText().toString());
        assertTrue(total >= 100 && total <= 200);
        assertTrue(vip >= 5 && vip <= 15);
        app.click(queue.findViewById(R.id.free_to_speed_up));
        assertTrue(app.runUntil(() -> app.top() instanceof UserSuperMembersActivity, 10000));
    }

    /** The quick purchase prompt shows the first plan from the server; buying it makes an order that stays unpaid, and the user is told. */
    @Test
    public void quickPurchasePromptOrdersAndStaysUnpaid() {
        AppDriver app = AppDriver.started();
        Activity prompt = app.start(new Intent(AppDriver.app(), PayEnterDialogActivity.class));
        TextView remark = prompt.findViewById(R.id.remark_tv);
        assertTrue(app.runUntil(() -> remark.getText().length() > 0, 10000));
        app.run(500);
        app.click(prompt.findViewById(R.id.top_view));
        assertTrue(app.runUntil(() -> !PurchaseEndpoints.orders.isEmpty(), 10000));
        assertTrue(app.runUntil(PurchaseJobsTest::toldUnpaid, 10000));
        assertTrue(prompt.isFinishing());
        PurchaseJobsTest.noPaidOrder();
    }

    /** WeChat hands back a cancelled payment: the result screen closes and opens no VIP page. */
    @Test
    public void weChatCancelledPaymentClosesTheResultScreen() {
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        Bundle result = new Bundle();
        cancelled.toBundle(result);
        Activity screen = new AppDriver().start(new Intent(AppDriver.app(), WXPayEntryActivity.class).putExtras(result));
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    /** With Alipay and WeChat offered, the payment screen lists both, the first one chosen. */
    @Test
    public void paymentScreenListsTheOfferedMethods() {
        ApiServer.Handler config = AppDriver.server().handler("/config/ConfigInfo");
        AppDriver.server().handle("/config/ConfigInfo", r -> ((com.alibaba.fastjson.JSONObject) config.handle(r)).fluentPut("paymentType", "0,1"));
        AppDriver app = AppDriver.started();
        Activity screen = app.start(new Intent(AppDriver.app(), PaymentActivity.class));
        app.run(500);
        android.widget.ListView methods = screen.findViewById(R.id.lv_payment);
        assertEquals(2, methods.getChildCount());
        assertTrue(((android.widget.RadioButton) methods.getChildAt(0).findViewById(R.id.rb_check)).isChecked());
    }

    /** With the server's Play payment type, Pay asks the server for the order, is refused and leaves the user unpaid. */
    @Test
    public void payWithThePlayPaymentTypeStaysUnpaid() {
        AppDriver app = AppDriver.started();
        Activity pay = app.start(new Intent(AppDriver.app(), PaymentActivity.class)
                .putExtra("price", "4.99").putExtra("name", "VIP").putExtra("id", "vip_week"));
        AppDriver.server().calls.clear();
        app.click(pay.findViewById(R.id.rcb_pay));
        assertTrue(app.runUntil(() -> AppDriver.server().calls.contains("/order/googlepaynotify"), 10000));
        app.run(500);
        assertEquals(android.view.View.GONE, pay.findViewById(R.id.loading).getVisibility());
        assertFalse(AccountStore.isVip());
    }

    /** The Japanese member page shows its weekly and yearly plans at the store's prices; each button ends unpaid with the user told. */
    @Test
    public void japanMemberPageShowsStorePricesAndBothButtonsEndUnpaid() {
        AppDriver app = AppDriver.started();
        Activity page = app.start(new Intent().setClassName(AppDriver.app(),
                "com.mivivel.voice.business.payment.japan.JapanMembersActivity"));
        assertTrue(app.runUntil(() -> AppDriver.visibleText(page).contains("$39.99 / year"), 10000));
        assertTrue(AppDriver.visibleText(page).contains("$4.99 per week, renews weekly until cancelled"));
        for (int button : new int[]{R.id.btn_jp_weekly_buy, R.id.btn_jp_yearly_buy}) {
            app.click(page.findViewById(button));
            assertTrue(app.runUntil(PurchaseJobsTest::toldUnpaid, 10000));
            ShadowToast.reset();
            // past the double-tap filter
            app.run(2000);
        }
        assertEquals(2, PurchaseEndpoints.orders.size());
        PurchaseJobsTest.noPaidOrder();
    }

    /** The offer screens' plan request fails on the server: its listener still hears back, with no plans. */
    @Test
    public void failedPlanRequestStillAnswers() {
        AppDriver app = new AppDriver();
        app.signIn();
        AppDriver.server().handle("/config/rechargeitem-scene", r -> {
            throw new ApiServer.Fail(500, "server error");
        });
        RechargeItemRepository plans = new RechargeItemRepository();
        AtomicBoolean answered = new AtomicBoolean();
        plans.requestItems(Collections.singletonList(8), () -> answered.set(true));
        assertTrue(app.runUntil(answered::get, 10000));
        assertNull(plans.getItems());
    }

    /** Each other purchase screen opens from its manifest entry and leaves the user unpaid. */
    @Test
    public void otherPurchaseScreensOpenFromTheManifest() {
        AppDriver app = AppDriver.started();
        // the retain offer, weekly, at the store's intro price, its full price struck through
        Activity promotion = app.start(new Intent(AppDriver.app(), PromotionTwoActivity.class));
        TextView full = promotion.findViewById(R.id.orig_price_tv);
        assertTrue(app.runUntil(() -> "$4.99".equals(full.getText().toString()), 10000));
        assertEquals("$2.99", ((TextView) promotion.findViewById(R.id.show_price_view)).getText().toString());
        assertEquals(promotion.getString(R.string.week_days_free_trial, "$2.99", "$4.99"),
                ((TextView) promotion.findViewById(R.id.disc_remark_tv)).getText().toString());
        String[] screens = {
                "com.mivivel.voice.business.payment.PaymentActivity",
                "com.mivivel.voice.business.mine.purchasevip.RechargeActivity",
                "com.mivivel.voice.business.mine.purchasevip.PurchaseVipActivity",
                "com.zalvabex.mvoice.wxapi.WXPayEntryActivity",
        };
        for (String name : screens) {
            Activity screen = app.start(new Intent().setClassName(AppDriver.app(), name));
            app.run(1500);
            assertNotNull(name, screen.getWindow().getDecorView());
        }
        assertFalse(AccountStore.isVip());
    }
}
