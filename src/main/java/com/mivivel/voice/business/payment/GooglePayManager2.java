/*
 * Runs a Google Play Billing purchase, starting from a server order and ending with a refreshed
 * user profile. createOrder gets an order id from the backend, builds the billing client and
 * connects. Once setup reports OK, purchased one-time history is settled and the active
 * subscription is read, so querySkuAndLaunchBilling can launch either a plain flow or a
 * subscription replacement. Each purchase callback consumes or acknowledges the purchase, uploads
 * its sku and token, then reloads user info. The static productType, set when a flow launches,
 * selects that path and the upload endpoint, and progress reaches the caller's Message as what 1,
 * 2 or 3.
 */
package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.text.TextUtils;

import account.AccountStore;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import util.SpUtil;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.NoOpReporter;
import com.mivivel.voice.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GooglePayManager2 {

    /**
     * Assigned by initBillingClient; every query, consume, acknowledge and launch call goes
     * through it, so initBillingClient must run before any of them.
     */
    public BillingClient billingClient;
    /**
     * 0 means a one-time product and 1 a subscription, as set in querySkuAndLaunchBilling. Because
     * it is static, the last launched item decides how every later purchase callback, including
     * purchases found in history, is settled and uploaded.
     */
    public static int productType;
    /**
     * Order id most recently returned by the server in createOrder.
     */
    public String orderId;
    /**
     * Parsed from the item's cost string when the flow launches and reported together with unit
     * after a successful upload.
     */
    public Double cost;
    public String unit;
    /**
     * Only invoked, with "success", when a history record's JSON cannot be turned into a Purchase.
     */
    public TaskCallback<String> callback = null;
    /**
     * Original JSON of the first active subscription; it keeps its previous value when the
     * subscription query returns no purchases.
     */
    public String originalJson = "";
    /**
     * Parsed form of originalJson, or null when that string is empty; querySkuAndLaunchBilling
     * reads it to decide whether to replace an existing subscription.
     */
    public JSONObject subsJson = null;
    public String rechargeType = "recharge";

    /**
     * Sends the item id with paymentType 6 to create a server order. Billing starts only after a
     * non-empty response; empty data or an error ends the attempt silently, and the Message
     * receives nothing.
     */
    public void createOrder(Activity activity, final Message message, PurchaseVipItem vipItem) {
        Map<String, Object> params = new HashMap<>();
        params.put("rechargeItemId", vipItem.getId());
        params.put("paymentType", 6);
        OkHttpHelp.postOkUserHttpForJson(NetWork.URL_GET_ORDER, JSON.toJSONString(params),
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                            return;
                        }
                        // The local orderId shadows the field, so the field is assigned explicitly
                        // on the next line.
                        String orderId = JSON.parseObject(baseItem.getData()).getString("userOrderId");
                        GooglePayManager2.this.orderId = orderId;
                        // Must precede connectBillingClient, which calls startConnection on the
                        // client created here.
                        initBillingClient(message);
                        connectBillingClient(message, vipItem, activity, orderId);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                }));
    }

    // 获取用户信息
    public final void fetchUserInfo(final Message msg) {
        // Caches the user id, VIP flag and VIP expiry time in shared preferences and in
        // AccountStore, then posts what=3 with the UserBean as obj.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                    return;
                }
                UserBean userBean = JSON.parseObject(baseItem.getData(), UserBean.class);
                SpUtil.putString(MainApplication.getContext(), "sp_key_user_id", userBean.getUserId());
                AccountStore.saveUserBean(userBean);
                // Only an isVip value of 1 stores true; any other value stores false.
                if (userBean.getIsVip() == 1) {
                    SpUtil.putBoolean(MainApplication.getContext(), "sp_key_user_is_vip", true);
                } else {
                    SpUtil.putBoolean(MainApplication.getContext(), "sp_key_user_is_vip", false);
                }
                SpUtil.putLong(MainApplication.getContext(), "sp_key_user_vip_time", userBean.getExpireTime());
                msg.what = 3;
                msg.obj = userBean;
                msg.post();
            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        }));
    }

    /**
     * 初始化billingclient
     */
    public BillingClient initBillingClient(final Message msg) {
        // Google 支付
        billingClient = GoogleBillingClientFactory.getBillingClient(new GoogleBillingClientFactory.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                // postNow delivers what=1 before consuming, so the caller hears of the purchase
                // before the server upload finishes.
                msg.what = 1;
                msg.postNow();
                consumePurchase(msg, purchase);
            }
        });
        return billingClient;
    }

    /**
     * Queries one-time (INAPP) purchase history only. Each record in the PURCHASED state is passed
     * to consumePurchase, which chooses consume or acknowledge by the static productType rather
     * than by the record itself.
     */
    public final void queryPurchaseHistory(final Message msg) {
        // 检查没有消费的历史订单  INAPP 查询一次性购买历史订单
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> list) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (PurchaseHistoryRecord record : list) {
                                try {
                                    // The Purchase constructor throws JSONException for
                                    // unparseable JSON; the catch shows a toast, signals callback,
                                    // and the loop goes on to the next record.
                                    Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        consumePurchase(msg, purchase);
                                    }
                                } catch (JSONException e) {
                                    ToastUtils.showMessage("Please check if google pay is available");
                                    if (callback != null) {
                                        callback.onSuccess("success");
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    public final void queryPurchases(final Message msg, final PurchaseVipItem vipItem, final Activity activity, String orderId) {
        // Reads the active subscriptions so the launch step can tell whether the user already
        // holds a different subscription.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (purchases.size() != 0) {
                    // Only the first returned subscription is kept.
                    originalJson = purchases.get(0).getOriginalJson();
                    if (!originalJson.isEmpty()) {
                        subsJson = JSON.parseObject(originalJson);
                    } else {
                        subsJson = null;
                    }
                }
                // Launch proceeds whether or not a subscription was found, using whatever subsJson
                // currently holds.
                querySkuAndLaunchBilling(msg, vipItem, activity, orderId);
            }
        });
    }

    public void querySkuAndLaunchBilling(final Message msg, final PurchaseVipItem vipItem, final Activity activity, String orderId) {
        // getCost must be a numeric string: "4.99" becomes 4.99, while a non-numeric value makes
        // parseDouble throw before any SKU query is made.
        cost = Double.parseDouble(vipItem.getCost());
        unit = vipItem.getUnit();
        productType = vipItem.getProductionType();
        List<String> skuList = new ArrayList<>();
        skuList.add(vipItem.getProductionIdentifier());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // 0: 一次性购买, 1: 订阅
        if (productType == 0) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        } else if (productType == 1) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        }

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                // A non-OK result or an empty list only shows a toast; inside the loop, only the
                // SKU equal to the item's product identifier launches a flow.
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() != 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        if (vipItem.getProductionIdentifier().equals(sku)) {
                            BillingFlowParams flowParams;
                            // Replacement applies only when the stored subscription belongs to the
                            // current user, is for a different product, and the chosen item is a
                            // subscription. For example, a user holding a monthly plan who picks a
                            // yearly plan gets the old purchase token passed, so Play replaces the
                            // monthly plan; picking the monthly plan again takes the plain flow.
                            if (subsJson != null && (subsJson.getString("obfuscatedAccountId").equals(AccountStore.getUserId())) && (!subsJson.getString("productId").equals(vipItem.getProductionIdentifier()))
                                    && (productType != 0)) {
                                flowParams = BillingFlowParams.newBuilder()
                                        .setSubscriptionUpdateParams(
                                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                        .setOldPurchaseToken(subsJson.getString("purchaseToken"))
                                                        .build()
                                        )
                                        .setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(AccountStore.getUserId())//重要
                                        .setObfuscatedProfileId(orderId)
                                        .build();
                            } else {
                                // Both branches attach the user id as account id and the server
                                // order id as profile id, so each purchase carries both back.
                                flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(AccountStore.getUserId())//重要
                                        .setObfuscatedProfileId(orderId)
                                        .build();
                            }
                            billingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                } else {
                    ToastUtils.showMessage("goods search fail");
                }
            }
        });
    }

    /**
     * consume purchase
     *
     * @param purchase
     */
    public final void consumePurchase(final Message msg, final Purchase purchase) {
        // The token is built up front but used only by the one-time branch below.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        //反馈结果到自己的服务器
        if (productType == 0) {
            // consumeAsync结果由ConsumeResponseListener监听
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult responseCode, String outToken) {
                    // Only an OK consume result leads to an upload; every other result is ignored.
                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 当result的responsecode为OK，才发送消费通知，其他处理均不予理会
                        uploadPayInfo(msg, purchase, purchase.getPurchaseToken(), purchase.getSkus().get(0));
                    }
                }
            });
        } else if (productType == 1) {
            // acknowledgePurchase2 returns without calling this listener when the purchase is not
            // PURCHASED or is already acknowledged, so no upload happens then; when it does
            // acknowledge, the upload runs whatever the result code.
            acknowledgePurchase2(purchase, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult responseCode) {
                    uploadPayInfo(msg, purchase, purchase.getPurchaseToken(), purchase.getSkus().get(0));
                }
            });
        }
    }

    /**
     * Opens the billing connection; a disconnect retries at once with the same arguments, with no
     * limit or delay.
     */
    public void connectBillingClient(final Message msg, final PurchaseVipItem vipItem, final Activity activity, String orderId) {
        // 建立连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // 断开后立即重新连接
                connectBillingClient(msg, vipItem, activity, orderId);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        // 初始化时，直接查询一下之前未被消费的购买记录，然后分别做消费结果反馈及支付结果反馈
                        queryPurchaseHistory(msg);
                        queryPurchases(msg, vipItem, activity, orderId);
                        break;
                    // Codes other than OK only show a toast, and no flow is launched.
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        ToastUtils.showMessage("Network connection is down.");
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        ToastUtils.showMessage("GooglePlay service is unavailable.");
                        break;
                    default:
                        ToastUtils.showMessage("GooglePlay service is unavailable!");
                }
            }
        });
    }

    /**
     * upload PayInfo
     *
     * @param purchase
     */
    public void uploadPayInfo(final Message msg, Purchase purchase, String purchaseToken, String productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("sku", productId);
        params.put("token", purchaseToken);
        String header = NetWork.HTTP_HEADER;
        // productType 1 posts to the subscription endpoint; any other value posts to the one-time
        // endpoint.
        OkHttpHelp.postOkUserHttpForJson(productType == 1 ? NetWork.URL_UPLOAD_PAYINFO_SUB : NetWork.URL_UPLOAD_PAYINFO, JSON.toJSONString(params),
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        // The user info refresh later posts what=3 to the same Message.
                        fetchUserInfo(msg);
                        NoOpReporter.report(unit, cost);
                        ToastUtils.showMessage(MainApplication.getContext().getString(R.string.pay_success));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.showToastRes(R.string.pay_error_text);
                        // A failed upload posts what=2, while the purchase stays consumed or
                        // acknowledged on the Play side.
                        msg.what = 2;
                        msg.post();
                    }
                }));
    }

    /**
     * Throws IllegalArgumentException when initBillingClient has not been called, and does nothing
     * for purchases that are not PURCHASED or are already acknowledged.
     */
    public final void acknowledgePurchase2(Purchase purchase, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        } else {
            if (purchase.isAcknowledged()) {
                return;
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }
}
