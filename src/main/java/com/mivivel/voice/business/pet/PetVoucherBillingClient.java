/*
 * Connects to Google Play Billing for two flows, chosen by the purpose field: buying a voucher for
 * one pet action, and restoring unconsumed one-time purchases. launch and restorePurchases set the
 * purpose (launch also sets pendingAction) and then call ensureConnection. Once connected,
 * onConnected routes to queryAndLaunch or queryPurchases. A purchase result arrives in
 * onPurchasesUpdated, is checked against the pending action's SKU and purchase state, and is then
 * consumed; onVoucherGranted is called only after a consume succeeds. Restore consumes each
 * grantable purchase and counts down pendingRestoreCount, while purchase failures go through
 * notifyTerminal, which closes the connection before calling the listener.
 */
package com.mivivel.voice.business.pet;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.domain.PetVoucherPurchasePolicy;
import com.mivivel.voice.business.pet.domain.PetVoucherSku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 签名用券 Google Play 结算接入。两种用途：
 * {@link #launch} — 购买券：消耗成功后回调 {@link Listener#onVoucherGranted}；{@link #restorePurchases} —
 * 恢复未消耗的订单：逐单消耗后补发券，无用户流。
 */
public final class PetVoucherBillingClient implements PurchasesUpdatedListener {

    /** 权益落地结果回调。 */
    public interface Listener {
        /** 结算成功：已消耗。 */
        void onVoucherGranted(PetAction action);

        /** 用户取消。 */
        void onVoucherCancelled();

        /** 拉起失败 / 校验不一致 / 消耗失败。 */
        void onVoucherError();
    }

    /** 进入本 client 的意图。 */
    public enum Purpose {
        /** 恢复：逐单消耗并补发券。 */
        RESTORE,
        /** 买券：消耗成功后回调 {@link Listener#onVoucherGranted}。 */
        PURCHASE
    }

    /**
     * Used both to build the BillingClient and to host the billing flow UI.
     */
    private final Activity activity;
    private final Listener listener;
    /**
     * Tokens whose consumeAsync is still outstanding; consume adds a token before the call and
     * removes it in the callback, so a second consume of the same token is skipped.
     */
    private final Set<String> inFlightTokens = new HashSet<>();
    /**
     * Null while disconnected; endConnection sets it to null, and ensureConnection rebuilds it
     * when it is null or not ready.
     */
    private BillingClient billingClient;
    /**
     * Action being bought; null means no purchase is active, and queryAndLaunch, its callback,
     * findDetails and onPurchasesUpdated all return early in that case.
     */
    private PetAction pendingAction;
    /**
     * Set by launch or restorePurchases before connecting; read by onConnected and the connection
     * callbacks to pick the restore or purchase handling.
     */
    private Purpose purpose;
    /**
     * Restore consumes not yet finished; each finishRestoreUnit decrements it, and the connection
     * ends when it reaches zero.
     */
    private int pendingRestoreCount;

    public PetVoucherBillingClient(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 消耗一次性商品；同一 token 正在消耗时不重复提交。
     */
    private void consume(Purchase purchase, boolean restore) {
        String token = purchase.getPurchaseToken();
        // add returns false when the token is already being consumed; in restore mode the skipped
        // purchase still counts as one finished unit, so the countdown can reach zero.
        if (!inFlightTokens.add(token)) {
            if (restore) {
                finishRestoreUnit();
            }
            return;
        }
        billingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                (result, tkn) -> {
                    // Removed before branching, so a later attempt with the same token is not
                    // blocked.
                    inFlightTokens.remove(token);
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        grantPurchased(purchase, restore);
                    } else if (restore) {
                        finishRestoreUnit();
                    } else {
                        notifyTerminal(PetVoucherPurchasePolicy.Outcome.ERROR);
                    }
                });
    }

    private void dispatchRestores(List<Purchase> purchases) {
        List<Purchase> grantable = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // A purchase is kept only if its state is grantable and its products resolve to an
            // action without a pending action; other purchases are left unconsumed.
            if (PetVoucherPurchasePolicy.isGrantablePurchaseState(purchase.getPurchaseState())
                    && PetVoucherPurchasePolicy.resolveGrantAction(null, purchase.getProducts()) != null) {
                grantable.add(purchase);
            }
        }
        // Set before any consume starts, because a duplicate-token skip decrements the count
        // synchronously. Example: three grantable purchases set it to 3, and the connection ends
        // after the third unit finishes.
        pendingRestoreCount = grantable.size();
        // Nothing to restore: the connection closes and the listener is not called.
        if (pendingRestoreCount == 0) {
            endConnection();
            return;
        }
        for (Purchase purchase : grantable) {
            consume(purchase, true);
        }
    }

    private void endConnection() {
        // Repeated calls do nothing once the client is null.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /** 已就绪则直接继续；否则重建 BillingClient 并连接。 */
    private void ensureConnection() {
        // A ready client skips setup and continues straight to onConnected.
        if (billingClient != null && billingClient.isReady()) {
            onConnected();
            return;
        }
        // Discards a stale, non-ready client before building a new one.
        endConnection();
        // Registers this object as the purchases listener, so purchase results land in
        // onPurchasesUpdated; pending purchases are enabled for one-time products.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConnected();
                } else if (purpose == Purpose.RESTORE) {
                    endConnection();
                } else {
                    notifyTerminal(PetVoucherPurchasePolicy.resolve(result.getResponseCode(), false));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // During restore a disconnect closes the connection quietly; during a purchase it
                // reports an error to the listener.
                if (purpose == Purpose.RESTORE) {
                    endConnection();
                } else {
                    listener.onVoucherError();
                }
            }
        });
    }

    private ProductDetails findDetails(List<ProductDetails> list) {
        // Returns the entry whose product id equals the pending action's SKU, or null when the
        // list or pendingAction is null or nothing matches.
        if (list == null || pendingAction == null) {
            return null;
        }
        for (ProductDetails details : list) {
            if (PetVoucherSku.skuOf(pendingAction).equals(details.getProductId())) {
                return details;
            }
        }
        return null;
    }

    private void finishRestoreUnit() {
        // Pre-decrement: a count of 1 becomes 0 and ends the connection. The <= check also ends it
        // if extra calls push the count below zero.
        if (--pendingRestoreCount <= 0) {
            endConnection();
        }
    }

    private void grantPurchased(Purchase purchase, boolean restore) {
        // Restore resolves the action from the product list alone, while a purchase also passes
        // pendingAction to resolveGrantAction.
        PetAction action = restore
                ? PetVoucherPurchasePolicy.resolveGrantAction(null, purchase.getProducts())
                : PetVoucherPurchasePolicy.resolveGrantAction(pendingAction, purchase.getProducts());
        // The connection is counted down or ended before the listener runs; if the action is null,
        // the purchase stays consumed but no grant callback is made.
        if (restore) {
            finishRestoreUnit();
        } else {
            endConnection();
        }
        if (action != null) {
            listener.onVoucherGranted(action);
        }
    }

    private void launchFlow(ProductDetails details) {
        BillingFlowParams params =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                                Collections.singletonList(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(details)
                                                .build()))
                        .build();
        // A non-OK launch response is reported at once; on OK, the result arrives later in
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            notifyTerminal(PetVoucherPurchasePolicy.resolve(result.getResponseCode(), false));
        }
    }

    /** 先断开连接，再回调终态。 */
    private void notifyTerminal(PetVoucherPurchasePolicy.Outcome outcome) {
        endConnection();
        // Outcomes other than CANCELLED or ERROR only close the connection.
        if (outcome == PetVoucherPurchasePolicy.Outcome.CANCELLED) {
            listener.onVoucherCancelled();
        } else if (outcome == PetVoucherPurchasePolicy.Outcome.ERROR) {
            listener.onVoucherError();
        }
    }

    private void onConnected() {
        if (purpose == Purpose.RESTORE) {
            queryPurchases();
        } else {
            queryAndLaunch();
        }
    }

    /** 查对应角色商品详情并拉支付页。 */
    private void queryAndLaunch() {
        // With no pending action (for example after release), nothing is queried.
        if (pendingAction == null) {
            return;
        }
        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                Collections.singletonList(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(PetVoucherSku.skuOf(pendingAction))
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();
        billingClient.queryProductDetailsAsync(
                params,
                (result, productDetailsResult) -> {
                    // Checked again here because release can clear pendingAction while the query
                    // is outstanding.
                    if (pendingAction == null) {
                        return;
                    }
                    ProductDetails details = findDetails(productDetailsResult);
                    // Both a non-OK response and a missing matching product end as ERROR.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                            || details == null) {
                        notifyTerminal(PetVoucherPurchasePolicy.Outcome.ERROR);
                        return;
                    }
                    launchFlow(details);
                });
    }

    /** 查询 INAPP 订单，并逐张消耗可发放的订单。 */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    // A failed query or a null list ends the connection without notifying the
                    // listener.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                        endConnection();
                        return;
                    }
                    dispatchRestores(purchases);
                });
    }

    /** 拉起指定角色的券购买（结算）。 */
    public void launch(PetAction action) {
        // Set before connecting because onConnected and the later callbacks read both fields.
        pendingAction = action;
        purpose = Purpose.PURCHASE;
        ensureConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Results are ignored while pendingAction is null, for example after release.
        if (pendingAction == null) {
            return;
        }
        // resolve is told whether any purchase came back; only GRANT continues to the checks
        // below.
        PetVoucherPurchasePolicy.Outcome outcome =
                PetVoucherPurchasePolicy.resolve(
                        result.getResponseCode(), purchases != null && !purchases.isEmpty());
        if (outcome != PetVoucherPurchasePolicy.Outcome.GRANT) {
            notifyTerminal(outcome);
            return;
        }
        // Only the first purchase in the list is examined.
        Purchase purchase = purchases.get(0);
        if (!PetVoucherPurchasePolicy.isGrantablePurchaseState(purchase.getPurchaseState())
                || !purchase.getProducts().contains(PetVoucherSku.skuOf(pendingAction))) {
            // 订单状态不可发放或商品与本次购买角色不一致：按取消处理，不消耗。
            notifyTerminal(PetVoucherPurchasePolicy.Outcome.CANCELLED);
            return;
        }
        // 消耗成功后才发放券。
        consume(purchase, false);
    }

    /** 释放连接。 */
    public void release() {
        // Clearing pendingAction makes outstanding detail-query and purchase callbacks return
        // early.
        pendingAction = null;
        endConnection();
    }

    /** 恢复未消耗的订单并补发券；不触发用户结算流。 */
    public void restorePurchases() {
        // pendingAction is left untouched; purpose alone selects the restore path in onConnected.
        purpose = Purpose.RESTORE;
        ensureConnection();
    }
}
