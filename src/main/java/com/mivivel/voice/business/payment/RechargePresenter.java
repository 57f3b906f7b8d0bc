/*
 * Runs a Google Play Billing purchase for a VIP item and reports it to the app server. getOrder
 * asks the server for an order id. initGoogle then builds the BillingClient and startConnect
 * connects it. Once connected, leftover in-app purchases are consumed, and the first active
 * subscription is read into jsonOld before recharge queries the product and launches the billing
 * flow. Purchases handed to the PayDetail handler go through rechargeConsume, which consumes or
 * acknowledges them; uploadOrderInfo then sends the sku and token, and on success getUserData
 * refreshes the cached user and VIP state. The billingClient, the static productionType, price and
 * symbol are shared across these asynchronous callbacks, so initGoogle must run before any other
 * billing call.
 */
package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import util.SpUtil;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.NoOpReporter;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargePresenter {
    private String TAG = "recharge";
    private TaskCallback<String> callback = null;
    /**
     * Set only by initGoogle. Every other billing method dereferences it, and acknowledgePurchase
     * throws IllegalArgumentException while it is still null.
     */
    private BillingClient billingClient;
    private String oldPurchase = "";
    private JSONObject jsonOld = null;
    /**
     * Static, so it is shared by every instance. recharge sets it from the item (0 for in-app,
     * otherwise subscription), and rechargeConsume and uploadOrderInfo read whatever value the
     * latest recharge left.
     */
    private static int productionType = 0;
    private String curOrderId;

    /**
     * Cost and currency unit of the item passed to the latest recharge. They are kept until
     * uploadOrderInfo succeeds and hands them to NoOpReporter.
     */
    private Double price;
    private String symbol;

    public RechargePresenter() {
    }

    private void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        if (this.billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        } else if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                this.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), acknowledgePurchaseResponseListener);
            }
        }
    }

    private void getUserData(Message message) {
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                // Errors and empty data are ignored, so the message is delivered only when user
                // info arrives. The id, the user, the VIP flag (true only when isVip is 1) and the
                // expiry time are stored before the message goes out with what 3 and the UserBean
                // as obj.
                if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                    UserBean info = (UserBean) JSON.parseObject(baseItem.getData(), UserBean.class);
                    SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", info.getUserId());
                    AccountManager.saveUser(info);
                    if (info.getIsVip() == 1) {
                        SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", true);
                    } else {
                        SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", false);
                    }
                    SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", info.getExpireTime());
                    message.what = 3;
                    message.obj = info;
                    message.handleMessageToTarget();
                }
            }
        }));
    }

    private void queryAndConsumePurchase(final Message message) {
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Response code 0 is BillingResponseCode.OK. Each purchased in-app item left over
                // from an earlier flow goes through rechargeConsume, which picks consume or
                // acknowledge from the current productionType.
                if (billingResult.getResponseCode() == 0 && list != null) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == 1) {
                            RechargePresenter.this.rechargeConsume(message, purchase);
                        }
                    }
                }
            }
        });
    }

    private void querySubState(final Message message, final PurchaseVipItem purchaseVipItem, final Activity activity, final String str) {
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Only the first subscription is recorded, and when the list is empty oldPurchase
                // and jsonOld keep what an earlier call stored. recharge is called after the list
                // is examined, whatever the response code.
                if (list.size() != 0) {
                    RechargePresenter.this.oldPurchase = list.get(0).getOriginalJson();
                    if (!RechargePresenter.this.oldPurchase.isEmpty()) {
                        RechargePresenter rechargePresenter = RechargePresenter.this;
                        rechargePresenter.jsonOld = JSON.parseObject(rechargePresenter.oldPurchase);
                    } else {
                        RechargePresenter.this.jsonOld = null;
                    }
                }
                RechargePresenter.this.recharge(message, purchaseVipItem, activity, str);
            }
        });
    }

    private void rechargeConsume(final Message message, final Purchase purchase) {
        ConsumeParams build = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        int i = productionType;
        // Type 0 consumes the purchase so the item can be bought again, and uploads only after a
        // successful consume. Type 1 acknowledges it and uploads whatever the acknowledge result.
        // Any other type neither consumes nor uploads.
        if (i == 0) {
            this.billingClient.consumeAsync(build, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == 0) {
                        RechargePresenter.this.uploadOrderInfo(message, purchase, purchase.getPurchaseToken(), purchase.getProducts().get(0));
                    }
                }
            });
        } else if (i == 1) {
            acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    RechargePresenter.this.uploadOrderInfo(message, purchase, purchase.getPurchaseToken(), purchase.getProducts().get(0));
                }
            });
        }
    }

    public void getOrder(final Activity activity, final Message message, final PurchaseVipItem purchaseVipItem) {
        Map map = new HashMap();
        // paymentType is sent as 6 along with the item id. Server errors are ignored, so a failed
        // order request leaves the billing flow unstarted.
        map.put("rechargeItemId", purchaseVipItem.getId());
        map.put("paymentType", 6);
        OkHttpHelp.postOkUserHttpForJson(NetWork.URL_GET_ORDER, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                    String orderId = JSON.parseObject(baseItem.getData()).getString("userOrderId");
                    RechargePresenter.this.curOrderId = orderId;
                    RechargePresenter.this.initGoogle(message);
                    RechargePresenter.this.startConnect(message, purchaseVipItem, activity, orderId);
                }
            }
        }));
    }

    public BillingClient initGoogle(final Message message) {
        // Each purchase delivered to consume first sends the message with what 1 through
        // handleMessageToTargetUnrecycle. The same Message object is then reused by
        // rechargeConsume, uploadOrderInfo and getUserData, which later set what 2 or 3 on it.
        GoogleBuilderFactory.PayDetail payDetail = new GoogleBuilderFactory.PayDetail() {
            @Override
            public void consume(Purchase purchase) {
                message.what = 1;
                message.handleMessageToTargetUnrecycle();
                RechargePresenter.this.rechargeConsume(message, purchase);
            }
        };
        BillingClient googleBuilder = GoogleBuilderFactory.getGoogleBuilder(payDetail);
        this.billingClient = googleBuilder;
        return googleBuilder;
    }

    public void recharge(final Message message, final PurchaseVipItem purchaseVipItem, final Activity activity, final String str) {
        // getCost must hold a decimal number, or parseDouble throws NumberFormatException before
        // any billing query is made.
        this.price = Double.valueOf(Double.parseDouble(purchaseVipItem.getCost()));
        this.symbol = purchaseVipItem.getUnit();
        productionType = purchaseVipItem.getProductionType();
        // The product type follows productionType: 0 queries an "inapp" product and any other
        // value a "subs" product. Only the item's productionIdentifier is requested.
        QueryProductDetailsParams build = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId(purchaseVipItem.getProductionIdentifier()).setProductType(productionType == 0 ? "inapp" : "subs").build())).build();
        this.billingClient.queryProductDetailsAsync(build, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Code 0 means OK. A non-OK result or an empty list falls through to the failure
                // toast, while a list with no matching product id returns without any message.
                if (billingResult.getResponseCode() == 0 && productDetailsList.size() != 0) {
                    for (ProductDetails productDetails : productDetailsList) {
                        String productId = productDetails.getProductId();
                        if (purchaseVipItem.getProductionIdentifier().equals(productId)) {
                            ArrayList arrayList = new ArrayList();
                            BillingFlowParams.ProductDetailsParams.Builder productDetails2 = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                            int i = RechargePresenter.productionType;
                            if (i == 1) {
                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                // Subscription flows take an offer token, and the first listed
                                // offer is used. If no offer is listed, the params are built
                                // without a token.
                                if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {
                                    productDetails2.setOfferToken(subscriptionOfferDetails.get(0).getOfferToken());
                                }
                            }
                            arrayList.add(productDetails2.build());
                            // An existing subscription of the same account for another product is replaced
                            BillingFlowParams build2 = (RechargePresenter.this.jsonOld == null || !RechargePresenter.this.jsonOld.getString("obfuscatedAccountId").equals(AccountManager.getId()) || RechargePresenter.this.jsonOld.getString("productId").equals(purchaseVipItem.getProductionIdentifier()) || RechargePresenter.productionType == 0) ? BillingFlowParams.newBuilder().setProductDetailsParamsList(arrayList).setObfuscatedAccountId(AccountManager.getId()).setObfuscatedProfileId(str).build() : BillingFlowParams.newBuilder().setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(RechargePresenter.this.jsonOld.getString("purchaseToken")).build()).setProductDetailsParamsList(arrayList).setObfuscatedAccountId(AccountManager.getId()).setObfuscatedProfileId(str).build();
                            RechargePresenter.this.billingClient.launchBillingFlow(activity, build2);
                        }
                    }
                    return;
                }
                ToastUtil.show("goods search fail");
            }
        });
    }

    public void startConnect(final Message message, final PurchaseVipItem purchaseVipItem, final Activity activity, final String str) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Every disconnect reconnects at once with the same arguments, with no retry limit
                // or delay.
                RechargePresenter.this.startConnect(message, purchaseVipItem, activity, str);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Codes follow BillingResponseCode. 2 is SERVICE_UNAVAILABLE and gets the network
                // message, 3 is BILLING_UNAVAILABLE, and any other non-zero code gets the generic
                // toast.
                if (responseCode != 0) {
                    if (responseCode != 2) {
                        if (responseCode != 3) {
                            ToastUtil.show("GooglePlay service is unavailable!");
                            return;
                        }
                        ToastUtil.show("GooglePlay service is unavailable.");
                        return;
                    }
                    ToastUtil.show(activity.getString(R.string.Network_connection_is_down));
                    return;
                }
                // Both queries are asynchronous, so leftover in-app purchases may still be
                // consuming while recharge starts the new flow from querySubState's callback.
                RechargePresenter.this.queryAndConsumePurchase(message);
                RechargePresenter.this.querySubState(message, purchaseVipItem, activity, str);
            }
        });
    }

    public void uploadOrderInfo(final Message message, Purchase purchase, String str, String str2) {
        HashMap hashMap = new HashMap();
        // rechargeConsume passes the purchase token as str and the purchase's first product id as
        // str2. The subscription endpoint is used only when productionType is 1.
        hashMap.put("sku", str2);
        hashMap.put("token", str);
        String str3 = NetWork.HTTP_HEADER;
        OkHttpHelp.postOkUserHttpForJson(productionType == 1 ? NetWork.URL_UPLOAD_PAYINFO_SUB : NetWork.URL_UPLOAD_PAYINFO, JSON.toJSONString(hashMap), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String msg) {
                // On failure, a toast is shown and the message goes out with what 2.
                ToastUtil.show(R.string.pay_error_text);
                message.what = 2;
                message.handleMessageToTarget();
            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                // On success the user profile is refreshed, which later delivers the message with
                // what 3. The price and symbol from the latest recharge are then reported.
                RechargePresenter.this.getUserData(message);
                NoOpReporter.report(RechargePresenter.this.symbol, RechargePresenter.this.price);
                ToastUtil.show(MainApplication.getInstance().getString(R.string.pay_success));
            }
        }));
    }
}
