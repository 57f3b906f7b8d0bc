package com.mivivel.voice.business.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.PromotionUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import account.AccountStore;
import server.ApiServer;
import server.PurchaseEndpoints;
import util.SpUtil;

/** The rules the purchase jobs rest on: VIP expiry, the promotion countdown, a refused verification, restore, the billing error dialog. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** VIP lasts until its expiry time: an expired membership reads as unpaid after a refresh. */
    @Test
    public void vipEndsAtItsExpiry() {
        app.signIn();
        ApiServer.User user = ApiServer.get().userByToken(AccountStore.getAccessToken());
        // The paid state is set here, among the tests: billing never pays.
        user.vipExpireTime = System.currentTimeMillis() + 60_000L;
        NetWork.requestUserInfo(null);
        assertTrue(app.runUntil(AccountStore::isVip, 10000));
        assertEquals(0, PromotionUtils.getPromotionCountdown());
        user.vipExpireTime = System.currentTimeMillis() - 1_000L;
        NetWork.requestUserInfo(null);
        assertTrue(app.runUntil(() -> !AccountStore.isVip(), 10000));
    }

    /** A non-member's offer ends three minutes after it first shows, and stays off for 20 s after it ends. */
    @Test
    public void promotionCountdownRunsThreeMinutesThenCoolsDown() throws Exception {
        // The server's config turns the offer page on (the stand-in's config.json has it off).
        Field config = ConfigInfo.class.getDeclaredField("configItem");
        config.setAccessible(true);
        Object before = config.get(ConfigInfo.getInstance());
        ConfigItem on = new ConfigItem();
        on.setShowPromotionPage(1);
        config.set(ConfigInfo.getInstance(), on);
        try {
            long now = System.currentTimeMillis() / 1000;
            long end = PromotionUtils.getPromotionCountdown();
            assertTrue(end >= now + 179 && end <= now + 181);
            assertEquals(end, PromotionUtils.getPromotionCountdown());
            // Three minutes that ran out while the page was closed start again when it reopens.
            SpUtil.putLong(AppDriver.app(), PromotionUtils.countdownKey, now - 10);
            assertTrue(PromotionUtils.getPromotionCountdown() >= now + 179);
            PromotionUtils.resetPromotionState();
            assertEquals(0, PromotionUtils.getPromotionCountdown());
        } finally {
            config.set(ConfigInfo.getInstance(), before);
        }
    }

    /** A paid Play purchase, made here among the tests, of an order the server has but can't verify: refused, the page is told of a cancel, no VIP. */
    @Test
    public void unverifiablePurchaseIsRefused() throws Exception {
        app.signIn();
        List<String> errors = new ArrayList<>();
        RecordingCallback callback = new RecordingCallback(errors);
        GooglePayManager manager = new GooglePayManager(host(), callback);
        PurchaseVipItem item = new PurchaseVipItem();
        item.setId("101");
        item.setCost("4.99");
        item.setProductionType(1);
        item.setProductionIdentifier("vip_weekly");
        manager.createOrder(item, null);
        // the store's own flow ends unpaid
        assertTrue(app.runUntil(() -> callback.cancels == 1, 10000));
        String orderId = PurchaseEndpoints.orders.keySet().iterator().next();
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0000-0000\",\"packageName\":\"com.mivivel.voice\","
                + "\"productId\":\"vip_weekly\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-1\","
                + "\"obfuscatedAccountId\":\"" + orderId + "\",\"obfuscatedProfileId\":\"" + orderId + "\"}", "signature");
        manager.purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        assertTrue(app.runUntil(() -> callback.cancels == 2, 10000));
        assertTrue(ApiServer.get().calls.contains("/order/googleSubscriptionPaynotify"));
        assertEquals("refused", PurchaseEndpoints.orders.get(orderId).getString("state"));
        assertFalse(errors.contains("paid"));
        assertFalse(AccountStore.isVip());
    }

    /** Restoring purchases connects to the store, finds no purchase, and reports and uploads nothing. */
    @Test
    public void restorePurchasesFindsNothing() {
        app.signIn();
        List<String> errors = new ArrayList<>();
        RecordingCallback callback = new RecordingCallback(errors);
        GooglePayManager manager = new GooglePayManager(host(), null);
        manager.restorePurchases(callback);
        assertTrue(app.runUntil(() -> manager.billingClient.isReady(), 5000));
        app.run(1000);
        assertTrue(errors.isEmpty());
        assertEquals(0, callback.cancels);
        assertFalse(ApiServer.get().calls.contains("/order/googlepaynotify"));
        assertFalse(ApiServer.get().calls.contains("/order/googleSubscriptionPaynotify"));
        assertFalse(AccountStore.isVip());
    }

    /** When the store reports billing unavailable, the member page's error dialog says so, and its button closes the page. */
    @Test
    public void billingUnavailableDialogSaysSoAndCloses() {
        app.signIn();
        Activity page = app.start(new Intent(AppDriver.app(), UserSuperMembersActivity.class));
        ((GooglePayManager.PayCallback) page).onBillingUnavailable();
        app.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> shown = AppDriver.visibleText(dialog.getWindow().getDecorView());
        assertEquals(Arrays.asList(page.getString(R.string.google_error_message), page.getString(R.string.google_error_ok)), shown);
        app.click(dialog.findViewById(R.id.sure_shadow));
        assertTrue(page.isFinishing());
    }

    /** Records what the purchase screens are told. */
    static class RecordingCallback implements GooglePayManager.PayCallback {
        final List<String> errors;
        int cancels;

        RecordingCallback(List<String> errors) {
            this.errors = errors;
        }

        @Override
        public void payCancel() {
            cancels++;
        }

        @Override
        public void payFinish() {
            errors.add("paid");
        }

        @Override
        public void showError(String str) {
            errors.add(str);
        }

        @Override
        public void showLoading() {
        }
    }
}
